package com.motorola.motosync.engine.engineapi;

public class CancelSessionParam extends EasSessionParam {
    private int cancelSessionID;

    // Initialized Session reason of cancel session
    public CancelSessionParam() {
        cancelSessionID = -1;
        m_reason = 27;
    }

    public CancelSessionParam(int sessionID) {
        cancelSessionID = sessionID;
        m_reason = 27;
    }

    public int getCancelSessionID() {
        return cancelSessionID;
    }
}

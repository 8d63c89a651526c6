package com.motorola.motosync.engine.engineapi;

public class PingSessionParam extends EasSessionParam {

    public PingSessionParam() {
        super();
        m_reason = 25;
    }

    // Copies only the reason; a new session ID is assigned
    public PingSessionParam(PingSessionParam pingParam) {

        m_reason = pingParam.m_reason;
    }

}

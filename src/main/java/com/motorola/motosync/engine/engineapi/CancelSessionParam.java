/*
 * Names the session to cancel by its ID, with -1 stored when none is given. Like every param, it
 * also draws its own new session ID from the base constructor, separate from the target ID.
 */
package com.motorola.motosync.engine.engineapi;

import com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS.EAS_SESSION_TYPE;

public class CancelSessionParam extends EasSessionParam {
    private int cancelSessionID;

    // Initialized Session reason of cancel session
    public CancelSessionParam() {
        cancelSessionID = -1;
        m_reason = EAS_SESSION_TYPE.EAS_SESSION_CANCEL;
    }

    public CancelSessionParam(int sessionID) {
        cancelSessionID = sessionID;
        m_reason = EAS_SESSION_TYPE.EAS_SESSION_CANCEL;
    }

    public int getCancelSessionID() {
        return cancelSessionID;
    }
}

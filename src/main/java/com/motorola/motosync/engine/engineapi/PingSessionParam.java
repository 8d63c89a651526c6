package com.motorola.motosync.engine.engineapi;

import com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS.EAS_SESSION_TYPE;

public class PingSessionParam extends EasSessionParam {

    public PingSessionParam() {
        super();
        m_reason = EAS_SESSION_TYPE.EAS_SESSION_PING;
    }

    // Copies only the reason; a new session ID is assigned
    public PingSessionParam(PingSessionParam pingParam) {

        // The source's event listener is not carried over; the base no-arg constructor leaves it
        // null.
        m_reason = pingParam.m_reason;
    }

}

/*
 * Base for every session request: it holds the session type, an event handler and a session ID.
 * Each new instance takes the next value from a class-wide counter, so IDs start at 1 and rise by
 * one per construction. Subclasses overwrite m_reason, which the base leaves unknown.
 */
package com.motorola.motosync.engine.engineapi;

import com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS.EAS_SESSION_TYPE;
import com.motorola.motosync.engine.sessionmgr.IEasEventHandler;

public abstract class EasSessionParam {

    protected IEasEventHandler m_eventListner;
    protected int m_reason;
    protected int m_sessionID;

    protected static int gSessionCounter = 0;

    /**
     * Synchronized on the class, so concurrent calls get distinct values.
     */
    public synchronized static int getSessionId() {
        return ++gSessionCounter;
    }

    public EasSessionParam() {
        m_eventListner = null;
        m_reason = EAS_SESSION_TYPE.EAS_SESSION_UNKNOWN;
        m_sessionID = getSessionId();
    }

    /**
     * Takes the source's ID rather than drawing a new one, so both objects report the same
     * session.
     */
    public EasSessionParam(EasSessionParam param) {
        m_eventListner = param.m_eventListner;
        m_reason = param.m_reason;
        m_sessionID = param.m_sessionID;
    }

    public IEasEventHandler GetEventListner() {
        return m_eventListner;
    }

    // client shall set the event handler immediately after launch the session
    // otherwise session event cannot be notified to caller
    public void SetEventListner(IEasEventHandler e) {
        m_eventListner = e;
    }

    public int GetSessionType() {
        return m_reason;
    }

    public int GetSessionID() {
        return m_sessionID;
    }
}

/*
 * Requests a sync of one app type, kept in a public field that callers can change after
 * construction.
 */
package com.motorola.motosync.engine.engineapi;

import com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS.EAS_SESSION_TYPE;

public class SyncAppSessionParam extends EasSessionParam {
    public int m_appType;

    public SyncAppSessionParam() {
        super();

        // Without an argument, the app type defaults to 4.
        m_appType = 4;

        m_reason = EAS_SESSION_TYPE.EAS_SESSION_APP_SYNC;
    }

    public SyncAppSessionParam(final int appType) {
        super();

        m_appType = appType;
        m_reason = EAS_SESSION_TYPE.EAS_SESSION_APP_SYNC;
    }

}

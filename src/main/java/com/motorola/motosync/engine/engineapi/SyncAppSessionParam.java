package com.motorola.motosync.engine.engineapi;

public class SyncAppSessionParam extends EasSessionParam {
    public int m_appType;

    public SyncAppSessionParam() {
        super();

        m_appType = 4;

        m_reason = 14;
    }

    public SyncAppSessionParam(final int appType) {
        super();

        m_appType = appType;
        m_reason = 14;
    }

}

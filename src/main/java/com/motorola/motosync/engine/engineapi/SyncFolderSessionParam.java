package com.motorola.motosync.engine.engineapi;

import com.motorola.motosync.engine.foldermgr.SyncAppFolder;

/*
 * Parameters for SyncFolder session
 */
public class SyncFolderSessionParam extends EasSessionParam {

    public SyncAppFolder m_syncAppFolder;

    public SyncFolderSessionParam(SyncAppFolder syncAppFolder) {
        super();
        m_syncAppFolder = syncAppFolder;
        m_reason = 5;
    }

    public SyncAppFolder getSyncFolder() {
        return m_syncAppFolder;
    }

}

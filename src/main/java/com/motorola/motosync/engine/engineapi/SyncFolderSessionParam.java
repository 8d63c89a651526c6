/*
 * Requests a sync of a single folder. The SyncAppFolder given at construction is kept in a public
 * field that getSyncFolder also returns, and null is stored as given.
 */
package com.motorola.motosync.engine.engineapi;

import com.motorola.motosync.engine.foldermgr.SyncAppFolder;
import com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS.EAS_SESSION_TYPE;

/*
 * Parameters for SyncFolder session
 */
public class SyncFolderSessionParam extends EasSessionParam {

    public SyncAppFolder m_syncAppFolder;

    public SyncFolderSessionParam(SyncAppFolder syncAppFolder) {
        super();
        m_syncAppFolder = syncAppFolder;
        m_reason = EAS_SESSION_TYPE.EAS_SESSION_SYNC_FOLDER;
    }

    public SyncAppFolder getSyncFolder() {
        return m_syncAppFolder;
    }

}

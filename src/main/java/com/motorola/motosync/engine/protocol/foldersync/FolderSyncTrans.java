package com.motorola.motosync.engine.protocol.foldersync;

import com.motorola.motosync.engine.foldermgr.FolderInfoManager;
import com.motorola.motosync.engine.protocol.framework.EasTransaction;
import com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS;
import com.motorola.motosync.engine.sessionmgr.EasSessionEvent;
import com.motorola.motosync.engine.sessionmgr.SessionContext;

/**
 * FolderSync: brings the server's folder hierarchy into the FolderInfoManager
 * and saves the new hierarchy sync key.
 */
public class FolderSyncTrans extends EasTransaction {

    public FolderSyncTrans() {
        super();
        m_requestGenerator = new FolderSyncReqGenerator();
        m_responseHandler = new FolderSyncRespHandler();
        m_transDescription = "Syncing Folder Hierarchy";
        m_transactionType = EAS_SESSION_STATUS.EAS_SESSION_TYPE.EAS_SESSION_FOLDER_HIERARCHY;
    }

    @Override
    public int DoTransaction(SessionContext ctx) {
        ctx.syncing_status = m_transactionType;
        ctx.m_easEventHandler.OnEvent(new EasSessionEvent(ctx.m_sessionID, m_transactionType, EAS_SESSION_STATUS.EAS_SESSION_STATUS_TYPE.EAS_SESSION_INPROGRESS, m_transDescription));

        FolderInfoManager folderInfoManager = ctx.m_folderInfoManager;
        // The folder manager's sync is opened before the key is read. Every path after the key
        // check closes it with EndSync.
        folderInfoManager.StartSync();

        String syncKey = folderInfoManager.GetFolderHierarchySyncKey();
        // Without a hierarchy sync key no request is sent. This returns 3, and EndSync is not
        // called.
        if (syncKey == null) {
            return 3;
        }
        ((FolderSyncReqGenerator) m_requestGenerator).SetSyncKey(syncKey);

        int result = LaunchConversation(ctx);
        if (result == 0) {
            // Changes are committed only after a successful conversation. A commit failure of 2 is
            // passed on, and any other nonzero value becomes 3.
            result = folderInfoManager.EndSync(true);
            if (result != 0) {
                result = (result == 2) ? 2 : 3;
            }
        } else {
            // drop the changes of the failed sync; they are reloaded from storage
            folderInfoManager.EndSync(false);
            folderInfoManager.InvalidateCache();
        }
        return result;
    }
}

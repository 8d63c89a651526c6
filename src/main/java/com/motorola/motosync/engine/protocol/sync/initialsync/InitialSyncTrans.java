package com.motorola.motosync.engine.protocol.sync.initialsync;

import com.motorola.motosync.engine.foldermgr.BaseFolder;
import com.motorola.motosync.engine.foldermgr.SyncAppFolder;
import com.motorola.motosync.engine.protocol.framework.EasTransaction;
import com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS;
import com.motorola.motosync.engine.sessionmgr.EasSessionEvent;
import com.motorola.motosync.engine.sessionmgr.SessionContext;

import java.util.LinkedList;

/**
 * Initial sync for folders
 * 
 */

public class InitialSyncTrans extends EasTransaction {

    /**
     * When this is null, every folder that needs initializing is synced. Otherwise only the folder
     * with the same local_folder_id is synced.
     */
    private SyncAppFolder m_syncableFolder = null;

    /**
     * Default constructor.
     */
    public InitialSyncTrans() {
        super();
        m_requestGenerator = new InitialSyncReqGenerator();
        m_responseHandler = new InitialSyncRespHandler();
        m_transDescription = "Initializing Folder";
        m_transactionType = EAS_SESSION_STATUS.EAS_SESSION_TYPE.EAS_SESSION_INITIAL_SYNC;
        m_syncableFolder = null;
    }

    /**
     * @param folder
     */
    public InitialSyncTrans(SyncAppFolder folder) {
        // This sets up the same generator, handler, description and type as the default
        // constructor. Only m_syncableFolder differs.
        super();
        m_requestGenerator = new InitialSyncReqGenerator();
        m_responseHandler = new InitialSyncRespHandler();
        m_transDescription = "Initializing Folder";
        m_transactionType = EAS_SESSION_STATUS.EAS_SESSION_TYPE.EAS_SESSION_INITIAL_SYNC;
        this.m_syncableFolder = folder;
    }

    /**
     * Filter out those folders that does not need to be initialized.
     * 
     * @param lstFolderInfo
     * @return LinkedList<BaseFolder> filtered list
     */
    private final LinkedList<BaseFolder> GetFolderListToInitial(
            LinkedList<BaseFolder> lstFolderInfo) {
        LinkedList<BaseFolder> listFolderToInitial = new LinkedList<BaseFolder>();
        for (BaseFolder fld : lstFolderInfo) {
            // compareTo returning 0 means an exact match with "0". For example, a folder whose
            // sync_key is "00" is not selected.
            if ((fld.sync_able) && (fld.sync_key.compareTo("0") == 0)) {
                // only syncable folders that still have the initial sync key "0"
                // need an initial sync
                listFolderToInitial.add(fld);
            }
        }
        return listFolderToInitial;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.motorola.motosync.engine.protocol.framework.EasTransaction#DoTransaction
     * (com.motorola.motosync.engine.sessionmgr.SessionContext)
     */
    @Override
    public int DoTransaction(SessionContext ctx) {
        int result = 0;
        // The folder list is reloaded from the folder manager on every call and replaces any list
        // already on the context.
        ctx.folderInfoList = ctx.m_folderInfoManager.GetFolderList();
        if ((ctx.folderInfoList == null) || (ctx.folderInfoList.size() == 0)) {
            return 0;
        }
        LinkedList<BaseFolder> lstFolderToInitial = GetFolderListToInitial(ctx.folderInfoList);
        if (lstFolderToInitial == null || lstFolderToInitial.size() == 0) {
            return 0;
        }
        for (BaseFolder folder : lstFolderToInitial) {
            if (!InitialSyncFolderNeeded(folder)) {
                continue;
            }
            // The status and the in-progress event are raised for each folder right before its
            // conversation. Listeners get one event per folder actually initialized.
            ctx.syncing_status = this.m_transactionType;
            ctx.m_easEventHandler
                    .OnEvent(new EasSessionEvent(ctx.m_sessionID, m_transactionType,
                            EAS_SESSION_STATUS.EAS_SESSION_STATUS_TYPE.EAS_SESSION_INPROGRESS, m_transDescription));
            // The request generator and response handler both read this folder through
            // getFolderToInit, so it must be set before LaunchConversation.
            ctx.setFolderToInit(folder);
            result = this.LaunchConversation(ctx);
            // The first nonzero result stops the loop. Folders not yet reached still hold key "0",
            // so a later call selects them again.
            if (result != 0) {
                break;
            }
        }
        // This returns 0 when nothing needed initializing or every conversation succeeded.
        // Otherwise it returns the first nonzero result.
        return result;
    }

    /**
     * Returns always true for global sync, and only compares folder's local ID
     * for a separate sync.
     * 
     * @param folder
     * @return true if initial is necessary for the syncable folder otherwise false is
     *         returned.
     */
    private boolean InitialSyncFolderNeeded(BaseFolder folder) {
        // if it is global sync, initial sync is necessary
        if (m_syncableFolder == null)
            return true;
        // if it is separate sync, make sure this folder is the one we are looking for
        else
            return m_syncableFolder.local_folder_id == folder.local_folder_id;
    }

}

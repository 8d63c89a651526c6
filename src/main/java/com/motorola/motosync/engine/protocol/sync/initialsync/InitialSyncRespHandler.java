/*
 * Reads the server's reply to the initial Sync request and, when it is accepted, stores the
 * folder's new sync key. HandleElement routes AirSync elements to small handlers that copy Status,
 * SyncKey, CollectionId and Class from their end tags into fields. The real work happens at the
 * Sync end tag, which comes after its children, so OnSync sees those fields filled in. OnSync
 * checks the status, checks for versions before 12.1 that the reply names the same folder, then
 * sets and persists the sync key.
 */
package com.motorola.motosync.engine.protocol.sync.initialsync;

import android.util.Log;

import com.motorola.motosync.engine.foldermgr.BaseFolder;
import com.motorola.motosync.engine.foldermgr.FolderInfoManager;
import com.motorola.motosync.engine.protocol.framework.EasProtocolVersion;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlRespHandler;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlTag;
import com.motorola.motosync.engine.protocol.framework.SyncElement;
import com.motorola.motosync.engine.protocol.framework.SyncResult;
import com.motorola.motosync.engine.protocol.sync.normalsync.framework.SYNC_RESULT_STATUS_T;

/**
 * initial sync response handler
 * 
 */

public class InitialSyncRespHandler extends EasWbxmlRespHandler {

    private int status;

    /**
     * Sync key sent back by the server; it replaces the "0" on the folder once the reply is
     * accepted.
     */
    private String sync_key;

    private String collection_id;

    /**
     * Checked against the folder only for protocol versions before 12.1, matching the request,
     * which sends Class only for those versions.
     */
    private String collection_class;

    /**
     * Values are read only on end tags, when element.value holds the text; start tags return 0 and
     * change nothing. A non-numeric Status throws NumberFormatException from Integer.parseInt.
     */
    private final int OnStatus(SyncElement element, boolean IsStartTag) {
        if (IsStartTag == false)
            status = Integer.parseInt(element.value);

        return 0;
    }

    private final int OnSyncKey(SyncElement element, boolean IsStartTag) {
        if (IsStartTag == false)
            sync_key = element.value;

        return 0;
    }

    private final int OnCollectionId(SyncElement element, boolean IsStartTag) {
        if (IsStartTag == false)
            collection_id = element.value;

        return 0;
    }

    private final int OnClass(SyncElement element, boolean IsStartTag) {
        if (IsStartTag == false)
            collection_class = element.value;

        return 0;
    }

    private final int OnSync(SyncElement element, boolean IsStartTag) {
        int result = 0;
        if (IsStartTag == false) {
            BaseFolder current_folder = sessionContext.getFolderToInit();

            // A status other than SYNC_SUCCESS returns a code built from 7 and the server's
            // status, and leaves the folder's sync key unchanged.
            if (status != SYNC_RESULT_STATUS_T.SYNC_SUCCESS) {
                Log.w("MOTOSYNC", "failed to do initial sync on folder ");
                return SyncResult.MAKE_SYNC_RESULT_CODE(7,
                        status);
            }

            // check server id
            if (negotiatedVersion.greaterOrEqual(EasProtocolVersion.v_12_1)) {
                // nothing to check for 12.1 and later
            } else if (negotiatedVersion.less(EasProtocolVersion.v_12_1)) {
                // Class is compared ignoring case and the server id exactly; either mismatch
                // returns 3 without saving the key. Example: a reply with collection_id "5" for a
                // folder whose server_id is "6" returns 3.
                if (!collection_class
                        .equalsIgnoreCase(current_folder.sync_app.GetAppClass())
                        || !current_folder.server_id.equals(collection_id))
                    return 3;
            } else
                return 3;

            // The key is set on the in-memory folder before saving, so it stays changed even if
            // the save below fails.
            current_folder.sync_key = sync_key;

            FolderInfoManager folderInfoManager = FolderInfoManager.GetInstance();
            if (folderInfoManager != null) {
                result = folderInfoManager.SaveSyncKeyByLocalId(current_folder.local_folder_id,
                        current_folder.sync_key);
                // A save result of 2 is passed through as is and any other non-zero result becomes
                // 3; a missing FolderInfoManager also yields 3.
                if (result != 0) {
                    if (result == 2) {
                        result = 2;
                    } else {
                        result = 3;
                    }
                }
            } else {
                result = 3;
            }
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.motorola.motosync.engine.protocol.framework.EasWbxmlRespHandler#HandleElement
     * (com.motorola.motosync.engine.protocol.framework.SyncElement, boolean)
     */
    @Override
    final protected int HandleElement(SyncElement se, boolean IsStartTag) {
        int result = 0;

        // Only AirSync code page elements are handled; other pages, and AirSync tags not listed,
        // leave result at 0.
        switch (se.code_page) {
            // AirSync
            case EasWbxmlTag.EAS_CP_AirSync: {
                switch (se.tag) {
                    // Sync
                    case EasWbxmlTag.EAS_CP_AIRSYNC_Sync:
                        result = OnSync(se, IsStartTag);
                        break;

                    // Status
                    case EasWbxmlTag.EAS_CP_AIRSYNC_Status:
                        result = OnStatus(se, IsStartTag);
                        break;

                    // SyncKey
                    case EasWbxmlTag.EAS_CP_AIRSYNC_SyncKey:
                        result = OnSyncKey(se, IsStartTag);
                        break;

                    // CollectionId
                    case EasWbxmlTag.EAS_CP_AIRSYNC_CollectionId:
                        result = OnCollectionId(se, IsStartTag);
                        break;

                    // Class
                    case EasWbxmlTag.EAS_CP_AIRSYNC_Class:
                        result = OnClass(se, IsStartTag);
                        break;
                }
            }
                break;
        }

        return (result);
    }
}

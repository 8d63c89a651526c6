/*
 * Builds the body of the request that starts syncing one folder: a Sync element holding a single
 * Collection with sync key "0" and the folder's server id, plus the folder's app class for
 * protocol versions before 12.1. The folder comes from the session context, where InitialSyncTrans
 * places it with setFolderToInit before each conversation.
 */
package com.motorola.motosync.engine.protocol.sync.initialsync;

import android.util.Log;

import com.motorola.motosync.engine.foldermgr.BaseFolder;
import com.motorola.motosync.engine.protocol.framework.EasProtocolVersion;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlReqGenerator;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlTag;
import com.motorola.motosync.engine.sessionmgr.SessionContext;

/**
 * initial sync request generator
 * 
 */

public class InitialSyncReqGenerator extends EasWbxmlReqGenerator {

    /*
     * (non-Javadoc)
     * @see
     * com.motorola.motosync.engine.protocol.framework.EasWbxmlReqGenerator#CreatePostBody
     * (com.motorola.motosync.engine.sessionmgr.SessionContext)
     */
    @Override
    protected int CreatePostBody(SessionContext context) {
        BaseFolder folder = context.getFolderToInit();
        // Without a folder no document is started, and 3 is returned instead of the 0 that a
        // finished body gets.
        if (folder == null) {
            Log.e("MOTOSYNC", "failed to get folder to initiate ");
            return 3;
        }

        // Each element opened after StartDocument with ElementWithContent is closed below by one
        // ElementEndContent, innermost first, so adding a container element means adding a
        // matching end call before EndDocument.
        StartDocument();
        // AirSync code page
        Switch2CodePage(EasWbxmlTag.EAS_CP_AirSync);
        // Sync
        ElementWithContent(EasWbxmlTag.EAS_CP_AIRSYNC_Sync);
        // Collections
        ElementWithContent(EasWbxmlTag.EAS_CP_AIRSYNC_Collections);
        // Collection
        ElementWithContent(EasWbxmlTag.EAS_CP_AIRSYNC_Collection);

        // Class is only sent for protocol versions before 12.1
        if (negotiatedVersion.less(EasProtocolVersion.v_12_1)) {
            // Class
            ElementWithString(EasWbxmlTag.EAS_CP_AIRSYNC_Class, folder.sync_app.GetAppClass());
        }

        // Syncky
        ElementWithString(EasWbxmlTag.EAS_CP_AIRSYNC_SyncKey, "0");
        // CollectionId
        ElementWithString(EasWbxmlTag.EAS_CP_AIRSYNC_CollectionId, folder.server_id);

        // Collection, Collections, Sync
        ElementEndContent();
        ElementEndContent();
        ElementEndContent();
        EndDocument();

        return 0;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.motorola.motosync.engine.protocol.framework.EasWbxmlReqGenerator#GetCommandName
     * ()
     */
    @Override
    protected String GetCommandName() {
        return ("Sync");
    }
}

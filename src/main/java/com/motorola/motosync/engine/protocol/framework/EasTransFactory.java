/*
 * Static factory giving callers one place to obtain a new transaction for each protocol operation,
 * typed only as EasTransaction. Every method constructs a fresh object and passes its arguments
 * straight to the constructor, so callers can run it through DoTransaction without knowing the
 * concrete class. Overloads choose between account-wide and single-folder forms of initial and
 * normal sync.
 */
package com.motorola.motosync.engine.protocol.framework;

import com.motorola.motosync.engine.engineapi.SendMailParam;
import com.motorola.motosync.engine.foldermgr.SyncAppFolder;
import com.motorola.motosync.engine.protocol.autodiscover.AutodiscoverTrans;
import com.motorola.motosync.engine.protocol.foldersync.FolderSyncTrans;
import com.motorola.motosync.engine.protocol.getitemestimate.GetItemEstimateTrans;
import com.motorola.motosync.engine.protocol.meetingresponse.MeetingResponseResult;
import com.motorola.motosync.engine.protocol.meetingresponse.MeetingResponseTrans;
import com.motorola.motosync.engine.protocol.options.OptionsTransaction;
import com.motorola.motosync.engine.protocol.provision.ProvisionTrans;
import com.motorola.motosync.engine.protocol.pushsync.PushSyncTrans;
import com.motorola.motosync.engine.protocol.search.GalResults;
import com.motorola.motosync.engine.protocol.search.SearchTrans;
import com.motorola.motosync.engine.protocol.sendmail.SendMailTrans;
import com.motorola.motosync.engine.protocol.sync.initialsync.InitialSyncTrans;
import com.motorola.motosync.engine.protocol.sync.normalsync.framework.NormalSyncTrans;
import com.motorola.motosync.engine.syncableapp.framework.SyncableApp;

public class EasTransFactory {
    /**
     * Creates a transaction to do option synchronization
     *
     * @param bTestConnection
     * @return
     */
    public static EasTransaction CreateOptionsSyncTrans(
            boolean bTestConnection) {
        // bTestConnection is handed to OptionsTransaction unchanged; its effect lies in that
        // class.
        return new OptionsTransaction(bTestConnection);
    }

    public static EasTransaction CreateFolderSyncTrans() {
        return new FolderSyncTrans();
    }

    /**
     * No-argument form, distinct from the overload below that targets one folder.
     */
    public static EasTransaction CreateInitialSyncTrans() {
        return new InitialSyncTrans();
    }

    /**
     * Creates a transaction to do initial sync of a folder
     *
     * @param initialFolder
     * @return
     */
    public static EasTransaction CreateInitialSyncTrans(SyncAppFolder initialFolder) {
        return new InitialSyncTrans(initialFolder);
    }

    /**
     * Creates a transaction to get the item estimate of a folder
     *
     * @param folderServerId
     * @return
     */
    public static EasTransaction CreateGetItemEstimateTrans(String folderServerId) {
        // The folder is identified by its server id string rather than by a SyncAppFolder.
        return new GetItemEstimateTrans(folderServerId);
    }

    /**
     * Creates a transaction to do normal sync
     *
     * @param syncableApp
     * @return
     */
    public static EasTransaction CreateNormalSyncTrans(SyncableApp syncableApp) {
        // Syncs through a SyncableApp; the overload below takes a single SyncAppFolder instead.
        return new NormalSyncTrans(syncableApp);
    }

    /**
     * Creates a transaction to do normal sync
     *
     * @param synFolder
     * @return
     */
    public static EasTransaction CreateNormalSyncTrans(SyncAppFolder synFolder) {
        return new NormalSyncTrans(synFolder);
    }

    public static EasTransaction CreateSendMailTrans(SendMailParam pParam) {
        return new SendMailTrans(pParam);
    }

    public static EasTransaction CreateAutodiscoverTrans() {
        return new AutodiscoverTrans();
    }

    public static EasTransaction CreateSearchTrans(String filterStr,
            int maxresult, GalResults ret) {
        // filterStr, maxresult and the GalResults holder go to SearchTrans in the same order.
        return new SearchTrans(filterStr, maxresult, ret);
    }

    public static EasTransaction CreateProvisionTrans() {
        return new ProvisionTrans();
    }

    public static EasTransaction CreatePingTrans() {
        // The ping operation is built as a PushSyncTrans.
        return new PushSyncTrans();
    }

    public static EasTransaction CreateMeetingResponseTrans(
            int requestLocalId, int collectionLocalId, int responseType,
            MeetingResponseResult pResult) {
        // Local ids of the request item and its collection, the response type and a result holder
        // are passed through in the same order.
        return new MeetingResponseTrans(requestLocalId, collectionLocalId,
                responseType, pResult);
    }
}

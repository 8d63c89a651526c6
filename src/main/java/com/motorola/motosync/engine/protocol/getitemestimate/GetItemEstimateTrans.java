package com.motorola.motosync.engine.protocol.getitemestimate;

import com.motorola.motosync.engine.foldermgr.BaseFolder;
import com.motorola.motosync.engine.foldermgr.FolderInfoManager;
import com.motorola.motosync.engine.protocol.framework.EasTransaction;
import com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS;
import com.motorola.motosync.engine.sessionmgr.EasSessionEvent;
import com.motorola.motosync.engine.sessionmgr.SessionContext;

import java.util.LinkedList;

/**
 * Search for server changes collection by collection, via an Exchange ActiveSync
 * GetItemEstimate transaction. The GetItemEstimate transaction is used to determine how many items must be
 * synchronized before an application is synchronized.
 */
public class GetItemEstimateTrans extends EasTransaction {
    /**
     * Constructs the object for the GetItemEstimate transaction with assigning several defaults.
     */
    public GetItemEstimateTrans(String folderServerId) {
        // A null folderServerId requests estimates for every syncable folder in the list.
        m_requestGenerator = new GetItemEstimateReqGenerator(folderServerId);
        m_responseHandler = new GetItemEstimateRespHandler();
        m_transDescription = "Searching Changes On Server";
        m_transactionType = EAS_SESSION_STATUS.EAS_SESSION_TYPE.EAS_SESSION_GETITEMESTIMATE;
    }

    /**
     * Run the associated transaction and launch the conversation. FolderInfoManager provides the folder list the
     * synchronization engine maintains.
     *
     * @param sessionContext - Session data will contribute to transaction execution if need
     * @return  SESSION_STATUS - Result code of the transaction
     * @see      SessionContext
     */
    public int DoTransaction(SessionContext sessionContext) {
        FolderInfoManager instance = FolderInfoManager.GetInstance();
        /*
        * The request is built from the folder list held by the session context.
        */
        LinkedList<BaseFolder> lstFolderInfo = instance.GetFolderList();
        // The folder list is refreshed before launching because both the request generator and the
        // response handler read sessionContext.folderInfoList.
        sessionContext.setFolderList(lstFolderInfo);
        sessionContext.syncing_status = m_transactionType;
        // The progress event is sent before the conversation starts, marked in progress with the
        // transaction description.
        sessionContext.m_easEventHandler.OnEvent(new EasSessionEvent(sessionContext.m_sessionID, m_transactionType, EAS_SESSION_STATUS.EAS_SESSION_STATUS_TYPE.EAS_SESSION_INPROGRESS,
                m_transDescription));
        return LaunchConversation(sessionContext);
    }

}

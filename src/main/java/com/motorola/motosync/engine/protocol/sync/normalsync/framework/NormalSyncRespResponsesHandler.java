package com.motorola.motosync.engine.protocol.sync.normalsync.framework;

import android.util.Log;

import com.motorola.motosync.engine.foldermgr.BaseFolder;
import com.motorola.motosync.engine.mappingmgr.MappingItem;
import com.motorola.motosync.engine.mappingmgr.MappingManager;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlRespHandler;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlTag;
import com.motorola.motosync.engine.protocol.framework.SyncElement;
import com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS;
import com.motorola.motosync.engine.sessionmgr.EasSessionEvent;
import com.motorola.motosync.engine.syncableapp.framework.AppRefreshInfo;
import com.motorola.motosync.engine.syncableapp.framework.SyncRecord;

public class NormalSyncRespResponsesHandler extends EasWbxmlRespHandler{
    private static final String TAG = "NormalSyncRespResponsesHandler";
   /**
    * Per-response state. Add, Change and Delete start tags reset it, and the ClientId, ServerId
    * and Status children fill it in before the parent end tag reads it.
    */
   private String m_recordServerId = null;
   private int m_recordClientId = -1;
   private int m_actionStatus;
   private SyncRecord m_pSyncRecord = null;
   private EasWbxmlRespHandler m_pAppDataHandler = null;


   /**
    * Handles the server's reply to a client-originated add. On success it maps the returned server
    * id to the client id. A failed status is logged and skipped without adding a mapping.
    */
   private final int OnAdd(SyncElement se, boolean bStartElement){
      // reset
      if (bStartElement) {
		 m_recordClientId = -1;
		 // Defaulting to FAIL_UNKNOWN makes a response that lacks Status count as failed.
		 m_actionStatus = SYNC_RESULT_STATUS_T.FAIL_UNKNOWN;
		 m_recordServerId = null;
      } else {
         if( m_actionStatus == SYNC_RESULT_STATUS_T.SYNC_SUCCESS ) {
            // add the mapping to the mapping table
			BaseFolder pBaseFolder = sessionContext.getFolderToSync();
			MappingItem item = new MappingItem( pBaseFolder.server_id, m_recordServerId, pBaseFolder.local_folder_id, m_recordClientId );
            MappingManager pMappingManager = MappingManager.GetInstance();
            int iRet = pMappingManager.AddMapping(item);
            // A mapping result of 3 becomes 36. Any other failure becomes 3.
            if (iRet != 0) {
			   Log.e(TAG, "failed to add a mapping on client ");
               if (3 == iRet) {
                 iRet = 36;
               } else {
                iRet = 3;
               }
            }
            return iRet;
         }
         else {
			StringBuilder dbg = new StringBuilder();
            dbg.append("failed to add a record on server ,response status is ").append(m_actionStatus);
			Log.w(TAG, dbg.toString());
            // continue to next record
            return 0;
         }
      }
      return 0;
   }


	/**
	 * No local state changes for either status. A failure is only logged.
	 */
	private final int OnChange(SyncElement se, boolean bStartElement){
      // reset
      if (bStartElement) {
		 m_recordServerId = null;
		 m_actionStatus = SYNC_RESULT_STATUS_T.FAIL_UNKNOWN;
      } else {
		 sessionContext.getFolderToSync();
         if( m_actionStatus == SYNC_RESULT_STATUS_T.SYNC_SUCCESS ) {
            // we could optionally check to see if there are mapping issues
            //   however, for now we will just assume success
            return 0;
         }
         else {
			StringBuilder dbg = new StringBuilder();
            dbg.append( "failed to change a record on server ,response status is ").append(m_actionStatus);
   			Log.w(TAG, dbg.toString());
            // continue to next record
         }
      }
      return 0;
   }

   // Delete, SoftDelete
	private final int OnDelete(SyncElement se, boolean bStartElement){
      // reset
      if (bStartElement) {
		 m_recordServerId = null;
		 m_actionStatus = SYNC_RESULT_STATUS_T.FAIL_UNKNOWN;
      }
      else {
         // A successful delete stays in deleteItemList so that NormalSyncRespHandler drops its
         // mapping at Collection end. A failed one is removed from the list below, so its mapping
         // survives.
         if( m_actionStatus == SYNC_RESULT_STATUS_T.SYNC_SUCCESS ) {
            // we could optionally remove the mapping to the mapping table
            //   however, for now we will just assume success
            return 0;
         }
         else {
            StringBuilder dbg = new StringBuilder();
            dbg.append("failed to delete a record on server ,response status is ").append(m_actionStatus);
            Log.w(TAG, dbg.toString());

            // the item failed to be deleted on the server, so remove it from the delete item list
            if (m_recordServerId != null) {
            	   sessionContext.deleteItemList.remove(m_recordServerId);
            }
            // continue to next record
         }
      }
		return 0;
    }

   // Fetch
	private final int OnFetch(SyncElement se, boolean bStartElement){
      // reset
      if (bStartElement) {
         // The record is created at the start tag so that an ApplicationData child can fill it
         // before the end tag.
         BaseFolder pBaseFolder = sessionContext.getFolderToSync();
         // create sync record
         m_pSyncRecord = pBaseFolder.sync_app.CreateSyncRecord();
         if (m_pSyncRecord == null) {
            Log.e(TAG, "invalid data ");
            return 2;
         }
      } else {
         // A missing object adds session warning 23 and returns 0. Other failed statuses are only
         // logged, and the parse goes on.
         if( m_actionStatus == SYNC_RESULT_STATUS_T.FAIL_OBJECT_NOT_FOUND ) {
            // the object that we tried to fetch no longer exists on the server.
		    Log.e(TAG, "record to be fetched is removed");
            // mark a warning on the session
            sessionContext.addWarning(23);
         } else if( m_actionStatus != SYNC_RESULT_STATUS_T.SYNC_SUCCESS ) {
			StringBuilder dbg = new StringBuilder();
            dbg.append("failed to fetch a record on server ,response status is ").append(m_actionStatus);
			Log.e(TAG, dbg.toString());
         }
         else {
            // the record has been successfully fetched ("downloaded") from the server
			BaseFolder pBaseFolder = sessionContext.getFolderToSync();
         	MappingManager pMappingManager = sessionContext.m_mappingManager;

         	MappingItem item = new MappingItem( pBaseFolder.server_id, m_recordServerId, 0, 0 );
            // get the client id from the mapping database
         	int mapping_result = pMappingManager.GetLocalIdByServerId(item);
            // A fetched record must already be mapped. If the lookup fails, 3 is returned.
            if (mapping_result != 0) {
              Log.e(TAG, "failed to get mapping item on client after fetch");
              return 3;
            }

			// fetch the item on the phone for updating
			m_pSyncRecord.local_record_id = item.client_record_id;
			m_pSyncRecord.local_folder_id = item.client_folder_id;
			m_pSyncRecord.server_record_id = m_recordServerId;
			m_pSyncRecord.server_folder_id = pBaseFolder.server_id;

			// update record by sync app
            int sync_result = pBaseFolder.sync_app.InternalUpdateRecord(m_pSyncRecord);
            // Here any update failure returns 18. Unlike the Commands path, no failure code lets
            // parsing continue.
            if (sync_result != 0) {
               Log.e(TAG, "failed to update local record after fetch");
              return 18;
            }
          //refresh the app if needed
            if(pBaseFolder.sync_app.GetAppType() == 2){
                    EasSessionEvent e = new EasSessionEvent(sessionContext.m_sessionID, sessionContext.m_sessionType,
                            EAS_SESSION_STATUS.EAS_SESSION_STATUS_TYPE.EAS_SESSION_INPROGRESS, 
                            new AppRefreshInfo(2, pBaseFolder.local_folder_id, m_pSyncRecord.server_record_id) );
                    sessionContext.m_easEventHandler.OnEvent(e);
             }

            return 0;
         }
      }
		return 0;
   }

	private final int OnClientId(SyncElement se, boolean bStartElement){
	    if (!bStartElement) {
            // parseInt throws on a non-numeric ClientId. If no ClientId arrives, the value stays
            // -1 from the Add reset.
            m_recordClientId = Integer.parseInt(se.value);
	    }

		return 0;
	}

	private final int OnServerId(SyncElement se, boolean bStartElement){
	    if (!bStartElement) {
            m_recordServerId = se.value;
	    }

		return 0;
	}

	private final int OnStatus(SyncElement se, boolean bStartElement){
	    if (!bStartElement) {
            m_actionStatus = Integer.parseInt(se.value);
	    }

		return 0;
	}

	// ApplicationData optional, if not exist then we will move to handle other sub-tags.
	// Before calling this func, it is guaranteed that m_pSyncRecord object is initialized.
	private final int OnApplicationData(SyncElement se, boolean bStartElement) {
		// The app's handler fills m_pSyncRecord, which OnFetch then passes to
		// InternalUpdateRecord.
		int iRet = 0;
		if (bStartElement) {
			BaseFolder pBaseFolder = sessionContext.getFolderToSync();
			m_pAppDataHandler = pBaseFolder.sync_app.CreateAppDataHandler(m_pSyncRecord);
			iRet = m_pAppDataHandler.ParseElement(this);
		}
		return iRet;
	}

	@Override
	protected int HandleElement(SyncElement se, boolean bStartElement){
		int iRet = 0;

		//process the element based on its code page
		switch (se.code_page) {
			case EasWbxmlTag.EAS_CP_AirSync : // AirSync
				switch (se.tag) {
					case EasWbxmlTag.EAS_CP_AIRSYNC_ClientId : // ClientId
						iRet = OnClientId(se, bStartElement);
						break;
					case EasWbxmlTag.EAS_CP_AIRSYNC_ServerId : // ServerId
						iRet = OnServerId(se, bStartElement);
						break;
					case EasWbxmlTag.EAS_CP_AIRSYNC_Status : // Status
						iRet = OnStatus(se, bStartElement);
						break;
					case EasWbxmlTag.EAS_CP_AIRSYNC_Add : // Add
						iRet = OnAdd(se, bStartElement);
						break;
					case EasWbxmlTag.EAS_CP_AIRSYNC_Change : // Change
						iRet = OnChange(se, bStartElement);
						break;
					case EasWbxmlTag.EAS_CP_AIRSYNC_Delete : // Delete
						iRet = OnDelete(se, bStartElement);
						break;
					// SoftDelete replies are handled exactly like Delete replies.
					case EasWbxmlTag.EAS_CP_AIRSYNC_SoftDelete : // SoftDelete
						iRet = OnDelete(se, bStartElement);
						break;
					case EasWbxmlTag.EAS_CP_AIRSYNC_Fetch : // Fetch
						iRet = OnFetch(se, bStartElement);
						break;
					case EasWbxmlTag.EAS_CP_AIRSYNC_ApplicationData : // ApplicationData
						iRet = OnApplicationData(se, bStartElement);
					break;
				}
				break;
		}

		return iRet;
	}

}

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

/*
 * handle Commands in sync response of Normal Sync
 */
public class NormalSyncRespCommandsHandler extends EasWbxmlRespHandler{
    /**
     * State here links sibling elements of one Add or Change command. OnServerId stores the id and
     * OnApplicationData fills m_pSyncRecord, and both are read when the enclosing Add or Change
     * end tag arrives.
     */
    private static final String TAG = "NormalSyncRespCommandsHandler";

    private SyncRecord m_pSyncRecord = null;
    private String m_recordServerId = null;
	private EasWbxmlRespHandler m_pAppDataHandler = null;

	// mapping manager to mapping record
	private MappingManager m_pMappingManager;

	public NormalSyncRespCommandsHandler(){
		m_pMappingManager = MappingManager.GetInstance();
	}

	/**
	 * The app's data handler is bound to the record created at the Add or Change start tag. It
	 * parses the ApplicationData subtree with this handler as its parent. If the app returns no
	 * handler, 2 is returned.
	 */
	private final int OnApplicationData(SyncElement se, boolean bStartElement) {
		int iRet = 0;
		if (bStartElement) {
			BaseFolder pBaseFolder = sessionContext.getFolderToSync();
			m_pAppDataHandler = pBaseFolder.sync_app.CreateAppDataHandler(m_pSyncRecord);
			if (m_pAppDataHandler != null) {
				iRet = m_pAppDataHandler.ParseElement(this);
			} else {
				iRet = 2;
			}
		}
		return iRet;
	}
	
	/**
	 * Add and Change share one path. Whether the record is added or updated locally depends on the
	 * mapping lookup, not on the tag. For example, a Change whose server id has no mapping is
	 * added as a new local record.
	 */
	private final int OnAddChange(SyncElement se, boolean bStartElement){
		int iRet = 0;
		if (bStartElement) {
			// get sync app
			BaseFolder pBaseFolder = sessionContext.getFolderToSync();
			// create sync record
			m_pSyncRecord = pBaseFolder.sync_app.CreateSyncRecord();
			if (m_pSyncRecord == null) {
				iRet = 2;
			}
		} else {
		    // Reaching the end tag without a record means creation failed at the start tag, so 18
		    // is returned.
		    if (m_pSyncRecord == null) {
		    	Log.e(TAG, "invalid data ");
		        return 18;
		   }
			BaseFolder pBaseFolder = sessionContext.getFolderToSync();
			// if hit, get the local id of the record
			MappingItem item = new MappingItem(pBaseFolder.server_id, m_recordServerId, 0, 0);
	
			// are we inserting this one
			int mapping_result = m_pMappingManager.GetLocalIdByServerId(item);
			if (mapping_result == 0) {
				// yes, so we found a match, so we will process it as a change
				m_pSyncRecord.local_record_id = item.client_record_id;
				m_pSyncRecord.local_folder_id = item.client_folder_id;
				m_pSyncRecord.server_record_id = m_recordServerId;
				m_pSyncRecord.server_folder_id = pBaseFolder.server_id;

				// update record by sync app
				int sync_result = pBaseFolder.sync_app.InternalUpdateRecord(m_pSyncRecord);
				// App result 2 is returned as 2 and 3 becomes 36. Any other failure is logged and
				// returns 0, so syncing goes on with the next item, but no refresh event is sent
				// for this one.
				if (sync_result != 0) {
					if (sync_result == 2) {
						//memory full
						Log.e(TAG, "failed to update local record");
						return 2;
					} else if(sync_result == 3) {
						//DESC: Handle the condition of device storage full.
						Log.e(TAG, "database full, failed to update local record");
						return 36;
					} else {
						//we continue sync the next item
						Log.e(TAG, "failed to update local record, continue...");
						return 0;
					}
				}
				
				//refresh the app if needed
				if(pBaseFolder.sync_app.GetAppType() == 2){
                    EasSessionEvent e = new EasSessionEvent(sessionContext.m_sessionID, sessionContext.m_sessionType,
                            EAS_SESSION_STATUS.EAS_SESSION_STATUS_TYPE.EAS_SESSION_INPROGRESS, 
                            new AppRefreshInfo(2, pBaseFolder.local_folder_id, m_pSyncRecord.server_record_id) );
                    sessionContext.m_easEventHandler.OnEvent(e);
                }

			} else if (mapping_result == 1) {
				// no match
				// we need to let the app sync, so we will process it as an add
				m_pSyncRecord.local_folder_id       = pBaseFolder.local_folder_id;
				m_pSyncRecord.server_record_id      = m_recordServerId;
				m_pSyncRecord.server_folder_id      = pBaseFolder.server_id;

				int sync_result = pBaseFolder.sync_app.InternalAddRecord(m_pSyncRecord);
				
				if (sync_result != 0) {
					if (sync_result == 2) {
					  Log.e(TAG, "memory full, failed to add record in app");
					  return 2;
					} else if(sync_result == 3) {
						//DESC: Handle the condition of device storage full.
						Log.e(TAG, "database full, failed to add local record");
						return 36;
					} else {
						//we continue sync the next item
						Log.e(TAG, "failed to add record in app, continue...");
						return 0;
					}
				}
				
				// The mapping is written only after the app add succeeded, so a failed add never
				// leaves a mapping behind.
				item.client_folder_id = m_pSyncRecord.local_folder_id;
				item.client_record_id = m_pSyncRecord.local_record_id;
				
				int mapping_item_result = m_pMappingManager.AddMapping(item);
				// The refresh event is sent only once the mapping is stored. Mapping failures
				// return 2, 36 (for 3) or 18.
				if (mapping_item_result == 0) {
					//refresh the app if needed
					if(pBaseFolder.sync_app.GetAppType() == 2){
	                    EasSessionEvent e = new EasSessionEvent(sessionContext.m_sessionID, sessionContext.m_sessionType,
	                            EAS_SESSION_STATUS.EAS_SESSION_STATUS_TYPE.EAS_SESSION_INPROGRESS, 
	                            new AppRefreshInfo(1, pBaseFolder.local_folder_id, m_pSyncRecord.server_record_id) );
	                    sessionContext.m_easEventHandler.OnEvent(e);
	                }
				}
				else if (mapping_item_result == 2) {
					Log.e(TAG, "memory full,failed to upate mapping table");
					return 2;
				} else if(mapping_item_result == 3) {
					//DESC: Handle the condition of device storage full.
					Log.e(TAG, "storage full,failed to upate mapping table");
					return 36;
				} else {
					Log.e(TAG, "failed to upate mapping table");
					return 18;
				}
		
			} else if (mapping_result == 2) {
				Log.e(TAG, "failed to access mapping table ");
				return 2;
			} else {
				Log.e(TAG, "failed to access mapping table ");
				return 18;
			}
		}
		return iRet;
	}

	 //Delete, SoftDelete
	private final int OnDelete(SyncElement se, boolean bStartElement){
		// Work is done only at the end tag, after the ServerId child has been read. A record
		// without a mapping is only warned about and skipped.
		int iRet = 0;
		if (!bStartElement) {
			BaseFolder pBaseFolder = sessionContext.getFolderToSync();
			// if hit, get the local id of the record
			MappingItem item = new MappingItem(pBaseFolder.server_id, 
					                  m_recordServerId, 0, 0);
			int mapping_result = m_pMappingManager.GetLocalIdByServerId(item);
			
			if (mapping_result == 0) {
				// A fresh record is built from the mapping ids, not from m_pSyncRecord.
				SyncRecord pSyncRecord = new SyncRecord();
				pSyncRecord.local_folder_id = item.client_folder_id;
				pSyncRecord.local_record_id = item.client_record_id;
				pSyncRecord.server_folder_id = item.server_folder_id;
				pSyncRecord.server_record_id = item.server_record_id;
				int sync_result = pBaseFolder.sync_app.InternalDeleteRecord(pSyncRecord);
				if (sync_result != 0) {
					// deletion failed
					Log.e(TAG, "failed to delete local record");
					// Only app result 2 stops the parse. Other failures are logged, and the
					// mapping is kept.
					if( sync_result == 2 ) {
					  Log.e(TAG, "failed to delete local record");
					  return 2;
					} else {
					  // we continue sync the next item  					
					  Log.e("MOTOSYNC", "failed to delete local record, continue...");
					}
				}
				else
				{
					//refresh the app if needed
					if(pBaseFolder.sync_app.GetAppType() == 2){
	                    EasSessionEvent e = new EasSessionEvent(sessionContext.m_sessionID, sessionContext.m_sessionType,
	                            EAS_SESSION_STATUS.EAS_SESSION_STATUS_TYPE.EAS_SESSION_INPROGRESS, 
	                            new AppRefreshInfo(3, pBaseFolder.local_folder_id, m_recordServerId) );
	                    sessionContext.m_easEventHandler.OnEvent(e);
	                }
					// If deletion succeeds, delete record in mapping database.
					if (m_pMappingManager.DeleteMapping(item) != 0) {
						Log.e(TAG, "failed to delete mapping record");
						return 18;
					}
				}
			} else {
				// we did not find the record in the client database. This is not fatal,
				// so we continue 
				Log.w(TAG, "not found the record in client device ");
			}
		}
		return iRet;
	}
	
	
	
	//ServerId
	private final int OnServerId(SyncElement se, boolean bStartElement)
	{
	    int iRet = 0;
	    if(!bStartElement){
	        m_recordServerId = se.value;
	    }
	    return iRet;
	    
	}

	/**
	 * Only AirSync code page tags are acted on. Any other tag or page returns 0.
	 */
	@Override
	protected int HandleElement(SyncElement se, boolean bStartElement) {
		int iRet = 0;

		// process the element based on its code page
		switch (se.code_page) {
			case EasWbxmlTag.EAS_CP_AirSync : // AirSync
				switch (se.tag) {
					case EasWbxmlTag.EAS_CP_AIRSYNC_Add : // Add
					case EasWbxmlTag.EAS_CP_AIRSYNC_Change : // Change
						iRet = OnAddChange(se, bStartElement);
						break;
					case EasWbxmlTag.EAS_CP_AIRSYNC_Delete : // Delete
					case EasWbxmlTag.EAS_CP_AIRSYNC_SoftDelete : // SoftDelete
						iRet = OnDelete(se, bStartElement);
						break;
					case EasWbxmlTag.EAS_CP_AIRSYNC_ServerId : // ServerId
						iRet = OnServerId(se, bStartElement);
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

package com.motorola.motosync.engine.protocol.sync.normalsync.framework;

import android.util.Log;

import com.motorola.motosync.engine.changemgr.ChangeManager;
import com.motorola.motosync.engine.foldermgr.BaseFolder;
import com.motorola.motosync.engine.foldermgr.FolderInfoManager;
import com.motorola.motosync.engine.mappingmgr.MappingItem;
import com.motorola.motosync.engine.mappingmgr.MappingManager;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlRespHandler;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlTag;
import com.motorola.motosync.engine.protocol.framework.SyncElement;
import com.motorola.motosync.engine.protocol.framework.SyncResult;

/*
 * Handle the sync response of Normal Sync
 */
public class NormalSyncRespHandler extends EasWbxmlRespHandler {
    private static final String TAG = "NormalSyncRespHandler";

	/**
	 * Counts consecutive collections that had MoreAvailable but no Commands or Responses. It
	 * resets when a collection does not match that case.
	 */
	private int  m_retry  = 0;
    // folder info manager
    private FolderInfoManager  m_pFolderInfoManager;
    
	// global status code
	private int    m_syncStatus;

	// status for current collection
	private int    m_collectionStatus;

	// state variables
	private boolean   m_bInCollections;
	private boolean   m_bMoreServerChanges;
	/**
	 * Cleared at each Collection start, and set when a Commands or Responses element starts.
	 */
	private boolean   m_bHaveCommandsOrReponses;

	// new sync key
	private String m_collectionSyncKey;
	
	/**
	 * When true, the folder's client change list is kept at Collection end.
	 */
	private boolean m_bFetchAction;
	
	public void setFetchAction(boolean bFetchAction){
	    m_bFetchAction = bFetchAction;
	}
	public NormalSyncRespHandler(){
		m_syncStatus    = SYNC_RESULT_STATUS_T.SYNC_SUCCESS;
		m_collectionStatus = SYNC_RESULT_STATUS_T.SYNC_SUCCESS;
		m_bInCollections     = false;
		m_bMoreServerChanges = false;
		m_bFetchAction = false;
		m_pFolderInfoManager = FolderInfoManager.GetInstance();
	}
	private final int OnResponses(SyncElement se, boolean bStartElement){
		int iRet = 0;

		if (bStartElement) {
			// we are starting the responses,
			//   so mark that we do have some
			//   number of changes
			m_bHaveCommandsOrReponses = true;
			// parse the response element
			NormalSyncRespResponsesHandler responseHandler = new NormalSyncRespResponsesHandler();
			iRet = responseHandler.ParseElement(this);
		}
		return iRet;
	}

	private final int OnCommands(SyncElement se, boolean bStartElement){
		int iRet = 0;

		if (bStartElement) {
			// we are starting the commands,
			//   so mark that we do have some
			//   number of changes
			m_bHaveCommandsOrReponses = true;
			// parse the commands element
			NormalSyncRespCommandsHandler commandsHandler = new NormalSyncRespCommandsHandler();
			iRet = commandsHandler.ParseElement(this);
		}
		return iRet;
	}

	private final int OnSyncKey(SyncElement se, boolean bStartElement){
		// get the new sync from the value

		if (!bStartElement) {
			m_collectionSyncKey = se.value;
		}

		return 0;
	}

	/**
	 * The end tag checks status first. A failing status returns early, so the delete list is not
	 * processed, changes are not cleared, and the sync key is not saved. Invalid sync key returns
	 * code 35 with the folder id. Other failures return code 8 with the status.
	 */
	private final int OnCollection(SyncElement se, boolean bStartElement){
		int iRet = 0;

		// update state
		m_bInCollections = bStartElement;

		if (bStartElement) {
			m_bHaveCommandsOrReponses = false;
			m_bMoreServerChanges      = false;
		} else {
			// we are ending the collection
			BaseFolder pBaseFolder = sessionContext.getFolderToSync();
			StringBuilder error = new StringBuilder();
			ChangeManager pChangeManager = sessionContext.m_changeManager;
			MappingManager pMappingManager = sessionContext.m_mappingManager;
			if( m_collectionStatus == SYNC_RESULT_STATUS_T.FAIL_INVALID_SYNC_KEY ) {
				pBaseFolder.server_changes_esitmate = 0;
				error.setLength(0);
				error.append("FOLDER: ").append(pBaseFolder.display_name).append("sync key invalid");
				Log.e(TAG, error.toString());
				return SyncResult.MAKE_SYNC_RESULT_CODE(35, pBaseFolder.local_folder_id);
			}
			else if( m_collectionStatus != SYNC_RESULT_STATUS_T.SYNC_SUCCESS ) {
				pBaseFolder.server_changes_esitmate = 0;
				error.setLength(0);
				error.append("FAILED TO SYNC FOLDER: ").append(pBaseFolder.display_name).append(" STATUS is: ").append(m_collectionStatus);
				Log.e(TAG, error.toString());
				iRet = SyncResult.MAKE_SYNC_RESULT_CODE(8, m_collectionStatus);

				return iRet;
			}
			// remove the mappings of all items in the delete list
			for (String delete_record_id : sessionContext.deleteItemList) {

				MappingItem item = new MappingItem(pBaseFolder.server_id,
				                      delete_record_id, 0, 0);
				// get the client id from the mapping database
				int mapping_result = pMappingManager.GetLocalIdByServerId(item);
				if (mapping_result != 0) {
					Log.w(TAG, " failed to find a record on mapping table when delete succeed");
				} else {
					if (pMappingManager.DeleteMapping(item) != 0) {
						Log.e(TAG, " failed to delete a mapping on client when delete succeed");
					}
				}
			}
			sessionContext.deleteItemList.clear();

			// do we have possible server changes
			if( m_bMoreServerChanges && !m_bHaveCommandsOrReponses ) {
				if (m_retry < 20){
					m_retry++;
					Log.e("MotoEAS", "server declares more changes but none in this packet");
					Log.e("MotoEAS", "Give server another chance "+m_retry);
					m_bHaveCommandsOrReponses = true;
				}
			} else {
				m_retry = 0;
			}

			// determine if we should continue to sync this folder
			SetContinueNextRequest( m_bMoreServerChanges && m_bHaveCommandsOrReponses );

			// do we have more server changes
			if( m_bMoreServerChanges == false ) {
				pBaseFolder.server_changes_esitmate = 0;
			}

			// in fetch case, don't remove the client changes list
			if(!m_bFetchAction)
                pChangeManager.ClearChangesByFolder( pBaseFolder, pBaseFolder.list_client_changes_sync ); 

			// did we pull a sync key from the response
			if( !pBaseFolder.sync_key.equals(m_collectionSyncKey) ) {
				pBaseFolder.sync_key = m_collectionSyncKey;
				// Result 2 is returned as 2. Any other non-zero save result returns 3.
				int res = m_pFolderInfoManager.SaveSyncKeyByLocalId(pBaseFolder.local_folder_id, m_collectionSyncKey);
				if(res != 0){
		            if(res == 2){
		                return 2;
		            }else{
		               return 3;
		            }
		        }
			}

		}
		return iRet;
	}

	/**
	 * m_bInCollections is true only between Collection start and end, so a Status there belongs to
	 * the collection. Otherwise it is the global Sync status. parseInt throws on a non-numeric
	 * value.
	 */
	private final int OnStatus(SyncElement se, boolean bStartElement){
		int iRet = 0;

		if (!bStartElement) {
			// get the status of the sync or of the current collection
			int status = Integer.parseInt(se.value);
			if( m_bInCollections ) {
				m_collectionStatus = status;
			}
			else {
				m_syncStatus = status;
			}
		}
		return iRet;
	}

	/**
	 * The global status is reset at the Sync start tag. At the end tag,
	 * FAIL_FOLDER_HIERARCHY_CHANGED returns 24, and any other failure returns code 8 with the
	 * status.
	 */
	private final int OnSync(SyncElement se, boolean bStartElement){
		int iRet = 0;

		if (bStartElement) {
			// assume success
			m_syncStatus	= SYNC_RESULT_STATUS_T.SYNC_SUCCESS;
		} else {
			if( m_syncStatus != SYNC_RESULT_STATUS_T.SYNC_SUCCESS ) {
			  if( m_syncStatus == SYNC_RESULT_STATUS_T.FAIL_FOLDER_HIERARCHY_CHANGED ) {
				Log.e(TAG, "FAILED because of FOLDER_HIERARCHY_CHANGED ");
				return 24;
			  }
				StringBuilder error = new StringBuilder();
				error.setLength(0);
				error.append("FAILED TO SYNC, STATUS is: ").append(m_syncStatus);
				Log.e(TAG, error.toString());
				iRet = SyncResult.MAKE_SYNC_RESULT_CODE(8, m_syncStatus);
			}
		}
		return iRet;
	}

	/**
	 * Cleared at each Collection start, so it applies only to the current collection.
	 */
	private final int OnMoreAvailable(SyncElement se, boolean bStartElement){
		// we must more server changes
		if (!bStartElement) {
			m_bMoreServerChanges = true;
		}

		return 0;
	}

	@Override
	protected int HandleElement(SyncElement se, boolean bStartElement) {
		int iRet = 0;

		// process the element based on its code page
		switch (se.code_page) {
			case EasWbxmlTag.EAS_CP_AirSync : // AirSync
				switch (se.tag) {
					case EasWbxmlTag.EAS_CP_AIRSYNC_Sync : // Sync
						iRet = OnSync(se, bStartElement);
					break;

					case EasWbxmlTag.EAS_CP_AIRSYNC_Responses : // Responses
						iRet = OnResponses(se, bStartElement);
					break;

					case EasWbxmlTag.EAS_CP_AIRSYNC_Commands : // Commands
						iRet = OnCommands(se, bStartElement);
					break;

					case EasWbxmlTag.EAS_CP_AIRSYNC_SyncKey : // SyncKey
						iRet = OnSyncKey(se, bStartElement);
					break;

					case EasWbxmlTag.EAS_CP_AIRSYNC_Status : // Status
						iRet = OnStatus(se, bStartElement);
					break;

					case EasWbxmlTag.EAS_CP_AIRSYNC_Collection : // Collection
						iRet = OnCollection(se, bStartElement);
					break;

					case EasWbxmlTag.EAS_CP_AIRSYNC_MoreAvailable : // MoreAvailable
						iRet = OnMoreAvailable(se, bStartElement);
					break;
				}
			break;
		}

		return iRet;
	}

}

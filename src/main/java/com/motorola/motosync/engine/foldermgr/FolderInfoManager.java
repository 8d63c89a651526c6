/*
 * Holds the account's folder list in memory, loads it from IEasStorage on first use, and records
 * server folder adds, updates and deletes as dirty marks on the cached entries. Each public lookup
 * or edit first calls LoadCachedFolderListFromStorage, which reads storage only while m_bCached is
 * false, so edits build up in memory. EndSync(true) then writes the list, replays each mark on the
 * folder's SyncableApp, drops deleted entries and saves the hierarchy sync key. InvalidateCache
 * and ResetFolderInfo throw the cache away, so the next access reloads it.
 */
package com.motorola.motosync.engine.foldermgr;

import android.util.Log;

import com.motorola.motosync.engine.accountmgr.ACCOUNT_MANAGER_RESUT_T;
import com.motorola.motosync.engine.accountmgr.Account;
import com.motorola.motosync.engine.accountmgr.AccountManager;
import com.motorola.motosync.engine.engineapi.EasAdapterFactory;
import com.motorola.motosync.engine.engineapi.IEasStorage;
import com.motorola.motosync.engine.syncableapp.framework.SyncableApp;
import com.motorola.motosync.engine.utils.CACHE_DIRTY_ACTION_T;
import com.motorola.motosync.engine.utils.ICachedDataManager;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * manage EAS folder information, all key data to handle folder operation will be
 * defined in BaseFolder class. Each folder class can extend base folder class.
 * 
 */
public class FolderInfoManager implements ICachedDataManager {
	/** Single class - define static local instance */
	private static final String TAG = "FolderInfoManager";
	/**
	 * Created on the first GetInstance call and shared from then on.
	 */
	private static FolderInfoManager instance = null;
	/**
	 * True once the list has been loaded or saved; while false, the next access reloads the list
	 * from storage.
	 */
	private boolean m_bCached = false;
	/**
	 * Hierarchy sync key held in memory. SetFolderHierarchySyncKey or GetFolderHierarchySyncKey
	 * set it, EndSync(true) persists it, and InvalidateCache clears it.
	 */
	private String m_folderSyncKey;

	/** Account information manager */
	private AccountManager m_accountManager;
	private IEasStorage m_easStorage;
	private LinkedList<BaseFolder> m_lstCachedFolders;

	public static FolderInfoManager GetInstance() {
		if (instance == null) {
			instance = new FolderInfoManager();
		}
		return instance;
	}

	private FolderInfoManager() {
		m_accountManager = AccountManager.GetInstance();
		m_easStorage = EasAdapterFactory.GetEasStorage();
		m_lstCachedFolders = new LinkedList<BaseFolder>();
	}

	/**
	 * open folder info manager
	 * 
	 * @return error code
	 */
    public int StartSync() {
    	// The load status is not passed on; the caller gets SUCCESS either way.
    	LoadCachedFolderListFromStorage();
        return FOLDER_INFO_MANAGER_RESULT_T.FOLDER_INFO_MANAGER_SUCCESS;
    }

    /**
     * When bSuccess is false nothing is written and SUCCESS is returned, so the dirty marks stay
     * in memory.
     */
    public int EndSync(boolean bSuccess) {
    	int res = FOLDER_INFO_MANAGER_RESULT_T.FOLDER_INFO_MANAGER_SUCCESS;
    	
    	// now save data to disk
    	if (bSuccess) {
	        res = SaveCachedFolderListToStorage();
	        if (res == FOLDER_INFO_MANAGER_RESULT_T.FOLDER_INFO_MANAGER_SUCCESS) {
				// The key is saved only after the folder list saved, so a failed list save leaves
				// the stored key as it was.
				res = SaveFolderHierarchySyncKey(m_folderSyncKey);
				if (res != FOLDER_INFO_MANAGER_RESULT_T.FOLDER_INFO_MANAGER_SUCCESS) {
				    // SaveFolderHierarchySyncKey returns only SUCCESS or FAIL_OTHER, so any
				    // failure becomes FAIL_STORAGE here; for example, a null key gives FAIL_OTHER,
				    // which is reported as FAIL_STORAGE.
				    res = (res == FOLDER_INFO_MANAGER_RESULT_T.FOLDER_INFO_MANAGER_FAIL_MEMORY_FULL) 
				    			? FOLDER_INFO_MANAGER_RESULT_T.FOLDER_INFO_MANAGER_FAIL_MEMORY_FULL 
				    			: FOLDER_INFO_MANAGER_RESULT_T.FOLDER_INFO_MANAGER_FAIL_STORAGE;
				}
	        }
    	}

    	return res;
    }

    /**
     * Only DFLT_Calendar (8) yields a folder. Every other type, a missing account manager, or a
     * failed account read returns null.
     */
    public BaseFolder CreateFolderByFolderType(int folder_type) {
        BaseFolder folder = null;
        Account account = new Account();
        
        if (m_accountManager != null && m_accountManager.GetAccount(account) == ACCOUNT_MANAGER_RESUT_T.ACCOUNT_MANAGER_SUCCESS) {
            switch (folder_type) {
				case EAS_FOLDER_TYPE_T.DFLT_Calendar:
					folder = new CalendarFolderInfo();
					
					folder.sync_able = account.getCalendarSync();
					// The account's past-calendar period is used as an index into the mapping
					// table, so it must lie inside that table's bounds.
					folder.time_filter = Account.calendarTimeFilterMappingTable[account.getPastCalendarPeriod()];
				    break;
				default:
				    break;
            }
            
            if (folder != null) {
            	folder.folder_type = folder_type;
            }
        }        
        
        return folder;
    }
    
    public synchronized int AddFolder(String folder_id, String folder_parent_id, String display_name, int folder_type) {	
    	BaseFolder midInfo;
    	int result = FOLDER_INFO_MANAGER_RESULT_T.FOLDER_INFO_MANAGER_FAIL_OTHER;
    	
        // A null argument fails before the cache is touched.
        if (folder_id == null || folder_parent_id == null || display_name == null) {
            return result;
        }    	
    	
		LoadCachedFolderListFromStorage();
		
        midInfo = CreateFolderByFolderType(folder_type);
        if (midInfo != null) {
	        midInfo.server_id = folder_id;
	        midInfo.server_parent_id = folder_parent_id;
	        midInfo.display_name = display_name;
	        
	        // first, see whether it already exists
			Iterator<BaseFolder> it = m_lstCachedFolders.iterator();
			while (it.hasNext()) {
				BaseFolder temp = it.next();
				// An existing server id turns the add into an update, which finds the folder again
				// by server id.
				if (temp != null && temp.server_id.equals(midInfo.server_id)) {
					return UpdateFolder(midInfo.server_id, midInfo.server_parent_id,	midInfo.display_name, midInfo.folder_type);
				}
			}
			
			// then, new folder, store data into list
			int min_folder_id = 0;

			it = m_lstCachedFolders.iterator();
			while (it.hasNext()) {
				BaseFolder temp = it.next();

				// min_folder_id starts at 0, so new ids are always negative. For example, existing
				// ids -1, -3 and 5 give min -3, and the new folder gets -4; an empty list gives
				// -1.
				if (temp.local_folder_id < min_folder_id) {
					min_folder_id = temp.local_folder_id;
				}
			}

			// local folder id < 0 has new folder added, even crash, it still valid
	        midInfo.local_folder_id = min_folder_id - 1;
	        // ACTION_ADD makes the next save call sync_app.AddFolder for this folder.
	        midInfo.cache_dirty = CACHE_DIRTY_ACTION_T.ACTION_ADD; // new folder
			m_lstCachedFolders.add(midInfo);
        }
        // unsupported folder types are skipped without error
        result = FOLDER_INFO_MANAGER_RESULT_T.FOLDER_INFO_MANAGER_SUCCESS;
        
        return result;
    }

    public synchronized int UpdateFolder(String folder_id, String folder_parent_id, String display_name, int folder_type) {
    	if (folder_id == null || folder_parent_id == null || display_name == null) {
    		return FOLDER_INFO_MANAGER_RESULT_T.FOLDER_INFO_MANAGER_FAIL_OTHER;
    	}
    	
		LoadCachedFolderListFromStorage();
        // first get folder info
		BaseFolder info = null;
		Iterator<BaseFolder> it = m_lstCachedFolders.iterator();
		while (it.hasNext()) {
			BaseFolder temp = it.next();
			if (temp.server_id.equals(folder_id)) {
				info = temp;
				break;
			}
		}
        // can not found
        if (info == null) {
            Log.w(TAG, "Can not update folder information, not found! ");
            return FOLDER_INFO_MANAGER_RESULT_T.FOLDER_INFO_MANAGER_SUCCESS;
        }

        // update all data except local anchor
        info.server_parent_id = folder_parent_id;
        info.display_name = display_name;
        info.cache_dirty = CACHE_DIRTY_ACTION_T.ACTION_UPDATE; // update folder
        return FOLDER_INFO_MANAGER_RESULT_T.FOLDER_INFO_MANAGER_SUCCESS;
    }

    /**
     * The folder only gets a delete mark here. It stays in the list, and in GetFolderList results,
     * until the next SaveCachedFolderListToStorage removes it.
     */
    public synchronized int DeleteFolder(String folder_id) {
		if (folder_id == null) {
			return FOLDER_INFO_MANAGER_RESULT_T.FOLDER_INFO_MANAGER_FAIL_OTHER;
		}

		LoadCachedFolderListFromStorage();
        BaseFolder info = null;
		Iterator<BaseFolder> it = m_lstCachedFolders.iterator();
		while (it.hasNext()) {
			BaseFolder temp = it.next();
			if (temp.server_id.equals(folder_id)) {
				info = temp;
				break;
			}
		}
        // can not found
        if (info == null) {
            Log.w(TAG, "Can not delete folder, not found! ");
            return FOLDER_INFO_MANAGER_RESULT_T.FOLDER_INFO_MANAGER_SUCCESS;
        }

        // mark folder for removal
        info.cache_dirty = CACHE_DIRTY_ACTION_T.ACTION_DELETE; // delete folder
        return FOLDER_INFO_MANAGER_RESULT_T.FOLDER_INFO_MANAGER_SUCCESS;
    }

    private int SaveFolderHierarchySyncKey(String folder_sync_key) {
    	if (folder_sync_key == null || m_accountManager == null) {
    		return FOLDER_INFO_MANAGER_RESULT_T.FOLDER_INFO_MANAGER_FAIL_OTHER;
    	}
    	
        m_folderSyncKey = folder_sync_key;
        int res = m_accountManager.SaveFolderHierarchySyncKey(m_folderSyncKey);
        // The account manager signals success with 0; any other value becomes FAIL_OTHER.
        return (res == 0) ? FOLDER_INFO_MANAGER_RESULT_T.FOLDER_INFO_MANAGER_SUCCESS : FOLDER_INFO_MANAGER_RESULT_T.FOLDER_INFO_MANAGER_FAIL_OTHER;
    }

    public String GetFolderHierarchySyncKey() {
		if (m_accountManager == null) {
			return null;
		} else {
			// Re-reads the key from the account on each call and overwrites the in-memory key,
			// replacing any unsaved value set through SetFolderHierarchySyncKey.
			m_folderSyncKey = m_accountManager.GetFolderHierarchySyncKey();
			return m_folderSyncKey;
		}
    }

    public void SetFolderHierarchySyncKey(String folderSynckey) {
    	// Memory only; the key is persisted by EndSync(true).
    	m_folderSyncKey = folderSynckey;
    }
    
    @SuppressWarnings("unchecked")
	public synchronized LinkedList<BaseFolder> GetFolderList() {
    	LoadCachedFolderListFromStorage();
    	
		// The clone is a new list holding the same BaseFolder objects, so changes to a returned
		// folder change the cached one.
		return ((LinkedList<BaseFolder>) m_lstCachedFolders.clone());
    }
    
    private synchronized int LoadCachedFolderListFromStorage() {
		if (!m_bCached) {
			// The flag is set before the read, so a failed read leaves an empty list in use until
			// InvalidateCache clears the flag.
			m_bCached = true;
			if (m_lstCachedFolders == null) {
				m_lstCachedFolders = new LinkedList<BaseFolder>();
			} else {
				m_lstCachedFolders.clear();
			}
			
			// Storage fills the list in place; a non-zero result means failure, and any partial
			// data is cleared.
			int res = m_easStorage.LoadFolderListFromStorage(m_lstCachedFolders);
			if (res != 0) {
				m_lstCachedFolders.clear();
				return FOLDER_INFO_MANAGER_RESULT_T.FOLDER_INFO_MANAGER_FAIL_STORAGE;
			}
			
			// Full paths depend on parent links within the whole list, so they are built only
			// after all entries are loaded.
			GenerateFullPath(m_lstCachedFolders);
		}
		
		return FOLDER_INFO_MANAGER_RESULT_T.FOLDER_INFO_MANAGER_SUCCESS;
    }
    
    private int GenerateFullPath(LinkedList<BaseFolder> lstFolderInfo) {
    	if (lstFolderInfo == null) {
    		return FOLDER_INFO_MANAGER_RESULT_T.FOLDER_INFO_MANAGER_FAIL_OTHER;
    	}
    	
		Iterator<BaseFolder> it = lstFolderInfo.iterator();
		while(it.hasNext()) {
			BaseFolder temp = it.next();
			generateFolderFullPath(temp, lstFolderInfo);
		}
		
		return FOLDER_INFO_MANAGER_RESULT_T.FOLDER_INFO_MANAGER_SUCCESS;
    }
    /**
     * Builds the path from the folder upward, putting "/name" in front for each ancestor. It stops
     * at parent "0", at a null parent, or at a parent missing from the list. For example, Calendar
     * with parent "5", under Work (id "5", parent "0"), gives "/Work/Calendar".
     */
    private String generateFolderFullPath(BaseFolder folder, LinkedList<BaseFolder> lstFolderInfo) {
    	StringBuffer fullPathBuffer = new StringBuffer("/" + folder.display_name);
    	BaseFolder curFolder = folder;
    	
    	while (curFolder.server_parent_id != null && !curFolder.server_parent_id.equals("0")) {
    		BaseFolder temp = getFolderInfoByServerId(curFolder.server_parent_id, lstFolderInfo);
    		if (temp != null) {
    			curFolder = temp;
    			fullPathBuffer.insert(0, "/" + curFolder.display_name);
    		} else {
    			break;
    		}
    	}
    	
    	String tempPath = new String(fullPathBuffer);
    	
    	// Drops the leading slash, so the example above becomes "Work/Calendar".
    	folder.full_path = tempPath.substring(1, tempPath.length());
    	
    	return folder.full_path;
    }
    private BaseFolder getFolderInfoByServerId(String serverId, LinkedList<BaseFolder> lstFolderInfo) {
    	if (serverId == null || lstFolderInfo == null) {
    		return null;
    	}
    	
    	BaseFolder rs = null;
		Iterator<BaseFolder> it = lstFolderInfo.iterator();
		while (it.hasNext()) {
			BaseFolder temp = it.next();
			// Entries with a null server_id are skipped instead of matched.
			if (temp.server_id != null && temp.server_id.equals(serverId)) {
				rs = temp;
				break;
			}
		}
    	return rs;
    }
    public synchronized int SaveSyncKeyByLocalId(int local_folder_id, String server_sync_key) {
    	if (m_lstCachedFolders == null || m_easStorage == null || server_sync_key == null) {
    		return FOLDER_INFO_MANAGER_RESULT_T.FOLDER_INFO_MANAGER_FAIL_OTHER;
    	}

    	// Storage is written first. If that write fails, the cached key is left unchanged and
    	// FAIL_STORAGE is returned.
    	int res = m_easStorage.SaveSyncKeyByLocalId(local_folder_id, server_sync_key);
    	if (res == 0) {
	        BaseFolder folder = null;
	        LoadCachedFolderListFromStorage();
	
			Iterator<BaseFolder> it = m_lstCachedFolders.iterator();
			while (it.hasNext()) {
				BaseFolder temp = it.next();
				if (temp.local_folder_id == local_folder_id) {
					temp.sync_key = server_sync_key;
					folder = temp;
					break;
				}
			}
	
	        // Here storage already holds the new key, but the cache has no folder with this local
	        // id.
	        if (folder == null) {
	            Log.w(TAG, "can not found folder in cache ");
	            return FOLDER_INFO_MANAGER_RESULT_T.FOLDER_INFO_MANAGER_FAIL_OTHER;
	        }
	
	        return FOLDER_INFO_MANAGER_RESULT_T.FOLDER_INFO_MANAGER_SUCCESS;
        } else {
            Log.w(TAG, "can not save sync key for " + server_sync_key);
            return FOLDER_INFO_MANAGER_RESULT_T.FOLDER_INFO_MANAGER_FAIL_STORAGE;
        }
    }
    
    // based on cached folder list, save all folders to storage 
    private synchronized int SaveCachedFolderListToStorage() {
    	if (m_lstCachedFolders == null || m_easStorage == null) {
    		return FOLDER_INFO_MANAGER_RESULT_T.FOLDER_INFO_MANAGER_FAIL_STORAGE;
    	}
    	
    	// Paths are rebuilt so that entries added or renamed since the load are stored with
    	// current paths.
    	GenerateFullPath(m_lstCachedFolders);
    	// save folder list to storage
    	int res = m_easStorage.SaveFolderListToStorage(m_lstCachedFolders);
    	if (res != 0) {
    		return FOLDER_INFO_MANAGER_RESULT_T.FOLDER_INFO_MANAGER_FAIL_STORAGE;
    	}

    	// Only the native calendar app is wrapped in StartFolderSync, then EndFolderSync and
    	// Release, around the replay below.
    	SyncableApp sync_app = EasAdapterFactory.GetNativeCalendarApp();
    	if (sync_app != null) {
    		sync_app.StartFolderSync();
    	}

    	LinkedList<BaseFolder> list_delete = new LinkedList<BaseFolder>();
    	
		Iterator<BaseFolder> it = m_lstCachedFolders.iterator();
		while (it.hasNext()) {
			BaseFolder temp = it.next();
			if (temp.sync_app != null) {
				switch (temp.cache_dirty) {
				case CACHE_DIRTY_ACTION_T.ACTION_ADD:
					// The id is read before sync_app.AddFolder runs and is passed to storage with
					// the folder, so storage gets the pre-call id even if the call changes the
					// folder. Storage is updated only when AddFolder returns 0.
					int original_id = temp.local_folder_id;
					if (temp.sync_app.AddFolder(temp) == 0) {
						m_easStorage.UpdateFolderInfoToStorage(temp, original_id);
					}
					break;
				case CACHE_DIRTY_ACTION_T.ACTION_UPDATE:
					temp.sync_app.UpdateFolder(temp);
					break;
				case CACHE_DIRTY_ACTION_T.ACTION_DELETE:
					temp.sync_app.DeleteFolder(temp);
					list_delete.add(temp);
					break;
				}
			}
			// Every mark is cleared, even for folders with no sync_app or whose app call failed,
			// so a failed replay is not retried.
			temp.cache_dirty = CACHE_DIRTY_ACTION_T.ACTION_NONE;
		}
		
		// Entries are removed after the walk so the iterator above is not invalidated.
		it = list_delete.iterator();
		while (it.hasNext()) {
			BaseFolder temp = it.next();
			m_lstCachedFolders.remove(temp);
		}
		
		// The in-memory list now reflects this save, so later calls keep using it without
		// reloading.
		m_bCached = true;
		
		if (sync_app != null) {
			sync_app.EndFolderSync();
			sync_app.Release();
		}

		return FOLDER_INFO_MANAGER_RESULT_T.FOLDER_INFO_MANAGER_SUCCESS;
    }

    /**
     * get folder info according to local folder id
     * @param local_folder_id local folder id in cache
     * @return folder info based on folder id
     */
    public synchronized BaseFolder GetFolderByLocalId(int local_folder_id) {
    	LoadCachedFolderListFromStorage();

		BaseFolder rs = null;
		Iterator<BaseFolder> it = m_lstCachedFolders.iterator();
		while (it.hasNext()) {
			BaseFolder temp = it.next();
			if (temp.local_folder_id == local_folder_id) {
				rs = temp;
				break;
			}
		}

    	return rs;
    }

    /**
     * Returns the cached object itself, or null for a null or unknown server id.
     */
    public synchronized BaseFolder GetFolderByServerId(String folder_id) {
    	if (folder_id == null) {
    		return null;
    	}
    	
    	LoadCachedFolderListFromStorage();
		BaseFolder rs = null;
		Iterator<BaseFolder> it = m_lstCachedFolders.iterator();
		while (it.hasNext()) {
			BaseFolder temp = it.next();
			if (temp.server_id.equals(folder_id)) {
				rs = temp;
				break;
			}
		}

    	return rs;
    }

	@Override
	synchronized public void InvalidateCache() {
		m_bCached = false;
		m_lstCachedFolders.clear();
		m_folderSyncKey = null;
	}

	/**
	 * Makes the app rebuild its folders. The first save has the app delete every folder of this
	 * app type and drops those folders from the list. The same objects are then put back with
	 * ACTION_ADD and saved again, so the app re-creates them. Other pending marks are flushed by
	 * the first save.
	 */
	public synchronized void ResaveAppFolders(int new_app_type) {
    	LoadCachedFolderListFromStorage();
    	LinkedList<BaseFolder> list_app_folders = new LinkedList<BaseFolder>();
    	Iterator<BaseFolder> it = m_lstCachedFolders.iterator();
    	BaseFolder temp = null;
    	while (it.hasNext()) {
    		temp = it.next();
    		if (temp.sync_app != null && temp.sync_app.GetAppType() == new_app_type) {
    			temp.cache_dirty = CACHE_DIRTY_ACTION_T.ACTION_DELETE;
    			list_app_folders.add(temp);
    		}
    	}
    	
    	SaveCachedFolderListToStorage();
    	it = list_app_folders.iterator();
    	while (it.hasNext()) {
    		temp = it.next();
    		temp.cache_dirty = CACHE_DIRTY_ACTION_T.ACTION_ADD;
    		m_lstCachedFolders.add(temp);
    	}
    	
    	SaveCachedFolderListToStorage();    	
	}

	public int ResetFolderInfo() {
		// The cache is cleared before storage is reset, so the next access reloads from the reset
		// storage.
		InvalidateCache();
		int res = m_easStorage.ResetFolderInfo();
		return (res == 0) 
						? FOLDER_INFO_MANAGER_RESULT_T.FOLDER_INFO_MANAGER_SUCCESS 
						: FOLDER_INFO_MANAGER_RESULT_T.FOLDER_INFO_MANAGER_FAIL_OTHER;
	}
}

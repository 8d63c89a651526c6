/*
 * Keeps a log of local record changes for each folder, stored through the storage that
 * EasAdapterFactory returns. ReportChange records each local edit and folds it into any change
 * already stored for that record via MergeChangeType. It is refused while SetSyncingStatus(true)
 * is in force. The methods that take a folder go through that folder's sync_app, while GetChanges,
 * GetChangesNum and ClearChanges call storage directly; ClearChanges passes the last loaded
 * change's id as an anchor. Storage failures are mapped to CHANGE_MANAGER_RESULT_T codes, and
 * memory-full is kept distinct only in ClearChanges, DeleteChangesByFolder and ReportChange.
 */
package com.motorola.motosync.engine.changemgr;

import com.motorola.motosync.engine.engineapi.EAS_STORAGE_RESULT_T;
import com.motorola.motosync.engine.engineapi.EasAdapterFactory;
import com.motorola.motosync.engine.engineapi.IEasStorage;
import com.motorola.motosync.engine.foldermgr.BaseFolder;

import java.util.LinkedList;

public class ChangeManager {
	private static ChangeManager intance = null;

	private boolean mIsSyncing = false;

	/**
	 * Storage handle fetched once when the singleton is built; every storage call in this class
	 * goes through it.
	 */
	private IEasStorage mEasStorage = EasAdapterFactory.GetEasStorage();

	/**
	 * Creates the instance on the first call and returns that same object afterwards; the
	 * constructor is private, so this is the only way to get one.
	 */
	public static ChangeManager GetInstance() {
		if (intance == null) {
			intance = new ChangeManager();
		}

		return intance;
	}

	private ChangeManager() {

	}

	/**
	 * While this is true, ReportChange rejects every report with CHANGE_MANAGER_FAIL_OTHER, so
	 * edits made in that window are not logged.
	 */
	public void SetSyncingStatus(boolean is_syncing) {
		mIsSyncing = is_syncing;
	}

	/**
	 * Returns 0 for a null folder, otherwise the count that the folder's sync_app gives for its
	 * local_folder_id.
	 */
	public int GetChangesNumByFolder(final BaseFolder base_folder) {
		if (base_folder == null) {
			return 0;
		}

		return base_folder.sync_app.GetChangesNum(base_folder.local_folder_id);
	}

	/**
	 * Fills the caller's list with the folder's pending changes and returns how many were loaded.
	 * A null list is replaced by a local one, so the caller then gets only the count. Any nonzero
	 * result from GetChanges empties the list and returns 0, so a failure looks the same as a
	 * folder with no changes.
	 */
	public int LoadWaitingChangeListByFolder(final BaseFolder base_folder, LinkedList<ChangeInfo> waiting_change_list) {
		if (base_folder == null) {
			return 0;
		}

		if (waiting_change_list == null) {
			waiting_change_list = new LinkedList<ChangeInfo>();
		}

		waiting_change_list.clear();

		int ret = base_folder.sync_app.GetChanges(base_folder.local_folder_id, waiting_change_list);
		if (ret != 0) {
			waiting_change_list.clear();
			return 0;
		}

		return waiting_change_list.size();
	}

	/**
	 * A null folder, or a null or empty list, gives CHANGE_MANAGER_FAIL_OTHER without touching
	 * storage. Otherwise the method returns 0 on success and CHANGE_MANAGER_FAIL_OTHER for any
	 * nonzero result, memory-full included.
	 */
	public int ClearChangesByFolder(final BaseFolder base_folder, LinkedList<ChangeInfo> list_change_info) {
		int ret = 0;

		if (base_folder == null || list_change_info == null || list_change_info.size() == 0) {
			ret = CHANGE_MANAGER_RESULT_T.CHANGE_MANAGER_FAIL_OTHER;
			return ret;
		}

		ret = base_folder.sync_app.ClearChanges(base_folder.local_folder_id, list_change_info);
		if (ret != 0) {
			ret = CHANGE_MANAGER_RESULT_T.CHANGE_MANAGER_FAIL_OTHER;
		}

		return ret;

	}

	/**
	 * Folds a newly reported change into the one already stored for a record. Add then update
	 * stays add, and add then delete cancels to ACTION_NONE. Update then add or update stays
	 * update. Update then delete, or delete followed by add, update or delete, becomes delete. Any
	 * pair involving SOFT_DELETE, NONE or INVALID falls through to ACTION_INVALID.
	 */
	private int MergeChangeType(int last_change_type, int current_change_type) {
		int ret = CHANGE_TYPE_T.ACTION_INVALID;

		if (last_change_type == CHANGE_TYPE_T.ACTION_ADD && current_change_type == CHANGE_TYPE_T.ACTION_ADD) {
			ret = CHANGE_TYPE_T.ACTION_ADD;
		} else if (last_change_type == CHANGE_TYPE_T.ACTION_ADD && current_change_type == CHANGE_TYPE_T.ACTION_UPDATE) {
			ret = CHANGE_TYPE_T.ACTION_ADD;
		} else if (last_change_type == CHANGE_TYPE_T.ACTION_ADD && current_change_type == CHANGE_TYPE_T.ACTION_DELETE) {
			ret = CHANGE_TYPE_T.ACTION_NONE;
		} else if (last_change_type == CHANGE_TYPE_T.ACTION_UPDATE && current_change_type == CHANGE_TYPE_T.ACTION_ADD) {
			ret = CHANGE_TYPE_T.ACTION_UPDATE;
		} else if (last_change_type == CHANGE_TYPE_T.ACTION_UPDATE && current_change_type == CHANGE_TYPE_T.ACTION_UPDATE) {
			ret = CHANGE_TYPE_T.ACTION_UPDATE;
		} else if ((last_change_type == CHANGE_TYPE_T.ACTION_UPDATE && current_change_type == CHANGE_TYPE_T.ACTION_DELETE)
				|| (last_change_type == CHANGE_TYPE_T.ACTION_DELETE && current_change_type == CHANGE_TYPE_T.ACTION_ADD)
				|| (last_change_type == CHANGE_TYPE_T.ACTION_DELETE && current_change_type == CHANGE_TYPE_T.ACTION_UPDATE)
				|| (last_change_type == CHANGE_TYPE_T.ACTION_DELETE && current_change_type == CHANGE_TYPE_T.ACTION_DELETE)) {
			ret = CHANGE_TYPE_T.ACTION_DELETE;
		}

		return ret;
	}

	private boolean GetChangeInfoInWaitingChangeList(LinkedList<ChangeInfo> list_change_info, ChangeInfo one_change_info) {
		boolean ret = false;

		for (ChangeInfo change : list_change_info) {
			if (change.local_folder_id == one_change_info.local_folder_id && change.local_record_id == one_change_info.local_record_id) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	private boolean UpdateChangeInfoInWaitingChangeList(LinkedList<ChangeInfo> list_change_info, ChangeInfo one_change_info) {
		boolean ret = false;
		for (ChangeInfo change : list_change_info) {
			if (change.local_folder_id == one_change_info.local_folder_id && change.local_record_id == one_change_info.local_record_id) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	/**
	 * Clears the list and asks storage for this folder's changes, returning storage's result code
	 * unmapped. A null list is replaced locally, so the filled entries are then not seen by the
	 * caller.
	 */
	public int GetChanges(int folder_local_id, LinkedList<ChangeInfo> lst_changes) {
		if (lst_changes == null) {
			lst_changes = new LinkedList<ChangeInfo>();
		}

		lst_changes.clear();

		return mEasStorage.GetChangesListByFolderId(folder_local_id, lst_changes);
	}

	public int GetChangesNum(int folder_local_id) {
		return mEasStorage.GetChangesNumByFolderId(folder_local_id);
	}

	/**
	 * Returns CHANGE_MANAGER_FAIL_OTHER for a null or empty list without calling storage.
	 */
	public int ClearChanges(int folder_local_id, LinkedList<ChangeInfo> lst_changes) {
		int ret = 0;

		if (lst_changes == null || lst_changes.size() == 0) {
			ret = CHANGE_MANAGER_RESULT_T.CHANGE_MANAGER_FAIL_OTHER;
			return ret;
		}

		// Only the last entry matters: both the anchor and the folder come from it, and the
		// folder_local_id passed in is overwritten. For entries with ids 4, 7 and 9, storage
		// receives anchor 9.
		int anchor = lst_changes.getLast().id;
		folder_local_id = lst_changes.getLast().local_folder_id;
		ret = mEasStorage.ClearChanges(folder_local_id, anchor);
		if (ret != 0) {

			// Storage memory-full is passed on as CHANGE_MANAGER_FAIL_MEMORY_FULL, every other
			// nonzero code becomes CHANGE_MANAGER_FAIL_OTHER, and 0 is returned as is.
			if (ret == EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_MEMORY_FULL) {
				ret = CHANGE_MANAGER_RESULT_T.CHANGE_MANAGER_FAIL_MEMORY_FULL;
			} else {
				ret = CHANGE_MANAGER_RESULT_T.CHANGE_MANAGER_FAIL_OTHER;
			}
		}

		return ret;
	}

	public int DeleteChangesByFolder(int local_folder_id) {
		int result = mEasStorage.DeleteChangesByFolder(local_folder_id);
		if (result != 0) {
			// Same result mapping as ClearChanges.
			if (result == EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_MEMORY_FULL) {
				result = CHANGE_MANAGER_RESULT_T.CHANGE_MANAGER_FAIL_MEMORY_FULL;
			} else {
				result = CHANGE_MANAGER_RESULT_T.CHANGE_MANAGER_FAIL_OTHER;
			}
		}
		return result;
	}

	/**
	 * Records one local change; a null input or an active sync returns CHANGE_MANAGER_FAIL_OTHER
	 * before storage is touched.
	 */
	public int ReportChange(ChangeInfo p_change) {
		int ret = CHANGE_MANAGER_RESULT_T.CHANGE_MANAGER_FAIL_OTHER;

		if (p_change == null) {
			return ret;
		}

		if (mIsSyncing == true) {
			return ret;
		}

		// The reported type is saved before the lookup. MergeChangeType then takes
		// p_change.change_type as it stands after GetChangeInfo as the earlier change, and this
		// saved value as the new one.
		int change_type = p_change.change_type;

		ret = mEasStorage.GetChangeInfo(p_change);

		// Lookup results other than 0 and EAS_STORAGE_FAIL_QUERY skip both the update and the add
		// and go straight to the error mapping below.
		if (ret == 0) {

			// Example: a stored ACTION_ADD with a reported ACTION_DELETE merges to ACTION_NONE,
			// which is written back through UpdateChangeInfo.
			p_change.change_type = MergeChangeType(p_change.change_type, change_type);
			ret = mEasStorage.UpdateChangeInfo(p_change);
		} else if (ret == EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_QUERY) {
			// no stored change for this record yet
			ret = mEasStorage.AddChangeInfo(p_change);
		}

		if (ret != 0) {
			if (ret == EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_MEMORY_FULL) {
				ret = CHANGE_MANAGER_RESULT_T.CHANGE_MANAGER_FAIL_MEMORY_FULL;
			} else {
				ret = CHANGE_MANAGER_RESULT_T.CHANGE_MANAGER_FAIL_OTHER;
			}
		}

		return ret;
	}

	/**
	 * Any nonzero storage result, memory-full included, becomes CHANGE_MANAGER_FAIL_OTHER; the
	 * initial value is always overwritten by the storage call.
	 */
	public int ResetChangeInfo() {
		int ret = CHANGE_MANAGER_RESULT_T.CHANGE_MANAGER_FAIL_OTHER;

		ret = mEasStorage.ResetChangeInfo();

		if (ret != 0) {
			ret = CHANGE_MANAGER_RESULT_T.CHANGE_MANAGER_FAIL_OTHER;
		}

		return ret;
	}
}

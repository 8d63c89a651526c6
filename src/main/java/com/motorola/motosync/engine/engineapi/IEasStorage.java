package com.motorola.motosync.engine.engineapi;

import com.motorola.motosync.engine.accountmgr.Account;
import com.motorola.motosync.engine.accountmgr.InternalAccountData;
import com.motorola.motosync.engine.changemgr.ChangeInfo;
import com.motorola.motosync.engine.foldermgr.BaseFolder;
import com.motorola.motosync.engine.foldermgr.SyncAppFolder;
import com.motorola.motosync.engine.logger.EasLogInfo;
import com.motorola.motosync.engine.mappingmgr.MappingItem;

import java.util.LinkedList;

/*
 * general store interfaces. This is the high level data access method.
 */
public interface IEasStorage {
    /**
     * Every data method reports its outcome as an int status.
     */
    public int Open();

    public int Close();

    public void Release();

    // Get the saved data
    public int LoadAccount(Account outAcc, InternalAccountData internalData);
    // Save the data from caller

    public int SaveAccount(Account inAcc);
    /**
     * Takes only the account ID, unlike SaveAccount, which takes a whole Account.
     */
    public int ResetAccount(int accountId);

    public int SaveInernalAccountData(InternalAccountData inAccData);

    // Save folder list to storage
    public int SaveFolderListToStorage(LinkedList<BaseFolder> list);

    // Update folder info on storage
    public int UpdateFolderInfoToStorage(BaseFolder folder, int originalFolderId);

    // Load folder list from storage
    public int LoadFolderListFromStorage(LinkedList<BaseFolder> list);

    /*
    * delete all folders from storage
    */
    public int ResetFolderInfo();

    // option of account setting
     public int SaveOptionsData(String buildVersion, String supportedCommands, String supportedVersions);

    // Update mapping info to storage
    public int AddMapping(MappingItem item);

    public int DeleteMapping(MappingItem item);
    public int DeleteMapping(int id);
    public int GetServerIdByLocalId(MappingItem item);
    public int GetLocalIdByServerId(MappingItem item);

    // Reset the Mapping table
    public int ResetMappingInfo();

    /*
    * Delete change info related to the folder
    */
    public int ClearChanges(int localFolderId, int changeId);
    /**
     * Takes no change ID, unlike ClearChanges, so it is not limited to one change.
     */
    public int DeleteChangesByFolder(int localFolderId);
    public int ResetChangeInfo();

    public int SaveFolderSettingByAppFolder(SyncAppFolder inFolder);

    public int GetChangeInfo(ChangeInfo info);
    // Add change info to storage
    public int AddChangeInfo(ChangeInfo info);
    public int UpdateChangeInfo(ChangeInfo info);
    // Get the number of changes related to a folder
    public int GetChangesNumByFolderId(int localId);
    // Get change info from storage
    public int GetChangesListByFolderId(int localId, LinkedList<ChangeInfo> list);

    /**
     * The hierarchy sync key takes no folder argument. Per-folder keys go through
     * SaveSyncKeyByLocalId, keyed by the folder's local ID.
     */
    public int SaveFolderHierarchySyncKey(String syncKey);

    public int SaveSyncKeyByLocalId(int folderLocalId, String syncKey);

    public int SavePolicyKey(String policyKey);

    public int SaveSessionLog(EasLogInfo eli);
    public int ResetLogInfo();
    /**
     * Both log reads take an EasLogInfo instead of returning one.
     */
    public int GetLastLogInfo(EasLogInfo eli);
    public int GetLogInfoByType(EasLogInfo eli);
}

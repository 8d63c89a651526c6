package com.motorola.motosync.engine.protocol.sync.normalsync.framework;

import android.util.Log;

import com.motorola.motosync.engine.changemgr.CHANGE_TYPE_T;
import com.motorola.motosync.engine.changemgr.ChangeInfo;
import com.motorola.motosync.engine.changemgr.ChangeManager;
import com.motorola.motosync.engine.foldermgr.BaseFolder;
import com.motorola.motosync.engine.mappingmgr.MappingItem;
import com.motorola.motosync.engine.protocol.framework.EasProtocolVersion;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlReqGenerator;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlTag;
import com.motorola.motosync.engine.sessionmgr.SessionContext;
import com.motorola.motosync.engine.syncableapp.framework.SyncRecord;

import java.util.LinkedList;

/**
 * Builds one Sync request for the folder in the session context. Subclasses write the per-record
 * ApplicationData and the collection Options.
 */
public abstract class NormalSyncReqGenerator extends EasWbxmlReqGenerator
{
    private static final String TAG = "NormalSyncReqGenerator";

    /**
     * postcondition: a sync command, with all changes listed, is generated
     */
    @Override
    protected int CreatePostBody(SessionContext context)
    {
        BaseFolder folder = context.getFolderToSync();
        ChangeManager changeManager = context.m_changeManager;
        if (folder == null)
        {
            Log.e("MOTOSYNC", "failed to get folder list to sync ");
            // This returns before StartDocument, so no document is written.
            return 18;
        }

        StartDocument();
        Switch2CodePage(EasWbxmlTag.EAS_CP_AirSync); // AirSync code page
        ElementWithContent(EasWbxmlTag.EAS_CP_AIRSYNC_Sync); // Sync
        ElementWithContent(EasWbxmlTag.EAS_CP_AIRSYNC_Collections); // Collections
        ElementWithContent(EasWbxmlTag.EAS_CP_AIRSYNC_Collection); // Collection
        // Class is only sent below 12.1.
        if (negotiatedVersion.less(EasProtocolVersion.v_12_1))
        {
            ElementWithString(EasWbxmlTag.EAS_CP_AIRSYNC_Class, folder.sync_app.GetAppClass()); // Class
        }
        ElementWithString(EasWbxmlTag.EAS_CP_AIRSYNC_SyncKey, folder.sync_key); // must
        ElementWithString(EasWbxmlTag.EAS_CP_AIRSYNC_CollectionId, folder.server_id); // must

        // client_sync_size caps the changes sent per request. For example, with 25 pending changes
        // and a size of 10, the requests carry 10, 10 and 5. Only the third has is_more false and
        // sends options.
        int changes_count = folder.client_sync_size;

        // This moves the batch out of list_client_changes_all into list_client_changes_sync. The
        // return value is not used; the count is taken from the list size instead.
        getSyncingChangeList(folder.list_client_changes_all,
                folder.list_client_changes_sync, changes_count);
        changes_count = folder.list_client_changes_sync.size();

        // A completely filled batch counts as "more" even when nothing is left. With 20 changes
        // and a size of 10, a third request with no changes is the one that sends options.
        boolean is_more = (changes_count == folder.client_sync_size);
        SetContinueNextRequest(is_more); // record flag

        // options are only sent once the remaining client changes fit into this request
        if (!is_more)
        {
            // Below 12.1 DeletesAsMoves and GetChanges are empty elements. From 12.1 they carry a
            // boolean value.
            if (negotiatedVersion.less(EasProtocolVersion.v_12_1))
            {
                ElementWithoutContent(EasWbxmlTag.EAS_CP_AIRSYNC_DeletesAsMoves);
                ElementWithoutContent(EasWbxmlTag.EAS_CP_AIRSYNC_GetChanges);
            } else
            {
                ElementWithString(EasWbxmlTag.EAS_CP_AIRSYNC_DeletesAsMoves, true);
                ElementWithString(EasWbxmlTag.EAS_CP_AIRSYNC_GetChanges, true);
            }
            ElementWithString(EasWbxmlTag.EAS_CP_AIRSYNC_WindowSize, folder.server_sync_size);
            CreateSyncOptions(folder, context);
        }

        // With an empty batch, no Commands element is written.
        if (changes_count > 0)
        {
            CreateChangeDatas(context, folder.list_client_changes_sync);
        }
        ElementEndContent(); // Collection
        ElementEndContent(); // Collections
        ElementEndContent(); // Sync
        EndDocument();
        return 0;
    }

    /**
     * get the list changes to sync
     * 
     * @param totalList
     *            changes list got from change manger
     * @param list
     *            changes list that still need to sync
     * @param count
     *            the client sync size
     * @return the count of changes list
     */
    private int getSyncingChangeList(LinkedList<ChangeInfo> totalList,
            LinkedList<ChangeInfo> list, int count)
    {
        int index = 0;
        // If either list is null, nothing is moved and 0 is returned.
        if (totalList == null || list == null) {
            return index;
        }

        list.clear();

        for (ChangeInfo c : totalList)
        {
            // A negative count never reaches 0, so every change is taken.
            if (count == 0)
            {
                break;
            }
            list.add(c);
            count--;
            index++;
        }
        if (index != 0)
        {
            // removeAll matches by equals, so every element of totalList equal to a taken change
            // is removed, not just the taken ones.
            totalList.removeAll(list);
        }

        return index;
    }

    /**
     * writes the Commands element for the given changes
     * 
     * @return 18 if there is no folder to sync, 0 otherwise
     */
    private int CreateChangeDatas(SessionContext context, LinkedList<ChangeInfo> lst_changes)
    {
        // Cleared first, so the list holds only the server ids of the deletes in this request.
        context.deleteItemList.clear();
        int retval = 0;

        BaseFolder folder = context.getFolderToSync();
        if (folder == null)
        {
            Log.e(TAG, "failed to get folder list to sync ");
            return 18;
        }

        // This rewrites change types in lst_changes. With a count of 0 or less, no Commands
        // element is written.
        int count = ValidateChangeInfo(context, lst_changes);
        if (count <= 0)
        {
            Log.e(TAG, "no valid change to sync ");
            return 0;
        }

        Switch2CodePage(EasWbxmlTag.EAS_CP_AirSync);
        ElementWithContent(EasWbxmlTag.EAS_CP_AIRSYNC_Commands); // Commands
        // Changes marked ACTION_INVALID are still visited but match no case, so nothing is written
        // for them.
        for (ChangeInfo ci : lst_changes)
        {
            SyncRecord rc = folder.sync_app.CreateSyncRecord();
            rc.local_folder_id = ci.local_folder_id;
            rc.local_record_id = ci.local_record_id;
            rc.server_folder_id = folder.server_id;
            // the lookup result is not checked here, ValidateChangeInfo already adjusted the change types
            MappingItem keyitem = new MappingItem(null, null, ci.local_folder_id, ci.local_record_id);
            // This fills keyitem.server_record_id, which is used by the update and delete cases.
            context.m_mappingManager.GetServerIdByLocalId(keyitem);
            switch (ci.change_type)
            {
                case CHANGE_TYPE_T.ACTION_ADD: // add
                    Switch2CodePage(EasWbxmlTag.EAS_CP_AirSync);
                    ElementWithContent(EasWbxmlTag.EAS_CP_AIRSYNC_Add);
                    // For an add, the local record id is sent as the ClientId.
                    ElementWithString(EasWbxmlTag.EAS_CP_AIRSYNC_ClientId, ci.local_record_id);
                    ElementWithContent(EasWbxmlTag.EAS_CP_AIRSYNC_ApplicationData);
                    folder.sync_app.InternalGetRecordById(rc, ci.change_type);
                    CreateAppData(rc);
                    ElementEndContent(); // ApplicationData
                    ElementEndContent(); // Add
                    break;
                case CHANGE_TYPE_T.ACTION_UPDATE: // change
                    Switch2CodePage(EasWbxmlTag.EAS_CP_AirSync);
                    ElementWithContent(EasWbxmlTag.EAS_CP_AIRSYNC_Change);
                    ElementWithString(EasWbxmlTag.EAS_CP_AIRSYNC_ServerId, keyitem.server_record_id);

                    ElementWithContent(EasWbxmlTag.EAS_CP_AIRSYNC_ApplicationData);
                    folder.sync_app.InternalGetRecordById(rc, ci.change_type);
                    CreateAppData(rc);
                    ElementEndContent(); // ApplicationData
                    ElementEndContent(); // Change
                    break;
                case CHANGE_TYPE_T.ACTION_DELETE: // delete
                    Switch2CodePage(EasWbxmlTag.EAS_CP_AirSync);
                    ElementWithContent(EasWbxmlTag.EAS_CP_AIRSYNC_Delete);
                    ElementWithString(EasWbxmlTag.EAS_CP_AIRSYNC_ServerId, keyitem.server_record_id);
                    context.deleteItemList.add(keyitem.server_record_id);
                    folder.sync_app.InternalGetRecordById(rc, ci.change_type);
                    ElementEndContent();
                    break;
            }
        }

        ElementEndContent(); // Commands
        return retval;
    }

    /**
     * This method validates the changes and adjusts the operation of each one accordingly.
     * 
     * @param lst_changes
     *            input and output the validated changes list
     * @return the number of changes left to send, or 18 if there is no folder to sync
     */
    private int ValidateChangeInfo(SessionContext context, LinkedList<ChangeInfo> lst_changes)
    {
        int count = 0;
        BaseFolder folder = context.getFolderToSync();
        if (folder == null)
        {
            Log.e(TAG, "failed to get folder list to sync ");
            return 18;
        }

        for (ChangeInfo ci : lst_changes)
        {
            // Counted first and decremented again for each change that is dropped.
            count++;
            MappingItem keyitem = new MappingItem(null, null, ci.local_folder_id, ci.local_record_id);

            // A result of 0 means a server id was found. Any other value is treated as no mapping.
            int i = context.m_mappingManager.GetServerIdByLocalId(keyitem);
            if (i == 0) {
                // rule 1: for add record exists in mapping table, should do change instead of add.
                if (ci.change_type == CHANGE_TYPE_T.ACTION_ADD)
                {
                    ci.change_type = CHANGE_TYPE_T.ACTION_UPDATE;
                }
            } else {
                Log.w(TAG, "can not find change record in mapping, folderId:" + ci.local_folder_id +
                        " recordId:" + ci.local_record_id);
                // rule 2: for change can not find record in mapping table, should do add instead.
                if (ci.change_type == CHANGE_TYPE_T.ACTION_UPDATE)
                {
                    ci.change_type = CHANGE_TYPE_T.ACTION_ADD;
                }
                // rule 3: we need to do nothing when delete opertion can't find record in mapping table.
                if (ci.change_type == CHANGE_TYPE_T.ACTION_DELETE)
                {
                    ci.change_type = CHANGE_TYPE_T.ACTION_INVALID;
                    count--;
                    continue;
                }
            }

            // rule 4: adds are skipped for app type 2
            if (folder.sync_app.GetAppType() == 2) {
                // This check comes after rule 2, so for this app type an update with no mapping is
                // also dropped and never sent.
                if (ci.change_type == CHANGE_TYPE_T.ACTION_ADD) {
                    ci.change_type = CHANGE_TYPE_T.ACTION_INVALID;
                    count--;
                    continue;
                }
            }
        }
        return count;
    }

    @Override
    protected String GetCommandName()
    {
        return "Sync";
    }

    /**
     * postcondition: application data is added to the wbxml document
     * 
     * @param app_data
     *            to add
     */
    protected abstract void CreateAppData(SyncRecord app_data);

    /**
     * postcondition: syncoptions are created and added to the wbxml document
     */
    protected abstract void CreateSyncOptions(BaseFolder f, SessionContext context);
}

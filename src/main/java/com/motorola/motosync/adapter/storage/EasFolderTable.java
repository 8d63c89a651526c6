/*
 * Persists sync folders as rows of a table named by TableName, one row per folder, keyed by
 * local_id, with server_id declared unique. Whole-folder writes set m_BaseFolder and let
 * GetTextFieldValueAt and GetIntFieldValueAt hand out its fields by TableInfo index.
 * SaveFolderList picks replace, update or delete for each folder from its cache_dirty flag.
 * LoadFolderList rebuilds folder objects through FolderInfoManager from the stored type, and two
 * helpers update the sync key or the settings columns with hand-built SQL.
 */
package com.motorola.motosync.adapter.storage;

import android.database.sqlite.SQLiteDatabase;

import com.motorola.motosync.engine.foldermgr.BaseFolder;
import com.motorola.motosync.engine.foldermgr.EAS_FOLDER_TYPE_T;
import com.motorola.motosync.engine.foldermgr.FolderInfoManager;
import com.motorola.motosync.engine.foldermgr.SyncAppFolder;
import com.motorola.motosync.engine.utils.CACHE_DIRTY_ACTION_T;

import java.util.LinkedList;

public class EasFolderTable extends EasTable {

    public EasFolderTable(SQLiteDatabase db) {
        super(db, TableName, TableInfo, FieldCount);

    }

    public boolean UpdateFolderInfo(BaseFolder folderInfo, int localId) {
        // Writes every column from folderInfo into the row whose local_id is localId; a null
        // folderInfo writes nothing and leaves m_BaseFolder as it was.
        if (folderInfo != null) {
            m_BaseFolder = folderInfo;
            // The update result is not reported to the caller.
            UpdateRecord("local_id=" + localId);
        }
        return false;
    }

    public boolean SaveFolderList(LinkedList<BaseFolder> folderList) {
        // Folders are handled in list order, and the loop stops at the first failed write with
        // earlier folders already written; cache_dirty values other than the three actions are
        // skipped, and an empty list returns true.
        for (BaseFolder baseFolder : folderList) {
            m_BaseFolder = baseFolder;

            switch (baseFolder.cache_dirty) {
            case CACHE_DIRTY_ACTION_T.ACTION_ADD:
                // ReplaceRecord is used here instead of AddRecord; the int getter supplies
                // local_id (index 0), so the row carries the folder's own id.
                if (0 != ReplaceRecord())
                    return false;
                break;
            case CACHE_DIRTY_ACTION_T.ACTION_UPDATE:
                // Update and delete both match by the folder's own id, for example local_id=7.
                if (0 != UpdateRecord("local_id=" + m_BaseFolder.local_folder_id))
                    return false;
                break;
            case CACHE_DIRTY_ACTION_T.ACTION_DELETE:
                if (!DeleteRecords("local_id=" + m_BaseFolder.local_folder_id))
                    return false;
                break;
            }
        }
        return true;
    }

    public boolean LoadFolderList(LinkedList<BaseFolder> folderList) {
        if (folderList == null)
            return false;
        // Reads every row and appends to the caller's list. Column 1 holds the folder type, which
        // picks the BaseFolder subclass; a type FolderInfoManager cannot build gives null and the
        // row is skipped, so the list can end up shorter than the table.
        IEasQueryResult result = QueryRecord(null);
        if (result == null) {
            return false;
        }

        int folderType = EAS_FOLDER_TYPE_T.USER_Unkown;
        boolean bFail = false;
        while (result.GoNextRecord()) {
            BaseFolder baseFolder = null;
            folderType = GetQueryResultIntValue(1);
            baseFolder = FolderInfoManager.GetInstance()
                    .CreateFolderByFolderType(folderType);

            if (baseFolder == null) {
                continue;
            }

            // Indexes follow TableInfo order, the same order the getters below use for writing.
            baseFolder.local_folder_id = GetQueryResultIntValue(0);
            baseFolder.display_name = GetQueryResultTextValue(2);
            baseFolder.server_id = GetQueryResultTextValue(3);
            baseFolder.server_parent_id = GetQueryResultTextValue(4);
            baseFolder.sync_key = GetQueryResultTextValue(5);
            baseFolder.local_change_anchor = GetQueryResultIntValue(6);
            baseFolder.sync_able = GetQueryResultBoolValue(7);
            baseFolder.body_truncation = GetQueryResultIntValue(8);
            baseFolder.time_filter = GetQueryResultIntValue(9);
            baseFolder.sync_conflict_stratege = GetQueryResultIntValue(10);
            baseFolder.client_sync_size = GetQueryResultIntValue(11);
            baseFolder.server_sync_size = GetQueryResultIntValue(12);

            folderList.add(baseFolder);
        }

        result.ReleaseQueryResult();

        return !bFail;
    }

    public boolean SaveSyncKeyByLocalId(int localFolderId, String syncKey) {
        // Quotes the key with single quotes doubled, and a null key becomes the text null; folder
        // 4 with key abc gives SET synckey='abc' WHERE local_id=4.
        StringBuilder bufferSell = new StringBuilder(TableInfo[5].name);
        bufferSell.append("='");
        bufferSell.append(String.valueOf(syncKey).replace("'", "''"));
        bufferSell.append("'");

        StringBuilder bufferWhere = new StringBuilder(TableInfo[0].name);
        bufferWhere.append("=");
        bufferWhere.append(localFolderId);

        return 0 == UpdateRecord(bufferSell.toString(), bufferWhere.toString());
    }

    public boolean UpdateFolderSettings(SyncAppFolder folderSettings) {
        // Only the four settings columns change; sync_able true, strategy 2, filter 3, truncation
        // 0 and folder 7 give syncable=1, conflict_strategy=2, time_filter=3, body_truncation=0
        // WHERE local_id=7.
        StringBuilder bufferSell = new StringBuilder(TableInfo[7].name);
        bufferSell.append("=");
        int value = folderSettings.sync_able ? 1 : 0;
        bufferSell.append(value);

        bufferSell.append(", ");
        bufferSell.append(TableInfo[10].name);
        bufferSell.append("=");
        bufferSell.append(folderSettings.sync_conflict_stratege);

        bufferSell.append(", ");
        bufferSell.append(TableInfo[9].name);
        bufferSell.append("=");
        bufferSell.append(folderSettings.time_filter);

        bufferSell.append(", ");
        bufferSell.append(TableInfo[8].name);
        bufferSell.append("=");
        bufferSell.append(folderSettings.body_truncation);

        int localFolderId = folderSettings.local_folder_id;

        StringBuilder bufferWhere = new StringBuilder(TableInfo[0].name);
        bufferWhere.append("=");
        bufferWhere.append(localFolderId);

        return 0 == UpdateRecord(bufferSell.toString(), bufferWhere.toString());
    }

    @Override
    protected String GetTextFieldValueAt(int fieldIndex) {
        String val;

        // Covers the four text columns, 2 to 5; any other index, or no folder, gives null.
        if (null == m_BaseFolder)
            return null;

        switch (fieldIndex) {
        case 2:
            val = m_BaseFolder.display_name;
            break;

        case 3:
            val = m_BaseFolder.server_id;
            break;

        case 4:
            val = m_BaseFolder.server_parent_id;
            break;

        case 5:
            val = m_BaseFolder.sync_key;
            break;

        default:
            val = null;
            break;
        }

        return val;
    }

    @Override
    protected Integer GetIntFieldValueAt(int fieldIndex) {
        int val;

        // Unlike the account and change tables, index 0 returns local_folder_id, so the key column
        // gets a value from the folder; booleans are stored as 1 or 0.
        if (null == m_BaseFolder)
            return null;

        switch (fieldIndex) {
        case 0:
            val = m_BaseFolder.local_folder_id;
            break;

        case 1:
            val = m_BaseFolder.folder_type;
            break;

        case 6:
            val = m_BaseFolder.local_change_anchor;
            break;

        case 7:
            val = (m_BaseFolder.sync_able) ? 1 : 0;
            break;

        case 8:
            val = m_BaseFolder.body_truncation;
            break;

        case 9:
            val = m_BaseFolder.time_filter;
            break;

        case 10:
            val = m_BaseFolder.sync_conflict_stratege;
            break;

        case 11:
            val = m_BaseFolder.client_sync_size;
            break;

        case 12:
            val = m_BaseFolder.server_sync_size;
            break;

        default:
            return null;
        }

        return val;
    }

    public static final String TableName = "folder";

    public static final EasFieldInfo[] TableInfo = {

    new EasFieldInfo("local_id", EAS_FIELD_TYPE_T.EAS_FIELD_INT_PRIMARY_KEY)/* 0 */,
            new EasFieldInfo("type", EAS_FIELD_TYPE_T.EAS_FIELD_INT)/* 1 */,
            new EasFieldInfo("display_name", EAS_FIELD_TYPE_T.EAS_FIELD_VAR_CHAR)/* 2 */,
            new EasFieldInfo("server_id", EAS_FIELD_TYPE_T.EAS_FIELD_VAR_CHAR_UNIQUE)/* 3 */,
            new EasFieldInfo("server_parent_id", EAS_FIELD_TYPE_T.EAS_FIELD_VAR_CHAR)/* 4 */,
            new EasFieldInfo("synckey", EAS_FIELD_TYPE_T.EAS_FIELD_VAR_CHAR)/* 5 */,
            new EasFieldInfo("change_anchor", EAS_FIELD_TYPE_T.EAS_FIELD_INT)/* 6 */,
            new EasFieldInfo("syncable", EAS_FIELD_TYPE_T.EAS_FIELD_INT)/* 7 */,
            new EasFieldInfo("body_truncation", EAS_FIELD_TYPE_T.EAS_FIELD_INT)/* 8 */,
            new EasFieldInfo("time_filter", EAS_FIELD_TYPE_T.EAS_FIELD_INT)/* 9 */,
            new EasFieldInfo("conflict_strategy", EAS_FIELD_TYPE_T.EAS_FIELD_INT)/* 10 */,
            new EasFieldInfo("local_sync_size", EAS_FIELD_TYPE_T.EAS_FIELD_INT)/* 11 */,
            new EasFieldInfo("server_sync_size", EAS_FIELD_TYPE_T.EAS_FIELD_INT)/* 12 */};

    public static final int FieldCount = TableInfo.length;

    /**
     * Starts as an empty BaseFolder instead of null, so the getters have an object before any
     * save; each save replaces it with the folder being written.
     */
    private BaseFolder m_BaseFolder = new BaseFolder();

}

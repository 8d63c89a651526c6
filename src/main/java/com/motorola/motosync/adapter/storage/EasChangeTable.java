/*
 * Stores pending local changes as rows holding a folder id, a record id and an operation type,
 * keyed by an id column, in a table named by TableName. AddChangeInfo parks a ChangeInfo in
 * m_changeInfo so that GetIntFieldValueAt can supply its values to AddRecord. The other methods
 * build WHERE or SET text from TableInfo names and plain numbers, then call UpdateRecord,
 * DeleteRecords or QueryRecord. Readers step through results with GoNextRecord and release them
 * before returning.
 */
package com.motorola.motosync.adapter.storage;

import android.database.sqlite.SQLiteDatabase;

import com.motorola.motosync.engine.changemgr.ChangeInfo;

import java.util.LinkedList;

public class EasChangeTable extends EasTable {

    public EasChangeTable(SQLiteDatabase db) {
        super(db, TableName, TableInfo, FieldCount);
    }

    public int AddChangeInfo(ChangeInfo changeInfo) {
        // Returns AddRecord's code unchanged, where 0 means success, as in the other tables;
        // m_changeInfo stays set afterwards.
        m_changeInfo = changeInfo;

        return AddRecord();
    }

    public boolean UpdateChangeInfo(ChangeInfo changeInfo) {
        // Only operation_type changes, matched by id; id 5 with change_type 2 gives SET
        // operation_type=2 WHERE id=5, and numbers need no quoting.
        StringBuilder bufferSell = new StringBuilder(TableInfo[3].name);
        bufferSell.append("=");
        bufferSell.append(changeInfo.change_type);

        StringBuilder bufferWhere = new StringBuilder(TableInfo[0].name);
        bufferWhere.append("=");
        bufferWhere.append(changeInfo.id);

        return 0 == UpdateRecord(bufferSell.toString(), bufferWhere.toString());
    }

    public boolean DeleteChangeInfoById(int LocalRecordID) {
        StringBuilder bufferWhere = new StringBuilder(TableInfo[0].name);
        bufferWhere.append("=");
        bufferWhere.append(LocalRecordID);

        return DeleteRecords(bufferWhere.toString());
    }

    public boolean DeleteChangesByFolder(int FolderId) {
        StringBuilder bufferWhere = new StringBuilder(TableInfo[1].name);
        bufferWhere.append("=");
        bufferWhere.append(FolderId);

        return DeleteRecords(bufferWhere.toString());
    }

    public boolean ClearChanges(int folderID, int changeID) {
        // Deletes the folder's changes with id up to and including changeID; folderID 3 and
        // changeID 10 give local_folder_id=3 AND id<11.
        StringBuilder buffer = new StringBuilder(TableInfo[1].name);
        buffer.append("=");
        buffer.append(folderID);
        buffer.append(" AND ");
        buffer.append(TableInfo[0].name);
        buffer.append("<");
        buffer.append(changeID + 1);

        return DeleteRecords(buffer.toString());
    }

    public boolean GetChangeInfo(ChangeInfo changeInfo) {
        // Matches on folder id and record id, then copies id and operation type back into
        // changeInfo. It returns true whenever the query runs, found or not; with no match,
        // changeInfo keeps its earlier id and change_type.
        if (changeInfo == null) {
            return false;
        }

        StringBuilder bufferWhere = new StringBuilder("local_folder_id");

        bufferWhere.append("=");
        bufferWhere.append(changeInfo.local_folder_id);

        bufferWhere.append(" AND ");
        bufferWhere.append("local_record_id");
        bufferWhere.append("=");
        bufferWhere.append(changeInfo.local_record_id);

        IEasQueryResult result = QueryRecord(bufferWhere.toString());
        if (result == null) {
            return false;
        }

        if (result.GoNextRecord()) {
            changeInfo.id = GetQueryResultIntValue(0);
            changeInfo.change_type = GetQueryResultIntValue(3);
        }

        result.ReleaseQueryResult();
        return true;
    }

    public int GetChangesNumByFolderId(int folderId) {
        int changeNum = 0;
        StringBuilder buffer = new StringBuilder(TableInfo[1].name);
        buffer.append("=");
        buffer.append(folderId);

        // Counts by stepping through every matching row, so the cost grows with the folder's
        // change count; a failed query reads as 0.
        IEasQueryResult result = QueryRecord(buffer.toString());
        if (result == null) {
            return changeNum;
        }

        while (result.GoNextRecord()) {
            changeNum++;
        }

        result.ReleaseQueryResult();
        return changeNum;
    }

    public int GetChangesListByFolderId(int folderId,
            LinkedList<ChangeInfo> listChangeInfo) {
        // Appends to the caller's list instead of replacing it and returns how many rows were
        // added; a null list or a failed query gives 0 and leaves the list untouched.
        int changeNum = 0;

        if (listChangeInfo == null) {
            return changeNum;
        }
        StringBuilder buffer = new StringBuilder(TableInfo[1].name);
        buffer.append("=");
        buffer.append(folderId);

        IEasQueryResult result = QueryRecord(buffer.toString());
        if (result == null) {
            return changeNum;
        }

        while (result.GoNextRecord()) {
            ChangeInfo changeInfo = new ChangeInfo();
            changeInfo.id = GetQueryResultIntValue(0);
            changeInfo.local_folder_id = GetQueryResultIntValue(1);
            changeInfo.local_record_id = GetQueryResultIntValue(2);
            changeInfo.change_type = GetQueryResultIntValue(3);
            listChangeInfo.add(changeInfo);
            changeNum++;
        }

        result.ReleaseQueryResult();
        return changeNum;
    }

    @Override
    protected String GetTextFieldValueAt(int fieldIndex) {
        // Every column is an integer, so there are no text values to supply.
        return null;
    }

    @Override
    protected Integer GetIntFieldValueAt(int fieldIndex) {
        int val;
        if (null == m_changeInfo) {
            return null;
        }

        switch (fieldIndex) {
        case 0:
            // id (index 0) gets null, so the key column has no value taken from the ChangeInfo.
            return null;

        case 1:
            val = m_changeInfo.local_folder_id;
            break;

        case 2:
            val = m_changeInfo.local_record_id;
            break;

        case 3:
            val = m_changeInfo.change_type;
            break;

        default:
            return null;
        }

        return val;
    }

    public static final String TableName = "change";
    public static final EasFieldInfo[] TableInfo = {
            new EasFieldInfo("id", EAS_FIELD_TYPE_T.EAS_FIELD_INT_PRIMARY_KEY)/* 0 */,
            new EasFieldInfo("local_folder_id", EAS_FIELD_TYPE_T.EAS_FIELD_INT)/* 1 */,
            new EasFieldInfo("local_record_id", EAS_FIELD_TYPE_T.EAS_FIELD_INT)/* 2 */,
            new EasFieldInfo("operation_type", EAS_FIELD_TYPE_T.EAS_FIELD_INT)/* 3 */,

    };

    public static final int FieldCount = TableInfo.length;
    private ChangeInfo m_changeInfo = null;
}

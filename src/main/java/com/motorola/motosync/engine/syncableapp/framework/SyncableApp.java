package com.motorola.motosync.engine.syncableapp.framework;

import com.motorola.motosync.engine.changemgr.CHANGE_TYPE_T;
import com.motorola.motosync.engine.changemgr.ChangeInfo;
import com.motorola.motosync.engine.foldermgr.SyncAppFolder;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlReqGenerator;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlRespHandler;

import java.util.LinkedList;

/**
 * An application whose records the engine syncs (calendar, ...). The engine reaches the
 * records through the Internal* wrappers, which count what each session did.
 */
public abstract class SyncableApp {
    private int m_nAdded;
    private int m_nUpdated;
    private int m_nDeleted;
    private int m_nRead;
    private int m_nFailed;

    public abstract String GetAppClass();

    public abstract int GetAppType();

    public abstract SyncRecord CreateSyncRecord();

    public abstract EasWbxmlRespHandler CreateAppDataHandler(SyncRecord syncRecord);

    public abstract EasWbxmlReqGenerator CreateAppNormalSyncReqGenerator();

    public abstract int StartSync();

    public abstract int EndSync();

    public abstract int AddRecord(SyncRecord record);

    public abstract int UpdateRecord(SyncRecord record);

    public abstract int DeleteRecord(SyncRecord record);

    public abstract int GetRecordById(SyncRecord record);

    public abstract int DeleteAllRecords();

    public abstract int AddFolder(SyncAppFolder folder);

    public abstract int UpdateFolder(SyncAppFolder folder);

    public abstract int DeleteFolder(SyncAppFolder folder);

    public abstract int StartFolderSync();

    public abstract int EndFolderSync();

    public abstract int GetChanges(int folder_local_id, LinkedList<ChangeInfo> lst_changes);

    public abstract int ClearChanges(int folder_local_id, LinkedList<ChangeInfo> lst_changes);

    public abstract int GetChangesNum(int folder_local_id);

    /**
     * Each wrapper returns the app's result unchanged and counts it. Nonzero counts as failed, and
     * 0 counts under the wrapper's own kind.
     */
    public int InternalAddRecord(SyncRecord record) {
        return Count(AddRecord(record), 0);
    }

    public int InternalUpdateRecord(SyncRecord record) {
        return Count(UpdateRecord(record), 1);
    }

    public int InternalDeleteRecord(SyncRecord record) {
        return Count(DeleteRecord(record), 2);
    }

    /**
     * Reads the local record for an add (0) or a change (1); a deleted record (2) is gone
     * locally and only its server id is sent.
     */
    public int InternalGetRecordById(SyncRecord record, int change_type) {
        // A delete reads nothing and is not counted.
        if (change_type == CHANGE_TYPE_T.ACTION_DELETE)
            return 0;
        return Count(GetRecordById(record), 3);
    }

    public void Release() {
    }

    /**
     * The counters add up across sessions until this reset.
     */
    public void ResetAppStat() {
        m_nAdded = m_nUpdated = m_nDeleted = m_nRead = m_nFailed = 0;
    }

    public String GetStatString() {
        return " [" + GetAppClass() + ": added " + m_nAdded + ", updated " + m_nUpdated
                + ", deleted " + m_nDeleted + ", sent " + m_nRead + ", failed " + m_nFailed + "]";
    }

    /**
     * In what, 0 means added, 1 updated and 2 deleted. Any other value means read.
     */
    private int Count(int result, int what) {
        if (result != 0)
            m_nFailed++;
        else if (what == 0)
            m_nAdded++;
        else if (what == 1)
            m_nUpdated++;
        else if (what == 2)
            m_nDeleted++;
        else
            m_nRead++;
        return result;
    }
}

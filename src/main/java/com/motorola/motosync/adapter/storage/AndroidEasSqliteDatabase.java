/*
 * Implements the engine's storage interface on a single SQLite file through a process-wide
 * singleton. Each public operation fetches the writable database from the shared static helper,
 * wraps it in a short-lived table object (account, folder, mapping, change or logger), delegates
 * to it, and turns the table's boolean into an EAS_STORAGE_RESULT_T code, with 0 meaning success.
 * The helper is built only in the private constructor, so GetInstance must have run, and must have
 * found a Context, before any other call. Open and Close do nothing, so the connection lifetime is
 * left to SQLiteOpenHelper. Schema creation and the drop-and-recreate upgrade live in the nested
 * helper class.
 */
package com.motorola.motosync.adapter.storage;

import android.app.ActivityThread;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.motorola.motosync.MotoSyncApp;
import com.motorola.motosync.engine.accountmgr.Account;
import com.motorola.motosync.engine.accountmgr.InternalAccountData;
import com.motorola.motosync.engine.changemgr.ChangeInfo;
import com.motorola.motosync.engine.engineapi.EAS_STORAGE_RESULT_T;
import com.motorola.motosync.engine.engineapi.IEasStorage;
import com.motorola.motosync.engine.foldermgr.BaseFolder;
import com.motorola.motosync.engine.foldermgr.SyncAppFolder;
import com.motorola.motosync.engine.logger.EasLogInfo;
import com.motorola.motosync.engine.mappingmgr.MappingItem;
import com.motorola.motosync.service.EasService;

import java.util.LinkedList;

public class AndroidEasSqliteDatabase implements IEasStorage {

    /**
     * Created on the first GetInstance call and then returned for the rest of the process.
     */
    private static AndroidEasSqliteDatabase instance = null;

    public static final String DATABASE_NAME = "motosync.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file; raising it makes
     * onUpgrade run on the next open, which drops tables and rebuilds the schema, so existing data
     * is lost.
     */
    public static final int DATABASE_VERSION = 8;

    /**
     * Set only by the constructor and shared by every method here; it stays null when the
     * constructor finds no Context, and only LoadAccount checks for that before dereferencing it.
     */
    private static DatabaseHelper mOpenHelper = null;

    /**
     * Get the single instance of the
     * android eas message sqlite database object
     * 
     * @return the single instance of android eas message sqlite database object
     */
    public static AndroidEasSqliteDatabase GetInstance() {
        // The first call runs the private constructor, which is what creates mOpenHelper; later
        // calls return the same object.
        if (null == instance) {
            instance = new AndroidEasSqliteDatabase();
        }
        return instance;
    }

    @Override
    public void Release() {
        // Nothing is released here; the helper and its database stay open.
        return;
    }

    @Override
    public int Open() {
        // Always returns 0, so each `Open() != 0` test below never fails and open failure is
        // detected only through a null database.
        return 0;
    }

    @Override
    public int Close() {
        // Always returns 0 without closing anything, so the call in ExecSQL's error path has no
        // effect on the connection.
        return 0;
    }

    @Override
    public int ResetAccount(int nAccount) {

        EasAccountTable oTable = null;
        EasChangeTable changeTable = null;
        EasFolderTable folderTable = null;
        EasLoggerTable logTable = null;
        EasMappingTable mapTable = null;

        // nAccount is not used; every table is cleared with DeleteRecords(null) whatever the
        // account number.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        oTable = new EasAccountTable(db);
        oTable.DeleteRecords(null);
        // InitAccountRecord runs after DeleteRecords so the freshly written account record is not
        // removed by the clear that precedes it.
        oTable.InitAccountRecord();

        changeTable = new EasChangeTable(db);
        changeTable.DeleteRecords(null);

        folderTable = new EasFolderTable(db);
        folderTable.DeleteRecords(null);

        logTable = new EasLoggerTable(db);
        logTable.DeleteRecords(null);

        mapTable = new EasMappingTable(db);
        mapTable.DeleteRecords(null);

        return 0;
    }

    @Override
    public int ResetChangeInfo() {

        // ResetChangeInfo, ResetFolderInfo, ResetLogInfo and ResetMappingInfo each clear one table
        // the way ResetAccount does, and each returns 0 without checking the outcome.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        EasChangeTable changeTable = new EasChangeTable(db);
        changeTable.DeleteRecords(null);

        return 0;
    }

    @Override
    public int ResetFolderInfo() {

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        EasFolderTable folderTable = new EasFolderTable(db);
        folderTable.DeleteRecords(null);

        return 0;
    }

    @Override
    public int ResetLogInfo() {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        EasLoggerTable loggerTable = new EasLoggerTable(db);
        loggerTable.DeleteRecords(null);

        return 0;
    }

    @Override
    public int ResetMappingInfo() {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        EasMappingTable mapTable = new EasMappingTable(db);
        mapTable.DeleteRecords(null);
        return 0;
    }

    @Override
    public int LoadAccount(Account Account, InternalAccountData AccountData) {
        int nRet = 0;
        EasAccountTable oTable = null;

        // Unlike the other operations, this guards against a missing helper and reports
        // EAS_STORAGE_FAIL_OTHER instead of dereferencing null.
        if (null == mOpenHelper) {
            // In case it has not been init, go to non-impl case.
            Log.e("MOTOSYNC", "null point");
            return EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_OTHER;
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        // With Open fixed at 0, only a null db leads to EAS_STORAGE_FAIL_OPEN_STORAGE.
        if (db == null || Open() != 0) {
            return EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_OPEN_STORAGE;
        } else {
            oTable = new EasAccountTable(db);

            // The table fills the passed Account and AccountData objects in place; false becomes
            // EAS_STORAGE_FAIL_QUERY, while true leaves nRet at 0.
            boolean ret = oTable.LoadAccount(Account, AccountData);
            if (false == ret) {
                nRet = EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_QUERY;
            }
        }

        return nRet;
    }

    @Override
    public int SaveAccount(Account Account) {
        int nRet = 0;
        EasAccountTable oTable = null;

        // Same shape as LoadAccount but without the helper null check: open-failure code, delegate
        // to the account table, map false to EAS_STORAGE_FAIL_QUERY. The save methods that follow
        // repeat this pattern.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        if (db == null || Open() != 0) {
            return EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_OPEN_STORAGE;
        } else {
            oTable = new EasAccountTable(db);

            boolean ret = oTable.SaveAccount(Account);
            if (false == ret) {
                nRet = EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_QUERY;
            }
        }

        return nRet;

    }

    @Override
    public int SaveInernalAccountData(InternalAccountData AccountData) {
        int nRet = 0;

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db == null || Open() != 0) {
            return EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_OPEN_STORAGE;
        } else {
            EasAccountTable oTable = new EasAccountTable(db);
            boolean ret = oTable.SaveInernalAccountData(AccountData);
            if (false == ret) {
                nRet = EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_QUERY;
            }
        }

        return nRet;
    }

    @Override
    public int SaveOptionsData(String buildVersion, String supportedCommands, String supportedVersions) {
        int nRet = 0;

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        if (db == null || Open() != 0) {
            return EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_OPEN_STORAGE;
        } else {
            EasAccountTable oTable = new EasAccountTable(db);

            // All three strings go to the account table in one call, so they succeed or fail
            // together as one result.
            boolean ret = oTable.SaveOptionsData(buildVersion, supportedCommands, supportedVersions);
            if (false == ret) {
                nRet = EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_QUERY;
            }
        }

        return nRet;
    }

    @Override
    public int SaveFolderHierarchySyncKey(String FolderHierarchySyncKey) {
        int nRet = 0;

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db == null || Open() != 0) {
            return EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_OPEN_STORAGE;
        } else {
            EasAccountTable oTable = new EasAccountTable(db);

            boolean ret = oTable.SaveFolderHierarchySynckey(FolderHierarchySyncKey);
            if (false == ret) {
                nRet = EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_QUERY;
            }
        }

        return nRet;

    }

    @Override
    public int SavePolicyKey(String PolicyKey) {
        int nRet = 0;

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db == null || Open() != 0) {
            return EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_OPEN_STORAGE;
        } else {
            EasAccountTable oTable = new EasAccountTable(db);

            boolean ret = oTable.SavePolicyKey(PolicyKey);
            if (false == ret) {
                nRet = EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_QUERY;
            }
        }

        return nRet;
    }

    /**
     * save folder list to storage
     * 
     * @param LstCachedFolders
     * @return
     */
    @Override
    public int SaveFolderListToStorage(LinkedList<BaseFolder> LstCachedFolders) {
        int nRet = 0;

        // The whole cached list is handed to the folder table in a single call; the returned code
        // does not say which folder failed.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db == null || Open() != 0) {
            return EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_OPEN_STORAGE;
        } else {
            EasFolderTable oTable = new EasFolderTable(db);

            boolean ret = oTable.SaveFolderList(LstCachedFolders);
            if (false == ret) {
                nRet = EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_QUERY;
            }
        }

        return nRet;
    }

    @Override
    public int UpdateFolderInfoToStorage(BaseFolder basefolder, int originalFolderId) {
        int nRet = 0;

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db == null || Open() != 0) {
            return EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_OPEN_STORAGE;
        } else {
            EasFolderTable oTable = new EasFolderTable(db);

            // originalFolderId is passed unchanged alongside the folder object; the folder table
            // decides how the two are used.
            boolean ret = oTable.UpdateFolderInfo(basefolder, originalFolderId);

            if (false == ret) {
                nRet = EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_QUERY;
            }
        }
        return nRet;
    }

    @Override
    public int LoadFolderListFromStorage(LinkedList<BaseFolder> LstCachedFolders) {
        int nRet = 0;

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db == null || Open() != 0) {
            return EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_OPEN_STORAGE;
        } else {
            EasFolderTable oTable = new EasFolderTable(db);
            // The caller's list is filled in place; the return code only reports success, so on
            // failure the list contents are whatever the table left there.
            boolean ret = oTable.LoadFolderList(LstCachedFolders);
            if (false == ret) {
                nRet = EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_QUERY;
            }
        }

        return nRet;

    }

    @Override
    public int SaveSyncKeyByLocalId(int nLocalId, String strSyncKey) {
        int nRet = 0;

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db == null || Open() != 0) {
            return EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_OPEN_STORAGE;
        } else {
            EasFolderTable oTable = new EasFolderTable(db);

            boolean ret = oTable.SaveSyncKeyByLocalId(nLocalId, strSyncKey);

            if (false == ret) {
                nRet = EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_QUERY;
            }
        }
        return nRet;
    }

    @Override
    public int SaveFolderSettingByAppFolder(SyncAppFolder syncAppFolder) {
        int nRet = 0;

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db == null || Open() != 0) {
            return EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_OPEN_STORAGE;
        } else {
            EasFolderTable oTable = new EasFolderTable(db);
            // Reads the settings from the SyncAppFolder and writes them through the folder table's
            // UpdateFolderSettings.
            boolean ret = oTable.UpdateFolderSettings(syncAppFolder);
            if (false == ret) {
                nRet = EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_QUERY;
            }
        }
        return nRet;
    }

    @Override
    public int GetLocalIdByServerId(MappingItem mi) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db == null || Open() != 0) {
            return EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_OPEN_STORAGE;
        } else {
            EasMappingTable oTable = new EasMappingTable(db);
            // mi carries the server id in and receives the local id; a false result maps to
            // EAS_STORAGE_FAIL_NO_RESULTS rather than EAS_STORAGE_FAIL_QUERY, so callers see a
            // missing mapping as no result.
            boolean ret = oTable.GetLocalIdByServerId(mi);
            if (false == ret) {
                return EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_NO_RESULTS;
            }
        }
        return 0;
    }

    @Override
    public int GetServerIdByLocalId(MappingItem mi) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db == null || Open() != 0) {
            return EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_OPEN_STORAGE;
        } else {
            EasMappingTable oTable = new EasMappingTable(db);
            // Mirror of GetLocalIdByServerId, looking up in the opposite direction with the same
            // failure code.
            boolean ret = oTable.GetServerIdByLocalId(mi);
            if (false == ret) {
                return EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_NO_RESULTS;
            }
        }
        return 0;
    }

    @Override
    public int AddMapping(MappingItem mi) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db == null || Open() != 0) {
            return EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_OPEN_STORAGE;
        } else {
            EasMappingTable oTable = new EasMappingTable(db);
            // The mapping table's own int code is returned as is, not translated into an
            // EAS_STORAGE_RESULT_T value here.
            return oTable.AddMapping(mi);
        }
    }

    @Override
    public int DeleteMapping(MappingItem mi) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db == null || Open() != 0) {
            return EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_OPEN_STORAGE;
        } else {
            EasMappingTable oTable = new EasMappingTable(db);
            // Removes the mapping described by mi; the overload below takes a folder local id
            // instead of a single item.
            boolean ret = oTable.DeleteMapping(mi);
            if (false == ret) {
                return EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_QUERY;
            }
        }
        return 0;
    }

    @Override
    public int DeleteMapping(int folderLocalId) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db == null || Open() != 0) {
            return EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_OPEN_STORAGE;
        } else {
            EasMappingTable oTable = new EasMappingTable(db);
            // Delegates to the table's folder-based delete; false maps to EAS_STORAGE_FAIL_QUERY.
            boolean ret = oTable.DeleteMapping(folderLocalId);
            if (false == ret) {
                return EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_QUERY;
            }
        }
        return 0;
    }

    @Override
    public int GetChangeInfo(ChangeInfo changeInfo) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db == null || Open() != 0) {
            return EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_OPEN_STORAGE;
        } else {
            EasChangeTable oTable = new EasChangeTable(db);
            // The changeInfo object is filled by the table; a false result maps to
            // EAS_STORAGE_FAIL_QUERY.
            boolean ret = oTable.GetChangeInfo(changeInfo);
            if (!ret) {
                return EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_QUERY;
            }
        }
        return 0;
    }

    @Override
    public int AddChangeInfo(ChangeInfo changeInfo) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        if (db == null || Open() != 0) {
            return EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_OPEN_STORAGE;
        } else {
            EasChangeTable oTable = new EasChangeTable(db);
            // As with AddMapping, the table's int result is passed through unchanged.
            return oTable.AddChangeInfo(changeInfo);

        }
    }

    @Override
    public int UpdateChangeInfo(ChangeInfo changeInfo) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db == null || Open() != 0) {
            return EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_OPEN_STORAGE;
        } else {
            EasChangeTable oTable = new EasChangeTable(db);
            // This method, ClearChanges and DeleteChangesByFolder map a false table result to
            // EAS_STORAGE_FAIL_OTHER, not EAS_STORAGE_FAIL_QUERY.
            boolean ret = oTable.UpdateChangeInfo(changeInfo);
            if (false == ret) {
                return EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_OTHER;
            }
        }
        return 0;
    }

    @Override
    public int ClearChanges(int folderId, int changeId) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db == null || Open() != 0) {
            return EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_OPEN_STORAGE;
        } else {
            EasChangeTable oTable = new EasChangeTable(db);
            boolean ret = oTable.ClearChanges(folderId, changeId);
            if (false == ret) {
                return EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_OTHER;
            }
        }
        return 0;
    }

    @Override
    public int DeleteChangesByFolder(int folderId) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db == null || Open() != 0) {
            return EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_OPEN_STORAGE;
        } else {
            EasChangeTable oTable = new EasChangeTable(db);
            boolean ret = oTable.DeleteChangesByFolder(folderId);
            if (false == ret) {
                return EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_OTHER;
            }
        }
        return 0;
    }

    @Override
    public int GetChangesNumByFolderId(int folderId) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db == null || Open() != 0) {
            // Returns a count rather than a status, so an open failure yields 0, the same value as
            // a folder with no changes.
            return 0;
        } else {
            EasChangeTable oTable = new EasChangeTable(db);
            // The change table's count for the folder is returned directly.
            return oTable.GetChangesNumByFolderId(folderId);
        }
    }

    @Override
    public int GetChangesListByFolderId(int nFolderId, LinkedList<ChangeInfo> listChangeInfo) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db == null || Open() != 0) {
            // On open failure 0 is returned and listChangeInfo is left untouched.
            return 0;
        } else {
            EasChangeTable oTable = new EasChangeTable(db);
            // The table appends the folder's changes to listChangeInfo and its int result is
            // returned unchanged.
            return oTable.GetChangesListByFolderId(nFolderId, listChangeInfo);
        }
    }

    @Override
    public int SaveSessionLog(EasLogInfo EasLogInfo) {
        int nRet = 0;

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        if (db == null || Open() != 0) {
            return EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_OPEN_STORAGE;
        } else {
            EasLoggerTable oTable = new EasLoggerTable(db);

            // Writes one session log entry through the logger table; false becomes
            // EAS_STORAGE_FAIL_QUERY.
            boolean ret = oTable.SaveSessionLog(EasLogInfo);
            if (false == ret) {
                nRet = EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_QUERY;
            }
        }

        return nRet;
    }

    @Override
    public int GetLastLogInfo(EasLogInfo easLogInfo) {
        int nRet = 0;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db == null || Open() != 0) {
            return EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_OPEN_STORAGE;
        } else {
            EasLoggerTable oTable = new EasLoggerTable(db);

            // The table fills easLogInfo in place with the latest entry it finds.
            boolean ret = oTable.GetLastLogInfo(easLogInfo);
            if (false == ret) {
                nRet = EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_QUERY;
            }
        }
        return nRet;
    }

    @Override
    public int GetLogInfoByType(EasLogInfo easLogInfo) {
        int nRet = 0;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db == null || Open() != 0) {
            return EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_OPEN_STORAGE;
        } else {

            EasLoggerTable oTable = new EasLoggerTable(db);
            // The same easLogInfo object is handed to the table, which uses it for the lookup and
            // fills it; false becomes EAS_STORAGE_FAIL_QUERY.
            boolean ret = oTable.GetLogInfoByType(easLogInfo);

            if (false == ret)
                nRet = EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_QUERY;
        }

        return nRet;

    }

    /**
     * Runs one SQL statement; nRet starts as EAS_STORAGE_FAIL_QUERY and becomes 0 only once
     * execSQL returns without throwing.
     */
    private int ExecSQL(String Sql) {
        int nRet = EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_QUERY;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        if (db == null) {
            return EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_OPEN_STORAGE;
        }
        try {
            db.execSQL(Sql);
            nRet = 0;
        } catch (SQLException e) {
            String strErr = e.getMessage();
            Log.e("MOTOSYNC", strErr);
            Close();
        }

        return nRet;
    }

    @SuppressWarnings("unused")
    private static int SQLCallBack(Object UserData, int Argc, String ArgV, String Columns) {

        // UserData must be an AndroidEasSqliteDatabase; any other object makes this cast throw
        // ClassCastException.
        AndroidEasSqliteDatabase This = (AndroidEasSqliteDatabase)UserData;
        return This.HandleSQLCallBack(Argc, ArgV, Columns);

    }

    private int HandleSQLCallBack(int Argc, String ArgV, String Columns) {

        // Always returns 0 whatever arguments it receives.
        int nRet = 0;

        return nRet;
    }

    /**
     * Create the EAS db, including all the forms
     * 
     * @return 0 if success
     */
    private int InitEasDatabase() {

        EasAccountTable oAccountTable = null;
        EasFolderTable oFolderTable = null;
        EasMappingTable oMappingTable = null;
        EasChangeTable changeTable = null;
        EasLoggerTable logTable = null;
        boolean ret = false;

        // Tables are created in the order account, folder, mapping, change, logger; after the
        // first CreateTable that returns false, the later tables are skipped although their
        // objects are still built. Example: a failing folder table leaves mapping, change and
        // logger uncreated and the method returns EAS_STORAGE_FAIL_QUERY.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        oAccountTable = new EasAccountTable(db);
        ret = oAccountTable.CreateTable();

        oFolderTable = new EasFolderTable(db);
        if (ret) {
            ret = oFolderTable.CreateTable();
        }

        oMappingTable = new EasMappingTable(db);
        if (ret) {
            ret = oMappingTable.CreateTable();
        }

        changeTable = new EasChangeTable(db);
        if (ret) {
            ret = changeTable.CreateTable();
        }
        logTable = new EasLoggerTable(db);
        if (ret) {
            ret = logTable.CreateTable();
        }

        if (ret) {
            return 0;
        } else {
            return EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_QUERY;
        }
    }

    /**
     * Android storage msg constructor
     */
    private AndroidEasSqliteDatabase() {

        // The Context is looked up in order: the application instance, then the service, then the
        // current ActivityThread's application. Each fallback is tried only when the one before
        // gave null.
        Context context = MotoSyncApp.mAppInstance;
        if (null == context) {
            context = EasService.GetContext();
        }
        if(null == context){
            ActivityThread thread = ActivityThread.currentActivityThread();
            if (thread != null){
                context = thread.getApplication();
                // getApplication is not checked for null before the helper is built.
                mOpenHelper = new DatabaseHelper(context);
            }else{
                // Without a Context no helper is built, so later operations other than LoadAccount
                // fail on a null mOpenHelper.
                Log.e("MotoSync", "null context in AndroidEasSqliteDatabase");
            }
        } else {
            mOpenHelper = new DatabaseHelper(context);
        }
    }

    /**
     * This creates/opens the database.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Instantiates a new database helper.
         * 
         * @param context
         *            the context
         */
        DatabaseHelper(Context context) {
            // A null CursorFactory selects the default cursor type. The file is opened lazily, on
            // the first getWritableDatabase call, which is when onCreate or onUpgrade runs.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            EasAccountTable oAccountTable = null;
            EasFolderTable oFolderTable = null;
            EasMappingTable oMappingTable = null;
            EasChangeTable changeTable;
            EasLoggerTable logTable;
            boolean ret = false;


            oAccountTable = new EasAccountTable(db);
            // Same creation chain as InitEasDatabase; because onCreate returns void, a failed
            // CreateTable only stops the tables after it from being created, and nothing is
            // reported.
            ret = oAccountTable.CreateTable();

            oFolderTable = new EasFolderTable(db);
            if (ret) {
                ret = oFolderTable.CreateTable();
            }

            oMappingTable = new EasMappingTable(db);
            if (ret) {
                ret = oMappingTable.CreateTable();
            }

            changeTable = new EasChangeTable(db);
            if (ret) {
                ret = changeTable.CreateTable();
            }
            logTable = new EasLoggerTable(db);
            if (ret) {
                ret = logTable.CreateTable();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            EasAccountTable oAccountTable = null;
            EasFolderTable oFolderTable = null;
            EasMappingTable oMappingTable = null;
            EasLoggerTable logTable = null;
            boolean ret = false;

            oAccountTable = new EasAccountTable(db);
            // Drops the account, folder, mapping and logger tables in that order, each only if the
            // previous drop returned true, and treats every version change the same way.
            ret = oAccountTable.DropTable();

            oFolderTable = new EasFolderTable(db);
            if (ret) {
                ret = oFolderTable.DropTable();
            }

            oMappingTable = new EasMappingTable(db);
            if (ret) {
                ret = oMappingTable.DropTable();
            }
            logTable = new EasLoggerTable(db);
            if (ret) {
                ret = logTable.DropTable();
            }
            if (ret) {
                // The schema is rebuilt only when all four drops succeed; otherwise the database
                // is left as the drops left it.
                onCreate(db);
            }
        }
    }
}

/*
 * Serves the last logged status of the overall sync and of the contact, calendar and email
 * sessions, read from the storage adapter into four long-lived EasLogInfo records. Both public
 * getters first call loadLogInfoFromDB, which queries storage only while the cache flag is false
 * and sets it once all four loads succeed. InvalidateCache, called by EasLogger after each saved
 * session, clears the flag and the records, so the next read queries storage again. LogInfo2String
 * turns a record into a one-line status text.
 */
package com.motorola.motosync.engine.logger;

import android.util.Log;

import com.motorola.motosync.engine.engineapi.EAS_STORAGE_RESULT_T;
import com.motorola.motosync.engine.engineapi.EasAdapterFactory;
import com.motorola.motosync.engine.engineapi.IEasStorage;
import com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS.EAS_SESSION_TYPE;
import com.motorola.motosync.engine.utils.ICachedDataManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

public class EasLogManager implements ICachedDataManager {

    private static final String TAG = "EasLogManager";

    /**
     * These four records are created once and filled in place; the getters hand out these same
     * objects, so a caller's reference sees later reloads and clearData resets.
     */
    private EasLogInfo syncLogInfo;

    private EasLogInfo contactLogInfo;

    private EasLogInfo calendarLogInfo;

    private EasLogInfo emailLogInfo;

    /**
     * Set only when a full load reports success; while false, every getter call queries storage
     * again.
     */
    private boolean m_bCached = false;

    private IEasStorage m_easStorage = null;

    private static EasLogManager instance = null;

    /**
     * Lazily creates the single shared instance on first call; the constructor is private, so this
     * is the only way to get one.
     */
    public static EasLogManager GetInstance() {
        if (instance == null) {
            instance = new EasLogManager();
        }

        return instance;
    }

    private EasLogManager() {
        syncLogInfo = new EasLogInfo();
        contactLogInfo = new EasLogInfo();
        calendarLogInfo = new EasLogInfo();
        emailLogInfo = new EasLogInfo();
        m_easStorage = EasAdapterFactory.GetEasStorage();
    }

    public EasLogInfo getSyncStatus() {
        loadLogInfoFromDB();
        return syncLogInfo;
    }

    /**
     * Returns the record for the contact, calendar or email session type after refreshing the
     * cache; any other type gives null.
     */
    public EasLogInfo getAppStatus(int sessionType) {
        EasLogInfo logInfo = null;
        loadLogInfoFromDB();

        switch (sessionType) {
        case EAS_SESSION_TYPE.EAS_SESSION_SYNC_CONTACT:
            logInfo = contactLogInfo;
            break;
        case EAS_SESSION_TYPE.EAS_SESSION_SYNC_CALENDAR:
            logInfo = calendarLogInfo;
            break;
        case EAS_SESSION_TYPE.EAS_SESSION_SYNC_EMAIL:
            logInfo = emailLogInfo;
            break;
        default:
            break;
        }
        return logInfo;
    }

    /**
     * All three app loads run even if an earlier load failed, so each record is refreshed. An
     * empty table counts as success, so the cache can be marked valid with "Never sync before"
     * records. If storage is null nothing is loaded, and the records keep whatever values they
     * hold.
     */
    private void loadLogInfoFromDB() {
        boolean bRet = true;
        if (!m_bCached && m_easStorage != null) {
            bRet = loadSyncLogInfoFromDB(syncLogInfo);
            if (!loadAppLogInfoFromDB(contactLogInfo, EAS_SESSION_TYPE.EAS_SESSION_SYNC_CONTACT)) {
                bRet = false;
            }
            if (!loadAppLogInfoFromDB(calendarLogInfo, EAS_SESSION_TYPE.EAS_SESSION_SYNC_CALENDAR)) {
                bRet = false;
            }
            if (!loadAppLogInfoFromDB(emailLogInfo, EAS_SESSION_TYPE.EAS_SESSION_SYNC_EMAIL)) {
                bRet = false;
            }

            if (bRet) {
                m_bCached = true;
            }
        }
    }

    /**
     * Fills logInfo from the newest log row. It returns false only on a storage error other than
     * an empty table, which keeps the manager uncached so the next read retries.
     */
    private boolean loadSyncLogInfoFromDB(EasLogInfo logInfo) {
        int retVal = m_easStorage.GetLastLogInfo(logInfo);

        // 5: table is empty, 0: success
        if (retVal == EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_QUERY) {
            Log.i(TAG, "sync log table empty");
            logInfo.result = 29;
            logInfo.startTime = null;
            logInfo.endTime = null;
            logInfo.result = 99;
            logInfo.detailInfo = "Never sync before";
        } else if (retVal != 0) {
            Log.e(TAG, "log table failed!");
            logInfo.result = 29;
            logInfo.startTime = null;
            logInfo.endTime = null;
            logInfo.result = 99;
            logInfo.detailInfo = null;
            return false;
        }

        return true;
    }

    /**
     * The type is written into logInfo before the query, because the storage lookup takes the
     * session type from the record it is given.
     */
    private boolean loadAppLogInfoFromDB(EasLogInfo logInfo, int type) {
        logInfo.type = type;
        int retVal = m_easStorage.GetLogInfoByType(logInfo);
        if (retVal == EAS_STORAGE_RESULT_T.EAS_STORAGE_FAIL_QUERY) {
            Log.i(TAG, "app log table empty");
            logInfo.startTime = null;
            logInfo.endTime = null;
            logInfo.result = 99;
            logInfo.detailInfo = "Never sync before";
        } else if (retVal != 0) {
            Log.e(TAG, "log table failed!");
            logInfo.startTime = null;
            logInfo.endTime = null;
            logInfo.result = 99;
            logInfo.detailInfo = null;
            return false;
        }

        return true;
    }

    /**
     * When either time is missing, the details text is returned as it is (possibly null).
     * Otherwise only the first line of the details is kept and the end time is appended in angle
     * brackets. For example, details "Contacts done\nmore" with end time T gives "Contacts done
     * <T>". If the details have no line, readLine returns null and "Sync Succeed" is used instead.
     */
    public static String LogInfo2String(EasLogInfo logInfo) {
        String ret = null;

        if (logInfo == null) {
            return null;
        }

        if (logInfo.startTime == null || logInfo.endTime == null) {
            if (logInfo.detailInfo == null) {
                return null;
            }
            else {
                return logInfo.detailInfo;
            }
        }

        if (logInfo.detailInfo == null) {
            return null;
        }

        BufferedReader bReader = new BufferedReader(new StringReader(logInfo.detailInfo));
        try {
            String str = bReader.readLine();
            if (str == null)
                str = "Sync Succeed";
            ret = str + " <" + logInfo.endTime + ">";
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return ret;
    }

    /**
     * Clears the flag and every record, so the next getter call reloads all four from storage.
     */
    @Override
    public void InvalidateCache() {
        m_bCached = false;
        syncLogInfo.clearData();
        contactLogInfo.clearData();
        calendarLogInfo.clearData();
        emailLogInfo.clearData();
    }

}

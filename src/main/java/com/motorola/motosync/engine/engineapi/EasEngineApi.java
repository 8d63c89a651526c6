/*
 * Single entry point that turns client requests into engine work. Session launches (manual, app,
 * folder, folder hierarchy, send mail, test connection, search, autodiscover, ping, meeting
 * response) go to the SessionManager's HandleSyncParam and return its code unchanged. Change
 * reporting, cancellation and account removal go to their managers, and their results are folded
 * into SESSION_API_RESULT_T codes. The ping and active-session queries and the ping stop pass
 * straight through. The instance is created on first use.
 */
package com.motorola.motosync.engine.engineapi;

import android.util.Log;

import com.motorola.motosync.engine.accountmgr.AccountManager;
import com.motorola.motosync.engine.changemgr.ChangeInfo;
import com.motorola.motosync.engine.changemgr.ChangeManager;
import com.motorola.motosync.engine.sessionmgr.SessionManager;

public class EasEngineApi {

    private static final String TAG = "EasEngineApi";

    private static EasEngineApi instance = null;
    /**
     * Fetched once when the instance is built, so every session call here goes through the same
     * manager.
     */
    private SessionManager sessionManager = SessionManager.GetInstance();

    /**
     * Builds the instance on the first call and returns that same one afterwards.
     */
    public static EasEngineApi GetInstance() {
        if (instance == null) {
            instance = new EasEngineApi();
        }
        return instance;
    }

    private EasEngineApi() {
    }

    public int ReportChange(ChangeInfo changeInfo) {
        ChangeManager changeManager = ChangeManager.GetInstance();
        int res = changeManager.ReportChange(changeInfo);

        // Any nonzero code from the change manager becomes SESSION_API_FAIL_OTHER (99), so the
        // specific failure code is not passed on.
        if (res != 0) {
            // Change could not be made
            return SESSION_API_RESULT_T.SESSION_API_FAIL_OTHER;
        }

        // Change reported successfully.
        return SESSION_API_RESULT_T.SESSION_API_SUCCESS;
    }

    // Launch a session to cancel active session by passing Session ID
    public int LaunchCancelSession(CancelSessionParam cancelSessionParam) {
        // Maps the manager's boolean onto result codes: true gives 0 and false gives 99.
        return (true == sessionManager.CancelSession(cancelSessionParam)) ? SESSION_API_RESULT_T.SESSION_API_SUCCESS
                : SESSION_API_RESULT_T.SESSION_API_FAIL_OTHER;
    }

    public int LaunchManualSync(ManualSyncSessionParam param) {
        return sessionManager.HandleSyncParam(param);
    }

    public int LaunchSyncApp(SyncAppSessionParam param) {
        return sessionManager.HandleSyncParam(param);
    }

    public int LaunchSyncFolder(SyncFolderSessionParam param) {
        return sessionManager.HandleSyncParam(param);
    }

    public int LaunchFolderSync(FolderSyncSessionParam param) {
        return sessionManager.HandleSyncParam(param);
    }

    public int SendMail(SendMailParam param) {
        return sessionManager.HandleSyncParam(param);
    }

    public int TestConnection(TestConnectionParam param) {
        return sessionManager.HandleSyncParam(param);
    }

    // A result of 1 means the session conflicts with another one
    public int Search(SearchParam param) {
        int ret = sessionManager.HandleSyncParam(param);
        // Only a code of 1 is logged, and every code is handed back to the caller as is.
        if (ret == 1) {
            Log.e(TAG, "Search conflict");
        }
        return ret;
    }

    public int Autodiscover(AutodiscoverSessionParam param) {
        int ret = sessionManager.HandleSyncParam(param);
        if (ret == 1) {
            Log.e(TAG, "Autodiscover conflict");
        }
        return ret;
    }

    public int launchPingSession(PingSessionParam param) {
        int ret = sessionManager.HandleSyncParam(param);
        if (ret == 1) {
            Log.e(TAG, "Launch ping session conflict");
        }
        return ret;
    }

    public int MeetingResponse(MeetingResponseParam param) {
        int ret = sessionManager.HandleSyncParam(param);
        if (ret == 1)
        {
            Log.e(TAG, "Launch ping session conflict");
        }
        return ret;
    }

    public boolean isPingSessionExist() {
        return sessionManager.isPingSessionExist();
    }

    public boolean isActiveSessionExist() {
        return sessionManager.isActiveSessionExist();
    }

    public void stopPingSession() {
        Log.w(TAG, "stop ping session");
        sessionManager.stopPing();
    }

    public int RemoveAccount(int accountId) {
        int res = AccountManager.GetInstance().RemoveAccount(accountId);
        // Zero from the account manager maps to success; any other value maps to 99.
        return res == 0 ? SESSION_API_RESULT_T.SESSION_API_SUCCESS
                : SESSION_API_RESULT_T.SESSION_API_FAIL_OTHER;
    }
}

/*
 * Bridges the platform's calendar sync requests to the sync engine. The first service instance
 * created builds one static SyncAdapterImpl under a lock, and every bind hands out that same
 * binder. On startSync the adapter loads the stored account and, only when its settings are valid,
 * launches a calendar-only manual sync that reports to the shared event handler; it then tells the
 * sync framework the run is finished.
 */
package com.motorola.motosync.service;

import android.accounts.Account;
import android.app.Service;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncContext;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

import com.motorola.motosync.adapter.events.AndroidEasEventHandler;
import com.motorola.motosync.engine.accountmgr.AccountManager;
import com.motorola.motosync.engine.engineapi.EasEngineApi;
import com.motorola.motosync.engine.engineapi.ManualSyncSessionParam;

/**
 * Service to handle Calendar sync. It binds to a single SyncAdapterImpl,
 * which extends ISyncAdapter.Stub and launches a manual sync when invoked.
 */
public class CalendarSyncAdapterService extends Service {

    private static final String TAG = "EAS CalendarSyncAdapterService";

    /**
     * Guards the lazy creation of sSyncAdapter so that concurrent onCreate calls build only one
     * adapter.
     */
    private static final Object sSyncAdapterLock = new Object();

    private static SyncAdapterImpl sSyncAdapter = null;

    public CalendarSyncAdapterService() {
        super();
    }

    private static class SyncAdapterImpl extends ISyncAdapter.Stub {

        public SyncAdapterImpl() {
            super();
        }

        @Override
        public void onUnsyncableAccount(android.content.ISyncAdapterUnsyncableAccountCallback cb)
                throws android.os.RemoteException {
            // Answers true, telling the framework the account may be synced.
            cb.onUnsyncableAccountDone(true);
        }

        @Override
        public void startSync(ISyncContext syncContext, String authority, Account account,
                Bundle extras) {

            SyncContext syncContextClient = new SyncContext(syncContext);

            // lets prepare and execute a manual sync
            com.motorola.motosync.engine.accountmgr.Account motoAccount = new com.motorola.motosync.engine.accountmgr.Account();
            // Fills the freshly created account object with the stored settings; IsSettingValid
            // then decides whether anything is launched.
            AccountManager.GetInstance().GetAccount(motoAccount);
            if (motoAccount.IsSettingValid()) {
                ManualSyncSessionParam manualSyncParam = new ManualSyncSessionParam(ManualSyncSessionParam.MASK_SYNC_CALENDAR);
                manualSyncParam.SetEventListner(AndroidEasEventHandler.GetInstance());
                EasEngineApi.GetInstance().LaunchManualSync(manualSyncParam);            
            } 
            // Completion is reported right after LaunchManualSync returns, or at once when the
            // account is invalid, and always with an empty SyncResult.
            syncContextClient.onFinished(new SyncResult());
        }

        @Override
        public void cancelSync(ISyncContext syncContext) {
            SyncContext syncContextClient = new SyncContext(syncContext);
            // Only reports completion to the framework; nothing is sent to the engine.
            syncContextClient.onFinished(new SyncResult());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapterImpl();
            }
        }  
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Android runs onCreate before onBind, so sSyncAdapter is already set here.
        return sSyncAdapter.asBinder();
    }

}

/*
 * Runs an Android service that fronts the sync engine for other processes. It arms wake-up alarms
 * that re-enter onStart to run pings, ping checks and scheduled syncs. It also exposes a binder
 * interface whose calls build engine parameter objects, launch sessions and record which calling
 * process owns each session id. The engine reports back through OnEvent, which posts status
 * notifications and routes each event to the owning process's callback through two synchronized
 * maps, plus a third map kept for address-book searches. The static context and instance fields
 * are shared with the static helpers, which only send intents to the running service.
 */
package com.motorola.motosync.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.calendar.LaunchActivity;
import com.motorola.calendar.R;
import com.motorola.motosync.MotoSyncApp;
import com.motorola.motosync.adapter.events.AndroidEasEventHandler;
import com.motorola.motosync.engine.accountmgr.Account;
import com.motorola.motosync.engine.accountmgr.AccountManager;
import com.motorola.motosync.engine.engineapi.AutodiscoverSessionParam;
import com.motorola.motosync.engine.engineapi.CancelSessionParam;
import com.motorola.motosync.engine.engineapi.EasEngineApi;
import com.motorola.motosync.engine.engineapi.FolderSyncSessionParam;
import com.motorola.motosync.engine.engineapi.ManualSyncSessionParam;
import com.motorola.motosync.engine.engineapi.MeetingResponseParam;
import com.motorola.motosync.engine.engineapi.PingSessionParam;
import com.motorola.motosync.engine.engineapi.SEND_DATA_TYPE;
import com.motorola.motosync.engine.engineapi.SEND_MAIL_METHOD_T;
import com.motorola.motosync.engine.engineapi.SearchParam;
import com.motorola.motosync.engine.engineapi.SendMailParam;
import com.motorola.motosync.engine.engineapi.SyncAppSessionParam;
import com.motorola.motosync.engine.engineapi.SyncFolderSessionParam;
import com.motorola.motosync.engine.engineapi.TestConnectionParam;
import com.motorola.motosync.engine.eventmgr.EasEventManager;
import com.motorola.motosync.engine.foldermgr.BaseFolder;
import com.motorola.motosync.engine.foldermgr.EAS_FOLDER_TYPE_T;
import com.motorola.motosync.engine.foldermgr.FolderInfoManager;
import com.motorola.motosync.engine.foldermgr.SyncAppFolder;
import com.motorola.motosync.engine.protocol.search.GalProperties;
import com.motorola.motosync.engine.protocol.search.GalResults;
import com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS;
import com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS.EAS_SESSION_STATUS_TYPE;
import com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS.EAS_SESSION_TYPE;
import com.motorola.motosync.engine.sessionmgr.EasSessionEvent;
import com.motorola.motosync.engine.sessionmgr.IEasEventHandler;
import com.motorola.motosync.engine.sessionmgr.SessionManager;
import com.motorola.motosync.engine.syncableapp.framework.AppRefreshInfo;
import com.motorola.motosync.setting.EASAuthenticationError;
import com.motorola.motosync.setting.EASIgnoreSSLWarning;
import com.motorola.motosync.setting.EASPartnershipError;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class EasService extends Service implements IEasEventHandler {

    /**
     * Intent extra key under which setNotifyIntent stores the folder id that the partnership and
     * warning screens receive.
     */
    public static final String PARTERNSHIP_FOLDERID = "partnershipfolderid";
    public static final String PARTERNSHIP_FOLDERTYPE = "partnershipfoldertype";
    /**
     * Id of the in-progress notification, which LaunchSyncApp cancels whether or not the launch
     * succeeds.
     */
    private final static int NOTIFICATION_ID = 111;
    /**
     * Id of the short-lived error notification posted by notifyErrorStatus and removed by the
     * timer thread in showNotification; it is separate from id 1, which the mood-view and
     * authentication notifications share.
     */
    private final static int ERROR_NOTIFICATION_ID = 222;
    /**
     * Extra that carries an alarm delay in minutes; onStart reads it with a default of 0 and arms
     * no alarm for values of 0 or below.
     */
    private final static String EXTRA_INTERVAL = "interval";
    /**
     * Action delivered by the ping alarm; onStart answers it by launching a ping session when the
     * account is in push mode.
     */
    private final static String ACTION_START_PING = "com.motorola.motosync.service.intent.action.START_PING";
    public final static String ACTION_CHECK_PING = "com.motorola.motosync.service.intent.action.CHECK_PING";
    private final static String ACTION_SET_PING_ALARM = "com.motorola.motosync.service.intent.action.SET_PING_ALARM";
    private final static String ACTION_SET_PING_CHECK_ALARM = "com.motorola.motosync.service.intent.action.SET_PING_CHECK_ALARM";
    private final static String ACTION_SET_OBSERVER_REGISTER_ALARM = "com.motorola.motosync.service.intent.action.SET_OBSERVER_REGISTER_ALARM";
    private final static String ACTION_OBSERVER_REGISTER = "com.motorola.motosync.service.intent.action.OBSERVER_REGISTER";
    // Action for scheduled sync
    private static final String ACTION_SCHEDULE_SYNC = "com.motorola.motosync.service.intent.action.SCHEDULE_SYNC";
    private static final String ACTION_SET_SCHEDULE_ALARM = "com.motorola.motosync.service.intent.action.SET_SCHEDULE_ALARM";
    // Intent for Sync
    private static final String ACTION_NOTIFY_SYNC_PIM = "com.motorola.motosync.intent.action.SYNC";
    private static final String ACTION_NOTIFY_DISABLE_EMAIL_SYNC = "com.motorola.motosync.intent.action.DISABLE_EMAIL_SYNC";

    private static final String TAG = "EasService";
    /**
     * Starts as the application instance; each Launch method that sets context = this switches it
     * to the running service, and SetContext can replace it, so the static helpers use whichever
     * was set last.
     */
    private static Context context = MotoSyncApp.mAppInstance;
    /**
     * Set by the constructor and cleared by serviceStop; it can be null before the service is
     * created or after it stops.
     */
    private static EasService instance = null;

    // Notification types
    public static final int NOTIFY_TYPE_SYNC_FAILED = 1000;
    public static final int NOTIFY_TYPE_CONNECT_ERROR = 1001;
    public static final int NOTIFY_TYPE_AUTH_ERROR = 1002;

    /* Constants for Parternship error */
    static public final String GOTO_SERVER_SETTINGS = "gotoServerSettings";
    public static final String EXTRA_CLEAR_NOTIFICATION = "clearNotification";

    // Send ping check every 30 mins.
    public static int CHECK_PING_INTERVAL = 30;
    // register observer every 70 seconds.
    public static int OBSERVER_REGISTER_TIME_IN_MILLISECOND = 70 * 1000;

    private NotificationManager mNotificationManager;
    private Timer timer;
    private EasEngineApi easEngineApi;
    /**
     * Maps a calling process id to its registered callback, so each process holds at most one
     * callback and a second registerCallback from the same process replaces the first.
     */
    private Map<Integer, IRemoteServiceCallback> pIdcallBackMap = Collections.synchronizedMap(new HashMap<Integer, IRemoteServiceCallback>());
    /**
     * Maps a session id to the process that started it; OnEvent uses it with pIdcallBackMap to
     * find the callback, and entries are removed once a final result has been reported.
     */
    private Map<Integer, Integer> sessionIdpIdMap = Collections.synchronizedMap(new HashMap<Integer, Integer>());
    /**
     * Maps a search session id straight to its result callback, because GAL searches carry their
     * own callback instead of using the per-process one.
     */
    private Map<Integer, IGalSearchResult> mSessionidGalcallbackMap = Collections.synchronizedMap(new HashMap<Integer, IGalSearchResult>());

    /**
     * The platform creates the service, so the constructor is where the static instance gets
     * filled for GetInstance.
     */
    public EasService() {
        instance = this;
    }

    /**
     * Logs an error when no service exists but still returns null, so callers must check the
     * result themselves.
     */
    public static EasService GetInstance() {
        if (null == instance) {
            Log.e(TAG, "service is null");
        }
        return instance;
    }

    /**
     * Arms the scheduled-sync alarm for the stored account by sending ACTION_SET_SCHEDULE_ALARM to
     * the service, which lets the static caller have the alarm set from a Service context.
     */
    public static void setAlarmToLaunchSchedule() {
        Account s = new Account();
        // A nonzero return from GetAccount means no account could be read, so no alarm is armed.
        int res = AccountManager.GetInstance().GetAccount(s);
        if (res != 0)
            return;

        // Only intervals from the 5-minute to the 60-minute constant qualify; any other value arms
        // nothing. The interval goes into the extra unchanged and setAlarm treats it as minutes.
        if (s.IsSettingValid() && s.autosync_interval >= Account.EAS_ACCOUNT_AUTOSYNC_INTERVAL_5_MINS
                && s.autosync_interval <= Account.EAS_ACCOUNT_AUTOSYNC_INTERVAL_60_MINS) {
            Intent i = new Intent();
            i.setClass(context, EasService.class);
            i.setAction(ACTION_SET_SCHEDULE_ALARM);
            i.putExtra(EXTRA_INTERVAL, s.autosync_interval);
            context.startService(i);
        }
    }

    /**
     * Asks the running service to arm the ACTION_START_PING alarm after the given number of
     * minutes; onStart ignores a value of 0 or below.
     */
    public static void setLaunchPingAlarm(int interval) {
        Intent i = new Intent();
        i.setClass(context, EasService.class);
        i.setAction(ACTION_SET_PING_ALARM);
        i.putExtra(EXTRA_INTERVAL, interval);
        context.startService(i);
    }

    /**
     * Asks the service to arm the observer-register alarm, which fires
     * OBSERVER_REGISTER_TIME_IN_MILLISECOND after it is set.
     */
    public static void setObserverRegisterAlarm() {

        Intent i = new Intent();
        i.setClass(context, EasService.class);
        i.setAction(ACTION_SET_OBSERVER_REGISTER_ALARM);
        context.startService(i);
    }

    /**
     * Goes through startService instead of calling setAlarm directly, so a static caller can use
     * it, and so can the ACTION_CHECK_PING branch that re-arms itself.
     */
    public static void setCheckPingAlarm(int interval) {
        Intent i = new Intent();
        i.setClass(context, EasService.class);
        i.setAction(ACTION_SET_PING_CHECK_ALARM);
        i.putExtra(EXTRA_INTERVAL, interval);
        context.startService(i);
    }

    /**
     * Cancels by building the same action intent that setAlarm used, because AlarmManager matches
     * the PendingIntent and not a stored handle.
     */
    public void cancelCheckPingAlarm() {
        cancelAlarm(ACTION_CHECK_PING);
    }

    /**
     * Clears the static instance after stopSelf, so GetInstance returns null from then on.
     */
    public void serviceStop() {
        this.stopSelf();
        instance = null;
    }

    /**
     * When an account manager exists but its stored settings are not valid, the service stops
     * itself before super.onCreate runs; when GetInstance returns null, creation goes on without
     * checking any account.
     */
    @Override
    public void onCreate() {
        // Autodiscover and TestConnection run while an account is being set up
        easEngineApi = EasEngineApi.GetInstance();

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        AccountManager accountMgr = AccountManager.GetInstance();
        // A null account manager skips the settings check entirely.
        if (accountMgr != null) {
            Account account = new Account();
            accountMgr.GetAccount(account);
            if (!account.IsSettingValid()) {
                serviceStop();
                return;
            }
        }
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // A restart can deliver a null intent, and an intent without an action matches no branch,
        // so both return at once.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        super.onStart(intent, startId);

        // Each alarm-setting action only arms an alarm; the alarm later delivers the matching
        // action back to this method.
        if (ACTION_SET_PING_ALARM.equals(intent.getAction())) {
            int intervalMins = intent.getIntExtra(EXTRA_INTERVAL, 0);
            if (intervalMins > 0) {
                setAlarm(ACTION_START_PING, intervalMins);
            }
        } else if (ACTION_SET_PING_CHECK_ALARM.equals(intent.getAction())) {
            int intervalMins = intent.getIntExtra(EXTRA_INTERVAL, 0);
            if (intervalMins > 0) {
                setAlarm(ACTION_CHECK_PING, intervalMins);
            }
        } else if (ACTION_SET_OBSERVER_REGISTER_ALARM.equals(intent.getAction())) {
            setAlarmForObserverRegister();
        } else if (ACTION_SET_SCHEDULE_ALARM.equals(intent.getAction())) {
            int intervalMins = intent.getIntExtra(EXTRA_INTERVAL, 0);
            if (intervalMins > 0) {
                setAlarm(ACTION_SCHEDULE_SYNC, intervalMins);
            }
        } else if (ACTION_START_PING.equals(intent.getAction())) {
            // Launches a ping only when the account is set to push and a folder hierarchy sync key
            // exists; a null key is treated the same as "0", which blocks the ping.
            AccountManager accountMgr = AccountManager.GetInstance();
            Account account = new Account();
            accountMgr.GetAccount(account);
            int nAutoSyncInterval = account.getAutosyncInterval();
            String folderSyncKey = accountMgr.GetFolderHierarchySyncKey();
            if (folderSyncKey == null) {
                folderSyncKey = "0";
            }
            // The listener is the shared AndroidEasEventHandler and not this service, so these
            // ping events do not pass through OnEvent here.
            if (Account.EAS_ACCOUNT_AUTOSYNC_INTERVAL_PUSH == nAutoSyncInterval
                    && !folderSyncKey.equalsIgnoreCase("0")) {
                PingSessionParam param = new PingSessionParam();
                param.SetEventListner(AndroidEasEventHandler.GetInstance());
                EasEngineApi.GetInstance().launchPingSession(param);
            }
        } else if (ACTION_CHECK_PING.equals(intent.getAction())) {
            // A periodic watchdog that first re-arms itself for another CHECK_PING_INTERVAL
            // minutes and only then starts a ping if none is running, so pings resume after a
            // session drops without doubling one that is alive.
            AccountManager accountMgr = AccountManager.GetInstance();
            Account account = new Account();
            accountMgr.GetAccount(account);
            int nAutoSyncInterval = account.getAutosyncInterval();
            String folderSyncKey = accountMgr.GetFolderHierarchySyncKey();
            if (folderSyncKey == null) {
                folderSyncKey = "0";
            }
            if (Account.EAS_ACCOUNT_AUTOSYNC_INTERVAL_PUSH == nAutoSyncInterval
                    && !folderSyncKey.equalsIgnoreCase("0")) {
                // Re-arming happens only while the account is in push mode with a sync key, so
                // turning push off lets the watchdog lapse after its next firing.
                setCheckPingAlarm(CHECK_PING_INTERVAL);

                SessionManager sessionManager = SessionManager.GetInstance();
                // The existence check keeps a second ping from starting while one is already open.
                if (!sessionManager.isPingSessionExist()) {
                    // try to start ping
                    PingSessionParam param = new PingSessionParam();
                    param.SetEventListner(AndroidEasEventHandler.GetInstance());
                    EasEngineApi.GetInstance().launchPingSession(param);
                }
            }

        } else if (ACTION_SCHEDULE_SYNC.equals(intent.getAction())) {
            // do not proceed if we have no connectivity
            if (!hasConnectivity()) {
                // With no network the sync is skipped and the alarm is armed again for another
                // full interval, so the next try comes one period later.
                setAlarmToLaunchSchedule();
            } else {
                Account s = new Account();
                int res = AccountManager.GetInstance().GetAccount(s);
                // A failed account read returns without re-arming.
                if (res != 0)
                    return;

                // Scheduled sync isn't possible if no eas account exists. Remove
                // motorola account if any.
                ArrayList<LaunchActivity.GEasAccount> gAccountsEasList = LaunchActivity
                    .getGEasAccounts(EasService.this);
                // With no matching entries in the platform account list, the stored account is
                // removed and nothing is re-armed.
                if (gAccountsEasList == null || gAccountsEasList.size() == 0) {
                    AccountManager.GetInstance().RemoveAccount(s.id);
                    return;
                }

                // The same 5 to 60 minute range check as setAlarmToLaunchSchedule, so push or
                // out-of-range settings never start a manual sync from this branch.
                if (s.IsSettingValid() && s.autosync_interval >= Account.EAS_ACCOUNT_AUTOSYNC_INTERVAL_5_MINS
                        && s.autosync_interval <= Account.EAS_ACCOUNT_AUTOSYNC_INTERVAL_60_MINS) {

                    // if automatic sync is turned off for the whole phone or for the
                    // calendar, reschedule the alarm instead of syncing now.
                    try {
                        // When auto-sync is off for the whole device, or for the calendar
                        // authority of the matching platform account, the alarm is re-armed and
                        // this pass is skipped.
                        if (!ContentResolver.getMasterSyncAutomatically()) {
                            setAlarmToLaunchSchedule();
                            return;
                        }
                        Account motoAccount = new Account();
                        AccountManager.GetInstance().GetAccount(motoAccount);

                        // The platform account is rebuilt from the stored email address, so the
                        // per-account sync check only finds the right setting when that address
                        // matches the platform account's name.
                        android.accounts.Account acct = new android.accounts.Account(motoAccount.getEmailAddress(),
                                "com.android.exchange");
                        if (!ContentResolver.getSyncAutomatically(acct, "calendarEx")) {
                            setAlarmToLaunchSchedule();
                            return;
                        }
                    } catch (Exception e) {
                        // Any exception from these checks is printed and the sync still goes
                        // ahead.
                        e.printStackTrace();
                    }

                    // Builds the engine mask by adding each enabled data-type flag; for example,
                    // email and contacts enabled but calendar off gives MASK_SYNC_EMAIL +
                    // MASK_SYNC_CONTACT.
                    int mask = 0;
                    mask += (s.sync_email) ? ManualSyncSessionParam.MASK_SYNC_EMAIL : 0;
                    mask += (s.sync_calendar) ? ManualSyncSessionParam.MASK_SYNC_CALENDAR : 0;
                    mask += (s.sync_contact) ? ManualSyncSessionParam.MASK_SYNC_CONTACT : 0;
                    ManualSyncSessionParam manualSyncParam = new ManualSyncSessionParam(mask);
                    manualSyncParam.SetEventListner(AndroidEasEventHandler.GetInstance());
                    EasEngineApi.GetInstance().LaunchManualSync(manualSyncParam);
                }
            }
        } else if (ACTION_NOTIFY_SYNC_PIM.equals(intent.getAction())) {
            // These two actions do one short task, so the service asks to stop for this startId;
            // the platform honours it only when no later start request has arrived.
            syncPIM(intent);
            stopSelf(startId);
        } else if (ACTION_NOTIFY_DISABLE_EMAIL_SYNC.equals(intent.getAction())) {
            disableEmail(intent);
            stopSelf(startId);
        }
    }

    /**
     * Arms a one-shot wake-up alarm that sends the given action back to this service; with request
     * code 0 and no flags, the PendingIntent is told apart only by its action, so arming the same
     * action again replaces the earlier alarm.
     */
    private void setAlarm(String action, int intervalMins) {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent i = new Intent();
        i.setClass(context, this.getClass());
        i.setAction(action);
        PendingIntent pi = PendingIntent.getService(context, 0, i, 0);
        // The delay is worked out in int milliseconds, for example 30 minutes gives 30*60*1000 =
        // 1,800,000 ms added to elapsed realtime; intervals above 35,791 minutes would exceed the
        // int range.
        alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                + (intervalMins * 60 * 1000), pi);
    }

    /**
     * Same one-shot pattern as setAlarm, but with a fixed delay in milliseconds and not in
     * minutes.
     */
    private void setAlarmForObserverRegister() {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent i = new Intent();
        i.setClass(context, EasService.class);
        i.setAction(ACTION_OBSERVER_REGISTER);
        PendingIntent pi = PendingIntent.getService(context, 0, i, 0);
        alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                + OBSERVER_REGISTER_TIME_IN_MILLISECOND, pi);
    }

    /**
     * The intent must match the one used when arming, same component and action, or cancel finds
     * nothing; any failure is printed and swallowed.
     */
    private void cancelAlarm(String action) {
        try {
            AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent i = new Intent();
            i.setClass(context, EasService.class);
            i.setAction(action);
            PendingIntent pi = PendingIntent.getService(context, 0, i, 0);
            alarmMgr.cancel(pi);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the caller's intent object and overwrites its component and action before starting
     * the service.
     */
    public static void actionDisableEmail(Context context, Intent intent) {
        intent.setClass(context, EasService.class);
        intent.setAction(ACTION_NOTIFY_DISABLE_EMAIL_SYNC);
        context.startService(intent);
    }

    /**
     * Reads the stored account, clears only its email flag and saves it back, so the other sync
     * flags stay as they were.
     */
    private void disableEmail(Intent intent) {
        if (intent == null) {
            return;
        }
        AccountManager accountMgr = AccountManager.GetInstance();
        if (accountMgr != null) {
            Account account = new Account();
            accountMgr.GetAccount(account);
            account.sync_email = false;
            accountMgr.SaveAccount(account);
        }
    }

    /**
     * Like actionDisableEmail, it changes the caller's intent in place; the intent's data URI
     * picks what gets synced.
     */
    public static void actionSyncPIM(Context context, Intent intent) {
        intent.setClass(context, EasService.class);
        intent.setAction(ACTION_NOTIFY_SYNC_PIM);
        context.startService(intent);
    }

    private void syncPIM(Intent intent) {
        if (intent == null) {
            return;
        }
        Uri type = intent.getData();
        String typeString = null;
        if (type != null) {
            typeString = type.toString();
        }
        if (typeString != null) {
            // Contacts is tested first, so a URI that contains both substrings syncs contacts.
            if (typeString.contains("content://contacts")) {
                SyncAppSessionParam SyncAppParam = new SyncAppSessionParam(0);

                LaunchSyncApp(SyncAppParam);
            } else if (typeString.contains("content://calendarEx")) {
                SyncAppSessionParam SyncAppParam = new SyncAppSessionParam(1);
                LaunchSyncApp(SyncAppParam);
            }
        }
    }

    /**
     * Posts the short-lived error notification and removes it on a separate thread after 6000 ms,
     * so the sleep does not block the caller.
     */
    private void showNotification(int type) {
        notifyErrorStatus(type);
        // remove the error notification again after a few seconds
        new Thread() {
            public void run() {
                try {
                    // If the thread is interrupted, the exception is printed and the cancel below
                    // runs at once, so the notification disappears early.
                    Thread.sleep(6000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(ERROR_NOTIFICATION_ID);
            }
        }.start();

    }

    /**
     * Picks title and body text by notification type and posts them under ERROR_NOTIFICATION_ID,
     * so a new error replaces the one still showing.
     */
    public void notifyErrorStatus(int type) {
        String displayTitle;
        String displayBody;
        Intent i = new Intent();

        switch (type) {
        case NOTIFY_TYPE_SYNC_FAILED:
            displayTitle = getString(R.string.sync_failed);
            displayBody = getString(R.string.corporate_sync_failed);
            break;
        case NOTIFY_TYPE_CONNECT_ERROR:
            displayTitle = getString(R.string.connect_error);
            displayBody = getString(R.string.corporate_sync_connect_error);
            break;
        case NOTIFY_TYPE_AUTH_ERROR:
            displayTitle = getString(R.string.authentication_failed);
            displayBody = getString(R.string.corporate_sync_auth_failed);
            break;
        // Unknown types fall back to the sync-failed texts.
        default:
            displayTitle = getString(R.string.sync_failed);
            displayBody = getString(R.string.corporate_sync_failed);

        }

        // The content intent wraps an empty Intent with no component.
        PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);

        NotificationManager notifMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notif = new Notification(R.drawable.alert_dialog_icon3, displayTitle, System.currentTimeMillis());
        notif.setLatestEventInfo(this, displayTitle, displayBody, pi);
        notif.defaults = Notification.DEFAULT_LIGHTS;
        notifMgr.notify(ERROR_NOTIFICATION_ID, notif);
    }

    /**
     * Only called with NOTIFICATION_ID in this class, from LaunchSyncApp.
     */
    private void cancelInProgressNotification(int id) {
        NotificationManager notifMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notifMgr.cancel(id);
    }

    /**
     * Ids of 0 or below are never recorded, so a -1 returned by a failed launch does not enter the
     * map.
     */
    private void sessionIdpIdMapping(int sessionId, int pId) {
        if (sessionId > 0) {
            sessionIdpIdMap.put(sessionId, pId);
        }
    }

    public static final Context GetContext() {
        return context;
    }

    public static void SetContext(Context ctx) {
        context = ctx;
    }

    /**
     * Marks this service as the session's event listener so results come back through OnEvent; it
     * returns the engine's session id when the engine returns 0 and -1 otherwise.
     */
    public int LaunchFolderHierarchySync(FolderSyncSessionParam FolderSyncParam) {

        int sessionId = -1;
        // Switches the shared static context to this service before launching.
        context = this;

        FolderSyncParam.SetEventListner(this);
        if (easEngineApi.LaunchFolderSync(FolderSyncParam) == 0) {
            sessionId = FolderSyncParam.GetSessionID();
        } else {
            sessionId = -1;
        }
        return sessionId;
    }

    /**
     * Compact form of the same pattern: this service listens, and the id is returned only on an
     * engine result of 0.
     */
    public int LaunchMeetingResponse(MeetingResponseParam param) {
        param.SetEventListner(this);
        return easEngineApi.MeetingResponse(param) == 0 ? param.GetSessionID() : -1;
    }

    /**
     * Same launch pattern as LaunchFolderHierarchySync, applied to one folder.
     */
    public int LaunchSyncFolder(SyncFolderSessionParam SyncFolderParam) {
        int sessionId = -1;
        context = this;
        SyncFolderParam.SetEventListner(this);
        if (easEngineApi.LaunchSyncFolder(SyncFolderParam) == 0) {
            sessionId = SyncFolderParam.GetSessionID();
        } else {
            sessionId = -1;
        }

        return sessionId;
    }

    /**
     * Besides launching, it removes the in-progress notification on both success and failure.
     */
    public int LaunchSyncApp(SyncAppSessionParam SyncAppParam) {
        int sessionId = -1;
        context = this;

        SyncAppParam.SetEventListner(this);
        if (easEngineApi.LaunchSyncApp(SyncAppParam) == 0) {
            cancelInProgressNotification(NOTIFICATION_ID);
            sessionId = SyncAppParam.GetSessionID();
        } else {
            cancelInProgressNotification(NOTIFICATION_ID);
            sessionId = -1;
        }

        return sessionId;
    }

    /**
     * Used for mail whose body is read from a file stream; on a failed launch it closes the stream
     * here, since no session will consume it.
     */
    public int LaunchSendLargeMailSync(SendMailParam SendParam) {
        int sessionId = -1;

        SendParam.SetEventListner(this);
        if (easEngineApi.SendMail(SendParam) == 0) {
            sessionId = SendParam.GetSessionID();
        } else {
            sessionId = -1;
            // Closing the AutoCloseInputStream made by the binder callers also closes its
            // ParcelFileDescriptor.
            try {
                SendParam.GetInputStream().close(); // no session reads the mail
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sessionId;
    }

    /**
     * The buffer variant; there is no stream to close on failure.
     */
    public int LaunchSendMailSync(SendMailParam SendParam) {
        int sessionId = -1;

        SendParam.SetEventListner(this);
        if (easEngineApi.SendMail(SendParam) == 0) {
            sessionId = SendParam.GetSessionID();
        } else {
            sessionId = -1;
        }

        return sessionId;
    }

    /**
     * Returns -1 when a session is active or when cancelling all sessions fails; otherwise it
     * clears notification id 1 and returns the engine's RemoveAccount result.
     */
    public int LanuchRemoveAccount(int accountId) {
        int result = -1;

        boolean activeSessionExist = easEngineApi.isActiveSessionExist();
        if (true == activeSessionExist) {
            // Sync session in progress, cannot remove account
            result = -1;
        } else {
            CancelSessionParam cancelSessionParam = new CancelSessionParam();
            // The no-argument CancelSessionParam is the same form that CancelAllSession uses.
            int res = easEngineApi.LaunchCancelSession(cancelSessionParam);
            if (res != 0) {
                // Failure to cancel session
                result = -1;
            } else {
                clearNotification();
                result = easEngineApi.RemoveAccount(accountId);
            }
        }

        return result;
    }

    /**
     * Reads the reply or forward body from a file descriptor. Only SEND_MAIL_SMART_REPLY and
     * SEND_MAIL_SMART_FORWARD build a param; any other type returns -1, and the stream is closed
     * on every failure path.
     */
    public int LaunchSmartLargeMailOperation(final int smartType, final int FolderId, final int RecordId,
            ParcelFileDescriptor pfd, int length) {
        int sessionId = -1;

        SendMailParam SmartParam = null;
        // AutoCloseInputStream is a FileInputStream subclass, which is what the casts below depend
        // on.
        InputStream inputMessage = new ParcelFileDescriptor.AutoCloseInputStream(pfd);

        if (smartType == SEND_MAIL_METHOD_T.SEND_MAIL_SMART_REPLY)
        {
            SmartParam = new SendMailParam(SEND_MAIL_METHOD_T.SEND_MAIL_SMART_REPLY, SEND_DATA_TYPE.SEND_DATA_FILE);
            SmartParam.SetFileParam((FileInputStream) inputMessage, length);
        }
        if (smartType == SEND_MAIL_METHOD_T.SEND_MAIL_SMART_FORWARD)
        {
            SmartParam = new SendMailParam(SEND_MAIL_METHOD_T.SEND_MAIL_SMART_FORWARD, SEND_DATA_TYPE.SEND_DATA_FILE);
            SmartParam.SetFileParam((FileInputStream) inputMessage, length);
        }

        // An unrecognised smartType leaves SmartParam null, so the stream is closed at once.
        if (SmartParam == null) {
            try {
                inputMessage.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            sessionId = -1;
        } else {
            SmartParam.SetSmartParam(FolderId, RecordId);

            SmartParam.SetEventListner(this);
            // On success the stream stays open, because the session reads it later.
            if (easEngineApi.SendMail(SmartParam) == 0) {
                sessionId = SmartParam.GetSessionID();
            } else {
                try {
                    inputMessage.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                sessionId = -1;
            }
        }

        return sessionId;
    }

    /**
     * Buffer version of the smart reply or forward: the body is encoded as UTF-8 into memory and
     * handed to the engine.
     */
    public int LaunchSmartMailOperation(final int smartType, final int FolderId, final int RecordId,
            final String mailbody) {
        int sessionId = -1;

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(output);

        try {
            // Only IOException is caught, so a null mailbody throws NullPointerException out of
            // this method.
            dataOutputStream.write(mailbody.getBytes("UTF-8"));
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        SendMailParam SmartParam = null;

        if (smartType == SEND_MAIL_METHOD_T.SEND_MAIL_SMART_REPLY)
        {
            SmartParam = new SendMailParam(SEND_MAIL_METHOD_T.SEND_MAIL_SMART_REPLY, SEND_DATA_TYPE.SEND_DATA_BUFFER);
            SmartParam.SetBufferParam(output);
        }
        if (smartType == SEND_MAIL_METHOD_T.SEND_MAIL_SMART_FORWARD)
        {
            SmartParam = new SendMailParam(SEND_MAIL_METHOD_T.SEND_MAIL_SMART_FORWARD, SEND_DATA_TYPE.SEND_DATA_BUFFER);
            SmartParam.SetBufferParam(output);
        }

        // Any smartType other than reply or forward returns -1 without reaching the engine.
        if (SmartParam == null) {
            sessionId = -1;
        } else {
            SmartParam.SetSmartParam(FolderId, RecordId);

            SmartParam.SetEventListner(this);
            if (easEngineApi.SendMail(SmartParam) == 0) {
                sessionId = SmartParam.GetSessionID();
            } else {
                sessionId = -1;
            }
        }

        return sessionId;
    }

    /**
     * Returns the session id on an engine result of 0, else -1.
     */
    public int LaunchTestConnection(TestConnectionParam param) {
        int sessionId = -1;
        param.SetEventListner(this);
        if (easEngineApi.TestConnection(param) == 0) {
            sessionId = param.GetSessionID();
        } else {
            sessionId = -1;
        }
        return sessionId;
    }

    /**
     * Unlike the ping started from onStart, this ping reports to this service, so its events reach
     * OnEvent and the callback maps.
     */
    public int LaunchPingSession() {
        int sessionId = -1;
        PingSessionParam param = new PingSessionParam();
        param.SetEventListner(this);

        if (easEngineApi.launchPingSession(param) == 0) {
            sessionId = param.GetSessionID();
        } else {
            sessionId = -1;
        }
        return sessionId;
    }

    /**
     * Registers this service as listener so the autodiscover result reaches
     * HandleAutoDiscoverEvent through OnEvent.
     */
    public int LaunchAutodiscover(AutodiscoverSessionParam autodiscoverParam) {
        int sessionId = -1;
        autodiscoverParam.SetEventListner(this);

        if (easEngineApi.Autodiscover(autodiscoverParam) == 0) {
            sessionId = autodiscoverParam.GetSessionID();
        } else {
            sessionId = -1;
        }
        return sessionId;
    }

    /**
     * The search callback must already be in mSessionidGalcallbackMap before this runs, which GAL
     * does, or the result has no one to go to.
     */
    public int LaunchGALSearchSession(SearchParam searchParam) {
        int sessionId = -1;
        searchParam.SetEventListner(this);
        if (easEngineApi.Search(searchParam) == 0) {
            sessionId = searchParam.GetSessionID();
        } else {
            sessionId = -1;
        }
        return sessionId;
    }

    /**
     * Every client binds to the same stub, so the maps are shared by all calling processes.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Most methods read the session id from the param object, map it to the calling process and
     * then launch, so events that come during the launch already find their owner.
     */
    private final IEasService.Stub mBinder = new IEasService.Stub() {

        @Override
        public void registerCallback(IRemoteServiceCallback cb) throws RemoteException {
            // The caller's process id is the key, so one process cannot hold two callbacks at
            // once.
            int pid = getCallingPid();
            if (cb != null) {
                pIdcallBackMap.put(pid, cb);
            }

        }

        @Override
        public void unregisterCallback(IRemoteServiceCallback cb) throws RemoteException {
            // Removes whatever callback is stored for the calling process; the cb argument only
            // has to be non-null and is not compared with the stored one.
            int pid = getCallingPid();
            if (cb != null && pIdcallBackMap.containsKey(pid)) {
                pIdcallBackMap.remove(pid);
            }
        }

        @Override
        public int StartSync(int iType, int iParentID, int iChildID) throws RemoteException {
            FolderSyncSessionParam FolderSyncParam = new FolderSyncSessionParam();
            int sessionId;
            // The id is read from the new param before launch so it can be mapped to the caller
            // first.
            sessionId = FolderSyncParam.GetSessionID();
            int pId = getCallingPid();
            sessionIdpIdMapping(sessionId, pId);
            switch (iType) {
            // Type 0 resaves the app folders before the hierarchy sync and type 1 syncs the
            // hierarchy alone; any other type returns -1 without launching.
            case 0: // full folder sync
                FolderInfoManager.GetInstance().ResaveAppFolders(2);
                LaunchFolderHierarchySync(FolderSyncParam);
                break;
            case 1: // folder sync
                LaunchFolderHierarchySync(FolderSyncParam);
                break;
            default:
                sessionId = -1;
                break;
            }
            return sessionId;
        }

        @Override
        public int SendMail(String mailbody) throws RemoteException {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(output);
            try {
                // The body is encoded as UTF-8 into a memory buffer; a null body throws
                // NullPointerException here.
                dataOutputStream.write(mailbody.getBytes("UTF-8"));
            } catch (IOException e) {
                e.printStackTrace();
            }

            SendMailParam SendParam = new SendMailParam(SEND_MAIL_METHOD_T.SEND_MAIL_SEND, SEND_DATA_TYPE.SEND_DATA_BUFFER);
            SendParam.SetBufferParam(output);

            int sessionId;
            sessionId = SendParam.GetSessionID();
            int pId = getCallingPid();
            sessionIdpIdMapping(sessionId, pId);

            // The launch result is not checked; the caller gets the id read from the param either
            // way.
            LaunchSendMailSync(SendParam);
            return sessionId;
        }

        @Override
        public int SyncFolder(int Folder_id) throws RemoteException {
            int sessionId = -1;
            // An unknown local folder id returns -1 before any session is created.
            BaseFolder folder = FolderInfoManager.GetInstance().GetFolderByLocalId(Folder_id);
            if (folder == null) {
                return sessionId;
            }
            int folder_type = folder.folder_type;
            EAS_FOLDER_TYPE_T.GetAppTypeFromFolderType(folder_type);
            SyncAppFolder syncFolder = new SyncAppFolder();
            syncFolder.local_folder_id = Folder_id;
            SyncFolderSessionParam SyncFolderParam = new SyncFolderSessionParam(syncFolder);
            int pId = getCallingPid();
            // The pre-launch id is mapped and returned whatever LaunchSyncFolder returns.
            sessionId = SyncFolderParam.GetSessionID();
            sessionIdpIdMapping(sessionId, pId);
            LaunchSyncFolder(SyncFolderParam);
            return sessionId;
        }

        @Override
        public int SmartMail(int smartType, int FolderId, int RecordId, String mailbody) throws RemoteException {
            int pId = getCallingPid();
            // Here the id comes from the launch itself, so mapping happens after launching and a
            // failed launch (-1) is left out of the map.
            int sessionId = LaunchSmartMailOperation(smartType, FolderId, RecordId, mailbody);
            sessionIdpIdMapping(sessionId, pId);
            return sessionId;
        }

        @Override
        public int StartPing() throws RemoteException {
            return LaunchPingSession();
        }

        @Override
        public int MeetingResponse(int nsVal, int scIdVal, int responseVal) throws RemoteException {
            // The value returned by GetAccount is not used here.
            AccountManager.GetInstance().GetAccount();
            MeetingResponseParam param = new MeetingResponseParam(nsVal, scIdVal, responseVal);
            int sessionId = param.GetSessionID();
            int pId = getCallingPid();
            sessionIdpIdMapping(sessionId, pId);
            LaunchMeetingResponse(param);
            return sessionId;
        }

        public int FetchMailBody(int FolderId, int RecordId) throws RemoteException {
            return -1;
        }

        @Override
        public int TestConnection(String server, String domain, String user, String passwd, boolean useSsl, 
                                  boolean proxy, String proxyServer, int proxyPort) throws RemoteException {
            TestConnectionParam param = new TestConnectionParam();
            param.setMDomain(domain);
            param.setMPasswd(passwd);
            param.setMProxy(proxy);
            param.setMProxyPort(proxyPort);
            param.setMProxyServer(proxyServer);
            param.setMServer(server);
            param.setMUser(user);
            param.setMUseSsl(useSsl);
            // The pre-launch id is mapped, but the method returns LaunchTestConnection's result,
            // which is -1 on failure.
            int sessionId = param.GetSessionID();
            int pId = getCallingPid();
            sessionIdpIdMapping(sessionId, pId);
            return LaunchTestConnection(param);
        }

        @Override
        public int Autodiscover(String legacyEmail, String password) throws RemoteException {
            // The pre-launch id is mapped to the caller so HandleAutoDiscoverEvent can find the
            // callback later.
            AutodiscoverSessionParam autodiscoverParam = new AutodiscoverSessionParam(legacyEmail, password);
            int pId = getCallingPid();
            int sessionId = autodiscoverParam.GetSessionID();
            sessionIdpIdMapping(sessionId, pId);
            LaunchAutodiscover(autodiscoverParam);
            return sessionId;
        }

        @Override
        public int RemoveAccount(int accountID) throws RemoteException {
            return LanuchRemoveAccount(accountID);
        }

        // Returns the engine's active-session flag unchanged.
        @Override
        public boolean IsSessionExist() throws RemoteException {
            return easEngineApi.isActiveSessionExist() ? true : false;
        }

        // Returns a long session id; a null query returns -1 without searching.
        @Override
        public long GAL(String queryString, int range, IGalSearchResult searchResultCallback) throws RemoteException {
            int sessionId = -1;
            if (null == queryString) {
                return sessionId;
            }
            // An empty query is swapped for a single space before the search goes out.
            if (queryString.equalsIgnoreCase("")) {
                queryString = " ";
            }
            SearchParam searchParam = new SearchParam(queryString, range);
            sessionId = searchParam.GetSessionID();
            // The callback is stored by session id before the launch, and HandleGalEvent removes
            // it once a result has been reported.
            mSessionidGalcallbackMap.put(sessionId, searchResultCallback);
            LaunchGALSearchSession(searchParam);
            return sessionId;
        }

        @Override
        public void CancelSession(int sessionID) throws RemoteException {
            int pId = getCallingPid();
            // Cancels one session by id; whether the cancel succeeded is not reported back.
            CancelSessionParam cancelSessionParam = new CancelSessionParam(sessionID);
            int sessionId = cancelSessionParam.GetSessionID();
            easEngineApi.LaunchCancelSession(cancelSessionParam);
        }

        @Override
        public int CancelAllSession() throws RemoteException {
            int pId = getCallingPid();
            // The no-argument param cancels everything, and its own id is returned.
            CancelSessionParam cancelSessionParam = new CancelSessionParam();
            int sessionId = cancelSessionParam.GetSessionID();
            easEngineApi.LaunchCancelSession(cancelSessionParam);
            return sessionId;
        }

        @Override
        public int SendLargeMail(ParcelFileDescriptor pfd, int length) throws RemoteException {
            // Wraps the descriptor so closing the stream also closes the descriptor; the cast
            // below holds because AutoCloseInputStream extends FileInputStream.
            InputStream inputMessage = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
            SendMailParam SendParam = new SendMailParam(SEND_MAIL_METHOD_T.SEND_MAIL_SEND, SEND_DATA_TYPE.SEND_DATA_FILE);
            SendParam.SetFileParam((FileInputStream) inputMessage, length);
            int sessionId = SendParam.GetSessionID();
            int pId = getCallingPid();
            sessionIdpIdMapping(sessionId, pId);
            // LaunchSendLargeMailSync closes the stream if the engine refuses it.
            LaunchSendLargeMailSync(SendParam);
            return sessionId;
        }

        @Override
        public int SmartLargeMail(int smartType, int FolderId, int RecordId, ParcelFileDescriptor pfd, int length)
                throws RemoteException {
            int pId = getCallingPid();
            // Maps after launching, as SmartMail does, since the id comes from the launch result.
            int sessionId = LaunchSmartLargeMailOperation(smartType, FolderId, RecordId, pfd, length);
            sessionIdpIdMapping(sessionId, pId);
            return sessionId;
        }

        // Passes App_Type straight to SyncAppSessionParam; syncPIM uses 0 for contacts and 1 for
        // calendar.
        @Override
        public int SyncApp(int App_Type) throws RemoteException {
            SyncAppSessionParam SyncAppParam = new SyncAppSessionParam(App_Type);
            int sessionId = SyncAppParam.GetSessionID();
            int pId = getCallingPid();
            sessionIdpIdMapping(sessionId, pId);
            LaunchSyncApp(SyncAppParam);
            return sessionId;
        }

        @Override
        public int MoveItem(int srcFolderId, int srcRecordId, int dstFolderId) throws RemoteException {
            return 0;
        }

        @Override
        public int SendMeetingRequest(ParcelFileDescriptor pfd, int length) throws RemoteException {
            InputStream inputMessage = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
            // Sends a meeting request from a file stream through the large-mail path, so the
            // stream is closed on a failed launch.
            SendMailParam SendParam = new SendMailParam(SEND_MAIL_METHOD_T.SEND_MEETING_REQUEST, SEND_DATA_TYPE.SEND_DATA_FILE);
            SendParam.SetFileParam((FileInputStream) inputMessage, length);
            int sessionId = SendParam.GetSessionID();
            int pId = getCallingPid();
            sessionIdpIdMapping(sessionId, pId);
            LaunchSendLargeMailSync(SendParam);
            return sessionId;
        }

    };

    /**
     * Every event is first broadcast to the other handlers and turned into a notification, whether
     * or not a callback exists, and is then routed to the owning callback.
     */
    @Override
    public void OnEvent(EasSessionEvent ev) {
        if (null == ev) {
            return;
        }
        int sessionId = ev.m_sessionId;
        int sessionType = EAS_SESSION_STATUS.getSessionType(ev.m_eventType);
        int sessionResult = EAS_SESSION_STATUS.getSessionResult(ev.m_eventType);
        
        EasEventManager eventMgr = EasEventManager.GetInstance();
        // Broadcasting comes before the callback lookup, so other handlers see events even for
        // sessions that have no client.
        eventMgr.broadcastEventToOthers(ev, this);
        
        HandleNotification(ev);

        Object callback = getServiceCallback(ev);
        // With no owning callback the event ends here, and any sessionIdpIdMap entry for it stays
        // in place.
        if (null == callback) {
            return;
        }

        // Autodiscover and GAL events have their own handlers and never reach the status switch
        // below.
        if (EAS_SESSION_TYPE.EAS_SESSION_AUTO_DISCOVER == sessionType) {
            IRemoteServiceCallback cb = (IRemoteServiceCallback) callback;
            HandleAutoDiscoverEvent(cb, ev);
            return;
        } else if (EAS_SESSION_TYPE.EAS_SESSION_GLOBAL_ADDRESS_SEARCH == sessionType) {
            IGalSearchResult GalCallback = (IGalSearchResult) callback;
            HandleGalEvent(GalCallback, ev);
            return;
        }

        // Progress results only forward mail refresh info; each final result reports once through
        // onReportSyncStatus and removes the session's mapping.
        switch (sessionResult) {
        case EAS_SESSION_STATUS_TYPE.EAS_SESSION_START:
        case EAS_SESSION_STATUS_TYPE.EAS_SESSION_INPROGRESS:
        case EAS_SESSION_STATUS_TYPE.EAS_SESSION_PROGRESS_END:
            try {
                // Progress events whose result is not AppRefreshInfo send nothing.
                if (ev.m_result instanceof AppRefreshInfo) {
                    AppRefreshInfo info = (AppRefreshInfo) ev.m_result;
                    ((IRemoteServiceCallback) callback).OnMailRefresh(info.m_type, info.m_folderid, info.m_uid);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            break;
        // Success and conflict both report a status of 0.
        case EAS_SESSION_STATUS_TYPE.EAS_SESSION_SUCCESS:
        case EAS_SESSION_STATUS_TYPE.EAS_SESSION_CONFLICT:
            try {
                ((IRemoteServiceCallback) callback).onReportSyncStatus(sessionId, 0, 0, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            sessionIdpIdMap.remove(sessionId);
            break;
        case EAS_SESSION_STATUS_TYPE.EAS_SESSION_FAILED:
        case EAS_SESSION_STATUS_TYPE.EAS_SESSION_ERROR_SERVER_INTERNAL:
            try {
                ((IRemoteServiceCallback) callback).onReportSyncStatus(sessionId, 0, 99, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            sessionIdpIdMap.remove(sessionId);
            break;
        // A cancelled session sends no report; only its mapping is removed.
        case EAS_SESSION_STATUS_TYPE.EAS_SESSION_ERROR_CANCELED:
            sessionIdpIdMap.remove(sessionId);
            break;
        case EAS_SESSION_STATUS_TYPE.EAS_SESSION_ERROR_CONNECT_ERROR:
            try {
                ((IRemoteServiceCallback) callback).onReportSyncStatus(sessionId, 0, 5, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            sessionIdpIdMap.remove(sessionId);
            break;
        case EAS_SESSION_STATUS_TYPE.EAS_SESSION_ERROR_AUTHENTICATION_ERROR:
            try {
                ((IRemoteServiceCallback) callback).onReportSyncStatus(sessionId, 0, 1, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            sessionIdpIdMap.remove(sessionId);
            break;
        case EAS_SESSION_STATUS_TYPE.EAS_SESSION_ERROR_SSL_ERROR:
            try {
                ((IRemoteServiceCallback) callback).onReportSyncStatus(sessionId, 0, 2, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            sessionIdpIdMap.remove(sessionId);
            break;
        case EAS_SESSION_STATUS_TYPE.EAS_SESSION_ERROR_FOLDER_KEY_INVALID:
        case EAS_SESSION_STATUS_TYPE.EAS_SESSION_ERROR_SYNC_KEY_INVALID:
            try {
                ((IRemoteServiceCallback) callback).onReportSyncStatus(sessionId, 0, 99, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            sessionIdpIdMap.remove(sessionId);
            break;
        case EAS_SESSION_STATUS_TYPE.EAS_SESSION_ERROR_ORIGINAL_RECORD_REMOVED:
            try {
                ((IRemoteServiceCallback) callback).onReportSyncStatus(sessionId, 0, 3, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            sessionIdpIdMap.remove(sessionId);
            break;
        case EAS_SESSION_STATUS_TYPE.EAS_SESSION_ERROR_STORAGE_FULL:
            try {
                ((IRemoteServiceCallback) callback).onReportSyncStatus(sessionId, 0, 9, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            sessionIdpIdMap.remove(sessionId);
            break;

        // Any other result sends nothing and keeps the mapping, so later events for the session
        // can still reach the caller.
        default:

        }

    }

    /**
     * Turns session results into notifications: progress and success clear id 1, plain failures
     * and connect errors post the short-lived error, and SSL, authentication, partnership and
     * storage errors post a lasting notification under id 1, so each replaces the last.
     */
    public void HandleNotification(EasSessionEvent ev) {
        int sessionResult = EAS_SESSION_STATUS.getSessionResult(ev.m_eventType);
        Intent notificationIntent;

        switch (sessionResult) {
        case EAS_SESSION_STATUS_TYPE.EAS_SESSION_START:
        case EAS_SESSION_STATUS_TYPE.EAS_SESSION_INPROGRESS:
        case EAS_SESSION_STATUS_TYPE.EAS_SESSION_PROGRESS_END:
        case EAS_SESSION_STATUS_TYPE.EAS_SESSION_SUCCESS:
        case EAS_SESSION_STATUS_TYPE.EAS_SESSION_CONFLICT:
            clearNotification();
            break;
        // Plain failure and connect errors use the short-lived notification, which removes itself
        // after six seconds.
        case EAS_SESSION_STATUS_TYPE.EAS_SESSION_FAILED:
            showNotification(NOTIFY_TYPE_SYNC_FAILED);
            break;
        case EAS_SESSION_STATUS_TYPE.EAS_SESSION_ERROR_CONNECT_ERROR:
            showNotification(NOTIFY_TYPE_CONNECT_ERROR);
            break;
        // SSL problems post a warning (error flag false) that opens the certificate warning screen
        // with folder id 0.
        case EAS_SESSION_STATUS_TYPE.EAS_SESSION_ERROR_SSL_ERROR:
            notificationIntent = setNotifyIntent(EASIgnoreSSLWarning.class, 0x0000);
            setMoodView(R.drawable.alert_dialog_icon1, R.string.eas_no_validate_server_certificate,
                    notificationIntent, false);
            break;
        // Posted straight under id 1 and not through setMoodView, so the title and ticker use the
        // authentication texts.
        case EAS_SESSION_STATUS_TYPE.EAS_SESSION_ERROR_AUTHENTICATION_ERROR:
            notificationIntent = setNotifyIntent(EASAuthenticationError.class, 0);
            Notification notification = new Notification(R.drawable.alert_dialog_icon,
                    context.getString(R.string.authentication_failed), System.currentTimeMillis());
            // The PendingIntent to launch our activity if the user selects this notification
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Set the info for the views that show in the notification panel.
            notification.setLatestEventInfo(this, context.getString(R.string.changed_corporate_password),
                    context.getString(R.string.authentication_failed), contentIntent);
            mNotificationManager.notify(1, notification);
            break;
        // A folder key error passes 0xFFFF as the folder id to the partnership error screen.
        case EAS_SESSION_STATUS_TYPE.EAS_SESSION_ERROR_FOLDER_KEY_INVALID:
            notificationIntent = setNotifyIntent(EASPartnershipError.class, 0xFFFF);
            setMoodView(R.drawable.alert_dialog_icon, R.string.eas_error_parternship_error, notificationIntent, true);
            break;
        case EAS_SESSION_STATUS_TYPE.EAS_SESSION_ERROR_SYNC_KEY_INVALID:
            // For sync key errors the event's m_result must be a boxed Integer folder id; null
            // would throw NullPointerException and another type ClassCastException.
            int f_id = (Integer) ev.m_result;
            notificationIntent = setNotifyIntent(EASPartnershipError.class, f_id);

            setMoodView(R.drawable.alert_dialog_icon, R.string.eas_error_parternship_error, notificationIntent, true);
            break;
        // Storage full scenario
        case EAS_SESSION_STATUS_TYPE.EAS_SESSION_ERROR_STORAGE_FULL:
            // Storage full reuses the SSL warning screen, with the is_storage_full extra set to
            // true, as an error notification.
            notificationIntent = setNotifyIntent(EASIgnoreSSLWarning.class, 0x0000);
            notificationIntent.putExtra("is_storage_full", true);

            setMoodView(R.drawable.alert_dialog_icon1, R.string.eas_error_storage_full, notificationIntent, true);
            break;
        default:
            break;
        }
    }

    /**
     * Returns the IGalSearchResult for search sessions and the owning process's
     * IRemoteServiceCallback for all others, or null when the session or process is not mapped.
     */
    private Object getServiceCallback(EasSessionEvent ev) {
        int sessionId = ev.m_sessionId;
        int sessionType = EAS_SESSION_STATUS.getSessionType(ev.m_eventType);

        // Search sessions are looked up by session id alone because GAL never records the caller's
        // process id.
        if (sessionType == EAS_SESSION_TYPE.EAS_SESSION_GLOBAL_ADDRESS_SEARCH) {
            if (mSessionidGalcallbackMap.containsKey(sessionId)) {
                return mSessionidGalcallbackMap.get(ev.m_sessionId);
            }
        } else {
            // A session mapped to a process that has since unregistered gets null, so its events
            // are dropped after the broadcast and notification.
            if (sessionIdpIdMap.containsKey(sessionId)) {
                int pId = sessionIdpIdMap.get(sessionId);
                if (pIdcallBackMap.containsKey(pId)) {
                    return pIdcallBackMap.get(pId);
                }
            }
        }
        return null;
    }

    /**
     * Turns a search result into GalEntry objects and calls the callback once per search on
     * success or failure; progress events return early and keep the callback registered.
     */
    private void HandleGalEvent(IGalSearchResult cb, EasSessionEvent ev) {
        if (cb == null || ev == null) {
            return;
        }

        int sessionId = ev.m_sessionId;
        int sessionType = EAS_SESSION_STATUS.getSessionType(ev.m_eventType);
        int sessionResult = EAS_SESSION_STATUS.getSessionResult(ev.m_eventType);
        // OnEvent already routes only search sessions here, so this check only matters for other
        // callers.
        if (sessionType != EAS_SESSION_TYPE.EAS_SESSION_GLOBAL_ADDRESS_SEARCH) {
            return;
        }
        ArrayList<GalEntry> lstGalResult = new ArrayList<GalEntry>();
        GalResults galResult = new GalResults();
        boolean success = true;

        switch (sessionResult) {
        case EAS_SESSION_STATUS_TYPE.EAS_SESSION_SUCCESS:
            galResult = (GalResults) ev.m_result;
            // A success with no result object counts as an empty result, so the callback still
            // gets an empty list and a default total.
            if (galResult == null) {
                galResult = new GalResults();
            }

            for (GalProperties galProperties : galResult.m_lstGalProperties) {
                GalEntry galEntry = new GalEntry();
                galEntry.Alias = galProperties.pAlias;
                galEntry.Company = galProperties.pCompany;
                galEntry.DisplayName = galProperties.pDisplayName;
                galEntry.EmailAddress = galProperties.pEmailAddress;
                galEntry.FirstName = galProperties.pFirstName;
                galEntry.HomePhone = galProperties.pHomePhone;
                galEntry.LastName = galProperties.pLastName;
                galEntry.MobilePhone = galProperties.pMobilePhone;
                galEntry.Office = galProperties.pOffice;
                galEntry.Phone = galProperties.pPhone;
                galEntry.Title = galProperties.pTitle;
                lstGalResult.add(galEntry);
            }
            break;
        // These failures report false with an empty list and the total of a fresh GalResults.
        case EAS_SESSION_STATUS_TYPE.EAS_SESSION_FAILED:
        case EAS_SESSION_STATUS_TYPE.EAS_SESSION_ERROR_CANCELED:
        case EAS_SESSION_STATUS_TYPE.EAS_SESSION_ERROR_CONNECT_ERROR:
            success = false;
            break;

        default:
            // Other results are sorted by their major result: any failure reports false, and
            // anything else returns without a callback.
            if (EAS_SESSION_STATUS.getMajorResult(sessionResult) == EAS_SESSION_STATUS_TYPE.EAS_SESSION_FAILED) {
                success = false; // any other failure, e.g. authentication or server error
                break;
            }
            return;
        }
        try {
            // The callback is told whether it succeeded, given the entries and the total from
            // galResult, and 0 and 100 are passed as the remaining fixed arguments.
            cb.OnGalResult(success, lstGalResult, 0, 100, galResult.m_total);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // The callback is dropped after its one report, so a late event for the same session finds
        // nothing.
        mSessionidGalcallbackMap.remove(sessionId);
    }

    /**
     * Ignores start and progress events, and for any other result reports the raw event type with
     * the domain and server from the Account in m_result, then removes the session's mapping.
     */
    private void HandleAutoDiscoverEvent(IRemoteServiceCallback cb, EasSessionEvent ev) {
        if (cb == null || ev == null) {
            return;
        }

        int sessionId = ev.m_sessionId;
        int sessionType = EAS_SESSION_STATUS.getSessionType(ev.m_eventType);
        int sessionResult = EAS_SESSION_STATUS.getSessionResult(ev.m_eventType);
        if (sessionType != EAS_SESSION_TYPE.EAS_SESSION_AUTO_DISCOVER) {
            return;
        }

        switch (sessionResult) {
        case EAS_SESSION_STATUS_TYPE.EAS_SESSION_START:
        case EAS_SESSION_STATUS_TYPE.EAS_SESSION_INPROGRESS:
        case EAS_SESSION_STATUS_TYPE.EAS_SESSION_PROGRESS_END:
            break;

        default: {

            String domail = null;
            String server = null;
            if (ev.m_result != null) {
                // A non-null m_result must be an Account or the cast throws; a null result reports
                // null for both domain and server.
                Account autodiscoverResult = (Account) ev.m_result;
                domail = autodiscoverResult.domain;
                server = autodiscoverResult.server;
            }
            try {
                cb.AutoConfigStatusReport(ev.m_eventType, domail, server);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            sessionIdpIdMap.remove(sessionId);

        }
            break;
        }
    }

    /**
     * Only removes notification id 1; the short-lived error notification is left to its timer.
     */
    private void clearNotification() {
        mNotificationManager.cancel(1);
    }
    
    /**
     * Builds the intent for a notification screen, always asking it to clear the notification and
     * passing the folder id under PARTERNSHIP_FOLDERID.
     */
    private Intent setNotifyIntent(Class<?> cls, int folderId){
        Intent intent = new Intent(EasService.this, cls);
        intent.putExtra(EXTRA_CLEAR_NOTIFICATION, true);
        intent.putExtra(PARTERNSHIP_FOLDERID, folderId);
        return intent;
    }
    
    /**
     * Posts under id 1 with a title picked by the error flag; with request code 0 and
     * FLAG_UPDATE_CURRENT, a later notification for the same screen class updates the pending
     * intent's extras, so it carries the newest folder id.
     */
    private void setMoodView(int icon, int string, Intent intent, boolean error){
        CharSequence contentTitle;
        if (error) {
            contentTitle = getText(R.string.eas_error_notify);
        } else {
            contentTitle = getText(R.string.eas_warning_notify);
        }
        CharSequence contentText = getString(string);
        // The message text serves as both the ticker and the panel body.
        Notification notification = new Notification(icon, contentText, System.currentTimeMillis());
        // The PendingIntent to launch our activity if the user selects this notification
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Set the info for the views that show in the notification panel.
        notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);
        mNotificationManager.notify(1, notification);
    }

    /**
     * Returns true only when there is an active network, it reports connected and its detailed
     * state is CONNECTED; a missing ConnectivityManager counts as no connection.
     */
    public boolean hasConnectivity() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            NetworkInfo.DetailedState state = info.getDetailedState();
            if (state == NetworkInfo.DetailedState.CONNECTED) {
                return true;
            }
        }
        return false;
    }
}

package com.motorola.motosync.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.SystemClock;

import com.android.email.provider.EmailProvider;
import com.motorola.calendar.Calendar.Events;
import com.motorola.calendar.R;
import com.motorola.motosync.MotoSyncApp;
import com.motorola.motosync.StorageTestSupport;
import com.motorola.motosync.engine.accountmgr.Account;
import com.motorola.motosync.engine.accountmgr.AccountManager;
import com.motorola.motosync.engine.engineapi.EasEngineApi;
import com.motorola.motosync.engine.eventmgr.EasEventManager;
import com.motorola.motosync.engine.foldermgr.FolderInfoManager;
import com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS;
import com.motorola.motosync.engine.sessionmgr.EasSessionEvent;
import com.motorola.motosync.engine.sessionmgr.IEasEventHandler;
import com.motorola.motosync.engine.sessionmgr.SessionManager;
import com.motorola.motosync.setting.EASAuthenticationError;
import com.motorola.motosync.setting.EASIgnoreSSLWarning;
import com.motorola.motosync.setting.EASPartnershipError;

import easserver.EasServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** EasService as Android drives it (bound API, started actions, notifications) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EasServiceTest {
    private EasServer server;
    private Application app;
    /**
     * Session events arrive on engine threads. A blocking queue lets the test thread wait on them
     * with a timeout.
     */
    private final LinkedBlockingQueue<EasSessionEvent> events = new LinkedBlockingQueue<EasSessionEvent>();
    private final IEasEventHandler recorder = events::add;
    private final LinkedBlockingQueue<int[]> statuses = new LinkedBlockingQueue<int[]>();

    // a client's callback: records each status report as {sessionId, status}
    private final IRemoteServiceCallback callback = new IRemoteServiceCallback.Stub() {
        public void OnMailRefresh(int type, int folderId, String uid) {
        }

        // Only session id and status are kept; a and b are ignored.
        public void onReportSyncStatus(int sessionId, int a, int status, int b) {
            statuses.add(new int[] { sessionId, status });
        }

        public void AutoConfigStatusReport(int sessionStatus, String domain, String server) {
        }
    };

    @Before
    public void setUp() throws Exception {
        StorageTestSupport.ResetEngine();
        app = MotoSyncApp.mAppInstance;
        EasService.SetContext(app); // its static context was taken from an earlier test's application
        server = EasServer.Load(new File("stubs/easserver/mailbox.xml"));
        server.Start(0);
        // 0 means saved. The bound calls below need this account.
        assertEquals(0, AccountManager.GetInstance().SaveAccount(account(Account.EAS_ACCOUNT_AUTOSYNC_INTERVAL_MANUAL)));
        EasEventManager.GetInstance().registerBroadcaster(recorder);
    }

    @After
    public void tearDown() throws Exception {
        // Stops the ping first, then waits for sessions, so nothing from this test runs on into
        // the next test's reset.
        EasEngineApi.GetInstance().stopPingSession();
        StorageTestSupport.AwaitSessions();
        EasEventManager.GetInstance().unregisterBroadcaster(recorder);
        server.Stop();
    }

    /**
     * Same credentials as the server expects. The GAL test swaps in a wrong password to be
     * refused.
     */
    private Account account(int interval) {
        return StorageTestSupport.ServerAccount("alice", "secret", server.Port(), interval);
    }

    /**
     * Calls onBind directly and uses the returned binder in process.
     */
    private IEasService bind() {
        ServiceController<EasService> c = Robolectric.buildService(EasService.class).create();
        return IEasService.Stub.asInterface(c.get().onBind(new Intent()));
    }

    /**
     * The action is the service's intent prefix plus this name.
     */
    private static EasService start(String action) {
        return Robolectric.buildService(EasService.class,
                new Intent("com.motorola.motosync.service.intent.action." + action)).create().startCommand(0, 1).get();
    }

    // the status reported to the client for this session
    private int status(int sessionId) throws InterruptedException {
        // Reports for other sessions are taken off the queue and dropped. Each wait is up to 60 s,
        // so a session that never reports fails after 60 s of silence.
        for (int[] s; (s = statuses.poll(60, TimeUnit.SECONDS)) != null;) {
            if (s[0] == sessionId) {
                return s[1];
            }
        }
        throw new AssertionError("no status for session " + sessionId);
    }

    // the result that ended a session of this type
    private int result(int type) throws InterruptedException {
        // Events of other types, and results 0, 1, 2 and 6, are consumed and passed over. The
        // first other result for this type is returned.
        for (EasSessionEvent e; (e = events.poll(60, TimeUnit.SECONDS)) != null;) {
            int r = EAS_SESSION_STATUS.getSessionResult(e.m_eventType);
            if (EAS_SESSION_STATUS.getSessionType(e.m_eventType) == type && r != 0 && r != 1 && r != 2 && r != 6) {
                return r;
            }
        }
        throw new AssertionError("no end of session type " + type);
    }

    private int eventCount(String title) {
        try (Cursor c = app.getContentResolver().query(Events.CONTENT_URI, null, "title=?", new String[] { title }, null)) {
            return c.getCount();
        }
    }

    @Test
    public void boundClientSyncsAndHearsTheStatusOfItsSessions() throws Exception {
        IEasService api = bind();
        api.registerCallback(callback);
        // StartSync returns the session id whose status is then awaited.
        assertEquals(0, status(api.StartSync(1, 0, 0)));
        assertTrue(server.Commands().contains("FolderSync"));
        assertEquals(0, status(api.SyncApp(1)));
        assertEquals(1, eventCount("Lunch with Bob"));
        // Type 7 gets −1 instead of a session id.
        assertEquals(-1, api.StartSync(7, 0, 0));
    }

    @Test
    public void galSearchThroughTheBinderHandsTheEntriesToItsCallback() throws Exception {
        final LinkedBlockingQueue<List<GalEntry>> found = new LinkedBlockingQueue<List<GalEntry>>();
        IGalSearchResult cb = new IGalSearchResult.Stub() {
            public void OnGalResult(boolean success, List<GalEntry> result, int start, int end, int total) {
                found.add(new ArrayList<GalEntry>(result));
            }
        };
        IEasService api = bind();
        // A positive id means the search started; a null query gives −1.
        assertTrue(api.GAL("b", 10, cb) > 0);
        List<GalEntry> entries = found.poll(60, TimeUnit.SECONDS);
        assertEquals(2, entries.size());
        assertEquals("Bob Brown", entries.get(0).DisplayName);
        assertEquals("+1 555 0102", entries.get(0).MobilePhone);
        assertEquals("bert@localhost", entries.get(1).EmailAddress);
        assertEquals(-1, api.GAL(null, 10, cb));
    }

    @Test
    public void testConnectionWithAWrongPasswordReportsTheAuthenticationErrorAndItsScreen() throws Exception {
        IEasService api = bind();
        api.registerCallback(callback);
        // The wrong password ends with status 1 and posts notification 1, which opens
        // EASAuthenticationError.
        assertEquals(1, status(api.TestConnection("localhost", "", "alice", "wrong", false, true, "127.0.0.1",
                server.Port())));
        Intent open = shadowOf(shadowOf(nm()).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(EASAuthenticationError.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(EASAuthenticationError.class, open).setup();
        assertEquals(app.getString(R.string.authentication_failed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Opening the screen clears the notification.
        assertNull(shadowOf(nm()).getNotification(1));

        // The right password then succeeds, so the failed attempt left nothing that blocks it.
        assertEquals(0, status(api.TestConnection("localhost", "", "alice", "secret", false, true, "127.0.0.1",
                server.Port())));
    }

    private NotificationManager nm() {
        return app.getSystemService(NotificationManager.class);
    }

    @Test
    public void scheduleAlarmOfA30MinuteAccountRunsASync() throws Exception {
        // Sets up the email account and the system sync switches that the alarm-driven sync runs
        // under.
        Robolectric.setupContentProvider(EmailProvider.class, EmailProvider.AUTHORITY);
        ContentValues h = new ContentValues();
        h.put("protocol", "eas");
        h.put("address", "localhost");
        long hostAuth = ContentUris.parseId(app.getContentResolver().insert(EmailProvider.HOSTAUTH_URI, h));
        ContentValues a = new ContentValues();
        a.put("emailAddress", "alice@localhost");
        a.put("hostAuthKeyRecv", hostAuth);
        app.getContentResolver().insert(EmailProvider.ACCOUNT_URI, a);
        ContentResolver.setMasterSyncAutomatically(true);
        ContentResolver.setSyncAutomatically(new android.accounts.Account("alice@localhost", "com.android.exchange"),
                "calendarEx", true);

        // saving the account asks the service to arm the schedule alarm; the alarm starts the sync
        assertEquals(0, AccountManager.GetInstance().SaveAccount(account(30)));
        Intent arm;
        do { // (a ping thread left by an earlier test may also ask for its alarm)
            arm = shadowOf(app).getNextStartedService();
        } while (!arm.getAction().endsWith("SET_SCHEDULE_ALARM"));
        Robolectric.buildService(EasService.class, arm).create().startCommand(0, 1);
        Intent fired = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class))
                .getScheduledAlarms()) {
            Intent i = shadowOf(alarm.operation).getSavedIntent();
            if ("com.motorola.motosync.service.intent.action.SCHEDULE_SYNC".equals(i.getAction())) {
                // 30 × 60 × 1000 = 1800000 ms, the interval of account(30). Robolectric's clock
                // does not move on its own, so the difference is exact.
                assertEquals(30 * 60 * 1000, alarm.triggerAtTime - SystemClock.elapsedRealtime());
                fired = i;
            }
        }
        // Null here would mean no SCHEDULE_SYNC alarm was armed.
        Robolectric.buildService(EasService.class, fired).create().startCommand(0, 2);
        assertEquals(3, result(13));
        assertEquals(1, eventCount("Lunch with Bob"));
    }

    @Test
    public void startPingStartsAPingSessionOnlyForAPushAccount() throws Exception {
        IEasService api = bind();
        api.registerCallback(callback);
        assertEquals(0, status(api.StartSync(1, 0, 0)));
        // Lets the sync finish so only START_PING can account for a ping session.
        StorageTestSupport.AwaitSessions();
        // With a manual account START_PING must start no ping.
        start("START_PING");
        assertFalse(SessionManager.GetInstance().isPingSessionExist());

        assertEquals(0, AccountManager.GetInstance().SaveAccount(account(Account.EAS_ACCOUNT_AUTOSYNC_INTERVAL_PUSH)));
        EasEngineApi.GetInstance().stopPingSession(); // the one saving started
        assertFalse(SessionManager.GetInstance().isPingSessionExist());
        start("START_PING");
        assertTrue(SessionManager.GetInstance().isPingSessionExist());
    }

    @Test
    public void rejectedSyncKeyRaisesThePartnershipNotificationWhoseScreenResetsAndSyncsAgain() throws Exception {
        IEasService api = bind();
        api.registerCallback(callback);
        assertEquals(0, status(api.StartSync(1, 0, 0)));
        assertEquals(0, status(api.SyncApp(1)));
        // the server loses this phone's partnership
        int port = server.Port();
        // Reloading the mailbox on the same port keeps the account's address but drops this
        // phone's sync state. The next SyncApp then reports 99.
        server.Stop();
        server = EasServer.Load(new File("stubs/easserver/mailbox.xml"));
        server.Start(port);
        assertEquals(99, status(api.SyncApp(1)));

        Intent open = shadowOf(shadowOf(nm()).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(EASPartnershipError.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(EASPartnershipError.class, open).setup();
        // Opening the screen clears the notification.
        assertNull(shadowOf(nm()).getNotification(1));
        // Confirming must reset and sync again. Idling the main looper runs the click's work.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, result(13));
        assertEquals(1, eventCount("Lunch with Bob"));
        assertEquals(3, server.EventIds("2").size());
    }

    @Test
    public void eachNotificationOpensItsScreenWithItsOwnFolder() throws Exception {
        // Events go straight into OnEvent, with no session behind them.
        EasService service = Robolectric.buildService(EasService.class).create().get();
        // as a sync reports them: the calendar folder's sync key refused, then the folder hierarchy's
        service.OnEvent(new EasSessionEvent(1, 13, 1540, -1));
        service.OnEvent(new EasSessionEvent(2, 13, 1284));
        // Both events use notification 1, and the later one must win.
        Intent open = shadowOf(shadowOf(nm()).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(0xFFFF, open.getIntExtra(EasService.PARTERNSHIP_FOLDERID, 0)); // the whole account
    }

    @Test
    public void savingThePushAccountDuringAPingKeepsPushing() throws Exception {
        IEasService api = bind();
        api.registerCallback(callback);
        assertEquals(0, status(api.StartSync(1, 0, 0)));
        StorageTestSupport.AwaitSessions();
        // Saving as push starts a ping.
        assertEquals(0, AccountManager.GetInstance().SaveAccount(account(Account.EAS_ACCOUNT_AUTOSYNC_INTERVAL_PUSH)));
        assertTrue(SessionManager.GetInstance().isPingSessionExist());
        // saved again while the ping runs, as a changed password is
        assertEquals(0, AccountManager.GetInstance().SaveAccount(account(Account.EAS_ACCOUNT_AUTOSYNC_INTERVAL_PUSH)));
        // Reuses the TimeZone element of an existing event in folder "2".
        server.AddEvent("2", "<TimeZone>" + server.Event(server.EventIds("2").get(0)).get("TimeZone") + "</TimeZone>"
                + "<DTStamp>20261210T100000Z</DTStamp><StartTime>20261218T100000Z</StartTime>"
                + "<EndTime>20261218T110000Z</EndTime><Subject>Pushed</Subject><UID>pushed-1</UID>");
        // Up to 600 × 50 ms, about 30 s. No sync is requested here, so only the running ping can
        // bring the event in.
        for (int i = 0; i < 600 && eventCount("Pushed") == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, eventCount("Pushed"));
    }

    @Test
    public void testConnectionRunsWhileNoAccountIsSetUp() throws Exception {
        // TestConnection must work without any saved account.
        assertEquals(0, EasEngineApi.GetInstance().RemoveAccount(AccountManager.GetInstance().GetAccount().id));
        IEasService api = bind();
        api.registerCallback(callback);
        assertEquals(0, status(api.TestConnection("localhost", "", "alice", "secret", false, true, "127.0.0.1",
                server.Port())));
    }

    @Test
    public void anEmptyServerNameEndsAsAConnectErrorAndLeavesNoSessionBehind() throws Exception {
        IEasService api = bind();
        api.registerCallback(callback);
        // An empty server name with no port ends in status 5.
        assertEquals(5, status(api.TestConnection("", "", "alice", "secret", false, false, null, 0)));
        StorageTestSupport.AwaitSessions();
        // RemoveAccount returning 0 after the sessions end shows the failed test left none behind.
        assertEquals(0, api.RemoveAccount(AccountManager.GetInstance().GetAccount().id));
    }

    @Test
    public void largeMailHandedOverAsAFileIsSent() throws Exception {
        // The file is deleted only if every check passes.
        File mail = File.createTempFile("mail", ".eml");
        Files.write(mail.toPath(), "To: bob@localhost\r\nSubject: Report\r\n\r\nAttached.\r\n".getBytes());
        IEasService api = bind();
        api.registerCallback(callback);
        assertEquals(0, status(api.StartSync(1, 0, 0))); // provisioned: the file is read once
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(mail, ParcelFileDescriptor.MODE_READ_ONLY);
        // The length is passed as a byte count, narrowed to int.
        assertEquals(0, status(api.SendLargeMail(pfd, (int) mail.length())));
        assertTrue(server.SentMail().get(0).contains("Subject: Report"));
        mail.delete();
    }

    @Test
    public void sslWarningScreenLetsTheAccountIgnoreTheCertificateButNotWhenStorageIsFull() throws Exception {
        // With storage full, confirming must not set ignore_ssl_warning. Without the flag, the
        // same button sets it.
        Intent full = new Intent(app, EASIgnoreSSLWarning.class).putExtra("is_storage_full", true);
        Robolectric.buildActivity(EASIgnoreSSLWarning.class, full).setup();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.eas_error_storage_full), shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AccountManager.GetInstance().GetAccount().ignore_ssl_warning);

        Robolectric.buildActivity(EASIgnoreSSLWarning.class, new Intent(app, EASIgnoreSSLWarning.class)).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AccountManager.GetInstance().GetAccount().ignore_ssl_warning);
    }

    @Test
    public void syncAdapterStartSyncRunsACalendarSync() throws Exception {
        ServiceController<CalendarSyncAdapterService> c = Robolectric.buildService(CalendarSyncAdapterService.class)
                .create();
        // The adapter is bound with the SyncAdapter action.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(c.get().onBind(new Intent("android.content.SyncAdapter")));
        final List<SyncResult> finished = new ArrayList<SyncResult>();
        adapter.startSync(new ISyncContext.Stub() {
            public void sendHeartbeat() {
            }

            public void onFinished(SyncResult result) throws RemoteException {
                finished.add(result);
            }
        }, "calendarEx", new android.accounts.Account("alice@localhost", "com.android.exchange"), new Bundle());
        // onFinished has already been called once when startSync returns. The sync itself may
        // still run, hence the wait before counting events.
        assertEquals(1, finished.size());
        StorageTestSupport.AwaitSessions();
        assertEquals(1, eventCount("Lunch with Bob"));
    }

    @Test
    public void mailWithAccentsIsSentAsWritten() throws Exception {
        IEasService api = bind();
        api.registerCallback(callback);
        assertEquals(0, status(api.StartSync(1, 0, 0)));
        assertEquals(0, status(api.SyncApp(1)));
        // The non-ASCII letters must reach the server unchanged through both SendMail and
        // SmartMail.
        String mail = "To: bob@localhost\r\nSubject: Hi\r\n\r\nÀ bientôt, Zoë\r\n";
        assertEquals(0, status(api.SendMail(mail)));
        int event;
        try (Cursor c = app.getContentResolver().query(Events.CONTENT_URI, new String[] { "_id" }, "title=?",
                new String[] { "Lunch with Bob" }, null)) {
            c.moveToFirst();
            event = c.getInt(0);
        }
        // SmartMail is given the first folder's local id and the event's _id.
        int folder = FolderInfoManager.GetInstance().GetFolderList().getFirst().local_folder_id;
        assertEquals(0, status(api.SmartMail(1, folder, event, mail)));
        assertTrue(server.SentMail().get(0).contains("À bientôt, Zoë"));
        assertTrue(server.SentMail().get(1).contains("À bientôt, Zoë"));
    }

    @Test
    public void galSearchThatIsRefusedOrCannotReachTheServerReportsNoSuccess() throws Exception {
        final LinkedBlockingQueue<Boolean> told = new LinkedBlockingQueue<Boolean>();
        IGalSearchResult cb = new IGalSearchResult.Stub() {
            public void OnGalResult(boolean success, List<GalEntry> result, int start, int end, int total) {
                told.add(success);
            }
        };
        Account refused = StorageTestSupport.ServerAccount("alice", "wrong", server.Port(), Account.EAS_ACCOUNT_AUTOSYNC_INTERVAL_MANUAL);
        assertEquals(0, AccountManager.GetInstance().SaveAccount(refused));
        // Even against a refusing server the call returns an id. Failure comes only through the
        // callback, as success false.
        assertTrue(bind().GAL("b", 10, cb) > 0);
        assertEquals(Boolean.FALSE, told.poll(60, TimeUnit.SECONDS)); // the server refuses the password
        server.Stop(); // the account's port is left closed
        server = EasServer.Load(new File("stubs/easserver/mailbox.xml"));
        // The new server takes any port, so nothing listens on the account's port.
        server.Start(0);
        assertTrue(bind().GAL("b", 10, cb) > 0);
        assertEquals(Boolean.FALSE, told.poll(60, TimeUnit.SECONDS));
    }
}

package com.motorola.motosync.engine.engineapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.motorola.calendar.Calendar.Attendees;
import com.motorola.calendar.Calendar.Calendars;
import com.motorola.calendar.Calendar.Events;
import com.motorola.calendar.Calendar.Reminders;
import com.motorola.motosync.MotoSyncApp;
import com.motorola.motosync.StorageTestSupport;
import com.motorola.motosync.adapter.events.AndroidEasEventHandler;
import com.motorola.motosync.adapter.nativeapps.NativeCalendar;
import com.motorola.motosync.engine.accountmgr.Account;
import com.motorola.motosync.engine.accountmgr.AccountManager;
import com.motorola.motosync.engine.changemgr.ChangeInfo;
import com.motorola.motosync.engine.connectionmgr.ConnectionManager;
import com.motorola.motosync.engine.eventmgr.EasEventManager;
import com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS;
import com.motorola.motosync.engine.sessionmgr.EasSessionEvent;
import com.motorola.motosync.engine.sessionmgr.IEasEventHandler;
import com.motorola.motosync.service.EasService;

import easserver.EasServer;
import easserver.Wbxml.Node;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The engine's sessions, launched as the app launches them, against the stand-in Exchange server. */
@RunWith(RobolectricTestRunner.class)
public class EasEngineApiTest {
    private EasServer server;
    private EasService service;
    private ContentResolver cr;
    private final LinkedBlockingQueue<EasSessionEvent> events = new LinkedBlockingQueue<EasSessionEvent>();
    /**
     * Every session event is recorded in order. The queue is thread-safe, so events posted by
     * session threads reach the test thread.
     */
    private final IEasEventHandler recorder = events::add;

    @Before
    public void setUp() throws Exception {
        StorageTestSupport.ResetEngine();
        // The mailbox is loaded anew each test, so server-side edits from one test do not reach
        // the next.
        server = EasServer.Load(new File("stubs/easserver/mailbox.xml"));
        // Port 0 takes any free port; the account and test connection read it back through Port().
        server.Start(0);
        cr = MotoSyncApp.mAppInstance.getContentResolver();
        assertEquals(0, AccountManager.GetInstance().SaveAccount(account("secret")));
        service = Robolectric.buildService(EasService.class).create().get();
        // EasEventManager is not among the reset singletons. Without the unregister in tearDown,
        // this recorder would keep collecting events in later tests.
        EasEventManager.GetInstance().registerBroadcaster(recorder);
    }

    @After
    public void tearDown() throws Exception {
        // Ping is stopped, then running sessions are waited for, and only then is the server
        // stopped under them.
        EasEngineApi.GetInstance().stopPingSession();
        StorageTestSupport.AwaitSessions();
        EasEventManager.GetInstance().unregisterBroadcaster(recorder);
        server.Stop();
    }

    private Account account(String password) {
        return StorageTestSupport.ServerAccount("alice", password, server.Port(), Account.EAS_ACCOUNT_AUTOSYNC_INTERVAL_MANUAL);
    }

    // the result of the final event of a session of this type (and id, unless -1)
    private int result(int type, int id) throws InterruptedException {
        // One minute covers all polls together. Once it is spent, poll returns null and the
        // AssertionError follows.
        long end = System.currentTimeMillis() + 60000;
        for (EasSessionEvent e; (e = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
            int r = EAS_SESSION_STATUS.getSessionResult(e.m_eventType);
            // Results 0, 1, 2 and 6 are passed over as not final. Events of other sessions are
            // taken off the queue and lost.
            if ((id < 0 || e.m_sessionId == id) && EAS_SESSION_STATUS.getSessionType(e.m_eventType) == type
                    && r != 0 && r != 1 && r != 2 && r != 6) {
                // This keeps the final event's payload, e.g. the Account Autodiscover found.
                lastResult = e.m_result;
                return r;
            }
        }
        throw new AssertionError("no end of session type " + type);
    }

    private Object lastResult;

    private int manualSync() throws InterruptedException {
        StorageTestSupport.AwaitSessions(); // the last session's end is told before it leaves the running list
        ManualSyncSessionParam p = new ManualSyncSessionParam(2);
        p.SetEventListner(AndroidEasEventHandler.GetInstance());
        assertEquals(0, EasEngineApi.GetInstance().LaunchManualSync(p));
        // Result 3 is what each successful session returns here; 772 is what the wrong-password
        // test expects.
        return result(13, p.GetSessionID());
    }

    private List<String> column(Uri uri, String col, String sel, String... args) {
        List<String> l = new ArrayList<String>();
        Cursor c = cr.query(uri, new String[] { col }, sel, args, null);
        while (c.moveToNext()) {
            l.add(c.getString(0));
        }
        c.close();
        return l;
    }

    private String eventId(String title) {
        List<String> ids = column(Events.CONTENT_URI, "_id", "title=?", title);
        // Null if no event has the title, otherwise the first match only.
        return ids.isEmpty() ? null : ids.get(0);
    }

    private String serverId(String subject) {
        for (String id : server.EventIds("2")) {
            if (subject.equals(server.Event(id).get("Subject"))) {
                return id;
            }
        }
        return null;
    }

    @Test
    public void manualSyncsBringServerEventsAndExchangeChangesBothWays() throws Exception {
        assertEquals(3, manualSync());
        assertTrue(server.Commands().contains("Provision"));
        String review = eventId("Project review");
        assertNotNull(review);
        assertTrue(column(Events.CONTENT_URI, "rrule", "_id=?", review).get(0).contains("FREQ=WEEKLY"));
        assertEquals("[bob@localhost, carol@localhost]",
                column(Attendees.CONTENT_URI, "attendeeEmail", "event_id=? and attendeeEmail<>?", review, "alice@localhost").toString());
        assertEquals("[15]", column(Reminders.CONTENT_URI, "minutes", "event_id=?", review).toString());
        // The moved occurrence points at the series by its _id.
        assertEquals("[" + review + "]", column(Events.CONTENT_URI, "originalEvent", "title=?", "Project review (moved)").toString());
        assertEquals("[30]", column(Reminders.CONTENT_URI, "minutes", "event_id=?", eventId("Lunch with Bob")).toString());
        assertNotNull(eventId("Company holiday"));

        // server-side change and delete reach the phone
        server.ChangeEvent(serverId("Lunch with Bob"), "<Subject>Lunch with Bob and Carol</Subject>");
        server.DeleteEvent(serverId("Company holiday"));
        assertEquals(3, manualSync());
        assertNull(eventId("Lunch with Bob"));
        assertNotNull(eventId("Lunch with Bob and Carol"));
        assertNull(eventId("Company holiday"));

        // phone-side add, change and delete reach the server
        ContentValues v = new ContentValues();
        v.put("calendar_id", column(Calendars.CONTENT_URI, "_id", "_sync_account=?", "alice@localhost").get(0));
        v.put("title", "Dentist");
        v.put("dtstart", Instant.parse("2026-12-12T09:00:00Z").toEpochMilli());
        v.put("dtend", Instant.parse("2026-12-12T10:00:00Z").toEpochMilli());
        v.put("eventTimezone", "UTC");
        cr.insert(Events.CONTENT_URI, v);
        v.clear();
        v.put("title", "Lunch moved");
        assertEquals(1, cr.update(Uri.withAppendedPath(Events.CONTENT_URI, eventId("Lunch with Bob and Carol")), v, null, null));
        assertEquals(1, cr.delete(Uri.withAppendedPath(Events.CONTENT_URI, review), null, null));
        assertEquals(3, manualSync());
        assertNotNull(serverId("Dentist"));
        assertEquals("20261212T090000Z", server.Event(serverId("Dentist")).get("StartTime"));
        assertNotNull(serverId("Lunch moved"));
        assertNull(serverId("Project review"));
        // After the add, rename and delete, only Dentist and Lunch moved remain.
        assertEquals(2, server.EventIds("2").size());
    }

    @Test
    public void anExceptionWithoutBusyStatusIsAsBusyAsItsSeries() throws Exception {
        assertEquals(3, manualSync());
        // the series is BusyStatus 2, its moved occurrence names none: transparency 0 (busy), not free
        assertEquals("[0]", column(Events.CONTENT_URI, "transparency", "title=?", "Project review (moved)").toString());
    }

    @Test
    public void anOccurrenceDeletedOnThePhoneReachesTheServer() throws Exception {
        assertEquals(3, manualSync());
        LinkedList<ChangeInfo> changes = new LinkedList<ChangeInfo>();
        assertEquals(0, NativeCalendar.GetInstance().GetChanges(3, changes));
        assertTrue(changes.isEmpty()); // the sync's own exception rows are nothing to send
        // as the calendar cancels one occurrence: an exception row of the series
        String review = eventId("Project review");
        long at = Instant.parse("2027-01-04T15:00:00Z").toEpochMilli();
        ContentValues v = new ContentValues();
        v.put("calendar_id", column(Calendars.CONTENT_URI, "_id", "_sync_account=?", "alice@localhost").get(0));
        v.put("title", "Project review");
        v.put("dtstart", at);
        v.put("dtend", at + 3600000);
        v.put("eventTimezone", "UTC");
        // The exception row names its series by _sync_id, not _id. eventStatus 2 marks the
        // instance cancelled.
        v.put("originalEvent", column(Events.CONTENT_URI, "_sync_id", "_id=?", review).get(0));
        // The instance time equals its start, 15:00Z on 4 January 2027. The server must list that
        // as the deleted Exception_StartTime.
        v.put("originalInstanceTime", at);
        v.put("eventStatus", 2);
        cr.insert(Events.CONTENT_URI, v);
        assertEquals(3, manualSync());
        List<String> deleted = new ArrayList<String>();
        for (Node x : server.Event(serverId("Project review")).kid("Exceptions").kids) {
            if ("1".equals(x.get("Exception_IsDeleted"))) {
                deleted.add(x.get("Exception_StartTime"));
            }
        }
        assertTrue(deleted.toString(), deleted.contains("20270104T150000Z"));
    }

    @Test
    public void pingAfterTheFirstSyncReportsAServerChangeAndSyncsThatFolder() throws Exception {
        assertEquals(3, manualSync());
        PingSessionParam p = new PingSessionParam();
        p.SetEventListner(AndroidEasEventHandler.GetInstance());
        assertEquals(0, EasEngineApi.GetInstance().launchPingSession(p));
        // The pushed event borrows an existing event's TimeZone, so its zone is one the server
        // already sends.
        server.AddEvent("2", "<TimeZone>" + server.Event(server.EventIds("2").get(0)).get("TimeZone") + "</TimeZone>"
                + "<DTStamp>20261210T100000Z</DTStamp><StartTime>20261218T100000Z</StartTime><EndTime>20261218T110000Z</EndTime>"
                + "<Subject>Pushed</Subject><UID>pushed-1</UID>");
        // -1 takes any session id, as the folder sync comes from the ping rather than a launched
        // param.
        assertEquals(3, result(5, -1));
        assertNotNull(eventId("Pushed"));
        assertTrue(server.Commands().contains("Ping"));
    }

    // as the account settings screen tests the connection, through EasService
    private int testConnection(String password) throws InterruptedException {
        TestConnectionParam t = new TestConnectionParam();
        t.setMServer("localhost");
        t.setMDomain("");
        t.setMUser("alice");
        t.setMPasswd(password);
        t.setMProxy(true);
        t.setMProxyServer("127.0.0.1");
        t.setMProxyPort(server.Port());
        // LaunchTestConnection returns the session id whose end is awaited.
        return result(15, service.LaunchTestConnection(t));
    }

    @Test
    public void wrongPasswordEndsInAuthenticationErrorAndTestConnectionTellsIt() throws Exception {
        assertEquals(3, testConnection("secret"));
        assertEquals(772, testConnection("wrong"));

        // The wrong password is now saved in the account, so the sync fails the same way.
        assertEquals(0, AccountManager.GetInstance().SaveAccount(account("wrong")));
        assertEquals(772, manualSync());
        // A failed sync leaves the calendar without events.
        assertTrue(column(Events.CONTENT_URI, "_id", null).isEmpty());
    }

    @Test
    public void autodiscoverFindsTheServerOfTheAddress() throws Exception {
        // Autodiscover asks https://<domain of the address>:443 only: a server there with a key for localhost
        File ks = File.createTempFile("localhost", ".p12");
        // createTempFile leaves an empty file, which keytool refuses as a keystore. Deleting it
        // lets keytool create the file at that path.
        ks.delete();
        Process k = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "localhost",
                "-keyalg", "EC", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2", "-storetype",
                "PKCS12", "-keystore", ks.getPath(), "-storepass", "secret12").inheritIO().start();
        // A nonzero exit means no keystore was written, and the load below would fail.
        assertEquals(0, k.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(ks), "secret12".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "secret12".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        EasServer https = EasServer.Load(new File("stubs/easserver/mailbox.xml"));
        // Port 443 is fixed, as Autodiscover asks nowhere else; the test fails if it cannot bind
        // it.
        https.StartHttps(443, ssl);
        // the phone trusts that key, as a user installs a company's certificate
        SchemeRegistry schemes = ConnectionManager.GetInstance().getHttpClient().getConnectionManager().getSchemeRegistry();
        // register returns the https scheme it replaces. That scheme is put back in finally, so
        // later tests do not trust this key.
        Scheme was = schemes.register(new Scheme("https", new SSLSocketFactory(store), 443));
        try {
            AutodiscoverSessionParam p = new AutodiscoverSessionParam("alice@localhost", "secret");
            assertEquals(3, result(19, service.LaunchAutodiscover(p)));
            assertEquals("localhost", ((Account) lastResult).server);
            // Only the Autodiscover command reached the https server.
            assertEquals("[Autodiscover]", https.Commands().toString());
        } finally {
            schemes.register(was);
            https.Stop();
            ks.delete();
        }
    }

    @Test
    public void removeAccountClearsTheAccountAndItsCalendar() throws Exception {
        assertEquals(3, manualSync());
        assertFalse(column(Events.CONTENT_URI, "_id", null).isEmpty());
        Account ac = new Account();
        AccountManager.GetInstance().GetAccount(ac);
        assertEquals(0, EasEngineApi.GetInstance().RemoveAccount(ac.id));
        assertTrue(column(Calendars.CONTENT_URI, "_id", "_sync_account=?", "alice@localhost").isEmpty());
        assertTrue(column(Events.CONTENT_URI, "_id", null).isEmpty());
        Account after = new Account();
        AccountManager.GetInstance().GetAccount(after);
        assertFalse(after.IsSettingValid());
        // The folder hierarchy sync key goes back to "0" with the account.
        assertEquals("0", AccountManager.GetInstance().GetFolderHierarchySyncKey());
    }
}

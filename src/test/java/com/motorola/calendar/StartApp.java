package com.motorola.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.format.Time;

import com.android.email.provider.EmailProvider;
import com.motorola.motosync.engine.accountmgr.Account;
import com.motorola.motosync.engine.accountmgr.AccountManager;
import com.motorola.motosync.engine.engineapi.EasEngineApi;
import com.motorola.motosync.engine.logger.EasLogInfo;
import com.motorola.motosync.engine.logger.EasLogManager;

import easserver.EasServer;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

/**
 * The app's start under Robolectric, its host here (README, "Start"):
 *   mvn -B -o test -Dtest=StartApp -Dmailbox=stubs/easserver/mailbox.xml
 * Only the host's part: the stand-in Exchange server with the mailbox of that file on this machine,
 * the e-mail app's Exchange account pointing at it and the launcher's start of LaunchActivity; then it
 * waits for the sync and prints what the app did.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The mailbox comes from -Dmailbox and defaults to the file named in the class comment.
        File file = new File(System.getProperty("mailbox", "stubs/easserver/mailbox.xml"));
        // The root element's attributes give the account, while the server loads the same file.
        Element box = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        EasServer server = EasServer.Load(file);
        // LaunchActivity's import gives the engine a plain http account: port 80 of the account's server
        server.Start(80);
        System.out.println("Exchange stand-in: mailbox " + file + " of " + box.getAttribute("user")
                + " at localhost:80");

        Application app = RuntimeEnvironment.getApplication();
        ContentResolver cr = app.getContentResolver();
        // The provider has to exist before the inserts below.
        Robolectric.setupContentProvider(EmailProvider.class, EmailProvider.AUTHORITY);
        ContentValues h = new ContentValues();
        h.put("protocol", "eas");
        h.put("address", "localhost");
        h.put("port", 80);
        h.put("flags", 0);
        // The credentials match the mailbox's own, so the server takes the login.
        h.put("login", box.getAttribute("user"));
        h.put("password", box.getAttribute("password"));
        h.put("domain", box.getAttribute("domain"));
        // One hostauth row serves both receiving and sending.
        long hostAuth = ContentUris.parseId(cr.insert(EmailProvider.HOSTAUTH_URI, h));
        ContentValues a = new ContentValues();
        a.put("emailAddress", box.getAttribute("email"));
        a.put("syncInterval", 15);
        a.put("hostAuthKeyRecv", hostAuth);
        a.put("hostAuthKeySend", hostAuth);
        cr.insert(EmailProvider.ACCOUNT_URI, a);

        // as the launcher starts it
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, LaunchActivity.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, main).setup().get();
        // This is null when LaunchActivity forwarded nowhere.
        Intent next = shadowOf(launch).getNextStartedActivity();

        // The sync is polled every 100 ms, at most 1200 times, which is 120 s; after that it
        // prints whatever state it finds.
        for (int i = 0; i < 1200 && EasEngineApi.GetInstance().isActiveSessionExist(); i++) {
            Thread.sleep(100);
        }

        Account acc = new Account();
        AccountManager.GetInstance().GetDbAccount(acc);
        System.out.println("LaunchActivity imported: " + acc.email_address + " user " + acc.user + " on "
                + acc.server + (acc.ssl ? " (ssl)" : "") + ", sync every " + acc.autosync_interval + " min");
        System.out.println("LaunchActivity forwarded to: "
                + (next == null ? "nothing" : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction()));
        EasLogInfo log = EasLogManager.GetInstance().getSyncStatus();
        System.out.println("sync of " + log.startTime + " - " + log.endTime + ": result " + log.result
                + (log.detailInfo == null ? "" : ", " + log.detailInfo.replace('\n', ' ')));
        System.out.println("server received: " + server.Commands());

        // Calendar here is this package's class, since java.util.Calendar is not imported.
        Cursor c = cr.query(Calendar.Events.CONTENT_URI,
                new String[] { "title", "dtstart", "dtend", "eventLocation", "rrule", "allDay", "originalInstanceTime", "eventStatus" }, null, null, "dtstart");
        System.out.println("events in calendarEx: " + c.getCount());
        while (c.moveToNext()) {
            String line = "  " + Utc(c.getLong(1)) + " - " + Utc(c.getLong(2)) + " UTC  " + c.getString(0)
                    + (c.getString(3) != null ? " @ " + c.getString(3) : "") + (c.getString(4) != null ? "  " + c.getString(4) : "")
                    + (c.getInt(5) != 0 ? "  (all day)" : "");
            // A nonzero originalInstanceTime marks a row for one occurrence; eventStatus 2 prints
            // as cancelling it, any other status as replacing it.
            if (c.getLong(6) != 0) {
                line += "  (" + (c.getInt(7) == 2 ? "cancels" : "replaces") + " the occurrence of " + Utc(c.getLong(6)) + ")";
            }
            System.out.println(line);
        }
        c.close();
        server.Stop();
    }

    private static String Utc(long millis) {
        // Times print in UTC, so the output does not depend on the machine's zone.
        Time t = new Time("UTC");
        t.set(millis);
        return t.format("%Y-%m-%d %H:%M");
    }
}

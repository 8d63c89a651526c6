package com.motorola.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.email.provider.EmailProvider;
import com.motorola.motosync.StorageTestSupport;
import com.motorola.motosync.engine.accountmgr.Account;
import com.motorola.motosync.engine.accountmgr.AccountManager;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private ContentResolver cr;

    @Before
    public void setUp() throws Exception {
        // stored() reads the engine's account, so the engine is reset here to keep one test's
        // import out of the next.
        StorageTestSupport.ResetEngine();
        // The singleton is cleared so getInstance() builds a new observer on this test's resolver;
        // otherwise deletes made through cr would never reach it.
        Field f = EmailAccountObserver.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null); // its observer is registered on an earlier test's resolver
        // The provider is registered before cr is taken and before any insert goes through it.
        Robolectric.setupContentProvider(EmailProvider.class, EmailProvider.AUTHORITY);
        cr = RuntimeEnvironment.getApplication().getContentResolver();
    }

    // an Exchange ("eas") account of the e-mail app; returns its hostauth row
    private Uri addEmailAccount(String host, String password) {
        ContentValues h = new ContentValues();
        h.put("protocol", "eas");
        h.put("address", host);
        h.put("port", 80);
        h.put("flags", 0);
        h.put("login", "alice");
        h.put("password", password);
        h.put("domain", "corp");
        Uri hostAuth = cr.insert(EmailProvider.HOSTAUTH_URI, h);
        ContentValues a = new ContentValues();
        a.put("emailAddress", "alice@localhost");
        a.put("syncInterval", 30);
        a.put("hostAuthKeyRecv", ContentUris.parseId(hostAuth));
        a.put("hostAuthKeySend", ContentUris.parseId(hostAuth));
        cr.insert(EmailProvider.ACCOUNT_URI, a);
        return hostAuth;
    }

    // starts LaunchActivity with this action, lets the sync it started end; returns the intent it started
    private static Intent launch(String action) throws InterruptedException {
        Activity a = Robolectric.buildActivity(LaunchActivity.class, new Intent(action)).setup().get();
        // The sync runs off the main thread; asserting on the stored account before it ends would
        // race with it.
        StorageTestSupport.AwaitSessions();
        // This is null when LaunchActivity started nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    private static Account stored() {
        Account a = new Account();
        AccountManager.GetInstance().GetDbAccount(a);
        return a;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void importsUpdatesReplacesAndRemovesTheEmailAppsAccount() throws Exception {
        Uri hostAuth = addEmailAccount("localhost", "secret");
        Intent next = launch(Intent.ACTION_MAIN);
        // With no "startView" preference, the launch forwards to the default start view.
        assertEquals(CalendarPreferenceActivity.DEFAULT_START_VIEW, next.getComponent().getClassName());
        Account acc = stored();
        assertTrue(acc.IsSettingValid());
        assertEquals("alice@localhost", acc.email_address);
        assertEquals("localhost", acc.server);
        assertEquals("alice", acc.user);
        assertEquals("secret", acc.password);
        // The id is kept to show that later imports update this row rather than add a new one.
        int id = acc.id;

        ContentValues v = new ContentValues();
        v.put("password", "changed");
        cr.update(hostAuth, v, null, null);
        // commit() writes synchronously, so the next launch reads the new start view.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("startView", AgendaActivity.class.getName()).commit();
        assertEquals(AgendaActivity.class.getName(), launch(Intent.ACTION_MAIN).getComponent().getClassName());
        assertEquals("changed", stored().password);
        assertEquals(id, stored().id);

        // v still holds the changed password, so only the address differs from the stored account.
        v.put("address", "mail.example.invalid");
        cr.update(hostAuth, v, null, null);
        launch(Intent.ACTION_MAIN);
        assertEquals("mail.example.invalid", stored().server);
        // A server change is reported with a toast.
        assertEquals(string(R.string.account_changed), ShadowToast.getTextOfLatestToast());

        EmailAccountObserver.getInstance().unregisterContentObserver(); // LaunchActivity's own check
        // With the observer gone, the delete is seen only when LaunchActivity starts next.
        cr.delete(EmailProvider.ACCOUNT_URI, null, null);
        // Once the e-mail account is gone, nothing is started.
        assertNull(launch(Intent.ACTION_MAIN));
        assertFalse(stored().IsSettingValid());
        assertEquals(string(R.string.account_removed_delete_events), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void returningFromAddingAnAccountImportsItAndForwards() throws Exception {
        ActivityController<LaunchActivity> c = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        // Without an e-mail account, the first launch forwards nowhere.
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        // The account appears while the activity is paused, so the import has to happen on resume.
        c.pause();
        addEmailAccount("localhost", "secret");
        c.resume();
        StorageTestSupport.AwaitSessions();
        assertEquals(CalendarPreferenceActivity.DEFAULT_START_VIEW,
                shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("alice@localhost", stored().email_address);
    }

    @Test
    public void galEntryForwardsToTheGalAndClosesCalendarScreens() throws Exception {
        addEmailAccount("localhost", "secret");
        // A calendar screen is opened first, to check that the GAL entry finishes it.
        Activity month = Robolectric.buildActivity(MonthActivity.class).setup().get();
        Intent next = launch(LaunchActivity.ACTION_START_GAL);
        assertEquals(LaunchActivity.ACTION_LAUNCH_GAL, next.getAction());
        assertTrue(month.isFinishing());
        assertTrue(stored().IsSettingValid());
    }

    @Test
    public void observerRemovesTheAccountAndClosesTheScreenWhenTheEmailAccountGoes() throws Exception {
        addEmailAccount("localhost", "secret");
        launch(Intent.ACTION_MAIN);
        Activity month = Robolectric.buildActivity(MonthActivity.class).setup().get();
        cr.delete(EmailProvider.ACCOUNT_URI, null, null);
        // The observer's change callback is posted to the main looper, and idling runs it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(stored().IsSettingValid());
        assertTrue(month.isFinishing());
    }

    @Test
    public void anAccountWithoutAStoredPasswordStillForwards() throws Exception {
        // The hostauth row gets no stored password.
        addEmailAccount("localhost", null);
        launch(Intent.ACTION_MAIN);
        // The second launch starts with the account the first one imported.
        assertEquals(CalendarPreferenceActivity.DEFAULT_START_VIEW, launch(Intent.ACTION_MAIN).getComponent().getClassName());
    }
}

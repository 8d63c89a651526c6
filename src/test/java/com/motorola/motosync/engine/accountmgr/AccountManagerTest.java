package com.motorola.motosync.engine.accountmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.motorola.calendar.Calendar.Calendars;
import com.motorola.calendar.Calendar.Events;
import com.motorola.motosync.MotoSyncApp;
import com.motorola.motosync.StorageTestSupport;
import com.motorola.motosync.provider.AccountContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
    private ContentResolver cr;

    @Before
    public void setUp() throws Exception {
        // Each test then gets AccountManager and the providers built on its own application.
        StorageTestSupport.ResetEngine();
        cr = MotoSyncApp.mAppInstance.getContentResolver();
    }

    private static Account NewAccount() {
        Account ac = new Account();
        ac.server = "localhost";
        ac.domain = "corp";
        ac.user = "me";
        ac.password = "s3cret";
        ac.email_address = "me@example.com";
        ac.ssl = false;
        ac.useProxy = true;
        ac.proxyServer = "127.0.0.1";
        ac.proxyPort = 8080;
        ac.sync_calendar = true;
        ac.sync_email = false;
        ac.autosync_interval = Account.EAS_ACCOUNT_AUTOSYNC_INTERVAL_MANUAL;
        ac.past_calendar_period = Account.EAS_ACCOUNT_SYNC_CALENDAR_PAST_3_MONTHS;
        return ac;
    }

    private int CalendarsOf(String email) {
        Cursor c = cr.query(Calendars.CONTENT_URI, new String[] { "_id" }, "_sync_account=?",
                new String[] { email }, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void savedAccountLoadsBackWithItsSettingsAndIsStoredWithAnEncryptedPassword() {
        String[] cols = { "server", "user", "password", "email_address" };
        // no account yet: the provider has nothing to give
        assertNull(cr.query(AccountContentProvider.CONTENT_URI, cols, null, null, null));

        AccountManager am = AccountManager.GetInstance();
        assertEquals(0, am.SaveAccount(NewAccount()));
        Account back = new Account();
        assertEquals(0, am.GetDbAccount(back));
        assertEquals("localhost", back.server);
        assertEquals("corp", back.domain);
        assertEquals("me", back.user);
        assertEquals("s3cret", back.password);
        assertEquals("me@example.com", back.email_address);
        assertFalse(back.ssl);
        assertTrue(back.useProxy);
        assertEquals("127.0.0.1", back.proxyServer);
        assertEquals(8080, back.proxyPort);
        assertTrue(back.sync_calendar);
        assertFalse(back.sync_email);
        assertEquals(Account.EAS_ACCOUNT_AUTOSYNC_INTERVAL_MANUAL, back.autosync_interval);
        assertEquals(Account.EAS_ACCOUNT_SYNC_CALENDAR_PAST_3_MONTHS, back.past_calendar_period);
        // Saving an account creates exactly one calendar under its email address.
        assertEquals(1, CalendarsOf("me@example.com"));

        Cursor c = cr.query(AccountContentProvider.CONTENT_URI, cols, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("localhost", c.getString(0));
        assertEquals("me", c.getString(1));
        // The stored column does not hold the plain password. GetDbAccount above still returns it
        // as entered.
        assertFalse(c.getString(2).contains("s3cret"));
        assertEquals("me@example.com", c.getString(3));
        c.close();
    }

    @Test
    public void removedAccountTakesItsCalendarAndEvents() {
        AccountManager am = AccountManager.GetInstance();
        Account ac = NewAccount();
        assertEquals(0, am.SaveAccount(ac));
        Cursor c = cr.query(Calendars.CONTENT_URI, new String[] { "_id" }, null, null, null);
        assertTrue(c.moveToFirst());
        ContentValues v = new ContentValues();
        v.put("calendar_id", c.getInt(0));
        v.put("title", "Standup");
        c.close();
        // The event carries only calendar and title; removal must still find it through its
        // calendar.
        cr.insert(Events.CONTENT_URI, v);

        // Removing the account deletes its calendar and the events in it, and leaves the manager
        // reporting no valid account.
        assertEquals(0, am.RemoveAccount(ac.id));
        assertEquals(0, CalendarsOf("me@example.com"));
        c = cr.query(Events.CONTENT_URI, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
        assertTrue(am.IsAccountInvalid());
    }

    @Test
    public void savingAnotherUserMovesTheCalendarToItsAddress() {
        AccountManager am = AccountManager.GetInstance();
        assertEquals(0, am.SaveAccount(NewAccount()));
        Account other = NewAccount();
        other.user = "you";
        other.email_address = "you@example.com";
        // A second save replaces the account: the one calendar moves to the new address rather
        // than a second being added.
        assertEquals(0, am.SaveAccount(other));
        assertEquals(0, CalendarsOf("me@example.com"));
        assertEquals(1, CalendarsOf("you@example.com"));
    }

    @Test
    public void accountsDifferWhereOneLeavesAFieldUnset() {
        Account unset = NewAccount();
        // In both cases the argument has the field unset, so equals must not let null match a set
        // value.
        unset.password = null;
        assertFalse(NewAccount().equals(unset));
        Account signed = NewAccount();
        signed.signature = "Sent from my phone";
        assertFalse(signed.equals(NewAccount()));
    }
}

package com.motorola.GAL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.calendar.R;
import com.motorola.motosync.StorageTestSupport;
import com.motorola.motosync.engine.accountmgr.Account;
import com.motorola.motosync.engine.accountmgr.AccountManager;

import easserver.EasServer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The company directory screens as a user drives them, against the stand-in Exchange server's directory. */
@RunWith(RobolectricTestRunner.class)
public class GalActivityTest {
    private EasServer server;

    @Before
    public void setUp() throws Exception {
        // The engine is reset before each test, so state saved by one test does not reach the
        // next.
        StorageTestSupport.ResetEngine();
        server = new EasServer("alice", "secret");
        server.Start(0);
        // The account points at the port the server reports after starting.
        assertEquals(0, AccountManager.GetInstance().SaveAccount(
                StorageTestSupport.ServerAccount("alice", "secret", server.Port(), Account.EAS_ACCOUNT_AUTOSYNC_INTERVAL_MANUAL)));
        server.AddContact("<DisplayName>Bob Brown</DisplayName><FirstName>Bob</FirstName><LastName>Brown</LastName>"
                + "<EmailAddress>bob@localhost</EmailAddress><Phone>+1 555 0101</Phone>");
        server.AddContact("<DisplayName>Carol Clark</DisplayName><FirstName>Carol</FirstName><LastName>Clark</LastName>"
                + "<EmailAddress>carol@localhost</EmailAddress><Phone>+1 555 0201</Phone>"
                + "<MobilePhone>+1 555 0202</MobilePhone><HomePhone>+1 555 0203</HomePhone><Title>Manager</Title>");
        server.AddContact("<DisplayName>Bonnie Blue</DisplayName><EmailAddress>bonnie@localhost</EmailAddress>");
    }

    @After
    public void tearDown() throws Exception {
        // Sessions still running are awaited before the server stops.
        StorageTestSupport.AwaitSessions();
        server.Stop();
    }

    private static GalActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(GalActivity.class, intent).setup().get();
    }

    // types the query (unless null: the field already holds it), taps the search button, waits for the list
    private static void search(Activity a, String query) throws InterruptedException {
        if (query != null) {
            ((TextView) a.findViewById(R.id.edit)).setText(query);
        }
        a.findViewById(R.id.btuquery).performClick();
        waitForList(a);
    }

    // the title shows "Searching" until the results are in the list
    private static void waitForList(Activity a) throws InterruptedException {
        TextView title = (TextView) a.findViewById(R.id.title);
        // The title must show "Searching" at once, which proves the click started a search.
        assertEquals(a.getString(R.string.gallist_indicator_Searching), title.getText().toString());
        // This waits up to 1200 × 50 ms = 60 s, idling the main looper each round so posted
        // results reach the list.
        for (int i = 0; i < 1200 && title.getText().length() > 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The test fails here if the search did not end within the wait.
        assertEquals("", title.getText().toString());
    }

    private static View row(Activity a, int position) {
        ListView lv = (ListView) a.findViewById(R.id.list);
        // A null convertView makes the adapter build a new row, so earlier rows are not reused.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static List<String> rows(Activity a, int id) {
        ListAdapter ad = ((ListView) a.findViewById(R.id.list)).getAdapter();
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < ad.getCount(); i++) {
            TextView t = (TextView) row(a, i).findViewById(id);
            // A row lacking that view gives null, e.g. a "no result" row read for R.id.number.
            l.add(t == null ? null : t.getText().toString());
        }
        return l;
    }

    private static void tap(Activity a, int position) {
        ListView lv = (ListView) a.findViewById(R.id.list);
        // The position is passed as the row id too.
        lv.performItemClick(row(a, position), position, position);
    }

    private static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // This gives "action scheme:part", e.g. "android.intent.action.CALL tel:+1 555 0201".
        return i.getAction() + " " + i.getScheme() + ":" + i.getData().getSchemeSpecificPart();
    }

    @Test
    public void queryListsTheMatchingEntriesOrTheNoResultRow() throws Exception {
        GalActivity a = open(new Intent("com.motorola.gal.intent.action.MAIN"));
        search(a, "bo");
        // "bo" matches Bob Brown and Bonnie Blue but not Carol Clark.
        assertEquals(List.of("Bob Brown", "Bonnie Blue"), rows(a, R.id.name));

        search(a, "zz");
        assertEquals(List.of(a.getString(R.string.gallist_item_SubTitle_NoResultAvailable)), rows(a, R.id.name));
    }

    @Test
    public void getMoreRowFetchesAndMergesTheRest() throws Exception {
        // With 55 extra matches, the first page holds 50 entries plus the "get more" row, 51 rows
        // in all.
        for (int i = 0; i < 55; i++) {
            server.AddContact(String.format("<DisplayName>User %02d</DisplayName><EmailAddress>user%02d@localhost</EmailAddress>", i, i));
        }
        GalActivity a = open(new Intent("com.motorola.gal.intent.action.MAIN"));
        search(a, "user");
        List<String> names = rows(a, R.id.name);
        assertEquals(51, names.size());
        assertEquals("User 49", names.get(49));
        assertEquals(a.getString(R.string.gallist_item_SubTitle_GeMoreMatches), names.get(50));
        a.findViewById(R.id.btuquery).performClick(); // searching again while the 'get more' row is shown
        ListView lv = (ListView) a.findViewById(R.id.list);
        // The row count drops to 50 before the new results arrive.
        assertEquals(50, lv.getCount()); // the list is told that the row is gone
        waitForList(a);
        // Searching again gives the same first page and the same "get more" row.
        assertEquals(names, rows(a, R.id.name));

        // Position 50 is the "get more" row. The merged list has 55 distinct names and no
        // duplicates.
        tap(a, 50);
        waitForList(a);
        names = rows(a, R.id.name);
        assertEquals(55, names.size());
        assertEquals(55, new HashSet<String>(names).size());
        assertEquals("User 54", names.get(54));
    }

    @Test
    public void aSearchTheServerRefusesEndsWithTheErrorDialog() throws Exception {
        // Saving replaces the account from setUp, so the search is sent with the wrong password.
        assertEquals(0, AccountManager.GetInstance().SaveAccount( // a wrong password: the server refuses the search
                StorageTestSupport.ServerAccount("alice", "wrong", server.Port(), Account.EAS_ACCOUNT_AUTOSYNC_INTERVAL_MANUAL)));
        GalActivity a = open(new Intent("com.motorola.gal.intent.action.MAIN"));
        search(a, "bo");
        // A refused search leaves the list empty, without the "no result" row.
        assertEquals(List.of(), rows(a, R.id.name));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pickerReturnsTheChosenEntrysNameAndEmail() throws Exception {
        Intent pick = new Intent("com.motorola.gal.intent.action.QUERY");
        pick.putExtra("PRE_POPULATED_SEARCH_STRING", "carol");
        GalActivity a = open(pick);
        // search() is not called. Opening with the extra starts the search, and waitForList still
        // checks the "Searching" title.
        waitForList(a); // the name it was opened with is searched at once
        // In the picker the number field shows the e-mail address.
        assertEquals(List.of("carol@localhost"), rows(a, R.id.number));

        tap(a, 0);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("Carol Clark", shadowOf(a).getResultIntent().getStringExtra("Name"));
        assertEquals("carol@localhost", shadowOf(a).getResultIntent().getStringExtra("Email"));
    }

    @Test
    public void detailScreenShowsTheEntrysPhonesAndEmail() throws Exception {
        GalActivity a = open(new Intent("com.motorola.gal.intent.action.MAIN"));
        search(a, "carol");
        tap(a, 0);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals("com.motorola.gal.intent.action.VIEW", view.getAction());

        ViewGalActivity v = Robolectric.buildActivity(ViewGalActivity.class, view).setup().get();
        // First and last name are shown joined by two spaces.
        assertEquals("Carol  Clark", ((TextView) v.findViewById(R.id.name)).getText().toString());
        ListAdapter ad = v.getListView().getAdapter();
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < ad.getCount(); i++) {
            View r = ad.getView(i, null, v.getListView());
            TextView data = (TextView) r.findViewById(R.id.data);
            shown.add(data != null ? ((TextView) r.findViewById(R.id.label)).getText() + " " + data.getText()
                    : ((TextView) r).getText().toString());
        }
        // Positions count the separators. Position 0 is the call separator, 1 the work number and
        // 9 the e-mail row.
        assertEquals(List.of(v.getString(R.string.listSeparatorCallNumber),
                "Work +1 555 0201", "Mobile +1 555 0202", "Home +1 555 0203",
                v.getString(R.string.listSeparatorSendSmsMms),
                "Work +1 555 0201", "Mobile +1 555 0202", "Home +1 555 0203",
                v.getString(R.string.listSeparatorSendEmail), "E-mail carol@localhost",
                v.getString(R.string.listSeparatorOrganizations), "Work Manager"), shown);
        // tapping the work number calls it, tapping the address writes to it
        v.getListView().performItemClick(null, 1, 1);
        assertEquals("android.intent.action.CALL tel:+1 555 0201", started(v));
        v.getListView().performItemClick(null, 9, 9);
        assertEquals("android.intent.action.SENDTO mailto:carol@localhost", started(v));

        // an entry with a last name only (a room, say) is named by it
        server.AddContact("<DisplayName>Room 4</DisplayName><LastName>Room 4</LastName><EmailAddress>room4@localhost</EmailAddress>");
        search(a, "room");
        tap(a, 0);
        v = Robolectric.buildActivity(ViewGalActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // With a last name only, the name shows without the double space.
        assertEquals("Room 4", ((TextView) v.findViewById(R.id.name)).getText().toString());
    }
}

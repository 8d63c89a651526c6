package com.motorola.motosync.adapter.nativeapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.motorola.calendar.Calendar.Attendees;
import com.motorola.calendar.Calendar.Calendars;
import com.motorola.calendar.Calendar.Events;
import com.motorola.calendar.Calendar.ExtendedProperties;
import com.motorola.calendar.Calendar.Reminders;
import com.motorola.motosync.MotoSyncApp;
import com.motorola.motosync.StorageTestSupport;
import com.motorola.motosync.engine.accountmgr.Account;
import com.motorola.motosync.engine.accountmgr.AccountManager;
import com.motorola.motosync.engine.changemgr.ChangeInfo;
import com.motorola.motosync.engine.syncableapp.calendar.CalendarRecord;
import com.motorola.motosync.engine.syncableapp.calendar.RecurrencePattern;
import com.motorola.motosync.engine.syncableapp.framework.EasSystemTime;
import com.motorola.motosync.engine.syncableapp.framework.EasTimeZone;
import com.motorola.motosync.engine.syncableapp.framework.SyncRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class NativeCalendarTest {
    /** Pacific time as Exchange sends it: bias 480, summer time from the 2nd Sunday of March. */
    private static final String PACIFIC = "4AEAAFAAYQBjAGkAZgBpAGMAIABTAHQAYQBuAGQAYQByAGQAIABUAGkAbQBlAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAsAAAABAAIAAAAAAAAAAAAAAFAAYQBjAGkAZgBpAGMAIABEAGEAeQBsAGkAZwBoAHQAIABUAGkAbQBlAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAMAAAACAAIAAAAAAAAAxP///w==";
    private static final String ME = "me@example.com";

    private ContentResolver cr;
    private NativeCalendar cal;
    /**
     * This is captured when JUnit builds the test object, before setUp changes it, so tearDown can
     * put back the JVM-wide default for later tests.
     */
    private final TimeZone mDefaultTz = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(mDefaultTz);
    }

    @Before
    public void setUp() throws Exception {
        // The expected UTC times below rest on this zone. An all-day event on 10 July reads back
        // as 07:00Z, which is midnight in Los Angeles summer time.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        // This runs before AccountManager or NativeCalendar is touched, so both are built on this
        // test's application.
        StorageTestSupport.ResetEngine();
        cr = MotoSyncApp.mAppInstance.getContentResolver();
        Account ac = new Account();
        ac.server = "localhost";
        ac.domain = "corp";
        ac.user = "me";
        ac.password = "pw";
        ac.email_address = ME;
        ac.sync_calendar = true;
        ac.autosync_interval = Account.EAS_ACCOUNT_AUTOSYNC_INTERVAL_MANUAL;
        // Saving the account creates the one calendar row with _sync_account ME that UserEvent
        // looks up.
        assertEquals(0, AccountManager.GetInstance().SaveAccount(ac));
        cal = NativeCalendar.GetInstance();
        assertEquals(0, cal.StartSync());
    }

    private static long Ms(String iso) {
        return Instant.parse(iso).toEpochMilli();
    }

    /**
     * busy_status 2 is stored as transparency 0 (busy), as the first test checks.
     */
    private CalendarRecord Record(String subject, String start, String end) {
        CalendarRecord rc = new CalendarRecord();
        rc.subject = subject;
        rc.time_zone = new EasTimeZone(PACIFIC);
        rc.start = new EasSystemTime(start, 1);
        rc.end = new EasSystemTime(end, 1);
        rc.dt_stamp = new EasSystemTime("20250701T120000Z", 1);
        rc.busy_status = 2;
        return rc;
    }

    private Cursor Query(Uri uri, String[] cols, String where, Object arg, String order) {
        // Whatever the argument is, it is turned into a string. So where must hold exactly one
        // "?", and ids and addresses alike bind to it. The caller closes the cursor.
        Cursor c = cr.query(uri, cols, where, new String[] { String.valueOf(arg) }, order);
        return c;
    }

    private int Count(Uri uri, String where, Object arg) {
        Cursor c = Query(uri, null, where, arg, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** An event the user adds to the Exchange calendar; returns its id. */
    private int UserEvent(String title, String start, String end, String timezone) {
        // This fails the test if setUp's SaveAccount made no calendar for ME.
        Cursor c = Query(Calendars.CONTENT_URI, new String[] { "_id" }, "_sync_account=?", ME, null);
        assertTrue(c.moveToFirst());
        ContentValues v = new ContentValues();
        v.put("calendar_id", c.getInt(0));
        c.close();
        v.put("title", title);
        v.put("dtstart", Ms(start));
        v.put("dtend", Ms(end));
        v.put("eventTimezone", timezone);
        // It is inserted through the resolver as the calendar app does. That makes it a local
        // change, which GetChanges reports as type 1.
        return (int) ContentUris.parseId(cr.insert(Events.CONTENT_URI, v));
    }

    @Test
    public void serverEventIsAddedUpdatedAndDeletedInTheProvider() {
        CalendarRecord rc = Record("Review", "20250707T160000Z", "20250707T170000Z");
        rc.location = "Room 1";
        rc.uid = "uid-1";
        rc.reminder = 15;
        rc.organizer_name = "Olga";
        rc.organizer_email = "olga@example.com";
        rc.lstAttendees = new LinkedList<CalendarRecord.Attendee>();
        CalendarRecord.Attendee ann = rc.new Attendee();
        ann.name = "Ann";
        ann.email = "ann@example.com";
        ann.status = 3; // accepted
        rc.lstAttendees.add(ann);
        rc.recurrence = new RecurrencePattern();
        rc.recurrence.type = 1; // weekly on Monday and Wednesday
        rc.recurrence.interval = 1;
        // The bits are 2 for Monday and 8 for Wednesday; 2 | 8 = 10 comes out as BYDAY=MO,WE
        // below.
        rc.recurrence.day_of_week = 2 | 8;
        rc.recurrence.until = new EasSystemTime("20250901T160000Z", 1);
        rc.lstExceptions = new LinkedList<CalendarRecord.Exception>();
        CalendarRecord.Exception gone = rc.new Exception();
        gone.is_deleted = true;
        gone.except_start = new EasSystemTime("20250709T160000Z", 1);
        rc.lstExceptions.add(gone);
        CalendarRecord.Exception moved = rc.new Exception();
        moved.except_start = new EasSystemTime("20250714T160000Z", 1);
        moved.subject = "Review (moved)";
        moved.start = new EasSystemTime("20250714T180000Z", 1);
        moved.end = new EasSystemTime("20250714T190000Z", 1);
        moved.busy_status = 2;
        rc.lstExceptions.add(moved);

        assertEquals(0, cal.InternalAddRecord(rc));
        // InternalAddRecord writes the new Events row id back into the record.
        int id = rc.local_record_id;
        assertTrue(id > 0);

        Cursor e = Query(Events.CONTENT_URI, new String[] { "title", "eventLocation", "dtstart",
                "allDay", "eventTimezone", "rrule", "duration", "hasAlarm", "_sync_account",
                "transparency" }, "Events._id=?", id, null);
        assertTrue(e.moveToFirst());
        assertEquals("Review", e.getString(0));
        assertEquals("Room 1", e.getString(1));
        assertEquals(Ms("2025-07-07T16:00:00Z"), e.getLong(2));
        assertEquals(0, e.getInt(3));
        TimeZone tz = TimeZone.getTimeZone(e.getString(4));
        // The zone must keep summer time: -7 h in July and -8 h in January. A fixed offset fails
        // one of the two.
        assertEquals(-7 * 3600000, tz.getOffset(Ms("2025-07-07T16:00:00Z")));
        assertEquals(-8 * 3600000, tz.getOffset(Ms("2025-01-07T16:00:00Z")));
        assertEquals("FREQ=WEEKLY;UNTIL=20250901T160000Z;BYDAY=MO,WE", e.getString(5));
        // A repeating row carries a duration instead of an end: 16:00Z to 17:00Z is P3600S.
        assertEquals("P3600S", e.getString(6));
        assertEquals(1, e.getInt(7));
        assertEquals(ME, e.getString(8));
        assertEquals(0, e.getInt(9)); // busy
        e.close();

        Cursor r = Query(Reminders.CONTENT_URI, new String[] { "minutes", "method" }, "event_id=?", id, null);
        assertTrue(r.moveToFirst());
        assertEquals(15, r.getInt(0));
        assertEquals(1, r.getInt(1));
        // There is exactly one reminder row, so the 15 is not doubled by another write.
        assertEquals(1, r.getCount());
        r.close();

        Cursor a = Query(Attendees.CONTENT_URI, new String[] { "attendeeEmail",
                "attendeeRelationship", "attendeeStatus" }, "event_id=?", id, "attendeeRelationship");
        // Ordering by relationship puts Ann before the organizer row (relationship 2). The
        // organizer is added from organizer_email although it is not in lstAttendees.
        assertEquals(2, a.getCount());
        a.moveToFirst();
        assertEquals("ann@example.com", a.getString(0));
        // EAS attendee status 3 is stored as provider status 1.
        assertEquals(1, a.getInt(2)); // accepted
        a.moveToNext();
        assertEquals("olga@example.com", a.getString(0));
        assertEquals(2, a.getInt(1)); // organizer
        a.close();

        Cursor p = Query(ExtendedProperties.CONTENT_URI, new String[] { "value" },
                "event_id=? and name='UID'", id, null);
        assertTrue(p.moveToFirst());
        assertEquals("uid-1", p.getString(0));
        p.close();

        Cursor x = Query(Events.CONTENT_URI, new String[] { "eventStatus", "originalInstanceTime",
                "title", "dtstart" }, "originalEvent=?", id, "originalInstanceTime");
        assertEquals(2, x.getCount());
        x.moveToFirst();
        assertEquals(2, x.getInt(0)); // cancelled instance
        assertEquals(Ms("2025-07-09T16:00:00Z"), x.getLong(1));
        x.moveToNext();
        assertEquals("Review (moved)", x.getString(2));
        // The moved row starts at its new time, 18:00Z. Its originalInstanceTime stays the series'
        // 16:00Z.
        assertEquals(Ms("2025-07-14T18:00:00Z"), x.getLong(3));
        x.close();

        // read back as the engine does to send it: the same times, rule and exceptions
        CalendarRecord back = new CalendarRecord();
        back.local_record_id = id;
        assertEquals(0, cal.InternalGetRecordById(back, 1));
        assertEquals("20250707T160000Z", back.start.toString(1));
        assertEquals("20250707T170000Z", back.end.toString(1));
        assertEquals(1, back.recurrence.type);
        assertEquals(2 | 8, back.recurrence.day_of_week);
        assertEquals("20250901T160000Z", back.recurrence.until.toString(1));
        assertEquals(15, back.reminder);
        assertEquals("uid-1", back.uid);
        // The organizer row does not come back as an attendee: one, not two.
        assertEquals(1, back.lstAttendees.size());
        assertEquals(2, back.lstExceptions.size());
        // The zone rebuilt from the row puts summer time 60 minutes ahead: a bias of -60.
        assertEquals(-60, back.time_zone.DaylightBias);

        // the server turns it into an all-day event on the 10th of every month, without exceptions
        CalendarRecord up = Record("Pay day", "20250710T070000Z", "20250711T070000Z");
        up.local_record_id = id;
        up.all_day = true;
        up.reminder = 30;
        up.recurrence = new RecurrencePattern();
        up.recurrence.type = 2;
        up.recurrence.interval = 1;
        up.recurrence.day_of_month = 10;
        up.lstExceptions = new LinkedList<CalendarRecord.Exception>();
        assertEquals(0, cal.InternalUpdateRecord(up));

        e = Query(Events.CONTENT_URI, new String[] { "title", "dtstart", "dtend", "allDay",
                "eventTimezone", "rrule", "duration" }, "Events._id=?", id, null);
        assertTrue(e.moveToFirst());
        assertEquals("Pay day", e.getString(0));
        // An all-day event is stored at UTC midnight. 07:00Z on the 10th (midnight PDT) becomes
        // 00:00Z, with zone UTC and duration P1D.
        assertEquals(Ms("2025-07-10T00:00:00Z"), e.getLong(1));
        assertEquals(Ms("2025-07-11T00:00:00Z"), e.getLong(2));
        assertEquals(1, e.getInt(3));
        assertEquals("UTC", e.getString(4));
        assertEquals("FREQ=MONTHLY;BYMONTHDAY=10", e.getString(5));
        assertEquals("P1D", e.getString(6));
        e.close();
        r = Query(Reminders.CONTENT_URI, new String[] { "minutes" }, "event_id=?", id, null);
        assertEquals(1, r.getCount());
        r.moveToFirst();
        assertEquals(30, r.getInt(0));
        r.close();
        // An update with an empty exception list removes the old exception rows.
        assertEquals(0, Count(Events.CONTENT_URI, "originalEvent=?", id));
        // read back, the all-day event starts again at midnight of the phone's (summer) time
        back = new CalendarRecord();
        back.local_record_id = id;
        assertEquals(0, cal.InternalGetRecordById(back, 1));
        // Reading back adds the phone's summer offset again: 00:00Z becomes 07:00Z.
        assertEquals("20250710T070000Z", back.start.toString(1));
        assertEquals("20250711T070000Z", back.end.toString(1));
        assertEquals(2, back.recurrence.type);
        assertEquals(10, back.recurrence.day_of_month);

        SyncRecord del = new SyncRecord();
        del.local_record_id = id;
        assertEquals(0, cal.InternalDeleteRecord(del));
        assertEquals(0, Count(Events.CONTENT_URI, "Events._id=?", id));
        assertEquals(0, Count(Reminders.CONTENT_URI, "event_id=?", id));
        assertEquals(0, Count(Attendees.CONTENT_URI, "event_id=?", id));
        assertEquals(0, Count(ExtendedProperties.CONTENT_URI, "event_id=?", id));
        // the engine's own delete is no local change to send back
        assertEquals(0, Count(Uri.parse("content://calendarEx/deleted_events"), "_sync_account=?", ME));
    }

    @Test
    public void europeanSummerTimeGoesOutAsLastSundaysAndComesBackAsSummerTime() {
        int id = UserEvent("Standup", "2026-03-02T08:00:00Z", "2026-03-02T08:15:00Z", "Europe/Berlin");
        CalendarRecord rc = new CalendarRecord();
        rc.local_record_id = id;
        assertEquals(0, cal.InternalGetRecordById(rc, 1));
        // EU rules ("Sun>=25"): the last Sunday of March and of October, week 5 in the EAS sense
        assertEquals(3, rc.time_zone.DaylightDate.wMonth);
        // wDay 5 means the last such weekday of the month, which covers the "Sun>=25" rule.
        assertEquals(5, rc.time_zone.DaylightDate.wDay);
        assertEquals(5, rc.time_zone.StandardDate.wDay);
        // the server hands the same zone back: a zone with summer time, not fixed GMT+01:00
        assertEquals(0, cal.InternalUpdateRecord(rc));
        Cursor e = Query(Events.CONTENT_URI, new String[] { "eventTimezone" }, "Events._id=?", id, null);
        assertTrue(e.moveToFirst());
        // Berlin in July is UTC+2. A fixed GMT+01:00 zone would give 1 h here.
        assertEquals(2 * 3600000, TimeZone.getTimeZone(e.getString(0)).getOffset(Ms("2026-07-01T12:00:00Z")));
        e.close();
    }

    @Test
    public void userEditsComeBackFromGetChangesAsChangesAndDeletes() {
        CalendarRecord kept = Record("Kept", "20250707T160000Z", "20250707T170000Z");
        CalendarRecord removed = Record("Removed", "20250708T160000Z", "20250708T170000Z");
        assertEquals(0, cal.InternalAddRecord(kept));
        assertEquals(0, cal.InternalAddRecord(removed));
        LinkedList<ChangeInfo> changes = new LinkedList<ChangeInfo>();
        // Folder id 3 is passed in, and each ChangeInfo carries it back (checked below).
        assertEquals(0, cal.GetChanges(3, changes));
        assertEquals(0, changes.size()); // what the server sent is no local change

        int added = UserEvent("Lunch", "2025-07-09T11:00:00Z", "2025-07-09T12:00:00Z", "UTC");
        // the user's change asks the platform for a sync of calendarEx
        List<ShadowContentResolver.NotifiedUri> told = shadowOf(cr).getNotifiedUris();
        // Only the last notification is checked. It must ask for a network sync.
        assertTrue(told.get(told.size() - 1).syncToNetwork);
        ContentValues v = new ContentValues();
        v.put("title", "Kept, renamed");
        assertEquals(1, cr.update(ContentUris.withAppendedId(Events.CONTENT_URI, kept.local_record_id), v, null, null));
        v = new ContentValues(); // a logged deletion of an event that is still there holds back no later one
        v.put("_sync_id", String.valueOf(kept.local_record_id));
        v.put("_sync_account", ME);
        cr.insert(Uri.parse("content://calendarEx/deleted_events"), v);
        // The logged deletion names kept's id, yet kept must still come back as changed (1), not
        // deleted.
        assertEquals(1, cr.delete(ContentUris.withAppendedId(Events.CONTENT_URI, removed.local_record_id), null, null));

        assertEquals(0, cal.GetChanges(3, changes));
        Map<Integer, Integer> types = new HashMap<Integer, Integer>();
        for (ChangeInfo ci : changes) {
            assertEquals(3, ci.local_folder_id);
            // The map is keyed by record id, so a record reported twice collapses. The size check
            // of 3 then shows one entry each.
            types.put(ci.local_record_id, ci.change_type);
        }
        assertEquals(3, types.size());
        // Change type 1 covers both an added and an edited event; 2 is a delete.
        assertEquals(Integer.valueOf(1), types.get(added));
        assertEquals(Integer.valueOf(1), types.get(kept.local_record_id));
        assertEquals(Integer.valueOf(2), types.get(removed.local_record_id));

        // reported once: after they are cleared, nothing is left to send
        assertEquals(0, cal.GetChanges(3, changes));
        // The second GetChanges leaves three entries, not six, so ClearChanges gets exactly the
        // reported set.
        assertEquals(3, changes.size());
        assertEquals(0, cal.ClearChanges(3, changes));
        assertEquals(0, cal.GetChanges(3, changes));
        assertFalse(changes.size() > 0);
    }

    @Test
    public void eventFromTheServerIsLeftClean() {
        CalendarRecord rc = Record("Clean", "20250707T160000Z", "20250707T170000Z");
        assertEquals(0, cal.InternalAddRecord(rc));
        Cursor e = Query(Events.CONTENT_URI, new String[] { "_sync_dirty" }, "Events._id=?", rc.local_record_id, null);
        assertTrue(e.moveToFirst());
        // _sync_dirty 0 keeps the engine's own write from being sent back as a local change.
        assertEquals(0, e.getInt(0));
        e.close();
    }
}

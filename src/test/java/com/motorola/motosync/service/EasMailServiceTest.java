package com.motorola.motosync.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.motorola.calendar.Calendar.Attendees;
import com.motorola.calendar.Calendar.Events;
import com.motorola.calendar.Calendar.Reminders;
import com.motorola.calendar.vcalendar.VCalManager;
import com.motorola.email.mail.Meeting;
import com.motorola.motosync.MotoSyncApp;
import com.motorola.motosync.StorageTestSupport;
import com.motorola.motosync.engine.accountmgr.Account;
import com.motorola.motosync.engine.accountmgr.AccountManager;

import com.sun.net.httpserver.HttpServer;

import easserver.EasServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Drives EasMailService through its static actions and the started service, then checks the mail
 * the server received and the local outgoing queue.
 */
@RunWith(RobolectricTestRunner.class)
public class EasMailServiceTest {
    private static final Uri OUTGOING = Uri.parse("content://calendarEx/outgoing");

    private EasServer server;
    private Application app;
    private ContentResolver cr;
    private long eventId;

    @Before
    public void setUp() throws Exception {
        StorageTestSupport.ResetEngine();
        // Every expected time and TZID below assumes UTC. The all-day test changes this zone and
        // puts it back.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/UTC"));
        app = MotoSyncApp.mAppInstance;
        cr = app.getContentResolver();
        server = new EasServer("me", "pw");
        server.Start(0);

        ContentValues v = new ContentValues();
        v.put("title", "Budget review");
        v.put("eventLocation", "Room 4");
        v.put("description", "Numbers for Q1");
        // 1797937200000 − 1797933600000 = 3600000 ms, one hour. This is the same span as the
        // P3600S duration the recurring test uses, so DTEND comes out the same either way.
        v.put("dtstart", 1797933600000L);
        v.put("dtend", 1797937200000L);
        v.put("allDay", 0);
        eventId = ContentUris.parseId(cr.insert(Events.CONTENT_URI, v));
        // Relationship 2 marks the organizer. Olga must show up only as ORGANIZER and never in To.
        // Rita and Otto (relationship 1) are the recipients, and type 2 must become
        // OPT-PARTICIPANT.
        Attendee("Olga Organizer", "olga@localhost", 2, 0);
        Attendee("Rita Required", "rita@localhost", 1, 1);
        Attendee("Otto Optional", "otto@localhost", 1, 2);
        v = new ContentValues();
        v.put("event_id", eventId);
        // A request must carry this reminder as TRIGGER:-PT15M.
        v.put("minutes", 15);
        v.put("method", 1);
        cr.insert(Reminders.CONTENT_URI, v);
    }

    @After
    public void tearDown() {
        // Each test starts its own server on a port of its own.
        server.Stop();
    }

    /** The engine's Exchange account, reaching the server through the proxy at that port. */
    private static void SaveAccount(int port) {
        // 0 means saved. Tests that skip this call take the no-account path.
        assertEquals(0, AccountManager.GetInstance().SaveAccount(
                StorageTestSupport.ServerAccount("me", "pw", port, Account.EAS_ACCOUNT_AUTOSYNC_INTERVAL_MANUAL)));
    }

    /**
     * Stores relationship and type as given. eventId must already be set.
     */
    private void Attendee(String name, String email, int relationship, int type) {
        ContentValues v = new ContentValues();
        v.put("event_id", eventId);
        v.put("attendeeName", name);
        v.put("attendeeEmail", email);
        v.put("attendeeRelationship", relationship);
        v.put("attendeeType", type);
        cr.insert(Attendees.CONTENT_URI, v);
    }

    /**
     * The static actions only start the service, and Robolectric does not run started services. So
     * the intent they started is taken and run here with startId 1.
     */
    private void Start(boolean request, Intent intent) {
        intent.setData(ContentUris.withAppendedId(Events.CONTENT_URI, eventId));
        if (request) {
            EasMailService.actionSendMeetingReq(app, intent);
        } else {
            EasMailService.actionSendMeetingResp(app, intent);
        }
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(EasMailService.class, started).create().startCommand(0, 1);
    }

    /**
     * A message stays counted here until it has been sent.
     */
    private int Outgoing() {
        Cursor c = cr.query(OUTGOING, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Waits until the queue is empty and the server holds n messages; gives the last one. */
    private String SentMessage(int n) throws Exception {
        // Waits up to 300 × 50 ms, about 15 s, idling the main looper so posted work runs. It
        // keeps going while either condition is unmet, so an empty queue before the row is even
        // written does not end the wait.
        for (int i = 0; i < 300 && (Outgoing() > 0 || server.SentMail().size() < n); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(0, Outgoing());
        List<String> sent = server.SentMail();
        assertEquals(n, sent.size());
        // n counts from 1, so this is the newest message.
        return sent.get(n - 1);
    }

    private static String Header(String message, String name) {
        // The lookbehind keeps "To" from matching inside "Reply-To" or another longer name. Folded
        // continuation lines (CRLF then space or tab) belong to the value and are joined with one
        // space. Only the first match counts.
        Matcher m = Pattern.compile("(?<![\\w-])" + name + ": (.*(\r\n[ \t].*)*)").matcher(message);
        assertTrue(name, m.find());
        return m.group(1).replaceAll("\r\n[ \t]", " ");
    }

    /** The decoded body of the part of that type; the calendar part must name the method it holds. */
    private static String Part(String message, String type) {
        // Needs exactly this header order and charset spelling. The base64 body stops at the first
        // character outside its alphabet, such as the "-" of the next boundary. The MIME decoder
        // skips the line breaks.
        Matcher m = Pattern.compile("Content-Type: " + type + "; charset=utf-8(; method=(\\w+))?\r\n"
                + "Content-Transfer-Encoding: base64\r\n\r\n([A-Za-z0-9+/=\r\n]+)").matcher(message);
        assertTrue(type, m.find());
        String text = new String(Base64.getMimeDecoder().decode(m.group(3)), StandardCharsets.UTF_8);
        // When the Content-Type names a method, the body must contain the same METHOD line.
        if (m.group(2) != null) {
            assertTrue(text, text.contains("\r\nMETHOD:" + m.group(2) + "\r\n"));
        }
        return text;
    }

    /**
     * Null when nothing was posted under that id.
     */
    private Notification Notified(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void meetingRequestIsOneMessageToRequiredAndOptionalAttendees() throws Exception {
        SaveAccount(server.Port());
        Start(true, new Intent());
        String message = SentMessage(1);
        assertEquals("\"me\" <me@localhost>", Header(message, "From"));
        // The organizer is left out, and recipients keep the order they were inserted in.
        assertEquals("\"Rita Required\" <rita@localhost>, \"Otto Optional\" <otto@localhost>", Header(message, "To"));
        assertEquals("Budget review", Header(message, "Subject"));
        String text = Part(message, "text/plain");
        assertTrue(text, text.startsWith("When: ") && text.contains("Where: Room 4\r\n"));
        // The description comes last, after the "*~*" marker and a blank line.
        assertTrue(text, text.endsWith("*~*\r\n\r\nNumbers for Q1"));
        String ical = Part(message, "text/calendar");
        assertTrue(ical, ical.contains("\r\nMETHOD:REQUEST\r\n"));
        assertTrue(ical, ical.contains("\r\nORGANIZER;CN=Olga Organizer:MAILTO:olga@localhost\r\n"));
        assertTrue(ical, ical.contains("ATTENDEE;ROLE=OPT-PARTICIPANT;RSVP=TRUE;CN=Otto Optional:MAILTO:otto@localhost"));
        assertTrue(ical, ical.contains("\r\nTRIGGER:-PT15M\r\n"));
    }

    @Test
    public void recurringRequestStatesItsRepeatAndTheEndItsDurationGives() throws Exception {
        SaveAccount(server.Port());
        ContentValues v = new ContentValues();
        // With dtend null the end must come from the duration: the 10:00 start plus 3600 s gives
        // the 11:00 DTEND.
        v.putNull("dtend");
        v.put("duration", "P3600S");
        v.put("rrule", "FREQ=WEEKLY;BYDAY=TU");
        cr.update(ContentUris.withAppendedId(Events.CONTENT_URI, eventId), v, null, null);
        Start(true, new Intent());
        String message = SentMessage(1);
        String text = Part(message, "text/plain");
        assertTrue(text, text.contains(", repeat: Weekly on Tuesday"));
        String ical = Part(message, "text/calendar");
        assertTrue(ical, ical.contains("\r\nDTEND;TZID=Etc/UTC:20261222T110000\r\n"));
        assertTrue(ical, ical.contains("\r\nRRULE:FREQ=WEEKLY;BYDAY=TU\r\n"));
    }

    @Test
    public void allDayRequestIsWhenItsOwnDayInThePhonesZone() throws Exception {
        // Seoul is UTC+9. The all-day bounds are stored as UTC midnights, yet the day shown must
        // stay the stored day, not shift with the zone. The 86400000 ms span must come out as
        // DURATION:P1D.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        try {
            SaveAccount(server.Port());
            ContentValues v = new ContentValues();
            v.put("allDay", 1);
            v.put("dtstart", Instant.parse("2026-03-20T00:00:00Z").toEpochMilli());
            v.put("dtend", Instant.parse("2026-03-21T00:00:00Z").toEpochMilli());
            cr.update(ContentUris.withAppendedId(Events.CONTENT_URI, eventId), v, null, null);
            Start(true, new Intent());
            String sent = SentMessage(1), text = Part(sent, "text/plain"), ical = Part(sent, "text/calendar");
            assertTrue(text, text.startsWith("When: Friday, March 20, 2026\r\n"));
            assertTrue(ical, ical.contains("\r\nDTSTART;VALUE=DATE:20260320\r\nDURATION:P1D\r\n"));
        } finally {
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/UTC"));
        }
    }

    @Test
    public void updateAndCancelCarryTheirPrefixAndMethod() throws Exception {
        SaveAccount(server.Port());
        // An update keeps METHOD:REQUEST and only changes the subject prefix.
        Start(true, new Intent().putExtra(Meeting.CalendarDefinitions.REQUEST_TYPE, Meeting.CalendarDefinitions.REQUEST_UPDATE));
        String message = SentMessage(1);
        assertEquals("Updated: Budget review", Header(message, "Subject"));
        assertTrue(Part(message, "text/calendar").contains("\r\nMETHOD:REQUEST\r\n"));

        // A cancel is built from the iCalendar text in the intent, exported here from the stored
        // event. METHOD:CANCEL must come straight before the next BEGIN line.
        String ics = new VCalManager(app, ContentUris.withAppendedId(Events.CONTENT_URI, eventId)).getData();
        Start(true, new Intent().putExtra(Meeting.CalendarDefinitions.REQUEST_TYPE, Meeting.CalendarDefinitions.REQUEST_CANCEL)
                .putExtra(Meeting.CalendarDefinitions.ICALENDAR, ics));
        // The server still holds the first message, so this waits for two.
        message = SentMessage(2);
        assertEquals("Canceled: Budget review", Header(message, "Subject"));
        assertTrue(Part(message, "text/calendar").contains("\r\nMETHOD:CANCEL\r\nBEGIN:"));
    }

    @Test
    public void acceptAndDeclineReplyToTheOrganizerAndDeclineRemovesTheEvent() throws Exception {
        SaveAccount(server.Port());
        // A custom comment must reach both the plain-text body and the COMMENT property.
        Start(false, new Intent().putExtra(Meeting.CalendarDefinitions.RESPONSE_TYPE, Meeting.CalendarDefinitions.RESPONSE_ACCEPT)
                .putExtra(Meeting.CalendarDefinitions.RESPONSE_COMMENT_TYPE, Meeting.CalendarDefinitions.RESPONSE_COMMENT_CUSTOM)
                .putExtra(Meeting.CalendarDefinitions.MEETING_COMMENTS, "See you there"));
        String message = SentMessage(1);
        assertEquals("olga@localhost", Header(message, "To"));
        assertEquals("ACCEPTED: Budget review", Header(message, "Subject"));
        assertTrue(Part(message, "text/plain").endsWith("*~*\r\n\r\nSee you there"));
        String ical = Part(message, "text/calendar");
        assertTrue(ical, ical.contains("\r\nMETHOD:REPLY\r\n") && ical.contains("\r\nCOMMENT:See you there\r\n"));
        assertTrue(ical, ical.contains("\r\nATTENDEE;PARTSTAT=ACCEPTED:MAILTO:me@localhost\r\n"));
        // A reply carries only this account's own attendee line: no other attendees, alarms or
        // description.
        assertFalse(ical, ical.contains("rita@") || ical.contains("VALARM") || ical.contains("DESCRIPTION"));
        // Accepting keeps the event; declining below must delete it.
        Cursor c = cr.query(Events.CONTENT_URI, null, null, null, null);
        assertEquals(1, c.getCount());
        c.close();

        Start(false, new Intent().putExtra(Meeting.CalendarDefinitions.RESPONSE_TYPE, Meeting.CalendarDefinitions.RESPONSE_DECLINE)
                .putExtra(Meeting.CalendarDefinitions.RESPONSE_COMMENT_TYPE, Meeting.CalendarDefinitions.RESPONSE_COMMENT_DEFAULT));
        message = SentMessage(2);
        assertEquals("DECLINED: Budget review", Header(message, "Subject"));
        assertTrue(Part(message, "text/calendar").contains("\r\nATTENDEE;PARTSTAT=DECLINED:MAILTO:me@localhost\r\n"));
        c = cr.query(Events.CONTENT_URI, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void lineBreaksInADescriptionOrCommentStayInsideTheirCalendarLine() throws Exception {
        SaveAccount(server.Port());
        ContentValues v = new ContentValues();
        // The line feed must be escaped as backslash-n so the description stays one calendar
        // content line.
        v.put("description", "Numbers for Q1\nBring laptops");
        cr.update(ContentUris.withAppendedId(Events.CONTENT_URI, eventId), v, null, null);
        Start(true, new Intent());
        String ical = Part(SentMessage(1), "text/calendar");
        assertTrue(ical, ical.contains("\r\nDESCRIPTION:Numbers for Q1\\nBring laptops\r\n"));

        Start(false, new Intent().putExtra(Meeting.CalendarDefinitions.RESPONSE_TYPE, Meeting.CalendarDefinitions.RESPONSE_ACCEPT)
                .putExtra(Meeting.CalendarDefinitions.RESPONSE_COMMENT_TYPE, Meeting.CalendarDefinitions.RESPONSE_COMMENT_CUSTOM)
                .putExtra(Meeting.CalendarDefinitions.MEETING_COMMENTS, "See you\nwith slides"));
        ical = Part(SentMessage(2), "text/calendar");
        assertTrue(ical, ical.contains("\r\nCOMMENT:See you\\nwith slides\r\n"));
    }

    @Test
    public void withoutAccountANotificationIsRaisedAndNothingSent() throws Exception {
        // No account is saved, so neither the request nor the response may reach the server.
        Start(true, new Intent());
        Start(false, new Intent().putExtra(Meeting.CalendarDefinitions.RESPONSE_TYPE, Meeting.CalendarDefinitions.RESPONSE_ACCEPT)
                .putExtra(Meeting.CalendarDefinitions.RESPONSE_COMMENT_TYPE, Meeting.CalendarDefinitions.RESPONSE_COMMENT_DEFAULT));
        assertNotNull(Notified(1111));
        assertEquals(0, Outgoing());
        // Gives any stray send half a second to show up before checking the server saw no
        // commands.
        Thread.sleep(500);
        assertTrue(server.Commands().isEmpty());
    }

    @Test
    public void aServerErrorKeepsTheMessageQueued() throws Exception {
        // Every path answers HTTP 500 with no body (length −1).
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", ex -> { ex.sendResponseHeaders(500, -1); ex.close(); });
        failing.start();
        SaveAccount(failing.getAddress().getPort());
        try {
            Start(true, new Intent());
            // Waits up to about 15 s for the HTTP error notification. The message must still be
            // queued after it.
            for (int i = 0; i < 300 && Notified(Meeting.MEETING_HTTP_ERROR_NOTIFICATION_ID) == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertNotNull(Notified(Meeting.MEETING_HTTP_ERROR_NOTIFICATION_ID));
            assertEquals(1, Outgoing());
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void optionalAttendeeWithoutANameIsInvitedToo() throws Exception {
        SaveAccount(server.Port());
        // An attendee with only an address is still a recipient.
        Attendee(null, "oscar@localhost", 1, 2);
        Start(true, new Intent());
        assertTrue(Header(SentMessage(1), "To").contains("oscar@localhost"));
    }
}

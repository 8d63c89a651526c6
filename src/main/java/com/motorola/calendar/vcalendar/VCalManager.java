package com.motorola.calendar.vcalendar;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateUtils;

import com.motorola.calendar.Calendar.Attendees;
import com.motorola.calendar.Calendar.Events;
import com.motorola.calendar.Calendar.ExtendedProperties;
import com.motorola.calendar.Calendar.Reminders;
import com.motorola.email.icalendarex.iCalendarEx;
import com.motorola.email.mail.Meeting;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes an event of the calendarEx provider as iCalendar text: VCALENDAR holding the
 * VTIMEZONE of the times, the VEVENT (summary, place, description, start, end, recurrence,
 * organizer, attendees with their roles) and the event's alarm. Line breaks inside values
 * are written as Meeting.LINE_SEPARATOR. Times are local times of the device's time zone;
 * an all-day event has a start date (VALUE=DATE) and a DURATION in days and no DTEND.
 */
public class VCalManager {
    /**
     * Every part is optional, so "P" alone matches and yields 0. For example, "PT1H30M" gives
     * 5,400,000 ms and "P1W2D" gives 9 days.
     */
    private static final Pattern DURATION = Pattern.compile(
            "P(?:(\\d+)W)?(?:(\\d+)D)?T?(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?");

    private final Context mContext;
    private final Uri mEventUri;

    public VCalManager(Context context, Uri eventUri) {
        mContext = context;
        mEventUri = eventUri;
    }

    /** Returns the iCalendar text of the event, or null when there is no such event. */
    public String getData() {
        ContentResolver cr = mContext.getContentResolver();
        // The event id is the uri's last path segment and is the selection argument of all four
        // queries below.
        String[] eventId = new String[] { mEventUri.getLastPathSegment() };

        iCalendarEx.Component calendar = new iCalendarEx.Component("VCALENDAR");
        iCalendarEx.Component event = new iCalendarEx.Component("VEVENT");
        calendar.addProperty(new iCalendarEx.Property("PRODID", "-//Motorola//Exchange Calendar//EN"));
        calendar.addProperty(new iCalendarEx.Property("VERSION", "2.0"));

        Cursor c = cr.query(Events.CONTENT_URI, new String[] { "title", "description", "eventLocation",
                "dtstart", "dtend", "allDay", "rrule", "duration" }, "Events._id=?", eventId, null);
        // A failed query and a missing row both give null, and no text is built.
        if (c == null) {
            return null;
        }
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            TimeZone tz = TimeZone.getDefault();
            boolean allDay = c.getInt(5) != 0;
            long start = c.getLong(3);
            // A null or 0 end is derived from the duration column, e.g. start + "PT2H" gives start
            // + 7,200,000 ms. An unreadable duration leaves end equal to start.
            long end = c.isNull(4) ? 0 : c.getLong(4);
            if (end == 0) {
                end = start + durationMillis(c.getString(7));
            }

            addText(event, "SUMMARY", c.getString(0));
            addText(event, "LOCATION", c.getString(2));
            addText(event, "DESCRIPTION", c.getString(1));
            // The stamp is always written in UTC with the "Z" suffix, whatever the event's zone.
            event.addProperty(new iCalendarEx.Property("DTSTAMP", format(System.currentTimeMillis(),
                    TimeZone.getTimeZone("UTC")) + "Z"));
            if (allDay) {
                TimeZone utc = TimeZone.getTimeZone("UTC");
                // The date is taken in UTC, not in tz. The first 8 characters of
                // "yyyyMMdd'T'HHmmss" are the yyyyMMdd date.
                iCalendarEx.Property dtStart = new iCalendarEx.Property("DTSTART", format(start, utc).substring(0, 8));
                dtStart.addParameter(new iCalendarEx.Parameter("VALUE", "DATE"));
                event.addProperty(dtStart);
                // The duration counts whole days and is never below one. For example, 36 hours
                // gives P1D, and an end equal to the start also gives P1D.
                event.addProperty(new iCalendarEx.Property("DURATION",
                        "P" + Math.max(1, (end - start) / DateUtils.DAY_IN_MILLIS) + "D"));
            } else {
                // A VTIMEZONE is written only for timed events, because only their times carry a
                // TZID. It is added to the calendar before the VEVENT.
                calendar.addChild(timeZone(tz));
                iCalendarEx.Property dtStart = new iCalendarEx.Property("DTSTART", format(start, tz));
                dtStart.addParameter(new iCalendarEx.Parameter("TZID", tz.getID()));
                event.addProperty(dtStart);
                iCalendarEx.Property dtEnd = new iCalendarEx.Property("DTEND", format(end, tz));
                dtEnd.addParameter(new iCalendarEx.Parameter("TZID", tz.getID()));
                event.addProperty(dtEnd);
            }
            // The stored rule is copied as it is, and an empty rule is left out.
            if (c.getString(6) != null && c.getString(6).length() > 0) {
                event.addProperty(new iCalendarEx.Property("RRULE", c.getString(6)));
            }
        } finally {
            c.close();
        }

        c = cr.query(ExtendedProperties.CONTENT_URI, new String[] { "name", "value" }, "event_id=?", eventId, null);
        if (c != null) {
            while (c.moveToNext()) {
                // Only the "UID" extended property is used. Each row named "UID" adds its own UID
                // property.
                if ("UID".equals(c.getString(0))) {
                    event.addProperty(new iCalendarEx.Property("UID", c.getString(1)));
                }
            }
            c.close();
        }

        // relationship 2 is the organizer; attendee type 2 is optional, the others are required
        c = cr.query(Attendees.CONTENT_URI, new String[] { "attendeeName", "attendeeEmail",
                "attendeeRelationship", "attendeeType" }, "event_id=?", eventId, null);
        if (c != null) {
            while (c.moveToNext()) {
                String email = c.getString(1);
                // A person without an e-mail address is skipped, whether organizer or attendee.
                if (email == null || email.length() == 0) {
                    continue;
                }
                iCalendarEx.Property person;
                if (c.getInt(2) == 2) {
                    person = new iCalendarEx.Property("ORGANIZER", "MAILTO:" + email);
                } else {
                    person = new iCalendarEx.Property("ATTENDEE", "MAILTO:" + email);
                    person.addParameter(new iCalendarEx.Parameter("ROLE", c.getInt(3) == 2
                            ? Meeting.MEETING_MEETING_REQUEST_OPT_PARTICIPANT
                            : Meeting.MEETING_MEETING_REQUEST_REQ_PARTICIPANT));
                    // Only attendees are asked to reply. The organizer gets no ROLE or RSVP.
                    person.addParameter(new iCalendarEx.Parameter("RSVP", "TRUE"));
                }
                if (c.getString(0) != null && c.getString(0).length() > 0) {
                    person.addParameter(new iCalendarEx.Parameter("CN", c.getString(0)));
                }
                event.addProperty(person);
            }
            c.close();
        }
        // The VEVENT is added after any VTIMEZONE and before the VALARM, so the alarm is a sibling
        // of the event, not inside it.
        calendar.addChild(event);

        // the alarm is kept beside the event, where Meeting drops it from a reply
        c = cr.query(Reminders.CONTENT_URI, new String[] { "minutes" }, "event_id=?", eventId, null);
        if (c != null) {
            // Only the first reminder row becomes an alarm. For example, 15 minutes gives TRIGGER
            // "-PT15M", meaning 15 minutes before the start.
            if (c.moveToFirst()) {
                iCalendarEx.Component alarm = new iCalendarEx.Component("VALARM");
                alarm.addProperty(new iCalendarEx.Property("ACTION", "DISPLAY"));
                alarm.addProperty(new iCalendarEx.Property("DESCRIPTION", "Reminder"));
                alarm.addProperty(new iCalendarEx.Property("TRIGGER", "-PT" + c.getInt(0) + "M"));
                calendar.addChild(alarm);
            }
            c.close();
        }

        return calendar.toString();
    }

    private static void addText(iCalendarEx.Component event, String name, String value) {
        if (value != null && value.length() > 0) {
            // Both "\r\n" and "\n" become the separator. A lone "\r" is kept as it is.
            event.addProperty(new iCalendarEx.Property(name, value.replaceAll("\r?\n", Meeting.LINE_SEPARATOR)));
        }
    }

    private static String format(long millis, TimeZone tz) {
        // A new format is built on each call because SimpleDateFormat keeps mutable state.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        df.setTimeZone(tz);
        return df.format(new Date(millis));
    }

    // offsets such as +0100 of the zone, without and with daylight saving
    private static iCalendarEx.Component timeZone(TimeZone tz) {
        iCalendarEx.Component vTimeZone = new iCalendarEx.Component("VTIMEZONE");
        vTimeZone.addProperty(new iCalendarEx.Property("TZID", tz.getID()));
        // For example, a raw offset of 3,600,000 with 3,600,000 of savings gives "+0100" as
        // standard and "+0200" as daylight. Without daylight saving the savings are 0, and both
        // strings are equal.
        String standard = offset(tz.getRawOffset());
        String daylight = offset(tz.getRawOffset() + tz.getDSTSavings());

        iCalendarEx.Component std = new iCalendarEx.Component("STANDARD");
        std.addProperty(new iCalendarEx.Property("DTSTART", "16010101T000000"));
        std.addProperty(new iCalendarEx.Property("TZOFFSETFROM", daylight));
        std.addProperty(new iCalendarEx.Property("TZOFFSETTO", standard));
        vTimeZone.addChild(std);
        // STANDARD is always written. DAYLIGHT is written only when the zone observes daylight
        // saving.
        if (tz.useDaylightTime()) {
            iCalendarEx.Component dst = new iCalendarEx.Component("DAYLIGHT");
            dst.addProperty(new iCalendarEx.Property("DTSTART", "16010101T000000"));
            dst.addProperty(new iCalendarEx.Property("TZOFFSETFROM", standard));
            dst.addProperty(new iCalendarEx.Property("TZOFFSETTO", daylight));
            vTimeZone.addChild(dst);
        }
        return vTimeZone;
    }

    private static String offset(int millis) {
        // The sign is taken apart from the magnitude so negative half-hour offsets come out right.
        // For example, -12,600,000 ms is 210 minutes, which gives "-0330".
        int minutes = Math.abs(millis) / 60000;
        return String.format("%s%02d%02d", millis < 0 ? "-" : "+", minutes / 60, minutes % 60);
    }

    private static long durationMillis(String duration) {
        // Null or unmatched text counts as no duration, 0 ms.
        if (duration == null) {
            return 0;
        }
        Matcher m = DURATION.matcher(duration.trim());
        if (!m.matches()) {
            return 0;
        }
        long[] unit = { DateUtils.WEEK_IN_MILLIS, DateUtils.DAY_IN_MILLIS, DateUtils.HOUR_IN_MILLIS,
                DateUtils.MINUTE_IN_MILLIS, DateUtils.SECOND_IN_MILLIS };
        long millis = 0;
        // Groups 1 to 5 line up with weeks, days, hours, minutes and seconds in unit, and absent
        // groups add nothing.
        for (int i = 0; i < unit.length; i++) {
            if (m.group(i + 1) != null) {
                millis += Long.parseLong(m.group(i + 1)) * unit[i];
            }
        }
        return millis;
    }
}

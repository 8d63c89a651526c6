package com.motorola.calendar;

import android.net.Uri;

/**
 * The contract of the calendar provider (authority calendarEx) that the Exchange sync keeps
 * in step with the server.
 */
public final class Calendar {

    public static final class Calendars {
        public static final Uri CONTENT_URI = Uri.parse("content://calendarEx/calendars");
    }

    public static final class Events {
        public static final Uri CONTENT_URI = Uri.parse("content://calendarEx/events");
    }

    public static final class Attendees {
        public static final Uri CONTENT_URI = Uri.parse("content://calendarEx/attendees");
    }

    public static final class Reminders {
        public static final Uri CONTENT_URI = Uri.parse("content://calendarEx/reminders");
    }

    public static final class ExtendedProperties {
        public static final Uri CONTENT_URI = Uri.parse("content://calendarEx/extendedproperties");
    }
}

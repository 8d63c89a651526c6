/*
 * Wraps one parsed iCalendar object: fromICalText parses the text and keeps the calendar, its
 * VEVENT and its VTIMEZONE, which the getters read and the setters edit in place. setPartStat and
 * setResponseComment turn a received request into a reply that names only the sender as attendee.
 * send builds a multipart/alternative mail with a base64 plain-text part and a base64 calendar
 * part, stores it as a row in the outgoing content provider, then calls processOutgoingEmails.
 * That method passes every queued row to the sync engine, and each row's MyEasEventHandler deletes
 * the row when its session succeeds or posts a notification on a server error. fromICalText must
 * succeed first, because most instance methods use the components it sets.
 */
package com.motorola.email.mail;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.pim.EventRecurrence;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;

import com.motorola.calendar.R;
import com.motorola.email.codec.binary.Base64;
import com.motorola.email.codec.binary.Base64OutputStream;
import com.motorola.email.icalendarex.iCalendarEx;
import com.motorola.motosync.MotoSyncApp;
import com.motorola.motosync.adapter.events.AndroidEasEventHandler;
import com.motorola.motosync.engine.accountmgr.Account;
import com.motorola.motosync.engine.engineapi.EasEngineApi;
import com.motorola.motosync.engine.engineapi.SEND_DATA_TYPE;
import com.motorola.motosync.engine.engineapi.SEND_MAIL_METHOD_T;
import com.motorola.motosync.engine.engineapi.SendMailParam;
import com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS;
import com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS.EAS_SESSION_STATUS_TYPE;
import com.motorola.motosync.engine.sessionmgr.EasSessionEvent;
import com.motorola.motosync.engine.sessionmgr.IEasEventHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.io.IOUtils;

public class Meeting {
    // Stands in for line breaks inside iCalendar property values
    public static final String LINE_SEPARATOR = "2E985110-3894-4E6B-BFCF-1E525D8BEC8A"; 
    public static final String MEETING_ICALFILE_PREFIX = "ical78BB365F3A9147EB";

    public static final String MEETING_CONTENT_TYPE = "text/calendar";

    public static final int MEETING_NOTIFICATION_FWD = 6; 
    /**
     * Values written to, and compared against, the calendar's METHOD property.
     */
    public static final String MEETING_METHOD_REQUEST = "REQUEST"; 
    public static final String MEETING_METHOD_CANCEL = "CANCEL";   
    public static final String MEETING_METHOD_REPLY = "REPLY";     
    /**
     * ROLE parameter values that getRequiredAttendees and getOptionalAttendees match without
     * regard to case.
     */
    public static final String MEETING_MEETING_REQUEST_REQ_PARTICIPANT = "REQ-PARTICIPANT";        
    public static final String MEETING_MEETING_REQUEST_OPT_PARTICIPANT = "OPT-PARTICIPANT";        

    /**
     * Values for the PARTSTAT parameter that setPartStat puts on the single reply attendee.
     */
    public static final String MEETING_REPLY_PARTSTAT_ACCEPT = "ACCEPTED";   
    public static final String MEETING_REPLY_PARTSTAT_DECLINE = "DECLINED";  
    public static final String MEETING_REPLY_PARTSTAT_TENTATIVE = "TENTATIVE";   



    /**
     * Fixed id for notifyMeetingHttpError, so a later error replaces the earlier notification
     * instead of adding a second one.
     */
    public static final int MEETING_HTTP_ERROR_NOTIFICATION_ID = 65231;  
    private static final int MEETING_REQUEST = 1;
    private static final int MEETING_CANCEL = 2;
    private static final int MEETING_RESP_ACCEPT = 3;
    private static final int MEETING_RESP_TENTATIVE = 4;
    private static final int MEETING_RESP_DECLINE = 5;
    /**
     * Separates the MIME parts in send. Base64 output uses only letters, digits, '+', '/' and '=',
     * so this underscore-bearing string can never appear inside an encoded part.
     */
    private static final String BOUNDARY = "_111_A40F767B71D2A54184F64A61EEE5991936FD47F89_CORP_CAL_";
    static final String outgoingDir = "/data/data/com.motorola.calendar/outgoing";

    protected int mMessageId;
    /**
     * Formats the RFC 5322 Date header. Locale.US keeps weekday and month names in English
     * whatever the device locale is.
     */
    protected SimpleDateFormat mDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
    protected String mEmailAddress = "";
    /**
     * Reads the strings that prepareDateStringForParse produces. No zone is set, so the result
     * uses the device's default zone unless a clone changes it.
     */
    private SimpleDateFormat mDateFormatParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Set by fromICalText; the whole calendar that the serialisers and METHOD/VERSION setters work
     * on.
     */
    iCalendarEx.Component mCalendarComponent;  
    /**
     * The last VEVENT found; every event getter and setter reads or edits this one.
     */
    iCalendarEx.Component mEventComponent;     
    /**
     * Optional; stays null when the text has no VTIMEZONE, and getWhen then adds no offset.
     */
    iCalendarEx.Component mTzComponent;        

    public Meeting(int messageId) {
        mMessageId = messageId;
    }

    /**
     * Returns true only when a VEVENT was found. If there are several VEVENT or VTIMEZONE
     * components, the last of each kind wins. Parser exceptions are caught and give false.
     */
    public boolean fromICalText(String iCalText) {
        boolean result = false;

        if (iCalText == null) {
            return result;
        } 

        try {
            mCalendarComponent = iCalendarEx.parseCalendar(iCalText);

            if (mCalendarComponent == null) {
                return result;
            }

            // A calendar with no sub-components leaves the result false.
            List<iCalendarEx.Component> compList = mCalendarComponent.getComponents();
            if (compList != null) {
                for (iCalendarEx.Component subComp : compList) {
                    Log.e("Excal", "component " + subComp.getName());

                    if (subComp.getName().equalsIgnoreCase("VEVENT")) {
                        mEventComponent = subComp;
                    } else if (subComp.getName().equalsIgnoreCase("VTIMEZONE")) {
                        mTzComponent = subComp;
                    }
                }

                result = (mEventComponent != null) ? true : false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Two lines for the plain-text part of the mail. The application instance serves as the
     * Context that getWhen needs for 12/24-hour formatting.
     */
    public String getAlternativeText() {
        String text;

        // Only the call matters here; its return value is ignored and the static field is read
        // next.
        MotoSyncApp.getInstance();
        text = "When: " + getWhen(MotoSyncApp.mAppInstance) + "\r\n";
        text += "Where: " + getLocation();

        return text;
    }

    /**
     * Turns encoded breaks back into newlines. Gives "" when DESCRIPTION is missing, or when
     * anything throws, including a null event component.
     */
    public String getDescription() {
        String description = "";
        try {
            iCalendarEx.Property desProp = mEventComponent.getFirstProperty("DESCRIPTION");
            if (desProp != null) {
                description = desProp.getValue().replaceAll(Meeting.LINE_SEPARATOR, "\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return description;
    }

    /**
     * Each encoded break becomes CRLF plus a space. Under iCalendar line unfolding that pair is
     * removed, so a reader sees the value as one line. The bytes use the platform default charset.
     */
    public InputStream getInputStream() {
        String iCalText = mCalendarComponent.toString().replaceAll(Meeting.LINE_SEPARATOR, "\r\n ");
        return new ByteArrayInputStream(iCalText.getBytes());
    }

    /**
     * Unlike the summary and description getters, this returns the value with no break decoding.
     */
    public String getLocation() {
        String location = "";

        try {
            iCalendarEx.Property locProp = mEventComponent.getFirstProperty("LOCATION");

            if (locProp != null) {
                location = locProp.getValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return location;
    }

    /**
     * The only getter that checks the calendar for null; it gives "" before fromICalText has
     * succeeded.
     */
    public String getMethod() {
        String method = "";

        try {
            if (mCalendarComponent != null) {
                iCalendarEx.Property methodProp = mCalendarComponent.getFirstProperty("METHOD");
                if (methodProp != null) {
                    method = methodProp.getValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return method;
    }

    /**
     * Keeps only ATTENDEEs whose ROLE is OPT-PARTICIPANT, so attendees with no ROLE appear in
     * neither list. The display name is CN if present, otherwise the bare address. No try block
     * here, so a null event component throws to the caller.
     */
    public Address[] getOptionalAttendees() {
        ArrayList<Address> optionalAddressList = new ArrayList<Address>();

        List<iCalendarEx.Property> attendees = mEventComponent.getProperties("ATTENDEE");

        if (attendees != null) {
            for (iCalendarEx.Property oneAttendee : attendees) {
                iCalendarEx.Parameter roleParam = oneAttendee.getFirstParameter("ROLE");
                if (roleParam != null) {
                    if (roleParam.value.equalsIgnoreCase(MEETING_MEETING_REQUEST_OPT_PARTICIPANT)) {
                        String emailAddress;

                        emailAddress = getEmailAddressFromMailto(oneAttendee.getValue());

                        iCalendarEx.Parameter cnParam = oneAttendee.getFirstParameter("CN");
                        if (cnParam != null) {
                            Address oneAddress = new Address(emailAddress, cnParam.value);
                            optionalAddressList.add(oneAddress);
                        } else {
                            Address oneAddress = new Address(emailAddress, emailAddress);
                            optionalAddressList.add(oneAddress);
                        }
                    }
                }
            }
        }

        return optionalAddressList.toArray(new Address[] {});
    }

    /**
     * CN is ignored, so the address serves as both address and name. Gives an empty Address when
     * there is no ORGANIZER or anything throws.
     */
    public Address getOrganizer() {
        Address ret = new Address("", "");

        try {
            iCalendarEx.Property organizer = mEventComponent.getFirstProperty("ORGANIZER");
            if (organizer != null) {
                String emailAddress = getEmailAddressFromMailto(organizer.getValue());
                ret = new Address(emailAddress, emailAddress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Mirror of getOptionalAttendees for ROLE REQ-PARTICIPANT; the two results never share an
     * attendee, because each ATTENDEE has one ROLE value.
     */
    public Address[] getRequiredAttendees() {
        ArrayList<Address> requiredAddressList = new ArrayList<Address>();

        List<iCalendarEx.Property> attendees = mEventComponent.getProperties("ATTENDEE");

        if (attendees != null) {
            for (iCalendarEx.Property oneAttendee : attendees) {
                iCalendarEx.Parameter roleParam = oneAttendee.getFirstParameter("ROLE");
                if (roleParam != null) {
                    if (roleParam.value.equalsIgnoreCase(MEETING_MEETING_REQUEST_REQ_PARTICIPANT)) {
                        String emailAddress;

                        emailAddress = getEmailAddressFromMailto(oneAttendee.getValue());

                        iCalendarEx.Parameter cnParam = oneAttendee.getFirstParameter("CN");
                        if (cnParam != null) {
                            Address oneAddress = new Address(emailAddress, cnParam.value);
                            requiredAddressList.add(oneAddress);
                        } else {
                            Address oneAddress = new Address(emailAddress, emailAddress);
                            requiredAddressList.add(oneAddress);
                        }
                    }
                }
            }
        }

        return requiredAddressList.toArray(new Address[] {});
    }

    /**
     * The prefix test ignores case, so the "MAILTO:" that setPartStat writes is accepted:
     * "MAILTO:x" gives "x". Values without the prefix give "", and a null value throws.
     */
    private String getEmailAddressFromMailto(String mailTo) {
        String ret = "";

        if (mailTo.regionMatches(true, 0, "mailto:", 0, "mailto:".length())) {
            ret = mailTo.substring("mailto:".length());
        }

        return ret;
    }

    /**
     * Reads the COMMENT that setResponseComment writes, decoding breaks to newlines the same way.
     */
    public String getResponseComment() {
        String commentStr = "";

        try {
            iCalendarEx.Property commentProp = mEventComponent.getFirstProperty("COMMENT");
            if (commentProp != null) {
                commentStr = commentProp.getValue().replaceAll(Meeting.LINE_SEPARATOR, "\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return commentStr;
    }

    public String getsummary() {
        String summary = "";

        try {
            iCalendarEx.Property summaryProp = mEventComponent.getFirstProperty("SUMMARY");
            if (summaryProp != null) {
                summary = summaryProp.getValue().replaceAll(Meeting.LINE_SEPARATOR, "\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return summary;
    }

    /**
     * Rewrites "YYYYMMDDTHHMMSS" as "YYYY-MM-DD HH:MM:SS" for mDateFormatParser. Characters after
     * index 15, such as a trailing Z, are not used. Any other length below 15 throws
     * StringIndexOutOfBoundsException, which getWhen catches.
     */
    private String prepareDateStringForParse(String origStr) {
        if (origStr.length() == 8) {
            origStr += "T000000"; // a date value (VALUE=DATE) has no time part: its day's start
        }
        String year = origStr.substring(0, 4);
        String month = origStr.substring(4, 6);
        String day = origStr.substring(6, 8);
        String hour = origStr.substring(9, 11);
        String minute = origStr.substring(11, 13);
        String second = origStr.substring(13, 15);

        return year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;
    }

    /**
     * Builds the "When" text: a formatted date range, then an optional GMT offset, then an
     * optional repeat description. It gives "" when there is no DTSTART or when any step throws.
     */
    public String getWhen(Context context) {
        boolean allDay = false;
        String when = "";
        Date startDate;
        Date endDate;

        try {
            startDate = new Date();
            endDate = new Date();

            iCalendarEx.Property dtStartProperty = mEventComponent.getFirstProperty("DTSTART");
            if (dtStartProperty != null) {
                String startDateStr = dtStartProperty.getValue();
                startDateStr = prepareDateStringForParse(startDateStr);
                startDate = mDateFormatParser.parse(startDateStr);
            } else {
                // Without DTSTART no range can be built, so the empty string is returned.
                return when;
            }

            iCalendarEx.Property dtEndProperty = mEventComponent.getFirstProperty("DTEND");
            // A missing DTEND is treated as an all-day event, and its length comes from DURATION
            // instead.
            if (dtEndProperty == null) {
                allDay = true;
                // an all-day DTSTART is a UTC date, and the event lasts the days of its DURATION
                SimpleDateFormat utcParser = (SimpleDateFormat) mDateFormatParser.clone();
                utcParser.setTimeZone(TimeZone.getTimeZone("UTC"));
                startDate = utcParser.parse(prepareDateStringForParse(dtStartProperty.getValue()));
                iCalendarEx.Property durationProperty = mEventComponent.getFirstProperty("DURATION");
                // The end is the start plus the DURATION in milliseconds; for example, P1D adds
                // 86,400,000 ms. With no DURATION the range collapses to a single point.
                endDate = new Date(startDate.getTime()
                        + (durationProperty == null ? 0 : Duration.parse(durationProperty.getValue()).toMillis()));
            } else {
                String endDateStr = dtEndProperty.getValue();
                endDateStr = prepareDateStringForParse(endDateStr);
                endDate = mDateFormatParser.parse(endDateStr);
            }

            int flags;
            // All-day ranges are formatted in UTC to match the UTC parse above, so the shown day
            // does not shift with the device zone. Times are left out.
            if (allDay) {
                flags = DateUtils.FORMAT_SHOW_WEEKDAY |
                        DateUtils.FORMAT_SHOW_DATE |
                        DateUtils.FORMAT_UTC;
            } else {
                flags = DateUtils.FORMAT_SHOW_TIME |
                        DateUtils.FORMAT_SHOW_DATE;

                // Timed ranges follow the user's 12/24-hour setting.
                if (DateFormat.is24HourFormat(context)) {
                    flags |= DateUtils.FORMAT_24HOUR;
                }
            }

            when  = DateUtils.formatDateRange(context, startDate.getTime(), endDate.getTime(), flags);

            // Only the first STANDARD sub-component is used; its TZOFFSETFROM is appended as
            // shown, e.g. " (GMT -0500)".
            if (mTzComponent != null) {
                List<iCalendarEx.Component> compList = mTzComponent.getComponents();
                if (compList != null) {
                    for (iCalendarEx.Component subComp : compList) {
                        if (subComp.getName().equalsIgnoreCase("STANDARD")) {
                            iCalendarEx.Property tzStart = subComp.getFirstProperty("TZOFFSETFROM");
                            String tzOff;

                            if (tzStart != null) {
                                tzOff = tzStart.getValue();

                                if (tzOff != null) {
                                    when = when + " (GMT " + tzOff + ")";
                                }
                            }

                            break;
                        }
                    }
                }
            }

            // Parses the RRULE with the platform EventRecurrence so that it can produce a readable
            // repeat phrase anchored at the start date.
            iCalendarEx.Property rRuleProperty = mEventComponent.getFirstProperty("RRULE");
            if (rRuleProperty != null) {
                String rRule = rRuleProperty.getValue();
                if (rRule != null) {
                    EventRecurrence eventRecurrence = new EventRecurrence();
                    eventRecurrence.parse(rRule);

                    Time date = new Time();
                    // For all-day events the Time must use UTC, like startDate, or the anchor day
                    // could move by the device offset.
                    if (allDay) {
                        date.timezone = Time.TIMEZONE_UTC;
                    }

                    date.set(startDate.getTime());
                    eventRecurrence.setStartDate(date);

                    String repeatString = eventRecurrence.getRepeatString();
                    when += ", repeat: " + repeatString;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure discards the text built so far, so callers never see a partial string.
            when = "";
        }

        return when;
    }

    /**
     * Adds SUMMARY when it is missing, otherwise overwrites it. The value is stored exactly as
     * given, with no newline encoding.
     */
    public void setSummary(String summary) {
        try {
            iCalendarEx.Property summaryProp = mEventComponent.getFirstProperty("SUMMARY");
            if (summaryProp == null) {
                iCalendarEx.Property newProperty = new iCalendarEx.Property("SUMMARY");
                newProperty.setValue(summary);
                mEventComponent.addProperty(newProperty);
            } else {
                summaryProp.setValue(summary);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes VERSION only if it already exists; a calendar without one is left as it is.
     */
    public void setVersion(String versionString) {
        try {
            iCalendarEx.Property versionProp = mCalendarComponent.getFirstProperty("VERSION");
            if (versionProp != null) {
                versionProp.setValue(versionString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the event into a reply: METHOD becomes REPLY, every ATTENDEE is removed, and one
     * ATTENDEE for emailAddress with the given PARTSTAT is added. The first VALARM directly under
     * the calendar is then dropped. mEmailAddress changes only when all of this succeeds; an
     * exception returns false.
     */
    public boolean setPartStat(String actionType, String emailAddress) {
        try {
            setMethod("REPLY");

            List<iCalendarEx.Property> attendees = mEventComponent.getProperties("ATTENDEE");

            if (attendees != null) {
                // Each pass removes the first ATTENDEE and fetches the list again, ending when it
                // is empty or null.
                while ((attendees != null) && (attendees.size() > 0)) {
                    iCalendarEx.Property oneAttendee = attendees.get(0);
                    mEventComponent.removeProperty(oneAttendee);

                    attendees = mEventComponent.getProperties("ATTENDEE");
                }
            }

            iCalendarEx.Property me = new iCalendarEx.Property("ATTENDEE", "MAILTO:" + emailAddress);
            iCalendarEx.Parameter partStat = new iCalendarEx.Parameter("PARTSTAT", actionType);
            me.addParameter(partStat);
            mEventComponent.addProperty(me);
            removeSubComp(mCalendarComponent, "VALARM");

        } catch (Exception e) {
            e.printStackTrace();

            return false;
        } 

        mEmailAddress = emailAddress;

        return true;
    }

    /**
     * Removes only the first sub-component whose name matches, ignoring case; it does nothing if
     * none matches.
     */
    private void removeSubComp(iCalendarEx.Component containerComp, String nameToRemove)
    {
        iCalendarEx.Component comToRemove = null;

        List<iCalendarEx.Component> compList = containerComp.getComponents();
        for (iCalendarEx.Component subComp : compList) {
            if (subComp.getName().equalsIgnoreCase(nameToRemove)) {
                comToRemove = subComp;
                break;
            }
        }

        if (comToRemove != null) {
            containerComp.removeChild(comToRemove);
        }
    }

    /**
     * Replaces DESCRIPTION with a COMMENT whose newlines are encoded, so that getResponseComment
     * can restore them. Each call adds another COMMENT, and the getter reads the first. Any
     * exception gives false.
     */
    public boolean setResponseComment(String comment) {
        boolean result = true;
        try {
            iCalendarEx.Property prop = mEventComponent.getFirstProperty("DESCRIPTION");
            mEventComponent.removeProperty(prop);

            iCalendarEx.Property commentProp = new iCalendarEx.Property("COMMENT");
            commentProp.setValue(comment.replaceAll("\n", Meeting.LINE_SEPARATOR));
            mEventComponent.addProperty(commentProp);
        } catch (Exception e) {
            e.printStackTrace();

            result = false;
        }

        return result;
    }

    /**
     * Adds METHOD to the calendar if it is missing, otherwise overwrites it; send later copies
     * this value into the calendar part's content type.
     */
    public void setMethod(String method) {
        try {
            iCalendarEx.Property methodProperty = mCalendarComponent.getFirstProperty("METHOD");
            if (methodProperty == null) {
                iCalendarEx.Property newProperty = new iCalendarEx.Property("METHOD");
                newProperty.setValue(method);
                mCalendarComponent.addProperty(newProperty);
            } else {
                methodProperty.setValue(method);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Index of the next space or tab at or after fromIndex, or text.length() when there is none.
     * fold treats that length as "no more whitespace".
     */
    private static int indexOfWsp(String text, int fromIndex) {
        final int len = text.length();
        for (int i = fromIndex; i < len; i++) {
            final char c = text.charAt(i);
            if (c == ' ' || c == '\t') {
               return i;
            }
        }
        return len;
    }

    // Breaks a header value at whitespace so that no line exceeds 76 characters
    public static String fold(String text, int usedCharacters) {
        if (text == null) {
            return "";
        }

        int length = text.length();
        if (usedCharacters + length <= 76) {
           return text;
        }

        final StringBuilder sb = new StringBuilder();
        final int MAX_CHARACTERS_PER_LINE = 76;
        // Starting below zero charges the header prefix to the first line. With usedCharacters 4
        // the start is -4: a segment ending at index 72 measures 76 and fits, while one ending at
        // 73 forces a break.
        int lastLineBreak = -usedCharacters;
        int wspIdx = indexOfWsp(text, 0);
        while (true) {
            if (wspIdx == length) {
                // Math.max is needed because lastLineBreak is still negative when no break has
                // been made.
                sb.append(text.substring(Math.max(0, lastLineBreak)));

                return sb.toString();
            } else {
                final int nextWspIdx = indexOfWsp(text, wspIdx + 1);

                // Breaks only when taking the next word would push this line past 76 characters.
                if (nextWspIdx - lastLineBreak > MAX_CHARACTERS_PER_LINE) {
                    // Copies from the previous break, with its leading whitespace, up to but not
                    // including the current whitespace.
                    sb.append(text.substring(Math.max(0, lastLineBreak), wspIdx));
                    sb.append("\r\n");
                    lastLineBreak = wspIdx;
                }
                
                wspIdx = nextWspIdx;
            }
        }
    }

    /**
     * Builds "<random.millis@host>": 24 random characters from 0-9 and a-y, then the current time
     * in milliseconds, so ids from separate calls are unlikely to repeat.
     */
    private String generateMessageId() {
        StringBuffer sb = new StringBuffer();

        sb.append("<");

        for (int i = 0; i < 24; i++) {
            sb.append(Integer.toString((int) (Math.random() * 35), 36));
        }

        sb.append(".");
        sb.append(Long.toString(System.currentTimeMillis()));
        sb.append("@mailhost.example>");

        return sb.toString();
    }

    /**
     * Synchronized on the class, so only one pass over the queue runs at a time. Every queued row
     * is read in _id order. Rows with empty eml are deleted; the rest are handed to the engine. A
     * sent row stays in the table until its handler sees success, so a later pass picks up any row
     * still present.
     */
    public static synchronized void processOutgoingEmails(Application app) {
        ContentResolver cr = app.getContentResolver();

        Cursor cursor = cr.query(Uri.parse("content://calendarEx/outgoing"),
                new String[] { "_id", "eml", "event_id" }, null, null, "_id");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                int meetingId = cursor.getInt(0);
                String eml = cursor.getString(1);
                int eventId = cursor.getInt(2);

                if (eml == null || eml.length() == 0) {
                    cr.delete(ContentUris.withAppendedId(Uri.parse("content://calendarEx/outgoing"),
                        meetingId), null, null);
                } else {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    DataOutputStream dataOutputStream = new DataOutputStream(output);

                    try {
                        // DataOutputStream.writeBytes writes only the low eight bits of each char.
                        dataOutputStream.writeBytes(eml);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    SendMailParam SendParam = new SendMailParam(SEND_MAIL_METHOD_T.SEND_MEETING_REQUEST, SEND_DATA_TYPE.SEND_DATA_BUFFER);
                    SendParam.SetBufferParam(output);
                    // The session id is read before sending so that the handler can pick out
                    // events for this row's session from all the events it receives.
                    int sessionId = SendParam.GetSessionID();
                    IEasEventHandler evHandler = 
                        new MyEasEventHandler(sessionId, meetingId, eventId, app);

                    SendParam.SetEventListner(evHandler);

                    EasEngineApi.GetInstance().SendMail(SendParam);
                }
            }

            cursor.close();
        }

        return;
    }

    /**
     * Counts queued rows, whether or not they are already being sent; 0 if the query returns null.
     */
    public static int getOutgoingNumber(Application app) {
        int len = 0;
        ContentResolver cr = app.getContentResolver();

        Cursor cursor = cr.query(Uri.parse("content://calendarEx/outgoing"),
                new String[] { "_id", "eml" },
                null, null, "_id");
        if (cursor != null) {
            len = cursor.getCount();
            cursor.close();
        }

        return len;
    }

    /**
     * Deletes every queued row, including ones whose send is still running.
     */
    public static void clearOutgoing(Application app) {
        ContentResolver cr = app.getContentResolver();

        cr.delete(Uri.parse("content://calendarEx/outgoing"), null, null);
        return;
    }

    /**
     * One instance per queued row. It holds the session id to match, the row id to delete on
     * success, and the event id for the error notification.
     */
    static class MyEasEventHandler implements IEasEventHandler {

        private static final String ACTION_NOTIRY_MEETING_SEND_HTTP_ERROR = 
                "com.motorola.calendar.meeting.httperror";
        int mSessionId;
        int mMeetingId;
        int mEventId;
        Application mApp;

        public MyEasEventHandler(int sessionId, int meetingId, int eventId, Application app) {
            mSessionId = sessionId;
            mMeetingId = meetingId;
            mEventId = eventId;
            mApp = app;
        }

        /**
         * Builds a notification whose intent carries the event id, with the lights default.
         */
        private void notifyMeetingHttpError() {
            Intent i = new Intent(ACTION_NOTIRY_MEETING_SEND_HTTP_ERROR);

            i.putExtra("eventId", mEventId);

            PendingIntent pi = PendingIntent.getActivity(mApp, 0, i, 0);
            NotificationManager notifMgr = (NotificationManager) mApp
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notif = new Notification(R.drawable.alert_dialog_icon,
                            mApp.getString(R.string.notification_send_meeting_http_error),
                            System.currentTimeMillis());

            notif.setLatestEventInfo(mApp, 
                mApp.getString(R.string.notification_send_meeting_http_error),
                mApp.getString(R.string.notification_send_meeting_http_error_body), pi);

            notif.defaults = Notification.DEFAULT_LIGHTS;
            notifMgr.notify(MEETING_HTTP_ERROR_NOTIFICATION_ID, notif);
        }

        /**
         * Every event is first forwarded to the shared handler, whatever its session. Only this
         * row's session then matters: success deletes the row, a server-internal error posts the
         * notification, and any other result leaves the row queued.
         */
        @Override
        public void OnEvent(EasSessionEvent ev) {
            if (ev != null) {
                int sessionId = ev.m_sessionId;
                // The session type is computed but not used; only the result drives the branches
                // below.
                EAS_SESSION_STATUS.getSessionType(ev.m_eventType);
                int sessionResult = EAS_SESSION_STATUS.getSessionResult(
                    ev.m_eventType);

                AndroidEasEventHandler.GetInstance().OnEvent(ev);

                if (sessionId == mSessionId) {
                    if (sessionResult == EAS_SESSION_STATUS_TYPE.EAS_SESSION_SUCCESS) {
                        ContentResolver cr = mApp.getContentResolver();
                        cr.delete(ContentUris.withAppendedId(Uri.parse("content://calendarEx/outgoing"),
                                mMeetingId), null, null);
                    } else if (sessionResult == EAS_SESSION_STATUS_TYPE.EAS_SESSION_START) {
                    } else if (sessionResult == EAS_SESSION_STATUS_TYPE.EAS_SESSION_INPROGRESS) {
                    } else if (sessionResult == EAS_SESSION_STATUS_TYPE.EAS_SESSION_ERROR_SERVER_INTERNAL) {
                        notifyMeetingHttpError();
                    }
                }
            }
        }

    }

    /**
     * Builds the full RFC 5322/MIME message, queues it with the subject and msgOrEventId, then
     * sends the whole queue, not only this row. Exceptions are caught, so if building fails before
     * the insert nothing is queued.
     */
    public void send(Application appInstance, Account account, int msgOrEventId,
            Address from, Address[] to, String body) {
        try {
            setVersion("2.0");

            if (getMethod().equalsIgnoreCase(Meeting.MEETING_METHOD_REPLY)) {
            } else if (getMethod().equalsIgnoreCase(Meeting.MEETING_METHOD_REQUEST)) {
            } else if (getMethod().equalsIgnoreCase(Meeting.MEETING_METHOD_CANCEL)) {
            }

            StringBuilder message = new StringBuilder();
            message.append("From: ");
            message.append(from.toHeader());
            message.append("\r\n");
            message.append("Subject: ");
            // The second argument is the width of "Subject: ", 9 characters, so the first folded
            // line stays within the limit.
            message.append(MimeUtility.foldAndEncode2(getsummary(), 9));
            message.append("\r\n");
            message.append("Date: ");
            message.append(mDateFormat.format(new Date()));
            message.append("\r\n");
            message.append("To: ");
            // 4 is the width of "To: ".
            message.append(Meeting.fold(Address.toHeader(to), 4));
            message.append("\r\n");
            message.append("Message-Id: ");
            message.append(generateMessageId());
            message.append("\r\n");

            String mimeHeader = "Content-Type: multipart/alternative;\r\n\t"
                    + "boundary=\"" + Meeting.BOUNDARY + "\"\r\n";
            message.append(mimeHeader);
            message.append("MIME-Version: 1.0\r\n\r\n");
            message.append("--" + Meeting.BOUNDARY + "\r\n");
            message.append("Content-Type: text/plain; charset=utf-8\r\n");
            message.append("Content-Transfer-Encoding: base64\r\n\r\n");

            // The plain-text part is When/Where, a separator line, the description, then the
            // caller's body.
            String textPlain = getAlternativeText();
            textPlain += "\r\n\r\n" + "*~*~*~*~*~*~*~*~*~*" + "\r\n\r\n";
            textPlain += getDescription();
            textPlain += body;

            // The text is encoded to bytes with the platform default charset before base64.
            byte[] dataPlain = textPlain.getBytes();

            dataPlain = new Base64().encode(dataPlain);
            String base64EncodedTextPlain = new String(dataPlain);

            message.append(base64EncodedTextPlain + "\r\n\r\n");
            message.append("--" + Meeting.BOUNDARY + "\r\n");

            mimeHeader = "Content-Type: text/calendar; charset=utf-8; method="
                    + this.getMethod() + "\r\n"
                    + "Content-Transfer-Encoding: base64\r\n\r\n";
            message.append(mimeHeader);

            // Encoded breaks become the two characters backslash and n, the iCalendar escape for a
            // newline inside a value.
            String icalText = mCalendarComponent.toString()
                    .replace(Meeting.LINE_SEPARATOR, "\\n"); // RFC 5545 3.3.11: a break in a value is written \n
            byte[] data = icalText.getBytes();

            data = new Base64().encode(data);
            String base64EncodedIcalText = new String(data);

            message.append(base64EncodedIcalText + "\r\n\r\n");
            message.append("--" + Meeting.BOUNDARY + "--\r\n");

            ContentResolver cr = appInstance.getContentResolver();

            ContentValues cv = new ContentValues();

            cv.put("subject", getsummary());
            cv.put("event_id", msgOrEventId);
            // dtstamp is stored as 0; the queue is ordered by _id, not by this column.
            cv.put("dtstamp", 0);
            cv.put("eml", message.toString());

            cr.insert(Uri.parse("content://calendarEx/outgoing"), cv);

            // Sends at once; rows left over from earlier calls go out in the same pass.
            Meeting.processOutgoingEmails(appInstance);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the calendar text with encoded breaks left as they are, unlike writeTo and
     * getInputStream.
     */
    public String toICalText() {
        return mCalendarComponent.toString();
    }

    /**
     * Writes the calendar in base64, with breaks escaped as in send. The text uses the platform
     * default charset.
     */
    public void writeTo(OutputStream out) throws IOException {
        String iCalText = mCalendarComponent.toString()
                .replace(Meeting.LINE_SEPARATOR, "\\n");
        InputStream inputStream = new ByteArrayInputStream(iCalText.getBytes());

        Base64OutputStream base64Out = new Base64OutputStream(out);

        IOUtils.copy(inputStream, base64Out);
        base64Out.close();
    }

    /**
     * Plain holder: whether a message carries a meeting, the parsed Meeting, and its METHOD.
     */
    public static class MeetingInfo {
        public boolean isMeeting;

        public Meeting meeting;

        public String method;
    }

    /**
     * Intent actions and extra keys with their values. REQUEST_* and RESPONSE_* reuse numbers
     * (REQUEST_UPDATE and RESPONSE_ACCEPT are both 1), so a value has meaning only together with
     * the key it came under.
     */
    public static class CalendarDefinitions {
        public static class Intents {

            public static final String SEND_MEETING_REQ = "com.motorola.motosync.service.SEND_MEETING_REQ";

            public static final String SEND_MEETING_RESP = "com.motorola.motosync.service.SEND_MEETING_RESP";

        }

        public static final int REQUEST_SEND = 0;
        public static final int REQUEST_UPDATE = 1;
        public static final int REQUEST_CANCEL = 2;
        public static final int RESPONSE_ACCEPT = 1;
        public static final int RESPONSE_DECLINE = 2;
        public static final int RESPONSE_TENTATIVE = 4;
        public static final int RESPONSE_COMMENT_NONE = 0;
        public static final int RESPONSE_COMMENT_DEFAULT = 1;
        public static final int RESPONSE_COMMENT_CUSTOM = 2;
        public static final String REQUEST_TYPE = "android.custom.intent.action.REQUEST_TYPE";
        public static final String RESPONSE_TYPE = "android.custom.intent.action.RESPONSE_TYPE";
        public static final String ICALENDAR = "android.custom.intent.action.ICALENDAR";
        public static final String RESPONSE_COMMENT_TYPE = "android.custom.intent.action.RESPONSE_COMMENT_TYPE";
        public static final String MEETING_COMMENTS = "android.custom.intent.action.MEETING_COMMENTS";
    }

    public static class Utility {
        /**
         * Base64-decodes the id and writes each byte as two upper-case hex digits. Hex characters
         * 32-39, that is bytes 16-19, are then replaced with zeros. The decoded id needs at least
         * 20 bytes, or subSequence throws to the caller. A null id gives null.
         */
        public static String globalObjIdToUid(String globalObjId) {
            String uid = null;

            if (globalObjId != null) {

                byte[] decoded = Base64.decodeBase64(globalObjId.getBytes());
                String ret = "";

                for (byte aByte : decoded) {
                    // A null locale keeps %02X free of locale-specific digits; for a negative
                    // byte, %X prints its unsigned low eight bits, so each byte still gives
                    // exactly two digits.
                    String aByteStr = String.format((Locale) null, "%02X", aByte);
                    ret += aByteStr;
                }

                StringBuilder strbuf = new StringBuilder();
                strbuf.append(ret.subSequence(0, 32))
                        .append("00000000")
                        .append(ret.subSequence(40, ret.length()));
                uid = strbuf.toString();
            }

            return uid;
        }

        /**
         * Reverses the hex step: each pair of hex digits becomes one byte, and the bytes are
         * base64-encoded. The bytes zeroed by globalObjIdToUid are not restored. A null uid gives
         * null; odd length or non-hex text throws inside the try and gives "".
         */
        public static String uidToGlobalObjId(String uid) {
            String result = uid;

            if (uid == null) {
                return result;
            } else {
                try {
                    byte[] bytesOfStr = new byte[uid.length() / 2];

                    for (int index = 0; index < uid.length(); index += 2) {
                        String aByteStr = "0x" + uid.substring(index, index + 2);

                        // Integer.decode("0xFF") is 255, and byteValue keeps its low eight bits,
                        // giving -1, the same byte.
                        bytesOfStr[index / 2] = Integer.decode(aByteStr).byteValue();
                    }

                    byte[] encoded = new Base64().encode(bytesOfStr);
                    result = new String(encoded);

                } catch (Exception e) {
                    e.printStackTrace();
                    result = "";
                }
            }

            return result;
        }
    }

}

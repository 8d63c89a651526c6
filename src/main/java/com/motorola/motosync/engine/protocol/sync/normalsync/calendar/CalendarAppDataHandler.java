/*
 * Turns the application data of one calendar item in a sync response into a CalendarRecord. End
 * tags of simple Calendar elements copy their text into the record. Start tags matter only for
 * containers: Attendees, Exceptions and Recurrence create a list or pattern on the record and pass
 * the nested elements to a dedicated handler through ParseElement(this), and an AirSyncBase Body
 * goes to CalendarAirSyncBaseBodyHandler. Categories only creates its list; each Category end tag
 * is appended here. Container handler results are returned, everything else returns 0.
 */
package com.motorola.motosync.engine.protocol.sync.normalsync.calendar;

import com.motorola.motosync.engine.protocol.framework.EasWbxmlRespHandler;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlTag;
import com.motorola.motosync.engine.protocol.framework.SyncElement;
import com.motorola.motosync.engine.syncableapp.calendar.CalendarRecord;
import com.motorola.motosync.engine.syncableapp.calendar.RecurrencePattern;
import com.motorola.motosync.engine.syncableapp.framework.EasSystemTime;
import com.motorola.motosync.engine.syncableapp.framework.EasTimeZone;
import com.motorola.motosync.engine.syncableapp.framework.SyncRecord;

import java.util.LinkedList;

/**
 * Apply response of calendar sync.
 */
public class CalendarAppDataHandler extends EasWbxmlRespHandler {

    /**
     * Cast from the SyncRecord given to the constructor, so any other record type throws
     * ClassCastException there; every On method writes into this one record.
     */
    private CalendarRecord m_pCalendarRecord = null;

    /**
     * Constructor.
     * 
     * @param syncRecord the Calendar Record
     */
    public CalendarAppDataHandler(SyncRecord syncRecord) {
        m_pCalendarRecord = (CalendarRecord) syncRecord;
    }

    /**
     * @return result code
     */
    private final int OnRecurrence(SyncElement element, boolean IsStartTag) {
        int result = 0;
        if (IsStartTag) {
            // A fresh pattern replaces any earlier one, and CalendarRecurrenceHandler then fills
            // it from the nested elements; its result becomes the result for the Recurrence start
            // tag, while the end tag returns 0.
            m_pCalendarRecord.recurrence = new RecurrencePattern();
            if (m_pCalendarRecord.recurrence == null) {
                result = 2;
            } else {
                result = new CalendarRecurrenceHandler(m_pCalendarRecord.recurrence)
                        .ParseElement(this);
            }
        }
        return result;
    }

    /**
     * @return result code
     */
    private final int OnExceptions(SyncElement element, boolean IsStartTag) {
        int result = 0;
        if (IsStartTag) {
            // A new list replaces any earlier exceptions before CalendarExceptionsHandler is
            // built, because that handler takes its list from the record in its constructor and
            // adds to it.
            m_pCalendarRecord.lstExceptions = new LinkedList<CalendarRecord.Exception>();
            if (m_pCalendarRecord.lstExceptions == null) {
                result = 2;
            } else {
                result = new CalendarExceptionsHandler(m_pCalendarRecord).ParseElement(this);
            }
        }
        return result;
    }

    private final int OnAttendees(SyncElement element, boolean IsStartTag) {
        int result = 0;
        if (IsStartTag) {
            // Same order as for exceptions: CalendarAttendeesHandler reads lstAttendees from the
            // record when constructed, so the list must exist before the handler is created.
            m_pCalendarRecord.lstAttendees = new LinkedList<CalendarRecord.Attendee>();
            if (m_pCalendarRecord.lstAttendees == null) {
                result = 2;
            } else {
                result = new CalendarAttendeesHandler(m_pCalendarRecord).ParseElement(this);
            }
        }
        return result;
    }

    private final int OnCategories(SyncElement element, boolean IsStartTag) {
        int result = 0;
        if (IsStartTag) {
            // No sub-handler here: the Category elements that follow are handled by this class and
            // appended by OnCategory, so a Category end tag relies on this list having been
            // created.
            m_pCalendarRecord.lstsCategories = new LinkedList<String>();
            if (m_pCalendarRecord.lstsCategories == null) {
                result = 2;
            }
        }
        return result;
    }

    private final int OnAirSyncBaseBody(SyncElement element, boolean IsStartTag) {
        if (IsStartTag) {
            // The body sub-handler writes body, body_size and body_truncated straight into this
            // record, so when both Calendar and AirSyncBase body elements arrive, whichever comes
            // later decides the stored values.
            return (new CalendarAirSyncBaseBodyHandler(m_pCalendarRecord).ParseElement(this));
        } else {
            return 0;
        }
    }

    private final void OnCategory(SyncElement element) {
        // Appends in arrival order, so duplicate category names are kept.
        m_pCalendarRecord.lstsCategories.add(element.value);
    }

    private final void OnTimeZone(SyncElement element) {
        m_pCalendarRecord.time_zone = new EasTimeZone(element.value);
    }

    private final void OnAllDayEvent(SyncElement element) {
        // Only "1" means all-day; any other text, including "0", stores false.
        m_pCalendarRecord.all_day = element.value.equals("1");
    }

    private final void OnBody(SyncElement element) {
        m_pCalendarRecord.body = element.value;
    }

    private final void OnBodyTruncated(SyncElement element) {
        m_pCalendarRecord.body_truncated = element.value.equals("1");
    }

    private final void OnBusyStatus(SyncElement element) {
        // BusyStatus, MeetingStatus, Reminder and Sensitivity are parsed with Integer.parseInt, so
        // a non-numeric value throws NumberFormatException out of HandleElement.
        m_pCalendarRecord.busy_status = Integer.parseInt(element.value);
    }

    private final void OnDTStamp(SyncElement element) {
        // DTStamp, StartTime and EndTime are each converted by EasSystemTime from the element text
        // with 1 as the second argument, the same as for all calendar times in these handlers.
        m_pCalendarRecord.dt_stamp = new EasSystemTime(element.value, 1);
    }

    private final void OnEndTime(SyncElement element) {
        m_pCalendarRecord.end = new EasSystemTime(element.value, 1);
    }

    private final void OnLocation(SyncElement element) {
        m_pCalendarRecord.location = element.value;
    }

    private final void OnMeetingStatus(SyncElement element) {
        m_pCalendarRecord.meeting_status = Integer.parseInt(element.value);
    }

    private final void OnOrganizer_Email(SyncElement element) {
        m_pCalendarRecord.organizer_email = element.value;
    }

    private final void OnOrganizer_Name(SyncElement element) {
        m_pCalendarRecord.organizer_name = element.value;
    }

    private final void OnReminder_MinsBefore(SyncElement element) {
        m_pCalendarRecord.reminder = Integer.parseInt(element.value);
    }

    private final void OnSensitivity(SyncElement element) {
        m_pCalendarRecord.sensitivity = Integer.parseInt(element.value);
    }

    private final void OnSubject(SyncElement element) {
        m_pCalendarRecord.subject = element.value;
    }

    private final void OnStartTime(SyncElement element) {
        m_pCalendarRecord.start = new EasSystemTime(element.value, 1);
    }

    private final void OnUID(SyncElement element) {
        m_pCalendarRecord.uid = element.value;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.motorola.motosync.engine.protocol.framework.EasWbxmlRespHandler#HandleElement
     * (com.motorola.motosync.engine.protocol.framework.SyncElement, boolean)
     */
    @Override
    protected int HandleElement(SyncElement element, boolean IsStartTag) {
        switch (element.code_page) {
            // AirSyncBase
            case EasWbxmlTag.EAS_CP_AirSyncBase: {
                // AirSyncBase start tags other than Body fall through, and end tags of any
                // AirSyncBase element reach the switch; only Body is matched, and its end tag
                // returns 0 from OnAirSyncBaseBody.
                if (!IsStartTag || (element.tag == EasWbxmlTag.EAS_CP_AirSyncBase_Body)) {
                    switch (element.tag) {
                        // Body
                        case EasWbxmlTag.EAS_CP_AirSyncBase_Body:
                            return OnAirSyncBaseBody(element, IsStartTag);
                    }
                }
            }
                break;
            // Calendar
            case EasWbxmlTag.EAS_CP_Cal: {
                // start tags are only handled for elements that contain children
                if (!IsStartTag || (element.tag == EasWbxmlTag.EAS_CP_CALENDAR_Exceptions)
                        || (element.tag == EasWbxmlTag.EAS_CP_CALENDAR_Attendees)
                        || (element.tag == EasWbxmlTag.EAS_CP_CALENDAR_Categories)
                        || (element.tag == EasWbxmlTag.EAS_CP_CALENDAR_Recurrence)) {
                    // Because start tags reach this switch only for the four container tags, the
                    // value cases below run only on end tags, when element.value is set; Category
                    // is handled here as well. For example, a Subject start tag skips the switch
                    // and its end tag stores the text.
                    switch (element.tag) {
                        // Attendees
                        case EasWbxmlTag.EAS_CP_CALENDAR_Attendees:
                            return OnAttendees(element, IsStartTag);
                        // Categories
                        case EasWbxmlTag.EAS_CP_CALENDAR_Categories:
                            return OnCategories(element, IsStartTag);
                        // Category
                        case EasWbxmlTag.EAS_CP_CALENDAR_Category:
                            OnCategory(element);
                            break;
                        // TimeZone
                        case EasWbxmlTag.EAS_CP_CALENDAR_TimeZone:
                            OnTimeZone(element);
                            break;
                        // AllDayEvent
                        case EasWbxmlTag.EAS_CP_CALENDAR_AllDayEvent:
                            OnAllDayEvent(element);
                            break;
                        // Body
                        case EasWbxmlTag.EAS_CP_CALENDAR_Body:
                            OnBody(element);
                            break;
                        // BodyTruncated
                        case EasWbxmlTag.EAS_CP_CALENDAR_BodyTruncated:
                            OnBodyTruncated(element);
                            break;
                        // BusyStatus
                        case EasWbxmlTag.EAS_CP_CALENDAR_BusyStatus:
                            OnBusyStatus(element);
                            break;
                        // DTStamp
                        case EasWbxmlTag.EAS_CP_CALENDAR_DTStamp:
                            OnDTStamp(element);
                            break;
                        // EndTime
                        case EasWbxmlTag.EAS_CP_CALENDAR_EndTime:
                            OnEndTime(element);
                            break;
                        // Location
                        case EasWbxmlTag.EAS_CP_CALENDAR_Location:
                            OnLocation(element);
                            break;
                        // MeetingStatus
                        case EasWbxmlTag.EAS_CP_CALENDAR_MeetingStatus:
                            OnMeetingStatus(element);
                            break;
                        // OrganizerEmail
                        case EasWbxmlTag.EAS_CP_CALENDAR_Organizer_Email:
                            OnOrganizer_Email(element);
                            break;
                        // OrganizerName
                        case EasWbxmlTag.EAS_CP_CALENDAR_Organizer_Name:
                            OnOrganizer_Name(element);
                            break;
                        // Reminder
                        case EasWbxmlTag.EAS_CP_CALENDAR_Reminder_MinsBefore:
                            OnReminder_MinsBefore(element);
                            break;
                        // Sensitivity
                        case EasWbxmlTag.EAS_CP_CALENDAR_Sensitivity:
                            OnSensitivity(element);
                            break;
                        // Subject
                        case EasWbxmlTag.EAS_CP_CALENDAR_Subject:
                            OnSubject(element);
                            break;
                        // StartTime
                        case EasWbxmlTag.EAS_CP_CALENDAR_StartTime:
                            OnStartTime(element);
                            break;
                        // UID
                        case EasWbxmlTag.EAS_CP_CALENDAR_UID:
                            OnUID(element);
                            break;
                        // Recurrence
                        case EasWbxmlTag.EAS_CP_CALENDAR_Recurrence:
                            return OnRecurrence(element, IsStartTag);
                        // Exceptions
                        case EasWbxmlTag.EAS_CP_CALENDAR_Exceptions:
                            return OnExceptions(element, IsStartTag);
                    }
                }
            }
                break;

        }

        // Elements on other code pages and unlisted Calendar tags are ignored with result 0.
        return 0;
    }
}

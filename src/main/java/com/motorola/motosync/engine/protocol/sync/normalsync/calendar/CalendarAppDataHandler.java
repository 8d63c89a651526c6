package com.motorola.motosync.engine.protocol.sync.normalsync.calendar;

import com.motorola.motosync.engine.protocol.framework.EasWbxmlRespHandler;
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
            m_pCalendarRecord.lstsCategories = new LinkedList<String>();
            if (m_pCalendarRecord.lstsCategories == null) {
                result = 2;
            }
        }
        return result;
    }

    private final int OnAirSyncBaseBody(SyncElement element, boolean IsStartTag) {
        if (IsStartTag) {
            return (new CalendarAirSyncBaseBodyHandler(m_pCalendarRecord).ParseElement(this));
        } else {
            return 0;
        }
    }

    private final void OnCategory(SyncElement element) {
        m_pCalendarRecord.lstsCategories.add(element.value);
    }

    private final void OnTimeZone(SyncElement element) {
        m_pCalendarRecord.time_zone = new EasTimeZone(element.value);
    }

    private final void OnAllDayEvent(SyncElement element) {
        m_pCalendarRecord.all_day = element.value.equals("1");
    }

    private final void OnBody(SyncElement element) {
        m_pCalendarRecord.body = element.value;
    }

    private final void OnBodyTruncated(SyncElement element) {
        m_pCalendarRecord.body_truncated = element.value.equals("1");
    }

    private final void OnBusyStatus(SyncElement element) {
        m_pCalendarRecord.busy_status = Integer.parseInt(element.value);
    }

    private final void OnDTStamp(SyncElement element) {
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
            case 17: {
                if (!IsStartTag || (element.tag == 10)) {
                    switch (element.tag) {
                        // Body
                        case 10:
                            return OnAirSyncBaseBody(element, IsStartTag);
                    }
                }
            }
                break;
            // Calendar
            case 4: {
                // start tags are only handled for elements that contain children
                if (!IsStartTag || (element.tag == 20)
                        || (element.tag == 7)
                        || (element.tag == 14)
                        || (element.tag == 27)) {
                    switch (element.tag) {
                        // Attendees
                        case 7:
                            return OnAttendees(element, IsStartTag);
                        // Categories
                        case 14:
                            return OnCategories(element, IsStartTag);
                        // Category
                        case 15:
                            OnCategory(element);
                            break;
                        // TimeZone
                        case 5:
                            OnTimeZone(element);
                            break;
                        // AllDayEvent
                        case 6:
                            OnAllDayEvent(element);
                            break;
                        // Body
                        case 11:
                            OnBody(element);
                            break;
                        // BodyTruncated
                        case 12:
                            OnBodyTruncated(element);
                            break;
                        // BusyStatus
                        case 13:
                            OnBusyStatus(element);
                            break;
                        // DTStamp
                        case 17:
                            OnDTStamp(element);
                            break;
                        // EndTime
                        case 18:
                            OnEndTime(element);
                            break;
                        // Location
                        case 23:
                            OnLocation(element);
                            break;
                        // MeetingStatus
                        case 24:
                            OnMeetingStatus(element);
                            break;
                        // OrganizerEmail
                        case 25:
                            OnOrganizer_Email(element);
                            break;
                        // OrganizerName
                        case 26:
                            OnOrganizer_Name(element);
                            break;
                        // Reminder
                        case 36:
                            OnReminder_MinsBefore(element);
                            break;
                        // Sensitivity
                        case 37:
                            OnSensitivity(element);
                            break;
                        // Subject
                        case 38:
                            OnSubject(element);
                            break;
                        // StartTime
                        case 39:
                            OnStartTime(element);
                            break;
                        // UID
                        case 40:
                            OnUID(element);
                            break;
                        // Recurrence
                        case 27:
                            return OnRecurrence(element, IsStartTag);
                        // Exceptions
                        case 20:
                            return OnExceptions(element, IsStartTag);
                    }
                }
            }
                break;

        }

        return 0;
    }
}

package com.motorola.motosync.engine.protocol.sync.normalsync.calendar;

import com.motorola.motosync.engine.protocol.framework.EasWbxmlRespHandler;
import com.motorola.motosync.engine.protocol.framework.SyncElement;
import com.motorola.motosync.engine.syncableapp.calendar.CalendarRecord;

import java.util.LinkedList;

/**
 * Get attendees of a calendar.
 */
public class CalendarAttendeesHandler extends EasWbxmlRespHandler {

    CalendarRecord m_pCalendarRecord = null;

    LinkedList<CalendarRecord.Attendee> lstAttendees = null;

    CalendarRecord.Attendee m_pAttendee = null;

    /**
     * Constructor.
     * 
     * @param calendarRecord the calendar record
     */
    public CalendarAttendeesHandler(CalendarRecord calendarRecord) {
        m_pCalendarRecord = calendarRecord;
        lstAttendees = m_pCalendarRecord.lstAttendees;
    }

    private final int OnAttendee(SyncElement element, boolean IsStartTag) {
        int result = 0;

        if (IsStartTag) {
            m_pAttendee = m_pCalendarRecord.new Attendee();
        } else {
            lstAttendees.add(m_pAttendee);
        }

        return result;
    }

    private final void OnAttendee_Email(SyncElement element) {
        m_pAttendee.email = element.value;
    }

    private final void OnAttendee_Name(SyncElement element) {
        m_pAttendee.name = element.value;
    }

    private final void OnAttendee_Type(SyncElement element) {
        m_pAttendee.type = Integer.parseInt(element.value);
    }

    private final void OnAttendee_Status(SyncElement element) {
        m_pAttendee.status = Integer.parseInt(element.value);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.motorola.motosync.engine.protocol.framework.EasWbxmlRespHandler#HandleElement
     * (com.motorola.motosync.engine.protocol.framework.SyncElement, boolean)
     */
    @Override
    protected int HandleElement(SyncElement element, boolean IsStartTag) {
        int result = 0;
        switch (element.code_page) {
            // Calendar
            case 4: {
                if ((!IsStartTag) || (element.tag == 8)) {
                    switch (element.tag) {
                        // Attendee
                        case 8:
                            result = OnAttendee(element, IsStartTag);
                            break;
                        // Attendee_Email
                        case 9:
                            OnAttendee_Email(element);
                            break;
                        // Attendee_Name
                        case 10:
                            OnAttendee_Name(element);
                            break;
                        // Attendee_Type
                        case 42:
                            OnAttendee_Type(element);
                            break;
                        // Attendee_Status
                        case 41:
                            OnAttendee_Status(element);
                            break;
                    }
                }
            }
                break;
        }

        return (result);
    }
}

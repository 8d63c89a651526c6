/*
 * Collects the attendees of a calendar record from the nested Attendee elements. Each Attendee
 * start tag creates a new Attendee held in m_pAttendee, the end tags of Email, Name, Type and
 * Status fill its fields, and the Attendee end tag appends it to the record's attendee list. The
 * list is taken from the record when the handler is built, so CalendarAppDataHandler creates it
 * first.
 */
package com.motorola.motosync.engine.protocol.sync.normalsync.calendar;

import com.motorola.motosync.engine.protocol.framework.EasWbxmlRespHandler;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlTag;
import com.motorola.motosync.engine.protocol.framework.SyncElement;
import com.motorola.motosync.engine.syncableapp.calendar.CalendarRecord;

import java.util.LinkedList;

/**
 * Get attendees of a calendar.
 */
public class CalendarAttendeesHandler extends EasWbxmlRespHandler {

    CalendarRecord m_pCalendarRecord = null;

    /**
     * Same list object as the record's lstAttendees, so additions show up on the record directly.
     */
    LinkedList<CalendarRecord.Attendee> lstAttendees = null;

    /**
     * The attendee between an Attendee start and end tag; the field handlers write to it, so they
     * depend on the start tag having come first.
     */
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
            // Appended once per Attendee end tag, so attendees keep the server's order and
            // duplicates are not merged.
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
        // Type and Status are parsed with Integer.parseInt; a non-numeric value throws
        // NumberFormatException.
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
            case EasWbxmlTag.EAS_CP_Cal: {
                // Only the Attendee start tag is let through; the value elements are handled on
                // their end tags, when element.value holds the text.
                if ((!IsStartTag) || (element.tag == EasWbxmlTag.EAS_CP_CALENDAR_Attendee)) {
                    switch (element.tag) {
                        // Attendee
                        case EasWbxmlTag.EAS_CP_CALENDAR_Attendee:
                            result = OnAttendee(element, IsStartTag);
                            break;
                        // Attendee_Email
                        case EasWbxmlTag.EAS_CP_CALENDAR_Attendee_Email:
                            OnAttendee_Email(element);
                            break;
                        // Attendee_Name
                        case EasWbxmlTag.EAS_CP_CALENDAR_Attendee_Name:
                            OnAttendee_Name(element);
                            break;
                        // Attendee_Type
                        case EasWbxmlTag.EAS_CP_CALENDAR_Attendee_Type:
                            OnAttendee_Type(element);
                            break;
                        // Attendee_Status
                        case EasWbxmlTag.EAS_CP_CALENDAR_Attendee_Status:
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

/*
 * Builds the list of exceptions to a recurring calendar item from the nested Exception elements.
 * Each Exception start tag creates a new CalendarRecord.Exception in m_pExcept, the end tags of
 * its child elements fill it, and the Exception end tag appends it to the record's exception list,
 * taken from the record when the handler is built. Most value handlers skip a null value and leave
 * the field unchanged, but Subject, Location and Body copy it even when null. A body in
 * AirSyncBase form is parsed into a temporary record and copied over.
 */
package com.motorola.motosync.engine.protocol.sync.normalsync.calendar;

import com.motorola.motosync.engine.protocol.framework.EasWbxmlRespHandler;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlTag;
import com.motorola.motosync.engine.protocol.framework.SyncElement;
import com.motorola.motosync.engine.syncableapp.calendar.CalendarRecord;
import com.motorola.motosync.engine.syncableapp.framework.EasSystemTime;

import java.util.LinkedList;

public class CalendarExceptionsHandler extends EasWbxmlRespHandler {

    CalendarRecord m_pCalendarRecord = null;

    /**
     * Shares the record's lstExceptions, so CalendarAppDataHandler creates that list before
     * building this handler, and every appended exception appears on the record.
     */
    LinkedList<CalendarRecord.Exception> lstExceptions = null;

    CalendarRecord.Exception m_pExcept = null;

    public CalendarExceptionsHandler(CalendarRecord calendarRecord) {
        m_pCalendarRecord = calendarRecord;
        lstExceptions = m_pCalendarRecord.lstExceptions;
    }

    private final int OnException(SyncElement element, boolean IsStartTag) {
        int result = 0;

        if (IsStartTag) {
            // A fresh object for each Exception start tag; the fields set afterwards apply only to
            // the exception between this start tag and its end tag.
            m_pExcept = m_pCalendarRecord.new Exception();
            m_pExcept.busy_status = -1; // not set unless the Exception holds a BusyStatus
            if (m_pExcept == null) {
                result = 2;
            }
        } else {
            // Appended on the end tag in arrival order; the object stays in m_pExcept until the
            // next Exception start tag replaces it.
            lstExceptions.add(m_pExcept);
        }

        return result;
    }

    private final void OnException_IsDeleted(SyncElement element) {
        // Only the text "1" marks the occurrence as deleted; other text gives false, and a null
        // value keeps the field as it was.
        if (element.value != null)
            m_pExcept.is_deleted = element.value.equals("1");
    }

    private final void OnException_StartTime(SyncElement element) {
        // Exception_StartTime is stored in except_start, apart from the occurrence's own StartTime
        // in start; both go through EasSystemTime with 1 as the second argument.
        if (element.value != null)
            m_pExcept.except_start = new EasSystemTime(element.value, 1);
    }

    private final void OnDTStamp(SyncElement element) {
        if (element.value != null)
            m_pExcept.dt_stamp = new EasSystemTime(element.value, 1);
    }

    private final void OnSubject(SyncElement element) {
        m_pExcept.subject = element.value;
    }

    private final void OnLocation(SyncElement element) {
        m_pExcept.location = element.value;
    }

    private final void OnStartTime(SyncElement element) {
        if (element.value != null)
            m_pExcept.start = new EasSystemTime(element.value, 1);
    }

    private final void OnEndTime(SyncElement element) {
        if (element.value != null)
            m_pExcept.end = new EasSystemTime(element.value, 1);
    }

    private final void OnBody(SyncElement element) {
        m_pExcept.body = element.value;
    }

    private final void OnBodyTruncated(SyncElement element) {
        if (element.value != null)
            m_pExcept.body_truncated = element.value.equals("1");
    }

    private final void OnReminder_MinsBefore(SyncElement element) {
        // Reminder and BusyStatus use Integer.parseInt, so non-numeric text throws
        // NumberFormatException; a BusyStatus that is present replaces the -1 set when the
        // exception was created.
        if (element.value != null)
            m_pExcept.reminder = Integer.parseInt(element.value);
    }

    private final void OnBusyStatus(SyncElement element) {
        if (element.value != null)
            m_pExcept.busy_status = Integer.parseInt(element.value);
    }

    private final void OnAllDayEvent(SyncElement element) {
        if (element.value != null)
            m_pExcept.all_day = element.value.equals("1");
    }

    /*
     * (non-Javadoc)
     * @see
     * com.motorola.motosync.engine.protocol.framework.EasWbxmlRespHandler#HandleElement
     * (com.motorola.motosync.engine.protocol.framework.SyncElement, boolean)
     */
    @Override
    protected int HandleElement(SyncElement element, boolean IsStartTag) {
        // Both branches let start tags through only for a container, Body in AirSyncBase or
        // Exception in Calendar; all value elements are handled on their end tags.
        switch (element.code_page) {
            // AirSyncBase
            case EasWbxmlTag.EAS_CP_AirSyncBase: {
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
                if (!IsStartTag || (element.tag == EasWbxmlTag.EAS_CP_CALENDAR_Exception)) {
                    switch (element.tag) {
                        // Exception
                        case EasWbxmlTag.EAS_CP_CALENDAR_Exception:
                            return OnException(element, IsStartTag);
                        // Exception_IsDeleted
                        case EasWbxmlTag.EAS_CP_CALENDAR_Exception_IsDeleted:
                            OnException_IsDeleted(element);
                            break;
                        // Exception_StartTime
                        case EasWbxmlTag.EAS_CP_CALENDAR_Exception_StartTime:
                            OnException_StartTime(element);
                            break;
                        // DTStamp
                        case EasWbxmlTag.EAS_CP_CALENDAR_DTStamp:
                            OnDTStamp(element);
                            break;
                        // Subject
                        case EasWbxmlTag.EAS_CP_CALENDAR_Subject:
                            OnSubject(element);
                            break;
                        // Location
                        case EasWbxmlTag.EAS_CP_CALENDAR_Location:
                            OnLocation(element);
                            break;
                        // StartTime
                        case EasWbxmlTag.EAS_CP_CALENDAR_StartTime:
                            OnStartTime(element);
                            break;
                        // EndTime
                        case EasWbxmlTag.EAS_CP_CALENDAR_EndTime:
                            OnEndTime(element);
                            break;
                        // Body
                        case EasWbxmlTag.EAS_CP_CALENDAR_Body:
                            OnBody(element);
                            break;
                        // BodyTruncated
                        case EasWbxmlTag.EAS_CP_CALENDAR_BodyTruncated:
                            OnBodyTruncated(element);
                            break;
                        // Reminder
                        case EasWbxmlTag.EAS_CP_CALENDAR_Reminder_MinsBefore:
                            OnReminder_MinsBefore(element);
                            break;
                        // BusyStatus
                        case EasWbxmlTag.EAS_CP_CALENDAR_BusyStatus:
                            OnBusyStatus(element);
                            break;
                        // AllDayEvent
                        case EasWbxmlTag.EAS_CP_CALENDAR_AllDayEvent:
                            OnAllDayEvent(element);
                            break;

                    }
                }
            }
                break;
        }
       
        // Other code pages and unlisted tags are ignored and return 0.
        return 0;
    }

    /**
     * CalendarAirSyncBaseBodyHandler writes only to a CalendarRecord, so for an exception's
     * AirSyncBase Body start tag it fills a temporary record, and only body_size, body and
     * body_truncated are copied to m_pExcept. On a non-zero result nothing is copied and that
     * result is returned; the end tag returns 0.
     */
    private final int OnAirSyncBaseBody(SyncElement element, boolean IsStartTag) {
        int result = 0;
        if (IsStartTag) {
            CalendarRecord record = new CalendarRecord();

            result = (new CalendarAirSyncBaseBodyHandler(record).ParseElement(this));
            if (result == 0) {
                m_pExcept.body_size = record.body_size;
                m_pExcept.body = record.body;
                m_pExcept.body_truncated = record.body_truncated;
            }
        }

        return result;
    }
}

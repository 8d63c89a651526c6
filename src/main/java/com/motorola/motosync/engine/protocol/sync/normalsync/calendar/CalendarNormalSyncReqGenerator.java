/*
 * Serializes a calendar record into WBXML application data for a Sync request and writes the
 * calendar folder's sync options, as the calendar specialization of NormalSyncReqGenerator. In the
 * base class, CreatePostBody calls CreateSyncOptions only when the remaining client changes fit in
 * one request, and CreateChangeDatas calls CreateAppData inside each Add or Change ApplicationData
 * element. Both methods append to the base generator's shared document, so each opened container
 * must be closed in order and the active code page must match each tag's page. negotiatedVersion
 * picks between the pre-12.0 and 12.0+ layouts of body, reminder, attendee type and options.
 */
package com.motorola.motosync.engine.protocol.sync.normalsync.calendar;

import com.motorola.motosync.engine.foldermgr.BaseFolder;
import com.motorola.motosync.engine.protocol.framework.EasProtocolVersion;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlTag;
import com.motorola.motosync.engine.protocol.sync.normalsync.framework.NormalSyncReqGenerator;
import com.motorola.motosync.engine.sessionmgr.SessionContext;
import com.motorola.motosync.engine.syncableapp.calendar.CalendarRecord;
import com.motorola.motosync.engine.syncableapp.framework.SyncRecord;

/**
 * Supplies the calendar-specific parts of the Sync request; the surrounding Sync, Collection and
 * Commands structure comes from the base class.
 */
public class CalendarNormalSyncReqGenerator extends NormalSyncReqGenerator
{

    /**
     * postcondition: elements are created and added to the wbxml document
     *
     * @param app_data
     */
    @Override
    protected void CreateAppData(SyncRecord app_data)
    {
        // The cast assumes the folder's sync app creates CalendarRecord instances; any other
        // SyncRecord subtype throws ClassCastException here.
        CalendarRecord rc = (CalendarRecord) app_data;
        // The caller leaves the AirSync page active after opening ApplicationData, so calendar
        // tags need this switch before the first element.
        Switch2CodePage(EasWbxmlTag.EAS_CP_Cal); // Calendar code page

        if (rc.time_zone != null)
        {
            ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_TimeZone, rc.time_zone.toString()); // TimeZone
        }
        if (rc.dt_stamp != null)
        {
            // Timestamps pass format argument 1, the same argument CalendarRecurrenceHandler
            // passes when parsing Until.
            ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_DTStamp, rc.dt_stamp.toString(1)); // DtStamp
        }
        if (rc.start != null)
        {
            ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_StartTime, rc.start.toString(1)); // StartTime
        }
        if (rc.end != null)
        {
            ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_EndTime, rc.end.toString(1)); // EndTime
        }
        ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_Location, rc.location); // Location
        ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_Subject, rc.subject); // Subject
        // Before 12.0 the body is a plain calendar Body element; from 12.0 on it is an AirSyncBase
        // Body container, and a null body then emits nothing.
        if (negotiatedVersion.less(EasProtocolVersion.v_12_0))
        {
            ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_Body, rc.body); // Body
        } else
        {
            if (rc.body != null)
            {
                Switch2CodePage(EasWbxmlTag.EAS_CP_AirSyncBase); // AirSyncBase code page
                ElementWithContent(EasWbxmlTag.EAS_CP_AirSyncBase_Body); // Body
                ElementWithString(EasWbxmlTag.EAS_CP_AirSyncBase_Type, 1); // Type
                ElementWithString(EasWbxmlTag.EAS_CP_AirSyncBase_Data, rc.body); // Data
                ElementEndContent();
            }
        }
        // The calendar page is restored unconditionally because the 12.0+ body branch may have
        // left AirSyncBase active, and the calendar tags that follow would otherwise be encoded
        // against the wrong page.
        Switch2CodePage(EasWbxmlTag.EAS_CP_Cal);
        ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_UID, rc.uid); // UID
        ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_AllDayEvent, rc.all_day); // AllDayEvent
        ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_BusyStatus, rc.busy_status); // BusyStatus
        ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_MeetingStatus, rc.meeting_status); // MeetingStatus
        // A negative reminder writes no Reminder element under any version; for example, -1 is
        // skipped in both branches.
        if (negotiatedVersion.less(EasProtocolVersion.v_12_0))
        {
            if (rc.reminder >= 0)
            {
                ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_Reminder_MinsBefore, rc.reminder); // Reminder
            }
        } else
        {
            // From 12.0 on, an all-day recurring event also gets no reminder: all_day true with a
            // recurrence makes this test false, while all_day false with reminder 15 still writes
            // 15.
            if (!rc.all_day || rc.recurrence == null)
            {
                if (rc.reminder >= 0)
                {
                    ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_Reminder_MinsBefore, rc.reminder);
                }
            }
        }
        ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_Sensitivity, rc.sensitivity); // Sensitivity
        // The Recurrence container always carries Type; Occurrences and Interval follow only when
        // positive, then the fields that fit the type, then Until.
        if (rc.recurrence != null)
        {
            ElementWithContent(EasWbxmlTag.EAS_CP_CALENDAR_Recurrence); // Recurrence
            ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_Recurrence_Type, rc.recurrence.type);
            if (rc.recurrence.occurence > 0)
            {
                ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_Recurrence_Occurrences, rc.recurrence.occurence);
            }
            if (rc.recurrence.interval > 0)
            {
                ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_Recurrence_Interval, rc.recurrence.interval);
            }
            // Type codes come from CalendarType.RecurrenceType; a code that matches no case, such
            // as 4, writes none of the day, week or month fields.
            switch (rc.recurrence.type)
            {
                case CalendarType.RecurrenceType.daily:
                    if (rc.recurrence.day_of_week > 0)
                    {
                        ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_Recurrence_DayOfWeek, rc.recurrence.day_of_week);
                    }
                    break;
                case CalendarType.RecurrenceType.weekly:
                    if (rc.recurrence.day_of_week > 0)
                    {
                        ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_Recurrence_DayOfWeek, rc.recurrence.day_of_week);
                    }
                    break;
                case CalendarType.RecurrenceType.monthly:
                    if (rc.recurrence.day_of_month > 0)
                    {
                        ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_Recurrence_DayOfMonth, rc.recurrence.day_of_month);
                    }
                    break;
                // Nth-day-of-month patterns combine WeekOfMonth with DayOfWeek, each skipped when
                // zero or negative.
                case CalendarType.RecurrenceType.nthDayOnMonthly:
                    if (rc.recurrence.week_of_month > 0)
                    {
                        ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_Recurrence_WeekOfMonth, rc.recurrence.week_of_month);
                    }
                    if (rc.recurrence.day_of_week > 0)
                    {
                        ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_Recurrence_DayOfWeek, rc.recurrence.day_of_week);
                    }
                    break;
                // The yearly nth-day form adds MonthOfYear to the same week and day pair.
                case CalendarType.RecurrenceType.nthDayOnYearly:
                    if (rc.recurrence.week_of_month > 0)
                    {
                        ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_Recurrence_WeekOfMonth, rc.recurrence.week_of_month);
                    }
                    if (rc.recurrence.day_of_week > 0)
                    {
                        ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_Recurrence_DayOfWeek, rc.recurrence.day_of_week);
                    }
                    if (rc.recurrence.month_of_year > 0)
                    {
                        ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_Recurrence_MonthOfYear, rc.recurrence.month_of_year);
                    }
                    break;
                // Plain yearly uses a day of month plus MonthOfYear, with no week fields.
                case CalendarType.RecurrenceType.yearly:
                    if (rc.recurrence.day_of_month > 0)
                    {
                        ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_Recurrence_DayOfMonth, rc.recurrence.day_of_month);
                    }
                    if (rc.recurrence.month_of_year > 0)
                    {
                        ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_Recurrence_MonthOfYear, rc.recurrence.month_of_year);
                    }
                    break;
            }
            if (rc.recurrence.until != null)
            {
                ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_Recurrence_Until, rc.recurrence.until.toString(1));
            }
            // Closes Recurrence after Until so that Until stays inside the container.
            ElementEndContent();
        }
        // A null or empty attendee list writes no Attendees container at all.
        if (rc.lstAttendees != null && rc.lstAttendees.size() > 0)
        {
            ElementWithContent(EasWbxmlTag.EAS_CP_CALENDAR_Attendees); // Attendees
            for (CalendarRecord.Attendee item : rc.lstAttendees)
            {
                ElementWithContent(EasWbxmlTag.EAS_CP_CALENDAR_Attendee); // Attendee
                ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_Attendee_Name, item.name);
                ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_Attendee_Email, item.email);
                // Attendee Type is written only for 12.0 and later; older versions get name and
                // email only.
                if (negotiatedVersion.greaterOrEqual(EasProtocolVersion.v_12_0))
                {
                    ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_Attendee_Type, item.type);
                }
                ElementEndContent();
            }
            ElementEndContent();
        }
        // Each exception becomes its own Exception container, holding a subset of the top-level
        // fields with the same version split for the body.
        if (rc.lstExceptions != null && rc.lstExceptions.size() > 0)
        {
            ElementWithContent(EasWbxmlTag.EAS_CP_CALENDAR_Exceptions); // Exceptions
            for (CalendarRecord.Exception item : rc.lstExceptions)
            {
                ElementWithContent(EasWbxmlTag.EAS_CP_CALENDAR_Exception); // Exception
                ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_Exception_IsDeleted, item.is_deleted);
                // except_start, start, end and dt_stamp are written only when set, while IsDeleted
                // and Subject are written as given.
                if (item.except_start != null)
                {
                    ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_Exception_StartTime, item.except_start.toString(1));
                }
                ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_Subject, item.subject);
                if (item.start != null)
                {
                    ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_StartTime, item.start.toString(1));
                }
                if (item.end != null)
                {
                    ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_EndTime, item.end.toString(1));
                }
                if (negotiatedVersion.less(EasProtocolVersion.v_12_0))
                {
                    ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_Body, item.body);
                } else
                {
                    if (item.body != null)
                    {
                        Switch2CodePage(EasWbxmlTag.EAS_CP_AirSyncBase);
                        ElementWithContent(EasWbxmlTag.EAS_CP_AirSyncBase_Body);
                        ElementWithString(EasWbxmlTag.EAS_CP_AirSyncBase_Type, 1);
                        ElementWithString(EasWbxmlTag.EAS_CP_AirSyncBase_Data, item.body);
                        ElementEndContent();
                    }
                }
                // As at the top level, the page is restored after the body so that Location and
                // the tags after it use the calendar page.
                Switch2CodePage(EasWbxmlTag.EAS_CP_Cal);
                // Unlike the record's own Location, an exception location is omitted when null or
                // empty.
                if (item.location != null && item.location.length() > 0)
                {
                    ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_Location, item.location);
                }
                ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_BusyStatus, item.busy_status);
                ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_AllDayEvent, item.all_day);
                // The exception reminder is written without the >= 0 check applied to the record's
                // own reminder.
                ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_Reminder_MinsBefore, item.reminder);
                if (item.dt_stamp != null)
                {
                    ElementWithString(EasWbxmlTag.EAS_CP_CALENDAR_DTStamp, item.dt_stamp.toString(1));
                }
                ElementEndContent(); // EXCEPTIONS::Exception
            }
            ElementEndContent(); // EXCEPTIONS
        }
    }

    /**
     * postcondition: syncoptions are created and added to the wbxml document
     */
    @Override
    protected void CreateSyncOptions(BaseFolder f, SessionContext context)
    {
        // syncOptions
        Switch2CodePage(EasWbxmlTag.EAS_CP_AirSync); // AirSync code page
        // For every version, Options holds the conflict strategy and the time filter; the body
        // settings below differ by version.
        ElementWithContent(EasWbxmlTag.EAS_CP_AIRSYNC_Options);
        ElementWithString(EasWbxmlTag.EAS_CP_AIRSYNC_Conflict, f.sync_conflict_stratege);
        // This bounds the range of items the client would like to sync
        ElementWithString(EasWbxmlTag.EAS_CP_AIRSYNC_FilterType, f.time_filter);
        // From 12.0 on, the body request is an AirSyncBase BodyPreference; earlier versions send
        // the folder's truncation value directly as AirSync Truncation.
        if (negotiatedVersion.greaterOrEqual(EasProtocolVersion.v_12_0))
        {
            Switch2CodePage(EasWbxmlTag.EAS_CP_AirSyncBase); // AirSyncBase code page
            ElementWithContent(EasWbxmlTag.EAS_CP_AirSyncBase_BodyPreference); // BodyPreference
            ElementWithString(EasWbxmlTag.EAS_CP_AirSyncBase_Type, f.body_type);
            // getTruncationSize maps the stored truncation setting to a size, and a result of -1
            // leaves out the TruncationSize element.
            int truncationSize = BaseFolder.getTruncationSize(f.body_truncation);
            if (truncationSize != -1)
            {
                ElementWithString(EasWbxmlTag.EAS_CP_AirSyncBase_TruncationSize, truncationSize);
            }
            ElementWithString(EasWbxmlTag.EAS_CP_AirSyncBase_AllOrNone, 0);
            ElementEndContent();
        } else
        {
            ElementWithString(EasWbxmlTag.EAS_CP_AIRSYNC_Truncation, f.body_truncation);
        }
        // Options closes with the AirSyncBase page possibly still active; CreateChangeDatas
        // switches back to AirSync itself before writing Commands.
        ElementEndContent(); // options
    }

}

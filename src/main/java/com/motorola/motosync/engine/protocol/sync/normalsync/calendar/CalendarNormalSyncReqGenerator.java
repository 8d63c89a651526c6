package com.motorola.motosync.engine.protocol.sync.normalsync.calendar;

import com.motorola.motosync.engine.foldermgr.BaseFolder;
import com.motorola.motosync.engine.protocol.framework.EasProtocolVersion;
import com.motorola.motosync.engine.protocol.sync.normalsync.framework.NormalSyncReqGenerator;
import com.motorola.motosync.engine.sessionmgr.SessionContext;
import com.motorola.motosync.engine.syncableapp.calendar.CalendarRecord;
import com.motorola.motosync.engine.syncableapp.framework.SyncRecord;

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
        CalendarRecord rc = (CalendarRecord) app_data;
        Switch2CodePage(4); // Calendar code page

        if (rc.time_zone != null)
        {
            ElementWithString(5, rc.time_zone.toString()); // TimeZone
        }
        if (rc.dt_stamp != null)
        {
            ElementWithString(17, rc.dt_stamp.toString(1)); // DtStamp
        }
        if (rc.start != null)
        {
            ElementWithString(39, rc.start.toString(1)); // StartTime
        }
        if (rc.end != null)
        {
            ElementWithString(18, rc.end.toString(1)); // EndTime
        }
        ElementWithString(23, rc.location); // Location
        ElementWithString(38, rc.subject); // Subject
        if (negotiatedVersion.less(EasProtocolVersion.v_12_0))
        {
            ElementWithString(11, rc.body); // Body
        } else
        {
            if (rc.body != null)
            {
                Switch2CodePage(17); // AirSyncBase code page
                ElementWithContent(10); // Body
                ElementWithString(6, 1); // Type
                ElementWithString(11, rc.body); // Data
                ElementEndContent();
            }
        }
        Switch2CodePage(4);
        ElementWithString(40, rc.uid); // UID
        ElementWithString(6, rc.all_day); // AllDayEvent
        ElementWithString(13, rc.busy_status); // BusyStatus
        ElementWithString(24, rc.meeting_status); // MeetingStatus
        if (negotiatedVersion.less(EasProtocolVersion.v_12_0))
        {
            if (rc.reminder >= 0)
            {
                ElementWithString(36, rc.reminder); // Reminder
            }
        } else
        {
            if (!rc.all_day || rc.recurrence == null)
            {
                if (rc.reminder >= 0)
                {
                    ElementWithString(36, rc.reminder);
                }
            }
        }
        ElementWithString(37, rc.sensitivity); // Sensitivity
        if (rc.recurrence != null)
        {
            ElementWithContent(27); // Recurrence
            ElementWithString(28, rc.recurrence.type);
            if (rc.recurrence.occurence > 0)
            {
                ElementWithString(30, rc.recurrence.occurence);
            }
            if (rc.recurrence.interval > 0)
            {
                ElementWithString(31, rc.recurrence.interval);
            }
            switch (rc.recurrence.type)
            {
                case CalendarType.RecurrenceType.daily:
                    if (rc.recurrence.day_of_week > 0)
                    {
                        ElementWithString(32, rc.recurrence.day_of_week);
                    }
                    break;
                case CalendarType.RecurrenceType.weekly:
                    if (rc.recurrence.day_of_week > 0)
                    {
                        ElementWithString(32, rc.recurrence.day_of_week);
                    }
                    break;
                case CalendarType.RecurrenceType.monthly:
                    if (rc.recurrence.day_of_month > 0)
                    {
                        ElementWithString(33, rc.recurrence.day_of_month);
                    }
                    break;
                case CalendarType.RecurrenceType.nthDayOnMonthly:
                    if (rc.recurrence.week_of_month > 0)
                    {
                        ElementWithString(34, rc.recurrence.week_of_month);
                    }
                    if (rc.recurrence.day_of_week > 0)
                    {
                        ElementWithString(32, rc.recurrence.day_of_week);
                    }
                    break;
                case CalendarType.RecurrenceType.nthDayOnYearly:
                    if (rc.recurrence.week_of_month > 0)
                    {
                        ElementWithString(34, rc.recurrence.week_of_month);
                    }
                    if (rc.recurrence.day_of_week > 0)
                    {
                        ElementWithString(32, rc.recurrence.day_of_week);
                    }
                    if (rc.recurrence.month_of_year > 0)
                    {
                        ElementWithString(35, rc.recurrence.month_of_year);
                    }
                    break;
                case CalendarType.RecurrenceType.yearly:
                    if (rc.recurrence.day_of_month > 0)
                    {
                        ElementWithString(33, rc.recurrence.day_of_month);
                    }
                    if (rc.recurrence.month_of_year > 0)
                    {
                        ElementWithString(35, rc.recurrence.month_of_year);
                    }
                    break;
            }
            if (rc.recurrence.until != null)
            {
                ElementWithString(29, rc.recurrence.until.toString(1));
            }
            ElementEndContent();
        }
        if (rc.lstAttendees != null && rc.lstAttendees.size() > 0)
        {
            ElementWithContent(7); // Attendees
            for (CalendarRecord.Attendee item : rc.lstAttendees)
            {
                ElementWithContent(8); // Attendee
                ElementWithString(10, item.name);
                ElementWithString(9, item.email);
                if (negotiatedVersion.greaterOrEqual(EasProtocolVersion.v_12_0))
                {
                    ElementWithString(42, item.type);
                }
                ElementEndContent();
            }
            ElementEndContent();
        }
        if (rc.lstExceptions != null && rc.lstExceptions.size() > 0)
        {
            ElementWithContent(20); // Exceptions
            for (CalendarRecord.Exception item : rc.lstExceptions)
            {
                ElementWithContent(19); // Exception
                ElementWithString(21, item.is_deleted);
                if (item.except_start != null)
                {
                    ElementWithString(22, item.except_start.toString(1));
                }
                ElementWithString(38, item.subject);
                if (item.start != null)
                {
                    ElementWithString(39, item.start.toString(1));
                }
                if (item.end != null)
                {
                    ElementWithString(18, item.end.toString(1));
                }
                if (negotiatedVersion.less(EasProtocolVersion.v_12_0))
                {
                    ElementWithString(11, item.body);
                } else
                {
                    if (item.body != null)
                    {
                        Switch2CodePage(17);
                        ElementWithContent(10);
                        ElementWithString(6, 1);
                        ElementWithString(11, item.body);
                        ElementEndContent();
                    }
                }
                Switch2CodePage(4);
                if (item.location != null && item.location.length() > 0)
                {
                    ElementWithString(23, item.location);
                }
                ElementWithString(13, item.busy_status);
                ElementWithString(6, item.all_day);
                ElementWithString(36, item.reminder);
                if (item.dt_stamp != null)
                {
                    ElementWithString(17, item.dt_stamp.toString(1));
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
        Switch2CodePage(0); // AirSync code page
        ElementWithContent(23);
        ElementWithString(27, f.sync_conflict_stratege);
        // This bounds the range of items the client would like to sync
        ElementWithString(24, f.time_filter);
        if (negotiatedVersion.greaterOrEqual(EasProtocolVersion.v_12_0))
        {
            Switch2CodePage(17); // AirSyncBase code page
            ElementWithContent(5); // BodyPreference
            ElementWithString(6, f.body_type);
            int truncationSize = BaseFolder.getTruncationSize(f.body_truncation);
            if (truncationSize != -1)
            {
                ElementWithString(7, truncationSize);
            }
            ElementWithString(8, 0);
            ElementEndContent();
        } else
        {
            ElementWithString(25, f.body_truncation);
        }
        ElementEndContent(); // options
    }

}

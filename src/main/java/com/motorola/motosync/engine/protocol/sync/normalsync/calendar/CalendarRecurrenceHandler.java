package com.motorola.motosync.engine.protocol.sync.normalsync.calendar;

import com.motorola.motosync.engine.protocol.framework.EasWbxmlRespHandler;
import com.motorola.motosync.engine.protocol.framework.SyncElement;
import com.motorola.motosync.engine.syncableapp.calendar.RecurrencePattern;
import com.motorola.motosync.engine.syncableapp.framework.EasSystemTime;

public class CalendarRecurrenceHandler extends EasWbxmlRespHandler
{

    RecurrencePattern rc = null;

    public CalendarRecurrenceHandler(RecurrencePattern r)
    {
        rc = r;
    }

    // Recurrence

    private final void OnRecurrence_Type(SyncElement e)
    {
        rc.type = Integer.parseInt(e.value);
    }

    private final void OnRecurrence_Until(SyncElement e)
    {
        rc.until = new EasSystemTime(e.value, 1);
    }

    private final void OnRecurrence_Occurrences(SyncElement e)
    {
        rc.occurence = Integer.parseInt(e.value);
    }

    private final void OnRecurrence_Interval(SyncElement e)
    {
        rc.interval = Integer.parseInt(e.value);
    }

    private final void OnRecurrence_DayOfWeek(SyncElement e)
    {
        rc.day_of_week = Integer.parseInt(e.value);
    }

    private final void OnRecurrence_DayOfMonth(SyncElement e)
    {
        rc.day_of_month = Integer.parseInt(e.value);
    }

    private final void OnRecurrence_WeekOfMonth(SyncElement e)
    {
        rc.week_of_month = Integer.parseInt(e.value);
    }

    private final void OnRecurrence_MonthOfYear(SyncElement e)
    {
        rc.month_of_year = Integer.parseInt(e.value);
    }

    @Override
    protected int HandleElement(SyncElement e, boolean isStartTag)
    {
        if (!isStartTag)
        {
            switch (e.code_page)
            {
                case 2: // recurrence tags on code page 2
                    switch (e.tag)
                    {
                        case 41:
                            OnRecurrence_Type(e);
                            break;
                        case 42:
                            OnRecurrence_Until(e);
                            break;
                        case 43:
                            OnRecurrence_Occurrences(e);
                            break;
                        case 44:
                            OnRecurrence_Interval(e);
                            break;
                        case 45:
                            OnRecurrence_DayOfWeek(e);
                            break;
                        case 46:
                            OnRecurrence_DayOfMonth(e);
                            break;
                        case 47:
                            OnRecurrence_WeekOfMonth(e);
                            break;
                        case 48:
                            OnRecurrence_MonthOfYear(e);
                            break;
                    }
                    break;
                case 4: // recurrence tags on the calendar code page
                    switch (e.tag)
                    {
                        case 28:
                            OnRecurrence_Type(e);
                            break;
                        case 30:
                            OnRecurrence_Occurrences(e);
                            break;
                        case 31:
                            OnRecurrence_Interval(e);
                            break;
                        case 32:
                            OnRecurrence_DayOfWeek(e);
                            break;
                        case 33:
                            OnRecurrence_DayOfMonth(e);
                            break;
                        case 34:
                            OnRecurrence_WeekOfMonth(e);
                            break;
                        case 35:
                            OnRecurrence_MonthOfYear(e);
                            break;
                        case 29:
                            OnRecurrence_Until(e);
                            break;
                    }
                    break;
            }
        }
        return 0;
    }
}

/*
 * Fills a caller-supplied RecurrencePattern from the recurrence elements of a parsed WBXML
 * response. HandleElement acts only on end tags, reads each element's value, and dispatches by
 * code page and tag to a setter that writes one field of the shared pattern. The same eight fields
 * are accepted from both the Email and the Calendar code page. Other tags are ignored, and every
 * call returns 0.
 */
package com.motorola.motosync.engine.protocol.sync.normalsync.calendar;

import com.motorola.motosync.engine.protocol.framework.EasWbxmlRespHandler;
import com.motorola.motosync.engine.protocol.framework.EasWbxmlTag;
import com.motorola.motosync.engine.protocol.framework.SyncElement;
import com.motorola.motosync.engine.syncableapp.calendar.RecurrencePattern;
import com.motorola.motosync.engine.syncableapp.framework.EasSystemTime;

public class CalendarRecurrenceHandler extends EasWbxmlRespHandler
{

    /**
     * Every setter writes into this pattern, so it must be non-null before the first recognised
     * end tag arrives.
     */
    RecurrencePattern rc = null;

    public CalendarRecurrenceHandler(RecurrencePattern r)
    {
        rc = r;
    }

    // Recurrence

    private final void OnRecurrence_Type(SyncElement e)
    {
        // Integer.parseInt throws NumberFormatException for a non-numeric value; the same holds
        // for every integer setter below, and nothing here catches it.
        rc.type = Integer.parseInt(e.value);
    }

    private final void OnRecurrence_Until(SyncElement e)
    {
        // Until is parsed with format argument 1, the same argument the request generator passes
        // to toString when it writes Until.
        rc.until = new EasSystemTime(e.value, 1);
    }

    private final void OnRecurrence_Occurrences(SyncElement e)
    {
        // The generator writes Occurrences only when this field is positive, so a parsed 0 is not
        // sent back.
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
        // Start tags are ignored; each value is read when its end tag arrives.
        if (!isStartTag)
        {
            switch (e.code_page)
            {
                case EasWbxmlTag.EAS_CP_Email: // recurrence tags on code page 2
                    // Email-page recurrence tags map to the same setters as the calendar ones, so
                    // either encoding fills the same fields.
                    switch (e.tag)
                    {
                        case EasWbxmlTag.EAS_CP_EMAIL_Recurrence_Type:
                            OnRecurrence_Type(e);
                            break;
                        case EasWbxmlTag.EAS_CP_EMAIL_Recurrence_Until:
                            OnRecurrence_Until(e);
                            break;
                        case EasWbxmlTag.EAS_CP_EMAIL_Recurrence_Occurrences:
                            OnRecurrence_Occurrences(e);
                            break;
                        case EasWbxmlTag.EAS_CP_EMAIL_Recurrence_Interval:
                            OnRecurrence_Interval(e);
                            break;
                        case EasWbxmlTag.EAS_CP_EMAIL_Recurrence_DayOfWeek:
                            OnRecurrence_DayOfWeek(e);
                            break;
                        case EasWbxmlTag.EAS_CP_EMAIL_Recurrence_DayOfMonth:
                            OnRecurrence_DayOfMonth(e);
                            break;
                        case EasWbxmlTag.EAS_CP_EMAIL_Recurrence_WeekOfMonth:
                            OnRecurrence_WeekOfMonth(e);
                            break;
                        case EasWbxmlTag.EAS_CP_EMAIL_Recurrence_MonthOfYear:
                            OnRecurrence_MonthOfYear(e);
                            break;
                    }
                    break;
                case EasWbxmlTag.EAS_CP_Cal: // recurrence tags on the calendar code page
                    // The calendar-page cases come in a different order from the Email page but
                    // cover the same eight fields.
                    switch (e.tag)
                    {
                        case EasWbxmlTag.EAS_CP_CALENDAR_Recurrence_Type:
                            OnRecurrence_Type(e);
                            break;
                        case EasWbxmlTag.EAS_CP_CALENDAR_Recurrence_Occurrences:
                            OnRecurrence_Occurrences(e);
                            break;
                        case EasWbxmlTag.EAS_CP_CALENDAR_Recurrence_Interval:
                            OnRecurrence_Interval(e);
                            break;
                        case EasWbxmlTag.EAS_CP_CALENDAR_Recurrence_DayOfWeek:
                            OnRecurrence_DayOfWeek(e);
                            break;
                        case EasWbxmlTag.EAS_CP_CALENDAR_Recurrence_DayOfMonth:
                            OnRecurrence_DayOfMonth(e);
                            break;
                        case EasWbxmlTag.EAS_CP_CALENDAR_Recurrence_WeekOfMonth:
                            OnRecurrence_WeekOfMonth(e);
                            break;
                        case EasWbxmlTag.EAS_CP_CALENDAR_Recurrence_MonthOfYear:
                            OnRecurrence_MonthOfYear(e);
                            break;
                        case EasWbxmlTag.EAS_CP_CALENDAR_Recurrence_Until:
                            OnRecurrence_Until(e);
                            break;
                    }
                    break;
            }
        }
        // Returns 0 for every element, recognised or not, so the caller gets no signal about
        // unknown tags.
        return 0;
    }
}

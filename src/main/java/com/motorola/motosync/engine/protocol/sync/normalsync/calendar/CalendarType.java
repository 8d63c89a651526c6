/*
 * Integer recurrence-type codes that the calendar request generator switches on; the values are
 * not contiguous, with nthDayOnYearly 6 and yearly 5.
 */
package com.motorola.motosync.engine.protocol.sync.normalsync.calendar;

public interface CalendarType
{

    public interface RecurrenceType
    {
        public static final int daily = 0;
        public static final int weekly = 1;
        public static final int monthly = 2;
        public static final int nthDayOnMonthly = 3;
        public static final int nthDayOnYearly = 6;
        public static final int yearly = 5;
    }


}

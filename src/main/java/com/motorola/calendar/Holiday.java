/*
 * Decides whether a date is a fixed solar holiday, a fixed lunar holiday, or the last day of the
 * twelfth lunar month. The first call fills two static lists from month/day pair tables.
 * Month-mark arrays let a month with no entries skip the list scan, and the last month checked
 * plus a has-holiday flag are cached in static fields between calls. initHolidayMonth clears that
 * cache. The lunar date comes from Lunar.lunarDate.
 */
package com.motorola.calendar;

import android.text.format.Time;

import java.util.ArrayList;
import java.util.Iterator;

public class Holiday {
    public Holiday(int im, int id ) {
        month = im;
        day = id;
    }
    public Holiday()
    {

    }
    int month;
    int day;
    private static boolean isInitHolidayTable = false;
    private static ArrayList<Holiday> holidaySolarList = new ArrayList<Holiday>();
    private static ArrayList<Holiday> holidayLunarList = new ArrayList<Holiday>();
    /**
     * Entries are month/day pairs in ascending month order, which the early break in IsHoliday
     * relies on.
     */
    private static final int[] HOLIDAY_SOLAR = {1,1,3,1,5,5,6,6,8,15,10,3,12,25};
    private static final int[] HOLIDAY_LUNAR = {1,1,1,2,4,8,8,14,8,15,8,16};
    /**
     * These are the months that appear in HOLIDAY_SOLAR, so only these can set the flag.
     */
    private static int[] solarMark = {1,3,5,6,8,10,12};
    private static int[] lunarMark = {1,4,8};
    private static boolean hasSolarHoliday = false;
    private static boolean hasLunarHoliday = false;

    private static int holidaySolarMonth = -1;
    private static int holidayLunarMonth = -1;

    public static void initHoliday() {
        if (!isInitHolidayTable) {
            // The i++ inside the body plus the loop's i++ step two slots per pass. With i=0, the
            // month is read at 0 and the day at 1, and the next pass starts at 2.
            for (int i=0;i<HOLIDAY_SOLAR.length;i++) {
                int monthValue = HOLIDAY_SOLAR[i++];
                int dayValue = HOLIDAY_SOLAR[i];
                Holiday h = new Holiday(monthValue,dayValue );
                holidaySolarList.add(h);
            }
            for (int i=0;i<HOLIDAY_LUNAR.length;i++) {
                int monthValue = HOLIDAY_LUNAR[i++];
                int dayValue = HOLIDAY_LUNAR[i];
                Holiday h = new Holiday(monthValue,dayValue );
                holidayLunarList.add(h);
            }
            isInitHolidayTable = true;
        }
    }

    //Init the holiday month of Solar and Lunar
    public static void initHolidayMonth() {
        holidaySolarMonth = -1;
        holidayLunarMonth = -1;
        hasSolarHoliday   = false;
        hasLunarHoliday   = false;
    }

    public static boolean IsHoliday(Time t) {
        initHoliday();//fill the HolidayTable

        //solar
        int curMonth = t.month + 1;
        int curDay = t.monthDay;

        // The mark scan runs only when the month differs from the cached one. A match sets the
        // flag true, and only initHolidayMonth sets it false again.
        if (holidaySolarMonth != curMonth) {//has no existed data
            for (int i =0;i<solarMark.length;i++){
                if (solarMark[i] == curMonth) {
                    hasSolarHoliday = true;
                    break;
                }
            }
        }
        holidaySolarMonth = curMonth;

        if (hasSolarHoliday) {
            // Because the list is sorted by month, the scan stops at the first entry past
            // curMonth. For example, curMonth 3 stops at the first month-5 entry.
            for (Iterator<Holiday> itr = holidaySolarList.iterator(); itr.hasNext();)
            {
                Holiday needle = itr.next();
                if (curMonth == needle.month) {
                    if (curDay == needle.day)
                        return true;
                    }
                else if (curMonth < needle.month)
                    break;
            }
        }
        //lunar
        Time lc = Lunar.lunarDate(t);
        curMonth = lc.month + 1;
        curDay = lc.monthDay;

        if (holidayLunarMonth != curMonth) {//has no existed data
            for (int i =0;i<lunarMark.length;i++){
                if (lunarMark[i] == curMonth) {
                    hasLunarHoliday = true;
                    break;
                }
            }
        }
        holidayLunarMonth = curMonth;

        if (hasLunarHoliday) {
            for (Iterator<Holiday> itr = holidayLunarList.iterator(); itr.hasNext();)
            {
                Holiday needle = itr.next();
                if (curMonth == needle.month) {
                    if (curDay == needle.day)
                        return true;
                }
                else if (curMonth < needle.month)
                    break;
            }
        }

        //Spring Festival Eve (last day of the 12th lunar month)
        if ((curMonth == 12) && (curDay > 25)) {
            Time nextLunardate = new Time();
            nextLunardate.set(t);
            // normalize(true) gives the instant of t in millis, and gmtoff turns it into a local
            // Julian day number that can be stepped by one day.
            long millis = t.normalize(true);
            int julianDay = Time.getJulianDay(millis, t.gmtoff);
            julianDay = julianDay + 1;
            // nextLunardate starts as a copy of t, so only its date moves forward one day before
            // the lunar conversion.
            nextLunardate.setJulianDay(julianDay);
            Time next = Lunar.lunarDate(nextLunardate);
            if ((next.month == 0) && (next.monthDay == 1)) {//0 is 1st month,1 is 1st day
                return true;
            }
        }
        return false;
    }
}

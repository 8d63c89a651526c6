package com.motorola.calendar;

import android.icu.util.ChineseCalendar;
import android.icu.util.DangiCalendar;
import android.icu.util.TimeZone;
import android.icu.util.ULocale;
import android.text.format.Time;

import java.util.Calendar;

/**
 * Solar (Gregorian) to lunar date conversion for the lunar holidays, on ICU's Chinese calendar
 * as Korea keeps it (DangiCalendar: new moons reckoned at Korea's meridian, which now and then
 * puts a month's first day one day later than China's, e.g. Buddha's Birthday on 2023-05-27).
 */
public class Lunar {

    /**
     * Returns the lunar date of the solar date (year, month, monthDay) of t:
     * month is the lunar month counted from 0, monthDay the lunar day, year the solar year in
     * which that lunar year began. A leap month, which holds none of the lunar holidays, is
     * counted on from 12 (12 + the month it follows), so that no holiday's month matches it.
     */
    public static Time lunarDate(Time t) {
        // noon UTC of the civil date, read back in UTC, is that date whatever the zone of t
        Calendar solar = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        solar.clear();
        solar.set(t.year, t.month, t.monthDay, 12, 0, 0);
        ChineseCalendar lunar = new DangiCalendar(TimeZone.getTimeZone("UTC"), ULocale.KOREA);
        lunar.setTimeInMillis(solar.getTimeInMillis());

        int month = lunar.get(ChineseCalendar.MONTH);
        // a lunar year begins in January or February, so its months never run ahead of the solar ones
        int year = solar.get(Calendar.YEAR) - (month > solar.get(Calendar.MONTH) ? 1 : 0);
        Time lc = new Time(t.timezone);
        lc.set(lunar.get(ChineseCalendar.DAY_OF_MONTH), month + 12 * lunar.get(ChineseCalendar.IS_LEAP_MONTH), year);
        return lc;
    }
}

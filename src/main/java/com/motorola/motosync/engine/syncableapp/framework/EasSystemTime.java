package com.motorola.motosync.engine.syncableapp.framework;

/**
 * A point in time as ActiveSync gives it (a SYSTEMTIME, in UTC). Format 1 is the compact
 * form yyyyMMdd'T'HHmmss'Z' of the Calendar elements and of RRULE UNTIL; format 2 is the
 * extended form yyyy-MM-dd'T'HH:mm:ss.SSS'Z'.
 */
public class EasSystemTime {
    public int wYear;
    public int wMonth;
    public int wDayOfWeek;
    public int wDay;
    public int wHour;
    public int wMinute;
    public int wSecond;
    public int wMilliseconds;

    public EasSystemTime() {
    }

    /**
     * Reads either form, or a date alone (yyyyMMdd); the format names the one written back.
     */
    public EasSystemTime(String s, int format) {
        if (s == null)
            return;
        String d = s.trim().replaceAll("[-:Z]", "");
        int dot = d.indexOf('.');
        if (dot >= 0) {
            String ms = d.substring(dot + 1);
            wMilliseconds = ms.length() == 0 ? 0 : Integer.parseInt(ms);
            d = d.substring(0, dot);
        }
        wYear = Integer.parseInt(d.substring(0, 4));
        wMonth = Integer.parseInt(d.substring(4, 6));
        wDay = Integer.parseInt(d.substring(6, 8));
        if (d.length() >= 15 && d.charAt(8) == 'T') {
            wHour = Integer.parseInt(d.substring(9, 11));
            wMinute = Integer.parseInt(d.substring(11, 13));
            wSecond = Integer.parseInt(d.substring(13, 15));
        }
    }

    public String toString(int format) {
        if (format == 2)
            return String.format("%04d-%02d-%02dT%02d:%02d:%02d.%03dZ", wYear, wMonth, wDay,
                    wHour, wMinute, wSecond, wMilliseconds);
        return String.format("%04d%02d%02dT%02d%02d%02dZ", wYear, wMonth, wDay, wHour, wMinute,
                wSecond);
    }
}

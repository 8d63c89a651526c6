/*
 * Stand-in for android.pim.EventRecurrence, a hidden class of the old Android platform that
 * today's Android no longer has: one RFC 5545 RRULE, parsed and written back.
 */
package android.pim;

import android.text.format.Time;

public class EventRecurrence {
    public static final int SECONDLY = 1;
    public static final int MINUTELY = 2;
    public static final int HOURLY = 3;
    public static final int DAILY = 4;
    public static final int WEEKLY = 5;
    public static final int MONTHLY = 6;
    public static final int YEARLY = 7;

    public static final int SU = 0x010000;
    public static final int MO = 0x020000;
    public static final int TU = 0x040000;
    public static final int WE = 0x080000;
    public static final int TH = 0x100000;
    public static final int FR = 0x200000;
    public static final int SA = 0x400000;

    private static final String[] FREQS = { "", "SECONDLY", "MINUTELY", "HOURLY", "DAILY",
            "WEEKLY", "MONTHLY", "YEARLY" };
    private static final String[] DAYS = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };
    private static final String[] DAY_NAMES = { "Sunday", "Monday", "Tuesday", "Wednesday",
            "Thursday", "Friday", "Saturday" };
    private static final String[] ORDINALS = { "last", "first", "second", "third", "fourth",
            "fifth" };

    public static class InvalidFormatException extends RuntimeException {
        public InvalidFormatException(String s) {
            super(s);
        }
    }

    private Time startDate;
    public int freq;
    public String until;
    public int count;
    public int interval;
    public int[] byday;
    public int[] bydayNum;
    public int bydayCount;
    public int[] bymonthday;
    public int bymonthdayCount;

    /** Reads an RRULE ("FREQ=WEEKLY;BYDAY=MO,WE", an "RRULE:" prefix allowed). */
    public void parse(String recur) {
        freq = 0; until = null; count = 0; interval = 0;
        byday = bydayNum = bymonthday = null;
        bydayCount = bymonthdayCount = 0;
        String s = recur.trim();
        if (s.toUpperCase().startsWith("RRULE:"))
            s = s.substring(6);
        try {
            for (String part : s.split(";")) {
                int eq = part.indexOf('=');
                if (eq <= 0)
                    throw new InvalidFormatException("bad part " + part);
                String key = part.substring(0, eq).trim().toUpperCase();
                String val = part.substring(eq + 1).trim().toUpperCase();
                if (key.equals("FREQ")) {
                    freq = java.util.Arrays.asList(FREQS).indexOf(val);
                } else if (key.equals("UNTIL")) {
                    until = val;
                } else if (key.equals("COUNT")) {
                    count = Integer.parseInt(val);
                } else if (key.equals("INTERVAL")) {
                    interval = Integer.parseInt(val);
                } else if (key.equals("BYDAY")) {
                    String[] days = val.split(",");
                    bydayCount = days.length;
                    byday = new int[bydayCount];
                    bydayNum = new int[bydayCount];
                    for (int i = 0; i < bydayCount; i++) {
                        String d = days[i];
                        int day = java.util.Arrays.asList(DAYS).indexOf(d.substring(d.length() - 2));
                        if (day < 0)
                            throw new InvalidFormatException("bad day " + d);
                        byday[i] = SU << day;
                        String num = d.substring(0, d.length() - 2).replace("+", "");
                        bydayNum[i] = num.length() == 0 ? 0 : Integer.parseInt(num);
                    }
                } else if (key.equals("BYMONTHDAY")) {
                    String[] days = val.split(",");
                    bymonthdayCount = days.length;
                    bymonthday = new int[bymonthdayCount];
                    for (int i = 0; i < bymonthdayCount; i++)
                        bymonthday[i] = Integer.parseInt(days[i]);
                }
            }
        } catch (NumberFormatException e) {
            throw new InvalidFormatException(e.getMessage());
        } catch (StringIndexOutOfBoundsException e) {
            throw new InvalidFormatException(e.getMessage());
        }
        if (freq <= 0)
            throw new InvalidFormatException("no FREQ in " + recur);
    }

    public void setStartDate(Time date) {
        startDate = date;
    }

    /** Writes the RRULE back, e.g. FREQ=MONTHLY;COUNT=5;INTERVAL=2;BYDAY=2TU. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("FREQ=").append(FREQS[freq]);
        if (until != null)
            sb.append(";UNTIL=").append(until);
        if (count > 0)
            sb.append(";COUNT=").append(count);
        if (interval > 1)
            sb.append(";INTERVAL=").append(interval);
        if (bydayCount > 0) {
            sb.append(";BYDAY=");
            for (int i = 0; i < bydayCount; i++) {
                if (i > 0)
                    sb.append(',');
                if (bydayNum != null && bydayNum[i] != 0)
                    sb.append(bydayNum[i]);
                sb.append(DAYS[Day(byday[i])]);
            }
        }
        if (bymonthdayCount > 0) {
            sb.append(";BYMONTHDAY=");
            for (int i = 0; i < bymonthdayCount; i++)
                sb.append(i > 0 ? "," : "").append(bymonthday[i]);
        }
        return sb.toString();
    }

    /** The rule in words, e.g. "Weekly on Monday, Wednesday" or "Monthly on the second Tuesday". */
    public String getRepeatString() {
        String[] units = { "", "second", "minute", "hour", "day", "week", "month", "year" };
        String[] plain = { "", "Secondly", "Minutely", "Hourly", "Daily", "Weekly", "Monthly",
                "Yearly" };
        StringBuilder sb = new StringBuilder(interval > 1 ? "Every " + interval + " "
                + units[freq] + "s" : plain[freq]);
        if (freq == WEEKLY) {
            sb.append(" on ");
            if (bydayCount == 0 && startDate != null)
                sb.append(DAY_NAMES[startDate.weekDay]);
            for (int i = 0; i < bydayCount; i++)
                sb.append(i > 0 ? ", " : "").append(DAY_NAMES[Day(byday[i])]);
        } else if (freq == MONTHLY && bydayCount > 0) {
            int n = bydayNum == null ? 0 : bydayNum[0];
            sb.append(" on the ").append(n < 0 || n > 5 ? ORDINALS[0] : ORDINALS[n]).append(' ')
                    .append(DAY_NAMES[Day(byday[0])]);
        } else if (freq == MONTHLY) {
            int day = bymonthdayCount > 0 ? bymonthday[0] : startDate != null ? startDate.monthDay : 0;
            if (day != 0)
                sb.append(" on day ").append(day);
        }
        if (count > 0)
            sb.append(", ").append(count).append(" times");
        if (until != null && until.length() >= 8)
            sb.append(", until ").append(until.substring(0, 4)).append('-')
                    .append(until.substring(4, 6)).append('-').append(until.substring(6, 8));
        return sb.toString();
    }

    private static int Day(int flag) {
        return Integer.numberOfTrailingZeros(flag >> 16);
    }
}

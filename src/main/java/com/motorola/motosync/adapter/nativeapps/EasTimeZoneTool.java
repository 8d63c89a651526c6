package com.motorola.motosync.adapter.nativeapps;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.Year;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.time.zone.ZoneOffsetTransition;
import java.time.zone.ZoneOffsetTransitionRule;
import java.time.zone.ZoneRules;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * Converts between the ActiveSync time zone (bias and yearly transition rule, UTC = local +
 * bias, daylight bias -60 for one hour of summer time) and the ids of Java time zones.
 */
public class EasTimeZoneTool {

    public static class EasSystemTime {
        public short wYear;
        public short wMonth;
        public short wDayOfWeek;    // 0 = Sunday
        public short wDay;          // week of the month, 5 = last (when wYear is 0)
        public short wHour;
        public short wMin;
        public short wSecond;
        public short wMilliSecond;
    }

    public static class EasTimeZone {
        public int bias;
        public int stdBias;
        public int dstBias;
        public String stdName;
        public String dstName;
        public EasSystemTime stdDate;
        public EasSystemTime dstDate;
    }

    /**
     * @return the id of a Java zone with the same offsets and transitions, else GMT+hh:mm
     */
    public static String fromEasTz(EasTimeZone etz) {
        int offset = -etz.bias * 60;
        boolean dst = etz.dstDate != null && etz.dstDate.wMonth != 0 && etz.stdDate != null
                && etz.stdDate.wMonth != 0;
        int year = LocalDateTime.now(ZoneOffset.UTC).getYear();
        List<String> ids = new ArrayList<String>();
        ids.add(TimeZone.getDefault().getID());
        ids.addAll(Arrays.asList(TimeZone.getAvailableIDs(offset * 1000)));
        for (String id : ids) {
            ZoneRules rules;
            try {
                rules = ZoneId.of(id).getRules();
            } catch (Exception e) {
                continue;
            }
            Instant jan1 = LocalDateTime.of(year, 1, 1, 0, 0).toInstant(ZoneOffset.UTC);
            if (rules.getStandardOffset(jan1).getTotalSeconds() != offset
                    && rules.getStandardOffset(jan1.plusSeconds(183 * 86400L)).getTotalSeconds() != offset)
                continue;
            if (!dst) {
                ZoneOffsetTransition t = rules.nextTransition(jan1);
                if (rules.getOffset(jan1).getTotalSeconds() == offset
                        && (t == null || t.getInstant().isAfter(jan1.plusSeconds(366 * 86400L))))
                    return id;
            } else if (Transits(rules, Local(etz.dstDate, year).toInstant(ZoneOffset.ofTotalSeconds(offset)),
                    offset - etz.dstBias * 60)
                    && Transits(rules, Local(etz.stdDate, year).toInstant(
                            ZoneOffset.ofTotalSeconds(offset - etz.dstBias * 60)), offset)) {
                return id;
            }
        }
        int m = Math.abs(etz.bias);
        return String.format("GMT%s%02d:%02d", etz.bias > 0 ? "-" : "+", m / 60, m % 60);
    }

    /**
     * @return the ActiveSync form of a Java zone, null if the id is unknown; the dates are
     *         null for a zone without summer time
     */
    public static EasTimeZone fromJavaTz(String id) {
        ZoneRules rules;
        try {
            rules = ZoneId.of(id).getRules();
        } catch (Exception e) {
            return null;
        }
        EasTimeZone etz = new EasTimeZone();
        Instant now = Instant.now();
        etz.bias = -rules.getStandardOffset(now).getTotalSeconds() / 60;
        etz.stdName = id;
        etz.dstName = id;
        List<ZoneOffsetTransitionRule> lst = rules.getTransitionRules();
        if (lst.size() == 2) {
            int year = LocalDateTime.now(ZoneOffset.UTC).getYear();
            for (ZoneOffsetTransitionRule r : lst) {
                ZoneOffsetTransition t = r.createTransition(year);
                EasSystemTime d = new EasSystemTime();
                LocalDateTime before = t.getDateTimeBefore();
                d.wMonth = (short) before.getMonthValue();
                d.wDayOfWeek = (short) (before.getDayOfWeek().getValue() % 7);
                int ind = r.getDayOfMonthIndicator();
                // "Sun>=25" of March, in the month's last seven days, is its last Sunday
                d.wDay = (short) (ind < 0 || ind > r.getMonth().length(Year.isLeap(year)) - 7 ? 5 : (ind - 1) / 7 + 1);
                d.wHour = (short) before.getHour();
                d.wMin = (short) before.getMinute();
                if (t.isGap()) {
                    etz.dstDate = d;
                    etz.dstBias = -(t.getOffsetAfter().getTotalSeconds()
                            - t.getOffsetBefore().getTotalSeconds()) / 60;
                } else {
                    etz.stdDate = d;
                }
            }
        }
        return etz;
    }

    /** The local time of a yearly transition rule (or of a fixed date when wYear is set). */
    private static LocalDateTime Local(EasSystemTime d, int year) {
        if (d.wYear != 0)
            return LocalDateTime.of(d.wYear, d.wMonth, d.wDay, d.wHour, d.wMin);
        LocalDateTime first = LocalDateTime.of(year, d.wMonth, 1, d.wHour, d.wMin);
        DayOfWeek dow = DayOfWeek.of(d.wDayOfWeek == 0 ? 7 : d.wDayOfWeek);
        if (d.wDay >= 5)
            return first.with(TemporalAdjusters.lastInMonth(dow));
        return first.with(TemporalAdjusters.dayOfWeekInMonth(d.wDay, dow));
    }

    private static boolean Transits(ZoneRules rules, Instant at, int offsetAfter) {
        ZoneOffsetTransition t = rules.nextTransition(at.minusSeconds(1));
        return t != null && t.getInstant().equals(at)
                && t.getOffsetAfter().getTotalSeconds() == offsetAfter;
    }
}

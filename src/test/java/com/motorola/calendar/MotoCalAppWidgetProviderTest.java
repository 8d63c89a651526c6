package com.motorola.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The calendar widget as a home screen drives it: widgets of 1x1, 2x1 and 2x2 cells, paging, time changes. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.motorola.calendar") // the widget's clock is Robolectric's
public class MotoCalAppWidgetProviderTest {

    private Application app;
    private AppWidgetManager manager;
    private ShadowAppWidgetManager host;
    /**
     * The service is built once and kept, as the system keeps a running service between starts.
     */
    private ServiceController<MotoCalAppWidgetService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        host = shadowOf(manager);
        setNow(2025, Calendar.OCTOBER, 8); // a Wednesday; Chuseok (lunar 8/15) is Monday the 6th
    }

    @Test
    public void monthWidgetShowsMonthWithTodayAndHolidays() {
        View v = widget(2, 2);
        assertEquals("2025", text(v, R.id.month_year));
        assertEquals("10", text(v, R.id.month_month));
        assertEquals("2025.10.8 Wed", text(v, R.id.month_month_year));
        // October 1st is a Wednesday: cell 3 of the first row; the cells before are September's last days
        assertEquals("30", text(v, R.id.date2));
        assertEquals(color(R.color.calendar_widget_disabled_date), color(v, R.id.date2));
        assertEquals("1", text(v, R.id.date3));
        // In October, cell n holds day n - 2: date10 is the 8th, date5 the 3rd, date33 the 31st.
        assertEquals("8", text(v, R.id.date10));
        // Only today's cell shows the focus marker.
        assertEquals(View.VISIBLE, v.findViewById(R.id.focus_date10).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.focus_date11).getVisibility());
        assertEquals(color(R.color.calendar_widget_focus_date), color(v, R.id.date10));
        int holiday = color(R.color.calendar_widget_sun_date);
        assertEquals(holiday, color(v, R.id.date5)); // 3rd, National Foundation Day (solar 10/3)
        assertEquals(holiday, color(v, R.id.date8)); // 6th, Chuseok (lunar 8/15)
        assertEquals(holiday, color(v, R.id.date9)); // 7th, lunar 8/16
        assertEquals(color(R.color.calendar_widget_date), color(v, R.id.date12)); // Friday 10th
        assertEquals(color(R.color.calendar_widget_sat_date), color(v, R.id.date13));
        assertEquals("31", text(v, R.id.date33));
        assertEquals("1", text(v, R.id.date34)); // November's first days close the grid
    }

    @Test
    public void nextAndPreviousPageTheMonthView() {
        int id = createWidget(2, 2);
        // Two pages forward go from October to December.
        click(id, R.id.next_month);
        click(id, R.id.next_month);
        View v = host.getViewFor(id);
        assertEquals("12", text(v, R.id.month_month));
        // Away from the current month, the header drops the day and the weekday.
        assertEquals("2025.12", text(v, R.id.month_month_year));
        // December 1st is a Monday; Christmas is cell 25, New Year's Day of 2026 closes the grid
        assertEquals("25", text(v, R.id.date25));
        assertEquals(color(R.color.calendar_widget_sun_date), color(v, R.id.date25));
        // December holds no today, so no focus marker shows.
        assertEquals(View.GONE, v.findViewById(R.id.focus_date10).getVisibility());
        assertEquals("1", text(v, R.id.date32));
        // A holiday of the next month keeps its holiday shade in the disabled color; January 2nd
        // is plain disabled.
        assertEquals(color(R.color.calendar_widget_disabled_sun_date), color(v, R.id.date32));
        assertEquals(color(R.color.calendar_widget_disabled_date), color(v, R.id.date33));

        click(id, R.id.previous_month);
        v = host.getViewFor(id);
        assertEquals("11", text(v, R.id.month_month));
        // November 1st falls in cell 6, the last of the first row.
        assertEquals("1", text(v, R.id.date6)); // November 1st is a Saturday
    }

    @Test
    public void dayAndWeekWidgetsShowTodayAndThisWeekAndMoveOnAtMidnight() throws Exception {
        int dayId = createWidget(1, 1);
        View day = host.getViewFor(dayId);
        assertEquals("2025.10", text(day, R.id.day_year_month));
        assertEquals("8", text(day, R.id.day_monthday));
        assertEquals("Wed", text(day, R.id.day_day));

        View week = widget(2, 1);
        assertEquals("10", text(week, R.id.week_month));
        assertEquals(" 8", text(week, R.id.week_monthday));
        assertEquals("Wed", text(week, R.id.week_day));
        int[] dates = { R.id.week_date0, R.id.week_date1, R.id.week_date2, R.id.week_date3,
                R.id.week_date4, R.id.week_date5, R.id.week_date6 };
        for (int i = 0; i < 7; i++) {
            // The week runs Sunday to Saturday: cells 0 to 6 hold the 5th to the 11th.
            assertEquals(String.valueOf(5 + i), text(week, dates[i]));
        }
        // Wednesday the 8th is cell 3.
        assertEquals(View.VISIBLE, week.findViewById(R.id.week_focus_date3).getVisibility());
        assertEquals(View.GONE, week.findViewById(R.id.week_focus_date4).getVisibility());
        assertEquals(color(R.color.calendar_widget_sun_date), color(week, R.id.week_date1)); // Chuseok
        assertEquals(color(R.color.calendar_widget_date), color(week, R.id.week_date4));

        ShadowAlarmManager.ScheduledAlarm midnight =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        // The day widget sets an alarm for local midnight of the next day.
        assertEquals(millis(2025, Calendar.OCTOBER, 9, 0), midnight.getTriggerAtMs());
        // The clock is moved to the alarm's time first, so the update reads the new day.
        SystemClock.setCurrentTimeMillis(midnight.getTriggerAtMs());
        midnight.operation.send();
        // Idling delivers the alarm's broadcast; the service start it queues is run below.
        shadowOf(Looper.getMainLooper()).idle();
        runService();
        assertEquals("9", text(host.getViewFor(dayId), R.id.day_monthday));
    }

    @Test
    public void timeChangeResetsMonthToNow() {
        int id = createWidget(2, 2);
        click(id, R.id.next_month);
        assertEquals("11", text(host.getViewFor(id), R.id.month_month));
        // the first widget switched the time change receiver on (the manifest has it off)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, MotoTimeChangeReceiver.class)));

        setNow(2026, Calendar.FEBRUARY, 10);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        runService();
        View v = host.getViewFor(id);
        assertEquals("2", text(v, R.id.month_month));
        assertEquals("2026.2.10 Tue", text(v, R.id.month_month_year));
        // February 1st is a Sunday; Seollal (lunar 1/1) is the 17th, with the eve and the day after
        assertEquals(View.VISIBLE, v.findViewById(R.id.focus_date9).getVisibility());
        int holiday = color(R.color.calendar_widget_sun_date);
        assertEquals(holiday, color(v, R.id.date15));
        assertEquals(holiday, color(v, R.id.date16));
        assertEquals(holiday, color(v, R.id.date17));
        assertEquals(color(R.color.calendar_widget_date), color(v, R.id.date18));
    }

    @Test
    public void leapMonthHoldsNoLunarHoliday() {
        // No widget update runs in this test, so the holiday table is set up directly.
        Holiday.initHolidayMonth();
        Time t = new Time();
        // Time.set takes the day first, then a zero-based month, then the year.
        t.set(30, Calendar.APRIL, 2020); // lunar 4/8, Buddha's Birthday
        assertTrue(Holiday.IsHoliday(t));
        t.set(30, Calendar.MAY, 2020); // the 8th of the leap 4th month that follows
        assertFalse(Holiday.IsHoliday(t));
    }

    private static long millis(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current seconds and milliseconds, so the value matches the exact alarm
        // time.
        c.clear();
        c.set(year, month, day, hour, 0);
        return c.getTimeInMillis();
    }

    private void setNow(int year, int month, int day) {
        // Ten o'clock keeps the clock clear of the midnight the day widget schedules.
        SystemClock.setCurrentTimeMillis(millis(year, month, day, 10));
    }

    /** Adds a widget and gives it the size of spanX by spanY cells, as a home screen does. */
    private int createWidget(int spanX, int spanY) {
        // The widget starts with the 1x1 layout; the size set below decides what it shows.
        int id = host.createWidget(MotoCalAppWidgetProvider.class, R.layout.layout_1x1);
        Bundle size = new Bundle();
        // Each size is 70 per cell minus 30: one cell gives 40, two give 110.
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 70 * spanX - 30);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 70 * spanY - 30);
        // The provider answers a size change by starting its service, which runService then runs.
        manager.updateAppWidgetOptions(id, size);
        runService();
        return id;
    }

    private View widget(int spanX, int spanY) {
        return host.getViewFor(createWidget(spanX, spanY));
    }

    private void click(int id, int button) {
        host.getViewFor(id).findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runService();
    }

    /** Runs the service for each start the widget asked for, and waits for its update thread. */
    private void runService() {
        Intent start;
        while ((start = shadowOf(app).getNextStartedService()) != null) {
            if (!MotoCalAppWidgetService.class.getName().equals(start.getComponent().getClassName())) {
                continue; // another part of the app woke up too
            }
            if (service == null) {
                service = Robolectric.buildService(MotoCalAppWidgetService.class, start).create();
            }
            // Threads are taken before the start, so only the ones the command started are joined.
            Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
            service.withIntent(start).startCommand(0, 1);
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(t)) {
                    try {
                        // Each thread gets at most a minute; if it is still running after that,
                        // the asserts see the view as it stands.
                        t.join(60000);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int color(View v, int id) {
        return ((TextView) v.findViewById(id)).getCurrentTextColor();
    }

    private int color(int res) {
        return app.getResources().getColor(res);
    }
}

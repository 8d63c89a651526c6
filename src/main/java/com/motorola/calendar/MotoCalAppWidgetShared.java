package com.motorola.calendar;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.format.Time;
import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Share functions among Android classes.
 */
public class MotoCalAppWidgetShared {
    static final boolean LOGD = false;

    /**
     * Guards the id queue and the request and thread flags.
     */
    static Object sLock = new Object();
    static boolean sUpdateRequested = false;
    static boolean sNextRequested = false;
    static boolean sOnOffRequested = false;
    static boolean sThreadRunning = false;

    static long sLastRequest = -1;
    private static Queue<Integer> sAppWidgetIds = new LinkedList<Integer>();
    static long sViewCalendar = 0;

    static final String ACTION_CLASS = "com.android.calendar.EditEvent";
    static final String ACTION_PACKAGE = "com.android.calendar";
    static final String TAG = "MotoCalAppWidgetProvider";

    public static void setTimeMillis(long time) {
        sViewCalendar = time;
    }

    public static long getTimeMillis() {
        // Zero means unset; it is replaced once by the current time and then stays fixed.
        if (0 == sViewCalendar) {
            sViewCalendar = System.currentTimeMillis();
            Log.e(TAG, "Get current Time for exception");
        }
        return sViewCalendar;
    }

    /**
     * Duplicate ids are queued again, and each one receives its own update.
     */
    public static void requestUpdate(int[] appWidgetIds) {
        synchronized (sLock) {
            for (int appWidgetId : appWidgetIds) {
                sAppWidgetIds.add(appWidgetId);
            }
        }
    }

    /** Check if need more update */
    static boolean hasMoreUpdates() {
        // The service calls this while holding no lock; the empty check and the thread flag reset
        // happen under a single acquisition of sLock.
        boolean hasMoreUpdates = false;
        synchronized (sLock) {
            hasMoreUpdates = !sAppWidgetIds.isEmpty();
            if (!hasMoreUpdates) {
                // We want to do this inside the synchronized block so that it
                // is synced with requestUpdate.
                sThreadRunning = false;
            }
        }
        return hasMoreUpdates;
    }

    static int getNextUpdate() {
        synchronized (sLock) {
            // An empty queue returns 0, which cannot be told apart from a widget id of 0.
            return sAppWidgetIds.peek() == null? 0 : sAppWidgetIds.poll();
        }
    }

    /**
     * Caller must already hold sLock.
     */
    static void clearLocked() {
        sUpdateRequested = false;
        sAppWidgetIds.clear();
        // We want to do this inside the synchronized block so that it
        // is synced with requestUpdate.
        sThreadRunning = false;
    }

    /** Get the intent to launch Calendar's event editor */
    static PendingIntent getLaunchPendingIntent(Context context) {
        Intent launchIntent = new Intent(Intent.ACTION_EDIT);
        launchIntent.setComponent(new ComponentName(ACTION_PACKAGE, ACTION_CLASS));
        return PendingIntent.getActivity(context, 0, launchIntent, 0);
    }

    static void setComponentDisabledSetting(Context context) {
        boolean hasInstances = MotoCalAppWidgetProvider.hasInstances(context);

        // The receiver is only disabled here; this method never re-enables it.
        if (!hasInstances) {
            // disable the time change BroadcastReceiver
            PackageManager pm = context.getPackageManager();
            pm.setComponentEnabledSetting(new ComponentName(context, MotoTimeChangeReceiver.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Query the day-of-week string resource.
     *
     * @param week
     *            day of week, Time.SUNDAY to Time.SATURDAY.
     * @return string resource id, or -1 if out of range.
     */
    static int getDayofWeek(int week) {
        // Any value outside Sunday to Saturday returns -1.
        int id = -1;
        switch (week) {
            case Time.SUNDAY:
                id = R.string.sun;
                break;
            case Time.MONDAY:
                id = R.string.mon;
                break;
            case Time.TUESDAY:
                id = R.string.tue;
                break;
            case Time.WEDNESDAY:
                id = R.string.wed;
                break;
            case Time.THURSDAY:
                id = R.string.thu;
                break;
            case Time.FRIDAY:
                id = R.string.fri;
                break;
            case Time.SATURDAY:
                id = R.string.sat;
                break;
        }
        return id;
    }
}

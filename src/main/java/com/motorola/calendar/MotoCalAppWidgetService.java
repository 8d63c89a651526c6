/*
 * Refreshes home-screen calendar widgets on a worker thread and then schedules the next refresh
 * for the coming local midnight. onStart starts at most one thread at a time, guarded by the flags
 * and lock in MotoCalAppWidgetShared. The thread drains the shared queue of widget ids. For each
 * id it reads the widget's span size and pushes a day (1x1), week (2x1) or month (2x2) view built
 * by MotoCalAppWidgetProvider.buildUpdate with kind 1, 2 or 3. Afterwards it sets an RTC alarm
 * with the provider's update intent and stops the service.
 */
package com.motorola.calendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.widget.RemoteViews;

import motorola.android.appwidget.MotoAppWidgetManager;

/**
 * Service implementation to refresh calendar widget(s).
 */
public class MotoCalAppWidgetService extends Service implements Runnable {

    private static final String TAG = "MotoCalAppWidgetProvider";
    static final boolean DEBUG = true;

    /**
     * One minute in milliseconds, added to the last request time when the computed trigger time
     * falls before that request.
     */
    static final long INVALID_INTERVAL = 60000L;

    /**
     * Static, and written only when a new thread is started, so starts that arrive while a thread
     * is running leave the earlier intent in place.
     */
    private static Intent mIntent;
    
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // The check and the set of sThreadRunning happen under sLock so only one worker runs. Ids
        // queued by requestUpdate during a run are still handled, because hasMoreUpdates clears
        // the flag under the same lock only when the queue is empty.
        synchronized (MotoCalAppWidgetShared.sLock) {
            if (!MotoCalAppWidgetShared.sThreadRunning) {
                MotoCalAppWidgetShared.sThreadRunning = true;
                mIntent = intent;
                new Thread(this).start();
            }
        }
    }

    @Override
    public void run() {
        Log.d(TAG,"MotoCalAppWidgetService thread started");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

        Context context = getApplicationContext();

        long lastReq = -1;
        synchronized (MotoCalAppWidgetShared.sLock) {
            // With no pending request, clearLocked drops the queued ids and resets sThreadRunning
            // so a later onStart can launch a fresh thread.
            if (!MotoCalAppWidgetShared.sUpdateRequested) {
                if (DEBUG) {
                    Log.d(TAG, "no requested update, bailing");
                }
                MotoCalAppWidgetShared.clearLocked();
                stopSelf();
                return;
            }
            MotoCalAppWidgetShared.sUpdateRequested = false;
            // The request time is read under the lock so the trigger-time check below compares
            // against a consistent value.
            lastReq = MotoCalAppWidgetShared.sLastRequest;
        }

        Bundle extras = null;
        if (mIntent != null) {
            extras = mIntent.getExtras();
        }

        // With no extras the widget is treated as 1x1. With extras, a missing key yields 0, which
        // matches no layout unless the manager supplies span sizes.
        int spanX = 1;
        int spanY = 1;
        if (extras != null) {
            spanX = extras.getInt("appWidgetExtraX",
                    0);
            spanY = extras.getInt("appWidgetExtraY",
                    0);
        } else {
            Log.d(TAG,"no extra info update");
        }
        // Holds the last view pushed; if it stays null, no widget matched a size and no alarm is
        // set.
        RemoteViews updateViews = null;

        // Each kind of view is built at most once per run and reused for every widget of that
        // size.
        RemoteViews dayviews = null;
        RemoteViews monthViews = null;
        RemoteViews weekViews = null;
        while (MotoCalAppWidgetShared.hasMoreUpdates()) {
            int appWidgetId = MotoCalAppWidgetShared.getNextUpdate();
            MotoAppWidgetManager motoWidgetManager = MotoAppWidgetManager.getInstance(context);
            int [] spanNumber = motoWidgetManager.getMotoAppWidgetSpanSizes(appWidgetId);
            // Sizes reported by MotoAppWidgetManager override the extras; index 0 is taken as
            // spanX and index 1 as spanY.
            if (spanNumber != null) {
                spanX = spanNumber[0];
                spanY = spanNumber[1];
            }
            // While sNextRequested is set, only 2x2 widgets are refreshed. Any other size, such as
            // 3x1, gets no update.
            Log.d(TAG,"spanX:" + spanX + " / spanY:" + spanY);
            // 1x1 is the day widget, 2x1 the week widget, 2x2 the month widget
            if (spanX == 1 && spanY == 1 && !MotoCalAppWidgetShared.sNextRequested) {
                if (dayviews == null) {
                    dayviews =
                        MotoCalAppWidgetProvider.buildUpdate(this,
                            1);
                }
                updateViews = dayviews;
                if (updateViews != null){
                    appWidgetManager.updateAppWidget(appWidgetId, updateViews);
                }
            } else if (spanX == 2 && spanY == 1 && !MotoCalAppWidgetShared.sNextRequested) {
                if (weekViews == null) {
                    weekViews =
                        MotoCalAppWidgetProvider.buildUpdate(this,
                            2);
                }
                updateViews = weekViews;
                if (updateViews != null){
                    appWidgetManager.updateAppWidget(appWidgetId, updateViews);
                }
            } else if (spanX == 2 && spanY == 2) {
                if (monthViews == null) {
                    monthViews =
                        MotoCalAppWidgetProvider.buildUpdate(this,
                            3);
                }
                updateViews = monthViews;
                if (updateViews != null){
                    appWidgetManager.updateAppWidget(appWidgetId, updateViews);
                }
            }
        }

        // Cleared after the loop so the restriction applies to this pass only.
        MotoCalAppWidgetShared.sNextRequested = false;

        long nextUpdate = getTriggerTime();
        // Sanity check the update time; a trigger time before the last
        // request is replaced by a short interval after that request.
        if (nextUpdate < lastReq) {
            if (DEBUG || true) {
                Log.w(TAG, "Encountered bad trigger time "
                        + formatDebugTime(nextUpdate, lastReq));
            }
            // For example, a lastReq of 1,000,000 ms yields a trigger of 1,060,000 ms.
            nextUpdate = lastReq + INVALID_INTERVAL;
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Schedule an alarm for midnight on the following day so we can update
        // when midnight rolls around.
        if (updateViews != null) {
            PendingIntent pendingUpdate =
                MotoCalAppWidgetProvider.getUpdateIntent(context);
            // Cancelling first drops any alarm already registered with the same PendingIntent
            // before the new time is set.
            am.cancel(pendingUpdate);
            am.set(AlarmManager.RTC, nextUpdate, pendingUpdate);
        }

        if (DEBUG) {
            Log.d(TAG, "Scheduled next update at "
                    + formatDebugTime(nextUpdate, lastReq));
        }
        stopSelf();
    }

    /**
     * Formats as epoch millis, local HH:MM:SS and the signed offset from referenceTime. The offset
     * is in minutes when it exceeds one minute and in seconds otherwise, so 90,000 ms gives "+1
     * mins", 30,000 gives "+30 secs" and -120,000 gives "-120 secs".
     */
    private String formatDebugTime(long unixTime, long referenceTime) {
        Time time = new Time();
        time.set(unixTime);

        long delta = unixTime - referenceTime;
        long scale;
        String units;

        if (delta > DateUtils.MINUTE_IN_MILLIS) {
            scale = delta / DateUtils.MINUTE_IN_MILLIS;
            units = "mins";
        } else {
            scale = delta / DateUtils.SECOND_IN_MILLIS;
            units = "secs";
        }

        return String.format("[%d] %s (%+d %s)", unixTime, time.format("%H:%M:%S"), scale, units);
    }

    /**
     * Compute the next midnight after the current time.
     * 
     * @return trigger time in milliseconds.
     */
    private long getTriggerTime() {        
        Time nextTime = new Time();
        long now = System.currentTimeMillis();
        
        nextTime.set(now);
        // Incrementing monthDay can run past the month's end; normalize(true) rolls it over, so
        // January 31 becomes February 1 at 00:00:00, and it ignores the DST flag when computing
        // millis.
        nextTime.monthDay++;
        nextTime.hour = 0;
        nextTime.minute = 0;
        nextTime.second = 0;
        return nextTime.normalize(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't need to bind to this service
        return null;
    }
}

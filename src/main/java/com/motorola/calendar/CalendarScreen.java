package com.motorola.calendar;

import android.app.Activity;

import java.util.HashMap;

/**
 * A calendar screen: its live instance can be finished with its class's destroyInstance(),
 * and the one last brought to the front is CalendarApplication.currentActivity.
 */
public class CalendarScreen extends Activity {

    /**
     * Holds one entry per concrete screen class: the instance of that class started last.
     */
    private static final HashMap<Class<?>, Activity> lastInstances = new HashMap<Class<?>, Activity>();

    protected static void destroyInstance(Class<?> screen) {
        Activity lastInstance = lastInstances.get(screen);
        if (lastInstance != null) {
            lastInstance.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The two-argument remove drops the entry only while it still maps to this instance, so a
        // newer instance of the same class stays recorded.
        lastInstances.remove(getClass(), this);
        if (CalendarApplication.currentActivity == this) {
            CalendarApplication.currentActivity = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        lastInstances.put(getClass(), this);
        CalendarApplication.currentActivity = this;
    }
}

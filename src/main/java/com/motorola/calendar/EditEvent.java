package com.motorola.calendar;

import android.app.Activity;

public class EditEvent extends Activity {

    private static Activity lastInstance = null;

    public static void destroyInstance() {
        if (lastInstance != null) {
            lastInstance.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lastInstance = null;
        if (CalendarApplication.currentActivity == this) {
            CalendarApplication.currentActivity = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        lastInstance = this;
        CalendarApplication.currentActivity = this;
    }
}

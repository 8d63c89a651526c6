package com.motorola.calendar;

import android.app.Activity;

public class CalendarApplication {

    // The calendar screen last brought to the front; EmailAccountObserver finishes it when the account changes
    public static Activity currentActivity = null;
}

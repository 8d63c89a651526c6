package com.motorola.calendar;

import android.preference.PreferenceActivity;

public class CalendarPreferenceActivity extends PreferenceActivity {

    // Class name of the view LaunchActivity starts when the "startView" preference is unset
    public static final String DEFAULT_START_VIEW = "com.motorola.calendar.MonthActivity";
}

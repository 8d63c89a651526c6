package com.motorola.calendar;

public class MonthActivity extends CalendarScreen {

    public static void destroyInstance() {
        destroyInstance(MonthActivity.class);
    }
}

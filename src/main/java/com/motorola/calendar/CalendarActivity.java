package com.motorola.calendar;

public class CalendarActivity extends CalendarScreen {

    public static void destroyInstance() {
        destroyInstance(CalendarActivity.class);
    }
}

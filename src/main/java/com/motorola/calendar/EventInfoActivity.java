package com.motorola.calendar;

public class EventInfoActivity extends CalendarScreen {

    public static void destroyInstance() {
        destroyInstance(EventInfoActivity.class);
    }
}

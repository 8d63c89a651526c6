package com.motorola.calendar;

public class EditEvent extends CalendarScreen {

    public static void destroyInstance() {
        destroyInstance(EditEvent.class);
    }
}

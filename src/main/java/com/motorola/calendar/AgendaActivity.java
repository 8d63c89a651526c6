package com.motorola.calendar;

public class AgendaActivity extends CalendarScreen {

    public static void destroyInstance() {
        destroyInstance(AgendaActivity.class);
    }
}

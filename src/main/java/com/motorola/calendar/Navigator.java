/*
 * Navigation calls an owner implements; SearchDate uses goToSelectedTime to jump to a picked date.
 */
package com.motorola.calendar;

import android.text.format.Time;

public interface Navigator {
    public void goTo(Time day);
    public void goToToday();
    public void goToSelectedTime(long ms);
    public long getSelectedTime();
    public boolean getAllDay();
}

/*
 * Shows a date picker preset to today, converts the chosen date to milliseconds and hands it to
 * the calling context as a Navigator. The displayed date is kept in the static mTime between
 * opening the dialog and its callback.
 */
package com.motorola.calendar;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.format.Time;
import android.widget.DatePicker;

public class SearchDate {

    private static Time mTime;

    public static void populateDate(Context context) {

        mTime = new Time();
        long now = System.currentTimeMillis();
        mTime.set(now);
        // The context must implement Navigator, otherwise this cast throws ClassCastException.
        DatePickerDialog picker = new DatePickerDialog(context, new DateListener((Navigator)context),
                                             mTime.year, mTime.month, mTime.monthDay);

        picker.setButton(context.getText(R.string.menu_search), picker);
        picker.show();
    }

    private static class DateListener implements DatePickerDialog.OnDateSetListener {
        Navigator mNav;

        public DateListener(Navigator nav) {
            mNav = nav;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int monthDay) {
            // saveTime aliases mTime, so the picked fields are written into the shared static
            // field; oriTime keeps a copy of the previous date.
            Time saveTime = mTime;
            Time oriTime = new Time();
            oriTime.set(mTime);
            saveTime.year = year;
            saveTime.month = month;
            saveTime.monthDay = monthDay;
            // normalize(true) returns -1 when the fields cannot be converted to a time.
            long searchMillis = saveTime.normalize(true);

            // An invalid date falls back to the originally shown one
            if (searchMillis == -1) {
                searchMillis = oriTime.normalize(true);
                // Restores mTime from the copy so the shared field no longer holds the rejected
                // date.
                mTime.set(oriTime);
            }

            mNav.goToSelectedTime(searchMillis);
        }
    }
}

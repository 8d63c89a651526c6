/*
 * Plain holder for a calendar event's recurrence rule. All int fields start at 0 and until starts
 * as null, so callers set only the fields that apply.
 */
package com.motorola.motosync.engine.syncableapp.calendar;

import android.util.Log;

import com.motorola.motosync.engine.syncableapp.framework.EasSystemTime;

/**
 * the recurrence pattern of a calendar event
 */
public  class RecurrencePattern  {
    
	public int type;

	public EasSystemTime until;

	public int occurence;
	public int interval;

	public int day_of_week;
	public int day_of_month;
	public int week_of_month;
	public int month_of_year;	

	
    /**
     * until is printed with toString(2), unlike the toString(1) used for event times. The other
     * fields are always logged, including zeros.
     */
    public   void  LogRecord() {
        Log.i("MOTOSYNC", "Recurrence");

        Log.i("inttype             :", String.valueOf(type));
        if  (until != null)
            Log.i("until  :" , until.toString(2));
	
        Log.i("intoccurence        :", String.valueOf(occurence));
        Log.i("intinterval         :", String.valueOf(interval));
        Log.i("intday_of_week      :", String.valueOf(day_of_week));
        Log.i("intday_of_month     :", String.valueOf(day_of_month));
        Log.i("intweek_of_month    :", String.valueOf(week_of_month));
        Log.i("intmonth_of_year    :", String.valueOf(month_of_year));
	}
}

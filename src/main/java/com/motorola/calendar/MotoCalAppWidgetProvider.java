/*
 * Renders the calendar home-screen widget and reacts to its broadcasts. The update, next-month and
 * previous-month actions, along with onUpdate and timeUpdated, store a time in
 * MotoCalAppWidgetShared. They then call performUpdate, which flags a pending request under the
 * shared lock and starts MotoCalAppWidgetService. The static buildUpdate builds a day, week or
 * month RemoteViews tree. The week and month builders fill static fields first (start of week,
 * today, a DayOfMonthCursor), and the per-cell drawing methods then read those fields. Those
 * fields must therefore be set before any cell is drawn. The month view reads the shared navigated
 * time, while the day and week views read the clock directly.
 */
package com.motorola.calendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.DayOfMonthCursor;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import motorola.android.appwidget.MotoAppWidgetProvider;

/**
 * App widget provider for the calendar widget, which shows a day, week or month view.
 */
public class MotoCalAppWidgetProvider extends MotoAppWidgetProvider {
    
    private static final String TAG = "MotoCalAppWidgetProvider";

    // Enable debugging output
    static final boolean DEBUG = true;

    // Intent to refresh the widget
    static final String ACTION_MOTOCAL_APPWIDGET_UPDATE =
        "com.motorola.calendar.APPWIDGET_UPDATE";

    /**
     * 60000 milliseconds, i.e. one minute.
     */
    static final long UPDATE_THRESHOLD = 60000;

    // Package this Calendar App widget belongs to
    static final String PACKAGE_THIS_APPWIDGET = "com.motorola.calendar";

    // Class name that implements this Calendar App widget provider
    static final String CLASS_THIS_APPWIDGET =
        PACKAGE_THIS_APPWIDGET + ".MotoCalAppWidgetProvider";

    // Month view
    private static Time mToday;
    private static int mMonthLength;

    /**
     * Month grid state, rebuilt on each getUpdateMonthCalview call before doDraw reads it;
     * mFirstDay holds a java.util.Calendar day constant (SUNDAY is 1), not a Time constant.
     */
    private static DayOfMonthCursor mCursor;
    private static int mFirstDay;
    /**
     * Overwritten with the default locale's language on every draw, so the initial value only
     * matters until the first view is built.
     */
    static String mCurLanguage = "ko";

    // Week view
    private static Time mToday_week;
    /**
     * Starts at now, and doDraw_week moves it back to the first day of the displayed week;
     * drawBox_week adds the column index to its monthDay.
     */
    private static Time mViewCalendar;
    /**
     * Holds a Time weekday constant (SUNDAY is 0), mapped from the Calendar constant in
     * getUpdateWeekCalview.
     */
    private static int mStartDay;
    private static final int mNumDays = 7;
    /**
     * Set per cell by drawBox_week: true when that cell falls in the same month as today.
     */
    private static boolean mWithinCurrentMonth;
    /**
     * mFirstDate and mStartMillis describe the first cell of the week row and are set by
     * doDraw_week.
     */
    private static int mFirstDate;

    private static long mStartMillis;

    // Singleton statics
    private static MotoCalAppWidgetProvider sInstance;
    /**
     * Cell spans mapped to layout resources; onResize picks the entry whose width and height both
     * match, and these are the same three spans the extended onUpdate accepts.
     */
    private static LayoutInfo[] mLayouts = new LayoutInfo[]{
			new LayoutInfo(1, 1, R.layout.layout_1x1),
			new LayoutInfo(2, 1, R.layout.layout_2x1),
			new LayoutInfo(2, 2, R.layout.layout_2x2),
			};


	/**
	 * Broadcast by the month view's arrow buttons and handled in onReceive, which moves the shared
	 * view time by one month.
	 */
	static final String ACTION_MOTOCAL_APPWIDGET_NEXTMONTH =
		"com.motorola.calendar.APPWIDGET_NEXTMONTH";

	static final String ACTION_MOTOCAL_APPWIDGET_PREVIOUSMONTH =
		"com.motorola.calendar.APPWIDGET_PREVIOUSMONTH";


	public static final int ENG_COLUMN = 1;
	public static final int KOR_COLUMN = 2;

    /**
     * Synchronized so that two first calls racing each other still create a single instance.
     */
    static synchronized MotoCalAppWidgetProvider getInstance() {
        if (sInstance == null) {
            sInstance = new MotoCalAppWidgetProvider();
        }
        return sInstance;
    }

    /**
     * Returns the action to update the calendar app widget
     */
    static PendingIntent getUpdateIntent(Context context) {
        // The intent is built from the same action and component each time, so a later call
        // matches an earlier one; onDisabled relies on that match to cancel the alarm.
        Intent intentUpdate = new Intent(ACTION_MOTOCAL_APPWIDGET_UPDATE);
        intentUpdate.setComponent(new ComponentName(context, MotoCalAppWidgetProvider.class));

        return PendingIntent
            .getBroadcast(context, 0, intentUpdate, 0);
    }

    /**
     * Handles the update, next month and previous month actions.
     * Any other action is passed on to the superclass.
     *
     * @return void
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Get current click event
        final String action = intent.getAction();

        // An explicit refresh discards any month navigation by resetting the shared time to now
        // before redrawing.
        if (ACTION_MOTOCAL_APPWIDGET_UPDATE.equals(action)) {
			if (DEBUG)
				Log.d(TAG, "ACTION_MOTOCAL_APPWIDGET_UPDATE");
			final long now = System.currentTimeMillis();
			MotoCalAppWidgetShared.setTimeMillis(now);
			performUpdate(context, null, -1, -1);
		}else if (ACTION_MOTOCAL_APPWIDGET_NEXTMONTH.equals(action)) {
			if (DEBUG)
				Log.d(TAG, "ACTION_MOTOCAL_APPWIDGET_NEXTMONTH");

			Time viewCalendar = new Time();
			// Reads the currently viewed time rather than the clock, so repeated taps keep
			// stepping forward month by month.
			MotoCalAppWidgetShared.sNextRequested = true;
			long now = MotoCalAppWidgetShared.getTimeMillis();
			viewCalendar.set(now);
			viewCalendar.month += 1; // to next month
			int monthDay = viewCalendar.monthDay;
			// The day is parked on 1 before normalizing. Otherwise day 31 pushed into a 28-day
			// month would roll into the month after, and getActualMaximum would report that
			// month's length.
			viewCalendar.monthDay = 1;
			viewCalendar.normalize(true);
			int monthDayLength = viewCalendar.getActualMaximum(Time.MONTH_DAY);
			viewCalendar.monthDay = monthDay;
			if(DEBUG)Log.d(TAG,"monthDayLength :"+monthDayLength);
			if(DEBUG)Log.d(TAG,"viewCalendar.monthDay :"+viewCalendar.month+"/"+viewCalendar.monthDay);
			// if rewind/advance sent you to an invalid date, adjust the date
			// first
			if (monthDayLength < viewCalendar.monthDay) {
				viewCalendar.monthDay = monthDayLength;
			}
			viewCalendar.normalize(true);
			now = viewCalendar.toMillis(false);
			MotoCalAppWidgetShared.setTimeMillis(now);
			performUpdate(context, null, -1, -1);
		}else if (ACTION_MOTOCAL_APPWIDGET_PREVIOUSMONTH.equals(action)) {
			if (DEBUG)
				Log.d(TAG, "ACTION_MOTOCAL_APPWIDGET_PREVIOUSMONTH");

			Time viewCalendar = new Time();
			// Mirrors the next-month branch with month - 1: day 31 stepping back into a 30-day
			// month clamps to 30, and a 0-based month of -1 normalizes to the previous year's last
			// month.
			MotoCalAppWidgetShared.sNextRequested = true;
			long now = MotoCalAppWidgetShared.getTimeMillis();
			viewCalendar.set(now);
			viewCalendar.month -= 1; // to previous month
			int monthDay = viewCalendar.monthDay;
			viewCalendar.monthDay = 1;
			viewCalendar.normalize(true);
			int monthDayLength = viewCalendar.getActualMaximum(Time.MONTH_DAY);
			viewCalendar.monthDay = monthDay;
			if(DEBUG)Log.d(TAG,"monthDayLength :"+monthDayLength);
			if(DEBUG)Log.d(TAG,"viewCalendar.monthDay :"+viewCalendar.month+"/"+viewCalendar.monthDay);
			// if rewind/advance sent you to an invalid date, adjust the date
			// first
			if (monthDayLength < viewCalendar.monthDay) {
				viewCalendar.monthDay = monthDayLength;
			}
			viewCalendar.normalize(true);
			now = viewCalendar.toMillis(false);
			MotoCalAppWidgetShared.setTimeMillis(now);
			performUpdate(context, null, -1, -1);
		}else {
			// Any other action falls through to the superclass, which dispatches the standard
			// widget callbacks such as onUpdate and onEnabled.
			super.onReceive(context, intent);
		}

        
    }

    /**
     * Called when the first calendar app widget is created. 
     * 
     * This method enables MotoTimeChangeReceiver.
     *
     * @param   Context     context that this calendar app widget instance was created
     * @return  void        
     */
    @Override
    public void onEnabled(Context context) {
        if (DEBUG)
            Log.d(TAG, "onEnabled" );
        
     // Enable the time change receiver.
        PackageManager pm = context.getPackageManager();
        // Enables the time-change receiver when the first widget appears; DONT_KILL_APP keeps the
        // running process alive while the component state changes.
        pm.setComponentEnabledSetting(new ComponentName(context,
                                                        MotoTimeChangeReceiver.class),
                                      PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                      PackageManager.DONT_KILL_APP);
        
    }

    /**
     * Called when the last calendar app widget is deleted.
     *
     * This method cancels the update alarm and updates the shared component setting.
     *
     * @param   Context     context that this calendar app widget instance was created
     * @return  void
     */
    public void onDisabled(Context context) {
        if (DEBUG)
            Log.d(TAG, "onDisabled");
        
        // Cancel alarm
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Cancels using an intent equal to the one getUpdateIntent hands out, so any alarm
        // scheduled with it is removed.
        PendingIntent alarmUpdate = getUpdateIntent(context);
        alarmManager.cancel(alarmUpdate);

        MotoCalAppWidgetShared.setComponentDisabledSetting(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		if (DEBUG)
			Log.d(TAG, "onUpdate");
		// Resets the view time to now, so a system update also brings the month view back to the
		// current month.
		final long now = System.currentTimeMillis();
		MotoCalAppWidgetShared.setTimeMillis(now);
		performUpdate(context, appWidgetIds, -1, -1);
	}

	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
			Uri appWidgetUri, int appWidgetExtraX, int appWidgetExtraY) {
		if (DEBUG)
			Log.d(TAG, "onUpdate extended : " + appWidgetExtraX + " / " + appWidgetExtraY);
		// Only the 1x1, 2x1 and 2x2 spans are accepted; any other span is logged and no update is
		// requested.
		if(((appWidgetExtraX==1)&&(appWidgetExtraY==1))||
				((appWidgetExtraX==2)&&(appWidgetExtraY==1))||
				((appWidgetExtraX==2)&&(appWidgetExtraY==2))){
			long now = System.currentTimeMillis();
			MotoCalAppWidgetShared.setTimeMillis(now);
			performUpdate(context, null, appWidgetExtraX, appWidgetExtraY);
		} else{
			Log.e(TAG,"unregistered span size");
		}

	}

	public void onResize(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId, int extraWidth, int extraHeight) {
		if (DEBUG)
			Log.d(TAG, "onResize " + extraWidth +"/"+ extraHeight);
		int layoutId = 0;
		boolean update = false;

		// Linear search for an exact width and height match. A size with no match leaves update
		// false, and nothing is pushed to the widget.
		for (int i = 0; i < mLayouts.length; i++) {
			if ((extraWidth == mLayouts[i].width)
					&& (extraHeight == mLayouts[i].height)) {
				layoutId = mLayouts[i].id;
				Log.e(TAG, String.format("Selected layout %d x %d",
						mLayouts[i].width, mLayouts[i].height));
				update = true;
				break;
			}
		}

		// Pushes a bare layout with no text set; the dates are filled in by the next full update.
		if (update) {
			RemoteViews views = new RemoteViews(context.getPackageName(),
					layoutId);

			appWidgetManager.updateAppWidget(appWidgetId,
                                                     views);
		}
	}

    /**
     * True when the widget manager reports at least one widget id for this provider's component;
     * zero ids gives false.
     */
    static boolean hasInstances(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisAppWidget = getComponentName(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
        return appWidgetIds.length > 0;
    }
    
    /**
     * Skips all work when no widget is placed, so time-change events do not start the service
     * needlessly.
     */
    void timeUpdated(Context context) {
        if (hasInstances(context)) {
            if (DEBUG)
                Log.d(TAG, "timeUpdated");
            final long now = System.currentTimeMillis();
		    MotoCalAppWidgetShared.setTimeMillis(now);
		    performUpdate(context, null, -1, -1);
        }
    }
    
    /**
     * Built from the fixed package and class strings rather than from the context, unlike the
     * component used in performUpdate.
     */
    static ComponentName getComponentName(Context context) {
        return new ComponentName(PACKAGE_THIS_APPWIDGET,
                                  CLASS_THIS_APPWIDGET);
    }
    
    /**
     * Runs under MotoCalAppWidgetShared.sLock, so setting the request time, the requested flag and
     * the id queue happens as one step with respect to other holders of that lock.
     */
    private void performUpdate(Context context, int[] ids, int extraX, int extraY) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		synchronized(MotoCalAppWidgetShared.sLock) {
			long now = System.currentTimeMillis();
			if (DEBUG)
				Log.d(TAG, "setting request now=" + now);
			MotoCalAppWidgetShared.sLastRequest = now;
			MotoCalAppWidgetShared.sUpdateRequested = true;
			// A null ids array means every widget id registered for this provider.
			MotoCalAppWidgetShared.requestUpdate(ids == null ? appWidgetManager
					.getAppWidgetIds(new ComponentName(context,
							MotoCalAppWidgetProvider.class)) : ids);

			Intent intent = new Intent(context, MotoCalAppWidgetService.class);
			// -1 on either axis means no span was given, and then neither extra is sent; the
			// service receives the span only from the extended onUpdate.
			if(extraX!=-1 && extraY!=-1){
				intent.putExtra("appWidgetExtraX", extraX);
				intent.putExtra("appWidgetExtraY", extraY);
			}
			context.startService(intent);
		}
	}

	// return calview depend on type.
	public static RemoteViews buildUpdate(Context context, int type) {
		RemoteViews calview = null;
		if(DEBUG)Log.d(TAG,"buildUpdate ");
		// Type 1 gives the day view, type 2 the week view, and any other value falls back to the
		// month view.
		if(type==1){
			calview = getUpdateDayCalview (context);
		}else if (type ==2){
			calview = getUpdateWeekCalview (context);
		}else{
			calview = getUpdateMonthCalview(context);
		}
		return calview;
	}

	private static RemoteViews getUpdateDayCalview (Context context) {
		if(DEBUG)Log.d(TAG,"getUpdateDayCalview");
		Time viewCalendar = null;
		// Always uses the current clock, so month navigation has no effect on this view.
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.day_appwidget);
		updateViews.setViewVisibility(R.id.calendar_1x1_bg, View.VISIBLE);

		viewCalendar = new Time();
		long now = System.currentTimeMillis();
		viewCalendar.set(now);
		StringBuilder sb = new StringBuilder();
		// Time.month is 0-based, hence the + 1: month index 2 prints as 3 in the year.month text.
		String year_month = sb.append(viewCalendar.year).append(".").append(viewCalendar.month+1).toString();
		Integer int_today = Integer.valueOf(viewCalendar.monthDay);
		String today = int_today.toString();

		updateViews.setTextViewText(R.id.day_year_month, year_month);
		updateViews.setTextViewText(R.id.day_monthday, today);

		Integer int_weekDay = Integer.valueOf(viewCalendar.weekDay);
		String sWeekDay ="";
		Locale locale = Locale.getDefault();
		mCurLanguage = locale.getLanguage();
		// Korean uses the platform's localized weekday format; other languages look up a string
		// resource by weekday index through MotoCalAppWidgetShared.getDayofWeek.
		if(mCurLanguage.equals("ko")) {
			sWeekDay =  DateUtils.formatDateTime(context, now, DateUtils.FORMAT_SHOW_WEEKDAY);
		}else {
			int day_of_week = MotoCalAppWidgetShared.getDayofWeek(int_weekDay);
			sWeekDay = context.getString(day_of_week);
		}

		updateViews.setTextViewText(R.id.day_day, sWeekDay);

		return updateViews;
	}

	private static RemoteViews getUpdateWeekCalview (Context context) {
		if(DEBUG)Log.d(TAG,"getUpdateWeekCalview");
    	RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.week_appwidget);

		updateViews.setViewVisibility(R.id.week_month_right, View.VISIBLE);
		updateViews.setViewVisibility(R.id.week_month_left, View.VISIBLE);

		Calendar mCalendar = Calendar.getInstance(TimeZone.getDefault());
		mCalendar.setTimeInMillis(System.currentTimeMillis());

		Calendar cal= Calendar.getInstance();
		 cal.setTimeInMillis(System.currentTimeMillis());

		// Maps the locale's first weekday from Calendar numbering to Time numbering; only Saturday
		// and Monday are mapped, and every other value is treated as Sunday.
		mStartDay = Calendar.getInstance().getFirstDayOfWeek();

		if (mStartDay == Calendar.SATURDAY) {
		 mStartDay = Time.SATURDAY;
		 } else if (mStartDay == Calendar.MONDAY) {
		 mStartDay = Time.MONDAY;
		 } else {
		 mStartDay = Time.SUNDAY;
		 }

		long now = System.currentTimeMillis();

		mViewCalendar = new Time();
		mViewCalendar.set(now);

		mToday_week = new Time();
		mToday_week.set(now);

		// Pads to two characters: month 5 becomes "5 " and day 7 becomes " 7", with the space on
		// opposite sides for month and day.
		Integer int_month = Integer.valueOf(mToday_week.month+1);
		String month = int_month.toString();
		if( int_month.intValue() < 10 ) month += " ";

		Integer int_today = Integer.valueOf(mToday_week.monthDay);
		String today = int_today.toString();
		if( int_today.intValue() < 10 ) today = " " + today;

		String sWeekDay ="";
		Locale locale = Locale.getDefault();
		mCurLanguage = locale.getLanguage();
		if(mCurLanguage.equals("ko")) {
			sWeekDay =  DateUtils.formatDateTime(context, now, DateUtils.FORMAT_SHOW_WEEKDAY);
		}else {
			int day_of_week = MotoCalAppWidgetShared.getDayofWeek(mToday_week.weekDay);
			sWeekDay = context.getString(day_of_week);
		}

		updateViews.setTextViewText(R.id.week_month,month);
		updateViews.setTextViewText(R.id.week_monthday,today);
		updateViews.setTextViewText(R.id.week_day,sWeekDay);

		// Must run after mViewCalendar, mToday_week and mStartDay are set above, because
		// doDraw_week and drawBox_week read them.
		doDraw_week(context , updateViews);

		return updateViews;
	}

	private static void doDraw_week (Context context, RemoteViews updateViews ) {
		int dst = 0;
		int dayOfWeek = mViewCalendar.weekDay;
		// Counts the days back to the week start. With today Tuesday (2) and start Monday (1), dst
		// is 1. With today Sunday (0) and start Monday, dst is -1, which becomes 6, so the row
		// always contains today.
		dst = dayOfWeek - mStartDay;

		if (dst != 0) {

			if (dst < 0) dst += 7;
			mViewCalendar.monthDay -= dst;

			mViewCalendar.normalize(true);
		}

		// These values are captured after normalizing, so mMonthLength is the length of the month
		// the week starts in, which may be the month before today's.
		mStartMillis = mViewCalendar.toMillis(false);
		mFirstDate = mViewCalendar.monthDay;
		mMonthLength = mViewCalendar.getActualMaximum(Time.MONTH_DAY);

		for (int i = 0; i < mNumDays; i++) {
			drawBox_week(context, i, updateViews);
		}
	}

	private static void drawBox_week(Context context, int day, RemoteViews updateViews) {
		boolean isToday = false;
		boolean isSunday = false;
		boolean isSaturday = false;
		// The raw date can exceed the start month's length. A week starting on day 29 of a 31-day
		// month gives 32 for column 3, and the wrap below turns that into 1.
		int date = mFirstDate + day;
		int viewId = 0;
		int focusViewId = 0;
		boolean isPrevious = false;

		Time convertViewForDate = new Time();
		// Builds the cell's real date from the week start plus the column offset; normalizing
		// carries across month and year ends, which the month and year comparisons below rely on.
		convertViewForDate.set(mStartMillis);
		convertViewForDate.monthDay = mViewCalendar.monthDay + day;
		convertViewForDate.normalize(true);

		// A cell counts as previous only when its month is earlier than today's, comparing year
		// first so a week spanning the year end is classified correctly.
		if(convertViewForDate.month == mToday_week.month){
			mWithinCurrentMonth = true;
		} else{
			mWithinCurrentMonth = false;
			if((convertViewForDate.year < mToday_week.year) ||
			   ((convertViewForDate.year == mToday_week.year)&&(convertViewForDate.month < mToday_week.month))){
				isPrevious = true;
			}
		}

		if (date > mMonthLength) {
			date -= mMonthLength;
		}

		// Comparing only the day number is enough here, because the seven consecutive dates in the
		// row are distinct and the row always contains today.
		isToday = (date == mToday_week.monthDay);

		if (convertViewForDate.weekDay == Time.SUNDAY) {
			isSunday = true;
		} else if (convertViewForDate.weekDay == Time.SATURDAY) {
			isSaturday = true;
		}

		viewId = getViewId_week(day);
		focusViewId = getFocusViewId_week(day);

		if (isToday) {
			updateViews.setViewVisibility(focusViewId, View.VISIBLE);
		} else {
			updateViews.setViewVisibility(focusViewId, View.GONE);
		}

		Integer int_date = Integer.valueOf(date);
		String sDate = int_date.toString();
		int textColor;
		Time startTime = new Time();
		startTime.set(System.currentTimeMillis());
		startTime.monthDay = date;
		// Today's color takes priority; then holidays and Sundays share the Sunday color, then
		// Saturday, then the plain date color. Cells outside today's month use the disabled
		// variants in the same order.
		if(mWithinCurrentMonth) {
			if(isToday){
				textColor = context.getResources().getColor(R.color.calendar_widget_focus_date);
			} else if(Holiday.IsHoliday(startTime)||isSunday) {
				textColor = context.getResources().getColor(R.color.calendar_widget_sun_date);
			} else if(isSaturday) {
				textColor = context.getResources().getColor (R.color.calendar_widget_sat_date);
			} else {
				textColor = context.getResources().getColor (R.color.calendar_widget_date);
			}
		}else { // other month
			// startTime carries the current month, so for holiday lookup it is shifted one month
			// back or forward. Time and Calendar both number months from 0, so the JANUARY and
			// DECEMBER checks handle the year wrap.
			if(isPrevious){
				if(startTime.month == Calendar.JANUARY){
					startTime.month = Calendar.DECEMBER;
					startTime.year -= 1;
				}else{
					startTime.month -= 1;
				}
			}else{
				if(startTime.month == Calendar.DECEMBER){
					startTime.month = Calendar.JANUARY;
					startTime.year += 1;
				}else{
					startTime.month += 1;
				}
			}
			if(Holiday.IsHoliday(startTime)||isSunday) {
				textColor = context.getResources().getColor(R.color.calendar_widget_disabled_sun_date);
			} else if(isSaturday) {
				textColor = context.getResources().getColor(R.color.calendar_widget_disabled_sat_date);
			} else {
				textColor = context.getResources().getColor(R.color.calendar_widget_disabled_date);
			}
		}
		updateViews.setTextColor(viewId, textColor);
		updateViews.setTextViewText(viewId, sDate);
	}

	/**
	 * Maps a week column 0 to 6 to its date text view; any other index returns -1.
	 */
	private static int getViewId_week(int day) {
		int viewId = -1;
		switch (day) {
		case 0:
			viewId = R.id.week_date0;
			break;
		case 1:
			viewId = R.id.week_date1;
			break;
		case 2:
			viewId = R.id.week_date2;
			break;
		case 3:
			viewId = R.id.week_date3;
			break;
		case 4:
			viewId = R.id.week_date4;
			break;
		case 5:
			viewId = R.id.week_date5;
			break;
		case 6:
			viewId = R.id.week_date6;
			break;
		}
		return viewId;
	}

	private static int getFocusViewId_week(int day) {
		int viewId = -1;
		switch (day) {
		case 0:
			viewId = R.id.week_focus_date0;
			break;
		case 1:
			viewId = R.id.week_focus_date1;
			break;
		case 2:
			viewId = R.id.week_focus_date2;
			break;
		case 3:
			viewId = R.id.week_focus_date3;
			break;
		case 4:
			viewId = R.id.week_focus_date4;
			break;
		case 5:
			viewId = R.id.week_focus_date5;
			break;
		case 6:
			viewId = R.id.week_focus_date6;
			break;
		}
		return viewId;
	}

	private static RemoteViews getUpdateMonthCalview (Context context) {

		Time viewCalendar = null;
		if(DEBUG)Log.d(TAG,"getUpdateMonthCalview");
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.month_appwidget);

		updateViews.setViewVisibility(R.id.calendar_2x2_bg, View.VISIBLE);

		viewCalendar = new Time();
		// Unlike the day and week views, this reads the shared time, so next and previous month
		// navigation shows up here.
		long now = MotoCalAppWidgetShared.getTimeMillis();
		viewCalendar.set(now);
		viewCalendar.monthDay = 1;
		viewCalendar.normalize(true);
		viewCalendar.set(now);

		mFirstDay = Calendar.getInstance().getFirstDayOfWeek();
		// The cursor lays out the viewed month in 6 rows of 7 columns, beginning on the locale's
		// first weekday; drawBox reads each cell's day and whether it falls in that month.
		mCursor = new DayOfMonthCursor(viewCalendar.year, viewCalendar.month, viewCalendar.monthDay, mFirstDay);
		mToday = new Time();
		mToday.set(System.currentTimeMillis());

		drawMonthAndYear(context , viewCalendar, updateViews);
		doDraw(context, updateViews);

		// Both arrows use request code 0 but different actions, so the system keeps them as two
		// distinct pending intents.
		Intent nextMonthIntent = new Intent(ACTION_MOTOCAL_APPWIDGET_NEXTMONTH);
		nextMonthIntent.setComponent(new ComponentName(context, MotoCalAppWidgetProvider.class));
		PendingIntent nextMonthPendingIntent = PendingIntent.getBroadcast(context, 0/* no requestCode */, nextMonthIntent, 0/* no flags */);
		updateViews.setOnClickPendingIntent(R.id.next_month, nextMonthPendingIntent);

		// Create previous month pending intent
		Intent prevMonthIntent = new Intent(ACTION_MOTOCAL_APPWIDGET_PREVIOUSMONTH);
		prevMonthIntent.setComponent(new ComponentName(context, MotoCalAppWidgetProvider.class));
		PendingIntent prevMonthPendingIntent = PendingIntent.getBroadcast(context, 0/* no requestCode */, prevMonthIntent, 0/* no flags */);
		updateViews.setOnClickPendingIntent(R.id.previous_month, prevMonthPendingIntent);

		return updateViews;
	}

	private static void drawMonthAndYear(Context context, Time viewCalendar, RemoteViews updateViews) {
		String sYear = null;
		String sMonth = null;
		String sMonthday = null;
		String sWeekDay = null;
		int textColor;

		//draw year and month
		textColor = context.getResources().getColor(R.color.calendar_widget_year_month);

		Integer int_year = Integer.valueOf(viewCalendar.year);
		sYear = int_year.toString();
		updateViews.setTextColor(R.id.month_year, textColor);
		updateViews.setTextViewText(R.id.month_year, sYear);

		Integer int_month = Integer.valueOf(viewCalendar.month+1);
		sMonth = int_month.toString();
		updateViews.setTextColor(R.id.month_month, textColor);
		updateViews.setTextViewText(R.id.month_month, sMonth);

		long now = System.currentTimeMillis();
		Integer int_monthday;
		Integer int_weekday;
		StringBuilder sb = new StringBuilder();

		// When the viewed month is not today's month, the caption shows only year.month. Otherwise
		// it adds today's day and weekday, e.g. month index 0 and day 9 give year.1.9 followed by
		// the weekday name.
		if(mToday.year != viewCalendar.year || mToday.month != viewCalendar.month){
			sb.append(sYear).append(".").append(viewCalendar.month + 1);
		}else{
			int_monthday = Integer.valueOf(mToday.monthDay);
			sMonthday = int_monthday.toString();

			int_weekday = Integer.valueOf(mToday.weekDay);
			sWeekDay = "";
			Locale locale = Locale.getDefault();
			mCurLanguage = locale.getLanguage();
			if(mCurLanguage.equals("ko")) {
				sWeekDay =  DateUtils.formatDateTime(context, now, DateUtils.FORMAT_SHOW_WEEKDAY);
			}else {
				int dayOfWeek = MotoCalAppWidgetShared.getDayofWeek(int_weekday);
				sWeekDay = context.getString(dayOfWeek);
			}

			sb.append(sYear).append(".").append(viewCalendar.month + 1).append(".");
			sb.append(sMonthday).append(" ").append(sWeekDay);
		}
		String strMonth = sb.toString();
		textColor = context.getResources().getColor(R.color.calendar_widget_date);
		updateViews.setTextColor(R.id.month_month_year, textColor);
		updateViews.setTextViewText(R.id.month_month_year, strMonth);
	}


	private static void doDraw(Context context, RemoteViews updateViews) {
		boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		Holiday.initHolidayMonth();
		// 6 rows by 7 columns gives 42 cells, matching the 42 ids in getViewId and getFocusViewId.
		for(int i = 0; i < 6; i ++){
			for(int j = 0; j < 7; j ++){
				drawBox(context, i, j, isLandscape, updateViews);
			}
		}
	}

	private static void drawBox(Context context, int rowIndex, int colIndex, boolean isLandscape, RemoteViews updateViews) {
		boolean isWithinCurrentMonth = false;
		int date = 1;
		int viewId = 0;
		int focusViewId = 0;
		boolean isToday = false;
		boolean isSunday = false;
		boolean isSaturday = false;
		boolean isPrevious = false;
		int textColor = 0;

		// Both values come from the cursor built in getUpdateMonthCalview, which must exist before
		// this runs.
		isWithinCurrentMonth = mCursor.isWithinCurrentMonth(rowIndex, colIndex);
		date = mCursor.getDayAt(rowIndex, colIndex);

		if (isWithinCurrentMonth) {
			// Today box has a highlighted background
			if (date == mToday.monthDay
					&& mCursor.getYear() == mToday.year
					&& mCursor.getMonth() == mToday.month) {
				isToday = true;
			}
		}else{ // other month
			// Out-of-month cells in the top three rows belong to the previous month, and those
			// lower down belong to the next month.
			if(rowIndex < 3){
				isPrevious = true;
			}
		}

		// Converts the Calendar-based first day into a Time weekday for this column. With
		// mFirstDay Monday (2), column 0 gives 1 (Monday), column 5 gives 6 (Saturday), and column
		// 6 gives 7 % 7 = 0 (Sunday).
		int weekDay = (mFirstDay - Calendar.SUNDAY + colIndex) % 7; // the column's day of the week
		if (weekDay == Time.SUNDAY) {
			isSunday = true;
		} else if (weekDay == Time.SATURDAY) {
			isSaturday = true;
		}

		viewId = getViewId(rowIndex, colIndex);
		focusViewId = getFocusViewId(rowIndex, colIndex);

		if (isToday) {
			updateViews.setViewVisibility(focusViewId, View.VISIBLE);
		} else {
			updateViews.setViewVisibility(focusViewId, View.GONE);
		}

		Integer int_date = Integer.valueOf(date);
		String sDate = int_date.toString();
		Time startTime = new Time();
		// Starts from the viewed year and month, then shifts one month back or forward for
		// out-of-month cells before the holiday lookup.
		startTime.set(System.currentTimeMillis());
		startTime.year = mCursor.getYear();
		startTime.month = mCursor.getMonth();
		startTime.monthDay = date;

		if(isWithinCurrentMonth == true){
			if(isToday){
				textColor = context.getResources().getColor(R.color.calendar_widget_focus_date);
			} else if(Holiday.IsHoliday(startTime)||isSunday) {
				textColor = context.getResources().getColor(R.color.calendar_widget_sun_date);
			} else if(isSaturday) {
				textColor = context.getResources().getColor (R.color.calendar_widget_sat_date);
			} else {
				textColor = context.getResources().getColor (R.color.calendar_widget_date);
			}
		}else { // other month
			if(isPrevious){
				if(startTime.month == Calendar.JANUARY){
					startTime.month = Calendar.DECEMBER;
					startTime.year -= 1;
				}else{
					startTime.month -= 1;
				}
			}else{
				if(startTime.month == Calendar.DECEMBER){
					startTime.month = Calendar.JANUARY;
					startTime.year += 1;
				}else{
					startTime.month += 1;
				}
			}
			if(Holiday.IsHoliday(startTime)||isSunday) {
				textColor = context.getResources().getColor(R.color.calendar_widget_disabled_sun_date);
			} else if(isSaturday) {
				textColor = context.getResources().getColor(R.color.calendar_widget_disabled_sat_date);
			} else {
				textColor = context.getResources().getColor(R.color.calendar_widget_disabled_date);
			}
		}
		updateViews.setTextColor(viewId, textColor);
		updateViews.setTextViewText(viewId, sDate);
	}

	private static int getViewId(int rowIndex, int colIndex) {
		// Flattens row and column into a 0 to 41 index; row 2, column 3 gives 17, i.e.
		// R.id.date17. Indices outside that range return -1.
		int num = rowIndex * 7 + colIndex;
		int viewId = -1; 
		switch (num) {
		case 0:
			viewId = R.id.date0;
			break;
		case 1:
			viewId = R.id.date1;
			break;
		case 2:
			viewId = R.id.date2;
			break;
		case 3:
			viewId = R.id.date3;
			break;
		case 4:
			viewId = R.id.date4;
			break;
		case 5:
			viewId = R.id.date5;
			break;
		case 6:
			viewId = R.id.date6;
			break;
		case 7:
			viewId = R.id.date7;
			break;
		case 8:
			viewId = R.id.date8;
			break;
		case 9:
			viewId = R.id.date9;
			break;
		case 10:
			viewId = R.id.date10;
			break;
		case 11:
			viewId = R.id.date11;
			break;
		case 12:
			viewId = R.id.date12;
			break;
		case 13:
			viewId = R.id.date13;
			break;
		case 14:
			viewId = R.id.date14;
			break;
		case 15:
			viewId = R.id.date15;
			break;
		case 16:
			viewId = R.id.date16;
			break;
		case 17:
			viewId = R.id.date17;
			break;
		case 18:
			viewId = R.id.date18;
			break;
		case 19:
			viewId = R.id.date19;
			break;
		case 20:
			viewId = R.id.date20;
			break;
		case 21:
			viewId = R.id.date21;
			break;
		case 22:
			viewId = R.id.date22;
			break;
		case 23:
			viewId = R.id.date23;
			break;
		case 24:
			viewId = R.id.date24;
			break;
		case 25:
			viewId = R.id.date25;
			break;
		case 26:
			viewId = R.id.date26;
			break;
		case 27:
			viewId = R.id.date27;
			break;
		case 28:
			viewId = R.id.date28;
			break;
		case 29:
			viewId = R.id.date29;
			break;
		case 30:
			viewId = R.id.date30;
			break;
		case 31:
			viewId = R.id.date31;
			break;
		case 32:
			viewId = R.id.date32;
			break;
		case 33:
			viewId = R.id.date33;
			break;
		case 34:
			viewId = R.id.date34;
			break;
		case 35:
			viewId = R.id.date35;
			break;
		case 36:
			viewId = R.id.date36;
			break;
		case 37:
			viewId = R.id.date37;
			break;
		case 38:
			viewId = R.id.date38;
			break;
		case 39:
			viewId = R.id.date39;
			break;
		case 40:
			viewId = R.id.date40;
			break;
		case 41:
			viewId = R.id.date41;
			break;
		}
		return viewId;
	}

	private static int getFocusViewId(int rowIndex, int colIndex) {
		// Uses the same flattening as getViewId, selecting the highlight view that drawBox shows
		// only on today's cell.
		int num = rowIndex * 7 + colIndex;
		int viewId = -1; 
		switch (num) {
		case 0:
			viewId = R.id.focus_date0;
			break;
		case 1:
			viewId = R.id.focus_date1;
			break;
		case 2:
			viewId = R.id.focus_date2;
			break;
		case 3:
			viewId = R.id.focus_date3;
			break;
		case 4:
			viewId = R.id.focus_date4;
			break;
		case 5:
			viewId = R.id.focus_date5;
			break;
		case 6:
			viewId = R.id.focus_date6;
			break;
		case 7:
			viewId = R.id.focus_date7;
			break;
		case 8:
			viewId = R.id.focus_date8;
			break;
		case 9:
			viewId = R.id.focus_date9;
			break;
		case 10:
			viewId = R.id.focus_date10;
			break;
		case 11:
			viewId = R.id.focus_date11;
			break;
		case 12:
			viewId = R.id.focus_date12;
			break;
		case 13:
			viewId = R.id.focus_date13;
			break;
		case 14:
			viewId = R.id.focus_date14;
			break;
		case 15:
			viewId = R.id.focus_date15;
			break;
		case 16:
			viewId = R.id.focus_date16;
			break;
		case 17:
			viewId = R.id.focus_date17;
			break;
		case 18:
			viewId = R.id.focus_date18;
			break;
		case 19:
			viewId = R.id.focus_date19;
			break;
		case 20:
			viewId = R.id.focus_date20;
			break;
		case 21:
			viewId = R.id.focus_date21;
			break;
		case 22:
			viewId = R.id.focus_date22;
			break;
		case 23:
			viewId = R.id.focus_date23;
			break;
		case 24:
			viewId = R.id.focus_date24;
			break;
		case 25:
			viewId = R.id.focus_date25;
			break;
		case 26:
			viewId = R.id.focus_date26;
			break;
		case 27:
			viewId = R.id.focus_date27;
			break;
		case 28:
			viewId = R.id.focus_date28;
			break;
		case 29:
			viewId = R.id.focus_date29;
			break;
		case 30:
			viewId = R.id.focus_date30;
			break;
		case 31:
			viewId = R.id.focus_date31;
			break;
		case 32:
			viewId = R.id.focus_date32;
			break;
		case 33:
			viewId = R.id.focus_date33;
			break;
		case 34:
			viewId = R.id.focus_date34;
			break;
		case 35:
			viewId = R.id.focus_date35;
			break;
		case 36:
			viewId = R.id.focus_date36;
			break;
		case 37:
			viewId = R.id.focus_date37;
			break;
		case 38:
			viewId = R.id.focus_date38;
			break;
		case 39:
			viewId = R.id.focus_date39;
			break;
		case 40:
			viewId = R.id.focus_date40;
			break;
		case 41:
			viewId = R.id.focus_date41;
			break;
		}
		return viewId;
	}

	/**
	 * Pairs a span width and height with the layout resource onResize applies for that span.
	 */
	private static class LayoutInfo {
		public int width;
		public int height;
		public int id;


		public LayoutInfo(int width, int height, int id) {
			this.width = width;
			this.height = height;
			this.id = id;
		}
	}
}

/*
 * Stores calendar records from the sync engine in the device calendar content provider and reads
 * them back. Adds and updates go through AddOrUpdateCalendarRecord. It writes the event row first
 * to get its local id, then writes the reminder, extended property, attendee and exception rows
 * keyed by that id. GetRecordById reads the same tables in the same order. Recurrence patterns are
 * converted to and from RRULE strings, and times between EasSystemTime fields and UTC
 * milliseconds. StartSync must run first, because it fills the static account name and calendar id
 * that writes and queries filter on; GetChanges turns dirty and deleted rows into change reports.
 */
package com.motorola.motosync.adapter.nativeapps;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.pim.EventRecurrence;
import android.pim.RecurrenceSet;

import com.motorola.calendar.Calendar.Attendees;
import com.motorola.calendar.Calendar.Calendars;
import com.motorola.calendar.Calendar.Events;
import com.motorola.calendar.Calendar.ExtendedProperties;
import com.motorola.calendar.Calendar.Reminders;
import com.motorola.motosync.MotoSyncApp;
import com.motorola.motosync.engine.accountmgr.Account;
import com.motorola.motosync.engine.accountmgr.AccountManager;
import com.motorola.motosync.engine.changemgr.CHANGE_TYPE_T;
import com.motorola.motosync.engine.changemgr.ChangeInfo;
import com.motorola.motosync.engine.changemgr.ChangeManager;
import com.motorola.motosync.engine.foldermgr.SyncAppFolder;
import com.motorola.motosync.engine.syncableapp.calendar.CalendarApp;
import com.motorola.motosync.engine.syncableapp.calendar.CalendarRecord;
import com.motorola.motosync.engine.syncableapp.calendar.RecurrencePattern;
import com.motorola.motosync.engine.syncableapp.framework.EasSystemTime;
import com.motorola.motosync.engine.syncableapp.framework.EasTimeZone;
import com.motorola.motosync.engine.syncableapp.framework.SyncRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.TimeZone;

/**
 * Calendar adapter reached through GetInstance. Record methods return 0 on success, 1 when the
 * record is null, of another type, has a non-positive id where one is needed or fails
 * ValidateRecord, and 4 when a provider call throws or affects no row. All provider access goes
 * through the static contentResolver.
 */
public class NativeCalendar extends CalendarApp {
    /**
     * Operation selectors passed to the handle*Table helpers; QUERY calls pass null values so
     * nothing is written.
     */
    private static final int ADD = 1;
    private static final int UPDATE = 2;
    private static final int QUERY = 3;
    /**
     * Taken once when the class loads, so the application instance must exist before this class is
     * first used.
     */
    private static Context context = MotoSyncApp.mAppInstance;
    private static ContentResolver contentResolver = context.getContentResolver();
    private static NativeCalendar instance = null;
    /**
     * Calendars row id found by StartSync and written into calendar_id of each event row; it stays
     * 0 until a single matching calendar row is found.
     */
    private static int nExchangeCalendarId = 0;
    /**
     * Set by StartSync to the wall-clock time the sync began.
     */
    private static long syncStartTime = 0;
    /**
     * Account email used as _sync_account in event rows and as the filter in every account-scoped
     * query and delete.
     */
    private static String strSyncAccount = "";
    /**
     * Both counters are reset to 0 by StartSync.
     */
    private static int nAddUpdateIndex = 0;
    private static int nGetIndex = 0;

    /**
     * Get singleton instance of this class.
     * @return Singleton instance of this class
     */
    public static NativeCalendar GetInstance() {
        // Created lazily on the first call; later calls return the same object.
        if (null == instance) {
            instance = new NativeCalendar();
    
            // The account is looked up only while the name is still empty; StartSync refreshes it
            // on every sync anyway.
            if (strSyncAccount.equals("")) {
    	        Account account = new Account();
    	        // Only a 0 result counts as success, and then the account's email address becomes
    	        // the sync account name.
    	        if (0 == AccountManager.GetInstance().GetAccount(account)) {
    	        	strSyncAccount = account.email_address;
    	        }
            }
        }    
        return instance;
    }

    /**
     * Constructor of this class.
     */
    private NativeCalendar() {
    }

    /**
     * Called before the sync sequence starts.each foldertype start sync
     */
    @Override
    public int StartSync() {
    	// Run at the start of each folder type's sync, before any record call, because the
    	// calendar id and account name set here are used by every insert and query.
    	syncStartTime = Calendar.getInstance().getTimeInMillis();
    	nAddUpdateIndex = 0;
    	nGetIndex = 0;
    	
    	// Get exchange calendar id from Calendars table
    	Account account = new Account();
        if (0 == AccountManager.GetInstance().GetAccount(account)) {
        	strSyncAccount = account.email_address;
    		String [] PROJECTION = new String[] {
    				"_id", 			// 0	
    		} ;
    		Uri tableUri = Calendars.CONTENT_URI;
    		Cursor cursor = null;
    		try {
    			// get exchange calendar id from the corresponding table
    			cursor = contentResolver.query(tableUri, PROJECTION, 
    				"_sync_account=?", new String[] {strSyncAccount},
    				null);
    			// Only exactly one matching calendar row is accepted; with none or several,
    			// nExchangeCalendarId keeps its previous value, 0 on the first run.
    			if (cursor != null && cursor.getCount() == 1) {
    				cursor.moveToFirst();
    				nExchangeCalendarId = cursor.getInt(0);
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			if (cursor != null)
    				cursor.close();
    		}
    		// Returns 0 once the account exists, even when the calendar id lookup found nothing or
    		// threw.
    		return 0;
        } else {
        	// Without an account the name is cleared and 4 is returned.
        	strSyncAccount = "";
            return 4;
        }
    }       
    
    /**
     * Called after the sync sequence finishes.each foldertype end sync
     */
    @Override
    public int EndSync() {
    	// Returns 0 without touching the provider.
    	Calendar.getInstance();
    	return 0;
    }
    
    /**
     * Deletes every row of tableUri whose event_id is nEventId, one _id at a time. Returns 0 when
     * there is nothing to delete. Returns 4 as soon as one delete removes no row or the provider
     * throws, leaving the remaining rows in place.
     */
    private int deleteEventRelatedRecordFromTable(Uri tableUri, int nEventId) {
    	int nRet = 0;
		String [] PROJECTION = new String[] {
				"_id", 			// 0	
		} ;
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(tableUri, PROJECTION, "event_id=?", 
				new String[] { Integer.toString(nEventId) }, null);
			// The do-while below reads the current row before advancing, so it needs the cursor on
			// its first row; count > 0 plus moveToFirst ensures that.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					// delete all related records in the table
					int nCount = contentResolver.delete(tableUri, "_id=?", new String [] {
							Integer.toString(cursor.getInt(0)) });
					if (0 == nCount) {
						nRet = 4;
						break;
					}
				} while (cursor.moveToNext());								
			}			
		} catch (Exception e) {
			e.printStackTrace();
			nRet = 4;
		} finally {
			if (cursor != null)
				cursor.close();
		}
    	return nRet;
    }
	
	/**
	 * Fills values with one attendee row linked to nEventId and inserts it. Relationship 1 marks a
	 * plain attendee, which queryAttendeesTable uses to tell attendees from the organizer row
	 * (relationship 2). values is cleared before returning, so the caller can reuse it for the
	 * next attendee.
	 */
	private int insertAttendeesTable(ContentValues values, int nEventId, CalendarRecord.Attendee attendee) {
		int nRet = 0;
		values.put("event_id", nEventId);
		values.put("attendeeName", attendee.name);
		values.put("attendeeEmail", attendee.email);
		values.put("attendeeRelationship", 1);
		// Types 1 and 2 are kept; any other type is stored as 0, which queryAttendeesTable reads
		// back as 3.
		if (attendee.type == 1)
			values.put("attendeeType", 1);
		else if (attendee.type == 2)
			values.put("attendeeType", 2);
		else
			values.put("attendeeType", 0);
		// Status mapping written: 0→0, 2→4, 3→1, 4→2, 5→0. Any other status, such as 1, leaves
		// attendeeStatus unset in this row.
		switch(attendee.status) {
		case 0:         
			values.put("attendeeStatus", 0); 
			break;
		case 2:     
			values.put("attendeeStatus", 4); 
			break;
		case 3:    
			values.put("attendeeStatus", 1); 
			break;
		case 4:     
			values.put("attendeeStatus", 2); 
			break;
		case 5:
			values.put("attendeeStatus", 0); 
			break;
		}
		
		Uri newLocalAttendee = null;
		try {
			newLocalAttendee = contentResolver.insert(Attendees.CONTENT_URI, values);
		} catch (Exception e) {
			nRet = 4;
			e.printStackTrace();
		}
		// A null URI counts as failure even when insert did not throw.
		if (null == newLocalAttendee) 
		 	nRet = 4;
		
		values.clear();
		return nRet;
	}
	
	/**
	 * ADD inserts each attendee and then one organizer row. UPDATE first deletes every attendee
	 * row of the event, then does the same. QUERY reads the rows back into the record.
	 * local_record_id must already hold the event's id, which handleEventsTable sets on ADD.
	 */
	private int handleAttendeesTable(ContentValues values, CalendarRecord calendarRecord, int nOperation) {
		int nRet = 0;
		switch(nOperation) {
		case ADD:
			// The loop stops at the first failed attendee, but the organizer insert below still
			// runs, and nRet changes there only if that insert throws.
			for (CalendarRecord.Attendee attendee : calendarRecord.lstAttendees)
			{
				nRet = insertAttendeesTable(values, calendarRecord.local_record_id, attendee);
				if (nRet != 0)
					break;
			}
			
			// save organizer information to attendees
			values.put("event_id", calendarRecord.local_record_id);
			values.put("attendeeName", calendarRecord.organizer_name);
			values.put("attendeeEmail", calendarRecord.organizer_email);
			values.put("attendeeRelationship", 2);
			values.put("attendeeType", 0);
			try {
				contentResolver.insert(Attendees.CONTENT_URI, values);
			} catch (Exception e) {
				nRet = 4;
				e.printStackTrace();
			}
			values.clear();
			break;
		case UPDATE:
			// Delete all attendees with associated with this event from the table
			nRet = deleteEventRelatedRecordFromTable(Attendees.CONTENT_URI, calendarRecord.local_record_id);
			if (nRet != 0)
				break;
			
			for (CalendarRecord.Attendee attendee : calendarRecord.lstAttendees)
			{
				nRet = insertAttendeesTable(values, calendarRecord.local_record_id, attendee);
				if (nRet != 0)
					break;
			}
			
			// save organizer information to attendees
			values.put("event_id", calendarRecord.local_record_id);
			values.put("attendeeName", calendarRecord.organizer_name);
			values.put("attendeeEmail", calendarRecord.organizer_email);
			values.put("attendeeRelationship", 2);
			values.put("attendeeType", 0);
			try {
				contentResolver.insert(Attendees.CONTENT_URI, values);
			} catch (Exception e) {
				nRet = 4;
				e.printStackTrace();
			}
			values.clear();
			break;
		case QUERY:
			// Column order must match the indices 0 to 4 that queryAttendeesTable reads.
			final String [] PROJECTION = new String[] {
					"attendeeName",			// 0
					"attendeeEmail",			// 1
					"attendeeRelationship",	// 2	
					"attendeeType",			// 3
					"attendeeStatus",			// 4
			} ;
			queryEventRelatedRecordFromTable(Attendees.CONTENT_URI, PROJECTION, calendarRecord);
			break;
		}
		// Clears the reused values on every path; on the QUERY path from GetRecordById values is
		// null, hence the check.
		if (values != null)
			values.clear();
    	return nRet;
	}
	
	/**
	 * Stores per-event name/value pairs, one insert each: UID (only when set), dtStamp,
	 * meetingStatus and attendeeRelationship. The first failed insert returns 4 and skips the
	 * rest. UPDATE writes nothing, so the pairs stored at ADD stay unchanged. QUERY reads UID,
	 * dtStamp and meetingStatus back.
	 */
	private int handleExtendedPropertiesTable(ContentValues values, CalendarRecord calendarRecord, int nOperation) {
		int nRet = 0;
		switch(nOperation) {
		case ADD:
			if (calendarRecord.uid != null) {
				values.put("name", "UID");	
				values.put("value", calendarRecord.uid);
				values.put("event_id", calendarRecord.local_record_id);
				
				Uri newLocalUID = null;
				try {
					// save UID
					newLocalUID = contentResolver.insert(ExtendedProperties.CONTENT_URI, values);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (null == newLocalUID) {
					nRet = 4;
					// This break leaves the switch, so the remaining properties are not written.
					break;
				}
			}

			values.clear();
			
			values.put("name", "dtStamp");	
			// dt_stamp must be non-null here. toString(1) produces the form that
			// EasSystemTime(String, 1) parses in queryExtendedPropertiesTable.
			values.put("value", calendarRecord.dt_stamp.toString(1));
			values.put("event_id", calendarRecord.local_record_id);

			// save dtStamp
			Uri newLocaldtStamp = null;
			try {
				newLocaldtStamp = contentResolver.insert(ExtendedProperties.CONTENT_URI, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (null == newLocaldtStamp) {
				nRet = 4;
				break;
			}

			values.clear();

			values.put("name", "meetingStatus");	
			values.put("value", Integer.toString(calendarRecord.meeting_status));
			values.put("event_id", calendarRecord.local_record_id);

			// save meetingStatus
			Uri newLocalMeetingStatus = null;
			try {
				newLocalMeetingStatus = contentResolver.insert(ExtendedProperties.CONTENT_URI, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (null == newLocalMeetingStatus) {
				nRet = 4;
				break;
			}
			
			values.clear();
			
			// save attendeeRelationship
			int attendeeRelationship = 0;
			// Worked values: with an attendee list, meeting_status 1 gives 2, meeting_status 3 or
			// 5 gives 1, and anything else, e.g. 0, gives 0. Without a list the result is always
			// 2. These match the relationship numbers used for organizer (2) and attendee (1)
			// rows.
			if (calendarRecord.lstAttendees != null) {
				if (calendarRecord.meeting_status == 1)
					attendeeRelationship = 2;
				else if ((calendarRecord.meeting_status == 3) ||
						 (calendarRecord.meeting_status == 5))
					attendeeRelationship = 1;
			} else {
					attendeeRelationship = 2;
			}
					
			values.put("name", "attendeeRelationship");	
			values.put("value", attendeeRelationship);
			values.put("event_id", calendarRecord.local_record_id);

			// save attendeeRelationship
			Uri newLocaldtMeetingRelationship = null;
			try {
				newLocaldtMeetingRelationship = contentResolver.insert(ExtendedProperties.CONTENT_URI, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (null == newLocaldtMeetingRelationship) {
				nRet = 4;
			}
			break;
		case UPDATE:
			break;
		case QUERY:
			// Column order must match the indices 0 and 1 read in queryExtendedPropertiesTable.
			final String [] PROJECTION = new String[] {
				"name",			// 0
				"value",			// 1
			} ;
			queryEventRelatedRecordFromTable(ExtendedProperties.CONTENT_URI, PROJECTION, calendarRecord);
			break;
		}
		if (values != null)
			values.clear();
    	return nRet;
	}
	
	/**
	 * Keeps one reminder row per event, with method 1 and minutes taken from
	 * calendarRecord.reminder. ADD inserts it; UPDATE deletes the event's existing reminder rows
	 * first; QUERY copies the first row's minutes back. Returns 4 if the delete or insert fails.
	 */
	private int handleRemindersTable(ContentValues values, CalendarRecord calendarRecord, int nOperation) {
		int nRet = 0;
		switch(nOperation) {
		case ADD:
			// values is null only on query paths, so the insert is skipped there.
			if (values != null) {
				values.put("minutes", calendarRecord.reminder);
				values.put("method", 1);
				values.put("event_id", calendarRecord.local_record_id);
					
				Uri newLocalReminder = null;
				try {
					// save reminders
					newLocalReminder = contentResolver.insert(Reminders.CONTENT_URI, values);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (null == newLocalReminder) 
					nRet = 4;
			}
			break;
		case UPDATE:
			// Delete all related records with associated with this event from the table
			nRet = deleteEventRelatedRecordFromTable(Reminders.CONTENT_URI, calendarRecord.local_record_id);
			if (nRet != 0)
				break;
			
			// Insert new record in reminders table
			if (values != null) {
				values.put("minutes", calendarRecord.reminder);
				values.put("method", 1);
				values.put("event_id", calendarRecord.local_record_id);
					
				Uri newLocalReminder = null;
				try {
					// save reminders
					newLocalReminder = contentResolver.insert(Reminders.CONTENT_URI, values);
				} catch (Exception e) {
					e.printStackTrace();		
				}
				
				if (null == newLocalReminder) 
					nRet = 4;
			}
			break;
		case QUERY:
			final String [] PROJECTION = new String[] {
				"minutes",			// 0		
			} ;
			queryEventRelatedRecordFromTable(Reminders.CONTENT_URI, PROJECTION, calendarRecord);
			break;
		}
		if (values != null)
			values.clear();
    	return nRet;
	}
	
	/**
	 * Folds the first bydayCount BYDAY entries of rrules into a bit mask, with Sunday as 1 and
	 * each later day doubling up to Saturday as 64. For example, BYDAY=MO,WE,FR gives 2+8+32 = 42.
	 * Any ordinal in bydayNum is ignored here.
	 */
	private int decodeDayOfWeek(EventRecurrence rrules) {
		int dayOfWeek[] = {1, 2, 4, 8, 16, 32, 64};
		int day_of_week = 0;
			
		for (int i = 0; i < rrules.bydayCount; i++) {
			switch(rrules.byday[i]) {
			case EventRecurrence.SU: day_of_week += dayOfWeek[0];break;
			case EventRecurrence.MO: day_of_week += dayOfWeek[1];break;
			case EventRecurrence.TU: day_of_week += dayOfWeek[2];break;
			case EventRecurrence.WE: day_of_week += dayOfWeek[3];break;
			case EventRecurrence.TH: day_of_week += dayOfWeek[4];break;
			case EventRecurrence.FR: day_of_week += dayOfWeek[5];break;
			case EventRecurrence.SA: day_of_week += dayOfWeek[6];break;
			}		
		}
		return day_of_week;
	}
	
	/**
	 * Inverse of decodeDayOfWeek: the bits set in recurrence.day_of_week become EventRecurrence
	 * day constants in Sunday-first order. For example, mask 42 gives MO, WE, FR; a mask of 0
	 * gives an empty list.
	 */
	private ArrayList<Integer> encodeDayOfWeek(CalendarRecord calendarRecord) {
		int dayOfWeek[] = {1, 2, 4, 8, 16, 32, 64};
		ArrayList<Integer> dayOfWeekSet = new ArrayList<Integer>();
		
		for (int i = 0; i < 7; i++) {
			if ((calendarRecord.recurrence.day_of_week & dayOfWeek[i]) != 0) {
				switch(dayOfWeek[i]) {
				case 1: dayOfWeekSet.add(EventRecurrence.SU);break;
				case 2: dayOfWeekSet.add(EventRecurrence.MO);break;
				case 4: dayOfWeekSet.add(EventRecurrence.TU);break;
				case 8: dayOfWeekSet.add(EventRecurrence.WE);break;
				case 16: dayOfWeekSet.add(EventRecurrence.TH);break;
				case 32: dayOfWeekSet.add(EventRecurrence.FR);break;
				case 64: dayOfWeekSet.add(EventRecurrence.SA);break;
				}		
			}
		}
		return dayOfWeekSet;
	}
	
	/**
	 * Parses an RRULE string from the events table into calendarRecord.recurrence, which the
	 * caller must already have created. start and all_day must already be filled, because yearly
	 * rules take their month and day from the start. Only the first rule of the set is used.
	 */
	private void decodeRepeatPattern(String strNativeRepeatPattern, CalendarRecord calendarRecord) {
		RecurrenceSet eventRecurrence = new RecurrenceSet(strNativeRepeatPattern, null, null, null);
		EventRecurrence rrules = eventRecurrence.rrules[0];
		
		// A parsed interval of 0 means none was given, and it is stored as 1.
		calendarRecord.recurrence.interval = rrules.interval == 0? rrules.interval+1 : rrules.interval;
		if (rrules.until != null)
			calendarRecord.recurrence.until = new EasSystemTime(rrules.until, 1);
		// A count of 0 leaves occurence at whatever the record already held.
		if (rrules.count > 0)
			calendarRecord.recurrence.occurence = rrules.count;
		
		switch(rrules.freq) {
		case EventRecurrence.DAILY:
			calendarRecord.recurrence.type = 0;
			break;
		case EventRecurrence.WEEKLY:
			calendarRecord.recurrence.type = 1;
			calendarRecord.recurrence.day_of_week = decodeDayOfWeek(rrules);
			break;
		case EventRecurrence.MONTHLY:
			// Worked cases: FREQ=MONTHLY;BYMONTHDAY=15 gives type 2 with day 15. BYDAY=2TU gives
			// type 3, mask 4, week 2. BYDAY=-1FR gives week 5, which encodeRepeatPattern turns
			// back into -1. Only the first bydayNum entry is kept as the week.
			if (rrules.bymonthdayCount == 1 && rrules.bydayCount == 0) {
				calendarRecord.recurrence.type = 2;
				calendarRecord.recurrence.day_of_month = rrules.bymonthday[0];
			} else {
				calendarRecord.recurrence.type = 3;
				calendarRecord.recurrence.day_of_week = decodeDayOfWeek(rrules);
				calendarRecord.recurrence.week_of_month = rrules.bydayNum[0];
				if (calendarRecord.recurrence.week_of_month == -1)
					calendarRecord.recurrence.week_of_month = 5;
			}
			break;
		case EventRecurrence.YEARLY:
			// A yearly rule without BYDAY becomes type 5, with month and day taken from the event
			// start.
			if (rrules.bydayCount == 0) {
				calendarRecord.recurrence.type = 5;
				calendarRecord.recurrence.month_of_year = calendarRecord.start.wMonth;
				if (!calendarRecord.all_day) {
					calendarRecord.recurrence.day_of_month = calendarRecord.start.wDay;
				} else {
					// All-day events: use the UTC date of the normalized start time
					long time_inms = 0;
					if (calendarRecord.start.wHour > 12)
						time_inms = calculateTime(calendarRecord.start) + ((24 - calendarRecord.start.wHour) * 60 * 60 * 1000);
					else
						time_inms = calculateTime(calendarRecord.start) - (calendarRecord.start.wHour * 60 * 60 * 1000);
					
					// All fields are filled, but only month and day are copied into the
					// recurrence.
					Calendar startNew = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
					EasSystemTime start = new EasSystemTime();
					startNew.setTimeInMillis(time_inms);
					start.wDay = startNew.get(Calendar.DAY_OF_MONTH);
					start.wDayOfWeek = startNew.get(Calendar.DAY_OF_WEEK);
					start.wHour = startNew.get(Calendar.HOUR_OF_DAY);
					start.wMilliseconds = startNew.get(Calendar.MILLISECOND);
					start.wMinute = startNew.get(Calendar.MINUTE);
					start.wMonth = startNew.get(Calendar.MONTH) + 1;
					start.wSecond = startNew.get(Calendar.SECOND);
					start.wYear = startNew.get(Calendar.YEAR);
					calendarRecord.recurrence.month_of_year = start.wMonth;
					calendarRecord.recurrence.day_of_month = start.wDay;
				}	
			} else {
				// A yearly rule with BYDAY becomes type 6; the month comes from the start, and
				// week 5 is stored for an ordinal of -1.
				calendarRecord.recurrence.type = 6;
				calendarRecord.recurrence.day_of_week = decodeDayOfWeek(rrules);
				calendarRecord.recurrence.week_of_month = rrules.bydayNum[0];
				calendarRecord.recurrence.month_of_year = calendarRecord.start.wMonth;
				if (calendarRecord.recurrence.week_of_month == -1)
					calendarRecord.recurrence.week_of_month = 5;
			}
			break;
		}
	}
	
	/**
	 * Builds an RRULE string from calendarRecord.recurrence through EventRecurrence.toString. It
	 * can change the record: a daily pattern with mask 62 is switched to type 1, and week_of_month
	 * 5 is rewritten as -1. The interval is copied as is, until is formatted with toString(1), and
	 * count is set only when occurence is above 0.
	 */
	private String encodeRepeatPattern(CalendarRecord calendarRecord) {
		EventRecurrence mEventRecurrence = new EventRecurrence();
		if (null == mEventRecurrence)
			return null;
		
		mEventRecurrence.interval = calendarRecord.recurrence.interval;
		
		if (calendarRecord.recurrence.until != null)
			mEventRecurrence.until = calendarRecord.recurrence.until.toString(1);
		
		if (calendarRecord.recurrence.occurence > 0)
			mEventRecurrence.count = calendarRecord.recurrence.occurence;
		
		switch(calendarRecord.recurrence.type) {
		case 0: {
			mEventRecurrence.freq = EventRecurrence.DAILY;
			// Mask 62 is 2+4+8+16+32, Monday through Friday. Such a pattern falls through into the
			// weekly case and yields FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR. Any other daily pattern
			// stops here with FREQ=DAILY.
			if (calendarRecord.recurrence.day_of_week == 62) {
				calendarRecord.recurrence.type = 1;
			} else {
				break;
			}
		}
		case 1:
		case 3:
		case 6: {
			ArrayList<Integer> dayOfWeekSet = encodeDayOfWeek(calendarRecord);
			int dayCount = dayOfWeekSet.size();
			int bydays[] = new int[dayCount];
			int wkofmnths[] = new int[dayCount];
			
			if (bydays == null || wkofmnths == null)
				return null;
			
			// Every day starts with ordinal 0; only types 3 and 6 set an ordinal below.
			for (int i = 0; i < dayCount; i++) {
				bydays[i] = dayOfWeekSet.get(i);
				wkofmnths[i] = 0;
			}
			mEventRecurrence.byday = bydays;
			mEventRecurrence.bydayCount = dayCount;
			
            if (calendarRecord.recurrence.type == 1) {
            	mEventRecurrence.freq = EventRecurrence.WEEKLY;
            } else {
            	if (calendarRecord.recurrence.type == 3) {
            		mEventRecurrence.freq = EventRecurrence.MONTHLY;
            	} else {
            		mEventRecurrence.freq = EventRecurrence.YEARLY;
            	}
            	mEventRecurrence.bymonthdayCount = 0;
            	
                // Week 5 is stored as -1 in the rule, the reverse of decodeRepeatPattern. Only the
                // first BYDAY entry gets the ordinal: type 3, mask 4, week 2 gives
                // FREQ=MONTHLY;BYDAY=2TU.
                if (calendarRecord.recurrence.week_of_month == 5)
                	calendarRecord.recurrence.week_of_month = -1;
	            wkofmnths[0] = calendarRecord.recurrence.week_of_month;	                		
            }
			mEventRecurrence.bydayNum = wkofmnths;
			break;
		}
		// Type 2 becomes FREQ=MONTHLY with a single BYMONTHDAY taken from day_of_month, e.g.
		// BYMONTHDAY=15.
		case 2: {
			mEventRecurrence.freq = EventRecurrence.MONTHLY;
			mEventRecurrence.bydayCount = 0;
			mEventRecurrence.bymonthdayCount = 1;
			
			int bymonthday[] = new int[1];
			if (bymonthday == null)
				return null;
			bymonthday[0] = calendarRecord.recurrence.day_of_month;
			mEventRecurrence.bymonthday = bymonthday;
			break;
		}
		// Type 5 sets only the frequency, alongside the interval, until and count set above; no
		// month or day parts are added.
		case 5: {
			mEventRecurrence.freq = EventRecurrence.YEARLY;
			break;
		}
		}
		
		return mEventRecurrence.toString();
	}
	
	/**
	 * Reads the fields as a UTC wall time and returns epoch milliseconds. wMonth is 1-based and
	 * Calendar months are 0-based, hence the -1. cal.set leaves MILLISECOND at the current clock
	 * value, so results carry stray milliseconds, which callers strip with % 1000.
	 */
	private long calculateTime(EasSystemTime time) {
		TimeZone gmt = TimeZone.getTimeZone("UTC");
		Calendar cal = Calendar.getInstance(gmt);
		cal.set(time.wYear, time.wMonth - 1, time.wDay, time.wHour, time.wMinute, time.wSecond);
		return cal.getTime().getTime();
	}
	
	/**
	 * Fills values with the event columns for an insert or update: account, text with CRLF turned
	 * into LF, all-day flag, calendar id, time zone, start and end times, transparency, alarm
	 * flag, and either rrule plus duration or cleared recurrence columns. values is not cleared
	 * first, so a column put before the call, such as eventStatus in handleExceptions, is kept.
	 * The record's body, recurrence.until, recurrence type and week_of_month may be changed.
	 */
	private void PrepareValues(ContentValues values, CalendarRecord calendarRecord) {
		values.put("_sync_account", strSyncAccount);
		values.put("_sync_account_type", "com.motorola.exchange");
		if (calendarRecord.body != null) {
			// A body of exactly " \r\n" is treated as no description.
			if (calendarRecord.body.equals(" \r\n"))
				calendarRecord.body = null;
			else
				calendarRecord.body = EncodeString(calendarRecord.body);
		}
		values.put("description", EncodeString(calendarRecord.body));			
		values.put("title", EncodeString(calendarRecord.subject));
		values.put("eventLocation", EncodeString(calendarRecord.location));
		values.put("allDay", calendarRecord.all_day ? 1 : 0);
		values.put("hasExtendedProperties", 1);
		values.put("calendar_id", nExchangeCalendarId);
		
		// Map the ActiveSync time zone to a Java time zone id
		String strTimeZone = null;
		// Copies the record's EasTimeZone into EasTimeZoneTool's form so fromEasTz can return a
		// Java zone id. Only timed events use that id; all-day events are stored in UTC.
		EasTimeZoneTool.EasTimeZone etz = new EasTimeZoneTool.EasTimeZone();
		etz.bias = calendarRecord.time_zone.Bias;
		etz.dstBias = calendarRecord.time_zone.DaylightBias;
		etz.dstName = String.valueOf(calendarRecord.time_zone.DaylightName);
		etz.stdBias = calendarRecord.time_zone.StandardBias;
		etz.stdName = String.valueOf(calendarRecord.time_zone.StandardName);
		etz.dstDate = new EasTimeZoneTool.EasSystemTime();
		etz.dstDate.wDay = (short) calendarRecord.time_zone.DaylightDate.wDay;
		etz.dstDate.wDayOfWeek = (short) calendarRecord.time_zone.DaylightDate.wDayOfWeek;
		etz.dstDate.wHour = (short) calendarRecord.time_zone.DaylightDate.wHour;
		etz.dstDate.wMilliSecond = (short) calendarRecord.time_zone.DaylightDate.wMilliseconds;
		etz.dstDate.wMin = (short) calendarRecord.time_zone.DaylightDate.wMinute;
		etz.dstDate.wMonth = (short) calendarRecord.time_zone.DaylightDate.wMonth;
		etz.dstDate.wSecond = (short) calendarRecord.time_zone.DaylightDate.wSecond;
		etz.dstDate.wYear = (short) calendarRecord.time_zone.DaylightDate.wYear;

		etz.stdDate = new EasTimeZoneTool.EasSystemTime();
		etz.stdDate.wDay = (short) calendarRecord.time_zone.StandardDate.wDay;
		etz.stdDate.wDayOfWeek = (short) calendarRecord.time_zone.StandardDate.wDayOfWeek;
		etz.stdDate.wHour = (short) calendarRecord.time_zone.StandardDate.wHour;
		etz.stdDate.wMilliSecond = (short) calendarRecord.time_zone.StandardDate.wMilliseconds;
		etz.stdDate.wMin = (short) calendarRecord.time_zone.StandardDate.wMinute;
		etz.stdDate.wMonth = (short) calendarRecord.time_zone.StandardDate.wMonth;
		etz.stdDate.wSecond = (short) calendarRecord.time_zone.StandardDate.wSecond;
		etz.stdDate.wYear = (short) calendarRecord.time_zone.StandardDate.wYear;
		strTimeZone = EasTimeZoneTool.fromEasTz(etz);

		long startTime = 0, endTime = 0;

		// All-day times are moved to a UTC midnight. A start hour above 12 is pushed forward to
		// the next midnight, e.g. hour 22 gets +2 hours; otherwise the hours are removed, e.g.
		// hour 4 gets -4 hours. The result is then truncated to a multiple of 86400000. The end is
		// shifted by the start's hour, not its own.
		if (calendarRecord.all_day) {
			Calendar startNew = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			long until = 0;
			values.put("eventTimezone", "UTC");
			if (calendarRecord.start.wHour > 12) {
				startTime = calculateTime(calendarRecord.start) + ((24 - calendarRecord.start.wHour) * 60 * 60 * 1000);
				endTime = calculateTime(calendarRecord.end) + ((24 - calendarRecord.start.wHour) * 60 * 60 * 1000);
				if (calendarRecord.recurrence != null && calendarRecord.recurrence.until != null) { 
					until = calculateTime(calendarRecord.recurrence.until) + 
						((24 - calendarRecord.recurrence.until.wHour) * 60 * 60 * 1000);
					// Truncating to a multiple of 86400000 ms drops any time of day, leaving UTC
					// midnight.
					until = until - (until % 86400000);					
				}
			} else {
				startTime = calculateTime(calendarRecord.start) - (calendarRecord.start.wHour * 60 * 60 * 1000);
				endTime = calculateTime(calendarRecord.end) - (calendarRecord.start.wHour * 60 * 60 * 1000);
				if (calendarRecord.recurrence != null && calendarRecord.recurrence.until != null) { 
					until = calculateTime(calendarRecord.recurrence.until) - 
						(calendarRecord.recurrence.until.wHour * 60 * 60 * 1000);
					until = until - (until % 86400000);					
				}		
			}
			// Writes the rounded until back into the record, so encodeRepeatPattern, called later
			// in this method, formats the UTC-midnight date.
			if (until > 0) {
				startNew.setTimeInMillis(until);
				calendarRecord.recurrence.until.wDay = startNew.get(Calendar.DAY_OF_MONTH);
				calendarRecord.recurrence.until.wDayOfWeek = startNew.get(Calendar.DAY_OF_WEEK);
				calendarRecord.recurrence.until.wHour = startNew.get(Calendar.HOUR_OF_DAY);
				calendarRecord.recurrence.until.wMilliseconds = startNew.get(Calendar.MILLISECOND);
				calendarRecord.recurrence.until.wMinute = startNew.get(Calendar.MINUTE);
				calendarRecord.recurrence.until.wMonth = startNew.get(Calendar.MONTH) + 1;
				calendarRecord.recurrence.until.wSecond = startNew.get(Calendar.SECOND);
				calendarRecord.recurrence.until.wYear = startNew.get(Calendar.YEAR);
			}
			startTime = startTime - (startTime % 86400000);		
			endTime = endTime - (endTime % 86400000);
		} else {
			// Set timezone information
			values.put("eventTimezone", strTimeZone);		
			startTime = calculateTime(calendarRecord.start);
			endTime = calculateTime(calendarRecord.end);		
		}

		// Strips the stray milliseconds that calculateTime carries, so stored times are whole
		// seconds.
		values.put("dtstart", startTime - (startTime % 1000));
		values.put("dtend", endTime - (endTime % 1000));

		// Mapping from busy_status to transparency; queryEventsTable applies the inverse. Other
		// values leave the column unset.
		switch(calendarRecord.busy_status) {
		case 0: values.put("transparency", 1);	break;	// BUSY_FREE
		case 1: values.put("transparency", 2);	break;	// BUSY_TENTATIVE
		case 2: values.put("transparency", 0);	break;	// BUSY_BUSY,
		case 3: values.put("transparency", 3);	break;	// BUSY_OOF
		}

		// hasAlarm is set only when a reminder exists; with a negative reminder the column is not
		// written at all.
		if (calendarRecord.reminder >= 0)
			values.put("hasAlarm", 1);

		// Recurring rows keep a duration instead of relying on dtend. A timed 90-minute event
		// gives "P5400S"; a two-day all-day event gives "P2D". queryEventsTable parses these back
		// to compute the end.
		if (calendarRecord.recurrence != null) {
			values.put("rrule", encodeRepeatPattern(calendarRecord));
			if (calendarRecord.all_day) {
				long days = (endTime - startTime) / 86400000;
				values.put("duration", "P" + days + "D");
			} else {
				String strDuration = "P" + (endTime - startTime) / 1000 + "S";
				values.put("duration", strDuration);
	        }
		} else {
			// For a non-recurring record the recurrence and exception columns are written as null
			// and originalInstanceTime as 0, so an update that drops recurrence clears them on the
			// row.
			String strNull = null;
			values.put("rrule", strNull);
			values.put("duration", strNull);
			values.put("originalEvent", strNull);
			values.put("originalInstanceTime", 0);
		}
	}
	
	/**
	 * Removes the deleted_events row for this account and sync id. Returns 0 in every case;
	 * provider errors are only printed.
	 */
	private int deleteRowInDeletedEvents(int nSyncId) {
    	Uri CONTENT_URI = Uri.parse("content://calendarEx/deleted_events");

    	int nRet = 0;
    	try {
			contentResolver.delete(CONTENT_URI, "_sync_account=? and _sync_id=?", new String[] {strSyncAccount, Integer.valueOf(nSyncId).toString()} );			
		} catch (Exception e) { 
			e.printStackTrace();
		}	
		return nRet;
	}
	
	/**
	 * Deletes every event row whose originalEvent is the given parent id. Each exception's
	 * deleted_events row is removed too, since its _sync_id equals its _id as handleExceptions
	 * sets it, so GetChanges does not report these deletions. Stops at the first delete that
	 * removes nothing and returns 4.
	 */
	private int deleteExceptions(int local_record_id) {
    	int nRet = 0;
		
    	final String [] PROJECTION = new String[] {
				"_id",
		} ;
		Cursor cursor = null;
		// check if there is any exceptions for this event which are previously saved in db
		try {
    		cursor = contentResolver.query(Events.CONTENT_URI, PROJECTION, 
    			"originalEvent=?", 
    			new String[] {Integer.valueOf(local_record_id).toString()}, 
    			null);
    		if (cursor != null && cursor.getCount() > 0) {
    			cursor.moveToFirst();
				do {
					// delete information associated with this event and its exceptions
					Uri uriLocal = ContentUris.withAppendedId(Events.CONTENT_URI, cursor.getInt(0));
					int nCount = contentResolver.delete(uriLocal, null, null);

					if (0 == nCount) { 
						nRet = 4;
						break;
					} 
					nRet = deleteRowInDeletedEvents(Integer.valueOf(cursor.getString(0)));
				} while (nRet == 0 && cursor.moveToNext());
    		}
		} catch (Exception e) { 
			nRet = 4;
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}	
		return nRet;
	}
	
	/**
	 * With values, writes each exception as its own event row, linked to the parent through
	 * originalEvent and originalInstanceTime; UPDATE deletes the old exception rows first. With
	 * null values and a recurring record, reads the exception rows back into lstExceptions. The
	 * parent's local_record_id must already be set.
	 */
	private int handleExceptions(ContentValues values, CalendarRecord calendarRecord, int nOperation) {
		int nRet = 0;
		
		final String [] PROJECTION = new String[] {
				"_id",  // 0
				"eventStatus", // 1
		} ;
		
		if (values != null) {
			if (nOperation == UPDATE) {
				// Delete all existing exceptions, then re-insert the received ones.
				nRet = deleteExceptions(calendarRecord.local_record_id);
				if (nRet != 0)
					return nRet;
			}
			// Each exception gets a temporary record whose unset fields are taken from the parent,
			// so PrepareValues sees a complete event.
			for (CalendarRecord.Exception excptn : calendarRecord.lstExceptions) {
				// Fields not set in the exception are taken from the parent event.
				CalendarRecord tempException = new CalendarRecord();
				if (!excptn.is_deleted) {
					if (excptn.all_day && calendarRecord.all_day)
						tempException.all_day = calendarRecord.all_day;
					else 
						tempException.all_day = excptn.all_day;
					if (excptn.body != null)
						tempException.body = excptn.body;
					else
						tempException.body = calendarRecord.body;
					// A negative busy_status means the exception does not set one.
					if (excptn.busy_status >= 0)
						tempException.busy_status = excptn.busy_status;
					else
						tempException.busy_status = calendarRecord.busy_status;
					if (excptn.dt_stamp != null)
						tempException.dt_stamp = excptn.dt_stamp;
					else
						tempException.dt_stamp = calendarRecord.dt_stamp;
					if (excptn.end != null)
						tempException.end = excptn.end;
					else
						tempException.end = calendarRecord.end;
					if (excptn.location != null)
						tempException.location = excptn.location;
					else
						tempException.location = calendarRecord.location;
					// The exception's reminder wins only when it is non-zero and differs from the
					// parent's; with parent 15 and exception 0 the result is 15.
					if (excptn.reminder != calendarRecord.reminder && excptn.reminder != 0)
						tempException.reminder = excptn.reminder;
					else
						tempException.reminder = calendarRecord.reminder;
					if (excptn.start != null)
						tempException.start = excptn.start;
					else
						tempException.start = calendarRecord.start;
					if (excptn.subject != null)
						tempException.subject = excptn.subject;
					else
						tempException.subject = calendarRecord.subject;					
				} else {
					// A deleted occurrence is stored as a copy of the parent with eventStatus 2.
					// The query branch below turns that status back into is_deleted.
					tempException.all_day = calendarRecord.all_day;
					tempException.body = calendarRecord.body;
					tempException.busy_status = calendarRecord.busy_status;
					tempException.dt_stamp = calendarRecord.dt_stamp;
					tempException.end = calendarRecord.end;
					tempException.location = calendarRecord.location;
					tempException.reminder = calendarRecord.reminder;
					tempException.start = calendarRecord.start;
					tempException.subject = calendarRecord.subject;
					values.put("eventStatus", 2);
				}							
				// The time zone always comes from the parent, since exceptions carry none;
				// ValidateRecord had checked the parent's.
				tempException.time_zone = calendarRecord.time_zone;
				PrepareValues(values, tempException);
				
				// except_start is the original occurrence start this row replaces, stored as whole
				// seconds like dtstart.
				long originalInstanceTime = calculateTime(excptn.except_start);
				
				values.put("originalEvent", Integer.valueOf(calendarRecord.local_record_id).toString());
				values.put("originalInstanceTime", originalInstanceTime - (originalInstanceTime % 1000));
				values.put("originalAllDay", calendarRecord.all_day ? 1 : 0);
				
				Uri newLocalEvent = null;
				try {
					newLocalEvent = contentResolver.insert(Events.CONTENT_URI, values);		
				} catch (Exception e) { 
					e.printStackTrace();
				}
				if (null == newLocalEvent) {
					nRet = 4;
					break;
				}
				// The new row's id is taken from the last URI segment and then written as its
				// _sync_id, as is done for parent events.
				tempException.local_record_id = Integer.valueOf(newLocalEvent.getLastPathSegment());

				Uri updateLocalEvent = ContentUris.withAppendedId(Events.CONTENT_URI, tempException.local_record_id);
				values.clear();
				values.put("_sync_id", Integer.valueOf(tempException.local_record_id).toString());
				contentResolver.update(updateLocalEvent, values, null, null);
				
				values.clear();
				// Reminders and extended properties are written only for occurrences that are not
				// deleted.
				if (!excptn.is_deleted && tempException.reminder >= 0) {
					// Handle reminders table
					nRet = handleRemindersTable(values, tempException, ADD);
					if (nRet != 0)
						break;
				}					
								
				if (!excptn.is_deleted) {
					// Handle extended properties table
					nRet = handleExtendedPropertiesTable(values, tempException, ADD);
					if (nRet != 0)
						break;		
				}
				
				// clear dirty bit.
				resetSyncDirtybit(tempException.local_record_id);
			}
		} else if(calendarRecord.recurrence != null){
			// Fetch Exception information for recurring appointment only. Exceptions for meeting invitation not required.
			Cursor cursor = null;
			// Only rows whose originalEvent is this event's id are exceptions of it.
			try {
	    		cursor = contentResolver.query(Events.CONTENT_URI, PROJECTION, 
	    				"Events.originalEvent=?", 
	    				new String[] {Integer.toString(calendarRecord.local_record_id)}, 
	    				null);
	    		if (cursor != null && cursor.getCount() > 0) {
	    			calendarRecord.lstExceptions = new LinkedList<CalendarRecord.Exception>();
	    			cursor.moveToFirst();
					do {
						CalendarRecord.Exception excpt = calendarRecord.new Exception();
						CalendarRecord tempCalRecord = new CalendarRecord();
						tempCalRecord.local_record_id = cursor.getInt(0);
						queryEventsTable(tempCalRecord);
						// eventStatus 2 is the marker written for deleted occurrences above.
						if (cursor.getInt(1) == 2) {
							// exception is removed, update is_deleted flag
							excpt.is_deleted = true;
						} else {
							excpt.is_deleted = false;
							excpt.all_day = tempCalRecord.all_day;
							excpt.body = tempCalRecord.body;
							excpt.busy_status = tempCalRecord.busy_status;
							excpt.end = tempCalRecord.end;
							excpt.location = tempCalRecord.location;
							excpt.start = tempCalRecord.start;
							excpt.subject = tempCalRecord.subject;
							// Passing null values sends each handler down its QUERY path.
							handleRemindersTable(null, tempCalRecord, QUERY);
							// Change Exception only if it is set.
							if (tempCalRecord.reminder > 0)
								excpt.reminder = tempCalRecord.reminder;
							handleExtendedPropertiesTable(null, tempCalRecord, QUERY);
							excpt.dt_stamp = tempCalRecord.dt_stamp;
						}
						excpt.except_start = tempCalRecord.lstExceptions.getFirst().except_start;
						calendarRecord.lstExceptions.add(excpt);
					} while (cursor.moveToNext());
	    		}						
			} catch (Exception e) {
				nRet = 4;
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}		
		}
		if (values != null)
			values.clear();
		return nRet;
	}	
	
	/**
	 * Only the first reminder row's minutes are kept; the cursor is already on that row.
	 */
	private void queryRemindersTable(Cursor cursor, CalendarRecord calendarRecord) {
		calendarRecord.reminder = cursor.getInt(0);
	}
	
	/**
	 * Expects the cursor on its first row. Relationship 2 fills the organizer fields; relationship
	 * 1 adds an attendee; other rows are skipped. Types 1 and 2 stay; others become 3. Status
	 * mapping: 0→5, 1→3, 2→4, 3→0, 4→2. Statuses 2, 3 and 4 written by insertAttendeesTable come
	 * back unchanged; 0 and 5 are both stored as 0 and read back as 5.
	 */
	private void queryAttendeesTable(Cursor cursor, CalendarRecord calendarRecord) {
		calendarRecord.lstAttendees = new LinkedList<CalendarRecord.Attendee>();
		
		do {
			if (cursor.getInt(2) == 2) {
				// Initialize organizer information
				calendarRecord.organizer_name = cursor.getString(0);
				calendarRecord.organizer_email = cursor.getString(1);
			} else if (cursor.getInt(2) == 1) {
				// Initialize attendees
				CalendarRecord.Attendee attendee = calendarRecord.new Attendee();
				attendee.name = cursor.getString(0);
				attendee.email = cursor.getString(1);
				if (cursor.getInt(3) == 1) {
					attendee.type = 1;
				} else if (cursor.getInt(3) == 2) {
					attendee.type = 2;
				} else {
					attendee.type = 3;
				}
				switch (cursor.getInt(4)) {
				case 0: 			attendee.status = 5; 	break;
				case 1: 		attendee.status = 3;			break;
				case 2: 		attendee.status = 4; 		break;	
				case 3: 		attendee.status = 0; 	break;
				case 4: 		attendee.status = 2; 		break;	
				}					
				calendarRecord.lstAttendees.add(attendee);
			}
		} while (cursor.moveToNext());
	}
	
	/**
	 * Copies UID, dtStamp and meetingStatus onto the record; other names, and null or empty names,
	 * are skipped. Expects the cursor on its first row.
	 */
	private void queryExtendedPropertiesTable(Cursor cursor, CalendarRecord calendarRecord) {
		do {		
			String strName = cursor.getString(0);
			if (strName != null && strName.length() != 0) {
				if (strName.equals("UID"))
					calendarRecord.uid = cursor.getString(1);
				
				if (strName.equals("dtStamp"))
					calendarRecord.dt_stamp = new EasSystemTime(cursor.getString(1), 1);
				
				if (strName.equals("meetingStatus"))
					calendarRecord.meeting_status = cursor.getInt(1);
			}
		} while (cursor.moveToNext());
	}
	
	/* Helper method common for reminder, attendees, extended properties table */
	private void queryEventRelatedRecordFromTable(Uri tableUri, String [] PROJECTION, CalendarRecord calendarRecord) {
		// Queries tableUri for the event's rows and passes the cursor to the reader for that
		// table, chosen by URI equality. With no rows or a query error, the record is left
		// unchanged.
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(tableUri, PROJECTION, "event_id=?", 
				new String[] {Integer.toString(calendarRecord.local_record_id)}, 
				null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				// query reminders table
				if (tableUri.equals(Reminders.CONTENT_URI))
					queryRemindersTable(cursor, calendarRecord);
				
				// query attendees table
				if (tableUri.equals(Attendees.CONTENT_URI))
					queryAttendeesTable(cursor, calendarRecord);

				// query uid and dtStamp from extended properties table
				if (tableUri.equals(ExtendedProperties.CONTENT_URI))
					queryExtendedPropertiesTable(cursor, calendarRecord);
			}			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
	
	/**
	 * Reads one event row by local_record_id into the record. It fills text with LF turned into
	 * CRLF, the all-day flag, busy status, time zone, start and end as UTC fields, and an
	 * exception entry when the row is an exception. Recurrence is filled when rrule is set. If no
	 * single row matches, the record is left as it was.
	 */
	private void queryEventsTable(CalendarRecord calendarRecord) {
		final String [] EVENT_PROJECTION = new String [] {
			"title", 					
			"description",
			"eventLocation",
			"dtstart",
			"dtend",
			"allDay", 				
			"eventTimezone",
			"rrule",
			"transparency",
			"originalInstanceTime",	// to handle exceptions
			"duration",
		} ;
		
		// These indices must follow the order of EVENT_PROJECTION.
		final int EVENT_INDEX_TITLE = 0;
		final int  EVENT_INDEX_DESCRIPTION = 1;
		final int  EVENT_INDEX_EVENT_LOCATION = 2;
		final int  EVENT_INDEX_DTSTART = 3;
		final int  EVENT_INDEX_DTEND = 4;		
		final int  EVENT_INDEX_ALL_DAY = 5;
		final int  EVENT_INDEX_TIMEZONE = 6;
		final int  EVENT_INDEX_RRULE = 7;
		final int EVENT_INDEX_TRANSPARENCY = 8;
		final int  EVENT_INDEX_ORIGINAL_INSTANCE_TIME = 9;
		final int  EVENT_INDEX_DURATION = 10;
		
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(Events.CONTENT_URI, EVENT_PROJECTION, 
					"Events._id=?", new String [] {Integer.toString(calendarRecord.local_record_id)}, null);
						
			if (cursor != null && cursor.getCount() == 1) {
				cursor.moveToFirst();
				
				// Initialize strings
				calendarRecord.subject = DecodeString(cursor.getString(EVENT_INDEX_TITLE));
				String strDesc = cursor.getString(EVENT_INDEX_DESCRIPTION); 
				if (strDesc == null) {
					// A missing description becomes an empty body rather than null.
					calendarRecord.body = "";
				} else {
					calendarRecord.body = DecodeString(strDesc);
				}
				calendarRecord.location = DecodeString(cursor.getString(EVENT_INDEX_EVENT_LOCATION));
				calendarRecord.all_day = cursor.getInt(EVENT_INDEX_ALL_DAY) == 1;
					
				// Inverse of the transparency mapping in PrepareValues. Other values leave
				// busy_status as it was.
				switch(cursor.getInt(EVENT_INDEX_TRANSPARENCY)) {
				case 0: calendarRecord.busy_status = 2; break; // BUSY = 2 = BUSY
				case 1: calendarRecord.busy_status = 0; break; // FREE = 0
				case 2: calendarRecord.busy_status = 1; break; // Tentative = 1
				case 3: calendarRecord.busy_status = 3; break; // Busy+Free = 3 = OUT_OF_OFFICE
				}
				
				String strTimeZone = cursor.getString(EVENT_INDEX_TIMEZONE);
				// All-day rows are stored with "UTC", so the device's default zone is reported for
				// them instead.
				if (calendarRecord.all_day) {
					// All-day events use the device's default time zone.
					strTimeZone = TimeZone.getDefault().getID();
				}			
				
				// Time Zone conversion
				EasTimeZoneTool.EasTimeZone etz = EasTimeZoneTool.fromJavaTz(strTimeZone);						
				// fromJavaTz can return null, and then the record's time_zone is not replaced.
				if (etz != null) { 
					calendarRecord.time_zone = new EasTimeZone();
					calendarRecord.time_zone.Bias = etz.bias;
					if (etz.dstDate != null) {
						calendarRecord.time_zone.DaylightDate = new EasSystemTime();
						calendarRecord.time_zone.DaylightDate.wDay = etz.dstDate.wDay;
						calendarRecord.time_zone.DaylightDate.wDayOfWeek = etz.dstDate.wDayOfWeek;
						calendarRecord.time_zone.DaylightDate.wHour = etz.dstDate.wHour;
						calendarRecord.time_zone.DaylightDate.wMilliseconds = etz.dstDate.wMilliSecond;
						calendarRecord.time_zone.DaylightDate.wMinute = etz.dstDate.wMin;
						calendarRecord.time_zone.DaylightDate.wMonth = etz.dstDate.wMonth;
						calendarRecord.time_zone.DaylightDate.wSecond = etz.dstDate.wSecond;
						calendarRecord.time_zone.DaylightDate.wYear = etz.dstDate.wYear;
						calendarRecord.time_zone.DaylightBias = etz.dstBias;
					}
					if (etz.stdDate != null) {
						calendarRecord.time_zone.StandardDate = new EasSystemTime();	
						calendarRecord.time_zone.StandardDate.wDay = etz.stdDate.wDay;
						calendarRecord.time_zone.StandardDate.wDayOfWeek = etz.stdDate.wDayOfWeek;
						calendarRecord.time_zone.StandardDate.wHour = etz.stdDate.wHour;
						calendarRecord.time_zone.StandardDate.wMilliseconds = etz.stdDate.wMilliSecond;
						calendarRecord.time_zone.StandardDate.wMinute = etz.stdDate.wMin;
						calendarRecord.time_zone.StandardDate.wMonth = etz.stdDate.wMonth;
						calendarRecord.time_zone.StandardDate.wSecond = etz.stdDate.wSecond;
						calendarRecord.time_zone.StandardDate.wYear = etz.stdDate.wYear;
						calendarRecord.time_zone.StandardBias = etz.stdBias;
					}				
				}
				
				long startTime = cursor.getLong(EVENT_INDEX_DTSTART);
				long endTime = cursor.getLong(EVENT_INDEX_DTEND);
				String strDuration =  cursor.getString(EVENT_INDEX_DURATION);
				String strRepeatRule = cursor.getString(EVENT_INDEX_RRULE);
				
				// For recurring rows the end comes from the duration. For "P3600S" the text
				// between the last P and the last S is "3600", so end = start + 3,600,000 ms. For
				// "P2D" the end is start + 172,800,000 ms.
				if (strRepeatRule != null && strDuration != null) {
					// For recurring events the end time is derived from the duration.
					if (strDuration.contains("S")) {
						String strDurationValue = strDuration.substring(strDuration.lastIndexOf("P") + 1, strDuration.lastIndexOf("S"));
						endTime = startTime + (Integer.valueOf(strDurationValue) * 1000L);
					}
					if (strDuration.contains("D")) {
						String strDurationValue = strDuration.substring(strDuration.lastIndexOf("P") + 1, strDuration.lastIndexOf("D"));
						endTime = startTime + (Integer.valueOf(strDurationValue) * 86400000L); //1 Day = 86400000ms
					}
				}
				
				long originalInstanceTime = cursor.getLong(EVENT_INDEX_ORIGINAL_INSTANCE_TIME);
				Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
					
				// Shifts all-day times by the zone's Bias minutes, plus DaylightBias when that
				// instant is in daylight time. A Bias of 60 moves the time 3,600,000 ms later.
				// This depends on time_zone having been filled above.
				if (calendarRecord.all_day) {
					TimeZone timezone = TimeZone.getTimeZone(strTimeZone);
					Calendar calendar = Calendar.getInstance(timezone);
					calendar.setTimeInMillis(startTime);
					if (timezone.inDaylightTime(calendar.getTime()))
						startTime = startTime + (calendarRecord.time_zone.Bias * 60L * 1000L) +
							(calendarRecord.time_zone.DaylightBias * 60L * 1000L);
					else
						startTime = startTime + (calendarRecord.time_zone.Bias * 60L * 1000L);
					calendar.setTimeInMillis(endTime);
					if (timezone.inDaylightTime(calendar.getTime()))
						endTime = endTime + (calendarRecord.time_zone.Bias * 60L * 1000L) +
							(calendarRecord.time_zone.DaylightBias * 60L * 1000L);
					else
						endTime = endTime + (calendarRecord.time_zone.Bias * 60L * 1000L);				
				}
				
				// Fields are read from a UTC calendar, with MONTH + 1 turning Calendar's 0-based
				// month into the 1-based wMonth.
				calendarRecord.start = new EasSystemTime();
				calendarRecord.end = new EasSystemTime();
				cal.setTimeInMillis(startTime);
				calendarRecord.start.wDay = cal.get(Calendar.DAY_OF_MONTH);
				calendarRecord.start.wDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
				calendarRecord.start.wHour = cal.get(Calendar.HOUR_OF_DAY);
				calendarRecord.start.wMilliseconds = cal.get(Calendar.MILLISECOND);
				calendarRecord.start.wMinute = cal.get(Calendar.MINUTE);
				calendarRecord.start.wMonth = cal.get(Calendar.MONTH) + 1;
				calendarRecord.start.wSecond = cal.get(Calendar.SECOND);
				calendarRecord.start.wYear = cal.get(Calendar.YEAR);
									
				cal.setTimeInMillis(endTime);
				calendarRecord.end.wDay = cal.get(Calendar.DAY_OF_MONTH);
				calendarRecord.end.wDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
				calendarRecord.end.wHour = cal.get(Calendar.HOUR_OF_DAY);
				calendarRecord.end.wMilliseconds = cal.get(Calendar.MILLISECOND);
				calendarRecord.end.wMinute = cal.get(Calendar.MINUTE);
				calendarRecord.end.wMonth = cal.get(Calendar.MONTH) + 1;
				calendarRecord.end.wSecond = cal.get(Calendar.SECOND);
				calendarRecord.end.wYear = cal.get(Calendar.YEAR);
				
				// A value of 0 means the row is not an exception; PrepareValues writes 0 for
				// non-recurring rows.
				if (originalInstanceTime != 0) {
					calendarRecord.lstExceptions = new LinkedList<CalendarRecord.Exception>();
					CalendarRecord.Exception curException = calendarRecord.new Exception();
					
					curException.except_start = new EasSystemTime();					
					cal.setTimeInMillis(originalInstanceTime);
					curException.except_start.wDay = cal.get(Calendar.DAY_OF_MONTH);
					curException.except_start.wDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
					curException.except_start.wHour = cal.get(Calendar.HOUR_OF_DAY);
					curException.except_start.wMilliseconds = cal.get(Calendar.MILLISECOND);
					curException.except_start.wMinute = cal.get(Calendar.MINUTE);
					curException.except_start.wMonth = cal.get(Calendar.MONTH) + 1;
					curException.except_start.wSecond = cal.get(Calendar.SECOND);
					curException.except_start.wYear = cal.get(Calendar.YEAR);

					calendarRecord.lstExceptions.add(curException);
				}
				
				// Decoding runs after start and all_day are set, because yearly rules read them.
				if (strRepeatRule != null) {
					calendarRecord.recurrence = new RecurrencePattern();
					decodeRepeatPattern(strRepeatRule, calendarRecord);
				}					
			}			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}	
	
	/**
	 * Calls PrepareValues when values are given. ADD inserts a row, takes the new id from the
	 * URI's last segment into local_record_id, and falls through to UPDATE to write _sync_id equal
	 * to that id. UPDATE writes values onto the row by id and returns 4 if no row changes. QUERY
	 * reads the row.
	 */
	private int handleEventsTable(ContentValues values, CalendarRecord calendarRecord, int nOperation) {
		int nRet = 0;
		
		if (values != null) {
			PrepareValues(values, calendarRecord);
		}
		switch (nOperation) {
		case ADD:
			Uri newLocalEvent = null;
			try {
				newLocalEvent = contentResolver.insert(Events.CONTENT_URI, values);		
			} catch (Exception e) { 
				e.printStackTrace();
			}
			if (null == newLocalEvent) {
				nRet = 4;
			} else {
				// Set local id generated by content resolver to sync id.
				calendarRecord.local_record_id = Integer.valueOf(newLocalEvent.getLastPathSegment());
				
				if (values != null) {
					values.clear();
				
					values.put("_sync_id", Integer.valueOf(calendarRecord.local_record_id).toString());
				}
			}
			// if (values != null) or (values == null), proceed to following operations
		case UPDATE:
			// On the ADD path values now hold only _sync_id; on the UPDATE path they hold the full
			// set from PrepareValues.
			Uri updateLocalEvent = ContentUris.withAppendedId(Events.CONTENT_URI, calendarRecord.local_record_id);
			try {
				int nCount = contentResolver.update(updateLocalEvent, values, null, null);
				if (0 == nCount)
					 nRet = 4;
			} catch (Exception e) {
				e.printStackTrace();
				nRet = 4;
			}
			break;
		case QUERY:
			// query events table
			queryEventsTable(calendarRecord);
			break;
		}
		if (values != null)
			values.clear();
		return nRet;
	}
	/**
	 * Common path for AddRecord and UpdateRecord. ADD resets local_record_id to 0 so a new row is
	 * always made; UPDATE needs a positive id. The record must pass ValidateRecord. Each step
	 * returns its first nonzero result, and steps already done stay in the provider.
	 */
	private final int AddOrUpdateCalendarRecord(SyncRecord record, int nAddOrUpdate) {
		int nRet = 0;
    	
    	Calendar.getInstance().getTimeInMillis();
    	
    	if (record == null || !(record instanceof CalendarRecord)) {
    		return 1;
    	}

    	if (nAddOrUpdate == UPDATE) {
    		if (record.local_record_id <= 0) {
	    		return 1;
    		} 
    	} else {
    		// Any id the caller set is discarded; handleEventsTable fills in the new row's id.
    		record.local_record_id = 0;
    	}
    	
   		CalendarRecord calendarRecord = (CalendarRecord) record;
		
		if (false == ValidateRecord(calendarRecord))
			return 1;	
		
		if (calendarRecord.recurrence != null) {
			// A day_of_month of 127 is rejected with 4 before anything is written.
			if (calendarRecord.recurrence.day_of_month == 127) {
				return 4;
			}			
			// cannot handle handle additions or updates of monthly nth appointments that occur on multiple days of the week
			if (((calendarRecord.recurrence.day_of_week == 62) || (calendarRecord.recurrence.day_of_week == 65)) && 
				((calendarRecord.recurrence.type == 3) || (calendarRecord.recurrence.type == 6))) {
				return 4;
			}
		}
		
		ContentValues values = new ContentValues();
		if (null == values)
			return 2;	
		
		// 1) Handle Events table
		nRet = handleEventsTable(values, calendarRecord, nAddOrUpdate);
		if (nRet != 0)
			return nRet;		
		
		// 2) Handle Reminders table
		if (calendarRecord.reminder >= 0) {
			// A negative reminder means no reminder: on UPDATE the existing reminder rows are
			// deleted, and on ADD none are written.
			nRet = handleRemindersTable(values, calendarRecord, nAddOrUpdate);
			if (nRet != 0)
				return nRet;
		} else {
			// Delete existing reminders for this event
			if (nAddOrUpdate == UPDATE)
				deleteEventRelatedRecordFromTable(Reminders.CONTENT_URI, calendarRecord.local_record_id);
		}

		// 3) Handle extended properties table
		nRet = handleExtendedPropertiesTable(values, calendarRecord, nAddOrUpdate);
		// On UPDATE this step writes nothing, but it still runs for symmetry with ADD.
		if (nRet != 0)
			return nRet;
		
		// Attendee rows are touched only when the record carries an attendee list; on UPDATE, a
		// null list leaves existing attendee rows in place.
		if (calendarRecord.lstAttendees != null) {
			// 4) Handle Attendees table
			nRet = handleAttendeesTable(values, calendarRecord, nAddOrUpdate);
			if (nRet != 0) 
				return nRet;
		}
		
		// 5) Handle exceptions table
		if (calendarRecord.lstExceptions != null) {
			// Exception rows are written only when the record has a list; on UPDATE, a null list
			// leaves old exceptions untouched.
			nRet = handleExceptions(values, calendarRecord, nAddOrUpdate);
			if (nRet != 0) 
				return nRet;
		}
		
		// Reset the dirty bit of the event (which its exceptions' rows set)
		resetSyncDirtybit(calendarRecord.local_record_id);
		
		Calendar.getInstance();
		return 0;
	}
	
	/**
	 * Sets _sync_dirty to 0 on the event row, so GetChanges does not report the engine's own write
	 * as a local change. Returns 4 when no row is updated or the provider throws.
	 */
	private int resetSyncDirtybit(int nEventId) {
		ContentValues values = new ContentValues();
		if (values == null)
			return 2;				
		values.put("_sync_dirty", 0);
		
		int nCount = 0;
		try {
			nCount = contentResolver.update(ContentUris.withAppendedId(Events.CONTENT_URI, nEventId), values, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nCount == 0 ? 4 : 0;		
	}
	
	/**
	 * True only when time_zone, start and end are all present; PrepareValues reads all three
	 * without null checks.
	 */
	private boolean ValidateRecord(CalendarRecord calendarRecord) {		
		boolean iRet = false;

		if (calendarRecord.time_zone == null)
			iRet = false;					
		else if (calendarRecord.start == null || calendarRecord.end == null)
			iRet = false;
		else iRet = true;
		
		return iRet;
	}

	/**
	 * Add calendar record.
	 * @param record		Calendar record
	 * @return				Sync error
	 */
	@Override
    public int AddRecord(SyncRecord record) {
		// On success the new row's id is left in record.local_record_id.
		return AddOrUpdateCalendarRecord(record, ADD);
	}

	/** 
	 * Delete calendar record.
	 * @param syncRecord	Calendar record
	 * @return				Sync error
	 */
	@Override
	public int DeleteRecord(SyncRecord syncRecord)	{
    	// Deletes an event and its exception rows, then its deleted_events row so GetChanges does
    	// not report this deletion back. Returns 1 for a null record or a non-positive id, and 4
    	// when the event row cannot be deleted.
    	if (syncRecord == null)
    		return 1;
    	
		int nRet = 0;
		int folder_local_id = syncRecord.local_folder_id;
		int client_record_id = syncRecord.local_record_id;

    	if (client_record_id <= 0)
   			return 1; 
   		
		Cursor cursor = null;
		try {
    		cursor = contentResolver.query(Events.CONTENT_URI, null, 
	    			"Events._id=?", 
	    			new String[] {Integer.valueOf(client_record_id).toString()}, null);
			// Exceptions are looked up only when the event exists; if it is missing, the delete
			// below removes nothing and the result is 4.
			if(cursor != null && cursor.getCount() == 1) {
				nRet = deleteExceptions(client_record_id);
			}			
		} catch (Exception e) { 
			nRet = 4 ;
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}			
		if (nRet != 0) {
			return nRet;
		}
		Uri uriEvent = ContentUris.withAppendedId(Events.CONTENT_URI, client_record_id);
		int nCount = 0;
		try {
			 nCount = contentResolver.delete(uriEvent, null, null);					
		} catch (Exception e) {
			 e.printStackTrace();
			 nRet = 4;
		}
		if (nCount == 0) {
			nRet = 4;
		}
		if (nRet == 0) {
			// The local id doubles as the sync id, since handleEventsTable writes _sync_id as the
			// row id.
			deleteRowInDeletedEvents(client_record_id);
		}		
		
		return nRet;		
	}

	@Override
	/**
	 * Get calendar record by local record id.
	 * @param record    Calendar record
	 * @return          Sync error
	 */
	public int GetRecordById(SyncRecord record) {
    	// Events are read first because that step fills recurrence, start and all_day, which the
    	// exception and recurrence steps depend on. values stays null, so each handler only reads.
    	Calendar.getInstance().getTimeInMillis();
    	
    	if (record == null || !(record instanceof CalendarRecord)) {
    		return 1;
    	}
    	
    	if (record.local_record_id <= 0) {
    		return 1;
    	}
    	
    	CalendarRecord calendarRecord = (CalendarRecord) record;
    	int nRet = 0;
    	
    	// values are not needed for queries
    	ContentValues values = null;
    	
		// 1) Handle Events table
		nRet = handleEventsTable(values, calendarRecord, QUERY);
		if (nRet != 0)
			return nRet;
		
		// 2) Handle Reminders table
		nRet = handleRemindersTable(values, calendarRecord, QUERY);
		if (nRet != 0)
			return nRet;
		
		// 3) Handle extended properties table - DTSTAMP and UID
		nRet = handleExtendedPropertiesTable(values, calendarRecord, QUERY);
		if (nRet != 0)
			return nRet;
		
		// 4) Handle Attendees table
		nRet = handleAttendeesTable(values, calendarRecord, QUERY);
		if (nRet != 0)
			return nRet;

		// 5) Handle exceptions table
		nRet = handleExceptions(null, calendarRecord, QUERY);
		if (nRet != 0)
			return nRet;

		Calendar.getInstance();
    	return 0;
	}

    /**
     * Update calendar record.
     * @param record		Calendar record
     * @return				Sync error
     */
	@Override
    public int UpdateRecord(SyncRecord record) {
    	// Requires record.local_record_id to be an existing row id; existing reminder, attendee
    	// and exception rows are replaced.
    	return AddOrUpdateCalendarRecord(record, UPDATE);
	}

	/**
     * Delete all calendar records.
     * @return				Sync error
     */
	@Override
	public int DeleteAllRecords() {
		// Deletes every parent event of the account, i.e. rows with no originalEvent; DeleteRecord
		// removes their exceptions. Stops at the first failure and returns its code.
		int nRet = 0;
    	
   		final String [] PROJECTION = new String[] {
   				"_id",
    	} ;
    	Cursor cursor = null;
    	// get all records from database
		try {
    		cursor = contentResolver.query(Events.CONTENT_URI, PROJECTION, 
    			"Events._sync_account=? and originalEvent is null", new String [] {strSyncAccount}, null);
    		if (cursor != null && cursor.getCount() > 0) {
    			cursor.moveToFirst();
    			do {
    				// To call delete
    	    		SyncRecord syncRecord = new SyncRecord();
    	    		// DeleteRecord reads only local_record_id, so the folder id is a placeholder.
    	    		syncRecord.local_folder_id = 0;
    	    		syncRecord.local_record_id = cursor.getInt(0);
    	    		nRet = DeleteRecord(syncRecord);
				} while (nRet == 0 && cursor.moveToNext());
    		}
		} catch (Exception e) {
			e.printStackTrace();
			nRet = 4;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return nRet != 0 ? nRet : 0;
	}

	/**
     * Add a folder.
     * @param folder		Folder to add
     * @return				Sync error
     */
	@Override
	public int AddFolder(SyncAppFolder folder) {
		// Returns success without touching the provider.
		return 0;
	}
	
    /**
     * Delete a folder.
     * @param folder		Folder to delete
     * @return				Sync error
     */
	@Override
	public int DeleteFolder(SyncAppFolder folder) {
    	return 0;
	}

    /**
     * called at the end of each folder sync
     * @return the sync error code.
     */
	@Override
    public int EndFolderSync() {
		return 0;
	}
	
    /** 
     * called at the start of each folder sync
     * @return the sync error code.
     */
	@Override
	public int StartFolderSync() {
		return 0;
	}

	/**
     * Update a folder.
     * @param folder		Folder to updated
     * @return				Sync error
     */
	@Override
	public int UpdateFolder(SyncAppFolder folder) {
		return 0;
	}
	
    /** 
     * clear change information for specified folder
     * @param folder_local_id
     * @param lst_changes list contains the changes to clear
     * @return the sync error code.
     */
	@Override
	public int ClearChanges(int folder_local_id, LinkedList<ChangeInfo> lst_changes) {
    	// Delegates to ChangeManager, which holds the reported changes; always returns 0.
    	ChangeManager change = ChangeManager.GetInstance();
		change.ClearChanges(folder_local_id, lst_changes);

		return 0;
	}
	
	/**
	 * Reports local edits to ChangeManager in two passes, then copies the manager's pending
	 * changes for the folder into lst_changes. First, each deleted_events row of the account
	 * becomes ACTION_DELETE unless the event still exists, and the row is removed. Then each dirty
	 * parent event becomes ACTION_UPDATE and its dirty bit is cleared; new events are reported as
	 * updates too. A failure in either pass returns before lst_changes is filled.
	 */
	@Override
	public int GetChanges(int folder_local_id, LinkedList<ChangeInfo> lst_changes) {
    	ChangeManager change = ChangeManager.GetInstance();
    	Cursor cursor = null; 
    	int nRet = 0;

    	// handle deleted events since last sync
		Uri CONTENT_URI = Uri.parse("content://calendarEx/deleted_events");
		
		final String [] PROJECTION = new String[] {
			"_sync_id", 			// 0			
		} ;
		
		try {
    		cursor = contentResolver.query(CONTENT_URI, PROJECTION, 
        			"_sync_account=?", new String [] {strSyncAccount}, null);
    		if (cursor != null && cursor.getCount() > 0) {
    			cursor.moveToFirst();
				do {
					// Report no deletion for an event that still exists.
					Cursor eventCursor = contentResolver.query(Events.CONTENT_URI, null, "Events._id=?", 
						new String[] {cursor.getString(0)}, null);
					boolean bEventExists = eventCursor != null && eventCursor.getCount() == 1;
					if (eventCursor != null)
						eventCursor.close();
					// continue jumps to the while condition, so the cursor still advances; the
					// deleted_events row of a still-existing event is kept.
					if (bEventExists)
						continue;
					
					ChangeInfo changeInfo = new ChangeInfo();
					changeInfo.change_type = CHANGE_TYPE_T.ACTION_DELETE;
					// _sync_id holds the local row id, so it serves as the record id the engine
					// knows.
					changeInfo.local_record_id = Integer.valueOf(cursor.getString(0));
					changeInfo.local_folder_id = folder_local_id;
					change.ReportChange(changeInfo);
				
					nRet = deleteRowInDeletedEvents(Integer.valueOf(cursor.getString(0)));
					if (nRet != 0)
						break;
				
				} while (cursor.moveToNext());
    		}
		} catch (Exception e) {
			e.printStackTrace();
			nRet = 4;
		} finally {
			if (cursor != null)
				cursor.close();
		}

		if (nRet != 0)
			return nRet;

		// handle other modification operations: add, update
		final String [] PROJECTION1 = new String[] {
			"_id",   // 0
			"_sync_id", // 1
			"originalEvent",  // 2
		} ;

		try {
    		cursor = contentResolver.query(Events.CONTENT_URI, PROJECTION1, 
    			"Events._sync_dirty=1 and Events._sync_account=?", 
    			new String [] {strSyncAccount}, null);
    		if (cursor != null && cursor.getCount() > 0) {
    			cursor.moveToFirst();
				do {					
					// Exception rows (originalEvent set) are skipped here and keep their dirty
					// bit.
					if (cursor.getString(2) == null || cursor.getString(2).length() == 0) {
						// Rows created on the device have no _sync_id yet. They get their row id,
						// matching what handleEventsTable writes for rows added by the engine.
						if (cursor.getString(1) == null || (cursor.getString(1) != null && cursor.getString(1).length() == 0)) {
							// sync_id is still empty; set it to the event id.
							ContentValues values = new ContentValues();
							values.put("_sync_id", Integer.valueOf(cursor.getInt(0)).toString());

							Uri updateLocalEvent = ContentUris.withAppendedId(Events.CONTENT_URI, cursor.getInt(0));

							contentResolver.update(updateLocalEvent, values, null, null);
						}
							
						ChangeInfo changeInfo = new ChangeInfo();			
						changeInfo.change_type = CHANGE_TYPE_T.ACTION_UPDATE;
						changeInfo.local_record_id = cursor.getInt(0);
						changeInfo.local_folder_id = folder_local_id;
						change.ReportChange(changeInfo);
					
						// The dirty bit is cleared only after the change is reported; a failure
						// stops the scan and returns 4.
						nRet = resetSyncDirtybit(cursor.getInt(0));
						if (nRet != 0)
							break;
					}
				} while (cursor.moveToNext());
    		}
		} catch (Exception e) {
			e.printStackTrace();
			nRet = 4;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		if (nRet != 0)
			return nRet;			
		
		// Copies the pending changes for folder_local_id from ChangeManager into lst_changes.
		change.GetChanges(folder_local_id, lst_changes);

		return 0;
	}
	
	@Override
	public int GetChangesNum(int folder_local_id) {
		// Returns 0 without counting any changes.
		return 0;
	}
	
	/**
	 * Turns CRLF into LF for storage, e.g. "a\r\nb" becomes "a\nb"; null is returned unchanged.
	 */
	private String EncodeString(String strExchange) {
		if (strExchange != null)
			return strExchange.replaceAll("\r\n", "\n");
		return strExchange;
	}
	
	/**
	 * Turns each LF into CRLF for the engine, e.g. "a\nb" becomes "a\r\nb"; null is returned
	 * unchanged.
	 */
	private String DecodeString(String strDevice) {
		if (strDevice != null)
			return strDevice.replaceAll("\n", "\r\n");
		return strDevice;
	}
}

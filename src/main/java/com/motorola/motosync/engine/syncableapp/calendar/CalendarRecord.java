/*
 * Holds one calendar event in plain public fields: times, time zone, recurrence, attendees,
 * per-occurrence exceptions and categories. Callers fill the fields directly. LogRecord writes
 * them to the Android log. It goes through the base record first, then the event's own fields,
 * then each nested exception and attendee in list order, then the categories.
 */
package com.motorola.motosync.engine.syncableapp.calendar;

import android.util.Log;

import com.motorola.motosync.engine.syncableapp.framework.EasSystemTime;
import com.motorola.motosync.engine.syncableapp.framework.EasTimeZone;
import com.motorola.motosync.engine.syncableapp.framework.SyncRecord;

import java.util.LinkedList;

public class CalendarRecord extends SyncRecord
{
    /**
     * Inside CalendarRecord the name Exception means this nested type, not java.lang.Exception.
     * Being non-static, it can only be created through an enclosing record, as record.new
     * Exception().
     */
    public class Exception
    {
    	public boolean  is_deleted;
    	public EasSystemTime   except_start;
    	public EasSystemTime   dt_stamp;
    	public EasSystemTime   start;
    	public EasSystemTime   end;
    	public boolean   all_day;
    	public String  subject;
    	public String  location;
    	public String  body;
    	public int    body_size;
    	public boolean   body_truncated;
    	public int    busy_status;
    	public int    reminder;
    	
        /**
         * Each Log.i call uses the field label as the tag and the value as the message. Booleans
         * and ints are always written, while object fields are written only when non-null. Unset
         * ints therefore show as 0 and unset booleans as false.
         */
        public void  LogRecord() 
        {
            Log.i("MOTOSYNC", "EXCEPTION");

        	String output = String.valueOf(is_deleted);
            Log.i("is_deleted        :" ,output);

            // Times are printed with toString(1), the same form the event-level times use.
            if (except_start != null)
                Log.i("except_start      :", except_start.toString(1));

            if (dt_stamp != null)
        	    Log.i("dt_stamp          :", dt_stamp.toString(1));
        
            if (start != null)
        	    Log.i("start             :", start.toString(1));
        
            if (end != null)
        	    Log.i("end               :", end.toString(1));
            
            output = String.valueOf(all_day);
            Log.i("all_day           :", output);
	    
            if (subject != null)
        	    Log.i("subject           :", subject);

            if (location != null)
        	    Log.i("location          :", location);

            if (body != null)
        	    Log.i("body              :", body);

            output = String.valueOf(body_truncated);
            Log.i("body_truncated    :", output);

            Log.i("busy_status       :", String.valueOf(busy_status));
        	
            Log.i("reminder          :", String.valueOf(reminder));

        }

    	
    }

	
	/**
	 * Non-static like Exception, so it also needs an enclosing record to be created.
	 */
	public class Attendee
	{
		public String  name;
		public String  email;
		public int status;
		public int type;

		public Attendee()
		{
			type = 1; // required attendee
		}

		/**
		 * Logs only name and email, each when non-null. The status and type fields are never
		 * logged.
		 */
		public void  LogRecord() {
            Log.i("MOTOSYNC", "Attendee");

            if (name != null)
        	    Log.i("name ", name);
            if (email != null)
            	Log.i("email ", email);
            
        }		
	}
	
    public  EasSystemTime    dt_stamp;
    public  EasSystemTime    start;
    public  EasSystemTime    end;
    public  EasTimeZone   time_zone;

    public LinkedList<Attendee> lstAttendees;
    public RecurrencePattern   recurrence;
    public LinkedList<Exception>  lstExceptions;

    public  String   subject;
    public  String   location;
    public  String   uid;
    public  String   organizer_email;
    public  String   organizer_name;

    public int     sensitivity;
    public int     busy_status;
    public int     meeting_status;
    public int     reminder;	
    public boolean    all_day;
    
    public LinkedList<String> lstsCategories;

    public CalendarRecord() {
       
    	// Event-level reminder starts at -1, while Exception.reminder keeps Java's default of 0.
    	// Code reading these values must not treat both defaults alike.
    	reminder = -1;
    }
    
    /**
     * The base fields come first through super.LogRecord, then this event's own fields.
     */
    @Override
    public void  LogRecord() {
        Log.i("MOTOSYNC", "CALENDAR EVENT");
        super.LogRecord();

        if (start != null)
        	Log.i("start           :" , start.toString(1));
        if (end != null)
        	Log.i("end             :" ,end.toString( 1));
        
        // The time zone and recurrence log themselves, so their output format is set in their own
        // classes.
        if (time_zone != null)
        	time_zone.LogRecord();
        if (recurrence != null)
        	recurrence.LogRecord();
        
        if (dt_stamp != null)
        	Log.i("dt_stamp        :" , dt_stamp.toString(1));
        
        if (subject != null)
        	Log.i("subject         :" ,subject);
        
        if (location != null)
        	Log.i("location        :" , location);
        
        if (uid != null)
        	Log.i("uid             :" ,uid);
        
        if (organizer_email != null)
        	Log.i("organizer_email :" ,organizer_email);
        
        if (organizer_name != null)
        	Log.i("organizer_name  :",organizer_name);
	
        // Null lists are skipped, and an empty list logs nothing. Exceptions are logged before
        // attendees.
        if (lstExceptions != null) {
            for (Exception p : lstExceptions) {
                p.LogRecord();
            }
        }
            
        if (lstAttendees != null) {
            for (Attendee p : lstAttendees) {
                p.LogRecord();
            }
        }
           
        if (lstsCategories != null) {
            for (String p : lstsCategories) {
                Log.i("category: " , p);
            }
        }
		
        // These primitives are logged even if never assigned, so a 0 here can mean unset.
        Log.i("sensitivity     :" , String.valueOf(sensitivity));
        
        Log.i("busy_status     :" , String.valueOf(busy_status));
        
        Log.i("reminder        :" , String.valueOf(reminder));
		
        Log.i("meeting_status  :" , String.valueOf(meeting_status));
        
        Log.i("all_day         :" , String.valueOf(all_day));
        
    }
}

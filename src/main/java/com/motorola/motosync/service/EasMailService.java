/*
 * Sends meeting invitations and meeting replies for calendar events through the stored account, in
 * the background. Callers use actionSendMeetingReq or actionSendMeetingResp, which save the
 * caller's context statically, tag the intent with an action and start the service; onStart
 * dispatches on that action and then stops itself. Both paths read the event id from the intent's
 * data URI, build a Meeting from iCalendar text, check that the stored account is valid and send
 * through Meeting.send. Failures and an invalid account raise one shared error notification, which
 * later attempts clear before sending.
 */
package com.motorola.motosync.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.motorola.calendar.R;
import com.motorola.calendar.vcalendar.VCalManager;
import com.motorola.email.mail.Address;
import com.motorola.email.mail.Meeting;
import com.motorola.motosync.engine.accountmgr.Account;
import com.motorola.motosync.engine.accountmgr.AccountManager;

import java.util.ArrayList;

/**
 * Background service invoked as events of interest occur within Exchange 
 * Connector application. 
 * 
 *         
 */
public class EasMailService extends Service {
    public static final String UNREAD_ITEM_COUNT = "unread_count";
    public static final String NEW_ITEM_COUNT = "new_count";
    public static final String NEW_ITEM_TYPE = "type";
    /**
     * Action of the intent launched when the user taps the error notification.
     */
    private static final String ACTION_NOTIRY_EDIT_EXCHANGE_ACCOUNT = "com.motorola.motosync.setting.EASSyncSettings";
    /**
     * A single fixed id, so a new error replaces the one shown and cancelMeetingErrorNotification
     * removes it.
     */
    private static final int MEETING_ERROR_NOTIFICATION_ID = 1111;
    
    /**
     * Set only by the two action helpers and passed to VCalManager when the event is read; it is
     * static so the service instance can reach the caller's context.
     */
    private static Context mContext = null;
    private int mStartId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sends a meeting request or a meeting response, depending on the intent action,
     * and stops the service afterwards.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        // A failure in super.onStart is only logged, and mStartId then keeps its earlier value.
        try {
            super.onStart(intent, startId);
            mStartId = startId;
        } catch (Exception e) {
            Log.e("EasMailService", "onStart got a null intent");
        }

        if (intent == null) {
            return;
        }

        if ("com.motorola.motosync.service.SEND_MEETING_REQ".equals(intent.getAction())) {
            sendMeetingReq (intent);
            // stopSelf with the start id stops the service only if no newer start request has
            // arrived since.
            stopSelf(mStartId);
        } else if ("com.motorola.motosync.service.SEND_MEETING_RESP".equals(intent.getAction())) {
        	sendMeetingResp (intent);
        	stopSelf(mStartId);
        }   
    }

    /**
     * Overwrites the intent's component and action; the data URI and extras set by the caller pass
     * through unchanged.
     */
    public static void actionSendMeetingReq(Context context, Intent intent) {
        mContext = context;
        intent.setClass(context, EasMailService.class);
        intent.setAction("com.motorola.motosync.service.SEND_MEETING_REQ");
        context.startService(intent);
    }

    public static void actionSendMeetingResp(Context context, Intent intent) {
        mContext = context;
        intent.setClass(context, EasMailService.class);
        intent.setAction("com.motorola.motosync.service.SEND_MEETING_RESP");
        context.startService(intent);
    }

    private void populateMeetingForSend(final Meeting meeting, int requestType) {
        // Request types other than these three leave the meeting's method and summary unchanged.
        switch(requestType) {
            case Meeting.CalendarDefinitions.REQUEST_SEND:
                meeting.setMethod("REQUEST");
                break;
                
            case Meeting.CalendarDefinitions.REQUEST_UPDATE:
                {
                    String prefix = getString(R.string.meeting_subject_prefix_updated);
                    // Example: with prefix P and summary Review, the new summary is P Review.
                    meeting.setSummary(prefix + " " + meeting.getsummary());   
                }
                
                meeting.setMethod("REQUEST");
                break;
                
            case Meeting.CalendarDefinitions.REQUEST_CANCEL:
                {
                    String prefix = getString(R.string.meeting_subject_prefix_canceled);
                    meeting.setSummary(prefix + " " + meeting.getsummary());
                }
                
                meeting.setMethod("CANCEL");
                break;
        }
    } 

    private void populateMeetingForResponse(final Meeting meeting, int responseType, String emailAddress,
    										int commentType, String comments) {
    	
    	 // An unknown response type keeps an empty status, which is still stored and prefixed to
    	 // the summary.
    	 String actionType = "";        
         switch(responseType) {
             case Meeting.CalendarDefinitions.RESPONSE_ACCEPT:
            	 actionType = "ACCEPTED";
            	 break;
            	 
             case Meeting.CalendarDefinitions.RESPONSE_DECLINE:
            	 actionType = "DECLINED";
            	 break;
            	 
             case Meeting.CalendarDefinitions.RESPONSE_TENTATIVE:
            	 actionType = "TENTATIVE";
            	 break;
         }
         
         meeting.setPartStat(actionType, emailAddress);
         meeting.setResponseComment(comments);
         // Example: RESPONSE_ACCEPT on summary Review gives ACCEPTED: Review.
         meeting.setSummary(actionType + ": " + meeting.getsummary());
    } 

    
    /**
     * actionType 0 names a request in the message and 1 a response; any other value leaves the
     * name empty.
     */
    private void notifyMeetingError(int actionType) {
        String actionName;
        
        switch (actionType) {
            case 0:
                actionName = getString(R.string.notification_meeting_action_req);
                break;
            case 1:
                actionName = getString(R.string.notification_meeting_action_resp);
                break;
            default:
                actionName = "";
                break;
        }
        
        Intent i = new Intent(ACTION_NOTIRY_EDIT_EXCHANGE_ACCOUNT);
        PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);

        NotificationManager notifMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notif = new Notification(R.drawable.alert_dialog_icon,
                getString(R.string.notification_send_meeting_error), System.currentTimeMillis());
        notif.setLatestEventInfo(this, getString(R.string.notification_send_meeting_error),
                getString(R.string.notification_send_meeting_error_fmt, actionName), pi);
        notif.defaults = Notification.DEFAULT_LIGHTS;
        
        notifMgr.notify(MEETING_ERROR_NOTIFICATION_ID, notif);
    }

    private void cancelMeetingErrorNotification(int notification_id) {
        NotificationManager notifMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notifMgr.cancel(notification_id);
    }

    private void sendMeetingReq (Intent intent) {
        try {
			Uri eventUriReceived = intent.getData();
			// The data URI is decoded and parsed again before use, so any percent-escapes in it
			// are resolved first.
			String uriPath = Uri.decode(eventUriReceived.toString());
			Uri eventUri = Uri.parse(uriPath);
			int slashIndex = eventUri.getSchemeSpecificPart().lastIndexOf("/"); 
			int eventId = Integer.parseInt(eventUri.getSchemeSpecificPart().substring(slashIndex + 1));
			// A missing request type reads as 0.
			int requestType = intent.getIntExtra("android.custom.intent.action.REQUEST_TYPE", 0);
			
			// this is the ics attachment possibly modified by user
			// we will use it directly to send out the request
			String iCalText;
			
			// A cancel carries its iCalendar text in the intent, while the other types read the
			// event itself through VCalManager.
			if(requestType == Meeting.CalendarDefinitions.REQUEST_CANCEL) {
			    iCalText = intent.getStringExtra("android.custom.intent.action.ICALENDAR");
			} else {
				VCalManager viewer = new VCalManager (mContext , eventUri);
				iCalText = viewer.getData();
			}
			
			Meeting meeting = new Meeting(0);
			Boolean ret = meeting.fromICalText(iCalText);
			// A parse failure is only logged; no notification is raised and nothing is sent.
			if (ret == false) {
				Log.e ("ExCal", "meeting.fromICalText returned false");
			} else {
				populateMeetingForSend (meeting, requestType);
				
				// Clears any earlier error before this attempt, so only a new failure shows.
				cancelMeetingErrorNotification(MEETING_ERROR_NOTIFICATION_ID);
				
				Account account = new Account();
		        
				AccountManager.GetInstance().GetAccount(account);
		        if (!account.IsSettingValid()) {
		            Log.e ("ExCalendar", "no eas account found when trying to send meeting request");
		        	notifyMeetingError(0);
		        } else {
		        	Address from = new Address(account.email_address, account.user);
		            
		        	Address[] requiredAttendees = meeting.getRequiredAttendees();
		    		Address[] optionalAttendees = meeting.getOptionalAttendees();

		    		ArrayList<Address> allAttendeeList = new ArrayList<Address>();
		    		// Required attendees come first, then optional ones, each group in the order
		    		// the meeting returns it.
		    		for (Address oneAttendee : requiredAttendees) {
		    			allAttendeeList.add(oneAttendee);
		    		}
		    		for (Address oneAttendee : optionalAttendees) {
		    			allAttendeeList.add(oneAttendee);
		    		}
		    		
		            Address[] to = allAttendeeList.toArray(new Address []{});
		            
		            // The request goes out with an empty comment.
		            meeting.send(getApplication(), account, eventId, from, to, "");
		        }
		    }
		} catch(Exception e) {
		    // Any exception along the way, such as a missing data URI or an event that cannot be
		    // read, shows the request variant of the error notification.
		    e.printStackTrace();
		    notifyMeetingError(0);
		}
	}

    private void sendMeetingResp(Intent intent) {
        try {
            Uri eventUriReceived = intent.getData();
            // Unlike the request path, the id is taken from the URI before it is decoded.
            int slashIndex = eventUriReceived.getSchemeSpecificPart().lastIndexOf("/"); 
            int eventId = Integer.parseInt(eventUriReceived.getSchemeSpecificPart().substring(slashIndex + 1));
            // Missing response and comment types both read as 0.
            int responseType = intent.getIntExtra("android.custom.intent.action.RESPONSE_TYPE", 0);
            int commentType = intent.getIntExtra("android.custom.intent.action.RESPONSE_COMMENT_TYPE", 0);
            
            String uriPath = Uri.decode(eventUriReceived.toString());
            Uri eventUri = Uri.parse(uriPath);
            VCalManager viewer = new VCalManager (mContext, eventUri);
            String iCalText = viewer.getData();
            
            Log.d("ExCal", "EasMailService::sendMeetingResp(), iCalText:" + iCalText);
            
            Meeting meeting = new Meeting(0);
            Boolean ret = Boolean.valueOf(meeting.fromICalText(iCalText));
    
            if (ret == false) {
                Log.e ("ExCalendar", "unexpected: meeting.fromICalText returned false!!!");
            } else {        
            /**
             * If user decline a decline original message,
             * the local storage local event should be deleted
             * 1. Find original from ExCalendarProvider
             * 2. If no original, we should delete the instance events
             */
            if (Meeting.CalendarDefinitions.RESPONSE_DECLINE == responseType) {
                final String[] PROJECTION = new String[] {
                    "originalEvent",
                };
                final Uri CONTENT_URI = Uri.parse("content://calendarEx/events");
                
                ContentResolver contentResolver = getContentResolver();
                Cursor cursor = contentResolver.query(CONTENT_URI, PROJECTION,
                "Events._id=?", new String[] { Integer.toString(eventId) }, null);
                // Only an event found exactly once with an empty or null originalEvent is deleted;
                // one that has an originalEvent value is kept. The deletion happens before the
                // account check, so it stands even if no reply is sent.
                if ( cursor != null && cursor.getCount() == 1 ) {
                    cursor.moveToFirst();
                    String strOriginalEvent = cursor.getString(0);
                    if (strOriginalEvent == null || strOriginalEvent.length() == 0) {
                        Log.e ("ExCalendar", "This is not a decline meeting instance, delete it");
                        removeEvent (eventId);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            
            Account account = new Account();
            AccountManager.GetInstance().GetAccount(account);
            if (!account.IsSettingValid()) {
                Log.e ("ExCalendar", "no eas account found when trying to send meeting request");
                notifyMeetingError(1);
            } else {
                String comments = "";
                
                // When commentType is RESPONSE_COMMENT_NONE this whole block is skipped: no reply
                // is sent and no notification is cleared or raised.
                if (commentType != Meeting.CalendarDefinitions.RESPONSE_COMMENT_NONE) {
                    // The default type sends an empty comment, and any other unlisted comment type
                    // also leaves it empty.
                    if (commentType == Meeting.CalendarDefinitions.RESPONSE_COMMENT_DEFAULT) {
                        comments = "";
                    } else if (commentType == Meeting.CalendarDefinitions.RESPONSE_COMMENT_CUSTOM) {
                        comments = intent.getStringExtra ("android.custom.intent.action.MEETING_COMMENTS");
                    }
                    
                    cancelMeetingErrorNotification(MEETING_ERROR_NOTIFICATION_ID);
                    
                    // Only the custom path can yield null, when its extra is absent; the reply is
                    // then dropped after logging.
                    if (comments == null) {
                        Log.e ("ExCal", "unexpected: some values are null!!!");
                    } else {
                        populateMeetingForResponse (meeting, responseType, account.email_address, commentType, comments);
                        
                        Address from = new Address(account.email_address, account.user);
                        Address[] to = new Address[1];
                        // The reply goes to the organizer alone, carrying the comment just stored
                        // on the meeting.
                        to[0] = meeting.getOrganizer();
                        meeting.send(getApplication(), account, eventId, from, to, meeting.getResponseComment());
                    }
                }
            }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure shows the response variant of the error notification.
            notifyMeetingError(1);
        }
    }
    
    private void removeEvent (int eventId) {
        ContentResolver cr = getContentResolver();
        Uri eventUri = ContentUris.withAppendedId(Uri.parse("content://calendarEx/events"), eventId);
        cr.delete(eventUri, null, null);
    }
}

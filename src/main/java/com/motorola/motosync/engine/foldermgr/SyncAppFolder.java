package com.motorola.motosync.engine.foldermgr;

/**
 * Per-folder sync settings and server identity. The code values are defined in the nested
 * interfaces below.
 */
public class SyncAppFolder {// real folder data
    // sync support
    public String sync_key;
    /**
     * For calendar folders this comes from the account's calendar sync setting.
     */
    public boolean sync_able;
    /** sync time filter, see TIME_FILTER_T */
    public int time_filter;
    public int body_truncation; // 0 ~ 9, see BODY_TRUNCATION_T
    public int client_sync_size;
    public int server_sync_size;

    /** sync conflict strategy below:
     * 0: Client win
     * 1: Server win (Default)
     */
    public int sync_conflict_stratege;

    /** this folder's app data folder type, which define in below list 
        for example, message app:
        EAS_FOLDER_TYPE_T.USER_Generic    
            EAS_FOLDER_TYPE_T.DFLT_Inbox      
            EAS_FOLDER_TYPE_T.DFLT_Drafts     
            EAS_FOLDER_TYPE_T.DFLT_Deleted    
            EAS_FOLDER_TYPE_T.DFLT_Sent       
            EAS_FOLDER_TYPE_T.DFLT_Outbox    
            EAS_FOLDER_TYPE_T.DFLT_Journal    
            EAS_FOLDER_TYPE_T.USER_Mail       
            EAS_FOLDER_TYPE_T.USER_Journal
     */
    public int folder_type;

    /** body type for folder */
    public int body_type;

    /** server folder id 
       To support servers where folder id is not a numeric value, 
       server_id of current root is defined as a string reference.
    */
    public String server_id;

    /** 
         server_parent_id of current root folder; if parent_id = 0, it is root.
    */
    public String server_parent_id;

    /** local folder id, unique identifier in local phone(cache folder) id < 0 */
    public int local_folder_id;

    /** this folder info's display name in screen */
    public String display_name;
    
	/** 
	 * public enum SYNC_WINDOW_SIZE_T
	         Window Size
    */
    public interface SYNC_WINDOW_SIZE_T {
        /**
         * Client and server windows are paired per data type, and each server window is twice its
         * client window.
         */
        int WINDOW_CLIENT_EMAIL     = 50;
        int WINDOW_SERVER_EMAIL     = 100;
        
        int WINDOW_CLIENT_CALENDAR  = 15;
        int WINDOW_SERVER_CALENDAR  = 30;
        
        int WINDOW_CLIENT_CONTACT   = 15;
        int WINDOW_SERVER_CONTACT   = 30;
        
        int WINDOW_CLIENT_TASK      = 15;
        int WINDOW_SERVER_TASK      = 30;
    }

    /**
     * public enum TRUNCATION_T
            Body Truncation
    */
    public interface BODY_TRUNCATION_T {
        /**
         * Codes 0 to 9 are translated by BaseFolder.getTruncationSize. TRUNCATION_ALL becomes size
         * 0 and TRUNCATION_NONE becomes -1.
         */
        int TRUNCATION_ALL = 0;
        int TRUNCATION_512 = 1;
        int TRUNCATION_1024 = 2;
        int TRUNCATION_2048 = 3;
        int TRUNCATION_5012 = 4;
        int TRUNCATION_10240 = 5;
        int TRUNCATION_20480 = 6;
        int TRUNCATION_51200 = 7;
        int TRUNCATION_102400 = 8;
        int TRUNCATION_NONE = 9;

        /**
         * The defaults reuse codes: email 5 is the 10240 code, and calendar, contact and task 3 is
         * the 2048 code.
         */
        int TRUNCATION_EMAIL_DEFAULT = 5;
        int TRUNCATION_CALENDAR_DEFAULT = 3;
        int TRUNCATION_CONTACT_DEFAULT = 3;
        int TRUNCATION_TASK_DEFAULT = 3;
    }
    
    /**
     * public enum TIME_FILTER_T
            Time Filter
    */
    public interface TIME_FILTER_T {
        //Tasks
        int FILTER_T_INCOMP = 8;

        //Calendar & Reminder filter
        int FILTER_C_3MONTH = 6;
        int FILTER_C_6MONTH = 7;

        //Email filter for DateReceived
        int FILTER_E_1DAY = 1;
        int FILTER_E_3DAY = 2;
        int FILTER_E_1WEEK = 3;

        //No filter
        int FILTER_ECT_NONE = 0;
        
        //Calendar filter keeps the first major designed number
        int FILTER_EC_2WEEK = 4;
        int FILTER_EC_1MONTH = 5;
        
        /**
         * The codes are not ordered by length. The defaults alias them: tasks 0 (none), email 4
         * (two weeks), calendar 5 (one month).
         */
        int FILTER_TASK_DEFAULT = FILTER_ECT_NONE;
        int FILTER_EMAIL_DEFAULT = FILTER_EC_2WEEK;
        int FILTER_CALENDAR_DEFAULT = FILTER_EC_1MONTH;
    }

	/*public enum CONFLICT_STRATEGY_T*/
	public interface CONFLICT_STRATEGY_T {
	    int CONFLICT_CLIENT_WIN = 0;
	    int CONFLICT_SERVER_WIN = 1;
	    
	    /**
	     * Every default equals CONFLICT_SERVER_WIN.
	     */
	    int CONFLICT_TASK_DEFAULT = 1;
	    int CONFLICT_EMAIL_DEFAULT = 1;
	    int CONFLICT_CALENDAR_DEFAULT = 1;
	    int CONFLICT_CONTACT_DEFAULT = 1;	    
	}

	/**
	 * public enum BODY_TYPE_T
            Store body type
    */
	public interface BODY_TYPE_T {
	    /**
	     * Codes start at 1, so a body_type of 0 is not one of these types.
	     */
	    int BODY_TYPE_PLAIN  = 1;
	    int BODY_TYPE_HTML   = 2;
	    int BODY_TYPE_RTF    = 3;
	    int BODY_TYPE_MIME   = 4;
	}	
}

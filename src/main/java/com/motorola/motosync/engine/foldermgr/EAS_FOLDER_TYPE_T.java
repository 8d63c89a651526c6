/*
 * Integer codes for folder types, and a mapping from a folder type to the app-type code used to
 * pick the app that handles it.
 */
package com.motorola.motosync.engine.foldermgr;

public class EAS_FOLDER_TYPE_T {
// Generic types
public static final int USER_Generic    = 1; 
// Default types
public static final int DFLT_Inbox      = 2;
public static final int DFLT_Drafts     = 3;
public static final int DFLT_Deleted    = 4;
public static final int DFLT_Sent       = 5;
public static final int DFLT_Outbox     = 6;
public static final int DFLT_Tasks      = 7;
public static final int DFLT_Calendar   = 8;
public static final int DFLT_Contacts   = 9;
public static final int DFLT_Notes      = 10;
public static final int DFLT_Journal    = 11;
// User types
public static final int USER_Mail       = 12;
public static final int USER_Calendar   = 13;
public static final int USER_Contacts   = 14;
public static final int USER_Tasks      = 15;
public static final int USER_Journal    = 16;
public static final int USER_Notes      = 17;
public static final int USER_Unkown     = 18;
// Virtual types for MOTOSYNC
public static final int DFLT_Virtual    = 100;
public static final int DFLT_Root       = 101;
public static final int DFLT_SEARCH       = 102;
public static final int DFLT_SEARCH_ITEM       = 103;

	/**
	 * Groups folder types by app. Mail-like and journal types give 2, tasks 3, calendar 1 and
	 * contacts 0. Types with no case give 4; for example DFLT_Notes (10), USER_Notes (17) and
	 * USER_Unkown (18) all give 4.
	 */
	public static int GetAppTypeFromFolderType(int folderType) {
		switch (folderType) {
		case USER_Generic:
		case DFLT_Inbox:
		case DFLT_Drafts:
		case DFLT_Deleted:
		case DFLT_Sent:
		case DFLT_Outbox:
		case DFLT_Journal:
		case USER_Mail:
		case USER_Journal:
			// message app
			return 2;
		case DFLT_Tasks:
		case USER_Tasks:
			// task app
			return 3;
		case DFLT_Calendar:
		case USER_Calendar:
			// calendar app
			return 1;
		case DFLT_Contacts:
		case USER_Contacts:
			// contact app
			return 0;
		}
		
		// no matching app
		return 4;
	}
}

/*
 * Integer sync outcome codes: 1 for success, named failure kinds numbered 2 through 12, and 99 for
 * FAIL_UNKNOWN. FAIL_MISMATCH_PROTOCOL_VER holds 2 although it is declared after the others.
 */
package com.motorola.motosync.engine.protocol.sync.normalsync.framework;

public interface SYNC_RESULT_STATUS_T
{
   public static final int SYNC_SUCCESS = 1;

   public static final int FAIL_INVALID_SYNC_KEY = 3;
   public static final int FAIL_PROTOCOL_ERROR = 4;
   public static final int FAIL_SERVER_ERROR = 5;
   public static final int FAIL_ERROR_CLIENT_SERVER_COVERSION = 6;
   public static final int FAIL_CONFLICT_MATCHING_OBJECT = 7;
   public static final int FAIL_OBJECT_NOT_FOUND = 8;
   public static final int FAIL_ACCOUNT_OUT_OF_DISK = 9;
   public static final int FAIL_SETTING_NOTIFICATION_GUID = 10;
   public static final int FAIL_NOT_PROVISIONED = 11;
   public static final int FAIL_FOLDER_HIERARCHY_CHANGED = 12;
   public static final int FAIL_MISMATCH_PROTOCOL_VER = 2;
   public static final int FAIL_UNKNOWN = 99;
}

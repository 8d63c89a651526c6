/*
 * Packs a session type and a session result into one int status and unpacks it again, with the
 * type in the low 16 bits and the result in the high 16 bits. The result itself splits into a
 * major part in its low byte and a minor part in the next byte, so every EAS_SESSION_ERROR_*
 * constant has major value 4, EAS_SESSION_FAILED. Nested interfaces hold the type and status
 * constants, which are statically imported at the top so the switch cases can name them bare. Two
 * static methods turn a type or a result into a display name.
 */
package com.motorola.motosync.engine.sessionmgr;

import static com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS.EAS_SESSION_STATUS_TYPE.*;
import static com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS.EAS_SESSION_TYPE.*;

public class EAS_SESSION_STATUS
{
   private int mSessionType;
   private int mSessionResult;
   private int mSessionStatus;

   /**
    * Masks the low 16 bits and casts to short, so a type with bit 15 set comes back negative; for
    * example, 0x00010008 gives 8.
    */
   public static final int getSessionType(int sessionStatus)
   {
      return (short)(sessionStatus & 0xffff);
   }
   /**
    * Keeps the high 16 bits, shifts them down and casts to short; for example, 0x04040008 gives
    * 0x0404. A result of 0x8000 or more comes back negative because of the arithmetic shift and
    * the cast.
    */
   public static final int getSessionResult(int sessionStatus)
   {
      return (short)((sessionStatus & 0xffff0000)>> 16);
   }
   /**
    * Low byte of a result; for example, 0x0404 gives 4, EAS_SESSION_FAILED.
    */
   public static final int getMajorResult(int sessionResult)
   {
      return (short)(sessionResult & 0xff);
   }
   /**
    * Second byte of a result; for example, 0x0404 gives 4 and 0x0304 gives 3.
    */
   public static final int getMinorResult(int sessionResult)
   {
      return (short)((sessionResult & 0xff00)>>8);
   }
   
   /**
    * Inverse of getSessionType and getSessionResult. Type bits above 16 are dropped, and only the
    * low 16 bits of the result survive the shift. For example, type 8 and result 1 give
    * 0x00010008.
    */
   public static final int makeSessionStatus(int sessionType, int sessionResult)
   {
      return (sessionResult << 16) | (sessionType & 0xffff);
   }
   
   /**
    * Builds the result from its major and minor parts, then packs it like the two-argument form
    * but without masking the type. For example, (8, 4, 4) gives result 0x0404 and status
    * 0x04040008, the same as makeSessionStatus(8, EAS_SESSION_ERROR_SSL_ERROR).
    */
   public static final int makeSessionStatus(int sessionType, int sessionMainResult, int sessionDetailResult)
   {
      int sessionResult = sessionMainResult|(sessionDetailResult << 8);
      return (sessionResult << 16) | sessionType;
   }


   /**
    * Packs the pair the same way as makeSessionStatus, except that the type is not masked to 16
    * bits.
    */
   public EAS_SESSION_STATUS(int sessionType, int sessionStatus)
   {
      mSessionType = sessionType;
      mSessionResult = sessionStatus;
      mSessionStatus = (mSessionResult << 16) | mSessionType;
   }
   /**
    * Expects the bare type, such as the output of getSessionType, not a packed status.
    * EAS_SESSION_GENERAL, EAS_SESSION_UNKNOWN and any other value without a case give a single
    * space.
    */
   public static String SessionType2String(int type)
   {
      String typeName = " ";

      switch (type)
      {
         case EAS_SESSION_OPTIONS:
            typeName = "Options";
            break;

         case EAS_SESSION_FOLDER_HIERARCHY:
            typeName = "FolderHierarchy";
            break;

         case EAS_SESSION_INITIAL_SYNC:
            typeName = "InitialSync";
            break;

         case EAS_SESSION_GETITEMESTIMATE:
            typeName = "GetItemEstimate";
            break;

         case EAS_SESSION_SYNC_FOLDER:
            typeName = "SyncFolder";
            break;

         case EAS_SESSION_SYNC_CONTACT:
            typeName = "ContactSync";
            break;

         case EAS_SESSION_SYNC_CALENDAR:
            typeName = "CalendarSync";
            break;

         case EAS_SESSION_SYNC_EMAIL:
            typeName = "EmailSync";
            break;

         case EAS_SESSION_SYNC_TASK:
            typeName = "TaskSync";
            break;

         case EAS_SESSION_SEND_MAIL:
            typeName = "SendMail";
            break;

         case EAS_SESSION_FETCH_BODY:
            typeName = "FetchBody";
            break;

         case EAS_SESSION_DOWNLOAD_ATTACHMENT:
            typeName = "DownloadAttachment";
            break;

         case EAS_SESSION_NORMAL_SYNC:
            typeName = "NormalSync";
            break;

         case EAS_SESSION_APP_SYNC:
            typeName = "AppSync";
            break;

         case EAS_SESSION_TEST_CONNECTION:
            typeName = "TestConnection";
            break;

         case EAS_SESSION_GLOBAL_ADDRESS_SEARCH:
            typeName = "GAL";
            break;

         case EAS_SESSION_RESOLVE_RECIPIENTS:
            typeName = "ResolveRecipients";
            break;

         case EAS_SESSION_PROVISION:
            typeName = "Provision";
            break;

         case EAS_SESSION_AUTO_DISCOVER:
            typeName = "AutoDiscover";
            break;

         case EAS_SESSION_FOLDER_CREATE:
            typeName = "FolderCreate";
            break;

         case EAS_SESSION_FOLDER_UPDATE:
            typeName = "FolderUpdate";
            break;

         case EAS_SESSION_FOLDER_DELETE:
            typeName = "FolderDelete";
            break;

         case EAS_SESSION_MEETING_RESPONSE:
            typeName = "MeetingResponse";
            break;

         case EAS_SESSION_MOVEITEMS:
            typeName = "MoveItems";
            break;

         case EAS_SESSION_PING:
            typeName = "Ping";
            break;
         case EAS_SESSION_SETTINGS:
            typeName = "Settings";
            break;
         case EAS_SESSION_CANCEL:
            typeName = "Cancel";
            break;
         case EAS_SESSION_STOP:
            typeName = "Stop";
            break;
         default:
            break;
      }
      return typeName;
   }
   /**
    * Expects the unpacked result from getSessionResult, not a packed status. Values without a
    * case, including EAS_SESSION_ERROR_APP_DISABLE, keep the initial empty string.
    */
   public static String SessionResult2String(int result)
   {
      String resultName = "";

      switch (result)
      {
         case EAS_SESSION_START:
            resultName = "EAS_SESSION_START";
            break;

         case EAS_SESSION_INPROGRESS:
            resultName = "EAS_SESSION_INPROGRESS";
            break;

         case EAS_SESSION_PROGRESS_END:
            resultName = "EAS_SESSION_PROGRESS_END";
            break;

         case EAS_SESSION_SUCCESS:
            resultName = "EAS_SESSION_SUCCESS";
            break;

         case EAS_SESSION_FAILED:
            resultName = "EAS_SESSION_FAILED";
            break;

         case EAS_SESSION_CONFLICT:
            resultName = "EAS_SESSION_CONFLICT";
            break;

         case EAS_SESSION_PENDING:
            resultName = "EAS_SESSION_PENDING";
            break;

         case EAS_SESSION_ALL_COMPLETE:
            resultName = "EAS_SESSION_ALL_COMPLETE";
            break;

         case EAS_SESSION_ERROR_CANCELED:
            resultName = "EAS_SESSION_ERROR_CANCELED";
            break;

         case EAS_SESSION_ERROR_CONNECT_ERROR:
            resultName = "EAS_SESSION_ERROR_CONNECT_ERROR";
            break;

         case EAS_SESSION_ERROR_STORAGE_FULL:
            resultName = "EAS_SESSION_ERROR_STORAGE_FULL";
            break;

         case EAS_SESSION_ERROR_SERVER_INTERNAL:
            resultName = "EAS_SESSION_ERROR_SERVER_INTERNAL";
            break;

         case EAS_SESSION_ERROR_SSL_ERROR:
            resultName = "EAS_SESSION_ERROR_SSL_ERROR";
            break;

         case EAS_SESSION_ERROR_AUTHENTICATION_ERROR:
            resultName = "EAS_SESSION_ERROR_AUTHENTICATION_ERROR";
            break;

         case EAS_SESSION_ERROR_FOLDER_KEY_INVALID:
            resultName = "EAS_SESSION_ERROR_FOLDER_KEY_INVALID";
            break;

         case EAS_SESSION_ERROR_SYNC_KEY_INVALID:
            resultName = "EAS_SESSION_ERROR_SYNC_KEY_INVALID";
            break;

         case EAS_SESSION_ERROR_ORIGINAL_RECORD_REMOVED:
            resultName = "EAS_SESSION_ERROR_ORIGINAL_RECORD_REMOVED";
            break;
         default:
            break;
      }

      return resultName;
   }
   /**
    * Values 0 to 7 are plain progress and outcome states. Each error value puts 4 (FAILED) in the
    * low byte and a distinct minor code in the high byte.
    */
   public interface EAS_SESSION_STATUS_TYPE
   {
      public static final int EAS_SESSION_START = 0;
      public static final int EAS_SESSION_INPROGRESS = 1;
      public static final int EAS_SESSION_PROGRESS_END = 2;
      public static final int EAS_SESSION_SUCCESS = 3;
      public static final int EAS_SESSION_FAILED = 4;
      public static final int EAS_SESSION_CONFLICT = 5;
      public static final int EAS_SESSION_PENDING = 6;
      public static final int EAS_SESSION_ALL_COMPLETE = 7;
      public static final int EAS_SESSION_ERROR_CANCELED = 0x0104;
      public static final int EAS_SESSION_ERROR_CONNECT_ERROR = 0x0204;
      public static final int EAS_SESSION_ERROR_STORAGE_FULL = 0x0804;
      public static final int EAS_SESSION_ERROR_SERVER_INTERNAL = 0x0A04;
      public static final int EAS_SESSION_ERROR_SSL_ERROR = 0x0404;
      public static final int EAS_SESSION_ERROR_AUTHENTICATION_ERROR = 0x0304;
      public static final int EAS_SESSION_ERROR_FOLDER_KEY_INVALID = 0x0504;
      public static final int EAS_SESSION_ERROR_SYNC_KEY_INVALID = 0x0604;
      public static final int EAS_SESSION_ERROR_ORIGINAL_RECORD_REMOVED = 0x0704;
      public static final int EAS_SESSION_ERROR_APP_DISABLE = 0x0904;
   }

   public interface EAS_SESSION_ERROR_TYPE
   {
      public static final int EAS_SESSION_ERROR_GENERAL = 0x00;

   }
   // for substate
   public static final int EAS_SESSION_AUTO_DISCOVER_START = EAS_SESSION_AUTO_DISCOVER;
   /**
    * Ready-packed auto-discover statuses. START is the bare type 0x13 because result 0 adds no
    * bits, INPROGRESS is 0x00010013, and AUTHENTICATION_ERROR is 0x03040013.
    */
   public static final int EAS_SESSION_AUTO_DISCOVER_INPROGRESS = (EAS_SESSION_AUTO_DISCOVER |(EAS_SESSION_INPROGRESS << 16));
   public static final int EAS_SESSION_AUTO_DISCOVER_SUCCESS = (EAS_SESSION_AUTO_DISCOVER |(EAS_SESSION_SUCCESS << 16));
   public static final int EAS_SESSION_AUTO_DISCOVER_AUTHENTICATION_ERROR = (EAS_SESSION_AUTO_DISCOVER |(EAS_SESSION_ERROR_AUTHENTICATION_ERROR << 16));
   public static final int EAS_SESSION_AUTO_DISCOVER_FAILED = (EAS_SESSION_AUTO_DISCOVER |(EAS_SESSION_FAILED << 16));
   /**
    * Session types fit in the low 16 bits of a packed status; 0x06 to 0x09 are the per-app sync
    * types that NormalSyncTrans selects.
    */
   public interface EAS_SESSION_TYPE
   {
      public static final int EAS_SESSION_GENERAL = 0x00;
      public static final int EAS_SESSION_OPTIONS = 0x01;
      public static final int EAS_SESSION_FOLDER_HIERARCHY = 0x02;
      public static final int EAS_SESSION_INITIAL_SYNC = 0x03;
      public static final int EAS_SESSION_GETITEMESTIMATE = 0x04;
      public static final int EAS_SESSION_SYNC_FOLDER = 0x05;
      public static final int EAS_SESSION_SYNC_CONTACT = 0x06;
      public static final int EAS_SESSION_SYNC_CALENDAR = 0x07;
      public static final int EAS_SESSION_SYNC_EMAIL = 0x08;
      public static final int EAS_SESSION_SYNC_TASK = 0x09;
      public static final int EAS_SESSION_SEND_MAIL = 0x0a;
      public static final int EAS_SESSION_FETCH_BODY = 0x0b;
      public static final int EAS_SESSION_DOWNLOAD_ATTACHMENT = 0x0c;
      public static final int EAS_SESSION_NORMAL_SYNC = 0x0d;
      public static final int EAS_SESSION_APP_SYNC = 0x0e;
      public static final int EAS_SESSION_TEST_CONNECTION = 0x0f;
      public static final int EAS_SESSION_GLOBAL_ADDRESS_SEARCH = 0x10;
      public static final int EAS_SESSION_RESOLVE_RECIPIENTS = 0x11;
      public static final int EAS_SESSION_PROVISION = 0x12;
      public static final int EAS_SESSION_AUTO_DISCOVER = 0x13;
      public static final int EAS_SESSION_FOLDER_CREATE = 0x14;
      public static final int EAS_SESSION_FOLDER_UPDATE = 0x15;
      public static final int EAS_SESSION_FOLDER_DELETE = 0x16;
      public static final int EAS_SESSION_MEETING_RESPONSE = 0X17;
      public static final int EAS_SESSION_MOVEITEMS = 0X18; 
      public static final int EAS_SESSION_PING = 0X19; 
      public static final int EAS_SESSION_SETTINGS = 0X1A;
      public static final int EAS_SESSION_CANCEL = 0X1B;
      public static final int EAS_SESSION_STOP = 0X1C;
      public static final int EAS_SESSION_UNKNOWN = 0X1D;
   }
}

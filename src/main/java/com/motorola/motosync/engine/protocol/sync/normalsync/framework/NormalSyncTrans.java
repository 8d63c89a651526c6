/*
 * Runs one sync transaction over every eligible folder of one app, or over one chosen folder,
 * driving one conversation per folder. A constructor picks the app, builds its request generator
 * and a NormalSyncRespHandler, and maps the app type to a session type. DoTransaction then
 * brackets the folder loop with the app's StartSync and EndSync. SyncFolderNeeded filters the
 * shared folder list from FolderInfoManager and loads each candidate's waiting client changes, and
 * each chosen folder is stored in the SessionContext before LaunchConversation runs. LogStartSync
 * and LogEndSync send start and end events through the context's event handler and write the
 * EasLogger record.
 */
package com.motorola.motosync.engine.protocol.sync.normalsync.framework;

import android.util.Log;

import com.motorola.motosync.engine.changemgr.ChangeManager;
import com.motorola.motosync.engine.foldermgr.BaseFolder;
import com.motorola.motosync.engine.foldermgr.FolderInfoManager;
import com.motorola.motosync.engine.foldermgr.SyncAppFolder;
import com.motorola.motosync.engine.logger.EasLogger;
import com.motorola.motosync.engine.protocol.framework.EasTransaction;
import com.motorola.motosync.engine.protocol.framework.SyncResult;
import com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS;
import com.motorola.motosync.engine.sessionmgr.EasSessionEvent;
import com.motorola.motosync.engine.sessionmgr.SessionContext;
import com.motorola.motosync.engine.syncableapp.framework.SyncableApp;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * NormalSyncTrans to sync the folders of one application, or one single folder.
 * 
 */
public class NormalSyncTrans extends EasTransaction
{

   private static final String TAG = "NormalSyncTrans";
   private SyncableApp         m_syncableApp;
   private SyncAppFolder       m_syncableFolder;
 
   /**
    * Leaves m_syncableFolder null, which makes SyncFolderNeeded select folders by app type. With a
    * null app nothing else is set, and app types outside 0..3 leave m_transactionType unassigned
    * by this constructor.
    */
   public NormalSyncTrans(SyncableApp app)
   {
      m_syncableApp = app;
      m_syncableFolder = null;
      if(m_syncableApp != null){
         m_requestGenerator = m_syncableApp.CreateAppNormalSyncReqGenerator();
         
         m_responseHandler  = new NormalSyncRespHandler();
         m_transDescription = "Syncing " + m_syncableApp.GetAppClass() + " Folders";
         // app type 0..3 (contact, calendar, email, task) maps to transaction type 6..9
         switch (m_syncableApp.GetAppType())
         {
            case 0:
               m_transactionType = EAS_SESSION_STATUS.EAS_SESSION_TYPE.EAS_SESSION_SYNC_CONTACT;
               break;
            case 1:
               m_transactionType = EAS_SESSION_STATUS.EAS_SESSION_TYPE.EAS_SESSION_SYNC_CALENDAR;
               break;
            case 2:
               m_transactionType = EAS_SESSION_STATUS.EAS_SESSION_TYPE.EAS_SESSION_SYNC_EMAIL;
               break;
            case 3:
               m_transactionType = EAS_SESSION_STATUS.EAS_SESSION_TYPE.EAS_SESSION_SYNC_TASK;
               break;
         }
      }
   }
   
   /**
    * Finds the folder's app by scanning the FolderInfoManager list for the first entry with the
    * same local_folder_id, and builds the description from that entry's display_name. If no entry
    * matches, m_syncableApp stays null and no generator, handler or transaction type is set here.
    */
   public NormalSyncTrans(SyncAppFolder folder)
   {
      m_syncableFolder = folder;
      FolderInfoManager folderMgr = FolderInfoManager.GetInstance();
      LinkedList<BaseFolder> lstFolderInfo = folderMgr.GetFolderList();
      
      Iterator<BaseFolder> iterator = lstFolderInfo.iterator();
      while (iterator.hasNext()){
         BaseFolder item = iterator.next();
         if(item.local_folder_id == m_syncableFolder.local_folder_id){
            m_syncableApp = item.sync_app;
            m_transDescription = "Syncing " + item.display_name + " Folders";
            break;
         }
      }
      if(m_syncableApp != null){
         m_requestGenerator = m_syncableApp.CreateAppNormalSyncReqGenerator();
         
         m_responseHandler  = new NormalSyncRespHandler();
         
         // Same app-type to transaction-type mapping as the app constructor; for example, type 2
         // gives EAS_SESSION_SYNC_EMAIL, which is 8.
         switch (m_syncableApp.GetAppType())
         {
            case 0:
               m_transactionType = EAS_SESSION_STATUS.EAS_SESSION_TYPE.EAS_SESSION_SYNC_CONTACT;
               break;
            case 1:
               m_transactionType = EAS_SESSION_STATUS.EAS_SESSION_TYPE.EAS_SESSION_SYNC_CALENDAR;
               break;
            case 2:
               m_transactionType = EAS_SESSION_STATUS.EAS_SESSION_TYPE.EAS_SESSION_SYNC_EMAIL;
               break;
            case 3:
               m_transactionType = EAS_SESSION_STATUS.EAS_SESSION_TYPE.EAS_SESSION_SYNC_TASK;
               break;
         }
      }
   }

   /**
    * Decides whether one folder takes part in this transaction. As a side effect, every folder
    * that passes the checks gets its list_client_changes_all and client_changes_esitmate filled
    * through the ChangeManager, even if the method then returns false.
    */
   private boolean SyncFolderNeeded(BaseFolder pBaseFolder, SessionContext ctx)
   {
      ChangeManager pChangeManager = ctx.m_changeManager;
      // With no single folder chosen, candidates are filtered in this order: matching app type,
      // sync_able, and a sync_key other than "0".
      if( m_syncableFolder == null){
         if(pBaseFolder == null || pBaseFolder.sync_app.GetAppType() != m_syncableApp.GetAppType())
            return false;
         if (!pBaseFolder.sync_able )
         {
            return false;
         }
         if ((pBaseFolder == null) || (pBaseFolder.sync_key.equals("0")))
         {
            return false;
         }

         
         pBaseFolder.client_changes_esitmate = pChangeManager
               .LoadWaitingChangeListByFolder(
                     pBaseFolder, pBaseFolder.list_client_changes_all);
         
         // In app mode a folder is synced only when the server or client estimate is above zero.
         // For example, server 0 and client 3 gives true, and both 0 gives false. The server
         // estimate is taken as already stored on the folder.
         if ((pBaseFolder.server_changes_esitmate > 0)
               || (pBaseFolder.client_changes_esitmate > 0))
         {
            return true;
         }
      }
      else{
         // Single-folder mode matches on local_folder_id instead of app type, then applies the
         // same sync_able and sync_key checks.
         if(pBaseFolder == null || (pBaseFolder.local_folder_id != m_syncableFolder.local_folder_id))
            return false;
         if (!pBaseFolder.sync_able )
         {
            return false;
         }
         if ((pBaseFolder == null) || (pBaseFolder.sync_key.equals("0")))
         {
            return false;
         }

         
         pBaseFolder.client_changes_esitmate = pChangeManager
               .LoadWaitingChangeListByFolder(
                     pBaseFolder, pBaseFolder.list_client_changes_all);
         // Unlike app mode, the chosen folder is synced even when both estimates are zero.
         return true;         
        
      }
      return false;
   }
   
   /**
    * Returns 0 when every needed folder synced and both StartSync and EndSync returned 0. Returns
    * 14 when StartSync or EndSync failed. Otherwise returns the full result of the first
    * conversation whose extracted code was nonzero. Requires m_syncableApp to have been set by the
    * constructor.
    */
   @Override
   public int DoTransaction(SessionContext ctx){ 
      EasLogger logger = new EasLogger();
      
      LogStartSync(logger, ctx);
               
      FolderInfoManager mgrFolderInfo = FolderInfoManager.GetInstance();
      ChangeManager mgrChange = ctx.m_changeManager;
              
      //initialize when start sync
      int syncable_res = m_syncableApp.StartSync();
      // A failed StartSync ends the transaction before any folder is touched, so EndSync is not
      // called on this path.
      if (syncable_res != 0){
         Log.e("NormalSyncTrans", "failed to start sync for app adapter");
         LogEndSync(logger, ctx, 14);
         return 14;
      }
      
      LinkedList<BaseFolder> lstFolderInfo = mgrFolderInfo.GetFolderList();
      
      // The context receives the whole list, not only the folders SyncFolderNeeded will select.
      ctx.setFolderList(lstFolderInfo);

         Iterator<BaseFolder> iterator = lstFolderInfo.iterator();
         while (iterator.hasNext())
         {
            BaseFolder pSyncFolder = iterator.next();
  
            if(SyncFolderNeeded(pSyncFolder, ctx)){
               int result;
               
               // The folder and session type are stored in the context before LaunchConversation,
               // which is given only the context.
               ctx.setFolderToSync(pSyncFolder);
               ctx.syncing_status = m_transactionType;
               ctx.m_easEventHandler.OnEvent(new EasSessionEvent(ctx.m_sessionID, m_transactionType,
                     EAS_SESSION_STATUS.EAS_SESSION_STATUS_TYPE.EAS_SESSION_INPROGRESS, m_transDescription + ": " + pSyncFolder.display_name));
               
               // The ChangeManager's syncing flag is raised only around the conversation and
               // lowered before the result is checked, so it is cleared on failure too.
               mgrChange.SetSyncingStatus(true);
               result = LaunchConversation(ctx);
               mgrChange.SetSyncingStatus(false);
   
               // Only the code extracted by SyncResult decides failure. The first failure stops
               // the loop and skips the remaining folders, and EndSync's own return value is
               // ignored on this path.
               if (SyncResult.GET_SYNC_RESULT_CODE(result) != 0)
               {
                  Log.e("NormalSyncTrans", "result: " + SyncResult.GET_SYNC_RESULT_CODE(result) + " failed to sync folder: "
                        + pSyncFolder.display_name);
                  m_syncableApp.EndSync();
                  LogEndSync(logger, ctx, result);
                  return result;
               }
            }
            
         }

      //end sync for app

      int syncable_res2 = m_syncableApp.EndSync();
      // An EndSync failure after all folders succeeded still turns the whole transaction into 14.
      if (syncable_res2 != 0){
         Log.e("NormalSyncTrans", "failed to end sync for app adapter");
         LogEndSync(logger, ctx, 14);
         return 14;
      }
      LogEndSync(logger, ctx, 0);
      return 0;
            
   }
   
   /**
    * Sends the EAS_SESSION_START event carrying the description, then starts the log record.
    * logRecordType equals m_transactionType for the four sync types and stays 0 for any other
    * type.
    */
   private void LogStartSync(EasLogger logger, SessionContext ctx)
   {
      int logRecordType = 0;
      switch (m_transactionType)
      {
         case EAS_SESSION_STATUS.EAS_SESSION_TYPE.EAS_SESSION_SYNC_CONTACT:
            logRecordType = EAS_SESSION_STATUS.EAS_SESSION_TYPE.EAS_SESSION_SYNC_CONTACT;         
            break;
         case EAS_SESSION_STATUS.EAS_SESSION_TYPE.EAS_SESSION_SYNC_CALENDAR:
            logRecordType = EAS_SESSION_STATUS.EAS_SESSION_TYPE.EAS_SESSION_SYNC_CALENDAR;
            break;
         case EAS_SESSION_STATUS.EAS_SESSION_TYPE.EAS_SESSION_SYNC_EMAIL:
            logRecordType = EAS_SESSION_STATUS.EAS_SESSION_TYPE.EAS_SESSION_SYNC_EMAIL;
            break;
         case EAS_SESSION_STATUS.EAS_SESSION_TYPE.EAS_SESSION_SYNC_TASK:
            logRecordType = EAS_SESSION_STATUS.EAS_SESSION_TYPE.EAS_SESSION_SYNC_TASK;
            break;
      }

      // send UI event
      ctx.m_easEventHandler.OnEvent(new EasSessionEvent(ctx.m_sessionID, m_transactionType,
            EAS_SESSION_STATUS.EAS_SESSION_STATUS_TYPE.EAS_SESSION_START, m_transDescription));

      // write log
      logger.StartSync(logRecordType);
   }

   /**
    * Chooses the log message from the code extracted from result; any code without a case is
    * logged as "Sync Failed". The PROGRESS_END event is sent whatever the result, while EndSync
    * receives the full, unextracted result.
    */
   private void LogEndSync(EasLogger logger, SessionContext ctx, int result)
   {
      String resultMessage;
      switch (SyncResult.GET_SYNC_RESULT_CODE(result))
      {
         case 0:
            resultMessage = "Sync Succeed\n";
            break;
         case 33:
            resultMessage = "Sync Canceled\n";
            break;
         case 30:
            resultMessage = "Sync Connect Error\n";
            break;
         case 31:
            resultMessage = "Sync SSL Error\n";
            break;
         case 32:
            resultMessage = "Sync Authentication Error\n";
            break;
         case 34:
            resultMessage = "Sync FolderKey Error\n";
            break;
         case 35:
            resultMessage = "Sync SyncKey Invalid\n";
            break;
         case 23:
            resultMessage = "Sync Original record removed\n";
            break;
         case 36:
            resultMessage = "Sync storage full\n";
            break;
         default:
            resultMessage = "Sync Failed\n";
            break;
      }

      // send UI event
      ctx.m_easEventHandler.OnEvent(new EasSessionEvent(ctx.m_sessionID, m_transactionType,
            EAS_SESSION_STATUS.EAS_SESSION_STATUS_TYPE.EAS_SESSION_PROGRESS_END, m_transDescription));
      
      // write log
      logger.LogInfo(resultMessage);
      logger.EndSync(result);
      
      // Only a calendar transaction clears calendarNeedLog on the context, on success and failure
      // alike.
      switch (m_transactionType)
      {
         case EAS_SESSION_STATUS.EAS_SESSION_TYPE.EAS_SESSION_SYNC_CALENDAR:
            ctx.calendarNeedLog = false;
            break;            
      }
   }
}

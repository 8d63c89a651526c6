/*
 * Runs the push (Ping) loop: it picks the folders that may be watched, sends Ping requests through
 * the inherited LaunchConversation, and adjusts the heartbeat interval from each outcome until the
 * session must stop. Each round first handles the conversation's result code, then the Ping status
 * read from PushSyncRespHandler, then resets that handler and stores the next interval in the
 * session context for PushSyncReqGenerator. The heartbeat bounds and the current value are static
 * and in seconds, so what one transaction learns carries over to later ones in the process. A
 * change on the server starts a sync for each changed folder and ends the loop.
 */
package com.motorola.motosync.engine.protocol.pushsync;

import android.os.SystemClock;
import android.util.Log;

import com.motorola.motosync.adapter.events.AndroidEasEventHandler;
import com.motorola.motosync.engine.engineapi.EasEngineApi;
import com.motorola.motosync.engine.engineapi.FolderSyncSessionParam;
import com.motorola.motosync.engine.engineapi.SyncFolderSessionParam;
import com.motorola.motosync.engine.foldermgr.BaseFolder;
import com.motorola.motosync.engine.foldermgr.FolderInfoManager;
import com.motorola.motosync.engine.foldermgr.SyncAppFolder;
import com.motorola.motosync.engine.protocol.framework.EasTransaction;
import com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS;
import com.motorola.motosync.engine.sessionmgr.EasSessionEvent;
import com.motorola.motosync.engine.sessionmgr.SessionContext;
import com.motorola.motosync.engine.sessionmgr.SessionManager;
import com.motorola.motosync.service.EasService;

import java.util.LinkedList;

public class PushSyncTrans extends EasTransaction {

    private static final int ONE_MINUTE = 60;
    private static final int ONE_SECOND = 1;
    private static final int ONE_DAY = 24 * 60 * ONE_MINUTE;

    private boolean m_bFailedForTimeout;
    private int m_nSuccessTimes;
    /**
     * The minimum rises when the server rejects a too-short interval, and the maximum falls on
     * timeouts or a too-long rejection; the first ping in a process is sent with 1 second, and
     * later rounds clamp to at least 60.
     */
    private static int m_nMinHeartBeat = ONE_SECOND;
    private static int m_nMaxHeartBeat = ONE_DAY;
    private static int m_nCurrentHeartBeat = ONE_SECOND;

    private static final String TAG = "PushSyncTrans";

    public PushSyncTrans()
    {
        m_requestGenerator = new PushSyncReqGenerator();
        m_responseHandler = new PushSyncRespHandler();
        m_transDescription = "ping session";
        m_transactionType = EAS_SESSION_STATUS.EAS_SESSION_TYPE.EAS_SESSION_PING;

        m_nSuccessTimes = 0;
        m_bFailedForTimeout = false;

    }

    /**
     * Only folders marked sync_able whose sync_key is not the string "0" are watched; the result
     * is a new list, so callers may trim it freely.
     */
    private LinkedList<BaseFolder> getPingFolders()
    {
        LinkedList<BaseFolder>listFolderInfo = new LinkedList<BaseFolder>();

        FolderInfoManager folderInfoMgr = FolderInfoManager.GetInstance();
        LinkedList<BaseFolder> lstFolders = folderInfoMgr.GetFolderList();
        for(BaseFolder oneFolder:lstFolders)
        {
            if (oneFolder.sync_able && !(oneFolder.sync_key.equals("0")))
            {
                listFolderInfo.add(oneFolder);
            }
        }
        return listFolderInfo;
    }

    @Override
    public int DoTransaction(SessionContext ctx) {

        int res = 0;
        boolean bContinue = true;

        long startTime;
        long endTime;
        long timeoutTime;

        ctx.syncing_status = m_transactionType;

        if (ctx.m_easEventHandler != null)
        {
            ctx.m_easEventHandler.OnEvent(new EasSessionEvent(ctx.m_sessionID, m_transactionType, EAS_SESSION_STATUS.EAS_SESSION_STATUS_TYPE.EAS_SESSION_INPROGRESS, m_transDescription));
        }

        PushSyncRespHandler pushSyncRespHandler = (PushSyncRespHandler)m_responseHandler;

        ctx.setPingInterval(m_nCurrentHeartBeat);
        LinkedList<BaseFolder> lstPingFolders = getPingFolders();
        // With nothing to watch, this returns 0 before any request is sent and leaves the stop
        // status untouched.
        if (0 == lstPingFolders.size()) {
            Log.w(TAG, "folder count is 0,stop ping");
            return res;
        }

        ctx.setPingFolderList(lstPingFolders);

        Log.i(TAG, "heart beat interval in next ping command: " + m_nCurrentHeartBeat);

        while (bContinue)
        {
            startTime = SystemClock.uptimeMillis();
            Log.i(TAG, "send ping command on " + startTime);

            // runAwake sits in finally so that it runs even if LaunchConversation throws.
            SessionManager.runAsleep(ctx.m_sessionID, 0L);
            try {
                res = LaunchConversation(ctx);
            } finally {
                SessionManager.runAwake(ctx.m_sessionID);
            }

            switch (res)
            {

                // Logged as a connection error: the session stops and a later ping is scheduled
                // through EasService; 32 and any other unlisted code stop without rescheduling.
                case 30:
                    Log.w(TAG, "meet connection error during ping session,try ping later");
                    ctx.setStopStatus(true);
                    EasService.setLaunchPingAlarm(1);
                    break;

                case 0:
                    break;

                case 37:
                    // The interval is lowered only when the request ran past it, the heartbeat
                    // being in seconds and uptime in milliseconds: at 480 s, a ping lasting
                    // 500,000 ms exceeds 480,000, so current becomes 420 and max drops to 420;
                    // current never goes below 60.
                    Log.w(TAG, "meet connection time out during ping session, reduce interval");
                    endTime = SystemClock.uptimeMillis();
                    Log.i(TAG, "current time: " + endTime);
                    //if ping time more than local HBI value, reduce interval
                    if ((endTime - startTime) > m_nCurrentHeartBeat * 1000)
                    {
                        m_nCurrentHeartBeat -= ONE_MINUTE;
                        if (m_nCurrentHeartBeat < ONE_MINUTE)
                        {
                            m_nCurrentHeartBeat = ONE_MINUTE;
                        }
                        //if max HBI value > current HBI, reset max HBI value
                        if (m_nMaxHeartBeat > m_nCurrentHeartBeat)
                        {
                            m_nMaxHeartBeat = m_nCurrentHeartBeat;
                        }
                    }
                    Log.i(TAG, "heart m_nCurrentHeartBeat: " + m_nCurrentHeartBeat + ", m_nMaxHeartBeat: " + m_nMaxHeartBeat);
                    ctx.setPingInterval(m_nCurrentHeartBeat);
                    break;
                case 32:
                    Log.w(TAG, "meet authentication error during ping session, stop ping");
                    ctx.setStopStatus(true);
                    break;
                default:
                    Log.w(TAG, "meet other error during ping session, stop ping");
                    ctx.setStopStatus(true);
                    break;
            }

            // connection timeout: ping again right away
            if (37 == res)
            {
                // Goes straight to the next ping, skipping the status switch, the handler reset
                // and the bottom clamp; case 37 already stored the interval.
                continue;
            }

            // This break leaves the while loop, not a switch, so the method returns 33.
            if (ctx.getStopStatus())
            {
                Log.i(TAG, "detect this session need close,close it");
                res = 33;
                bContinue = false;
                break;
            }

            switch (pushSyncRespHandler.getRespStatus())
            {
                // Status 0 means the response carried no Status element; the interval drops by 60
                // here and the bottom of the loop lifts it back to 60 if needed, so 300 becomes
                // 240 and 90 becomes 60. Increases are then blocked until more than three
                // no-change replies arrive.
                case PING_RESP_STATUS_T.PING_INIT:
                    //means: no status in response
                    Log.i(TAG, "not get status item, should be timeout");
                    m_bFailedForTimeout = true;
                    m_nSuccessTimes = 0;

                    timeoutTime = SystemClock.uptimeMillis();
                    Log.i(TAG, "current time: " + timeoutTime);

                    //reduce the heart interval by one minute
                    m_nCurrentHeartBeat -= ONE_MINUTE;

                    break;

                case PING_RESP_STATUS_T.PING_NO_CHANGE:
                    Log.i(TAG, "no change on server");
                    m_nSuccessTimes++;
                    // The fourth no-change reply since the last PING_INIT clears the timeout flag,
                    // because only PING_INIT resets the count.
                    if (m_nSuccessTimes > 3)
                    {
                        m_bFailedForTimeout = false;
                    }

                    //only increase interval when no recent timeout
                    if (!m_bFailedForTimeout)
                    {
                        //if current HBI + 1-minute value < max HBI value, increase heart rate by one minute
                        if (m_nCurrentHeartBeat + ONE_MINUTE < m_nMaxHeartBeat)
                        {
                            // The raised value must stay strictly under max: with max 600, 480
                            // grows to 540, but 540 stays where it is.
                            m_nCurrentHeartBeat += ONE_MINUTE;
                        }
                    }
                    Log.i(TAG, "heart m_nCurrentHeartBeat: " + m_nCurrentHeartBeat + ", m_nMaxHeartBeat: " + m_nMaxHeartBeat);
                    // After a no-change reply the folder list is cleared, so later requests carry
                    // only HBI and no Folders element.
                    if (ctx.getPingFolderList().size() > 0)
                    {
                        ctx.setPingFolderList(new LinkedList<BaseFolder>());
                    }
                    break;

                case PING_RESP_STATUS_T.PING_CHANGE_OCCUR:
                {
                    Log.i(TAG, "change happened on server");
                    LinkedList<BaseFolder>changedFolders = pushSyncRespHandler.getChangedFolders();
                    // Each changed folder is looked up again by server id and skipped if it is
                    // gone; a new SyncAppFolder carrying only its local id is handed to a folder
                    // sync, with the same listener set in both branches. The session then stops
                    // and returns 33.
                    for (BaseFolder folder : changedFolders)
                    {
                        SyncAppFolder syncAppFolder = new SyncAppFolder();
                        FolderInfoManager folderMgr = FolderInfoManager.GetInstance();
                        BaseFolder baseFolder = folderMgr.GetFolderByServerId(folder.server_id);
                        if (baseFolder == null) continue;
                        syncAppFolder.local_folder_id = baseFolder.local_folder_id;

                        SyncFolderSessionParam param = new SyncFolderSessionParam(syncAppFolder);
                        if (baseFolder.sync_app.GetAppType() == 2)
                        {
                            param.SetEventListner(AndroidEasEventHandler.GetInstance());
                        }
                        else
                        {
                            param.SetEventListner(AndroidEasEventHandler.GetInstance());
                        }
                        EasEngineApi easEngineApi = EasEngineApi.GetInstance();
                        Log.i(TAG, "sync folder: " + syncAppFolder.local_folder_id);
                        easEngineApi.LaunchSyncFolder(param);
                    }
                    ctx.setStopStatus(true);
                    break;
                }

                case PING_RESP_STATUS_T.PING_ERROR_PARAMETER:
                    {
                        Log.i(TAG, "paramer issue");
                        // Parameter, client and general errors rebuild the folder list from the
                        // current cache and ping again at the same interval.
                        LinkedList<BaseFolder> lstUpdatedFolders = getPingFolders();
                        ctx.setPingFolderList(lstUpdatedFolders);
                        break;
                    }
                case PING_RESP_STATUS_T.PING_ERROR_CLIENT_GENERAL:
                    {
                        Log.i(TAG, "client general issue");
                        LinkedList<BaseFolder> lstUpdatedFolders = getPingFolders();
                        ctx.setPingFolderList(lstUpdatedFolders);
                        break;
                    }
                case PING_RESP_STATUS_T.PING_ERROR_HEARTBEAT_INTERVAL:
                    Log.i(TAG, "heartbeat interval not support by server");
                    Integer serverInterval = pushSyncRespHandler.getHBI();
                    // A server interval above current becomes the new minimum and the current
                    // value; otherwise it becomes the maximum and current falls back to the
                    // minimum. With current 600 and server 480, max becomes 480 and current takes
                    // the minimum, which the bottom clamp lifts to 60 if it is still 1.
                    if (serverInterval > m_nCurrentHeartBeat)
                    {
                        m_nMinHeartBeat = serverInterval;
                        m_nCurrentHeartBeat = serverInterval;
                        Log.i(TAG, "server supported min heartbeat interval: " + serverInterval);
                    }
                    else
                    {
                        m_nMaxHeartBeat = serverInterval;
                        //set current value -> min value
                        m_nCurrentHeartBeat = m_nMinHeartBeat;
                        Log.i(TAG, "server supported max heartbeat interval: " + serverInterval);
                    }

                    // When max has never been lowered and is still ONE_DAY, current is set to one
                    // day, even after the first branch.
                    if (ONE_DAY == m_nMaxHeartBeat)
                    {
                        m_nCurrentHeartBeat = ONE_DAY;
                    }
                    break;

                case PING_RESP_STATUS_T.PING_ERROR_FOLDER_SIZE:
                    {
                        // The watched list is cut to its first MaxFolders entries; if the response
                        // had no MaxFolders, the count is -1 and the list becomes empty.
                        LinkedList<BaseFolder> lstFolders = getPingFolders();
                        Integer svrMaxFolderCount = pushSyncRespHandler.getMaxFoldersCount();
                        Log.i(TAG, "folder count exceed limitation " + svrMaxFolderCount + " > " + lstFolders.size());

                        LinkedList<BaseFolder> lstUpdatedFolders = new LinkedList<BaseFolder>();
                        int nFolderCount = Math.min(svrMaxFolderCount, lstFolders.size());
                        for (int i = 0; i < nFolderCount; i++)
                        {
                            lstUpdatedFolders.add(lstFolders.get(i));
                        }

                        ctx.setPingFolderList(lstUpdatedFolders);
                        break;
                    }
                case PING_RESP_STATUS_T.PING_ERROR_FOLDER_INVALID:
                {
                    Log.i(TAG, "folder invalid");
                    //here, will launch folder sync
                    EasEngineApi easEngineApi = EasEngineApi.GetInstance();
                    // Starts a folder sync and ends the loop through bContinue without setting the
                    // stop status, so res keeps the conversation result instead of 33, after the
                    // interval is stored below.
                    FolderSyncSessionParam param = new FolderSyncSessionParam();
                    param.SetEventListner(AndroidEasEventHandler.GetInstance());
                    easEngineApi.LaunchFolderSync(param);
                    bContinue = false;
                    break;
                }
                case PING_RESP_STATUS_T.PING_ERROR_GENERAL:
                    {
                        Log.i(TAG, "general error");
                        LinkedList<BaseFolder> lstUpdatedFolders = getPingFolders();
                        ctx.setPingFolderList(lstUpdatedFolders);
                        break;
                    }
                default:
                    Log.i(TAG, "should not come to here");
                    break;
            }

            //reset the ping response status to init status
            pushSyncRespHandler.resetStatus();

            // The handler was reset just above because it is reused each round and would otherwise
            // report an old status or old folders next time; a stop set above breaks the loop with
            // 33.
            if (ctx.getStopStatus())
            {
                Log.i(TAG, "detect this session need close,close it");
                res = 33;
                bContinue = false;
                break;
            }

            Log.i(TAG, "heart beat interval in next ping command: " + m_nCurrentHeartBeat);

            // This is the lower floor for every interval change above; the value stored here is
            // what the next request sends.
            if (m_nCurrentHeartBeat < ONE_MINUTE)
            {
                m_nCurrentHeartBeat = ONE_MINUTE;
            }
            ctx.setPingInterval(m_nCurrentHeartBeat);
        }

        return res;
    }
}

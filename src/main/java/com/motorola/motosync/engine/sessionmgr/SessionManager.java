package com.motorola.motosync.engine.sessionmgr;

import static com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS.EAS_SESSION_STATUS_TYPE.*;
import static com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS.EAS_SESSION_TYPE.*;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.motorola.motosync.MotoSyncApp;
import com.motorola.motosync.adapter.events.AndroidEasEventHandler;
import com.motorola.motosync.engine.accountmgr.Account;
import com.motorola.motosync.engine.accountmgr.AccountManager;
import com.motorola.motosync.engine.engineapi.AutodiscoverSessionParam;
import com.motorola.motosync.engine.engineapi.CancelSessionParam;
import com.motorola.motosync.engine.engineapi.EasEngineApi;
import com.motorola.motosync.engine.engineapi.EasSessionParam;
import com.motorola.motosync.engine.engineapi.ManualSyncSessionParam;
import com.motorola.motosync.engine.engineapi.MeetingResponseParam;
import com.motorola.motosync.engine.engineapi.PingSessionParam;
import com.motorola.motosync.engine.engineapi.SEND_MAIL_METHOD_T;
import com.motorola.motosync.engine.engineapi.SearchParam;
import com.motorola.motosync.engine.engineapi.SendMailParam;
import com.motorola.motosync.engine.engineapi.SyncAppSessionParam;
import com.motorola.motosync.engine.engineapi.SyncFolderSessionParam;
import com.motorola.motosync.engine.engineapi.TestConnectionParam;
import com.motorola.motosync.engine.foldermgr.BaseFolder;
import com.motorola.motosync.engine.foldermgr.FolderInfoManager;
import com.motorola.motosync.engine.logger.EasLogger;
import com.motorola.motosync.engine.mappingmgr.MappingManager;
import com.motorola.motosync.engine.protocol.framework.EasTransFactory;
import com.motorola.motosync.engine.protocol.framework.EasTransaction;
import com.motorola.motosync.engine.protocol.framework.EasVersionManager;
import com.motorola.motosync.engine.protocol.framework.SyncResult;
import com.motorola.motosync.engine.protocol.meetingresponse.MeetingResponseResult;
import com.motorola.motosync.engine.protocol.search.GalResults;
import com.motorola.motosync.service.EasService;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;

public final class SessionManager
{
    private static final String TAG = SessionManager.class.getSimpleName();

    /**
     * Binds one SessionContext to the accessors the manager uses; ID, type, parameter, description
     * and listener all come from the context. equals is not overridden, so RemoveRunningSession
     * and the list removals match sessions by identity, and two sessions built from the same
     * parameter are distinct entries.
     */
    public class  SyncSession extends Object
    {
        public SyncSession(SessionContext ctx) {
            m_context = ctx;
        }
        public int GetSessionID()
        {
            return m_context.m_sessionID;
        }
        public int getSessionStatus()
        {
            return status;
        }
        public EasSessionParam getSessionParam()
        {
            return m_context.m_sessionParam;
        }
        public SessionContext getSessionCtx()
        {
            return m_context;
        }
        public int GetSessionType()
        {
            return m_context.m_sessionType;
        }
        public String getSessionTypeString()
        {
            return m_context.m_sessionDescription;
        }
        public IEasEventHandler GetEventListner()
        {
            return m_context.m_easEventHandler;
        }

        private int status = SESSION_STATUS_TYPE.stop;//0: stop, 1: running, 2: pending
        private SessionContext m_context;
    }

    private interface SESSION_STATUS_TYPE {
        public static final int stop = 0;
        public static final int running = 1;
        public static final int pending = 2;
    }

    /**
     * Result codes of CheckIsConflicted, which HandleSyncSession and HandleSyncParam pass on:
     * CONFLICT drops the new session after an event, PENDING queues it until a running session
     * ends, NO_CONFLICT starts it at once.
     */
    private interface SESSION_CONFLICT_TYPE {
        public static final int NO_CONFLICT = 0;
        public static final int CONFLICT = 1;
        public static final int PENDING = 2;
    }

    private static SessionManager instance = null;

    /**
     * Sessions whose thread has been started. A session leaves this list only through
     * RemoveRunningSession. Both lists are static but created and reset by the private
     * constructor, and every method that walks or changes them here is synchronized on the
     * singleton.
     */
    private static LinkedList<SyncSession> m_lstRunningSessions;
    /**
     * Sessions that CheckIsConflicted answered with PENDING. None of them runs;
     * WakePendingSessions empties the list and re-submits each entry every time a running session
     * is removed.
     */
    private static LinkedList<SyncSession> m_lstPendingSessions;
    /**
     * Set together by CancelSession when it is given ID -1; OnAllSessionsCompleted reads them once
     * the running list empties, sends the cancel event to that parameter's listener and clears
     * both.
     */
    private static boolean cancelAllSession = false;
    private static CancelSessionParam cancelSessionParam = null;
    /**
     * Set only by lockSessionManager, which succeeds only while no active session exists, and
     * cleared by unLockSessionManager.
     */
    private static boolean shareResourceLock = false;
    /**
     * Marks the folder, mapping and version caches as stale; invalidDBCache drops them only once
     * no active session remains, so a running session keeps its caches.
     */
    private static boolean cacheDirty = false;
    /**
     * Written by HandleTransResult from the latest finished session's result code; while true,
     * OnAllSessionsCompleted neither reschedules the auto-sync alarm nor launches a ping.
     */
    private static boolean disableAutoSync = false;

    /**
     * One thread per started session. run executes the whole session and then removes it, and that
     * removal is what lets pending sessions retry.
     */
    class  SyncSessionThread  extends Thread
    {
        public SyncSessionThread(SyncSession session) {
            m_syncSession = session;
        }

        @Override
        public void run() {
            // LaunchSession is not synchronized, so the network transactions run on this thread
            // without holding the manager's monitor, and other callers can add, cancel or query
            // sessions meanwhile.
            LaunchSession(m_syncSession);
            // Must follow LaunchSession: removal can fire OnAllSessionsCompleted and re-submit the
            // pending sessions, which are only allowed to start once this one is finished.
            RemoveRunningSession(m_syncSession);
        }

        SyncSession m_syncSession;
    }

    /**
     * Alarm IDs that currently want the device kept awake; the value is always true, so only the
     * presence of a key matters.
     */
    private HashMap<Long, Boolean> mWakeLocks =
        new HashMap<Long, Boolean>();

    /**
     * The one partial wake lock shared by all alarm IDs. It is created on the first acquire and
     * released and cleared when the last ID is released.
     */
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * Private, so the only instance comes from GetInstance; it also resets the static lists and
     * flags, which are therefore usable only after the first GetInstance call.
     */
    private SessionManager() {
        m_lstRunningSessions = new LinkedList<SyncSession> ();
        m_lstPendingSessions = new LinkedList<SyncSession> ();
        cancelAllSession = false;
        cancelSessionParam = null;
        shareResourceLock = false;
        cacheDirty = false;
        disableAutoSync = false;
    }

    /**
     * Lazily creates the singleton; synchronized on the class so concurrent first calls cannot
     * build two instances and reset the static lists twice.
     */
    public static synchronized SessionManager GetInstance()
    {
        if ( null == instance) {
            instance = new SessionManager();
        }

        return instance;
    }

    /**
     * Builds a fresh snapshot from the syncing_status of each running session; sessions or
     * contexts that are null are skipped, and flags only ever turn on, so any one matching session
     * is enough.
     */
    public synchronized SyncSessionStatus getCurrentSyncStatus() {
    	SyncSessionStatus ret = new SyncSessionStatus();
        for(SyncSession syncSession : m_lstRunningSessions) {
        	if(syncSession != null && syncSession.getSessionCtx() != null) {
	        	switch (syncSession.getSessionCtx().syncing_status) {
	        	case EAS_SESSION_SYNC_CONTACT:
	        		ret.contact = true;
	        		break;
	        	case EAS_SESSION_SYNC_CALENDAR:
	        		ret.calendar = true;
	        		break;
	        	case EAS_SESSION_SYNC_EMAIL:
	        		ret.email = true;
	        		break;
	        	case EAS_SESSION_SYNC_TASK:
	        		ret.email = true;
	        		break;
	        	default:
	        		break;
	        	}
	        }
        }

        return ret;
    }

    /**
     * Each list counts as active unless it holds exactly one session of type 25. For example,
     * running [type 25] with pending empty gives false, while running [type 25, any other] gives
     * true because the size is 2.
     */
    public synchronized boolean isActiveSessionExist()
    {
        boolean isRunningSessionAvailable = false;
        boolean isPendingSessionAvailable = false;

        // a single ping session alone does not count as active
        if ( m_lstRunningSessions.isEmpty() == false)
        {
            if ( m_lstRunningSessions.size() != 1
                    || ( m_lstRunningSessions.getFirst().GetSessionType() != 25))
            {

                isRunningSessionAvailable = true;
            }
        }
        if (   m_lstPendingSessions.isEmpty() == false )
        {
            if ( m_lstPendingSessions.size() != 1
                || m_lstPendingSessions.getFirst().GetSessionType() != 25)
            {
                isPendingSessionAvailable = true;
            }
        }

        return (isRunningSessionAvailable  || isPendingSessionAvailable);
    }
	/**
	 * Succeeds only when the flag is clear and isActiveSessionExist is false. A failed attempt
	 * leaves the state unchanged, so callers must check the return value before assuming they hold
	 * the lock.
	 */
	public synchronized boolean lockSessionManager()
    {
		boolean isLockSuccess = false;

		if (( shareResourceLock == false) && ( isActiveSessionExist() == false)) {
			shareResourceLock = true;
			isLockSuccess = true;
		}

		return isLockSuccess;
    }

    /**
     * Clears the flag without checking who set it and always returns true.
     */
    public synchronized boolean unLockSessionManager()
    {
		shareResourceLock = false;

		return true;
	}
    /**
     * Unlike isActiveSessionExist, this counts any session in either list, including a lone ping.
     */
    public synchronized boolean isSessionExist()
    {
        boolean isRunningSessionAvailable = false;
        boolean isPendingSessionAvailable = false;

        if ( m_lstRunningSessions.isEmpty() == false)
        {
            isRunningSessionAvailable = true;
        }
        if (   m_lstPendingSessions.isEmpty() == false )
        {
            isPendingSessionAvailable = true;
        }

        return (isRunningSessionAvailable  || isPendingSessionAvailable);
    }
    /**
     * Searches the running list first and the pending list only if no ping was found there, so a
     * queued ping also counts.
     */
    public synchronized boolean isPingSessionExist()
    {
        SyncSession tmpSession = null;
        boolean bRet = false;

        ListIterator<SyncSession> itr = m_lstRunningSessions.listIterator();
        while ( itr.hasNext()) {
            tmpSession = itr.next();
            if (tmpSession.GetSessionType() == EAS_SESSION_PING){
                bRet = true;
                break;
            }
        }
        if ( bRet == false){
            itr = m_lstPendingSessions.listIterator();
            while ( itr.hasNext()) {
                tmpSession = itr.next();
                if (tmpSession.GetSessionType() == EAS_SESSION_PING)
                {
                    bRet = true;
                    break;
                }
            }
        }

        return bRet;
    }

    /**
     * Running pings are removed from the running list and flagged to stop, while pending pings are
     * only flagged and stay queued.
     */
    public synchronized void stopPing()
    {
    	// The running pings are gathered first because RemoveRunningSession changes
    	// m_lstRunningSessions, and doing that inside the for-each over the same list would make
    	// its iterator fail.
    	LinkedList<SyncSession>  stopSessionList = new LinkedList<SyncSession>();
    	//first: stop active ping session
    	for(SyncSession syncSession : m_lstRunningSessions) {
    		if(syncSession.GetSessionType() == EAS_SESSION_PING) {
    			stopSessionList.add(syncSession);
    		}
    	}

    	ListIterator<SyncSession> itr = stopSessionList.listIterator();
        while ( itr.hasNext()) {
            SyncSession syncSession = itr.next();
            if(syncSession != null) {
            	// Removing here can fire OnAllSessionsCompleted with latestIsPing true, which
            	// keeps a replacement ping from being launched, and it re-submits pending sessions
            	// before the stop flag is set.
            	RemoveRunningSession(syncSession);
            	SessionContext sessionCtx = syncSession.getSessionCtx();
            	sessionCtx.setStopStatus(true);
            }
        }

    	//second: stop pending ping session
        itr = m_lstPendingSessions.listIterator();
        // Pending pings are not removed here; they carry the stop flag until the next
        // WakePendingSessions re-submits them.
        while ( itr.hasNext()) {
            SyncSession tmpSession = itr.next();
            if (tmpSession.GetSessionType() == EAS_SESSION_PING)
            {
            	SessionContext sessionCtx = tmpSession.getSessionCtx();
            	sessionCtx.setStopStatus(true);
            }
        }
    }

    /**
     * Static and unsynchronized, so it can be called without the instance; it only records the
     * flag, and the caches are dropped later by invalidDBCache.
     */
    public static void setCacheDirty(boolean bDirty){
    	cacheDirty = bDirty;
    }

    /**
     * Runs at the start of each session submission. It clears the three caches only when they are
     * marked dirty and isActiveSessionExist is false, and it resets the flag first so each dirty
     * mark causes one invalidation.
     */
    private void invalidDBCache() {
    	if( cacheDirty == true && false == isActiveSessionExist() ) {
    		cacheDirty = false;
        	FolderInfoManager.GetInstance().InvalidateCache();
        	MappingManager.GetInstance().InvalidateCache();
        	EasVersionManager.GetInstance().InvalidateCache();
    	}
    }

    /**
     * Static entry points keyed by an alarm ID; before GetInstance has created the singleton, both
     * return without touching any wake lock.
     */
    public static void runAwake(long aAlarm)
    {
        if (instance != null) {
            instance.acquireWakeLock(aAlarm);
        }
    }
    public static void runAsleep(long aAlarm, long aTimeSlept) {
        if (instance != null) {
            instance.releaseWakeLock(aAlarm);
        }
    }
    /**
     * Guards on the map rather than the manager, so wake-lock calls never wait for a session
     * operation. A second acquire for an ID already present does nothing, and only the first ID
     * creates and acquires the shared lock. For example, acquire(1) then acquire(2) holds one lock
     * with two keys.
     */
    private void acquireWakeLock(long aAlarm)
    {
        synchronized (mWakeLocks)
        {
            Boolean val = mWakeLocks.get(aAlarm);

            if (null == val)
            {
                if (mWakeLock == null)
                {
                    PowerManager pm = (PowerManager)MotoSyncApp.mAppInstance.getSystemService(Context.POWER_SERVICE);
                    mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MAIL_SERVICE");
                    mWakeLock.acquire();
                }
                mWakeLocks.put(aAlarm, true);
            }
        }
    }


    /**
     * Unknown IDs are ignored. The lock is released only when the map becomes empty: after
     * acquire(1) and acquire(2), release(1) keeps it held and release(2) releases it and clears
     * the field, so the next acquire creates a new lock.
     */
    private void releaseWakeLock(long aAlarm)
    {
        synchronized (mWakeLocks)
        {
            Boolean val = mWakeLocks.get(aAlarm);

            if (null != val)
            {
                mWakeLocks.remove(aAlarm);
                if (mWakeLocks.isEmpty()  )
                {
                    if ( mWakeLock != null) {
                        mWakeLock.release();
                    }
                    mWakeLock = null;
                }
            }
        }

    }

    public synchronized void PrintThreadsStatus()
    {
        ListIterator<SyncSession> itr = m_lstRunningSessions.listIterator();

        while ( itr.hasNext())
        {
            SyncSession tmpSession = itr.next();
        }

        itr = m_lstPendingSessions.listIterator();

        while ( itr.hasNext())
        {
            SyncSession tmpSession = itr.next();
        }
    }
    private synchronized void onRunningSessionChanged() {

    }
    /**
     * Called only after CheckIsConflicted returned NO_CONFLICT; it does not check for duplicates.
     */
    public synchronized void AddRunningSession(SyncSession session)
    {
        m_lstRunningSessions.add(session);

        onRunningSessionChanged();
    }

    /**
     * Appends without a duplicate check; the session keeps its context so it can be re-submitted
     * as is.
     */
    public synchronized void AddPendingSession(SyncSession session)
    {
    	m_lstPendingSessions.add(session);
    }

    /**
     * Returns true when the session was found. Whether or not it was found, pending sessions are
     * re-submitted afterwards, so a call for an unknown session still retries the queue.
     */
    public synchronized boolean RemoveRunningSession(SyncSession removeSession)
    {

        boolean bHit = false;
        ListIterator<SyncSession> itr = m_lstRunningSessions.listIterator();
        while ( itr.hasNext()) {
            SyncSession tmpSession = itr.next();
            if (tmpSession.equals(removeSession)) {
            	 // The loop stops right after this list removal, so the iterator is never advanced
            	 // past the structural change.
            	 m_lstRunningSessions .remove(tmpSession);
            	 boolean stopPing = false;

                 bHit = true;
                // Records whether the finished session was a ping, so OnAllSessionsCompleted does
                // not start a new ping straight after one ended.
                if (tmpSession.GetSessionType() == EAS_SESSION_PING) {
                    stopPing = true;
                }

                // Completion handling runs only when this removal emptied the running list, and it
                // comes before the pending sessions are re-submitted.
                if (m_lstRunningSessions.isEmpty()) {
                    OnAllSessionsCompleted(stopPing);
                }
               // Runs even while other sessions are still running, because freeing this one can
               // turn an earlier PENDING answer into NO_CONFLICT.
               WakePendingSessions();
               onRunningSessionChanged();
                break;
            }
        }

        if ( bHit == false ) {
              PrintThreadsStatus();
              WakePendingSessions();
              onRunningSessionChanged();

        }

        return bHit;
    }


    /**
     * Snapshots the pending list, removes every snapshotted session from it, then passes each one
     * through HandleSyncSession again. The removal has to come first because HandleSyncSession can
     * append the same session back to m_lstPendingSessions, and walking the live list would then
     * revisit it endlessly.
     */
    private synchronized void WakePendingSessions() {

        LinkedList<SyncSession>  toBeWakedSessionList = new LinkedList<SyncSession>();

        ListIterator<SyncSession> itr1 = m_lstPendingSessions.listIterator();
        while ( itr1.hasNext()) {
            SyncSession tmpSession = itr1.next();
             toBeWakedSessionList.add(tmpSession);
         }

        itr1 = toBeWakedSessionList.listIterator();
        while ( itr1.hasNext()) {
            SyncSession tmpSession = itr1.next();
            m_lstPendingSessions.remove(tmpSession);
         }

         itr1 = toBeWakedSessionList.listIterator();
         while ( itr1.hasNext()) {
             SyncSession tmpSession = itr1.next();
             if ( tmpSession != null)
             {
                 // Each re-submitted session is judged again and can start, be queued again, or be
                 // dropped with a conflict event.
                 HandleSyncSession(tmpSession);
             }
          }
         PrintThreadsStatus();
    }

     /**
      * Returns the live list itself, not a copy, and without synchronization, so a caller that
      * changes it changes the manager's state.
      */
     public LinkedList<SyncSession> getRunningSessions(){
    	return m_lstRunningSessions;
    }

     /**
      * Proceeds only if every session in both lists has a context; if one does not, nothing is
      * flagged and false is returned. Otherwise every running or pending session whose ID matches
      * gets the cancelled flag, and the result is true even when no ID matched. Cancelling only
      * sets the flag; the session leaves the lists in the usual way.
      */
     private synchronized boolean CancelOneSession(int cancelSessionID)
     {
         boolean bRet = true;
         SyncSession tmpSession = null;
         ListIterator<SyncSession> itr = m_lstRunningSessions.listIterator();

         while ( itr.hasNext()) {
             tmpSession = itr.next();
             if ( tmpSession.getSessionCtx() == null) {
                 bRet = false;
                 break;
             }
         }

         if (bRet == true) {

             itr = m_lstPendingSessions.listIterator();
             while ( itr.hasNext()) {
                 tmpSession = itr.next();
                 if ( tmpSession.getSessionCtx() == null) {
                     bRet = false;
                     break;
                 }
             }
         }

         if (bRet == true ) {
              itr = m_lstRunningSessions.listIterator();
              while ( itr.hasNext()) {
                  tmpSession = itr.next();
                  if (tmpSession.GetSessionID() == cancelSessionID){
                        tmpSession.getSessionCtx().setCancelledStatus(true);
                  }
              }

              itr = m_lstPendingSessions.listIterator();
              while ( itr.hasNext()) {
                  tmpSession = itr.next();
                  if (tmpSession.GetSessionID() == cancelSessionID) {
                     tmpSession.getSessionCtx().setCancelledStatus(true);
                }
              }
         }

         return bRet;
     }

    /**
     * Uses the same all-contexts check as CancelOneSession. It stops pings first through stopPing,
     * then flags every remaining running and pending session as cancelled.
     */
    public synchronized boolean CancelAllSession()
    {
        boolean bRet = true;
        SyncSession tmpSession = null;
        ListIterator<SyncSession> itr = m_lstRunningSessions.listIterator();


        while ( itr.hasNext()) {
            tmpSession = itr.next();
            if ( tmpSession.getSessionCtx() == null) {
                bRet = false;
                break;
            }
        }

        if (bRet == true) {

            itr = m_lstPendingSessions.listIterator();
            while ( itr.hasNext()) {
                tmpSession = itr.next();
                if ( tmpSession.getSessionCtx() == null) {
                    bRet = false;
                    break;
                }
            }
        }

        if (bRet == true ) {
            //first stop the ping sessions
        	stopPing();

            itr = m_lstRunningSessions.listIterator();
            while ( itr.hasNext()) {
                tmpSession = itr.next();
                tmpSession.getSessionCtx().setCancelledStatus(true);
            }

            itr = m_lstPendingSessions.listIterator();
            while ( itr.hasNext()) {
                tmpSession = itr.next();
                tmpSession.getSessionCtx().setCancelledStatus(true);
            }
        }

        return bRet;
    }

    /**
     * An ID of -1 selects cancel-all, which also records the parameter so that
     * OnAllSessionsCompleted can report the cancel once the running list is empty; any other ID
     * goes to CancelOneSession.
     */
    public synchronized boolean CancelSession(CancelSessionParam cancelParam)
    {
        boolean bRet = false;
        int cancelSessionID =  cancelParam.getCancelSessionID();

        if ( cancelSessionID == -1) {
            cancelAllSession = true;
            cancelSessionParam = cancelParam;
            bRet  =  CancelAllSession();
        }
        else {
            bRet = CancelOneSession(cancelSessionID);
        }

        return bRet;
    }

    /**
     * Starts a ping session only when the account's auto-sync interval equals the push value and a
     * folder hierarchy sync key exists other than "0". Any other interval, or a missing key,
     * leaves it doing nothing.
     */
    public void launchPingIfNeed() {
        // Launch push session 
        AccountManager accountMgr = AccountManager.GetInstance();
        Account account = new Account();
        accountMgr.GetAccount(account);
        int nAutoSyncInterval = account.getAutosyncInterval();

        // Ping only once the folder hierarchy has been synced
        String folderSyncKey = accountMgr.GetFolderHierarchySyncKey();
        // A missing key is treated the same as "0", meaning no ping.
        if (null == folderSyncKey) {
            folderSyncKey = "0";
        }

        if (Account.EAS_ACCOUNT_AUTOSYNC_INTERVAL_PUSH == nAutoSyncInterval
                && folderSyncKey.equalsIgnoreCase("0") == false) {
            PingSessionParam param = new PingSessionParam();
            param.SetEventListner(AndroidEasEventHandler.GetInstance());
            EasEngineApi.GetInstance().launchPingSession(param);
        }
    }

    /**
     * Called from RemoveRunningSession under the monitor when the last running session is removed.
     * A pending cancel-all takes priority: its listener gets a cancel success event and the flags
     * are cleared, and no alarm or ping follows. Otherwise the schedule alarm is set unless the
     * last result disabled auto-sync, and a ping is tried unless the finished session was itself a
     * ping.
     */
    private void OnAllSessionsCompleted(boolean latestIsPing)
    {
        if(cancelAllSession) {
            if (cancelSessionParam != null && cancelSessionParam.GetEventListner() != null) {
                int sessionid = cancelSessionParam.GetSessionID();
                cancelSessionParam.GetEventListner().OnEvent(new EasSessionEvent(sessionid,
                        EAS_SESSION_CANCEL, EAS_SESSION_SUCCESS ));
            }

            cancelAllSession = false;
            cancelSessionParam = null;
        }
        else {
            if ( false == disableAutoSync ) {
                EasService.setAlarmToLaunchSchedule();
            }

            if ( false == latestIsPing &&  false == latestIsPing && false == disableAutoSync ) {
            	launchPingIfNeed();
            }
        }
    }

    /**
     * Each call makes a new SessionContext and SyncSession from the parameter, so repeated calls
     * with one parameter create separate sessions; the returned value is the conflict code from
     * HandleSyncSession.
     */
    public synchronized int HandleSyncParam(EasSessionParam launchParam)
    {
        int res;

        invalidDBCache();

        SessionContext mSessionContext = new SessionContext(launchParam);
        SyncSession newSession = new SyncSession(mSessionContext);

        res = HandleSyncSession(newSession);

        return res;
    }

    /**
     * Shared by new submissions and pending re-submissions. A conflicting session is not stored
     * anywhere and only gets an event; a pending one is queued and told so; anything else is added
     * to the running list before its thread starts.
     */
    private synchronized int HandleSyncSession( SyncSession newSession )
    {
        int res = 0;

        invalidDBCache();

        res = CheckIsConflicted(newSession);

        if ( SESSION_CONFLICT_TYPE.CONFLICT == res){
            newSession.GetEventListner().OnEvent(new EasSessionEvent(newSession.GetSessionID(),  newSession.GetSessionType(), EAS_SESSION_CONFLICT));
            res = SESSION_CONFLICT_TYPE.CONFLICT;
        }
        else if (SESSION_CONFLICT_TYPE.PENDING == res) {
            AddPendingSession(newSession);
            newSession.GetEventListner().OnEvent(new EasSessionEvent(newSession.GetSessionID(),  newSession.GetSessionType(), EAS_SESSION_PENDING));
             res = SESSION_CONFLICT_TYPE.PENDING;
        }
        else {
            // The session must be in the running list before the thread starts, so the thread's
            // RemoveRunningSession always finds it and later conflict checks see it.
            AddRunningSession(newSession);
            PrintThreadsStatus();

            SyncSessionThread syncThread = new SyncSessionThread(newSession);
            syncThread.start();
        }

        return res;
    }
    /**
     * Only the running list is consulted, and for each type the loop stops at the first running
     * session that sets a flag, so list order can decide the answer. Example: running
     * [SYNC_FOLDER, NORMAL_SYNC] and a new NORMAL_SYNC; the first entry sets bPending and the loop
     * stops, so the result is PENDING even though a NORMAL_SYNC is running. Types not listed in
     * the switch never conflict.
     */
    public synchronized int CheckIsConflicted(SyncSession syncSession)
    {
        int res = SESSION_CONFLICT_TYPE.NO_CONFLICT;
        boolean bConflicted = false;
        boolean bPending = false;
        SyncSession tmpSession = null;
        ListIterator<SyncSession> itr = m_lstRunningSessions.listIterator();
        int  sessionType = syncSession.GetSessionType();
        PrintThreadsStatus();

        switch ( sessionType )
        {
            // A hierarchy sync is rejected while another hierarchy sync or a full normal sync is
            // running; it is never queued.
            case EAS_SESSION_FOLDER_HIERARCHY:
                 itr = m_lstRunningSessions.listIterator();
                while ( true == itr.hasNext()) {
                    tmpSession = itr.next();
                    switch ( tmpSession.GetSessionType()) {
                        case EAS_SESSION_FOLDER_HIERARCHY:
                             bConflicted = true;
                            break;
                        case EAS_SESSION_NORMAL_SYNC:
                            bConflicted = true;
                            break;
                        default:
                            break;
                    }

                    if ( bConflicted == true || bPending == true) {
                        break;
                    }
                }

                break;
            // A full sync waits behind hierarchy, estimate, folder, body-fetch and app syncs, but
            // is rejected outright if another full sync is running.
            case EAS_SESSION_NORMAL_SYNC:

                 itr = m_lstRunningSessions.listIterator();
                while ( true == itr.hasNext()) {
                    tmpSession = itr.next();
                    switch ( tmpSession.GetSessionType()) {
                        case EAS_SESSION_FOLDER_HIERARCHY:
                        case EAS_SESSION_GETITEMESTIMATE:
                        case EAS_SESSION_SYNC_FOLDER:
                        case EAS_SESSION_FETCH_BODY:
                        case EAS_SESSION_APP_SYNC:
                            bPending = true;
                            break;
                        case EAS_SESSION_NORMAL_SYNC:
                            bConflicted = true;
                            break;
                        default:
                            break;
                    }

                    if ( bConflicted == true || bPending == true) {
                        break;
                    }
                }

                break;
            // The cast assumes every APP_SYNC session carries a SyncAppSessionParam.
            case EAS_SESSION_APP_SYNC:
                 // Get App type to synchronize
                int appType = ((SyncAppSessionParam)syncSession.getSessionParam()).m_appType;

                 // Conflicts with a full manual sync or a sync of the same App type;
                 // waits while a folder of that App type is being synchronized.
                for(SyncSession session : m_lstRunningSessions) {
                    switch(session.GetSessionType()) {
                        case EAS_SESSION_SYNC_FOLDER: {
                            // A running folder sync makes the app sync wait only if that folder
                            // still exists and belongs to the same app type; if the folder lookup
                            // returns null, this running session is ignored.
                            int runningFolderID = ((SyncFolderSessionParam)session.getSessionParam()).m_syncAppFolder.local_folder_id;
                            BaseFolder runningFolder =
                                FolderInfoManager.GetInstance().GetFolderByLocalId(runningFolderID);
                            if(runningFolder != null && appType == runningFolder.sync_app.GetAppType()) {
                                bPending = true;
                            }
                            break;
                        }
                        case EAS_SESSION_NORMAL_SYNC:
                            bConflicted = true;
                            break;
                        case EAS_SESSION_APP_SYNC:
                            if(appType == ((SyncAppSessionParam)session.getSessionParam()).m_appType) {
                                bConflicted = true;
                            }
                            break;
                        default:
                            break;
                    }

                    if(bConflicted || bPending) {
                        break;
                    }
                }
                break;
            // A folder sync is only ever rejected, never queued: because of a missing folder, the
            // same folder already syncing, an app sync of its app type, or a running full sync.
            case EAS_SESSION_SYNC_FOLDER:

                int localFolderID = ((SyncFolderSessionParam)syncSession.getSessionParam()).getSyncFolder().local_folder_id;

                BaseFolder syncFolder =
                    FolderInfoManager.GetInstance().GetFolderByLocalId(localFolderID);

                // Folder is deleted, report a conflict.
                if(null == syncFolder) {
                    bConflicted = true;
                    break;
                }

                // Get App type this folder belongs to.
                int theAppType = syncFolder.sync_app.GetAppType();

                // Cannot proceed while one of following conditions are met.
                // 1. The folder is being synchronized.
                // 2. The same type of App is being synchronized.
                // 3. A full manual sync is running.
                for(SyncSession session : m_lstRunningSessions) {
                    switch(session.GetSessionType()) {
                        case EAS_SESSION_SYNC_FOLDER:
                            if(localFolderID == ((SyncFolderSessionParam)session.getSessionParam()).getSyncFolder().local_folder_id) {
                                bConflicted = true;
                            }
                            break;
                        case EAS_SESSION_APP_SYNC:
                            if(theAppType == ((SyncAppSessionParam)session.getSessionParam()).m_appType) {
                                bConflicted = true;
                            }
                            break;
                        case EAS_SESSION_NORMAL_SYNC:
                            bConflicted = true;
                            break;
                        default:
                            break;
                    }

                    if(bConflicted || bPending) {
                        break;
                    }
                }

                break;

            // At most one ping runs at a time; a second one is rejected while the first is in the
            // running list.
            case EAS_SESSION_PING:
                for(SyncSession session : m_lstRunningSessions) {
                    if(session.GetSessionType() == EAS_SESSION_PING) {
                        bConflicted = true;
                        break;
                    }
                }
                break;
            default:
                break;
        }

        if ( true == bConflicted) {
            res = SESSION_CONFLICT_TYPE.CONFLICT;
        }
        else if ( true ==bPending)
        {
            res = SESSION_CONFLICT_TYPE.PENDING;
        }
        else {
            res = SESSION_CONFLICT_TYPE.NO_CONFLICT;
        }

        return res;
    }

    /**
     * Runs on the session's own thread. Every branch returns its handler's result code; a type not
     * listed here returns 18 without running any transaction or sending an event.
     */
    private final int LaunchSession(SyncSession launchSession)
    {
        int res;
        String TAG = "Thread " + launchSession.GetSessionID();

        switch(launchSession.GetSessionType())
        {
            case EAS_SESSION_NORMAL_SYNC:
                res = HandleNormalSync(launchSession);
                Log.i(TAG, "End SESSION_LAUNCH_MANUAL_SYNC_FULL");

                break;
            case EAS_SESSION_FOLDER_HIERARCHY:
                res = HandleFolderHierarchy(launchSession);
                break;
            case EAS_SESSION_APP_SYNC:
                res = HandleSyncApp(launchSession);

                break;
            case EAS_SESSION_SYNC_FOLDER:
                res = HandleSyncFolder(launchSession);

                break;
            case EAS_SESSION_SEND_MAIL:
                res = HandleSendMail(launchSession);
                break;

            case EAS_SESSION_AUTO_DISCOVER:
                res = HandleAutodiscover(launchSession);
                break;
            case EAS_SESSION_TEST_CONNECTION:
                res = HandleTestConnection(launchSession);
                break;
            case EAS_SESSION_GLOBAL_ADDRESS_SEARCH:
                res = HandleGlobalAddressSearch(launchSession);
                break;
            case EAS_SESSION_PING:
                res = HandlePing(launchSession);
                break;
            case EAS_SESSION_MEETING_RESPONSE:
                res = HandleMeetingResponse(launchSession);
                break;
            default:
                res = 18;
                break;
        }

        return res;

    }

    /**
     * Resolves the app from the parameter. If it is null or the context cannot be set up, the
     * result is 18 and is still passed to HandleTransResult, so the listener gets a failure event
     * and the context is destroyed.
     */
    private int HandleSyncApp(SessionManager.SyncSession launchSession) {

        int res;
        String TAG = "Thread " + launchSession.GetSessionID();
        int sessionID = launchSession.GetSessionID();

        SessionContext mSessionContext = launchSession.getSessionCtx();
        EasSessionParam sessionParam = launchSession.getSessionParam();

        mSessionContext.m_easLogger.StartSync(launchSession.GetSessionType());
        mSessionContext.setAvailableApp((SyncAppSessionParam) sessionParam);
        if (mSessionContext.availableApp == null) {
            res = 18;
            HandleTransResult(mSessionContext,res,null);
        }
        else {
            if (mSessionContext.InitContext() == false)
            {
                res = 18;

                HandleTransResult(mSessionContext,res,null);

            } else {
                mSessionContext.m_easEventHandler.OnEvent(new EasSessionEvent(sessionID,
                        mSessionContext.m_sessionType, EAS_SESSION_START));

                // The order is fixed: folder sync, initial sync, item estimate, then the normal
                // sync of the chosen app. DoTransactioins stops at the first step that fails.
                LinkedList<EasTransaction> lstTrans = new LinkedList<EasTransaction>();
                lstTrans.add(EasTransFactory.CreateFolderSyncTrans());
                lstTrans.add(EasTransFactory.CreateInitialSyncTrans());
                lstTrans.add(EasTransFactory.CreateGetItemEstimateTrans(null));
                lstTrans.add(EasTransFactory.CreateNormalSyncTrans(mSessionContext.availableApp));

                // calendar syncs are also written to the calendar log
                switch(mSessionContext.availableApp.GetAppType()) {
                    // App type 1 also sets calendarNeedLog, which makes HandleTransResult write a
                    // second entry through a separate calendar EasLogger.
                    case 1:
                        mSessionContext.calendarNeedLog = true;
                        break;
                    default:
                        break;
                }
                res = DoTransactioins(lstTrans, mSessionContext);
                HandleTransResult(mSessionContext, res, null); 
            }
        }
        return res;
    }

    /**
     * Runs initial and normal sync for the one folder named in the parameter. The START event is
     * sent before the folder is checked, so a listener may get START followed by a failure.
     */
    private int HandleSyncFolder(SessionManager.SyncSession launchSession) {
        int res;
        String TAG = "Thread " + launchSession.GetSessionID();
        int sessionID = launchSession.GetSessionID();

        SessionContext mSessionContext = launchSession.getSessionCtx();
        EasSessionParam sessionParam = launchSession.getSessionParam();

        mSessionContext.m_easLogger.StartSync(launchSession.GetSessionType());

        if (mSessionContext.InitContext() == false)
        {
            res = 18;

            HandleTransResult(mSessionContext,res,null);
        } else {

            mSessionContext.m_easEventHandler.OnEvent(new EasSessionEvent(sessionID,
                    mSessionContext.m_sessionType , EAS_SESSION_START) );

            LinkedList<EasTransaction> lstTrans = new LinkedList<EasTransaction>();

            lstTrans.add(EasTransFactory.CreateInitialSyncTrans(((SyncFolderSessionParam)sessionParam).m_syncAppFolder));
            lstTrans.add(EasTransFactory.CreateNormalSyncTrans(((SyncFolderSessionParam)sessionParam).m_syncAppFolder));

                // The folder is looked up again after the transactions are built. If it no longer
                // exists, the result is 18 and no transaction runs.
                BaseFolder tmpFolder = FolderInfoManager.GetInstance().GetFolderByLocalId(((SyncFolderSessionParam)sessionParam).
                    m_syncAppFolder.local_folder_id);

                if ( null == tmpFolder) {
                    res = 18;
                    HandleTransResult(mSessionContext,res,null);
                } else {
                    switch(tmpFolder.sync_app.GetAppType()) {
                        case 1:
                            mSessionContext.calendarNeedLog = true;
                            break;
                        default:
                            break;
                    }

                    res = DoTransactioins(lstTrans, mSessionContext);
                    HandleTransResult(mSessionContext, res, null);
            }
        }

        return res;
    }

    /**
     * Runs folder sync then initial sync. calendarNeedLog follows the account's sync_calendar
     * flag, since this session type has no app of its own.
     */
    private int HandleFolderHierarchy(SessionManager.SyncSession launchSession) {

        int res;
        String TAG = "Thread " + launchSession.GetSessionID();
        int sessionID = launchSession.GetSessionID();

        SessionContext mSessionContext = launchSession.getSessionCtx();
        EasSessionParam sessionParam = launchSession.getSessionParam();

        mSessionContext.m_easLogger.StartSync(launchSession.GetSessionType());

        if ( mSessionContext.InitContext() == false ){
            res = 18;
            HandleTransResult(mSessionContext,res,null);
        }
        else {

            mSessionContext.m_easEventHandler.OnEvent( new EasSessionEvent(sessionID,
                                    mSessionContext.m_sessionType , EAS_SESSION_START ));

            LinkedList<EasTransaction> lstTrans = new LinkedList<EasTransaction>();
            lstTrans.add(EasTransFactory.CreateFolderSyncTrans());
            lstTrans.add(EasTransFactory.CreateInitialSyncTrans());
            if(mSessionContext.m_account.sync_calendar) {
                mSessionContext.calendarNeedLog = true;
            }

            res = DoTransactioins(lstTrans, mSessionContext);
            HandleTransResult(mSessionContext,res,null);
        }

        return res;
    }

    /**
     * Builds a temporary Account from the e-mail address and password in the parameter, with SSL
     * on, proxy off and SSL warnings not ignored. The domain and user come from the address, and
     * the first server tried is the bare domain.
     */
    private int HandleAutodiscover(SessionManager.SyncSession launchSession) {

        int res = 18;
        String TAG = "Thread " + launchSession.GetSessionID();
        int sessionID = launchSession.GetSessionID();

        SessionContext mSessionContext = launchSession.getSessionCtx();
        EasSessionParam sessionParam = launchSession.getSessionParam();

        mSessionContext.m_easLogger.StartSync(launchSession.GetSessionType());

        Account data = new Account();
        data.useProxy = false;
        data.proxyServer = "proxy-gate.example";
        data.proxyPort = 1080;
        data.ssl = true;
        data.ignore_ssl_warning = false;
        AutodiscoverSessionParam adParam = (AutodiscoverSessionParam)sessionParam;
        data.email_address = adParam.getM_emailAddress();
        data.password = adParam.getM_password();

        boolean bContinue = true;

        data.domain = AutodiscoverSessionParam.getDomainName(data.email_address);
        data.user = AutodiscoverSessionParam.getUserName(data.email_address);
        data.server = data.domain;
        mSessionContext.m_account = data;

        // Retry rule: on result 0, or once the server already contains "autodiscover.", the loop
        // ends; on result 21 it repeats with the same server; on any other result the server
        // becomes "autodiscover." plus the old server. For example, server d fails with another
        // code, then "autodiscover.d" is tried, and its result ends the loop whatever it is. The
        // context is set up again and START is sent on every pass.
        while (bContinue)
        {
            if (mSessionContext.InitContext(mSessionContext.m_account))
            {
                mSessionContext.m_easEventHandler.OnEvent( new EasSessionEvent(sessionID,
                                            mSessionContext.m_sessionType , EAS_SESSION_START ));

                EasTransaction easAutoDicoverTrans = EasTransFactory.CreateAutodiscoverTrans();
                res = easAutoDicoverTrans.DoTransaction(mSessionContext);

                if (res == 21)
                {
                    bContinue = true;
                }
                else if (res == 0 || mSessionContext.m_account.server.indexOf("autodiscover.") != -1)
                {
                    bContinue = false;
                }
                else //retry against the "autodiscover." host
                {
                    mSessionContext.m_account.server= "autodiscover." + mSessionContext.m_account.server;
                    bContinue = true;
                }
            }
            else
            {
                // A failed context setup ends the session at once with 18 and returns early, so
                // the final HandleTransResult with the account is skipped.
                res = 18;

                HandleTransResult(mSessionContext,res,null);
                return res;
            }
        }

        // Destroy session context here.
        HandleTransResult(mSessionContext,res,mSessionContext.m_account);
        return res;
    }

    /**
     * Sends one mail through DoTransactioins. For a meeting request on an account that syncs
     * calendar, it then starts an app sync with type 1 through EasEngineApi, which goes through
     * the normal conflict check.
     */
    private int HandleSendMail(SessionManager.SyncSession launchSession) {
        int res;
        String TAG = "Thread " + launchSession.GetSessionID();
        int sessionID = launchSession.GetSessionID();

        SessionContext mSessionContext = launchSession.getSessionCtx();
        EasSessionParam sessionParam = launchSession.getSessionParam();

        mSessionContext.m_easLogger.StartSync(launchSession.GetSessionType());
        if ( mSessionContext.InitContext() == false ){
            res = 18;

            HandleTransResult(mSessionContext,res,null);
        } else {
            mSessionContext.m_easEventHandler.OnEvent( new EasSessionEvent(sessionID,
                                    mSessionContext.m_sessionType , EAS_SESSION_START ));

            LinkedList<EasTransaction> lstTrans = new LinkedList<EasTransaction>();
            lstTrans.add(EasTransFactory.CreateSendMailTrans((SendMailParam)sessionParam));
            res = DoTransactioins(lstTrans, mSessionContext);
            HandleTransResult(mSessionContext,res,null);

            // This follow-up runs whatever the send result was, and after HandleTransResult has
            // already sent the end event for the mail.
            if ( ((SendMailParam)sessionParam).GetMethod() == SEND_MAIL_METHOD_T.SEND_MEETING_REQUEST) {
                if(mSessionContext.m_account.sync_calendar) {
                    SyncAppSessionParam syncCalendarParam =
                        new SyncAppSessionParam(1);
                    syncCalendarParam.SetEventListner(AndroidEasEventHandler.GetInstance());
                    EasEngineApi.GetInstance().LaunchSyncApp(syncCalendarParam);
                }
            }
        }

        return res;
    }

    /**
     * Runs folder sync, initial sync and item estimate, and adds a calendar normal sync only when
     * both the account and the ManualSyncSessionParam enable calendar; HandleTransResult later
     * appends that app's statistics to the log.
     */
    private int HandleNormalSync(SessionManager.SyncSession launchSession) {
        int res;
        String TAG = "Thread " + launchSession.GetSessionID();
        int sessionID = launchSession.GetSessionID();

        SessionContext mSessionContext = launchSession.getSessionCtx();
        EasSessionParam sessionParam = launchSession.getSessionParam();

        mSessionContext.m_easLogger.StartSync(launchSession.GetSessionType());

        if (mSessionContext.InitContext() == false)
        {
            res = 18;

            HandleTransResult(mSessionContext,res,null);

        } else {
            mSessionContext.m_easEventHandler.OnEvent(new EasSessionEvent(sessionID,
                    mSessionContext.m_sessionType, EAS_SESSION_START));
            LinkedList<EasTransaction> lstTrans = new LinkedList<EasTransaction>();
            lstTrans.add(EasTransFactory.CreateFolderSyncTrans());
            lstTrans.add(EasTransFactory.CreateInitialSyncTrans());
            lstTrans.add(EasTransFactory.CreateGetItemEstimateTrans(null));

            /** Calendar is only synchronized when both the account and the sync
             * parameter enable it.
             */
            if(mSessionContext.m_account.sync_calendar
                    && ((ManualSyncSessionParam)sessionParam).m_syncCalendar) {

                mSessionContext.calendarNeedLog = true;
                lstTrans.add(EasTransFactory.CreateNormalSyncTrans(mSessionContext.calendarApp));
            }

            res = DoTransactioins(lstTrans, mSessionContext);
            HandleTransResult(mSessionContext,res,null);
        }

        return res;
    }

    /**
     * Checks server settings that may not be saved yet: an Account is built entirely from the
     * parameter, and SSL warnings are never ignored here.
     */
    private int HandleTestConnection(SessionManager.SyncSession launchSession) {
        int res;
        String TAG = "Thread " + launchSession.GetSessionID();
        int sessionID = launchSession.GetSessionID();

        SessionContext mSessionContext = launchSession.getSessionCtx();
        EasSessionParam sessionParam = launchSession.getSessionParam();

        mSessionContext.m_easLogger.StartSync(launchSession.GetSessionType());

        TestConnectionParam testPara = (TestConnectionParam) sessionParam;

        Account config = new Account();

        config.server = testPara.getMServer();
        config.domain = testPara.getMDomain();
        config.user = testPara.getMUser();
        config.password = testPara.getMPasswd();


        config.useProxy = testPara.isMProxy();
        config.proxyServer = testPara.getMProxyServer();
        config.proxyPort = testPara.getMProxyPort();
        config.ssl = testPara.isMUseSsl();
        config.ignore_ssl_warning = false;

        if (mSessionContext.InitContext(config) == false) {
            res = 18;
            HandleTransResult(mSessionContext,res,null);

        } else {
            mSessionContext.m_easEventHandler.OnEvent(new EasSessionEvent(sessionID,
                    mSessionContext.m_sessionType, EAS_SESSION_START));

                // The options transaction runs directly rather than through DoTransactioins, so no
                // stored option data is loaded, no version is negotiated and no provisioning retry
                // happens; its raw result is the session result.
                EasTransaction easOptionsTrans = EasTransFactory.CreateOptionsSyncTrans(true);
                res = easOptionsTrans.DoTransaction(mSessionContext);

                HandleTransResult(mSessionContext,res,null);
        }

        return res;
    }

    /**
     * Runs one search transaction that fills a GalResults object; those results are handed to
     * HandleTransResult so the end event carries them to the listener.
     */
    private int HandleGlobalAddressSearch(SessionManager.SyncSession launchSession) {
        int res;
        String TAG = "Thread " + launchSession.GetSessionID();
        int sessionID = launchSession.GetSessionID();

        SessionContext mSessionContext = launchSession.getSessionCtx();
        EasSessionParam sessionParam = launchSession.getSessionParam();

        mSessionContext.m_easLogger.StartSync(launchSession.GetSessionType());

        if ( mSessionContext.InitContext() ==false) {
            res = 18;
            HandleTransResult(mSessionContext,res,null);

        } else {
            // Sets the connection's socket timeout to 120000 before the search; the ping session
            // uses 600000, five times that value.
            mSessionContext.SetConnectionSoTimeout(120000);
            mSessionContext.m_easEventHandler.OnEvent( new EasSessionEvent(sessionID,
                                                            mSessionContext.m_sessionType, EAS_SESSION_START ));
            LinkedList<EasTransaction> lstTrans = new LinkedList<EasTransaction>();

            SearchParam searchParam = (SearchParam)sessionParam;
            GalResults results = new GalResults();
            lstTrans.add(EasTransFactory.CreateSearchTrans( searchParam.getMQuery(),
                    searchParam.getMRange(), results));

            res = DoTransactioins(lstTrans, mSessionContext);
            HandleTransResult(mSessionContext,res,results);
        }
        return res;
    }

    /**
     * Unlike the other handlers, no logger sync is started, no START event is sent, and on success
     * HandleTransResult is skipped, so the context is destroyed with no end event; only a failed
     * context setup reports a result.
     */
    private int HandlePing(SessionManager.SyncSession launchSession) {
        int res;
        String TAG = "Thread " + launchSession.GetSessionID();

        SessionContext mSessionContext = launchSession.getSessionCtx();

        if (mSessionContext.InitContext() == false)
        {
            res = 18;
            HandleTransResult(mSessionContext,res,null);

        } else {
            // The long timeout lets the ping transaction wait on the server: 600000 is five times
            // the 120000 used for search.
            mSessionContext.SetConnectionSoTimeout(600000);
            LinkedList<EasTransaction> lstTrans = new LinkedList<EasTransaction>();

            lstTrans.add(EasTransFactory.CreatePingTrans());
            res = DoTransactioins(lstTrans, mSessionContext);
            SessionContext.DestroySessionContext(mSessionContext);
        }

        return res;
    }

    /**
     * Sends the response for the meeting request and collection named in the parameter.
     * Afterwards, whatever the result, it starts an app sync of type 1 if the account syncs
     * calendar and one of type 2 if it syncs email, each through EasEngineApi and its conflict
     * check.
     */
    private int HandleMeetingResponse(SessionManager.SyncSession launchSession) {
        int res;
        String TAG = "Thread " + launchSession.GetSessionID();
        int sessionID = launchSession.GetSessionID();

        SessionContext mSessionContext = launchSession.getSessionCtx();
        EasSessionParam sessionParam = launchSession.getSessionParam();
        mSessionContext.m_easLogger.StartSync(launchSession.GetSessionType());
        if ( mSessionContext.InitContext() ==false) {
            res = 18;
            HandleTransResult(mSessionContext,res,null);

        } else {
            mSessionContext.m_easEventHandler.OnEvent( new EasSessionEvent(sessionID,
                                                            mSessionContext.m_sessionType, EAS_SESSION_START ));
            MeetingResponseParam mtParam = (MeetingResponseParam)sessionParam;
            int requestLocalId = mtParam.getMRequestLocalId();
            int collectionLocalId = mtParam.getMCollectionLocalId();
            int responseType = mtParam.getMResponseType();

            LinkedList<EasTransaction> lstTrans = new LinkedList<EasTransaction>();
            MeetingResponseResult mtResult = new MeetingResponseResult();
            lstTrans.add(EasTransFactory.CreateMeetingResponseTrans(
                    requestLocalId, collectionLocalId, responseType, mtResult));

            res = DoTransactioins(lstTrans, mSessionContext);
            HandleTransResult(mSessionContext,res,null);

            if ( mSessionContext.m_account.sync_calendar) {
                SyncAppSessionParam syncCalendarParam =
                    new SyncAppSessionParam(1);
                syncCalendarParam.SetEventListner(AndroidEasEventHandler.GetInstance());
                EasEngineApi.GetInstance().LaunchSyncApp(syncCalendarParam);
            }

            if ( mSessionContext.m_account.sync_email) {
                SyncAppSessionParam syncEmailParam =
                    new SyncAppSessionParam(2);
                syncEmailParam.SetEventListner(AndroidEasEventHandler.GetInstance());
                EasEngineApi.GetInstance().LaunchSyncApp(syncEmailParam);
            }
        }
        return res;
    }

    /**
     * Runs the transactions in order on one context and returns the code of the last step
     * attempted; an empty list returns the options result or 0. Option data must load first, or 3
     * is returned before any transaction runs. The options transaction is run only if no server
     * build version is stored yet, and the protocol version is negotiated before the first
     * transaction.
     */
    private int DoTransactioins(LinkedList<EasTransaction> lstTrans, SessionContext ctx)
    {
        int res = 0;
        String TAG = "Thread " + ctx.m_sessionID;
        EasVersionManager verMgr = ctx.m_versionManager;
        int iRes = verMgr.LoadOptionData();

        if ( iRes != 0) {
            return 3;
        }

        String buildVersion = verMgr.GetOptionsData().buildVersion;

        if (  buildVersion == null) {
            EasTransaction easOptionsTrans = EasTransFactory.CreateOptionsSyncTrans(false);

             res = easOptionsTrans.DoTransaction(ctx);

            if ( res != 0) {
                return res;
            }

        }
        //calculate version and build version after option
        verMgr.CalculateNegotiatedVersion();

        for (EasTransaction tran: lstTrans) {
            res =  tran.DoTransaction(ctx);
            // Only the main code is tested here, so a result that carries a sub-code but has main
            // code 0 still counts as success.
            if ( SyncResult.GET_SYNC_RESULT_CODE(res) == 0) {

                String tranBuildVersion = tran.GetServerBuildVersion();
                String verBuildVersion = ctx.m_versionManager.GetOptionsData().buildVersion;

                // A transaction may report the server build as "unchanged" or as the stored value;
                // either lets the next transaction run. Any other value, including null, causes
                // options to be fetched again and the version renegotiated, and a failed options
                // call ends the run with its code.
                if ( (tranBuildVersion != null && tranBuildVersion.equals("unchanged")) ||
                    (tranBuildVersion != null  && verBuildVersion != null && tranBuildVersion.equals(verBuildVersion)))
                {
                    continue;
                }
                else {
                    // server build changed, renegotiate the protocol version
                    EasTransaction easOptionsTrans =
                        EasTransFactory.CreateOptionsSyncTrans(false);
                    res = easOptionsTrans.DoTransaction(ctx);
                    if (res == 0) {
                        verMgr.CalculateNegotiatedVersion();
                    }
                    else {
                        break;
                    }
                }
            } else {

                // Main code 1 leads to a provision transaction and one retry of the same
                // transaction. Here only a raw 0 counts as success, and any other outcome ends the
                // run with that code.
                if ( SyncResult.GET_SYNC_RESULT_CODE(res) == 1) {
                    // provision the device, then retry the transaction
                    res = EasTransFactory.CreateProvisionTrans().DoTransaction(ctx);
                    if ( res == 0) {
                        res = tran.DoTransaction(ctx);
                        if ( res == 0) {
                            continue;
                        }
                    }

                    break;
                }

                // Any other main code ends the run at once, and later transactions in the list are
                // skipped.
                break;
            }
        }

        return res;

    }

    /**
     * Used by almost every handler to finish a session. It turns the result into an event type and
     * updates disableAutoSync, writes the log, notifies the listener and destroys the context
     * last, so the context must not be used after this call. Example: main code 32 sends the
     * authentication-error event and turns auto-sync off until a later result sets it back.
     */
    private void HandleTransResult(SessionContext ctx, int res, Object resultData)
    {
        int sessionID = ctx.m_sessionID;
        int sessionType = ctx.m_sessionType;
        int mainCodeRes =  SyncResult.GET_SYNC_RESULT_CODE(res);
        int eventType;
        String logInfo = ctx.m_sessionDescription;
        Object mResultData = resultData;

        // A recorded warning 23 overrides whatever main code the transactions returned, even 0, so
        // the session is reported as a removed-original error.
        if ( ctx.existWarning(23) == true ) {
            mainCodeRes = 23;
        }

        switch( mainCodeRes)
        {
            case 0: // Succeed
                logInfo += " Succeed\n";
                eventType = EAS_SESSION_SUCCESS;
                disableAutoSync = false;
                break;
            case 17: // Server internal error
                logInfo += " server internal error\n";
                eventType = EAS_SESSION_ERROR_SERVER_INTERNAL;
                disableAutoSync = true;
                break;
            case 30: // Connect error
                logInfo += " Connect Error\n";
                eventType = EAS_SESSION_ERROR_CONNECT_ERROR;
                disableAutoSync = false;
                break;

            case 33: // Canceled
                logInfo += " Canceled\n";
                eventType = EAS_SESSION_ERROR_CANCELED;
                disableAutoSync = false;
                break;

            case 32: // Authentication Error
                logInfo += " Authentication Error\n";
                eventType = EAS_SESSION_ERROR_AUTHENTICATION_ERROR;
                disableAutoSync = true;
                break;

            case 31: // SSL Error
                logInfo += " SSL Error\n";
                eventType = EAS_SESSION_ERROR_SSL_ERROR;
                disableAutoSync = true;
                break;
            case 34: // FolderKey Error
                logInfo += " FolderKey Error\n";
                eventType = EAS_SESSION_ERROR_FOLDER_KEY_INVALID;
                disableAutoSync = true;
                break;
            case 35: // SyncKey Invalid
                logInfo += " SyncKey Invalid\n";
                // For an invalid sync key, the sub-code of the result replaces any result data, so
                // the listener receives it as the event's data.
                mResultData = SyncResult.GET_SYNC_RESULT_SUB_CODE(res);
                eventType = EAS_SESSION_ERROR_SYNC_KEY_INVALID;
                disableAutoSync = true;
                break;
            case 23: // Original item has been removed error
                logInfo += " Original record removed\n";
                eventType = EAS_SESSION_ERROR_ORIGINAL_RECORD_REMOVED;
                disableAutoSync = false;
                break;
            case 36: // Disk Or DB Full error
                logInfo += " disk or database full\n";
                eventType = EAS_SESSION_ERROR_STORAGE_FULL;
                disableAutoSync = true;
                break;
            default:
                logInfo += " Failed\n";
                eventType = EAS_SESSION_FAILED;
                disableAutoSync = true;
                break;
        }
        EasLogger easLogger = new EasLogger();
        // The calendar entry is written through its own EasLogger before the session's log is
        // completed, using the same text and raw result.
        if ( ctx.calendarNeedLog) {  
            easLogger.StartSync(EAS_SESSION_SYNC_CALENDAR);
            easLogger.LogInfo(logInfo);
            easLogger.EndSync(res);
        }

        // Only full syncs append calendar statistics, and only to the session's own log, after the
        // calendar entry has already been written.
        if(sessionType == EAS_SESSION_NORMAL_SYNC) {
            logInfo += ctx.calendarApp.GetStatString();
        }

        ctx.m_easLogger.LogInfo(logInfo);
        ctx.m_easLogger.EndSync(res);

        // With no result data, the shorter event constructor is used, so listeners see no data
        // attached rather than a null payload.
        if(mResultData == null) {
            ctx.m_easEventHandler.OnEvent(new EasSessionEvent(sessionID,  sessionType, eventType));
        } else {
            ctx.m_easEventHandler.OnEvent(new EasSessionEvent(sessionID,
                    sessionType, eventType, mResultData));
        }

        SessionContext.DestroySessionContext(ctx);
    }

    /**
     * Snapshot built by getCurrentSyncStatus; each flag starts false and is set only when some
     * running session is syncing that data type.
     */
    public class SyncSessionStatus {
    	public boolean email = false;
    	public boolean task = false;
    	public boolean contact = false;
    	public boolean calendar = false;
    }
}

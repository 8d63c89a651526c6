package com.motorola.motosync.engine.sessionmgr;

import android.util.Log;

import com.motorola.motosync.adapter.events.AndroidEasEventHandler;
import com.motorola.motosync.engine.accountmgr.Account;
import com.motorola.motosync.engine.accountmgr.AccountManager;
import com.motorola.motosync.engine.changemgr.ChangeManager;
import com.motorola.motosync.engine.connectionmgr.ConnectionManager;
import com.motorola.motosync.engine.engineapi.EasAdapterFactory;
import com.motorola.motosync.engine.engineapi.EasSessionParam;
import com.motorola.motosync.engine.engineapi.SyncAppSessionParam;
import com.motorola.motosync.engine.foldermgr.BaseFolder;
import com.motorola.motosync.engine.foldermgr.FolderInfoManager;
import com.motorola.motosync.engine.logger.EasLogger;
import com.motorola.motosync.engine.mappingmgr.MappingManager;
import com.motorola.motosync.engine.protocol.framework.EasVersionManager;
import com.motorola.motosync.engine.protocol.framework.IHttpConnection;
import com.motorola.motosync.engine.syncableapp.framework.SyncableApp;

import java.util.LinkedList;

//internal use data for a session in EAS engine
public class SessionContext
{
    //entry point for invoking account service
	public AccountManager m_accountManager;
    //entry point for event service
    public IEasEventHandler  m_easEventHandler;
    //entry point for invoking logger
	public EasLogger m_easLogger;
    //entry point for folder info service
	public FolderInfoManager m_folderInfoManager;
    //entry point for mapping service
	public MappingManager  m_mappingManager;
    //entry point for change service
	public ChangeManager m_changeManager;
    //the current account used for launching the session
	public Account m_account;
    //the session param passed from application
	public EasSessionParam m_sessionParam;
    //the http connection for this session
	public IHttpConnection m_httpConnection;
	
    //the full name of the xml processor
	public String m_protProcessor;
    //the session id
	public int m_sessionID;
	public String m_sessionDescription;
	
	//session type
	public int m_sessionType;
	
    //the version manager
	public EasVersionManager  m_versionManager;
	
    //the connection manager
	public ConnectionManager  m_connectionManager;
	
	//available app for sync
	public SyncableApp availableApp;	
	public SyncableApp calendarApp;
	
	// device id loaded from the account manager
  	public String device_id;	  	

    public final String device_type = "MotoAndroid";

    //User-Agent used in http header
    public final String user_agent = "Moto-Android/0.1";
    
    // whether calendar data sync should be logged
    public boolean calendarNeedLog;
    
    public int syncing_status;
    public LinkedList<Integer> syncWarning;
    
    // total folderInfo List
    public LinkedList<BaseFolder> folderInfoList;    
    
    // folder selected by user to sync
    public BaseFolder folderToSync;
    
    // folder selected by user to init
    public BaseFolder folderToInit;
    
    // ping interval
    private int m_nPingInterval;
    
    private boolean m_bStopping;
    
    private boolean m_bCancelled;
    
    public LinkedList<String> deleteItemList;
    
	/**
	 * launchParam must not be null, since its session id, type and event listener are read
	 * directly. Every InitContext variant later tags the connection with the session id stored
	 * here.
	 */
	public SessionContext(EasSessionParam launchParam)
	{
		m_sessionParam = launchParam;
		this.m_protProcessor = "Microsoft-Server-ActiveSync";
		this.m_sessionID = launchParam.GetSessionID();
		this.m_sessionDescription = EAS_SESSION_STATUS.SessionType2String(launchParam.GetSessionType());
		this.m_easEventHandler  = launchParam.GetEventListner();
		
		//by default, use default android event handler in Android UI Layer
		if(null == m_easEventHandler)
			m_easEventHandler = AndroidEasEventHandler.GetInstance();
		
		this.m_sessionType = launchParam.GetSessionType();
		
      	//obtain the service instances
		this.m_easLogger = new EasLogger();
		this.m_accountManager = AccountManager.GetInstance();
		this.m_folderInfoManager = FolderInfoManager.GetInstance();
		this.m_mappingManager = MappingManager.GetInstance();
		this.m_changeManager = ChangeManager.GetInstance();
		this.m_versionManager = EasVersionManager.GetInstance();
		this.m_connectionManager = ConnectionManager.GetInstance();
		
		//create the calendar app instance
		this.calendarApp = EasAdapterFactory.GetNativeCalendarApp();
		
		//initialize the logging status flags
		calendarNeedLog = false;
		
		syncing_status = EAS_SESSION_STATUS.EAS_SESSION_TYPE.EAS_SESSION_UNKNOWN;
		this.syncWarning = new LinkedList<Integer>();
		
		//reset the adapter state before the session starts
		if(this.calendarApp != null)
		{
			this.calendarApp.ResetAppStat(); //guarantees the start state for adapter
		}

		m_bStopping = false;
		m_bCancelled = false;
		
        deleteItemList = new LinkedList<String>();
        
	}
	
    /**
    * Loads the account and device id and obtains the http connection.
    *
    * @return True if load account successfully
    *         False if failed
    */
    public boolean InitContext() {
        // The do/while(false) lets each failed step break straight to the single return without
        // nested ifs.
        boolean success;
        do {
            success = true;
            //load account from persistence system,
            Account account = new Account();
            // GetAccount fills the passed Account and returns 0 on success; any other value aborts
            // before any field changes.
            if (0 != m_accountManager.GetAccount(account)) {
                Log.e("MOTOSYNC", "failed to load account");
                success = false;
                break;
            }
            // load device id
            String deviceId = m_accountManager.GetDeviceId();
            // A null device id also aborts before device_id or m_account is assigned.
            if (null == deviceId) {
                Log.e("MOTOSYNC", "failed to load account");
                success = false;
                break;
            }
            // From here on, device_id and m_account stay set even if the connection step below
            // fails and false is returned.
            this.device_id = deviceId;
            this.m_account = account;
            // obtain the http connection for the account
            m_httpConnection = this.m_connectionManager.getConnection(this.m_account);
            if (null == m_httpConnection) {
                success = false;
                break;
            }
            // Only reached with a non-null connection, so the session id is always set on a
            // connection that InitContext returns true for.
            m_httpConnection.setSessionID(m_sessionID);
        } while (false);
        return success;
    }
	
	/**
	 * Uses the caller's account instead of loading one. A null account or manager fails without
	 * logging and without touching any field.
	 */
	public boolean InitContext(Account account)
	{
        boolean success;
        do
        {
            success = true;

            if (account == null || m_accountManager == null) {
                success = false;
                break;
            }
            
            // load device id
            String deviceId = m_accountManager.GetDeviceId();
            if (null == deviceId)
            {
                Log.e("MOTOSYNC", "failed to load account");
                success = false;
                break;
            }
            this.device_id = deviceId;
            this.m_account = account;
            
            // obtain the http connection for the account
            m_httpConnection = this.m_connectionManager.getConnection(this.m_account);
            if (null == m_httpConnection)
            {
                success = false;
                break;
            }
            m_httpConnection.setSessionID(m_sessionID);
        }
        while(false);
            
        return success;
	}
	
    /**
    * Loads the account and device id and obtains the http connection
    * with the given socket timeout.
    * 
    * @return True if load account successfully
    *         False if failed
    */
	public boolean InitContext(int soTimeout)
	{
        boolean success;
        do
        {
            success = true;

        	//load account from persistence system,
            Account account = new Account();
            if (0 != m_accountManager.GetAccount(account))
            {
                Log.e("MOTOSYNC", "failed to load account");
                success = false;
                break;
            }
            
            // load device id
            String deviceId = m_accountManager.GetDeviceId();
            if (null == deviceId)
            {
                Log.e("MOTOSYNC", "failed to load account");
                success = false;
                break;
            }
            this.device_id = deviceId;
            this.m_account = account;
            
            // obtain the http connection for the account
            m_httpConnection = this.m_connectionManager.getConnection(this.m_account, soTimeout);
            if (null == m_httpConnection)
            {
                success = false;
                break;
            }
            m_httpConnection.setSessionID(m_sessionID);
        }
        while(false);
            
        return success;

	}

	/*
	 * releases the session's http connection and closes idle pooled connections
	 */
    public static void DestroySessionContext(SessionContext ctx)
	{

    	// ctx must not be null. The connection is released only if an InitContext call obtained
    	// one.
    	if (null != ctx.m_httpConnection)
        {
            ctx.m_httpConnection.Epilog();
        }
        
        if (null != ctx.m_connectionManager)
        {
            // close any expired and current free connections
            ctx.m_connectionManager.closeIdleConnectionsInPool(1800000L);
        }
	}
	
    public void setFolderToSync(BaseFolder fld)
    {
    	folderToSync = fld;
    }

    public BaseFolder getFolderToSync()
    {
    	return folderToSync;
    }
    
    public void setFolderToInit(BaseFolder fld)
    {
    	folderToInit = fld;
    }

    public BaseFolder getFolderToInit()
    {
    	return folderToInit;
    }
    
    /**
     * Shares folderInfoList with setPingFolderList, so each replaces the list the other set. The
     * caller's list is stored, not copied.
     */
    public void setFolderList(LinkedList<BaseFolder> lstFolderInfo)
    {
    	folderInfoList = lstFolderInfo;
    }
    
    public LinkedList<BaseFolder> getFolderList()
    {
    	return folderInfoList;
    }
	
	public String getDeviceId()
	{
		return device_id;
	}
	
	public String getDeviceType()
	{
		return this.device_type;
	}
	
	/**
	 * Type 1 is the value CalendarApp.GetAppType returns. Any other type leaves availableApp null,
	 * so callers must check it.
	 */
	public void setAvailableApp(SyncAppSessionParam launchParam) {
		// only the calendar app is supported

		switch (launchParam.m_appType) {
		case 1: // calendar
			availableApp = EasAdapterFactory.GetNativeCalendarApp();
			break;
		default:
			availableApp = null;
			break;
		}
	}
	
	// change sessionType
	public void setSessionType(int sessionType) {
		m_sessionType = sessionType;
	}
	
    // set ping interval
	public void setPingInterval(int interval) {
		m_nPingInterval = interval;
	}
	
	// get ping interval
	public int getPingInterval() {
		return m_nPingInterval;
	}
	
	// set folder to ping
	public void setPingFolderList(LinkedList<BaseFolder> lstFolderInfo)
	{
		folderInfoList = lstFolderInfo;
	}
	
	// get ping folderlist
	public LinkedList<BaseFolder> getPingFolderList()
	{
		return folderInfoList;
	}

	public void SetConnectionSoTimeout(int timeout) {
		// Before a successful InitContext there is no connection, and the timeout is silently
		// ignored.
		if(m_httpConnection != null) {
			m_httpConnection.setSoTimeout(timeout);
		}
	}
	
	/**
	 * Synchronized so that a stop requested on one thread is seen by the thread running the
	 * session.
	 */
	public synchronized boolean getStopStatus()
	{
		return m_bStopping;
	}
	
	public synchronized void setStopStatus(boolean status)
	{
		m_bStopping = status;
	}

	public boolean getCancelledStatus()
	{
		return m_bCancelled;
	}
	
	public void setCancelledStatus(boolean status)
	{
		m_bCancelled = status;
	}

	/**
	 * Duplicates are kept; existWarning only reports whether a code occurs at least once.
	 */
	public void addWarning(int warningCode)
	{
		this.syncWarning.add(warningCode);
	}

	public boolean existWarning(int warningCode)
	{
		for(Integer current : this.syncWarning)
		{
			// current is unboxed here, so values are compared, not Integer identities. addWarning
			// only stores boxed ints, so no element is null.
			if(current == warningCode)
			{
				return true;
			}
		}
		return false;
	}
	
}

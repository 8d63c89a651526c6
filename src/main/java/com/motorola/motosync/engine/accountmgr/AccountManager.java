package com.motorola.motosync.engine.accountmgr;

import static com.motorola.motosync.engine.accountmgr.ACCOUNT_MANAGER_RESUT_T.*;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;

import com.motorola.calendar.Calendar;
import com.motorola.email.mail.Meeting;
import com.motorola.motosync.MotoSyncApp;
import com.motorola.motosync.adapter.events.AndroidEasEventHandler;
import com.motorola.motosync.engine.changemgr.ChangeManager;
import com.motorola.motosync.engine.engineapi.EasAdapterFactory;
import com.motorola.motosync.engine.engineapi.EasEngineApi;
import com.motorola.motosync.engine.engineapi.IEasStorage;
import com.motorola.motosync.engine.engineapi.PingSessionParam;
import com.motorola.motosync.engine.foldermgr.BaseFolder;
import com.motorola.motosync.engine.foldermgr.FolderInfoManager;
import com.motorola.motosync.engine.mappingmgr.MappingManager;
import com.motorola.motosync.engine.protocol.framework.EasVersionManager;
import com.motorola.motosync.engine.sessionmgr.SessionManager;
import com.motorola.motosync.engine.utils.ICachedDataManager;
import com.motorola.motosync.engine.utils.SimpleCrypto;
import com.motorola.motosync.service.EasService;

import java.util.LinkedList;
import java.util.Objects;

/**
 * The manager responsible for managing account data
 */
public final class AccountManager implements ICachedDataManager {

	private static AccountManager instance = null;
	private static final String ENCRYPT_KEY = "<encrypt-key>";

	/**
	 * False until a load from storage succeeds. Every getter reloads while it is false, and
	 * InvalidateCache sets it back.
	 */
	private boolean m_bCached = false;
	private Account m_cachedAccount = new Account();
	private InternalAccountData m_cahedInternalAccountData = new InternalAccountData();

	private IEasStorage m_easStorage = null;

	public static AccountManager GetInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}

		return instance;
	}

	/**
	 * default constructor
	 */
	private AccountManager() {
		m_easStorage = EasAdapterFactory.GetEasStorage();
	}

	/**
	 * Load account settings from storage into memory, used when this
	 * account manager is firstly be launched
	 * 
	 * @return int, return code
	 */
	private int LoadCachedAccountFromStorage() {
		int res;

		if (m_easStorage == null) {
			res = ACCOUNT_MANAGER_FAIL_OTHER;
		} else {
			if (m_cachedAccount == null) {
				m_cachedAccount = new Account();
			}

			if (m_cahedInternalAccountData == null) {
				m_cahedInternalAccountData = new InternalAccountData();
			}

			int err = m_easStorage.LoadAccount(m_cachedAccount,
					m_cahedInternalAccountData);

			// decrypt the password which is stored in database
			try {
				// A failing decrypt is only printed, leaving the stored value as the password.
				String sPass = SimpleCrypto.decrypt(ENCRYPT_KEY,
						m_cachedAccount.getPassword());
				m_cachedAccount.setPassword(sPass);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// On a load error both cached objects are replaced, so no partly filled data stays
			// cached and m_bCached stays false.
			if (err != 0) {
				m_cachedAccount = new Account();
				m_cahedInternalAccountData = new InternalAccountData();

				res = ACCOUNT_MANAGER_FAIL_STORAGE;
			} else {
				m_bCached = true;
				res = 0;
			}
		}

		return res;
	}

	@SuppressWarnings("deprecation")
	private boolean NewPartnerShip(Account origAccount, Account newAccount) {
		// Returns true when either account, or its domain or user, is missing, or when domain or
		// user differs ignoring case. Example: "CORP"/"Bob" against "corp"/"bob" is the same
		// partnership and gives false.
		if (origAccount == null || origAccount.domain == null
				|| origAccount.user == null || newAccount == null
				|| newAccount.domain == null || newAccount.user == null
				|| ((origAccount.domain.equalsIgnoreCase(newAccount.domain) == false) || origAccount.user
						.equalsIgnoreCase(newAccount.user) == false)) {
			return true;
		} else
			return false;
	}

	/**
	 * Returns the load error unchanged when storage cannot be read; the caller's object is then
	 * left as it was.
	 */
	public int GetAccount(Account ac) {
		int res;

		if (ac == null) {
			res = ACCOUNT_MANAGER_FAIL_INVALID_PARAM;
		} else {
			// try to load account setting data from storage if not loaded
			// before
			if (!m_bCached) {
				res = LoadCachedAccountFromStorage();
				if (res != 0) {
					Log.e("MOTOSYNC", "can not load settings from storage");
					return res;
				}
			}

			ac.CopyFrom(m_cachedAccount);
			res = 0;
		}

		return res;
	}

	/**
	 * Drops the cache first so the result reflects what storage holds now.
	 */
	public int GetDbAccount(Account ac) {
		InvalidateCache();
		return GetAccount(ac);
	}

	/**
	 * Returns a new copy, or null when loading from storage fails.
	 */
	public Account GetAccount() {
		Account ac = new Account();

		// try to load account setting data from storage if not loaded
		// before
		if (!m_bCached) {
			int res = LoadCachedAccountFromStorage();
			if (res != 0) {
				Log.e("MOTOSYNC", "can not load settings from storage");
				return null;
			}
		}

		ac.CopyFrom(m_cachedAccount);
		return ac;
	}

	/**
	 * Checks run in order and the first failure wins: null, address, completeness, no sync app
	 * chosen, then comparison with the cached account. It compares with the cache as it stands and
	 * does not load from storage.
	 */
	public final int FullyCheckAccountBeforeSave(Account email_ac) {
		int res = 0;

		if (email_ac == null) {
			res = ACCOUNT_MANAGER_FAIL_OTHER;
		} else if (!isEmailAddressValid(email_ac.email_address)) {
			res = ACCOUNT_MANAGER_EMAIL_ADDRESS_INVALID;
		} else if (!email_ac.IsSettingValid()) {
			res = ACCOUNT_MANAGER_NEW_ACCOUNT_IS_INCOMPLETE;
		} else if ((!email_ac.sync_contact)
				&& (!email_ac.sync_calendar)
				&& (!email_ac.sync_email)) {
			res = ACCOUNT_MANAGER_NEW_ACCOUNT_NOT_CHOOSE_SYNC_APPLICATION;
		} else {
			if (m_easStorage == null) {
				res = ACCOUNT_MANAGER_FAIL_OTHER;
			} else {
				if (!m_cachedAccount.IsSettingValid()) {
					res = ACCOUNT_MANAGER_NO_OLD_ACCOUNT_IN_DB;
				} else if ((m_cachedAccount.domain == null)
						|| (m_cachedAccount.user == null)
						|| (m_cachedAccount.server == null)
						|| (!m_cachedAccount.server
								.equalsIgnoreCase(email_ac.server))
						|| (m_cachedAccount.domain.equalsIgnoreCase(email_ac.domain) == false)
						|| (m_cachedAccount.user.equalsIgnoreCase(email_ac.user) == false)) {
					res = ACCOUNT_MANAGER_KEY_FIELD_CHANGE;
				} else if (m_cachedAccount.equals(email_ac) == true) {
					// there are no changes compared to the origin account
					res = ACCOUNT_MANAGER_ACCOUNT_UNCHANGED;
				} else {
					// each sync selection turned off adds its own flag
					res = 0;

					// Only turning a selection off counts; turning one on adds nothing to the
					// result.
					if ((m_cachedAccount.sync_contact != email_ac.sync_contact)
							&& (m_cachedAccount.sync_contact == true)) {
						res += ACCOUNT_MANAGER_CONTACT_PARTNERSHIP_CHANGE;
					}

					if ((m_cachedAccount.sync_calendar != email_ac.sync_calendar)
							&& (m_cachedAccount.sync_calendar == true)) {
						res += ACCOUNT_MANAGER_CALENDAR_PARTNERSHIP_CHANGE;
					}

					if ((m_cachedAccount.sync_email != email_ac.sync_email)
							&& (m_cachedAccount.sync_email == true)) {
						res += ACCOUNT_MANAGER_EMAIL_PARTNERSHIP_CHANGE;
					}

					// we compare password only if previous errors do not
					// exist
					if (res == 0) {
						// A password change is reported only when no selection was turned off.
						// Objects.equals treats two null passwords as equal.
						if (!Objects.equals(m_cachedAccount.password, email_ac.password)) {
							res = ACCOUNT_MANAGER_ACCOUNT_PASSWORD_CHANGE;
						}
					}
				}
			}
		}
		return res;
	}

    public static boolean isEmailAddressValid(String emailAddress) {
        boolean ret = false;
        do
        {
            if(emailAddress == null)
                break;
            
            if(emailAddress.length() == 0)
                break;
            
            if((emailAddress.contains("@") == false))
                break;
            
            int iPos = emailAddress.indexOf('@');
            String sNext = emailAddress.substring(iPos+1);
            if(sNext == null)
                break;
            
            if(sNext.length() == 0)
                break; 
            
            if((sNext.contains(".") == false) || (sNext.contains("@")==true))
                break;
            
            iPos = sNext.indexOf('.');
            if(iPos == 0)
                break;
            
            sNext = sNext.substring(iPos+1);
            
            if((sNext == null) || (sNext.length() == 0))
                break;
            
            if(sNext.endsWith("."))
                break;
            
            ret = true;
        }while(false);
        return ret;
    }

	/**
	 * Delete mapping and sync key infomation when the account partnership has
	 * been changed by the user
	 * 
	 * @param app_type application type
	 */
	public void HandlePartnershipByApp(int app_type) {
		// For each folder of the given app type, resets its sync key to "0" so the next sync
		// starts over, then drops its mappings and pending changes.
		FolderInfoManager folder_mgr = FolderInfoManager.GetInstance();
		MappingManager mapping_mgr = MappingManager.GetInstance();
		ChangeManager cm = ChangeManager.GetInstance();

		LinkedList<BaseFolder> lstFolders = folder_mgr.GetFolderList();
		for (BaseFolder folder : lstFolders) {
			// Folders without a sync app are skipped.
			if (folder.sync_app != null && folder.sync_app.GetAppType() == app_type) {
				folder_mgr.SaveSyncKeyByLocalId(folder.local_folder_id, "0");
				mapping_mgr.DeleteMappingByFolderId(folder.local_folder_id);
				cm.DeleteChangesByFolder(folder.local_folder_id);
			}
		}
	}

	/**
	 * Delete mapping and sync key infomation for a particular folder when the
	 * account partnership has been changed by the user
	 * 
	 * @param folder_local_id int
	 * @return void
	 */
	public void HandlePartnershipByFolder(int folder_local_id) {
		FolderInfoManager folder_mgr = FolderInfoManager.GetInstance();
		folder_mgr.SaveSyncKeyByLocalId(folder_local_id, "0");

		MappingManager mapping_mgr = MappingManager.GetInstance();
		mapping_mgr.DeleteMappingByFolderId(folder_local_id);

		ChangeManager cm = ChangeManager.GetInstance();
		cm.DeleteChangesByFolder(folder_local_id);
	}

	/**
	 * Delete mapping, sync key, folder infomation for an account when the
	 * partnership has been changed by the user
	 * 
	 * @param account_id int
	 * @return void
	 */
	public void HandlePartnershipByAccount(int account_id) {
		// The hierarchy sync key goes back to "0" together with all folder, mapping and change
		// data.
		SaveFolderHierarchySyncKey("0");

		FolderInfoManager folderMgr = FolderInfoManager.GetInstance();
		folderMgr.ResetFolderInfo();

		MappingManager mappingMgr = MappingManager.GetInstance();
		mappingMgr.ResetMappingInfo();

		ChangeManager cm = ChangeManager.GetInstance();
		cm.ResetChangeInfo();

		return;
	}

	/**
	 * Save the account settings, the password is stored encrypted
	 * 
	 * @param ac Account
	 * @return int, return code
	 */
	public final int SaveAccount(Account ac) {
		int res;

		// check parameters before saving
		if ((m_easStorage != null) && (ac != null)) {
			boolean bNewAdded = false;
			// With no cached user or domain the save counts as a newly added account.
			if (m_cachedAccount.user == null
					|| m_cachedAccount.domain == null) {
				bNewAdded = true;
			} else if (NewPartnerShip(m_cachedAccount, ac)) {
				bNewAdded = true;
				deleteCalendarAccountInCalendarDB(m_cachedAccount.email_address);
				m_easStorage.ResetAccount(m_cachedAccount.id);
                InvalidateCache();
			} else { // user=user,domain=domain, maybe partership changed
				// Same user and domain: only changed sync selections are acted on.
				if (m_cachedAccount.sync_calendar != ac.sync_calendar
						|| m_cachedAccount.sync_contact != ac.sync_contact
						|| m_cachedAccount.sync_email != ac.sync_email
						|| m_cachedAccount.sync_task != ac.sync_task) {
					// the sync selections have changed
					if (m_cachedAccount.sync_email && !ac.sync_email) {
						// email app type
						HandlePartnershipByApp(2);

					} else if (ac.sync_email && !m_cachedAccount.sync_email) {
						FolderInfoManager folderMgr = FolderInfoManager.GetInstance();
						folderMgr.ResaveAppFolders(2);
					}

					if (m_cachedAccount.sync_contact && !ac.sync_contact) {
					} else if (ac.sync_calendar && !m_cachedAccount.sync_calendar) {
					}

					if (m_cachedAccount.sync_calendar && !ac.sync_calendar) {

						// calendar app type
						HandlePartnershipByApp(1);

                        deleteCalendarAccountInCalendarDB(ac.email_address);
					} else if (ac.sync_calendar && !m_cachedAccount.sync_calendar) {
                        addCalendarAccountInCalendarDB(ac.email_address);
					}
				}
			}

			// set an indicator so all other mgrs know account mgr has changed
			SessionManager.setCacheDirty(true);

			// after all procedure, it's safe to set new password
			String plainPass;
			// The caller's object holds the encrypted password only for the storage write. It gets
			// its plain password back afterwards, also on exception, so the caller and the cache
			// keep plain text.
			plainPass = ac.getPassword();

			// encrypt password
			try {
				String pass = SimpleCrypto.encrypt(ENCRYPT_KEY, plainPass);
				ac.setPassword(pass);
				int err = m_easStorage.SaveAccount(ac);
				ac.setPassword(plainPass);
				if (err != 0) {
					return ACCOUNT_MANAGER_FAIL_STORAGE;
				}

				// A new account gets its calendar only after the storage save succeeded.
				if (bNewAdded) {
					if (ac.sync_calendar) {
						addCalendarAccountInCalendarDB(ac.email_address);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ac.setPassword(plainPass);
				return ACCOUNT_MANAGER_FAIL_STORAGE;
			}

			// The cache is updated only after a successful write. On failure it keeps the previous
			// values, or, after a new partnership, stays invalidated and is reloaded from storage
			// on the next read.
			m_cachedAccount.CopyFrom(ac);

			res = OnSaveAccountCompleted();
		} else {
			res = ACCOUNT_MANAGER_FAIL_OTHER;
		}

		return res;
	}

	/**
	 * Restart the ping session or the scheduled sync with the saved settings
	 * 
	 * @return int, return code
	 */
	@SuppressWarnings("deprecation")
	private int OnSaveAccountCompleted() {
		// stop the running ping session before applying the new settings
		if (EasEngineApi.GetInstance().isPingSessionExist()) {
			// The running session is stopped and its check alarm cancelled so it can be relaunched
			// with the new settings.
			EasEngineApi.GetInstance().stopPingSession();

			EasService easService = EasService.GetInstance();
			if (easService != null)
				easService.cancelCheckPingAlarm();
		}

		// Push mode relaunches ping only once a hierarchy sync key other than "0" exists; a null
		// key counts as "0".
		if (m_cachedAccount.autosync_interval == Account.EAS_ACCOUNT_AUTOSYNC_INTERVAL_PUSH) {
			String folderSyncKey = GetFolderHierarchySyncKey();
			if (folderSyncKey == null) // no sync key yet
			{
				folderSyncKey = "0";
			}
			if (!folderSyncKey.equalsIgnoreCase("0")) {
				// periodically check the ping session
				EasService.setCheckPingAlarm(EasService.CHECK_PING_INTERVAL);
				PingSessionParam pingParam = new PingSessionParam();
				pingParam.SetEventListner(AndroidEasEventHandler.GetInstance());
				EasEngineApi.GetInstance().launchPingSession(pingParam);
			}
		}
		// set alarm to launch the sync schedule in auto/poling mode
		if (m_cachedAccount.autosync_interval >= Account.EAS_ACCOUNT_AUTOSYNC_INTERVAL_5_MINS
				&& m_cachedAccount.autosync_interval <= Account.EAS_ACCOUNT_AUTOSYNC_INTERVAL_60_MINS) {
			// Alarm-based sync applies to intervals from the 5 to the 60 minute constant
			// inclusive.
			EasService.setAlarmToLaunchSchedule();
		}

		return 0;
	}

	/**
	 * See if we need to test connection
	 * 
	 * @param ac new account setting
	 * @return true if we need to test connection
	 */
	public boolean NeedTestConnection(Account ac) {
		boolean bTestConnection = false;

		do {
			// Server, domain and user compare case-sensitively here, so a case-only change asks
			// for a test. The cached fields are read directly, so the cache must hold a loaded
			// account.
			if (m_cachedAccount.server.compareTo(ac.server) != 0) { // server
				// changed
				bTestConnection = true;
				break;
			}
			if (m_cachedAccount.domain.compareTo(ac.domain) != 0) { // domain
				// changed
				bTestConnection = true;
				break;
			}
			if (m_cachedAccount.user.compareTo(ac.user) != 0) { // username
				// changed
				bTestConnection = true;
				break;
			}
			if (!Objects.equals(m_cachedAccount.password, ac.password)) { // password
				// changed
				bTestConnection = true;
				break;
			}
		} while (false);

		return bTestConnection;
	}

    private void clearNotification() {
        NotificationManager notifMgr = (NotificationManager)MotoSyncApp.mAppInstance.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifMgr != null) {
            notifMgr.cancel(1);
        }
    }

	/**
	 * Remove the account and invalidate the cached folder, mapping and
	 * version information
	 * 
	 * @param account_id int
	 * @return int, return code
	 */
	public int RemoveAccount(int account_id) {
		int res = 0;

		// the account's e-mail address names its calendar below
		if (!m_bCached)
			LoadCachedAccountFromStorage();
		res = m_easStorage.ResetAccount(account_id);
		// Cleanup runs only when the storage reset succeeds; otherwise caches and calendar are
		// left as they were.
		if (res == 0) {
            clearNotification();
            // This must run before InvalidateCache, which replaces the cached account and with it
            // the address that names the calendar.
            deleteCalendarAccountInCalendarDB(m_cachedAccount.email_address);
			InvalidateCache();
			// invalidate cached folder information
			FolderInfoManager folderMgr = FolderInfoManager.GetInstance();
			folderMgr.InvalidateCache();

			// invalidate cached mapping information
			MappingManager mappingMgr = MappingManager.GetInstance();
			mappingMgr.InvalidateCache();

			EasVersionManager m_easVersionMgr = EasVersionManager.GetInstance();
			m_easVersionMgr.InvalidateCache();

			if (EasEngineApi.GetInstance().isPingSessionExist()) {
				EasEngineApi.GetInstance().stopPingSession();
			}

            Meeting.clearOutgoing(MotoSyncApp.mAppInstance);
		} else {
			return ACCOUNT_MANAGER_FAIL_STORAGE;
		}

		return res;
	}

	public final int SaveOptionsData(OptionsData od) {
		int res;

		if (od == null)
			return ACCOUNT_MANAGER_FAIL_OTHER;

		res = m_easStorage.SaveOptionsData(od.buildVersion,
				od.supportedCommands, od.supportedVersions);

		if (res != 0) {
			return ACCOUNT_MANAGER_FAIL_STORAGE;
		}

		// The cache keeps the caller's object itself, so later changes to its fields show up in
		// GetOptionsData.
		m_cahedInternalAccountData.od = od;

		return 0;
	}

	public final int SaveFolderHierarchySyncKey(String synckey) {
		int res;

		if (synckey == null)
			return ACCOUNT_MANAGER_FAIL_OTHER;

		// An unchanged key, ignoring case, skips the storage write. The cache changes only after
		// storage succeeded.
		if (m_cahedInternalAccountData.folderSyncKey != null
				&& m_cahedInternalAccountData.folderSyncKey
						.equalsIgnoreCase(synckey))
			return 0;

		if (m_easStorage == null)
			return ACCOUNT_MANAGER_FAIL_OTHER;

		res = m_easStorage.SaveFolderHierarchySyncKey(synckey);
		if (res != 0) {
			return ACCOUNT_MANAGER_FAIL_STORAGE;
		}

		m_cahedInternalAccountData.folderSyncKey = synckey;

		return 0;
	}

	public String GetFolderHierarchySyncKey() {
		// try to load account setting data from storage if not loaded
		// before
		if (!m_bCached) {
			int res = LoadCachedAccountFromStorage();
			if (res != 0) {
				return null;
			}
		}

		return m_cahedInternalAccountData.folderSyncKey;
	}

	public String GetDeviceId() {
		// try to load account setting data from storage if not loaded
		// before
		if (!m_bCached) {
			int res = LoadCachedAccountFromStorage();
			if (res != 0) {
				return null;
			}
		}

		return m_cahedInternalAccountData.deviceId;
	}

	public int GetOptionsData(OptionsData od) {
		int res;

		if (od == null) {
			return ACCOUNT_MANAGER_FAIL_OTHER;
		}

		// try to load account setting data from storage if not loaded
		// before
		if (!m_bCached) {
			res = LoadCachedAccountFromStorage();
			if (res != 0) {
				return res;
			}
		}

		od.buildVersion = m_cahedInternalAccountData.od.buildVersion;
		od.supportedCommands = m_cahedInternalAccountData.od.supportedCommands;
		od.supportedVersions = m_cahedInternalAccountData.od.supportedVersions;

		return 0;
	}

	public String GetPolicyKey() {
		// try to load account setting data from storage if not loaded
		// before
		if (!m_bCached) {
			int res = LoadCachedAccountFromStorage();
			if (res != 0) {
				return null;
			}
		}

		return m_cahedInternalAccountData.policyKey;
	}

	public int SavePolicyKey(String policyKey) {
		int res;
		if (policyKey == null)
			return ACCOUNT_MANAGER_FAIL_OTHER;

		// Unlike the folder key, the policy key is compared case-sensitively before the write is
		// skipped.
		if (m_cahedInternalAccountData.policyKey != null
				&& m_cahedInternalAccountData.policyKey.equals(policyKey))
			return 0;

		if (m_easStorage == null)
			return ACCOUNT_MANAGER_FAIL_OTHER;

		res = m_easStorage.SavePolicyKey(policyKey);
		if (res != 0) {
			return ACCOUNT_MANAGER_FAIL_STORAGE;
		}

		m_cahedInternalAccountData.policyKey = policyKey;

		return 0;
	}

	/**
     * Get account validity from DB.  <br>
	 * 
	 * @return account is invalid
	 */
	public boolean IsAccountInvalid() {
		// try to load account setting data from storage if not loaded
		// before
		if (!m_bCached) {
			int res = LoadCachedAccountFromStorage();
			if (res != 0) {
				return true;
			}
		}

		// The account is invalid when loading fails or user, domain or server is missing.
		return (m_cachedAccount == null || m_cachedAccount.user == null
				|| m_cachedAccount.domain == null || m_cachedAccount.server == null);
	}

	/**
	 * Invalidate the cache data and will reload data from storage
	 * 
	 * @param void
	 * @return void
	 */
	@Override
	public void InvalidateCache() {
		m_bCached = false;
		// Fresh empty objects rather than null let code that reads the cache without loading it,
		// such as FullyCheckAccountBeforeSave and SaveAccount, keep working.
		m_cachedAccount = new Account();
		m_cahedInternalAccountData = new InternalAccountData();
	}
    

    private boolean deleteCalendarAccountInCalendarDB(String emailAddr)
    {
    	Context context = MotoSyncApp.mAppInstance;
    	if(context == null)
    	{
    		Log.e("EasAccountMgr", "Can't get context!");
    		return false;
    	}

    	Boolean ret = false;
    	ContentResolver contentResolver = context.getContentResolver();
    	String PROJECTION[]={"_id"};
    	Cursor cursor = null;
    	try
    	{
    		cursor = contentResolver.query(Calendar.Calendars.CONTENT_URI, PROJECTION,
    				"_sync_account=?", new String[]{emailAddr}, null);
    		// Returns true only when at least one calendar matched and every delete removed a row.
    		// No match returns false.
    		if(null != cursor && cursor.getCount() > 0)
	        {
	        	cursor.moveToFirst();
	        	do
	        	{
			    	Uri uriLocal = ContentUris.withAppendedId(Calendar.Calendars.CONTENT_URI, cursor.getInt(0));
	        	    // a failed delete fails the whole removal
	        	    if(0 == contentResolver.delete(uriLocal , null, null))
	        	    	throw new Exception();
	        	}while (cursor.moveToNext());
	        	ret = true;
	        }
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	finally
    	{
	        if(cursor != null)
				cursor.close();
    	}
    	return ret;
    }
    private boolean addCalendarAccountInCalendarDB(String emailAddr)                
    {
    	Context context = MotoSyncApp.mAppInstance;
    	if(context == null)
    	{
    		Log.e("EasAccountMgr", "Can't get context!");
    		return false;
    	}
    	
    	String PROJECTION[]={"_id"};
    	Cursor cursor = null;
    	ContentResolver contentResolver = context.getContentResolver();
    	try 
    	{
    		cursor = contentResolver.query(Calendar.Calendars.CONTENT_URI,PROJECTION,"_sync_account=?",new String[]{emailAddr},null);
    		// An existing calendar for the address counts as success, so repeated adds create no
    		// second one. A failed lookup still falls through to the insert.
    		if(cursor != null && cursor.getCount()>=1)
    			return true;
    	}
    	catch (Exception e)
    	{
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null)
	    		cursor.close();
		}
		try
		{
			// Default row for a new calendar owned by this sync account, shown and selected.
			ContentValues calendarDefaultValues = new ContentValues();
	        calendarDefaultValues.put("_sync_account", emailAddr);
	        calendarDefaultValues.put("_sync_account_type", "com.motorola.exchange");
	        calendarDefaultValues.put("_sync_dirty", 1);
	        calendarDefaultValues.put("name", "Exchange");
	        calendarDefaultValues.put("displayName", emailAddr);
	        calendarDefaultValues.put("hidden", 0);
	        calendarDefaultValues.put("color", Color.BLUE);
	        calendarDefaultValues.put("access_level", 700);
	        calendarDefaultValues.put("selected", 1);
	        calendarDefaultValues.put("sync_events", 1);

	        Uri url = contentResolver.insert(Calendar.Calendars.CONTENT_URI, calendarDefaultValues);
	        
	        if(url != null)
	        	return true;
	        else
	        {
	        	Log.e("EasAcccountMgr", "url == null, return false");
	        	return false;
	        }
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("EasAcccountMgr", "Exception");
			return false;
		}	
    }
	
}

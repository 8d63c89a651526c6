package com.motorola.calendar;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.motorola.GAL.GalActivity;
import com.motorola.GAL.ViewContactActivity;
import com.motorola.motosync.adapter.events.AndroidEasEventHandler;
import com.motorola.motosync.engine.accountmgr.Account;
import com.motorola.motosync.engine.accountmgr.AccountManager;
import com.motorola.motosync.engine.engineapi.EasEngineApi;
import com.motorola.motosync.engine.engineapi.ManualSyncSessionParam;
import com.motorola.motosync.service.EasService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A clearing house where all requests to fire up Calendar land.
 *
 * This activity finishes once it has forwarded the request to the start view or the GAL.
 * Use this activity any time Calendar is being launch from some device intent.
 */
public class LaunchActivity extends Activity {

    private Bundle mExtras;
	static final String ACTION_LAUNCH_GAL = "com.motorola.gal.intent.action.MAIN";
    static final String ACTION_START_GAL = "android.intent.action.MOTOGAL";
    static final String KEY_GOOGLE_EXCH_TYPE = "com.android.exchange";
    static final String KEY_DETAIL_VIEW = "DETAIL_VIEW";
    
    public static final int FLAG_SSL = 1;
    public static final int FLAG_TLS = 2;
    public static final int FLAG_AUTHENTICATE = 4;
    public static final int FLAG_TRUST_ALL_CERTIFICATES = 8;
    
    public static class GEasAccount {
    	public int hostAuthId;
    	public String emailAddress;
    	public int syncInterval;
    	public GEasHost gEasHost;
    }
    
    public static class GEasHost {
    	public String domain;
    	public int flag;
    	public String host;
    	public String user;
    	public int port;
    	public String pwd;
    	public String protocol;
    }
    
    public static ArrayList<GEasAccount> getGEasAccounts(Context context) {
    	ContentResolver cr = context.getContentResolver();

    	String[] proj = new String[] {"emailAddress", "syncInterval", "hostAuthKeyRecv", "hostAuthKeySend"};
 
        Cursor cAccount = cr.query(Uri.parse("content://com.android.email.provider/account"), proj, null, null, null);
        if (cAccount == null) {
        	Log.e("ExCal", "no google account found");
        	return null;
        }
        ArrayList<GEasAccount> gAccounts = new ArrayList<GEasAccount>();
        if (gAccounts == null) {
        	return null;
        }
        while (cAccount.moveToNext()) {
        	int hid = cAccount.getInt(2);
        	GEasHost host = getEasHost(context, hid);
        	if (host == null || host.protocol == null || !host.protocol.equalsIgnoreCase("eas")) {
        		continue;
        	}
        	GEasAccount acc = new GEasAccount();
        	
        	acc.hostAuthId = hid;
        	acc.emailAddress = cAccount.getString(0);
        	acc.syncInterval = cAccount.getInt(1);
        	acc.gEasHost = host;
        	
        	gAccounts.add(acc);
        }
        cAccount.close();       
        
        return gAccounts;
    }

	
    private static GEasHost getEasHost(Context context, int hostAuthId) {
    	ContentResolver cr = context.getContentResolver();
    	
    	String[] projHost = new String[] {"address", "port", "flags", "login", "password", "domain", "protocol"};
    	
        Cursor cHost = cr.query(Uri.parse("content://com.android.email.provider/hostauth"), projHost, 
        		"_id=?",new String[] {String.valueOf(hostAuthId)}, null);
        if (cHost == null) {
        	return null;
        }
        GEasHost ghost = null;
        while (cHost.moveToNext()) {        	
    		ghost = new GEasHost();
    		
    		ghost.domain = cHost.getString(5);
    		ghost.flag = cHost.getInt(2);
    		ghost.host = cHost.getString(0);
    		ghost.user = cHost.getString(3);
    		ghost.port = cHost.getInt(1);
    		ghost.pwd = cHost.getString(4);
    		ghost.protocol = cHost.getString(6);
    		break;
        }
        cHost.close();
        
        return ghost;
    }

    private static int changeEasCalendarSyncInterval(int interval) {
    	int ret;

        if (interval == Account.EAS_ACCOUNT_AUTOSYNC_INTERVAL_MANUAL) {
        	ret = Account.EAS_ACCOUNT_AUTOSYNC_INTERVAL_MANUAL;
        } else if (interval == Account.EAS_ACCOUNT_AUTOSYNC_INTERVAL_60_MINS) {
        	ret = Account.EAS_ACCOUNT_AUTOSYNC_INTERVAL_60_MINS;
        } else {
        	ret = Account.EAS_ACCOUNT_AUTOSYNC_INTERVAL_30_MINS;
        }
        return ret;
    }

    public static void importAccount(ArrayList<GEasAccount> gAccounts, int toImport) {
    	if (gAccounts == null || gAccounts.size() <= toImport || toImport < 0) {
    		return;
    	}
    	GEasAccount gacc = gAccounts.get(toImport);
    	GEasHost ghost = gacc.gEasHost;
    	android.accounts.Account account = null;
    	
        Account motoAccount = new Account();
            
        motoAccount.autosync_interval = changeEasCalendarSyncInterval(gacc.syncInterval);
        motoAccount.default_email_account = false;
        motoAccount.display_name = "Exchange";
        motoAccount.email_address = gacc.emailAddress;
        motoAccount.ignore_security_settings = true;
        if ((ghost.flag & FLAG_TRUST_ALL_CERTIFICATES) != 0) {
        	motoAccount.ignore_ssl_warning = true;
        } else {
        	motoAccount.ignore_ssl_warning = false;
        }
        motoAccount.notify_in_status_bar = true;
        motoAccount.past_calendar_period = 0;
        motoAccount.sync_calendar = true;
        motoAccount.sync_contact = false;
        motoAccount.sync_email = false;
        motoAccount.download_email_filter = 0;                
        motoAccount.password = ghost.pwd;
        motoAccount.server = ghost.host;
        motoAccount.user = ghost.user;
        motoAccount.domain = ghost.domain;
        if ((ghost.flag & FLAG_SSL) != 0) {
        	motoAccount.ssl = true;
        } else {
        	motoAccount.ssl = false;
        }
        AccountManager.GetInstance().SaveAccount(motoAccount);
        account = new android.accounts.Account(motoAccount.email_address, KEY_GOOGLE_EXCH_TYPE);
        ContentResolver.setIsSyncable(account, "calendarEx", 1);
        ContentResolver.setSyncAutomatically(account, "calendarEx", true);
        ManualSyncSessionParam manualSyncParam = new ManualSyncSessionParam(ManualSyncSessionParam.MASK_SYNC_CALENDAR); 
        manualSyncParam.SetEventListner(AndroidEasEventHandler.GetInstance());
        EasEngineApi.GetInstance().LaunchManualSync(manualSyncParam);	
    }

    private AccountManagerCallback<Bundle> mCallback = new AccountManagerCallback<Bundle>() {
        @Override
        public void run(AccountManagerFuture<Bundle> future) {
        	Log.e("ExCal", "addAccount callback, IF this is invoked, we will remove the workaround code!");
            try {
                Bundle result = future.getResult();
                result.keySet();
            } catch (OperationCanceledException e) {
                // The request was canceled
                Log.d("ExCal", "addAccount was canceled");
            } catch (IOException e) {
                Log.d("ExCal", "addAccount failed: " + e);
            } catch (AuthenticatorException e) {
                Log.d("ExCal", "addAccount failed: " + e);
            }
        }
    };

    // tell someone to add Google EAS Account
	private void requestAddGEasAccount() {
		android.accounts.AccountManager.get(this).addAccount(
				KEY_GOOGLE_EXCH_TYPE, null, null, null, this, mCallback, null);
	}
    
    // Imports, updates or replaces the stored account to match the email app's EAS accounts
	private boolean checkAccount() {
    	// If there is no Google Account, we tell this account and return
    	ArrayList<GEasAccount> gAccounts = getGEasAccounts(this);     	
    	Account motoAccount = new Account();
		AccountManager.GetInstance().GetAccount(motoAccount);
		// Check if it is an account change or removal
		if (gAccounts == null || gAccounts.size() == 0) {
			if (motoAccount.IsSettingValid()) {
				Toast.makeText(this, R.string.account_removed_delete_events, Toast.LENGTH_SHORT).show();
				AccountManager.GetInstance().RemoveAccount(motoAccount.id);
				if(EasService.GetInstance() != null){
					EasService.GetInstance().serviceStop();
				}
			}
			requestAddGEasAccount();
			return false;
		}
		
		//user account didnt import, so lets.
		if (!motoAccount.IsSettingValid()) {
			importAccount(gAccounts, 0);
			displaySyncToast();
			return true;
		}
		
		// If the configuration of Google Accounts is still in effect? 
		for (GEasAccount gacc : gAccounts) {
			if (gacc.emailAddress.equalsIgnoreCase(motoAccount.email_address)) {
				GEasHost ghost = gacc.gEasHost;
				boolean ssl = (ghost.flag & FLAG_SSL) != 0;
				boolean ignore_ssl_warning = (ghost.flag & FLAG_TRUST_ALL_CERTIFICATES) != 0;
				
				int syncInterval = changeEasCalendarSyncInterval(gacc.syncInterval);
				// Check if everything is still ok
				if (ghost.domain == null)
				{
					ghost.domain=""; // treat a null domain as "" for the compare
				}
				if (motoAccount.domain == null)
				{
					motoAccount.domain="";
				}
				if (ghost.domain.equalsIgnoreCase(motoAccount.domain) &&
					ghost.host.equalsIgnoreCase(motoAccount.server) &&
					ghost.user.equals(motoAccount.user))
				{
					if (!TextUtils.equals(ghost.pwd, motoAccount.password) ||
						syncInterval != motoAccount.autosync_interval ||
						ssl != motoAccount.ssl ||
						ignore_ssl_warning != motoAccount.ignore_ssl_warning)
					{
						// The password or sync settings were changed so update the account database
						motoAccount.password = ghost.pwd;
						motoAccount.autosync_interval = syncInterval;
						motoAccount.ssl = ssl;
						motoAccount.ignore_ssl_warning = ignore_ssl_warning;
						AccountManager.GetInstance().SaveAccount(motoAccount);
					}
				}
				else
				{	// Some other config was changed so replace the account
					Toast.makeText(this, R.string.account_changed, Toast.LENGTH_SHORT).show();
					// delete the old one
					AccountManager.GetInstance().RemoveAccount(motoAccount.id);
					importAccount(gAccounts, gAccounts.indexOf(gacc));
				}
				return true;
			}
		}
		Toast.makeText(this, R.string.account_changed, Toast.LENGTH_SHORT).show();
		AccountManager.GetInstance().RemoveAccount(motoAccount.id);
		importAccount(gAccounts, 0);
		displaySyncToast();
		return true;
	}
        
    // set while paused, so onResume knows to re-check the accounts
    private boolean paused = false;
    @Override
    public void onResume() {
        super.onResume();        
        
        // Returning after a pause: import the account if needed, then continue
        if (paused) {
	        ArrayList<GEasAccount> gAccounts = getGEasAccounts(this);
	        Account motoAccount = new Account();
	        AccountManager.GetInstance().GetAccount(motoAccount);
	        // If there is no account, we finish
	        if (gAccounts == null || gAccounts.size() <= 0) {
	            finish();
	        } else {
				//user account didnt import, so lets
	        	if (!motoAccount.IsSettingValid()) {
					importAccount(gAccounts, 0);
					displaySyncToast();
				}
				onAccountsLoaded();
	        }
	        paused = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }
    
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        paused = false;
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        mExtras = getIntent().getExtras();
        
        setContentView(R.layout.settings);
        
        if(ACTION_START_GAL.equals(getIntent().getAction())) {
        		setTitle(R.string.gal_label);
        	} else {
        		setTitle(R.string.app_label);
        }
        if (checkAccount()) {
        	onAccountsLoaded();
        }
    }
    
    private void finishCalendarUis() {
		AgendaActivity.destroyInstance();
		CalendarActivity.destroyInstance();
		EditEvent.destroyInstance();
		EventInfoActivity.destroyInstance();
		MonthActivity.destroyInstance();
	}

      private void finishGalUis() {
		GalActivity.destroyInstance();
		ViewContactActivity.destroyInstance();
	}

	/**
     * Launches the GAL or the preferred start view. If a preferred detailed view is selected,
     * the call immediately forwards to that view.
     */
    private void onAccountsLoaded() {
        Intent myIntent = getIntent();
        Intent newIntent = new Intent();

        if (ACTION_START_GAL.equals(myIntent.getAction())) {
        	newIntent.setAction(ACTION_LAUNCH_GAL);
        	finishCalendarUis();
        	Log.e("Excal", "launch gal");
        } else {
	        Uri myData = myIntent.getData();
	        if (myData != null) {
	            // Forward the data of the incoming intent
	            newIntent.setData(myData);
	        }
	
	        String preferenceName = "startView";
	        if (mExtras != null) {
	            newIntent.putExtras(mExtras);
	            
	            boolean preferDetailedView = mExtras.getBoolean(KEY_DETAIL_VIEW, false);
	            if (preferDetailedView) {
	                preferenceName = "preferredDetailedView";
	            }
	        }
	        newIntent.putExtras(myIntent);
	
	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	        String startActivity = prefs.getString(preferenceName,
	                CalendarPreferenceActivity.DEFAULT_START_VIEW);
	        newIntent.setClassName(this, startActivity);
        	finishGalUis();
        }

        EmailAccountObserver.getInstance().registerContentObserver();
        startActivity(newIntent);
        finish();
    }
    
    //Display a toast to indicate that events will sync from the google account
    private void displaySyncToast(){
		if(!ACTION_START_GAL.equals(getIntent().getAction())) {
			Toast.makeText(this, R.string.sync_your_calendar, Toast.LENGTH_LONG).show();
		}
    }
}

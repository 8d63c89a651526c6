/*
 * Holds the settings of one sync account in public fields, which code can read and write either
 * directly or through the getter and setter pairs. CopyFrom overwrites every field with another
 * instance's values, the db id included. equals then compares every setting but the id and stops
 * at the first difference. IsSettingValid only checks that a server and a user name are present,
 * so an Account with a blank password still passes it.
 */
package com.motorola.motosync.engine.accountmgr;

public class Account 
{
	// Account Sync Settings
	public static int EAS_ACCOUNT_AUTOSYNC_INTERVAL_MANUAL = -1;
	/**
	 * Both negative values sit below every timed interval that follows, and each of those equals
	 * the minute count in its name.
	 */
	public static int EAS_ACCOUNT_AUTOSYNC_INTERVAL_PUSH = -2;

	public static int EAS_ACCOUNT_AUTOSYNC_INTERVAL_5_MINS = 5;
	public static int EAS_ACCOUNT_AUTOSYNC_INTERVAL_10_MINS = 10;
	public static int EAS_ACCOUNT_AUTOSYNC_INTERVAL_15_MINS = 15;
	public static int EAS_ACCOUNT_AUTOSYNC_INTERVAL_30_MINS = 30;
	public static int EAS_ACCOUNT_AUTOSYNC_INTERVAL_60_MINS = 60;

	// Account Email Sync Settings
	public static int EAS_ACCOUNT_SYNC_EMAIL_PAST_1_DAY = 0;
	public static int EAS_ACCOUNT_SYNC_EMAIL_PAST_3_DAYS = 1;
	public static int EAS_ACCOUNT_SYNC_EMAIL_PAST_1_WEEK = 2;
	public static int EAS_ACCOUNT_SYNC_EMAIL_PAST_2_WEEKS = 3;
	public static int EAS_ACCOUNT_SYNC_EMAIL_PAST_1_MONTH = 4;
	public static int EAS_ACCOUNT_SYNC_EMAIL_ALL = 5;
	/**
	 * Holds one entry per EAS_ACCOUNT_SYNC_EMAIL_* value, in the same order: position 0
	 * (PAST_1_DAY) holds 1 and position 5 (ALL) holds 0.
	 */
	public final static int emailTimeFilterMappingTable[] = new int[]{1,2,3,4,5,0};

	// Account Calendar Sync Settings
	public static int EAS_ACCOUNT_SYNC_CALENDAR_PAST_2_WEEKS = 0;
	public static int EAS_ACCOUNT_SYNC_CALENDAR_PAST_1_MONTH = 1;
	public static int EAS_ACCOUNT_SYNC_CALENDAR_PAST_3_MONTHS = 2;
	public static int EAS_ACCOUNT_SYNC_CALENDAR_PAST_6_MONTHS = 3;
	public static int EAS_ACCOUNT_SYNC_CALENDAR_ALL = 4;
	/**
	 * Five entries line up with the EAS_ACCOUNT_SYNC_CALENDAR_* values 0 to 4: position 0
	 * (PAST_2_WEEKS) holds 4 and position 4 (ALL) holds 0.
	 */
	public final static int calendarTimeFilterMappingTable[] = new int[]{4,5,6,7,0};

	// Account Email Fetch Settings
	public static int EAS_ACCOUNT_DOWNLOAD_EMAIL_HEADER_ONLY = 0;
	public static int EAS_ACCOUNT_DOWNLOAD_EMAIL_5K_BODY = 1;
	/**
	 * Two entries line up with the two EAS_ACCOUNT_DOWNLOAD_EMAIL_* values: HEADER_ONLY (0) holds
	 * 0 and 5K_BODY (1) holds 4.
	 */
	public final static int emailBodyFilterMappingTable[] = new int[]{0,4};

	// account status
	public int id; // db id
	public String server; // server address
	public String domain; // server domain name
	public String user; // server user name
	public String password; // server password
	public boolean ssl; // server connection ssl
	public boolean ignore_ssl_warning; // ignore new certificate warning
	public String display_name; // account display name
	public String signature; // email signature
	public boolean default_email_account; // true if default outgoing mail account
	public String email_address; // email address for outgoing mail
	public boolean ignore_security_settings;
	/**
	 * Holds minutes for the positive EAS_ACCOUNT_AUTOSYNC_INTERVAL_* values, or -1 and -2 for the
	 * manual and push modes.
	 */
	public int autosync_interval;
	public String ringtone_style;
	public int download_email_filter;
	public boolean sync_email, sync_calendar, sync_contact, sync_task;
	public int past_email_period; // one of EAS_ACCOUNT_SYNC_EMAIL_*
	public int past_calendar_period; // one of EAS_ACCOUNT_SYNC_CALENDAR_*
	public boolean notify_in_status_bar;
	public boolean notify_on_peak_time;
	public boolean vibrate;
	public int peak_time_start;
	public int peak_time_duration;
	public int proxyPort;
	public boolean useProxy;
	public String proxyServer;

	/**
	 * A null argument leaves this object untouched; otherwise all 29 fields are overwritten, so no
	 * value set earlier on this object survives.
	 */
	public void CopyFrom(Account setting) {
		if (setting != null) {
			// Each conditional yields setting's own value in both branches, so it acts as a plain
			// assignment and both objects then refer to the same String.
			server = (setting.server != null) ? setting.server : null;
			domain = (setting.domain != null) ? setting.domain : null;
			password = (setting.password != null) ? setting.password : null;
			user = (setting.user != null) ? setting.user : null;
			ssl = setting.ssl;
			// The id is copied here even though equals ignores it, so after CopyFrom the two
			// objects match by id as well as by settings.
			id = setting.id;
			autosync_interval = setting.autosync_interval;
			past_email_period = setting.past_email_period;
			past_calendar_period = setting.past_calendar_period;
			ignore_ssl_warning = setting.ignore_ssl_warning;
			signature = (setting.signature != null) ? setting.signature : null;
			default_email_account = setting.default_email_account;
			notify_in_status_bar = setting.notify_in_status_bar;
			ringtone_style = (setting.ringtone_style != null) ? setting.ringtone_style : null;
			vibrate = setting.vibrate;
			display_name = (setting.display_name != null) ? setting.display_name : null;
			ignore_security_settings = setting.ignore_security_settings;
			download_email_filter = setting.download_email_filter;
			notify_on_peak_time = setting.notify_on_peak_time;
			peak_time_start = setting.peak_time_start;
			peak_time_duration = setting.peak_time_duration;
			useProxy = setting.useProxy; 
			proxyServer = (setting.proxyServer != null) ? setting.proxyServer : null; 
			proxyPort = setting.proxyPort;
			sync_contact = setting.sync_contact;
			sync_calendar = setting.sync_calendar;
			sync_email = setting.sync_email;
			sync_task = setting.sync_task;
			email_address = (setting.email_address != null)? setting.email_address : null; 

		}
	}

	// Compares all settings except the db id
	public boolean equals(Account newAccount) {

		// Takes an Account rather than an Object, so it is an overload and only runs when the
		// argument's static type is Account. A null newAccount throws NullPointerException at the
		// first field read. For every String field, two nulls count as equal and a null on only
		// one side counts as a difference.
		if (server == null) {
			if (newAccount.server != null)
				return false;
		}
		else {
			// equalsIgnoreCase returns false for a null argument, which covers the case where only
			// newAccount.server is null; "Server" and "SERVER" count as equal.
			if (!server.equalsIgnoreCase(newAccount.server))
				return false;
		}
		
		if (domain == null) {
			if (newAccount.domain != null)
				return false;
		}
		else {
			if (!domain.equalsIgnoreCase(newAccount.domain))
				return false;
		}
		
		if (user == null) {
			if (newAccount.user != null)
				return false;
		}
		else {
			if (!user.equalsIgnoreCase(newAccount.user))
				return false;
		}
		
		if (password == null) {
			if (newAccount.password != null)
				return false;
		}
		else {
			// Unlike server, domain and user, the password is compared case-sensitively, so
			// "Secret" and "secret" count as a change.
			if (!password.equals(newAccount.password))
				return false;
		}
		
		if (ssl != newAccount.ssl)
			return false;
		
		if (autosync_interval !=newAccount.autosync_interval)
			return false;
		
		if (past_email_period !=newAccount.past_email_period)
			return false;
		
		if (past_calendar_period !=newAccount.past_calendar_period)
			return false;
		
		if (ignore_ssl_warning !=newAccount.ignore_ssl_warning)
			return false;
		
		if (signature == null) {
			if (newAccount.signature != null)
				return false;
		}
		else {
			// The signature, ringtone_style and display_name checks are case-sensitive as well,
			// while proxyServer and email_address ignore case.
			if (!signature.equals(newAccount.signature))
				return false;
		}
		
		if (default_email_account !=newAccount.default_email_account)
			return false;

		if (notify_in_status_bar !=newAccount.notify_in_status_bar)
			return false;
		
		if (ringtone_style == null) {
			if (newAccount.ringtone_style != null)
				return false;
		}
		else {
			if (!ringtone_style.equals(newAccount.ringtone_style))
				return false;
		}
		
		if (vibrate !=newAccount.vibrate)
			return false;
			
		if (display_name == null) {
			if (newAccount.display_name != null)
				return false;
		}
		else {
			if (!display_name.equals(newAccount.display_name))
				return false;
		}
		
		if (useProxy!=newAccount.useProxy)
			return false;
		
		if (proxyServer == null) {
			if (newAccount.proxyServer != null)
				return false;
		}
		else {
			if (!proxyServer.equalsIgnoreCase(newAccount.proxyServer))
				return false;
		}
		
		if (proxyPort!=newAccount.proxyPort)
			return false;
		
		if (sync_contact!=newAccount.sync_contact)
			return false;
		
		if (sync_calendar!=newAccount.sync_calendar)
			return false;
		
		if (sync_email!=newAccount.sync_email)
			return false;
		
		if (sync_task!=newAccount.sync_task)
			return false;
		
		if (email_address == null) {
			if (newAccount.email_address != null)
				return false;
		}
		else {
			if (!email_address.equalsIgnoreCase(newAccount.email_address))
				return false;
		}
		
		if (ignore_security_settings!=newAccount.ignore_security_settings)
			return false;
		
		if (download_email_filter!=newAccount.download_email_filter)
			return false;
		
		if (notify_on_peak_time!=newAccount.notify_on_peak_time)
			return false;
		
		if (peak_time_start!=newAccount.peak_time_start)
			return false;
		
		if (peak_time_duration!=newAccount.peak_time_duration)
			return false;

		// Reached only when all 28 compared fields match; a change in id alone still returns true.
		return true;
	}
	
	public void setAutosyncInterval(int b){
		autosync_interval = b;
	}
	
	public void setPastEmailPeriod(int b){
		past_email_period = b;
	}
	
	public void setPastCalendarPeriod(int b){
		past_calendar_period = b;
	}
	
	public void setCalendarSync(boolean b){
		sync_calendar = b;
	}

	public boolean getCalendarSync(){
		return sync_calendar;
	}

	public void setContactSync(boolean b){
		sync_contact= b;
	}
	
	public boolean getContactSync(){
		return sync_contact;
	}

	public void setTaskSync(boolean b){
		sync_task = b;
	}
	
	public boolean getTaskSync(){
		return sync_task;
	}
	
	public void setEmailSync(boolean b){
		sync_email = b;
	}
	
	public boolean getEmailSync(){
		return sync_email;
	}
	
	public int getAutosyncInterval(){
		return autosync_interval;
	}
	
	public boolean getIgnoreSSLWarning(){
		return ignore_ssl_warning;
	}
	public String getSignature(){
		return signature;
	}
	
	public int getPastEmailPeriod(){
		return past_email_period;
	}
	
	public int getPastCalendarPeriod(){
		return past_calendar_period;
	}
	
	public int getEmailDownloadBodySize(){
		return download_email_filter;
	}
	
	public String getServer() {
		return server;
	}

	public String getDomain(){
		return domain;
	}
	
	public String getUser(){
		return user;
	}

	public String getPassword() {
		return password;
	}
	public void setServer(String s){
		server = s;
	}
	public void setDomain(String s){
		domain = s;
	}
	
	public void setUser(String s){
		user = s;
	}
	
	public void setIgnoreSSLWarning(boolean s){
		ignore_ssl_warning = s;
	}
	
	public void setSignature(String s){
		signature = s;
	}
	
	public void setDisplayName(String s){
		display_name = s;
	}
	
	public void setEmailAddress(String s){
		email_address = s;
	}
	
	public String getEmailAddress(){
		return email_address;
	}
	
	public void setDefaultAccount(boolean s){
		default_email_account = s;
	}
	
	public boolean getDefaultAccount(){
		return default_email_account;
	}

	public void setPassword(String s){
		password = s;
	}
	
	public void setSsl(boolean b)
	{
		ssl = b;
	}
	public boolean getSsl(){
		return ssl;
	}

	public void setUseProxy(boolean b){
		useProxy = b;
	}

	/**
	 * Sets proxyServer, which equals compares without regard to case.
	 */
	public void setPorxyAddr(String server){
		proxyServer = server;
	}

	public void setProxyPort(int p){
		proxyPort = p;
	}

	public boolean getUseProxy(){
		return useProxy;
	}
	
	public String getProxyServer(){
		return proxyServer;
	}
	
	public int getProxyPort(){
		return proxyPort;
	}
	
	public String getRingtone(){
		return ringtone_style;
	}
	
	public void setRingtone(String b){
		ringtone_style = b;
	}
	
	/**
	 * Returns true only when server and user are both non-null and non-empty: server "" gives
	 * false, and server "s" with user null gives false.
	 */
	public boolean IsSettingValid() {
		// The flag starts as true to mean invalid and is cleared only when all four checks pass;
		// the method returns its negation.
		boolean invalidSetting = true;
		if( server != null && server.length() != 0 &&
			user != null && user.length() != 0 ) 
			invalidSetting = false;
		
		return !invalidSetting;
	}
	
}

/*
 * Integer result codes and change flags for account-manager operations, declared as constants in
 * an interface so they are implicitly public, static and final. Codes from 0 to 15 and 99 are
 * single outcomes, while 16, 32, 64 and 128 are distinct single bits.
 */
package com.motorola.motosync.engine.accountmgr;

public interface ACCOUNT_MANAGER_RESUT_T{
	public  int ACCOUNT_MANAGER_SUCCESS                                         = 0;
	public  int ACCOUNT_MANAGER_FAIL_MEMORY_FULL                                = 1;
	public  int ACCOUNT_MANAGER_FAIL_INVALID_PARAM                              = 2;
	public  int ACCOUNT_MANAGER_FAIL_STORAGE                                    = 3;
	
	/**
	 * Shares the value 0 with ACCOUNT_MANAGER_SUCCESS, so a plain 0 result cannot tell the two
	 * apart.
	 */
	public  int ACCOUNT_MANAGER_SAVE_ACCOUNT_DIRECTLY                           = 0;
	public  int ACCOUNT_MANAGER_ACCOUNT_PASSWORD_CHANGE                         = 12;
	public  int ACCOUNT_MANAGER_ACCOUNT_UNCHANGED                               = 14;
	                                                                            
	public  int ACCOUNT_MANAGER_NEW_ACCOUNT_IS_INCOMPLETE                       = 9;
	public  int ACCOUNT_MANAGER_NEW_ACCOUNT_NOT_CHOOSE_SYNC_APPLICATION         = 10;
	public  int ACCOUNT_MANAGER_NO_OLD_ACCOUNT_IN_DB                            = 11;
	public  int ACCOUNT_MANAGER_SYNC_SESSION_IN_PROGRESS                        = 13;
	public  int ACCOUNT_MANAGER_EMAIL_ADDRESS_INVALID                           = 15;
	                                                                            
	// Partnership change flags
	public  int ACCOUNT_MANAGER_CONTACT_PARTNERSHIP_CHANGE                      = 16;
	/**
	 * Codes from 0 to 15 fit in the low four bits, clear of these flags, while 99 contains the 32
	 * and 64 bits.
	 */
	public  int ACCOUNT_MANAGER_CALENDAR_PARTNERSHIP_CHANGE                     = 32;
	public  int ACCOUNT_MANAGER_EMAIL_PARTNERSHIP_CHANGE                        = 64;
	                                                                            
	public  int ACCOUNT_MANAGER_KEY_FIELD_CHANGE                                = 128;
	public  int ACCOUNT_MANAGER_FAIL_OTHER                                      = 99;
}

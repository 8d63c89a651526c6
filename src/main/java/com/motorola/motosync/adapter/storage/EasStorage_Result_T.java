/*
 * Integer result codes returned by the table add, replace and update methods; zero means success.
 */
package com.motorola.motosync.adapter.storage;

public class EasStorage_Result_T
{
	public static final int SUCCESS = 0;
    public static final int FAIL_RECORD_NOT_FOUND = 1;
    public static final int FAIL_DISK_FULL = 2;
    public static final int FAIL_DATABASE = 3;
    public static final int FAIL_OTHER = 99;
}

/*
 * Exposes the stored sync account through one content URI, backed by a SQLite file whose tables
 * the nested helper creates and rebuilds. query reads server and user from the first account row
 * and returns null when either is missing or empty; otherwise it returns the account table with
 * the caller's projection. update writes straight to the account table, while insert and delete
 * change nothing. Any URI other than the Account path throws IllegalArgumentException.
 */
package com.motorola.motosync.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.motorola.motosync.adapter.storage.EasAccountTable;
import com.motorola.motosync.adapter.storage.EasChangeTable;
import com.motorola.motosync.adapter.storage.EasFolderTable;
import com.motorola.motosync.adapter.storage.EasLoggerTable;
import com.motorola.motosync.adapter.storage.EasMappingTable;

import java.util.HashMap;

public class AccountContentProvider extends ContentProvider {

    public static final Uri   CONTENT_URI                  = Uri.parse("content://com.motorola.motosync.provider.AccountContentProvider/Account"); 

    // Provide a mechanism to identify all the incoming uri patterns.
    private static final UriMatcher sUriMatcher;
    private static HashMap<String, String> sAccountProjectionMap;

    public static final String AUTHORITY = "com.motorola.motosync.provider.AccountContentProvider";

    public static final String CONTENT_TYPE = "vnd.android.cursor.item/vnd.motorola.motosync.accountcontentprovider";
    private static final int MotoSyncAccount = 1;
    
    public static final String EMAIL_ADDRESS = "email_address";    
    public static final String SERVER = "server";    
    public static final String DOMAIN = "domain";    
    public static final String USER = "user";
    public static final String ACCOUNT_NAME = "account_name";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database, which
     * drops the tables and their rows before recreating them.
     */
    private static final int DATABASE_VERSION = 8; 
    private static final String DATABASE_NAME = "motosync.db";
    private static final String ACCOUNT_TABLE_NAME = "account";

    private DatabaseHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        // The helper opens no file here; the database is created or upgraded on the first
        // getReadableDatabase or getWritableDatabase call.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) { 
        switch (sUriMatcher.match(uri)) {
        case MotoSyncAccount:
            return CONTENT_TYPE;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
    
    /**
     * Returns the account row, or null when a stored account lacks a server
     * or a user.
     */
    @Override 
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        boolean accntSetFlag = true;
     
        switch (sUriMatcher.match(uri)) {
        case MotoSyncAccount:
            SQLiteDatabase db = mOpenHelper.getReadableDatabase();
                   
            // Only these three columns are read for the check, so index 0 is server and index 2 is
            // user.
            String[] accountBasicStuff = new String[] {
            	SERVER,
            	DOMAIN,
            	USER
            };
            
            Cursor cur = db.query(ACCOUNT_TABLE_NAME, accountBasicStuff, null, null, null, null,
                    null); 
            
            // An empty table leaves accntSetFlag true, so the caller then gets an empty cursor
            // rather than null.
            if( cur != null && cur.getCount() > 0 ){
            	cur.moveToFirst();
	            String serverValue = cur.getString(0);
	            String userValue = cur.getString(2);
	            // Example: a row with a server value and an empty user sets the flag false, and
	            // the method returns null.
	            if(serverValue == null || (serverValue != null && serverValue.length() == 0) || 
	            		userValue == null || (userValue != null && userValue.length() == 0)) 
	            	accntSetFlag = false;
            }
                
            if( cur != null)
            	cur.close();
            	
            // The returned cursor covers every account row; selection, selectionArgs and sortOrder
            // are not passed to this query.
            if( accntSetFlag == true){
	            cur = db.query(ACCOUNT_TABLE_NAME, projection, null, null, null, null,
	                    null); 
            }else
            	cur = null;
            return cur;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);            
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) { 
        // Stores nothing and hands the given URI back unchanged.
        return uri;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        // Deletes nothing and always reports zero rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = null;

        switch (sUriMatcher.match(uri)) {
        case MotoSyncAccount:
            db = mOpenHelper.getWritableDatabase();    
            // Returns the number of rows changed; the where clause and its arguments go to SQLite
            // as given.
            return db.update(ACCOUNT_TABLE_NAME, values, where, whereArgs);
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    static {

        // Create and initialize URI matcher.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, "Account", MotoSyncAccount);

        // Create and initialize projection map.
        sAccountProjectionMap = new HashMap<String, String>();
        sAccountProjectionMap.put(ACCOUNT_NAME, ACCOUNT_NAME);
        sAccountProjectionMap.put(EMAIL_ADDRESS, EMAIL_ADDRESS);
        sAccountProjectionMap.put(SERVER, SERVER);
        sAccountProjectionMap.put(DOMAIN, DOMAIN);
        sAccountProjectionMap.put(USER, USER);
        
     
    }

    /**
     * Builds and rebuilds the schema through the storage table classes, each bound to the database
     * passed in.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper { 
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        } 

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Drops the account, folder, mapping and logger tables in that order; each drop runs
            // only if the one before it returned true, and onCreate runs only when all four
            // succeeded.
            EasAccountTable tableAccount = new EasAccountTable(db);
            boolean boolean_returned = tableAccount.DropTable();

            EasFolderTable tableFolder = new EasFolderTable(db);
            if (boolean_returned) {
                boolean_returned = tableFolder.DropTable();
            }

            EasMappingTable tableMapping = new EasMappingTable(db);
            if (boolean_returned) {
                boolean_returned = tableMapping.DropTable();
            }

            EasLoggerTable tableLogger = new EasLoggerTable(db);
            if (boolean_returned) {
                boolean_returned = tableLogger.DropTable();
            }

            if (boolean_returned) {
                onCreate(db);
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {            
            Log.e("Motosync", "Enter DB helper On Create Motosync table!");
            // Creates the account, folder, mapping, change and logger tables in order, stopping at
            // the first CreateTable that returns false; the logger table's result is not checked.
            EasAccountTable tableAccount = new EasAccountTable(db);
            boolean boolean_returned = tableAccount.CreateTable();

            EasFolderTable tableFolder = new EasFolderTable(db);
            if (boolean_returned) {
                boolean_returned = tableFolder.CreateTable();
            }

            EasMappingTable tableMapping = new EasMappingTable(db);
            if (boolean_returned) {
                boolean_returned = tableMapping.CreateTable();
            }

            EasChangeTable tableChange = new EasChangeTable(db);
            if (boolean_returned) {
                boolean_returned = tableChange.CreateTable();
            }

            EasLoggerTable tableLogger = new EasLoggerTable(db);
            if (boolean_returned) {
                tableLogger.CreateTable();
            }
        }
    }

}

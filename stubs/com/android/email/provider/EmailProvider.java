/*
 * Stand-in for the phone's e-mail app provider, content://com.android.email.provider
 * (com.android.email.provider.EmailProvider of the Android e-mail app, another program).
 * Holds its `account` and `hostauth` tables with the columns this app reads, in SQLite,
 * and notifies observers when rows change.
 */
package com.android.email.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class EmailProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.email.provider";
    public static final Uri ACCOUNT_URI = Uri.parse("content://" + AUTHORITY + "/account");
    public static final Uri HOSTAUTH_URI = Uri.parse("content://" + AUTHORITY + "/hostauth");

    private SQLiteOpenHelper mHelper;

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, "EmailProvider.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE account (_id INTEGER PRIMARY KEY AUTOINCREMENT, emailAddress TEXT,"
                    + " syncInterval INTEGER, hostAuthKeyRecv INTEGER, hostAuthKeySend INTEGER)");
            db.execSQL("CREATE TABLE hostauth (_id INTEGER PRIMARY KEY AUTOINCREMENT, protocol TEXT, address TEXT,"
                    + " port INTEGER, flags INTEGER, login TEXT, password TEXT, domain TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        mHelper = new DbHelper(getContext());
        return true;
    }

    // content://AUTHORITY/TABLE[/ID] -> table name; the id, if any, narrows the selection
    private static String table(Uri uri) {
        String t = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        if (!"account".equals(t) && !"hostauth".equals(t)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return t;
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String byId = "_id=" + ContentUris.parseId(uri);
        return selection == null ? byId : byId + " AND (" + selection + ")";
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = mHelper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
                selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
        if (id < 0) {
            return null;
        }
        Uri row = ContentUris.withAppendedId(uri, id);
        notifyChange(row);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int n = mHelper.getWritableDatabase().update(table(uri), values, where(uri, selection), selectionArgs);
        if (n > 0) {
            notifyChange(uri);
        }
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = mHelper.getWritableDatabase().delete(table(uri), where(uri, selection), selectionArgs);
        if (n > 0) {
            notifyChange(uri);
        }
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

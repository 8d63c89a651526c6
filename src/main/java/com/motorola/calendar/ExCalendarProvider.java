package com.motorola.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The calendar store (authority calendarEx): calendars, their events with attendees,
 * reminders and extended properties, the log of deleted synced events, and the outgoing
 * meeting mails. A write that doesn't set _sync_dirty marks the event dirty; deleting an
 * event logs its _sync_id in deleted_events and takes its rows along; deleting a calendar
 * takes its events. Each change of an event asks the platform to sync calendarEx.
 */
public class ExCalendarProvider extends ContentProvider {
    private static final String[] TABLES = { "Calendars", "Events", "Attendees", "Reminders",
            "ExtendedProperties", "deleted_events", "outgoing" };
    private static final String[] PATHS = { "calendars", "events", "attendees", "reminders",
            "extendedproperties", "deleted_events", "outgoing" };
    private static final int CALENDARS = 0, EVENTS = 1;
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < PATHS.length; i++) {
            sUriMatcher.addURI("calendarEx", PATHS[i], i);
            sUriMatcher.addURI("calendarEx", PATHS[i] + "/#", i + 100);
        }
    }

    private SQLiteOpenHelper mOpenHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "calendarEx.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String id = "_id INTEGER PRIMARY KEY AUTOINCREMENT,";
            db.execSQL("CREATE TABLE Calendars (" + id + "_sync_account TEXT,_sync_account_type TEXT,"
                    + "_sync_dirty INTEGER,name TEXT,displayName TEXT,hidden INTEGER,color INTEGER,"
                    + "access_level INTEGER,selected INTEGER,sync_events INTEGER)");
            db.execSQL("CREATE TABLE Events (" + id + "calendar_id INTEGER,_sync_account TEXT,"
                    + "_sync_account_type TEXT,_sync_id TEXT,_sync_dirty INTEGER,title TEXT,"
                    + "description TEXT,eventLocation TEXT,dtstart INTEGER,dtend INTEGER,"
                    + "allDay INTEGER,eventTimezone TEXT,rrule TEXT,duration TEXT,transparency INTEGER,"
                    + "hasAlarm INTEGER,hasExtendedProperties INTEGER,originalEvent TEXT,"
                    + "originalInstanceTime INTEGER,originalAllDay INTEGER,eventStatus INTEGER)");
            db.execSQL("CREATE TABLE Attendees (" + id + "event_id INTEGER,attendeeName TEXT,"
                    + "attendeeEmail TEXT,attendeeRelationship INTEGER,attendeeType INTEGER,"
                    + "attendeeStatus INTEGER)");
            db.execSQL("CREATE TABLE Reminders (" + id + "event_id INTEGER,minutes INTEGER,method INTEGER)");
            db.execSQL("CREATE TABLE ExtendedProperties (" + id + "event_id INTEGER,name TEXT,value TEXT)");
            db.execSQL("CREATE TABLE deleted_events (_sync_id TEXT,_sync_account TEXT,"
                    + "_sync_account_type TEXT,calendar_id INTEGER)");
            db.execSQL("CREATE TABLE outgoing (" + id + "subject TEXT,event_id INTEGER,"
                    + "dtstamp INTEGER,eml TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    private static int Match(Uri uri) {
        int m = sUriMatcher.match(uri);
        if (m < 0)
            throw new IllegalArgumentException("Unknown URI " + uri);
        return m;
    }

    /** The selection narrowed to the row an id URI names. */
    private static String Where(Uri uri, String selection) {
        if (Match(uri) < 100)
            return selection;
        String byId = "_id=" + ContentUris.parseId(uri);
        return selection == null ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public String getType(Uri uri) {
        int m = Match(uri);
        return (m < 100 ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/") + PATHS[m % 100];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mOpenHelper.getReadableDatabase().query(TABLES[Match(uri) % 100], projection,
                Where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        int m = Match(uri) % 100;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues(initialValues);
        if (m == EVENTS) {
            if (!values.containsKey("_sync_dirty"))
                values.put("_sync_dirty", 1);
            if (!values.containsKey("_sync_account") && values.containsKey("calendar_id")) {
                Cursor c = db.query(TABLES[CALENDARS], new String[] { "_sync_account",
                        "_sync_account_type" }, "_id=?", new String[] {
                        values.getAsString("calendar_id") }, null, null, null);
                if (c.moveToFirst()) {
                    values.put("_sync_account", c.getString(0));
                    values.put("_sync_account_type", c.getString(1));
                }
                c.close();
            }
        }
        long id = db.insert(TABLES[m], null, values);
        if (id < 0)
            return null;
        if (m == EVENTS && !initialValues.containsKey("_sync_dirty"))
            DirtySeries(db, "_id=" + id, null);
        Notify(uri, m);
        return ContentUris.withAppendedId(Uri.parse("content://calendarEx/" + PATHS[m]), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int m = Match(uri);
        boolean dirty = m % 100 == EVENTS && !values.containsKey("_sync_dirty");
        if (dirty) {
            values = new ContentValues(values);
            values.put("_sync_dirty", 1);
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = db.update(TABLES[m % 100], values, Where(uri, selection), selectionArgs);
        if (dirty && count > 0)
            DirtySeries(db, Where(uri, selection), selectionArgs);
        if (count > 0)
            Notify(uri, m % 100);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int m = Match(uri) % 100;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String where = Where(uri, selection);
        if (m != EVENTS && m != CALENDARS) {
            int count = db.delete(TABLES[m], where, selectionArgs);
            if (count > 0)
                Notify(uri, m);
            return count;
        }
        int count = 0;
        db.beginTransaction();
        try {
            Cursor c = db.query(TABLES[m], new String[] { "_id" }, where, selectionArgs, null,
                    null, null);
            while (c.moveToNext()) {
                if (m == EVENTS) {
                    count += DeleteEvents(db, "_id=?", c.getString(0), true);
                } else {
                    DeleteEvents(db, "calendar_id=?", c.getString(0), false);
                    count += db.delete(TABLES[m], "_id=?", new String[] { c.getString(0) });
                }
            }
            c.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0)
            Notify(uri, m);
        return count;
    }

    private void Notify(Uri uri, int m) {
        getContext().getContentResolver().notifyChange(uri, null, m == EVENTS);
    }

    /** Marks dirty the series of the exception rows matched: the series carries them to the server. */
    private static void DirtySeries(SQLiteDatabase db, String where, String[] args) {
        db.execSQL("UPDATE Events SET _sync_dirty=1 WHERE _sync_id IN (SELECT originalEvent FROM Events"
                + (where == null ? "" : " WHERE " + where) + ")", args == null ? new String[0] : args);
    }

    /** Deletes the rows of the events matched, logging each synced one when asked. */
    private static int DeleteEvents(SQLiteDatabase db, String where, String arg, boolean log) {
        int count = 0;
        Cursor c = db.query(TABLES[EVENTS], new String[] { "_id", "_sync_id", "_sync_account",
                "_sync_account_type", "calendar_id" }, where, new String[] { arg }, null, null, null);
        while (c.moveToNext()) {
            String[] id = new String[] { c.getString(0) };
            if (log && c.getString(1) != null) {
                ContentValues v = new ContentValues();
                v.put("_sync_id", c.getString(1));
                v.put("_sync_account", c.getString(2));
                v.put("_sync_account_type", c.getString(3));
                v.put("calendar_id", c.getLong(4));
                db.insert("deleted_events", null, v);
            }
            for (int t = 2; t <= 4; t++)
                db.delete(TABLES[t], "event_id=?", id);
            count += db.delete(TABLES[EVENTS], "_id=?", id);
        }
        c.close();
        return count;
    }
}

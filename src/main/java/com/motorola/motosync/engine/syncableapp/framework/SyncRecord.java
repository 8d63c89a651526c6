package com.motorola.motosync.engine.syncableapp.framework;

import android.util.Log;

/**
 * The fields common to the records of every syncable application.
 */
public class SyncRecord {
    public int local_folder_id;
    public int local_record_id;
    public String server_folder_id;
    public String server_record_id;

    public String body;
    public int body_size;
    public boolean body_truncated;

    public void LogRecord() {
        Log.i("local_folder_id  :", String.valueOf(local_folder_id));
        Log.i("local_record_id  :", String.valueOf(local_record_id));
        if (server_folder_id != null)
            Log.i("server_folder_id :", server_folder_id);
        if (server_record_id != null)
            Log.i("server_record_id :", server_record_id);
        if (body != null)
            Log.i("body             :", body);
        Log.i("body_size        :", String.valueOf(body_size));
        Log.i("body_truncated   :", String.valueOf(body_truncated));
    }
}

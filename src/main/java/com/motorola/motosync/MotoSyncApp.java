package com.motorola.motosync;

import android.app.Application;

/**
 * The application: keeps the instance that the engine, the calendar adapter
 * and the services reach the context through.
 */
public class MotoSyncApp extends Application {
    public static MotoSyncApp mAppInstance = null;

    public static MotoSyncApp getInstance() {
        return mAppInstance;
    }

    @Override
    public void onCreate() {
        mAppInstance = this;
        super.onCreate();
    }
}

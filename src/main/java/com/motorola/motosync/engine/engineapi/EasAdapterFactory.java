/*
 * Hands out the storage and the native calendar app through static getters. Each returns the
 * GetInstance result of its concrete class, letting callers hold them as IEasStorage and
 * SyncableApp.
 */
package com.motorola.motosync.engine.engineapi;

import com.motorola.motosync.adapter.nativeapps.NativeCalendar;
import com.motorola.motosync.adapter.storage.AndroidEasSqliteDatabase;
import com.motorola.motosync.engine.syncableapp.framework.SyncableApp;

public class EasAdapterFactory {

    static public IEasStorage GetEasStorage() {
        return AndroidEasSqliteDatabase.GetInstance();
    }

    static public SyncableApp GetNativeCalendarApp() {
        return NativeCalendar.GetInstance();
    }
}

package com.motorola.motosync;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static fields from test to test but gives each test a new application
 * and new databases: this drops the engine's singletons that hold either, so that the next
 * use builds them again on the current application.
 */
public final class StorageTestSupport {
    private static final String[][] SINGLETONS = {
            { "adapter.storage.AndroidEasSqliteDatabase", "instance", "mOpenHelper" },
            { "engine.accountmgr.AccountManager", "instance" },
            { "engine.changemgr.ChangeManager", "intance" },
            { "engine.mappingmgr.MappingManager", "instance" },
            { "engine.foldermgr.FolderInfoManager", "instance" },
            { "adapter.nativeapps.NativeCalendar", "instance" } };

    public static void ResetEngine() throws Exception {
        for (String[] s : SINGLETONS)
            for (int i = 1; i < s.length; i++)
                Set("com.motorola.motosync." + s[0], s[i], null);
        String cal = "com.motorola.motosync.adapter.nativeapps.NativeCalendar";
        Set(cal, "context", MotoSyncApp.mAppInstance);
        Set(cal, "contentResolver", MotoSyncApp.mAppInstance.getContentResolver());
        Set(cal, "strSyncAccount", "");
        Set(cal, "nExchangeCalendarId", 0);
    }

    private static void Set(String cls, String name, Object value) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}

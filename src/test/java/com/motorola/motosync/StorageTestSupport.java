package com.motorola.motosync;

import com.motorola.motosync.engine.accountmgr.Account;
import com.motorola.motosync.engine.engineapi.EasEngineApi;
import com.motorola.motosync.engine.protocol.framework.EasVersionManager;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static fields from test to test but gives each test a new application
 * and new databases: this drops the engine's singletons that hold either, so that the next
 * use builds them again on the current application.
 */
public final class StorageTestSupport {
    /**
     * Each row names a class under com.motorola.motosync, then the static fields to null.
     * getDeclaredField throws on a name that does not match exactly, so these must stay as the
     * classes spell them.
     */
    private static final String[][] SINGLETONS = {
            { "adapter.storage.AndroidEasSqliteDatabase", "instance", "mOpenHelper" },
            { "engine.accountmgr.AccountManager", "instance" },
            { "engine.changemgr.ChangeManager", "intance" },
            { "engine.mappingmgr.MappingManager", "instance" },
            { "engine.foldermgr.FolderInfoManager", "instance" },
            { "adapter.nativeapps.NativeCalendar", "instance" } };

    public static void ResetEngine() throws Exception {
        // The fields are nulled first. The next GetInstance then builds the object again on this
        // test's application and databases.
        for (String[] s : SINGLETONS)
            for (int i = 1; i < s.length; i++)
                Set("com.motorola.motosync." + s[0], s[i], null);
        // NativeCalendar also keeps the context, resolver and account in static fields. Nulling
        // its instance leaves those at the last test's values, so they are set again by hand.
        String cal = "com.motorola.motosync.adapter.nativeapps.NativeCalendar";
        Set(cal, "context", MotoSyncApp.mAppInstance);
        Set(cal, "contentResolver", MotoSyncApp.mAppInstance.getContentResolver());
        Set(cal, "strSyncAccount", "");
        Set(cal, "nExchangeCalendarId", 0);
        // EasVersionManager keeps its instance; only its cache is dropped.
        EasVersionManager.GetInstance().InvalidateCache();
    }

    /** The engine's Exchange account as LaunchActivity saves it, reaching the stand-in server through the proxy setting. */
    public static Account ServerAccount(String user, String password, int port, int interval) {
        Account ac = new Account();
        ac.server = "localhost";
        ac.domain = "";
        ac.user = user;
        ac.password = password;
        ac.email_address = user + "@localhost";
        ac.sync_calendar = true;
        ac.useProxy = true;
        ac.proxyServer = "127.0.0.1";
        ac.proxyPort = port;
        ac.autosync_interval = interval;
        return ac;
    }

    /** Waits for the engine's running sessions to end (a minute at most). */
    public static void AwaitSessions() throws InterruptedException {
        // 1200 polls of 50 ms make the one-minute limit. It returns without failing if sessions
        // are still running then.
        for (int i = 0; i < 1200 && EasEngineApi.GetInstance().isActiveSessionExist(); i++)
            Thread.sleep(50);
    }

    /**
     * Only static fields can be set this way. Field.set with a null target throws on an instance
     * field.
     */
    private static void Set(String cls, String name, Object value) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}

package com.motorola.motosync.engine.protocol.foldersync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.motorola.motosync.engine.foldermgr.BaseFolder;
import com.motorola.motosync.engine.foldermgr.FolderInfoManager;
import com.motorola.motosync.engine.protocol.framework.EasTransFactory;
import com.motorola.motosync.engine.protocol.framework.TestHttpConnection;
import com.motorola.motosync.engine.protocol.framework.TestHttpConnection.W;
import com.motorola.motosync.engine.sessionmgr.SessionContext;

import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FolderSyncTransTest {

    /**
     * Opens FolderSync, Status, SyncKey and Changes; callers add entries, then close Changes and
     * FolderSync with End().End().
     */
    private static W Changes(String status, String key) {
        return new W().Page(7).Open(0x16).Str(0xC, status).Str(0x12, key).Open(0xE);
    }

    /**
     * In these tests 0xF adds, 0x11 updates and 0x10 deletes; the parent id is always "0".
     */
    private static W Folder(W w, int cmd, String id, String name, int type) {
        return w.Open(cmd).Str(8, id).Str(9, "0").Str(7, name).Str(0xA, String.valueOf(type)).End();
    }

    private static LinkedList<BaseFolder> Folders() {
        FolderInfoManager.GetInstance().InvalidateCache(); // read back from storage
        return FolderInfoManager.GetInstance().GetFolderList();
    }

    @Test
    public void folderChangesReachTheFolderListAndTheKeyIsKept() throws Exception {
        // The Count of 2 sits inside Changes, ahead of the entries.
        W first = Changes("1", "1").Str(0x17, "2");
        Folder(first, 0xF, "1", "Inbox", 2);
        Folder(first, 0xF, "2", "Calendar", 8);
        W rename = Changes("1", "2");
        Folder(rename, 0x11, "2", "Work", 8);
        TestHttpConnection conn = new TestHttpConnection()
                .Answer(200, first.End().End().Bytes())
                .Answer(200, rename.End().End().Bytes())
                .Answer(200, Changes("1", "3").Open(0x10).Str(8, "2").End().End().End().Bytes());
        SessionContext ctx = TestHttpConnection.Context(conn);

        assertEquals(0, EasTransFactory.CreateFolderSyncTrans().DoTransaction(ctx));
        // The first request sends key "0" and nothing else.
        assertArrayEquals(new W().Page(7).Open(0x16).Str(0x12, "0").End().Bytes(), conn.bodies.get(0));
        LinkedList<BaseFolder> folders = Folders();
        assertEquals(1, folders.size()); // only the calendar folder is kept
        assertEquals("2", folders.get(0).server_id);
        assertEquals("Calendar", folders.get(0).display_name);
        // A newly added folder starts with sync key "0".
        assertEquals("0", folders.get(0).sync_key);
        assertEquals("1", ctx.m_accountManager.GetFolderHierarchySyncKey());

        assertEquals(0, EasTransFactory.CreateFolderSyncTrans().DoTransaction(ctx));
        // Each later request sends the key stored from the previous answer.
        assertArrayEquals(new W().Page(7).Open(0x16).Str(0x12, "1").End().Bytes(), conn.bodies.get(1));
        assertEquals("Work", Folders().get(0).display_name);

        // The third answer deletes folder 2 and moves the key to "3".
        assertEquals(0, EasTransFactory.CreateFolderSyncTrans().DoTransaction(ctx));
        assertEquals(0, Folders().size());
        // Drops the cached key so the assertion reads what was stored.
        ctx.m_accountManager.InvalidateCache();
        assertEquals("3", ctx.m_accountManager.GetFolderHierarchySyncKey());
    }

    @Test
    public void invalidKeyIsAPartnershipErrorAndChangesNothing() throws Exception {
        W answer = Changes("9", "7");
        Folder(answer, 0xF, "2", "Calendar", 8);
        TestHttpConnection conn = new TestHttpConnection().Answer(200, answer.End().End().Bytes());
        SessionContext ctx = TestHttpConnection.Context(conn);

        // Status 9 gives 34; neither the folder in the answer nor its key "7" is stored.
        assertEquals(34, EasTransFactory.CreateFolderSyncTrans().DoTransaction(ctx));
        assertEquals(0, Folders().size());
        ctx.m_accountManager.InvalidateCache();
        assertEquals("0", ctx.m_accountManager.GetFolderHierarchySyncKey());
    }
}

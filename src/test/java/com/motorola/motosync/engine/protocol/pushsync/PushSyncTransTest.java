package com.motorola.motosync.engine.protocol.pushsync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.motorola.motosync.engine.foldermgr.BaseFolder;
import com.motorola.motosync.engine.foldermgr.FolderInfoManager;
import com.motorola.motosync.engine.protocol.framework.TestHttpConnection;
import com.motorola.motosync.engine.protocol.framework.TestHttpConnection.W;
import com.motorola.motosync.engine.sessionmgr.SessionContext;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushSyncTransTest {

    @Test
    public void aTimedOutPingIsSentAgainWithTheReducedInterval() throws Exception {
        // A timeout comes first, then a 401 that ends the loop after the second ping.
        TestHttpConnection conn = new TestHttpConnection().Answer(9, null).Answer(401, new byte[0]);
        SessionContext ctx = TestHttpConnection.Context(conn);
        FolderInfoManager.GetInstance().AddFolder("2", "0", "Calendar", 8);
        BaseFolder f = FolderInfoManager.GetInstance().GetFolderList().get(0);
        // The ping below lists this folder by its server id and class.
        f.sync_able = true;
        f.sync_key = "1";
        // the heartbeats are kept from ping to ping: start from 600 s, and leave them as found
        Field cur = PushSyncTrans.class.getDeclaredField("m_nCurrentHeartBeat");
        Field max = PushSyncTrans.class.getDeclaredField("m_nMaxHeartBeat");
        cur.setAccessible(true);
        max.setAccessible(true);
        // The fields are static and shared by every PushSyncTrans, so they are restored in finally
        // even when the assertion fails.
        int wasCur = cur.getInt(null), wasMax = max.getInt(null);
        cur.setInt(null, 600);
        try {
            assertEquals(33, new PushSyncTrans().DoTransaction(ctx)); // the 401 stops it
        } finally {
            cur.setInt(null, wasCur);
            max.setInt(null, wasMax);
        }
        assertArrayEquals(Ping("600"), conn.bodies.get(0));
        // 600 - 60 = 540.
        assertArrayEquals(Ping("540"), conn.bodies.get(1)); // a minute less than the ping that timed out
    }

    private static byte[] Ping(String hbi) {
        // The heartbeat interval, then one folder with its id and class.
        return new W().Page(13).Open(5).Str(8, hbi).Open(9).Open(10).Str(11, "2").Str(12, "Calendar")
                .End().End().End().Bytes();
    }
}

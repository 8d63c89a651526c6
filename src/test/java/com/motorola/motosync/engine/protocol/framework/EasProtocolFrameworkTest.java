package com.motorola.motosync.engine.protocol.framework;

import static org.junit.Assert.assertEquals;

import com.motorola.motosync.engine.protocol.search.GalResults;
import com.motorola.motosync.engine.sessionmgr.SessionContext;
import com.motorola.motosync.engine.utils.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EasProtocolFrameworkTest {

    @Test
    public void resultCodesKeepTheirMainAndSubCode() {
        // A plain code has sub code zero and must come back unchanged, so codes under 256 can be
        // compared directly.
        for (int code = 0; code < 256; code++) {
            assertEquals(code, SyncResult.GET_SYNC_RESULT_CODE(code));
        }
        // The sub code carries a value such as an HTTP status alongside the main code.
        int http = SyncResult.MAKE_SYNC_RESULT_CODE(17, 503);
        assertEquals(17, SyncResult.GET_SYNC_RESULT_CODE(http));
        assertEquals(503, SyncResult.GET_SYNC_RESULT_SUB_CODE(http));
        int folder = SyncResult.MAKE_SYNC_RESULT_CODE(35, -3); // new local folders have negative ids
        assertEquals(35, SyncResult.GET_SYNC_RESULT_CODE(folder));
        assertEquals(-3, SyncResult.GET_SYNC_RESULT_SUB_CODE(folder));
    }

    @Test
    public void optionsAreSavedAndTheHighestCommonVersionIsUsed() throws Exception {
        // The server offers versions up to 14.0; the empty second answer serves the search below.
        TestHttpConnection conn = new TestHttpConnection()
                .Answer(200, new byte[0], "MS-Server-ActiveSync", "8.1.240.5",
                        "MS-ASProtocolVersions", "1.0,2.0,2.1,2.5,12.0,12.1,14.0",
                        "MS-ASProtocolCommands", "Sync,FolderSync,Search")
                .Answer(200, new byte[0]);
        SessionContext ctx = TestHttpConnection.Context(conn);
        EasVersionManager vm = ctx.m_versionManager;

        // as SessionManager.DoTransactioins: load, OPTIONS while no build is known, negotiate
        assertEquals(0, vm.LoadOptionData());
        assertEquals(null, vm.GetOptionsData().buildVersion);
        assertEquals(0, EasTransFactory.CreateOptionsSyncTrans(false).DoTransaction(ctx));
        vm.CalculateNegotiatedVersion();
        // 14.0 is passed over, so 12.1 is the highest version both sides share.
        assertEquals("12.1", vm.GetNegotiatedVersion().toString());

        // 12.1 requests carry their command in the base64 query
        assertEquals(0, EasTransFactory.CreateSearchTrans("a", 5, new GalResults()).DoTransaction(ctx));
        String url = conn.urls.get(1);
        byte[] query = Base64.decode(url.substring(url.indexOf('?') + 1));
        // The version is written as two digits, 12.1 -> 121; the next byte is the Search command
        // code.
        assertEquals(121, query[0]);
        assertEquals(16, query[1]);

        // Dropping the cache makes the build version come back from storage, which shows OPTIONS
        // saved it.
        vm.InvalidateCache();
        assertEquals(0, vm.LoadOptionData());
        assertEquals("8.1.240.5", vm.GetOptionsData().buildVersion);
    }
}

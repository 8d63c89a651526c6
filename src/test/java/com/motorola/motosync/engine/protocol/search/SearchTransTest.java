package com.motorola.motosync.engine.protocol.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.motorola.motosync.engine.protocol.framework.EasTransFactory;
import com.motorola.motosync.engine.protocol.framework.SyncResult;
import com.motorola.motosync.engine.protocol.framework.TestHttpConnection;
import com.motorola.motosync.engine.protocol.framework.TestHttpConnection.W;
import com.motorola.motosync.engine.sessionmgr.SessionContext;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTransTest {

    @Test
    public void galSearchSendsWbxmlAndListsTheResults() throws Exception {
        // Two results; the first, on GAL page 16, has a name and an email.
        byte[] answer = new W().Page(15).Open(5).Str(0xC, "1").Open(0xD).Open(7).Str(0xC, "1")
                .Open(0xE).Open(0xF).Page(16).Str(5, "Ali Baba").Str(0xF, "ali@example.com").End().End()
                .Page(15).Open(0xE).Open(0xF).Page(16)
                .Open(5).Raw(3, 'J', 'o', 's', 0, 2, 0x81, 0x69, 0xC3, 5, ' ', 'R', 'u', 'i', 'z').End()
                .Empty(6).End().End()
                .Page(15).Str(0xB, "0-1").Str(0x10, "2").End().End().End().Bytes();
        TestHttpConnection conn = new TestHttpConnection().Answer(200, answer);
        SessionContext ctx = TestHttpConnection.Context(conn);
        GalResults results = new GalResults();

        assertEquals(0, EasTransFactory.CreateSearchTrans("ali", 150, results).DoTransaction(ctx));

        // A request for 150 results sends the range 0-99.
        byte[] request = new W().Page(15).Open(5).Open(7).Str(8, "GAL").Str(9, "ali")
                .Open(0xA).Str(0xB, "0-99").End().End().End().Bytes();
        assertArrayEquals(request, conn.bodies.get(0));
        assertTrue(conn.urls.get(0).startsWith("/Microsoft-Server-ActiveSync?Cmd=Search&User=alice&DeviceId="));
        Map<String, String> headers = conn.headers.get(0);
        assertEquals("application/vnd.ms-sync.wbxml", headers.get("Content-Type"));
        // With no OPTIONS data, requests go out as 2.5.
        assertEquals("2.5", headers.get("MS-ASProtocolVersion"));

        assertEquals(2, results.m_lstGalProperties.size());
        assertEquals("Ali Baba", results.m_lstGalProperties.get(0).pDisplayName);
        assertEquals("ali@example.com", results.m_lstGalProperties.get(0).pEmailAddress);
        assertEquals("Jos\u00e9 Ruiz", results.m_lstGalProperties.get(1).pDisplayName);
        // An empty Phone tag gives "" rather than null.
        assertEquals("", results.m_lstGalProperties.get(1).pPhone);
        assertEquals(1, results.m_range);
        assertEquals(2, results.m_total);
    }

    @Test
    public void storeStatusAndBrokenBodiesAreErrors() throws Exception {
        TestHttpConnection conn = new TestHttpConnection()
                .Answer(200, new W().Page(15).Open(5).Str(0xC, "1").Open(0xD).Open(7).Str(0xC, "3")
                        .End().End().End().Bytes())
                .Answer(200, new W().Page(15).Open(5).Str(0xC, "1").Open(0xD).Bytes());
        SessionContext ctx = TestHttpConnection.Context(conn);

        int res = EasTransFactory.CreateSearchTrans("x", 10, new GalResults()).DoTransaction(ctx);
        assertEquals(9, SyncResult.GET_SYNC_RESULT_CODE(res));
        assertEquals(3, SyncResult.GET_SYNC_RESULT_SUB_CODE(res));
        assertEquals(3, EasTransFactory.CreateSearchTrans("x", 10, new GalResults()).DoTransaction(ctx));
    }
}

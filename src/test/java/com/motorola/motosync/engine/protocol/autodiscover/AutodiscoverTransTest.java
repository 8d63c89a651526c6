package com.motorola.motosync.engine.protocol.autodiscover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.motorola.motosync.engine.protocol.framework.EasTransFactory;
import com.motorola.motosync.engine.protocol.framework.TestHttpConnection;
import com.motorola.motosync.engine.sessionmgr.SessionContext;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutodiscoverTransTest {
    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<Autodiscover xmlns=\"http://schemas.microsoft.com/exchange/autodiscover/responseschema/2006\">"
            + "<Response xmlns=\"http://schemas.microsoft.com/exchange/autodiscover/mobilesync/responseschema/2006\">"
            + "<Culture>en:us</Culture><Action>";
    private static final String TAIL = "</Action></Response></Autodiscover>";

    @Test
    public void redirectRewritesTheAccountAndMobileSyncUrlGivesTheServer() throws Exception {
        // The redirect answer names a new address, and the same context then carries it into the
        // second transaction.
        String redirect = HEAD + "<Redirect>bob@corp.example</Redirect>" + TAIL;
        // The CertEnroll server comes first, so the server must be picked by its Type, not by its
        // position.
        String settings = HEAD + "<Settings><Server><Type>CertEnroll</Type><Url>https://ca.corp.example/x</Url></Server>"
                + "<Server><Type>MobileSync</Type><Url>https://mail.corp.example/Microsoft-Server-ActiveSync</Url>"
                + "</Server></Settings>" + TAIL;
        TestHttpConnection conn = new TestHttpConnection()
                .Answer(200, redirect.getBytes(StandardCharsets.UTF_8))
                .Answer(200, settings.getBytes(StandardCharsets.UTF_8));
        SessionContext ctx = TestHttpConnection.Context(conn);
        ctx.m_account.email_address = "alice@example.com";

        // A Redirect answer returns 21, and the account is already rewritten by the time it does.
        assertEquals(21, EasTransFactory.CreateAutodiscoverTrans().DoTransaction(ctx));
        assertEquals("/autodiscover/autodiscover.xml", conn.urls.get(0));
        assertTrue(new String(conn.bodies.get(0), StandardCharsets.UTF_8)
                .contains("<EMailAddress>alice@example.com</EMailAddress>"));
        // The user is the part before the @; the domain and server are the part after it.
        assertEquals("bob@corp.example", ctx.m_account.email_address);
        assertEquals("bob", ctx.m_account.user);
        assertEquals("corp.example", ctx.m_account.domain);
        assertEquals("corp.example", ctx.m_account.server);

        assertEquals(0, EasTransFactory.CreateAutodiscoverTrans().DoTransaction(ctx));
        // This is the host of the MobileSync Url, without scheme or path.
        assertEquals("mail.corp.example", ctx.m_account.server);
    }
}

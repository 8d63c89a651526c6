package com.motorola.motosync.engine.protocol.sendmail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.motorola.motosync.engine.engineapi.SendMailParam;
import com.motorola.motosync.engine.protocol.framework.EasTransFactory;
import com.motorola.motosync.engine.protocol.framework.EasTransaction;
import com.motorola.motosync.engine.protocol.framework.TestHttpConnection;
import com.motorola.motosync.engine.protocol.framework.TestHttpConnection.W;
import com.motorola.motosync.engine.sessionmgr.SessionContext;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SendMailTransTest {

    private static byte[] Provisioned(String key) {
        return new W().Page(14).Open(5).Str(11, "1").Open(6).Open(7).Str(8, "MS-WAP-Provisioning-XML")
                .Str(11, "1").Str(9, key).End().End().End().Bytes();
    }

    @Test
    public void mailSentAgainAfterProvisioningCarriesOnlyTheMessage() throws Exception {
        byte[] mime = "From: me@localhost\r\nSubject: Hi\r\n\r\nBody".getBytes(StandardCharsets.UTF_8);
        // The 449 comes first; provisioning uses the next two answers, and the resend gets the
        // last.
        TestHttpConnection conn = new TestHttpConnection().Answer(449, new byte[0])
                .Answer(200, Provisioned("11")).Answer(200, Provisioned("22")).Answer(200, new byte[0]);
        SessionContext ctx = TestHttpConnection.Context(conn);
        SendMailParam param = new SendMailParam(0, 0);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        buffer.write(mime);
        param.SetBufferParam(buffer);
        EasTransaction send = EasTransFactory.CreateSendMailTrans(param);

        // as SessionManager.DoTransactioins: 449, provisioning, the same transaction again
        assertEquals(1, send.DoTransaction(ctx));
        assertEquals(0, EasTransFactory.CreateProvisionTrans().DoTransaction(ctx));
        // The same transaction object is run a second time.
        assertEquals(0, send.DoTransaction(ctx));
        // Body 3 is the MIME as given, with no wrapping.
        assertArrayEquals(mime, conn.bodies.get(3));
        assertEquals("message/rfc822", conn.headers.get(3).get("Content-Type"));
        // The header carries the final key from phase 2, not the temporary 11.
        assertEquals("22", conn.headers.get(3).get("X-MS-PolicyKey"));
    }
}

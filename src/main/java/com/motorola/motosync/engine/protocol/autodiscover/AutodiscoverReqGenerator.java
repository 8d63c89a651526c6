package com.motorola.motosync.engine.protocol.autodiscover;

import com.motorola.motosync.engine.protocol.framework.EAS_HTTP_METHOD_T;
import com.motorola.motosync.engine.protocol.framework.EasHttpRequestGenerator;
import com.motorola.motosync.engine.protocol.framework.IHttpConnection;
import com.motorola.motosync.engine.sessionmgr.SessionContext;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The Autodiscover POST: an XML request for the account's e-mail address.
 */
public class AutodiscoverReqGenerator extends EasHttpRequestGenerator {

    @Override
    protected int CreateSyncRequest(SessionContext ctx) {
        IHttpConnection httpConnection = ctx.m_httpConnection;
        String email = ctx.m_account.email_address;
        if (email == null) {
            return 18;
        }

        httpConnection.SetMethod(EAS_HTTP_METHOD_T.EAS_HTTP_POST);
        httpConnection.SetURL("/autodiscover/autodiscover.xml");
        httpConnection.AddReqHeader("Content-Type", "text/xml");

        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"
                + "<Autodiscover xmlns=\"http://schemas.microsoft.com/exchange/autodiscover/mobilesync/requestschema/2006\">\r\n"
                + "<Request>\r\n"
                + "<EMailAddress>" + EscapeXml(email) + "</EMailAddress>\r\n"
                + "<AcceptableResponseSchema>http://schemas.microsoft.com/exchange/autodiscover/mobilesync/responseschema/2006</AcceptableResponseSchema>\r\n"
                + "</Request>\r\n"
                + "</Autodiscover>\r\n";

        ByteArrayOutputStream output = httpConnection.GetOutputStream();
        output.reset();
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        output.write(bytes, 0, bytes.length);
        return 0;
    }

    private static String EscapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

package com.motorola.motosync.engine.protocol.autodiscover;

import android.util.Log;
import android.util.Xml;

import com.motorola.motosync.engine.accountmgr.Account;
import com.motorola.motosync.engine.engineapi.AutodiscoverSessionParam;
import com.motorola.motosync.engine.protocol.framework.EasHttpResponseHandler;
import com.motorola.motosync.engine.sessionmgr.SessionContext;

import java.io.InputStream;
import java.net.URI;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the Autodiscover answer: the MobileSync server's Url sets the
 * account's server (0); a Redirect rewrites the account's address (21).
 */
public class AutodiscoverRespHandler extends EasHttpResponseHandler {
    private static final String TAG = "AutodiscoverRespHandler";

    @Override
    protected int HandleSyncResponse(SessionContext ctx) {
        String serverType = null;
        String url = null;
        String redirect = null;

        try {
            InputStream in = ctx.m_httpConnection.GetInputStream();
            if (in == null) {
                return 18;
            }
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);

            String text = "";
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    text = "";
                    if ("Server".equals(parser.getName())) {
                        serverType = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    text += parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    String name = parser.getName();
                    if ("Type".equals(name)) {
                        serverType = text.trim();
                    } else if ("Url".equals(name) && "MobileSync".equals(serverType) && url == null) {
                        url = text.trim();
                    } else if ("Redirect".equals(name)) {
                        redirect = text.trim();
                    }
                    text = "";
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "failed to parse the autodiscover response", e);
            return 18;
        }

        Account account = ctx.m_account;
        if (url != null) {
            String host = null;
            try {
                host = new URI(url).getHost();
            } catch (Exception e) {
            }
            if (host == null) {
                return 18;
            }
            account.server = host;
            return 0;
        }

        if (redirect != null && AutodiscoverSessionParam.getDomainName(redirect) != null) {
            account.email_address = redirect;
            account.user = AutodiscoverSessionParam.getUserName(redirect);
            account.domain = AutodiscoverSessionParam.getDomainName(redirect);
            account.server = account.domain;
            return 21;
        }

        return 18;
    }
}

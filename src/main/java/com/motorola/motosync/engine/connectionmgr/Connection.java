/*
 * Implements IHttpConnection over the shared DefaultHttpClient held by ConnectionManager.
 * Initialize turns the account into a target host, choosing http on 80, https on 443 or easyhttps
 * on 443 from the ssl flags, and adds an optional http proxy. The caller then sets the method, URL
 * and request headers, and either writes a POST body into GetOutputStream or supplies one with
 * setRequestStream. SendRequest builds the request, applies the proxy and timeouts, executes it in
 * up to three attempts and checks for session cancellation before and after. ParseResponse stores
 * the status, headers and body stream for the getters, and Epilog clears the headers and consumes
 * the body.
 */
package com.motorola.motosync.engine.connectionmgr;

import com.motorola.motosync.engine.accountmgr.Account;
import com.motorola.motosync.engine.protocol.framework.EAS_HTTP_METHOD_T;
import com.motorola.motosync.engine.protocol.framework.EasProtocolVersion;
import com.motorola.motosync.engine.protocol.framework.EasVersionManager;
import com.motorola.motosync.engine.protocol.framework.IHttpConnection;
import com.motorola.motosync.engine.sessionmgr.SessionContext;
import com.motorola.motosync.engine.utils.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.LinkedList;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class Connection implements IHttpConnection {

    private String TAG = Connection.class.getSimpleName();

    public int m_sessionID;

    private int m_method;
    private ConnectionManager m_connectionManager;
    private Account m_account;
    private HttpHost m_httpHost;
    private HttpHost m_httpProxy;
    private HttpRequest m_request;
    private HttpResponse m_response;
    private ByteArrayOutputStream m_output;
    private InputStream m_input;
    /**
     * Status of the last response; SendRequest resets it to -1, so it stays -1 when no response
     * arrived.
     */
    private int m_respCode;
    private String m_url;
    private boolean m_cancelled;

    /**
     * Headers queued by AddReqHeader; they build up across requests until Epilog clears them.
     */
    private LinkedList<HeaderItem> m_lstReqHeaders;

    /**
     * Headers copied from the last response by ParseResponse and searched by GetRespHeader.
     */
    private LinkedList<HeaderItem> m_lstRespHeaders;
    /**
     * Per-request timeouts in milliseconds, applied in SendRequest; only m_soTimeout can be
     * changed, through setSoTimeout.
     */
    private int m_connectionTimeout;
    private int m_soTimeout;
    /**
     * Optional streamed POST body, used instead of m_output only when it is set and its length is
     * 0 or more.
     */
    private InputStream m_requestStream;
    private int m_requestStreamLength;
    private class HeaderItem {
        public HeaderItem(String a_field, String a_value) {
            field = a_field;
            value = a_value;
        }
        String field;
        String value;
    }

    public Connection(ConnectionManager cm) {
        m_connectionManager = cm;
        m_method = EAS_HTTP_METHOD_T.EAS_HTTP_UNKNOWN;
        m_account = null;
        m_httpHost = null;
        m_output = new ByteArrayOutputStream();
        m_input = null;
        m_url = null;
        m_cancelled = false;
        m_lstReqHeaders = new LinkedList<HeaderItem>();
        m_lstRespHeaders = new LinkedList<HeaderItem>();

        // Same values as the client defaults in ConnectionManager.setup, but set on each request,
        // where they take precedence over the client-wide ones.
        m_connectionTimeout = 60000;
        m_soTimeout = 30000;
        m_requestStream = null;
        m_requestStreamLength = 0;
    }

    /**
     * Initialize the connection with user account
     */
    public boolean Initialize(Account account) {
        // Returns false when the account has no server, or uses a proxy with no proxy server; the
        // account itself must not be null.
        m_account = account;

        if (m_account.server == null) {
            return false;
        }

        // Generate the HttpHost for current account.
        if (!m_account.ssl) {
            // The three branches cover every combination of ssl and ignore_ssl_warning, so
            // m_httpHost is always assigned. When Host returns null, Initialize still returns
            // true.
            m_httpHost = Host(account.server, 80, "http");

        } else if (account.ssl && (!account.ignore_ssl_warning)) {// ssl=On
            // account.ignore_ssl_warning=0,Verify
            // server certificate.
            m_httpHost = Host(account.server, 443, "https");

        } else if (account.ssl && account.ignore_ssl_warning) {// ssl=On
            // account.ignore_ssl_warning=1,Ignore
            // server certificate verification.
            m_httpHost = Host(account.server, 443, "easyhttps");
        }

        // Set proxy.
        if (m_account.useProxy) {
            if (m_account.proxyServer == null) {
                return false;
            }

            // The proxy is always reached over plain http at the account's proxyPort.
            m_httpProxy = new HttpHost(account.proxyServer, account.proxyPort,
                    "http");
        }

        return true;
    }

    /**
     * httpclient 4.5 refuses a host name that is empty or holds a blank, which Android's own took
     * and failed to reach: such a name gets no host, and its request fails as to a server out of reach.
     */
    private static HttpHost Host(String name, int port, String scheme) {
        try {
            return new HttpHost(name, port, scheme);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public int Prologue() {
        m_connectionManager.printConnectionsNum();
        return 0;
    }

    @Override
    public int Epilog() {
        if (m_lstReqHeaders != null) {
            m_lstReqHeaders.clear();
        }

        if (m_lstRespHeaders != null) {
            m_lstRespHeaders.clear();
        }

        // Consuming the body comes after both header lists are emptied, and its result is what
        // Epilog returns.
        return ClearContent();
    }

    @Override
    public void Release() {
    }

    @Override
    public int ClearContent() {
        // Reading the entity to its end lets HttpClient hand the pooled connection back for reuse;
        // 99 is returned if that read throws.
        try {
            if (m_response != null) {
                HttpEntity entity = m_response.getEntity();
                if (entity != null) {
                    entity.consumeContent();
                }
            }
        } catch (IOException e) {
            return 99;
        }
        return 0;
    }

    @Override
    public int AddReqHeader(String field, String value) {
        // Headers are appended in call order and duplicates are kept; GenerateHeaders copies them
        // onto the request in that order.
        HeaderItem header = new HeaderItem(field, value);
        m_lstReqHeaders.add(header);
        return 0;
    }

    @Override
    public String GetRespHeader(String field) {
        // The field match ignores case and the first match wins; the result is null when the
        // header is absent, before any response is parsed, or after Epilog.
        Iterator<HeaderItem> it = m_lstRespHeaders.iterator();
        while (it.hasNext()) {
            HeaderItem header = it.next();
            if (header.field.equalsIgnoreCase(field)) {
                return header.value;
            }
        }
        return null;
    }

    private void GenerateHeaders() {
        Iterator<HeaderItem> it = m_lstReqHeaders.iterator();
        while (it.hasNext()) {
            HeaderItem header = it.next();
            m_request.addHeader(header.field, header.value);
        }

        // add the host header
        m_request.addHeader("Host", m_account.server);
    }

    @Override
    public int SetMethod(int http_method) {
        m_method = http_method;
        return 0;
    }

    @Override
    public int SetURL(String url) {
        m_url = url;
        return 0;
    }

    @Override
    public int SendRequest(SessionContext session_context) throws Exception {
        int res_code = 99;
        int times = 3;
        m_respCode = -1;

        // A missing URL becomes empty, and the URL is trimmed before HttpOptions or HttpPost
        // parses it.
        if (m_url == null) {
            m_url = "";
        }

        /**
         * Before really send the request, check cancelled status here.
         */
        m_cancelled = session_context.getCancelledStatus();

        // Returns 8 without building a request when the session is already cancelled.
        if (m_cancelled) {
            return 8;
        }

        switch (m_method) {
        case EAS_HTTP_METHOD_T.EAS_HTTP_OPTIONS:
	        m_request = new HttpOptions(m_url.trim());
	        GenerateHeaders();
            break;

        case EAS_HTTP_METHOD_T.EAS_HTTP_POST:
	        m_request = new HttpPost(m_url.trim());
	        GenerateHeaders();
	        HttpEntity entity;

			// The streamed body is used when it is set with a length of 0 or more; otherwise
			// everything written to m_output so far is sent as a byte array.
			if (m_requestStream != null && m_requestStreamLength >= 0) {
				entity = new InputStreamEntity(m_requestStream, m_requestStreamLength);
			} else {
				entity = new ByteArrayEntity(m_output.toByteArray());
			}

	        ((HttpPost)m_request).setEntity(entity);
            break;

        // Any other method, including the initial EAS_HTTP_UNKNOWN, returns 5 before anything is
        // sent.
        default:
            return 5;
        }

        // Set proxy
        if (m_account.useProxy) {
            // The proxy, connection timeout and socket timeout go on the request's own params,
            // which take precedence over the client-wide defaults.
            m_request.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                    m_httpProxy);
        }

        // Set Connection Timeout
        m_request.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, m_connectionTimeout);

        // Set Socket Timeout
        m_request.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, m_soTimeout);

        // Makes up to three attempts. noRetry starts true, so any response (whatever ParseResponse
        // returns), an SSLException or a cancellation ends the loop, while the other catches clear
        // it and use up an attempt. Example: three socket timeouts take times from 3 to 0 and
        // return 9, while an SSLException on the first attempt returns 3 at once.
        while (times > 0) {
            boolean noRetry = true;
            // Reset on each attempt, so a generic failure on the last try reports 99 rather than
            // an earlier attempt's code.
            res_code = 99;
            // The catches run from narrow to wide. HttpResponseException extends
            // ClientProtocolException, and SocketTimeoutException extends InterruptedIOException,
            // which is an IOException, so the narrower catches must stay ahead of the wider ones.
            try {
                DefaultHttpClient httpClient = m_connectionManager.getHttpClient();

                /**
                 * Check cancelled status again right before executing the
                 * request.
                 */
                m_cancelled = session_context.getCancelledStatus();

                if (m_cancelled) {
                    res_code = 8;
                    break;
                }

                m_response = httpClient.execute(m_httpHost,m_request);

                res_code = ParseResponse();

            } catch (HttpResponseException e) {
                noRetry = false;
            } catch (ClientProtocolException e) {
                noRetry = false;
            } catch (SSLException e) {
                res_code = 3;
            } catch (SocketTimeoutException e) {
                res_code = 9;
                noRetry = false;
            } catch (InterruptedIOException e) {
                res_code = 9;
                noRetry = false;
            } catch (IOException e) {
                noRetry = false;
            } catch (Exception e) {
                noRetry = false;
            }

            if (noRetry) {
                break;
            }

            times--;
        }

        /**
         * Check cancelled status again after the request.
         */
        m_cancelled = session_context.getCancelledStatus();

        // A cancellation seen after the exchange replaces any result, even a successful response,
        // with 8.
        if (m_cancelled) {
            res_code = 8;
        }

        return res_code;
    }

    private void ParseToString(String url) throws Exception {
        EasProtocolVersion version = EasVersionManager.GetInstance().GetNegotiatedVersion();

        if (!version.less(EasProtocolVersion.v_12_1)) {
            int index = url.indexOf("?");
            String base64UrlString = url.substring(index + 1);
            byte[] data = Base64.decode(base64UrlString);
            if (data != null) {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);

                int version1 = bais.read();
                int commandCode = bais.read();

                String command = CommandMappingTable[commandCode];
                StringBuffer localeBuffer = new StringBuffer();
                int localCode = bais.read();
                localeBuffer.append(localCode);
                localCode = bais.read();
                localeBuffer.append(localCode);

                int deviceSubIDLength = bais.read();
                byte[] deviceSubIDBuffer = new byte[deviceSubIDLength];
                bais.read(deviceSubIDBuffer, 0, deviceSubIDLength);
                String deviceSubID = new String(deviceSubIDBuffer);

                int policyLength = bais.read();
                byte[] policyBuffer = new byte[policyLength];
                bais.read(policyBuffer, 0, policyLength);
                long policyID = (policyBuffer[3] << 24 | policyBuffer[2] << 16 |policyBuffer[1] << 8 | policyBuffer[0]);

                int deviceTypeLength = bais.read();
                byte[] deviceTypeBuffer = new byte[deviceTypeLength];
                bais.read(deviceTypeBuffer, 0, deviceTypeLength);
                String deviceType = new String(deviceTypeBuffer);

                StringBuffer parasBuffer = new StringBuffer();
                int c = bais.read();
                while (c != -1) {
                    String paraCode = ParametersMappingTable[c];
                    parasBuffer.append(paraCode);

                    int paraValueLength = bais.read();
                    parasBuffer.append("=");

                    byte[] paraValue = new byte[paraValueLength];
                    bais.read(paraValue, 0, paraValueLength);
                    String paraVal1 = new String(paraValue);
                    parasBuffer.append(paraVal1);
                    parasBuffer.append(" ; ");
                    c = bais.read();
                }
            }
        }

    }

    public static final String[] CommandMappingTable = {"Sync", "SendMail",
            "SmartForward", "SmartReply", "GetAttachment", "GetHierarchy",
            "CreateCollection", "DeleteCollection", "MoveCollection",
            "FolderSync", "FolderCreate", "FolderDelete", "FolderUpdate",
            "MoveItems", "GetItemEstimate", "MeetingResponse", "Search",
            "Settings", "Ping", "ItemOperations", "Provision",
            "ResolveRecipients", "ValidateCert"};

    public static final String[] ParametersMappingTable = {"AttachmentName",
        "CollectionId", "CollectionName", "ItemId", "LongId", "ParentId",
        "Occurrence", "Options", "RoundTripId"};

    /**
     * Returns 99 when there is no response, no headers or no entity, and 0 once the body stream is
     * in m_input. The status code is stored first, so GetRespCode has it even when 99 is returned.
     */
    private int ParseResponse() {
        if (m_response == null || m_lstRespHeaders == null) {
            return 99;
        }

        StatusLine statusLine = m_response.getStatusLine();
        m_respCode = statusLine.getStatusCode();

        // Replaces the previous response's headers rather than adding to them.
        m_lstRespHeaders.clear();
        Header[] headers = m_response.getAllHeaders();
        if (headers == null) {
            return 99;
        }

        for (Header header : headers) {
            m_lstRespHeaders.add(new HeaderItem(header.getName(), header.getValue()));
        }

        HttpEntity entity = m_response.getEntity();
        if (entity == null) {
            return 99;
        }

        try {
            // The caller reads the body from this stream through GetInputStream, and Epilog later
            // consumes whatever is left.
            m_input = entity.getContent();
        } catch (IllegalStateException e) {
            if (e.getMessage() != null) {
                return 99;
            }
        } catch (IOException e) {
            if (e.getMessage() != null) {
                return 99;
            }
        }

        return 0;
    }

    @Override
    public int GetRespCode() {
        return m_respCode;
    }

    @Override
    public InputStream GetInputStream() {
        return m_input;
    }

	@Override
	public ByteArrayOutputStream GetOutputStream() {
		// The same buffer is returned each time; SendRequest sends its contents as the POST body
		// unless a request stream was set.
		return m_output;
	}

    // Implement interface IHttpConnection
    @Override
    public void setSoTimeout(int timeout) {
        // Changes only the socket timeout for later SendRequest calls; the connection timeout
        // stays at 60000 ms.
        m_soTimeout = timeout;
    }

    @Override
    public void setSessionID(int id) {
        m_sessionID = id;
        // TAG is appended to on every call, so repeated calls lengthen it.
        TAG += "thread " + m_sessionID;
    }

    @Override
    public void setRequestStream(InputStream inputstream, int length) {
        // A negative length makes SendRequest ignore this stream and send the m_output buffer
        // instead.
        m_requestStream = inputstream;
        m_requestStreamLength = length;
    }
}

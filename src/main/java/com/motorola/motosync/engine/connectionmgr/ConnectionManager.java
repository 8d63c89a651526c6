/*
 * Builds and holds the one DefaultHttpClient that every Connection from getConnection executes
 * through, backed by a thread-safe ThreadSafeClientConnManager pool. setup registers three
 * schemes: http on 80, https on 443 with the default SSL socket factory, and easyhttps on 443 with
 * an EasySSLSocketFactory over the SSLContext built in the static block. Connection.Initialize
 * picks one of these scheme names for each account. GetInstance returns a lazily created shared
 * instance, but the public constructor lets each extra instance build its own client and pool.
 */
package com.motorola.motosync.engine.connectionmgr;

import com.motorola.motosync.engine.accountmgr.Account;
import com.motorola.motosync.engine.protocol.framework.IHttpConnection;

import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class ConnectionManager {
    private String TAG = ConnectionManager.class.getSimpleName();

    private static ConnectionManager instance = null;

    private SchemeRegistry supportedSchemes;

    private HttpParams defaultParameters;

    private ClientConnectionManager connectionManager = null;

    /**
     * Static, so it is built once by the static block and shared by the easyhttps scheme of every
     * instance.
     */
    private static SSLContext easySslContext = null;

    private DefaultHttpClient httpClient = null;

    /**
     * Creates the instance on the first call and returns the same one afterwards; since the
     * constructor is public, this is not the only source of instances.
     */
    public static ConnectionManager GetInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }

        return instance;
    }

    static {
        try {
            // Any exception in this block is swallowed and can leave easySslContext null; setup
            // then passes that value to EasySSLSocketFactory as is.
            easySslContext = SSLContext.getInstance("TLS");
            if (easySslContext != null) {
                // Accepts every certificate; used only for the "easyhttps" scheme
                TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
                    public X509Certificate[] getAcceptedIssuers() {
                        return null;
                    }

                    public void checkClientTrusted(X509Certificate[] certs,
                            String authType) {
                    }

                    public void checkServerTrusted(X509Certificate[] certs,String authType) {
                    }
                } };

                // Keystore isn't needed
                easySslContext.init(null, trustAllCerts, null);
            }
        }
        catch (Exception e) {

        }
    }

    /**
     * Constructor
     */
    public ConnectionManager() {
        // Both fields must exist before setup registers schemes into supportedSchemes; the
        // BasicHttpParams made here is replaced inside setup.
        supportedSchemes = new SchemeRegistry();
        defaultParameters = new BasicHttpParams();
        setup();
    }

    private void setup() {

        // Scheme http
        SocketFactory sf = PlainSocketFactory.getSocketFactory();
        // Scheme names must match those that Connection.Initialize puts in its HttpHost, or the
        // client has no socket factory for the request.
        supportedSchemes.register(new Scheme("http", sf, 80));

        // Scheme https
        sf = SSLSocketFactory.getSocketFactory();
        supportedSchemes.register(new Scheme("https", sf, 443));


        SocketFactory sf2 = new EasySSLSocketFactory(easySslContext);
        supportedSchemes.register(new Scheme("easyhttps", sf2, 443));

        // / Use HTTP protocol version 1.1
        // / Disable expect-continue
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // With expect-continue off, a POST body is sent straight after the headers instead of
        // after waiting for a 100 Continue reply.
        HttpProtocolParams.setUseExpectContinue(params, false);

        // connection timeout
        HttpConnectionParams.setConnectionTimeout(params, 60000);

        // socket timeout
        HttpConnectionParams.setSoTimeout(params, 30000);

        defaultParameters = params;

        // The pool and the client share the same params and scheme registry, so the client can
        // reach every registered scheme.
        connectionManager = new ThreadSafeClientConnManager(defaultParameters,
                supportedSchemes);

        httpClient = new DefaultHttpClient(connectionManager, defaultParameters);
        // Keeps connections open for reuse when the response allows it; they return to the pool
        // once the body is consumed.
        httpClient.setReuseStrategy(new DefaultConnectionReuseStrategy());
    } // setup


    public DefaultHttpClient getHttpClient() {
        return httpClient;
    }

    // Return an IHttpConnection interface to message thread to talk with, if
    // null is returned,it means
    // there is a problem,cannot create the connection.

    public IHttpConnection getConnection(Account account) {
        // Returns null when Initialize fails, that is, when there is no server, or a proxy is
        // enabled without a proxy server; the account must not be null.
        Connection pcon = new Connection(this);

        return pcon.Initialize(account) ? pcon : null;
    }

    /**
     * Same as getConnection(Account), but sets the connection's socket timeout to soTimeout
     * milliseconds for each request it sends.
     */
    public IHttpConnection getConnection(Account account, int soTimeout) {
        IHttpConnection connection;
        Connection pcon = new Connection(this);

        if (pcon.Initialize(account)) {
            pcon.setSoTimeout(soTimeout);
            connection = pcon;
        }
        else {
            connection = null;
        }

        return connection;
    }

    public HttpResponse executeConnection(Connection connection) {
        return null;
    }

    public int getConnectionsInPool() {
        // The cast holds because setup always assigns a ThreadSafeClientConnManager.
        return ((ThreadSafeClientConnManager) connectionManager).getConnectionsInPool();
    }

    public void printConnectionsNum() {
    }

    public void closeIdleConnectionsInPool(long tm) {
        // Closes pooled connections that have been idle for longer than tm milliseconds.
        connectionManager.closeIdleConnections(tm, TimeUnit.MILLISECONDS);
    }
} // class

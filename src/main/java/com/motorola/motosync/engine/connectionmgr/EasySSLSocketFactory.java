package com.motorola.motosync.engine.connectionmgr;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Socket factory of the "easyhttps" scheme: SSL sockets from the given
 * context (which trusts every certificate), without host name verification.
 */
public class EasySSLSocketFactory implements LayeredSocketFactory {
    private SSLContext m_sslContext;

    public EasySSLSocketFactory(SSLContext sslContext) {
        m_sslContext = sslContext;
    }

    @Override
    public Socket createSocket() throws IOException {
        return m_sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port,
            InetAddress localAddress, int localPort, HttpParams params)
            throws IOException, UnknownHostException, ConnectTimeoutException {
        Socket socket = (sock != null) ? sock : createSocket();

        if ((localAddress != null) || (localPort > 0)) {
            socket.bind(new InetSocketAddress(localAddress, localPort < 0 ? 0 : localPort));
        }

        socket.connect(new InetSocketAddress(host, port),
                HttpConnectionParams.getConnectionTimeout(params));
        socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
        return socket;
    }

    @Override
    public boolean isSecure(Socket sock) throws IllegalArgumentException {
        return true;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException, UnknownHostException {
        return m_sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }
}

/*
 * Creates TLS sockets for the https scheme from an SSLContext whose trust manager accepts every
 * certificate chain without checks. HttpClientBase registers it when certificate validation is
 * turned off; the connection manager then calls createSocket and connectSocket, or the layered
 * createSocket to put TLS over an existing socket.
 */
package com.sylatix.incmobile.common.comm.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Trust all SSL certificates. No value for production, use it only when you can't acquire a trusted certificate.
 */
public class TrustAllSocketFactory implements LayeredSocketFactory {

    private final SSLContext sslContext;

    public TrustAllSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        // getInstance and init can throw NoSuchAlgorithmException and KeyManagementException,
        // which propagate out of HttpClientBase's constructor.
        sslContext = SSLContext.getInstance("TLS");

        // Both check methods return normally for any input, so no certificate is ever rejected.
        X509TrustManager trustManager = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }
        };

        // Null key managers and a null random source let the installed providers supply their
        // defaults.
        sslContext.init(null, new TrustManager[]{trustManager}, null);
    }


    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
                                HttpParams params)
            throws IOException, UnknownHostException, ConnectTimeoutException {
        // Both timeouts come from params; HttpClientBase sets each to 120000 ms.
        int connectTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);

        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        // Reuses a socket the manager already made with createSocket(); the cast expects any
        // passed socket to be an SSLSocket.
        SSLSocket socket = (SSLSocket) (sock != null ? sock : createSocket());

        // Binding happens only when a local address or a positive port was asked for; a negative
        // port then becomes 0 so the system picks one.
        if ((localAddress != null) || (localPort > 0)) {
            if (localPort < 0)
                localPort = 0; // indicates "any"
            InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
            socket.bind(isa);
        }

        socket.connect(remoteAddress, connectTimeout);
        socket.setSoTimeout(soTimeout);
        return socket;
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException, UnknownHostException {
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public boolean isSecure(Socket socket) throws IllegalArgumentException {
        // Reports true for every socket, since all of them come from the TLS context.
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality by exact class: every instance equals every other, and hashCode returns the
        // same class hash to match.
        return obj != null && TrustAllSocketFactory.class.equals(obj.getClass());
    }

    @Override
    public int hashCode() {
        return TrustAllSocketFactory.class.hashCode();
    }
}

/*
 * Supplies TLS sockets to Apache HttpClient's connection layer from one SSLContext that is built
 * on first use. Both createSocket methods draw from getContext, so the context exists before any
 * socket is made. connectSocket takes a socket from createSocket when none is passed, binds it
 * locally if asked, connects it with the connection timeout from the params, and then sets the
 * read timeout. isSecure reports every socket as secure.
 */
package com.cybenor.blocks.xhclient.io.impl.commons;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Apache HttpClient TLS factory for permissive certificate checking: the server's certificate
 * chain is accepted without validation, for every host.
 */
public class PermissiveSocketFactory implements SocketFactory, LayeredSocketFactory {

    /**
     * Null until getContext first succeeds, and set only under that method's lock.
     */
    private SSLContext context;

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException, ConnectTimeoutException {
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);

        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        // A passed socket that is not an SSLSocket throws ClassCastException here; one from
        // createSocket comes from the context's SSL socket factory.
        SSLSocket sslsock = (SSLSocket) ((sock != null) ? sock : createSocket());

        // Binding happens only when a local address or a positive port is given. With localAddress
        // null and localPort -1 it is skipped, and the system picks both.
        if ((localAddress != null) || (localPort > 0)) {
            // we need to bind explicitly
            if (localPort < 0)
                localPort = 0; // indicates "any"

            // A null localAddress binds the wildcard address, so null with port 5000 binds port
            // 5000 on every interface.
            InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
            sslsock.bind(isa);
        }

        // A connection timeout of 0 waits without limit. The read timeout is applied only after
        // the connection is up.
        sslsock.connect(remoteAddress, connTimeout);
        sslsock.setSoTimeout(soTimeout);

        return sslsock;
    }

    @Override
    public Socket createSocket() throws IOException {
        return getContext().getSocketFactory().createSocket();
    }

    @Override
    public boolean isSecure(Socket socket) throws IllegalArgumentException {
        return true;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket to host and port. autoClose decides whether
        // closing the TLS socket also closes the one beneath it.
        return getContext().getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    /**
     * The context is built once, on first use, with a trust manager that accepts any chain.
     */
    private synchronized SSLContext getContext() throws IOException {
        // Checked under the method's lock, so concurrent first calls build the context only once.
        if (context == null) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[] { new PermissiveTrustManager() }, null);
                context = sslContext;
            } catch (Exception e) {
                // A failure in getInstance or init surfaces as IOException, matching the socket
                // methods' throws clauses. The context stays null, so the next call tries again.
                throw new IOException("Impossible create permissive SSL context", e);
            }
        }
        return context;
    }

    private static class PermissiveTrustManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}

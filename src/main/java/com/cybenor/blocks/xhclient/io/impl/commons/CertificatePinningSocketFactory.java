/*
 * Supplies TLS sockets to the Apache HttpClient connection layer, adding per-host public key
 * pinning on top of the platform's normal certificate checks. connectSocket opens and connects a
 * plain socket, and createSocket(Socket, ...) then layers TLS over it. That layering uses a cached
 * per-host SSLContext for hosts in the pin map, or a shared default context for other hosts. A
 * pinned context trusts only PinnedKeyManager, which first runs the platform trust managers on the
 * server chain and then requires the hex digest of the leaf certificate's public key to equal one
 * of the host's pinned strings. Contexts are built lazily on first use and reused after that.
 */
package com.cybenor.blocks.xhclient.io.impl.commons;

import com.cybenor.blocks.logging.LoggingSupport;
import com.rensatec.buzz.commons.tools.Tools;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CertificatePinningSocketFactory implements SocketFactory, LayeredSocketFactory {

    private static final String TAG = "CertificatePinningSocketFactory";

    /**
     * Shared context using the platform's default trust managers, for hosts absent from the pin
     * map. It stays null until the first such host, and also after a failed build, so the build is
     * tried again later.
     */
    private SSLContext contextDefault;
    /**
     * Maps a host name to the accepted hex digests of leaf public keys; lookups use the exact host
     * string passed to createSocket.
     */
    private Map<String, String[]> pinnedCertificates;
    /**
     * Holds one SSLContext per pinned host, built on the first connection and reused after that,
     * so a host's pin list is read only once even if the map changes later.
     */
    private Map<String, SSLContext> currentContextHost;
    private LoggingSupport logger;
    /**
     * When true, PinnedKeyManager logs each checked key, its digest and the outcome through
     * logger.
     */
    private boolean trace;


    public CertificatePinningSocketFactory(Map<String, String[]> pinnedCertificates, LoggingSupport logger, boolean trace) {
        // A null map becomes an empty one so that containsKey in createSocket needs no null check;
        // a map that is given is kept by reference.
        this.pinnedCertificates = pinnedCertificates == null ? new HashMap<String, String[]>() : pinnedCertificates;
        this.currentContextHost = new HashMap<>();
        this.logger = logger;
        this.trace = trace;
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException, ConnectTimeoutException {
        // Both timeouts come from the request's HttpParams; a connect timeout of 0 makes
        // Socket.connect wait without limit.
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);

        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        // A caller-supplied SSLSocket is used as is. Any other socket, including a fresh plain one
        // from createSocket(), is layered with TLS after connecting, using the context for the host.
        Socket sslsock = (sock != null) ? sock : createSocket();

        // The socket is bound before connecting only when a local address or a positive port is
        // requested; a negative port with an address becomes 0, so the system picks the port.
        if ((localAddress != null) || (localPort > 0)) {
            // we need to bind explicitly
            if (localPort < 0)
                localPort = 0; // indicates "any"

            InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
            sslsock.bind(isa);
        }

        sslsock.connect(remoteAddress, connTimeout);
        sslsock.setSoTimeout(soTimeout);

        // A plain socket is wrapped with autoClose set to true, so closing the returned TLS socket
        // also closes the connected socket beneath it.
        return (sslsock instanceof SSLSocket) ? sslsock : createSocket(sslsock, host, port, true);
    }

    @Override
    public Socket createSocket() throws IOException {
        return new Socket();
    }

    @Override
    public boolean isSecure(Socket socket) throws IllegalArgumentException {
        return true;
    }

    /**
     * Layers TLS over an already connected socket. For example, a host present in the pin map gets
     * its pinned context and any other host uses the default context. A null host, or a default
     * context that cannot be built, ends in an IOException.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        Socket socketResult = null;

        if (host != null) {
            if (this.pinnedCertificates.containsKey(host)) {
                String[] pinnedCertificateHost = this.pinnedCertificates.get(host);
                socketResult = getCurrentCertificateContext(host, pinnedCertificateHost).getSocketFactory().createSocket(socket, host, port, autoClose);
            } else {
                // A failure to build the default context is swallowed here, which leaves
                // contextDefault null. The next unpinned host then tries the build again, and this
                // call falls through to the IOException below.
                if (this.contextDefault == null) {
                    try {
                        this.contextDefault = getCurrentDefaultContext();
                    } catch (Throwable e) {
                        // Ignore
                    }
                }

                if (this.contextDefault != null) {
                    socketResult = this.contextDefault.getSocketFactory().createSocket(socket, host, port, autoClose);
                }
            }
        }

        if (socketResult == null) {
            throw new IOException("Impossible create socket to host: " + host);
        }

        return socketResult;
    }

    /**
     * Builds a TLS context that trusts what the platform's default trust store trusts, because
     * init gets a null KeyStore. Any failure is reported as an IOException without its cause.
     */
    private SSLContext getCurrentDefaultContext() throws IOException {
        SSLContext sslContextResult;

        try {
            sslContextResult = SSLContext.getInstance("TLS");
            TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustFactory.init((KeyStore) null);

            sslContextResult.init(null, trustFactory.getTrustManagers(), null);
        } catch (Throwable e) {
            sslContextResult = null;
        }

        if (sslContextResult == null) {
            throw new IOException("Impossible create ssl context to host");
        }

        return sslContextResult;
    }

    /**
     * Returns the cached context for host, or builds one whose only trust manager is a
     * PinnedKeyManager holding the given pins. A build failure becomes an IOException that carries
     * only the original message.
     */
    private SSLContext getCurrentCertificateContext(String host, String[] pinnedCertificates) throws IOException {
        SSLContext sslContextResult = null;

        if (this.currentContextHost != null) {
            if (this.currentContextHost.containsKey(host)) {
                sslContextResult = this.currentContextHost.get(host);
            } else {
                try {
                    sslContextResult = SSLContext.getInstance("TLS");
                    sslContextResult.init(null, new TrustManager[]{new PinnedKeyManager(host, pinnedCertificates)}, null);
                    // The context is cached only after init succeeds, so a host whose build failed
                    // is tried again on its next connection.
                    this.currentContextHost.put(host, sslContextResult);
                } catch (Exception e) {
                    throw new IOException(e.getMessage());
                }
            }
        }

        if (sslContextResult == null) {
            throw new IOException("Impossible create ssl context to host: " + host);
        }

        return sslContextResult;
    }

    /**
     * Inner class, so its trace logging uses the enclosing factory's logger, trace flag and TAG.
     */
    public class PinnedKeyManager implements X509TrustManager {
        private String host;
        private String[] certificatePinned;

        public PinnedKeyManager(String host, String[] pinnedCertificates) {
            this.host = host;
            this.certificatePinned = pinnedCertificates;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        /**
         * Accepts a chain only if every platform trust manager accepts it and the leaf key matches
         * a pin. A null or empty chain throws IllegalArgumentException rather than
         * CertificateException.
         */
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (chain == null) {
                throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
            }

            int chainLength = chain.length;

            if (chainLength <= 0) {
                throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
            }

            // Any platform rejection, or a trust manager that is not an X509TrustManager (a
            // ClassCastException), is wrapped as a CertificateException. The pin check below
            // therefore runs only on chains the platform already trusts.
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
                tmf.init((KeyStore) null);

                for (TrustManager trustManager : tmf.getTrustManagers()) {
                    X509TrustManager x509TrustManager = (X509TrustManager) trustManager;
                    x509TrustManager.checkServerTrusted(chain, authType);
                }
            } catch (Exception e) {
                throw new CertificateException(e);
            }

            boolean valid = false;
            // Only the leaf certificate is pinned; intermediate and root keys are never compared.
            // A null leaf leaves valid false, so the chain is rejected.
            X509Certificate cer = chain[0];

            if (cer != null) {
                byte[] pubkeyBytes = cer.getPublicKey().getEncoded();
                // The pin string is the hex form of Tools.getDigest over the encoded public key.
                // Pins must therefore be produced the same way and must match exactly, letter case
                // included.
                String encodeString = Tools.toHexString(Tools.getDigest(pubkeyBytes));
                valid = checkCertificate(encodeString);

                if (trace) {
                    String pubkeyBytesString = Tools.toHexString(pubkeyBytes);
                    logger.logLine(TAG, "Public Key bytes from X509 certificate:");
                    logger.logLine(TAG, pubkeyBytesString);
                    logger.logLine(TAG, "Calculated signature:");
                    logger.logLine(TAG, encodeString);
                    logger.logLine(TAG, "Is certificate valid:");
                    logger.logLine(TAG, Boolean.toString(valid));
                }
            }

            if (!valid) {
                throw new CertificateException("Certificate pinning: invalid certificate");
            }
        }

        /**
         * Scans the pins in order and stops at the first equal entry; null entries are skipped. A
         * null digest, a null pin array or an empty array gives false. For example, pins {null,
         * "ab"} with digest "ab" skip index 0 and match at index 1.
         */
        private boolean checkCertificate(String signatureCertificate) {
            boolean check = false;

            if ((signatureCertificate != null) && (certificatePinned != null)) {
                int size = certificatePinned.length;

                for (int index = 0; index < size && !check; index++) {
                    String auxSignature = certificatePinned[index];

                    if ((auxSignature != null) && (auxSignature.equals(signatureCertificate))) {
                        check = true;
                    } else {
                        check = false;
                    }
                }
            }

            return check;
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

        public boolean isClientTrusted(X509Certificate[] cert) {
            return true;
        }

        public boolean isServerTrusted(X509Certificate[] cert) {
            return true;
        }
    }
}

/*
 * Supplies a javax.net.ssl socket factory for each host through the
 * HttpClientBasic.CustomSSLSocketFactory hook, with public key pinning for listed hosts.
 * getSocketFactory gives a host found in the pin map a new TLS context whose only trust manager is
 * PinnedKeyManager. Every other host gets a shared context that uses the platform's default trust
 * store. PinnedKeyManager accepts a server chain only when the platform trust managers accept it
 * and the hex digest of the leaf's public key equals one of the host's pinned strings. The class
 * also offers a hostname verifier that delegates to the platform default.
 */
package com.cybenor.blocks.xhclient.io.impl.net;

import com.cybenor.blocks.logging.LoggingSupport;
import com.rensatec.buzz.commons.tools.Tools;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CertificatePinningSocketFactory implements HttpClientBasic.CustomSSLSocketFactory {

    private static final String TAG = "CertificatePinningSocketFactory";

    private SSLContext defaultContext;
    /**
     * Maps a host to the accepted hex digests of leaf public keys. It may be null, in which case
     * every host uses the default context.
     */
    private Map<String, String[]> pinnedCertificates;
    private Map<String, SSLContext> contextMap;
    private LoggingSupport logger;
    private boolean trace;

    /**
     * The map is kept by reference, and null is accepted without substitution; getSocketFactory
     * checks for null before each lookup.
     */
    public CertificatePinningSocketFactory(Map<String, String[]> pinnedCertificates, LoggingSupport logger, boolean trace) {
        this.pinnedCertificates = pinnedCertificates;
        this.contextMap = new HashMap<>();
        this.logger = logger;
        this.trace = trace;
    }

    /**
     * A pinned host gets a new context, initialised with a new SecureRandom. Errors from
     * getInstance or init reach the caller as the declared checked exceptions. For example, with
     * pins for host "a" only, host "a" is checked by PinnedKeyManager and host "b" by the platform
     * trust store.
     */
    @Override
    public SSLSocketFactory getSocketFactory(String host)
            throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException {

        SSLContext context = contextMap.get(host);

        if (context == null) {
            String certificates[];

            if(pinnedCertificates != null){
                certificates = pinnedCertificates.get(host);
            } else {
                certificates = null;
            }

            if (certificates != null) {
                TrustManager[] trustAllCerts = new TrustManager[]{new PinnedKeyManager(host, certificates, logger, trace)};
                context = SSLContext.getInstance("TLS");
                context.init(null, trustAllCerts, new SecureRandom());
            } else {
                // The default context is built once, on first use, and then shared by all unpinned
                // hosts.
                if (defaultContext == null) {
                    defaultContext = SSLContext.getInstance("TLS");
                    TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    trustFactory.init((KeyStore) null);
                    defaultContext.init(null, trustFactory.getTrustManagers(), null);
                }

                context = defaultContext;
            }
        }

        return context.getSocketFactory();
    }

    /**
     * The returned verifier passes every hostname check to the platform default verifier.
     */
    public static HostnameVerifier createNullHostnameVerifier() {
        return new NullHostnameVerifier();
    }

    private static class NullHostnameVerifier implements HostnameVerifier {
        /**
         * Captured once when the class is initialised, so a later
         * HttpsURLConnection.setDefaultHostnameVerifier call is not seen by this verifier.
         */
        private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return PLATFORM_VERIFIER.verify(hostname, session);
        }
    }

    /**
     * Static nested class, so it carries its own logger and trace flag instead of reading the
     * factory's.
     */
    public static class PinnedKeyManager implements X509TrustManager {
        private String host;
        private String[] certificatePinned;
        private LoggingSupport logger;
        private boolean trace;

        public PinnedKeyManager(String host, String[] pinnedCertificates, LoggingSupport logger, boolean trace) {
            this.host = host;
            this.certificatePinned = pinnedCertificates;
            this.logger = logger;
            this.trace = trace;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        /**
         * A null or empty chain throws IllegalArgumentException. Otherwise the chain must pass
         * every platform trust manager and then the leaf pin check, or a CertificateException is
         * thrown.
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

            // Platform rejections, including a trust manager that is not an X509TrustManager, are
            // wrapped as CertificateException before any pin is compared.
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
            // Only the leaf key is compared, and a null leaf leaves valid false.
            X509Certificate cer = chain[0];

            if (cer != null) {
                byte[] pubkeyBytes = cer.getPublicKey().getEncoded();
                // The hex digest of the encoded public key must equal a pinned string exactly,
                // letter case included.
                String encodeString = Tools.toHexString(Tools.getDigest(pubkeyBytes));
                valid = checkCertificate(encodeString);

                // When tracing, the full key bytes, the digest and the outcome are logged for
                // every check.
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
         * Stops at the first equal pin and skips null entries; a null digest or a null or empty
         * pin array gives false.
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

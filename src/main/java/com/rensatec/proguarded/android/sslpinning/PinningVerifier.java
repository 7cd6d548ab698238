package com.rensatec.proguarded.android.sslpinning;

import com.rensatec.sl.ar.android.sslpinning.exception.CheckResultException;
import com.rensatec.sl.ar.android.sslpinning.exception.SSLPinningCertRetrievalException;
import com.rensatec.sl.ar.android.sslpinning.exception.SSLPinningException;
import com.rensatec.sl.ar.android.sslpinning.net.SSLPinningConnection;
import com.rensatec.sl.ar.android.sslpinning.result.CheckResult;
import com.rensatec.sl.ar.android.sslpinning.result.ResultLevel;

import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

/**
 * SSL Pinning Verifier. Include a chain verifier and a hostname/strength validation.
 * This class implements HostnameVerifier and X509TrustManager.
 */
public class PinningVerifier implements HostnameVerifier, X509TrustManager {


    /**
     * Class logger
     */
    private static final Logger logger = Logger
            .getLogger(PinningVerifier.class.getName());


    /**
     * Chain Verifier
     */
    private ChainVerifier chainVerifier;

    /**
     * Hostname checker
     */
    private HostnameChecker hostChecker;

    /**
     * Key strength checker
     */
    private KeyStrengthChecker strengthChecker;

    /**
     * Site config
     */
    private SiteConfig config;


    /**
     * Master constructor. Create new verifier for given site.
     *
     * @param siteConfig Site config to verify against
     */
    public PinningVerifier(final SiteConfig siteConfig) throws SSLPinningException {

        // All three checkers share this config, so they read the same flags and pinned
        // certificates.
        config = siteConfig;

        logger.fine("Initializing verifiers for site [" + config.id + "].");

        // If the trust store cannot be built, SSLPinningException propagates and no verifier is
        // created.
        chainVerifier = new ChainVerifier(siteConfig);

        hostChecker = new HostnameChecker(siteConfig);

        strengthChecker = new KeyStrengthChecker(siteConfig);
    }


    /**
     * Verify an open connection for pinning
     *
     * @param connection The SSL open connection to verify.
     * @return The combined check result.
     */
    public final CheckResult verifyConnection(SSLPinningConnection connection) throws SSLPinningException {

        try {

            logger.fine("Initiating verification process for established connection.");

            CheckResult result = CheckResult.OK();

            /* Obtain cipher suite */
            String cipher = connection.getCipherSuite();

            /* Obtain certificate chain from this connection */
            Certificate[] certs = connection.getServerCertificates();
            X509Certificate[] chain = new X509Certificate[certs.length];
            for (int i = 0; i < certs.length; i++) {
                // Every element must be X509. The first one that is not ends verification with
                // FAILED code 306 before any check runs.
                if (certs[i] instanceof X509Certificate) {
                    chain[i] = (X509Certificate) certs[i];
                } else {
                    return new CheckResult(ResultLevel.FAILED,
                            306, "Invalid server certificate format");
                }
            }

            /* Obtain host name from connection */
            String hostname = connection.getURL().getHost();

            /* Check for pinned certificate */
            if (!result.isFailed()) {
                // Checks run in the order chain, hostname, key strength. Each later check is
                // skipped once the result has failed.
                result.supersede(chainVerifier.checkChain(chain, cipher));
            }
            if (!result.isFailed()) {
                // chain[0] is the server's own certificate, and the hostname and key-strength
                // checks look only at it.
                result.supersede(hostChecker.checkCertificate(hostname, chain[0]));
            }
            if (!result.isFailed()) {
                // The cipher suite is passed where the trust managers otherwise receive the
                // handshake authType.
                result.supersede(strengthChecker.check(chain[0],
                        cipher));
            }

            return result;

        } catch (SSLPinningCertRetrievalException e) {

            // Retrieval problems are thrown as code 355, while check failures are returned as
            // results.
            throw new SSLPinningException(355, "Error retrieving certificates. Connection unverified.", e);
        }
    }


    /**
     * <p>Verify a client certificate chain</p>
     * Not used.
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
    }

    /**
     * <p>Verify a server certificate chain</p>
     * If the chain is not verified, throw an Exception. Used by UrlConnection.
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {

        logger.finer("Calling trust verifier.");

        // The chain is checked only against the pinned store. Hostname and key strength are not
        // checked on this path.
        CheckResult result = chainVerifier.checkChain(chain, authType);

        // Only a success result accepts the chain. Any other level is thrown as
        // CheckResultException.
        if (!result.isSuccess()) {

            throw new CheckResultException(result);
        }
    }

    /**
     * <p>Collects the pinned certificates and reports them as accepted issuers.</p>
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {

        SiteConfig site = config;
        return site.validCerts.values().toArray(new X509Certificate[site.validCerts.size()]);
    }

    /**
     * <p>HostNameVerifier callback</p>
     */
    @Override
    public boolean verify(String hostname, SSLSession sslSession) {

        logger.finer("Calling host verifier.");

        // This callback returns true or throws, never false, so the caller receives the full
        // CheckResult.
        CheckResult cres = hostChecker.checkSession(hostname, sslSession);

        if (!cres.isSuccess()) {

            throw new CheckResultException(cres);
        }

        return true;
    }
}

package com.rensatec.proguarded.android.sslpinning;

import com.rensatec.sl.ar.android.sslpinning.exception.SSLPinningException;
import com.rensatec.sl.ar.android.sslpinning.result.CheckResult;
import com.rensatec.sl.ar.android.sslpinning.result.ResultLevel;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Chain verification engine
 */
public class ChainVerifier {


	/**
	 * Class logger
	 */
	private static final Logger logger = Logger
			.getLogger(ChainVerifier.class.getName());


	/**
	 * Site configuration to check
	 */
	private SiteConfig config;


	/**
	 * Java TrustManager used to verify chains
	 */
	private ArrayList<X509TrustManager> trustManagers;



	/**
	 * Master constructor
	 */
	public ChainVerifier(final SiteConfig siteConfig) throws SSLPinningException {

		config = siteConfig;

		/* Create trust store with the trusted certificates from catalog */
		KeyStore trustStore = null;
		try {
			// Loading with null gives an empty store, so it holds only this site's pinned
			// certificates and none of the platform's trust anchors.
			trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null);
			Hashtable<String, X509Certificate> certs = siteConfig.validCerts;

			for (Enumeration<String> keys = certs.keys(); keys.hasMoreElements();) {

				String key =  keys.nextElement();
				X509Certificate cert = certs.get(key);
				KeyStore.TrustedCertificateEntry tce = new KeyStore.TrustedCertificateEntry(cert);
				// Aliases join site name and catalog key, for example "api" and "root1" give
				// "Cert-api-root1". Distinct keys keep entries from overwriting each other.
				trustStore.setEntry("Cert-" + siteConfig.id + "-" + key,
						tce, null);
			}

			/* Create trust managers from the trust store */
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory
					.getDefaultAlgorithm());
			tmf.init(trustStore);
			TrustManager[] tms = tmf.getTrustManagers();

			trustManagers = new ArrayList<X509TrustManager>();
			for (TrustManager trustManager : tms) {
				if (trustManager instanceof X509TrustManager) {
					trustManagers.add((X509TrustManager) trustManager);
				}
			}
			// An empty list would make checkChain's trust loop do nothing and pass every chain, so
			// construction fails with 511 instead.
			if (trustManagers.size() == 0) {
				throw new SSLPinningException(511,
						"Error verifier. No X509TrustManager implementations available.");
			}

		} catch (NoSuchAlgorithmException e) {
			// Every construction failure uses code 511 with the cause attached.
			throw new SSLPinningException(511,
					"Error building KeyStore for verifier.", e);
		} catch (IOException e) {
			throw new SSLPinningException(511,
					"Error initializing KeyStore for verifier.", e);
		} catch (CertificateException e) {
			throw new SSLPinningException(511,
					"Error initializing KeyStore for verifier.", e);
		} catch (KeyStoreException e) {
			throw new SSLPinningException(511,
					"Error accessing to KeyStore for verifier.", e);
		}
	}


	/**
	 * Check a certificate chain. Will check for
	 * - is Pinned Root
	 * - valid dates
	 * - authType
	 * - JSSE check
	 *
	 * @param chain    Certificate chain to verify
	 * @param authType Authentication type passed to the trust managers
	 * @return OK if verified
	 */
	public final CheckResult checkChain(X509Certificate[] chain, String authType) {

		// The result starts OK and is only superseded, so a chain passes when no enabled check
		// reports a problem.
		CheckResult result = CheckResult.OK();

		for (int i = 0; i < chain.length; i++) {
			logger.finest("Verification target chain element [" + (i + 1) + "/"
					+ chain.length + "]: "
					+ chain[i].getSubjectDN().getName() + " ("
					+ chain[i].getIssuerDN().getName() + ")" + " ["
					+ chain[i].getSerialNumber().toString(16) + "]");
		}

		/* Check for valid certificate chain */
		if (config.checkCertTrust) {

			logger.fine("Checking certificate dates...");

			// The checkCertTrust flag gates the full trust-manager check against the pinned store;
			// date failures found here are judged by checkCertDate in the evaluator.
			try {

				for (X509TrustManager trustManager : trustManagers) {

					// Every trust manager must accept the chain. The first CertificateException
					// ends the loop and is mapped to a result by CertificateExceptionEvaluator.
					trustManager.checkServerTrusted(chain, authType);
				}

			} catch (CertificateException e) {

                CertificateExceptionEvaluator cee = new CertificateExceptionEvaluator(config);
                CheckResult evaluation = cee.evaluate(e);

                result.supersede(evaluation);
			}
		}

        if (config.checkCertDate) {

            logger.fine("Checking certificate dates...");
            // Only the leaf's validity window is checked here, against the device clock.
            X509Certificate cert = chain[0];
            Date now = new Date();

            // An expired certificate gives 521 and a not-yet-valid one gives 522. Both may be
            // applied to the same result.
            if (now.after(cert.getNotAfter())) {

                result.supersede(new CheckResult(ResultLevel.FAILED,
                        521, "Certificate expired on " + cert.getNotAfter()));
            }

            if (now.before(cert.getNotBefore())) {

                result.supersede(new CheckResult(ResultLevel.FAILED,
                        522, "Certificate not valid until " + cert.getNotBefore()));
            }
        }

		return result;
	}
}

package com.rensatec.proguarded.android.sslpinning;

import com.rensatec.sl.ar.android.sslpinning.result.CheckResult;
import com.rensatec.sl.ar.android.sslpinning.result.ResultLevel;

import java.security.cert.X509Certificate;
import java.util.logging.Logger;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/**
 * Hostname matching checker
 */
public class HostnameChecker {


	/**
	 * Class logger
	 */
	private static final Logger logger = Logger
			.getLogger(HostnameChecker.class.getName());


	/**
	 * Attached site config
	 */
	private SiteConfig config;

	/**
	 * Master constructor
	 *
	 * @param siteConfig Site config to check against
	 */
	public HostnameChecker(final SiteConfig siteConfig) {

		config = siteConfig;
	}


	/**
	 * Check a certificate for valid host name.
	 *
	 * @param hostname Hostname to check
	 * @param cert     Server certificate
	 * @return SUCCESS if NOT checkHostname in site or hostname is OK.
	 */
	public final CheckResult checkCertificate(final String hostname,
											  X509Certificate cert) {

		CheckResult result = null;

		// When hostname checking is off, every certificate passes with OK and nothing in it is
		// read.
		if (config.checkHost) {
			logger.fine("Checking hostname [" + hostname + "] against site ["
					+ config.id + "].");

			// Both the common names and the subject alternative names go to the matcher, which
			// decides together with the strictSubdomains flag.
			String[] cns = HostnameMatcher.getCommonNames(cert);
			String[] alts = HostnameMatcher.getSubjectAltNames(cert, hostname);

			boolean strictSubdomains = config.strictHost;
			logger.finer("Check data: CNs: [" + ReflectionUtils.arrayToString(cns)
					+ "], SubjectAlts: [" + ReflectionUtils.arrayToString(alts)
					+ "], StrictSubDomains: [" + strictSubdomains + "].");

			result = HostnameMatcher.matchHostname(hostname, cns, alts, strictSubdomains);

		} else {

			result = CheckResult.OK();
		}
		return result;
	}



	/**
	 * Check hostname against specific SSL session. Valid only for HTTPS connections.
	 *
	 * @param hostname Hostname to check
	 * @param session  SSL Session used to get peer certificates.
	 */
    public final CheckResult checkSession(final String hostname, SSLSession session) {

        CheckResult result = null;

        // The flag is tested first so the session's peer certificates are not touched when
        // hostname checking is off.
        if (config.checkHost) {

            try {
                // Only the first peer certificate, the server's own, is checked. An empty array or
                // a non-X509 entry throws, and that exception is not caught here.
                X509Certificate peerCert = (X509Certificate) session.getPeerCertificates()[0];

                result = this.checkCertificate(hostname, peerCert);

            } catch (SSLPeerUnverifiedException e) {

                // An unverified peer gives a FAILED result with code 355 rather than an exception.
                result = new CheckResult(ResultLevel.FAILED, 355, "Error retrieving certificates. Connection unverified.", e);

            }

        } else {

            result = CheckResult.OK();
        }

        return result;
    }
}

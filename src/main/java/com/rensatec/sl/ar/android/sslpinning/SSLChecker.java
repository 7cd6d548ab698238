package com.rensatec.sl.ar.android.sslpinning;

import com.rensatec.sl.ar.android.sslpinning.exception.SSLPinningException;
import com.rensatec.sl.ar.android.sslpinning.net.SSLPinningConnection;
import com.rensatec.sl.ar.android.sslpinning.result.CheckResult;

/**
 * Checks connections against the pinning site catalog. Obtained from {@link SSLPinning#getChecker()}.
 */
public abstract class SSLChecker {

	/**
	 * Check an established (or about to be established) connection: the site for its URL is
	 * looked up in the catalog and the server's certificates are verified against it.
	 *
	 * @param connection The connection to check
	 * @return The check result; a URL without a site in the catalog gives a failed result
	 * @throws SSLPinningException If the server's certificates cannot be obtained
	 */
	public abstract CheckResult checkEstablished(SSLPinningConnection connection) throws SSLPinningException;
}

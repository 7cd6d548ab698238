/*
 * Checks a connection that is already open. It looks up the site config for the connection's URL
 * in the catalog and, if one matches, has a PinningVerifier judge the connection; otherwise it
 * returns a failed result. URLs are masked before they are logged.
 */
package com.rensatec.proguarded.android.sslpinning;

import com.rensatec.sl.ar.android.sslpinning.exception.SSLPinningException;
import com.rensatec.sl.ar.android.sslpinning.net.SSLPinningConnection;
import com.rensatec.sl.ar.android.sslpinning.result.CheckResult;
import com.rensatec.sl.ar.android.sslpinning.result.ResultLevel;

import java.util.logging.Logger;

/**
 * Checker for established connections.
 * <p>
 * It uses the generic SSLChecker against established connections for checking.
 *
 */
public class SslEstablishedChecker extends SslCheckerImpl {

    private static final Logger logger = Logger.getLogger(SslEstablishedChecker.class.getSimpleName());

    /**
     * Creates a new {@link CheckResult} object from a given {@link SSLPinningConnection} connection.
     *
     */
    @Override
    public CheckResult checkEstablished(final SSLPinningConnection connection) throws SSLPinningException
    {
        logger.fine("Checking SSL for established connection to [" + UrlMasker.formatMaskedUrl(connection.getURL()) + "]");

        // Uses the inherited catalog, which returns an exact host match first, then the best
        // wildcard score, and null when no site matches.
        SiteConfig site = catalog.findSite(connection.getURL());
        CheckResult checkStS;

        if (site == null) {
            // A URL with no site config yields a FAILED result with code 205 rather than an
            // exception.
            checkStS = new CheckResult(ResultLevel.FAILED, 205,
                    "URL [" + UrlMasker.formatMaskedUrl(connection.getURL()) + "] doesn't have a pinning configuration.");
        } else {
            logger.fine("Found site config [" + site.id + "] associated to url.");

            // A new verifier is built for each call from the matched site's settings.
            final PinningVerifier pv = new PinningVerifier(site);

            // Verifying pinning.
            checkStS = pv.verifyConnection(connection);
            logger.fine("SSL checkEstablished: " + checkStS.toString());
        }

        return checkStS;
    }
}

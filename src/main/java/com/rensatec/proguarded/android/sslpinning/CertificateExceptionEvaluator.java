package com.rensatec.proguarded.android.sslpinning;

import com.rensatec.sl.ar.android.sslpinning.result.CheckResult;
import com.rensatec.sl.ar.android.sslpinning.result.ResultLevel;

import java.security.cert.CertificateException;
import java.util.logging.Logger;

/*
 * Exception Evaluator.
 * It analyzes given exceptions and returns the corresponding CheckResult.
 * First the generic SslExceptionEvaluator is called, and if it returns null,
 * it is evaluated by this strategy.
 * It evaluates exceptions of type CertificateException.
 */
public class CertificateExceptionEvaluator extends SslExceptionEvaluator {

    private static final Logger logger = Logger.getLogger(CertificateExceptionEvaluator.class.getName());

    /**
     * Creates a new exception evaluator according to the given SiteConfig params.
     * @param config
     *            the site config whose checks are applied
     */
    public CertificateExceptionEvaluator(final SiteConfig config) {
        // The site's checkCertDate and checkCertTrust flags decide whether date and trust causes
        // fail or pass.
        this.site = config;
    }

    /**
     * Evaluates the given exceptions and returns the corresponding CheckResult.
     */
    @Override
    public final CheckResult evaluate(final Object objEx) {

        // Any argument that is not a CertificateException throws ClassCastException here.
        CertificateException ex = (CertificateException) objEx;
        logger.finer("Evaluating cause of " + ex.getClass().getCanonicalName());

        // exception evaluation is done by the unified class
        CheckResult result = this.evaluateException(ex);

        // If result is null, something went wrong.
        if (result == null) {
            logger.warning("Non-standard exception " + ex.getClass().getCanonicalName());
            // A root cause that none of the known types covers always fails with 502 and carries
            // the original exception.
            result = new CheckResult(
                    ResultLevel.FAILED, 
                    502,
                    "Exception " + ex.getClass().getCanonicalName() + ": " + ex.getMessage(), ex);
        }

        return result;
    }

}

package com.rensatec.proguarded.android.sslpinning;

import com.rensatec.sl.ar.android.sslpinning.exception.CheckResultException;
import com.rensatec.sl.ar.android.sslpinning.result.CheckResult;
import com.rensatec.sl.ar.android.sslpinning.result.ResultLevel;

import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.logging.Logger;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

/**
 * Generic Java class for SSL Exception Evaluation.
 * <p>
 * It checks what happened to produce a raised exception and returns the right
 * object having the information properly.
 */
public abstract class SslExceptionEvaluator<T> {

    private static final Logger logger = Logger.getLogger(SslExceptionEvaluator.class.getName());

    protected SiteConfig site;

    /**
     * Describes each exception in the cause chain, outermost first, joined by " | "; a null
     * throwable yields null.
     */
    private static String describeNested(Throwable t)
    {
        String s;
        if (t == null) {
            s = null;
        } else {
            s = " (" + t.getClass().getCanonicalName() + "): [" + t.getMessage() + "]";
            String nested = describeNested(t.getCause());
            if (nested != null) {
                s = s + " | " + nested;
            }
        }
        return s;
    }

    /**
     * Only the deepest cause is tested, so a matching exception that wraps another one is not
     * found. Subclasses of target also match.
     */
    private static Throwable findCause(Throwable t, Class<?> target)
    {
        // find root cause
        while (t.getCause() != null)
            t = t.getCause();
        return target.isAssignableFrom(t.getClass()) ? t : null;
    }

    /**
     * Evaluates the given exception object and returns the corresponding
     * {@link CheckResult}.
     *
     * @param t
     *            the exception object to evaluate.
     * @return a {@link CheckResult}
     */
    public abstract CheckResult evaluate(T t);

    /**
     * Evaluates the given exception and returns the corresponding CheckResult.
     *
     * @param cause
     *            the exception whose root cause is evaluated
     * @return CheckResult, or null if no known cause was found
     */
    protected final CheckResult evaluateException(Exception cause) {
        // Stays null when cause is null or when the root cause fits none of the types below.
        CheckResult result = null;
        Throwable cx;

        logger.finest("Nested exceptions: " + describeNested(cause));

        // If the root cause is a CheckResultException with a failed result,
        // return it; otherwise keep looking at the other causes.
        if (cause != null)
        {
            // If this result is not failed and no later check matches, it is what gets returned.
            if ((cx = findCause(cause, CheckResultException.class)) != null) {
                logger.finer("Found CheckResultException, analyzing its contents.");
                result = ((CheckResultException) cx).result;
                if (result.isFailed()) {
                    return result;
                }
                logger.finer("No failure found on CheckResultException, evaluating other causes.");
            }
        
            // Check if exception is certificate expiration date
            if ((cx = findCause(cause, CertificateExpiredException.class)) != null) 
            {
                // With checkCertDate off, an expired or not-yet-valid certificate yields OK
                // instead of a failure.
                result = this.site.checkCertDate ?
                    new CheckResult(ResultLevel.FAILED, 521,
                      "Certificate expired. " + cx.getMessage(), cx) :
                    CheckResult.OK();
            }
            else
            if ((cx = findCause(cause, CertificateNotYetValidException.class)) != null) 
            {
                result = this.site.checkCertDate ?
                    new CheckResult(ResultLevel.FAILED, 522,
                      "Certificate not yet valid. " + cx.getMessage(), cx) :
                    CheckResult.OK();
            }
            // Check if the peer identity has not been verified
            else
            if ((cx = findCause(cause, SSLPeerUnverifiedException.class)) != null) 
            {
                // With checkCertTrust off, peer and path trust failures yield OK.
                result = this.site.checkCertTrust ?
                    new CheckResult(ResultLevel.FAILED, 512,
                      "The peer identity has not been verified. " + cx.getMessage(), cx) :
                    CheckResult.OK(); 
            }
            else
            // Check if the certificate path could not be validated
            if ((cx = findCause(cause, CertPathValidatorException.class)) != null) 
            {
                result = this.site.checkCertTrust ?
                    new CheckResult(ResultLevel.FAILED, 512,
                      "Certificate path could not be validated. " + cx.getMessage(), cx) :
                    CheckResult.OK();
            }
            else
            {
                logger.finer("Looking for other SSL errors.");
                // These failures ignore the site flags. SSLException, supertype of the others, is
                // tested last so the more specific codes stay reachable.
                if ((cx = findCause(cause, SSLKeyException.class)) != null) 
                {
                    result =
                    new CheckResult(ResultLevel.FAILED, 353,
                      "SSL error: bad SSL key. " + cx.getMessage(), cx);
                }
                else
                if ((cx = findCause(cause, SSLProtocolException.class)) != null) 
                {
                    result = 
                    new CheckResult(ResultLevel.FAILED, 354,
                      "SSL error: error in protocol. " + cx.getMessage(), cx);
                }
                else
                if ((cx = findCause(cause, SSLPeerUnverifiedException.class)) != null) 
                {
                    result = 
                    new CheckResult(ResultLevel.FAILED, 355,
                      "SSL error: peer's identity has not been verified. " + cx.getMessage(), cx);
                }
                else
                if ((cx = findCause(cause, SSLHandshakeException.class)) != null) 
                {
                    result =
                    new CheckResult(ResultLevel.FAILED, 352,
                            "SSL error: error performing SSL handshake. " + cx.getMessage(), cx);
                }
                else
                // Any other SSL error.
                if ((cx = findCause(cause, SSLException.class)) != null)
                {
                    result = 
                    new CheckResult(ResultLevel.FAILED, 350,
                      "Error in SSL subsystem. " + cx.getMessage(), cx);
                }
            }
        }

        return result;
    }

}

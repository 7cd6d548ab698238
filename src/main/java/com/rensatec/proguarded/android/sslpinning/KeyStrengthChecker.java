package com.rensatec.proguarded.android.sslpinning;

import com.rensatec.sl.ar.android.sslpinning.result.CheckResult;
import com.rensatec.sl.ar.android.sslpinning.result.ResultLevel;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Key strength checker: size of the server's public key and the algorithms in use (cipher suite
 * and certificate signature algorithm), as the site's strength params ask.
 */
public class KeyStrengthChecker {

	/**
	 * Class logger
	 */
	private static final Logger logger = Logger
			.getLogger(KeyStrengthChecker.class.getName());

	/**
	 * Attached site config
	 */
	private SiteConfig config;

	/**
	 * Master constructor
	 *
	 * @param siteConfig Site config to check against
	 */
	public KeyStrengthChecker(final SiteConfig siteConfig) {

		config = siteConfig;
	}

	/**
	 * Check the strength of a server certificate and the cipher suite in use.
	 *
	 * @param cert   Server certificate
	 * @param cipher Cipher suite of the connection
	 * @return OK if the site has no strength params or all of them are met
	 */
	public final CheckResult check(X509Certificate cert, String cipher) {

		StrengthParams params = config.strengthParams;
		if (params == null) {
			return CheckResult.OK();
		}

		logger.fine("Checking key strength for site [" + config.id + "].");

		PublicKey key = cert.getPublicKey();
		int keyLength = keyLength(key);
		if (keyLength < params.minKeyLength) {
			return new CheckResult(ResultLevel.FAILED, 701, "Server key " + key.getAlgorithm() + " of "
					+ keyLength + " bits is shorter than the required " + params.minKeyLength + " bits");
		}

		try {
			String[] algorithms = {cipher, cert.getSigAlgName()};
			for (String alg : algorithms) {
				if (alg == null) {
					continue;
				}
				if (params.algBlackList != null && params.algBlackList.length() > 0
						&& Pattern.matches(params.algBlackList, alg)) {
					return new CheckResult(ResultLevel.FAILED, 702, "Algorithm [" + alg + "] is not allowed");
				}
				if (params.algWhiteList != null && !Pattern.matches(params.algWhiteList, alg)) {
					return new CheckResult(ResultLevel.FAILED, 702, "Algorithm [" + alg + "] is not allowed");
				}
			}
		} catch (PatternSyntaxException e) {
			return new CheckResult(ResultLevel.FAILED, 703, "Invalid algorithm list in site ["
					+ config.id + "]: " + e.getMessage(), e);
		}

		return CheckResult.OK();
	}

	/**
	 * @return The key size in bits: RSA modulus, DSA prime or EC group order; 0 if unknown
	 */
	private static int keyLength(PublicKey key) {
		if (key instanceof RSAPublicKey) {
			return ((RSAPublicKey) key).getModulus().bitLength();
		}
		if (key instanceof DSAPublicKey && ((DSAPublicKey) key).getParams() != null) {
			return ((DSAPublicKey) key).getParams().getP().bitLength();
		}
		if (key instanceof ECPublicKey) {
			return ((ECPublicKey) key).getParams().getOrder().bitLength();
		}
		return 0;
	}
}

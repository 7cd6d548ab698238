package com.rensatec.proguarded.android.sslpinning;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Parser of X.509 certificates given as Base64 of their DER encoding, bare or between PEM header
 * lines.
 */
public final class CertificateParser {

	public static X509Certificate parseCertificate(String cert) throws CertificateException {
		byte[] der;
		try {
			der = Base642.decodeToBytes(stripPem(cert));
		} catch (IllegalArgumentException e) {
			throw new CertificateException("Certificate is not valid Base64.", e);
		}
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(der));
	}

	/**
	 * Drops PEM "-----BEGIN/END ...-----" lines and all whitespace, leaving the Base64 text.
	 */
	static String stripPem(String text) {
		return text.replaceAll("-----[A-Z0-9 ]+-----", "").replaceAll("\\s", "");
	}
}

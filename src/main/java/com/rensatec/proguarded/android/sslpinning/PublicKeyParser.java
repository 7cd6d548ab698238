/*
 * Turns RSA public key text into a PublicKey: PEM lines and whitespace are stripped as for
 * certificates, then the Base64 is decoded and the key is built by an RSA KeyFactory. Each failure
 * is raised as CryptoException code 107, with a message naming the step that failed.
 */
package com.rensatec.proguarded.android.sslpinning;

import com.rensatec.sl.ar.android.sslpinning.exception.CryptoException;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Parser of RSA public keys given as Base64 of their X.509 (SubjectPublicKeyInfo) encoding,
 * bare or between PEM header lines.
 */
public final class PublicKeyParser {

	public static PublicKey parse(String key) throws CryptoException {
		try {
			byte[] der = Base642.decodeToBytes(CertificateParser.stripPem(key));
			// A well-formed key of another algorithm, such as EC, is rejected here as
			// InvalidKeySpecException.
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
		} catch (IllegalArgumentException e) {
			throw new CryptoException(107, "Public key is not valid Base64.", e);
		} catch (InvalidKeySpecException e) {
			throw new CryptoException(107, "Invalid public key.", e);
		} catch (NoSuchAlgorithmException e) {
			throw new CryptoException(107, "RSA not available.", e);
		}
	}
}

package com.rensatec.sl.ar.android.sslpinning.exception;

/**
 * The certificates or the cipher suite of a connection could not be obtained.
 */
public class SSLPinningCertRetrievalException extends SSLPinningException {

	public SSLPinningCertRetrievalException(String message, Throwable cause) {
		super(355, message, cause);
	}
}

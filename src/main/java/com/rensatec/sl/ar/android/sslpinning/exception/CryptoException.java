package com.rensatec.sl.ar.android.sslpinning.exception;

/**
 * Error decoding or using a key.
 */
public class CryptoException extends SSLPinningException {

	public CryptoException(int errCode, String message, Throwable cause) {
		super(errCode, message, cause);
	}
}

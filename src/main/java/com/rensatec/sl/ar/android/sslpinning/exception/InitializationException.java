package com.rensatec.sl.ar.android.sslpinning.exception;

/**
 * Error while loading the library: settings, keys, catalog or repository.
 */
public class InitializationException extends SSLPinningException {

	public InitializationException(int errCode, String message) {
		super(errCode, message);
	}

	public InitializationException(int errCode, String message, Throwable cause) {
		super(errCode, message, cause);
	}

	public InitializationException(SSLPinningException cause) {
		super(cause);
	}
}

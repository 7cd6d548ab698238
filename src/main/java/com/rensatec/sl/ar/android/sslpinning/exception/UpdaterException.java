package com.rensatec.sl.ar.android.sslpinning.exception;

/**
 * Error while downloading a new catalog from the update server (8xx codes).
 */
public class UpdaterException extends SSLPinningException {

	public UpdaterException(int errCode, String message) {
		super(errCode, message);
	}

	public UpdaterException(int errCode, String message, Throwable cause) {
		super(errCode, message, cause);
	}

	public UpdaterException(SSLPinningException cause) {
		super(cause);
	}
}

package com.rensatec.sl.ar.android.sslpinning.result;

import com.rensatec.sl.ar.android.sslpinning.exception.SSLPinningException;

/**
 * Outcome of the last catalog update: code 0 on success, else the error code, with its message
 * and cause.
 */
public class ErrorInfo {

	public final int code;
	public final String message;
	public final Throwable cause;

	public ErrorInfo(int code, String message, Throwable cause) {
		this.code = code;
		this.message = message;
		this.cause = cause;
	}

	public ErrorInfo(SSLPinningException e) {
		this(e.getErrCode(), e.getMessage(), e);
	}
}

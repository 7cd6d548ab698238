package com.rensatec.sl.ar.android.sslpinning.exception;

/**
 * Base exception of the SSL pinning library. Every error carries a numeric code: 1xx
 * initialization, 2xx catalog, 3xx SSL, 4xx repository, 5xx chain, 6xx hostname, 7xx key strength,
 * 8xx updater.
 */
public class SSLPinningException extends Exception {

	/**
	 * Error code
	 */
	private final int errCode;

	public SSLPinningException(int errCode, String message) {
		super(message);
		this.errCode = errCode;
	}

	public SSLPinningException(int errCode, String message, Throwable cause) {
		super(message, cause);
		this.errCode = errCode;
	}

	/**
	 * Wraps another library exception, keeping its code and message.
	 */
	public SSLPinningException(SSLPinningException cause) {
		super(cause.getMessage(), cause);
		this.errCode = cause.getErrCode();
	}

	/**
	 * @return The error code
	 */
	public int getErrCode() {
		return errCode;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [" + errCode + "]: " + getMessage();
	}
}

package com.rensatec.sl.ar.android.sslpinning.exception;

/**
 * Error reading or writing the catalog repository (4xx codes).
 */
public class RepositoryException extends SSLPinningException {

	/**
	 * Code of a repository error that carries no code of its own
	 */
	private static final int GENERAL_REPOSITORY_ERROR = 400;

	public RepositoryException(int errCode, String message) {
		super(errCode, message);
	}

	public RepositoryException(int errCode, String message, Throwable cause) {
		super(errCode, message, cause);
	}

	public RepositoryException(String message, Throwable cause) {
		super(GENERAL_REPOSITORY_ERROR, message, cause);
	}
}

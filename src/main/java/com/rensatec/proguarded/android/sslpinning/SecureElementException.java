package com.rensatec.proguarded.android.sslpinning;

/**
 * Error opening, reading or writing a secure element.
 */
public class SecureElementException extends Exception {

	public SecureElementException(String message) {
		super(message);
	}

	public SecureElementException(String message, Throwable cause) {
		super(message, cause);
	}
}

package com.rensatec.sl.ar.android.sslpinning.exception;

/**
 * Error reading, parsing or writing XML (13x codes).
 */
public class XmlException extends InitializationException {

	public XmlException(int errCode, String message, Throwable cause) {
		super(errCode, message, cause);
	}
}

package com.rensatec.beeper.sdk.parsing;

/**
 * Wraps parser setup, SAX and JSON failures. Also carries a plain message for an unknown handler
 * type.
 */
public class ParsingException extends Exception {

	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = -2822008845722715549L;

	/**
	 * Constructor
	 * 
	 * @param wrapped
	 */
	public ParsingException(Exception wrapped) {
		super(wrapped);
	}

	/**
	 * Constructor
	 * 
	 * @param message
	 */
	public ParsingException(String message) {
		super(message);
	}
}

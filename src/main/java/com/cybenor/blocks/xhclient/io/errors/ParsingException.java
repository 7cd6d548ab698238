/*
 * An IOException subtype that carries only a message, so callers can catch this failure apart from
 * other IOExceptions.
 */
package com.cybenor.blocks.xhclient.io.errors;

import java.io.IOException;

public class ParsingException extends IOException {
	private static final long serialVersionUID = 4388953474389676470L;

	public ParsingException(String message) {
		super(message);
	}
}

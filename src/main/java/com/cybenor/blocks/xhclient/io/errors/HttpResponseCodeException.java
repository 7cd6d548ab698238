/*
 * An IOException that also carries an integer response code, which is set at construction and read
 * back through getResponseCode.
 */
package com.cybenor.blocks.xhclient.io.errors;

import java.io.IOException;

public class HttpResponseCodeException extends IOException {
	private static final long serialVersionUID = -8128078561529439166L;
	private int code;

	public HttpResponseCodeException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getResponseCode() {
		return code;
	}
}

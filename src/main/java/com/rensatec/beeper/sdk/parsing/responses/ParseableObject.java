/*
 * Base for SAX response handlers that adds a notification key for subclasses to set and an
 * operation token settable by callers; it does no parsing itself.
 */
package com.rensatec.beeper.sdk.parsing.responses;

import com.rensatec.beeper.sdk.parsing.xml.XMLBaseHandler;

public class ParseableObject extends XMLBaseHandler {
	
	protected String notificationToPost;
	
	protected String operationToken;

	@Override
	public String getNotificationToPost() {
		return notificationToPost;
	}

	public String getOperationToken() {
		return operationToken;
	}

	public void setOperationToken(String operationToken) {
		this.operationToken = operationToken;
	}

}

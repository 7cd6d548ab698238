/*
 * Common type that Parser dispatches on; each handler reports a notification key.
 */
package com.rensatec.beeper.sdk.parsing;

public interface BaseHandler {
	
	public String getNotificationToPost();
	
}

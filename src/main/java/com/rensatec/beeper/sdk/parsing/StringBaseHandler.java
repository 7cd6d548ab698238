/*
 * Keeps the whole input text that Parser passes to wrap and returns it from toString;
 * notificationToPost stays null unless a subclass sets it.
 */
package com.rensatec.beeper.sdk.parsing;

public class StringBaseHandler implements BaseHandler {
	
	protected String notificationToPost;
	private String string;
	
	@Override
	public String getNotificationToPost() {
		return notificationToPost;
	}
	
	public void wrap(String string) {
		this.string = string;
	}
	
	@Override
	public String toString() {
		return this.string;
	}

}

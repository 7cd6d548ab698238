/*
 * Base for JSON handlers: Parser calls populate with the parsed top-level JSONObject, and
 * subclasses set the notification key returned here.
 */
package com.rensatec.beeper.sdk.parsing.json;

import com.rensatec.beeper.sdk.parsing.BaseHandler;

import org.json.JSONException;

public abstract class JSONBaseHandler implements BaseHandler {

	protected String notificationToPost;
	
	@Override
	public String getNotificationToPost() {
		return notificationToPost;
	}
	
	public abstract void populate(Object jObj) throws JSONException;
	
}

/*
 * Response to creating a push user; it sets its notification key and, ignoring the data block,
 * fills only the inherited result code and info.
 */
package com.rensatec.beeper.sdk.parsing.responses;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatePushUserResponse extends JSONStatusEnabledResponse {

	public CreatePushUserResponse() {
		super();
		this.notificationToPost = "kNotificationUserCreated";
	}
	
	@Override
	public void populateData(JSONObject dataObject) throws JSONException {
	}
	
}

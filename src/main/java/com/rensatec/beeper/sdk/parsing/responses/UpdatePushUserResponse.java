/*
 * Response to updating a push user; it sets its notification key and fills only the inherited
 * result code and info.
 */
package com.rensatec.beeper.sdk.parsing.responses;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePushUserResponse extends JSONStatusEnabledResponse {

	public UpdatePushUserResponse() {
		super();
		this.notificationToPost = "kNotificationUserUpdated";
	}
	
	@Override
	public void populateData(JSONObject dataObject)throws JSONException {
	}
}

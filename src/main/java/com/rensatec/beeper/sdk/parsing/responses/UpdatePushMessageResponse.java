/*
 * Response to updating a push message; it sets its notification key and, since populateData
 * ignores the data block, fills only the inherited result code and info.
 */
package com.rensatec.beeper.sdk.parsing.responses;

import com.rensatec.beeper.sdk.model.ProviderMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePushMessageResponse extends JSONStatusEnabledResponse {

	ProviderMessage notification;
	
	public UpdatePushMessageResponse() {
		super();
		this.notificationToPost = "kNotificationMessageUpdated";
	}
	
	@Override
	public void populateData(JSONObject dataObject)throws JSONException {
	}

	public ProviderMessage getNotification() {
		return notification;
	}
}

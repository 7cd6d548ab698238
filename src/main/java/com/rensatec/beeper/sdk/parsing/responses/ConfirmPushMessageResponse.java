/*
 * Response to confirming a push message. It holds the ProviderMessage given at construction for
 * getNotification and sets its notification key. Because populateData ignores the data block, only
 * the inherited result code and info are filled.
 */
package com.rensatec.beeper.sdk.parsing.responses;

import com.rensatec.beeper.sdk.model.ProviderMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmPushMessageResponse extends JSONStatusEnabledResponse {

	ProviderMessage notification;
		
	public ConfirmPushMessageResponse(ProviderMessage aNotification) {
		super();
		this.notificationToPost = "kNotificationMessageConfirmed";
		this.notification = aNotification;
	}
	
	@Override
	public void populateData(JSONObject dataObject) throws JSONException {
	}

	public ProviderMessage getNotification() {
		return notification;
	}
	
}

/*
 * Response to disassociating a device; besides the inherited result fields it reads the data
 * block's deleted value.
 */
package com.rensatec.beeper.sdk.parsing.responses;

import org.json.JSONException;
import org.json.JSONObject;

public class DisassociateDeviceResponse extends JSONStatusEnabledResponse {
	
	private String deleted = null;
	
	public DisassociateDeviceResponse() {
		super();
		this.notificationToPost = "kNotificationDeviceDisassociated";
	}
	
	@Override
	public void populateData(JSONObject dataObject) throws JSONException {
		try {
			// A missing deleted entry gives null, as does a reply without a data block, since
			// populateData is then never called.
			deleted = dataObject.getString("deleted");
		} catch (JSONException jse) {
			deleted = null;
		}
	}

	public String getDeleted() {
		return deleted;
	}

	public void setDeleted(String deleted) {
		this.deleted = deleted;
	}
	
}

/*
 * Deletes a device registration through a logged-in JSON operation. setup calls super.setup, sets
 * the method, fills the "{deviceId}" token in the template from setupBaseUrl(126) and attaches an
 * empty request. processResponse passes the inner "deleteDeviceResponse" object, or else the root,
 * to processResult and keeps nothing else.
 */
package com.rensatec.buzz.modules.security.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteDeviceJsonOperation extends BaseLoggedJsonOperation {

	// DEBUG
	private static final String TAG = "DeleteDeviceJsonOperation";

	// OPERATION
	public static String OPERATION_ID = "BBVA.Buzz." + TAG;
	
	// REQUEST VARIABLES
	private String deviceId;
	

	public DeleteDeviceJsonOperation(ToolBox toolbox, String deviceId) {
		super(toolbox);		
		// deviceId is used only in the URL path and is never sent as content.
		this.deviceId = deviceId;
	}	

	@Override
	public String getProcess() {
		return getString(R.string.automatic_access);
	}
	

	//------------------------------
	// SETUP
	//------------------------------

	@Override
	public void setup() {
		super.setup();
		notificationToPost = OPERATION_ID;
		setupMethod();
		setupURL();
		setupRequest();
	}
	
	private void setupMethod() {
		method = 4;
	}
	
	private void setupURL() {
		String targetURL = setupBaseUrl(126);
		// The URL is logged after substitution, so the log shows the final path including the
		// device id.
		url = Updater.replaceUrlToken(targetURL, "{deviceId}", deviceId);
		Tools.logLine(TAG, "Target URL: " + url);
	}
	
	private void setupRequest() {
		// Both arguments are null, so no request content is sent.
		request = new XmlHttpClient.RequestInformation(null, null);
	}

	//------------------------------
	// RESPONSE ENTITY
	//------------------------------

	@Override
	protected void processResponse() throws JSONException {
		// Let the superclass process the response first.
		super.processResponse();
		
		if (rootObject != null) {
			JSONObject responseObject = null;
			// Extract the response object.
			if (Constants.USE_OPERATION_ROOT_OBJECT)
				responseObject = rootObject.optJSONObject("deleteDeviceResponse");
			// Falls back to the root object when the named object is missing or the flag is off.
			if (responseObject == null)
				responseObject = rootObject;
			if (responseObject != null) {
				// Process the result.
				processResult(responseObject);
			}
		}

	}
		
	//------------------------------
	// ACCESSORS
	//------------------------------
	
	public String getDeviceId() { return deviceId; }
	
}

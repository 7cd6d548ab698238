/*
 * Removes a device-app registration through a logged-in JSON operation. setup first calls
 * super.setup, then sets the method, builds the URL by putting deviceId and appCode into the
 * template from setupBaseUrl(127), and attaches an empty request. processResponse only hands the
 * inner "deleteDeviceAppResponse" object, or else the whole root, to processResult; no data is
 * kept from the reply.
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

public class DeleteDeviceAppJsonOperation extends BaseLoggedJsonOperation {

	// DEBUG
	private static final String TAG = "DeleteDeviceAppJsonOperation";

	// OPERATION
	public static String OPERATION_ID = "BBVA.Buzz." + TAG;
	
	// REQUEST VARIABLES
	private String deviceId;
	/**
	 * Both values are used only as URL path tokens and are never sent as request content.
	 */
	private String appCode;
	

	public DeleteDeviceAppJsonOperation(ToolBox toolbox, String deviceId, String appCode) {
		super(toolbox);
		this.deviceId = deviceId;
		this.appCode = appCode;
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
		// The method, URL and request are assigned after super.setup, so they replace anything it
		// set.
		setupMethod();
		setupURL();
		setupRequest();
	}
	
	private void setupMethod() {
		method = 4;
	}
	
	private void setupURL() {
		String targetURL = setupBaseUrl(127);
		// Each token is substituted in turn into the template string; the resulting URL is logged.
		targetURL = Updater.replaceUrlToken(targetURL, "{deviceId}", deviceId);
		targetURL = Updater.replaceUrlToken(targetURL, "{appCode}", appCode);
		url = targetURL;
		Tools.logLine(TAG, "Target URL: " + url);
	}
	
	private void setupRequest() {
		// Both arguments are null, so this class supplies no request content.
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
				responseObject = rootObject.optJSONObject("deleteDeviceAppResponse");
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

	public String getAppCode() { return appCode; }
	
}

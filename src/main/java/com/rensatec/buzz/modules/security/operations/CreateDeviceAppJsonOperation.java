package com.rensatec.buzz.modules.security.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.cybenor.blocks.xhclient.JsonHttpOperation;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers one app on a device (automatic access). The device id travels in the URL path and the
 * app code in the body; the reply carries the access token of the new registration.
 */
public class CreateDeviceAppJsonOperation extends BaseLoggedJsonOperation {

	// DEBUG
	private static final String TAG = "CreateDeviceAppJsonOperation";

	// OPERATION
	public static String OPERATION_ID = "BBVA.Buzz." + TAG;

	// REQUEST VARIABLES
	private String deviceId;
	private String appCode;

	// RESPONSE VARIABLES
	/**
	 * Access token returned for the registered app. Starts null.
	 */
	private String accessToken;


	public CreateDeviceAppJsonOperation(ToolBox toolbox, String deviceId, String appCode) {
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
		setupMethod();
		setupURL();
		setupRequest();
	}

	private void setupMethod() {
		method = 2;
	}

	private void setupURL() {
		// The base URL holds the {deviceId} and {appCode} tokens, replaced by the values given to the
		// constructor.
		String targetURL = setupBaseUrl(123);
		targetURL = Updater.replaceUrlToken(targetURL, "{deviceId}", deviceId);
		targetURL = Updater.replaceUrlToken(targetURL, "{appCode}", appCode);
		url = targetURL;
		Tools.logLine(TAG, "Target URL: " + url);
	}

	private void setupRequest() {
		try {
			JSONObject root = new JSONObject();
			JSONObject parameters = root;

			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				parameters = new JSONObject();
				root.put("createDeviceAppRequest", parameters);
			}

			// The app code is the only field in the body.
			putString(parameters, "appCode", appCode, true);

			String body = JsonHttpOperation.JsonRequestInformation.generateBody(root);
			request = new JsonHttpOperation.JsonRequestInformation(body);
		} catch (JSONException e) {
			Tools.logThrowable(TAG, e);
		}
	}

	//------------------------------
	// RESPONSE ENTITY
	//------------------------------

	@Override
	protected void processResponse() throws JSONException {
		// Let the superclass process the response first.
		super.processResponse();

		// The reply may be wrapped in createDeviceAppResponse when the root-object flag is set.
		// Otherwise, or if that wrapper is missing, the whole root is used.
		if (rootObject != null) {
			JSONObject responseObject = null;
			if (Constants.USE_OPERATION_ROOT_OBJECT)
				responseObject = rootObject.optJSONObject("createDeviceAppResponse");
			if (responseObject == null)
				responseObject = rootObject;
			if (responseObject != null) {
				// Process the result, then the token.
				processResult(responseObject);
				accessToken = JSONParser.optString(responseObject, "accessToken");
			}
		}
	}

	//------------------------------
	// ACCESSORS
	//------------------------------

	public String getAccessToken() { return accessToken; }

}

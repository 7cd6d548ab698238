/*
 * Renames a device by sending its new alias as JSON to a URL that carries the device id. setup()
 * runs the base setup, then sets the notification id, method code, URL and body in that order. The
 * device id goes only into the URL path and the alias only into the body. The reply is unwrapped
 * like in the other JSON operations and given to processResult, and getAlias returns the alias
 * that was sent.
 */
package com.rensatec.buzz.modules.security.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.cybenor.blocks.xhclient.JsonHttpOperation;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDeviceAliasJsonOperation extends BaseLoggedJsonOperation {

	private static final String TAG = "UpdateDeviceAliasJsonOperation";
	
	// Constantes.
	public static String OPERATION_ID = "BBVA.Buzz.UpdateDeviceAliasJsonOperation";

	private String deviceId;
	private String alias;

	public UpdateDeviceAliasJsonOperation(ToolBox toolbox, String deviceId, String alias) {
		super(toolbox);
		
		this.deviceId = deviceId;
		this.alias = alias;
	}

	@Override
	public String getProcess() {
		return getString(R.string.automatic_access);
	}
	
	@Override
	public void setup() {
		super.setup();
		notificationToPost = OPERATION_ID;
		setupMethod();
		setupURL();
		setupRequest();
	}

	private void setupMethod() {
		method = 3;
	}
	
	private void setupURL() {
		url = setupBaseUrl(125);
		// Replaces the {deviceId} token in the URL looked up for key 125 with this operation's
		// device id, before the URL is logged.
		url = Updater.replaceUrlToken(url, "{deviceId}", deviceId);
		Tools.logLine(TAG, "Target URL: " + url);
	}

	private void setupRequest() {
		try {
			JSONObject root = new JSONObject();
			JSONObject parameters = root;
			
			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				parameters = new JSONObject();
				root.put("updateDeviceAliasRequest", parameters);
			}
			
			// The alias is the only body field; the device id is not repeated in the body.
			putString(parameters, "alias", alias, true);
			
			String body = JsonHttpOperation.JsonRequestInformation.generateBody(root);
			request = new JsonHttpOperation.JsonRequestInformation(body);
		} catch (JSONException e) {
			Tools.logThrowable(TAG, e);
		}
	}
	
	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();
		
		if (rootObject != null) {
			JSONObject root = null;
			
			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				root = rootObject.optJSONObject("updateDeviceAliasResponse");
			}
			
			// Uses the top-level object when the wrapper is disabled or missing from the reply.
			root = (root != null) ? root : rootObject;

			if (root != null) {
				processResult(root);
			}
		}
	}

	public String getAlias() {
		return alias;
	}
}

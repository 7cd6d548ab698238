/*
 * Sends a current and new access password as a JSON request and hands the reply to the inherited
 * result processing. setup() runs the base setup, then sets the notification id, method code, URL
 * and body, in that order. When Constants.USE_OPERATION_ROOT_OBJECT is on, both the request fields
 * and the reply are wrapped in a named object; otherwise they sit at the top level.
 */
package com.rensatec.buzz.modules.security.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.cybenor.blocks.xhclient.JsonHttpOperation;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateClientAccessPasswordJsonOperation extends BaseLoggedJsonOperation {

	private static final String TAG = "UpdateClientAccessPasswordJsonOperation";
	
	// Constantes.
	public static String OPERATION_ID = "BBVA.Buzz.UpdateClientAccessPasswordJsonOperation";
	
	private String currentPassword;
	private String newPassword;

	public UpdateClientAccessPasswordJsonOperation(ToolBox toolbox, String currentPassword, String newPassword) {
		super(toolbox);
		
		this.currentPassword = currentPassword;
		this.newPassword = newPassword;
	}

	@Override
	public String getProcess() {
		return getString(R.string.access_password);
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
		// Only the URL looked up for key 62 is logged; the passwords are not written to the log
		// here.
		url = setupBaseUrl(62);
		Tools.logLine(TAG, "Target URL: " + url);
	}

	private void setupRequest() {
		try {
			JSONObject root = new JSONObject();
			// parameters is the root itself unless the wrapper flag replaces it with a nested
			// object.
			JSONObject parameters = root;
			
			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				parameters = new JSONObject();
				root.put("updateClientAccessPasswordRequest", parameters);
			}
			
			putString(parameters, "currentPassword", currentPassword, true);
			putString(parameters, "newPassword", newPassword, true);
			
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
				root = rootObject.optJSONObject("updateClientAccessPasswordResponse");
			}
			
			// Falls back to the top-level object when the wrapper is off or missing from the
			// reply, so processResult still receives the data.
			root = (root != null) ? root : rootObject;

			if (root != null) {
				processResult(root);
			}
		}
	}

}

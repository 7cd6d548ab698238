/*
 * Sends a current and new password pair as JSON through the logged JSON base, and passes the reply
 * to processResult. After the base setup, setup() fills the notification id, method code, URL for
 * key 63 and body, in that order. The request and the reply use a named wrapper object only when
 * Constants.USE_OPERATION_ROOT_OBJECT is on.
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

public class UpdateClientTransactionPasswordJsonOperation extends BaseLoggedJsonOperation {

	private static final String TAG = "UpdateClientTransactionPasswordJsonOperation";
	
	// Constantes.
	public static String OPERATION_ID = "BBVA.Buzz.UpdateClientTransactionPasswordJsonOperation";
	
	private String currentPassword;
	private String newPassword;

	public UpdateClientTransactionPasswordJsonOperation(ToolBox toolbox,
			String currentPassword, String newPassword) {
		super(toolbox);
		
		this.currentPassword = currentPassword;
		this.newPassword = newPassword;
	}

	@Override
	public String getProcess() {
		return getString(R.string.operations_key);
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
		url = setupBaseUrl(63);
		Tools.logLine(TAG, "Target URL: " + url);
	}

	private void setupRequest() {
		try {
			JSONObject root = new JSONObject();
			// parameters starts as root, so without the wrapper flag both passwords land at the
			// top level of the body.
			JSONObject parameters = root;
			
			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				parameters = new JSONObject();
				root.put("updateClientTransactionPasswordRequest", parameters);
			}
			
			putString(parameters, "currentPassword", currentPassword, true);
			putString(parameters, "newPassword", newPassword, true);
			
			String body = JsonHttpOperation.JsonRequestInformation.generateBody(root);
			request = new JsonHttpOperation.JsonRequestInformation(body);
		} catch (JSONException e) {
			// A JSONException is only logged; this method then sets no request.
			Tools.logThrowable(TAG, e);
		}
	}
	
	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();
		
		if (rootObject != null) {
			JSONObject root = null;
			
			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				root = rootObject.optJSONObject("updateClientTransactionPasswordResponse");
			}
			
			// Falls back to the top-level object when the wrapper is off or not present, so
			// processResult always receives a non-null object here.
			root = (root != null) ? root : rootObject;

			if (root != null) {
				processResult(root);
			}
		}
	}

}

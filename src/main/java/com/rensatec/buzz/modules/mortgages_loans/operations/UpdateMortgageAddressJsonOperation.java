/*
 * Sends a new address for one mortgage and keeps only the common result of the reply. setup() must
 * run first: it sets the notification name and method code, puts the mortgage id into the URL's
 * {mortgageId} token, and builds a JSON body holding the address. processResponse() locates the
 * reply object, wrapped or flat, and hands it to the shared processResult step.
 */
package com.rensatec.buzz.modules.mortgages_loans.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.cybenor.blocks.xhclient.JsonHttpOperation;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMortgageAddressJsonOperation extends
		BaseLoggedJsonOperation {
	private static final String TAG = "UpdateMortgageAddressJsonOperation";
	
	public static String OPERATION_ID = "BBVA.Buzz.UpdateMortgageAddressJsonOperation";
	
	private String mortgageId;
	private String address;

	public UpdateMortgageAddressJsonOperation(final ToolBox toolbox, String mortgageId, final String address) {
		super(toolbox);
		this.mortgageId = mortgageId;
		this.address = address;
	}

	@Override
	public String getProcess() {
		return getString(R.string.mortgages);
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
		// The template from setupBaseUrl has its {mortgageId} token replaced with the mortgage id
		// passed to the constructor.
		String targetURL = setupBaseUrl(36);
		// Here we add parameters to the URL.
		url = Updater.replaceUrlToken(targetURL, "{mortgageId}", mortgageId);
		Tools.logLine(TAG, "Target URL: " + url);
	}
	
	/**
	 * With the root-object flag on, the body looks like
	 * {"updateMortgageAddressRequest":{"address":"..."}}; with it off, "address" is at the top
	 * level. If building the JSON throws, the error is only logged and request is not assigned.
	 */
	private void setupRequest() {
		try {
			JSONObject requestObject = new JSONObject();
			JSONObject rootObject = requestObject;
			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				rootObject = new JSONObject();
				requestObject.put("updateMortgageAddressRequest", rootObject);
			}
			// Add request fields
			putString(rootObject, "address", address, true);
			// Generate body from JSONObject
			String body = JsonHttpOperation.JsonRequestInformation.generateBody(requestObject);
			request = new JsonHttpOperation.JsonRequestInformation(body);
		} catch (JSONException e) {
			Tools.logThrowable(TAG, e);
		}
	}
	
	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();
		// Here we process the result of the update operation.
		if (rootObject != null) {
			JSONObject responseObject = null;
			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				// Falls back to the whole root when this wrapper key is absent or is not an
				// object.
				responseObject = rootObject.optJSONObject("updateMortgageAddressResponse");
			}
			if (responseObject == null) {
				responseObject = rootObject;
			}
			if (responseObject != null) {
				processResult(responseObject);
			}
		}
	}
}

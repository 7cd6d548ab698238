/*
 * Turns online consultation on or off for one loan and keeps only the common result of the reply.
 * setup() must run first: it sets the notification name and method code, fills the URL's {loanId}
 * token with the loan id, and builds a JSON body holding the boolean. processResponse() finds the
 * reply object, either under its wrapper key or at the root, and passes it to the shared
 * processResult step.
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

public class UpdateLoanAllowsOnlineConsultJsonOperation extends
		BaseLoggedJsonOperation {
	private static final String TAG = "UpdateLoanAllowsOnlineConsultJsonOperation";
	
	public static String OPERATION_ID = "BBVA.Buzz.UpdateLoanAllowsOnlineConsultJsonOperation";
	
	private String loanId;
	/**
	 * The value to send. It is a primitive, so it is always true or false and never missing from
	 * the body.
	 */
	private boolean allowsOnlineConsult;

	public UpdateLoanAllowsOnlineConsultJsonOperation(final ToolBox toolbox, String loanId, final boolean allowsOnlineConsult) {
		super(toolbox);
		this.loanId = loanId;
		this.allowsOnlineConsult = allowsOnlineConsult;
	}

	@Override
	public String getProcess() {
		return getString(R.string.loans);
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
		// setupBaseUrl supplies the template, and its {loanId} token is replaced with the
		// constructor's loan id.
		String targetURL = setupBaseUrl(33);
		// Here we add parameters to the URL.
		url = Updater.replaceUrlToken(targetURL, "{loanId}", loanId);
		Tools.logLine(TAG, "Target URL: " + url);
	}
	
	/**
	 * With the root-object flag on, the body is nested, for example
	 * {"updateLoanAllowsOnlineConsultRequest":{"allowsOnlineConsult":true}}. Boolean.valueOf boxes
	 * the primitive for putBoolean. A JSONException is logged, and request is then not assigned.
	 */
	private void setupRequest() {
		try {
			JSONObject requestObject = new JSONObject();
			JSONObject rootObject = requestObject;
			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				rootObject = new JSONObject();
				requestObject.put("updateLoanAllowsOnlineConsultRequest", rootObject);
			}
			// Add request fields
			putBoolean(rootObject, "allowsOnlineConsult", Boolean.valueOf(allowsOnlineConsult), true);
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
				// When the wrapper key is absent or not an object, the whole root is used instead.
				responseObject = rootObject.optJSONObject("updateLoanAllowsOnlineConsultResponse");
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

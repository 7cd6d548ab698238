/*
 * Changes a loan's alias and reads the "name" field from the reply. setup() must run first: it
 * sets the notification name and method code, puts the loan id into the URL's {loanId} token, and
 * builds a JSON body carrying the alias. processResponse() finds the reply object, wrapped or
 * flat, runs the shared processResult step, and stores "name". getAlias returns the alias that was
 * sent, and getName returns the name read back.
 */
package com.rensatec.buzz.modules.mortgages_loans.operations;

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

public class UpdateLoanAliasJsonOperation extends
		BaseLoggedJsonOperation {
	private static final String TAG = "UpdateLoanAliasJsonOperation";
	
	public static String OPERATION_ID = "BBVA.Buzz.UpdateLoanAliasJsonOperation";
	
	
	/**
	 * Set only from a reply and never cleared, so a later reply without a usable object leaves the
	 * earlier value in place. It stays null until the first such reply.
	 */
	private String name;
	private String loanId;
	private String alias;
	
	public UpdateLoanAliasJsonOperation(final ToolBox toolbox, String loanId, final String alias) {
		super(toolbox);
		this.loanId = loanId;
		this.alias = alias;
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
		// The {loanId} token in the template returned by setupBaseUrl becomes the loan id passed
		// in.
		String targetURL = setupBaseUrl(28);
		// Here we add parameters to the URL.
		url = Updater.replaceUrlToken(targetURL, "{loanId}", loanId);
		Tools.logLine(TAG, "Target URL: " + url);
	}
	
	/**
	 * With the root-object flag on, the body looks like
	 * {"updateLoanAliasRequest":{"alias":"..."}}; otherwise "alias" is at the top level. A
	 * JSONException is logged, and request is then left unassigned by this method.
	 */
	private void setupRequest() {
		try {
			JSONObject requestObject = new JSONObject();
			JSONObject rootObject = requestObject;
			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				rootObject = new JSONObject();
				requestObject.put("updateLoanAliasRequest", rootObject);
			}
			// Add request fields
			putString(rootObject, "alias", alias, true);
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
				responseObject = rootObject.optJSONObject("updateLoanAliasResponse");
			}
			if (responseObject == null) {
				responseObject = rootObject;
			}
			if (responseObject != null) {
				processResult(responseObject);
				// Read after processResult, so the common result is handled whether or not "name"
				// is present.
				name=JSONParser.optString(responseObject,"name");
			}
		}
	}
	public String getAlias() {
		return alias;
	}

	public String getName() {
		return name;
	}
}

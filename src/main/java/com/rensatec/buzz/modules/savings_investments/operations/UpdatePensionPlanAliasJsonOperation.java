/*
 * Renames a pension plan by posting the alias chosen for it and then records the name returned by
 * the server. The constructor holds the plan id and alias until setup. setup, required before
 * sending, fixes the HTTP method, fills the {pensionPlanId} token in the base URL, and places the
 * alias in a JSON request body. processResponse later unwraps the reply when the root-object flag
 * asks for it, calls processResult, and stores the reply's name.
 */
package com.rensatec.buzz.modules.savings_investments.operations;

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

public class UpdatePensionPlanAliasJsonOperation extends BaseLoggedJsonOperation {

	private static final String TAG = "UpdatePensionPlanAliasJsonOperation";

	/**
	 * Becomes notificationToPost when setup runs.
	 */
	public static String OPERATION_ID = "BBVA.Buzz.UpdatePensionPlanAliasJsonOperation";

	/* General */
	private String pensionPlanId;
	private String alias;

	/* Response */
	private String name;

	/**
	 * Only records the plan id and alias; URL and body come from setup.
	 */
	public UpdatePensionPlanAliasJsonOperation(ToolBox toolbox, String pensionPlanId, String alias) {
		super(toolbox);

		this.pensionPlanId = pensionPlanId;
		this.alias = alias;
	}

	@Override
	public String getProcess() {
		return getString(R.string.pension_plans);
	}

	@Override
	public void setup() {
		// Calling the parent setup first means the assignments below override what it left in
		// these fields.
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
		String base_URL = setupBaseUrl(55);
		// The plan id from the constructor is inserted for {pensionPlanId} in the base URL.
		this.url = Updater.replaceUrlToken(base_URL, "{pensionPlanId}", pensionPlanId);
		Tools.logLine(TAG, "Target URL: " + url);
	}
	
	private void setupRequest() {
		try {
			JSONObject data = new JSONObject();
			JSONObject requestObject;

			// For an alias "Pension", the flag on gives
			// {"updatePensionPlanAliasRequest":{"alias":"Pension"}} and the flag off gives
			// {"alias":"Pension"}.
			if(Constants.USE_OPERATION_ROOT_OBJECT) {
				requestObject = new JSONObject();
				data.put("updatePensionPlanAliasRequest", requestObject);
			} else {
				requestObject = data;
			}
			
			putString(requestObject, "alias", alias, true);

			String requestBody = JsonHttpOperation.JsonRequestInformation.generateBody(data);
			request = new JsonHttpOperation.JsonRequestInformation(requestBody);

		} catch (JSONException e) {
			// On a JSONException the error is logged, and request is not assigned by this method.
			Tools.logThrowable(TAG, e);
		}
	}

	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();

		// No reply parsing when the parent produced no root object.
		if (rootObject != null) {
			JSONObject responseObject = null;
			if(Constants.USE_OPERATION_ROOT_OBJECT) {
				responseObject = rootObject.optJSONObject("updatePensionPlanAliasResponse");
			}
			// Falls back to the root if the wrapper is missing or the flag is off, so both reply
			// shapes are accepted.
			if(responseObject == null) responseObject = rootObject;
			if(responseObject != null) {
				processResult(responseObject);
				
				name = JSONParser.optString(responseObject, "name");
			}
		}
	}

	/**
	 * Returns the alias as sent, not one echoed by the server.
	 */
	public String getAlias() {
		return alias;
	}

	/**
	 * Null until processResponse has handled a root object.
	 */
	public String getName() {
		return name;
	}
}

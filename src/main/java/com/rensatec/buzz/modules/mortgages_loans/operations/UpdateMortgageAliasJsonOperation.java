/*
 * Changes a mortgage's alias and reads the "name" field from the reply. setup() must run first: it
 * sets the notification name and method code, puts the mortgage id into the URL's {mortgageId}
 * token, and builds a JSON body carrying the alias. processResponse() finds the reply object,
 * wrapped or flat, runs the shared processResult step, and then stores "name". getAlias returns
 * the alias that was sent, and getName returns the name the reply gave back.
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

public class UpdateMortgageAliasJsonOperation extends
		BaseLoggedJsonOperation {
	private static final String TAG = "UpdateMortgageAliasJsonOperation";
	
	public static String OPERATION_ID = "BBVA.Buzz.UpdateMortgageAliasJsonOperation";
	
	/**
	 * Filled only from a reply and never reset, so it is null before the first usable reply and
	 * keeps its value when a later reply has no object.
	 */
	private String name;
	private String mortgageId;
	private String alias;
	
	public UpdateMortgageAliasJsonOperation(final ToolBox toolbox, String mortgageId, final String alias) {
		super(toolbox);
		this.mortgageId = mortgageId;
		this.alias = alias;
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
		// setupBaseUrl gives the template, and its {mortgageId} token becomes the mortgage id from
		// the constructor.
		String targetURL = setupBaseUrl(29);
		// Here we add parameters to the URL.
		url = Updater.replaceUrlToken(targetURL, "{mortgageId}", mortgageId);
		Tools.logLine(TAG, "Target URL: " + url);
	}
	
	/**
	 * With the root-object flag on, the body is {"updateMortgageAliasRequest":{"alias":"..."}};
	 * otherwise "alias" sits at the top level. A JSONException is logged, and request is then left
	 * unassigned by this method.
	 */
	private void setupRequest() {
		try {
			JSONObject requestObject = new JSONObject();
			JSONObject rootObject = requestObject;
			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				rootObject = new JSONObject();
				requestObject.put("updateMortgageAliasRequest", rootObject);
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
				responseObject = rootObject.optJSONObject("updateMortgageAliasResponse");
			}
			if (responseObject == null) {
				responseObject = rootObject;
			}
			if (responseObject != null) {
				processResult(responseObject);
				// Read after processResult, so the common result is processed whether or not the
				// reply carries "name".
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

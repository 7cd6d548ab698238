/*
 * Sends a new alias for one insurance and reads back the name returned in the reply. setup builds
 * the URL from the insurance id and a JSON body holding the alias, optionally wrapped in
 * updateInsuranceAliasRequest. processResponse unwraps the matching response object and stores its
 * name field for getName.
 */
package com.rensatec.buzz.modules.insurances.operations;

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

public class UpdateInsuranceAliasJsonOperation extends BaseLoggedJsonOperation {

	private static final String TAG = "UpdateInsuranceAliasJsonOperation";

	private String insuranceId;
	private String alias;

	private String name;

	public static String OPERATION_ID = "BBVA.Buzz.UpdateInsuranceAliasJsonOperation";

	public UpdateInsuranceAliasJsonOperation(ToolBox toolbox, String insuranceId, String alias) {
		super(toolbox);
		this.insuranceId = insuranceId;
		this.alias = alias;
	}

	@Override
	public String getProcess() {
		return getString(R.string.insurances);
	}

	@Override
	public void setup() {

		super.setup();

		this.notificationToPost = OPERATION_ID;

		this.setupMethod();
		this.setupURL();
		this.setupRequest();
	}

	private void setupMethod() {
		// A different method value from the retrieve operation's setupMethod.
		this.method = 3;
	}

	private void setupURL() {
		String targetURL = setupBaseUrl(59);
			// The id fills the {insuranceId} token of this operation's base address.
			targetURL = Updater.replaceUrlToken(targetURL, "{insuranceId}", this.insuranceId);

		Tools.logLine(TAG, "Target URL: " + targetURL);

		this.url = targetURL;
	}

	private void setupRequest() {

		try {

			JSONObject rootObject = new JSONObject();

			JSONObject requestObject;
			// With the flag on, the body is {"updateInsuranceAliasRequest":{"alias":...}}; with it
			// off, the body is {"alias":...}.
			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				requestObject = new JSONObject();
				rootObject.put("updateInsuranceAliasRequest", requestObject);
			}
			else {
				requestObject = rootObject;
			}

			putString(requestObject, "alias", this.alias, true);

			String content = JsonHttpOperation.JsonRequestInformation.generateBody(rootObject);
			super.request = new JsonHttpOperation.JsonRequestInformation(content);

		} catch (JSONException e) {
			// On a JSON error the exception is only logged, and super.request is not assigned
			// here.
			Tools.logThrowable(TAG, e);
		}
	}

	@Override
	protected void processResponse() throws JSONException {

		super.processResponse();

		if (this.rootObject != null) {

			JSONObject result = null;

			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				// Read the response from updateInsuranceAliasResponse, or from the root when that
				// key is missing.
				result = this.rootObject.optJSONObject("updateInsuranceAliasResponse");
			}

			if (result == null) {
				result = this.rootObject;
			}

			if (result != null) {
				this.processResult(result);
				// name stays null until a reply with a root object has been processed.
				this.name = JSONParser.optString(result, "name");
			}
		}
	}

	/**
	 * Returns the alias passed to the constructor, not a value read from the reply.
	 */
	public String getAlias() {
		return alias;
	}

	public String getName() {
		return name;
	}
}

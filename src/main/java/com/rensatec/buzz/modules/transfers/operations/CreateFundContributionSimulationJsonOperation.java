/*
 * Asks the server to simulate a contribution to a fund and reads back the commission it would
 * charge. setup fills the fund id into the URL template and builds a JSON body from the source
 * account, its IBAN, the currency and the amount. processResponse finds the data object, hands it
 * to the inherited processResult, and then reads the commission and its currency. getComission and
 * getComissionCurrency expose those two values once a response has been processed.
 */
package com.rensatec.buzz.modules.transfers.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.cybenor.blocks.xhclient.JsonHttpOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateFundContributionSimulationJsonOperation extends
        BaseLoggedJsonOperation {

	// region Tag
	private static final String TAG = CreateFundContributionSimulationJsonOperation.class
			.getSimpleName();
	// endregion

	// region Constant
	public static String OPERATION_ID = "BBVA.Buzz.CreateFundContributionSimulationJsonOperation";
	// endregion

	// region Field
	private String fundId;
	private String sourceAccountId;
	private String sourceAccountIban;
	private String currency;
	private Double amount;
	/**
	 * Both commission fields are set only in processResponse, so they stay null before a response
	 * arrives.
	 */
	private Double comission;
	private String comissionCurrency;
	// endregion

	// region Constructor
	public CreateFundContributionSimulationJsonOperation(ToolBox toolbox,
			String fundId, String sourceAccountId,
			String sourceAccountIban, String currency, Double amount) {
		super(toolbox);
		this.fundId = fundId;
		this.sourceAccountId = sourceAccountId;
		this.sourceAccountIban = sourceAccountIban;
		this.currency = currency;
		this.amount = amount;
	}
	// endregion

	// region Overrides
	@Override
	public void setup() {
		super.setup();
		notificationToPost = OPERATION_ID;
		method = 2;
		String baseURL = setupBaseUrl(172);
		// The {fundId} token in the template from setupBaseUrl(172) is replaced with fundId. For
		// example, fund "F1" fills the URL in at that token.
		url = Updater.replaceUrlToken(baseURL, "{fundId}", fundId);
		request = createRequest();
	}

	@Override
	public String getProcess() {
		return getString(R.string.contribution_to_fund);
	}
	// endregion

	// region Util Methods
	private XmlHttpClient.RequestInformation createRequest() {
		XmlHttpClient.RequestInformation request = null;
		try {
			JSONObject rootObject = new JSONObject();
			final JSONObject dataObject;
			// When the flag is on, the fields sit under a CreateFundContributionSimulationRequest
			// wrapper. When it is off, they go straight on the root object.
			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				dataObject = new JSONObject();
				rootObject.put("CreateFundContributionSimulationRequest",
						dataObject);
			} else {
				dataObject = rootObject;
			}
			putString(dataObject, "sourceAccountId", this.sourceAccountId, true);
			putString(dataObject, "sourceAccountIban",
					this.sourceAccountIban, true);
			putString(dataObject, "currency", this.currency, true);
			putDouble(dataObject, "amount", this.amount, true);
			String body = JsonHttpOperation.JsonRequestInformation.generateBody(rootObject);
			request = new JsonHttpOperation.JsonRequestInformation(body);
		} catch (JSONException e) {
			// If building the JSON fails, the error is logged and the method returns null, so the
			// request field ends up null.
			Tools.logThrowable(TAG, e);
		}
		return request;
	}
	// endregion

	// region Callbacks
	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();
		if (this.rootObject != null) {
			JSONObject dataObject = null;
			// The reply is first looked up under its wrapper key. If the flag is off or the
			// wrapper is absent, the root object itself is read.
			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				dataObject = this.rootObject
						.optJSONObject("CreateFundContributionSimulationResponse");
			}
			if (dataObject == null) {
				dataObject = this.rootObject;
			}
			if (dataObject != null) {
				processResult(dataObject);
				this.comission = JSONParser.optDouble(dataObject, "comission");
				// The commission currency is taken from the reply's "currency" key, not from a key
				// named after the commission.
				this.comissionCurrency = JSONParser.optString(dataObject, "currency");
			}
		}
		// This runs after every response, including one where rootObject is null.
		invalidateGlobalPosition();
	}
	// endregion

	// region Getters and Setters
	public String getComissionCurrency() {
		return comissionCurrency;
	}

	public Double getComission() {
		return comission;
	}
	// endregion

}

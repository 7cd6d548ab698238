/*
 * Sends a mobile cash transfer from an account to a phone number as a JSON request. setup places
 * the source account id in the URL, and createRequest builds the body. Constants flags decide
 * whether the body is wrapped and whether the source account id and beneficiary are included.
 * processResponse finds the data object for the inherited processResult and always ends by calling
 * invalidateGlobalPosition.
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

import org.json.JSONException;
import org.json.JSONObject;

public class CreateMobileCashJsonOperation extends BaseLoggedJsonOperation {

	// region Tag
	private static final String TAG = CreateMobileCashJsonOperation.class.getSimpleName();
	// endregion

	// region Constant
	public static String OPERATION_ID = "BBVA.Buzz.CreateMobileCashJsonOperation";
	// endregion

	// region Fields
	private String sourceAccountId;
	private String destinationPhone;
	private String beneficiary;
	private String currency;
	private Double amount;
	private String comments;
	// endregion

	// region Constructor
	public CreateMobileCashJsonOperation(ToolBox toolbox, String sourceAccountId, String destinationPhone, String beneficiary,
	        String currency, Double amount, String comments) {
		super(toolbox);
		this.sourceAccountId = sourceAccountId;
		this.destinationPhone = destinationPhone;
		this.beneficiary = beneficiary;
		this.currency = currency;
		this.amount = amount;
		this.comments = comments;
	}
	// endregion

	// region Overrides
	@Override
	public void setup() {
		super.setup();
		this.notificationToPost = OPERATION_ID;
		this.method = 2;
		String baseURL = setupBaseUrl(15);
		// The account id always goes into the URL through the {sourceAccountId} token, whatever
		// the body flags say.
		this.url = Updater.replaceUrlToken(baseURL, "{sourceAccountId}", sourceAccountId);
		this.request = createRequest();
	}

	@Override
	public String getProcess() {
		return getString(R.string.mobile_cash);
	}
	// endregion

	// region Util Methods
	private XmlHttpClient.RequestInformation createRequest() {
		XmlHttpClient.RequestInformation request = null;
		try {
			JSONObject rootObject = new JSONObject();
			final JSONObject dataObject;
			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				dataObject = new JSONObject();
				// The body wrapper key used here is createAccountTransferRequest, while the reply
				// is read under createMobileCashResponse.
				rootObject.put("createAccountTransferRequest", dataObject);
			} else {
				dataObject = rootObject;
			}
			// The source account id is repeated in the body only when this flag is set. Otherwise
			// it reaches the server through the URL alone.
			if (Constants.INCLUDE_SRC_ACCOUNT_ID_IN_TRANSFER_REQUESTS) {
				putString(dataObject, "sourceAccountId", this.sourceAccountId, true);
			}
			putString(dataObject, "destinationPhone", this.destinationPhone, true);
			// When IGNORE_BENEFICIARY_FIELD_IN_MOBILE_CASHES is true, the beneficiary field is
			// left out entirely, even if the caller gave one.
			if (!Constants.IGNORE_BENEFICIARY_FIELD_IN_MOBILE_CASHES) {
				putString(dataObject, "beneficiary", this.beneficiary, false);
			}
			putString(dataObject, "currency", this.currency, true);
			putDouble(dataObject, "amount", this.amount, true);
			putString(dataObject, "comments", this.comments, false);
			String body = JsonHttpOperation.JsonRequestInformation.generateBody(rootObject);
			request = new JsonHttpOperation.JsonRequestInformation(body);
		} catch (JSONException e) {
			// A JSONException is logged, and null is returned as the request.
			Tools.logThrowable(TAG, e);
		}
		return request;
	}
	// endregion

	// region Callbacks
	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();
		if (rootObject != null) {
			JSONObject dataObject = null;
			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				dataObject = rootObject.optJSONObject("createMobileCashResponse");
			}
			// If the flag is off or the wrapper key is missing, the code falls back to the root
			// object, so a flat reply is still processed.
			if (dataObject == null) {
				dataObject = rootObject;
			}
			if (dataObject != null) {
				processResult(dataObject);
			}
		}
		// This is called even when rootObject is null.
		invalidateGlobalPosition();
	}
	// endregion
}

/*
 * Sends a phone recharge as JSON, paid either from an account or from a card. Two static factories
 * fix the source type, and the private constructor stores it alongside the recharge data. setup
 * uses that type to pick the URL template and the token to replace, and createRequest uses it to
 * pick which id key goes in the body. processResponse finds the data object for processResult and
 * then always calls invalidateGlobalPosition.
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

public class CreateMobilePhoneRechargeJsonOperation extends BaseLoggedJsonOperation {

	// region Tag
	private static final String TAG = CreateMobilePhoneRechargeJsonOperation.class
	        .getSimpleName();
	// endregion

	// region Constants
	public static String OPERATION_ID = "BBVA.Buzz.CreateMobilePhoneRechargeJsonOperation";
	/**
	 * These two constants are the only values the factories ever store in sourceProductType. Both
	 * switch statements branch on them.
	 */
	private static final int SOURCE_ACCOUNT_TYPE = 0;
	private static final int SOURCE_CARD_TYPE = 1;
	// endregion

	// region Fields
	private int sourceProductType;
	private String sourceProductId;
	private String destinationPhone;
	private String destinationMobileOperatorCode;
	private String destinationOwner;
	private String currency;
	private Double amount;
	private String comments;
	// endregion

	// region Constructor
	public static CreateMobilePhoneRechargeJsonOperation newInstanceFromAccount(ToolBox toolbox,
	        String sourceAccountId, String destinationPhone, String destinationMobileOperatorCode,
	        String destinationOwner, String currency, Double amount, String comments) {
		// The account factory stores sourceAccountId as sourceProductId, tagged
		// SOURCE_ACCOUNT_TYPE.
		return new CreateMobilePhoneRechargeJsonOperation(toolbox, SOURCE_ACCOUNT_TYPE,
		        sourceAccountId, destinationPhone, destinationMobileOperatorCode, destinationOwner,
		        currency, amount, comments);
	}

	public static CreateMobilePhoneRechargeJsonOperation newInstanceFromCard(ToolBox toolbox,
	        String sourceCardId, String destinationPhone, String destinationMobileOperatorCode,
	        String destinationOwner, String currency, Double amount, String comments) {
		return new CreateMobilePhoneRechargeJsonOperation(toolbox, SOURCE_CARD_TYPE, sourceCardId,
		        destinationPhone, destinationMobileOperatorCode, destinationOwner, currency, amount,
		        comments);
	}

	/**
	 * The constructor is private, so every instance comes from one of the two factories and
	 * carries one of the two source types.
	 */
	private CreateMobilePhoneRechargeJsonOperation(ToolBox toolbox, int sourceProductType,
	        String sourceProductId, String destinationPhone, String destinationMobileOperatorCode,
	        String destinationOwner, String currency, Double amount, String comments) {
		super(toolbox);
		this.sourceProductType = sourceProductType;
		this.sourceProductId = sourceProductId;
		this.destinationPhone = destinationPhone;
		this.destinationMobileOperatorCode = destinationMobileOperatorCode;
		this.destinationOwner = destinationOwner;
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
		String baseURL;
		// An account source uses template 13 with the {sourceAccountId} token. A card source uses
		// template 14 with {sourceCardId}. Either way the same sourceProductId fills the token.
		switch (sourceProductType) {
			case SOURCE_ACCOUNT_TYPE:
				baseURL = setupBaseUrl(13);
				this.url = Updater.replaceUrlToken(baseURL, "{sourceAccountId}", sourceProductId);
				break;
			case SOURCE_CARD_TYPE:
				baseURL = setupBaseUrl(14);
				this.url = Updater.replaceUrlToken(baseURL, "{sourceCardId}", sourceProductId);
				break;
		}
		this.request = createRequest();
	}

	@Override
	public String getProcess() {
		return getString(R.string.recharge_mobile);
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
				rootObject.put("createAccountTransferRequest", dataObject);
			} else {
				dataObject = rootObject;
			}
			// The id is written under sourceAccountId or sourceCardId to match the source type.
			// Each has its own Constants flag, so it may be left out and carried only in the URL.
			switch (this.sourceProductType) {
				case SOURCE_ACCOUNT_TYPE:
					if (Constants.INCLUDE_SRC_ACCOUNT_ID_IN_TRANSFER_REQUESTS) {
						putString(dataObject, "sourceAccountId", this.sourceProductId, true);
					}
					break;
				case SOURCE_CARD_TYPE:
					if (Constants.INCLUDE_SRC_CARD_ID_IN_TRANSFER_REQUESTS) {
						putString(dataObject, "sourceCardId", this.sourceProductId, true);
					}
					break;
			}
			// destinationPhone, destinationMobileOperatorCode, currency and amount are passed with
			// true. destinationOwner and comments are passed with false.
			putString(dataObject, "destinationPhone", this.destinationPhone, true);
			putString(dataObject, "destinationMobileOperatorCode", this.destinationMobileOperatorCode,
			        true);
			putString(dataObject, "destinationOwner", this.destinationOwner, false);
			putString(dataObject, "currency", this.currency, true);
			putDouble(dataObject, "amount", this.amount, true);
			putString(dataObject, "comments", this.comments, false);
			String body = JsonHttpOperation.JsonRequestInformation.generateBody(rootObject);
			request = new JsonHttpOperation.JsonRequestInformation(body);
		} catch (JSONException e) {
			// If the JSON fails to build, the error is logged and null becomes the request.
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
				// The reply wrapper key is createMobilePhoneRechargeResponse. Without it, the root
				// object is read directly.
				dataObject = rootObject.optJSONObject("createMobilePhoneRechargeResponse");
			}
			if (dataObject == null) {
				dataObject = rootObject;
			}
			if (dataObject != null) {
				processResult(dataObject);
			}
		}
		invalidateGlobalPosition();
	}
	// endregion

}

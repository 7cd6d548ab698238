/*
 * Requests per-card limits from a JSON endpoint and turns the reply's card array into a
 * CardLimitsList. setup sets the HTTP method, the URL and a request with no body. After the base
 * class has parsed the body into rootObject, processResponse picks the response object, lets
 * processResult read the result, and builds one CardLimits for each card with up to five min/max
 * limits. The list stays null when there is no root object or the reply has no cards array.
 */
package com.rensatec.buzz.modules.transfers.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.model.CardLimits;
import com.rensatec.buzz.model.CardLimitsList;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveCardsLimitsJsonOperation extends BaseLoggedJsonOperation {

	public static String OPERATION_ID = "BBVA.Buzz.RetrieveCardsLimitsJsonOperation";

	private CardLimitsList cardLimitsList;

	public RetrieveCardsLimitsJsonOperation(ToolBox toolbox) {
		super(toolbox);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setup() {
		super.setup();

		// These assignments come after super.setup(), so they replace any notification, method,
		// URL or request the base setup assigned.
		notificationToPost = OPERATION_ID;

		this.method = 1;
		this.url = setupBaseUrl(160);
		this.request = createRequest();
	}

	@Override
	public String getProcess() {
		return getString(R.string.to_transfer_to_card);
	}

	private XmlHttpClient.RequestInformation createRequest() {
		// Both arguments are null, so the request is sent with no body content.
		XmlHttpClient.RequestInformation request = new XmlHttpClient.RequestInformation(null, null);

		return request;
	}

	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();

		if (this.rootObject != null) {
			JSONObject responseObject = null;
			// When the flag is on, the reply may be wrapped in retrieveCardsLimitsResponse. If
			// that key is missing or the flag is off, the root itself is used, so both reply
			// shapes parse.
			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				responseObject = this.rootObject
						.optJSONObject("retrieveCardsLimitsResponse");
			}
			if (responseObject == null) {
				responseObject = this.rootObject;
			}
			if (responseObject != null) {
				processResult(responseObject);

				JSONArray cardsArray = responseObject.optJSONArray("cards");
				// A reply without cards leaves cardLimitsList as it was, possibly null. An empty
				// array produces an empty list.
				if (cardsArray != null) {
					cardLimitsList = new CardLimitsList();
					CardLimits.Limit rechargeLimit = null;
					CardLimits.Limit chargeLimit = null;
					CardLimits.Limit dischargeLimit = null;
					CardLimits.Limit transferToAccountLimit = null;
					CardLimits.Limit otherCardChargeLimit = null;
					String id = null;
					JSONObject cardObject;

					int cardsSize = cardsArray.length();
					for (int i = 0; i < cardsSize; i++) {
						// getJSONObject throws JSONException when an entry is not an object. That
						// ends the whole parse through the throws clause of processResponse.
						cardObject = cardsArray.getJSONObject(i);
						if (cardObject != null) {
							id = JSONParser.optString(cardObject, "id");
							// All five limits are reset for each card, so a card that lacks a
							// limit gets null instead of the previous card's value. For example,
							// if card A has chargeLimit and card B has none, B's chargeLimit is
							// null.
							rechargeLimit = chargeLimit = dischargeLimit = transferToAccountLimit = otherCardChargeLimit = null;

							JSONObject rechargeLimitObject = cardObject
									.optJSONObject("rechargeLimit");
							// Example: {"id":"7","rechargeLimit":{"min":10,"max":500}} becomes
							// CardLimits("7", Limit(10,500), null, null, null, null).
							if (rechargeLimitObject != null) {
								rechargeLimit = new CardLimits.Limit(
										JSONParser.optDouble(
												rechargeLimitObject, "min"),
										JSONParser.optDouble(
												rechargeLimitObject, "max"));
							}
							JSONObject chargeLimitObject = cardObject
									.optJSONObject("chargeLimit");
							if (chargeLimitObject != null) {
								chargeLimit = new CardLimits.Limit(JSONParser.optDouble(
										chargeLimitObject, "min"),
										JSONParser.optDouble(chargeLimitObject,
												"max"));
							}
							JSONObject dischargeLimitObject = cardObject
									.optJSONObject("dischargeLimit");
							if (dischargeLimitObject != null) {
								dischargeLimit = new CardLimits.Limit(
										JSONParser.optDouble(
												dischargeLimitObject, "min"),
										JSONParser.optDouble(
												dischargeLimitObject, "max"));
							}
							JSONObject transferToAccountLimitObject = cardObject
									.optJSONObject("transferToAccountLimit");
							if (transferToAccountLimitObject != null) {
								transferToAccountLimit = new CardLimits.Limit(
										JSONParser
												.optDouble(
														transferToAccountLimitObject,
														"min"),
										JSONParser
												.optDouble(
														transferToAccountLimitObject,
														"max"));
							}
							JSONObject otherCardChargeLimitObject = cardObject
									.optJSONObject("otherCardChargeLimit");
							if (otherCardChargeLimitObject != null) {
								otherCardChargeLimit = new CardLimits.Limit(
										JSONParser.optDouble(
												otherCardChargeLimitObject,
												"min"),
										JSONParser.optDouble(
												otherCardChargeLimitObject,
												"max"));
							}

							// The argument order matches the order of the keys read above:
							// recharge, charge, discharge, transfer to account, other card charge.
							CardLimits cardLimits = new CardLimits(id,
									rechargeLimit, chargeLimit,
									dischargeLimit, transferToAccountLimit,
									otherCardChargeLimit);
							cardLimitsList.addCardLimits(cardLimits);
						}
					}
				}

			}
		}
	}

	public CardLimitsList getCardLimitsList() {
		return cardLimitsList;
	}
}

/*
 * Asks the server to simulate a mobile phone top-up paid by card and keeps the commission it
 * reports. setup puts the card id in the URL and builds the body from the phone, operator code,
 * owner, currency, amount and comments. processResponse unwraps the reply, passes it to
 * processResult and then stores the commission and its currency for the two getters. Both getters
 * return null until a response has been processed.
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

public class CreateCardMobilePhoneRechargeSimulationJsonOperation extends BaseLoggedJsonOperation {

    private static final String TAG = "CreateCardMobilePhoneRechargeSimulationJsonOperation";

    public static String OPERATION_ID = "BBVA.Buzz.CreateCardMobilePhoneRechargeSimulationJsonOperation";

    private String sourceCardId;
    private String destinationPhone;
    private String destinationMobileOperatorCode;
    private String destinationOwner;
    private String currency;
    private Double amount;
    private String comments;

    /**
     * Set only in processResponse, from the response's "comission" and "currency" keys.
     */
    private Double comission;
    private String comissionCurrency;

    public CreateCardMobilePhoneRechargeSimulationJsonOperation(ToolBox toolbox,
                                                                String sourceCardId,
                                                                String destinationPhone,
                                                                String destinationMobileOperatorCode,
                                                                String destinationOwner,
                                                                String currency,
                                                                Double amount,
                                                                String comments) {
        super(toolbox);
        this.sourceCardId = sourceCardId;
        this.destinationPhone = destinationPhone;
        this.destinationMobileOperatorCode = destinationMobileOperatorCode;
        this.destinationOwner = destinationOwner;
        this.currency = currency;
        this.amount = amount;
        this.comments = comments;

    }

    @Override
    public void setup() {
        super.setup();
        notificationToPost = CreateCardMobilePhoneRechargeSimulationJsonOperation.OPERATION_ID;
        method = 2;

        String targetURL = setupBaseUrl(171);
        // The card id travels only in the URL, because createRequest does not add it to the body.
        url = Updater.replaceUrlToken(targetURL, "{sourceCardId}", sourceCardId);

        request = createRequest();
    }

    @Override
    public String getProcess() {
        return getString(R.string.recharge_mobile);
    }

    /**
     * A JSON failure is logged and leaves the returned request null.
     */
    private XmlHttpClient.RequestInformation createRequest() {
        XmlHttpClient.RequestInformation request = null;
        try {
            // Build request JSON
            JSONObject rootObject = new JSONObject();
            JSONObject requestObject;

            // This wrapper key starts with a capital letter, and the response lookup below uses
            // the matching capitalised name.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                requestObject = new JSONObject();
                rootObject.put("CreateCardMobilePhoneRechargeSimulationRequest", requestObject);
            } else {
                requestObject = rootObject;
            }
            putString(requestObject, "destinationPhone", destinationPhone, true);
            putString(requestObject, "destinationMobileOperatorCode", destinationMobileOperatorCode, true);
            putString(requestObject, "destinationOwner", destinationOwner, false);
            putString(requestObject, "currency", currency, true);
            putDouble(requestObject, "amount", amount, true);
            putString(requestObject, "comments", comments, false);

            String data = JsonHttpOperation.JsonRequestInformation.generateBody(rootObject);
            request = new JsonHttpOperation.JsonRequestInformation(data);

        } catch (JSONException e) {
            Tools.logThrowable(TAG, e);
        }

        return request;
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (rootObject != null) {
            JSONObject response = null;

            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                response = rootObject.optJSONObject("CreateCardMobilePhoneRechargeSimulationResponse");
            }
            if (response == null) {
                response = rootObject;
            }

            if (response != null) {
                processResult(response);

                // Read from the same object given to processResult. The commission currency comes
                // from the response's plain "currency" key, not a separate one.
                comission = JSONParser.optDouble(response, "comission");
                comissionCurrency = JSONParser.optString(response, "currency");
            }
        }
        // Runs even though this is only a simulation, and even when no body was parsed.
        invalidateGlobalPosition();
    }

    public String getComissionCurrency() {
        return comissionCurrency;
    }

    public Double getComission() {
        return comission;
    }
}

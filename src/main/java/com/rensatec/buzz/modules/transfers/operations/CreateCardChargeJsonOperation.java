/*
 * Builds and sends the request that charges a card from either an account or another card, then
 * parses the reply. One of the two static factories fixes the source kind. setup then picks the
 * matching URL template, fills in the source id and builds the JSON body once, so every field has
 * to be set before setup runs, and the private constructor makes sure of that. processResponse
 * unwraps the reply, hands it to processResult and then invalidates the global position.
 */
package com.rensatec.buzz.modules.transfers.operations;

import android.text.TextUtils;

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

public class CreateCardChargeJsonOperation extends BaseLoggedJsonOperation {

    private static final String TAG = "CreateCardChargeJsonOperation";

    public static String OPERATION_ID = "BBVA.Buzz.CreateCardChargeJsonOperation";

    /**
     * Source kinds chosen by the factories. Both setup and createRequest switch on them, so a new
     * kind needs a case in each switch.
     */
    private static final int SOURCE_ACCOUNT_TYPE = 0;
    private static final int SOURCE_CARD_TYPE = 1;

    private String sourceProductId;
    private String destinationCardId;
    private String destinationCardPan;
    private Double amount;
    private String currency;
    private int sourceProductType;

    public static CreateCardChargeJsonOperation newInstanceFromAccount(ToolBox toolbox, String sourceAccountId, String destinationCardId,
                                                                       String destinationCardPan,
                                                                       String currency, Double amount) {
        return new CreateCardChargeJsonOperation(toolbox, SOURCE_ACCOUNT_TYPE,
                sourceAccountId,
                destinationCardId,
                destinationCardPan,
                currency,
                amount);
    }

    public static CreateCardChargeJsonOperation newInstanceFromCard(ToolBox toolbox, String sourceCardId,
                                                                    String destinationCardId,
                                                                    String destinationCardPan,
                                                                    String currency, Double amount) {
        return new CreateCardChargeJsonOperation(toolbox, SOURCE_CARD_TYPE,
                sourceCardId,
                destinationCardId,
                destinationCardPan,
                currency,
                amount);
    }

    /**
     * Private, so only the two factories can set sourceProductType, and it stays one of the two
     * constants the switches handle.
     */
    private CreateCardChargeJsonOperation(ToolBox toolbox, int sourceProductType, String sourceProductId,
                                          String destinationCardId,
                                          String destinationCardPan,
                                          String currency, Double amount) {
        super(toolbox);
        this.sourceProductType = sourceProductType;
        this.sourceProductId = sourceProductId;
        this.destinationCardId = destinationCardId;
        this.destinationCardPan = destinationCardPan;
        this.currency = currency;
        this.amount = amount;
    }

    @Override
    public void setup() {
        super.setup();
        // These are assigned after super.setup(), so they take precedence over anything the base
        // setup assigned to the same fields.
        notificationToPost = CreateCardChargeJsonOperation.OPERATION_ID;
        method = 2;

        // The URL template number and its placeholder depend on the source. An account source
        // fills {sourceAccountId} and a card source fills {sourceCardId}, and both receive the
        // same sourceProductId.
        switch (sourceProductType) {
            case SOURCE_ACCOUNT_TYPE:
                String sourceAccountURL = setupBaseUrl(16);
                url = Updater.replaceUrlToken(sourceAccountURL, "{sourceAccountId}", sourceProductId);
                break;
            case SOURCE_CARD_TYPE:
                String sourceCardURL = setupBaseUrl(17);
                url = Updater.replaceUrlToken(sourceCardURL, "{sourceCardId}", sourceProductId);
                break;
        }

        // The body is built here from fields fixed at construction, so the request reflects the
        // values given to the factory.
        request = createRequest();
    }

    @Override
    public String getProcess() {
        return getString(R.string.to_charge_card);
    }

    /**
     * Returns null if any JSON put throws. The exception is only logged, so callers get no request
     * rather than an error.
     */
    private XmlHttpClient.RequestInformation createRequest() {
        XmlHttpClient.RequestInformation request = null;

        try {
            // Build request JSON
            JSONObject rootObject = new JSONObject();
            JSONObject requestObject;

            // With the flag on, the fields sit under a wrapper, as in
            // {"createAccountTransferRequest":{...}}. With it off, they go directly in the root
            // object.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                requestObject = new JSONObject();
                rootObject.put("createAccountTransferRequest", requestObject);
            } else {
                requestObject = rootObject;
            }

            // Source product
            switch (sourceProductType) {
                case SOURCE_ACCOUNT_TYPE:
                    if (Constants.INCLUDE_SRC_ACCOUNT_ID_IN_TRANSFER_REQUESTS) {
                        putString(requestObject, "sourceAccountId", sourceProductId, true);
                    }
                    break;
                case SOURCE_CARD_TYPE:
                    if (Constants.INCLUDE_SRC_CARD_ID_IN_TRANSFER_REQUESTS) {
                        putString(requestObject, "sourceCardId", sourceProductId, true);
                    }
                    break;
            }
            // Dest card
            if (!TextUtils.isEmpty(destinationCardId)) {
                putString(requestObject, "destinationCardId", destinationCardId, true);
            } else {
                putString(requestObject, "destinationCardPan", Tools.cleanPAN(destinationCardPan), true);
            }

            putString(requestObject, "currency", currency, true);
            putDouble(requestObject, "amount", amount, true);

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

            // When the flag is off, or the "createCardChargeResponse" wrapper is missing, the
            // whole root object is used as the response.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                response = rootObject.optJSONObject("createCardChargeResponse");
            }
            if (response == null) {
                response = rootObject;
            }

            if (response != null) {
                processResult(response);

            }
        }
        // Runs even when no response body was parsed.
        invalidateGlobalPosition();
    }
}

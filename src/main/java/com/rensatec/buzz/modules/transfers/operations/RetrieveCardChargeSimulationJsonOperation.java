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
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Performs a simulation of a charge to a card from an account or a card.
 */
public class RetrieveCardChargeSimulationJsonOperation extends BaseLoggedJsonOperation {

    private static final String TAG = "RetrieveCardChargeSimulationJsonOperation";

    /**
     * The id used to identify this operation.
     */
    public static String OPERATION_ID = "BBVA.Buzz.RetrieveCardChargeSimulationJsonOperation";

    /**
     * The two source kinds. Only the factory methods pick one, so sourceProductType is always one
     * of these two values.
     */
    private static final int SOURCE_ACCOUNT_TYPE = 0;

    private static final int SOURCE_CARD_TYPE = 1;

    /**
     * Whether the source product is an account or a card.
     */
    private int sourceProductType;

    /**
     * The id of the source product to take money from.
     */
    private String sourceProductId;

    /**
     * The id of the destination card to send money to.
     */
    private String destinationCardId;

    /**
     * The PAN of the destination card to send money to.
     */
    private String destinationCardPan;

    /**
     * The currency for the source and destination.
     */
    private String currency;

    /**
     * The amount of money to send.
     */
    private Double amount;

    /**
     * Commission for executing the order.
     */
    private Double orderCommission;

    /**
     * The currency of {@link #orderCommission}.
     */
    private String orderCommissionCurrency;

    /**
     * Creates the operation, for an account source.
     */
    public static RetrieveCardChargeSimulationJsonOperation newInstanceFromAccount(
            ToolBox toolbox, String sourceAccountId,
            String destinationCardId, String destinationCardPan, String currency,
            Double amount) {
        // Account source: the URL uses the {sourceAccountId} token, and the body carries
        // sourceAccountId only under INCLUDE_SRC_ACCOUNT_ID_IN_TRANSFER_REQUESTS.
        return new RetrieveCardChargeSimulationJsonOperation(toolbox, SOURCE_ACCOUNT_TYPE,
                sourceAccountId, destinationCardId, destinationCardPan, currency, amount);
    }

    /**
     * Creates the operation, for a card source.
     */
    public static RetrieveCardChargeSimulationJsonOperation newInstanceFromCard(ToolBox toolbox,
            String sourceCardId,
            String destinationCardId, String destinationCardPan, String currency,
            Double amount) {
        // Card source: the URL uses the {sourceCardId} token, and the body carries sourceCardId
        // only under INCLUDE_SRC_CARD_ID_IN_TRANSFER_REQUESTS.
        return new RetrieveCardChargeSimulationJsonOperation(toolbox, SOURCE_CARD_TYPE,
                sourceCardId, destinationCardId, destinationCardPan, currency, amount);
    }

    /**
     * Private so the source type can only come from the two factories, which keeps both switches
     * in setup and createRequest exhaustive.
     */
    private RetrieveCardChargeSimulationJsonOperation(ToolBox toolbox,
            int sourceProductType, String sourceProductId,
            String destinationCardId, String destinationCardPan, String currency,
            Double amount) {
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
        notificationToPost = OPERATION_ID;
        method = 2;
        // Each source kind has its own endpoint and its own URL token name. The wrong token would
        // leave the id unsubstituted.
        switch (sourceProductType) {
            case SOURCE_ACCOUNT_TYPE: {
                String sourceAccountURL = setupBaseUrl(92);
                url = Updater.replaceUrlToken(sourceAccountURL, "{sourceAccountId}", sourceProductId);
                break;
            }
            case SOURCE_CARD_TYPE: {
                String sourceCardURL = setupBaseUrl(93);
                url = Updater.replaceUrlToken(sourceCardURL, "{sourceCardId}", sourceProductId);
                break;
            }
        }
        // The body is built after the URL. It is null when building the JSON failed.
        request = createRequest();
    }

    @Override
    public String getProcess() {
        return getString(R.string.to_charge_card);
    }

    private XmlHttpClient.RequestInformation createRequest() {
        XmlHttpClient.RequestInformation request = null;

        try {
            JSONObject rootObject = new JSONObject();
            JSONObject requestObject;
            // With USE_OPERATION_ROOT_OBJECT the fields are nested under a named wrapper.
            // Otherwise they sit at the top level.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                requestObject = new JSONObject();
                rootObject.put("retrieveCardChargeSimulationRequest", requestObject);
            } else {
                requestObject = rootObject;
            }

            // The account and card flags are independent. Each decides only for its own source
            // kind whether the id is repeated in the body.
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

            // A destination card id takes precedence over the PAN. TextUtils.isEmpty treats null
            // and "" alike, so the PAN is sent only when no id is present. Exactly one of the two
            // keys is written.
            if (!TextUtils.isEmpty(destinationCardId)) {
                putString(requestObject, "destinationCardId", destinationCardId, true);
            } else {
                putString(requestObject, "destinationCardPan",
                        Tools.cleanPAN(destinationCardPan), true);
            }
            putString(requestObject, "currency", currency, true);
            putDouble(requestObject, "amount", amount, true);

            // generate the string containing the body to send to the server
            String content =
                    JsonHttpOperation.JsonRequestInformation.generateBody(rootObject);

            request = new JsonHttpOperation.JsonRequestInformation(content);

        } catch (JSONException e) {
            // A JSONException is only logged, and null is returned, leaving request null.
            Tools.logThrowable(TAG, e);
        }

        return request;

    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        // The cached global position is invalidated after this block even when rootObject is null.
        if (rootObject != null) {
            JSONObject responseObject = null;
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                // get the response root object
                responseObject = rootObject
                        .optJSONObject("retrieveCardChargeSimulationResponse");
            }
            // If the wrapper is absent, the top-level object is read instead, so both response
            // shapes parse.
            if (responseObject == null) {
                responseObject = rootObject;
            }

            if (responseObject != null) {
                processResult(responseObject);

                // The commission fields are set only when a body was present. Otherwise they stay
                // null.
                orderCommission = JSONParser.optDouble(responseObject, "comission");
                orderCommissionCurrency = JSONParser.optString(responseObject, "currency");
            }
        }
        // invalidate the cached global position
        invalidateGlobalPosition();
    }

    /**
     * Get the Orders Commission.
     *
     * @return the Order Commission.
     */
    public Double getOrderCommission() {
        // Null until processResponse has read a response.
        return orderCommission;
    }

    /**
     * Get the Commission Currency.
     *
     * @return the Commission Currency
     */
    public String getOrderCommissionCurrency() {
        return orderCommissionCurrency;
    }

}

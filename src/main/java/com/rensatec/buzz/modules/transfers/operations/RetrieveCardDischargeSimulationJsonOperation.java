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

/**
 * Performs a simulation of a card discharge.
 */
public class RetrieveCardDischargeSimulationJsonOperation extends BaseLoggedJsonOperation {

    private static final String TAG = "RetrieveCardDischargeSimulationJsonOperation";

    /**
     * The id used to identify this operation.
     */
    public static String OPERATION_ID = "BBVA.Buzz.RetrieveCardDischargeSimulationJsonOperation";

    /**
     * The id of the source card to take money from.
     */
    private String sourceCardId;

    /**
     * The id of the destination account to send money to.
     */
    private String destinationAccountId;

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
     * Creates the operation, with the required data.
     */
    public RetrieveCardDischargeSimulationJsonOperation(ToolBox toolbox, String sourceCardId,
            String destinationAccountId, String currency,
            Double amount) {
        // The values are only stored here. The URL and body are built from them later in setup().
        super(toolbox);
        this.sourceCardId = sourceCardId;
        this.destinationAccountId = destinationAccountId;
        this.currency = currency;
        this.amount = amount;
    }

    @Override
    public void setup() {
        super.setup();
        notificationToPost = OPERATION_ID;
        method = 2;
        String targetURL = setupBaseUrl(90);
        // The source card always goes in the URL path through {sourceCardId}. The body repeats it
        // only when INCLUDE_SRC_CARD_ID_IN_TRANSFER_REQUESTS is set.
        url = Updater.replaceUrlToken(targetURL, "{sourceCardId}", sourceCardId);
        // The body is built after the URL. It is null when building the JSON failed.
        request = createRequest();
    }

    @Override
    public String getProcess() {
        return getString(R.string.discharge_card);
    }

    private XmlHttpClient.RequestInformation createRequest() {
        XmlHttpClient.RequestInformation request = null;

        try {
            // create the JSON request object template
            JSONObject rootObject = new JSONObject();
            JSONObject requestObject;
            // With USE_OPERATION_ROOT_OBJECT the fields are nested under a named wrapper.
            // Otherwise they sit at the top level.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                requestObject = new JSONObject();
                rootObject.put("retrieveCardDischargeSimulationRequest", requestObject);
            } else {
                requestObject = rootObject;
            }

            if (Constants.INCLUDE_SRC_CARD_ID_IN_TRANSFER_REQUESTS) {
                putString(requestObject, "sourceCardId", sourceCardId, true);
            }
            putString(requestObject, "destinationAccountId", destinationAccountId, true);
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
                        .optJSONObject("retrieveCardDischargeSimulationResponse");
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

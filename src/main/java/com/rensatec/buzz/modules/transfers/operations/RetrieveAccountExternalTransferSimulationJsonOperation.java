package com.rensatec.buzz.modules.transfers.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsBanking;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.cybenor.blocks.xhclient.JsonHttpOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Performs a simulation of a transfer from an account to an external account identified by its IBAN.
 */
public class RetrieveAccountExternalTransferSimulationJsonOperation extends BaseLoggedJsonOperation {

    /**
     * Simulates a transfer from an account to an external IBAN. Unlike the card operations here,
     * the cached global position is not invalidated after the response.
     */
    private static final String TAG = "RetrieveAccountExternalTransferSimulationJsonOperation";

    /**
     * The id used to identify this operation.
     */
    public static String OPERATION_ID = "BBVA.Buzz.RetrieveAccountExternalTransferSimulationJsonOperation";

    /**
     * The id of the source account to take money from.
     */
    private String sourceAccountId;

    /**
     * The iban of the destination account to send money to.
     */
    private String destinationAccountIban;

    /**
     * The name of the holder of the destination account.
     */
    private String destinationAccountHolder;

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
    public RetrieveAccountExternalTransferSimulationJsonOperation(ToolBox toolbox,
            String sourceAccountId,
            String destinationAccountIban, String destinationAccountHolder, String currency,
            Double amount) {
        // The values are only stored here. The URL and body are built from them later in setup(),
        // so they must be final by the time setup() runs.
        super(toolbox);
        this.sourceAccountId = sourceAccountId;
        this.destinationAccountIban = destinationAccountIban;
        this.destinationAccountHolder = destinationAccountHolder;
        this.currency = currency;
        this.amount = amount;
    }

    @Override
    public void setup() {
        super.setup();
        notificationToPost = OPERATION_ID;
        method = 2;
        String targetURL = setupBaseUrl(89);
        // The source account always travels in the URL path through the {sourceAccountId} token.
        // The body also carries it only when INCLUDE_SRC_ACCOUNT_ID_IN_TRANSFER_REQUESTS is set.
        url = Updater.replaceUrlToken(targetURL, "{sourceAccountId}", sourceAccountId);
        // The body is built last, from the constructor values. It is null when building the JSON
        // failed.
        request = createRequest();
    }

    @Override
    public String getProcess() {
        return getString(R.string.transfer);
    }

    private XmlHttpClient.RequestInformation createRequest() {
        XmlHttpClient.RequestInformation request = null;

        try {
            // create the JSON request object template
            JSONObject rootObject = new JSONObject();
            JSONObject requestObject;
            // With USE_OPERATION_ROOT_OBJECT the fields are nested under a named wrapper object.
            // Otherwise they sit at the top level of the body.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                requestObject = new JSONObject();
                rootObject.put("createAccountTransferSimulationRequest", requestObject);
            } else {
                requestObject = rootObject;
            }

            if (Constants.INCLUDE_SRC_ACCOUNT_ID_IN_TRANSFER_REQUESTS) {
                putString(requestObject, "sourceAccountId", sourceAccountId, true);
            }

            // The IBAN is normalised by ToolsBanking only in the body. The stored field keeps the
            // caller's value.
            putString(requestObject, "destinationAccountIban",
                    ToolsBanking.ibanAccountNumberCleanup(destinationAccountIban), true);
            putString(requestObject, "destinationAccountHolder", destinationAccountHolder, true);
            putString(requestObject, "currency", currency, true);
            putDouble(requestObject, "amount", amount, true);

            // generate the string containing the body to send to the server
            String content =
                    JsonHttpOperation.JsonRequestInformation.generateBody(rootObject);

            request = new JsonHttpOperation.JsonRequestInformation(content);

        } catch (JSONException e) {
            // A JSONException is only logged, and the method then returns null instead of
            // throwing.
            Tools.logThrowable(TAG, e);
        }

        return request;

    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (rootObject != null) {
            JSONObject responseObject = null;
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                // get the response root object
                responseObject = rootObject.optJSONObject("createAccountTransferSimulationResponse");
            }
            // Without the wrapper, or with the flag off, the top-level object is read, so both
            // response shapes are accepted.
            if (responseObject == null) {
                responseObject = rootObject;
            }

            if (responseObject != null) {
                processResult(responseObject);

                // The commission and its currency are read only after processResult and only when
                // the response had a body. Otherwise both stay null.
                orderCommission = JSONParser.optDouble(responseObject, "comission");
                orderCommissionCurrency = JSONParser.optString(responseObject, "currency");
            }
        }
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

/*
 * Asks the JSON service to simulate a transfer from an account to a card and keeps the commission
 * it would cost. setup sets the HTTP method and fills the source account id into the URL path. It
 * then builds a body with destination card id, currency and amount, plus the source account id
 * when a constant enables it. processResponse reads the commission and its currency for the
 * getters, then invalidates the global position.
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

public class RetrieveAccountCardTransferSimulationJsonOperation extends BaseLoggedJsonOperation {
    private static final String TAG = "RetrieveAccountCardTransferSimulationJsonOperation";
    public static String OPERATION_ID = "BBVA.Buzz.RetrieveAccountCardTransferSimulationJsonOperation";

    private String sourceAccountId;
    private String destinationCardId;
    private String currency;
    private Double amount;

    /**
     * Both remain null until a response with a root object is processed; they are read from the
     * reply keys "comission" and "currency".
     */
    private Double orderCommission;
    private String orderCommissionCurrency;

    public RetrieveAccountCardTransferSimulationJsonOperation(ToolBox toolbox,
                                                              String sourceAccountId,
                                                              String destinationCardId,
                                                              String currency,
                                                              Double amount) {
        super(toolbox);

        this.sourceAccountId = sourceAccountId;
        this.destinationCardId = destinationCardId;
        this.currency = currency;
        this.amount = amount;
    }

    @Override
    public void setup() {
        super.setup();
        this.notificationToPost = OPERATION_ID;

        this.method = 2;
        final String SETUP_URL = setupBaseUrl(136);
        // The account id always goes into the URL through "{sourceAccountId}", whatever the body
        // flag below says.
        this.url = Updater.replaceUrlToken(SETUP_URL, "{sourceAccountId}", sourceAccountId);
        this.request = createRequest();
    }

    @Override
    public String getProcess() {
        return getString(R.string.to_transfer_to_card);
    }

    private XmlHttpClient.RequestInformation createRequest() {
        // If building the JSON throws, the exception is logged and null is returned, leaving setup
        // with no request.
        XmlHttpClient.RequestInformation requestInformation = null;

        try {
            JSONObject jSonGeneralObject = new JSONObject();
            JSONObject jRequest = jSonGeneralObject;
            // The flag decides whether the fields sit under
            // "retrieveAccountCardTransferSimulationRequest" or directly at the top of the body.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                jRequest = new JSONObject();
                jSonGeneralObject.put("retrieveAccountCardTransferSimulationRequest", jRequest);
            }

            // With INCLUDE_SRC_ACCOUNT_ID_IN_TRANSFER_REQUESTS off, the source account id is sent
            // only in the URL.
            if (Constants.INCLUDE_SRC_ACCOUNT_ID_IN_TRANSFER_REQUESTS) {
                putString(jRequest, "sourceAccountId", sourceAccountId, true);
            }
            putString(jRequest, "destinationCardId", destinationCardId, true);
            putString(jRequest, "currency", currency, true);
            putDouble(jRequest, "amount", amount, true);

            final String body = JsonHttpOperation.JsonRequestInformation.generateBody(jSonGeneralObject);
            requestInformation = new JsonHttpOperation.JsonRequestInformation(body);

        } catch (JSONException ex) {
            Tools.logThrowable(TAG, ex);
        }

        return requestInformation;
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (rootObject != null) {
            JSONObject rootElement = null;
            // Falls back to the top-level object when the flag is off or the wrapped
            // "retrieveAccountCardTransferSimulationResponse" key is missing.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                rootElement = rootObject.optJSONObject("retrieveAccountCardTransferSimulationResponse");
            }

            if (rootElement == null) {
                rootElement = rootObject;
            }

            if (rootElement != null) {
                processResult(rootElement);

                orderCommission = JSONParser.optDouble(rootElement, "comission");
                orderCommissionCurrency = JSONParser.optString(rootElement, "currency");
            }
        }

        // Called after every response, including one with no root object.
        invalidateGlobalPosition();
    }

    public Double getOrderCommission() {
        return orderCommission;
    }

    public String getOrderCommissionCurrency() {
        return orderCommissionCurrency;
    }
}

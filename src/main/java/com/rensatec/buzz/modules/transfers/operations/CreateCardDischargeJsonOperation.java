/*
 * Builds and sends the request that moves money from a card to an account. setup fills the source
 * card id into its URL template and builds the JSON body from the constructor values.
 * processResponse unwraps the reply, hands it to processResult and then invalidates the global
 * position.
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

public class CreateCardDischargeJsonOperation extends BaseLoggedJsonOperation {
    private static final String TAG = "CreateCardDischargeJsonOperation";
    public static String OPERATION_ID = "BBVA.Buzz.CreateCardDischargeJsonOperation";

    private String sourceCardId;
    private String destinationAccountId;
    private Double amount;
    private String currency;

    public CreateCardDischargeJsonOperation(ToolBox toolbox, String sourceCardId, String destinationAccountId,
                                            String currency, Double amount) {
        super(toolbox);
        this.sourceCardId = sourceCardId;
        this.destinationAccountId = destinationAccountId;
        this.currency = currency;
        this.amount = amount;
    }

    @Override
    public void setup() {
        super.setup();
        notificationToPost = CreateCardDischargeJsonOperation.OPERATION_ID;
        method = 2;

        String targetURL = setupBaseUrl(18);
        // The source card is always in the URL, and the body repeats it only when
        // INCLUDE_SRC_CARD_ID_IN_TRANSFER_REQUESTS is on.
        url = Updater.replaceUrlToken(targetURL, "{sourceCardId}", sourceCardId);

        // Built once here from the fields fixed in the constructor.
        request = createRequest();
    }

    @Override
    public String getProcess() {
        return getString(R.string.discharge_card);
    }

    /**
     * Returns null when a JSON put throws. The exception is logged and not rethrown.
     */
    private XmlHttpClient.RequestInformation createRequest() {
        XmlHttpClient.RequestInformation request = null;

        try {
            // Build request JSON
            JSONObject rootObject = new JSONObject();
            JSONObject requestObject;

            // With the flag on, the fields go under a wrapper object. With it off, they go
            // directly in the root.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                requestObject = new JSONObject();
                rootObject.put("createAccountTransferRequest", requestObject);
            } else {
                requestObject = rootObject;
            }

            if (Constants.INCLUDE_SRC_CARD_ID_IN_TRANSFER_REQUESTS) {
                putString(requestObject, "sourceCardId", sourceCardId, true);
            }
            putString(requestObject, "destinationAccountId", destinationAccountId, true);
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

            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                response = rootObject.optJSONObject("createCardDischargeResponse");
            }
            // Falls back to the root itself when the flag is off or the
            // "createCardDischargeResponse" wrapper is absent.
            if (response == null) {
                response = rootObject;
            }

            if (response != null) {
                processResult(response);
            }
        }
        // Called whether or not a response body was received.
        invalidateGlobalPosition();
    }
}

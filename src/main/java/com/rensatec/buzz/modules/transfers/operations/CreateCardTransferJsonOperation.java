/*
 * Sends a transfer from an account to a card. setup puts the source account id into its URL
 * template and builds the JSON body with the destination card, currency, amount and comments.
 * processResponse unwraps the reply, passes it to processResult and invalidates the global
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

public class CreateCardTransferJsonOperation extends BaseLoggedJsonOperation {

    private static final String TAG = "CreateCardTransferJsonOperation";

    public static String OPERATION_ID = "BBVA.Buzz.CreateCardTransferJsonOperation";

    private String sourceAccountId;
    private String destinationCardId;
    private String comments;
    private Double amount;
    private String currency;

    public CreateCardTransferJsonOperation(ToolBox toolbox, String sourceAccountId,
                                           String destinationCardId,
                                           String currency, Double amount, String comments) {
        super(toolbox);

        this.sourceAccountId = sourceAccountId;
        this.destinationCardId = destinationCardId;
        this.currency = currency;
        this.amount = amount;
        this.comments = comments;
    }

    @Override
    public void setup() {
        super.setup();
        notificationToPost = CreateCardTransferJsonOperation.OPERATION_ID;
        method = 2;

        String targetURL = setupBaseUrl(19);
        // The account id replaces the {sourceAccountId} placeholder, so it is always in the URL
        // whatever the flag below says.
        url = Updater.replaceUrlToken(targetURL, "{sourceAccountId}", sourceAccountId);

        // Built once from the constructor values, so the request reflects them as given.
        request = createRequest();
    }

    @Override
    public String getProcess() {
        return getString(R.string.to_transfer_to_card);
    }

    /**
     * Returns null if a JSON put throws. The exception is only logged.
     */
    private XmlHttpClient.RequestInformation createRequest() {
        XmlHttpClient.RequestInformation request = null;

        try {
            // Build request JSON
            JSONObject rootObject = new JSONObject();
            JSONObject requestObject;

            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                requestObject = new JSONObject();
                rootObject.put("createAccountTransferRequest", requestObject);
            } else {
                requestObject = rootObject;
            }

            // The body repeats the source account only when this flag is on.
            if (Constants.INCLUDE_SRC_ACCOUNT_ID_IN_TRANSFER_REQUESTS) {
                putString(requestObject, "sourceAccountId", sourceAccountId, true);
            }
            putString(requestObject, "destinationCardId", destinationCardId, true);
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

            // Falls back to the whole root object when the flag is off or the
            // "createCardTransferResponse" wrapper is missing.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                response = rootObject.optJSONObject("createCardTransferResponse");
            }
            if (response == null) {
                response = rootObject;
            }

            if (response != null) {
                processResult(response);
            }
        }
        // Called whether or not a body was parsed.
        invalidateGlobalPosition();
    }
}

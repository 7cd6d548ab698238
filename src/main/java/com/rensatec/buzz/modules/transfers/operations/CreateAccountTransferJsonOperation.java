/*
 * Sends a JSON request that moves an amount from a card to an account. setup posts OPERATION_ID,
 * builds the URL from endpoint 20 with the source card id substituted, and builds the body from
 * the destination, currency and amount. processResponse unwraps the reply, hands it to
 * processResult and then calls invalidateGlobalPosition.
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

public class CreateAccountTransferJsonOperation extends BaseLoggedJsonOperation {

    public static String OPERATION_ID = "BBVA.Buzz.CreateAccountTransferJsonOperation";

    private static final String TAG = "CreateAccountTransferJsonOperation";

    private String sourceCardId;
    private String destinationAccountId;
    private String currency;

    private Double amount;

	public CreateAccountTransferJsonOperation(ToolBox tb, String sourceCardId, String destinationAccountId, String currency, Double amount) {
		super(tb);
        this.sourceCardId = sourceCardId;
        this.destinationAccountId = destinationAccountId;
        this.currency = currency;
        this.amount = amount;

	}

    @Override
    public void setup() {
        super.setup();

        notificationToPost = OPERATION_ID;

        this.method = 2;

        // url
        url = setupBaseUrl(20);
        // The source card id always goes into the URL path. It goes into the body as well only
        // when INCLUDE_SRC_CARD_ID_IN_TRANSFER_REQUESTS is set.
        url = Updater.replaceUrlToken(url, "{sourceCardId}", this.sourceCardId);

        // body
        this.request = createRequest();
    }

    @Override
    public String getProcess() {
        return getString(R.string.transfer_cash_to_account);
    }

    private XmlHttpClient.RequestInformation createRequest() {
        JsonHttpOperation.JsonRequestInformation requestInformation = null;
        try {
            JSONObject rootObject = new JSONObject();
            // With USE_OPERATION_ROOT_OBJECT set, the fields are nested, as in
            // {"createAccountTransferRequest":{"destinationAccountId":...}}. Otherwise they sit
            // directly on the root object.
            JSONObject targetObject = Constants.USE_OPERATION_ROOT_OBJECT ? new JSONObject() : rootObject;
            if (Constants.USE_OPERATION_ROOT_OBJECT) rootObject.put("createAccountTransferRequest", targetObject);

            if (Constants.INCLUDE_SRC_CARD_ID_IN_TRANSFER_REQUESTS) putString(targetObject, "sourceCardId", this.sourceCardId, true);
            putString(targetObject, "destinationAccountId", this.destinationAccountId, true);

            putString(targetObject, "currency", this.currency, true);
            putDouble(targetObject, "amount", this.amount, true);

            String body = JsonHttpOperation.JsonRequestInformation.generateBody(rootObject);
            requestInformation = new JsonHttpOperation.JsonRequestInformation(body);
        } catch (JSONException e) {
            // A JSONException is logged, and the method returns null, so setup assigns a null
            // request.
            Tools.logThrowable(TAG, e);
        }
        return requestInformation;
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (rootObject != null) {
            // The wrapped createAccountTransferResponse object is used when the flag is on and it
            // is present. Otherwise the root is used, so a flat reply is still processed.
            JSONObject targetObject = Constants.USE_OPERATION_ROOT_OBJECT ? rootObject.optJSONObject("createAccountTransferResponse") : null;
            if (targetObject == null) targetObject = rootObject;
            if (targetObject != null) processResult(targetObject);
        }

        // This runs whether or not a root object was parsed.
        invalidateGlobalPosition();
    }

}

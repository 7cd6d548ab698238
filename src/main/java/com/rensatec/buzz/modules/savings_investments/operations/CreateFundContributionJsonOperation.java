/*
 * Sends a contribution into a fund as a POST whose JSON body carries the source account, the
 * currency and the amount. setup() runs the inherited setup first, then sets the notification name
 * and method, fills the {fundId} token of the base URL and builds the body once through
 * createRequest(). When the reply arrives, processResponse() unwraps the optional response root,
 * hands it to processResult and then calls invalidateGlobalPosition even when no root object was
 * parsed.
 */
package com.rensatec.buzz.modules.savings_investments.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsBanking;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.cybenor.blocks.xhclient.JsonHttpOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateFundContributionJsonOperation extends BaseLoggedJsonOperation {
    private static final String TAG = "CreateFundContributionJsonOperation";

    public static String OPERATION_ID = "BBVA.Buzz." + TAG;

    /**
     * Goes into the URL through the {fundId} token and is never written into the body.
     */
    private String fundId;

    /**
     * Takes precedence over sourceAccountIban: when this is non-null the IBAN is not sent at all.
     */
    private String sourceAccountId;
    private String sourceAccountIban;
    private String currency;
    private Double amount;

    public CreateFundContributionJsonOperation(ToolBox toolBox, String fundId, String sourceAccountId, String sourceAccountIban, String currency, Double amount) {
        super(toolBox);
        this.fundId = fundId;
        this.sourceAccountId = sourceAccountId;
        this.sourceAccountIban = sourceAccountIban;
        this.currency = currency;
        this.amount = amount;
    }

    @Override
    public void setup() {
        super.setup();

        notificationToPost = OPERATION_ID;

        // POST
        method = 2;

        String urlUnformatted = setupBaseUrl(69);
        url = Updater.replaceUrlToken(urlUnformatted, "{fundId}", fundId);

        request = createRequest();
    }

    @Override
    public String getProcess() {
        return getString(R.string.contribution_to_fund);
    }

    /**
     * On a JSONException the error is logged and null is returned, so the request field set in
     * setup() ends up null.
     */
    private XmlHttpClient.RequestInformation createRequest() {
        XmlHttpClient.RequestInformation request = null;

        try {
            JSONObject rootObject = new JSONObject();
            JSONObject jRequest;
            // With USE_OPERATION_ROOT_OBJECT set, the fields nest under
            // createFundContributionRequest; otherwise they are written straight onto the root, so
            // one set of put calls serves both layouts.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                jRequest = new JSONObject();
                rootObject.put("createFundContributionRequest", jRequest);
            } else
                jRequest = rootObject;

            if (sourceAccountId != null) {
                putString(jRequest, "sourceAccountId", sourceAccountId, true);
            } else {
                // Reached only when sourceAccountId is null; the IBAN goes through
                // ibanAccountNumberCleanup before it is written.
                putString(jRequest, "sourceAccountIban", ToolsBanking.ibanAccountNumberCleanup(sourceAccountIban), true);
            }
            putString(jRequest, "currency", currency, true);
            putDouble(jRequest, "amount", amount, true);

            String body = JsonHttpOperation.JsonRequestInformation.generateBody(rootObject);
            request = new JsonHttpOperation.JsonRequestInformation(body);
        } catch (JSONException e) {
            Tools.logThrowable(TAG, e);
        }

        return request;
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (rootObject != null) {
            JSONObject jResponse = null;
            if (Constants.USE_OPERATION_ROOT_OBJECT)
                jResponse = rootObject.optJSONObject("createFundContributionResponse");
            // Falls back to the whole root when the flag is off or the wrapper key is missing, so
            // a reply without the wrapper is still processed.
            if (jResponse == null)
                jResponse = rootObject;

            if (jResponse != null)
                processResult(jResponse);
        }

        invalidateGlobalPosition();
    }
}

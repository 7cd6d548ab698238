/*
 * Asks the server to simulate sending cash from an account to a phone number and keeps the
 * commission it quotes. setup() puts the source account in the URL and builds a body with the
 * destination phone, currency, amount and comments. processResponse() passes the reply to
 * processResult and reads the commission and its currency. It then invalidates the global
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
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountMobileCashSimulationJsonOperation extends BaseLoggedJsonOperation {

    private static final String TAG = "CreateAccountMobileCashSimulationJsonOperation";

    public static String OPERATION_ID =
            "BBVA.Buzz.CreateAccountMobileCashSimulationJsonOperation";

    private String sourceAccountId;
    private String destinationPhone;
    private String comments;
    private String currency;
    private Double amount;

    /**
     * Quoted by the reply. Both are null until a reply is read and are left unchanged when
     * rootObject is null.
     */
    private Double comission;
    private String comissionCurrency;

    public CreateAccountMobileCashSimulationJsonOperation(ToolBox toolbox, String sourceAccountId,
                                                          String destinationPhone, String currency,
                                                          Double amount, String comments) {
        super(toolbox);

        this.sourceAccountId = sourceAccountId;
        this.destinationPhone = destinationPhone;
        this.currency = currency;
        this.amount = amount;
        this.comments = comments;
    }

    @Override
    public void setup() {
        super.setup();

        this.notificationToPost = OPERATION_ID;

        this.method = 2;

        String targetURL =
                this.setupBaseUrl(169);

        // The source account is sent only through this placeholder; the body has no
        // sourceAccountId field.
        targetURL = Updater.replaceUrlToken(targetURL, "{sourceAccountId}", this.sourceAccountId);

        this.url = targetURL;

        this.request = createRequest();
    }

    @Override
    public String getProcess() {
        return this.getString(R.string.to_transfer_to_card);
    }

    private XmlHttpClient.RequestInformation createRequest() {
        XmlHttpClient.RequestInformation request = null;

        try {
            JSONObject rootObject = new JSONObject();

            JSONObject requestObject = null;

            // The wrapper key starts with a capital letter here, as does the response key read
            // below.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                requestObject = new JSONObject();
                rootObject.put("CreateAccountMobileCashSimulationRequest", requestObject);
            } else {
                requestObject = rootObject;
            }

            this.putString(requestObject, "destinationPhone", this.destinationPhone, true);
            this.putString(requestObject, "currency", this.currency, true);
            this.putDouble(requestObject, "amount", this.amount, true);
            // comments is the only field passed with false as the last argument; the other three
            // pass true.
            this.putString(requestObject, "comments", this.comments, false);

            String content = JsonHttpOperation.JsonRequestInformation.generateBody(rootObject);

            request = new JsonHttpOperation.JsonRequestInformation(content);
        } catch (JSONException e) {
            // A JSONException leaves request null and is only logged.
            Tools.logThrowable(TAG, e);
        }

        return request;
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (this.rootObject != null) {
            JSONObject responseObject = null;

            // Falls back to the root object when the flag is off or the wrapper is missing, so
            // flat replies are read as well.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                String key = "CreateAccountMobileCashSimulationResponse";

                responseObject = this.rootObject.optJSONObject(key);
            }

            if (responseObject == null) {
                responseObject = this.rootObject;
            }

            if (responseObject != null) {
                this.processResult(responseObject);

                this.comission =
                        JSONParser.optDouble(responseObject, "comission");
                // The commission currency is read from the reply's "currency" key.
                this.comissionCurrency =
                        JSONParser.optString(responseObject, "currency");
            }
        }

        // Runs whether or not a reply object was present.
        this.invalidateGlobalPosition();
    }

    public String getComissionCurrency() {
        return this.comissionCurrency;
    }

    public Double getComission() {
        return this.comission;
    }
}

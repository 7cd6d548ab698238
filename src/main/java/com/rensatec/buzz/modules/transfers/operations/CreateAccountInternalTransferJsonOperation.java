/*
 * Builds and posts a JSON request that moves an amount between two accounts, then reads the
 * transfer's order and id from the reply. The constructor only stores the inputs. setup() fills
 * the inherited url and request from them, putting the source account in the URL and the other
 * values in the body. processResponse() clears order and id, then refills them after the base
 * class has parsed rootObject. The body and the reply may each be wrapped in a named object or
 * flat, depending on Constants.USE_OPERATION_ROOT_OBJECT.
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

public class CreateAccountInternalTransferJsonOperation extends BaseLoggedJsonOperation {

    private static final String TAG = "CreateAccountInternalTransferJsonOperation";

    public static String OPERATION_ID = "BBVA.Buzz.CreateAccountInternalTransferJsonOperation";

    /**
     * Transfer inputs, set once by the constructor and read by setup() and createRequest().
     */
    private String sourceAccountId;
    private String destinationAccountId;
    private String currency;
    private Double amount;
    private String comments;

    /**
     * Reply values. They are null until processResponse() runs, and null again when a reply lacks
     * them or has no rootObject.
     */
    private String id;
    private String order;

    public CreateAccountInternalTransferJsonOperation(ToolBox toolbox, String sourceAccountId,
            String destinationAccountId, String currency, Double amount, String comments) {
        super(toolbox);

        this.sourceAccountId = sourceAccountId;
        this.destinationAccountId = destinationAccountId;
        this.currency = currency;
        this.amount = amount;
        this.comments = comments;
    }

    @Override
    public void setup() {
        super.setup();

        this.notificationToPost = OPERATION_ID;

        this.method = 2;

        String targetURL = this.setupBaseUrl(10);

        // Fills the {sourceAccountId} placeholder of the base URL, so the source account travels
        // in the path even when the body leaves it out.
        targetURL = Updater.replaceUrlToken(targetURL, "{sourceAccountId}", this.sourceAccountId);

        this.url = targetURL;

        // Built after url is set; it may be null when building the JSON fails.
        this.request = createRequest();
    }

    @Override
    public String getProcess() {
        return this.getString(R.string.own_transfer);
    }

    private XmlHttpClient.RequestInformation createRequest() {
        // Stays null when any JSONException is thrown; the error is only logged.
        XmlHttpClient.RequestInformation request = null;

        try {
            JSONObject rootObject = new JSONObject();

            JSONObject requestObject = null;

            // With the flag on, the fields go inside a "createAccountTransferRequest" object;
            // otherwise they sit directly in the root object.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                requestObject = new JSONObject();
                rootObject.put("createAccountTransferRequest", requestObject);
            } else {
                requestObject = rootObject;
            }

            if (Constants.INCLUDE_SRC_ACCOUNT_ID_IN_TRANSFER_REQUESTS) {
                this.putString(requestObject, "sourceAccountId", this.sourceAccountId, true);
            }

            this.putString(requestObject, "destinationAccountId",
                    this.destinationAccountId, true);
            this.putString(requestObject, "currency", this.currency, true);
            this.putDouble(requestObject, "amount", this.amount, true);
            this.putString(requestObject, "comments", this.comments, false);

            String content = JsonHttpOperation.JsonRequestInformation.generateBody(rootObject);

            request = new JsonHttpOperation.JsonRequestInformation(content);
        } catch (JSONException e) {
            Tools.logThrowable(TAG, e);
        }

        return request;
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        // Cleared first, so values from an earlier reply on this instance never survive a reply
        // that omits them.
        this.order = null;
        this.id = null;

        if (this.rootObject != null) {
            JSONObject responseObject = null;

            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                String key = "createAccountInternalTransferResponse";

                // optJSONObject returns null when the key is missing or is not an object, and the
                // check below then falls back to the flat root.
                responseObject = this.rootObject.optJSONObject(key);
            }

            if (responseObject == null) {
                responseObject = this.rootObject;
            }

            if (responseObject != null) {
                this.processResult(responseObject);

                this.order = JSONParser.optString(responseObject, "order");
                this.id = JSONParser.optString(responseObject, "id");
            }
        }

        // Runs after every call, including when rootObject is null.
        this.invalidateGlobalPosition();
    }

    public String getOrder() {
        return this.order;
    }

    public String getId() {
        return this.id;
    }
}

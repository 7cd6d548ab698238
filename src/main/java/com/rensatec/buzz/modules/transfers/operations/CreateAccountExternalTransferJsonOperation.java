/*
 * Builds a JSON request for a transfer from a source account to a destination given either as a
 * CCC or as an IBAN, and reads the server's answer. The constructor only stores the request data.
 * setup() then sets the notification key, the method and the URL, with the source account id
 * placed into the "{sourceAccountId}" token, and builds the body with createRequest().
 * processResponse() finds the response object, takes the order, commission, commission currency
 * and id from it, and invalidates the global position; the getters return those values once it has
 * run. Two Constants flags decide whether request and response are wrapped in a named object and
 * whether the body repeats the source account id.
 */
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

public class CreateAccountExternalTransferJsonOperation extends BaseLoggedJsonOperation {

    // Constants
    private static final String TAG = "CreateAccountExternalTransferJsonOperation";

    // ---------------------------------------------------------------------------------------------
    public static String OPERATION_ID = "BBVA.Buzz.CreateAccountExternalTransferJsonOperation";

    // Data to fill request
    private String sourceAccountId;
    /**
     * Only one of the CCC and IBAN fields reaches the body: the CCC whenever it is non-null,
     * otherwise the IBAN.
     */
    private String destinationAccountCcc;
    private String destinationAccountIban;
    private String destinationAccountHolder;
    private String destinationAccountContactAlias;
    private String currency;
    private Double amount;
    private String comments;
    private String notificationPhone;
    private String notificationEmail;

    // Response
    private String order;
    /**
     * Read from the response key "comission", spelled that way, next to the commission's
     * "currency" key.
     */
    private Double orderCommission;
    private String orderCommissionCurrency;
    private String id;

    // ---------------------------------------------------------------------------------------------
    public CreateAccountExternalTransferJsonOperation(ToolBox toolbox, String sourceAccountId, String destinationAccountCcc, String destinationAccountIban,
                                                      String destinationAccountHolder, String destinationAccountContactAlias, String currency,
                                                      Double amount, String comments, String notificationPhone, String notificationEmail) {

        super(toolbox);

        // Data setup
        this.sourceAccountId = sourceAccountId;
        this.destinationAccountCcc = destinationAccountCcc;
        this.destinationAccountIban = destinationAccountIban;
        this.destinationAccountHolder = destinationAccountHolder;
        this.destinationAccountContactAlias = destinationAccountContactAlias;
        this.currency = currency;
        this.amount = amount;
        this.comments = comments;
        this.notificationPhone = notificationPhone;
        this.notificationEmail = notificationEmail;
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    public void setup() {
        super.setup();

        // OPERATION_ID is public and static, so other code can use the same string to match this
        // operation's notification.
        notificationToPost = OPERATION_ID;

        method = 2;
        String targetURL = setupBaseUrl(11);
        // The source account is always carried in the URL token, whatever
        // INCLUDE_SRC_ACCOUNT_ID_IN_TRANSFER_REQUESTS says about the body.
        url = Updater.replaceUrlToken(targetURL, "{sourceAccountId}", sourceAccountId);

        // createRequest() returns null when building the JSON throws, so request can be null after
        // setup.
        request = createRequest();
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    public String getProcess() {
        return getString(R.string.transfer);
    }

    // ---------------------------------------------------------------------------------------------
    private XmlHttpClient.RequestInformation createRequest() {
        // Stays null if any put throws JSONException; the exception is only logged and not
        // rethrown.
        XmlHttpClient.RequestInformation request = null;

        try {

            JSONObject rootObject = new JSONObject();
            JSONObject requestObject = null;

            // With USE_OPERATION_ROOT_OBJECT the fields go under "createAccountTransferRequest".
            // Otherwise requestObject is the root itself, so in both cases the fields are written
            // through requestObject.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                requestObject = new JSONObject();
                rootObject.put("createAccountTransferRequest", requestObject);
            }
            else {
                requestObject = rootObject;
            }

            if (Constants.INCLUDE_SRC_ACCOUNT_ID_IN_TRANSFER_REQUESTS) {
                putString(requestObject, "sourceAccountId", sourceAccountId, true);
            }

            // When both are given, the CCC wins and is sent after formatCccAccountNumber; only a
            // null CCC sends the IBAN, after ibanAccountNumberCleanup.
            if (destinationAccountCcc != null) {
                putString(requestObject, "destinationAccountCcc", ToolsBanking.formatCccAccountNumber(destinationAccountCcc), true);
            }
            else {
                putString(requestObject, "destinationAccountIban", ToolsBanking.ibanAccountNumberCleanup(destinationAccountIban), true);
            }

            // The trailing flag is true for holder, currency and amount and false for alias,
            // comments and the two notification fields.
            putString(requestObject, "destinationAccountHolder", destinationAccountHolder, true);
            putString(requestObject, "destinationAccountContactAlias", destinationAccountContactAlias, false);
            putString(requestObject, "currency", currency, true);
            putDouble(requestObject, "amount", amount, true);
            putString(requestObject, "comments", comments, false);
            putString(requestObject, "notificationPhone", notificationPhone, false);
            putString(requestObject, "notificationEmail", notificationEmail, false);

            // The body is generated from rootObject, not requestObject, so the
            // "createAccountTransferRequest" wrapper is included when the flag enables it.
            String content = JsonHttpOperation.JsonRequestInformation.generateBody(rootObject);
            request = new JsonHttpOperation.JsonRequestInformation(content);
        }
        catch (JSONException e) {
            Tools.logThrowable(TAG, e);
        }

        return request;
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        // order and id are cleared first, so they read null when rootObject is null or yields no
        // response object.
        order = null;
        id = null;

        if (rootObject != null) {

            JSONObject responseObject = null;

            // If the flag is set but "createAccountTransferResponse" is absent, optJSONObject
            // gives null and the check below falls back to reading the fields from the root.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                responseObject = rootObject.optJSONObject("createAccountTransferResponse");
            }

            if (responseObject == null) {
                // Folding object and fields
                responseObject = rootObject;
            }

            if (responseObject != null) {

                // processResult sees the same object the fields are read from, whether that is the
                // wrapper or the root.
                processResult(responseObject);

                order = JSONParser.optString(responseObject, "order");
                orderCommission = JSONParser.optDouble(responseObject, "comission");
                orderCommissionCurrency = JSONParser.optString(responseObject, "currency");
                id = JSONParser.optString(responseObject, "id");
            }
        }

        // Runs on every pass, including when rootObject is null and no fields were read.
        invalidateGlobalPosition();
    }

    // ---------------------------------------------------------------------------------------------
    public String getOrder() {
        return order;
    }

    // ---------------------------------------------------------------------------------------------
    public Double getOrderCommission() {
        return orderCommission;
    }

    // ---------------------------------------------------------------------------------------------
    public String getOrderCommissionCurrency() {
        return orderCommissionCurrency;
    }

    // ---------------------------------------------------------------------------------------------
    public String getId() {
        return id;
    }
}

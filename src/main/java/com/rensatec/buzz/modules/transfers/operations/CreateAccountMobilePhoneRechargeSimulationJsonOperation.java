/*
 * Asks the server to simulate a mobile phone top-up paid from an account and keeps the commission
 * it quotes. The constructor stores the inputs. setup() places the source account in the URL and
 * builds a JSON body with the destination phone, its operator code, the owner, currency, amount
 * and comments. processResponse() hands the reply to processResult and reads the commission and
 * its currency. It then invalidates the global position whether or not a reply object arrived.
 * Request and reply may each be wrapped in a named object or flat, depending on
 * Constants.USE_OPERATION_ROOT_OBJECT.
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

public class CreateAccountMobilePhoneRechargeSimulationJsonOperation
        extends BaseLoggedJsonOperation {

    private static final String TAG =
            "CreateAccountMobilePhoneRechargeSimulationJsonOperation";

    public static String OPERATION_ID =
            "BBVA.Buzz.CreateAccountMobilePhoneRechargeSimulationJsonOperation";

    private String sourceAccountId;
    private String destinationPhone;
    private String destinationMobileOperatorCode;
    private String destinationOwner;
    private String comments;
    private String currency;
    private Double amount;

    /**
     * Filled only by processResponse(). Both stay null until then and are not reset when
     * rootObject is null.
     */
    private Double comission;
    private String comissionCurrency;

    public CreateAccountMobilePhoneRechargeSimulationJsonOperation(ToolBox toolbox,
                                                                   String sourceAccountId,
                                                                   String destinationPhone,
                                                                   String destinationMobileOperatorCode,
                                                                   String destinationOwner,
                                                                   String currency, Double amount,
                                                                   String comments) {
        super(toolbox);

        this.sourceAccountId = sourceAccountId;
        this.destinationPhone = destinationPhone;
        this.destinationMobileOperatorCode = destinationMobileOperatorCode;
        this.destinationOwner = destinationOwner;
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
                this.setupBaseUrl(
                        170
                );

        // Only the {sourceAccountId} placeholder is filled; the body itself has no source account
        // field.
        targetURL = Updater.replaceUrlToken(targetURL, "{sourceAccountId}", this.sourceAccountId);

        this.url = targetURL;

        // May be null if building the JSON fails.
        this.request = createRequest();
    }

    @Override
    public String getProcess() {
        return this.getString(R.string.recharge_mobile);
    }

    private XmlHttpClient.RequestInformation createRequest() {
        XmlHttpClient.RequestInformation request = null;

        try {
            JSONObject rootObject = new JSONObject();

            JSONObject requestObject = null;

            // With the flag on, the body is {"CreateAccountMobilePhoneRechargeSimulationRequest":
            // {...}}; otherwise the fields are written straight into the root.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                requestObject = new JSONObject();
                rootObject.put("CreateAccountMobilePhoneRechargeSimulationRequest", requestObject);
            } else {
                requestObject = rootObject;
            }

            this.putString(requestObject, "destinationPhone", this.destinationPhone, true);
            this.putString(requestObject, "destinationMobileOperatorCode",
                    this.destinationMobileOperatorCode, true);
            // destinationOwner and comments are the two fields passed with false as the last
            // argument; the others pass true.
            this.putString(requestObject, "destinationOwner", this.destinationOwner, false);
            this.putString(requestObject, "currency", this.currency, true);
            this.putDouble(requestObject, "amount", this.amount, true);
            this.putString(requestObject, "comments", this.comments, false);

            String content = JsonHttpOperation.JsonRequestInformation.generateBody(rootObject);

            request = new JsonHttpOperation.JsonRequestInformation(content);
        } catch (JSONException e) {
            // request stays null and the exception is only logged.
            Tools.logThrowable(TAG, e);
        }

        return request;
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (this.rootObject != null) {
            JSONObject responseObject = null;

            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                String key = "CreateAccountMobilePhoneRechargeSimulationResponse";

                // optJSONObject gives null for a missing key, and the check below then uses the
                // flat root instead.
                responseObject = this.rootObject.optJSONObject(key);
            }

            if (responseObject == null) {
                responseObject = this.rootObject;
            }

            // Always true here, since the fallback is the non-null rootObject.
            if (responseObject != null) {
                this.processResult(responseObject);

                this.comission =
                        JSONParser.optDouble(responseObject, "comission");
                // The commission currency comes from the reply's "currency" key.
                this.comissionCurrency =
                        JSONParser.optString(responseObject, "currency");
            }
        }

        // Runs for every reply, including one with no rootObject.
        this.invalidateGlobalPosition();
    }

    public String getComissionCurrency() {
        return this.comissionCurrency;
    }

    public Double getComission() {
        return this.comission;
    }
}

/*
 * Asks the JSON service to simulate a contribution to a pension plan and exposes the commission it
 * would cost. setup sets the HTTP method, builds the URL with the plan id in its path, and creates
 * a body holding source account id, sourceAccountIban, currency and amount. processResponse keeps
 * the commission and its currency in fields for the getters, then marks the global position
 * invalid. The plan id travels only in the URL, never in the body.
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

public class CreatePensionPlanContributionSimulationJsonOperation extends BaseLoggedJsonOperation {
    private static final String TAG = "CreatePensionPlanContributionSimulationJsonOperation";
    public static String OPERATION_ID = "BBVA.Buzz.CreatePensionPlanContributionSimulationJsonOperation";

    private String pensionPlanId;
    private String sourceAccountId;
    private String sourceAccountIban;
    private String currency;
    private Double amount;

    /**
     * Both stay null until a response with a usable root object has been processed.
     */
    private Double comission;
    private String comissionCurrency;

    public CreatePensionPlanContributionSimulationJsonOperation(ToolBox toolbox,
                                                                String pensionPlanId,
                                                                String sourceAccountId,
                                                                String sourceAccountIban,
                                                                String currency,
                                                                Double amount) {
        super(toolbox);

        this.pensionPlanId = pensionPlanId;
        this.sourceAccountId = sourceAccountId;
        this.sourceAccountIban = sourceAccountIban;
        this.currency = currency;
        this.amount = amount;
    }

    @Override
    public void setup() {
        super.setup();
        this.notificationToPost = OPERATION_ID;

        this.method = 2;
        final String SETUP_URL = setupBaseUrl(173);
        // setupBaseUrl(173) yields a template whose "{pensionPlanId}" token is replaced by the
        // plan id to give the final URL.
        this.url = Updater.replaceUrlToken(SETUP_URL, "{pensionPlanId}", pensionPlanId);
        this.request = createRequest();
    }

    @Override
    public String getProcess() {
        return getString(R.string.contribution_to_pension_plan);
    }

    private XmlHttpClient.RequestInformation createRequest() {
        // Stays null when any put fails, so setup then leaves request null and the exception is
        // only logged.
        XmlHttpClient.RequestInformation requestInformation = null;

        try {
            JSONObject jSonGeneralObject = new JSONObject();
            JSONObject jRequest = jSonGeneralObject;
            // With the flag on, the fields go inside a
            // "CreatePensionPlanContributionSimulationRequest" object; with it off, they sit at
            // the top level of the body.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                jRequest = new JSONObject();
                jSonGeneralObject.put("CreatePensionPlanContributionSimulationRequest", jRequest);
            }

            putString(jRequest, "sourceAccountId", sourceAccountId, true);
            putString(jRequest, "sourceAccountIban", sourceAccountIban, true);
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
            // If the flag is off or the wrapped response key is absent, the top-level object is
            // read instead, so both reply shapes are accepted.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                rootElement = rootObject.optJSONObject("CreatePensionPlanContributionSimulationResponse");
            }

            if (rootElement == null) {
                rootElement = rootObject;
            }

            if (rootElement != null) {
                processResult(rootElement);

                comission = JSONParser.optDouble(rootElement, "comission");
                // The reply's "currency" key feeds the commission currency, not the currency of
                // the requested amount.
                comissionCurrency = JSONParser.optString(rootElement, "currency");
            }
        }

        // Runs even when no root object arrived, so the global position is invalidated after every
        // response.
        invalidateGlobalPosition();
    }

    public String getComissionCurrency() {
        return comissionCurrency;
    }

    public Double getComission() {
        return comission;
    }

}

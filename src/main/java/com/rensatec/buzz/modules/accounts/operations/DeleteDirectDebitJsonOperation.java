/*
 * Deletes a direct debit, putting its id in the URL path and the reason code in a query string,
 * with no request body. `setup` sets the method, builds the URL and installs an empty request, in
 * that order. The query string is built with one static parameter list that all instances share.
 * That list is locked, cleared and refilled for each call, so parameters left over from another
 * instance cannot leak into this URL. On the response, the generic result handling is all that
 * runs.
 */
package com.rensatec.buzz.modules.accounts.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteDirectDebitJsonOperation extends BaseLoggedJsonOperation {
    public static String OPERATION_ID = "BBVA.Buzz." + DeleteDirectDebitJsonOperation.class.getSimpleName();
    private static final String TAG = DeleteDirectDebitJsonOperation.class.getSimpleName();
    /**
     * A single static list shared by all instances. It is safe to reuse only because `setupURL`
     * clears it and reads it while holding its lock.
     */
    private static XmlHttpClient.ParametersRequestInformation.ParameterList PARAMETERS_GENERATOR = new XmlHttpClient.ParametersRequestInformation.ParameterList();
    private String directDebitId;
    private String reasonCode;

    public DeleteDirectDebitJsonOperation(ToolBox toolBox, String directDebitId, String reasonCode) {
        super(toolBox);
        this.directDebitId = directDebitId;
        this.reasonCode = reasonCode;
    }

    @Override
    public String getProcess() {
        return this.getString(R.string.direct_debits);
    }

    @Override
    public void setup() {
        super.setup();
        this.notificationToPost = OPERATION_ID;
        this.setupMethod();
        this.setupURL();
        this.setupRequest();
    }

    private void setupMethod() {
        this.method = 4;
    }

    private void setupURL() {
        // The id fills the `{directDebitId}` path token; the reason code goes into the query
        // string instead.
        String targetURL = this.setupBaseUrl(60);
        targetURL = Updater.replaceUrlToken(targetURL, "{directDebitId}", this.directDebitId);
        StringBuilder builder = new StringBuilder(targetURL);
        // The parameter list is shared by all instances
        synchronized (PARAMETERS_GENERATOR) {
            // Clearing first drops parameters left by the previous call. Without this,
            // `reasonCode` could appear twice in the query string.
            PARAMETERS_GENERATOR.clear();
            this.addString(PARAMETERS_GENERATOR, "reasonCode", this.reasonCode, true);
            // `?` is added only when `addString` put something in the list. If the list stays
            // empty, the URL ends at the path, for example `.../debits/7` with no trailing `?`.
            if (PARAMETERS_GENERATOR.size() > 0) {
                builder.append('?');
                String parameterList = XmlHttpClient.ParametersRequestInformation.generateParameterList(DeleteDirectDebitJsonOperation.PARAMETERS_GENERATOR);
                builder.append(parameterList);
            }
        }
        this.url = builder.toString();
        Tools.logLine(TAG, "Target URL: " + this.url);
    }

    private void setupRequest() {
        // No body is sent; the reason code already travels in the URL.
        this.request = new XmlHttpClient.RequestInformation(null, null);
    }

    @Override
    protected void processResponse()
            throws JSONException {
        super.processResponse();
        if (this.rootObject != null) {
            JSONObject operationResponse = null;
            JSONObject objectToProcess;
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                operationResponse = this.rootObject.optJSONObject("deleteDirectDebitResponse");
            }

            // Uses the root object when the wrapper is disabled or `deleteDirectDebitResponse` is
            // absent.
            if (operationResponse == null) {
                objectToProcess = this.rootObject;
            } else {
                objectToProcess = operationResponse;
            }
            if (objectToProcess != null) {
                this.processResult(objectToProcess);
            }
        }
    }

    /**
     * Returns the direct debit id given to the constructor rather than a value read from the
     * response.
     */
    public String getReceiptId() {
        return this.directDebitId;
    }
}

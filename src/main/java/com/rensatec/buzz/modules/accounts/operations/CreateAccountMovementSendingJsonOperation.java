/*
 * Sends the flags for emailing and texting an account movement, and runs only the generic result
 * handling on the reply. `setup` sets the method, fills the account and movement ids into the URL,
 * and stores the body that `createRequest` builds. Both flags go into a JSON object that is
 * wrapped in `createAccountMovementSendingRequest` when the wrapper flag is set. The response
 * yields no data of its own beyond what `processResult` handles.
 */
package com.rensatec.buzz.modules.accounts.operations;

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

public class CreateAccountMovementSendingJsonOperation extends BaseLoggedJsonOperation {
    public static String OPERATION_ID = "BBVA.Buzz." + CreateAccountMovementSendingJsonOperation.class.getSimpleName();
    private static final String TAG = CreateAccountMovementSendingJsonOperation.class.getSimpleName();
    private String accountId;
    private String movementId;
    /**
     * These are boxed `Boolean` values, so the caller may pass null. How null is written is
     * decided by `putBoolean`.
     */
    private Boolean sendEmail;
    private Boolean sendSms;

    public CreateAccountMovementSendingJsonOperation(ToolBox toolBox, String accountId, String movementId, Boolean sendEmail, Boolean sendSms) {
        super(toolBox);
        this.accountId = accountId;
        this.movementId = movementId;
        this.sendEmail = sendEmail;
        this.sendSms = sendSms;
    }

    @Override
    public void setup() {
        // The base setup runs first. The method, URL and body are then set inline, unlike the
        // sibling operations that use separate helpers.
        super.setup();
        this.notificationToPost = OPERATION_ID;
        this.method = 2;
        String targetURL = this.setupBaseUrl(81);
        targetURL = Updater.replaceUrlToken(targetURL, "{accountId}", this.accountId);
        // The URL is complete after the second token replacement; no query string is added.
        this.url = Updater.replaceUrlToken(targetURL, "{movementId}", this.movementId);
        this.request = this.createRequest();
    }

    /**
     * Returns null when building the JSON throws. `setup` assigns that result directly, so
     * `this.request` becomes null in that case.
     */
    private XmlHttpClient.RequestInformation createRequest() {
        XmlHttpClient.RequestInformation result = null;
        try {
            JSONObject parent;
            JSONObject requestObject = parent = new JSONObject();
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                requestObject = new JSONObject();
                parent.put("createAccountMovementSendingRequest", requestObject);
            }
            // Both flags are added with `false` as the last argument, where the other operations
            // pass `true` for their fields.
            this.putBoolean(requestObject, "sendEmail", this.sendEmail, false);
            this.putBoolean(requestObject, "sendSms", this.sendSms, false);

            String body = JsonHttpOperation.JsonRequestInformation.generateBody(parent);
            result = new JsonHttpOperation.JsonRequestInformation(body);
        } catch (JSONException e) {
            Tools.logThrowable(TAG, e);
        }
        return result;
    }

    @Override
    public String getProcess() {
        return this.getString(R.string.accounts);
    }

    @Override
    protected void processResponse()
            throws JSONException {
        super.processResponse();
        // Uses `createAccountMovementSendingResponse` when the wrapper is enabled and present, and
        // otherwise the root object. Only `processResult` runs on it.
        if (this.rootObject != null) {
            JSONObject operationResponse = null;
            JSONObject objectToProcess;
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                operationResponse = this.rootObject.optJSONObject("createAccountMovementSendingResponse");
            }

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
}

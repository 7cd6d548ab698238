/*
 * Removes one file attached to an account movement. All three identifiers are carried in the URL,
 * and the request has no body. `setup` sets the method, replaces the `{accountId}`, `{movementId}`
 * and `{fileId}` tokens, and installs an empty request, in that order. `processResponse` unwraps
 * `deleteAccountMovementAssociatedFileResponse` when the wrapper flag is on and the key exists. It
 * then hands the chosen object to the generic result handling and extracts nothing else.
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

public class DeleteAccountMovementAssociatedFileJsonOperation extends BaseLoggedJsonOperation {
    public static String OPERATION_ID = "BBVA.Buzz." + DeleteAccountMovementAssociatedFileJsonOperation.class.getSimpleName();
    private static final String TAG = DeleteAccountMovementAssociatedFileJsonOperation.class.getSimpleName();
    private String accountId;
    private String movementId;
    private String fileId;

    public DeleteAccountMovementAssociatedFileJsonOperation(ToolBox toolBox, String accountId, String movementId, String fileId) {
        super(toolBox);
        this.accountId = accountId;
        this.movementId = movementId;
        this.fileId = fileId;
    }

    @Override
    public String getProcess() {
        return this.getString(R.string.account_detail);
    }

    @Override
    public void setup() {
        // Base setup first, then the method, the URL and the request in turn. The URL depends only
        // on fields set in the constructor.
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
        // Each token is replaced in turn, so all three ids must be set for a fully resolved URL.
        String targetURL = this.setupBaseUrl(145);
        targetURL = Updater.replaceUrlToken(targetURL, "{accountId}", this.accountId);
        targetURL = Updater.replaceUrlToken(targetURL, "{movementId}", this.movementId);
        targetURL = Updater.replaceUrlToken(targetURL, "{fileId}", this.fileId);
        this.url = targetURL;
        Tools.logLine(TAG, "Target URL: " + this.url);
    }

    private void setupRequest() {
        // Both arguments are null, so no body is sent with this request.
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
                operationResponse = this.rootObject.optJSONObject("deleteAccountMovementAssociatedFileResponse");
            }

            // Falls back to the root object whenever the wrapper is disabled or missing from the
            // response.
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
     * Returns the id passed to the constructor, so a caller can tell which file this operation
     * targeted once the response arrives.
     */
    public String getFileId() {
        return fileId;
    }
}

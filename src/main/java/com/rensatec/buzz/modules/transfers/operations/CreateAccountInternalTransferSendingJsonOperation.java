/*
 * Posts the send step for an internal transfer that already has an id. Both the source account and
 * that transfer id go into the URL, and the body carries no fields. setup() assembles url and
 * request from the two ids. processResponse() only hands the reply object to processResult and
 * keeps nothing of its own.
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

public class CreateAccountInternalTransferSendingJsonOperation extends BaseLoggedJsonOperation {

    private static final String TAG = "CreateAccountInternalTransferSendingJsonOperation";

    public static String OPERATION_ID =
        "BBVA.Buzz.CreateAccountInternalTransferSendingJsonOperation";

    private String sourceAccountId;
    private String internalTransferId;

    public CreateAccountInternalTransferSendingJsonOperation(ToolBox toolbox,
            String sourceAccountId, String internalTransferId) {
        super(toolbox);

        this.sourceAccountId = sourceAccountId;
        this.internalTransferId = internalTransferId;
    }

    @Override
    public void setup() {
        super.setup();

        this.notificationToPost = OPERATION_ID;

        this.method = 2;

        String targetURL =
            this.setupBaseUrl(
                116
            );

        targetURL = Updater.replaceUrlToken(targetURL, "{sourceAccountId}", this.sourceAccountId);
        // Both placeholders must be in the base URL for the two ids to reach the server, because
        // the body carries neither.
        targetURL = Updater.replaceUrlToken(targetURL, "{internalTransferId}",
            this.internalTransferId);

        this.url = targetURL;

        this.request = createRequest();
    }

    private XmlHttpClient.RequestInformation createRequest() {
        XmlHttpClient.RequestInformation request = null;

        try {
            JSONObject rootObject = new JSONObject();

            // The JSON built is either {"createAccountInternalTransferSendingRequest":{}} or, with
            // the flag off, an empty object {}.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                JSONObject requestObject = new JSONObject();
                rootObject.put("createAccountInternalTransferSendingRequest", requestObject);
            }

            String content = JsonHttpOperation.JsonRequestInformation.generateBody(rootObject);

            request = new JsonHttpOperation.JsonRequestInformation(content);
        } catch (JSONException e) {
            // A JSONException leaves request null and is only logged.
            Tools.logThrowable(TAG, e);
        }

        return request;
    }

    @Override
    public String getProcess() {
        return this.getString(R.string.transfer);
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (this.rootObject != null) {
            JSONObject responseObject = null;

            // Prefers the wrapped reply object, and falls back to the root when the flag is off or
            // the key is absent.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                String key = "createAccountInternalTransferSendingResponse";

                responseObject = this.rootObject.optJSONObject(key);
            }

            if (responseObject == null) {
                responseObject = this.rootObject;
            }

            // Always true here, since the fallback is the non-null rootObject. Nothing besides
            // processResult reads this reply.
            if (responseObject != null) {
                this.processResult(responseObject);
            }
        }
    }
}

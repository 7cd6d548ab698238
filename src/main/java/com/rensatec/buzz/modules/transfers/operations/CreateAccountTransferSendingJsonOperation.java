/*
 * Asks the server to send an account transfer that is already identified by a source account id
 * and a transfer id. setup posts OPERATION_ID and places both ids into the URL built from endpoint
 * 80. The body carries no fields. processResponse unwraps the reply and passes it to
 * processResult.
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

public class CreateAccountTransferSendingJsonOperation extends BaseLoggedJsonOperation {

    public static String OPERATION_ID = "BBVA.Buzz.CreateAccountTransferSendingJsonOperation";

    private static final String TAG = "CreateAccountTransferSendingJsonOperation";

    private String sourceAccountId;
    private String transferId;

	public CreateAccountTransferSendingJsonOperation(ToolBox tb, String sourceAccountId, String transferId) {
		super(tb);
        this.sourceAccountId = sourceAccountId;
        this.transferId = transferId;
	}

    @Override
    public void setup() {
        super.setup();

        notificationToPost = OPERATION_ID;

        this.method = 2;

        // url
        url = setupBaseUrl(80);
        // The ids exist only in the URL, so both must be set before setup runs.
        url = Updater.replaceUrlToken(url, "{sourceAccountId}", this.sourceAccountId);
        url = Updater.replaceUrlToken(url, "{transferId}", this.transferId);

        // body
        this.request = createRequest();
    }

    private XmlHttpClient.RequestInformation createRequest() {
        JsonHttpOperation.JsonRequestInformation requestInformation = null;
        try {
            JSONObject rootObject = new JSONObject();
            // Nothing is added to targetObject. With USE_OPERATION_ROOT_OBJECT set, the body is
            // {"createAccountTransferSendingRequest":{}}; otherwise it is {}.
            JSONObject targetObject = Constants.USE_OPERATION_ROOT_OBJECT ? new JSONObject() : rootObject;
            if (Constants.USE_OPERATION_ROOT_OBJECT) rootObject.put("createAccountTransferSendingRequest", targetObject);

            String body = JsonHttpOperation.JsonRequestInformation.generateBody(rootObject);
            requestInformation = new JsonHttpOperation.JsonRequestInformation(body);
        } catch (JSONException e) {
            // A JSONException is logged, and the method returns null instead of a request.
            Tools.logThrowable(TAG, e);
        }
        return requestInformation;
    }

    @Override
    public String getProcess() {
        return getString(R.string.transfer);
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (rootObject != null) {
            // The wrapped createAccountTransferSendingResponse object is used if it is present.
            // Otherwise the root is used, so a flat reply is still processed.
            JSONObject targetObject = Constants.USE_OPERATION_ROOT_OBJECT ? rootObject.optJSONObject("createAccountTransferSendingResponse") : null;
            if (targetObject == null) targetObject = rootObject;
            if (targetObject != null) processResult(targetObject);
        }
    }

}

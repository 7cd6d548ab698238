/*
 * Asks the server to send a notification about an existing account transfer to a phone number, an
 * email address or both. setup posts OPERATION_ID and builds the URL from endpoint 102 with the
 * source account id and transfer id substituted. The body carries only the two contact fields.
 * processResponse unwraps the reply the same way as the other transfer operations and passes it to
 * processResult.
 */
package com.rensatec.buzz.modules.transfers.operations;

import android.text.TextUtils;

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

public class CreateAccountTransferNotificationJsonOperation extends BaseLoggedJsonOperation {

    public static String OPERATION_ID = "BBVA.Buzz.CreateAccountTransferNotificationJsonOperation";

    private static final String TAG = "CreateAccountTransferNotificationJsonOperation";

    private String sourceAccountId;
    private String transferId;
    private String notificationPhone;
    private String notificationEmail;

	public CreateAccountTransferNotificationJsonOperation(ToolBox tb, String sourceAccountId, String transferId, String notificationPhone, String notificationEmail) {
		super(tb);
        this.sourceAccountId = sourceAccountId;
        this.transferId = transferId;
        this.notificationPhone = notificationPhone;
        this.notificationEmail = notificationEmail;
	}

    @Override
    public void setup() {
        super.setup();

        notificationToPost = OPERATION_ID;

        this.method = 2;

        // url
        url = setupBaseUrl(102);
        // Both ids travel only in the URL path; the body never repeats them.
        url = Updater.replaceUrlToken(url, "{sourceAccountId}", this.sourceAccountId);
        url = Updater.replaceUrlToken(url, "{transferId}", this.transferId);

        // body
        this.request = createRequest();
    }

    private XmlHttpClient.RequestInformation createRequest() {
        JsonHttpOperation.JsonRequestInformation requestInformation = null;
        try {
            JSONObject rootObject = new JSONObject();
            // With USE_OPERATION_ROOT_OBJECT set, the contacts are nested under
            // createAccountTransferNotificationRequest. Otherwise they sit directly on the root
            // object.
            JSONObject targetObject = Constants.USE_OPERATION_ROOT_OBJECT ? new JSONObject() : rootObject;
            if (Constants.USE_OPERATION_ROOT_OBJECT) rootObject.put("createAccountTransferNotificationRequest", targetObject);

            // The last argument for each contact is true exactly when the other contact is empty.
            // A phone of "555" with an empty email gives true for phone and false for email. Two
            // filled contacts give false for both, and two empty ones give true for both.
            putString(targetObject, "notificationPhone", this.notificationPhone, TextUtils.isEmpty(this.notificationEmail));
            putString(targetObject, "notificationEmail", this.notificationEmail, TextUtils.isEmpty(this.notificationPhone));

            String body = JsonHttpOperation.JsonRequestInformation.generateBody(rootObject);
            requestInformation = new JsonHttpOperation.JsonRequestInformation(body);
        } catch (JSONException e) {
            // A JSONException is logged, and the method returns null, leaving setup with a null
            // request.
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
            // The wrapped createAccountTransferNotificationResponse object is used if it is
            // present. Otherwise the root is used, so a flat reply still reaches processResult.
            JSONObject targetObject = Constants.USE_OPERATION_ROOT_OBJECT ? rootObject.optJSONObject("createAccountTransferNotificationResponse") : null;
            if (targetObject == null) targetObject = rootObject;
            if (targetObject != null) processResult(targetObject);
        }
    }

}

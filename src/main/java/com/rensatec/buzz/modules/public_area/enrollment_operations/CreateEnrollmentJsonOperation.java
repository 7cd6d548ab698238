/*
 * Sends the enrollment-creation request with the client's identifiers, card data and both
 * passwords, then reads the resulting user ID. setup records OPERATION_ID as the notification,
 * then sets the method code, the URL from base entry 103 and the JSON body, in that order. The
 * country code is included only when the fiscal ID type is "PASSPORT". processResponse unwraps the
 * response, hands it to processResult, and stores its "userId" for getUserId.
 */
package com.rensatec.buzz.modules.public_area.enrollment_operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseJsonOperation;
import com.cybenor.blocks.xhclient.JsonHttpOperation;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateEnrollmentJsonOperation extends BaseJsonOperation {

    public static String OPERATION_ID = "BBVA.Buzz.CreateEnrollmentJsonOperation";

    private static final String TAG = "CreateEnrollmentJsonOperation";

    private String clientId;
    private String fiscalIdType;
    private String fiscalId;
    private String pan;
    private String pin;
    private String cvv;
    private String password;
    private String operationPassword;
    private String isoCountryCode;
    /**
     * Not set by the constructor; infoFromCreateEnrollment fills it from the response.
     */
    private String userId;

    public CreateEnrollmentJsonOperation(final ToolBox toolbox,
                                        final String clientId, final String fiscalIdType, final String fiscalId,
                                        final String pan, final String pin, final String cvv,
                                        final String password, final String operationPassword, final String isoCountryCode){

        super(toolbox);

        this.clientId = clientId;
        this.fiscalIdType = fiscalIdType;
        this.fiscalId = fiscalId;
        this.pan = pan;
        this.pin = pin;
        this.cvv = cvv;
        this.password = password;
        this.operationPassword = operationPassword;
        this.isoCountryCode = isoCountryCode;
    }

    @Override
    public String getProcess() {
        return getString(R.string.enrollment);
    }

    @Override
    public void setup() {
        super.setup();
        notificationToPost = OPERATION_ID;

        setupMethod();
        setupURL();
        setupRequest();
    }

    private void setupMethod() {
        method = 2;
    }

    private void setupURL() {
        final String targetURL = setupBaseUrl(103);
        url = targetURL;

        Tools.logLine(TAG, "Target URL: " + url);
    }

    private void setupRequest() {
        try {
            final JSONObject jsonObject = new JSONObject();
            JSONObject usedObject;

            // With the constant set, fields are nested under a named request key; otherwise they
            // sit at the top level. The body is always generated from the outer object.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                final JSONObject requestObject = new JSONObject();
                jsonObject.put("createEnrollmentRequest", requestObject);
                usedObject = requestObject;
            } else {
                usedObject = jsonObject;
            }

            putString(usedObject, "clientId", this.clientId, false);
            putString(usedObject, "userId", this.userId, true);
            putString(usedObject, "fiscalIdType", this.fiscalIdType, false);
            putString(usedObject, "fiscalId", this.fiscalId, false);
            putString(usedObject, "pan", this.pan, true);
            putString(usedObject, "pin", this.pin, true);
            putString(usedObject, "cvv", this.cvv, true);
            putString(usedObject, "password", this.password, true);
            putString(usedObject, "operationPassword", this.operationPassword, true);
            // Calling equals on the literal means a null fiscalIdType skips the field instead of
            // throwing. For any other type, such as "V", the country code is never sent, even when
            // one was given.
            if ("PASSPORT".equals(this.fiscalIdType)) {
                putString(usedObject, "isoCountryCode", this.isoCountryCode, true);
            }
            final String jsonBody = JsonHttpOperation.JsonRequestInformation.generateBody(jsonObject);

            request = new JsonHttpOperation.JsonRequestInformation(jsonBody);
        }
        catch (JSONException e) {
            Tools.logThrowable(TAG, e);
        }
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();
        if (rootObject != null) {
            JSONObject auxRootObject = null;
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                // If the wrapper key is missing or not an object, the whole root object is used
                // instead.
                auxRootObject = rootObject.optJSONObject("createEnrollmentResponse");
            }

            if (auxRootObject == null) {
                auxRootObject = rootObject;
            }

            if (auxRootObject != null) {
                // The user ID is read from the same unwrapped object that processResult received.
                // What a missing "userId" key yields is decided by JSONParser.optString.
                processResult(auxRootObject);
                infoFromCreateEnrollment(auxRootObject);
            }
        }
    }

    private void infoFromCreateEnrollment(JSONObject json) {
        this.userId = JSONParser.optString(json, "userId");
    }

    /**
     * Returns null until a response has been processed, because no other code in this class
     * assigns the field.
     */
    public String getUserId() {
        return this.userId;
    }
}

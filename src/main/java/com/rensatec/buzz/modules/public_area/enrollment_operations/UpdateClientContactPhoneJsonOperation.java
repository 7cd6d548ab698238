/*
 * Sends a new phone number for the client. setup records OPERATION_ID, then uses method code 3 and
 * base entry 106 with no token replaced, and builds a body with a single "phone" field, wrapped or
 * not according to Constants.USE_OPERATION_ROOT_OBJECT. processResponse only gives the unwrapped
 * response to processResult; this class keeps no result fields.
 */
package com.rensatec.buzz.modules.public_area.enrollment_operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseJsonOperation;
import com.cybenor.blocks.xhclient.JsonHttpOperation;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateClientContactPhoneJsonOperation extends BaseJsonOperation {

    public static String OPERATION_ID = "BBVA.Buzz.UpdateClientContactPhoneJsonOperation";

    private static final String TAG = "UpdateClientContactPhoneJsonOperation";

    private String phone;

    public UpdateClientContactPhoneJsonOperation(final ToolBox toolbox, final String phone){
        super(toolbox);

        this.phone = phone;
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
        method = 3;
    }

    /**
     * Unlike the other client operations, this one adds no client ID to the URL.
     */
    private void setupURL() {
        final String targetURL = setupBaseUrl(106);
        url = targetURL;

        Tools.logLine(TAG, "Target URL: " + url);
    }

    private void setupRequest() {
        try {
            final JSONObject jsonObject = new JSONObject();
            JSONObject usedObject;

            // The body is always generated from the outer object, whether the phone sits inside
            // the wrapper or at the top level.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                final JSONObject requestObject = new JSONObject();
                jsonObject.put("updateClientContactPhoneRequest", requestObject);
                usedObject = requestObject;
            } else {
                usedObject = jsonObject;
            }

            // The phone is the only field in the body; this class adds no client identifier
            // anywhere in the request.
            putString(usedObject, "phone", this.phone, true);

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
                auxRootObject = rootObject.optJSONObject("updateClientContactPhoneResponse");
            }

            if (auxRootObject == null) {
                auxRootObject = rootObject;
            }

            if (auxRootObject != null) {
                processResult(auxRootObject);
            }
        }
    }
}

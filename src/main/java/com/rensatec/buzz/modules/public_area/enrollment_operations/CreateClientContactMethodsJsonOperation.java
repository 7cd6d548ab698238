/*
 * Builds the request that sends a client's list of contact methods together with the
 * commercial-information consent flag. setup must run before sending: it records OPERATION_ID as
 * the notification to post, then sets the method code, the URL and the JSON body, in that order,
 * into fields inherited from BaseJsonOperation. The URL comes from base entry 175 with the
 * {clientId} token replaced. processResponse only hands the unwrapped response to processResult
 * and keeps no result of its own.
 */
package com.rensatec.buzz.modules.public_area.enrollment_operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.ContactMethod;
import com.cybenor.blocks.xhclient.JsonHttpOperation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateClientContactMethodsJsonOperation extends BaseJsonOperation {

    public static String OPERATION_ID = "BBVA.Buzz.CreateClientContactMethodsJsonOperation";

    private static final String TAG = "CreateClientContactMethodsJsonOperation";

    /**
     * Set once by the constructor and read only while setup builds the URL and body.
     */
    private String clientId;
    private ArrayList<ContactMethod> contactsMethods;
    private Boolean allowsCommercialInfo;

    public CreateClientContactMethodsJsonOperation(final ToolBox toolbox,
                                        final String clientId, final ArrayList<ContactMethod> contactsMethods,
                                        final Boolean allowsCommercialInfo){
        super(toolbox);

        this.clientId = clientId;
        this.contactsMethods = contactsMethods;
        this.allowsCommercialInfo = allowsCommercialInfo;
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
        String targetURL = setupBaseUrl(175);
        // The client ID goes into the URL path, not the body, so the body holds only the contact
        // list and the flag.
        targetURL = Updater.replaceUrlToken(targetURL, "{clientId}", this.clientId);
        url = targetURL;

        Tools.logLine(TAG, "Target URL: " + url);
    }

    private void setupRequest() {
        try {
            final JSONObject jsonObject = new JSONObject();
            JSONObject usedObject;

            // With the constant set, the fields go inside a wrapper object under a named key;
            // otherwise they go straight into the top-level object. In both cases the body is
            // generated from the outer jsonObject.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                final JSONObject requestObject = new JSONObject();
                jsonObject.put("updateClientContactPhoneRequest", requestObject);
                usedObject = requestObject;
            } else {
                usedObject = jsonObject;
            }

            // A null list leaves "contactMethods" out entirely, while an empty list sends an empty
            // array. Null entries are skipped, so [a, null, b] becomes a two-element array.
            if (this.contactsMethods != null) {
                JSONArray jsonContactMethods = new JSONArray();
                for (ContactMethod contact : this.contactsMethods) {
                    if (contact != null) {
                        JSONObject jsonContact = new JSONObject();
                        putString(jsonContact, "typeCode", contact.getTypeCode(), true);
                        putString(jsonContact, "modeCode", contact.getModeCode(), false);
                        putString(jsonContact, "value", contact.getValue(), true);
                        putBoolean(jsonContact, "needsValidation", contact.getNeedsValidation(), false);
                        jsonContactMethods.put(jsonContact);
                    }
                }
                usedObject.put("contactMethods", jsonContactMethods);
            }
            // The consent flag is added whether or not a contact list was given.
            putBoolean(usedObject, "allowsCommercialInfo", this.allowsCommercialInfo, false);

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
        // optJSONObject returns null when the wrapper key is missing or is not an object, so the
        // code then falls back to the whole root object.
        if (rootObject != null) {
            JSONObject auxRootObject = null;
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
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

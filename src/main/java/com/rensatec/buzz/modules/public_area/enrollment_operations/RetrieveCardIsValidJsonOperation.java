/*
 * Checks a card against the client's identification and card data, and keeps the client identity
 * that the response returns. setup records OPERATION_ID, then sets the method code, the URL from
 * base entry 104 and the JSON body, in that order. The country code is sent only when accessType
 * is "PASSPORT". processResponse unwraps the response, gives it to processResult, and then copies
 * client, card and name fields into result fields that the getters expose.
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

public class RetrieveCardIsValidJsonOperation extends BaseJsonOperation {

    public static String OPERATION_ID = "BBVA.Buzz.RetrieveCardIsValidJsonOperation";

    private static final String TAG = "RetrieveCardIsValidJsonOperation";

    private String accessType;
    /**
     * Holds the caller's value while the request is built. infoFromJson later replaces it with the
     * response's value.
     */
    private String fiscalId;
    private String pan;
    private String pin;
    private String cvv;
    private String isoCountryCode;

    //Result variables
    private String clientId;
    /**
     * Result fields stay null until processResponse reads a response.
     */
    private String cardId;
    private String name;
    private String surname;
    private String surname2;

    public RetrieveCardIsValidJsonOperation(final ToolBox toolbox, final String accessType, final String fiscalId,
                                            final String pan, final String pin, final String cvv, final String isoCountryCode){

        super(toolbox);

        this.accessType = accessType;
        this.fiscalId = fiscalId;
        this.pan = pan;
        this.pin = pin;
        this.cvv = cvv;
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
        final String targetURL = setupBaseUrl(104);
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
                jsonObject.put("retrieveCardIsValidRequest", requestObject);
                usedObject = requestObject;
            } else {
                usedObject = jsonObject;
            }

            putString(usedObject, "accessType", this.accessType, true);
            putString(usedObject, "fiscalId", this.fiscalId, false);
            putString(usedObject, "pan", this.pan, true);
            putString(usedObject, "pin", this.pin, true);
            putString(usedObject, "cvv", this.cvv, true);
            // The literal-first equals is null-safe, so a null accessType only skips the country
            // code. The test uses accessType here, not a fiscal ID type.
            if ("PASSPORT".equals(this.accessType)) {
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
                auxRootObject = rootObject.optJSONObject("retrieveCardIsValidResponse");
            }

            if (auxRootObject == null) {
                auxRootObject = rootObject;
            }

            if (auxRootObject != null) {
                processResult(auxRootObject);
                // Runs after processResult, on the same unwrapped object.
                infoFromJson(auxRootObject);
            }
        }
    }

    private void infoFromJson(JSONObject json) {
        if (json == null) {
            return;
        }

        // Each field is overwritten from the response. What a missing key yields is decided by
        // JSONParser.optString.
        this.clientId = JSONParser.optString(json, "clientId");
        // Replaces the fiscal ID that was sent with the one the server returned.
        this.fiscalId = JSONParser.optString(json, "fiscalId");
        this.cardId = JSONParser.optString(json, "cardId");
        this.name = JSONParser.optString(json, "name");
        this.surname = JSONParser.optString(json, "surname");
        this.surname2 = JSONParser.optString(json, "surname2");
    }

    public String getClientId() {
        return this.clientId;
    }

    public String getCardId() {
        return this.cardId;
    }

    /**
     * Before a response, this returns the caller's fiscal ID; after one, it returns the server's.
     */
    public String getFiscalId() {
        return this.fiscalId;
    }

    public String getSurname2() {
        return this.surname2;
    }

    public String getSurname() {
        return this.surname;
    }

    public String getName() {
        return this.name;
    }
}

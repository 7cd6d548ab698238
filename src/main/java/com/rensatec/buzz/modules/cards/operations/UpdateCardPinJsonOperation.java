/*
 * Sends a new PIN for one card as a JSON request and hands the reply to the shared result
 * handling. setup must run first. It sets the notification id, the method, a URL with the card id
 * in place of {cardId}, and a body carrying pinCode, nested under a wrapper object when
 * Constants.USE_OPERATION_ROOT_OBJECT is on. processResponse reads the reply under the matching
 * wrapper, or else the root object, and passes it to processResult.
 */
package com.rensatec.buzz.modules.cards.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.cybenor.blocks.xhclient.JsonHttpOperation;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class UpdateCardPinJsonOperation extends BaseLoggedJsonOperation {

    public static String OPERATION_ID = "BBVA.Buzz.UpdateCardPinJsonOperation";
    private static final String TAG = "UpdateCardPinJsonOperation";

    private String cardId;
    private String pinCode;

    /**
     * Card id and PIN are only stored here; both are used later, during setup.
     */
    public UpdateCardPinJsonOperation(ToolBox toolbox, String cardId, String pinCode) {
        super(toolbox);
        this.cardId = cardId;
        this.pinCode = pinCode;
    }

    @Override
    public String getProcess() {
        return getString(R.string.update_pin);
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

    private void setupURL() {
        String baseUrl = setupBaseUrl(176);
        url = Updater.replaceUrlToken(baseUrl, "{cardId}", cardId);
        Tools.logLine(TAG, "Target URL: " + url);
    }

    private void setupRequest() {
        try {
            JSONObject container = new JSONObject();
            JSONObject request = container;

            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                request = new JSONObject();
                container.put("updateCardPinRequest", request);
            }
            // The PIN is the only field in the body; the card id goes in the URL.
            putString(request, "pinCode", pinCode, true);

            String body = JsonHttpOperation.JsonRequestInformation.generateBody(container);
            this.request = new JsonHttpOperation.JsonRequestInformation(body);
        } catch (JSONException jsone) {
            // A JSON failure is only logged, and this.request keeps its previous value.
            Tools.logThrowable(TAG, jsone);
        }
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (rootObject != null) {
            JSONObject response = null;
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                response = rootObject.optJSONObject("updateCardPinResponse");
            }
            // Falling back to rootObject accepts replies both with and without the wrapper key.
            if (response == null)
                response = rootObject;

            if (response != null) {
                processResult(response);
            }
        }
    }
}

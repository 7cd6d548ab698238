/*
 * Sends a request that sets or clears a card's blocked flag, adding a reason code when blocking.
 * setup must run before the request is sent. It records the notification id, then fills the
 * method, the URL with the card id in place of its token, and the JSON body, in that order. When
 * Constants.USE_OPERATION_ROOT_OBJECT is on, the body is nested under a named wrapper and the
 * reply is looked up under a matching wrapper; otherwise both are flat. The chosen reply object
 * goes to the inherited processResult.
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
public class UpdateCardIsBlockedJsonOperation extends BaseLoggedJsonOperation {

    public static String OPERATION_ID = "BBVA.Buzz.UpdateCardIsBlockedJsonOperation";
    private static final String TAG = "UpdateCardIsBlockedJsonOperation";

    private String cardId;
    private Boolean isBlocked;
    private String reasonCode;

    /**
     * Arguments are only stored here; nothing is checked or sent until setup.
     */
    public UpdateCardIsBlockedJsonOperation(ToolBox toolbox, String cardId, Boolean isBlocked, String reasonCode) {
        super(toolbox);
        this.cardId = cardId;
        this.isBlocked = isBlocked;
        this.reasonCode = reasonCode;
    }

    @Override
    public String getProcess() {
        return getString(R.string.block_card);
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
        String baseUrl = setupBaseUrl(22);
        url = Updater.replaceUrlToken(baseUrl, "{cardId}", cardId);
        Tools.logLine(TAG, "Target URL: " + url);
    }

    private void setupRequest() {
        try {
            JSONObject container = new JSONObject();
            JSONObject request = container;

            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                request = new JSONObject();
                container.put("updateCardIsBlockedRequest", request);
            }
            putBoolean(request, "isBlocked", isBlocked, true);
            // This unboxes isBlocked, so it must be non-null by now; when it is false, reasonCode
            // is left out of the body entirely.
            if (isBlocked) {
                putString(request, "reasonCode", reasonCode, true);
            }

            String body = JsonHttpOperation.JsonRequestInformation.generateBody(container);
            this.request = new JsonHttpOperation.JsonRequestInformation(body);
        } catch (JSONException jsone) {
            Tools.logThrowable(TAG, jsone);
        }
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (rootObject != null) {
            JSONObject response = null;
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                response = rootObject.optJSONObject("updateCardIsBlockedResponse");
            }
            // Falls back to the whole root object when the wrapper flag is off or the reply lacks
            // the wrapper key, so both reply shapes are accepted.
            if (response == null)
                response = rootObject;

            if (response != null) {
                processResult(response);
            }
        }
    }
}

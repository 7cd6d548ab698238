/*
 * Asks the server to customize how one card movement is paid, sending only the number of terms as
 * JSON. setup() sets the notification id and then, in this order, the method value, the URL with
 * the card and movement ids filled in, and the request body. processResponse() picks the wrapped
 * or bare response object and passes it to processResult(). Nothing else is kept from the reply.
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

public class CreateCardMovementCustomPaymentJsonOperation extends
        BaseLoggedJsonOperation {
    /**
     * Operation unique identifier.
     */
    public static String OPERATION_ID = "BBVA.Buzz.CreateCardMovementCustomPaymentJsonOperation";

    /**
     * Identifier used for logging.
     */
    private static final String TAG = "CreateCardMovementCustomPaymentJsonOperation";

    private String cardId;
    private String movementId;
    /**
     * A boxed Integer that is written to the body as "terms". It is the only field sent in the
     * body.
     */
    private Integer terms;

    /**
     * Constructor.
     *
     * @param toolbox
     * @param cardId
     * @param movementId
     */
    public CreateCardMovementCustomPaymentJsonOperation(ToolBox toolbox,
                                                        String cardId, String movementId, Integer terms) {
        super(toolbox);

        this.cardId = cardId;
        this.movementId = movementId;
        this.terms = terms;
    }

    @Override
    public String getProcess() {
        // The process label is the customize_payment string resource.
        return getString(R.string.customize_payment);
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
        // The value 2 is stored in the inherited method field, unlike the value 3 used by the file
        // and note operations.
        method = 2;
    }

    private void setupURL() {
        String targetUrl;

        // Key 21 selects the base URL. Both "{cardId}" and "{movementId}" are then passed to
        // replaceUrlToken with the constructor's values.
        targetUrl = setupBaseUrl(21);
        targetUrl = Updater.replaceUrlToken(targetUrl, "{cardId}", cardId);
        targetUrl = Updater.replaceUrlToken(targetUrl, "{movementId}", movementId);

        this.url = targetUrl;

        Tools.logLine(TAG, "Target URL: " + this.url);
    }

    private void setupRequest() {
        try {
            JSONObject params;
            JSONObject rootObject = new JSONObject();

            // With the flag set, the body becomes {"createCardMovementCustomPaymentRequest":
            // {"terms": ...}}. Without it, it becomes {"terms": ...}.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                params = new JSONObject();
                rootObject
                        .put("createCardMovementCustomPaymentRequest",
                                params);

            } else {
                params = rootObject;
            }

            putInteger(params, "terms", terms, true);

            String body = JsonHttpOperation.JsonRequestInformation.generateBody(rootObject);
            request = new JsonHttpOperation.JsonRequestInformation(body);

        } catch (JSONException e) {
            Tools.logThrowable(TAG, e);

        }
    }

    /**
     * Processes the json response. Lets children retrieve the parsed object.
     *
     * @throws JSONException
     */
    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        // Can only process the result if the response was parsed.
        if (rootObject != null) {
            JSONObject result = null;

            // If the root object always exists, then try to get the result.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                // A missing or non-object wrapper gives null here, and the next check falls back
                // to rootObject.
                result = rootObject
                        .optJSONObject("createCardMovementCustomPaymentResponse");
            }

            // If the result is not null, then process it.
            if (result == null) {
                result = rootObject;
            }
            // Because of that fallback, processResult() is reached whenever rootObject was parsed.
            if (result != null) {
                processResult(result);
            }
        }
    }
}

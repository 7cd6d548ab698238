/*
 * Sends a card's new alias to the server and reads the card name back from the reply. setup() runs
 * the base setup and sets the notification id. It then fixes the method, builds the URL by putting
 * cardId into the URL template, and builds a JSON body that holds only the alias. processResponse
 * unwraps the optional root object, hands it to processResult, and stores name for getName().
 */
package com.rensatec.buzz.modules.cards.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.cybenor.blocks.xhclient.JsonHttpOperation;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The <code>UpdateCardAliasJsonOperation</code> class is used to update
 * the alias of a card on the Server.
 *
 */
public class UpdateCardAliasJsonOperation extends BaseLoggedJsonOperation {

    private static final String TAG = "UpdateCardAliasJsonOperation";
    public static String OPERATION_ID = "BBVA.Buzz.UpdateCardAliasJsonOperation";

    /** Card id to update */
    private String cardId;

    /** The card alias */
    private String alias;

    /** The card name */
    private String name;

    /**
     * Creates a new card alias update operation
     *
     * @param aToolbox The toolbox reference.
     * @param cardId The card id.
     * @param alias The card Alias
     */
    public UpdateCardAliasJsonOperation(ToolBox aToolbox, String cardId, String alias) {
        // name is not set here; it is set only when a response is processed.
        super(aToolbox);

        this.cardId = cardId;
        this.alias=alias;
    }

    @Override
    public String getProcess() {
        return getString(R.string.cards);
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
        method =  3;
    }

    private void setupURL() {
        // Replaces the {cardId} token in the template returned by setupBaseUrl with this card's
        // id, then logs the resulting URL.
        String urlTarget = setupBaseUrl(49);
        url = Updater.replaceUrlToken(urlTarget, "{cardId}", cardId);
        Tools.logLine(TAG, "Target URL: " + url);
    }

    private void setupRequest() {
        try {
            JSONObject json = new JSONObject();
            JSONObject jsonObject = null;

            // When Constants.USE_OPERATION_ROOT_OBJECT is set, the alias goes inside an
            // updateCardAliasRequest object, giving {"updateCardAliasRequest":{"alias":...}}.
            // Otherwise it sits at the top level of the body.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                jsonObject = new JSONObject();
                json.put("updateCardAliasRequest", jsonObject);
            } else {
                jsonObject = json;
            }


            putString(jsonObject, "alias", alias, true);

            String content = JsonHttpOperation.JsonRequestInformation.generateBody(json);
            request = new JsonHttpOperation.JsonRequestInformation(content);
        } catch (JSONException e) {
            Tools.logThrowable(TAG, e);
        }
    }



    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (rootObject != null) {
            JSONObject jsonObject = null;

            // The response may or may not be wrapped. If the flag is set but
            // updateCardAliasResponse is missing, or the flag is off, parsing uses the root object
            // itself.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                jsonObject = rootObject.optJSONObject("updateCardAliasResponse");
            }

            if (jsonObject == null) {
                jsonObject = rootObject;
            }

            if (jsonObject != null) {
                processResult(jsonObject);
                // name is read from the same object that was passed to processResult, after that
                // call has run.
                name=JSONParser.optString(jsonObject, "name");

            }
        }
    }

    public String getAlias() {
        return alias;
    }

    public String getName() {
        return name;
    }
}

/*
 * Fetches the note attached to a card movement. setup() sets the method, fills the card and
 * movement ids into a base URL template with no query parameters, and sets a request with no
 * arguments. processResponse() then builds a Note from the response's id and note fields, and
 * getNote() exposes it.
 */
package com.rensatec.buzz.modules.cards.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.Note;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveCardMovementNoteJsonOperation extends BaseLoggedJsonOperation {
    // Constants
    private static final String TAG = "RetrieveCardMovementNoteJsonOperation";
    public static String OPERATION_ID = "BBVA.Buzz." + TAG;
    // Members
    private String cardId;
    private String movementId;
    private Note note;

    public RetrieveCardMovementNoteJsonOperation(ToolBox toolbox, final String card, final String movement) {
        super(toolbox);
        cardId = card;
        movementId = movement;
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
        method = 1;
    }

    private void setupURL() {
        // The URL is the filled template as it stands; unlike the file and payment operations, no
        // parameter list or '?' is appended.
        String sb = setupBaseUrl(147);
        sb = Updater.replaceUrlToken(sb, "{cardId}", cardId);
        sb = Updater.replaceUrlToken(sb, "{movementId}", movementId);
        final StringBuilder finalURL = new StringBuilder(sb);
        url = finalURL.toString();
        Tools.logLine(TAG, "Target URL: " + url);
    }

    private void setupRequest() {
        request = new XmlHttpClient.RequestInformation(null, null);
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();
        if (rootObject != null) {
            JSONObject linza = null;
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                // Uses the operation-named wrapper when the flag is on and the wrapper exists;
                // otherwise it reads the top-level object.
                linza = rootObject.optJSONObject("retrieveCardMovementNoteResponse");
            }
            if (linza == null) {
                linza = rootObject;
            }
            // process our own data
            if (linza != null) {
                processResult(linza);
                // A Note is created whenever a response object is present, even when the id or
                // note key is absent from it.
                note = new Note(JSONParser.optString(linza, "id"), JSONParser.optString(linza, "note"));
            }
        }
    }


    /**
     * Null until a response object has been processed.
     */
    public Note getNote() {
        return note;
    }
}

/*
 * Fetches the note attached to an account movement over REST and turns the reply into a Note. The
 * constructor stores the account and movement ids, and setup() fills the inherited method, url and
 * request fields. processResponse() then reads the id and note text that getNote() returns.
 */
package com.rensatec.buzz.modules.accounts.operations;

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

//{Movimientos}: Se encarga del servicio REST que obtiene la nota de un movimiento de una cuenta
public class RetrieveAccountMovementNoteJsonOperation extends BaseLoggedJsonOperation {
    public static String OPERATION_ID = "BBVA.Buzz.RetrieveAccountMovementNoteJsonOperation";
    private static final String TAG = "RetrieveAccountMovementNoteJsonOperation";

    private String accountId;
    private String movementId;
    /**
     * Null until processResponse() finds a reply object.
     */
    private Note note;

    public RetrieveAccountMovementNoteJsonOperation(final ToolBox toolbox, final String accountId, final String movementId) {
        super(toolbox);
        this.accountId = accountId;
        this.movementId = movementId;
    }

    @Override
    public String getProcess() {
        return getString(R.string.account_detail);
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
        // Unlike the file operations, this one builds no query string. The URL is the base path
        // with only the account and movement placeholders replaced, so no shared parameter list or
        // lock is needed.
        String targetURL = setupBaseUrl(139);
        targetURL = Updater.replaceUrlToken(targetURL, "{accountId}", accountId);
        targetURL = Updater.replaceUrlToken(targetURL, "{movementId}", movementId);

        url = targetURL;
        Tools.logLine(TAG, "Target URL: " + url);
    }

    private void setupRequest() {
        request = new XmlHttpClient.RequestInformation(null, null);
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();
        if (rootObject != null) {
            final JSONObject responseObject;
            // The reply is read from its named wrapper when the flag is on and the key exists, and
            // from the root otherwise.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                responseObject = rootObject.optJSONObject("retrieveAccountMovementNoteResponse");
            } else {
                responseObject = null;
            }

            final JSONObject effectiveObject = (responseObject == null) ? rootObject : responseObject;
            if (effectiveObject != null) {
                processResult(effectiveObject);
                // A Note is built whenever a reply object was found, even if its "id" or "note"
                // keys are absent.
                note = new Note(JSONParser.optString(effectiveObject, "id"),
                    JSONParser.optString(effectiveObject, "note"));
            }
        }
    }

    public Note getNote() {
        return note;
    }
}

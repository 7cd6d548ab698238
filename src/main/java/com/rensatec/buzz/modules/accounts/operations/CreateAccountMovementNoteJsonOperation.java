/*
 * Adds a text note to an account movement and turns the server's reply into a `Note`. `setup` sets
 * the method, fills the account and movement ids into the URL, and serialises the note text into a
 * JSON body, in that order. On the response side, the payload is taken from a wrapper object when
 * the wrapper flag is on and the key exists, and otherwise from the root object. That payload goes
 * through the inherited result handling before its `id` and `note` fields are read.
 */
package com.rensatec.buzz.modules.accounts.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.Note;
import com.cybenor.blocks.xhclient.JsonHttpOperation;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountMovementNoteJsonOperation extends BaseLoggedJsonOperation {
    public static String OPERATION_ID = "BBVA.Buzz." + CreateAccountMovementNoteJsonOperation.class.getSimpleName();
    private static final String TAG = CreateAccountMovementNoteJsonOperation.class.getSimpleName();
    private String accountId;
    private String movementId;
    private String note;
    /**
     * Stays null until `processResponse` finds a response object. It holds what the server
     * returned, which may differ from the `note` that was sent.
     */
    private Note responseNote;

    public CreateAccountMovementNoteJsonOperation(ToolBox toolBox, String accountId, String movementId, String note) {
        super(toolBox);
        this.accountId = accountId;
        this.movementId = movementId;
        this.note = note;
    }

    @Override
    public String getProcess() {
        return this.getString(R.string.account_detail);
    }

    @Override
    public void setup() {
        // The base setup must run first. The method and URL steps come before the body is built.
        super.setup();
        this.notificationToPost = OPERATION_ID;
        this.setupMethod();
        this.setupURL();
        this.setupRequest();
    }

    private void setupMethod() {
        this.method = 3;
    }

    private void setupURL() {
        // The URL gets its `{accountId}` and `{movementId}` tokens filled; the note text travels
        // only in the body.
        String targetURL = this.setupBaseUrl(138);
        targetURL = Updater.replaceUrlToken(targetURL, "{accountId}", this.accountId);
        targetURL = Updater.replaceUrlToken(targetURL, "{movementId}", this.movementId);
        this.url = targetURL;
        Tools.logLine(TAG, "Target URL: " + this.url);
    }

    private void setupRequest() {
        try {
            JSONObject parent;
            // `parent` is always the object that gets serialised. When the wrapper flag is off, it
            // is also the object that receives the `note` field.
            JSONObject requestObject = parent = new JSONObject();
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                requestObject = new JSONObject();
                parent.put("createAccountMovementNoteRequest", requestObject);
            }
            this.putString(requestObject, "note", this.note, true);
            String body = JsonHttpOperation.JsonRequestInformation.generateBody(parent);
            this.request = new JsonHttpOperation.JsonRequestInformation(body);
        } catch (JSONException e) {
            Tools.logThrowable(TAG, e);
        }
    }

    @Override
    protected void processResponse()
            throws JSONException {
        super.processResponse();
        if (this.rootObject != null) {
            JSONObject operationResponse = null;
            JSONObject objectToProcess;
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                operationResponse = this.rootObject.optJSONObject("createAccountMovementNoteResponse");
            }

            // Falls back to the root object whenever the wrapper is disabled or
            // `createAccountMovementNoteResponse` is absent.
            if (operationResponse == null) {
                objectToProcess = this.rootObject;
            } else {
                objectToProcess = operationResponse;
            }
            if (objectToProcess != null) {
                this.processResult(objectToProcess);
                // Builds the note from the response's `id` and `note` fields after the generic
                // result processing has run.
                this.responseNote = new Note(
                        JSONParser.optString(objectToProcess, "id"),
                        JSONParser.optString(objectToProcess, "note")
                );
            }
        }
    }

    /**
     * Returns the `Note` parsed from the server's reply, not the text that was passed to the
     * constructor.
     */
    public Note getNote() {
        return responseNote;
    }
}

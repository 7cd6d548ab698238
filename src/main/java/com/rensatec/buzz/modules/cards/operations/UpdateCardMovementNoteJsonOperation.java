/*
 * Updates the text of an existing note attached to a card movement and returns the note as the
 * server reports it. setup, which must run before sending, sets the notification id, the method, a
 * URL whose cardId, movementId and noteId tokens are replaced in turn, and a JSON body holding the
 * note. processResponse picks the reply object, with or without its wrapper depending on
 * Constants.USE_OPERATION_ROOT_OBJECT, and passes it to processResult. It also builds a Note from
 * the reply's id and note fields, which getNote then exposes.
 */
package com.rensatec.buzz.modules.cards.operations;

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

@SuppressWarnings("WeakerAccess")
public class UpdateCardMovementNoteJsonOperation extends BaseLoggedJsonOperation {

    public static String OPERATION_ID = "BBVA.Buzz.UpdateCardMovementNoteJsonOperation";
    private static final String TAG = "UpdateCardMovementNoteJsonOperation";

    private String cardId;
    private String movementId;
    private String noteId;
    private String note;

    /**
     * Note parsed from the last reply; it stays null until processResponse has found a reply
     * object.
     */
    private Note responseNote;

    public UpdateCardMovementNoteJsonOperation(ToolBox toolbox, String cardId, String movementId, String noteId, String note) {
        super(toolbox);
        this.cardId = cardId;
        this.movementId = movementId;
        this.noteId = noteId;
        this.note = note;
    }

    @Override
    public String getProcess() {
        return getString(R.string.card);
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
     * Each token is replaced in the result of the previous replacement, so a template holding all
     * three placeholders ends with every one filled.
     */
    private void setupURL() {
        String targetUrl = setupBaseUrl(148);
        targetUrl = Updater.replaceUrlToken(targetUrl, "{cardId}", cardId);
        targetUrl = Updater.replaceUrlToken(targetUrl, "{movementId}", movementId);
        targetUrl = Updater.replaceUrlToken(targetUrl, "{noteId}", noteId);
        url = targetUrl;

        Tools.logLine(TAG, "Target URL: " + url);
    }

    private void setupRequest() {
        try {
            JSONObject container = new JSONObject();
            JSONObject request = container;

            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                request = new JSONObject();
                container.put("updateCardMovementNoteRequest", request);
            }
            // Only the note text goes in the body; the three ids travel in the URL.
            putString(request, "note", note, true);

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
                response = rootObject.optJSONObject("updateCardMovementNoteResponse");
            }
            if (response == null)
                response = rootObject;

            if (response != null) {
                processResult(response);

                // The Note is read from the same object handed to processResult, so a wrapped
                // reply is read inside its wrapper.
                responseNote = new Note(
                        JSONParser.optString(response, "id"),
                        JSONParser.optString(response, "note")
                );
            }
        }
    }

    public Note getNote(){
        return responseNote;
    }
}

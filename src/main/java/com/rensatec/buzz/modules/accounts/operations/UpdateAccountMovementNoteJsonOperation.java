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

/**
 * Operacion para actualizar la nota de un movimiento de cuenta.
 * <p/>
 * Los IDs de cuenta y movimiento se envian por parametro de URI. El parametro note
 * va contenido en la raiz del objeto JSON.
 */
public class UpdateAccountMovementNoteJsonOperation extends BaseLoggedJsonOperation {

    @SuppressWarnings("unused")
    private static final String TAG = "UpdateAccountMovementNoteJsonOperation";

    /**
     * Also posted as the notification name in setup(), so observers must match this exact string.
     */
    public static String OPERATION_ID = "BBVA.Buzz.UpdateAccountMovementNoteJsonOperation";

    private String accountId;
    private String movementId;
    private String noteId;
    private String note;

    /**
     * Built only from the response, so it stays null until processResponse() has parsed a non-null
     * rootObject.
     */
    private Note responseNote;

    /**
     * Constructor.
     *
     * @param toolbox    El toolbox.
     * @param accountId  El id. de la cuenta (parametro de URI).
     * @param movementId El id. del movimiento (parametro de URI).
     * @param noteId     El id. de la nota (parametro de URI).
     * @param note       La nota.
     */
    public UpdateAccountMovementNoteJsonOperation(ToolBox toolbox,
                                                  String accountId,
                                                  String movementId,
                                                  String noteId,
                                                  String note) {
        super(toolbox);

        this.accountId = accountId;
        this.movementId = movementId;
        this.noteId = noteId;
        this.note = note;
    }

    @Override
    public String getProcess() {
        return getString(R.string.account_detail);
    }

    // <editor-fold defaultstate="collapsed" desc="Setup methods">
    @Override
    public void setup() {
        super.setup();

        // Listeners waiting for this operation are notified under OPERATION_ID.
        notificationToPost = OPERATION_ID;

        // Establecer metodo.
        setupMethod();

        // Establecer URL destino.
        setupURL();

        // Establecer objeto de solicitud.
        setupRequest();
    }

    /**
     * Establecer metodo de invocacion.
     */
    private void setupMethod() {
        method = 3;
    }

    /**
     * Establecer URL.
     */
    private void setupURL() {
        // Three tokens are replaced in turn, each on the result of the previous step. For example,
        // account "1", movement "2" and note "3" fill "{accountId}", "{movementId}" and "{noteId}"
        // with those values.
        String targetURL = setupBaseUrl(140);

        // Sustituir en URI el parametro de id. de cuenta.
        targetURL = Updater.replaceUrlToken
                (targetURL, "{accountId}", accountId);

        // Sustituir en URI el parametro de id. de movimiento.
        targetURL = Updater.replaceUrlToken
                (targetURL, "{movementId}", movementId);

        // Sustituir en URI el parametro de id. de nota.
        targetURL = Updater.replaceUrlToken
                (targetURL, "{noteId}", noteId);

        // The URL is assigned only after all three tokens have been replaced.
        this.url = targetURL;

        Tools.logLine(TAG, "Target URL: " + url);
    }

    /**
     * Establecer objeto de solicitud.
     */
    private void setupRequest() {
        try {
            JSONObject rootObject = new JSONObject();

            JSONObject jso_source = null;
            // With the flag on, the body is {"updateAccountMovementNoteRequest":{"note":...}};
            // with it off, it is {"note":...} at the top level.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                jso_source = new JSONObject();
                rootObject.put(Fields.UpdateAccountMovementNoteRequest.ROOT, jso_source);

            } else {
                jso_source = rootObject;
            }

            putString(jso_source, Fields.UpdateAccountMovementNoteRequest.PAR_NOTE, note, true);

            String requestBody = JsonHttpOperation.JsonRequestInformation.generateBody(rootObject);
            request = new JsonHttpOperation.JsonRequestInformation(requestBody);

        } catch (JSONException e) {
            // A JSONException is only logged, and request is not assigned on that path.
            Tools.logThrowable(TAG, e);
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Process methods">
    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (rootObject != null) {
            JSONObject jso_source = null;

            // The response wrapper is read only when the flag is on; if it is missing, the
            // top-level object is used instead.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                jso_source = rootObject.optJSONObject(Fields.UpdateAccountMovementNoteResponse.ROOT);
            }

            if (jso_source == null) {
                // Sin objeto de respuesta propio: usar la raiz del objeto JSON.
                jso_source = rootObject;
            }

            if (jso_source != null) {
                processResult(jso_source);

                // This local "note" hides the field, so the field keeps the text that was sent
                // while responseNote holds the values from the response.
                String id = JSONParser.optString(jso_source, Fields.UpdateAccountMovementNoteResponse.ID);
                String note = JSONParser.optString(jso_source, Fields.UpdateAccountMovementNoteResponse.NOTE);

                // Crear elemento nota.
                responseNote = new Note(id, note);
            }
        }
    }
    // </editor-fold>

    public Note getNote() {
        // Null until a response has been processed.
        return responseNote;
    }

    private static class Fields {

        public static class UpdateAccountMovementNoteRequest {

            public static final String ROOT = "updateAccountMovementNoteRequest";

            public static final String PAR_NOTE = "note";

        }

        public static class UpdateAccountMovementNoteResponse {

            public static final String ROOT = "updateAccountMovementNoteResponse";

            public static final String ID = "id";

            public static final String NOTE = "note";
        }
    }
}

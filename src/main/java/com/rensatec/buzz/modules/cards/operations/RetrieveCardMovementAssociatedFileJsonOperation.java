/*
 * Fetches one file attached to a card movement through a JSON operation and exposes it as an
 * AssociatedFile. setup() must run first: it sets the notification name and the method, builds the
 * URL, and sets a request with no arguments. The URL comes from a base template with the card,
 * movement and file ids filled in and an encoding query parameter appended. processResponse() then
 * reads the first element of a files array or, when there is no such array, reads the file fields
 * straight from the response object.
 */
package com.rensatec.buzz.modules.cards.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.AssociatedFile;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveCardMovementAssociatedFileJsonOperation extends BaseLoggedJsonOperation {
    // Constants
    private static final String TAG = "RetrieveCardMovementAssociatedFileJsonOperation";
    /**
     * Used in setup() as the notification name posted for this operation.
     */
    public static String OPERATION_ID = "BBVA.Buzz." + TAG;
    // Members
    private static XmlHttpClient.ParametersRequestInformation.ParameterList PARAMETERS_GENERATOR = new XmlHttpClient.ParametersRequestInformation.ParameterList();
    private String cardId;
    private String movementId;
    private String fileId;
    /**
     * Sent as the encoding query parameter; nothing in this class assigns another value.
     */
    private String encoding = "base64";
    private AssociatedFile associatedFile;

    public RetrieveCardMovementAssociatedFileJsonOperation(ToolBox toolbox, final String card, final String movement, final String file) {
        super(toolbox);
        cardId = card;
        movementId = movement;
        fileId = file;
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

    /**
     * Replaces the {cardId}, {movementId} and {fileId} tokens in the base template. It then
     * appends '?' and the generated parameter string, but only when the list holds at least one
     * entry after addString.
     */
    private void setupURL() {
        String sb = setupBaseUrl(152);
        sb = Updater.replaceUrlToken(sb, "{cardId}", cardId);
        sb = Updater.replaceUrlToken(sb, "{movementId}", movementId);
        sb = Updater.replaceUrlToken(sb, "{fileId}", fileId);
        final StringBuilder finalURL = new StringBuilder(sb);
        synchronized (PARAMETERS_GENERATOR) {
            PARAMETERS_GENERATOR.clear();
            addString(PARAMETERS_GENERATOR, "encoding", encoding, true);
            if (PARAMETERS_GENERATOR.size() > 0) {
                finalURL.append('?');
                final String parameters = XmlHttpClient.ParametersRequestInformation.generateParameterList(PARAMETERS_GENERATOR);
                finalURL.append(parameters);
            }
        }
        url = finalURL.toString();
        Tools.logLine(TAG, "Target URL: " + url);
    }

    private void setupRequest() {
        // Both arguments are null; the card, movement and file ids travel in the URL built by
        // setupURL().
        request = new XmlHttpClient.RequestInformation(null, null);
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();
        if (rootObject != null) {
            JSONObject linza = null;
            // When the flag is on, looks for a wrapper object named after this operation. If the
            // flag is off or the wrapper is missing, the top-level object is read instead.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                linza = rootObject.optJSONObject("retrieveCardMovementAssociatedFileResponse");
            }
            if (linza == null) {
                linza = rootObject;
            }
            // process our own data
            if (linza != null) {
                processResult(linza);
                final JSONArray jsonArray = linza.optJSONArray("files");
                // With a files array, only index 0 is read, so an empty array or a non-object
                // first entry leaves associatedFile null. Without the array, the same six fields
                // are read from the response object itself. In both branches the upload date comes
                // from the modifiedDate key.
                if (jsonArray != null) {
                    if (jsonArray.length() > 0) {
                        final JSONObject files = jsonArray.optJSONObject(0);
                        if (files != null) {
                            final String id = JSONParser.optString(files, "id");
                            final String name = JSONParser.optString(files, "name");
                            final Double size = JSONParser.optDouble(files, "size");
                            final String format = JSONParser.optString(files, "format");
                            final Date uploadDate = JSONParser.optDate(files, "modifiedDate");
                            final String content = JSONParser.optString(files, "content");
                            associatedFile = new AssociatedFile(id, name, size, format, uploadDate, content);
                        }
                    }
                } else {
                    final String id = JSONParser.optString(linza, "id");
                    final String name = JSONParser.optString(linza, "name");
                    final Double size = JSONParser.optDouble(linza, "size");
                    final String format = JSONParser.optString(linza, "format");
                    final Date uploadDate = JSONParser.optDate(linza, "modifiedDate");
                    final String content = JSONParser.optString(linza, "content");
                    associatedFile = new AssociatedFile(id, name, size, format, uploadDate, content);
                }
            }
        }
    }

    /**
     * Null until a processed response has produced a file.
     */
    public AssociatedFile getAssociatedFile() {
        return associatedFile;
    }

    public String getFileId() {
        return fileId;
    }
}

/*
 * Fetches the files attached to a card movement and gathers them into an AssociatedFileList.
 * setup() sets the notification name and method, fills the card and movement ids into a base URL
 * template, adds the encoding and retrieveFileDetails query parameters, and sets a request with no
 * arguments. processResponse() then turns each object in the files array into an AssociatedFile,
 * reading the same six fields the single-file operation reads.
 */
package com.rensatec.buzz.modules.cards.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.AssociatedFile;
import com.rensatec.buzz.model.AssociatedFileList;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveCardMovementAssociatedFilesJsonOperation extends BaseLoggedJsonOperation {
    // Constants
    private static final String TAG = "RetrieveCardMovementAssociatedFilesJsonOperation";
    public static String OPERATION_ID = "BBVA.Buzz." + TAG;
    // Members
    private static XmlHttpClient.ParametersRequestInformation.ParameterList PARAMETERS_GENERATOR = new XmlHttpClient.ParametersRequestInformation.ParameterList();
    private String cardId;
    private String movementId;
    private String encoding = "base64";
    /**
     * Passed through unchanged as the retrieveFileDetails query parameter. The parsing below reads
     * the content field whatever this flag was.
     */
    private boolean retrieveFileDetails;
    private AssociatedFileList associatedFiles;

    public RetrieveCardMovementAssociatedFilesJsonOperation(ToolBox toolbox, final String card, final String movement, final boolean retrieve) {
        super(toolbox);
        cardId = card;
        movementId = movement;
        retrieveFileDetails = retrieve;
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
     * Replaces {cardId} and {movementId}, then appends '?' and the parameter string only if at
     * least one parameter was added.
     */
    private void setupURL() {
        String sb = setupBaseUrl(151);
        sb = Updater.replaceUrlToken(sb, "{cardId}", cardId);
        sb = Updater.replaceUrlToken(sb, "{movementId}", movementId);
        final StringBuilder finalURL = new StringBuilder(sb);
        synchronized (PARAMETERS_GENERATOR) {
            PARAMETERS_GENERATOR.clear();
            addString(PARAMETERS_GENERATOR, "encoding", encoding, true);
            addBoolean(PARAMETERS_GENERATOR, "retrieveFileDetails", retrieveFileDetails, false);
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
        request = new XmlHttpClient.RequestInformation(null, null);
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();
        if (rootObject != null) {
            JSONObject linza = null;
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                // Uses the operation-named wrapper when the flag is on and the wrapper exists;
                // otherwise the top-level object is parsed.
                linza = rootObject.optJSONObject("retrieveCardMovementAssociatedFilesResponse");
            }
            if (linza == null) {
                linza = rootObject;
            }
            // process our own data
            if (linza != null) {
                processResult(linza);
                final JSONArray jsonArray = linza.optJSONArray("files");
                // associatedFiles stays null when the response has no files array and becomes an
                // empty list when the array is empty. Entries that are not JSON objects are
                // skipped, so an array holding two objects and one string yields two files.
                if (jsonArray != null) {
                    associatedFiles = new AssociatedFileList();
                    int count = jsonArray.length();
                    for (int i=0;i<count;i++) {
                        JSONObject files = jsonArray.optJSONObject(i);
                        if (files != null) {
                            final String id = JSONParser.optString(files, "id");
                            final String name = JSONParser.optString(files, "name");
                            final Double size = JSONParser.optDouble(files, "size");
                            final String format = JSONParser.optString(files, "format");
                            final Date uploadDate = JSONParser.optDate(files, "modifiedDate");
                            final String content = JSONParser.optString(files, "content");
                            AssociatedFile file = new AssociatedFile(id, name, size, format, uploadDate, content);
                            associatedFiles.addAssociatedFile(file);
                        }
                    }
                }
            }
        }
    }

    /**
     * May be null; see processResponse() for when.
     */
    public AssociatedFileList getAssociatedFiles() {
        return associatedFiles;
    }
}

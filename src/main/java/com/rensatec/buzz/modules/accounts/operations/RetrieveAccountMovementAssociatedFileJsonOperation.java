/*
 * Fetches one file attached to an account movement over REST and turns the reply into an
 * AssociatedFile. The constructor stores the account, movement and file ids. setup() then fills
 * the inherited method, url and request fields, putting the ids into the path and an encoding
 * parameter into the query string. After the call, processResponse() reads the reply, either from
 * a named wrapper object or from the root, and keeps at most one file, which getAssociatedFile()
 * exposes.
 */
package com.rensatec.buzz.modules.accounts.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.AssociatedFile;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//{Movimientos}: Se encarga del servicio REST que obtiene el comprobante de un movimiento de una cuenta
public class RetrieveAccountMovementAssociatedFileJsonOperation extends BaseLoggedJsonOperation {
    public static String OPERATION_ID = "BBVA.Buzz.RetrieveAccountMovementAssociatedFileJsonOperation";
    private static final String TAG = "RetrieveAccountMovementAssociatedFileJsonOperation";

    /**
     * Static, so every instance of this class shares one parameter list. setupURL() clears and
     * fills it inside a synchronized block so that two operations set up at the same time do not
     * mix their parameters.
     */
    private static XmlHttpClient.ParametersRequestInformation.ParameterList PARAMETERS_GENERATOR = new XmlHttpClient.ParametersRequestInformation.ParameterList();
    private String accountId;
    private String movementId;
    private String fileId;
    /**
     * Always sent as the "encoding" query parameter, and no constructor changes it.
     */
    private String encoding = "base64";
    /**
     * Stays null until processResponse() builds a file, and processResponse() does not clear it
     * when a reply holds no file.
     */
    private AssociatedFile associatedFile;

    public RetrieveAccountMovementAssociatedFileJsonOperation(final ToolBox toolbox, final String accountId, final String movementId, final String fileId) {
        super(toolbox);
        this.accountId = accountId;
        this.movementId = movementId;
        this.fileId = fileId;
    }

    @Override
    public String getProcess() {
        return getString(R.string.account_detail);
    }

    @Override
    public void setup() {
        // The base setup runs first, and the steps after it then set notificationToPost, method,
        // url and request in that order.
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
        String targetURL = setupBaseUrl(144);
        // Each id replaces its own placeholder in the base URL before the query string is
        // appended.
        targetURL = Updater.replaceUrlToken(targetURL, "{accountId}", accountId);
        targetURL = Updater.replaceUrlToken(targetURL, "{movementId}", movementId);
        targetURL = Updater.replaceUrlToken(targetURL, "{fileId}", fileId);

        StringBuilder sb = new StringBuilder(targetURL);
        synchronized (PARAMETERS_GENERATOR) {
            PARAMETERS_GENERATOR.clear();

            addString(PARAMETERS_GENERATOR, "encoding", encoding, true);

            // The '?' is added only when the list holds at least one parameter, so an empty list
            // leaves the URL with no query string.
            if (PARAMETERS_GENERATOR.size() > 0) {
                sb.append('?');
                String parameters = XmlHttpClient.ParametersRequestInformation.generateParameterList(PARAMETERS_GENERATOR);
                sb.append(parameters);
            }
        }

        url = sb.toString();
        Tools.logLine(TAG, "Target URL: " + url);
    }

    private void setupRequest() {
        request = new XmlHttpClient.RequestInformation(null, null);
    }

    @Override
    protected void processResponse() throws JSONException {
        // The base class processes the reply first, and rootObject is read only after that call.
        super.processResponse();
        if (rootObject != null) {
            final JSONObject responseObject;
            // When the flag is on, the reply is looked up under its own wrapper key. If that key
            // is missing, or the flag is off, the root object itself is parsed.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                responseObject = rootObject.optJSONObject("retrieveAccountMovementAssociatedFileResponse");
            } else {
                responseObject = null;
            }

            final JSONObject effectiveObject = (responseObject == null) ? rootObject : responseObject;
            if (effectiveObject != null) {
                processResult(effectiveObject);
                // Two reply shapes are handled. When there is a "files" array, only its first
                // element becomes the file and any others are ignored. An empty array or a first
                // element that is not an object leaves associatedFile as it was.
                final JSONArray associatedFilesArray = effectiveObject.optJSONArray("files");
                if (associatedFilesArray != null) {
                    if (associatedFilesArray.length() > 0) {
                        JSONObject associatedFileObject = associatedFilesArray.optJSONObject(0);
                        if (associatedFileObject != null) {
                            associatedFile = new AssociatedFile(
                                    JSONParser.optString(associatedFileObject, "id"),
                                    JSONParser.optString(associatedFileObject, "name"),
                                    JSONParser.optDouble(associatedFileObject, "size"),
                                    JSONParser.optString(associatedFileObject, "format"),
                                    JSONParser.optDate(associatedFileObject, "modifiedDate"),
                                    JSONParser.optString(associatedFileObject, "content"));
                        }
                    }
                } else {
                    // When there is no "files" array, the file fields are read straight from the
                    // chosen object.
                    associatedFile = new AssociatedFile(
                            JSONParser.optString(effectiveObject, "id"),
                            JSONParser.optString(effectiveObject, "name"),
                            JSONParser.optDouble(effectiveObject, "size"),
                            JSONParser.optString(effectiveObject, "format"),
                            JSONParser.optDate(effectiveObject, "modifiedDate"),
                            JSONParser.optString(effectiveObject, "content"));
                }
            }
        }
    }

    public AssociatedFile getAssociatedFile() {
        return associatedFile;
    }

    /**
     * Returns the id given to the constructor, not the id read from the reply.
     */
    public String getFileId() {
        return fileId;
    }
}

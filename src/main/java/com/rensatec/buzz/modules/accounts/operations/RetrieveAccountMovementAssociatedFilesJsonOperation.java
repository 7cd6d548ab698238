/*
 * Fetches the list of files attached to an account movement over REST and turns the reply into an
 * AssociatedFileList. The constructor stores the account and movement ids and whether file details
 * are wanted. setup() fills the inherited method, url and request fields, with the ids in the path
 * and the encoding and details flag in the query string. processResponse() then reads each entry
 * of the "files" array into an AssociatedFile, and getAssociatedFiles() returns the result.
 */
package com.rensatec.buzz.modules.accounts.operations;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//{Movimientos}: Se encarga del servicio REST que obtiene lista de comprobantes de un movimiento de una cuenta
public class RetrieveAccountMovementAssociatedFilesJsonOperation extends BaseLoggedJsonOperation {
    public static String OPERATION_ID = "BBVA.Buzz.RetrieveAccountMovementAssociatedFilesJsonOperation";
    private static final String TAG = "RetrieveAccountMovementAssociatedFilesJsonOperation";

    /**
     * Shared by every instance of this class, and only cleared and filled inside the synchronized
     * block in setupURL().
     */
    private static XmlHttpClient.ParametersRequestInformation.ParameterList PARAMETERS_GENERATOR = new XmlHttpClient.ParametersRequestInformation.ParameterList();
    private String accountId;
    private String movementId;
    private String encoding = "base64";
    /**
     * Sent as the "retrieveFileDetails" query parameter. Being a primitive, it always holds true
     * or false.
     */
    private boolean retrieveFileDetails;
    /**
     * Null until a reply with a "files" array has been parsed.
     */
    private AssociatedFileList associatedFiles;

    public RetrieveAccountMovementAssociatedFilesJsonOperation(final ToolBox toolbox, final String accountId, final String movementId, final boolean retrieveFileDetails) {
        super(toolbox);
        this.accountId = accountId;
        this.movementId = movementId;
        this.retrieveFileDetails = retrieveFileDetails;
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
        String targetURL = setupBaseUrl(143);
        targetURL = Updater.replaceUrlToken(targetURL, "{accountId}", accountId);
        targetURL = Updater.replaceUrlToken(targetURL, "{movementId}", movementId);

        StringBuilder sb = new StringBuilder(targetURL);
        // Locks the shared list so that the clear, the adds and the string generation happen as
        // one step. Without the lock, a concurrent setup on another instance could change the list
        // partway through the build.
        synchronized (PARAMETERS_GENERATOR) {
            PARAMETERS_GENERATOR.clear();

            addString(PARAMETERS_GENERATOR, "encoding", encoding, true);
            addBoolean(PARAMETERS_GENERATOR, "retrieveFileDetails", retrieveFileDetails, false);

            // The '?' is written only when some parameter was added.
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
        super.processResponse();
        if (rootObject != null) {
            final JSONObject responseObject;
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                // The named wrapper is used when the flag is on and the key is present; otherwise
                // the root object is parsed.
                responseObject = rootObject.optJSONObject("retrieveAccountMovementAssociatedFilesResponse");
            } else {
                responseObject = null;
            }

            final JSONObject effectiveObject = (responseObject == null) ? rootObject : responseObject;
            if (effectiveObject != null) {
                processResult(effectiveObject);
                final JSONArray filesArray = effectiveObject.optJSONArray("files");
                // A reply with no "files" array leaves associatedFiles null, while an empty array
                // gives an empty list, so the two cases differ as null versus empty.
                if (filesArray != null) {
                    associatedFiles = new AssociatedFileList();

                    int count = filesArray.length();
                    for (int i = 0; i < count; i++) {
                        // Entries that are not JSON objects are skipped, so the list can be
                        // shorter than the array. For example, an array of three whose second
                        // entry is a string yields two files.
                        JSONObject associatedFileObject = filesArray.optJSONObject(i);
                        if (associatedFileObject != null) {
                            AssociatedFile associatedFile = new AssociatedFile(
                                    JSONParser.optString(associatedFileObject, "id"),
                                    JSONParser.optString(associatedFileObject, "name"),
                                    JSONParser.optDouble(associatedFileObject, "size"),
                                    JSONParser.optString(associatedFileObject, "format"),
                                    JSONParser.optDate(associatedFileObject, "modifiedDate"),
                                    JSONParser.optString(associatedFileObject, "content"));
                            associatedFiles.addAssociatedFile(associatedFile);
                        }
                    }
                }
            }
        }
    }

    public AssociatedFileList getAssociatedFiles() {
        return associatedFiles;
    }
}

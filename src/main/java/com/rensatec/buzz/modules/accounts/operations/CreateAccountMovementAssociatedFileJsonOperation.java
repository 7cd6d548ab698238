/*
 * Uploads a file attached to one movement of an account, sending its metadata and its content in a
 * JSON body, and keeps the id the server returns. The constructor stores the file details. `setup`
 * then sets the method, builds the URL from the account and movement ids, and serialises the body,
 * in that order. `processResponse` reads the result from a wrapper object when one is present, and
 * otherwise from the root object. The other getters return the values the constructor received,
 * not values read from the response.
 */
package com.rensatec.buzz.modules.accounts.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.cybenor.blocks.xhclient.JsonHttpOperation;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountMovementAssociatedFileJsonOperation extends BaseLoggedJsonOperation {
    public static String OPERATION_ID = "BBVA.Buzz." + CreateAccountMovementAssociatedFileJsonOperation.class.getSimpleName();
    private static final String TAG = CreateAccountMovementAssociatedFileJsonOperation.class.getSimpleName();
    private String accountId;
    private String movementId;
    private String name;
    /**
     * Used as the default when the constructor gets a null format. For example, passing null keeps
     * `image/jpeg`, while passing `image/png` replaces it.
     */
    private String format = "image/jpeg";
    private Date modifiedDate;
    private String content;
    private Double size;
    /**
     * Fixed value: the `content` string is declared in the body as base64 text and is not encoded
     * here.
     */
    private String encoding = "base64";
    /**
     * Filled only by `processResponse`. It stays null until a response with an `id` has been
     * processed.
     */
    private String fileId;

    public CreateAccountMovementAssociatedFileJsonOperation(
            ToolBox toolBox, String accountId, String movementId, String name, String format, Date modifiedDate, String content, Double size
    ) {
        super(toolBox);
        this.accountId = accountId;
        this.movementId = movementId;
        this.name = name;
        this.format = format != null ? format : this.format;
        this.modifiedDate = modifiedDate;
        this.content = content;
        this.size = size;
    }

    @Override
    public String getProcess() {
        return this.getString(R.string.account_detail);
    }

    @Override
    public void setup() {
        // The base setup runs first, then the method, the URL and the body are set in turn. The
        // method and URL helpers only assign fields, so the body can be built last without
        // depending on them.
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
        // Fills the `{accountId}` and `{movementId}` tokens of the base URL from the constructor
        // values.
        String targetURL = this.setupBaseUrl(142);
        targetURL = Updater.replaceUrlToken(targetURL, "{accountId}", this.accountId);
        targetURL = Updater.replaceUrlToken(targetURL, "{movementId}", this.movementId);
        this.url = targetURL;
        Tools.logLine(TAG, "Target URL: " + this.url);
    }

    private void setupRequest() {
        try {
            JSONObject parent;
            // With `USE_OPERATION_ROOT_OBJECT` set, the fields go inside
            // `createAccountMovementAssociatedFileRequest`. Otherwise they sit directly in the
            // top-level object, so `parent` and `requestObject` are the same object.
            JSONObject requestObject = parent = new JSONObject();
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                requestObject = new JSONObject();
                parent.put("createAccountMovementAssociatedFileRequest", requestObject);
            }
            this.putString(requestObject, "name", this.name, true);
            this.putString(requestObject, "format", this.format, true);
            // The date is converted to the server's text format before it is added, rather than
            // being sent as a `Date`.
            this.putString(requestObject, "modifiedDate", Tools.formatDateForServer(this.modifiedDate), true);
            this.putString(requestObject, "content", this.content, true);
            this.putDouble(requestObject, "size", this.size, true);
            this.putString(requestObject, "encoding", this.encoding, true);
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
        // Prefers `createAccountMovementAssociatedFileResponse` when the wrapper flag is on and
        // that key exists. In any other case the whole root object is processed.
        if (this.rootObject != null) {
            JSONObject operationResponse = null;
            JSONObject objectToProcess;
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                operationResponse = this.rootObject.optJSONObject("createAccountMovementAssociatedFileResponse");
            }

            if (operationResponse == null) {
                objectToProcess = this.rootObject;
            } else {
                objectToProcess = operationResponse;
            }
            if (objectToProcess != null) {
                this.processResult(objectToProcess);
                // The server-assigned `id` is read after the generic result handling and becomes
                // the value that `getFileId` returns.
                this.fileId = JSONParser.optString(objectToProcess, "id");
            }
        }
    }

    public String getFileId() {
        return fileId;
    }

    public String getName() {
        return name;
    }

    public Double getSize() {
        return size;
    }

    public String getFormat() {
        return format;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public String getContent() {
        return content;
    }
}

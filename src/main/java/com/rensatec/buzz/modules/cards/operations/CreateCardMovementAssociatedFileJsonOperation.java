/*
 * Uploads a file attached to one movement of a card as a JSON request, and captures the id the
 * server returns for it. setup() runs three steps in order: setupMethod() fixes the method value,
 * setupURL() fills the card and movement ids into the base URL, and setupRequest() builds the JSON
 * body from the constructor's fields. processResponse() finds the result object, passes it to
 * processResult() and then reads its "id" into fileId, which getFileId() exposes.
 */
package com.rensatec.buzz.modules.cards.operations;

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

public class CreateCardMovementAssociatedFileJsonOperation extends
        BaseLoggedJsonOperation {
    /**
     * Operation unique identifier.
     */
    public static String OPERATION_ID = "BBVA.Buzz.CreateCardMovementAssociatedFileJsonOperation";

    /**
     * Identifier used for logging.
     */
    private static final String TAG = "CreateCardMovementAssociatedFileJsonOperation";

    /**
     * cardId and movementId are used only in the URL. The remaining fields go into the body.
     */
    private String cardId;
    private String movementId;
    private String fileId;
    private String name;
    private String format;
    private Date modifiedDate;
    private String content;
    private String encoding;
    /**
     * A Double that putDouble writes as "size". It is not computed from content.
     */
    private Double size;

    /**
     * Constructor.
     *
     * @param toolbox
     * @param cardId
     * @param movementId
     * @param name
     * @param format
     * @param modifiedDate
     * @param content
     * @param size
     */
    public CreateCardMovementAssociatedFileJsonOperation(ToolBox toolbox,
                                                         String cardId, String movementId, String name, String format,
                                                         Date modifiedDate, String content, Double size) {
        super(toolbox);
        // A null format declares image/jpeg. Every request declares base64 encoding, so content
        // must already be base64 text.
        this.format = format != null ? format : "image/jpeg";
        this.encoding = "base64";
        this.cardId = cardId;
        this.movementId = movementId;
        this.name = name;
        this.modifiedDate = modifiedDate;
        this.content = content;
        this.size = size;
    }

    @Override
    public String getProcess() {
        return getString(R.string.cards);
    }

    @Override
    public void setup() {
        super.setup();

        // The notification id is set before the URL and body are built, so a failing body build
        // still leaves it in place.
        notificationToPost = OPERATION_ID;

        setupMethod();
        setupURL();
        setupRequest();
    }

    private void setupMethod() {
        // The value 3 is stored in the inherited method field.
        method = 3;
    }

    private void setupURL() {
        String targetUrl;

        // Key 150 selects the base URL. It is then passed through replaceUrlToken once for
        // "{cardId}" and once for "{movementId}".
        targetUrl = setupBaseUrl(150);
        targetUrl = Updater.replaceUrlToken(targetUrl, "{cardId}", cardId);
        targetUrl = Updater.replaceUrlToken(targetUrl, "{movementId}", movementId);
        this.url = targetUrl;

        Tools.logLine(TAG, "Target URL: " + this.url);
    }

    private void setupRequest() {
        try {
            JSONObject params;
            JSONObject rootObject = new JSONObject();

            // When the flag is true, the fields nest under a wrapper, giving
            // {"createCardMovementAssociatedFileRequest": {"name": ..., ...}}. When it is false,
            // they sit directly in the root object.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                params = new JSONObject();
                rootObject
                        .put("createCardMovementAssociatedFileRequest",
                                params);

            } else {
                params = rootObject;
            }

            putString(params, "name", this.name, true);
            putString(params, "format", this.format, true);
            // modifiedDate is turned into a string with Tools.formatDateForServer before it is
            // put.
            putString(params, "modifiedDate",
                    Tools.formatDateForServer(this.modifiedDate), true);
            putString(params, "content", this.content, true);
            putDouble(params, "size", this.size, true);
            putString(params, "encoding", this.encoding, true);

            String body = JsonHttpOperation.JsonRequestInformation
                    .generateBody(rootObject);
            request = new JsonHttpOperation.JsonRequestInformation(body);

        } catch (JSONException e) {
            Tools.logThrowable(TAG, e);

        }
    }

    /**
     * Processes the json response. Lets children retrieve the parsed object.
     *
     * @throws JSONException
     */
    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        // Can only process the result if the response was parsed.
        if (rootObject != null) {
            JSONObject result = null;

            // If the root object always exists, then try to get the result.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                // optJSONObject returns null when the wrapper key is missing or is not an object.
                // The fallback below then uses rootObject itself.
                result = rootObject
                        .optJSONObject("createCardMovementAssociatedFileResponse");
            }

            // If the result is not null, then process it.
            if (result == null) {
                result = rootObject;
            }
            // result is non-null at this point because of the fallback. fileId is read only after
            // processResult() has run.
            if (result != null) {
                processResult(result);
                fileId = JSONParser.optString(result, "id");
            }
        }
    }

    /**
     * Null until processResponse() has handled a parsed response.
     */
    public String getFileId() {
        return fileId;
    }

    public String getName() {
        return this.name;
    }

    public Double getSize() {
        return this.size;
    }

    public String getFormat() {
        return this.format;
    }

    public Date getModifiedDate() {
        return this.modifiedDate;
    }

    public String getContent() {
        return this.content;
    }

}

/*
 * Downloads the statement document for one card operation as encoded text. The one-argument
 * constructor requests a base64 JPEG. setup builds the URL from a template with the operation id,
 * appends format and encoding as query parameters, and sends no body. processResponse cleans the
 * content field with Tools.sanitizeBase64String and keeps it for getStatement, and getMimeType
 * maps a format to a content type for the caller.
 */
package com.rensatec.buzz.modules.accounts.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveCardOperationStatementJsonOperation extends BaseLoggedJsonOperation {
    private static final String TAG = "RetrieveCardOperationStatementJsonOperation";

    public static final String PDF_FORMAT = "pdf";
    public static final String JPEG_FORMAT = "jpg";

    public static String OPERATION_ID = "BBVA.Buzz.RetrieveCardOperationStatementJsonOperation";

    /**
     * One list is shared by all instances and rebuilt on every URL build, so setupURL synchronizes
     * on it.
     */
    private static final XmlHttpClient.ParametersRequestInformation.ParameterList PARAMETERS_GENERATOR = new XmlHttpClient.ParametersRequestInformation.ParameterList();

    public static final String BASE64_ENCODING = "base64";

    private String cardOperationId;

    private String format;

    private String encoding;

    private String statement;

    public RetrieveCardOperationStatementJsonOperation(ToolBox toolbox,
                                                       String cardOperationId) {
        // Defaults to format "jpg" and encoding "base64".
        this(toolbox, cardOperationId, JPEG_FORMAT, BASE64_ENCODING);
    }

    public RetrieveCardOperationStatementJsonOperation(ToolBox toolbox,
                                                       String cardOperationId, String format, String encoding) {
        super(toolbox);

        this.cardOperationId = cardOperationId;

        this.format = format;
        this.encoding = encoding;
    }

    @Override
    public String getProcess() {
        return getString(R.string.direct_debits);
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
        // The template from setupBaseUrl for 165 gets its {cardOperationId} placeholder replaced
        // before the query is appended.
        String targetURL = setupBaseUrl(165);

        url = Updater.replaceUrlToken(targetURL,
                "{cardOperationId}",
                cardOperationId);

        StringBuilder builder = new StringBuilder();

        builder.append(url);

        synchronized (PARAMETERS_GENERATOR) {
            // Cleared first so that parameters from an earlier instance's URL do not carry over.
            PARAMETERS_GENERATOR.clear();

            addString(PARAMETERS_GENERATOR, "format", format, true);
            addString(PARAMETERS_GENERATOR, "encoding", encoding, true);

            // The '?' is appended only when at least one parameter reached the list.
            if (PARAMETERS_GENERATOR.size() > 0) {
                builder.append('?');

                final String parameterList = XmlHttpClient.ParametersRequestInformation.generateParameterList(PARAMETERS_GENERATOR);

                builder.append(parameterList);
            }
        }

        url = builder.toString();

        Tools.logLine(TAG, "Target URL: " + url);
    }

    private void setupRequest() {
        final byte[] body = null;

        request = new XmlHttpClient.RequestInformation(body, null);
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        // Reset so that a reply without a usable object makes getStatement return null.
        statement = null;

        JSONObject rootObject = this.rootObject;

        if (rootObject != null) {
            JSONObject object = null;

            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                // The wrapper is looked up only when the flag is set; otherwise, or when the
                // wrapper is absent, the root is read.
                object = rootObject.optJSONObject("retrieveCardOperationStatementResponse");
            }

            if (object == null) {
                object = rootObject;
            }

            if (object != null) {
                processResult(object);

                String content = JSONParser.optString(object, "content");

                statement = Tools.sanitizeBase64String(content);
            }
        }
    }

    public String getCardOperationId() {
        return cardOperationId;
    }

    public String getStatement() {
        return statement;
    }

    public String getFormat() {
        return format;
    }

    /**
     * Returns "image/jpeg" for "jpg", "application/pdf" for "pdf", and null for anything else,
     * including null, because equals is called on the constant.
     */
    public static String getMimeType(String format) {
        String mimeType = null;

        if (JPEG_FORMAT.equals(format)) {
            mimeType = "image/jpeg";
        } else if (PDF_FORMAT.equals(format)) {
            mimeType = "application/pdf";
        }

        return mimeType;
    }
}

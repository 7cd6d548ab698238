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

/**
 * Retrieves the card transfer statement.
 */
public class RetrieveCardTransferStatementJsonOperation extends BaseLoggedJsonOperation {

    /**
     * Base 64 encoding identifier.
     */
    public static final String   BASE64_ENCODING       = "base64"; //$NON-NLS-1$

    /**
     * Portable Document Format identifier.
     */
    public static final String   PDF_FORMAT            = "pdf";    //$NON-NLS-1$

    /**
     * JPEG Format identifier.
     */
    public static final String   JPEG_FORMAT           = "jpg";    //$NON-NLS-1$

    private static final String  TAG                   = "RetrieveCardTransferStatementJsonOperation";  //$NON-NLS-1$

    /** Operation id. */
    public static String         OPERATION_ID          = "BBVA.Buzz.RetrieveCardTransferStatementJsonOperation"; //$NON-NLS-1$

    /**
     * Shared by every instance of this class. It may only be touched while holding its own lock,
     * because setupURL clears and refills it on each call.
     */
    private static final XmlHttpClient.ParametersRequestInformation.ParameterList PARAMETERS_GENERATOR = new XmlHttpClient.ParametersRequestInformation.ParameterList();

    /** The card transfer unique identifier. */
    private String               cardTransferId;

    /** The card transfer statement encoded. */
    private String               statement;

    /** The format of the statement. */
    private String               format;

    /** The encoding of the statement. */
    private String               encoding;

    /**
     * Creates a new card transfers retrieve statement operation.
     * 
     * @param toolbox the toolbox.
     * @param cardTransferId card transfer identifier.
     */
    public RetrieveCardTransferStatementJsonOperation(ToolBox toolbox, String cardTransferId) {
        // Defaults to a base64-encoded JPEG statement.
        this(toolbox, cardTransferId, JPEG_FORMAT, BASE64_ENCODING);
    }

    /**
     * Creates a new card transfers retrieve statement operation.
     * 
     * @param toolbox the toolbox.
     * @param cardTransferId card transfer identifier.
     * @param format statement format
     * @param encoding statement encoding
     */
    public RetrieveCardTransferStatementJsonOperation(ToolBox toolbox, String cardTransferId, String format, String encoding) {
        super(toolbox);
        this.cardTransferId = cardTransferId;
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

        // Assigned after super.setup(), so this id wins over any value the parent set.
        notificationToPost = OPERATION_ID;

        setupMethod();

        setupURL();

        setupRequest();
    }

    private void setupMethod() {
        method = 1;
    }

    private void setupURL() {
        String targetURL = setupBaseUrl(166);

        // The path token is filled in before the query string is appended, so the identifier goes
        // into the path, not the parameters.
        url = Updater.replaceUrlToken(targetURL, "{cardTransferId}", cardTransferId); //$NON-NLS-1$

        StringBuilder sb = new StringBuilder();
        sb.append(url);

        // Clear, add and generate must run under one lock. The list is static and still holds the
        // previous caller's entries until cleared, so an unguarded second thread could mix its
        // parameters into this URL.
        synchronized (PARAMETERS_GENERATOR) {
            PARAMETERS_GENERATOR.clear();

            addString(PARAMETERS_GENERATOR, "format", format, true); //$NON-NLS-1$
            addString(PARAMETERS_GENERATOR, "encoding", encoding, true); //$NON-NLS-1$

            // The '?' is written only when at least one parameter was added, so the URL never ends
            // in a bare separator.
            if (PARAMETERS_GENERATOR.size() > 0) {
                sb.append('?');

                final String parameters = XmlHttpClient.ParametersRequestInformation.generateParameterList(PARAMETERS_GENERATOR);
                sb.append(parameters);
            }
        }

        url = sb.toString();

        Tools.logLine(TAG, "Target URL: " + url); //$NON-NLS-1$
    }

    private void setupRequest() {
        request = new XmlHttpClient.RequestInformation(null, null);
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        // Reset first so a response without a usable body never leaves an earlier statement in
        // place.
        statement = null;
        
        if (rootObject != null) {
            JSONObject responseObject = null;
            // With the flag set, the payload is looked for under the named wrapper. If that key is
            // absent, the root object is used, so both response shapes parse.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                responseObject = rootObject.optJSONObject("retrieveCardTransferStatementResponse"); //$NON-NLS-1$
            }

            if (responseObject == null) {
                responseObject = rootObject;
            }

            if (responseObject != null) {
                processResult(responseObject);

                final String content = JSONParser.optString(responseObject, "content"); //$NON-NLS-1$
                statement = Tools.sanitizeBase64String(content);
            }
        }
    }

    /**
     * The card transfer identifier.
     * 
     * @return card transfer identifier
     */
    public String getCardTransferId() {
        return cardTransferId;
    }

    /**
     * The card transfer statement.
     * 
     * @return card transfer statement
     */
    public String getStatement() {
        return statement;
    }

    /**
     * The format of the statement.
     * 
     * @return statement format
     */
    public String getFormat() {
        return format;
    }

    /**
     * Returns the MIME type given a file format
     * 
     * @param format the file format
     * @return string with the mime type to be used.
     */
    public static String getMimeType(String format) {
        String result = null;

        // The constant comes first in equals, so a null format yields null rather than throwing.
        // Any format other than jpg or pdf also yields null.
        if (JPEG_FORMAT.equals(format)) {
            result = "image/jpeg"; //$NON-NLS-1$
        } else if (PDF_FORMAT.equals(format)) {
            result = "application/pdf"; //$NON-NLS-1$
        }

        return result;
    }
}

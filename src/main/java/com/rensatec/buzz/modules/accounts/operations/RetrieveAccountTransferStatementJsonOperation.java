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

public class RetrieveAccountTransferStatementJsonOperation extends BaseLoggedJsonOperation {

    /*** CONSTANTS **/

    private static final String TAG = "RetrieveAccountTransferStatementJsonOperation";


    /*** STATIC MEMBERS **/

    public static String OPERATION_ID = "BBVA.Buzz.RetrieveAccountTransferStatementJsonOperation";

    public static final String JPEG_FORMAT = "jpg";

    public static final String PDF_FORMAT = "pdf";

    public static final String BASE64_ENCODING = "base64";

    /**
     * Shared by all instances. Every use sits inside the synchronized block in setupURL, so
     * concurrent setups cannot clear or mix each other's parameters.
     */
    private static final XmlHttpClient.ParametersRequestInformation.ParameterList PARAMETERS_GENERATOR = new XmlHttpClient.ParametersRequestInformation.ParameterList();


    /*** ATTRIBUTES **/

    private String accountTransferId;

    private String format;

    private String encoding;

    private String statement;


    /*** CRUD METHODS **/

    public RetrieveAccountTransferStatementJsonOperation(final ToolBox toolbox, final String accountTransferId) {
        // Defaults to a JPEG statement encoded in Base64.
        this(toolbox, accountTransferId, JPEG_FORMAT, BASE64_ENCODING);
    }

    public RetrieveAccountTransferStatementJsonOperation(final ToolBox toolbox, final String accountTransferId, final String format, final String encoding) {
        super(toolbox);
        this.accountTransferId = accountTransferId;
        this.format = format;
        this.encoding = encoding;
    }


    /**
     * Returns the name of the process.
     *
     * @return The process name.
     */
    @Override
    public String getProcess() {
        return getString(R.string.direct_debits);
    }


    /**
     * Setup on this operation.
     * In this case we set the URL and the method for the request.
     *
     */
    @Override
    public void setup() {
        // Always call parent first
        super.setup();
        // Notification IDs
        this.notificationToPost = OPERATION_ID;
        // METHOD, URL and REQUEST.
        setupMethod();
        setupURL();
        setupRequest();

    }

    private void setupMethod(){
        this.method = 1;
    }

    private void setupURL(){
        String targetUrl = setupBaseUrl(164);
        // This URL uses an {accountTransferId} token, while the details operation uses
        // {transferId}.
        targetUrl = Updater.replaceUrlToken(targetUrl, "{accountTransferId}", this.accountTransferId);
        StringBuilder buffer = new StringBuilder(targetUrl);
        // Parameters are rebuilt on every setup, format first and then encoding.
        synchronized (PARAMETERS_GENERATOR) {
            // Reset the parameters.
            PARAMETERS_GENERATOR.clear();
            addString(PARAMETERS_GENERATOR, "format", this.format, true);
            addString(PARAMETERS_GENERATOR, "encoding", this.encoding, true);
            // The URL is completed only when there are parameters.
            if (PARAMETERS_GENERATOR.size() > 0) {
                buffer.append('?');
                String parameters = XmlHttpClient.ParametersRequestInformation.generateParameterList(PARAMETERS_GENERATOR);
                buffer.append(parameters);
            }
        }
        this.url = buffer.toString();
        Tools.logLine(TAG, "Target URL: " + this.url);
    }

    private void setupRequest(){
        // Request information without content.
        this.request = new XmlHttpClient.RequestInformation(null, null);
    }

    /**
     * Process the response.
     */
    @Override
    protected void processResponse() throws JSONException {
        // Always call parent first.
        super.processResponse();
        // Process the JSON object.
        this.statement = null;
        if (this.rootObject != null) {
            JSONObject subObject = Constants.USE_OPERATION_ROOT_OBJECT ? this.rootObject.optJSONObject("retrieveAccountTransferStatementResponse") : null;
            if (subObject == null) {
                subObject = this.rootObject;
            }
            // if not enabled, "subObject" still the rootObject.
            if (subObject != null) {

                processResult(subObject);

                // Statement data (in Base64).
                final String content = JSONParser.optString(subObject, "content");
                // Remove unwanted characters from the Base64 string.
                this.statement = Tools.sanitizeBase64String(content);
            }
        }
    }


    /**
     * Obtains the account transfer identifier.
     *
     * @return The account transfer identifier.
     */
    public String getAccountTransferId() {
        return this.accountTransferId;
    }


    /**
     * Obtains the statement in Base64.
     *
     * @return The statement in Base64.
     */
    public String getStatement() {
        return this.statement;
    }


    /**
     * The format used for the statement.
     *
     * @return The format used for the statement.
     */
    public String getFormat() {
        return this.format;
    }


    /**
     * Obtains the MimeType for a particular statement format.
     *
     * @param format    The statement format.
     * @return The MimeType for a particular statement format.
     */
    public static String getMimeType(final String format) {
        // Returns null for any format other than "jpg" or "pdf", null included.
        return (JPEG_FORMAT.equals(format)) ? "image/jpeg" : ((PDF_FORMAT.equals(format)) ? "application/pdf" : null);
    }

}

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

public class RetrieveDirectDebitStatementJsonOperation extends BaseLoggedJsonOperation {
    /**
     * BASE 64 encoding identifier.
     */
    public static final String                                                   BASE64_ENCODING        = "base64";                                                                                //$NON-NLS-1$
    
    /**
     * Portable Document Format identifier.
     */
    public static final String                                                   PDF_FORMAT             = "pdf";                                                                                   //$NON-NLS-1$
    
    /**
     * JPEG Format identifier.
     */
    public static final String                                                   JPEG_FORMAT            = "jpg";                                                                                   //$NON-NLS-1$

    /**
     * Log tag for the target URL line.
     */
    private static final String                                                  TAG                    = "RetrieveDirectDebitStatementJsonOperation";                                             //$NON-NLS-1$
        
    /** Operation id. */
    public static String                                                         OPERATION_ID           = "BBVA.Buzz.RetrieveDirectDebitStatementJsonOperation";                                   //$NON-NLS-1$
    
    /**
     * One static list serves all instances. Every access must hold its lock, since each setupURL
     * call clears it and reuses it.
     */
    private static final XmlHttpClient.ParametersRequestInformation.ParameterList PARAMETERS_GENERATOR  = new XmlHttpClient.ParametersRequestInformation.ParameterList();
    
    /** The direct debit unique identifier. */
    private String                                                               directDebitId;

    /** The direct debit statement encoded. */
    private String                                                               statement;

    /** The format of the direct debit statement. */
    private String format;

    /** The encoding of the statement. */
    private String encoding;
    
    /**
     * Creates a new direct debits retrieve statement operation.
     *
     * @param toolbox       the toolbox.
     * @param directDebitId the direct debit identifier.
     */
    public RetrieveDirectDebitStatementJsonOperation(ToolBox toolbox, String directDebitId) {
        // Defaults to a JPEG statement encoded as base64.
        this(toolbox, directDebitId, JPEG_FORMAT, BASE64_ENCODING);
    }

    /**
     * Creates a new direct debits retrieve statement operation.
     * 
     * @param toolbox       the toolbox.
     * @param directDebitId the direct debit identifier.
     * @param format        the format of the statement.
     * @param encoding      the encoding of the statement.
     */
    public RetrieveDirectDebitStatementJsonOperation(ToolBox toolbox,
            String directDebitId,
            String format,
            String encoding) {
        super(toolbox);
        
        this.directDebitId = directDebitId;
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

        // Assigned after super.setup(), so this operation's id is the one posted regardless of the
        // parent's value.
        notificationToPost = OPERATION_ID;

        setupMethod();

        setupURL();

        setupRequest();
    }

    private void setupMethod() {
        method = 1;
    }
    
    private void setupURL() {
        String targetURL = setupBaseUrl(54);
        
        // The identifier is substituted into the path before the query string is built on top of
        // the result.
        url = Updater.replaceUrlToken(targetURL, "{directDebitId}", directDebitId); //$NON-NLS-1$
        
        StringBuilder sb = new StringBuilder();
        sb.append(url);

        // Clearing, adding and generating must stay inside one synchronized block. Otherwise
        // another operation could clear or add entries between these steps and its parameters
        // would leak into this URL.
        synchronized (PARAMETERS_GENERATOR) {
            PARAMETERS_GENERATOR.clear();
            
            addString(PARAMETERS_GENERATOR, "format", format, true); //$NON-NLS-1$
            addString(PARAMETERS_GENERATOR, "encoding", encoding, true); //$NON-NLS-1$

            // The separator is appended only when the list holds a parameter. With the defaults,
            // it holds format jpg and encoding base64.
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
    
        // Cleared before parsing so a response without a body, or without content, never exposes
        // an earlier statement.
        statement = null;
        
        if (rootObject != null) {
            JSONObject responseObject = null;
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                // With the flag on, the wrapper object is used if present. When it is missing, the
                // root object itself is treated as the payload.
                responseObject = rootObject.optJSONObject("retrieveDirectDebitStatementResponse"); //$NON-NLS-1$
            }

            if (responseObject == null) {
                responseObject = rootObject;
            }

            if (responseObject != null) {
                // The result is processed before the content is read.
                processResult(responseObject);

                final String content = JSONParser.optString(responseObject, "content"); //$NON-NLS-1$
                statement = Tools.sanitizeBase64String(content);
            }
        }
    }

    /**
     * The direct debit identifier.
     * 
     * @return the direct debit identifier
     */
    public String getReceiptId() {
        return directDebitId;
    }
    
    /**
     * The direct debit statement.
     * 
     * @return the receipt statement
     */
    public String getStatement() {
        return statement;
    }
    
    /**
     * The format of the direct debit statement.
     * 
     * @return the receipt format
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
        
        // Calling equals on the constant keeps a null format from throwing. Unknown formats and
        // null both return null, so callers must handle a null MIME type.
        if (JPEG_FORMAT.equals(format)) {
            result = "image/jpeg"; //$NON-NLS-1$
        } else if (PDF_FORMAT.equals(format)) {
            result = "application/pdf"; //$NON-NLS-1$
        }
        
        return result;
    }
}

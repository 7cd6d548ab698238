/*
 * Fetches the details of one direct debit by its identifier and turns the JSON reply into a
 * DirectDebit. setup() must run first: it substitutes the identifier into the base URL and
 * prepares a request with no body information. processResponse() then unwraps an optional wrapper
 * object, hands it to processResult() and builds the DirectDebit, which getReceipt() exposes. The
 * same identifier is used for the URL and for the model, so the result always carries the id it
 * was requested with.
 */
package com.rensatec.buzz.modules.accounts.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.DirectDebit;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveDirectDebitJsonOperation extends BaseLoggedJsonOperation {
    private static final String TAG = "RetrieveDirectDebitJsonOperation";  //$NON-NLS-1$

    public static String OPERATION_ID = "BBVA.Buzz.RetrieveDirectDebitJsonOperation"; //$NON-NLS-1$

    /** The direct debit unique identifier. */
    private String              directDebitId;

    /** The direct debit details. */
    private DirectDebit         directDebit;

    /**
     * The receiptId argument is stored as directDebitId; it is used both for the URL token and as
     * the id of the built DirectDebit.
     */
    public RetrieveDirectDebitJsonOperation(ToolBox toolbox, String receiptId) {
        super(toolbox);
        this.directDebitId = receiptId;
    }

    @Override
    public String getProcess() {
        return getString(R.string.direct_debits);
    }

    /**
     * The steps run after super.setup(), so the values this class gives to notificationToPost,
     * method, url and request are set after whatever the base setup assigns.
     */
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
        // The base URL comes from setupBaseUrl(53), and its {directDebitId} token is replaced with
        // the stored identifier.
        String targetURL = setupBaseUrl(53);
        
        url = Updater.replaceUrlToken(targetURL, "{directDebitId}", directDebitId); //$NON-NLS-1$
        
        Tools.logLine(TAG, "Target URL: " + url); //$NON-NLS-1$
    }
    
    private void setupRequest() {
        // Both arguments are null, so no body information is attached to the request.
        request = new XmlHttpClient.RequestInformation(null, null);
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();
        
        // Cleared first, so a reply without a usable root object leaves getReceipt() returning
        // null instead of an earlier result.
        directDebit = null;

        if (rootObject != null) {
            JSONObject responseObject = null;
            // When the flag is on, the wrapper object is preferred; if it is missing, or the flag
            // is off, the root object itself is parsed.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                responseObject = rootObject.optJSONObject("retrieveDirectDebitResponse"); //$NON-NLS-1$
            }
            
            if (responseObject == null) {
                responseObject = rootObject;
            }

            if (responseObject != null) {
                // processResult() is given the same object before the direct debit fields are read
                // from it.
                processResult(responseObject);

                directDebit = receiptFromJSON(responseObject);
            }
        }
    }

    /**
     * Creates a direct debit from a JSON object.
     *
     * @param receipObject the JSON object
     * @return the direct debit
     */
    private DirectDebit receiptFromJSON(JSONObject receipObject) {
        DirectDebit result = null;
        
        if (receipObject != null) {
            // The id comes from the operation, not from the JSON; the two flags default to false
            // when absent, and the other fields use the JSONParser defaults.
            result = new DirectDebit(directDebitId,
                    JSONParser.optString(receipObject, "issuingInstitution"), //$NON-NLS-1$
                    JSONParser.optDate(receipObject, "billDate"), //$NON-NLS-1$
                    JSONParser.optDate(receipObject, "valueDate"), //$NON-NLS-1$
                    JSONParser.optString(receipObject, "currency"), //$NON-NLS-1$
                    JSONParser.optDouble(receipObject, "amount"), //$NON-NLS-1$
                    JSONParser.optString(receipObject, "statusCode"), //$NON-NLS-1$
                    JSONParser.optString(receipObject, "statusDescription"), //$NON-NLS-1$
                    JSONParser.optBoolean(receipObject, "isReturnable", false), //$NON-NLS-1$
                    JSONParser.optDate(receipObject, "maxReturnDate"), //$NON-NLS-1$
                    JSONParser.optBoolean(receipObject, "hasStatement", false)); //$NON-NLS-1$
        }
        
        return result;
    }


    /**
     * The direct debit id retrieved.
     * 
     * @return the direct debit id
     */
    public String getReceiptId() {
        return directDebitId;
    }

    /**
     * The direct debit details.
     * 
     * @return the direct debit details
     */
    public DirectDebit getReceipt() {
        return directDebit;
    }

}

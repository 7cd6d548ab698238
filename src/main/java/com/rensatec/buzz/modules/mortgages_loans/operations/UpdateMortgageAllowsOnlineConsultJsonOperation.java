/*
 * Builds a request that sets whether one mortgage, picked by its id, allows online consultation,
 * and passes the reply to the shared result handling. setup fills in the notification name, method
 * code, URL and JSON body, in that order. The response is taken from an optional wrapper object
 * before it is processed.
 */
package com.rensatec.buzz.modules.mortgages_loans.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.cybenor.blocks.xhclient.JsonHttpOperation;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMortgageAllowsOnlineConsultJsonOperation
        extends BaseLoggedJsonOperation {
    
    private static final String TAG = "UpdateMortgageAllowsOnlineConsultJsonOperation";
    
    /**
     * This value is posted as the notification name when the operation completes, so listeners
     * compare against it to pick out this response.
     */
    public static String OPERATION_ID = "BBVA.Buzz.UpdateMortgageAllowsOnlineConsultJsonOperation";
    
    private String mortgageId;
    private boolean allowsOnlineConsult;
    
    public UpdateMortgageAllowsOnlineConsultJsonOperation(
            ToolBox toolbox, String mortgageId, boolean allowsOnlineConsult) {
        super(toolbox);
        this.mortgageId = mortgageId;
        this.allowsOnlineConsult = allowsOnlineConsult;
    }

    @Override
    public String getProcess() {
        return getString(R.string.mortgages);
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
        method = 3;
    }
    
    private void setupURL() {
        String targetURL = setupBaseUrl(34);
        // Puts the mortgage id into the {mortgageId} placeholder of the base URL for this service.
        url = Updater.replaceUrlToken(targetURL, "{mortgageId}", mortgageId);
        Tools.logLine(TAG, "Target URL: " + url);
    }
    
    private void setupRequest() {
        try {
            JSONObject rootObject = new JSONObject();
            JSONObject requestObject;
            
            // When the root-object flag is set, the field goes inside a named wrapper object.
            // Otherwise it sits in the root itself, so one body builder serves both layouts.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                requestObject = new JSONObject();
                rootObject.put("updateMortgageAllowsOnlineConsultRequest", requestObject);
            } else {
                requestObject = rootObject;
            }
            
            putBoolean(requestObject, "allowsOnlineConsult", allowsOnlineConsult, true);
            
            String content = JsonHttpOperation.JsonRequestInformation.generateBody(rootObject);
            request = new JsonHttpOperation.JsonRequestInformation(content);
        } catch (JSONException e) {
            Tools.logThrowable(TAG, e);
        }
    }
    
    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();
        if (rootObject != null) {
            JSONObject responseObject = null;
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                responseObject = rootObject.optJSONObject("updateMortgageAllowsOnlineConsultResponse");
            }
            // Falls back to the root when no wrapper was found or wrapping is off, so
            // responseObject is never null past this point.
            if (responseObject == null) {
                responseObject = rootObject;
            }
            if (responseObject != null) {
                processResult(responseObject);
            }
        }
    }
}

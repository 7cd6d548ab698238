/*
 * Fetches one company's asset breakdown for a given company id and turns the JSON reply into a
 * CompanyAssetSummary. setup() runs the inherited setup first, then sets the notification id, the
 * method code, a URL with the company id filled in, and an empty request. Later, processResponse()
 * reads the parsed rootObject and stores the summary, which callers read through
 * getAssetsSummary().
 */
package com.rensatec.buzz.modules.savings_investments.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.CompanyAssetSummary;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import javax.annotation.CheckForNull;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveCompanyAssetsSummaryJsonOperation extends BaseLoggedJsonOperation {
    private static final String TAG = "RetrieveAssetsSummaryJsonOperation";

    /**
     * Assigned to notificationToPost in setup(); it is public and non-final, so other code can
     * reassign it before setup runs.
     */
    public static String OPERATION_ID = "BBVA.Buzz." + TAG;

    private String companyId;
    private CompanyAssetSummary companyAssetSummary;

    public RetrieveCompanyAssetsSummaryJsonOperation(ToolBox toolbox,
                                                     String companyId) {
        super(toolbox);
        this.companyId = companyId;
    }

    @Override
    public String getProcess() {
        return getString(R.string.savings_and_investments);
    }

    @Override
    public void setup() {
        // super.setup() runs first, so the assignments that follow replace anything it put in
        // notificationToPost, method, url or request.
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
        // The URL template comes from setupBaseUrl(135); its {companyId} token is then filled with
        // the id given to the constructor.
        String targetURL = setupBaseUrl(135);
        url = Updater.replaceUrlToken(targetURL, "{companyId}", companyId);
        Tools.logLine(TAG, "Target URL: " + url);
    }

    private void setupRequest() {
        request = new XmlHttpClient.RequestInformation(null, null);
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();
        if(rootObject != null) {
            JSONObject contentRoot = null;
            // With the flag on, the fields are looked for inside a retrieveCompanyAssetsResponse
            // wrapper, and optJSONObject gives null if that key is absent or is not an object,
            // which triggers the fallback below.
            if(Constants.USE_OPERATION_ROOT_OBJECT) {
                contentRoot = rootObject.optJSONObject("retrieveCompanyAssetsResponse");
            }
            // With the flag off, or with no usable wrapper, the fields are read straight from the
            // root object.
            if(contentRoot == null) {
                contentRoot = rootObject;
            }
            if(contentRoot != null) {
                // The unwrapped body goes to the inherited processResult before any field is read.
                processResult(contentRoot);
                // Twelve values are read, a total and a percentage for each of six groups, in the
                // order the constructor takes them, so reordering these lines would swap fields.
                companyAssetSummary = new CompanyAssetSummary(
                        JSONParser.optDouble(contentRoot, "fixedIncomeInvestmentsTotal"),
                        JSONParser.optDouble(contentRoot, "fixedIncomeInvestmentsPercentage"),
                        JSONParser.optDouble(contentRoot, "variableIncomeInvestmentsTotal"),
                        JSONParser.optDouble(contentRoot, "variableIncomeInvestmentsPercentage"),
                        JSONParser.optDouble(contentRoot, "alternativeInvestmentsTotal"),
                        JSONParser.optDouble(contentRoot, "alternativeInvestmentsPercentage"),
                        JSONParser.optDouble(contentRoot, "cashAssetsTotal"),
                        JSONParser.optDouble(contentRoot, "cashAssetsPercentage"),
                        JSONParser.optDouble(contentRoot, "remainderAssetsTotal"),
                        JSONParser.optDouble(contentRoot, "remainderAssetsPercentage"),
                        JSONParser.optDouble(contentRoot, "wealthAssetsTotal"),
                        JSONParser.optDouble(contentRoot, "wealthAssetsPercentage"));
            }
        }
    }

    /**
     * Null until a response with a root object has been processed.
     */
    @CheckForNull
    public CompanyAssetSummary getAssetsSummary() {
        return companyAssetSummary;
    }
}

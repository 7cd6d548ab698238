/*
 * Fetches the equity holdings of one company and parses the reply's assets array into a
 * CompanyAssetsList of CompanyVariableIncomeAsset entries. setup() runs the inherited setup, then
 * sets the notification id, the method code, a company-specific URL and an empty request.
 * processResponse() unwraps the body, passes it to processResult, and fills the list through
 * assetListFromJSON. Callers read the result with getAssetsList(), which is null until an assets
 * array has been parsed.
 */
package com.rensatec.buzz.modules.savings_investments.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.CompanyAsset;
import com.rensatec.buzz.model.CompanyAssetsList;
import com.rensatec.buzz.model.CompanyVariableIncomeAsset;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import javax.annotation.CheckForNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveCompanyVariableIncomeAssetsJsonOperation extends BaseLoggedJsonOperation {
    private static final String TAG = "RetrieveCompanyVariableIncomeAssetsJsonOperation";

    public static String OPERATION_ID = "BBVA.Buzz." + TAG;

    private String companyId;
    /**
     * Null if no assets array was found, and empty if the array had no elements.
     */
    private CompanyAssetsList assetList;

    public RetrieveCompanyVariableIncomeAssetsJsonOperation(ToolBox toolbox, String companyId) {
        super(toolbox);
        this.companyId = companyId;
    }

    @Override
    public String getProcess() {
        return getString(R.string.savings_and_investments);
    }

    @Override
    public void setup() {
        // Calling the inherited setup first lets the four assignments below replace any values it
        // set in those fields.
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
        // The template from setupBaseUrl(132) gets its {companyId} token replaced with this
        // operation's company id.
        String targetURL = setupBaseUrl(132);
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
            if(Constants.USE_OPERATION_ROOT_OBJECT) {
                // This uses the same wrapper key as the cash and fixed-income operations, with a
                // fallback to the bare root when the wrapper is missing or the flag is off.
                contentRoot = rootObject.optJSONObject("retrieveCompanyAssetsResponse");
            }
            if(contentRoot == null) {
                contentRoot = rootObject;
            }
            if(contentRoot != null) {
                processResult(contentRoot);

                // A missing or non-array assets value becomes null here, and a null assetList
                // after that.
                JSONArray jsonAssets = contentRoot.optJSONArray("assets");
                assetList = assetListFromJSON(jsonAssets);
            }
        }
    }

    /**
     * Returns null for a null array; otherwise it returns one CompanyVariableIncomeAsset per
     * element that is a JSON object, skipping other entries, so an array of four entries with one
     * null entry gives three assets.
     */
    private CompanyAssetsList assetListFromJSON(JSONArray jsonArray) {
        CompanyAssetsList result;

        if(jsonArray != null) {
            result = new CompanyAssetsList();
            int size = jsonArray.length();
            for(int i = 0; i < size; i++) {
                JSONObject assetJSON = jsonArray.optJSONObject(i);
                if(assetJSON != null) {
                    // The values are positional and must follow the CompanyVariableIncomeAsset
                    // constructor: position is read as an integer and positionType as a string,
                    // and the four area distributions run Europe, Spain, USA, Asia.
                    CompanyVariableIncomeAsset asset = new CompanyVariableIncomeAsset(
                            JSONParser.optString(assetJSON, "name"),
                            CompanyAsset.companyTypeForCompanyType(JSONParser.optString(assetJSON, "type")),
                            JSONParser.optInteger(assetJSON, "position"),
                            JSONParser.optString(assetJSON, "positionType"),
                            JSONParser.optDouble(assetJSON, "originalEquity"),
                            JSONParser.optDouble(assetJSON, "currentEquity"),
                            JSONParser.optDouble(assetJSON, "totalEquity"),
                            JSONParser.optDouble(assetJSON, "gainLost"),
                            JSONParser.optDouble(assetJSON, "europeAreaDistribution"),
                            JSONParser.optDouble(assetJSON, "spainAreaDistribution"),
                            JSONParser.optDouble(assetJSON, "usaAreaDistribution"),
                            JSONParser.optDouble(assetJSON, "asiaAreaDistribution"),
                            JSONParser.optDouble(assetJSON, "weight"),
                            JSONParser.optString(assetJSON, "RIC"),
                            JSONParser.optString(assetJSON, "ISIN"),
                            JSONParser.optString(assetJSON, "sector"),
                            JSONParser.optString(assetJSON, "zone"),
                            JSONParser.optString(assetJSON, "currency"),
                            JSONParser.optBoolean(assetJSON, "total")
                    );
                    result.addAsset(asset);
                }
            }
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Returns the list from the latest processed response, or null.
     */
    @CheckForNull
    public CompanyAssetsList getAssetsList() {
        return assetList;
    }
}

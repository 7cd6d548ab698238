/*
 * Fetches the fixed-income holdings of one company and parses the reply's assets array into a
 * CompanyAssetsList of CompanyFixedIncomeAsset entries. setup() runs the inherited setup first,
 * then sets the notification id, the method code, the URL for this company and an empty request.
 * processResponse() unwraps the body, passes it to processResult, and builds the list with
 * assetListFromJSON. getAssetsList() then returns that list, which is null until an assets array
 * has been parsed.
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
import com.rensatec.buzz.model.CompanyFixedIncomeAsset;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import javax.annotation.CheckForNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveCompanyFixedIncomeAssetsJsonOperation extends BaseLoggedJsonOperation {
    private static final String TAG = "RetrieveCompanyFixedIncomeAssetsJsonOperation";

    public static String OPERATION_ID = "BBVA.Buzz." + TAG;

    private String companyId;
    /**
     * Null when the reply carried no assets array, and an empty list when the array was empty.
     */
    private CompanyAssetsList assetList;

    public RetrieveCompanyFixedIncomeAssetsJsonOperation(ToolBox toolbox, String companyId) {
        super(toolbox);
        this.companyId = companyId;
    }

    @Override
    public String getProcess() {
        return getString(R.string.savings_and_investments);
    }

    @Override
    public void setup() {
        // The inherited setup runs before the assignments below, so their values replace whatever
        // it set in those fields.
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
        // The template from setupBaseUrl(133) has its {companyId} token replaced with the company
        // id passed to the constructor.
        String targetURL = setupBaseUrl(133);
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
                // This looks up the shared retrieveCompanyAssetsResponse wrapper, and the next
                // check falls back to the bare root when the wrapper is missing, is not an object,
                // or the flag is off.
                contentRoot = rootObject.optJSONObject("retrieveCompanyAssetsResponse");
            }
            if(contentRoot == null) {
                contentRoot = rootObject;
            }
            if(contentRoot != null) {
                processResult(contentRoot);

                // Null here, whether from a missing key or a non-array value, ends up as a null
                // assetList.
                JSONArray jsonAssets = contentRoot.optJSONArray("assets");
                assetList = assetListFromJSON(jsonAssets);
            }
        }
    }

    /**
     * Returns null for a null array; otherwise it returns one CompanyFixedIncomeAsset for each
     * element that is a JSON object, dropping other elements, so for example [{...}, 5, {...}]
     * produces two assets.
     */
    private CompanyAssetsList assetListFromJSON(JSONArray jsonArray) {
        CompanyAssetsList result;

        if(jsonArray != null) {
            result = new CompanyAssetsList();
            int size = jsonArray.length();
            for(int i = 0; i < size; i++) {
                JSONObject assetJSON = jsonArray.optJSONObject(i);
                if(assetJSON != null) {
                    // The values are positional and must match the CompanyFixedIncomeAsset
                    // constructor; rating is read as a string and gainLost as a number, in place
                    // of the cash operation's cashWeight.
                    CompanyFixedIncomeAsset asset = new CompanyFixedIncomeAsset(
                            JSONParser.optString(assetJSON, "name"),
                            CompanyAsset.companyTypeForCompanyType(JSONParser.optString(assetJSON, "type")),
                            JSONParser.optDouble(assetJSON, "originalEquity"),
                            JSONParser.optDouble(assetJSON, "currentEquity"),
                            JSONParser.optString(assetJSON, "currency"),
                            JSONParser.optDouble(assetJSON, "tir"),
                            JSONParser.optDouble(assetJSON, "duration"),
                            JSONParser.optDouble(assetJSON, "period"),
                            JSONParser.optString(assetJSON, "rating"),
                            JSONParser.optDouble(assetJSON, "gainLost"),
                            JSONParser.optDouble(assetJSON, "weight"),
                            JSONParser.optString(assetJSON, "RIC"),
                            JSONParser.optString(assetJSON, "ISIN"),
                            JSONParser.optString(assetJSON, "sector"),
                            JSONParser.optString(assetJSON, "zone"),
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

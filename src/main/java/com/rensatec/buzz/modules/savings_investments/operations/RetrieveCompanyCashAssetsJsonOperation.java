/*
 * Fetches the cash-asset positions of one company and parses the reply's assets array into a
 * CompanyAssetsList of CompanyCashAsset entries. setup() runs the inherited setup first, then
 * prepares the notification id, the method code, a company-specific URL and an empty request.
 * processResponse() unwraps the body, hands it to processResult, and then builds the list through
 * assetListFromJSON. getAssetsList() exposes the list, which stays null until a response carrying
 * an assets array has been parsed.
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
import com.rensatec.buzz.model.CompanyCashAsset;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import javax.annotation.CheckForNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveCompanyCashAssetsJsonOperation extends BaseLoggedJsonOperation {
    private static final String TAG = "RetrieveCompanyCashAssetsJsonOperation";

    public static String OPERATION_ID = "BBVA.Buzz." + TAG;

    private String companyId;
    /**
     * Null if the reply had no assets array, while an empty array gives an empty list instead.
     */
    private CompanyAssetsList assetList;

    public RetrieveCompanyCashAssetsJsonOperation(ToolBox toolbox, String companyId) {
        super(toolbox);
        this.companyId = companyId;
    }

    @Override
    public String getProcess() {
        return getString(R.string.savings_and_investments);
    }

    @Override
    public void setup() {
        // Running the inherited setup first means the four assignments after it are the ones that
        // stay in place.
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
        // The template from setupBaseUrl(134) has its {companyId} token replaced with this
        // operation's company id.
        String targetURL = setupBaseUrl(134);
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
                // This uses the same wrapper key as the other asset operations, and the code falls
                // back to the root when the key is missing or the flag is off.
                contentRoot = rootObject.optJSONObject("retrieveCompanyAssetsResponse");
            }
            if(contentRoot == null) {
                contentRoot = rootObject;
            }
            if(contentRoot != null) {
                processResult(contentRoot);

                // optJSONArray gives null when assets is missing or is not an array, and
                // assetListFromJSON turns that null into a null list.
                JSONArray jsonAssets = contentRoot.optJSONArray("assets");
                assetList = assetListFromJSON(jsonAssets);
            }
        }
    }

    /**
     * Returns null for a null array; otherwise it returns a list with one CompanyCashAsset per
     * element that is a JSON object, skipping other elements, so an array of three items whose
     * second is a plain string gives a list of two.
     */
    private CompanyAssetsList assetListFromJSON(JSONArray jsonArray) {
        CompanyAssetsList result;

        if(jsonArray != null) {
            result = new CompanyAssetsList();
            int size = jsonArray.length();
            for(int i = 0; i < size; i++) {
                JSONObject assetJSON = jsonArray.optJSONObject(i);
                if(assetJSON != null) {
                    // The arguments follow the CompanyCashAsset constructor's order, and the type
                    // string is mapped through CompanyAsset.companyTypeForCompanyType before it is
                    // passed in.
                    CompanyCashAsset asset = new CompanyCashAsset(
                            JSONParser.optString(assetJSON, "name"),
                            CompanyAsset.companyTypeForCompanyType(JSONParser.optString(assetJSON, "type")),
                            JSONParser.optDouble(assetJSON, "originalEquity"),
                            JSONParser.optDouble(assetJSON, "currentEquity"),
                            JSONParser.optString(assetJSON, "currency"),
                            JSONParser.optDouble(assetJSON, "tir"),
                            JSONParser.optDouble(assetJSON, "duration"),
                            JSONParser.optDouble(assetJSON, "period"),
                            JSONParser.optDouble(assetJSON, "cashWeight"),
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
     * Returns the list from the last processed response, or null if none was built.
     */
    @CheckForNull
    public CompanyAssetsList getAssetsList() {
        return assetList;
    }
}

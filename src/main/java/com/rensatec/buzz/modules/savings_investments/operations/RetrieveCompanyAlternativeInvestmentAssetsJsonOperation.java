/*
 * Fetches the alternative investment assets of one company with a GET whose URL carries the
 * company id, and turns the assets array of the reply into a CompanyAssetsList. setup() runs the
 * inherited setup, then sets the notification name, method, URL and an empty request in that
 * order. processResponse() unwraps the optional retrieveCompanyAssetsResponse root, passes it to
 * processResult and has assetListFromJSON map each asset object into a
 * CompanyAlternativeInvestmentAsset.
 */
package com.rensatec.buzz.modules.savings_investments.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.CompanyAlternativeInvestmentAsset;
import com.rensatec.buzz.model.CompanyAsset;
import com.rensatec.buzz.model.CompanyAssetsList;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import javax.annotation.CheckForNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveCompanyAlternativeInvestmentAssetsJsonOperation extends BaseLoggedJsonOperation {
    private static final String TAG = "RetrieveCompanyAlternativeInvestmentAssetsJsonOperation";

    public static String OPERATION_ID = "BBVA.Buzz." + TAG;

    private String companyId;
    /**
     * Written only when a reply has a root object; processResponse() does not reset it beforehand,
     * so otherwise it keeps any earlier value.
     */
    private CompanyAssetsList assetList;

    public RetrieveCompanyAlternativeInvestmentAssetsJsonOperation(ToolBox toolBox, String companyId) {
        super(toolBox);
        this.companyId = companyId;
    }

    @Override
    public String getProcess() {
        return getString(R.string.savings_and_investments);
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
        // GET
        method = 1;
    }

    private void setupURL() {
        String urlUnformatted = setupBaseUrl(131);
        // Only the {companyId} token is filled and no query parameters are added.
        url = Updater.replaceUrlToken(urlUnformatted, "{companyId}", companyId);

        Tools.logLine(TAG, "Target URL: " + url);
    }

    private void setupRequest() {
        request = new XmlHttpClient.RequestInformation(null, null);
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        if (rootObject != null) {
            JSONObject jResponse = null;
            if (Constants.USE_OPERATION_ROOT_OBJECT)
                jResponse = rootObject.optJSONObject("retrieveCompanyAssetsResponse");
            // Falls back to the whole root when the flag is off or the wrapper key is missing, so
            // both reply shapes are parsed.
            if (jResponse == null)
                jResponse = rootObject;

            if (jResponse != null) {
                processResult(jResponse);
                JSONArray jAssets = jResponse.optJSONArray("assets");
                assetList = assetListFromJSON(jAssets);
            }
        }
    }

    private CompanyAssetsList assetListFromJSON(JSONArray jAssets) {
        // Null when the assets array is absent; an empty array gives an empty list, and entries
        // that are not objects are skipped, so the list can hold fewer assets than the array
        // length.
        CompanyAssetsList assetsList = null;

        if (jAssets != null) {
            assetsList = new CompanyAssetsList();

            int count = jAssets.length();
            for (int i = 0; i < count; i++) {
                JSONObject jAsset = jAssets.optJSONObject(i);
                if (jAsset != null) {
                    // Arguments are positional, so their order must match the constructor; type is
                    // mapped through CompanyAsset.companyTypeForCompanyType, position is read as
                    // an integer, and the RIC and ISIN keys are read in upper case.
                    CompanyAlternativeInvestmentAsset companyAlternativeInvestmentInvestmentAsset = new CompanyAlternativeInvestmentAsset(
                            JSONParser.optString(jAsset, "name"),
                            CompanyAsset.companyTypeForCompanyType(JSONParser.optString(jAsset, "type")),
                            JSONParser.optString(jAsset, "currency"),
                            JSONParser.optInteger(jAsset, "position"),
                            JSONParser.optString(jAsset, "positionType"),
                            JSONParser.optDouble(jAsset, "originalEquity"),
                            JSONParser.optDouble(jAsset, "currentEquity"),
                            JSONParser.optDouble(jAsset, "gainLost"),
                            JSONParser.optDouble(jAsset, "alternativeInvestmentWeight"),
                            JSONParser.optDouble(jAsset, "weight"),
                            JSONParser.optString(jAsset, "RIC"),
                            JSONParser.optString(jAsset, "ISIN"),
                            JSONParser.optString(jAsset, "sector"),
                            JSONParser.optString(jAsset, "zone"),
                            JSONParser.optBoolean(jAsset, "total"));
                    assetsList.addAsset(companyAlternativeInvestmentInvestmentAsset);
                }
            }
        }

        return assetsList;
    }

    /**
     * Null before any reply has been parsed or when the reply had no assets array.
     */
    @CheckForNull
    public CompanyAssetsList getAssetsList() {
        return assetList;
    }
}

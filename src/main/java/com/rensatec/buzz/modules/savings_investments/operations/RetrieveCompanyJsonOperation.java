/*
 * Fetches the detail record of one company and parses it into a Company.CompanyDetails. It extends
 * RetrieveProductJsonOperation and reuses that class's getProductCommissions to read the
 * commissions array, while parsing transaction permissions and profitability figures itself.
 * setup() runs the inherited setup first, then fills in the notification id, the method code, the
 * company URL and an empty request. processResponse() clears any earlier details, unwraps the body
 * and builds new details, which getCompanyDetails() returns.
 */
package com.rensatec.buzz.modules.savings_investments.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.Company;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.modules.dashboard.operations.RetrieveProductJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveCompanyJsonOperation extends RetrieveProductJsonOperation {
    private static final String TAG = "RetrieveCompanyJsonOperation";

    public static String OPERATION_ID = "BBVA.Buzz." + TAG;

    private String companyId;
    /**
     * Reset to null at the start of every processResponse call, so it never holds details left
     * over from an earlier response.
     */
    private Company.CompanyDetails details;

    public RetrieveCompanyJsonOperation(ToolBox toolbox, String companyId) {
        super(toolbox);
        this.companyId = companyId;
    }

    @Override
    public String getProcess() {
        return getString(R.string.savings_and_investments);
    }

    @Override
    public void setup() {
        // The parent's setup runs first, so the notification id, method, URL and request set below
        // are the ones that remain.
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
        // The template from setupBaseUrl(129) has its {companyId} token filled with the id this
        // operation was built with.
        String targetURL = setupBaseUrl(129);
        url = Updater.replaceUrlToken(targetURL, "{companyId}", companyId);
        Tools.logLine(TAG, "Target URL: " + url);
    }

    private void setupRequest() {
        request = new XmlHttpClient.RequestInformation(null, null);
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        // Cleared before parsing, so a reply without a root object leaves null rather than stale
        // details.
        details = null;
        if(rootObject != null) {
            JSONObject contentRoot = null;
            if(Constants.USE_OPERATION_ROOT_OBJECT) {
                // Company details are looked up under retrieveCompanyResponse, unlike the asset
                // operations, and the code falls back to the bare root when that key is absent.
                contentRoot = rootObject.optJSONObject("retrieveCompanyResponse");
            }
            if(contentRoot == null) {
                contentRoot = rootObject;
            }
            if(contentRoot != null) {
                processResult(contentRoot);
                details = detailsFromJSON(contentRoot);
            }
        }
    }

    /**
     * Returns null only for a null argument; otherwise it always builds details, leaving the
     * nested transactions and profitability parts null when their keys are absent or are not
     * objects.
     */
    private Company.CompanyDetails detailsFromJSON(JSONObject jsonObject) {
        Company.CompanyDetails result;
        if(jsonObject != null) {
            Company.CompanyTransactionsCapabilities transactionsCapabilities = null;
            JSONObject jsonTransactionsCapabilities = jsonObject.optJSONObject("transactions");
            if(jsonTransactionsCapabilities != null) {
                // Each permission defaults to false when its key is missing, so a transactions
                // object holding only allowsConsult true yields consult allowed, while operate and
                // detail consult are denied.
                transactionsCapabilities = new Company.CompanyTransactionsCapabilities(
                    JSONParser.optBoolean(jsonTransactionsCapabilities, "allowsConsult", false),
                    JSONParser.optBoolean(jsonTransactionsCapabilities, "allowsOperate", false),
                    JSONParser.optBoolean(jsonTransactionsCapabilities, "allowsDetailConsult", false)
                );
            }

            Company.CompanyProfitability profitability = null;
            JSONObject jsonProfitability = jsonObject.optJSONObject("profitability");
            if(jsonProfitability != null) {
                // Nine return figures are read in the order the CompanyProfitability constructor
                // expects them.
                profitability = new Company.CompanyProfitability(
                    JSONParser.optDouble(jsonProfitability, "currentMonth"),
                    JSONParser.optDouble(jsonProfitability, "lastMonth"),
                    JSONParser.optDouble(jsonProfitability, "ytd"),
                    JSONParser.optDouble(jsonProfitability, "lastYear"),
                    JSONParser.optDouble(jsonProfitability, "yearVolatility"),
                    JSONParser.optDouble(jsonProfitability, "cumulativeCurrentYear"),
                    JSONParser.optDouble(jsonProfitability, "cumulativeLastThreeYears"),
                    JSONParser.optDouble(jsonProfitability, "cumulativeLastFiveYears"),
                    JSONParser.optDouble(jsonProfitability, "fromTheStart")
                );
            }

            // The lookup key is spelled comissions and must match the reply's key exactly, and the
            // array is handed to the inherited getProductCommissions.
            ArrayList<Product.ProductCommissions> comissionList =
                    getProductCommissions(jsonObject.optJSONArray("comissions"));

            // These are positional arguments: shares is read as an integer and valuationDate
            // through optDate, the thirteenth argument is passed as null, and profitability,
            // commissions and transaction capabilities close the list.
            result = new Company.CompanyDetails(
                    JSONParser.optString(jsonObject, "name"),
                    JSONParser.optDate(jsonObject, "valuationDate"),
                    JSONParser.optString(jsonObject, "isin"),
                    JSONParser.optString(jsonObject, "cif"),
                    JSONParser.optString(jsonObject, "currency"),
                    JSONParser.optDouble(jsonObject, "equity"),
                    JSONParser.optInteger(jsonObject, "shares"),
                    JSONParser.optDouble(jsonObject, "netAssetValue"),
                    JSONParser.optString(jsonObject, "manager"),
                    JSONParser.optString(jsonObject, "managerAddress"),
                    JSONParser.optString(jsonObject, "managerEmail"),
                    profitability,
                    null,
                    comissionList,
                    transactionsCapabilities
            );
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Returns null before any response is processed, and also when the last response had no root
     * object.
     */
    public Company.CompanyDetails getCompanyDetails() {
        return details;
    }
}

/*
 * Fetches the activity of one company within an optional date range using a GET, and turns the
 * operations array of the reply into a CompanyActivityList. setup() runs the inherited setup, then
 * sets the notification name, method, URL and an empty request. setupURL() fills the {companyId}
 * token and appends a query string built on a static parameter list shared by every instance,
 * which is why that list is cleared and filled only while holding its lock. processResponse()
 * resets the result, unwraps the optional response root, passes it to processResult and maps each
 * operation object to a CompanyActivity.
 */
package com.rensatec.buzz.modules.savings_investments.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.CompanyActivity;
import com.rensatec.buzz.model.CompanyActivityList;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveCompanyActivityJsonOperation extends BaseLoggedJsonOperation {
    private static final String TAG = "RetrieveCompanyActivityJsonOperation";

    public static String OPERATION_ID = "BBVA.Buzz." + TAG;

    // shared parameter list, only used while synchronized on it
    private static final XmlHttpClient.ParametersRequestInformation.ParameterList PARAMETERS_GENERATOR = new XmlHttpClient.ParametersRequestInformation.ParameterList();

    private String companyId;
    /**
     * Both dates are handed to addDate as query parameters rather than placed in the path.
     */
    private Date fromDate;
    private Date toDate;

    /**
     * Null until a reply with an operations array has been parsed.
     */
    private CompanyActivityList activities;

    public RetrieveCompanyActivityJsonOperation(ToolBox toolBox, String companyId, Date from, Date to) {
        super(toolBox);
        this.companyId = companyId;
        fromDate = from;
        toDate = to;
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
        String urlUnformatted = setupBaseUrl(130);

        urlUnformatted = Updater.replaceUrlToken(urlUnformatted, "{companyId}", companyId);

        StringBuilder urlBuilder = new StringBuilder(urlUnformatted);
        // The lock covers the clear, both adds and the string generation, so another instance
        // running setupURL on a second thread can neither mix its dates into this URL nor clear
        // them midway.
        synchronized (PARAMETERS_GENERATOR) {
            // Cleared first because the static list still holds the entries left by whichever
            // instance used it last.
            PARAMETERS_GENERATOR.clear();
            addDate(PARAMETERS_GENERATOR, "fromDate", fromDate, false);
            addDate(PARAMETERS_GENERATOR, "toDate", toDate, false);

            // The '?' is appended only when addDate left at least one entry, so with no parameters
            // the URL is just the path; with both dates it becomes the path, then '?', then the
            // generated list.
            if (PARAMETERS_GENERATOR.size() > 0) {
                urlBuilder.append('?');
                String params = XmlHttpClient.ParametersRequestInformation.generateParameterList(PARAMETERS_GENERATOR);
                urlBuilder.append(params);
            }
        }

        url = urlBuilder.toString();

        Tools.logLine(TAG, "Target URL: " + url);
    }

    private void setupRequest() {
        request = new XmlHttpClient.RequestInformation(null, null);
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        // Reset so that a reply with no root object leaves null instead of an earlier result.
        activities = null;
        if (rootObject != null) {
            JSONObject jResponse = null;
            if (Constants.USE_OPERATION_ROOT_OBJECT)
                jResponse = rootObject.optJSONObject("retrieveCompanyActivityResponse");
            if (jResponse == null)
                jResponse = rootObject;

            if (jResponse != null) {
                processResult(jResponse);

                JSONArray jOperations = jResponse.optJSONArray("operations");
                activities = companyActivityFromJson(jOperations);
            }
        }
    }

    private CompanyActivityList companyActivityFromJson(JSONArray operations) {
        CompanyActivityList companyActivity;

        // Null when the reply has no operations array; an empty array gives an empty list, and
        // entries that are not objects are skipped.
        if (operations != null) {
            companyActivity = new CompanyActivityList();

            int count = operations.length();
            for (int i = 0; i < count; i++) {
                JSONObject jOperation = operations.optJSONObject(i);
                if (jOperation != null) {
                    CompanyActivity activity = new CompanyActivity(JSONParser.optDate(jOperation, "date"),
                            JSONParser.optString(jOperation, "activityType"),
                            JSONParser.optString(jOperation, "stockName"),
                            JSONParser.optDouble(jOperation, "quantity"),
                            JSONParser.optDouble(jOperation, "unitPrice"),
                            JSONParser.optDouble(jOperation, "equity"));
                    companyActivity.addActivity(activity);
                }
            }
        } else
            companyActivity = null;

        return companyActivity;
    }

    public CompanyActivityList getActivities() {
        return activities;
    }
}

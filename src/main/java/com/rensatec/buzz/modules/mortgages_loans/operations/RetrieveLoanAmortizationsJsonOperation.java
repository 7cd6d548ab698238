/*
 * Fetches the amortization schedule of one loan as JSON and turns it into a list of
 * Loan.LoanAmortization entries. setup() runs the base setup and then sets the notification id,
 * method, URL and an empty request, in that order. setupURL() fills the loan id into the base URL
 * and adds a query string from a shared static parameter list. loanId must be set before setup()
 * runs. After the base response handling, processResponse() chooses the response object, and
 * loanAmortizationsFromJSON() builds the list that getLoanDetails() returns.
 */
package com.rensatec.buzz.modules.mortgages_loans.operations;

import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.Loan;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Operacion para obtener la tabla de amortizacion de prestamo en formato
 * JSON.
 *
 */
public class RetrieveLoanAmortizationsJsonOperation extends BaseLoggedJsonOperation {
    /**
     * Tag used only for the target URL log line.
     */
    private static final String TAG = "RetrieveLoanAmortizationsJsonOperation";

    public static String OPERATION_ID = "BBVA.Buzz.RetrieveLoanAmortizationsJsonOperation";

    /**
     * Static, so one list is shared by every instance of this class. setupURL() clears and reads
     * it while holding its lock, so two operations set up at once cannot mix parameters.
     */
    private static XmlHttpClient.ParametersRequestInformation.ParameterList PARAMETERS_GENERATOR = new XmlHttpClient.ParametersRequestInformation.ParameterList();

    /**
     * Reset to null on every response, and left null unless an "amortizations" array is found.
     */
    private ArrayList<Loan.LoanAmortization> loanAmortizations;

    /**
     * Protected so a subclass constructor can assign it. The one-argument constructor leaves it
     * null, so the caller must set it before setup() builds the URL.
     */
    protected String loanId;

    public RetrieveLoanAmortizationsJsonOperation(ToolBox toolbox) {
        super(toolbox);
    }

    public RetrieveLoanAmortizationsJsonOperation(ToolBox toolbox, String loanId) {
        super(toolbox);
        this.loanId = loanId;
    }

    @Override
    public String getProcess() {
        return getString(R.string.loans);
    }

    @Override
    public void setup() {
        super.setup();
        notificationToPost = OPERATION_ID;
        // setupURL() is overridable, so a subclass swapping in another endpoint still runs inside
        // this same setup order.
        setupMethod();
        setupURL();
        setupRequest();
    }

    private void setupMethod() {
        method = 1;
    }

    protected void setupURL() {
        StringBuilder sb = new StringBuilder();
        String targetURL = setupBaseUrl(113);
        targetURL = Updater.replaceUrlToken(targetURL, "{loanId}", loanId);

        sb.append(targetURL);

        synchronized (PARAMETERS_GENERATOR) {
            // The list is cleared first so no parameters remain from an earlier call. Nothing is
            // added after that, and the '?' below is only appended when the generated string is
            // non-empty.
            PARAMETERS_GENERATOR.clear();

            String parameters = XmlHttpClient.ParametersRequestInformation.generateParameterList(PARAMETERS_GENERATOR);
            if (!TextUtils.isEmpty(parameters)) {
                sb.append('?').append(parameters);
            }
        }

        url = sb.toString();

        Tools.logLine(TAG, "Target URL: " + url);
    }

    private void setupRequest() {
        request = new XmlHttpClient.RequestInformation(null, null);
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        // Cleared before parsing, so a response without a usable body leaves null rather than an
        // earlier result.
        this.loanAmortizations = null;
        if (rootObject != null) {
            JSONObject responseObject = null;
            // When the flag is on, the named wrapper object is tried first. If it is absent, the
            // root object is used, so both response shapes are accepted.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                responseObject = rootObject.optJSONObject("retrieveLoanAmortizationsResponse");
            }
            if (responseObject == null) {
                responseObject = rootObject;
            }
            if (responseObject != null) {
                // processResult runs on the same object before the amortizations are read from it.
                processResult(responseObject);

                loanAmortizations = loanAmortizationsFromJSON(responseObject);
            }
        }
    }

    /**
     * Returns null when the object or its "amortizations" array is missing, and an empty list for
     * an empty array. Array entries that are not objects are skipped, so [obj, 5, obj] gives two
     * entries. Each entry is tagged with this operation's loanId, not with an id read from the
     * response.
     */
    protected ArrayList<Loan.LoanAmortization> loanAmortizationsFromJSON(JSONObject loanObject) {
        ArrayList<Loan.LoanAmortization> loanAmortizations = null;
        if (loanObject != null) {
            JSONArray amortizations = loanObject.optJSONArray("amortizations");
            if (amortizations != null) {
                loanAmortizations = new ArrayList<Loan.LoanAmortization>();
                int amortizationCount = amortizations.length();
                for (int j = 0; j < amortizationCount; j++) {
                    JSONObject amortizationObject = amortizations.optJSONObject(j);
                    if (amortizationObject != null) {
                        Loan.LoanAmortization amortization = new Loan.LoanAmortization(
                                loanId,
                                JSONParser.optISODate(amortizationObject, "date"),
                                JSONParser.optDouble(amortizationObject, "interests"),
                                JSONParser.optDouble(amortizationObject, "principal"),
                                JSONParser.optDouble(amortizationObject, "amortized"),
                                JSONParser.optDouble(amortizationObject, "total"),
                                JSONParser.optString(amortizationObject, "currency"),
                                JSONParser.optString(amortizationObject, "description")
                        );

                        loanAmortizations.add(amortization);
                    }
                }
            }
        }
        return loanAmortizations;
    }

    public String getLoanId() {
        return loanId;
    }

    /**
     * Despite its name, this returns the amortization list, which is null until a response has
     * been processed.
     */
    public ArrayList<Loan.LoanAmortization> getLoanDetails() {
        return loanAmortizations;
    }
}

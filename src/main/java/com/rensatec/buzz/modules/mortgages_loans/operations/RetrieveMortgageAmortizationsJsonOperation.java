/*
 * Fetches the amortization schedule of a mortgage by reusing the loan amortization operation and
 * changing its endpoint, URL token, process name and response wrapper. The inherited setup() runs
 * unchanged and calls the overridden setupURL(). That setup refers to the parent's OPERATION_ID,
 * so the notification posted is the parent's id. processResponse() first runs the parent's version
 * in full, then parses the same root again into its own list with the inherited
 * loanAmortizationsFromJSON(). As a result, processResult runs twice per response.
 */
package com.rensatec.buzz.modules.mortgages_loans.operations;

import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.Loan;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Operacion para obtener la tabla de amortizacion de hipoteca en formato
 * JSON.
 */
public class RetrieveMortgageAmortizationsJsonOperation extends RetrieveLoanAmortizationsJsonOperation {
    private static final String TAG = "RetrieveMortgageAmortizationsJsonOperation";

    /**
     * The inherited setup() reads the parent's static OPERATION_ID, not this field.
     */
    public static String OPERATION_ID = "BBVA.Buzz.RetrieveMortgageAmortizationsJsonOperation";

    /**
     * A separate static list with its own lock, independent of the parent's list.
     */
    private static XmlHttpClient.ParametersRequestInformation.ParameterList PARAMETERS_GENERATOR = new XmlHttpClient.ParametersRequestInformation.ParameterList();

    private ArrayList<Loan.LoanAmortization> mortgageAmortizations;

    public RetrieveMortgageAmortizationsJsonOperation(ToolBox toolbox, String mortgageId) {
        super(toolbox);
        // Stored in the inherited loanId, so every parsed amortization is tagged with the mortgage
        // id.
        loanId = mortgageId;
    }

    @Override
    public String getProcess() {
        return getString(R.string.mortgages);
    }

    @Override
    protected void setupURL() {
        StringBuilder sb = new StringBuilder();
        String targetURL = setupBaseUrl(114);
        // The token here is {mortgageId}, not {loanId}; the query string is built the same way as
        // in the parent.
        targetURL = Updater.replaceUrlToken(targetURL, "{mortgageId}", loanId);
        sb.append(targetURL);
        synchronized (PARAMETERS_GENERATOR) {
            PARAMETERS_GENERATOR.clear();

            String parameters = XmlHttpClient.ParametersRequestInformation.generateParameterList(PARAMETERS_GENERATOR);
            if (!TextUtils.isEmpty(parameters)) {
                sb.append('?').append(parameters);
            }
        }

        url = sb.toString();

        Tools.logLine(TAG, "Target URL: " + url);
    }

    @Override
    protected void processResponse() throws JSONException {
        // The parent's processResponse also fills its own list, trying the loan wrapper name first
        // and then the root object.
        super.processResponse();

        this.mortgageAmortizations = null;
        if (rootObject != null) {
            JSONObject responseObject = null;
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                // Only this wrapper name is tried here; if it is absent, the root object is parsed
                // instead.
                responseObject = rootObject.optJSONObject("retrieveMortgageAmortizationsResponse");
            }
            if (responseObject == null) {
                responseObject = rootObject;
            }
            if (responseObject != null) {
                processResult(responseObject);

                mortgageAmortizations = loanAmortizationsFromJSON(responseObject);
            }
        }
    }

    public String getMortgageId() {
        return loanId;
    }

    /**
     * Same content as the inherited getLoanDetails() whenever both parses used the root object.
     */
    public ArrayList<Loan.LoanAmortization> getMortgageAmortizations() {
        return mortgageAmortizations;
    }
}

/*
 * Requests a custom payment calculation for a card movement over a given term and keeps the
 * figures returned. setup() sets the method, fills the card and movement ids into a base URL
 * template and appends the term as a query parameter. processResponse() reads a terms array into
 * Term objects, along with commission, interest amount, final amount and APR. Any of these values
 * may be null, and the getters only return meaningful values after a response has been processed.
 */
package com.rensatec.buzz.modules.cards.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.Term;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveCardMovementCustomPaymentCalculation extends BaseLoggedJsonOperation {
    // Constants
    private static final String TAG = "RetrieveCardMovementCustomPaymentCalculation";
    public static String OPERATION_ID = "BBVA.Buzz." + TAG;
    // Members
    private static XmlHttpClient.ParametersRequestInformation.ParameterList PARAMETERS_GENERATOR = new XmlHttpClient.ParametersRequestInformation.ParameterList();

    /**
     * Sent as the term query parameter. It is boxed, so the caller may pass null.
     */
    private Integer term;
    private String cardId;
    private String movementId;
    private ArrayList<Term> termList;
    protected Double commission;	//	Monto de comisión para este plazo.
    protected Double interestAmount;	//	Monto de interés para este plazo.
    protected Double finalAmount;	//	Monto final que se terminará cobrando.
    protected Double apr;	//	Monto APR para este plazo.

    public RetrieveCardMovementCustomPaymentCalculation(ToolBox toolbox, final String card, final String movement, final Integer terms) {
        super(toolbox);
        cardId = card;
        movementId = movement;
        term = terms;
    }

    @Override
    public String getProcess() {
        return getString(R.string.customize_payment);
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
        method = 1;
    }

    /**
     * Fills {cardId} and {movementId}, then appends '?' and the parameter string when addInteger
     * left at least one entry in the list.
     */
    private void setupURL() {
        String sb = setupBaseUrl(50);
        sb = Updater.replaceUrlToken(sb, "{cardId}", cardId);
        sb = Updater.replaceUrlToken(sb, "{movementId}", movementId);
        final StringBuilder finalURL = new StringBuilder(sb);
        synchronized (PARAMETERS_GENERATOR) {
            PARAMETERS_GENERATOR.clear();
            addInteger(PARAMETERS_GENERATOR, "term", term, true);
            if (PARAMETERS_GENERATOR.size() > 0) {
                finalURL.append('?');
                final String parameters = XmlHttpClient.ParametersRequestInformation.generateParameterList(PARAMETERS_GENERATOR);
                finalURL.append(parameters);
            }
        }
        url = finalURL.toString();
        Tools.logLine(TAG, "Target URL: " + url);
    }

    private void setupRequest() {
        request = new XmlHttpClient.RequestInformation(null, null);
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();
        if (rootObject != null) {
            JSONObject linza = null;
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                // Prefers the operation-named wrapper object when the flag allows it, and falls
                // back to the top-level object when the wrapper is absent.
                linza = rootObject.optJSONObject("retrieveCardMovementCustomPaymentCalculationResponse");
            }
            if (linza == null) {
                linza = rootObject;
            }
            // process our own data
            if (linza != null) {
                processResult(linza);
                final JSONArray terms = linza.optJSONArray("terms");
                // termList is replaced on every processed response and becomes null when the
                // response has no terms array.
                termList = termListFromJSON(terms);
                // These four Double fields back the @CheckForNull getters below, so callers must
                // handle null for each of them.
                commission = JSONParser.optDouble(linza, "commission");
                interestAmount = JSONParser.optDouble(linza, "interestAmount");
                finalAmount = JSONParser.optDouble(linza, "finalAmount");
                apr = JSONParser.optDouble(linza, "apr");
            }
        }
    }

    /**
     * Returns null for a missing array and a list, possibly empty, otherwise. Only object entries
     * become a Term, built from the currency and fee keys, so an array of two objects and one
     * number yields two terms. The local term variable shadows the term field inside the loop.
     */
    @CheckForNull
    private ArrayList<Term> termListFromJSON(final JSONArray terms) {
        final ArrayList<Term> termList;
        if (terms != null) {
            termList = new ArrayList<Term>();
            final int count = terms.length();
            for (int i = 0; i < count; i++) {
                final JSONObject currentTerm = terms.optJSONObject(i);
                if (currentTerm != null) {
                    Term term = new Term(
                            JSONParser.optString(currentTerm,"currency")
                            , JSONParser.optDouble(currentTerm,"fee"));
                    termList.add(term);
                }
            }
        } else {
            termList = null;
        }
        return termList;
    }

    /**
     * Not annotated, yet it returns null when no terms array came back or before any response is
     * processed.
     */
    public ArrayList<Term> getTermList() {
        return termList;
    }

    @CheckForNull
    public Double getCommission() {
        return commission;
    }

    @CheckForNull
    public Double getInterestAmount() {
        return interestAmount;
    }

    @CheckForNull
    public Double getFinalAmount() {
        return finalAmount;
    }

    @CheckForNull
    public Double getAPR() {
        return apr;
    }
}

/*
 * Fetches one annuity by its id with a GET and turns the JSON reply into an Annuity.AnnuityDetails
 * model. It extends RetrieveProductJsonOperation, whose getProductCommissions parses the
 * commission list. setup() runs the inherited setup and then sets the notification name, method,
 * URL and an empty request in that order. processResponse() clears the previous details, unwraps
 * the optional retrieveAnnuityResponse root, hands it to processResult and maps it with
 * detailsFromJSON, which builds holders, capability flags, commissions and the associated account
 * from their nested JSON before calling the large constructor.
 */
package com.rensatec.buzz.modules.savings_investments.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.Annuity;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Holder;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.modules.dashboard.operations.RetrieveProductJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveAnnuityJsonOperation extends RetrieveProductJsonOperation {
    private static final String TAG = "RetrieveAnnuityJsonOperation";

    public static String OPERATION_ID = "BBVA.Buzz." + TAG;

    private String annuityId;
    /**
     * Null until a reply with a root object has been parsed; written only in processResponse().
     */
    private Annuity.AnnuityDetails details;

    public RetrieveAnnuityJsonOperation(ToolBox toolBox, String annuityId) {
        super(toolBox);

        this.annuityId = annuityId;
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
        String targetUrlUnformatted = setupBaseUrl(78);
        // The id reaches the server only through the {annuityId} token; no query string is added.
        url = Updater.replaceUrlToken(targetUrlUnformatted, "{annuityId}", annuityId);

        Tools.logLine(TAG, "Target URL: " + url);
    }

    private void setupRequest() {
        // Built with two null arguments, as everything identifying the annuity travels in the URL.
        request = new XmlHttpClient.RequestInformation(null, null);
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        // Cleared first so that a reply without a root object leaves null rather than the details
        // of an earlier run.
        details = null;
        if (rootObject != null) {
            JSONObject jResponse = null;
            if (Constants.USE_OPERATION_ROOT_OBJECT)
                jResponse = rootObject.optJSONObject("retrieveAnnuityResponse");
            if (jResponse == null)
                jResponse = rootObject;

            if (jResponse != null) {
                processResult(jResponse);

                details = detailsFromJSON(jResponse);
            }
        }
    }

    private Annuity.AnnuityDetails detailsFromJSON(JSONObject jObject) {
        Annuity.AnnuityDetails details;

        if (jObject != null) {
            // Stays null when the reply has no holders array; a present but empty array gives an
            // empty list, and entries that are not objects are skipped, so an array of an object,
            // a number and an object yields two holders.
            ArrayList<Holder> holders = null;
            JSONArray jHolders = jObject.optJSONArray("holders");
            if (jHolders != null) {
                holders = new ArrayList<>();

                int holderCount = jHolders.length();
                for (int i = 0; i < holderCount; i++) {
                    JSONObject jHolder = jHolders.optJSONObject(i);
                    if (jHolder != null) {
                        Holder holder = new Holder(JSONParser.optString(jHolder, "name"), JSONParser.optString(jHolder, "holdingCode"), JSONParser.optString(jHolder, "holdingDescription"));
                        holders.add(holder);
                    }
                }
            }

            // Each of the three flags defaults to false when its key is missing; the whole object
            // is null when the transactions key is absent.
            Annuity.AnnuityTransactionsCapabilities transferCapabilities;
            JSONObject jTransferCapabilities = jObject.optJSONObject("transactions");
            if (jTransferCapabilities != null) {
                transferCapabilities = new Annuity.AnnuityTransactionsCapabilities(JSONParser.optBoolean(jTransferCapabilities, "allowsConsult", false),
                        JSONParser.optBoolean(jTransferCapabilities, "allowsOperate", false), JSONParser.optBoolean(jTransferCapabilities, "allowsDetailConsult", false));
            } else
                transferCapabilities = null;

            // Reads the array under the key comissions and delegates its parsing to the inherited
            // getProductCommissions.
            ArrayList<Product.ProductCommissions> commissions = getProductCommissions(jObject.optJSONArray("comissions"));

            // Arguments are positional, so their order must match the AnnuityDetails constructor;
            // typeCode goes through Annuity.annuityTypeForTypeCode, while every other field is
            // read as a string, number or date straight from the reply.
            details = new Annuity.AnnuityDetails(JSONParser.optString(jObject, "name"),
                    JSONParser.optString(jObject, "alias"),
                    JSONParser.optString(jObject, "number"),
                    Annuity.annuityTypeForTypeCode(JSONParser.optString(jObject, "typeCode")),
                    JSONParser.optString(jObject, "typeDescription"),
                    transferCapabilities,
                    JSONParser.optString(jObject, "currency"),
                    JSONParser.optDouble(jObject, "annuityGrowth"),
                    JSONParser.optDouble(jObject, "premiumInvested"),
                    JSONParser.optDouble(jObject, "lastAnnuity"),
                    associatedBankAcountFromJSON(jObject.optJSONObject("associatedAccount")),
                    JSONParser.optDouble(jObject, "deathBenefit"),
                    JSONParser.optString(jObject, "address"),
                    JSONParser.optDate(jObject, "openingDate"),
                    JSONParser.optDate(jObject, "blockDate"),
                    JSONParser.optDate(jObject, "lastCertificateOfLifeDate"),
                    JSONParser.optDate(jObject, "nextAnnuityDate"),
                    JSONParser.optDate(jObject, "receptionDate"),
                    JSONParser.optDouble(jObject, "nextChargeableAmount"),
                    JSONParser.optDouble(jObject, "totalReceivedAnnuities"),
                    JSONParser.optDate(jObject, "lastRenewalDate"),
                    JSONParser.optDouble(jObject, "currentRate"),
                    JSONParser.optString(jObject, "reversionBeneficiary"),
                    holders,
                    commissions);
        } else
            details = null;

        return details;
    }

    /**
     * Returns null when the associatedAccount object is absent, so the details may carry no linked
     * account.
     */
    private BankAccount.AssociatedBankAccount associatedBankAcountFromJSON(JSONObject jAccount) {
        BankAccount.AssociatedBankAccount associatedAccount = null;

        if (jAccount != null) {
            associatedAccount = new BankAccount.AssociatedBankAccount(
                    JSONParser.optString(jAccount, "id"),
                    JSONParser.optString(jAccount, "name"),
                    JSONParser.optString(jAccount, "alias"),
                    JSONParser.optString(jAccount, "ccc"),
                    JSONParser.optString(jAccount, "iban"),
                    JSONParser.optString(jAccount, "currency"),
                    JSONParser.optDouble(jAccount, "availableBalance"));
        }

        return associatedAccount;
    }

    /**
     * Returns the id given to the constructor, the same value substituted into the URL.
     */
    public String getAnnuityId() {
        return annuityId;
    }

    /**
     * Returns the Annuity details Model
     * @return Annuity.AnnuityDetails
     */
    public Annuity.AnnuityDetails getAnnuityDetails() {
        // Null before any reply has been processed or when the last reply had no root object.
        return details;
    }
}

/*
 * Fetches the full details of one loan as JSON and maps them into a single Loan.LoanDetails. It
 * reuses the product operation's base behaviour and its commission parser. setup() sets the
 * notification id, method, URL and request after the parent setup. processResponse() chooses the
 * response object and then hands it to loanDetailsFromJSON(). That method builds the holder,
 * capability, commission, associated-account and debtor-rate parts with helper methods and passes
 * them positionally to the LoanDetails constructor.
 */
package com.rensatec.buzz.modules.mortgages_loans.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Holder;
import com.rensatec.buzz.model.Loan;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.modules.dashboard.operations.RetrieveProductJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Operacion para obtener los detalles de un prestamo en formato JSON.
 */
public class RetrieveLoanJsonOperation extends RetrieveProductJsonOperation {
    private static final String TAG = "RetrieveLoanJsonOperation";

    public static String OPERATION_ID = "BBVA.Buzz.RetrieveLoanJsonOperation";

    /**
     * Holds the value given as loanNumber; it is what gets substituted into the URL.
     */
    private String loanId;
    /**
     * Reset to null on every response; it stays null when there is no root object.
     */
    private Loan.LoanDetails loanDetails;

    /**
     * The loan number passed here is used as the {loanId} URL token.
     */
    public RetrieveLoanJsonOperation(ToolBox toolbox, String loanNumber) {
        super(toolbox);
        this.loanId = loanNumber;
    }

    @Override
    public String getProcess() {
        return getString(R.string.loans);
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
     * Private, unlike the amortization operation's version: a single token is replaced and no
     * query string is added.
     */
    private void setupURL() {
        String targetURL = setupBaseUrl(46);
        this.url = Updater.replaceUrlToken(targetURL, "{loanId}", loanId);

        Tools.logLine(TAG, "Target URL: " + this.url);
    }

    private void setupRequest() {
        request = new XmlHttpClient.RequestInformation(null, null);
    }

    @Override
    protected void processResponse() throws JSONException {
        // The parent's response handling runs first; this method only reads rootObject after it.
        super.processResponse();

        // Cleared first so an empty or unusable response never leaves details from an earlier
        // call.
        this.loanDetails = null;
        if (rootObject != null) {
            JSONObject responseObject = null;
            // Tries the named wrapper when the flag is on, and falls back to the root object
            // otherwise or when the wrapper is absent.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                responseObject = rootObject.optJSONObject("retrieveLoanResponse");
            }

            if (responseObject == null) {
                responseObject = rootObject;
            }

            if (responseObject != null) {
                processResult(responseObject);

                loanDetails = loanDetailsFromJSON(responseObject);
            }
        }
    }

    /**
     * Returns null only when loanObject is null. Otherwise a LoanDetails is always built, with
     * absent fields left to the JSONParser defaults.
     */
    private Loan.LoanDetails loanDetailsFromJSON(JSONObject loanObject) {
        Loan.LoanDetails loanDetails = null;
        if (loanObject != null) {
            ArrayList<Holder> holders = null;
            // holders stays null when the array is absent and becomes an empty list for an empty
            // array. Entries that are not objects are skipped.
            JSONArray holdersArray = loanObject.optJSONArray("holders");
            if (holdersArray != null) {
                holders = new ArrayList<Holder>();
                int holderCount = holdersArray.length();
                for (int j = 0; j < holderCount; j++) {
                    JSONObject holderObject = holdersArray.optJSONObject(j);
                    if (holderObject != null) {
                        Holder holder = new Holder(
                                JSONParser.optString(holderObject, "name"),
                                JSONParser.optString(holderObject, "holdingCode"),
                                JSONParser.optString(holderObject, "holdingDescription")
                        );
                        holders.add(holder);
                    }
                }
            }

            Loan.LoanTransactionsCapabilities transferCapabilities = null;
            // Capabilities are null when there is no "transactions" object. When it exists, any
            // missing flag reads as false.
            JSONObject transferCapabilitiesObject = loanObject.optJSONObject("transactions");
            if (transferCapabilitiesObject != null) {
                transferCapabilities = new Loan.LoanTransactionsCapabilities(
                        JSONParser.optBoolean(transferCapabilitiesObject, "allowsConsult", false),
                        JSONParser.optBoolean(transferCapabilitiesObject, "allowsOperate", false),
                        JSONParser.optBoolean(transferCapabilitiesObject, "allowsDetailConsult", false)
                );
            }
            // Reads the key exactly as "comissions" and delegates parsing to the inherited
            // getProductCommissions.
            ArrayList<Product.ProductCommissions> productCommissions = getProductCommissions(loanObject.optJSONArray("comissions"));
            // Arguments are positional and many share a type (String, Double, Date), so a change
            // in their order still compiles but fills the wrong fields. Dates here use optDate,
            // not the optISODate used for amortization dates.
            loanDetails = new Loan.LoanDetails(
                    JSONParser.optString(loanObject, "name"),
                    JSONParser.optString(loanObject, "alias"),
                    JSONParser.optString(loanObject, "number"),
                    associatedBankAcountFromJSON(loanObject.optJSONObject("associatedAccount")),
                    holders,
                    JSONParser.optString(loanObject, "typeCode"),
                    JSONParser.optString(loanObject, "typeDescription"),
                    JSONParser.optDate(loanObject, "openingDate"),
                    JSONParser.optDate(loanObject, "maturityDate"),
                    JSONParser.optString(loanObject, "paymentFreePeriod"),
                    JSONParser.optString(loanObject, "liquidationCode"),
                    JSONParser.optString(loanObject, "liquidationDescription"),
                    JSONParser.optString(loanObject, "interestRate"),
                    JSONParser.optDate(loanObject, "interestRateRenewalDate"),
                    JSONParser.optString(loanObject, "renewalPeriodicity"),
                    debtorInterestRatesFromJson(loanObject.optJSONArray("debtorInterestRate")),
                    JSONParser.optDouble(loanObject, "latePaymentInterestRate"),
                    JSONParser.optDouble(loanObject, "initialApr"),
                    JSONParser.optString(loanObject, "fees"),
                    JSONParser.optString(loanObject, "currency"),
                    JSONParser.optDouble(loanObject, "initialAmount"),
                    JSONParser.optDouble(loanObject, "amortizedAmount"),
                    JSONParser.optDouble(loanObject, "unpaidAmount"),
                    JSONParser.optDouble(loanObject, "pendingAmount"),
                    JSONParser.optInteger(loanObject, "terms"),
                    JSONParser.optInteger(loanObject, "pendingTerms"),
                    JSONParser.optDate(loanObject, "nextTermDate"),
                    JSONParser.optDouble(loanObject, "nextTermAmount"),
                    JSONParser.optString(loanObject, "address"),
                    JSONParser.optInteger(loanObject, "totalTerms"),
                    JSONParser.optString(loanObject, "currentInterestRate"),
                    JSONParser.optBoolean(loanObject, "hasPostalMail", false),
                    transferCapabilities,
                    productCommissions
            );
        }

        return loanDetails;
    }

    /**
     * Returns null when the response has no "associatedAccount" object, so LoanDetails receives
     * null for the account in that case.
     */
    private BankAccount.AssociatedBankAccount associatedBankAcountFromJSON(JSONObject associatedBankAccountObject) {
        BankAccount.AssociatedBankAccount associatedAccount = null;
        if (associatedBankAccountObject != null) {
            associatedAccount = new BankAccount.AssociatedBankAccount(
                    JSONParser.optString(associatedBankAccountObject, "id"),
                    JSONParser.optString(associatedBankAccountObject, "name"),
                    JSONParser.optString(associatedBankAccountObject, "alias"),
                    JSONParser.optString(associatedBankAccountObject, "ccc"),
                    JSONParser.optString(associatedBankAccountObject, "iban"),
                    JSONParser.optString(associatedBankAccountObject, "currency"),
                    JSONParser.optDouble(associatedBankAccountObject, "availableBalance")
            );
        }
        return associatedAccount;
    }

    /**
     * Returns null when the array is absent and an empty list when it is empty. Entries that are
     * not objects are skipped, so the list can be shorter than the array.
     */
    private ArrayList<Loan.DebtorInterestRate> debtorInterestRatesFromJson(JSONArray debtorInterestRateArray) {
        ArrayList<Loan.DebtorInterestRate> debtorInterestRateArrayList = null;
        if (debtorInterestRateArray != null) {
            debtorInterestRateArrayList = new ArrayList<Loan.DebtorInterestRate>();
            int debtorInterestCount = debtorInterestRateArray.length();
            for (int j = 0; j < debtorInterestCount; j++) {
                JSONObject debtorInterestRateObject = debtorInterestRateArray.optJSONObject(j);
                if (debtorInterestRateObject != null) {
                    Loan.DebtorInterestRate debtorInterestRate = new Loan.DebtorInterestRate(
                            JSONParser.optDouble(debtorInterestRateObject, "interest"),
                            JSONParser.optInteger(debtorInterestRateObject, "initialSegment"),
                            JSONParser.optInteger(debtorInterestRateObject, "finalSegment"),
                            JSONParser.optString(debtorInterestRateObject, "unitCode"),
                            JSONParser.optString(debtorInterestRateObject, "unitDescription"),
                            JSONParser.optString(debtorInterestRateObject, "reference"),
                            JSONParser.optString(debtorInterestRateObject, "term"),
                            JSONParser.optString(debtorInterestRateObject, "periodCode"),
                            JSONParser.optString(debtorInterestRateObject, "periodDescription"),
                            JSONParser.optString(debtorInterestRateObject, "differential"),
                            JSONParser.optDouble(debtorInterestRateObject, "differentialPercentage"),
                            JSONParser.optString(debtorInterestRateObject, "description")
                    );
                    debtorInterestRateArrayList.add(debtorInterestRate);
                }
            }
        }
        return debtorInterestRateArrayList;
    }

    public String getLoanId() {
        return loanId;
    }

    /**
     * Null until processResponse has parsed a response, and null again if the latest response had
     * no root object.
     */
    public Loan.LoanDetails getLoanDetails() {
        return loanDetails;
    }
}

/*
 * Fetches the details of one mortgage and turns the JSON reply into a Mortgage.MortgageDetails
 * object. setup() must run before the request goes out: it sets the notification name and method
 * code, puts the mortgage id into the URL's {mortgageId} token, and builds a request with no
 * fields. When the reply arrives, processResponse() finds the response object, passes it to the
 * shared processResult step, and builds the details through three helpers that map holders, the
 * associated account and debtor interest rates. Callers read the result through
 * getMortgageDetails().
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
import com.rensatec.buzz.model.Mortgage;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.modules.dashboard.operations.RetrieveProductJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveMortgageJsonOperation extends RetrieveProductJsonOperation {
	private static final String TAG = "RetrieveMortgageJsonOperation"; //$NON-NLS-1$

	
	public static String OPERATION_ID = "BBVA.Buzz.RetrieveMortgageJsonOperation"; //$NON-NLS-1$
	private String mortgageId;
	/**
	 * Result of the last processed reply. It is reset to null at the start of every
	 * processResponse call, so it never keeps details from an earlier run.
	 */
	private Mortgage.MortgageDetails mortgageDetails;

	public RetrieveMortgageJsonOperation(final ToolBox toolbox, final String mortgageId) {
		super(toolbox);
		this.mortgageId =mortgageId;
	}
	
	@Override
	public String getProcess() {
		return getString(R.string.mortgages);
	}

	@Override
	public void setup() {
		// The base setup runs first, then the three steps below fill method, url and request in
		// turn; setupURL depends on the mortgage id given to the constructor.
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
		// setupBaseUrl returns a URL template, and Updater.replaceUrlToken then swaps the
		// template's {mortgageId} token for the id passed to the constructor.
		String targetURL =setupBaseUrl(47);
		// Here we add parameters to the URL.
		url = Updater.replaceUrlToken(targetURL, "{mortgageId}", mortgageId); //$NON-NLS-1$
		Tools.logLine(TAG, "Target URL: " + url); //$NON-NLS-1$
	} 

	private void setupRequest() {
		// Both constructor arguments are null, so the mortgage is chosen only by the id in the
		// URL.
		request = new XmlHttpClient.RequestInformation(null, null);
	}
	
	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();
		// Cleared before parsing. A reply without rootObject, or an exception thrown while
		// mapping, leaves it null, because the assignment below only happens after the mapping
		// returns.
		mortgageDetails=null;
		if (rootObject != null) {
			JSONObject responseObject = null;
			// With the root-object flag on, the payload is looked for under
			// "retrieveMortgageResponse". When that key is absent or is not an object,
			// optJSONObject gives null and the whole root is used instead, so both wrapped and
			// flat replies are read.
			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				responseObject = rootObject.optJSONObject("retrieveMortgageResponse");
			}
			if (responseObject == null) {
				responseObject = rootObject;
			}
			if (responseObject != null) {
				// Process common results from the operation
				processResult(responseObject);
				
				// Mapping runs after processResult, so the common result fields are handled even
				// if mapping later throws.
				mortgageDetails=mortgageDetailsFromJSON(responseObject);
			}
		}
	}
	

	/**
	 * Maps one mortgage object into MortgageDetails and returns null only when given null. Holders
	 * and transaction capabilities stay null when their keys are absent, while an empty "holders"
	 * array yields an empty list, so callers can tell "not sent" from "none". The constructor
	 * arguments are positional, so the order below must match MortgageDetails exactly.
	 */
	private Mortgage.MortgageDetails mortgageDetailsFromJSON(JSONObject mortgageObject){
		Mortgage.MortgageDetails mortgageDetails=null;
		if (mortgageObject != null) {
			// Holders
			ArrayList<Holder> holders=null;
			JSONArray holdersArray=mortgageObject.optJSONArray("holders");
			if(holdersArray!=null){
				holders=new ArrayList<Holder>();
				Holder holder;
				// The length is read once. Entries that are not JSON objects are skipped, so the
				// list can be shorter than the array: for example, [{...}, "x", {...}] gives two
				// holders.
				for(int j=0,holdersCount = holdersArray.length();j<holdersCount;j++){
					JSONObject holderObject=holdersArray.optJSONObject(j);
					if (holderObject != null){
						holder=new Holder(
								JSONParser.optString(holderObject, "name"),						//name
								JSONParser.optString(holderObject, "holdingCode"),				//holdingCode
								JSONParser.optString(holderObject, "holdingDescription")		//holdingDescription
								);
						holders.add(holder);
					}
				}
			}
			// Transactions
			Mortgage.MortgageTransactionsCapabilities transferCapabilities=null;
			JSONObject transferCapabilitiesObject=mortgageObject.optJSONObject("transactions");
			if(transferCapabilitiesObject!=null){
				// Each flag defaults to false when missing, so a partial "transactions" object
				// grants only the capabilities it names.
				transferCapabilities=new Mortgage.MortgageTransactionsCapabilities(
						JSONParser.optBoolean(transferCapabilitiesObject,"allowsConsult",false),
						JSONParser.optBoolean(transferCapabilitiesObject,"allowsOperate",false),
						JSONParser.optBoolean(transferCapabilitiesObject,"allowsDetailConsult",false)
						);
			}
			// The key is matched literally as "comissions". If it is absent, optJSONArray passes
			// null to the superclass helper getProductCommissions.
			ArrayList<Product.ProductCommissions> productCommissions = getProductCommissions(mortgageObject.optJSONArray("comissions"));
			mortgageDetails=new Mortgage.MortgageDetails(//Mortgage Details
					JSONParser.optString(mortgageObject, "name"),					//name
					JSONParser.optString(mortgageObject, "alias"),					//alias
					JSONParser.optString(mortgageObject, "number"),					//number
					associatedBankAcountFromJSON(mortgageObject.optJSONObject("associatedAccount")),	//associatedAccount
					holders,														//Holders
					JSONParser.optString(mortgageObject, "typeCode"),				//typeCode
					JSONParser.optString(mortgageObject, "typeDescription"),		//typeDescription
					JSONParser.optDate(mortgageObject, "openingDate"),				//openingDate
					JSONParser.optDate(mortgageObject, "maturityDate"),				//maturityDate
					JSONParser.optString(mortgageObject, "paymentFreePeriod"),		//paymentFreePeriod
					JSONParser.optString(mortgageObject, "liquidationCode"),		//liquidationCode
					JSONParser.optString(mortgageObject, "liquidationDescription"),	//liquidationDescription
					JSONParser.optString(mortgageObject, "interestRate"),			//interestRate
					JSONParser.optDate(mortgageObject, "interestRateRenewalDate"),	//interestRateRenewalDate
					JSONParser.optString(mortgageObject, "renewalPeriodicity"),		//renewalPeriodicity
					debtorInterestRatesFromJson(mortgageObject.optJSONArray("debtorInterestRate")),//debtorInterestRates
					JSONParser.optDouble(mortgageObject, "latePaymentInterestRate"),//latePaymentInterestRate
					JSONParser.optDouble(mortgageObject, "initialApr"),				//initialApr
					JSONParser.optString(mortgageObject, "fees"),					//fees
					JSONParser.optString(mortgageObject, "currency"),				//currency
					JSONParser.optDouble(mortgageObject, "initialAmount"),			//initialAmount
					JSONParser.optDouble(mortgageObject, "amortizedAmount"),		//amortizedAmount
					JSONParser.optDouble(mortgageObject, "unpaidAmount"),			//unpaidAmount
					JSONParser.optDouble(mortgageObject, "pendingAmount"),			//pendingAmount
					JSONParser.optInteger(mortgageObject, "terms"),					//terms
					JSONParser.optInteger(mortgageObject, "pendingTerms"),			//pendingTerms
					JSONParser.optDate(mortgageObject, "nextTermDate"),				//nextTermDate
					JSONParser.optDouble(mortgageObject, "nextTermAmount"),			//nextTermAmount
					JSONParser.optString(mortgageObject, "address"),				//address
					JSONParser.optInteger(mortgageObject, "totalTerms"),			//totalTerms
					JSONParser.optDouble(mortgageObject, "currentInterestRate"),	//currentInterestRate
					JSONParser.optBoolean(mortgageObject, "hasPostalMail", false),	//hasPostalMail
					transferCapabilities,											//transfer Capabilities
					productCommissions												//product Commissions
					);
		}
		return mortgageDetails;
	}

	
	/**
	 * Maps "associatedAccount" into an AssociatedBankAccount made of its id, name, alias, ccc,
	 * iban, currency and available balance. It returns null when the key was absent or held
	 * something other than an object.
	 */
	private BankAccount.AssociatedBankAccount associatedBankAcountFromJSON(JSONObject associatedBankAccountObject){
		BankAccount.AssociatedBankAccount associatedBankAccount=null;
		if(associatedBankAccountObject!=null){
			associatedBankAccount=new BankAccount.AssociatedBankAccount(
					JSONParser.optString(associatedBankAccountObject, "id"),		//ABA id
					JSONParser.optString(associatedBankAccountObject, "name"),		//ABA name
					JSONParser.optString(associatedBankAccountObject, "alias"),		//ABA alias
					JSONParser.optString(associatedBankAccountObject, "ccc"),		//ABA ccc
					JSONParser.optString(associatedBankAccountObject, "iban"),		//ABA iban
					JSONParser.optString(associatedBankAccountObject, "currency"),	//ABA currency
					JSONParser.optDouble(associatedBankAccountObject, "availableBalance") //ABA availableBalance
					);
		}
		return associatedBankAccount;
	}
	/**
	 * Follows the same pattern as the holders loop: null for a missing array, an empty list for an
	 * empty one, and entries that are not objects are skipped. The interest and differential
	 * percentage are read as doubles, and the segment bounds are read as integers.
	 */
	private ArrayList<Loan.DebtorInterestRate> debtorInterestRatesFromJson(JSONArray  debtorInterestRateArray){
		ArrayList<Loan.DebtorInterestRate> debtorInterestRateArrayList=null;
		if(debtorInterestRateArray!=null){
			debtorInterestRateArrayList=new ArrayList<Loan.DebtorInterestRate>();
			Loan.DebtorInterestRate debtorInterestRate;
			for(int j=0,debtorInterestCount = debtorInterestRateArray.length();j<debtorInterestCount;j++){
				JSONObject debtorInterestRateObject=debtorInterestRateArray.optJSONObject(j);
				if (debtorInterestRateObject != null){
					debtorInterestRate=new Loan.DebtorInterestRate(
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
	
	public String getMortgageId() {
		return mortgageId;
	}
	/**
	 * Null until processResponse has handled a reply with a usable object.
	 */
	public Mortgage.MortgageDetails getMortgageDetails() {
		return mortgageDetails;
	}
}

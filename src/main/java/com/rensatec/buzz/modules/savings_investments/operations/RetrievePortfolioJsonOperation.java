/*
 * Fetches one portfolio by id and turns the JSON reply into a PortfolioDetails plus one list per
 * product kind. setup prepares the request: it sets the notification name to this operation's id,
 * a method code, a URL carrying the portfolio id, and empty request data. After a reply arrives,
 * processResponse works on the inherited rootObject: it clears every output field, picks the
 * payload object and hands it to portFolioDetailsFromJSON. That method fills the product-list
 * fields as a side effect, using one private parser per product kind, and then bundles the lists
 * into the details. The getters only read those fields, so they return data only after
 * processResponse has run, and each run replaces what they return.
 */
package com.rensatec.buzz.modules.savings_investments.operations;

import static com.rensatec.buzz.model.BankAccount.bankAccountFamilyForFamilyCode;
import static com.rensatec.buzz.model.Portfolio.portfolioTypeForTypeCode;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.Annuity;
import com.rensatec.buzz.model.Annuity.AnnuityTransactionsCapabilities;
import com.rensatec.buzz.model.AnnuityList;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccount.AssociatedBankAccount;
import com.rensatec.buzz.model.BankAccount.BankAccountTransactionsCapabilities;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Company;
import com.rensatec.buzz.model.Company.CompanyTransactionsCapabilities;
import com.rensatec.buzz.model.CompanyList;
import com.rensatec.buzz.model.Deposit;
import com.rensatec.buzz.model.Deposit.DepositTransactionsCapabilities;
import com.rensatec.buzz.model.DepositList;
import com.rensatec.buzz.model.Euroterm;
import com.rensatec.buzz.model.Euroterm.EurotermTransactionsCapabilities;
import com.rensatec.buzz.model.EurotermList;
import com.rensatec.buzz.model.Fund;
import com.rensatec.buzz.model.Fund.FundTransactionsCapabilities;
import com.rensatec.buzz.model.FundList;
import com.rensatec.buzz.model.Gbp;
import com.rensatec.buzz.model.Gbp.GbpTransactionsCapabilities;
import com.rensatec.buzz.model.GbpList;
import com.rensatec.buzz.model.Holder;
import com.rensatec.buzz.model.Issp;
import com.rensatec.buzz.model.Issp.IsspTransactionsCapabilities;
import com.rensatec.buzz.model.IsspList;
import com.rensatec.buzz.model.PensionPlan;
import com.rensatec.buzz.model.PensionPlan.PensionPlanTransactionsCapabilities;
import com.rensatec.buzz.model.PensionPlanList;
import com.rensatec.buzz.model.Portfolio.PortfolioDetails;
import com.rensatec.buzz.model.Portfolio.PortfolioTransactionsCapabilities;
import com.rensatec.buzz.model.Portfolio.PortfolioType;
import com.rensatec.buzz.model.Product.ProductCommissions;
import com.rensatec.buzz.model.Product.ProductType;
import com.rensatec.buzz.model.StockAccount;
import com.rensatec.buzz.model.StockAccount.StockAccountTransactionsCapabilities;
import com.rensatec.buzz.model.StockAccountList;
import com.rensatec.buzz.modules.dashboard.operations.RetrieveProductJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient.RequestInformation;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePortfolioJsonOperation extends RetrieveProductJsonOperation {
	/**
	 * Log tag used by setupURL when it prints the target URL.
	 */
	private static final String TAG = "RetrievePortfolioJsonOperation";
	
	// Operation identifier
	public static String OPERATION_ID = "BBVA.Buzz.RetrievePortfolioJsonOperation";
	
	// Operation input
	private String portfolioId;
	
	// Operation output
	private PortfolioDetails portfolioDetails;
	/**
	 * Product lists filled by portFolioDetailsFromJSON. Each stays null before a response is
	 * processed, when its array is absent from the reply, or when the portfolio type matches
	 * neither switch case. The same list objects are passed into portfolioDetails, so a getter and
	 * the details refer to one shared instance.
	 */
	private BankAccountList bankAccountList;
	private DepositList depositList;
	private FundList fundList;
	private PensionPlanList pensionPlanList;
	private StockAccountList stockAccountList;
	private CompanyList companyList;
	private IsspList isspList;
	private EurotermList eurotermList;
	private GbpList gbpList;
	private AnnuityList annuityList;
	
	/**
	 * Stores the portfolio id only; nothing is built or sent here. The id is used by setupURL, so
	 * setup must run after construction for the URL to carry it.
	 */
	public RetrievePortfolioJsonOperation(ToolBox tools, String portfolioId) {
		super(tools);
		
		this.portfolioId = portfolioId;
	}

	// Operation definition methods
	@Override
	public String getProcess() {
		// The process label is the text of the portfolios string resource.
		return getString(R.string.portfolios);
	}
	
	/**
	 * Calls the base setup before assigning notificationToPost, so this operation's id replaces
	 * any value the base may set there. The three helpers then run in order, and each writes one
	 * inherited field: method, url and request.
	 */
	@Override
	public void setup() {
		super.setup();
		notificationToPost = OPERATION_ID;
		setupMethod();
		setupURL();
		setupRequest();
	}
	
	private void setupMethod() {
		// Numeric method code stored in the inherited method field; the value is used as given.
		method = 1;
	}
	
	private void setupURL() {
		// The template comes from setupBaseUrl(72). replaceUrlToken receives that template, the
		// {portfolioId} token and the constructor's id, and the result becomes url, which is
		// logged under TAG.
		String targetURL = setupBaseUrl(72);
		url = Updater.replaceUrlToken(targetURL, "{portfolioId}", portfolioId);
		Tools.logLine(TAG, "Target URL: " + url);
	}
	
	private void setupRequest() {
		// Both request arguments are null; the portfolio id reaches the request only through the
		// URL built in setupURL.
		request = new RequestInformation(null, null);
	}
	
	// Operation processing methods
	@Override
	protected void processResponse() throws JSONException {
		// Base processing runs first, then this method reads the inherited rootObject.
		super.processResponse();
		
		// Every output is reset before parsing. A reply with no root object, or one whose type
		// matches neither switch case, therefore leaves nulls rather than data from an earlier
		// response.
		portfolioDetails = null;
		
		bankAccountList = null;
		depositList = null;
		fundList = null;
		pensionPlanList = null;
		stockAccountList = null;
		companyList = null;
		isspList = null;
		eurotermList = null;
		gbpList = null;
		annuityList = null;
		
		// With no parsed root, nothing else runs and all outputs keep the nulls just set.
		if(rootObject != null) {
			JSONObject responseObject = null;
			// When the flag is on, the payload is first looked for under
			// retrievePortFolioResponse. If that key is absent or not an object, or the flag is
			// off, the root itself is treated as the payload.
			if(Constants.USE_OPERATION_ROOT_OBJECT) {
				responseObject = rootObject.optJSONObject("retrievePortFolioResponse");
			}
			if(responseObject == null) {
				responseObject = rootObject;
			}
			
			// This always holds here, because either the wrapped object or the non-null root was
			// chosen. So processResult always runs before the details are built.
			if(responseObject != null) {
				processResult(responseObject);
				
				// Besides returning the details, this call assigns all ten product-list fields,
				// which the getters below expose.
				portfolioDetails = portFolioDetailsFromJSON(responseObject);
			}
		}
	}
	
	/**
	 * Builds the details in stages: portfolio capabilities, product lists chosen by portfolio
	 * type, holders, then commissions, all combined into one PortfolioDetails. It returns null
	 * only for a null argument. It also writes the product-list fields of this object, so calling
	 * it twice overwrites them.
	 */
	private PortfolioDetails portFolioDetailsFromJSON(JSONObject responseObject) {
		PortfolioDetails result = null;
		
		if(responseObject != null) {
			PortfolioTransactionsCapabilities portfolioCapabilities = null;
			// Capabilities stay null when the transactions object is missing. When it is present,
			// each of the three flags it lacks defaults to false.
			JSONObject transferCapabilitiesObject = responseObject.optJSONObject("transactions");
			if(transferCapabilitiesObject != null) {
					portfolioCapabilities = new PortfolioTransactionsCapabilities(
						JSONParser.optBoolean(transferCapabilitiesObject, "allowsConsult", false),
						JSONParser.optBoolean(transferCapabilitiesObject, "allowsOperate", false),
						JSONParser.optBoolean(transferCapabilitiesObject, "allowsDetailConsult", false));
			}
			
			JSONObject productsObject = responseObject.optJSONObject("products");
			// A missing products entry is replaced by an empty object. Every optJSONArray call
			// below then returns null, and each parser returns a null list instead of the code
			// dereferencing null.
			if(productsObject == null) {
				productsObject = new JSONObject();
			}
			
			// The type code decides which ProductType tag every parsed product carries. It is
			// parsed a second time for the PortfolioDetails argument below.
			PortfolioType portfolioType = portfolioTypeForTypeCode(JSONParser.optString(responseObject, "typeCode"));
			
			// Both cases read the same ten arrays and differ only in the ProductType passed to
			// each parser. A type matching neither case skips all product parsing, so the list
			// fields keep the nulls set in processResponse.
			switch (portfolioType) {
				case ASESORADA: {
					JSONArray accountsArray = productsObject.optJSONArray("accounts");
					// Each parser returns null for a null array and a list, possibly empty,
					// otherwise. The result is stored straight into the matching field.
					bankAccountList = bankAccountListFromJSON(accountsArray, ProductType.PORTFOLIO_ASESORADA_PRODUCT);
					
					JSONArray depositsArray = productsObject.optJSONArray("deposits");
					depositList = depositListFromJSON(depositsArray, ProductType.PORTFOLIO_ASESORADA_PRODUCT);
					
					JSONArray fundsArray = productsObject.optJSONArray("funds");
					fundList = fundListFromJSON(fundsArray, ProductType.PORTFOLIO_ASESORADA_PRODUCT);
					
					JSONArray pensionPlansArray = productsObject.optJSONArray("pensionPlans");
					pensionPlanList = pensionPlanListFromJSON(pensionPlansArray, ProductType.PORTFOLIO_ASESORADA_PRODUCT);
					
					JSONArray stockAccountsArray = productsObject.optJSONArray("stockAccounts");
					stockAccountList = stockAccountListFromJSON(stockAccountsArray, ProductType.PORTFOLIO_ASESORADA_PRODUCT);
					
					JSONArray companiesArray = productsObject.optJSONArray("companies");
					companyList = companyListFromJSON(companiesArray, ProductType.PORTFOLIO_ASESORADA_PRODUCT);

					JSONArray isspsArray = productsObject.optJSONArray("issps");
					isspList = isspListFromJSON(isspsArray, ProductType.PORTFOLIO_ASESORADA_PRODUCT);
					
					JSONArray annuitiesArray = productsObject.optJSONArray("annuities");
					annuityList = annuityListFromJSON(annuitiesArray, ProductType.PORTFOLIO_ASESORADA_PRODUCT);
					
					JSONArray gbpsArray = productsObject.optJSONArray("gbps");
					gbpList = gbpListFromJSON(gbpsArray, ProductType.PORTFOLIO_ASESORADA_PRODUCT);
					
					JSONArray eurotermsArray = productsObject.optJSONArray("euroterms");
					eurotermList = eurotermListFromJSON(eurotermsArray, ProductType.PORTFOLIO_ASESORADA_PRODUCT);
					
					break;
				}
				// Mirrors the ASESORADA case with PORTFOLIO_GESTIONADA_PRODUCT. Adding a product
				// kind means adding it to both cases, or one portfolio type will never fill it.
				case GESTIONADA: {
					JSONArray accountsArray = productsObject.optJSONArray("accounts");
					bankAccountList = bankAccountListFromJSON(accountsArray, ProductType.PORTFOLIO_GESTIONADA_PRODUCT);
					
					JSONArray depositsArray = productsObject.optJSONArray("deposits");
					depositList = depositListFromJSON(depositsArray, ProductType.PORTFOLIO_GESTIONADA_PRODUCT);
					
					JSONArray fundsArray = productsObject.optJSONArray("funds");
					fundList = fundListFromJSON(fundsArray, ProductType.PORTFOLIO_GESTIONADA_PRODUCT);
					
					JSONArray pensionPlansArray = productsObject.optJSONArray("pensionPlans");
					pensionPlanList = pensionPlanListFromJSON(pensionPlansArray, ProductType.PORTFOLIO_GESTIONADA_PRODUCT);
					
					JSONArray stockAccountsArray = productsObject.optJSONArray("stockAccounts");
					stockAccountList = stockAccountListFromJSON(stockAccountsArray, ProductType.PORTFOLIO_GESTIONADA_PRODUCT);
					
					JSONArray companiesArray = productsObject.optJSONArray("companies");
					companyList = companyListFromJSON(companiesArray, ProductType.PORTFOLIO_GESTIONADA_PRODUCT);
					
					JSONArray isspsArray = productsObject.optJSONArray("issps");
					isspList = isspListFromJSON(isspsArray, ProductType.PORTFOLIO_GESTIONADA_PRODUCT);
					
					JSONArray annuitiesArray = productsObject.optJSONArray("annuities");
					annuityList = annuityListFromJSON(annuitiesArray, ProductType.PORTFOLIO_GESTIONADA_PRODUCT);
					
					JSONArray gbpsArray = productsObject.optJSONArray("gbps");
					gbpList = gbpListFromJSON(gbpsArray, ProductType.PORTFOLIO_GESTIONADA_PRODUCT);
					
					JSONArray eurotermsArray = productsObject.optJSONArray("euroterms");
					eurotermList = eurotermListFromJSON(eurotermsArray, ProductType.PORTFOLIO_GESTIONADA_PRODUCT);
					
					break;
				}
			}
		
			// holders is null when the array is absent and an empty list when it is present but
			// empty. Entries that are not objects are skipped: for example, [{...}, 5, {...}]
			// yields two holders.
			ArrayList<Holder> holders = null;
			JSONArray holdersArray = responseObject.optJSONArray("holders");
			if(holdersArray != null) {
				holders = new ArrayList<Holder>();
			
				int size = holdersArray.length();
				for(int i = 0; i < size; i++) {
					JSONObject holderObject = holdersArray.optJSONObject(i);
					if(holderObject != null) {
						Holder holder = new Holder(JSONParser.optString(holderObject, "name"), 
								JSONParser.optString(holderObject, "holdingCode"), 
								JSONParser.optString(holderObject, "holdingDescription"));
						
						holders.add(holder);
					}
				}
			}
			
			// Commissions are read from the array under the key comissions, spelled exactly as
			// written here. optJSONArray hands null to getProductCommissions when that key is
			// missing or not an array.
			ArrayList<ProductCommissions> commissions = getProductCommissions(responseObject.optJSONArray("comissions"));
			
			// Argument order matters. The lists go in as bank account, company, pension plan,
			// fund, stock account, deposit, euroterm, gbp, annuity, issp, which differs from the
			// parsing order above, so a swapped argument would compile only where the types happen
			// to match.
			result = new PortfolioDetails(
					JSONParser.optString(responseObject, "name"), 
					JSONParser.optString(responseObject, "alias"), 
					JSONParser.optString(responseObject, "code"), 
					JSONParser.optString(responseObject, "typeDescription"), 
					portfolioTypeForTypeCode(JSONParser.optString(responseObject, "typeCode")), 
					JSONParser.optDate(responseObject, "valuationDate"), 
					JSONParser.optString(responseObject, "currency"), 
					JSONParser.optDouble(responseObject, "equity"), 
					JSONParser.optDate(responseObject, "creationDate"), 
					JSONParser.optString(responseObject, "investorProfile"), 
					JSONParser.optDouble(responseObject, "anualProfitability"), 
					JSONParser.optString(responseObject, "manager"), 
					associatedBankAcountFromJSON(responseObject.optJSONObject("associatedAccount")), 
					holders, 
					portfolioCapabilities, 
					bankAccountList, 
					companyList, 
					pensionPlanList, 
					fundList, 
					stockAccountList, 
					depositList,
					eurotermList,
					gbpList,
					annuityList,
					isspList,
					commissions);
		}
		
		return result;
	}
	
	/**
	 * Returns null when associatedAccount is absent or not an object; otherwise it wraps that
	 * object's id and name.
	 */
	private AssociatedBankAccount associatedBankAcountFromJSON(JSONObject associatedBankAccountObject) {
		AssociatedBankAccount bankAccount = null;
		
		if(associatedBankAccountObject != null) {
			bankAccount = new AssociatedBankAccount(
					JSONParser.optString(associatedBankAccountObject, "id"), 
					JSONParser.optString(associatedBankAccountObject, "name"));
		}
		
		return bankAccount;
	}
	
	/**
	 * Keeps every object entry whatever its capabilities, unlike the account, deposit, fund,
	 * pension plan, stock account and company parsers. An entry without transactions is added with
	 * null capabilities. A null array gives a null list and an empty array an empty EurotermList.
	 */
	private EurotermList eurotermListFromJSON(JSONArray eurotermsArray, ProductType productType) { 
		EurotermList eurotermList = null;
		
		if(eurotermsArray != null) {
			eurotermList = new EurotermList();
			
			int size = eurotermsArray.length();
			for(int i = 0; i < size; i++) {
				// optJSONObject returns null for a non-object element such as a number or string,
				// and the check below skips it without stopping the loop.
				JSONObject eurotermObject = eurotermsArray.optJSONObject(i);
				if(eurotermObject != null) {
					EurotermTransactionsCapabilities transactionsCapabilities = null;
					JSONObject transferCapabilitiesObject = eurotermObject.optJSONObject("transactions");
					if(transferCapabilitiesObject != null) {
							transactionsCapabilities = new EurotermTransactionsCapabilities(
								JSONParser.optBoolean(transferCapabilitiesObject, "allowsConsult", false),
								JSONParser.optBoolean(transferCapabilitiesObject, "allowsOperate", false),
								JSONParser.optBoolean(transferCapabilitiesObject, "allowsDetailConsult", false));
					}
					
					Euroterm euroterm = new Euroterm(
							productType, 
							JSONParser.optString(eurotermObject, "productFamilyCode"), 
							JSONParser.optString(eurotermObject, "subfamilyCode"), 
							JSONParser.optString(eurotermObject, "subfamilyTypeCode"), 
							JSONParser.optString(eurotermObject, "id"), 
							JSONParser.optString(eurotermObject, "name"), 
							JSONParser.optString(eurotermObject, "alias"), 
							JSONParser.optDouble(eurotermObject, "deathBenefit"), 
							JSONParser.optDouble(eurotermObject, "capitalOnMaturity"), 
							JSONParser.optDouble(eurotermObject, "premiumInvested"), 
							JSONParser.optString(eurotermObject, "currency"), 
							transactionsCapabilities);
					
					eurotermList.addEuroterm(euroterm);
				}
			}
		}
		
		return eurotermList;
	}
	
	/**
	 * Follows the eurotermListFromJSON pattern: every object entry is added, even with null
	 * capabilities. Besides the shared identity fields, it reads two amounts, a currency and the
	 * next and last renewal dates.
	 */
	private GbpList gbpListFromJSON(JSONArray gbpsArray, ProductType productType) { 
		GbpList gbpList = null;
		
		if(gbpsArray != null) {
			gbpList = new GbpList();
			
			int size = gbpsArray.length();
			for(int i = 0; i < size; i++) {
				JSONObject gbpObject = gbpsArray.optJSONObject(i);
				if(gbpObject != null) {
					GbpTransactionsCapabilities transactionsCapabilities = null;
					JSONObject transferCapabilitiesObject = gbpObject.optJSONObject("transactions");
					if(transferCapabilitiesObject != null) {
							transactionsCapabilities = new GbpTransactionsCapabilities(
								JSONParser.optBoolean(transferCapabilitiesObject, "allowsConsult", false),
								JSONParser.optBoolean(transferCapabilitiesObject, "allowsOperate", false),
								JSONParser.optBoolean(transferCapabilitiesObject, "allowsDetailConsult", false));
					}
					
					Gbp gbp = new Gbp(
							productType, 
							JSONParser.optString(gbpObject, "productFamilyCode"), 
							JSONParser.optString(gbpObject, "subfamilyCode"), 
							JSONParser.optString(gbpObject, "subfamilyTypeCode"), 
							JSONParser.optString(gbpObject, "id"), 
							JSONParser.optString(gbpObject, "name"), 
							JSONParser.optString(gbpObject, "alias"), 
							JSONParser.optDouble(gbpObject, "accumulatedSavings"), 
							JSONParser.optDouble(gbpObject, "deathBenefit"), 
							JSONParser.optString(gbpObject, "currency"), 
							JSONParser.optDate(gbpObject, "nextRenewalDate"), 
							JSONParser.optDate(gbpObject, "lastRenewalDate"), 
							transactionsCapabilities);
					
					gbpList.addGbp(gbp);
				}
			}
		}
		
		return gbpList;
	}
	
	/**
	 * Reads the same keys in the same order as gbpListFromJSON but builds Issp objects into an
	 * IsspList. Entries are kept regardless of capabilities, and non-object elements are skipped.
	 */
	private IsspList isspListFromJSON(JSONArray isspsArray, ProductType productType) { 
		IsspList isspList = null;
		
		if(isspsArray != null) {
			isspList = new IsspList();
			
			int size = isspsArray.length();
			for(int i = 0; i < size; i++) {
				JSONObject isspObject = isspsArray.optJSONObject(i);
				if(isspObject != null) {
					IsspTransactionsCapabilities transactionsCapabilities = null;
					JSONObject transferCapabilitiesObject = isspObject.optJSONObject("transactions");
					if(transferCapabilitiesObject != null) {
							transactionsCapabilities = new IsspTransactionsCapabilities(
								JSONParser.optBoolean(transferCapabilitiesObject, "allowsConsult", false),
								JSONParser.optBoolean(transferCapabilitiesObject, "allowsOperate", false),
								JSONParser.optBoolean(transferCapabilitiesObject, "allowsDetailConsult", false));
					}
					
					Issp issp = new Issp(
							productType, 
							JSONParser.optString(isspObject, "productFamilyCode"), 
							JSONParser.optString(isspObject, "subfamilyCode"), 
							JSONParser.optString(isspObject, "subfamilyTypeCode"), 
							JSONParser.optString(isspObject, "id"), 
							JSONParser.optString(isspObject, "name"), 
							JSONParser.optString(isspObject, "alias"), 
							JSONParser.optDouble(isspObject, "accumulatedSavings"), 
							JSONParser.optDouble(isspObject, "deathBenefit"), 
							JSONParser.optString(isspObject, "currency"), 
							JSONParser.optDate(isspObject, "nextRenewalDate"), 
							JSONParser.optDate(isspObject, "lastRenewalDate"), 
							transactionsCapabilities);
					
					isspList.addIssp(issp);
				}
			}
		}
		
		return isspList;
	}
	
	/**
	 * Keeps every object entry, as the euroterm, gbp and issp parsers do. The three amounts come
	 * from annuityGrowth, premiumInvested and lastAnnuity, in that argument order.
	 */
	private AnnuityList annuityListFromJSON(JSONArray annuitiesArray, ProductType productType) { 
		AnnuityList annuityList= null;
		
		if(annuitiesArray != null) {
			annuityList = new AnnuityList();
			
			int size = annuitiesArray.length();
			for(int i = 0; i < size; i++) {
				JSONObject annuityObject = annuitiesArray.optJSONObject(i);
				if(annuityObject != null) {
					AnnuityTransactionsCapabilities transactionsCapabilities = null;
					JSONObject transferCapabilitiesObject = annuityObject.optJSONObject("transactions");
					if(transferCapabilitiesObject != null) {
							transactionsCapabilities = new AnnuityTransactionsCapabilities(
								JSONParser.optBoolean(transferCapabilitiesObject, "allowsConsult", false),
								JSONParser.optBoolean(transferCapabilitiesObject, "allowsOperate", false),
								JSONParser.optBoolean(transferCapabilitiesObject, "allowsDetailConsult", false));
					}
					
					Annuity annuity = new Annuity(
							productType, 
							JSONParser.optString(annuityObject, "productFamilyCode"), 
							JSONParser.optString(annuityObject, "subfamilyCode"), 
							JSONParser.optString(annuityObject, "subfamilyTypeCode"), 
							JSONParser.optString(annuityObject, "id"), 
							JSONParser.optString(annuityObject, "name"), 
							JSONParser.optString(annuityObject, "alias"), 
							JSONParser.optDouble(annuityObject, "annuityGrowth"), 
							JSONParser.optDouble(annuityObject, "premiumInvested"), 
							JSONParser.optDouble(annuityObject, "lastAnnuity"), 
							JSONParser.optString(annuityObject, "currency"), 
							transactionsCapabilities);
					
					annuityList.addAnnuity(annuity);
				}
			}
		}
		
		return annuityList;
	}
	
	/**
	 * Keeps only accounts whose transactions object exists and has allowsConsult true. For
	 * example, three entries, one with allowsConsult true, one with false and one with no
	 * transactions, give a list of one account. The list is created whenever the array is present,
	 * so an array whose entries are all filtered out gives an empty list, not null.
	 */
	private BankAccountList bankAccountListFromJSON(JSONArray accountsArray, ProductType productType) { 
		BankAccountList bankAccountList = null;
		
		if(accountsArray != null) {
			bankAccountList = new BankAccountList();
			
			int size = accountsArray.length();
			for(int i = 0; i < size; i++) {
				JSONObject accountObject = accountsArray.optJSONObject(i);
				if(accountObject != null) {
					BankAccountTransactionsCapabilities transactionsCapabilities = null;
					JSONObject transferCapabilitiesObject = accountObject.optJSONObject("transactions");
					if(transferCapabilitiesObject != null) {
							// canDoPensionPlanContribution and canDoFundContribution default to
							// true when absent, while the other flags read here default to false.
							// The last eight constructor arguments are fixed false and are not
							// read from the reply.
							transactionsCapabilities = new BankAccountTransactionsCapabilities(
								JSONParser.optBoolean(transferCapabilitiesObject, "allowsConsult", false),
								JSONParser.optBoolean(transferCapabilitiesObject, "allowsOperate", false),
								JSONParser.optBoolean(transferCapabilitiesObject, "allowsDetailConsult", false),
								JSONParser.optBoolean(transferCapabilitiesObject, "canDoAccountInternalTransfers", false), 
								JSONParser.optBoolean(transferCapabilitiesObject, "canReceiveAccountInternalTransfers", false), 
								JSONParser.optBoolean(transferCapabilitiesObject, "canDoAccountTransfers", false), 
								JSONParser.optBoolean(transferCapabilitiesObject, "canDoCardCharges", false), 
								JSONParser.optBoolean(transferCapabilitiesObject, "canReceiveCardDischarges", false), 
								JSONParser.optBoolean(transferCapabilitiesObject, "canDoAccountToCardTransfers", false), 
								JSONParser.optBoolean(transferCapabilitiesObject, "canReceiveCardToAccountTransfers", false), 
								JSONParser.optBoolean(transferCapabilitiesObject, "canDoMobileCashes", false), 
								JSONParser.optBoolean(transferCapabilitiesObject, "canDoMobilePhoneRecharges", false), 
								JSONParser.optBoolean(transferCapabilitiesObject, "canDoDirectDebit", false), 
								JSONParser.optBoolean(transferCapabilitiesObject, "canDoPensionPlanContribution", true), 
								JSONParser.optBoolean(transferCapabilitiesObject, "canDoFundContribution", true), 
								JSONParser.optBoolean(transferCapabilitiesObject, "canDoFundReimbursement", false), 
								false, false, false, false, false, false, false, false);
					}
					
					// The filter depends on the capabilities built just above. A missing
					// transactions object leaves them null, and the account is dropped.
					if(transactionsCapabilities != null && transactionsCapabilities.getAllowsConsult()) {
						// The name key is read twice: once for the name argument and again for a
						// later string argument after the two balances. The family code is
						// converted by bankAccountFamilyForFamilyCode before it is stored.
						BankAccount account = new BankAccount(
								productType, 
								JSONParser.optString(accountObject, "productFamilyCode"), 
								JSONParser.optString(accountObject, "subfamilyCode"), 
								JSONParser.optString(accountObject, "subfamilyTypeCode"), 
								JSONParser.optString(accountObject, "id"), 
								JSONParser.optString(accountObject, "name"), 
								JSONParser.optString(accountObject, "alias"), 
								bankAccountFamilyForFamilyCode(JSONParser.optString(accountObject, "familyCode")), 
								JSONParser.optString(accountObject, "currency"), 
								JSONParser.optString(accountObject, "originalCurrency"), 
								JSONParser.optDouble(accountObject, "availableBalance"), 
								JSONParser.optDouble(accountObject, "availableBalanceInOriginalCurrency"), 
								JSONParser.optString(accountObject, "name"), 
								transactionsCapabilities);
						
						bankAccountList.addAccount(account);
					}
				}
			}
		}
		
		return bankAccountList;
	}
	
	/**
	 * Applies the same allowsConsult filter as bankAccountListFromJSON, with only the three basic
	 * flags. The amount is read from currentBalance, and no alias is read for deposits.
	 */
	private DepositList depositListFromJSON(JSONArray depositsArray, ProductType productType) { 
		DepositList depositList = null;
		
		if(depositsArray != null) {
			depositList = new DepositList();
			
			int size = depositsArray.length();
			for(int i = 0; i < size; i++) {
				JSONObject depositObject = depositsArray.optJSONObject(i);
				if(depositObject != null) {
					DepositTransactionsCapabilities transactionsCapabilities = null;
					JSONObject transferCapabilitiesObject = depositObject.optJSONObject("transactions");
					if(transferCapabilitiesObject != null) {
							transactionsCapabilities = new DepositTransactionsCapabilities(
								JSONParser.optBoolean(transferCapabilitiesObject, "allowsConsult", false), 
								JSONParser.optBoolean(transferCapabilitiesObject, "allowsOperate", false), 
								JSONParser.optBoolean(transferCapabilitiesObject, "allowsDetailConsult", false));
					}
					
					if(transactionsCapabilities != null && transactionsCapabilities.getAllowsConsult()) {
						Deposit deposit = new Deposit(
								productType, 
								JSONParser.optString(depositObject, "productFamilyCode"), 
								JSONParser.optString(depositObject, "subfamilyCode"), 
								JSONParser.optString(depositObject, "subfamilyTypeCode"), 
								JSONParser.optString(depositObject, "id"), 
								JSONParser.optString(depositObject, "name"), 
								JSONParser.optString(depositObject, "currency"), 
								JSONParser.optDouble(depositObject, "currentBalance"), 
								transactionsCapabilities);
						
						depositList.addDeposit(deposit);
					}
				}
			}
		}
		
		return depositList;
	}
	
	/**
	 * Filtered on allowsConsult like the accounts. canReceiveContribution defaults to true when
	 * absent, while the internal-transfer and reimbursement flags default to false.
	 */
	private FundList fundListFromJSON(JSONArray fundsArray, ProductType productType) { 
		FundList fundList = null;
		
		if(fundsArray != null) {
			fundList = new FundList();
			
			int size = fundsArray.length();
			for(int i = 0; i < size; i++) {
				JSONObject fundObject = fundsArray.optJSONObject(i);
				if(fundObject != null) {
					FundTransactionsCapabilities transactionsCapabilities = null;
					JSONObject transferCapabilitiesObject = fundObject.optJSONObject("transactions");
					if(transferCapabilitiesObject != null) {
							transactionsCapabilities = new FundTransactionsCapabilities(
								JSONParser.optBoolean(transferCapabilitiesObject, "allowsConsult", false), 
								JSONParser.optBoolean(transferCapabilitiesObject, "allowsOperate", false), 
								JSONParser.optBoolean(transferCapabilitiesObject, "allowsDetailConsult", false), 
								JSONParser.optBoolean(transferCapabilitiesObject, "canReceiveContribution", true), 
								JSONParser.optBoolean(transferCapabilitiesObject, "canDoFundInternalTransfer", false), 
								JSONParser.optBoolean(transferCapabilitiesObject, "canReceiveFundInternalTransfer", false), 
								JSONParser.optBoolean(transferCapabilitiesObject, "canReceiveFundReimbursement", false));
					}
					
					// A fund whose transactions object is missing, or whose allowsConsult is false
					// or absent, never reaches the list.
					if(transactionsCapabilities != null && transactionsCapabilities.getAllowsConsult()) {
						Fund fund = new Fund(
								productType, 
								JSONParser.optString(fundObject, "productFamilyCode"), 
								JSONParser.optString(fundObject, "subfamilyCode"), 
								JSONParser.optString(fundObject, "subfamilyTypeCode"), 
								JSONParser.optString(fundObject, "id"), 
								JSONParser.optString(fundObject, "name"), 
								JSONParser.optString(fundObject, "currency"), 
								JSONParser.optDouble(fundObject, "currentBalance"), 
								transactionsCapabilities);
						
						fundList.addFund(fund);
					}
				}
			}
		}
		
		return fundList;
	}
	
	/**
	 * Filtered on allowsConsult. canReceiveContribution defaults to true and the two
	 * internal-transfer flags default to false. The amount comes from consolidatedRights rather
	 * than currentBalance.
	 */
	private PensionPlanList pensionPlanListFromJSON(JSONArray pensionPlansArray, ProductType productType) { 
		PensionPlanList pensionPlantList = null;
		
		if(pensionPlansArray != null) {
			pensionPlantList = new PensionPlanList();
			
			int size = pensionPlansArray.length();
			for(int i = 0; i < size; i++) {
				JSONObject pensionPlanObject = pensionPlansArray.optJSONObject(i);
				if(pensionPlanObject != null) {
					PensionPlanTransactionsCapabilities transactionsCapabilities = null;
					JSONObject transferCapabilitiesObject = pensionPlanObject.optJSONObject("transactions");
					if(transferCapabilitiesObject != null) {
							transactionsCapabilities = new PensionPlanTransactionsCapabilities(
								JSONParser.optBoolean(transferCapabilitiesObject, "allowsConsult", false), 
								JSONParser.optBoolean(transferCapabilitiesObject, "allowsOperate", false), 
								JSONParser.optBoolean(transferCapabilitiesObject, "allowsDetailConsult", false), 
								JSONParser.optBoolean(transferCapabilitiesObject, "canReceiveContribution", true), 
								JSONParser.optBoolean(transferCapabilitiesObject, "canDoPensionPlanInternalTransfer", false), 
								JSONParser.optBoolean(transferCapabilitiesObject, "canReceivePensionPlanInternalTransfer", false));
					}
					
					if(transactionsCapabilities != null && transactionsCapabilities.getAllowsConsult()) {
						PensionPlan pensionPlant = new PensionPlan(
								productType, 
								JSONParser.optString(pensionPlanObject, "productFamilyCode"), 
								JSONParser.optString(pensionPlanObject, "subfamilyCode"), 
								JSONParser.optString(pensionPlanObject, "subfamilyTypeCode"), 
								JSONParser.optString(pensionPlanObject, "id"), 
								JSONParser.optString(pensionPlanObject, "name"), 
								JSONParser.optString(pensionPlanObject, "currency"), 
								JSONParser.optDouble(pensionPlanObject, "consolidatedRights"), 
								transactionsCapabilities);
						
						pensionPlantList.addPensionPlan(pensionPlant);
					}
				}
			}
		}
		
		return pensionPlantList;
	}
	
	/**
	 * Filtered on allowsConsult, with the three basic flags; the amount is read from
	 * currentBalance.
	 */
	private StockAccountList stockAccountListFromJSON(JSONArray stockAccountsArray, ProductType productType) { 
		StockAccountList stockAccountList = null;
		
		if(stockAccountsArray != null) {
			stockAccountList = new StockAccountList();
			
			int size = stockAccountsArray.length();
			for(int i = 0; i < size; i++) {
				JSONObject stockAccountObject = stockAccountsArray.optJSONObject(i);
				if(stockAccountObject != null) {
					StockAccountTransactionsCapabilities transactionsCapabilities = null;
					JSONObject transferCapabilitiesObject = stockAccountObject.optJSONObject("transactions");
					if(transferCapabilitiesObject != null) {
							transactionsCapabilities = new StockAccountTransactionsCapabilities(
								JSONParser.optBoolean(transferCapabilitiesObject, "allowsConsult", false), 
								JSONParser.optBoolean(transferCapabilitiesObject, "allowsOperate", false), 
								JSONParser.optBoolean(transferCapabilitiesObject, "allowsDetailConsult", false));
					}
					
					if(transactionsCapabilities != null && transactionsCapabilities.getAllowsConsult()) {
						StockAccount stockAccount = new StockAccount(
								productType, 
								JSONParser.optString(stockAccountObject, "productFamilyCode"), 
								JSONParser.optString(stockAccountObject, "subfamilyCode"), 
								JSONParser.optString(stockAccountObject, "subfamilyTypeCode"), 
								JSONParser.optString(stockAccountObject, "id"), 
								JSONParser.optString(stockAccountObject, "name"), 
								JSONParser.optString(stockAccountObject, "currency"), 
								JSONParser.optDouble(stockAccountObject, "currentBalance"), 
								transactionsCapabilities);
						
						stockAccountList.addStockAccount(stockAccount);
					}
				}
			}
		}
		
		return stockAccountList;
	}
	
	/**
	 * Filtered on allowsConsult. Unlike the other filtered kinds, the amount comes from the equity
	 * key.
	 */
	private CompanyList companyListFromJSON(JSONArray companiesArray, ProductType productType) { 
		CompanyList companyList = null;
		
		if(companiesArray != null) {
			companyList = new CompanyList();
			
			int size = companiesArray.length();
			for(int i = 0; i < size; i++) {
				JSONObject companyObject = companiesArray.optJSONObject(i);
				if(companyObject != null) {
					CompanyTransactionsCapabilities transactionsCapabilities = null;
					JSONObject transferCapabilitiesObject = companyObject.optJSONObject("transactions");
					if(transferCapabilitiesObject != null) {
							transactionsCapabilities = new CompanyTransactionsCapabilities(
								JSONParser.optBoolean(transferCapabilitiesObject, "allowsConsult", false), 
								JSONParser.optBoolean(transferCapabilitiesObject, "allowsOperate", false), 
								JSONParser.optBoolean(transferCapabilitiesObject, "allowsDetailConsult", false));
					}
					
					if(transactionsCapabilities != null && transactionsCapabilities.getAllowsConsult()) {
						Company company = new Company(
								productType, 
								JSONParser.optString(companyObject, "productFamilyCode"), 
								JSONParser.optString(companyObject, "subfamilyCode"), 
								JSONParser.optString(companyObject, "subfamilyTypeCode"), 
								JSONParser.optString(companyObject, "id"), 
								JSONParser.optString(companyObject, "name"), 
								JSONParser.optString(companyObject, "currency"), 
								JSONParser.optDouble(companyObject, "equity"), 
								transactionsCapabilities);
						
						companyList.addCompany(company);
					}
				}
			}
		}
		
		return companyList;
	}

	// Operation getter methods
	
	public String getPortfolioId() {
		return portfolioId;
	}

	/**
	 * Null until processResponse builds it, and null again after a later reply that has no root
	 * object.
	 */
	public PortfolioDetails getPortfolioDetails() {
		return portfolioDetails;
	}

	/**
	 * Returns the same list object that portfolioDetails holds. The issp, euroterm, gbp and
	 * annuity lists have no getter in this class and reach callers only through the details.
	 */
	public BankAccountList getBankAccountList() {
		return bankAccountList;
	}

	public DepositList getDepositList() {
		return depositList;
	}

	/**
	 * Holds only funds that passed the allowsConsult filter, so its size can be smaller than the
	 * funds array in the reply.
	 */
	public FundList getFundList() {
		return fundList;
	}

	public PensionPlanList getPensionPlanList() {
		return pensionPlanList;
	}

	public StockAccountList getStockAccountList() {
		return stockAccountList;
	}

	public CompanyList getCompanyList() {
		return companyList;
	}
}

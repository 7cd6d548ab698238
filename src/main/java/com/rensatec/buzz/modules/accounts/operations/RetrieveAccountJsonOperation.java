/*
 * Retrieves one bank account by id and parses the reply into BankAccount.BankAccountDetails,
 * reusing the commission parsing of RetrieveProductJsonOperation. setupURL fills the id into the
 * URL template and adds a retrieveDetails query flag through a static parameter list shared by all
 * instances. processResponse picks the response object, and bankAccountDetailsFromJSON reads the
 * transaction capabilities, holders, commissions and balances from it. The parsed details stay
 * null until a reply with a root object arrives.
 */
package com.rensatec.buzz.modules.accounts.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.Updater;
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

public class RetrieveAccountJsonOperation extends RetrieveProductJsonOperation
{
	private static final String TAG = "RetrieveAccountJsonOperation";

	/** Operation id */
    public static String OPERATION_ID = "BBVA.Buzz.RetrieveAccountJsonOperation";

	/*************************************************************
	 * OPERATION PARAMETERS
	 *************************************************************/
	
	private String accountId;
	
	/**
	 * Sent as a query flag, and its negation is passed as the last argument of the parsed details.
	 */
	private boolean retrieveDetails;
	
	/*************************************************************
	 * OPERATION RESPONSE
	 *************************************************************/
	
	private BankAccount.BankAccountDetails accountDetails;

	
	/*************************************************************
	 * AUXILIAR VARIABLES
	 *************************************************************/

	private static final XmlHttpClient.ParametersRequestInformation.ParameterList
			PARAMETERS_GENERATOR = new XmlHttpClient.ParametersRequestInformation.ParameterList();

	public RetrieveAccountJsonOperation(ToolBox toolbox, String id, boolean retrieveDetails)
	{
		super(toolbox);
			
		this.accountId = id;
		
		this.retrieveDetails = retrieveDetails;
	}


	@Override
	public String getProcess() {
		return getString(R.string.account_detail);
	}

	@Override
	public void setup() 
	{
		super.setup();

		notificationToPost = OPERATION_ID; 
		
		setupMethod();
		setupURL();
		setupRequest();
	}

	/**
	 * Operation METHOD
	 */

	private void setupMethod()
	{
		method = 1;
	}

	/**
	 * Operation URL
	 */

	private void setupURL()
	{		
		final String specificTargetURL = setupBaseUrl(38);
		// The id replaces the {accountId} placeholder before the query string is appended.
		url = Updater.replaceUrlToken(specificTargetURL, "{accountId}", accountId);

		final StringBuilder sb = new StringBuilder();
		sb.append(url);

        // The static list is shared across instances, so it is cleared and filled under its own
        // lock to stop parallel setups from mixing parameters.
        synchronized (PARAMETERS_GENERATOR) {
			PARAMETERS_GENERATOR.clear();

            addBoolean(PARAMETERS_GENERATOR, "retrieveDetails", retrieveDetails, false);

            // Generate parameters
            if (PARAMETERS_GENERATOR.size() > 0) {
                // The '?' is added only when the list is not empty, so if nothing was added the
                // URL ends without a query string.
                sb.append('?');

                final String parametersList = XmlHttpClient.ParametersRequestInformation.generateParameterList(PARAMETERS_GENERATOR);
                sb.append(parametersList);
            }
        }

        url = sb.toString();
        Tools.logLine(TAG, "Target URL: " + url);		
	} 

	/**
	 * Operation REQUEST
	 */

	private void setupRequest()
	{
		request = new XmlHttpClient.RequestInformation(null, null);
	}

	@Override
	protected void processResponse() throws JSONException 
	{
		// accountDetails is cleared right after this call so that a reply without a root object
		// leaves null rather than an earlier account.
		super.processResponse();

		// Reset response data
		accountDetails = null;
		
		if (rootObject != null)
		{
			JSONObject jsonObject = null;

			// Looks first for the retrieveAccountResponse wrapper and falls back to the root when
			// the flag is off or the key is missing.
			if (Constants.USE_OPERATION_ROOT_OBJECT)
				jsonObject = rootObject.optJSONObject("retrieveAccountResponse");

			if (jsonObject == null)
				jsonObject = rootObject;

			if (jsonObject != null) 
			{


                processResult(jsonObject);

				accountDetails = bankAccountDetailsFromJSON(jsonObject);
			}
		}
	}

	/**
	 * Builds the details from one account object. transactions and holders are optional and become
	 * null when absent, while commissions go through the inherited getProductCommissions with the
	 * array under the comissions key.
	 */
	private BankAccount.BankAccountDetails bankAccountDetailsFromJSON(JSONObject jsonObject)
	{
		BankAccount.BankAccountDetails bankAccount = null;
		
		if (jsonObject != null)
		{

			BankAccount.BankAccountTransactionsCapabilities transactionsCapabilities = null;
		
			JSONObject transactionsObject = jsonObject.optJSONObject("transactions");
			if (transactionsObject != null)
			{
				// Most flags are read with false as the third argument, but
				// canDoPensionPlanContribution and canDoFundContribution use true. The trailing
				// eight arguments are fixed at false and not read from the reply.
				transactionsCapabilities = new BankAccount.BankAccountTransactionsCapabilities(
					JSONParser.optBoolean(transactionsObject, "allowsConsult", false),
					JSONParser.optBoolean(transactionsObject, "allowsOperate", false),
					JSONParser.optBoolean(transactionsObject, "allowsDetailConsult", false),
					JSONParser.optBoolean(transactionsObject, "canDoAccountInternalTransfers", false),
					JSONParser.optBoolean(transactionsObject, "canReceiveAccountInternalTransfers", false),
					JSONParser.optBoolean(transactionsObject, "canDoAccountTransfers", false),
					JSONParser.optBoolean(transactionsObject, "canDoCardCharges", false),
					JSONParser.optBoolean(transactionsObject, "canReceiveCardDischarges", false),
					JSONParser.optBoolean(transactionsObject, "canDoAccountToCardTransfers", false),
					JSONParser.optBoolean(transactionsObject, "canReceiveCardToAccountTransfers", false),
					JSONParser.optBoolean(transactionsObject, "canDoMobileCashes", false),
					JSONParser.optBoolean(transactionsObject, "canDoMobilePhoneRecharges", false),
					JSONParser.optBoolean(transactionsObject, "canDoDirectDebit", false),
					JSONParser.optBoolean(transactionsObject, "canDoPensionPlanContribution", true),
					JSONParser.optBoolean(transactionsObject, "canDoFundContribution", true),
					JSONParser.optBoolean(transactionsObject, "canDoFundReimbursement", false),
					false,
					false,
					false,
					false,
					false,
					false,
					false,
					false
				);
			}
			
			ArrayList<Holder> holders = null;
			
			JSONArray holdersArray = jsonObject.optJSONArray("holders");
			// A missing holders array leaves holders null, while an empty array gives an empty
			// list, so callers can tell the two cases apart.
			if(holdersArray != null)
			{
				holders = new ArrayList<Holder>();
				
				final int length = holdersArray.length();
				for(int i = 0; i < length; i++)
				{
					JSONObject holderObject = holdersArray.optJSONObject(i);
					// Entries that are not objects are skipped; for example, an array holding one
					// holder object and one plain string yields a list of one Holder.
					if(holderObject != null)
					{
						Holder holder = new Holder(
							JSONParser.optString(holderObject, "name"),
							JSONParser.optString(holderObject, "holdingCode"),
							JSONParser.optString(holderObject, "holdingDescription")
						);
						
						holders.add(holder);
					}
				}
			}
			
			ArrayList<Product.ProductCommissions> productCommissions = getProductCommissions(jsonObject.optJSONArray("comissions"));

			bankAccount = new BankAccount.BankAccountDetails(
                    JSONParser.optString(jsonObject, "name"),
					JSONParser.optString(jsonObject, "alias"),
					JSONParser.optString(jsonObject, "ccc"),
					BankAccount.bankAccountTypeForTypeCode(JSONParser.optString(jsonObject, "typeCode")),
					JSONParser.optString(jsonObject, "typeDescription"),
					BankAccount.bankAccountFamilyForFamilyCode(JSONParser.optString(jsonObject, "familyCode")),
					JSONParser.optString(jsonObject, "description"),
					JSONParser.optString(jsonObject, "currency"),
					JSONParser.optString(jsonObject, "originalCurrency"),
					JSONParser.optDouble(jsonObject, "currentBalance"),
					JSONParser.optDouble(jsonObject, "currentBalanceInOriginalCurrency"),
					JSONParser.optDouble(jsonObject, "availableBalance"),
					JSONParser.optDouble(jsonObject, "availableBalanceInOriginalCurrency"),
					JSONParser.optDouble(jsonObject, "retainedBalance"),
					JSONParser.optDouble(jsonObject, "retainedBalanceInOriginalCurrency"),
					JSONParser.optDouble(jsonObject, "disposedBalance"),
					JSONParser.optDouble(jsonObject, "disposedBalanceInOriginalCurrency"),
					JSONParser.optDouble(jsonObject, "creditLimit"),
					JSONParser.optDouble(jsonObject, "creditLimitInOriginalCurrency"),
					holders,
					JSONParser.optDate(jsonObject, "openingDate"),
					transactionsCapabilities,
					productCommissions,
					!retrieveDetails
				);
		}
		
		return(bankAccount);	
	}	
	
	/**************************************************
	 * BANK ACCOUNT
	 **************************************************/
	
	public boolean isRetrieveDetails() {
		return retrieveDetails;
	}
	
	public String getBankAccountId() {
		return accountId;
	}
		
	public BankAccount.BankAccountDetails getBankAccountDetails() {
		// Null until processResponse has parsed a reply with a root object.
		return accountDetails;
	}
}

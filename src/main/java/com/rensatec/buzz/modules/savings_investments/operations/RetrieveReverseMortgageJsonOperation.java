/*
 * Fetches the details of one reverse mortgage and builds a ReverseMortgageDetails from the fields
 * at the top level of the reply. It extends RetrieveProductJsonOperation, which provides the base
 * setup and getProductCommissions, used here for the commissions array. setup() sets the
 * notification id, method, URL and request. processResponse() clears details and rebuilds it.
 * detailsFromJSON reads the holders, the transaction capabilities, the commissions and the
 * associated account (through associatedBankAcountFromJSON), then passes them to the details
 * constructor together with the plain fields.
 */
package com.rensatec.buzz.modules.savings_investments.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Holder;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.ReverseMortgage;
import com.rensatec.buzz.modules.dashboard.operations.RetrieveProductJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveReverseMortgageJsonOperation
	extends RetrieveProductJsonOperation
{
	//region Constants
	@SuppressWarnings("UnusedDeclaration")
	private static final String TAG = "RetrieveReverseMortgageJsonOperation";
	public static String OPERATION_ID = "BBVA.Buzz.RetrieveReverseMortgageJsonOperation";
	//endregion

	//region Variables
	private String reverseMortageId;
	/**
	 * Null until processResponse has parsed a reply that has a root object.
	 */
	private ReverseMortgage.ReverseMortgageDetails details;
	//endregion

	//region Life Cycle
	public RetrieveReverseMortgageJsonOperation(ToolBox toolbox, String reverseMortageId)
	{
		// Only the toolbox goes to the parent. The mortgage id is kept here and used only for the
		// URL and getReverseMortgageId.
		super(toolbox);

		this.reverseMortageId = reverseMortageId;
	}
	//endregion

	//region Accessors
	@Override
	public String getProcess()
	{
		return getString(R.string.savings_and_investments);
	}

	public String getReverseMortgageId()
	{
		return reverseMortageId;
	}

	public ReverseMortgage.ReverseMortgageDetails getReverseMortgageDetails()
	{
		return details;
	}
	//endregion

	//region Overrides
	@Override
	public void setup()
	{
		// The parent's setup runs first. The notification id, method, URL and request set below
		// then replace whatever it set.
		super.setup();

		this.notificationToPost = OPERATION_ID;

		this.setupMethod();
		this.setupURL();
		this.setupRequest();
	}

	private void setupMethod()
	{
		this.method = 1;
	}

	private void setupURL()
	{
		String targetURL = this.setupBaseUrl(79);

		// Puts the stored id where the "{reverseMortageId}" token stands. The token must match the
		// spelling in the base URL exactly.
		this.url = Updater.replaceUrlToken(targetURL, "{reverseMortageId}", this.reverseMortageId);

		Tools.logLine(TAG, "Target URL: " + url);
	}

	private void setupRequest()
	{
		//noinspection ConstantConditions
		this.request = new XmlHttpClient.RequestInformation(null, null);
	}

	@Override
	protected void processResponse()
		throws JSONException
	{
		super.processResponse();

		// Cleared so that a reply without a root object leaves null and not the previous details.
		this.details = null;

		if (this.rootObject != null)
		{
			JSONObject responseObject = null;

			if (Constants.USE_OPERATION_ROOT_OBJECT)
			{
				// When wrapping is on, the details are read from
				// "retrieveReverseMortgageResponse". When that object is absent, they are read
				// from the root object itself.
				responseObject = this.rootObject.optJSONObject("retrieveReverseMortgageResponse");
			}

			if (responseObject == null)
			{
				responseObject = this.rootObject;
			}

			if (responseObject != null)
			{
				// The whole response object is handed to detailsFromJSON, because the mortgage
				// fields sit directly in it and not under a sub-key.
				this.processResult(responseObject);

				// Retrieve Mortgage Information from JSON Response
				this.details = this.detailsFromJSON(responseObject);
			}
		}
	}
	//endregion

	//region Private Methods
	private ReverseMortgage.ReverseMortgageDetails detailsFromJSON(JSONObject jsonObject)
	{
		ReverseMortgage.ReverseMortgageDetails result;

		if (jsonObject != null)
		{
			JSONArray holdersArray = jsonObject.optJSONArray("holders");

			// Stays null when the "holders" array is missing. Entries that are not JSON objects
			// are skipped.
			ArrayList<Holder> holders = null;

			if (holdersArray != null)
			{
				holders = new ArrayList<Holder>();

				for (int j = 0, size = holdersArray.length(); j < size; j++)
				{
					JSONObject holderObject = holdersArray.optJSONObject(j);

					if (holderObject != null)
					{
						Holder holder = new Holder(JSONParser.optString(holderObject, "name"),
							JSONParser.optString(holderObject, "holdingCode"),
							JSONParser.optString(holderObject, "holdingDescription"));

						holders.add(holder);
					}
				}
			}

			ReverseMortgage.ReverseMortgageTransactionsCapabilities capabilities;

			// The capability flags live under the "transactions" object. If that object is absent,
			// capabilities is null and not a set of false flags.
			JSONObject transferCapabilitiesObject = jsonObject.optJSONObject("transactions");

			if (transferCapabilitiesObject != null)
			{
				// Each flag that is missing inside a present "transactions" object defaults to
				// false.
				capabilities = new ReverseMortgage.ReverseMortgageTransactionsCapabilities(
					JSONParser.optBoolean(transferCapabilitiesObject, "allowsConsult", false),
					JSONParser.optBoolean(transferCapabilitiesObject, "allowsOperate", false),
					JSONParser.optBoolean(transferCapabilitiesObject, "allowsDetailConsult", false)
				);
			} else
			{
				capabilities = null;
			}

			// Parsing of the "comissions" array is delegated to the parent's
			// getProductCommissions. The key is looked up with exactly that spelling.
			ArrayList<Product.ProductCommissions> commissions = this.getProductCommissions(
				jsonObject.optJSONArray("comissions"));

			// Dates here are read with optDate and amounts with optDouble. The associated account
			// is null when "associatedAccount" is absent.
			result = new ReverseMortgage.ReverseMortgageDetails(
				JSONParser.optString(jsonObject, "name"),
				JSONParser.optString(jsonObject, "alias"),
				JSONParser.optString(jsonObject, "number"),
				capabilities,
				JSONParser.optString(jsonObject, "currency"),
				JSONParser.optDouble(jsonObject, "annuityGrowth"),
				JSONParser.optDouble(jsonObject, "premiumInvested"),
				JSONParser.optDouble(jsonObject, "lastAnnuity"),
				this.associatedBankAcountFromJSON(jsonObject.optJSONObject("associatedAccount")),
				JSONParser.optDouble(jsonObject, "deathBenefit"),
				JSONParser.optString(jsonObject, "address"),
				JSONParser.optDate(jsonObject, "openingDate"),
				JSONParser.optDate(jsonObject, "blockDate"),
				JSONParser.optDate(jsonObject, "lastCertificateOfLifeDate"),
				JSONParser.optDate(jsonObject, "nextAnnuityDate"),
				JSONParser.optDate(jsonObject, "receptionDate"),
				JSONParser.optDouble(jsonObject, "nextChargeableAmount"),
				JSONParser.optDouble(jsonObject, "totalReceivedAnnuities"),
				JSONParser.optString(jsonObject, "reversionBeneficiary"),
				holders,
				commissions
			);
		} else
		{
			result = null;
		}

		return result;
	}

	/**
	 * Creates the AssociatedBankAccount vo from a JSONObject.
	 *
	 * @param associatedBankAccountObject The JSONObject containing the information of the associated
	 *                                    bank account.
	 *
	 * @return The AssociatedBankAccount vo if the JSONObject is not null, null otherwise.
	 */
	private BankAccount.AssociatedBankAccount associatedBankAcountFromJSON(
		JSONObject associatedBankAccountObject)
	{
		// Reads the account id, name, alias, ccc, iban, currency and available balance from the
		// object.
		return associatedBankAccountObject != null
			? new BankAccount.AssociatedBankAccount(
			JSONParser.optString(associatedBankAccountObject, "id"),
			JSONParser.optString(associatedBankAccountObject, "name"),
			JSONParser.optString(associatedBankAccountObject, "alias"),
			JSONParser.optString(associatedBankAccountObject, "ccc"),
			JSONParser.optString(associatedBankAccountObject, "iban"),
			JSONParser.optString(associatedBankAccountObject, "currency"),
			JSONParser.optDouble(associatedBankAccountObject, "availableBalance")
		)
			: null;
	}
	//endregion
}

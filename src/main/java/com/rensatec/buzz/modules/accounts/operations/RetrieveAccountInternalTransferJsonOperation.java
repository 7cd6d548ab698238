/*
 * Fetches one account internal transfer by its id and turns the JSON reply into an
 * AccountInternalTransferDetails object. setup() sets the notification to post and fills the
 * inherited method, url and request fields, with the id placed into the URL template.
 * processResponse() then picks the response object and hands it to getDetailsFromJSON, which
 * builds the nested source, destination and periodicity parts through their own helpers. The
 * result is kept in a field and read through getAccountInternalTransferDetails(); it holds null
 * until a response with a root object has been processed.
 */
package com.rensatec.buzz.modules.accounts.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.AccountInternalTransferDetails;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveAccountInternalTransferJsonOperation extends BaseLoggedJsonOperation
{
	private static final String TAG = "RetrieveAccountInternalTransferJsonOperation";

	/** Operation id */
    public static String OPERATION_ID = "BBVA.Buzz.RetrieveAccountInternalTransferJsonOperation";

	/*************************************************************
	 * OPERATION PARAMETERS
	 *************************************************************/

	
	private String accountInternalTransferId;
	

	/*************************************************************
	 * OPERATION RESPONSE
	 *************************************************************/

	
	private AccountInternalTransferDetails accountInternalTransferDetails;
	
	

	/**
	 * The id is only stored here; it is used later both to fill the URL template in setupURL and
	 * as the id of the parsed details, so it must be set before setup() runs.
	 */
	public RetrieveAccountInternalTransferJsonOperation(ToolBox toolbox, String accountInternalTransferId)
	{
		super(toolbox);
		
		this.accountInternalTransferId = accountInternalTransferId;
	}
	

	@Override
	public String getProcess() {
		return getString(R.string.account_detail);
	}


	@Override
	public void setup() 
	{
		// The base setup runs first; the three helpers below then write the inherited method, url
		// and request fields in that order, and notificationToPost is set to this class's
		// OPERATION_ID.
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
		// The numeric method code is interpreted by the base operation class.
		method = 1;
	}

	/**
	 * Operation URL
	 */

	private void setupURL()
	{
		// The base URL for this operation is looked up by a fixed numeric key and still holds the
		// {accountInternalTransferId} placeholder.
		final String specificTargetURL = setupBaseUrl(108);
		// Replaces the placeholder with the stored id, so a template ending in
		// /{accountInternalTransferId} with id T1 becomes one ending in /T1.
		url = Updater.replaceUrlToken(specificTargetURL, "{accountInternalTransferId}", accountInternalTransferId);

		Tools.logLine(TAG,"Target URL: " + url);
	}

	/**
	 * Operation REQUEST
	 */

	private void setupRequest()
	{
		// The request carries no extra information, since everything this operation sends is in
		// the URL.
		request = new XmlHttpClient.RequestInformation(null, null);
	}

	@Override
	protected void processResponse() throws JSONException 
	{
		// rootObject is read only after the superclass step; if it is null, the details stay at
		// the null set just below, so a failed or empty reply never leaves details from an earlier
		// call.
		super.processResponse();

		// Reset response data
		accountInternalTransferDetails = null;
		
		if (rootObject != null)
		{
			JSONObject jsonObject = null;

			// With the flag on, the payload is looked for under the
			// retrieveInternalTransferOperationResponse wrapper key.
			if (Constants.USE_OPERATION_ROOT_OBJECT)
				jsonObject = rootObject.optJSONObject("retrieveInternalTransferOperationResponse");

			// Falls back to the root itself when the flag is off or the wrapper key is missing, so
			// both wrapped and unwrapped replies parse the same way.
			if (jsonObject == null)
				jsonObject = rootObject;

			if (jsonObject != null)
			{
				// processResult runs on the chosen object before the details are built from it.
				processResult(jsonObject);

				accountInternalTransferDetails = getDetailsFromJSON(jsonObject);
			}
		}
	}
	
	/**
	 * Builds the details from the top-level fields, passing source, destination and periodicity,
	 * each of which is null when its key is absent or not an object. The id comes from the
	 * operation's own field, not from the reply, and redoOperationCode is mapped through
	 * redoOperationCodeForString.
	 */
	private AccountInternalTransferDetails getDetailsFromJSON(JSONObject jsonObject)
	{
		AccountInternalTransferDetails details = null;

		if (jsonObject != null)
		{
			JSONObject sourceObject = jsonObject.optJSONObject("source");
			AccountInternalTransferDetails.Source source = getSourceFromJSON(sourceObject);
			
			JSONObject destinationObject = jsonObject.optJSONObject("destination");
			AccountInternalTransferDetails.Destination destination = getDestinationFromJSON(destinationObject);
			
			JSONObject periodicityObject = jsonObject.optJSONObject("periodicity");
			AccountInternalTransferDetails.Periodicity periodicity = getPeriodicityFromJSON(periodicityObject);			
			
			details = new AccountInternalTransferDetails(
				accountInternalTransferId,
				JSONParser.optString(jsonObject, "valueDate"),
				JSONParser.optString(jsonObject, "operationDate"),
				JSONParser.optString(jsonObject, "currency"),
				JSONParser.optDouble(jsonObject, "amount"),
				JSONParser.optString(jsonObject, "channelCode"),
				JSONParser.optString(jsonObject, "channelDescription"),
				source,
				destination,
				periodicity,
				JSONParser.optString(jsonObject, "liquidationCode"),
				JSONParser.optString(jsonObject, "conceptCode"),
				JSONParser.optString(jsonObject, "conceptDescription"),
				JSONParser.optDouble(jsonObject, "currentRate"),
				JSONParser.optDouble(jsonObject, "fee"),
				JSONParser.optString(jsonObject, "comments"),
				JSONParser.optBoolean(jsonObject, "hasStatement", false),
				JSONParser.optBoolean(jsonObject, "canRedo", false),
				AccountInternalTransferDetails.redoOperationCodeForString(JSONParser.optString(jsonObject, "redoOperationCode")),
				JSONParser.optString(jsonObject, "redoOperationDescription")
					);
		}

		return(details);		
	}
	
	/**
	 * Builds the Source from its name plus optional address and account sub-objects; a missing
	 * sub-object becomes a null field in Source, and a null input gives a null Source.
	 */
	private AccountInternalTransferDetails.Source getSourceFromJSON(JSONObject jsonObject)
	{
		AccountInternalTransferDetails.Source source = null;
		
		if (jsonObject != null)
		{
			AccountInternalTransferDetails.Address address = null;
			
			JSONObject addressObject = jsonObject.optJSONObject("address");
			if (addressObject != null)
			{
				address = new AccountInternalTransferDetails.Address(
					JSONParser.optString(addressObject, "street"),
					JSONParser.optString(addressObject, "city"),
					JSONParser.optString(addressObject, "zipCode"),
					JSONParser.optString(addressObject, "countryCode")
				);	
			}

			AccountInternalTransferDetails.Account account = null;
			
			JSONObject accountObject = jsonObject.optJSONObject("account");
			if (accountObject != null)
			{
				// availableBalance is read as a string here, unlike the amount fields of the
				// details, which are read as doubles.
				account = new AccountInternalTransferDetails.Account(
					JSONParser.optString(accountObject, "id"),
					JSONParser.optString(accountObject, "IBAN"),
					JSONParser.optString(accountObject, "name"),
					JSONParser.optString(accountObject, "availableBalance")
				);
			}
			
			source = new AccountInternalTransferDetails.Source(
				JSONParser.optString(jsonObject, "name"),
				address,
				account
			);			
		}
		
		return(source);
	}
	
	/**
	 * Reads the destination with the same layout as the source: name plus optional address and
	 * account objects. A missing sub-object becomes null, and a null input gives a null
	 * Destination.
	 */
	private AccountInternalTransferDetails.Destination getDestinationFromJSON(JSONObject jsonObject)
	{
		AccountInternalTransferDetails.Destination destination = null;
		
		if (jsonObject != null)
		{
			AccountInternalTransferDetails.Address address = null;
			
			JSONObject addressObject = jsonObject.optJSONObject("address");
			if (addressObject != null)
			{
				address = new AccountInternalTransferDetails.Address(
					JSONParser.optString(addressObject, "street"),
					JSONParser.optString(addressObject, "city"),
					JSONParser.optString(addressObject, "zipCode"),
					JSONParser.optString(addressObject, "countryCode")
				);	
			}

			AccountInternalTransferDetails.Account account = null;
			
			JSONObject accountObject = jsonObject.optJSONObject("account");
			if (accountObject != null)
			{
				account = new AccountInternalTransferDetails.Account(
					JSONParser.optString(accountObject, "id"),
					JSONParser.optString(accountObject, "IBAN"),
					JSONParser.optString(accountObject, "name"),
					JSONParser.optString(accountObject, "availableBalance")
				);
			}
			
			destination = new AccountInternalTransferDetails.Destination(
				JSONParser.optString(jsonObject, "name"),
				address,
				account
			);
		}
		
		return(destination);
	}
	
	/**
	 * Builds the Periodicity from an optional order object, an optional period with initDate and
	 * endDate read as dates, and the type, next transfer date and validity flag read directly from
	 * this object.
	 */
	private AccountInternalTransferDetails.Periodicity getPeriodicityFromJSON(JSONObject jsonObject)
	{
		AccountInternalTransferDetails.Periodicity periodicity = null;
		
		if (jsonObject != null)
		{
			AccountInternalTransferDetails.Order order = null;
			
			JSONObject orderObject = jsonObject.optJSONObject("order");
			if (orderObject != null)
			{
				order = new AccountInternalTransferDetails.Order(
					JSONParser.optString(orderObject, "id"),
					JSONParser.optString(orderObject, "statusCode"),
					JSONParser.optString(orderObject, "statusDescription")
				);
			}

			AccountInternalTransferDetails.Period period = null;
			
			JSONObject periodObject = jsonObject.optJSONObject("period");
			if (periodObject != null)
			{
				period = new AccountInternalTransferDetails.Period(
					JSONParser.optDate(periodObject, "initDate"),
					JSONParser.optDate(periodObject, "endDate")
				);
			}	
			
			periodicity = new AccountInternalTransferDetails.Periodicity(
				order,
				AccountInternalTransferDetails.Periodicity.periodicityTypeFromTypeCode(JSONParser.optString(jsonObject, "typeCode")),
				JSONParser.optString(jsonObject, "typeDescription"),
				period,
				JSONParser.optDate(jsonObject, "nextAccountTransfer"),
				JSONParser.optBoolean(jsonObject, "isValid", false)
			);			
		}
		
		return(periodicity);
	}

	/**************************************************
	 * Account internal transfer 
	 **************************************************/
	
	public String getAccountInternalTransferId() {
		return accountInternalTransferId;
	}
			
	/**
	 * Returns null before any response is processed and after a response without a root object.
	 */
	public AccountInternalTransferDetails getAccountInternalTransferDetails() {
		return accountInternalTransferDetails;
	}
	
}

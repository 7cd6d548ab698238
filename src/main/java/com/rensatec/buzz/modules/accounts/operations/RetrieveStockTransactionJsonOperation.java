/*
 * Retrieves one stock transaction by id as JSON and builds a StockTransactionDetails from it.
 * setup() runs the base setup, then sets the notification name, the method, the URL and an empty
 * request, in that order. The URL is the base URL that setupBaseUrl returns for 112, with its
 * {stockTransactionId} token replaced. processResponse takes either a wrapper object or the root,
 * passes it to processResult, and then maps it and its nested order, stockAccount, stock and
 * account objects. The parsed details are available through getStockTransactionDetails.
 */
package com.rensatec.buzz.modules.accounts.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.StockTransactionDetails;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveStockTransactionJsonOperation extends BaseLoggedJsonOperation {

	private static final String TAG = "RetrieveStockTransactionJsonOperation";
	
	/**
	 * Becomes notificationToPost during setup, naming the notification for this operation.
	 */
	public static String OPERATION_ID = "BBVA.Buzz.RetrieveStockTransactionJsonOperation";
	
	
	// //////////////////////////////////////////////////////////////////////////
	// Data Members 
	// //////////////////////////////////////////////////////////////////////////
	
	// Request Data
	
	private String stockTransactionId;
	
	// Response Data
	
	private StockTransactionDetails stockTransactionDetails;
	
	// //////////////////////////////////////////////////////////////////////////
	// Constructors
	// //////////////////////////////////////////////////////////////////////////

	public RetrieveStockTransactionJsonOperation(ToolBox toolbox, String stockTransactionId) {
		super(toolbox);
        // The only request input. It is substituted into the URL and copied into the parsed
        // details instead of being read back from the response.
        this.stockTransactionId = stockTransactionId;	
	}
	
	@Override
	public String getProcess() {
		return getString(R.string.account_detail);
	}

	// //////////////////////////////////////////////////////////////////////////
	// Operation Setup
	// //////////////////////////////////////////////////////////////////////////

	@Override
	public void setup() {
		super.setup();
		
		notificationToPost = OPERATION_ID;
		
		// setupURL needs the id stored by the constructor, and setupRequest adds no body, so the
		// URL carries everything the server receives.
		setupMethod();
		setupURL();
		setupRequest();
	}
	
	private void setupMethod() {
		method = 1;
	}
	
	private void setupURL() {
		String targetURL = setupBaseUrl(112);
		// Every occurrence handled by Updater.replaceUrlToken of {stockTransactionId} in the
		// template receives the constructor's id.
		url = Updater.replaceUrlToken(targetURL, "{stockTransactionId}", stockTransactionId);

		Tools.logLine(TAG, "Target URL: " + url);
	}
	
	private void setupRequest() {
			
		// Built with null arguments, so the transaction id reaches the server only through the
		// URL.
		request = new XmlHttpClient.RequestInformation(null, null);
	}
	
	// /////////////////////////////////////////////////////////////////////////
	// Response Processing
	// /////////////////////////////////////////////////////////////////////////

	@Override
	protected void processResponse() throws JSONException {
		// rootObject is read only after the base processing has run.
		super.processResponse();
		
		// Cleared first so a response without a usable root leaves null instead of details from an
		// earlier run.
		stockTransactionDetails = null;
			
		if (rootObject != null) {
			JSONObject responseObject = null;
				
			// When wrapping is enabled, the payload is looked for under
			// retrieveStockTransactionResponse.
			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				responseObject = rootObject.optJSONObject("retrieveStockTransactionResponse");
			}
				
			// Falls back to the root itself when there is no wrapper object or wrapping is
			// disabled.
			if (responseObject == null) {
					responseObject = rootObject;
			}
				
			if (responseObject != null) {
				// processResult runs on the same object before the details are mapped.
				processResult(responseObject);
				stockTransactionDetails = getDetailsFromJSON(responseObject);
			}
		}
	}
	
	/**
	 * Missing nested objects give null sub-parts rather than failing, and the two booleans default
	 * to false when absent. reinvestmentAmount and the stock account's currentBalance are read as
	 * strings, while the other amounts are read with optDouble.
	 */
	private StockTransactionDetails getDetailsFromJSON(JSONObject jsonObject) {
		StockTransactionDetails details = null;
		
		if (jsonObject != null) {
			JSONObject orderObject = jsonObject.optJSONObject("order");
			StockTransactionDetails.Order order = getOrderFromJSON(orderObject);
			
			JSONObject stockAccountObject = jsonObject.optJSONObject("stockAccount");
			StockTransactionDetails.StockAccount stockAccount = getStockAccountFromJSON(stockAccountObject);
			
			JSONObject stockObject = jsonObject.optJSONObject("stock");
			StockTransactionDetails.Stock stock = getStockFromJSON(stockObject);
			
			JSONObject accountObject = jsonObject.optJSONObject("account");
			StockTransactionDetails.Account account = getAccountFromJSON(accountObject);
			
			// The first argument is the id taken from the request, not a value from the response.
			details = new StockTransactionDetails(stockTransactionId,
					JSONParser.optString(jsonObject, "valueDate"),
					JSONParser.optString(jsonObject, "currency"),
					JSONParser.optDouble(jsonObject, "amount"),
					JSONParser.optDouble(jsonObject, "originalAmount"),
					JSONParser.optString(jsonObject, "channelCode"),
					JSONParser.optString(jsonObject, "channelDescription"),
					order,
					JSONParser.optDouble(jsonObject, "fee"),
					JSONParser.optDouble(jsonObject, "internCost"),
					JSONParser.optString(jsonObject, "internCostCurrency"),
					JSONParser.optDouble(jsonObject, "externCost"),
					JSONParser.optString(jsonObject, "externCostCurrency"),
					JSONParser.optString(jsonObject, "operationDate"),
					JSONParser.optInteger(jsonObject, "securities"),
					JSONParser.optString(jsonObject, "rentTypeCode"),
					JSONParser.optString(jsonObject, "rentTypeDescription"),
					stockAccount,stock,account,
					JSONParser.optDouble(jsonObject, "grossAmount"),
					JSONParser.optString(jsonObject, "grossAmountCurrency"),
					JSONParser.optDouble(jsonObject, "netAmount"),
					JSONParser.optString(jsonObject, "netAmountCurrency"),
					JSONParser.optBoolean(jsonObject, "isReinvestment",false),
					JSONParser.optString(jsonObject, "reinvestmentAmount"),
					JSONParser.optDouble(jsonObject, "profitability"),
					JSONParser.optString(jsonObject, "conceptCode"),
					JSONParser.optString(jsonObject, "conceptDescription"),
					JSONParser.optBoolean(jsonObject, "hasStatement", false));
		}
		
		return details;
	}
	
	/**
	 * This helper and the three below return null for a null object; otherwise they build the
	 * nested part from optional fields of that object.
	 */
	private StockTransactionDetails.Order getOrderFromJSON(JSONObject jsonObject) {
		StockTransactionDetails.Order result = null;
		
		if (jsonObject != null) {
			result = new StockTransactionDetails.Order(JSONParser.optString(jsonObject, "number"),
					JSONParser.optString(jsonObject, "typeCode"),
					JSONParser.optString(jsonObject, "typeDescription"));
		}
		
		return result;
	} 
	
	private StockTransactionDetails.StockAccount getStockAccountFromJSON(JSONObject jsonObject) {
		StockTransactionDetails.StockAccount result = null;
		
		if (jsonObject != null) {
			result = new StockTransactionDetails.StockAccount(JSONParser.optString(jsonObject, "id"),
					JSONParser.optString(jsonObject, "name"),
					JSONParser.optString(jsonObject, "currentBalance"));
					
		}
		
		return result;
	}
	
	private StockTransactionDetails.Stock getStockFromJSON(JSONObject jsonObject) {
		StockTransactionDetails.Stock result = null;
		
		if (jsonObject != null) {
			result = new StockTransactionDetails.Stock(
					JSONParser.optString(jsonObject, "typeCode"),
					JSONParser.optString(jsonObject, "typeDescription"),
					JSONParser.optString(jsonObject, "name"),
					JSONParser.optString(jsonObject, "marketCode"),
					JSONParser.optString(jsonObject, "marketName"),
					JSONParser.optString(jsonObject, "ric"),
					JSONParser.optString(jsonObject, "isin"),
					JSONParser.optDouble(jsonObject, "exchange"),
					JSONParser.optString(jsonObject, "exchangeCurrency"),
					JSONParser.optDouble(jsonObject, "nominalAmount"),
					JSONParser.optString(jsonObject, "nominalAmountCurrency"));	
		}
		
		return result;
	}
	
	private StockTransactionDetails.Account getAccountFromJSON(JSONObject jsonObject) {
		StockTransactionDetails.Account result = null;
		
		if (jsonObject != null) {
			result = new StockTransactionDetails.Account(JSONParser.optString(jsonObject, "id"),
					JSONParser.optString(jsonObject, "iban"),
					JSONParser.optString(jsonObject, "name"));
					
		}
		
		return result;
	}

	// /////////////////////////////////////////////////////////////////////////
	// Operation Data Accesor Methods
	// /////////////////////////////////////////////////////////////////////////

	public String getStockTransactionId() {
		return stockTransactionId;
	}
	
	public StockTransactionDetails getStockTransactionDetails() {
		return stockTransactionDetails;
	}
	
}

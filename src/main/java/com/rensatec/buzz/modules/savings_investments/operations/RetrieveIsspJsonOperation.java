/*
 * Retrieves the details of one product identified by an issp id and builds an Issp.IsspDetails
 * from the JSON reply. setup calls the inherited setup first and then sets the method, the URL and
 * an empty request. processResponse unwraps the payload, runs processResult on it and then parses
 * holders, transaction capabilities, commissions and the associated account into the details that
 * getIsspDetails returns. Commission parsing is delegated to getProductCommissions from
 * RetrieveProductJsonOperation.
 */
package com.rensatec.buzz.modules.savings_investments.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Holder;
import com.rensatec.buzz.model.Issp;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.modules.dashboard.operations.RetrieveProductJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveIsspJsonOperation extends RetrieveProductJsonOperation {
	
	private static final String TAG = "RetrieveIsspJsonOperation";
	
	public static String OPERATION_ID = "BBVA.Buzz.RetrieveIsspJsonOperation";

	private String isspId;
	
	/**
	 * Null before any response is handled, and cleared again at the start of each processResponse
	 * call.
	 */
	private Issp.IsspDetails details;
	
	public RetrieveIsspJsonOperation( ToolBox toolbox , String isspId ) {
		super( toolbox );
		this.isspId  = isspId;
	}

	@Override
	public String getProcess() {
		return getString( R.string.savings_and_investments );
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
	
	private void setupURL() {
		String targetURL = setupBaseUrl( 77 );
		
		// The id only replaces the {isspId} placeholder; this request has no query string.
		url = Updater.replaceUrlToken( targetURL , "{isspId}" , isspId );
		
		Tools.logLine( TAG , "Target URL: " + url );
	}

	private void setupRequest() {
		request = new XmlHttpClient.RequestInformation( null , null );
	}
	
	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();

		details = null;
		
		if ( rootObject != null ) {
			JSONObject responseObject = null;
			
			// When the flag is set, the payload is expected under "retrieveIsspRequest"; if it is
			// not there, or the flag is clear, the root object is used as the payload.
			if ( Constants.USE_OPERATION_ROOT_OBJECT ) {
				responseObject = rootObject.optJSONObject( "retrieveIsspRequest" );
			}
			
			if ( responseObject == null ) {
				responseObject = rootObject;
			}
			
			if ( responseObject != null ) {
				processResult( responseObject );

				// We parse the details
				details = detailsFromJSON( responseObject );
			}
		}
	}
	
	private Issp.IsspDetails detailsFromJSON( JSONObject detailsObject ) {
		Issp.IsspDetails details;
		
		if ( detailsObject != null ) {
			// A missing "holders" array leaves holders null, an empty one gives an empty list, and
			// non-object entries in the array are ignored.
			ArrayList< Holder > holders = null;
			
			// We try to get the holders
			JSONArray holdersArray = detailsObject.optJSONArray( "holders" );
			
			if ( holdersArray != null ) {
				holders = new ArrayList< Holder >();
				
				int n = holdersArray.length();
				
				for ( int i = 0; i < n; i++ ) {
					JSONObject holderObject = holdersArray.optJSONObject( i );
					
					if ( holderObject != null ) {
						Holder holder =
								new Holder( JSONParser.optString( holderObject , "name" ) ,
										    JSONParser.optString( holderObject , "holdingCode" ) ,
										    JSONParser.optString( holderObject , "holdingDescription" ) );

						holders.add( holder );
					}					
				}
			}
			
			// We try to get the trasfer capabilities
			JSONObject transferCapabilitiesObject = detailsObject.optJSONObject( "transactions" );
			
			Issp.IsspTransactionsCapabilities transferCapabilities;
			
			// Each capability flag falls back to false when its key is absent; a missing
			// "transactions" object leaves the capabilities null rather than building one with all
			// flags false.
			if ( transferCapabilitiesObject != null ) {
				transferCapabilities = 
						new Issp.IsspTransactionsCapabilities( JSONParser.optBoolean( transferCapabilitiesObject , "allowsConsult" , false ) ,
															   JSONParser.optBoolean( transferCapabilitiesObject , "allowsOperate" , false ) ,
															   JSONParser.optBoolean( transferCapabilitiesObject , "allowsDetailConsult" , false ) );
			} else {
				transferCapabilities = null;
			}

			// We try to get the comissions
			ArrayList< Product.ProductCommissions > commissions = getProductCommissions( detailsObject.optJSONArray( "comissions" ) );
			
			// The constructor takes its values by position, and runs of strings, doubles and dates
			// sit side by side, so a reordering mistake compiles without warning; a missing
			// "associatedAccount" gives a null account.
			details = 
				new Issp.IsspDetails(  JSONParser.optString( detailsObject , "name" ) ,
									   JSONParser.optString( detailsObject , "alias" ) ,
									   JSONParser.optString( detailsObject , "number" ) ,
									   transferCapabilities ,
									   JSONParser.optString( detailsObject , "currency" ) ,
									   JSONParser.optDouble( detailsObject , "accumulatedSavings" ) ,
									   JSONParser.optDouble( detailsObject , "deathBenefit" ) ,
									   JSONParser.optDate( detailsObject , "nextRenewalDate" ) ,
									   JSONParser.optDate( detailsObject , "lastRenewalDate" ) ,
									   associatedBankAcountFromJSON( detailsObject.optJSONObject( "associatedAccount" ) ),
									   JSONParser.optString( detailsObject , "address" ) ,
									   JSONParser.optDate( detailsObject , "openingDate" ) ,
									   JSONParser.optDouble( detailsObject , "premiumInvested" ) ,									
									   holders , commissions );
		} else {
			details = null;
		}
		
		return details;
	}
	
	/**
	 * Returns null for a missing object; otherwise it reads seven fields, from id through currency
	 * and availableBalance.
	 */
	private BankAccount.AssociatedBankAccount associatedBankAcountFromJSON( JSONObject associatedBankAccountObject ) {
		return associatedBankAccountObject != null ?
			   new BankAccount.AssociatedBankAccount( JSONParser.optString( associatedBankAccountObject , "id" ) , 
				     			          JSONParser.optString( associatedBankAccountObject , "name" ) , 
				     			          JSONParser.optString( associatedBankAccountObject , "alias" ) , 
									      JSONParser.optString( associatedBankAccountObject , "ccc" ) , 
			                              JSONParser.optString( associatedBankAccountObject , "iban" ) , 
							              JSONParser.optString( associatedBankAccountObject , "currency" ) , 
									      JSONParser.optDouble( associatedBankAccountObject , "availableBalance" ) ) : null;
	}

	/**
	 * Returns the id passed at construction, the one placed into the request URL.
	 */
	public String getIsspId() {
		return isspId;
	}

	public Issp.IsspDetails getIsspDetails() {
		return details;
	}
}

/*
 * Retrieves the details of one pension plan and maps the JSON reply into a
 * PensionPlan.PensionPlanDetails. setup runs the inherited setup and then sets the method, builds
 * the URL from the plan id and creates an empty request. processResponse unwraps the payload, runs
 * processResult and then parses holders, a six-flag capabilities object, commissions, the
 * associated account and a long list of figures and dates into the details that
 * getPensionPlanDetails returns. Commission parsing comes from getProductCommissions in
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
import com.rensatec.buzz.model.PensionPlan;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.modules.dashboard.operations.RetrieveProductJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePensionPlanJsonOperation extends RetrieveProductJsonOperation {
	
	private static final String TAG = "RetrievePensionPlanJsonOperation";
	
	public static String OPERATION_ID = "BBVA.Buzz.RetrievePensionPlanJsonOperation";

	private String pensionPlanId;
	
	/**
	 * Null until a response is processed; it is set back to null at the start of each
	 * processResponse call, so an unusable reply never leaves the previous plan visible.
	 */
	private PensionPlan.PensionPlanDetails pensionPlanDetails;
	
	public RetrievePensionPlanJsonOperation( ToolBox toolbox , String pensionPlanId ) {
		super( toolbox );
		this.pensionPlanId  = pensionPlanId;
	}

	@Override
	public String getProcess() {
		return getString( R.string.pension_plans );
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
		String targetURL = setupBaseUrl( 51 );
		
		// The plan id only fills the {pensionPlanId} placeholder; no query parameters are added.
		url = Updater.replaceUrlToken( targetURL , "{pensionPlanId}" , pensionPlanId );
		
		Tools.logLine( TAG , "Target URL: " + url );
	}

	private void setupRequest() {
		request = new XmlHttpClient.RequestInformation( null , null );
	}
	
	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();

		pensionPlanDetails = null;
		
		if ( rootObject != null ) {
			JSONObject responseObject = null;
			
			// With the flag on, the payload is taken from "retrievePensionPlanResponse"; if that
			// key is missing, or the flag is off, the root object is parsed directly.
			if ( Constants.USE_OPERATION_ROOT_OBJECT ) {
				responseObject = rootObject.optJSONObject( "retrievePensionPlanResponse" );
			}
			
			if ( responseObject == null ) {
				responseObject = rootObject;
			}
			
			if ( responseObject != null ) {
				processResult( responseObject );

				// We parse the details
				pensionPlanDetails = pensionPlanDetailsFromJSON( responseObject );
			}
		}
	}
	
	private PensionPlan.PensionPlanDetails pensionPlanDetailsFromJSON( JSONObject pensionPlanObject ) {
		PensionPlan.PensionPlanDetails pensionPlanDetails;
		
		if ( pensionPlanObject != null ) {
			// Holders are null when "holders" is missing and an empty list when it is empty; array
			// entries that are not objects are skipped.
			ArrayList< Holder > holders = null;
			
			// We try to get the holders
			JSONArray holdersArray = pensionPlanObject.optJSONArray( "holders" );
			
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
			JSONObject transferCapabilitiesObject = pensionPlanObject.optJSONObject( "transactions" );
			
			PensionPlan.PensionPlanTransactionsCapabilities transferCapabilities;
			
			// Five flags default to false, but canReceiveContribution defaults to true. For
			// example, {"allowsOperate": true} yields consult false, operate true, detail consult
			// false, receive contribution true and both internal transfer flags false. A missing
			// "transactions" object gives null capabilities.
			if ( transferCapabilitiesObject != null ) {
				transferCapabilities = 
						new PensionPlan.PensionPlanTransactionsCapabilities( JSONParser.optBoolean( transferCapabilitiesObject , "allowsConsult" , false ) ,
																			 JSONParser.optBoolean( transferCapabilitiesObject , "allowsOperate" , false ) ,
																			 JSONParser.optBoolean( transferCapabilitiesObject , "allowsDetailConsult" , false ) ,
																			 JSONParser.optBoolean( transferCapabilitiesObject , "canReceiveContribution" , true ) ,
																			 JSONParser.optBoolean( transferCapabilitiesObject , "canDoPensionPlanInternalTransfer" , false ) ,
																			 JSONParser.optBoolean( transferCapabilitiesObject , "canReceivePensionPlanInternalTransfer" , false ) );
			} else {
				transferCapabilities = null;
			}

			// We try to get the comissions
			ArrayList< Product.ProductCommissions > commissions = getProductCommissions( pensionPlanObject.optJSONArray( "comissions" ) );
			
			// The constructor takes about thirty positional arguments with long runs of doubles
			// and dates, so swapping two of the same type compiles silently and stores the wrong
			// value. isGuaranteed defaults to false when it is absent, and a missing
			// "associatedAccount" gives a null account.
			pensionPlanDetails = 
				new PensionPlan.PensionPlanDetails( JSONParser.optString( pensionPlanObject , "name" ) ,
						                JSONParser.optString( pensionPlanObject , "alias" ) ,
								 	    JSONParser.optString( pensionPlanObject , "number" ) ,
								 	    JSONParser.optString( pensionPlanObject , "description" ) ,
								 	    associatedBankAcountFromJSON( pensionPlanObject.optJSONObject( "associatedAccount" ) ), 
									    holders ,
									    JSONParser.optString( pensionPlanObject , "typeCode" ) ,
									    JSONParser.optString( pensionPlanObject , "typeDescription" ) ,
								 	    JSONParser.optDouble( pensionPlanObject , "shares" ) ,
								        JSONParser.optString( pensionPlanObject , "currency" ) ,
								 	    JSONParser.optDouble( pensionPlanObject , "consolidatedRights" ) ,
						                JSONParser.optDate( pensionPlanObject , "consolidatedRightsDate" ) ,
								 	    JSONParser.optDouble( pensionPlanObject , "liquidValue" ) ,
						                JSONParser.optDate( pensionPlanObject , "liquidValueDate" ) ,
								 	    JSONParser.optDate( pensionPlanObject , "openingDate" ) ,
								 	    JSONParser.optString( pensionPlanObject , "categoryCode" ) ,
								        JSONParser.optString( pensionPlanObject , "categoryDescription" ) ,
								 	    JSONParser.optBoolean( pensionPlanObject , "isGuaranteed" , false ) , 
								        JSONParser.optDouble( pensionPlanObject , "managingFee" ) ,
								 	    JSONParser.optDouble( pensionPlanObject , "depositFee" ) ,
								 	    JSONParser.optDouble( pensionPlanObject , "currentYearProfitability" ) ,
								 	    JSONParser.optDate( pensionPlanObject , "currentYearProfitabilityDate" ) ,
								 	    JSONParser.optDouble( pensionPlanObject , "lastYearProfitability" ) ,
								 	    JSONParser.optDate( pensionPlanObject , "lastYearProfitabilityDate" ) ,
								 	    JSONParser.optDouble( pensionPlanObject , "minLimitPerOperation" ) ,
								 	    JSONParser.optDouble( pensionPlanObject , "maxLimitPerOperation" ) ,
								 	    JSONParser.optDouble( pensionPlanObject , "dailyOperationLimit" ) ,
								 	    JSONParser.optDouble( pensionPlanObject , "minimumContribution" ) ,
								 	    JSONParser.optDouble( pensionPlanObject , "maximumContribution" ) ,
								 	    transferCapabilities , commissions );
		} else {
			pensionPlanDetails = null;
		}
		
		return pensionPlanDetails;
	}
	
	/**
	 * Returns null for a missing object; otherwise it maps only id, name, alias, ccc and iban, and
	 * does not read currency or availableBalance.
	 */
	private BankAccount.AssociatedBankAccount associatedBankAcountFromJSON( JSONObject associatedBankAccountObject ) {
		return associatedBankAccountObject != null ?
			   new BankAccount.AssociatedBankAccount( JSONParser.optString( associatedBankAccountObject , "id" ) , 
				     			          JSONParser.optString( associatedBankAccountObject , "name" ) , 
				     			          JSONParser.optString( associatedBankAccountObject , "alias" ) , 
									      JSONParser.optString( associatedBankAccountObject , "ccc" ) , 
			                              JSONParser.optString( associatedBankAccountObject , "iban" ) ) : null;
	}

	/**
	 * Returns the id given to the constructor, which is also the value placed into the URL.
	 */
	public String getPensionPlanId() {
		return pensionPlanId;
	}

	/**
	 * Null before processResponse has run or when the reply had no usable payload.
	 */
	public PensionPlan.PensionPlanDetails getPensionPlanDetails() {
		return pensionPlanDetails;
	}
}

/*
 * Fetches the movements of one fund and turns the JSON reply into a FundMovementList. setup runs
 * the inherited setup first, then sets the method, builds the URL from the fund id and the
 * optional date range, and creates an empty request. processResponse later unwraps the reply,
 * hands it to processResult and stores the parsed list, which getMovementList exposes. Every
 * instance shares one static parameter builder, so URL construction locks it while it is in use.
 */
package com.rensatec.buzz.modules.savings_investments.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.FundMovement;
import com.rensatec.buzz.model.FundMovementList;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveFundMovementsJsonOperation extends BaseLoggedJsonOperation {
	
	private static final String TAG = "RetrieveFundMovementsJsonOperation";
	
	public static String OPERATION_ID = "BBVA.Buzz.RetrieveFundMovementsJsonOperation";
	
	/**
	 * One builder for all instances, so it may only be touched inside a block synchronized on it,
	 * where clear, add and generate run as a single unit.
	 */
	private static XmlHttpClient.ParametersRequestInformation.ParameterList PARAMETERS_GENERATOR = new XmlHttpClient.ParametersRequestInformation.ParameterList();
	
	private String fundId;
	private Date fromDate;
	private Date toDate;
	
	/**
	 * Stays null until a response is processed, and also when the reply carries no "movements"
	 * array.
	 */
	private FundMovementList movementList;
	
	public RetrieveFundMovementsJsonOperation( ToolBox toolbox , String fundId , Date fromDate , Date toDate ) {
		super( toolbox );
		this.fundId   = fundId;
		this.fromDate = fromDate;
		this.toDate   = toDate;
	}

	/**
	 * Passes null for both dates, so whether any date reaches the URL is left to how addDate
	 * handles a null value.
	 */
	public RetrieveFundMovementsJsonOperation( ToolBox toolbox , String fundId ) {
		this( toolbox , fundId , null , null );
	}

	@Override
	public String getProcess() {
		return getString( R.string.funds );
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
		String targetURL = setupBaseUrl( 32 );
		
		// The {fundId} placeholder in the base URL is replaced by this operation's fund id before
		// any query string is added.
		targetURL = Updater.replaceUrlToken( targetURL , "{fundId}" , fundId );
		
		StringBuilder sb = new StringBuilder( targetURL );
		
		// Clearing first drops the parameters left by whichever operation built a URL last;
		// without the lock, two operations preparing at the same time could mix each other's
		// dates.
		synchronized( PARAMETERS_GENERATOR ) {
			// We clear the generator
			PARAMETERS_GENERATOR.clear();

			addDate( PARAMETERS_GENERATOR , "fromDate" , fromDate , false );
			addDate( PARAMETERS_GENERATOR , "toDate" , toDate , false );
			
			// The '?' and the query string are appended only when at least one date parameter was
			// added, so a request with no dates gets the bare path.
			if ( PARAMETERS_GENERATOR.size() > 0 ) {
				sb.append( '?' );
				
				String parameters = XmlHttpClient.ParametersRequestInformation.generateParameterList( PARAMETERS_GENERATOR );

				sb.append( parameters );
			}		
		}
		
		url = sb.toString();
		
		Tools.logLine( TAG , "Target URL: " + url );
	}

	private void setupRequest() {
		request = new XmlHttpClient.RequestInformation( null , null );
	}
	
	@Override
	protected void processResponse() throws JSONException {	
		super.processResponse();

		// Reset before parsing so a reply without a usable payload never leaves the list from an
		// earlier run in place.
		movementList = null;
		
		if ( rootObject != null ) {
			JSONObject responseObject = null;
		
			// With the flag on, the payload is looked up under "retrieveFundMovementsResponse"; if
			// that key is missing, or the flag is off, the root object itself is parsed.
			if ( Constants.USE_OPERATION_ROOT_OBJECT ) {
				responseObject = rootObject.optJSONObject( "retrieveFundMovementsResponse" );
			}
			
			if ( responseObject == null ) {
				responseObject = rootObject;
			}
			
			if ( responseObject != null ) {
				processResult( responseObject );
				
				// We try to get the movements array
				JSONArray movementsArray = responseObject.optJSONArray( "movements" );

				// We try to parse the movements
				movementList = movementListFromJSON( movementsArray );
			}
		}
	}

	private FundMovementList movementListFromJSON( JSONArray movementsArray ) {
		FundMovementList movementList;
		
		// A missing "movements" array yields null, while an empty array yields an empty list, so
		// callers can tell the two apart.
		if ( movementsArray != null ) {
			movementList = new FundMovementList();

			// We create a new timestamp
			long currentTime = System.currentTimeMillis();
			
			int n = movementsArray.length();
			
			for ( int i = 0; i < n; i++ ) {
				JSONObject movementObject = movementsArray.optJSONObject( i );
				
				// Array entries that are not JSON objects are skipped without raising an error.
				if ( movementObject != null ) {
					// Each movement takes the fund id of this operation, not one from the reply.
					// The last argument is currentTime + i: with currentTime 1000 and three
					// entries the stamps are 1000, 1001 and 1002. A skipped entry still uses up
					// its index, so the stamps can have gaps.
					FundMovement movement = 
							new FundMovement( fundId ,
											  JSONParser.optString( movementObject , "id" ) ,
											  JSONParser.optString( movementObject , "typeCode" ) ,
											  JSONParser.optString( movementObject , "typeDescription" ) ,
											  JSONParser.optString( movementObject , "description" ) ,
											  JSONParser.optISODate( movementObject , "operationDate" ) ,
											  JSONParser.optISODate( movementObject , "valueDate" ) ,
											  JSONParser.optDouble( movementObject , "shares" ) ,
											  JSONParser.optString( movementObject , "currency" ) ,
											  JSONParser.optDouble( movementObject , "amount" ) ,
											  JSONParser.optDouble( movementObject , "shareAmount" ) , 
											  JSONParser.optInteger( movementObject , "order" ) ,
											  JSONParser.optString( movementObject , "participantAccount" ) ,
											  JSONParser.optString( movementObject , "holderName" ) ,
											  JSONParser.optString( movementObject , "fundName" ) ,
											  // We set a unique timestamp for each movement
											  currentTime + i );
					movementList.addMovement( movement );
				}
			}			
		} else {
			movementList = null;
		}
		
		return movementList;
	}

	/**
	 * Returns null before processResponse has run or when the reply had no movements array.
	 */
	public FundMovementList getMovementList() {
		return movementList;
	}
}

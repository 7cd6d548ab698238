/*
 * Fetches the user's game status from the backend and turns the response into a GameStatus.
 * setup() runs the base setup first, names OPERATION_ID as the notification to post, and then
 * fills method, url and request in that order. When the response arrives, processResponse() picks
 * the payload object and passes it to gameStatusFromJSON. The result is stored in gameStatus,
 * which callers read through getGameStatus().
 */
package com.rensatec.buzz.modules.dashboard.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.model.GameStatus;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveGameStatusJsonOperation extends BaseLoggedJsonOperation {

    /**
     * Constants
     */

    public static String OPERATION_ID = "BBVA.Buzz.RetrieveGameStatusJsonOperation";
    
    private static final String TAG = "RetrieveGameStatusJsonOperation";

    
    /**
     * Data
     */

    private GameStatus gameStatus;


    public RetrieveGameStatusJsonOperation(ToolBox toolbox) {
        super(toolbox);
    }
    

    /**
     * Required implementations
     */

    @Override
    public String getProcess() {
        // The process label comes from the global_position string resource, the same one the
        // notifications operation returns.
        return getString(R.string.global_position);
    }
    
    @Override
    public void setup() {
        // Base setup must run before this operation assigns its own notification, method, URL and
        // request.
        super.setup();
        
        // Post the notification automatically
        notificationToPost = OPERATION_ID;
        
        
        // Setup method
        setupMethod();
        
        // Setup URL
        setupURL();
        
        // Setup request
        setupRequest();
    }

    
    /**
     * Auxiliar members
     */

    private void setupMethod() {
        method = 1;
    }
    
    private void setupURL() {
        // The URL is built by the base class from the argument 27 and logged so the endpoint used
        // can be checked in the log.
        url = setupBaseUrl(27);
        Tools.logLine(TAG, "Target URL: " + url);
    }
    
    private void setupRequest() {
        // No extra request data is attached, since both RequestInformation arguments are null.
        request = new XmlHttpClient.RequestInformation(null, null);
    }

    /**
     * gameStatus is cleared before parsing, so it is null rather than the previous status after a
     * response without a root object or when processResult throws.
     */
    @Override
    protected void processResponse() throws JSONException {
        // Parse common fields
        super.processResponse();
        
    	// Reset data
    	gameStatus = null;
    	
        // Process the root object
        if (rootObject != null) {
            // Check if the target object may be selected
            JSONObject objectToProcess = null;
            // With the flag on, the data may sit under a retrieveGameStatusResponse wrapper; if
            // that wrapper is absent, or the flag is off, the root itself is parsed.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                objectToProcess = rootObject.optJSONObject("retrieveGameStatusResponse");
            }
            if (objectToProcess == null) {
                objectToProcess = rootObject;
            }

            // Parse the returned object normally
            if (objectToProcess != null) {
                // Shared result fields are handled first; if processResult throws JSONException,
                // gameStatus is never assigned and stays null.
                processResult(objectToProcess);
                gameStatus = gameStatusFromJSON(objectToProcess);
            }
        }
    }
	
	/**
	 * Reads each field independently from the object into boxed Integers, so the model can carry a
	 * null for any value the parser does not supply; a null object yields a null status.
	 */
	private GameStatus gameStatusFromJSON(JSONObject jsonObject) {
		GameStatus result;
        
        if (jsonObject != null) {
            // Default initialization
            String nick = null;
            Integer totalusers;
	        Integer medals;
	        Integer achieved;
	        Integer blocked;
	        Integer exchanged;
	        Integer available;
	        Integer grlrankingPoints;
	        Integer monthlyRankingPoints;
	        Integer grlRankingPosition;
	        Integer monthRankingPosition;
	        Integer cityRankingPosition;
	        Integer postalCodeRankingPosition;
	        Integer segmentRankingPosition;
	        
	        // Parse fields
	        nick = JSONParser.optString(jsonObject,"nick");
	        totalusers = JSONParser.optInteger(jsonObject,"totalUsers");
	        medals = JSONParser.optInteger(jsonObject,"medals");
	        achieved = JSONParser.optInteger(jsonObject,"achievedPoints");
	        blocked = JSONParser.optInteger(jsonObject, "blockedPoints");
	        exchanged = JSONParser.optInteger(jsonObject,"exchangedPoints");
	        available = JSONParser.optInteger(jsonObject,"availablePoints");
	        grlrankingPoints = JSONParser.optInteger(jsonObject,"generalRankingPoints");
	        monthlyRankingPoints = JSONParser.optInteger(jsonObject,"monthRankingPoints");
	        grlRankingPosition = JSONParser.optInteger(jsonObject,"generalRankingPosition");
	        monthRankingPosition = JSONParser.optInteger(jsonObject,"monthRankingPosition");
	        cityRankingPosition = JSONParser.optInteger(jsonObject,"cityRankingPosition");
	        postalCodeRankingPosition = JSONParser.optInteger(jsonObject,"postalCodeRankingPosition");
	        // JSON keys differ from the local names (achievedPoints goes into achieved,
	        // generalRankingPoints into grlrankingPoints), and the constructor below takes them by
	        // position, so this order must match GameStatus.
	        segmentRankingPosition = JSONParser.optInteger(jsonObject,"segmentRankingPosition");
            
            
            // Parse results
            result = new GameStatus(nick, totalusers, medals, achieved, blocked, exchanged, available,
            		grlrankingPoints, monthlyRankingPoints,grlRankingPosition,monthRankingPosition,
            		cityRankingPosition,postalCodeRankingPosition,segmentRankingPosition);
        } else {
        	result = null;
        }

        return result;
	}

	/**
	 * Returns null until a response with a root object has been processed.
	 */
	public GameStatus getGameStatus() {
        return gameStatus;
    }
}

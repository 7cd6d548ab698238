/*
 * Fetches the user's notifications and builds a NotificationsList from the response's
 * notifications array. setup() runs the base setup, marks OPERATION_ID as the notification to
 * post, and then sets method, url and request. processResponse() later selects the payload object,
 * lets the base class parse the shared result fields, and passes the array to
 * movementListFromJSON. Each notification carries its locations and a list of NotificationAction
 * objects parsed from nested arrays. The resulting list is kept in notificationsList and read
 * through getNotificationsList().
 */
package com.rensatec.buzz.modules.dashboard.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.model.Notification;
import com.rensatec.buzz.model.NotificationAction;
import com.rensatec.buzz.model.NotificationsList;
import com.rensatec.buzz.model.PublicConfiguration;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveNotificationsJsonOperation extends BaseLoggedJsonOperation {

    /**
     * Constants
     */

    public static String OPERATION_ID = "BBVA.Buzz.RetrieveNotificationsJsonOperation";
    
    private static final String TAG = "RetrieveNotificationsJsonOperation";


    
    /**
     * Data
     */

    private NotificationsList notificationsList;


    /**
     * Constructor
     */

    public RetrieveNotificationsJsonOperation(ToolBox toolbox) {
        super(toolbox);
    }


    /**
     * Required implementations
     */

    @Override
    public String getProcess() {
        return getString(R.string.global_position);
    }
    
    @Override
    public void setup() {
        // Base setup runs first, then the operation-specific notification, method, URL and request
        // are assigned.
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
        // The endpoint is built by the base class from the argument 174 and logged for tracing.
        url = setupBaseUrl(174);
        Tools.logLine(TAG, "Target URL: " + url);
    }
    
    private void setupRequest() {
        // The request carries no extra data, since both RequestInformation arguments are null.
        request = new XmlHttpClient.RequestInformation(null, null);
    }

    /**
     * notificationsList is cleared first, so it is null after a response lacking a root object or
     * a notifications array, or when processResult throws.
     */
    @Override
    protected void processResponse() throws JSONException {
        // Parse common fields
        super.processResponse();
        
        // Reset data
        notificationsList = null;
        
        // Process the root object
        if (rootObject != null) {
            // Check if the target object may be selected
            JSONObject objectToProcess = null;
            // With the flag on, the payload is taken from the "retrieveNotificationsResponse"
            // object when present; otherwise the root object is used.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                objectToProcess = rootObject.optJSONObject("retrieveNotificationsResponse");
            }
            if (objectToProcess == null) {
                objectToProcess = rootObject;
            }

            // Parse the returned object normally
            if (objectToProcess != null) {
                // Shared result fields are handled before the array is read; an exception here
                // skips building the list entirely.
                processResult(objectToProcess);
                
                // Getting the array of Notifications
                JSONArray jsonNotificationsList = objectToProcess.optJSONArray("notifications");		                
                // optJSONArray gives null when notifications is missing or not an array, which
                // movementListFromJSON turns into a null list.
                notificationsList = movementListFromJSON(jsonNotificationsList);
            }              
        }
    }    

    /**
     * A null array gives null and an empty array gives an empty list; entries that are not JSON
     * objects are skipped, so an array holding two objects and one number yields two
     * notifications.
     */
    private NotificationsList movementListFromJSON(JSONArray jsonNotificationsList){
        NotificationsList notificationsList;

		if (jsonNotificationsList != null) {

			// Prepare container
			notificationsList = new NotificationsList();;

	        // Process all records found
	        int numNotifications = jsonNotificationsList.length();
	        for (int i = 0; i < numNotifications; i++) {
	            JSONObject jsonNotification = jsonNotificationsList.optJSONObject(i);
	            if (jsonNotification != null) {
	                String id = null;
	                String displayType = null;
	                // locations and actions start as empty vectors, so a notification without
	                // those arrays still gets non-null, empty collections.
	                Vector<String> locations = new Vector<String>();
	                String imageUrl = null;
	                String description = null;
	                Vector<NotificationAction> actions = new Vector<NotificationAction>();
	                
	                // Parse fields
                    id = JSONParser.optString(jsonNotification,"id");
	                displayType = JSONParser.optString(jsonNotification,"displayType");
	                imageUrl = JSONParser.optString(jsonNotification,"imageUrl");
	                description = JSONParser.optString(jsonNotification,"description");
	                
	                // Locations
	                JSONArray jsonLocations = jsonNotification.optJSONArray("locations");
			        if (jsonLocations != null) {
			            // A fresh vector replaces the initial one, and entries for which optString
			            // yields null are dropped, so the vector can be shorter than the JSON
			            // array.
			            locations = new Vector<String>();
			            int numLocations = jsonLocations.length();
			            for (int j = 0; j < numLocations; j++) {
			                String location = null;
			                location = JSONParser.optString(jsonLocations,j);
			                if (location != null) {
			                    locations.add(location);
			                }
			            }
			        }
	                
	                //actions
	                JSONArray jsonActions = jsonNotification.optJSONArray("actions");
					// When actions is absent the vector stays empty; action entries that are not
					// objects are skipped.
					if (jsonActions != null) {
						int numActions = jsonActions.length();
						
						NotificationAction action;
						JSONObject jsonAction;
						for (int k = 0; k < numActions; k++) {
							
							jsonAction = jsonActions.optJSONObject(k);
							if (jsonAction != null) {							
								String trigger = null;
								String label = null;
								String url = null;
								PublicConfiguration.ContentType contentType = null;
								String dismissAfterAction = null;
								boolean sendByEmail = false;
								String title = null;
								String appReference = null;
								String enppServiceMethod = null;
								String enppServiceData = null;
								String enppServiceDataType = null;
								JSONObject inAppScreenData = null;
								boolean trace = false;
								String traceMethod = null;
								String TAG_IN_APP_SCREEN_DATA = "inAppScreenData";

								// Parse fields
	                            trigger = JSONParser.optString(jsonAction,"trigger");
	                            label = JSONParser.optString(jsonAction,"label");
	                            url = JSONParser.optString(jsonAction,"url");
	                            // contentType is mapped from its string form by
	                            // PublicConfiguration.ContentType, which decides what an unknown
	                            // or absent string becomes.
	                            contentType = PublicConfiguration.ContentType.contentTypeFromContentTypeString(JSONParser.optString(jsonAction, "contentType"));
	                            dismissAfterAction = JSONParser.optString(jsonAction,"dismissAfterAction");
	                            // sendByEmail, and trace below, fall back to false when absent.
	                            sendByEmail = JSONParser.optBoolean(jsonAction,"sendByEmail", false);
	                            title = JSONParser.optString(jsonAction, "title");
	                            appReference = JSONParser.optString(jsonAction, "appReference");
	                            enppServiceMethod = JSONParser.optString(jsonAction, "enppServiceMethod");
	                            enppServiceData = JSONParser.optString(jsonAction, "enppServiceData");
	                            enppServiceDataType = JSONParser.optString(jsonAction, "enppServiceDataType");
	                            
	                            // In-App try to read it as a json
	                            String readed = JSONParser.optString(jsonAction, TAG_IN_APP_SCREEN_DATA);
	                            
	                            // created json
	                            JSONObject jsonModulos = null;
                                // inAppScreenData arrives as a string holding JSON. Any failure to
                                // parse it, including a missing value, is swallowed and leaves
                                // inAppScreenData null instead of aborting the whole notification
                                // list.
                                try {
                                    jsonModulos = new JSONObject(readed);
                                } catch (Throwable e) {;}
	                            inAppScreenData = jsonModulos;
	                            trace = JSONParser.optBoolean(jsonAction, "trace", false);
	                            traceMethod = JSONParser.optString(jsonAction, "traceMethod"); 
	                            
	                            
	                            // Create new object
								action = new NotificationAction(trigger, label, url, contentType,
										dismissAfterAction, sendByEmail, title, appReference,
										enppServiceMethod, enppServiceData, enppServiceDataType,
										inAppScreenData, trace, traceMethod);
	                          
	                            //Add to list
								actions.add(action);
							}
						}						
					}
	                
	                // Create notifications object
	                Notification notification = new Notification(id, displayType, locations, imageUrl, description, actions);	                

	                // Add to list
	                notificationsList.addNotification(notification);
	            }
	        }
        } else {
        	notificationsList = null;
        }

        return notificationsList;
    }
    
    /**
     * Returns null until a response with a notifications array has been processed.
     */
    public NotificationsList getNotificationsList() {
        return notificationsList;
    }
}

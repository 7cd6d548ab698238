/*
 * Builds the JSON request that opens a session and turns the server's reply into a
 * CustomerInformation record plus the reply's raw JSON text. setup fills the inherited url,
 * method, notification and request fields after super.setup. processResponse runs once a reply has
 * arrived: the base class parses it into rootObject, then this class picks the inner response
 * object, passes it to processResult and maps its fields. The userId passed to the constructor is
 * not put into the request body; only getIdentification returns it.
 */
package com.rensatec.buzz.modules.security.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseJsonOperation;
import com.rensatec.buzz.model.CustomerInformation;
import com.cybenor.blocks.xhclient.JsonHttpOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateSessionJsonOperation extends BaseJsonOperation {

	// DEBUG
	private static final String TAG = "CreateSessionJsonOperation";

	// OPERATION
	public static String OPERATION_ID = "BBVA.Buzz." + TAG;

	// REQUEST VARIABLES
   private String userId;

	// RESPONSE VARIABLES
   private String createSessionResponse;
	/**
	 * Both response fields are reset to null at the start of every processResponse and set only
	 * when a response object is found, so until then, or after a reply with no root object, the
	 * getters return null.
	 */
	private CustomerInformation customerInformation;

	
	
	/**
	 * With this constructor userId stays null, so getIdentification returns null.
	 */
	public CreateSessionJsonOperation(ToolBox toolbox) {
		super(toolbox);
	}
	public CreateSessionJsonOperation(ToolBox toolbox, String userId) {
		super(toolbox);
		this.userId = userId;
	}
	
	//------------------------------
	// SETUP
	//------------------------------
	
	@Override
	public void setup() {
		// The inherited fields below are assigned after super.setup, so these values replace
		// whatever it set.
		super.setup();
		clearCookies = false;
		notificationToPost = OPERATION_ID;
		url = setupBaseUrl(1);
		method = 2;
		// createRequest returns null when building the JSON fails, and request is then left null.
		request = createRequest();
	}
	
	//------------------------------
	// PROCESS
	//------------------------------
	
	@Override
	public String getProcess() {
		return getString(R.string.client_access);
	}
	
	//------------------------------
	// REQUEST ENTITY
	//------------------------------
	
	@SuppressWarnings("unused")
	private XmlHttpClient.RequestInformation createRequest() {
		// With USE_OPERATION_ROOT_OBJECT off, the serialised object is empty; with it on, it holds
		// only an empty "createSessionRequest" object, so the body carries no user data either
		// way.
		XmlHttpClient.RequestInformation request = null;
		try {
			// Create the root JSON Object.
			JSONObject rootObject = new JSONObject();
			// Build the request.
 			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				JSONObject requestObject = new JSONObject();
				rootObject.put("createSessionRequest", requestObject);
 			}
			// Serialize the JSON Object to a string.
			String content = JsonHttpOperation.JsonRequestInformation.generateBody(rootObject);
			// Create the entity.
			request = new JsonHttpOperation.JsonRequestInformation(content);
		}
		catch (JSONException e) {
			// The JSONException is logged and not rethrown, so the caller sees only a null return.
			Tools.logThrowable(TAG, e);
		}
		return request;
	}
		
	//------------------------------
	// RESPONSE ENTITY
	//------------------------------
 
	@Override
	protected void processResponse() throws JSONException {
		// Let the superclass process the response first.
		super.processResponse();
		// Reset variables.
		customerInformation = null;
      createSessionResponse = null;
		// rootObject is filled by super.processResponse; when it is null both outputs stay null.
		if (rootObject != null) {
			JSONObject responseObject = null;
			// Extract the response object.
			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				// Lookup order is "createSessionResponse", then "sessionResponse" if
				// USE_SESSION_RESPONSE_ROOT_OBJECT is set, then the whole root. For example, a
				// reply {"sessionResponse":{"id":"7"}} with both flags on is read from the inner
				// object; with the second flag off, the root itself is used and "id" is not found
				// at that level.
				responseObject = rootObject.optJSONObject("createSessionResponse");
				if (Constants.USE_SESSION_RESPONSE_ROOT_OBJECT && responseObject == null) {
					// Fall back to the root object named 'sessionResponse'.
					responseObject = rootObject.optJSONObject("sessionResponse");
				}
			}
			// optJSONObject returns null for a missing key or a non-object value, and this
			// fallback covers both cases.
			if (responseObject == null)
				responseObject = rootObject;
			// processResult runs before the fields are read, so the result is recorded even if
			// mapping the customer data throws.
			if (responseObject != null) {
	         // Process the result.
				processResult(responseObject);
	         // Extract data.
				customerInformation = customerInformationFromJSON(responseObject);
				// Set the response JSONObject as a string.
				createSessionResponse = responseObject.toString();
			}
		}
	}
	
	/**
	 * Maps one response object to a CustomerInformation. segments stays null when there is no
	 * "segments" array, and becomes an empty list when the array is empty. Array entries that are
	 * not JSON objects are skipped, so {"segments":[{"code":"A"},5]} yields one segment.
	 */
	private static CustomerInformation customerInformationFromJSON(JSONObject responseObject) {
		CustomerInformation customerInformation = null;
		if (responseObject != null) {
			ArrayList<CustomerInformation.Segment> segments = null;
			JSONArray segmentsArray = responseObject.optJSONArray("segments");
			if (segmentsArray != null) {
				segments = new ArrayList<CustomerInformation.Segment>();
				int segmentCount = segmentsArray.length();
				for (int j = 0; j < segmentCount; j++) {
					JSONObject segmentObject = segmentsArray.optJSONObject(j);
					if (segmentObject != null) {
						CustomerInformation.Segment segment = new CustomerInformation.Segment(
								JSONParser.optString(segmentObject, "code"),
								JSONParser.optString(segmentObject, "description"));
						segments.add(segment);
					}
				}
			}
			// Arguments are matched to the constructor only by position, and most are Strings, so
			// swapping two would still compile but store values in the wrong fields. Each boolean
			// key passes false as the default when the key is absent.
			customerInformation = new CustomerInformation(
					// ID
					JSONParser.optString(responseObject, "id"),
					// DOCUMENT
					JSONParser.optString(responseObject, "document"),
					// FULL NAME
					JSONParser.optString(responseObject, "name"),
					JSONParser.optString(responseObject, "surname"),
					JSONParser.optString(responseObject, "surname2"),
					// PHONE
					JSONParser.optString(responseObject, "phone"),
					JSONParser.optBoolean(responseObject, "isPhoneValidated", false),
   				// EMAIL
					JSONParser.optString(responseObject, "email"),
					JSONParser.optBoolean(responseObject, "isEmailValidated", false),
   				// LAST ACCESS DATE
					JSONParser.optISODate(responseObject, "lastAccessDate"),
   				// IDENTIFICATION TYPE
					JSONParser.optString(responseObject, "identificationTypeCode"),
					JSONParser.optString(responseObject, "identificationTypeDescription"),
   				// CUSTOMER TYPE
					JSONParser.optString(responseObject, "clientTypeCode"),
					JSONParser.optString(responseObject, "clientTypeDescription"),
   				// SEGMENTS
					segments,
   				// MULTICHANNEL CONTRACT SIGNED
					JSONParser.optBoolean(responseObject, "hasSignedMultichannelContract", false),
               // SERVICE APPENDIX SIGNED
					JSONParser.optBoolean(responseObject, "hasSignedServiceAppendix", false),
					// CAN ACCESS WITH DEVICE TOKEN
					JSONParser.optBoolean(responseObject, "canAccessWithDeviceToken", false));
		}
		// Null only when responseObject was null; otherwise a record is built even if every key is
		// missing.
		return customerInformation;
	}
	
	//------------------------------
	// ACCESSORS
	//------------------------------
	
   public String getIdentification() { return userId; }
	public CustomerInformation getCustomerInformation() { return customerInformation; }
	public String getCreateSessionResponse() { return createSessionResponse; }

}

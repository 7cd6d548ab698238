/*
 * Fetches the logged client's profile as JSON and keeps its fields for callers to read. setup runs
 * the parent setup first, then sets the method code, the URL and an empty request in that order.
 * After the parent's processResponse, the reply object is picked and passed to processResult.
 * Name, surnames, phones, email, classification, picture URL and preferred contact flags are then
 * copied into fields that the getters expose. The getters return null until a reply has been
 * parsed.
 */
package com.rensatec.buzz.modules.personal_area.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveClientJsonOperation extends BaseLoggedJsonOperation {

	/**
	 * Tag under which the target URL is logged in setupURL.
	 */
	private static final String TAG = "RetrieveClientJsonOperation";
	private String name;
	private String surname;
	private String surname2;
	private String operationPhone;
	/**
	 * Null when the reply has no contactsphones array. Otherwise it holds one entry per object in
	 * the array, in array order.
	 */
	private List<String> contactsPhone;
	private String email;
	private String standardClasificationId;
	private String standardClasificationDescription;
	private String pictureUrl;
	/**
	 * Null when the reply has no preferredContactMethods object.
	 */
	private PreferredContactMethod preferredContactMethods;

	public static String OPERATION_ID = "BBVA.Buzz.RetrieveClientJsonOperation";

	public RetrieveClientJsonOperation(ToolBox toolbox) {
        super(toolbox);
    }

	@Override
	public void setup() {
		super.setup();

		notificationToPost = OPERATION_ID;

		setupMethod();

		setupURL();

		setupRequest();
	}

	private void setupRequest() {
		// The request is built from two null arguments, so this operation sends no values of its
		// own.
		request = new XmlHttpClient.RequestInformation(null, null);
	}

	private void setupMethod() {
		method = 1;
	}

	private void setupURL() {
		// The URL comes from setupBaseUrl(115) and is logged under TAG on each setup.
		url = setupBaseUrl(115);
		Tools.logLine(TAG, "Target URL: " + url);
	}

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        // When rootObject is null nothing is parsed, and every field keeps the value it had
        // before.
        if (rootObject != null) {
            JSONObject responseObject = null;
            // With the flag on, fields come from a nested retrieveClient object. If the flag is
            // off or that object is missing, the root itself is used. For example,
            // {"retrieveClient":{"name":"Ana"}} with the flag on gives name "Ana", and
            // {"name":"Ana"} gives "Ana" either way.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                responseObject = rootObject.optJSONObject("retrieveClient");
            }
            if (responseObject == null) {
                responseObject = rootObject;
            }
            if (responseObject != null) {
                // processResult runs on the chosen object before any profile field is copied.
                processResult(responseObject);

	            name = JSONParser.optString(responseObject, "name");
	            surname = JSONParser.optString(responseObject, "surname");
	            surname2 = JSONParser.optString(responseObject, "surname2");
	            operationPhone = JSONParser.optString(responseObject, "operationphone");
	            final JSONArray contactPhones = responseObject.optJSONArray("contactsphones");
	            // Entries that are not objects are skipped, so the list can be shorter than the
	            // array. For example, [{"contactPhoneNumber":"555"}, 7] gives a one-item list
	            // ["555"]. A fresh list is made on every parse that has the array, so earlier
	            // phones are dropped.
	            if(contactPhones != null){
		            contactsPhone = new ArrayList<String>();
		            for (int i = 0, length = contactPhones.length(); i < length; i++) {
			            final JSONObject contactPhoneJsonObj = contactPhones.optJSONObject(i);
			            if (contactPhoneJsonObj != null) {
				            final String contactsPhoneNumber = JSONParser.optString(contactPhoneJsonObj, "contactPhoneNumber");
				            contactsPhone.add(contactsPhoneNumber);
			            }
		            }
	            }
	            // Email
	            email = JSONParser.optString(responseObject, "email");
	            standardClasificationId = JSONParser.optString(responseObject, "standardClasificationID");
	            standardClasificationDescription = JSONParser.optString(responseObject, "standardClasificationDescription");
	            pictureUrl = JSONParser.optString(responseObject, "pictureUrl");
	            //Preferred Contact Methods
	            final JSONObject preferredContactMethodsJson = responseObject.optJSONObject("preferredContactMethods");
	            // Both flags are read with JSONParser.optBoolean and stored in a new holder on
	            // each parse that has the object.
	            if(preferredContactMethodsJson != null) {
		            preferredContactMethods = new PreferredContactMethod();
		            preferredContactMethods.setEmail(JSONParser.optBoolean(preferredContactMethodsJson, "email"));
		            preferredContactMethods.setTransactionPhone(JSONParser.optBoolean(preferredContactMethodsJson, "transactionPhone"));
	            }
            }
        }
    }

	public String getName() {
		return name;
	}
	public void setName(final String name) {
		this.name = name;
	}

	public String getSurname() {
		return surname;
	}
	public void setSurname(final String surname) {
		this.surname = surname;
	}

	public String getSurname2() {
		return surname2;
	}
	public void setSurname2(final String surname2) {
		this.surname2 = surname2;
	}

	public String getOperationPhone() {
		return operationPhone;
	}
	public void setOperationPhone(final String operationPhone) {
		this.operationPhone = operationPhone;
	}

	public List<String> getContactsPhone() {
		return contactsPhone;
	}
	public void setContactsPhone(List<String> contactsPhone) {
		this.contactsPhone = contactsPhone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getStandardClasificationId() {
		return standardClasificationId;
	}

	public void setStandardClasificationId(String standardClasificationId) {
		this.standardClasificationId = standardClasificationId;
	}

	public String getStandardClasificationDescription() {
		return standardClasificationDescription;
	}

	public void setStandardClasificationDescription(final String standardClasificationDescription) {
		this.standardClasificationDescription = standardClasificationDescription;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(final String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	@Override
	public String getProcess(){
		// The process label is the localized personal_data string resource.
		return getString(R.string.personal_data);
	}

	/**
	 * Holds the two preferred contact flags. Both are boxed Booleans, so they stay null until
	 * their setters are called.
	 */
	public static class PreferredContactMethod{
		private Boolean email;
		private Boolean transactionPhone;

		public Boolean isTransactionPhone() {
			return transactionPhone;
		}

		public void setTransactionPhone(final Boolean transactionPhone) {
			this.transactionPhone = transactionPhone;
		}

		public Boolean getEmail() {
			return email;
		}

		public void setEmail(final Boolean email) {
			this.email = email;
		}
	}

}

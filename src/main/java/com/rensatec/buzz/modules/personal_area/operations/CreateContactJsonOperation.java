/*
 * Builds and sends the request that creates a contact, as a JSON body made from the name, alias,
 * accounts, cards, e-mail, phone and address given to the constructor. setup runs the base setup
 * first, then sets the notification id, the method value, the URL and the body, in that order. The
 * body goes into the inherited request field. On reply, processResponse unwraps an optional
 * response wrapper and passes the result to processResult.
 */
package com.rensatec.buzz.modules.personal_area.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsBanking;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.Contact;
import com.cybenor.blocks.xhclient.JsonHttpOperation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateContactJsonOperation extends BaseLoggedJsonOperation {
	
	private static final String TAG = "CreateContactJsonOperation";
	public static String OPERATION_ID = "BBVA.Buzz." + CreateContactJsonOperation.class.getSimpleName();
	
	private String name;
	private String alias;
	private ArrayList<BankAccount> accounts;
	private ArrayList<Card> cards;
	private String email;
	private String phone;
	private Contact.ContactAddress address;
	
	/**
	 * Only stores the values; the lists are kept by reference and read when setup builds the body,
	 * so changes made to them before setup end up in the request.
	 */
	public CreateContactJsonOperation(
			ToolBox toolbox, String name, String alias, ArrayList<BankAccount> accounts, ArrayList<Card> cards,
			String email, String phone, Contact.ContactAddress address){
		super(toolbox);
		
		this.name = name;
		this.alias = alias;
		this.accounts = accounts;
		this.cards = cards;
		this.email = email;
		this.phone = phone;
		this.address = address;
	}
	
	@Override
	public String getProcess() {
		return getString(R.string.personal_area);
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
		method = 2;
	}
	
	private void setupURL() {		
		url = setupBaseUrl(61);
		Tools.logLine(TAG, "Target URL: " + url);
	}
	
	private void setupRequest() {
		try {
			JSONObject rootObject = new JSONObject();
			JSONObject requestObject;
			// When the flag is on, every field goes inside a createContactRequest object;
			// otherwise the fields sit directly on the root. The root is what gets serialized in
			// both cases.
			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				requestObject = new JSONObject();
				rootObject.put("createContactRequest", requestObject);
			} else {
				requestObject = rootObject;
			}
			putString(requestObject, "alias", alias, false);
			putString(requestObject, "name", name, true);
			// A null or empty list leaves out the accounts key entirely, and null entries are
			// skipped, so a list of [null, account] yields an array with one object.
			if (accounts != null) {
				int size = accounts.size();
				if (size > 0) {
					BankAccount account;
					JSONArray accountsObject = new JSONArray();
					JSONObject accountObject;
					for (int i = 0; i < size; i++) {
						account = accounts.get(i);
						if (account != null) {
							accountObject = new JSONObject();
							putString(accountObject, "alias", account.getAlias(), false);
							// The IBAN is run through the banking cleanup helper rather than sent
							// as stored.
							putString(accountObject, "iban", ToolsBanking.ibanAccountNumberCleanup(account.getIBAN()), true);
							accountsObject.put(accountObject);
						}
					}					
					requestObject.put("accounts", accountsObject);
				}
			}
			// Cards follow the same rules as accounts: the key is left out when the list is null
			// or empty, and null entries are skipped. Each card sends its alias and formatted PAN.
			if (cards != null) {
				int size = cards.size();
				if (size > 0) {
					Card card;
					JSONArray cardsObject = new JSONArray();
					JSONObject cardObject;
					for (int i = 0; i < size; i++) {
						card = cards.get(i);
						if (card != null) {
							cardObject = new JSONObject();
							putString(cardObject, "alias", card.getAlias(), true);
							putString(cardObject, "pan", card.getFormattedPAN(), true);
							cardsObject.put(cardObject);
						}
					}					
					requestObject.put("cards", cardsObject);	
				}	
			}
			putString(requestObject, "email", email, false);
			putString(requestObject, "phone", phone, false);
			// The address object is added only when an address was given.
			if (address != null) {
				JSONObject addressObject = new JSONObject();
				putString(addressObject, "description", address.getDescription(), false);
				putString(addressObject, "city", address.getCity(), false);
				putString(addressObject, "zipCode", address.getZipCode(), false);
				putString(addressObject, "country", address.getCountry(), false);
				requestObject.put("address", addressObject);
			}
			
			String content = JsonHttpOperation.JsonRequestInformation.generateBody(rootObject);
			request = new JsonHttpOperation.JsonRequestInformation(content);
			
			
		} catch (JSONException e) {
			// A JSON error is only logged, so request keeps whatever value it had before and no
			// exception reaches setup.
			Tools.logThrowable(TAG, e);
		}		
	}

	@Override
	protected void processResponse() throws JSONException {
		super.processResponse();
		if (rootObject != null) {
			JSONObject responseObject = null;
			// The createContactResponse wrapper is looked up only when the flag is set. If it is
			// missing, the root itself is processed, so both wrapped and flat replies are
			// accepted.
			if (Constants.USE_OPERATION_ROOT_OBJECT) {
				responseObject = rootObject.optJSONObject("createContactResponse");
			}
			if (responseObject == null) {
				responseObject = rootObject;
			}
			if (responseObject != null) {
				processResult(responseObject);
			}	
		}		
	}
	
}

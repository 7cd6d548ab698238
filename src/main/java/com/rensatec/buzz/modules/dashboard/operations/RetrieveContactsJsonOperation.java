/*
 * Retrieves the logged-in user's contacts as JSON and parses them into one ContactList with nested
 * accounts and cards. The constructor fixes contactType, and setup() then sets the notification
 * id, the method, the URL and an empty request in that order, with the URL's query built from
 * contactType. processResponse picks the payload object and passes its contacts array to
 * contactListFromJSON, which calls bankAccountListFromJSON and cardListFromJSON for each entry.
 * getContactList is meaningful only after a response has been processed.
 */
package com.rensatec.buzz.modules.dashboard.operations;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.ContactList;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveContactsJsonOperation extends BaseLoggedJsonOperation {

    public static String OPERATION_ID = "BBVA.Buzz.RetrieveContactsJsonOperation";
    private static final String TAG = "RetrieveContactsJsonOperation";
    /**
     * Shared by every instance, so it is only touched inside the synchronized block in setupURL.
     */
    private static final XmlHttpClient.ParametersRequestInformation.ParameterList PARAMETERS_GENERATOR = new XmlHttpClient.ParametersRequestInformation.ParameterList();

    public enum ContactType {
        ACCOUNT, CARD, ALL
    }

    private ContactType contactType;
    private ContactList contactList;

    public RetrieveContactsJsonOperation(ToolBox toolBox, ContactType contactType) {
        super(toolBox);

        this.contactType = contactType;
    }

    @Override
    public String getProcess() {
        return getString(R.string.global_position);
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

    /**
     * Example: CARD gives the base URL, then '?', then the generated list holding onlyCards; ALL
     * adds no parameter, so the size check leaves the URL without a '?'.
     */
    private void setupURL() {
        url = setupBaseUrl(9);

        StringBuilder sb = new StringBuilder();
        sb.append(url);

        synchronized (PARAMETERS_GENERATOR) {
            // Cleared first because the static list still holds the parameters from the previous
            // call.
            PARAMETERS_GENERATOR.clear();

            if (contactType == ContactType.ACCOUNT) {
                addBoolean(PARAMETERS_GENERATOR, "onlyAccounts", true, false);
            } else if (contactType == ContactType.CARD) {
                addBoolean(PARAMETERS_GENERATOR, "onlyCards", true, false);
            }

            if (PARAMETERS_GENERATOR.size() > 0) {
                sb.append('?');
                String parameters = XmlHttpClient.ParametersRequestInformation.generateParameterList(PARAMETERS_GENERATOR);
                sb.append(parameters);
            }
        }

        url = sb.toString();
        Tools.logLine(TAG, "Target URL: " + url);
    }

    /**
     * A null body is sent; any data this call needs travels in the URL built by setupURL.
     */
    private void setupRequest() {
        byte[] body = null;

        request = new XmlHttpClient.RequestInformation(body, null);
    }

    @Override
    protected void processResponse() throws JSONException {
        super.processResponse();

        // Reset first so a reply without a usable object leaves null instead of the list from an
        // earlier response.
        contactList = null;

        if (rootObject != null) {
            JSONObject object = null;

            // When the flag is on but the wrapper key is missing, the null check below falls back
            // to the root object itself.
            if (Constants.USE_OPERATION_ROOT_OBJECT) {
                object = rootObject.optJSONObject("retrieveContactsResponse");
            }

            if (object == null) {
                object = rootObject;
            }
            if (object != null) {
                // processResult reads the result data from the same object before the contacts are
                // parsed.
                processResult(object);

                JSONArray contacts = object.optJSONArray("contacts");
                contactList = contactListFromJSON(contacts);
            }
        }
    }

    /**
     * A missing array gives null and an empty one an empty list; entries that are not JSON objects
     * are skipped. The account and card helpers follow the same rule, so a contact without an
     * "accounts" key gets null accounts, not an empty list.
     */
    private ContactList contactListFromJSON(JSONArray jArray) {
        ContactList contactList = null;

        if (jArray != null) {
            contactList = new ContactList();

            int count = jArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject jContact = jArray.optJSONObject(i);

                if (jContact != null) {
                    JSONArray jAccounts = jContact.optJSONArray("accounts");
                    BankAccountList accounts = bankAccountListFromJSON(jAccounts);

                    JSONArray jCards = jContact.optJSONArray("cards");
                    CardList cards = cardListFromJSON(jCards);

                    // Id, alias and name come straight from the contact entry; accounts and cards
                    // may be null as described above.
                    Contact contact = new Contact(JSONParser.optString(jContact, "id"),
                            JSONParser.optString(jContact, "alias"),
                            JSONParser.optString(jContact, "name"),
                            accounts, cards);

                    contactList.addContact(contact);
                }
            }
        }
        return contactList;
    }

    private BankAccountList bankAccountListFromJSON(JSONArray jArray) {
        BankAccountList accountList = null;

        if (jArray != null) {
            accountList = new BankAccountList();

            int count = jArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject jAccount = jArray.optJSONObject(i);

                if (jAccount != null) {
                    BankAccount account = new BankAccount(
                            JSONParser.optString(jAccount, "alias"),
                            JSONParser.optString(jAccount, "ccc"),
                            JSONParser.optString(jAccount, "iban"));

                    accountList.addAccount(account);
                }
            }
        }
        return accountList;
    }

    private CardList cardListFromJSON(JSONArray jArray) {
        CardList cardList = null;

        if (jArray != null) {
            cardList = new CardList();

            int count = jArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject jCard = jArray.optJSONObject(i);

                if (jCard != null) {
                    // Each card keeps only its alias and pan.
                    Card card = new Card(JSONParser.optString(jCard, "alias"),
                            JSONParser.optString(jCard, "pan"));

                    cardList.addCard(card);
                }
            }
        }
        return cardList;
    }

    public ContactList getContactList() {
        return contactList;
    }

    public ContactType getContactType() {
        return contactType;
    }

}

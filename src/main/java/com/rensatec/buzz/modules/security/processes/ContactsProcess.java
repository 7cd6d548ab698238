package com.rensatec.buzz.modules.security.processes;

import android.app.Activity;

import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.ContactList;
import com.rensatec.buzz.modules.dashboard.operations.RetrieveContactsJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The Class ContactsProcess. Loads the contact list and keeps the selected
 * contact.
 */

public class ContactsProcess extends BaseLoggedProcess {

	private Contact contact;
	private ContactList allContactsList;
	/**
	 * Set true when a request is sent. Cleared only when a response of the expected operation type
	 * arrives, whether it succeeded or not.
	 */
	private AtomicBoolean isLoadingData = new AtomicBoolean(false);
	/**
	 * Starts as true and is changed only through the setter.
	 */
	private boolean contactsListLoaded = true;

	/**
	 * Instantiates a new contacts process.
	 */
	private ContactsProcess() {
		super();
	}

	/**
	 * Factory method for the process.
	 * 
	 * @param activity
	 *            the owner activity for the instance
	 * @return the contacts process
	 */
	public static ContactsProcess newInstance(Activity activity) {
		ContactsProcess process = new ContactsProcess();
		process.start(activity);
		return process;
	}

	/**
	 * Gets the contact.
	 * 
	 * @return the contact
	 */
	public Contact getContact() {
		return contact;
	}

	/**
	 * Sets the contact.
	 * 
	 * @param contact
	 *            the new contact
	 */
	public void setContact(Contact contact) {
		this.contact = contact;
	}

	/**
	 * @return the allContactsList
	 */
	public ContactList getAllContactsList() {
		return allContactsList;
	}

	/**
	 * @param allContactsList
	 *            the allContactsList to set
	 */
	public void setAllContactsList(ContactList allContactsList) {
		this.allContactsList = allContactsList;
	}

	/**
	 * Sets the loading data.
	 * 
	 * @param isLoadingData
	 *            the new loading data
	 */
	public void setLoadingData(boolean isLoadingData) {
		this.isLoadingData.set(isLoadingData);
	}

	/**
	 * Checks if is loading data.
	 * 
	 * @return true, if is loading data
	 */
	public boolean isLoadingData() {
		return isLoadingData.get();
	}

	public boolean isContactsListLoaded() {
		return this.contactsListLoaded;
	}

	public void setContactsListLoaded(boolean contactsListLoaded) {
		this.contactsListLoaded = contactsListLoaded;
	}

	/**
	 * Invokes the retrieve contacts operation.
	 * 
	 * @return the operation information
	 */
	public XmlHttpClient.OperationInformation invokeRetrieveContactsOperation() {
		// Returns null without a toolbox, and the loading flag is left unchanged.
		XmlHttpClient.OperationInformation info = null;
		ToolBox toolbox = getToolBox();
		if (toolbox != null) {
			isLoadingData.set(true);
			final RetrieveContactsJsonOperation retrieveContactsJsonOperation = new RetrieveContactsJsonOperation(
					toolbox, RetrieveContactsJsonOperation.ContactType.ALL);
			info = invokeOperation(retrieveContactsJsonOperation);
		}
		return info;
	}

	@Override
	protected void onNotificationPosted(String eventName, Object response) {
		super.onNotificationPosted(eventName, response);
		if (RetrieveContactsJsonOperation.OPERATION_ID.equals(eventName)) {
			JSONParser parser = JSONParserResponse.getJSONParser(response);
			if (parser instanceof RetrieveContactsJsonOperation) {
				RetrieveContactsJsonOperation operation = (RetrieveContactsJsonOperation) parser;
				if (successfulResponse(operation)) {
					updateContactListFromResponse(operation);
				}

				// The flag is cleared on failure too, so an unsuccessful load does not leave it
				// stuck at true.
				isLoadingData.set(false);
			}
		}
	}

	/**
	 * A null operation or null fetched list keeps the previously loaded list.
	 */
	private void updateContactListFromResponse(RetrieveContactsJsonOperation operation) {
		if (operation != null) {
			final ContactList fetchedContactList = operation.getContactList();
			if (fetchedContactList != null) {
				this.setAllContactsList(fetchedContactList);
			}
		}
	}

}

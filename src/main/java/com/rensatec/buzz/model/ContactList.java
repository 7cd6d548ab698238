/*
 * Keeps an ordered, growable collection of Contact objects in a Vector and answers lookups on it
 * by position, identifier, name, account IBAN and account identifier, plus a text search and a
 * beneficiary check. addContact skips null, but the lookups still guard against null entries. Most
 * lookups scan in insertion order and return the first match or null. getContacts and
 * getBankAccounts build a new ArrayList on each call, so changing those lists leaves the stored
 * contacts as they were, although the Contact and BankAccount objects inside are shared.
 */
package com.rensatec.buzz.model;

import android.text.TextUtils;

import com.rensatec.buzz.commons.tools.Tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.annotation.CheckForNull;

public class ContactList {
	
	// Fields
	protected Vector<Contact> contactList;
	
	// Constructors
	public ContactList() {
		super();
		// Starts empty: getCount is 0 and every lookup returns null or an empty list until
		// addContact is called.
		contactList = new Vector<Contact>();
	}

	// Getters
	public int getCount() {
		return this.contactList.size();
	}
	@CheckForNull
	public  Contact getContactAtPosition(int position) {
		Contact contact = null;
		// Only the upper bound is checked. A position at or past the end yields null, while a
		// negative position reaches elementAt, which throws ArrayIndexOutOfBoundsException.
		if (position < this.contactList.size()) {
			contact = this.contactList.elementAt(position);
		}
		return contact;
	}
	public int getContactPosition(Contact anContact) {
		// Contact does not override equals, so indexOf matches by object identity and returns -1
		// for an equal-looking but different instance.
		return this.contactList.indexOf(anContact);
	}
    @CheckForNull
    public Contact getContactFromContactIdentifier(String contactIdentifier) {
           Contact contact = null;
           if (contactIdentifier != null) {
                 int size = contactList.size();
                 // The loop stops as soon as contact is set, so when identifiers are duplicated
                 // the earliest added contact wins; a null identifier returns null without
                 // scanning.
                 for (int i = 0; ((i < size) && (contact == null)); i++) {
                       Contact auxContact = contactList.elementAt(i);
                       if ((auxContact != null) && (contactIdentifier.equals(auxContact.getId()))) {
                              contact = auxContact;
                       }
                 }
           }
           return contact;
    }

    @CheckForNull
    public Contact getContactFromName(String name) {
           Contact contact = null;
           if (name != null) {
                 int count = this.contactList.size();
                 // The name comparison is exact and case-sensitive, and the first contact in
                 // insertion order wins; compare isContactFromContactList, which ignores case.
                 for (int i = 0; ((i < count) && (contact == null)); i++) {
                       Contact auxContact = this.contactList.elementAt(i);
                       if ((auxContact != null) && (name.equals(auxContact.getName()))) {
                              contact = auxContact;
                       }
                 }
           }
           return contact;
    }

    @CheckForNull
	public Contact getContactFromAccountIban(String accountIban) {
		Contact contact = null;
		if (accountIban != null) {
			Iterator<Contact> i = this.getContacts().iterator();
		    while ((contact == null) && (i.hasNext())) {
		    	Contact auxContact = i.next();
		    	if (auxContact != null) {
		    		BankAccountList bankAccountList = auxContact.getBankAccountList();
		    		if (bankAccountList != null) {
						int count = bankAccountList.getCount();
						// Returns as soon as a contact's account list reports a match. A contact
						// whose account list has a count of 0 never enters this loop, so it can
						// never match.
						for (int j = 0; (j < count); j++) {
							BankAccount bankAccount = bankAccountList.getAccountFromAccountIban(accountIban);
							if (bankAccount != null) {
								contact = auxContact;
								return contact;
							}
						}
		    		}
		    	}
		    }
		}
		return contact;
	}
	
    @CheckForNull
	public Contact getContactFromAccountIdentifier(String accountIdentifier) {
		Contact contact = null;
		if (accountIdentifier != null) {
			// Walks the null-free copy from getContacts, so the stored vector is not iterated
			// directly.
			Iterator<Contact> i = this.getContacts().iterator();
		    while ((contact == null) && (i.hasNext())) {
		    	Contact auxContact = i.next();
		    	if (auxContact != null) {
		    		BankAccountList bankAccountList = auxContact.getBankAccountList();
		    		if (bankAccountList != null) {
						int count = bankAccountList.getCount();
						for (int j = 0; (j < count); j++) {
							BankAccount bankAccount = bankAccountList.getAccountFromAccountIdentifier(accountIdentifier);
							if (bankAccount != null) {
								contact = auxContact;
								return contact;
							}
						}
		    		}
		    	}
		    }
		}
		return contact;
	}
    
    /**
     * Copies only the non-null entries, keeping their order.
     */
    public ArrayList<Contact> getContacts() {
		ArrayList<Contact> contactsList = new ArrayList<Contact>();
		Iterator<Contact> i = contactList.iterator();
		while (i.hasNext()) {
			Contact contact = i.next();
			if (contact != null) {
				contactsList.add(contact);
			}
		}
		return contactsList;
	}
	
	/**
	 * Flattens the accounts of all contacts into one list, contact by contact and then position by
	 * position, skipping null contacts, null lists and null accounts.
	 */
	public ArrayList<BankAccount> getBankAccounts() {
		ArrayList<BankAccount> bankAccountsList = new ArrayList<BankAccount>();
		Iterator<Contact> i = this.contactList.iterator();
		while (i.hasNext()) {
			Contact contact = i.next();
			if (contact != null) {
				BankAccountList contactBankAccountList = contact.getBankAccountList();
				if (contactBankAccountList != null) {
					int contactBankAccountListSize = contactBankAccountList.getCount();
					for (int position = 0; position < contactBankAccountListSize; position++) {
						BankAccount contactBankAccount = contactBankAccountList.getAccountAtPosition(position);
						if (contactBankAccount != null) {
							bankAccountsList.add(contactBankAccount);
						}
					}
				}
			}
		}
		return bankAccountsList;
	}
	
	/**
	 * A null argument is ignored, so nulls never enter through this method.
	 */
	public void addContact(Contact anContact) {
		if (anContact != null) {
			contactList.addElement(anContact);
		}
	}
	/**
	 * Empties the collection in place; lists already returned by getContacts keep their elements.
	 */
	public void clearData() {
		contactList.removeAllElements();;
	}

	public ArrayList<Contact> getContactsSearch(String filter) {
		final ArrayList<Contact> results = new ArrayList<>();
		String newFilter = null;

		if (filter != null) {
			// The filter is trimmed and lower-cased. A null or whitespace-only filter leaves
			// newFilter empty, and the method then returns an empty list instead of every contact.
			// For example, "  ANA " becomes "ana", which matches a contact named "Mariana".
			newFilter = filter.trim().toLowerCase(Locale.getDefault());
		}

		if (!TextUtils.isEmpty(newFilter)) {
			for (final Contact contact : contactList) {
				String contactName = contact.getName();
				String contactAlias = contact.getAlias();
				// The name is tested first, and else-if adds the contact only once even when both
				// the name and the alias contain the filter.
				if (contactName != null && contactName.toLowerCase(Tools.getStringCaseComparisonLocale()).contains(newFilter)) {
					results.add(contact);
				} else if (contactAlias != null && contactAlias.toLowerCase(Tools.getStringCaseComparisonLocale()).contains(newFilter)) {
					results.add(contact);
				}
			}
		}

		return results;
	}

	/**
	 * Returns true only when both arguments are non-empty and some contact matches. A TRANSFER
	 * contact must match the name, ignoring case, and hold an account whose IBAN is
	 * destinationNumber. A CARD_THIRD contact must match the name and hold a card with that
	 * identifier. A CARD_OTHER_BANK contact is matched on its alias instead of its name.
	 */
	public boolean isContactFromContactList(String nameBeneficiary, String destinationNumber) {

		boolean isContact = false;

		if (!TextUtils.isEmpty(nameBeneficiary) && !TextUtils.isEmpty(destinationNumber)) {
			// We got a name, so we got a contact. Search for it.
			int contactCount = getCount();
			// The loop ends at the first match, so later contacts cannot reset isContact to false.
			for (int i = 0; ((i < contactCount) && !isContact); i++) {
				Contact contact = getContactAtPosition(i);
				if (contact != null && Tools.caseInsensitiveEquals(nameBeneficiary, contact.getName())) {
					if(contact.getCodeType().equals(Contact.ContactType.TRANSFER.getCode())) {
						BankAccountList bankAccountList = contact.getBankAccountList();
						if (bankAccountList != null) {
							BankAccount bankAccount = bankAccountList.getAccountFromAccountIban(destinationNumber);
							if (bankAccount != null) {
								isContact = true;
							}
						}
					}else if(contact.getCodeType().equals(Contact.ContactType.CARD_THIRD.getCode())) {
						CardList cardList = contact.getCardList();
						if (cardList != null) {
							Card card = cardList.getCardFromCardIdentifier(destinationNumber);
							if (card != null) {
								isContact = true;
							} else {
								isContact = false;
							}
						}
					}
				} else if(contact.getCodeType().equals(Contact.ContactType.CARD_OTHER_BANK.getCode())) {
					if (contact != null && Tools.caseInsensitiveEquals(nameBeneficiary, contact.getAlias())) {
						if(contact.getCodeType().equals(Contact.ContactType.CARD_OTHER_BANK.getCode())) {
							CardList cardList = contact.getCardList();
							if (cardList != null) {
								Card card = cardList.getCardFromCardIdentifier(destinationNumber);
								if (card != null) {
									isContact = true;
								} else {
									isContact = false;
								}
							}
						}
					}
				}
			}
		}

		return isContact;
	}
}

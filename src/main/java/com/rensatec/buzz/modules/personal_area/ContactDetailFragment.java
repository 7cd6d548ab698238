package com.rensatec.buzz.modules.personal_area;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.components.items.LstDat03Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl12Item;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.modules.security.processes.ContactsProcess;
import com.cybenor.blocks.annotations.ViewById;

/**
 * This fragment shows the details of a contact.
 */
public class ContactDetailFragment extends PersonalAreaBaseProcessFragment<ContactsProcess> {

	/** Tag for logs. */
	@SuppressWarnings("unused")
	private static final String TAG = "com.rensatec.buzz.modules.personal_area.ContactDetailFragment";

	/** The name of the contact. */
	@ViewById(R.id.personalDataItem)
    private View personalDataItem;

	/** The title of the list of accounts. */
	@ViewById(R.id.accountsContactTitleValue)
    private View accountsContactTitleValue;

	/** The title of the list of cards. */
	@ViewById(R.id.cardsContactTitleValue)
    private View cardsContactTitleValue;

	/**
     * Creates a new instance of this fragment.
     * @param processKey    The process identifier.
     * @return This fragment.
     */
	public static ContactDetailFragment newInstance(final String processKey) {
		return newInstance(ContactDetailFragment.class, processKey);
	}

	/**
     * {@inheritDoc}
     * @see com.rensatec.buzz.commons.ui.base.BaseFragment#onCreateViewId()
     */
 	@Override
 	protected int onCreateViewId() {
 		return R.layout.fragment_contact_detail;
 	}

    /**
     * {@inheritDoc}
     * @see com.rensatec.buzz.modules.personal_area.PersonalAreaBaseProcessFragment#onViewCreated(android.view.View, android.os.Bundle)
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	// Call to the super.
    	super.onViewCreated(view, savedInstanceState);

    	// Obtains the record.
    	Contact contact = getContact();

    	// Shows the contact data.
        Pnl12Item.setData(personalDataItem, contact);

        // Builds the texts.
        String accounts = getBankAccountsText(contact);
        String cards = getCardsText(contact);

        // Sets the texts in the components.
        LstDat03Item.setShortTitleVariableValue(accountsContactTitleValue, getString(R.string.account), accounts);
        // Both rows get their text even when it is empty, and the two lines below then hide
        // whichever row has nothing to show.
        LstDat03Item.setShortTitleVariableValue(cardsContactTitleValue, getString(R.string.card), cards);
        cardsContactTitleValue.setVisibility(TextUtils.isEmpty(cards) ? View.GONE : View.VISIBLE);
        accountsContactTitleValue.setVisibility(TextUtils.isEmpty(accounts) ? View.GONE : View.VISIBLE);
    }

    /**
     * {@inheritDoc}
     * @see com.rensatec.buzz.commons.ui.base.BaseFragment#getTitle(android.content.res.Resources)
     */
     @Override
     public String getTitle(Resources resources) {
    	 // Obtains the record.
    	 Contact contact = getContact();

    	 // Uses the alias or, if empty, the name.
    	 String name = contact != null ? contact.getAlias() : null;
    	 // The ternary binds last, so the test is "alias empty and contact present". Alias "Mom"
    	 // gives "Mom", an empty alias gives the name, and a null contact gives null.
    	 return TextUtils.isEmpty(name) && contact != null ? contact.getName() : name;
     }

     /**
      * {@inheritDoc}
      * @see com.rensatec.buzz.commons.ui.base.BaseFragment#getSubtitle(android.content.res.Resources)
      */
     @Override
     public String getSubtitle(Resources resources) {
         return null;	// No subtitle.
     }

     /**
      * {@inheritDoc}
      * @see com.rensatec.buzz.commons.ui.base.BaseFragment#getFragmentTag()
      */
     @Override
     public String getFragmentTag() {
         return TAG;
     }

     /**
      * Obtains the contact.
      * @return The contact.
      */
     private Contact getContact() {
    	 // This returns null when there is no process or the process holds no contact. Callers
    	 // must handle that.
    	 Contact contact = null;
    	 ContactsProcess contactsProcess = getProcess();
    	 if (contactsProcess != null) {
    		contact = contactsProcess.getContact();
    	 }

    	 return contact;
     }

     /**
      * Builds the text to show the accounts.
      * @param contact  The contact.
      * @return The text to show the accounts.
      */
     private String getBankAccountsText(Contact contact) {
    	 // Non-empty IBANs are joined by newlines, skipping null accounts and empty IBANs. For
    	 // example, IBANs "A", "" and "B" give "A\nB". With no contact, no list or no usable IBAN,
    	 // the result is "", which hides the row.
    	 StringBuilder result = new StringBuilder();
    	 if (contact != null) {
        	 BankAccountList bankAccountList = contact.getBankAccountList();
        	 if (bankAccountList != null) {
        		 int size = bankAccountList.getCount();
        		 for (int index = 0; index < size; index++) {
        			 // Obtains the account.
        			 BankAccount bankAccount = bankAccountList.getAccountAtPosition(index);
        			 if (bankAccount != null) {
        				 // Obtains the IBAN.
        				 String iban = bankAccount.getIBAN();
        				 if (!TextUtils.isEmpty(iban)) {
        					 // Adds the new IBAN.
        					 if (!TextUtils.isEmpty(result)) {
        						 // The separator goes in only after the first entry, so the text
        						 // never starts with a newline.
        						 result.append('\n');
        					 }
        					 result.append(iban);
        				 }
        			 }
        		 }
        	 }
    	 }
         return result.toString();
     }

     /**
      * Builds the text to show the cards.
      * @param contact  The contact.
      * @return The text to show the cards.
      */
     private String getCardsText(Contact contact) {
    	 // Non-empty formatted PANs are joined by newlines, skipping null cards and empty PANs.
    	 // When nothing qualifies, the result is "" and the cards row is hidden.
    	 StringBuilder result = new StringBuilder();
    	 if (contact != null) {
        	 CardList cardList = contact.getCardList();
        	 if (cardList != null) {
        		 int size = cardList.getCount();
        		 for (int index = 0; index < size; index++) {
        			 // Obtains the card.
        			 Card card = cardList.getCardAtPosition(index);
        			 if (card != null) {
        				 // Obtains the formatted PAN.
        				 String formattedPan = card.getFormattedPAN();
        				 if (!TextUtils.isEmpty(formattedPan)) {
        					 // Adds the new PAN.
        					 if (!TextUtils.isEmpty(result)) {
        						 result.append('\n');
        					 }
        					 result.append(formattedPan);
        				 }
        			 }
        		 }
        	 }
    	 }
         return result.toString();
     }
}

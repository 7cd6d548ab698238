/*
 * A collapsible form unit that collects a payment to another bank's card: card number, CVV, holder
 * name, document type and number, destination bank and an alias. Edit-text and spinner helpers
 * pass each change into private String fields, and the getters hand those fields to the owning
 * form. onFormViewCreated must run before the unit is used, because it wires the helpers, adapters
 * and listeners. Picking a contact in the contact list dialog fills the fields from that contact
 * and its first card. Edit and delete actions from the dialog are passed on to the form fragment.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.IbanAccountTextWatcher;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.Bank;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.utils.BankUtils;
import com.rensatec.buzz.modules.transfers.ContactListDialogFragment;
import com.rensatec.buzz.modules.transfers.PaymentOtherBanksCardFormFragment;
import com.rensatec.buzz.modules.transfers.TransferThirdPartyAccountsDivisasFormFragment;
import com.rensatec.buzz.modules.transfers.adapters.BankCollectionSpinnerAdapter;
import com.rensatec.buzz.modules.transfers.adapters.TextCollectionSpinnerAdapter;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

public class OtherBanksCardCollapsibleUnit extends BaseCollapsibleUnit implements View.OnClickListener, ContactListDialogFragment.ContactSelectedListener, ContactListDialogFragment.ContactActionListener
{
    /**
     * Posts the focus and keyboard work in notifyOpen to the message queue of the thread that
     * created this unit.
     */
    private Handler handler = new Handler();

    @Restore
    @ViewById(R.id.cardNumberPaymentEditText)
    private CustomEditText cardNumberEditText;

    @ViewById(R.id.aliasEditText)
    private CustomTextView aliasEditText;

    @Restore
    @ViewById(R.id.cvvEditText)
    private CustomEditText cvvEditText;

    @ViewById(R.id.holderNameEditText)
    private CustomEditText holderNameEditText;

    @Restore
    @ViewById(R.id.identityCardSpinnerDestination)
    private CustomSpinner identityCardSpinnerDestination;

    @ViewById(R.id.identityCardEditText)
    private CustomEditText identityCardEditText;

    /**
     * These fields cache the latest input reported by the helpers. Whitespace-only CVV, holder
     * name and identity number become null, while the card number is stored exactly as typed.
     */
    private String cardNumber;
    private String selectedBank;
    private String selectedIdentityCard;
    private String cvv;
    private String holderName;
    private String identityCardNumber;
    private String alias;

    @Restore
    @ViewById(R.id.banksSpinnerDestination)
    private CustomSpinner bankSpinner;
    @ViewById(R.id.aliasContactSelectorButton)
    private ImageButton aliasContactSelectorButton;

    private BankCollectionSpinnerAdapter spinnerAdapter;
    private String contactDialogNavigationTracingEvent;
    private ContactListDialogFragment.ContactListButtonClicked contactListButtonClickedListener;

    public OtherBanksCardCollapsibleUnit(int componentId, BaseFragment fragment, boolean isOptional)
    {
        super(componentId, fragment, isOptional);
    }

    /**
     * Used by the card payment form. The same fragment becomes BaseCollapsibleUnit's fragment and
     * also fragmentListener for contact edit and delete callbacks, and listener is what the alias
     * contact button calls.
     */
    public OtherBanksCardCollapsibleUnit(int componentId, PaymentOtherBanksCardFormFragment fragment, ContactListDialogFragment.ContactListButtonClicked listener)
    {
        this(componentId, fragment, false);

        contactListButtonClickedListener = listener;
        fragmentListener = fragment;
    }

    /**
     * The card number helper is wired in onFormViewCreated, and only when cardMaxLength is above
     * zero.
     */
    private CustomEditTextHelper cardNumberEditTextHelper = new CustomEditTextHelper()
    {

        @Override
        protected void onSetup()
        {
        }

        @Override
        protected void onTextChanged(String text)
        {
            updateCardNumber(text);
        }
    };

    private CustomEditTextHelper cvvEditTextHelper = new CustomEditTextHelper()
    {

        @Override
        protected void onSetup()
        {
        }

        @Override
        protected void onTextChanged(String text)
        {
            // A blank value is stored as null, so the getters never return whitespace. For
            // example, "   " trims to length 0 and becomes null, while a null text passes through
            // unchanged.
            if (text != null && text.trim().length() == 0)
            {
                text = null;
            }

            updateCvv(text);
        }
    };

    private CustomEditTextHelper holderNameEditTextHelper = new CustomEditTextHelper()
    {

        @Override
        protected void onSetup()
        {
        }

        @Override
        protected void onTextChanged(String text)
        {
            if (text != null && text.trim().length() == 0)
            {
                text = null;
            }

            updateHolderName(text);
        }
    };

    private CustomEditTextHelper identityCardNumberEditTextHelper = new CustomEditTextHelper()
    {

        @Override
        protected void onSetup()
        {
        }

        @Override
        protected void onTextChanged(String text)
        {
            if (text != null && text.trim().length() == 0)
            {
                text = null;
            }

            updateIdentityCardNumber(text);
        }
    };

    /**
     * Keeps only the chosen Bank's code, which is what getSelectedBank returns.
     */
    private CustomSpinnerHelper<Bank> banksSpinnerHelper = new CustomSpinnerHelper<Bank>()
    {

        @Override
        protected void onSetup()
        {
        }

        @Override
        protected void onValueSelected(Bank value)
        {
            setSelectedBank(value.getCode());
        }
    };

    private CustomSpinnerHelper<String> identityCardsSpinnerHelper = new CustomSpinnerHelper<String>()
    {

        @Override
        protected void onSetup()
        {
        }

        @Override
        protected void onValueSelected(String value)
        {
            setSelectedIdentityCard(value);
        }
    };

    private PaymentOtherBanksCardFormFragment fragmentListener;
    private TransferThirdPartyAccountsDivisasFormFragment fragmentListenerD;

    public void setupTracingEvents(String contactDialogNavigationTracingEvent)
    {
        this.contactDialogNavigationTracingEvent = contactDialogNavigationTracingEvent;
    }

    /**
     * A length of zero or less for the card, CVV or identity number leaves that field without a
     * LengthFilter.
     */
    public void onFormViewCreated(String tag, String title, List<Bank> bankList, List<String> documentTypesList, int cardMaxLength,
            int cvvMaxLength, int identityCarLength)
    {
        super.onFormViewCreated(tag, title);

        // CVV and holder name are wired first without a filter. CVV is wired again below with a
        // length filter when cvvMaxLength > 0, and the identity number helper is wired only in its
        // own length branch.
        cvvEditTextHelper.setup(cvvEditText, null);
        holderNameEditTextHelper.setup(holderNameEditText, null);
        aliasContactSelectorButton.setOnClickListener(this);

        Context context = getContext();
        // Both spinners are wired only when a Context is available. Without one, spinnerAdapter
        // stays null and getSpinnerAdapter returns null.
        if (context != null)
        {
            TextCollectionSpinnerAdapter spinnerAdapter = new TextCollectionSpinnerAdapter(context);
            identityCardsSpinnerHelper.setup(identityCardSpinnerDestination, spinnerAdapter, documentTypesList);

            this.spinnerAdapter = new BankCollectionSpinnerAdapter(context);
            banksSpinnerHelper.setup(bankSpinner, this.spinnerAdapter, bankList);

        }
        if (cardMaxLength > 0)
        {
            InputFilter filter = new InputFilter.LengthFilter(cardMaxLength);
            InputFilter[] CardNumberFilter = new InputFilter[] {filter};

            // Adds an IbanAccountTextWatcher to the card number field on top of the length filter.
            cardNumberEditTextHelper.setup(cardNumberEditText, CardNumberFilter, new IbanAccountTextWatcher());

        }

        // Any key event on the card number field clears the alias, both on screen and in the
        // cached field, so an alias taken from a contact is dropped once the number is typed over.
        // Returning false lets the key still reach the field.
        cardNumberEditText.setOnKeyListener(new View.OnKeyListener()
        {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event)
            {
                aliasEditText.setText("");
                alias = null;
                return false;
            }
        });

        if (cvvMaxLength > 0)
        {
            InputFilter filter = new InputFilter.LengthFilter(cvvMaxLength);
            InputFilter[] CvvNumberFilter = new InputFilter[] {filter};

            cvvEditTextHelper.setup(cvvEditText, CvvNumberFilter);
        }

        if (identityCarLength > 0)
        {
            InputFilter filter = new InputFilter.LengthFilter(identityCarLength);
            InputFilter[] IdentityCardNumberFilter = new InputFilter[] {filter};

            identityCardNumberEditTextHelper.setup(identityCardEditText, IdentityCardNumberFilter);
        }
    }

    public String getSelectedBank()
    {
        return selectedBank;
    }

    public String getSelectedIdentityCard()
    {
        return selectedIdentityCard;
    }

    public String getCardNumber()
    {
        return cardNumber;
    }

    public String getCvv()
    {
        return cvv;
    }

    public String getHolderName()
    {
        return holderName;
    }

    public String getIdentityCardNumber()
    {
        return identityCardNumber;
    }

    public String getAlias()
    {
        return alias;
    }

    public void setSelectedIdentityCard(String newSelection)
    {
        selectedIdentityCard = newSelection;
    }

    public void setSelectedBank(String newSelection)
    {
        selectedBank = newSelection;
    }

    /**
     * These setters write into the view through its helper. The cached value follows through the
     * helper's text callback rather than being assigned here.
     */
    public void setCardNumber(String cardNumber)
    {
        cardNumberEditTextHelper.setText(cardNumber);
    }

    public void setCvv(String cvv)
    {
        cvvEditTextHelper.setText(cvv);
    }

    public void setHolderName(String holderName)
    {
        holderNameEditTextHelper.setText(holderName);
    }

    public void setIdentityCardNumber(String identityCardNumber)
    {
        identityCardNumberEditTextHelper.setText(identityCardNumber);
    }

    /**
     * The alias has no helper, so both the cached value and the view are set directly.
     */
    public void setAlias(String newAlias)
    {
        alias = newAlias;
        aliasEditText.setText(newAlias);
    }

    private void updateCardNumber(String newCardNumber)
    {
        cardNumber = newCardNumber;

        // Spaces and outer whitespace are removed before the display form is built by Tools, so
        // "1234 5678" becomes "12345678". The raw typed text is kept in cardNumber and passed as
        // setCurrentValue's first argument.
        String obfuscatedCardNumber = Tools.obfuscateAccountNumber(newCardNumber.trim().replace(" ", ""));
        setCurrentValue(newCardNumber, obfuscatedCardNumber);
    }

    private void updateCvv(String newCvv)
    {
        cvv = newCvv;
    }

    private void updateHolderName(String newHolderName)
    {
        holderName = newHolderName;
    }

    private void updateIdentityCardNumber(String newIdentityCardNumber)
    {
        identityCardNumber = newIdentityCardNumber;
    }


    /**
     * Each show*Error marks its own field through the helper and then puts the whole unit into its
     * error state with showError.
     */
    public void showBankError()
    {
        banksSpinnerHelper.showError();
        showError();
    }

    public void showCardNumberError()
    {
        cardNumberEditTextHelper.showError();
        showError();
    }

    public void showCvvError()
    {
        cvvEditTextHelper.showError();
        showError();
    }

    public void showHolderNameError()
    {
        holderNameEditTextHelper.showError();
        showError();
    }

    public void showIdentityCardNumberError()
    {
        identityCardNumberEditTextHelper.showError();
        showError();
    }

    /**
     * Clears the field errors of the four edit-text helpers, then the unit's own error state.
     */
    @Override
    protected void clearErrors()
    {
        cardNumberEditTextHelper.clearError();
        cvvEditTextHelper.clearError();
        holderNameEditTextHelper.clearError();
        identityCardNumberEditTextHelper.clearError();

        clearError();
    }

    @Override
    protected void onCollapsibleToggle()
    {

    }

    /**
     * Focus and the forced keyboard are posted rather than run inline, so they happen after
     * super.notifyOpen below has finished.
     */
    @Override
    protected void notifyOpen()
    {
        if (fragment != null)
        {
            handler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    cardNumberEditText.requestFocus();
                    fragment.openKeyboardForced();
                }
            });
        }

        super.notifyOpen();
    }

    @Override
    protected void notifyClosing()
    {
        if (fragment != null)
        {
            fragment.closeKeyboard();
        }

        super.notifyClosing();
    }

    /**
     * The product argument is ignored, and every value comes from the contact. The first character
     * of the id is the document type, uppercased, and the rest is the number after
     * Tools.trimLeadingZeros. For example, "v00123456" gives type "V" and remainder "00123456".
     * The id must be at least one character long.
     */
    @Override
    public void onContactSelected(Contact contact, Product product)
    {
        if (contact != null)
        {
            holderNameEditText.setText(contact.getName());
            banksSpinnerHelper.selectValue(BankUtils.getBankFromCode(contact.getBank(), getToolBox()));
            CardList cardList = contact.getCardList();
            String documentType = contact.getId().substring(0, 1);
            identityCardsSpinnerHelper.selectValue(documentType.toUpperCase());

            String dirtyIdentity = contact.getId().substring(1, contact.getId().length());
            String cleanIdentityNumber = Tools.trimLeadingZeros(dirtyIdentity);
            identityCardEditText.setText(cleanIdentityNumber);

            // Only the first card in the contact's card list is used. getCardList() must return a
            // non-null CardList.
            if (cardList.getCardList() != null && !cardList.getCardList().isEmpty())
            {
                ArrayList<Card> cards = cardList.getCardList();
                Card c = cards.get(0);
                cvvEditText.setText(c.getCvv());
                cardNumberEditText.setText(c.getFormattedPAN());
                setAlias(c.getAlias());
            }

        }

    }

    /**
     * Only the alias contact button is registered with this listener, so any click asks the
     * listener to open the contact list. Nothing happens when no listener was given.
     */
    @Override
    public void onClick(View v)
    {
        if (contactListButtonClickedListener != null)
        {
            contactListButtonClickedListener.onContactListButtonClicked();
        }
    }

    /**
     * Forwards the edit action to fragmentListener, which only the second constructor assigns.
     */
    @Override
    public void onContacEditButtonClicked(Contact contact)
    {
        if (fragmentListener != null)
        {
            fragmentListener.onEditButtonClicked(contact);
        }

    }

    @Override
    public void onContactDeleteButtonClicked(Contact contact)
    {
        if (fragmentListener != null)
        {
            fragmentListener.onDeleteButtonClicked(contact);
        }

    }

    /**
     * Forwards to fragmentListenerD when that field is not null.
     */
    @Override
    public void onContacEditButtonClickedD(Contact contact)
    {
        if (fragmentListenerD != null)
        {
            fragmentListenerD.onEditButtonClickedD(contact);
        }

    }

    @Override
    public void onContactDeleteButtonClickedD(Contact contact)
    {
        if (fragmentListenerD != null)
        {
            fragmentListenerD.onDeleteButtonClickedD(contact);
        }

    }

    public CustomTextView getAliasEditText()
    {
        return aliasEditText;
    }

    /**
     * Returns null before onFormViewCreated has run, or when it ran without a Context.
     */
    public BankCollectionSpinnerAdapter getSpinnerAdapter()
    {
        return spinnerAdapter;
    }

    public void setContactDialogNavigationTracingEvent(String contactDialogNavigationTracingEvent)
    {
        this.contactDialogNavigationTracingEvent = contactDialogNavigationTracingEvent;
    }
}

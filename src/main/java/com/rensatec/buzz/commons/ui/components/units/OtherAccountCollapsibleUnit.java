/*
 * Collects a transfer destination: account number, beneficiary name, identity-card type and
 * number, e-mail, and an alias that is only displayed. Each edit text is driven by a
 * CustomEditTextHelper whose onTextChanged writes the matching field. Only the account number
 * feeds the unit's collapsed value, as the converted account plus its masked text. A contact
 * picked in the contact dialog fills every field at once, splitting the contact document into a
 * card-type key and a number. The contact button and the edit and delete callbacks forward to
 * listeners supplied by the owning fragment, and any key event in the four text fields clears the
 * displayed alias.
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
import com.rensatec.buzz.commons.tools.ToolsBanking;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.modules.transfers.ContactListDialogFragment;
import com.rensatec.buzz.modules.transfers.TransferThirdPartyAccountsDivisasFormFragment;
import com.rensatec.buzz.modules.transfers.TransferToOtherAccountsFormFragment;
import com.rensatec.buzz.modules.transfers.adapters.TextCollectionSpinnerAdapter;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.List;

/**
 * A collapsible unit that can show a IBAN numeric field using the {@link IbanAccountTextWatcher}.
 */
public class OtherAccountCollapsibleUnit extends BaseCollapsibleUnit implements View.OnClickListener, ContactListDialogFragment.ContactSelectedListener, ContactListDialogFragment.ContactActionListener {

    @ViewById(R.id.accountNumberEditText)
    @Restore
    private CustomEditText accountNumberEditText;

    @ViewById(R.id.beneficiaryEditText)
    @Restore
    private CustomEditText beneficiaryEditText;

    /**
     * Read-only alias display: written by setAlias and by contact selection, cleared by the key
     * listeners.
     */
    @ViewById(R.id.AliasEditText)
    @Restore
    private CustomTextView aliasEditText;

    @ViewById(R.id.identityCardSpinnerDestination)
    @Restore
    private CustomSpinner identityCardSpinnerDestination;

    @ViewById(R.id.documentbeneficiaryEditText)
    private CustomEditText documentbeneficiaryEditText;

    @ViewById(R.id.emailbeneficiaryEditText)
    private CustomEditText emailbeneficiaryEditText;

    /**
     * Values the form reads back. They are written by helper callbacks and update methods, never
     * read from the views directly.
     */
    private String accountNumber;
    private String beneficiary;
    private String alias;
    private String documentbeneficiary;
    private String emailbeneficiary;
    /**
     * Holds the card type last reported by the spinner helper or passed to
     * setSelectedIdentityCard.
     */
    private String selectedIdentityCard;

    @ViewById(R.id.contactSelectorButton)
    private ImageButton contactSelectorButton;

    /**
     * Event traced on a contact-button click; null means no tracing.
     */
    private String contactDialogNavigationTracingEvent;
    private Handler handler = new Handler();
    /**
     * Every change goes through updateAccountNumber, which also refreshes the collapsed value.
     */
    private CustomEditTextHelper accountNumberEditTextHelper = new CustomEditTextHelper() {
        @Override
        protected void onSetup() {
            // No extra setup required
        }

        @Override
        protected void onTextChanged(String currentValue) {
            updateAccountNumber(currentValue);
        }
    };

    /**
     * Whitespace-only text is stored as null so getBeneficiary reports no value. Other text is
     * kept untrimmed, e.g. "   " gives null while " Ana " stays " Ana ".
     */
    private CustomEditTextHelper beneficiaryEditTextHelper = new CustomEditTextHelper() {
        @Override
        protected void onSetup() {
            // No extra setup required
        }

        @Override
        protected void onTextChanged(String currentValue) {
            if (currentValue != null && currentValue.trim().length() == 0) {
                currentValue = null;
            }
            updateBeneficiary(currentValue);
        }
    };

    /**
     * Same blank-to-null rule as the beneficiary helper.
     */
    private CustomEditTextHelper beneficiaryEmailEditTextHelper = new CustomEditTextHelper() {
        @Override
        protected void onSetup() {
            // No extra setup required
        }

        @Override
        protected void onTextChanged(String currentValue) {
            if (currentValue != null && currentValue.trim().length() == 0) {
                currentValue = null;
            }
            updateEmailBeneficiary(currentValue);
        }
    };

    /**
     * Same blank-to-null rule as the beneficiary helper.
     */
    private CustomEditTextHelper beneficiaryDocumentEditTextHelper = new CustomEditTextHelper() {
        @Override
        protected void onSetup() {
            // No extra setup required
        }

        @Override
        protected void onTextChanged(String currentValue) {
            if (currentValue != null && currentValue.trim().length() == 0) {
                currentValue = null;
            }
            updateDocumentBeneficiary(currentValue);
        }
    };

    /**
     * Records each value the spinner reports as the selected identity card.
     */
    private CustomSpinnerHelper<String> identityCardsSpinnerHelper = new CustomSpinnerHelper<String>() {
        @Override
        protected void onSetup() {
            // No extra setup needed
        }

        @Override
        protected void onValueSelected(String selectedValue) {
            setSelectedIdentityCard(selectedValue);
        }
    };

    private ContactListDialogFragment.ContactListButtonClicked contactListButtonClickedListener;

    /**
     * Targets for contact edit and delete actions; each is used only when non-null.
     */
    private TransferToOtherAccountsFormFragment fragmentListener;
    private TransferThirdPartyAccountsDivisasFormFragment fragmentListenerD;


    public OtherAccountCollapsibleUnit(
            int componentId,
            BaseFragment fragment,
            boolean optional) {
        super(componentId, fragment, optional);
    }

    /**
     * Keeps the given transfer form both as the unit's fragment and as the target for contact edit
     * and delete actions.
     */
    public OtherAccountCollapsibleUnit(
            int componentId,
            TransferToOtherAccountsFormFragment fragment,
            ContactListDialogFragment.ContactListButtonClicked listener) {
        this(componentId, fragment, false);
        this.contactListButtonClickedListener = listener;
        this.fragmentListener = fragment;
    }

    /**
     * For each field, a max value of zero or less means no length filter. The document helper
     * is set up in either case.
     */
    public void onFormViewCreated(String viewTag, String collapsedValue, List<String> identityCards,
                                  int maxBeneficiary, int maxAccount, int maxIdentityCard) {

        super.onFormViewCreated(viewTag, collapsedValue);

        Context context = getContext();

        // Without a context no adapter can be built, so the spinner helper is left unset.
        if (context != null) {
            TextCollectionSpinnerAdapter spinnerAdapterLetter =
                    new TextCollectionSpinnerAdapter(context);
            identityCardsSpinnerHelper.setup(identityCardSpinnerDestination,
                    spinnerAdapterLetter, identityCards);
        }
        // setup the document destination edit text
        if (maxIdentityCard > 0) {
            InputFilter lengthFilter = new InputFilter.LengthFilter(maxIdentityCard);
            InputFilter filters[] = new InputFilter[]{lengthFilter};
            beneficiaryDocumentEditTextHelper.setup(documentbeneficiaryEditText, filters);
        } else {
            beneficiaryDocumentEditTextHelper.setup(documentbeneficiaryEditText, null);
        }

        // Any key event here clears the alias shown for a previously picked contact. Returning
        // false lets the field still handle the key. Only the view text is cleared; getAlias keeps
        // returning its last value.
        documentbeneficiaryEditText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Aca vamos a limpiar el EditText
                aliasEditText.setText("");
                return false;
            }
        });

        beneficiaryEmailEditTextHelper.setup(emailbeneficiaryEditText, null);

        // setup the account destination edit text
        InputFilter filters[] = null;
        if (maxAccount > 0) {
            InputFilter lengthFilter = new InputFilter.LengthFilter(maxAccount);
            filters = new InputFilter[]{lengthFilter};
        }
        // setup the iban text watcher, to add groups with spaces
        IbanAccountTextWatcher ibanAccountTextWatcher =
                new IbanAccountTextWatcher();
        // Because of the watcher's grouping, the field text is not the stored value;
        // updateAccountNumber converts it back through ToolsBanking.
        accountNumberEditTextHelper.setup(accountNumberEditText, filters, ibanAccountTextWatcher);

        // Same alias-clearing listener as the document field.
        accountNumberEditText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Aca vamos a limpiar el EditText
                aliasEditText.setText("");
                return false;
            }
        });

        filters = null;
        if (maxBeneficiary > 0) {
            InputFilter lengthFilter = new InputFilter.LengthFilter(maxBeneficiary);
            filters = new InputFilter[]{lengthFilter};
        }
        beneficiaryEditTextHelper.setup(beneficiaryEditText, filters);

        // Same alias-clearing listener as the document field.
        beneficiaryEditText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Aca vamos a limpiar el EditText
                aliasEditText.setText("");
                return false;
            }
        });

        //Email

        beneficiaryEmailEditTextHelper.setup(emailbeneficiaryEditText, filters);

        // Same alias-clearing listener as the document field.
        emailbeneficiaryEditText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Aca vamos a limpiar el EditText
                aliasEditText.setText("");
                return false;
            }
        });

        // Null-checked because the layout may not contain the button; without it, the contact
        // dialog cannot be requested from this unit.
        if (contactSelectorButton != null) {
            contactSelectorButton.setOnClickListener(this);
        }
    }

    /**
     * Stores the event name traced on each contact-button click.
     */
    public void setupTracingEvents(String contactNavigation) {
        this.contactDialogNavigationTracingEvent = contactNavigation;
    }

    public void setAccountNumber(String currentAccount) {
        accountNumberEditTextHelper.setText(currentAccount);
        // The text will be updated automatically by the helper.
    }

    public void setBeneficiary(String currentBeneficiary) {
        beneficiaryEditTextHelper.setText(currentBeneficiary);
        // The text will be updated automatically by the helper.
    }

    /**
     * Sets only the view; the alias field is written only by contact selection.
     */
    public void setAlias(String currentAlias) {
        aliasEditText.setText(currentAlias);
    }

    public void setBeneficiaryEmail(String beneficiaryEmail) {
        beneficiaryEmailEditTextHelper.setText(beneficiaryEmail);
    }

    public void setSelectedIdentityCard(String identityCard) {
        this.selectedIdentityCard = identityCard;
    }

    public void setIdentityCardNumber(String currentIdentityNumber) {
        beneficiaryDocumentEditTextHelper.setText(currentIdentityNumber);
        // The text will be updated automatically by the helper.
    }

    public String getIbanAccountNumber() {
        return accountNumber;
    }

    public String getBeneficiary() {
        return beneficiary;
    }

    public String getDocumentbeneficiary() {
        return documentbeneficiary;
    }

    public String getSelectedIdentityCard() {
        return selectedIdentityCard;
    }

    public String getEmailbeneficiary() {
        return emailbeneficiary;
    }

    public String getAlias() {
        return alias;
    }

    public String getBeneficiaryEmail() {
        return emailbeneficiary;
    }

    /**
     * This is the only field that changes the unit's collapsed value. Both the stored account and
     * the display are derived from the ToolsBanking result, not from the raw grouped input.
     */
    private void updateAccountNumber(String currentAccount) {
        // Obtain the real iban account from the input account.
        String realValue = ToolsBanking.obtainIbanAccountFromInputAccountNumber(currentAccount);
        // Always obfuscate the account number before showing it
        String collapsedValue = Tools.obfuscateAccountNumber(realValue);
        this.accountNumber = realValue;
        // update the information in the collapsed unit
        setCurrentValue(realValue, collapsedValue);
    }

    private void updateBeneficiary(String currentBeneficiary) {
        this.beneficiary = currentBeneficiary;
    }

    private void updateAlias(String currentAlias) {
        this.alias = currentAlias;
    }

    private void updateDocumentBeneficiary(String currentIdentityNumber) {
        this.documentbeneficiary = currentIdentityNumber;
    }

    private void updateEmailBeneficiary(String emailBeneficiary) {
        this.emailbeneficiary = emailBeneficiary;
    }

    /**
     * Each show method marks one field plus the unit; clearErrors resets all four fields and then
     * the unit.
     */
    public void showAccountNumberError() {
        accountNumberEditTextHelper.showError();
        showError();
    }

    public void showBeneficiaryError() {
        beneficiaryEditTextHelper.showError();
        showError();
    }

    public void showDocumentBeneficiaryError() {
        beneficiaryDocumentEditTextHelper.showError();
        showError();
    }

    public void showBeneficiaryEmailError() {
        beneficiaryEmailEditTextHelper.showError();
        showError();
    }

    @Override
    protected void clearErrors() {
        // Clear errors on editTexts
        accountNumberEditTextHelper.clearError();
        beneficiaryEditTextHelper.clearError();
        beneficiaryDocumentEditTextHelper.clearError();
        beneficiaryEmailEditTextHelper.clearError();
        // Clear errors on unit
        clearError();
    }

    @Override
    protected void onCollapsibleToggle() {
        // Do nothing on collapse toggle
    }

    @Override
    protected void notifyOpen() {
        // The EditText should be focused and the keyboard shown.
        if (fragment != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Focus goes to the account number field. The keyboard is forced once the post
                    // runs after the current open handling.
                    accountNumberEditText.requestFocus();
                    fragment.openKeyboardForced();
                }
            });
        }
        super.notifyOpen();
    }

    @Override
    protected void notifyClosing() {
        // Force closing keyboard
        if (fragment != null) {
            fragment.closeKeyboard();
        }
        super.notifyClosing();
    }

    @Override
    public void onClick(View v) {
        // Registered only on the contact button. It notifies the contact-list listener when one
        // was given, and traces the click when an event was set.
        if (contactListButtonClickedListener != null) {
            this.contactListButtonClickedListener.onContactListButtonClicked();
        }

        if (contactDialogNavigationTracingEvent != null) {
            traceUserInteraction(contactDialogNavigationTracingEvent);
        }
    }

    @Override
    public void onContactSelected(Contact contact, Product product) {
        if (contact != null) {


            // The document's first character is the card-type key, upper-cased before selection.
            // For example, "v0123" gives key "V" and a remainder of "0123" before leading zeros
            // are trimmed. The document must be non-empty, or substring throws.
            String key = contact.getDocument().substring(0, 1);
            identityCardsSpinnerHelper.selectValue(key.toUpperCase());

            //Aca se salta los espacios de 0
            String numero = contact.getDocument().substring(1, contact.getDocument().length());
            numero = Tools.trimLeadingZeros(numero);
            // The view is set and the field written directly, so the stored number does not depend
            // on a text callback.
            documentbeneficiaryEditText.setText(numero);
            updateDocumentBeneficiary(numero);

            // The product must be a BankAccount, otherwise the cast throws ClassCastException.
            BankAccount account = (BankAccount) product;
            String iban = account.getIBAN();
            String beneficiary = contact.getName();
            String email = contact.getEmail();
            String alias = contact.getAlias();

            // Views are filled first, then every field is written directly, including the alias,
            // which has no text helper.
            aliasEditText.setText(alias);

            accountNumberEditTextHelper.setText(iban);
            beneficiaryEditTextHelper.setText(beneficiary);
            // The e-mail view is set directly rather than through its helper; its field is written
            // by updateEmailBeneficiary below.
            emailbeneficiaryEditText.setText(email);

            updateAccountNumber(iban);
            updateBeneficiary(beneficiary);
            updateEmailBeneficiary(email);
            updateAlias(alias);

        }
    }

    @Override
    public void onContacEditButtonClicked(Contact contact) {
        // Forwards only when the transfer form was given through the three-argument constructor.
        if (fragmentListener != null) {
            fragmentListener.onEditButtonClicked(contact);
        }
    }

    @Override
    public void onContactDeleteButtonClicked(Contact contact) {
        if (fragmentListener != null) {
            fragmentListener.onDeleteButtonClicked(contact);
        }
    }


    @Override
    public void onContacEditButtonClickedD(Contact contact) {
        // The D callbacks forward to fragmentListenerD only when it is non-null.
        if (fragmentListenerD != null) {
            fragmentListenerD.onEditButtonClickedD(contact);
        }
    }

    @Override
    public void onContactDeleteButtonClickedD(Contact contact) {
        if (fragmentListenerD != null) {
            fragmentListenerD.onDeleteButtonClickedD(contact);
        }
    }

}

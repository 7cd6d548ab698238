/*
 * Collects a third-party bank account as a transfer destination inside a collapsible form unit:
 * account number, beneficiary name and beneficiary email, plus a read-only alias shown for a
 * picked contact. Each field's text changes pass through a CustomEditTextHelper into a private
 * update method, which stores the value that the matching getter returns. The account number is
 * also converted to an IBAN and handed to the base unit through setCurrentValue. onFormViewCreated
 * wires the helpers and the contact button, so it must run once the views are bound. Picking a
 * contact fills every field at once, and edit or delete actions from the contact dialog go to
 * whichever form fragment the constructor received.
 */
package com.rensatec.buzz.commons.ui.components.units;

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
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.modules.transfers.ContactListDialogFragment;
import com.rensatec.buzz.modules.transfers.TransferThirdPartyAccountsDivisasFormFragment;
import com.rensatec.buzz.modules.transfers.TransferThirdPartyAccountsFormFragment;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class ThirdPartieAccountCollapsibleUnit extends
        BaseCollapsibleUnit implements View.OnClickListener,
        ContactListDialogFragment.ContactSelectedListener, ContactListDialogFragment.ContactActionListener {

    @Restore @ViewById(R.id.accountNumberEditText)
    private CustomEditText accountNumberEditText;
    /**
     * Holds the IBAN derived from the typed text, not the raw text; it starts as null and is
     * written only by updateAccountNumber.
     */
    private String accountNumber;

    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * builds the unit; notifyOpen posts to it.
     */
    private Handler handler = new Handler();

    @Restore @ViewById(R.id.aliasEditText)
    private CustomTextView aliasEditText;
    /**
     * Written only by updateAlias: set from a contact selection and reset to null by a key press
     * in the account field.
     */
    private String alias;

    @Restore @ViewById(R.id.beneficiaryEditText)
    private CustomEditText beneficiaryEditText;
    private String beneficiary;

    @Restore @ViewById(R.id.emailbeneficiaryEditText)
    private CustomEditText beneficiaryEmailEditText;

    private String beneficiaryEmail;

    @ViewById(R.id.contactSelectorButton)
    private ImageButton contactSelectorButton;

    /**
     * Passes every account text change to updateAccountNumber unchanged, so empty text also goes
     * through the IBAN conversion.
     */
    private CustomEditTextHelper accountNumberEditTextHelper = new CustomEditTextHelper () {
        @Override
        protected void onSetup() {}

        @Override
        protected void onTextChanged(String text) {
            updateAccountNumber (text);
        }
    };

    private CustomEditTextHelper beneficiaryEditTextHelper = new CustomEditTextHelper () {
        @Override
        protected void onSetup() {}

        @Override
        protected void onTextChanged(String text) {

            // Blank input is stored as null. For example, "   " trims to length 0, so
            // getBeneficiary then returns null rather than spaces.
            if (text != null) {
                if (text.trim().length() == 0) {
                    text = null;
                }
            }

            updateBeneficiary (text);

        }
    };

    private CustomEditTextHelper beneficiaryEmailEditTextHelper = new CustomEditTextHelper () {
        @Override
        protected void onSetup() {}

        @Override
        protected void onTextChanged(String text) {

            // The same blank-to-null rule as for the beneficiary name, so an email of only spaces
            // is stored as null.
            if (text != null) {
                if (text.trim().length() == 0) {
                    text = null;
                }
            }

            updateBeneficiaryEmail (text);

        }
    };

    /**
     * Event name traced on each contact button click; it stays null, and nothing is traced, until
     * setupTracingEvents is called.
     */
    private String contactDialogNavigationTracingEvent;

    /**
     * Only the two listener constructors set this, so a unit built with the three-argument
     * constructor only traces on click.
     */
    private ContactListDialogFragment.ContactListButtonClicked contactListButtonClickedListener;

    /**
     * At most one of these two fragment references is set, depending on the constructor; the edit
     * and delete callbacks for the other one do nothing.
     */
    private TransferThirdPartyAccountsFormFragment fragmentListener;

    private TransferThirdPartyAccountsDivisasFormFragment fragmentListenerD;

    public ThirdPartieAccountCollapsibleUnit(int id, BaseFragment fragment, boolean optional) {
        super(id, fragment, optional);
    }

    /**
     * Builds a non-optional unit whose contact edit and delete actions are forwarded to this form
     * fragment.
     */
    public ThirdPartieAccountCollapsibleUnit(int id, TransferThirdPartyAccountsFormFragment fragment,
                                             ContactListDialogFragment.ContactListButtonClicked listener) {

        this (id, fragment, false);

        contactListButtonClickedListener = listener;
        fragmentListener = fragment;
    }

    /**
     * Builds a non-optional unit whose D-suffixed edit and delete actions are forwarded to this
     * form fragment.
     */
    public ThirdPartieAccountCollapsibleUnit(int id, TransferThirdPartyAccountsDivisasFormFragment fragment,
                                             ContactListDialogFragment.ContactListButtonClicked listener) {

        this (id, fragment, false);

        contactListButtonClickedListener = listener;
        fragmentListenerD = fragment;
    }

    /**
     * A maximum length of zero or less means no filter. For example, an
     * accountbeneficiaryMaxLength of 0 leaves the account field unlimited, while 24 caps it at 24
     * characters. The beneficiary filter array is given to both the beneficiary helper and the
     * email helper.
     */
    public void onFormViewCreated(String label, String description, int beneficiaryMaxLength,
                                  int accountbeneficiaryMaxLength) {
        super.onFormViewCreated(label, description);

        beneficiaryEmailEditTextHelper.setup(beneficiaryEmailEditText, null);

        InputFilter[] accountnumberfilters = null;

        if (accountbeneficiaryMaxLength > 0) {
            InputFilter filter = new InputFilter.LengthFilter(accountbeneficiaryMaxLength);
            accountnumberfilters = new InputFilter[]{filter};
        }

        // The account field alone gets an IbanAccountTextWatcher besides its optional length
        // filter.
        accountNumberEditTextHelper.setup(accountNumberEditText, accountnumberfilters, new IbanAccountTextWatcher());

        InputFilter[] filters = null;

        if (beneficiaryMaxLength > 0) {
            InputFilter filter = new InputFilter.LengthFilter(beneficiaryMaxLength);
            filters = new InputFilter[]{filter};
        }

        beneficiaryEditTextHelper.setup (beneficiaryEditText, filters);

        beneficiaryEmailEditTextHelper.setup (beneficiaryEmailEditText, filters);


        // Null-checked, so layouts without a contact button still work.
        if (contactSelectorButton != null) {

            contactSelectorButton.setOnClickListener(this);
        }
    }

    public void setupTracingEvents (String openContactsDialog) {
        contactDialogNavigationTracingEvent = openContactsDialog;
    }

    public void setAccountNumber (String card) {
        accountNumberEditTextHelper.setText(card);
    }

    /**
     * Changes only the displayed alias. The alias field, and so getAlias, is set only by
     * onContactSelected (and cleared by a key in the account number that follows).
     */
    public void setAlias (String card) {
        aliasEditText.setText(card);
    }

    public void setBeneficiary (String card) {
        beneficiaryEditTextHelper.setText(card);
    }

    public void setBeneficiaryEmail (String card) {
        beneficiaryEmailEditTextHelper.setText(card);
    }

    public String getIbanAccountNumber () {
        return accountNumber;
    }

    public String getBeneficiary () {
        return beneficiary;
    }

    public String getBeneficiaryEmail () {
        return beneficiaryEmail;
    }

    public String getAlias () {
        return alias;
    }

    /**
     * Converts the input to an IBAN, keeps it for getIbanAccountNumber, and gives the base unit
     * both the IBAN and a display form built from it.
     */
    private void updateAccountNumber (String input) {

        String iban = ToolsBanking.obtainIbanAccountFromInputAccountNumber (input);
        String presentation = Tools.obfuscateAccountNumber (iban);

        accountNumber = iban;

        setCurrentValue (iban, presentation);

    }

    private void updateBeneficiary (String beneficiaryName) {

        this.beneficiary = beneficiaryName;

    }

    private void updateAlias (String mAlias) {

        this.alias = mAlias;

    }

    private void updateBeneficiaryEmail (String beneficiaryEmailName) {

        this.beneficiaryEmail = beneficiaryEmailName;

    }

    /**
     * Flags both the account field and the unit itself; clearErrors removes both flags.
     */
    public void showAccountNumberError () {

        accountNumberEditTextHelper.showError();
        showError();
    }

    public void showBeneficiaryError () {

        beneficiaryEditTextHelper.showError();
        showError();
    }

    public void showBeneficiaryEmailError () {

        beneficiaryEmailEditTextHelper.showError();
        showError();
    }

    /**
     * Clears the errors of all three field helpers and then the unit's own error.
     */
    @Override
    protected void clearErrors() {

        accountNumberEditTextHelper.clearError();
        beneficiaryEditTextHelper.clearError();
        beneficiaryEmailEditTextHelper.clearError();
        clearError();
    }

    @Override
    protected void onCollapsibleToggle() {}

    /**
     * Focus and the forced keyboard are posted, so they run after this method returns and
     * therefore after super.notifyOpen. Without a fragment, nothing is posted.
     */
    @Override
    protected void notifyOpen() {

        if (fragment != null) {

            handler.post(new Runnable() {

                @Override
                public void run() {

                    accountNumberEditText.requestFocus();
                    fragment.openKeyboardForced();

                }
            });
        }

        super.notifyOpen();
    }

    /**
     * Closes the keyboard before the base class handles the closing.
     */
    @Override
    protected void notifyClosing() {

        if (fragment != null) {
            fragment.closeKeyboard();
        }

        super.notifyClosing();
    }

    /**
     * Any click routed here asks the listener to open the contact list and then traces the
     * configured event. Each step is skipped when its value is null.
     */
    @Override
    public void onClick(View v) {
        if (contactListButtonClickedListener != null) {
            contactListButtonClickedListener.onContactListButtonClicked();
        }

        if (contactDialogNavigationTracingEvent != null) {
            traceUserInteraction(contactDialogNavigationTracingEvent);
        }
    }

    @Override
    public void onContactSelected(Contact contact, Product product) {

        // Only BankAccount products fill the form; any other product leaves all fields and stored
        // values unchanged.
        if (product instanceof BankAccount) {

            BankAccount account = (BankAccount)product;

            String iban = account.getIBAN();
            String beneficiaryName = contact.getName();
            String beneficiaryEmail = contact.getEmail();
            String mAlias = contact.getAlias();

            aliasEditText.setText(mAlias);

            accountNumberEditTextHelper.setText(iban);

            // Typing in the account number discards the alias of the selected contact, shown and
            // stored
            accountNumberEditText.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    aliasEditText.setText("");
                    updateAlias(null);
                    // Returning false leaves the key event unconsumed, so typing still reaches the
                    // field.
                    return false;
                }
            });

            beneficiaryEditTextHelper.setText(beneficiaryName);
            beneficiaryEmailEditTextHelper.setText(beneficiaryEmail);

            // The stored values are set directly from the contact, and the blank-to-null rule of
            // the text helpers is not applied here. For example, a contact name of "" is stored as
            // "" rather than null.
            updateAccountNumber (iban);
            updateBeneficiary (beneficiaryName);
            updateBeneficiaryEmail (beneficiaryEmail);
            updateAlias (mAlias);
        }
    }

    /**
     * Forwards to the fragment only when the unit was built with
     * TransferThirdPartyAccountsFormFragment.
     */
    @Override
    public void onContacEditButtonClicked(Contact contact) {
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

    /**
     * Forwards to the fragment only when the unit was built with
     * TransferThirdPartyAccountsDivisasFormFragment.
     */
    @Override
    public void onContacEditButtonClickedD(Contact contact) {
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

/*
 * Runs one collapsible section of a payment form where the account number, beneficiary name and
 * beneficiary email are all typed in. Helpers bound in onFormViewCreated report each change,
 * storing blank name or email text as null and turning account text into IBAN form, whose masked
 * copy from Tools becomes the unit's shown value. The contact button tells its listener to open
 * the contact list and logs a tracing event when one was set through setupTracingEvents. A picked
 * contact then fills the account and name fields, and the setters write through the helpers, so
 * they belong after onFormViewCreated.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.widget.ImageButton;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.IbanAccountTextWatcher;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsBanking;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.modules.service_payments.ContactListToPaymentPostpaidMovistarFragment;
import com.rensatec.buzz.modules.transfers.ContactListDialogFragment;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class InformationPostpaidMovistarCollapsibleUnit extends BaseCollapsibleUnit implements View.OnClickListener, ContactListToPaymentPostpaidMovistarFragment.ContactSelectedListener {

    private @Restore
    @ViewById(R.id.accountNumberEditText)
    CustomEditText accountNumberEditText;
    private @Restore
    @ViewById(R.id.beneficiaryEmailEditText)
    CustomEditText beneficiaryEmailEditText;
    private @Restore
    @ViewById(R.id.beneficiaryEditText)
    CustomEditText beneficiaryEditText;

    private @ViewById(R.id.contactSelectorButton) ImageButton contactSelectorButton;

    private CustomEditTextHelper accountNumberEditTextHelper;
    private CustomEditTextHelper beneficiaryEditTextHelper;
    private CustomEditTextHelper beneficiaryEmailEditTextHelper;
    private CustomEditTextHelper beneficiaryDocumentEditTextHelper;
    private String contactDialogNavigationTracingEvent;
    private String accountNumber;

    private String beneficiaryEmail;
    private String beneficiary;
    /**
     * Uses the Looper of the thread that builds the unit, so the focus runnable from notifyOpen
     * runs on that thread after the current work.
     */
    private Handler handler = new Handler();

    /**
     * Null with the three-argument constructor, which leaves the contact button only able to
     * trace.
     */
    private ContactListDialogFragment.ContactListButtonClicked contactListButtonClickedListener;

    public InformationPostpaidMovistarCollapsibleUnit(int titleComponentId, BaseFragment fragment, boolean isOptional) {
        super(titleComponentId, fragment, isOptional);

        accountNumberEditTextHelper = new CustomEditTextHelper() {
            @Override
            protected void onSetup() {
                // no implementation
            }
            @Override
            protected void onTextChanged(String text) {
                updateAccountNumber(text);
            }
        };

        beneficiaryEditTextHelper = new CustomEditTextHelper() {

            @Override
            protected void onSetup() {
                // no implementation
            }


            @Override
            protected void onTextChanged(String text) {
                // Whitespace-only text such as "   " is stored as null, so getBeneficiary reports
                // no name instead of spaces.
                if (text != null && text.trim().length() == 0) {
                    text = null;
                }
                updateBeneficiary(text);
            }
        };

        beneficiaryEmailEditTextHelper = new CustomEditTextHelper() {

            @Override
            protected void onSetup() {
                // no implementation
            }


            @Override
            protected void onTextChanged(String text) {
                // Blank email text is turned into null the same way, for getBeneficiaryEmail.
                if (text != null && text.trim().length() == 0) {
                    text = null;
                }
                updateBeneficiaryEmail(text);
            }
        };

        // The layout has no document field, so this helper is bound to no view and its calls do
        // nothing.
        beneficiaryDocumentEditTextHelper = new CustomEditTextHelper() {

            @Override
            protected void onSetup() {
                // no implementation
            }


            @Override
            protected void onTextChanged(String text) {
                // no implementation
            }
        };
    }

    /**
     * Constructor for forms with a contact list; the unit is never optional here.
     */
    public InformationPostpaidMovistarCollapsibleUnit(int titleComponentId, BaseFragment fragment, ContactListDialogFragment.ContactListButtonClicked contactListButtonClickedListener) {
        this(titleComponentId, fragment, false);
        this.contactListButtonClickedListener = contactListButtonClickedListener;
    }


    public void onFormViewCreated(String title, String text,int beneficiaryMaxLength, int accountbeneficiaryMaxLength){
        super.onFormViewCreated(title, text);
        beneficiaryEmailEditTextHelper.setup(beneficiaryEmailEditText, null);
        InputFilter[] filters = null;
        // Zero or less means no limit; a value such as 20 caps the account field at 20 characters
        // alongside its IbanAccountTextWatcher.
        if(accountbeneficiaryMaxLength>0) {
            InputFilter filter = new InputFilter.LengthFilter(accountbeneficiaryMaxLength);
            filters = new InputFilter[]{filter};
        }
        accountNumberEditTextHelper.setup(accountNumberEditText, filters,  new IbanAccountTextWatcher());
        InputFilter[] beneficiaryFilters = null;
        if (beneficiaryMaxLength > 0) {
            InputFilter filter = new InputFilter.LengthFilter(beneficiaryMaxLength);
            beneficiaryFilters = new InputFilter[]{filter};
        }
        beneficiaryEditTextHelper.setup(beneficiaryEditText, beneficiaryFilters);
        // The email field reuses beneficiaryFilters, so beneficiaryMaxLength 40 stops both name
        // and email at 40 characters; this setup comes after the unfiltered one above.
        beneficiaryEmailEditTextHelper.setup(beneficiaryEmailEditText, beneficiaryFilters);


        // The selector button may be missing from the layout, so clicks are wired only when it was
        // found.
        if (contactSelectorButton != null) {
            contactSelectorButton.setOnClickListener(this);
        }
    }
    public void setupTracingEvents(String contactDialogNavigationTracingEvent) {
        this.contactDialogNavigationTracingEvent = contactDialogNavigationTracingEvent;
    }

    public void setAccountNumber(String accountNumber){
        // Writes through the helper bound in onFormViewCreated, so call it after that method.
        accountNumberEditTextHelper.setText(accountNumber);
    }

    public void setBeneficiary(String beneficiary){
        beneficiaryEditTextHelper.setText(beneficiary);
    }
    public void setDocumentBeneficiary(String  documentbeneficiary){
        beneficiaryDocumentEditTextHelper.setText(documentbeneficiary);
    }
    /**
     * Same effect as setBeneficiaryEmail.
     */
    public void setEmailBeneficiary(String emailbeneficiary){
        beneficiaryEmailEditTextHelper.setText(emailbeneficiary);
    }


    public void setBeneficiaryEmail(String beneficiaryEmail){
        beneficiaryEmailEditTextHelper.setText(beneficiaryEmail);
    }

    public String getIbanAccountNumber() {
        return accountNumber;
    }
    public String getBeneficiary(){
        return beneficiary;
    }
    public String getBeneficiaryEmail(){
        return beneficiaryEmail;
    }
    /**
     * The full IBAN is kept for getIbanAccountNumber, while the base unit receives it as value
     * with the Tools-masked copy as its shown text.
     */
    private void updateAccountNumber(String accountNumber) {
        String ibanAccountNumber = ToolsBanking.obtainIbanAccountFromInputAccountNumber(accountNumber);
        String obfuscatedIbanAccountNumber = Tools.obfuscateAccountNumber(ibanAccountNumber);
        this.accountNumber = ibanAccountNumber;
        setCurrentValue(ibanAccountNumber, obfuscatedIbanAccountNumber);
    }

    private void updateBeneficiary(String beneficiary) {
        this.beneficiary = beneficiary;
    }

    private void updateBeneficiaryEmail(String email) {
        this.beneficiaryEmail = email;
    }

    public void showAccountNumberError(){
        accountNumberEditTextHelper.showError();
        showError();
    }

    /**
     * Each of these error methods marks one field and then the whole unit.
     */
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

    /**
     * Clears the three field helpers that have views, plus the unit-level error.
     */
    @Override
    protected void clearErrors() {
        accountNumberEditTextHelper.clearError();
        beneficiaryEditTextHelper.clearError();
        beneficiaryEmailEditTextHelper.clearError();
        clearError();
    }

    @Override
    protected void onCollapsibleToggle() {
        // no implementation
    }

    /**
     * Focus and the forced keyboard are posted, so they run after the current open handling; the
     * base notification runs at once.
     */
    @Override
    protected void notifyOpen() {
        if(fragment != null) {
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

    @Override
    protected void notifyClosing() {
        // Hides the keyboard before the base class handles the close.
        if(fragment != null) {
            fragment.closeKeyboard();
        }
        super.notifyClosing();
    }

    @Override
    public void onClick(View v) {
        // Reacts to any view routed here, which in this class is only the contact button; the
        // listener call comes first, then the optional tracing event.
        if (contactListButtonClickedListener != null) {
            contactListButtonClickedListener.onContactListButtonClicked();
        }
        if(contactDialogNavigationTracingEvent != null) {
            traceUserInteraction(contactDialogNavigationTracingEvent);
        }
    }

    @Override
    public void onContactSelected(Contact contact, Product product) {
        // Establecemos el text de los campos de numero de cuenta y nombre de beneficiario acorde a
        // los datos que nos proporciona el contacto pasado como parámetro.
        accountNumberEditTextHelper.setText(contact.getId());
        // The name goes straight into its edit text, not through the helper; no verification is
        // requested and the email field is left as it was.
        beneficiaryEditText.setText(contact.getName());
    }


}

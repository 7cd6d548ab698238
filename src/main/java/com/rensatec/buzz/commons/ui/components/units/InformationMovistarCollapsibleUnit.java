/*
 * Runs one collapsible section of a payment form with an account-number field, a beneficiary email
 * field and a read-only beneficiary name label. onFormViewCreated binds the edit-text helpers and
 * listeners, so it must run before the setters, which write through those helpers. Typed account
 * text is turned into IBAN form by ToolsBanking and handed to the base unit as its current value,
 * while blank email text is stored as null. A key event in the account field clears the shown
 * name, drops the frequent flag and asks for verification; picking a contact fills both fields and
 * sets the flag instead.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.IbanAccountTextWatcher;
import com.rensatec.buzz.commons.tools.ToolsBanking;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.modules.service_payments.ContactListToServicesFragment;
import com.rensatec.buzz.modules.service_payments.PostpaidMovistarFormFragment;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class InformationMovistarCollapsibleUnit extends BaseCollapsibleUnit implements View.OnClickListener, ContactListToServicesFragment.ContactSelectedListener, ContactListToServicesFragment.ContactActionListener {

    private @Restore
    @ViewById(R.id.accountNumberEditText)
    CustomEditText accountNumberEditText;
    private @Restore
    @ViewById(R.id.beneficiaryEmailEditText)
    CustomEditText beneficiaryEmailEditText;
    private @Restore
    @ViewById(R.id.beneficiaryEditText)
    CustomTextView beneficiaryEditText;
    private @ViewById(R.id.contactSelectorButton) ImageButton contactSelectorButton;

    protected @ViewById(R.id.otherInformationLinearLayout) LinearLayout otherInformationLinearLayout;

    private CustomEditTextHelper accountNumberEditTextHelper;
    private CustomEditTextHelper beneficiaryEmailEditTextHelper;
    private String contactDialogNavigationTracingEvent;
    /**
     * IBAN form of the account text as returned by ToolsBanking; stays null until
     * updateAccountNumber first runs.
     */
    private String accountNumber;

    private String beneficiaryEmail;
    private String beneficiary;
    private boolean isFrequent = false;
    /**
     * Built on the constructing thread, so it uses that thread's Looper and the runnables posted
     * in notifyOpen run later on that same thread.
     */
    private Handler handler = new Handler();

    /**
     * Same object as the fragment given to the base constructor, kept with its concrete type so
     * contact edit and delete requests can reach it.
     */
    private PostpaidMovistarFormFragment fragmentListener;

    /**
     * Both listeners stay null with the three-argument constructor; the contact button and the key
     * listener then skip their calls.
     */
    private ContactListToServicesFragment.ContactListButtonClicked contactListButtonClickedListener;
    private ContactListToServicesFragment.VerifyButtonClicked verifyButtonClickedListener;

    public InformationMovistarCollapsibleUnit(int titleComponentId, PostpaidMovistarFormFragment fragment, boolean isOptional) {
        super(titleComponentId, fragment, isOptional);
        this.fragmentListener = fragment;
        // Every account text change goes to updateAccountNumber untrimmed, so any clean-up of the
        // input is left to ToolsBanking.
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

        beneficiaryEmailEditTextHelper = new CustomEditTextHelper() {

            @Override
            protected void onSetup() {
                // no implementation
            }


            @Override
            protected void onTextChanged(String text) {
                // Whitespace-only input such as "   " is stored as null, so getBeneficiaryEmail
                // reports no email instead of blanks; other text is kept untrimmed.
                if (text != null && text.trim().length() == 0) {
                    text = null;
                }
                updateBeneficiaryEmail(text);
            }
        };

    }

    /**
     * Constructor for forms with a contact list: the unit is never optional here, and the two
     * listeners receive the contact-button press and the verification request.
     */
    public InformationMovistarCollapsibleUnit(int titleComponentId, PostpaidMovistarFormFragment fragment, ContactListToServicesFragment.ContactListButtonClicked contactListButtonClickedListener,ContactListToServicesFragment.VerifyButtonClicked verifyButtonClicked) {
        this(titleComponentId, fragment, false);
        this.contactListButtonClickedListener = contactListButtonClickedListener;
        this.verifyButtonClickedListener=verifyButtonClicked;
    }


    /**
     * A max length of zero or less leaves a field unlimited; for example
     * accountbeneficiaryMaxLength 20 gives the account field a 20-character LengthFilter next to
     * its IbanAccountTextWatcher.
     */
    public void onFormViewCreated(String title, String text, int beneficiaryMaxLength, int accountbeneficiaryMaxLength){
        super.onFormViewCreated(title, text);
        beneficiaryEmailEditTextHelper.setup(beneficiaryEmailEditText, null);
        InputFilter[] filters = null;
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
        // This second setup gives the email field the beneficiaryMaxLength limit; with 0 it gets
        // no filter.
        beneficiaryEmailEditTextHelper.setup(beneficiaryEmailEditText, beneficiaryFilters);

        /**
         * Código para ejecutar cuando se detecte un cambio en el editText de número de cuenta.
         * Reseteamos el beneficiario mostrado y
         * avisamos al oyente, padre de este componente, de que se debe verificar
         * si el número de cuenta introducido existe o no.
         */
        accountNumberEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                setBeneficiary("");
                isFrequent = false;
                if (verifyButtonClickedListener != null) {
                    verifyButtonClickedListener.onVerifyCard();
                }
                // Returning false leaves the key unconsumed, so the character still reaches the
                // field; the listener runs for each key event, down and up alike.
                return false;
            }
        });

        // The selector button may be absent from the layout, so clicks are only wired when
        // injection found it.
        if (contactSelectorButton != null) {
            contactSelectorButton.setOnClickListener(this);
        }
    }

    public void setupTracingEvents(String contactDialogNavigationTracingEvent) {
        this.contactDialogNavigationTracingEvent = contactDialogNavigationTracingEvent;
    }

    public void setAccountNumber(String accountNumber){
        // Writes through the helper bound in onFormViewCreated, so call it only after that method.
        accountNumberEditTextHelper.setText(accountNumber);
    }

    /**
     * The name label has no helper or change callback, so the value is stored and shown here
     * directly.
     */
    public void setBeneficiary(String beneficiary){
        this.beneficiary = beneficiary;
        beneficiaryEditText.setText(beneficiary);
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
     * Called by the account helper on each change; the stored IBAN feeds getIbanAccountNumber and
     * is passed to the base unit as both its value and its shown text.
     */
    private void updateAccountNumber(String accountNumber) {
        String ibanAccountNumber = ToolsBanking.obtainIbanAccountFromInputAccountNumber(accountNumber);
        this.accountNumber = ibanAccountNumber;
        setCurrentValue(ibanAccountNumber, ibanAccountNumber);
    }

    public void onDataCardSelected(String  card) {
    }

    private void updateBeneficiaryEmail(String email) {
        this.beneficiaryEmail = email;
    }

    /**
     * Marks the field and then the whole unit; clearErrors undoes both.
     */
    public void showAccountNumberError(){
        accountNumberEditTextHelper.showError();
        showError();
    }

    public void showBeneficiaryEmailError() {
        beneficiaryEmailEditTextHelper.showError();
        showError();
    }

    /**
     * Resets the two editable fields and the unit-level error; the name label has no error state.
     */
    @Override
    protected void clearErrors() {
        accountNumberEditTextHelper.clearError();
        beneficiaryEmailEditTextHelper.clearError();
        clearError();
    }

    @Override
    protected void onCollapsibleToggle() {
        // no implementation
    }

    /**
     * Focus and the forced keyboard are posted rather than run inline, so they happen after the
     * current open handling has finished; the base notification still runs right away.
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

    /**
     * Hides the keyboard before the base class handles the close.
     */
    @Override
    protected void notifyClosing() {
        if(fragment != null) {
            fragment.closeKeyboard();
        }
        super.notifyClosing();
    }

    @Override
    public void onClick(View v) {
        // Only the selector button opens the contact list, and only when a listener was given.
        if (v.equals(contactSelectorButton) && contactListButtonClickedListener != null) {
            contactListButtonClickedListener.onContactListButtonClicked();


        }
    }

    @Override
    public void onContactSelected(Contact contact, Product product) {
        // Establecemos el text de los campos de numero de cuenta y nombre de beneficiario acorde a
        // los datos que nos proporciona el contacto pasado como parámetro.
        accountNumberEditTextHelper.setText(contact.getId());
        // Setting text from code sends no key events, so the key listener does not clear this
        // name; isFrequent is set last and stays true until the user types in the account field.
        setBeneficiary(contact.getName());
        verifyButtonClickedListener.onVerifyCard();
        isFrequent=true;
    }

    @Override
    public void onContacEditButtonClicked(Contact contact) {
        // Edit and delete requests are only forwarded; nothing in the unit changes.
        if(fragmentListener != null) {
            fragmentListener.onEditButtonClicked(contact);
        }
    }

    @Override
    public void onContactDeleteButtonClicked(Contact contact) {
        if(fragmentListener != null) {
            fragmentListener.onDeleteButtonClicked(contact);
        }
    }
    /**
     * Becomes true once a contact has been selected, and false again when the number is typed over.
     */
    public boolean isFrequent(){
        return isFrequent;
    }
}

package com.rensatec.buzz.commons.ui.components.units;

import android.os.Handler;
import android.text.InputFilter;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

/**
 * Collapsible unit that shows the read-only data of an external card
 * (account number, holder name, identity card, bank and CVV).
 *
 * @see BaseCollapsibleUnit
 */
public class AddFrequentPaymentExternalCardCollapsibleUnit extends BaseCollapsibleUnit {

    /**
     * The account number value.
     */
    private String accountNumber;

    /**
     * The account number edit text.
     */
    @Restore
    @ViewById(R.id.accountNumberEditText)
    private CustomEditText accountNumberEditText;

    /**
     * Holder name as last reported by its edit text; read back by getHolderName.
     */
    private String holderName;

    @Restore
    @ViewById(R.id.holderNameEditText)
    private CustomEditText holderNameEditText;

    private String identityCard;

    @Restore
    @ViewById(R.id.identityCardEditText)
    private CustomEditText identityCardEditText;

    private String bank;

    @Restore
    @ViewById(R.id.bankEditText)
    private CustomEditText bankEditText;

    private String cvv;

    @Restore
    @ViewById(R.id.cvvEditText)
    private CustomEditText cvvEditText;

    /**
     * The handler used to post tasks to be run on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * The custom account number edit text helper.
     */
    private CustomEditTextHelper accountNumberEditTextHelper = new CustomEditTextHelper() {

        /** {@inheritDoc} */
        @Override
        protected void onSetup() {
            // Do nothing here
        }

        /** {@inheritDoc} */
        @Override
        protected void onTextChanged(String text) {
            // Stores the text and also makes it the unit's current value, overwriting whatever
            // another field set before.
            updateAccountNumber(text);
        }
    };

    private CustomEditTextHelper holderNameEditTextHelper = new CustomEditTextHelper() {

        /** {@inheritDoc} */
        @Override
        protected void onSetup() {
        }

        /** {@inheritDoc} */
        @Override
        protected void onTextChanged(String text) {
            updateHolderName(text);

        }
    };

    private CustomEditTextHelper identityCardEditTextHelper = new CustomEditTextHelper() {

        /** {@inheritDoc} */
        @Override
        protected void onSetup() {
        }

        /** {@inheritDoc} */
        @Override
        protected void onTextChanged(String text) {
            updateIdentityCard(text);

        }
    };

    private CustomEditTextHelper bankEditTextHelper = new CustomEditTextHelper() {

        /** {@inheritDoc} */
        @Override
        protected void onSetup() {
        }

        /** {@inheritDoc} */
        @Override
        protected void onTextChanged(String text) {
            updateBank(text);

        }
    };

    private CustomEditTextHelper cvvEditTextHelper = new CustomEditTextHelper() {

        /** {@inheritDoc} */
        @Override
        protected void onSetup() {
        }

        /** {@inheritDoc} */
        @Override
        protected void onTextChanged(String text) {
            updateCvv(text);

        }
    };

    /**
     * Instantiates a new collapsible external card unit.
     *
     * @param collapsibleId the collapsible id
     * @param fragment      the collapsible fragment
     * @param isOptional    indicates whether the component is optional or not
     */
    public AddFrequentPaymentExternalCardCollapsibleUnit(int collapsibleId, BaseFragment fragment, boolean isOptional) {
        // Shown fields are read-only, so values only arrive through the setters or the toggle
        // read-back.
        super(collapsibleId, fragment, isOptional);
    }

    /**
     * Instantiates a new collapsible external card unit.
     *
     * @param collapsibleId the collapsible id
     * @param fragment      the collapsible fragment
     */
    public AddFrequentPaymentExternalCardCollapsibleUnit(int collapsibleId, BaseFragment fragment) {

        // This overload makes the unit not optional.
        this(collapsibleId, fragment, false);
    }

    /**
     * On form view created.
     *
     * @param subject            the subject
     * @param title              the title
     */
    @Override
    public void onFormViewCreated(String subject, String title) {

        // Passes -1, which the overload ignores as not positive, so no length limit applies.
        onFormViewCreated(subject, title, -1);
    }

    /**
     * On form view created.
     *
     * @param subject        the subject
     * @param title          the title
     * @param titleMaxLength the maximum length, ignored when not positive
     */
    public void onFormViewCreated(String subject, String title, int titleMaxLength) {

        super.onFormViewCreated(subject, title);

        if (titleMaxLength > 0) {
            InputFilter[] filters = new InputFilter[]{
                    new InputFilter.LengthFilter(titleMaxLength)
            };
        }

        // Each helper is bound to its injected edit text before being made read-only below.
        accountNumberEditTextHelper.setup(accountNumberEditText, null);
        holderNameEditTextHelper.setup(holderNameEditText, null);
        identityCardEditTextHelper.setup(identityCardEditText, null);
        bankEditTextHelper.setup(bankEditText, null);
        cvvEditTextHelper.setup(cvvEditText, null);

        // All five fields are read-only; the user cannot type into any of them.
        accountNumberEditTextHelper.setEditable(false);
        holderNameEditTextHelper.setEditable(false);
        identityCardEditTextHelper.setEditable(false);
        bankEditTextHelper.setEditable(false);
        cvvEditTextHelper.setEditable(false);
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getHolderName() {
        return holderName;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public String getBank() {
        return bank;
    }

    public String getCvv() {
        return cvv;
    }

    /**
     * Sets the account number.
     *
     * @param accountNumber the new account number
     */
    public void setAccountNumber(String accountNumber) {
        // Only the view is written here; accountNumber follows when the helper reports the change
        // or when the unit is toggled.
        accountNumberEditTextHelper.setText(accountNumber);
    }

    public void setHolderName(String holderName) {
        holderNameEditTextHelper.setText(holderName);
    }

    public void setIdentityCard(String identityCard) {
        identityCardEditTextHelper.setText(identityCard);
    }

    public void setBank(String bank) {
        bankEditTextHelper.setText(bank);
    }

    public void setcvv(String cvv) {
        cvvEditTextHelper.setText(cvv);
    }

    /**
     * Update the account number.
     *
     * @param receiver the new account number
     */
    private void updateAccountNumber(String receiver) {

        this.accountNumber = receiver;
        // The same string is passed as both subject and form. Every field's update calls this, so
        // the current value always reflects the last field updated.
        setCurrentValue(receiver, receiver);
    }

    private void updateHolderName(String receiver) {

        this.holderName = receiver;
        setCurrentValue(receiver, receiver);
    }

    private void updateIdentityCard(String receiver) {

        this.identityCard = receiver;
        setCurrentValue(receiver, receiver);
    }

    private void updateBank(String receiver) {

        this.bank = receiver;
        setCurrentValue(receiver, receiver);
    }

    private void updateCvv(String receiver) {

        this.cvv = receiver;
        setCurrentValue(receiver, receiver);
    }

    /**
     * Show the error on the account number edit text.
     */
    public void showAccountNumberError() {
        accountNumberEditTextHelper.showError();
        // Marks the field itself and then the unit as a whole.
        showError();
    }

    public void showHolderNameError() {
        holderNameEditTextHelper.showError();
        showError();
    }

    public void showIdentityCardError() {
        identityCardEditTextHelper.showError();
        showError();
    }

    public void showBankError() {
        bankEditTextHelper.showError();
        showError();
    }

    public void showCvvError() {
        cvvEditTextHelper.showError();
        showError();
    }


    /** {@inheritDoc} */
    @Override
    protected void clearErrors() {

        // Clears every field's error, then the unit-level error.
        accountNumberEditTextHelper.clearError();
        holderNameEditTextHelper.clearError();
        identityCardEditTextHelper.clearError();
        bankEditTextHelper.clearError();
        cvvEditTextHelper.clearError();
        clearError();
    }

    /**
     * Update account number from its edit text.
     */
    private void updateAccountFromEditText() {
        String accountNumberEditedValue = accountNumberEditTextHelper.getText();
        updateAccountNumber(accountNumberEditedValue);
    }

    private void updateholderNameFromEditText() {
        String holderNameEditedValue = holderNameEditTextHelper.getText();
        updateHolderName(holderNameEditedValue);
    }

    private void updateIdentityCardFromEditText() {
        String identityCardEditedValue = identityCardEditTextHelper.getText();
        updateIdentityCard(identityCardEditedValue);
    }

    private void updateBankFromEditText() {
        String bankEditedValue = bankEditTextHelper.getText();
        updateBank(bankEditedValue);
    }

    private void updateCvvFromEditText() {
        String cvvEditedValue = cvvEditTextHelper.getText();
        updateCvv(cvvEditedValue);
    }

    /** {@inheritDoc} */
    @Override
    protected void onCollapsibleToggle() {
        // Reads back every field from its view. Order matters: each update replaces the unit's
        // current value, so the CVV, read last, is what remains shown.
        updateAccountFromEditText();
        updateholderNameFromEditText();
        updateIdentityCardFromEditText();
        updateBankFromEditText();
        updateCvvFromEditText();
    }

    /**
     * Notify the fragment opening of this collapsible unit for UI changes.
     */
    @Override
    protected void notifyOpen() {

        if (fragment != null) {
            // Posted so that focus happens after the opening in progress completes, not during it.
            // The fields are read-only, so the keyboard is kept closed.
            handler.post(new Runnable() {

                /** {@inheritDoc} */
                @Override
                public void run() {
                    accountNumberEditText.requestFocus();
                    fragment.closeKeyboard();
                }
            });
        }
        // The superclass is notified at once, before the posted task runs.
        super.notifyOpen();
    }

    /**
     * Notify the fragment closing of this collapsible unit for UI changes.
     */
    @Override
    protected void notifyClosing() {

        if (fragment != null) {
            // The keyboard is closed before the superclass handles the closing.
            fragment.closeKeyboard();
        }
        super.notifyClosing();
    }
}

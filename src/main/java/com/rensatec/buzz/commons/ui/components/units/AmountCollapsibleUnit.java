package com.rensatec.buzz.commons.ui.components.units;

import android.os.Handler;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.components.DecimalEditText;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

/**
 * Collapsible unit that shows a custom edit text to fill the transfer amount.
 *
 * @see BaseCollapsibleUnit
 */
public class AmountCollapsibleUnit extends BaseCollapsibleUnit {

    /**
     * The custom amount decimal edit text.
     */
    @Restore
    @ViewById(R.id.amountEditText)
    private DecimalEditText amountEditText;

    /**
     * The edited amount by the user.
     */
    private Double editedAmount;

    /**
     * The handler used to post tasks to be run on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * The custom amount decimal edit text helper.
     */
    private DecimalEditTextHelper amountEditTextHelper = new DecimalEditTextHelper() {

        /** {@inheritDoc} */
        @Override
        protected void onSetup() {
            // Do nothing here
        }

        /** {@inheritDoc} */
        @Override
        protected void onTextChanged(Double enteredAmount) {
            updateAmount(enteredAmount);
        }
    };

    /**
     * Instantiates a new collapsible amount unit.
     *
     * @param collapsibleId the collapsible unit identifier
     * @param fragment      the reference to the containing fragment
     * @param isOptional    indicates whether the component is optional or not
     */
    public AmountCollapsibleUnit(int collapsibleId, BaseFragment fragment, boolean isOptional) {
        super(collapsibleId, fragment, isOptional);
    }

    /**
     * Instantiates a new collapsible amount unit.
     *
     * @param collapsibleId the collapsible unit identifier
     * @param fragment      the reference to the containing fragment
     */
    public AmountCollapsibleUnit(int collapsibleId, BaseFragment fragment) {
        this(collapsibleId, fragment, false);
    }

    /** {@inheritDoc} */
    @Override
    public void onFormViewCreated(String subject, String title) {
        // No hint is shown with this overload.
        onFormViewCreated(subject, title, null);
    }

    /**
     * On form view created.
     *
     * @param subject the subject
     * @param title   the title
     * @param hint    the text to set into the input field when empty
     */
    public void onFormViewCreated(String subject, String title, String hint) {

        super.onFormViewCreated(subject, title);
        // The hint is handed to the helper at setup time; setHint can change it later.
        amountEditTextHelper.setup(amountEditText, null, hint);
    }

    /**
     * Sets the amount hint.
     *
     * @param hint the new amount hint string
     */
    public void setHint(String hint) {
        amountEditTextHelper.setHint(hint);
    }

    /**
     * Gets the amount.
     *
     * @return the entered amount by the user
     */
    public Double getAmount() {
        return editedAmount;
    }

    /**
     * Sets the amount.
     *
     * @param amount the new value for the amount
     */
    public void setAmount(Double amount) {
        // Only the view is set here; editedAmount follows through the text callback or the toggle
        // read-back.
        amountEditTextHelper.setDecimal(amount);
    }

    /**
     * Update the amount.
     *
     * @param newAmount the new amount value
     */
    private void updateAmount(Double newAmount) {

        // Stored even when null, so getAmount returns null once the field is cleared.
        editedAmount = newAmount;

        String form = null;

        if (newAmount != null) {
            Double amount = newAmount;
            // For example, 150.5 becomes the formatted amount with the main currency literal. A
            // null amount leaves form null.
            form = Tools.formatAmount(amount, Tools.getMainCurrencyLiteral());
        }
        // The raw Double is the subject, and the formatted text is what gets shown.
        setCurrentValue(newAmount, form);
    }

    /**
     * Update amount field from edit text.
     */
    private void updateAmountFromEditText() {

        Double editedAmount = amountEditTextHelper.getDecimal();
        updateAmount(editedAmount);
    }

    /**
     * Show the amount error hint.
     */
    public void showAmountError() {
        amountEditTextHelper.showError();
        showError();
    }

    /** {@inheritDoc} */
    @Override
    protected void clearErrors() {

        amountEditTextHelper.clearError();
        clearError();
    }

    /** {@inheritDoc} */
    @Override
    protected void onCollapsibleToggle() {
        // On toggle the stored amount is reread from the edit text so it matches what is
        // displayed.
        updateAmountFromEditText();
    }

    /**
     * Notify the fragment opening of this collapsible unit for UI changes.
     */
    @Override
    protected void notifyOpen() {

        if (fragment != null) {
            // Posted so that focus and keyboard follow the opening, not run during it.
            handler.post(new Runnable() {

                /** {@inheritDoc} */
                @Override
                public void run() {
                    amountEditText.requestFocus();
                    fragment.openKeyboardForced();
                }
            });
        }
        super.notifyOpen();
    }

    /**
     * Notify the fragment closing of this collapsible unit for UI changes.
     */
    @Override
    protected void notifyClosing() {

        if (fragment != null) {
            fragment.closeKeyboard();
        }
        super.notifyClosing();
    }

    /**
     * Gets the amount edit text.
     *
     * @return the amount edit text
     */
    public DecimalEditText getAmountEditText() {
        return amountEditText;
    }

    /**
     * Gets the edited amount.
     *
     * @return the edited amount
     */
    public Double getEditedAmount() {
        // Returns the same value as getAmount.
        return editedAmount;
    }
}

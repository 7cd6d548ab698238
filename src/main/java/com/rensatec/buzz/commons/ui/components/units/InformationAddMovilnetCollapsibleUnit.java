/*
 * Collapsible unit with three text fields for name, email and contract number, each bound to a
 * CustomEditTextHelper whose text changes store into a matching field and then reset the unit's
 * current value. Every update passes its own text as both value and display text, so the unit's
 * value is whatever field was edited last. onFormViewCreated binds the helpers and can apply a
 * length limit; opening focuses the name field and forces the keyboard, closing hides it.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.os.Handler;
import android.text.InputFilter;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class InformationAddMovilnetCollapsibleUnit extends BaseCollapsibleUnit {

    @Restore
    @ViewById(R.id.nameBeneficiaryEditText)
    private CustomEditText nameBeneficiaryEditText;

    @Restore
    @ViewById(R.id.emailBeneficiaryEditText)
    private CustomEditText emailBeneficiaryEditText;

    @Restore
    @ViewById(R.id.contractNumber)
    private CustomEditText contractNumberEditText;

    /**
     * Bound to the constructing thread's Looper; notifyOpen posts focus work through it.
     */
    private Handler handler = new Handler();
    private String nameBeneficiary;
    private String emailBeneficiary;
    private String numberContract;

    /**
     * The three helpers differ only in which update method their text changes call.
     */
    private CustomEditTextHelper nameEditTextHelper = new CustomEditTextHelper() {
        @Override
        protected void onSetup() {
            //what's needed to be done when creating the helper
        }

        @Override
        protected void onTextChanged(String newText) {
            updateName(newText);
        }
    };

    private CustomEditTextHelper emailEditTextHelper = new CustomEditTextHelper() {
        @Override
        protected void onSetup() {
            //what's needed to be done when creating the helper
        }

        @Override
        protected void onTextChanged(String newText) {
            updateEmail(newText);
        }
    };

    private CustomEditTextHelper contractEditTextHelper = new CustomEditTextHelper() {
        @Override
        protected void onSetup() {
            //what's needed to be done when creating the helper
        }

        @Override
        protected void onTextChanged(String newText) {
            updateContract(newText);
        }
    };

    public InformationAddMovilnetCollapsibleUnit(int id, BaseFragment fragment, boolean isOptional) {
        super(id, fragment, isOptional);
    }

    public InformationAddMovilnetCollapsibleUnit(int id, BaseFragment fragment) {
        this(id, fragment, false);
    }

    @Override
    public void onFormViewCreated(String currentValue, String logTag) {
        // Passes -1, which the overload treats as no length limit.
        onFormViewCreated(currentValue, logTag, -1);
    }

    /**
     * With maxSubjectSize 40, name and email share one array holding a LengthFilter of 40; zero or
     * a negative size leaves filters null, and the contract field always gets null here.
     */
    public void onFormViewCreated(String currentValue, String logTag, int maxSubjectSize) {
        super.onFormViewCreated(currentValue, logTag);

        // Create and set length filter for subject
        InputFilter[] filters = null;
        if (maxSubjectSize > 0) {
            InputFilter lengthFilter = new InputFilter.LengthFilter(maxSubjectSize);
            filters = new InputFilter[]{lengthFilter};
        }

        nameEditTextHelper.setup(nameBeneficiaryEditText, filters);
        emailEditTextHelper.setup(emailBeneficiaryEditText, filters);
        contractEditTextHelper.setup(contractNumberEditText, null);
    }

    public String getNameBeneficiary() {
        return nameBeneficiary;
    }

    public String getEmailBeneficiary() {
        return emailBeneficiary;
    }

    public void setNameBeneficiary(String nameBeneficiary) {
        nameEditTextHelper.setText(nameBeneficiary);
    }

    public void setEmailBeneficiary(String emailBeneficiary) {
        emailEditTextHelper.setText(emailBeneficiary);
    }

    /**
     * Sets the contract text both through its helper and directly on the view.
     */
    public void setContractNumber(String contractNumber) {
        contractEditTextHelper.setText(contractNumber);
        contractNumberEditText.setText(contractNumber);
    }

    /**
     * The email is used as both value and display text, so a later name or contract edit replaces
     * it as the unit's value.
     */
    private void updateEmail(String value) {
        this.emailBeneficiary = value;

        setCurrentValue(this.emailBeneficiary, this.emailBeneficiary);
    }

    /**
     * Same pattern as updateEmail: the raw contract text becomes both value and display text.
     */
    private void updateContract(String value) {
        this.numberContract = value;

        setCurrentValue(this.numberContract, this.numberContract);
    }

    private void updateName(String value) {
        this.nameBeneficiary = value;

        setCurrentValue(this.nameBeneficiary, this.nameBeneficiary);
    }

    /**
     * Marks the name field and then raises the unit-level error.
     */
    public void showNameError() {
        nameEditTextHelper.showError();

        showError();
    }

    public void showEmailError() {
        emailEditTextHelper.showError();

        showError();
    }

    /**
     * Resets the name and email marks, the two fields with show methods, then the unit-level
     * error.
     */
    @Override
    protected void clearErrors() {
        emailEditTextHelper.clearError();
        nameEditTextHelper.clearError();

        clearError();
    }

    private void updateEmailFromEditText() {
        String value = emailEditTextHelper.getText();

        updateEmail(value);
    }

    private void updateNameFromEditText() {
        String value = nameEditTextHelper.getText();

        updateName(value);
    }

    /**
     * Focus and keyboard are posted to the handler so they run after this open notification
     * returns.
     */
    @Override
    protected void notifyOpen() {
        if (fragment != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    nameBeneficiaryEditText.requestFocus();
                    fragment.openKeyboardForced();
                }
            });
        }

        super.notifyOpen();
    }

    /**
     * The keyboard is closed before the base class is told the unit is closing.
     */
    @Override
    protected void notifyClosing() {
        if (fragment != null) {
            fragment.closeKeyboard();
        }

        super.notifyClosing();
    }
}

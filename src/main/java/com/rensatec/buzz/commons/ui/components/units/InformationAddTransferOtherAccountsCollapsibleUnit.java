/*
 * Collapsible unit with four text fields for name, identification, email and contract number, each
 * bound to a CustomEditTextHelper that stores its text in a matching field. Only contract edits
 * change the unit's current value: the raw number is the value and a form built from it by Tools
 * is the display text. Name and email are read back through getters. onFormViewCreated binds all
 * four helpers and can apply one length limit to all of them; opening focuses the name field and
 * forces the keyboard, closing hides it.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.os.Handler;
import android.text.InputFilter;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class InformationAddTransferOtherAccountsCollapsibleUnit extends BaseCollapsibleUnit {

    @Restore
    @ViewById(R.id.nameBeneficiaryEditText)
    private CustomEditText nameBeneficiaryEditText;

    @Restore
    @ViewById(R.id.identificationBeneficiaryEditText)
    private CustomEditText identificationBeneficiaryEditText;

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
     * Stored on each identification edit; no getter reads it in this class.
     */
    private String identification;

    /**
     * The four helpers differ only in which update method their text changes call.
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

    private CustomEditTextHelper identificationEditTextHelper = new CustomEditTextHelper() {
        @Override
        protected void onSetup() {
            //what's needed to be done when creating the helper
        }

        @Override
        protected void onTextChanged(String newText) {
            updateIdentification(newText);
        }
    };

    public InformationAddTransferOtherAccountsCollapsibleUnit(int id, BaseFragment fragment, boolean isOptional) {
        super(id, fragment, isOptional);
    }

    public InformationAddTransferOtherAccountsCollapsibleUnit(int id, BaseFragment fragment) {
        this(id, fragment, false);
    }

    @Override
    public void onFormViewCreated(String currentValue, String logTag) {
        // Passes -1, which the overload treats as no length limit.
        onFormViewCreated(currentValue, logTag, -1);
    }

    /**
     * With maxSubjectSize 20, all four fields share one array holding a LengthFilter of 20,
     * including the contract field; zero or a negative size leaves every field unlimited.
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
        contractEditTextHelper.setup(contractNumberEditText, filters);
        identificationEditTextHelper.setup(identificationBeneficiaryEditText, filters);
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
     * Sets the identification text both through its helper and directly on the view.
     */
    public void setIdentification(String identification) {
        identificationEditTextHelper.setText(identification);
        identificationBeneficiaryEditText.setText(identification);
    }

    /**
     * Only stores the email; the unit's current value is left as it was.
     */
    private void updateEmail(String value) {
        this.emailBeneficiary = value;
    }

    /**
     * Only contract edits set the unit's current value, so it is unset until a contract number is
     * typed or set.
     */
    private void updateContract(String value) {
        this.numberContract = value;

        String ibanAccountNumber = Tools.obfuscateAccountNumber(value);

        // The raw number is kept as the value, while the form returned by the Tools call above is
        // what the unit shows.
        setCurrentValue(value, ibanAccountNumber);
    }

    private void updateIdentification(String value) {
        this.identification = value;
    }

    /**
     * Only stores the name; the unit's current value is left as it was.
     */
    private void updateName(String value) {
        this.nameBeneficiary = value;
    }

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

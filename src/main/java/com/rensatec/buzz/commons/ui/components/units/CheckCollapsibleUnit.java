package com.rensatec.buzz.commons.ui.components.units;

import android.os.Handler;
import android.text.InputFilter;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.IbanAccountTextWatcher;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsBanking;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class CheckCollapsibleUnit extends BaseCollapsibleUnit {
    @Restore
    @ViewById(R.id.accountNumberEditText)
    private CustomEditText accountNumberEditText;

    @Restore
    @ViewById(R.id.checkNumberEditText)
    private CustomEditText checkNumberEditText;

    /**
     * Posts work onto the looper of the thread that builds the unit; notifyOpen uses it to delay
     * focusing the account field.
     */
    private Handler handler = new Handler();
    /**
     * Converted account number from the last text change; null until the account field first
     * reports text.
     */
    private String accountNumber;
    private String checkNumber;

    public CheckCollapsibleUnit(int componentId, BaseFragment fragment, boolean optional) {
        super(componentId, fragment, optional);
    }

    /**
     * Forwards each text change of the account field to updateAccountNumber, so accountNumber
     * follows the field's content.
     */
    private CustomEditTextHelper accountNumberEditTextHelper = new CustomEditTextHelper() {
        @Override
        protected void onSetup() {}
        @Override
        protected void onTextChanged(String text) {
            updateAccountNumber(text);
        }
    };

    private CustomEditTextHelper checkNumberEditTextHelper = new CustomEditTextHelper() {
        @Override
        protected void onSetup() {}
        @Override
        protected void onTextChanged(String text) {
            setCheckNumber(text);
        }
    };

    private void setCheckNumber(String text) {
        checkNumber = text;
    }

    public void onFormViewCreated(String collapsibleId,
                                  String title,
                                  int accountbeneficiaryMaxLength) {
        super.onFormViewCreated(collapsibleId, title);

        InputFilter[] accountNumberFilters = null;

        // A zero or negative maximum leaves the filter array null, so no length cap is set; for
        // example 20 yields one LengthFilter that stops input at 20 characters.
        if (accountbeneficiaryMaxLength > 0) {
            InputFilter maxLenghtFilter
                    = new InputFilter.LengthFilter(accountbeneficiaryMaxLength);
            accountNumberFilters = new InputFilter[]{maxLenghtFilter};
        }

        accountNumberEditTextHelper.setup(accountNumberEditText, accountNumberFilters,
                new IbanAccountTextWatcher());
        checkNumberEditTextHelper.setup(checkNumberEditText, null);
    }

    public String getIbanAccountNumber() {
        return accountNumber;
    }

    /**
     * getIbanAccountNumber returns the number converted here, not the raw text; the raw text is
     * used only as input to the conversion.
     */
    private void updateAccountNumber(String ibanAccountNumber) {
        String numericAccountNumber =
                ToolsBanking.obtainIbanAccountFromInputAccountNumber(ibanAccountNumber);

        String obfuscatedNumericAccountNumber =
                Tools.obfuscateAccountNumber(numericAccountNumber);

        this.accountNumber = numericAccountNumber;
        setCurrentValue(numericAccountNumber, obfuscatedNumericAccountNumber);
    }

    public void showAccountNumberError() {
        accountNumberEditTextHelper.showError();
        showError();
    }

    public void showCheckNumberError() {
        checkNumberEditTextHelper.showError();
        showError();
    }

    /**
     * Clears both field markers before the unit-level error, mirroring how the two show methods
     * set a field marker and then the unit error.
     */
    @Override
    protected void clearErrors() {
        accountNumberEditTextHelper.clearError();
        checkNumberEditTextHelper.clearError();

        clearError();
    }

    @Override
    protected void onCollapsibleToggle() {}

    @Override
    protected void notifyOpen() {
        if (fragment != null) {
            // The runnable runs on a later pass of the handler's looper, after this method and
            // super.notifyOpen have returned, so focus and the forced keyboard come after the base
            // class's opening work; with no fragment nothing is posted.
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
        if (fragment != null) {
            fragment.closeKeyboard();
        }

        super.notifyClosing();
    }

    public String getCheckNumber() {
        return checkNumber;
    }
}

/*
 * Collects a new account as an alias and an IBAN-formatted number in two text fields. Each text
 * change stores the field's value and recomputes the header, which shows the alias only once both
 * fields are non-empty. getAccount builds a BankAccount from the stored alias and the number
 * converted to IBAN form. Opening the unit focuses the alias field and forces the keyboard;
 * closing it hides the keyboard again.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.os.Handler;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.IbanAccountTextWatcher;
import com.rensatec.buzz.commons.tools.ToolsBanking;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.model.BankAccount;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class AccountTextCollapsibleUnit extends BaseCollapsibleUnit {

    @Restore
    @ViewById(R.id.accountAliasEditText)
    private CustomEditText accountAliasEditText;

    @Restore
    @ViewById(R.id.accountNumberEditText)
    private CustomEditText accountNumberEditText;

    /**
     * Copies of the field text, kept current by the helpers' text callbacks and by
     * onCollapsibleToggle.
     */
    private String alias;
    private String accountNumber;

    private Handler handler = new Handler();

    public AccountTextCollapsibleUnit(int headerViewId, BaseFragment baseFragment,
            boolean optional) {
        super(headerViewId, baseFragment, optional);
    }

    public AccountTextCollapsibleUnit(int headerViewId, BaseFragment baseFragment) {
        this(headerViewId, baseFragment, false);
    }

    @Override
    public void onFormViewCreated(String navigationTracingEvent, String title) {
        super.onFormViewCreated(navigationTracingEvent, title);
        accountAliasEditTextHelper
                .setup(accountAliasEditText, null);
        accountNumberEditTextHelper
                .setup(accountNumberEditText, null, new IbanAccountTextWatcher());
    }

    public void setAlias(String alias) {
        accountAliasEditTextHelper.setText(alias);
    }

    public void setAccountNumber(String accountNumber) {
        accountNumberEditTextHelper.setText(accountNumber);
    }

    public BankAccount getAccount() {
        // A new BankAccount is built on every call, with null as its middle argument, from the
        // last stored values.
        String accountIban = ToolsBanking.obtainIbanAccountFromInputAccountNumber(accountNumber);
        return new BankAccount(alias, null, accountIban);
    }

    private void updateAlias(String alias) {
        this.alias = alias;
        updateAccount();
    }

    private void updateAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
        updateAccount();
    }

    private void updateAccount() {
        // For example, alias "Rent" with an empty number gives a null current value; once a number
        // is entered, both the value and the header become "Rent".
        String currentValue = null;
        if (!TextUtils.isEmpty(alias) && !TextUtils.isEmpty(accountNumber)) {
            currentValue = alias;
        }
        setCurrentValue(currentValue, currentValue);
    }

    private void updateFromEditTexts() {
        // Both fields are read back, alias first; each update recomputes the header.
        String alias = accountAliasEditTextHelper.getText();
        updateAlias(alias);
        String accountNumber = accountNumberEditTextHelper.getText();
        updateAccountNumber(accountNumber);
    }

    public void showAliasError() {
        accountAliasEditTextHelper.showError();
        showError();
    }

    public void showAccountNumberError() {
        accountNumberEditTextHelper.showError();
        showError();
    }

    @Override
    protected void clearErrors() {
        accountAliasEditTextHelper.clearError();
        accountNumberEditTextHelper.clearError();
        clearError();
    }

    private CustomEditTextHelper accountAliasEditTextHelper = new CustomEditTextHelper() {
        @Override
        protected void onSetup() {
        }

        @Override
        protected void onTextChanged(String text) {
            updateAlias(text);
        }
    };
    private CustomEditTextHelper accountNumberEditTextHelper = new CustomEditTextHelper() {
        @Override
        protected void onSetup() {
        }

        @Override
        protected void onTextChanged(String text) {
            updateAccountNumber(text);
        }
    };

    @Override
    protected void onCollapsibleToggle() {
        updateFromEditTexts();
    }

    @Override
    protected void notifyOpen() {
        if (fragment != null) {
            // Posted so the focus and keyboard happen after super.notifyOpen has run; focus always
            // goes to the alias field first.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    accountAliasEditTextHelper.requestFocus();
                    fragment.openKeyboardForced();
                }
            });
        }
        super.notifyOpen();
    }

    @Override
    protected void notifyClosing() {
        // The keyboard is closed before the base class closes the unit.
        if (fragment != null) {
            fragment.closeKeyboard();
        }
        super.notifyClosing();
    }
}

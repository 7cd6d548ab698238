/*
 * Lets the user choose a transfer account in one of two modes, switched by a radio group: one of
 * their own accounts from a spinner, or another account number typed into an IBAN-formatted text
 * field. Each widget's helper callback writes the current choice into selectedAccount or
 * otherAccountNumber and updates the header text, and the radio callback swaps which group is
 * visible and re-reads the newly active widget. Picking a contact from the contact dialog fills
 * the text field and also records a beneficiary and alias, which are dropped again once the typed
 * number changes. onFormViewCreated has to run before the setters, because they act through
 * helpers that are bound there.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.IbanAccountTextWatcher;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsBanking;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.commons.ui.widget.CustomRadioGroup;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.modules.transfers.ContactListDialogFragment;
import com.rensatec.buzz.modules.transfers.adapters.AccountCollectionSpinnerAdapter;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.List;

public class AccountOtherAccountCollapsibleUnit extends BaseCollapsibleUnit
        implements View.OnClickListener, ContactListDialogFragment.ContactSelectedListener {

    @Restore
    @ViewById(R.id.accountOtherAccountAccountsSpinner)
    private CustomSpinner accountsSpinner;

    @Restore
    @ViewById(R.id.accountOtherAccountAccountsViewGroup)
    private ViewGroup accountsViewGroup;

    @ViewById(R.id.accountOtherAccountContactSelectorButton)
    private CustomButton contactSelectorButton;

    @Restore
    @ViewById(R.id.accountOtherAccountOtherAccountEditText)
    private CustomEditText otherAccountEditText;

    @Restore
    @ViewById(R.id.accountOtherAccountOtherAccountViewGroup)
    private ViewGroup otherAccountViewGroup;

    @Restore
    @ViewById(R.id.accountOtherAccountRadioGroup)
    private CustomRadioGroup radioGroup;

    /**
     * At most one of selectedAccount and otherAccountNumber is non-null at a time, because each
     * update method clears the other one.
     */
    private BankAccount selectedAccount;
    private String otherAccountNumber;
    /**
     * The last non-null text seen in the other-account field, used so the beneficiary and alias
     * are reset only when the number really changes.
     */
    private String previousOtherAccountNumber;
    private String editedOtherAccountAlias;
    private String editedOtherAccountBeneficiary;

    /**
     * new Handler() binds to the Looper of the constructing thread, so the unit must be built on a
     * thread that has one, such as the main thread.
     */
    private Handler handler = new Handler();

    private ContactListDialogFragment.ContactListButtonClicked contactListButtonClickedListener;
    private String contactDialogNavigationTracingEvent;

    public AccountOtherAccountCollapsibleUnit(int headerViewId, BaseFragment baseFragment,
            boolean optional) {
        super(headerViewId, baseFragment, optional);
    }

    public AccountOtherAccountCollapsibleUnit(int headerViewId, BaseFragment baseFragment,
            ContactListDialogFragment.ContactListButtonClicked contactListButtonClicked) {

        // Contact-dialog units are always required; the listener is set only by this constructor,
        // so onClick does nothing for units built with the other one.
        this(headerViewId, baseFragment, false);
        this.contactListButtonClickedListener = contactListButtonClicked;
    }

    public void onFormViewCreated(String navigationTracingEvent, String title,
            List<BankAccount> values) {
        // This overload adds the account list to the base setup; if there is no context yet, the
        // spinner is left unbound.
        super.onFormViewCreated(navigationTracingEvent, title);
        Context context = getContext();
        if (context != null) {
            accountsSpinnerHelper
                    .setup(accountsSpinner, new AccountCollectionSpinnerAdapter(context), values);
        }
        otherAccountEditTextHelper
                .setup(otherAccountEditText, null, new IbanAccountTextWatcher());
        if (contactSelectorButton != null) {
            contactSelectorButton.setOnClickListener(this);
        }
        // The radio group is set up last, so its onSetup, which checks the accounts button, runs
        // after the spinner and the text field are already bound.
        radioGroupHelper.setup(radioGroup);
    }

    public void setupTracingEvents(String contactDialogNavigationTracingEvent) {
        this.contactDialogNavigationTracingEvent = contactDialogNavigationTracingEvent;
    }

    public void setupAccounts(List<BankAccount> bankAccounts) {
        accountsSpinnerHelper.setupValues(bankAccounts);
    }

    public boolean isAccountGroupSelected() {
        boolean result = false;
        int radioGroupSelected = radioGroupHelper.getCheckedRadioButtonId();
        // True only when the own-accounts button is checked; no checked button gives false.
        if (radioGroupSelected == R.id.accountOtherAccountAccountsRadioButton) {
            result = true;
        }
        return result;
    }

    public BankAccount getAccount() {
        return selectedAccount;
    }

    /**
     * The order matters for the callbacks: the spinner callback records the account only when the
     * accounts button is already checked.
     */
    public void setAccount(BankAccount account) {
        accountsSpinnerHelper.selectValue(account);
        radioGroupHelper.checkId(R.id.accountOtherAccountAccountsRadioButton);
    }

    public void setOtherAccountByIban(String iban) {
        // An empty or null IBAN leaves the field text as it is, but the unit still switches to
        // other-account mode.
        if (!TextUtils.isEmpty(iban)) {
            otherAccountEditText.setText(iban);
        }
        radioGroupHelper.checkId(R.id.accountOtherAccountOtherAccountRadioButton);
    }

    public String getOtherAccountNumber() {
        return otherAccountNumber;
    }

    public String getOtherAccountBeneficiary() {
        return editedOtherAccountBeneficiary;
    }

    public String getOtherAccountAlias() {
        return editedOtherAccountAlias;
    }

    private void updateAccount(BankAccount account) {
        selectedAccount = account;
        // Clearing the typed number keeps the getters consistent with own-account mode.
        otherAccountNumber = null;
        String currentValue = BankAccountUtils.getFriendlyName(account);
        setCurrentValue(account, currentValue);
    }

    private void updateOtherAccountNumber(String otherAccountNumber) {
        // Typed input is converted to IBAN form before it is stored; the header shows the display
        // form returned by Tools rather than the raw value.
        String otherAccountValueToSave = ToolsBanking
                .obtainIbanAccountFromInputAccountNumber(otherAccountNumber);
        selectedAccount = null;
        this.otherAccountNumber = otherAccountValueToSave;
        String currentValue = Tools.obfuscateAccountNumber(otherAccountValueToSave);
        setCurrentValue(otherAccountValueToSave, currentValue);
    }

    private void updateOtherAccountBeneficiary(String otherAccountBeneficiary) {
        this.editedOtherAccountBeneficiary = otherAccountBeneficiary;
    }

    private void updateOtherAccountAlias(String otherAccountAlias) {
        this.editedOtherAccountAlias = otherAccountAlias;
    }

    private void updateAccountFromSpinner() {
        BankAccount bankAccount = accountsSpinnerHelper.getSelectedValue();
        updateAccount(bankAccount);
    }

    private void updateOtherAccountNumberFromEditText() {
        String otherAccountNumber = otherAccountEditTextHelper.getText();
        updateOtherAccountNumber(otherAccountNumber);
    }

    public void showAccountError() {
        accountsSpinnerHelper.showError();
        showError();
    }

    public void showEmptyAccountError() {
        accountsSpinnerHelper.showEmptyError();
        // An empty account list opens the unit instead of calling showError, so the spinner
        // message is visible.
        open();
    }

    public void showOtherAccountError() {
        otherAccountEditTextHelper.showError();
        showError();
    }

    @Override
    protected void clearErrors() {
        accountsSpinnerHelper.clearError();
        otherAccountEditTextHelper.clearError();
        clearError();
    }

    /**
     * The anonymous helpers look up radioGroupHelper only when their callbacks run, so it does not
     * matter that they are declared before it.
     */
    private CustomSpinnerHelper<BankAccount> accountsSpinnerHelper = new CustomSpinnerHelper<BankAccount>() {
        @Override
        protected void onSetup() {
        }

        @Override
        protected void onValueSelected(BankAccount value) {
            int radioGroupSelected = radioGroupHelper.getCheckedRadioButtonId();
            // Spinner changes are ignored in other-account mode, so a spinner event cannot
            // overwrite a typed number.
            if (radioGroupSelected == R.id.accountOtherAccountAccountsRadioButton) {
                updateAccount(value);
            }
        }
    };
    private CustomEditTextHelper otherAccountEditTextHelper = new CustomEditTextHelper() {
        @Override
        protected void onSetup() {
        }

        @Override
        protected void onTextChanged(String text) {
            int radioGroupSelected = radioGroupHelper.getCheckedRadioButtonId();
            if (radioGroupSelected == R.id.accountOtherAccountOtherAccountRadioButton) {
                // For example, after a contact fills in a number, previousOtherAccountNumber holds
                // that text; if the user then edits a digit, the text differs, so the beneficiary
                // and alias are cleared before the new number is stored. Null text skips the reset
                // but is still passed on to update the number.
                if (null != text) {
                    if (previousOtherAccountNumber == null || !text
                            .equals(previousOtherAccountNumber)) {
                        previousOtherAccountNumber = text;
                        updateOtherAccountBeneficiary(null);
                        updateOtherAccountAlias(null);
                    }
                }
                updateOtherAccountNumber(text);
            }
        }
    };
    private CustomRadioGroupHelper radioGroupHelper = new CustomRadioGroupHelper() {
        @Override
        protected void onSetup() {
            // Initial state: the own-accounts group is shown, the other-account group is hidden,
            // and the accounts button is checked.
            if (accountsViewGroup != null) {
                accountsViewGroup.setVisibility(View.VISIBLE);
            }
            if (otherAccountViewGroup != null) {
                otherAccountViewGroup.setVisibility(View.GONE);
            }
            radioGroupHelper.checkId(R.id.accountOtherAccountAccountsRadioButton);
        }

        @Override
        protected void onValueSelected(int checkedRadioButton) {
            // Own-account mode closes the keyboard, swaps visibility and reads the spinner;
            // other-account mode shows the field, opens the keyboard and reads the field. Any
            // other id changes nothing.
            if (checkedRadioButton == R.id.accountOtherAccountAccountsRadioButton) {
                BaseFragment baseFragment = getBaseFragment();
                if (baseFragment != null) {
                    baseFragment.closeKeyboard();
                }
                if (otherAccountViewGroup != null) {
                    otherAccountViewGroup.setVisibility(View.GONE);
                }
                if (accountsViewGroup != null) {
                    accountsViewGroup.setVisibility(View.VISIBLE);
                }
                updateAccountFromSpinner();

            } else if (checkedRadioButton == R.id.accountOtherAccountOtherAccountRadioButton) {
                if (accountsViewGroup != null) {
                    accountsViewGroup.setVisibility(View.GONE);
                }
                if (otherAccountViewGroup != null) {
                    otherAccountViewGroup.setVisibility(View.VISIBLE);
                }
                openKeyboardInOtherAccounts();
                updateOtherAccountNumberFromEditText();
            }
        }
    };

    @Override
    protected void onCollapsibleToggle() {
        // Re-reads the active widget so the stored value and header match what is on screen; if
        // neither button is checked, nothing is updated.
        int checkedRadioButton = radioGroupHelper.getCheckedRadioButtonId();
        switch (checkedRadioButton) {
            case R.id.accountOtherAccountAccountsRadioButton:
                updateAccountFromSpinner();
                break;

            case R.id.accountOtherAccountOtherAccountRadioButton:
                updateOtherAccountNumberFromEditText();
                break;
        }
    }

    //------------------------- For Contact Selection -------------------------

    @Override
    public void onClick(View view) {
        // Only the contact selector button registers this listener; the host is notified first and
        // the tracing event is sent after.
        if (contactListButtonClickedListener != null) {
            contactListButtonClickedListener.onContactListButtonClicked();
        }

        if (contactDialogNavigationTracingEvent != null) {
            traceUserInteraction(contactDialogNavigationTracingEvent);
        }
    }

    @Override
    public void onContactSelected(Contact contact, Product selectedProduct) {
        // Non-account products are ignored. The text is set before the beneficiary and alias
        // because setting it can fire onTextChanged, which clears both; setting them afterwards
        // keeps the contact's values.
        if (selectedProduct instanceof BankAccount) {
            BankAccount bankAccount = (BankAccount) selectedProduct;
            String iban = bankAccount.getIBAN();
            String accountNumber = ToolsBanking.formatIbanAccountNumber(iban);
            otherAccountEditTextHelper.setText(accountNumber);
            updateOtherAccountBeneficiary(contact.getName());
            updateOtherAccountAlias(bankAccount.getAlias());
        }
    }

    private void openKeyboardInOtherAccounts() {
        // Focus goes to the field before the keyboard is forced, so the typed input lands in it.
        otherAccountEditText.requestFocus();
        if (fragment != null) {
            fragment.openKeyboardForced();
        }
    }

    @Override
    protected void notifyOpen() {
        // The keyboard is opened in a posted runnable, so it runs after this method and
        // super.notifyOpen have returned; it is only opened in other-account mode.
        if (fragment != null && radioGroup.getCheckedRadioButtonId()
                == R.id.accountOtherAccountOtherAccountRadioButton) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    openKeyboardInOtherAccounts();
                }
            });
        }
        super.notifyOpen();
    }

    @Override
    protected void notifyClosing() {
        // The keyboard is closed before the base class starts closing the unit.
        if (fragment != null) {
            fragment.closeKeyboard();
        }
        super.notifyClosing();
    }
}

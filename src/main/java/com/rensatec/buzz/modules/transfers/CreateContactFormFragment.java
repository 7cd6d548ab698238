/*
 * Collects a new contact's name and one bank account through two collapsible units, checks them
 * with the process, and moves on to the confirmation screen. onCreate builds the units and hands
 * them to the form base class, onFormViewCreated labels them, and onFormInitialization fills in
 * the account unit from the first account already in the process. Accept copies the unit values
 * into the process and validates them; only on OK does it close the keyboard and navigate, and any
 * failure shows a message and marks the failing unit.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.units.AccountTextCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.ContactNameCollapsibleUnit;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.modules.transfers.processes.CreateContactProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;

public class CreateContactFormFragment extends BaseOperationFormFragment<CreateContactProcess> implements View.OnClickListener {

    public static final String TAG = CreateContactFormFragment.class.getName();

    /**
     * These tags are passed to the units in onFormViewCreated; both are built from the class name
     * plus a distinct suffix.
     */
    public static final String CONTACT_UNIT_TAG = TAG + ".Contact";
    public static final String ACCOUNT_UNIT_TAG = TAG + ".Account";

    private ContactNameCollapsibleUnit contactNameCollapsibleUnit;
    private AccountTextCollapsibleUnit accountTextCollapsibleUnit;

    @Restore
    @ViewById(R.id.acceptButton)
    private CustomButton acceptButton;

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_create_contact;
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.new_contact);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The units must exist before super.onCreate runs, because they are passed to it as
        // arguments.
        contactNameCollapsibleUnit = new ContactNameCollapsibleUnit(R.id.contactNameCollapsibleUnit, this);
        accountTextCollapsibleUnit = new AccountTextCollapsibleUnit(R.id.accountTextCollapsibleUnit, this);

        super.onCreate(savedInstanceState, contactNameCollapsibleUnit, accountTextCollapsibleUnit);
    }

    @Override
    public void onFormViewCreated() {
        if (contactNameCollapsibleUnit != null) {
            contactNameCollapsibleUnit.onFormViewCreated(CONTACT_UNIT_TAG, getString(R.string.name));
        }
        if (accountTextCollapsibleUnit != null) {
            accountTextCollapsibleUnit.onFormViewCreated(ACCOUNT_UNIT_TAG, getString(R.string.account));
        }
        if (acceptButton != null) {
            acceptButton.setOnClickListener(this);
        }
    }

    /**
     * Fills in values only from the first account, and only when that account is non-null; the
     * name unit then gets focus and the keyboard is forced open. With no process, a null or empty
     * list, or a null first entry, the form stays blank and neither focus nor keyboard changes.
     */
    @Override
    protected void onFormInitialization() {
        CreateContactProcess process = getProcess();

        if (process != null) {
            ArrayList<BankAccount> bankAccountList = process.getBankAccountList();

            if (bankAccountList != null && bankAccountList.size() > 0) {
                BankAccount bankAccount = bankAccountList.get(0);

                if (bankAccount != null) {
                    String bankAccountAlias = bankAccount.getAlias();
                    String bankAccountIbanNumber = bankAccount.getIBAN();

                    accountTextCollapsibleUnit.setAlias(bankAccountAlias);
                    accountTextCollapsibleUnit.setAccountNumber(bankAccountIbanNumber);

                    contactNameCollapsibleUnit.requestFocus();
                    openKeyboardForced();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Compared by reference, so only the bound accept button triggers validation.
        if (v == acceptButton) {
            if (validateFields()) {
                continueOperation();
            }
        }
    } // end onClick(View)

    /**
     * Returns true only when a process exists and validate reports OK. The unit values are copied
     * first because validate takes no arguments and checks what the process holds; a missing
     * process yields false with no message.
     */
    private boolean validateFields() {
        boolean valid = false;

        CreateContactProcess process = getProcess();

        if (process != null) {
            setProcessData(process);

            CreateContactProcess.ValidationResult validationResult = process.validate();

            if (validationResult == CreateContactProcess.ValidationResult.OK) {
                valid = true;
            } else {
                showError(validationResult);
            }
        }

        return valid;
    } // end validateFields()

    /**
     * Runs on every accept tap, before validate, and gives the process the name and account
     * exactly as the units return them.
     */
    private void setProcessData(CreateContactProcess process) {
        if (process != null && contactNameCollapsibleUnit != null
                && accountTextCollapsibleUnit != null) {
            String name = contactNameCollapsibleUnit.getName();
            BankAccount account = accountTextCollapsibleUnit.getAccount();

            process.setName(name);
            process.addBankAccount(account);
        }
    }

    /**
     * Each failure shows its message and also marks the matching unit, so the user sees which
     * field is wrong; results not listed here do nothing.
     */
    private void showError(CreateContactProcess.ValidationResult validationResult) {
        switch (validationResult) {
            case MISSING_CONTACT_NAME:
                showErrorMessage(null, getString(R.string.msg003));
                contactNameCollapsibleUnit.showNameError();
                break;
            case MISSING_ACCOUNT_ALIAS:
                showErrorMessage(null, getString(R.string.msg011));
                accountTextCollapsibleUnit.showAliasError();
                break;
            case INVALID_ACCOUNT_NUMBER:
                showErrorMessage(null, getString(R.string.msg004));
                accountTextCollapsibleUnit.showAccountNumberError();
                break;
        }
    } // end showError(ValidationResult)

    /**
     * Only the process id is passed on; the confirmation screen reads the name, accounts and cards
     * from that same process.
     */
    private void continueOperation() {
        closeKeyboard();

        CreateContactProcess process = getProcess();
        if (process != null) {
            CreateContactConfirmationFragment fragment = CreateContactConfirmationFragment.newInstance(process.getId());
            navigateToFragment(fragment);
        }
    } // end continueOperation()
} // end class CreateContactFormFragment

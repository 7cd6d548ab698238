/*
 * Runs the data-entry screen for a foreign-currency transfer between the user's own accounts.
 * Three collapsible units (source account, destination account, amount) are created in onCreate
 * and handed to the base form. They are filled from the process when the form view is built, and
 * refilled from the process's stored identifiers and amount on initialization or restoration.
 * Choosing a source account recomputes the destination list through the process. On accept, the
 * unit selections are copied into the process and the process validates them; the screen then
 * either marks the faulty unit with a message or opens the confirmation screen with the process
 * id.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleDestinationUnit;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleSourceUnit;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.AmountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.BaseCollapsibleUnit;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.modules.transfers.processes.TransferToOwnAccountsDivisasProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferToOwnAccountsDivisasProcess.ValidationResult;

import java.util.ArrayList;
import java.util.List;

public class TransferToOwnAccountsDivisasFormFragment extends BaseTransferOperationFormFragment<TransferToOwnAccountsDivisasProcess> implements View.OnClickListener {

    public final static String TAG = TransferToOwnAccountsDivisasFormFragment.class.getName();

    /**
     * Each unit receives its own tag in onFormViewCreated, so the three tags are built from TAG
     * with different suffixes and must stay distinct.
     */
    public static final String SOURCE_UNIT_TAG = TAG + ".Source";
    public static final String DESTINATION_UNIT_TAG = TAG + ".Destination";
    public static final String AMOUNT_UNIT_TAG = TAG + ".Amount";
    /*
     * COMPONENTS
     */
    private AccountCollapsibleUnit sourceCollapsibleUnit;
    private AccountCollapsibleUnit destinationCollapsibleUnit;
    private AmountCollapsibleUnit amountCollapsibleUnit;
    /**
     * Set to true only in onFormRestoration; while it is true, onViewStateRestoration skips the
     * base restoration, so the units keep the values just reloaded from the process.
     */
    private boolean close = false;
    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_transfer_to_own_accounts;
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public String getTitle(Resources res) {
        return res.getString(R.string.own_transfer_sub_producto);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        /*
         * FIELDS
         */
        sourceCollapsibleUnit = new AccountCollapsibleSourceUnit(R.id.sourceCollapsibleComponent, this, true);
        destinationCollapsibleUnit = new AccountCollapsibleDestinationUnit(R.id.destinationCollapsibleComponent, this, true);
        amountCollapsibleUnit = new AmountCollapsibleUnit(R.id.amountCollapsibleComponent, this);
        super.onCreate(savedInstanceState, sourceCollapsibleUnit, destinationCollapsibleUnit, amountCollapsibleUnit);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the ordered navigation path of this screen to tracing each time the fragment
        // resumes.
        Session session = getSession();
        ArrayList<String> secciones = new ArrayList<>();
        secciones.add("inicio");
        secciones.add("login");
        secciones.add("cuentas");
        secciones.add("operaciones");
        secciones.add("transferencia propias banco en Divisas");
        ToolsTracing.sendDate(secciones, session);
    }

    @Override
    public void onFormViewCreated() {
        /*
         * Sets the base data
         */
        List<BankAccount> sourceProducts = null;
        List<BankAccount> destinationProducts = null;

        TransferToOwnAccountsDivisasProcess process = getProcess();
        if (process != null) {
            sourceProducts = process.getSourceAccounts();
            // The initial destination list is derived from the first source account; with sources
            // [A, B] it is computed for A, and with no sources the process is asked with null.
            destinationProducts = process.getDestinationAccounts(sourceProducts != null && sourceProducts.size() > 0 ? sourceProducts.get(0) : null);
        }

        if (sourceCollapsibleUnit != null) {
            sourceCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, getString(R.string.origin_title), sourceProducts);
        }

        if (destinationCollapsibleUnit != null) {
            destinationCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG, getString(R.string.destination_title), destinationProducts);
        }

        if (amountCollapsibleUnit != null) {
            amountCollapsibleUnit.onFormViewCreated(AMOUNT_UNIT_TAG, getString(R.string.amount_title));
        }

        // acceptButton comes from the base form; its taps are routed to onClick below.
        if (acceptButton != null) {
            acceptButton.setOnClickListener(this);
        }
    }

    @Override
    public void onFormInitialization() {
        /*
         * Sets the data from the process
         */
        initializeFormWithProcessData();
    }


    /**
     * Restoration closes all three units and raises the close flag before reloading the process
     * data into them.
     */
    @Override
    protected void onFormRestoration() {

        /*
         * Sets the data from the process
         */
        sourceCollapsibleUnit.close();
        destinationCollapsibleUnit.close();
        amountCollapsibleUnit.close();
        close = true;

        initializeFormWithProcessData();
    }

    @Override
    protected void onViewStateRestoration() {
        if (close == false) {
            super.onViewStateRestoration();
        }
    }

    /**
     * Rebuilds the selection from the process: the source and destination ids are resolved through
     * the session's account list, and the amount is written to the amount unit. Nothing happens if
     * the session or process is null.
     */
    private void initializeFormWithProcessData() {
        Session session = getSession();
        TransferToOwnAccountsDivisasProcess process = getProcess();


		/*
         * 1. Gets the data selected if it exists
		 */
        if (session != null && process != null) {
            String sourceAccountIdentifier = process.getSourceAccountId();
            String destinationAccountIdentifier = process.getDestinationAccountId();
            Double amount = process.getAmount();

            BankAccountList accounts = session.getBankAccountList();

            if (accounts != null) {

                // The destination list is replaced with the one derived from the restored source
                // before the destination is selected. This way the restored destination is chosen
                // from the options that belong to that source.
                if (!TextUtils.isEmpty(sourceAccountIdentifier)) {
                    BankAccount sourceAccount = accounts.getAccountFromAccountIdentifier(sourceAccountIdentifier);

                    if (sourceCollapsibleUnit != null) {
                        sourceCollapsibleUnit.setProduct(sourceAccount);

                        List<BankAccount> destinationAccounts = process.getDestinationAccounts(sourceAccount);

                        if (destinationCollapsibleUnit != null) {
                            destinationCollapsibleUnit.setProducts(destinationAccounts);

                        }
                    }
                }

                if (!TextUtils.isEmpty(destinationAccountIdentifier)) {
                    BankAccount destinationAccount = accounts.getAccountFromAccountIdentifier(destinationAccountIdentifier);
                    if (destinationCollapsibleUnit != null) {
                        destinationCollapsibleUnit.setProduct(destinationAccount);
                    }
                }
            }

            // The amount is restored even when the session has no account list, and it may be null
            // if the process holds none.
            if (amountCollapsibleUnit != null) {
                amountCollapsibleUnit.setAmount(amount);
            }

        }
    }

    /*--------------------------------------------------------------------------------------
     * COLLAPSIBLE UNIT INTERACTION
     * ------------------------------------------------------------------------------------*/

    @Override
    public void onCollapsibleUnitUserInteraction(BaseCollapsibleUnit unit) {
        super.onCollapsibleUnitUserInteraction(unit);

		/*
		 * Refreshes the destination list for the selected source account
		 */
        if (unit == sourceCollapsibleUnit) {
            TransferToOwnAccountsDivisasProcess process = getProcess();
            if (process != null && sourceCollapsibleUnit != null && destinationCollapsibleUnit != null) {

                BankAccount selectedSourceProduct = sourceCollapsibleUnit.getProduct();
                List<BankAccount> destinationProducts = process.getDestinationAccounts(selectedSourceProduct);

                destinationCollapsibleUnit.setProducts(destinationProducts);
            }
        }
    }

    @Override
    public void onOperationSetupCompleted() {
        // When the process carries the navigate-next flag, the flag is cleared first so the
        // automatic continue happens once. The form is then validated and moved forward without
        // animation.
        TransferToOwnAccountsDivisasProcess process = getProcess();
        if (process != null && process.navigateToNextFragment()) {
            process.navigateToNextFragment(false);
            doContinueOperation(false);
        }
    }

    /*--------------------------------------------------------------------------------------
     * DATA VALIDATION. PROCESS NAVIGATION
     * ------------------------------------------------------------------------------------*/

    /**
     * Validates data in the form and sets it in the process
     *
     * @return true if data is valid
     */
    private boolean validateFields() {
        // Form data is written into the process before validating, because the process validates
        // its own fields. The method returns false when there is no process or when the result is
        // not OK.
        boolean success = false;
		/*
		 * 1. Validates the data
		 */
        TransferToOwnAccountsDivisasProcess process = getProcess();
        if (process != null) {
            setProcessData(process);
            ValidationResult validationResult = process.validate();
            if (validationResult == ValidationResult.OK) {
                success = true;
            } else {
                showError(validationResult);
            }
        }

        return success;
    }

    /**
     * Sets the data from the fields of the screen into the give process object
     *
     * @param process the process object that will contain the data
     */
    private void setProcessData(TransferToOwnAccountsDivisasProcess process) {
        // The process is written only when all three units exist; otherwise it keeps its previous
        // values.
        if (process != null && sourceCollapsibleUnit != null && destinationCollapsibleUnit != null && amountCollapsibleUnit != null) {

		/*
		 * 1. Gets the data from the fields
		 */

            BankAccount sourceAccount = sourceCollapsibleUnit.getProduct();
            BankAccount destinationAccount = destinationCollapsibleUnit.getProduct();

            // A missing selection becomes a null id, which the process validation can report as a
            // missing account.
            String sourceAccountIdentifier = sourceAccount != null ? sourceAccount.getProductId() : null;
            String destinationAccountIdentifier = destinationAccount != null ? destinationAccount.getProductId() : null;

            Double amount = amountCollapsibleUnit.getAmount();
            String originTitle = BankAccountUtils.getFriendlyName(sourceAccount);
            String destinationTitle = BankAccountUtils.getFriendlyName(destinationAccount);

		/*
		 * OBTENER DIVISA DE CUENTA SELECCIONADA
		 */
            Session session = getSession();
            BankAccountList accounts = null;
            if (session != null) {
                accounts = session.getBankAccountList();
            }

            // The currency is taken from the process's source list. The session account with the
            // selected id is looked up, then the list is scanned for that same object by reference
            // (not equals).
            List<BankAccount> sourceAccounts = process.getSourceAccounts();
            BankAccount sessionSourceAccount =null;
            if (accounts != null) {
                sessionSourceAccount =  accounts.getAccountFromAccountIdentifier(sourceAccountIdentifier);
            }
            int index = 0;
            // Example: sources [A, B] and the session returns the B instance, so the loop stops at
            // index 1 and the currency is B's subfamily type code. If no element is the identical
            // object, index reaches size and the currency is null.
            while(sourceAccounts != null && index < sourceAccounts.size() && sessionSourceAccount!=sourceAccounts.get(index)){

                index++;
            }
            BankAccount accountDivisa = sourceAccounts != null && index < sourceAccounts.size() ? sourceAccounts.get(index) : null;
            String currency = accountDivisa != null ? accountDivisa.getSubfamilyTypeCode() : null;

		/*
		 * 2. Assigns them to the process
		 */
            process.setCurrency(currency);
            process.setSourceAccountId(sourceAccountIdentifier);
            process.setDestinationAccountId(destinationAccountIdentifier);
            process.setAmount(amount);
            process.setOriginTitle(originTitle);
            process.setDestinationTitle(destinationTitle);
            // The commission is cleared every time form data is written, so any value computed for
            // an earlier selection is dropped.
            process.setComission(null);
        }
    }

    /*--------------------------------------------------------------------------------------
     * ERROR MANAGEMENT
     * ------------------------------------------------------------------------------------*/

    private void showError(ValidationResult validationResult) {
        // Each handled result shows a message and marks the matching unit. Results without a case,
        // including OK, do nothing.
        switch (validationResult) {
            case MISSING_SOURCE_ACCOUNT:
                showErrorMessage(null,
                        getString(R.string.msg002));
                sourceCollapsibleUnit.showEmptyProductError();
                break;

            case MISSING_DESTINATION_ACCOUNT:
                showErrorMessage(null, getString(R.string.ct001));
                destinationCollapsibleUnit.showEmptyProductError();
                break;

            case INVALID_AMOUNT:
                showErrorMessage(null, getString(R.string.ct002));
                amountCollapsibleUnit.showAmountError();
                break;

            case MIN_AMOUNT:
                showErrorMessage(null, getString(R.string.transfer_min_amount));
                amountCollapsibleUnit.showAmountError();
                break;

            case SMALLER_AMOUNT: {
                // The smaller-amount message is built by Tools from the session with a fixed
                // minimum of 1.0.
                Double minValue = 1.0;
                String message = Tools.getSmallerAmountErrorMessageForProducts(getSession(), minValue);
                showErrorMessage(null, message);
                amountCollapsibleUnit.showAmountError();
            }
            break;
        }
    }

    /*--------------------------------------------------------------------------------------
     * CONTINUE OPERATION
     * ------------------------------------------------------------------------------------*/

    /**
     * Validates data and if its valid, continues with the next screen
     *
     * @param animate true to animate the screens
     */
    private void doContinueOperation(boolean animate) {
        // Navigation happens only after validation succeeds. The button path animates; the
        // automatic path from onOperationSetupCompleted does not.
        if (validateFields()) {
            continueOperation(animate);
        }
    }

    /**
     * Navigates to the confirmation screen
     *
     * @param animate true to animate the screen transition
     */
    private void continueOperation(boolean animate) {
        // The keyboard is closed before leaving the form for the confirmation screen.
        closeKeyboard();

        TransferToOwnAccountsDivisasProcess process = getProcess();
        if (process != null) {
            // The confirmation fragment receives only the process id, not the process object.
            TransferToOwnAccountsConfirmationDivisasFragment controller = TransferToOwnAccountsConfirmationDivisasFragment.newInstance(process.getId());
            if (animate) {
                navigateToFragment(controller);
            } else {
                navigateToFragmentNoAnimation(controller);
            }
        }
    }


    /*--------------------------------------------------------------------------------------
     * INTERFACE View.OnClickListener
     * ------------------------------------------------------------------------------------*/

    @Override
    public void onClick(View view) {
        if (view == acceptButton) {
            // Step 1 is traced on every accept tap, before validation, so failed attempts are also
            // reported.
            ToolsTracing.sendOperationStepAction(
                    1,
                    "paso1:datos cuentas",
                    "operaciones;operaciones:transferencia+entre mis cuentas en divisas");
            doContinueOperation(true);
        }
    }

    @Override
    public void onClosing() {
        // Records an abort interaction when the form is closed.
        this.traceUserInteraction("appStandaloneAbortInternalTransferData");
    }
}

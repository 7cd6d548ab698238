/*
 * Runs the form for a transfer to another holder's account, using three collapsible units for the
 * source account, the destination and the amount, all bound to a
 * TransferThirdPartyAccountsProcess. When the accept button is pressed, the units' current values
 * are copied into the process and validated. A CheckAccountForTransferXMLOperation is then sent,
 * and a success notification leads to the confirmation fragment. The same notification handler
 * also serves the contact dialog, which loads saved contacts, deletes a frequent contact and
 * reloads the list. Editing a contact opens an OperationActivity, and a matching result reopens
 * the dialog. The closeCollapse flag is shared between these paths: it is set when the form
 * already holds an amount or the account check passes, and cleared the first time all three units
 * are closed.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleSourceUnit;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.AmountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.BaseCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.ThirdPartieAccountCollapsibleUnit;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.ContactList;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.CodeTransfer;
import com.rensatec.buzz.modules.dashboard.operations.RetrieveContactsXmlOperation;
import com.rensatec.buzz.modules.frequents.UpdateFrequentThirdTransferFormFragment;
import com.rensatec.buzz.modules.frequents.operations.DeleteTransferThirdAccountsFrequentXmlOperation;
import com.rensatec.buzz.modules.frequents.processes.UpdateFrequentThirdTransferProcess;
import com.rensatec.buzz.modules.transfers.operations.CheckAccountForTransferXMLOperation;
import com.rensatec.buzz.modules.transfers.processes.TransferThirdPartyAccountsProcess;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * The fragment is its own click listener for the accept button and its own
 * ContactListButtonClicked callback, so both actions land in this class.
 */
public class TransferThirdPartyAccountsFormFragment
        extends BaseTransferOperationFormFragment<TransferThirdPartyAccountsProcess> implements View.OnClickListener,
        ContactListDialogFragment.ContactListButtonClicked {

    /**
     * Serves as the fragment tag and as the prefix for the three unit tags below.
     */
    public static final String TAG = "com.rensatec.buzz.modules.transfers.TransferThirdPartyAccountsFormFragment";

    /**
     * Each unit tag is TAG plus a suffix, so the source unit's tag ends in ".Source".
     */
    public static final String SOURCE_UNIT_TAG = TAG + ".Source";
    public static final String DESTINATION_UNIT_TAG = TAG + ".Destination";
    public static final String AMOUNT_UNIT_TAG = TAG + ".Amount";

    /**
     * The three units are created in onCreate, before super.onCreate receives them, so they are
     * null until then; the null checks in later methods rely on that order.
     */
    private AccountCollapsibleUnit sourceCollapsibleUnit;
    private ThirdPartieAccountCollapsibleUnit destinationCollapsibleUnit;
    private AmountCollapsibleUnit amountCollapsibleUnit;

    /**
     * Set when a restored amount is non-null or the account check succeeds; onResume or the
     * opening of the amount unit consumes it by closing all three units and resetting it to false.
     */
    boolean closeCollapse=false;
    boolean manualFrequent=false;

    /**
     * Replaced with a new dialog on each showContactListDialogFragment call; the contact retrieval
     * and deletion notifications act on whichever instance was created last.
     */
    private ContactListDialogFragment contactListDialogFragment;


    /**
     * Hands the class and the process id to the inherited generic factory, which builds the
     * fragment for that process.
     */
    public static TransferThirdPartyAccountsFormFragment newInstance(String processId) {
        return newInstance(TransferThirdPartyAccountsFormFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_transfer_third_partie_accounts;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.third_party_transfer);
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The fragment passes itself twice to the destination unit, once for each listener role
        // that unit takes.
        sourceCollapsibleUnit = new AccountCollapsibleSourceUnit(R.id.sourceCollapsibleComponent, this);
        destinationCollapsibleUnit = new ThirdPartieAccountCollapsibleUnit(R.id.destinationCollapsibleComponent, this, this);
        amountCollapsibleUnit = new AmountCollapsibleUnit(R.id.amountCollapsibleComponent, this);
        // Gives the destination unit a tracing label for its contacts-book events.
        destinationCollapsibleUnit.setupTracingEvents("appStandaloneTransferContactsBook");
        // The units go to the base class in the order source, destination, amount.
        super.onCreate(savedInstanceState, sourceCollapsibleUnit, destinationCollapsibleUnit, amountCollapsibleUnit);

    }

    @Override
    public void onResume() {
        super.onResume();
        Session session = getSession();
        // On every resume, this list of page names is sent to tracing together with the session.
        ArrayList<String> listPage = new ArrayList<>();
            listPage.add("inicio");
            listPage.add("login");
            listPage.add("cuentas");
            listPage.add("operaciones");
            listPage.add("transferencia a terceros");
        ToolsTracing.sendDate(listPage, session);

        // Collapses the whole form once after a restore or a successful account check, then clears
        // the flag so later resumes leave the units as they are.
        if(closeCollapse){
            sourceCollapsibleUnit.close();
            destinationCollapsibleUnit.close();
            amountCollapsibleUnit.close();
            closeCollapse=false;
        }
    }

    @Override
    public void onFormViewCreated() {
        // Stays null when there is no process, so the source unit is then given a null account
        // list.
        List<BankAccount> sourceAccounts = null;
        final TransferThirdPartyAccountsProcess process = getProcess();
        if(process != null) {
            sourceAccounts = process.getSourceAccounts();
            process.setRetrieve(true);
        }

        if(sourceCollapsibleUnit != null) {
            // Each unit receives its tag and a localized title from the resources.
            sourceCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, getString(R.string.origin_title),sourceAccounts);
        }

        if(amountCollapsibleUnit != null) {
            amountCollapsibleUnit.onFormViewCreated(AMOUNT_UNIT_TAG, getString(R.string.amount_title));
        }

        if(destinationCollapsibleUnit != null) {
            destinationCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG, getString(R.string.destination_title),70,24);
        }

        // acceptButton is inherited; routing its clicks here is what starts validation in onClick.
        if(acceptButton != null){
            acceptButton.setOnClickListener(this);
        }
    }

    @Override
    public void onFormInitialization() {
        // First display and restoration share one routine, so the form always shows whatever
        // values the process currently holds.
        initializeFormWithProcessData();
    }

    @Override
    protected void onFormRestoration() {
        // Restores the units from the process rather than from saved view state.
        initializeFormWithProcessData();
    }

    /**
     * Copies stored process values back into the units. Each string is written only when it is
     * non-empty, so an empty value leaves the unit untouched. The amount is written even when it
     * is null, and nothing is copied if the process or the session is missing.
     */
    private void initializeFormWithProcessData() {
        Session session = getSession();
        final TransferThirdPartyAccountsProcess process = getProcess();
        if(process != null && session != null) {

            final String sourceProductId = process.getSourceAccountId();
            final String destinationAccountNumber = process.getDestinationAccountIban();
            final String destinationAccountName = process.getSelectedBeneficiary();
            final String destinationAccountEmail= process.getDestinationAccountEmail();
            final Double amount = process.getAmount();

            if(!TextUtils.isEmpty(sourceProductId)) {
                BankAccountList bankAccountList = session.getBankAccountList();
                if(bankAccountList != null) {
                    // The source account is found in the session's account list by the stored id;
                    // if no account matches, whatever the lookup returns is still passed to
                    // setProduct.
                    BankAccount account = bankAccountList.getAccountFromAccountIdentifier(sourceProductId);
                    if (sourceCollapsibleUnit != null) {
                        sourceCollapsibleUnit.setProduct(account);
                    }
                }
            }

            // si no es vacio el numero de la cuenta benficiario se coloca en el numero del campo
            if(!TextUtils.isEmpty(destinationAccountNumber) && destinationCollapsibleUnit != null) {
                destinationCollapsibleUnit.setAccountNumber(destinationAccountNumber);
            }

            // si no es vacio el nombre del beneficiario se coloca en el numero del campo
            if(!TextUtils.isEmpty(destinationAccountName) && destinationCollapsibleUnit != null) {
                destinationCollapsibleUnit.setBeneficiary(destinationAccountName);
            }
            // si no es vacio el email del beneficiario se coloca en el numero del campo
            if(!TextUtils.isEmpty(destinationAccountEmail) && destinationCollapsibleUnit != null) {
                destinationCollapsibleUnit.setBeneficiaryEmail(destinationAccountEmail);
            }

            if(amountCollapsibleUnit != null) {
                amountCollapsibleUnit.setAmount(amount);

                if(amount != null) {
                    // A non-null amount means the form was filled before, so the units are
                    // collapsed on the next resume or when the amount unit opens.
                    closeCollapse=true;
                }
            }

        }

        // Runs whether or not a process exists. The hint depends on the selected source product,
        // so it is recalculated after that product has been restored.
        manualFrequent=false;
        //El hint en el monto existe solo si hay algún produto seleccionado.
        String hint = calculateHint();
        amountCollapsibleUnit.setHint(hint);

    }

    @Override
    public void onCollapsibleUnitUserInteraction(BaseCollapsibleUnit unit) {
        // Only a change to the source unit refreshes the hint, because the amount limits are
        // looked up by the source product id.
        if(unit == sourceCollapsibleUnit) {
            final String hint = calculateHint();
            amountCollapsibleUnit.setHint(hint);
        }
    }

    @Override
    public void onOpening(BaseCollapsibleUnit unit){
        // While a collapse is pending, opening the amount unit closes all three units instead, and
        // the flag is cleared so the next opening behaves normally.
        if(closeCollapse && unit==amountCollapsibleUnit){
            sourceCollapsibleUnit.close();
            destinationCollapsibleUnit.close();
            amountCollapsibleUnit.close();
            closeCollapse=false;

        }

    }

    @Override
    public void onOperationSetupCompleted() {
        // Refreshes the amount hint once the operation setup has finished, since the process can
        // only return limits after that.
        final String hint = calculateHint();
        amountCollapsibleUnit.setHint(hint);
        final TransferThirdPartyAccountsProcess process = getProcess();
        if(process != null) {
            // The flag is set to true in onEditButtonClicked; here it is only cleared, so it is
            // consumed once on the next completed setup.
            if(process.navigateToNextFragment()) {
                process.navigateToNextFragment(false);
            }
        }
    }

    /**
     * Pushes the current unit values into the process first, so validate() checks what is on
     * screen. Returns true only for OK; any other result is shown through showError, and a missing
     * process returns false.
     */
    private boolean validateFields() {

        boolean validated = false;
        final TransferThirdPartyAccountsProcess process = getProcess();
        if (process != null) {
            setProcessData(process);

            final TransferThirdPartyAccountsProcess.ValidationResult result = process.validate();
            if (result == TransferThirdPartyAccountsProcess.ValidationResult.OK) {
                validated = true;

            } else {
                showError(result);
            }
        }
        return validated;
    }

    /**
     * Metodo usado para asignar el valor de los campos que va a utilizar el proceso
     */
    private void setProcessData(TransferThirdPartyAccountsProcess process) {
        // All four objects must be present; otherwise the process keeps its previous values.
        if(process != null && sourceCollapsibleUnit != null && destinationCollapsibleUnit != null && amountCollapsibleUnit != null) {
            final BankAccount sourceAccount = sourceCollapsibleUnit.getProduct();
            final String iban = destinationCollapsibleUnit.getIbanAccountNumber();
            final String beneficiary = destinationCollapsibleUnit.getBeneficiary();
            final String beneficiary_email= destinationCollapsibleUnit.getBeneficiaryEmail();
            final Double amount = amountCollapsibleUnit.getAmount();
            // With no source product selected, a null id is stored, and validate() can then report
            // the missing source account.
            final String sourceAccountId = sourceAccount != null ? sourceAccount.getProductId() : null;
            final String sourceTitle = BankAccountUtils.getFriendlyName(sourceAccount);
            final String alias = destinationCollapsibleUnit.getAlias();
            Session session=getSession();

            // Stays false when there is no session or contact list; otherwise the contact list
            // checks the beneficiary name and account number pair.
            boolean isContactFromContactList = false;
            if (session != null) {
                ContactList contactList=session.getAccountsContactsList();
                if (contactList != null) {
                    isContactFromContactList=contactList.isContactFromContactList(beneficiary, iban);
                }
            }
            process.setAlias(alias);
            process.setSourceAccountId(sourceAccountId);
            process.setDestinationAccountIban(iban);
            process.setSelectedBeneficiary(beneficiary);
            process.setDestinationAccountEmail(beneficiary_email);
            process.setAmount(amount);
            process.setOriginTitle(sourceTitle);
            // The destination title starts out as the typed beneficiary name; a successful account
            // check may later replace it with the holder name returned by the server.
            process.setDestinationTitle(beneficiary);
            process.setIsContactFromContactList(isContactFromContactList);
        }
    }

    /**
     * Shows the message for a validation result and marks the unit at fault: the source unit for a
     * missing account, the destination unit for account or email problems, and the amount unit for
     * amount problems. OK and any unlisted result show nothing.
     */
    private void showError(TransferThirdPartyAccountsProcess.ValidationResult result) {
        switch (result) {
            case MISSING_SOURCE_ACCOUNT:
                showErrorMessage(null,getString(R.string.msg002));
                sourceCollapsibleUnit.showEmptyProductError();
                break;

            case EMPTY_DESTINATION_ACCOUNT:
                showErrorMessage(null,getString(R.string.empty_destination_account_number));
                destinationCollapsibleUnit.showAccountNumberError();
                break;

            case INVALID_ACCOUNT_NUMBER_LENGTH:

                showErrorMessage(null,getString(R.string.invalid_account_number_length));
                destinationCollapsibleUnit.showAccountNumberError();
                break;

            case ACCOUNT_ERROR:

                showErrorMessage(null,getString(R.string.account_invalid));
                destinationCollapsibleUnit.showAccountNumberError();
                break;

            case INVALID_BENEFICIARY_EMAIL:

                showErrorMessage(null,getString(R.string.no_valid_beneficiary_email));
                destinationCollapsibleUnit.showBeneficiaryEmailError();
                break;

            case EMPTY_AMOUNT:
                showErrorMessage(null,getString(R.string.empty_amount));
                amountCollapsibleUnit.showAmountError();
                break;

            case SMALLER_AMOUNT: {
                // The minimum in this message is the per-product limit from getMinimumAmount(), or
                // 1.00 when the product has none.
                final Double minimumAmount = getMinimumAmount() != null ? getMinimumAmount() : Double.valueOf(1.00);
                final String smallerAmountMessage = Tools.getSmallerAmountErrorMessageForProducts(getSession(), minimumAmount);
                showErrorMessage(null, smallerAmountMessage);
                amountCollapsibleUnit.showAmountError();
            }
            break;

            case GREATER_AMOUNT: {
                // May be null when no source product is selected; it is passed to the message
                // builder as it is.
                final Double maximumAmount = getMaximumAmount();
                final String greaterAmountMessage = Tools.getGreaterAmountErrorMessageForProducts(getSession(), maximumAmount);
                showErrorMessage(null, greaterAmountMessage);
                amountCollapsibleUnit.showAmountError();
            }
            break;

            case NOT_AVAILABLE_AMOUNT:

                // The not-available case reuses the minimum-transfer message string.
                showErrorMessage(null, getString(R.string.transfer_min_amount));
                amountCollapsibleUnit.showAmountError();
                break;
            case EQUALS_ACCOUNT:
                showErrorMessage(null, getString(R.string.equals_account));
                destinationCollapsibleUnit.showAccountNumberError();
                break;
            case OK:
                break;
            default:
                break;
        }
    }

    /**
     * Both limits are null when there is no process or no selected source product;
     * Tools.getAmountHint receives them unchanged.
     */
    private String calculateHint() {
        Double minimumAmount = getMinimumAmount();
        Double maximumAmount = getMaximumAmount();
        return Tools.getAmountHint(getActivity(), minimumAmount, maximumAmount);
    }

    /**
     * Returns null unless a process exists and a source product is selected; otherwise it returns
     * the process's minimum for that product id, which may itself be null.
     */
    @CheckForNull
    public Double getMinimumAmount() {
        Double result = null;
        final TransferThirdPartyAccountsProcess process = getProcess();

        BankAccount product = sourceCollapsibleUnit != null ? sourceCollapsibleUnit.getProduct() : null;
        if(process != null && product != null) {
            final String productId = product.getProductId();
            result = process.getMinimumAmount(productId);
        }

        return result;
    }

    /**
     * Mirrors getMinimumAmount, using the process's per-product maximum instead.
     */
    @CheckForNull
    public Double getMaximumAmount() {
        Double result = null;
        final TransferThirdPartyAccountsProcess process = getProcess();

        BankAccount product = sourceCollapsibleUnit != null ? sourceCollapsibleUnit.getProduct() : null;
        if(process != null && product != null) {
            final String productId = product.getProductId();
            result = process.getMaximumAmount(productId);
        }

        return result;
    }

    /**
     * The network check is reached only when local validation passes.
     */
    private void doInvokeOperationSimulation() {
        if(validateFields()) {
            continueOperation();
        }
    }

    @Override
    protected void onNotificationPosted(String notification, Object info) {
        super.onNotificationPosted(notification, info);
        if (RetrieveContactsXmlOperation.OPERATION_ID.equals(notification)) {
            final DocumentParser document = DocumentParserResponse.getDocumentParser(info);
            if (document instanceof RetrieveContactsXmlOperation) {
                final RetrieveContactsXmlOperation response = (RetrieveContactsXmlOperation) document;
                // When the list should be shown, a successful response opens a new dialog;
                // otherwise the dialog already on screen stops its progress indicator and rebuilds
                // its adapter or shows the error.
                if (response.isNeedShowList()) {
                    if (response.getErrorCode().equals("0")) {
                        showContactListDialogFragment();
                    } else {
                        showErrorMessage("", response.getErrorCodeMessage());
                    }
                }
                else {
                    contactListDialogFragment.hideProgressIndicator();
                    if (response.getErrorCode().equals("0")) {
                        contactListDialogFragment.reconstructAdapter();
                    } else {
                        contactListDialogFragment.showErrorMessage("",response.getErrorCodeMessage());
                    }
                }
            }
        } else if (DeleteTransferThirdAccountsFrequentXmlOperation.OPERATION_ID.equals(notification)) {
            // After a deletion, the dialog's progress indicator is hidden and the current
            // operation is reset before the result is checked.
            contactListDialogFragment.hideProgressIndicator();
            final DocumentParser document = DocumentParserResponse.getDocumentParser(info);
            if(document instanceof DeleteTransferThirdAccountsFrequentXmlOperation) {
                final DeleteTransferThirdAccountsFrequentXmlOperation response = (DeleteTransferThirdAccountsFrequentXmlOperation) document;
                this.resetCurrentOperation(response);
                if (response.getErrorCode().equals("0")) {
                    if (contactListDialogFragment != null) {
                        contactListDialogFragment.showSuccessMessage("", getString(R.string.delete_frequent_sucess));
                    }
                    // A successful deletion reloads the contacts, and the response comes back
                    // through the retrieval branch above.
                    doInvokeRetrieveAccountsContacts();
                } else {
                    contactListDialogFragment.showErrorMessage("",response.getErrorCodeMessage());
                }
            }

        } else if(CheckAccountForTransferXMLOperation.OPERATION_ID.equals(notification)) {
            // Hides the progress indicator shown by accountConsultation, whether or not the check
            // succeeded.
            hideProgressIndicator();
            final DocumentParser document = DocumentParserResponse.getDocumentParser(info);
            if(document instanceof CheckAccountForTransferXMLOperation) {
                final CheckAccountForTransferXMLOperation response = (CheckAccountForTransferXMLOperation) document;
                final String errorCode = response.getErrorCode();
                if(errorCode.equals("0")) {
                    final TransferThirdPartyAccountsProcess process = getProcess();
                    if(process != null) {
                        // A passed check records a zero commission in "Bs." before the
                        // confirmation screen is shown.
                        process.setComission(0.0);
                        process.setComissionCurrency("Bs.");

                        // Marks the form so it is collapsed when the user returns from
                        // confirmation.
                        closeCollapse=true;
                        final CodeTransfer codeTransfer = response.getAccountHolder();
                        if(codeTransfer != null) {
                            // If the server returns the account holder, its name replaces the
                            // destination title that setProcessData took from the typed
                            // beneficiary.
                            process.setDestinationTitle(codeTransfer.getNombreBeneficiarioBeneficiario());
                        }
                        navigateToFragment(TransferThirdPartyAccountsConfirmationFragment.newInstance(process.getId()));
                    }
                } else {
                    showErrorMessage("", response.getErrorCodeMessage());
                }
            }
        }
    }

    /**
     * Closes the keyboard before the request so the progress indicator is visible.
     */
    private void continueOperation() {
        closeKeyboard();
        accountConsultation();
    }

    /**
     * Sends the destination account number entered in the unit for checking; the outcome arrives
     * in onNotificationPosted. No request is sent when the tool box is null.
     */
    public void accountConsultation() {
        final ToolBox toolBox = getToolBox();
        if(toolBox != null) {

            final CheckAccountForTransferXMLOperation operation = new CheckAccountForTransferXMLOperation(toolBox, destinationCollapsibleUnit.getIbanAccountNumber());
            invokeOperation(operation);
            showProgressIndicator();

        }
    }

    @Override
    public void onClick(View view) {
        if(view == acceptButton) {
            // Records step one of the transfer flow in tracing before validation runs.
            ToolsTracing.sendOperationStepAction(1, "paso1:datos cuentas", "operaciones;operaciones:transferencia+a cuentas de otros clientes bbva");
            doInvokeOperationSimulation();
        }
    }

    @Override
    public void onClosing() {
        // Traces that the user left the data-entry step.
        traceUserInteraction("appStandaloneAbortTransferData");
    }







    // ////////////////////////////////////////////////////////////////////
    // LO REFERENTE A LOS CONTACTOS PARA LLENAR LA TRANSACCION DE CUENTAS A TERCEROS
    // ////////////////////////////////////////////////////////////////////

    @Override
    public void onContactListButtonClicked() {
        // If the process still needs the saved contacts, they are fetched first and the dialog is
        // opened when the response arrives; otherwise the dialog opens at once. Nothing happens
        // without a process.
        final TransferThirdPartyAccountsProcess process = getProcess();
        if (process != null) {
            if (process.requiresAccountsContactsRetrieval()) {
                showProgressIndicator();
                process.invokeRetrieveAccountsContactsOperation(true);
            } else {
                showContactListDialogFragment();
            }
        }
    }

    /**
     * Called after a successful deletion; progress is shown on the open dialog rather than on the
     * fragment, and the retrieval is invoked with false.
     */
    public void doInvokeRetrieveAccountsContacts() {
        contactListDialogFragment.showProgressIndicator();
        final TransferThirdPartyAccountsProcess process = getProcess();
        process.invokeRetrieveAccountsContactsOperation(false);
    }

    /**
     * Builds a new dialog each time and hands it the process. The destination unit receives both
     * the selection and the action callbacks. Nothing is shown if there is no FragmentManager.
     */
    private void showContactListDialogFragment() {
        final FragmentManager manager = getFragmentManager();
        final TransferThirdPartyAccountsProcess process = getProcess();
        if (manager != null) {

            contactListDialogFragment = ContactListDialogFragment.newInstance(true, false);

            contactListDialogFragment.setContactSelectedListener(destinationCollapsibleUnit);
            contactListDialogFragment.setContactActionListener(destinationCollapsibleUnit);
            contactListDialogFragment.setProcess(process);
            contactListDialogFragment.show(manager, ContactListDialogFragment.TAG);
        }
    }

    public void onDeleteButtonClicked(Contact contact) {
        // Deletes the contact by its id; the result is handled in the delete branch of
        // onNotificationPosted.
        DeleteTransferThirdAccountsFrequentXmlOperation operation = new DeleteTransferThirdAccountsFrequentXmlOperation(getToolBox(),contact.getId());
        invokeOperation(operation);
        showProgressIndicator();
    }


    /**
     * Creates a separate update process for the chosen contact and starts OperationActivity in
     * edit-frequent-transfer mode with request code 1780. The transfer process is first flagged
     * with navigateToNextFragment(true), and onOperationSetupCompleted clears that flag later.
     */
    public void onEditButtonClicked(Contact contact) {
        TransferThirdPartyAccountsProcess process = getProcess();
        Bundle bundle = new Bundle();

        final UpdateFrequentThirdTransferProcess updateProcess = UpdateFrequentThirdTransferProcess.newInstance(getBaseActivity(), contact);

        process.navigateToNextFragment(true);

        // Only the update process id goes into the bundle; the edit fragment is built from it
        // inside the new activity.
        UpdateFrequentThirdTransferFormFragment.loadBundleFromArguments(bundle, updateProcess.getId());

        final Intent operationIntent = new Intent(getBaseActivity(), OperationActivity.class);

        operationIntent.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAMS_FRAGMENT", bundle);
        operationIntent.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAM_OPERATION_TYPE", OperationActivity.OperationType.EDIT_FREQUENT_TRANSFER_THIRD.ordinal());
        startActivityForResult(operationIntent, 1780);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The contact list dialog is reopened only when the returned result code equals 1780.
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 1780){
            showContactListDialogFragment();
        }
    }

}

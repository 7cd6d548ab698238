/*
 * Collects the data for a postpaid Movilnet payment and validates it before moving on to the
 * confirmation screen. Three collapsible units handle source account, destination and amount, and
 * they are handed to the base form at creation. Values move both ways between those units and the
 * shared PaymentPosMovilnetProcess: they are restored from the process when the form is set up,
 * and written back to it just before validation. A contact-list dialog lets the user pick, edit or
 * delete saved Movilnet contacts. Its data and results arrive through operation notifications,
 * which refresh the dialog or reopen it.
 */
package com.rensatec.buzz.modules.service_payments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleSourceUnit;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.AmountMovilnetOptionCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.InformationMovilnetCollapsibleUnit;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.ContactList;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.modules.frequents.UpdateMovilnetPospaidFrequentsFormFragment;
import com.rensatec.buzz.modules.frequents.operations.DeleteFrequentsPostpaidMovilnetXmlOperation;
import com.rensatec.buzz.modules.frequents.processes.UpdateMovilnetPostPaidFrequentsProcess;
import com.rensatec.buzz.modules.service_payments.operations.RetrieveServicesFrequentsXmlOperation;
import com.rensatec.buzz.modules.service_payments.processes.PaymentPosMovilnetProcess;
import com.rensatec.buzz.modules.transfers.ContactListDialogFragment;
import com.rensatec.buzz.modules.transfers.OperationActivity;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

public class PaymentPosMovilnetFormFragment extends BaseTransferOperationFormFragment<PaymentPosMovilnetProcess> implements View.OnClickListener, ContactListDialogFragment.ContactListButtonClicked{

    public static final String TAG = PaymentPosMovilnetFormFragment.class.getName();
    public static final String SOURCE_UNIT_TAG = TAG + ".Source";
    public static final String DESTINATION_UNIT_TAG = TAG + ".Destination";
    public static final String AMOUNT_UNIT_TAG = TAG + ".Amount";
    private InformationMovilnetCollapsibleUnit destinationCollapsibleUnit;
    private AccountCollapsibleUnit sourceCollapsibleUnit;
    private AmountMovilnetOptionCollapsibleUnit amountCollapsibleUnit;

    /**
     * Set to false each time the form is filled from the process; no other code here reads or
     * changes it.
     */
    private boolean manualFrequent = false;
    /**
     * Raised when the user moves on to the confirmation screen. The next onResume then collapses
     * all three units and clears it, so coming back shows a collapsed form.
     */
    private boolean closeCollapse = false;

    /**
     * A new instance is made each time the dialog is opened. The notification handlers and
     * invokeFrequents use it to show progress, rebuild its list and show messages.
     */
    private ContactListToServicesFragment contactListToPaymentMovilnet;

    public static PaymentPosMovilnetFormFragment newInstance(String processId) {
        return newInstance(PaymentPosMovilnetFormFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_movilnet_payment;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.payment_movilnet);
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
    public void onCreate(Bundle savedInstanceState) {

        // The units must exist before super.onCreate, because that call receives them in the order
        // destination, source, amount.
        destinationCollapsibleUnit =  new InformationMovilnetCollapsibleUnit(R.id.destinationCollapsibleComponent, this, this);
        sourceCollapsibleUnit = new AccountCollapsibleSourceUnit(R.id.sourceCollapsibleComponent, this);
        amountCollapsibleUnit = new AmountMovilnetOptionCollapsibleUnit(R.id.amountCollapsibleComponent, this);
        destinationCollapsibleUnit.setupTracingEvents("appStandaloneTransferContactsBook");

        super.onCreate(savedInstanceState, destinationCollapsibleUnit, sourceCollapsibleUnit, amountCollapsibleUnit);
    }

    @Override
    public void onResume() {
        super.onResume();
        Session session = getSession();
        ArrayList<String> path = new ArrayList<String>();
        path.add("inicio");
        path.add("login");
        path.add("pagos de servicios");
        path.add("pospago movilnet");
        // Sends the screen path for analytics on every resume, including when the user comes back
        // from the confirmation screen.
        ToolsTracing.sendDate(path, session);
        if(closeCollapse) {
            sourceCollapsibleUnit.close();
            destinationCollapsibleUnit.close();
            amountCollapsibleUnit.close();
            closeCollapse = false;
        }
    }

    @Override
    public void onFormViewCreated() {
        List<BankAccount> sourceAccounts = null;

        PaymentPosMovilnetProcess process = getProcess();
        if (process != null) {
            sourceAccounts = process.getSourceAccounts();
            // Marks the process for retrieval on every view creation. Source accounts stay null
            // when there is no process.
            process.setRetrieve(true);
        }

        if(sourceCollapsibleUnit != null) {
            sourceCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, getString(R.string.payment_method_title), sourceAccounts);

        }
        if(amountCollapsibleUnit != null) {
            // The amount unit offers a fixed set of choices from resources instead of free entry,
            // and its required-field marker is hidden.
            List<Double> amounts = getAmounts();
            amountCollapsibleUnit.onFormViewCreated(AMOUNT_UNIT_TAG, getString(R.string.amount), amounts);
            amountCollapsibleUnit.getItemRequired().setVisibility(View.GONE);
        }

        if(destinationCollapsibleUnit != null) {
            destinationCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG, getString(R.string.information_payment), 70, 12);
        }

        if (acceptButton != null){
            acceptButton.setOnClickListener(this);
        }
    }
    private List<Double> getAmounts() {
        // Converts each integer resource value to a Double and keeps the order. For example, {10,
        // 20} becomes [10.0, 20.0], and an empty array gives an empty list.
        int[] ammountsArray = getResources().getIntArray(R.array.movilnet_amounts);
        List<Double> amounts = new ArrayList<Double>();

        for (int amountInt : ammountsArray) {
            Double amount = (double)amountInt;
            amounts.add(amount);
        }
        return amounts;
    }
    @Override
    public void onFormInitialization() {
        initializeFormWithProcessData();
    }

    /**
     * Shared by first initialization and restoration, so a restored form shows the values the
     * process already holds. Empty strings are skipped so that the unit keeps its current value,
     * but the amount is passed on even when it is null.
     */
    private void initializeFormWithProcessData() {

        Session session = getSession();
        PaymentPosMovilnetProcess process = getProcess();
        if (process != null && session != null) {
            String sourceProductId = process.getSourceAccountId();
            String destinationAccountNumber = process.getDestinationAccountIban();
            String destinationAccountName = process.getSelectedBeneficiary();
            String destinationAccountEmail = process.getDestinationAccountEmail();
            Double amount = process.getAmount();

            if (!TextUtils.isEmpty(sourceProductId)) {
                BankAccountList bankAccountList = session.getBankAccountList();
                if (bankAccountList != null) {
                    // Finds the source account by matching the saved product id against the
                    // session's account list. The session must be present for this lookup.
                    BankAccount account = bankAccountList.getAccountFromAccountIdentifier(sourceProductId);
                    if(sourceCollapsibleUnit != null) {
                        sourceCollapsibleUnit.setProduct(account);
                    }
                }
            }
            if (!TextUtils.isEmpty(destinationAccountNumber)) {
                if(destinationCollapsibleUnit != null) {
                    destinationCollapsibleUnit.setAccountNumber(destinationAccountNumber);
                }
            }
            if (!TextUtils.isEmpty(destinationAccountName)) {
                if(destinationCollapsibleUnit != null){
                    destinationCollapsibleUnit.setBeneficiary(destinationAccountName);
                }
            }
            if (!TextUtils.isEmpty(destinationAccountEmail)) {
                if(destinationCollapsibleUnit != null){
                    destinationCollapsibleUnit.setBeneficiaryEmail(destinationAccountEmail);
                }
            }
            if(amountCollapsibleUnit != null) {
                amountCollapsibleUnit.setAmount(amount);
            }
        }
        manualFrequent =  false;
    }

    @Override
    protected void onFormRestoration() {
        initializeFormWithProcessData();
    }

    /**
     * Only clears the navigation flag that onEditButtonClicked sets before it opens the edit
     * activity. No navigation happens in this method.
     */
    @Override
    public void onOperationSetupCompleted() {
        final PaymentPosMovilnetProcess process = getProcess();

        if (process == null) {
            return;
        }

        if (process.navigateToNextFragment()) {
            process.navigateToNextFragment(false);

        }
    }
    /**
     * Returns false when there is no process. Unit values are copied into the process first,
     * because validate() checks what the process holds, not what the units show.
     */
    private boolean validateFields() {
        boolean validated = false;
        PaymentPosMovilnetProcess process = getProcess();

        if (process != null) {
            setProcessData(process);
            PaymentPosMovilnetProcess.ValidationResult validationResult = process.validate();
            if (validationResult == PaymentPosMovilnetProcess.ValidationResult.OK) {
                validated = true;
                // Pads short destination numbers with a leading zero
                if(process.getDestinationAccountIban().length() < 10){
                    String destination = "0";
                    destination = destination.concat(process.getDestinationAccountIban());
                    process.setDestinationAccountIban(destination);
                }
            }else{
                showError(validationResult);
            }
        }

        return validated;
    }

    /**
     * Writes nothing if any unit or the process is missing, so the process keeps its earlier
     * values. The source id becomes null when no account is selected.
     */
    private void setProcessData(final PaymentPosMovilnetProcess process) {
        if (process == null || sourceCollapsibleUnit == null || destinationCollapsibleUnit == null || amountCollapsibleUnit == null) {
            return;
        }

        final BankAccount sourceAccount = sourceCollapsibleUnit.getProduct();

        String iban = destinationCollapsibleUnit.getIbanAccountNumber();
        String beneficiary = destinationCollapsibleUnit.getBeneficiary();
        String beneficiary_email = destinationCollapsibleUnit.getBeneficiaryEmail();
        Double amount = amountCollapsibleUnit.getOption();

        String s = sourceAccount != null ? sourceAccount.getProductId() : null;
        String sourceTitle = BankAccountUtils.getFriendlyName(sourceAccount);
        boolean isContactFromContactList = false;
        Session session = getSession();
        if (session != null) {
            ContactList contactList = session.getAccountsContactsList();
            if (contactList != null) {
                // Marks the payment as going to a saved contact when the beneficiary name and
                // number match an entry in the session's contact list.
                isContactFromContactList = contactList.isContactFromContactList(beneficiary, iban);
            }
        }

        process.setSourceAccountId(s);
        process.setDestinationAccountIban(iban);
        process.setSelectedBeneficiary(beneficiary);
        process.setDestinationAccountEmail(beneficiary_email);
        process.setAmount(amount);
        process.setOriginTitle(sourceTitle);
        // The beneficiary name is used both as the selected beneficiary and as the destination
        // title shown later.
        process.setDestinationTitle(beneficiary);
        process.setIsContactFromContactList(isContactFromContactList);

    }

    /**
     * For each result, shows a message and highlights the unit that holds the bad field. Results
     * with no case here show nothing.
     */
    private void showError(PaymentPosMovilnetProcess.ValidationResult result) {

        switch (result) {
            case MISSING_SOURCE_ACCOUNT:
                showErrorMessage(null, getString(R.string.missing_account_payment));
                sourceCollapsibleUnit.showEmptyProductError();
                break;
            case INVALID_DESTINATION_ACCOUNT:
                showErrorMessage(null, getString(R.string.missing_destination_account_number));
                destinationCollapsibleUnit.showAccountNumberError();
                break;
            case EMPTY_DESTINATION_ACCOUNT:
                showErrorMessage(null, getString(R.string.empty_destination_account_number));
                destinationCollapsibleUnit.showAccountNumberError();
                break;
            case INVALID_BENEFICIARY_EMAIL:
                showErrorMessage(null, getString(R.string.no_valid_beneficiary_email));
                destinationCollapsibleUnit.showBeneficiaryEmailError();
                break;
            case EMPTY_AMOUNT:
                showErrorMessage(null, getString(R.string.empty_amount));
                amountCollapsibleUnit.showAmountError();
                break;
            case INVALID_ACCOUNT_NUMBER_LENGTH:
                showErrorMessage(null, getString(R.string.invalid_contract_number_length));
                destinationCollapsibleUnit.showAccountNumberError();
                break;
            case INVALID_AMOUNT:
                showErrorMessage(null, getString(R.string.ct002));
                amountCollapsibleUnit.showAmountError();
                break;
            case NOT_AVAILABLE_AMOUNT:
                showErrorMessage(null, getString(R.string.error_insufficient_balance));
                amountCollapsibleUnit.showAmountError();
                break;
            case SMALLER_AMOUNT: {
                // The message for a too-small amount is built from a fixed minimum of 1.00, not
                // from getMinimumAmount.
                Double amount = 1.00;
                String message02 = Tools.getSmallerAmountErrorMessageForProducts(getSession(), amount);
                showErrorMessage(null, message02);
                amountCollapsibleUnit.showAmountError();
            }
            break;

            case GREATER_AMOUNT: {
                // Can be null when no source product is selected, and the null is passed into the
                // message builder as it is.
                Double amount01 = getMaximumAmount();
                String message01 = Tools.getGreaterAmountErrorMessageForProducts(getSession(), amount01);
                showErrorMessage(null, message01);
                amountCollapsibleUnit.showAmountError();
            }
            break;

            case ACCOUNT_ERROR:
                showErrorMessage(null, getString(R.string.account_invalid));
                destinationCollapsibleUnit.showAccountNumberError();
                break;
        }
    }

    /**
     * Asks the process for the minimum allowed for the selected source product's id. Returns null
     * if there is no process or no product is selected.
     */
    @CheckForNull
    public Double getMinimumAmount() {
        Double result = null;
        PaymentPosMovilnetProcess process = getProcess();
        Product product = sourceCollapsibleUnit != null ? sourceCollapsibleUnit.getProduct() : null;
        if (process != null && product != null) {
            String productId = product.getProductId();
            result = process.getMinimumAmount(productId);
        }
        return result;
    }

    /**
     * Works the same way as getMinimumAmount but asks for the maximum. showError uses it to build
     * the message for a too-large amount.
     */
    @CheckForNull
    public Double getMaximumAmount() {
        Double result = null;
        PaymentPosMovilnetProcess process = getProcess();
        Product product = sourceCollapsibleUnit != null ? sourceCollapsibleUnit.getProduct() : null;
        if (process != null && product != null) {
            String productId = product.getProductId();
            result = process.getMaximumAmount(productId);
        }
        return result;
    }

    /**
     * Navigation happens only after validation passes. When validation fails, showError has
     * already shown the problem.
     */
    private void doInvokeOperationSimulation() {
        boolean validString = validateFields();
        if(validString) {
            continueOperation();
        }
    }



    @Override
    protected void onNotificationPosted(final String notification, final Object data) {
        super.onNotificationPosted(notification, data);

        // A frequents-retrieval response either asks for the list dialog to be opened, which is
        // the first-open path after onContactListButtonClicked, or refreshes the dialog that is
        // already open. In the refresh case an error code of "0" means success.
        if (RetrieveServicesFrequentsXmlOperation.OPERATION_ID.equals(notification)) {

            DocumentParser document = DocumentParserResponse.getDocumentParser(data);
            if (document instanceof RetrieveServicesFrequentsXmlOperation) {
                RetrieveServicesFrequentsXmlOperation response = (RetrieveServicesFrequentsXmlOperation) document;
                if(response.getIsNeedShowList()){
                    showContactListDialogFragment();
                }else {
                    contactListToPaymentMovilnet.hideProgressIndicator();
                    if (response.getErrorCode().equals("0")) {
                        contactListToPaymentMovilnet.reconstructAdapter();
                    } else {
                        contactListToPaymentMovilnet.showErrorMessage("", response.getErrorCodeMessage());
                    }
                }
            }
        }else if(DeleteFrequentsPostpaidMovilnetXmlOperation.OPERATION_ID.equals(notification)){
            DocumentParser document = DocumentParserResponse.getDocumentParser(data);
            if (document instanceof DeleteFrequentsPostpaidMovilnetXmlOperation) {
                DeleteFrequentsPostpaidMovilnetXmlOperation response = (DeleteFrequentsPostpaidMovilnetXmlOperation) document;
                // The finished operation is reset before the result is handled, so a later delete
                // can run.
                resetCurrentOperation(response);
                if (response.getErrorCode().equals("0")) {
                    if (contactListToPaymentMovilnet != null) {
                        contactListToPaymentMovilnet.showSuccessMessage("", getString(R.string.delete_frequent_sucess));
                    }
                    // After a successful delete, the list is fetched again with false, where the
                    // contact button passes true, and the open dialog is refreshed from the
                    // resulting retrieve notification.
                    invokeFrequents();
                } else {
                    contactListToPaymentMovilnet.showErrorMessage("", response.getErrorCodeMessage());
                }
            }
        }
    }

    /**
     * Sets closeCollapse before navigating so that the form is collapsed when the user comes back.
     * The frequents flag is written on every attempt and mirrors the destination unit.
     */
    private void continueOperation() {
        closeKeyboard();
        PaymentPosMovilnetProcess process = getProcess();
        if (process != null) {
            closeCollapse = true;
            // Set on every attempt from the destination unit.
            if(destinationCollapsibleUnit.isFrequent()){
                process.setFrequents(true);
            }else{
                process.setFrequents(false);
            }
            // The commission is cleared and the currency label is set to "Bs." for the
            // confirmation screen.
            process.setComission(null);
            process.setComissionCurrency("Bs.");
            navigateToFragment(PaymentPosMovilnetConfirmationFragment.newInstance(process.getId()));
        }
    }
    @Override
    public void onClick(View view) {

        // Only the accept button is handled. Step 1 is traced before validation, so failed
        // attempts are traced too.
        if (view == acceptButton) {
            ToolsTracing.sendOperationStepAction(1, "paso1:datos telefono", "operaciones;operaciones:pago de servicios+recarga pospago movilnet");
            doInvokeOperationSimulation();
        }
    }

    @Override
    public void onClosing() {
        traceUserInteraction("appStandaloneAbortTransferData");
    }

    @Override
    public void onContactListButtonClicked() {
        PaymentPosMovilnetProcess process = getProcess();
        if (process != null) {
            // When contacts must first be fetched, a progress indicator is shown and the dialog
            // opens later, from the retrieve notification. Otherwise the dialog opens at once.
            if (process.requiresServicesContactsRetrieval()) {
                showProgressIndicator();
                process.invokeRetrieveAccountsContactsOperation(true);
            } else {
                showContactListDialogFragment();
            }
        }
    }

    private void invokeFrequents(){
        // Assumes the dialog was opened earlier, because it uses the dialog's own progress
        // indicator.
        contactListToPaymentMovilnet.showProgressIndicator();
        PaymentPosMovilnetProcess process = getProcess();
        if (process != null) {
            process.invokeRetrieveAccountsContactsOperation(false);
        }
    }

    /**
     * Does nothing without a fragment manager. The destination unit receives both the selection
     * callback and the action callback, so a chosen contact fills the destination fields.
     */
    private void showContactListDialogFragment() {

        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            contactListToPaymentMovilnet = ContactListToServicesFragment.newInstance();
            contactListToPaymentMovilnet.setContactSelectedListener(destinationCollapsibleUnit);
            contactListToPaymentMovilnet.setContactActionListener(destinationCollapsibleUnit);
            contactListToPaymentMovilnet.setType(Contact.ContactType.MOVILNET);
            contactListToPaymentMovilnet.show(manager, ContactListDialogFragment.TAG);
        }
    }

    public void onDeleteButtonClicked(Contact id) {
        // Deletes the chosen contact by its id. The result comes back in onNotificationPosted.
        DeleteFrequentsPostpaidMovilnetXmlOperation operation = new DeleteFrequentsPostpaidMovilnetXmlOperation(getToolBox(), id.getId());
        invokeOperation(operation);
    }

    /**
     * Builds a separate update process for the contact and sets this process's navigation flag. It
     * then opens OperationActivity with the fragment bundle and the ordinal of the edit operation
     * type, using 1780 as the request code.
     */
    public void onEditButtonClicked(Contact id) {
        PaymentPosMovilnetProcess process = getProcess();
        Bundle bundle = new Bundle();
        UpdateMovilnetPostPaidFrequentsProcess process2 = UpdateMovilnetPostPaidFrequentsProcess.newInstance(getBaseActivity(), id);
        process.navigateToNextFragment(true);
        UpdateMovilnetPospaidFrequentsFormFragment.loadBundleFromArguments(bundle, process2.getId());
        Intent iOp = new Intent(getBaseActivity(), OperationActivity.class);
        iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAMS_FRAGMENT", bundle);
        iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAM_OPERATION_TYPE", OperationActivity.OperationType.EDIT_FREQUENT_MOVILNET_POSPAID.ordinal());
        startActivityForResult(iOp, 1780);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reopens the contact list when the returned result code is 1780, so the list shows the
        // edited contact again.
        if (resultCode == 1780) {
            showContactListDialogFragment();
        }
    }

}

/*
 * Builds and runs the form for a transfer to an account at another bank, using four collapsible
 * units: source account, destination, amount and subject. The units are created in onCreate,
 * filled from the shared TransferToOtherAccountsProcess when the form initializes or restores, and
 * read back into that process when the accept button is pressed. The process then validates the
 * data, and the fragment either highlights the failing unit or moves to the confirmation fragment
 * for the same process id. A contact list dialog opens from the destination unit, and server
 * notifications for contact retrieval and deletion drive its progress, refresh and messages. The
 * amount hint is recomputed from the selected source account's minimum and maximum whenever that
 * account can change.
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
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleSourceUnit;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.AmountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.BaseCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.OtherAccountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.SubjectCollapsibleUnit;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.ContactList;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.modules.dashboard.operations.RetrieveContactsXmlOperation;
import com.rensatec.buzz.modules.frequents.UpdateFrequentsTransferOtherAccountsFragment;
import com.rensatec.buzz.modules.frequents.operations.DeleteTransferOtherAccountsFrequentXmlOperation;
import com.rensatec.buzz.modules.frequents.processes.UpdateFrequentsTransferOtherAccountsProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferToOtherAccountsProcess;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Fragment to manage the transfer to other banks' accounts form.
 */
public class TransferToOtherAccountsFormFragment extends
        BaseTransferOperationFormFragment<TransferToOtherAccountsProcess>
        implements View.OnClickListener, ContactListDialogFragment.ContactListButtonClicked {

    // region Constants
    /**
     * Fragment tag
     */
    public static final String TAG = "com.rensatec.buzz.modules.transfers.TransferToOtherAccountsFormFragment";

    /**
     * Constant for the source unit tag
     */
    public static final String SOURCE_UNIT_TAG = TAG + ".Source";

    /**
     * Constant for the destination unit tag
     */
    public static final String DESTINATION_UNIT_TAG = TAG + ".Destination";

    /**
     * Constant for the amount unit tag
     */
    public static final String AMOUNT_UNIT_TAG = TAG + ".Amount";

    /**
     * Constant for the subject unit tag
     */
    public static final String SUBJECT_UNIT_TAG = TAG + ".Subject";
    // endregion

    // region Fields

    private AccountCollapsibleUnit sourceCollapsibleUnit;

    /**
     * The destination unit gets this fragment twice in its constructor. It is also registered as
     * both the contact-selected and contact-action listener of each contact list dialog this
     * fragment opens.
     */
    private OtherAccountCollapsibleUnit destinationCollapsibleUnit;

    private AmountCollapsibleUnit amountCollapsibleUnit;

    private SubjectCollapsibleUnit subjectCollapsibleUnit;

    /**
     * Replaced by a new instance each time showContactListDialogFragment runs. The notification
     * handlers and doInvokeRetrieveAccountsContacts use it directly, so they expect a dialog to
     * have been shown at least once before they run.
     */
    private ContactListDialogFragment contactListDialogFragment;

    /**
     * Set to true just before navigating to the confirmation fragment. The next onResume closes
     * all four units once and clears the flag, so the form comes back collapsed.
     */
    boolean closeCollapse = false;

	boolean manualFrequent = false;

    // endregion

    // region Constructors

    /**
     * Factory method creates the Fragment with a argument identifier given.
     *
     * @param operationId
     *            Operation identifier.
     * @return Fragment.
     */
    public static TransferToOtherAccountsFormFragment newInstance(
            String operationId) {
        // Delegates to the inherited generic factory, passing this class so the result is of this
        // type and carries the given operation id.
        return newInstance(TransferToOtherAccountsFormFragment.class,
                operationId);
    }

    // endregion

    //region BaseFormFragment Implementation

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_transfer_to_other_accounts;
    }

    @Override
    public String getTitle(final Resources pResources) {
        return pResources.getString(R.string.other_transfer);
    }

    @Override
    public boolean hasRightOptionsItems() {
        // Returning true tells the base class that this form has right-side option items.
        return true;
    }
    //endregion

    // region Code
    @Override
    public String getFragmentTag() {
        return TAG;
    }

    // region Override

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All four units must exist before super.onCreate, because the base class receives them as
        // arguments in the order source, destination, amount, subject.
        sourceCollapsibleUnit = new AccountCollapsibleSourceUnit(R.id.sourceCollapsibleComponent, this);
        destinationCollapsibleUnit = new OtherAccountCollapsibleUnit(R.id.destinationCollapsibleComponent,
                this, this);
        amountCollapsibleUnit = new AmountCollapsibleUnit(R.id.amountCollapsibleComponent,
                this);
        subjectCollapsibleUnit = new SubjectCollapsibleUnit(R.id.subjectCollapsibleComponent,
                this);

        // Sets the tracing event name the destination unit uses for its contacts-book interaction.
        destinationCollapsibleUnit.setupTracingEvents("appStandaloneTransferContactsBook");

        super.onCreate(savedInstanceState, sourceCollapsibleUnit,
                destinationCollapsibleUnit, amountCollapsibleUnit,
                subjectCollapsibleUnit);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen-path trace is sent on every resume, including returns from the confirmation
        // fragment.
        Session session = getSession();
        ArrayList<String> path = new ArrayList<String>();
        path.add("inicio");
        path.add("login");
        path.add("cuentas");
        path.add("operaciones");
        path.add("transferecia a otros bancos");
        ToolsTracing.sendDate(path, session);
        // Runs only after continueOperation has navigated away, so a plain resume leaves the units
        // as the user left them.
        if (closeCollapse) {
            sourceCollapsibleUnit.close();
            destinationCollapsibleUnit.close();
            amountCollapsibleUnit.close();
            subjectCollapsibleUnit.close();
            closeCollapse= false;
        }
    }

    @Override
    public void onFormViewCreated() {
        // Stays null when there is no process, and the source unit then receives a null account
        // list.
        List<BankAccount> sourceAccounts = null;
        TransferToOtherAccountsProcess process = super.getProcess();
        if (process != null) {
            sourceAccounts = process.getSourceAccounts();
            process.setRetrieve(true);
        }

        if (sourceCollapsibleUnit != null) {
            sourceCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, getString(R.string.origin_title), sourceAccounts);
        }

        if (destinationCollapsibleUnit != null) {
            // The identity-document letters come from resources and are handed to the destination
            // unit together with the fixed numeric arguments shown.
            List<String> documentLetter = Tools.getDocumentLettersCompany(getResources());
            destinationCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG,getString(R.string.destination_title), documentLetter,70,24,10);
        }

        if (amountCollapsibleUnit != null) {
            amountCollapsibleUnit.onFormViewCreated(AMOUNT_UNIT_TAG, getString(R.string.amount_title));
        }

        if (subjectCollapsibleUnit != null) {
            subjectCollapsibleUnit.onFormViewCreated(SUBJECT_UNIT_TAG, getString(R.string.description_title), 140);
        }

        // Accept clicks are routed to onClick, which validates the form before continuing.
        if (acceptButton != null) {
            acceptButton.setOnClickListener(this);
        }
    }

    @Override
    public void onFormInitialization() {
        // Copies values already held by the process back into the units; this is how a restored or
        // returning form shows earlier input. The whole block is skipped when either the process
        // or the session is null.
        Session session = getSession();
        TransferToOtherAccountsProcess process = super.getProcess();
        if (process != null && session != null) {
            String sourceProductId = process.getSourceAccountId();
            String destinationAccountNumber = process.getDestinationAccountNumber();
            String destinationAccountName = process.getDestinationAccountName();
            Double amount = process.getAmount();
            String subject = process.getSubject();
            String documentBeneficiary = process.getSelectedDocumentBeneficiary();

            // The source account is looked up by id in the session's bank account list. The source
            // unit receives whatever getAccountFromAccountIdentifier returns for that id.
            if (!TextUtils.isEmpty(sourceProductId)) {
                BankAccountList bankAccountList = session.getBankAccountList();

                if (bankAccountList != null) {
                    BankAccount account = bankAccountList.getAccountFromAccountIdentifier(sourceProductId);
                    if (sourceCollapsibleUnit != null) {
                        sourceCollapsibleUnit.setProduct(account);
                    }
                }
            }

            if (!TextUtils.isEmpty(destinationAccountNumber) && destinationCollapsibleUnit != null) {
                destinationCollapsibleUnit.setAccountNumber(destinationAccountNumber);
            }

            if (!TextUtils.isEmpty(destinationAccountName) && destinationCollapsibleUnit != null) {
                destinationCollapsibleUnit.setBeneficiary(destinationAccountName);
            }

            // Unlike the text fields, the amount is pushed even when the process holds null.
            if (amountCollapsibleUnit != null) {
                amountCollapsibleUnit.setAmount(amount);
            }

            if (!TextUtils.isEmpty(subject) && subjectCollapsibleUnit != null) {
                subjectCollapsibleUnit.setSubject(subject);
            }

            if (!TextUtils.isEmpty(documentBeneficiary) && destinationCollapsibleUnit != null ) {
                destinationCollapsibleUnit.setIdentityCardNumber(documentBeneficiary);
            }
        }

        // Computed after the source product has been set, so the minimum and maximum come from the
        // restored account.
        String hint = calculateHint();
        amountCollapsibleUnit.setHint(hint);
    }

    @Override
    protected void onFormRestoration() {
        // Restoration reuses initialization, so the restored form reflects the current process
        // values rather than separate saved view state.
        onFormInitialization();
    }

    @Override
    public void onCollapsibleUnitUserInteraction(BaseCollapsibleUnit unit) {
        // Only the source unit affects the hint, because both limits are looked up by the selected
        // source product id.
        if (unit == sourceCollapsibleUnit) {
            String hint = calculateHint();
            amountCollapsibleUnit.setHint(hint);
        }
    }

    @Override
    public void onOperationSetupCompleted() {

        // The hint is refreshed once setup finishes, since the process can only supply the limits
        // at that point.
        String hint = calculateHint();
        amountCollapsibleUnit.setHint(hint);

        TransferToOtherAccountsProcess process = super.getProcess();
        // When the flag set in onEditButtonClicked is on, it is cleared here. This method performs
        // no navigation of its own.
        if (process != null && process.navigateToNextFragment()) {
            process.navigateToNextFragment(false);
        }
    }

    // endregion

    // region Private

    /**
     * Validates the fields of the UI. Basically we check SourceAccount,
     * subject, amount and destination accounts, or let the user know that
     * something is wrong in the UI.
     */
    private boolean validateFields() {
        // Returns false without showing any error when there is no process.
        boolean validated = false;

        TransferToOtherAccountsProcess process = super.getProcess();
        if (process != null) {
            // UI values must be copied into the process before validate(), because validation runs
            // on the process data, not on the units.
            setProcessData(process);

            TransferToOtherAccountsProcess.ValidationResult result = process.validate();
            if (result == TransferToOtherAccountsProcess.ValidationResult.OK) {
                validated = true;
            } else {
                showError(result);
            }
        }

        return validated;
    }

    /**
     * Sets all the process data from UI.
     *
     * @param pProcess
     *            transfer to other account process
     */
    private void setProcessData(TransferToOtherAccountsProcess pProcess) {
        // Nothing is copied unless the process and the source, destination and amount units are
        // all present.
        if (pProcess != null && sourceCollapsibleUnit != null
                && destinationCollapsibleUnit != null
                && amountCollapsibleUnit != null
                ) {
            BankAccount sourceAccount = sourceCollapsibleUnit.getProduct();
            String destinationAccountIban = destinationCollapsibleUnit.getIbanAccountNumber();
            String accountName = destinationCollapsibleUnit.getBeneficiary();
            String identityCardNumber = destinationCollapsibleUnit.getDocumentbeneficiary();
            String emailDestination = destinationCollapsibleUnit.getEmailbeneficiary();
            Double amount = amountCollapsibleUnit.getAmount();
            String subject = subjectCollapsibleUnit.getSubject();
            // With no source account selected, the identifier stays null and the process later
            // reports that case through validation.
            String sourceAccountIdentifier = sourceAccount != null ? sourceAccount.getProductId()
                    : null;
            String friendlyName = BankAccountUtils.getFriendlyName(sourceAccount);
            String identityCardType = destinationCollapsibleUnit.getSelectedIdentityCard();
            // The destination title shown later is the beneficiary name typed or picked in the
            // destination unit.
            String destinationTitle = accountName;


            Session session = getSession();
            boolean isContactFromContactList = false;

            // Stays false unless a session and its contacts list both exist and that list matches
            // this beneficiary name and IBAN.
            if (session != null) {
                ContactList contactList = session.getAccountsContactsList();

                if (contactList != null) {
                    isContactFromContactList = contactList.isContactFromContactList(
                            accountName, destinationAccountIban);
                }
            }

            pProcess.setSourceAccountId(sourceAccountIdentifier);
            pProcess.setDestinationAccountIban(destinationAccountIban);
            pProcess.setSelectedBeneficiary(accountName);
            pProcess.setSelectedDocumentBeneficiary(identityCardNumber);
            pProcess.setSelectedEmailBeneficiary(emailDestination);
            pProcess.setAmount(amount);
            pProcess.setSubject(subject);
            pProcess.setOriginTitle(friendlyName);
            pProcess.setDestinationTitle(destinationTitle);
            pProcess.setIsContactFromContactList(isContactFromContactList);
            pProcess.setSelectedIdentityCard(identityCardType);
        }
    }

    /**
     * Shows the error of the operation following the ValidationResult
     * coming from the process.
     *
     * @param result
     *            Type of error to know which UI component is failing.
     */
    private void showError(TransferToOtherAccountsProcess.ValidationResult result) {
        TransferToOtherAccountsProcess process = super.getProcess();
        Session session = getSession();
        BankAccountList bankAccountList = null;
        if (session != null){
            bankAccountList = session.getBankAccountList();
        }

        BankAccount sourceAccount = null;
        if (bankAccountList != null) {
            sourceAccount = bankAccountList.getAccountFromAccountIdentifier(process.getSourceAccountId());
        }
        if (sourceAccount != null) {
            sourceAccount.getAvailableBalance();
        }

        // Each validation result shows one message and highlights one unit. A result with no
        // matching case shows nothing, yet validateFields still returns false.
        switch (result) {

            case MISSING_SOURCE_ACCOUNT:

                showErrorMessage(null, getString(R.string.msg002));
                sourceCollapsibleUnit.showEmptyProductError();

                break;

            case MISSING_SUBJECT:

                showErrorMessage(null, getString(R.string.msg015));
                subjectCollapsibleUnit.showSubjectError();

                break;

            case INVALID_DESTINATION_ACCOUNT:

                showErrorMessage(null, getString(R.string.empty_beneficiary_account));
                destinationCollapsibleUnit.showAccountNumberError();

                break;

            // Uses the same account-number highlight as INVALID_DESTINATION_ACCOUNT but shows a
            // different message.
            case ACCOUNT_ERROR:

                showErrorMessage(null, getString(R.string.account_invalid_other));
                destinationCollapsibleUnit.showAccountNumberError();

                break;


            case INVALID_BENEFICIARY:

                showErrorMessage(null, getString(R.string.empty_beneficiary));
                destinationCollapsibleUnit.showBeneficiaryError();

                break;

            case INVALID_LENGHT_BENEFICIARY:

                showErrorMessage(null, getString(R.string.no_valid_length_beneficiary));
                destinationCollapsibleUnit.showAccountNumberError();

                break;

            case INVALID_DOCUMENT_BENEFICIARY:

                showErrorMessage(null, getString(R.string.empty_document_beneficiary));
                destinationCollapsibleUnit.showDocumentBeneficiaryError();

                break;


            case INVALID_AMOUNT_BENEFICIARY:

                showErrorMessage(null, getString(R.string.empty_amount_beneficiary));
                amountCollapsibleUnit.showAmountError();

                break;

            case INVALID_AMOUNT:

                showErrorMessage(null, getString(R.string.ct002));
                amountCollapsibleUnit.showAmountError();

                break;

            case INVALID_AMOUNT_TRANSFER:

                showErrorMessage(null, getString(R.string.transfer_min_amount));
                amountCollapsibleUnit.showAmountError();

                break;


            case INVALID_EMAIL_BENEFICIARY:

                showErrorMessage(null, getString(R.string.no_valid_beneficiary_email));
                destinationCollapsibleUnit.showBeneficiaryEmailError();

                break;


            case SMALLER_AMOUNT:
                // The lower bound in this message is fixed at 0.01, not taken from
                // getMinimumAmount.
                Double amount = Double.valueOf(0.01);
                String message02 = Tools.getSmallerAmountErrorMessageForProducts(getSession(), amount);
                showErrorMessage(null, message02);
                amountCollapsibleUnit.showAmountError();

                break;
            case GREATER_AMOUNT:
                // The bound comes from the selected source product through the process and is null
                // when no product is selected.
                Double amount01 = getMaximumAmount();
                String message01 = Tools.getGreaterAmountErrorMessageForProducts(getSession(), amount01);
                showErrorMessage(null, message01);
                amountCollapsibleUnit.showAmountError();

                break;
        }


    }

    /**
     * Calculates the hint for the amount field from the minimum and maximum
     * amounts of the selected source account.
     */
    private String calculateHint() {
        // Either bound may be null. Both are passed as they are to Tools.getAmountHint together
        // with the activity.
        Double minimumAmount = getMinimumAmount();
        Double maximumAmount = getMaximumAmount();
        String amountHint = Tools.getAmountHint(getActivity(), minimumAmount, maximumAmount);

        return amountHint;
    }

    /**
     * Return minimum amount for this transaction.
     *
     * @return minimum amount
     */
    @CheckForNull
    public Double getMinimumAmount() {
        // Returns null when there is no process or no selected product. For example, before any
        // source account is chosen, product is null and so is the result.
        Double result = null;
        TransferToOtherAccountsProcess process = super.getProcess();
        Product product = sourceCollapsibleUnit != null ? sourceCollapsibleUnit.getProduct() : null;

        if (process != null && product != null) {
            String productId = product.getProductId();
            result = process.getMinimumAmount(productId);
        }

        return result;
    }

    /**
     * Return maximum amount for this transaction.
     *
     * @return maximum amount
     */
    @CheckForNull
    public Double getMaximumAmount() {
        // Mirrors getMinimumAmount but asks the process for the maximum for the same product id.
        Double result = null;
        TransferToOtherAccountsProcess process = super.getProcess();
        Product product = sourceCollapsibleUnit != null ? sourceCollapsibleUnit.getProduct() : null;

        if (process != null && product != null) {
            String productId = product.getProductId();
            result = process.getMaximumAmount(productId);
        }

        return result;
    }
    // endregion

    // endregion

    // region Notifications
    @Override
    protected void onNotificationPosted(final String pNotification,
                                        final Object pResponse) {
        // The base class handles the notification first, then this fragment reacts only to the two
        // contact operations.
        super.onNotificationPosted(pNotification, pResponse);

		if (RetrieveContactsXmlOperation.OPERATION_ID.equals(pNotification)) {
            DocumentParser document = DocumentParserResponse.getDocumentParser(pResponse);
            if (document instanceof RetrieveContactsXmlOperation) {
                RetrieveContactsXmlOperation response = (RetrieveContactsXmlOperation) document;
                // When the response asks for the list to be shown, a new dialog opens if the error
                // code is "0", and the fragment shows the error otherwise. When it does not ask,
                // the already-open dialog stops its progress indicator and either rebuilds its
                // adapter or shows the error itself.
                if(response.isNeedShowList()) {

                    if (response.getErrorCode().equals("0")) {

                        showContactListDialogFragment();

                    } else {
                        showErrorMessage("", response.getErrorCodeMessage());
                    }
                } else {
                    contactListDialogFragment.hideProgressIndicator();
                    if (response.getErrorCode().equals("0")) {
                        contactListDialogFragment.reconstructAdapter();
                    } else {
                        contactListDialogFragment.showErrorMessage("", response.getErrorCodeMessage());
                    }
                }
            }
        }  else if (DeleteTransferOtherAccountsFrequentXmlOperation.OPERATION_ID
				.equals(pNotification)) {
			
			// The dialog's progress indicator is hidden and the current operation reset before the
			// result is examined, so this happens whether the deletion succeeded or not.
			contactListDialogFragment.hideProgressIndicator();
			DocumentParser document = DocumentParserResponse.getDocumentParser(pResponse);
			if (document instanceof DeleteTransferOtherAccountsFrequentXmlOperation) {
				DeleteTransferOtherAccountsFrequentXmlOperation response = (DeleteTransferOtherAccountsFrequentXmlOperation) document;

				resetCurrentOperation(response);

				if (response.getErrorCode().equals("0")) {

					if (contactListDialogFragment != null) {
						contactListDialogFragment.showSuccessMessage("",
								getString(R.string.delete_frequent_sucess));
					}
					// After a successful deletion the contacts are fetched again through
					// doInvokeRetrieveAccountsContacts. That response returns to the branch above
					// that refreshes the open dialog's adapter.
					doInvokeRetrieveAccountsContacts();

				} else {
					contactListDialogFragment.showErrorMessage("", response.getErrorCodeMessage());
				}
			}
		}
    }
    // endregion

    // region Callbacks
    /**
     * Continue to confirmation fragment.
     */
    private void continueOperation() {
        // The keyboard is closed and closeCollapse set before leaving. The confirmation fragment
        // gets the same process id, so both fragments work on one process.
        closeKeyboard();

        TransferToOtherAccountsProcess process = super.getProcess();
        if (process != null) {
            closeCollapse= true;
            navigateToFragment(TransferToOtherAccountsConfirmationFragment.newInstance(process.getId()));
        }
    }

    @Override
    public void onClick(View view) {
        // The step-1 trace and navigation happen only for the accept button, and only after
        // validateFields has copied and validated the data.
        if (view == acceptButton && validateFields()) {
            ToolsTracing.sendOperationStepAction(
                    1,
                    "paso1:datos cuentas",
                    "operaciones;operaciones:transferencia+a otros bancos");

            continueOperation();
        }
    }

    @Override
    public void onClosing() {
        // Traces the abort event when the form is closing.
        traceUserInteraction("appStandaloneAbortTransferData");
    }

    @Override
    public void onContactListButtonClicked() {
        // When contacts still have to be fetched, a progress indicator is shown and the retrieval
        // is started with true. The dialog is then opened from onNotificationPosted on success.
        // Otherwise the dialog opens immediately.
        TransferToOtherAccountsProcess process = super.getProcess();
        if (process != null) {
            if(process.requiresAccountsContactsOtherBanksRetrieval()) {
                showProgressIndicator();
                process.invokeRetrieveAccountsContactsOperation(true);
            } else {
                showContactListDialogFragment();
            }
        }
    }
    
    /**
     * Shows progress on the open dialog and starts the retrieval with false. It relies on both the
     * dialog and the process being present.
     */
    public void doInvokeRetrieveAccountsContacts() {
    	contactListDialogFragment.showProgressIndicator();
        TransferToOtherAccountsProcess process = super.getProcess();
        process.invokeRetrieveAccountsContactsOperation(false);
	}

    /**
     * Builds a new dialog on each call, wires the destination unit as its listener and shares this
     * fragment's process with it. Nothing is shown when there is no fragment manager.
     */
    private void showContactListDialogFragment() {
        FragmentManager manager = getFragmentManager();
        TransferToOtherAccountsProcess process = super.getProcess();

        if (manager != null) {
            contactListDialogFragment = ContactListDialogFragment.newInstance(true,false);
            contactListDialogFragment.setContactSelectedListener(destinationCollapsibleUnit);
            contactListDialogFragment.setContactActionListener(destinationCollapsibleUnit);
            contactListDialogFragment.setProcess(process);
            contactListDialogFragment.show(manager, ContactListDialogFragment.TAG);
        }
    }
    
    
    /**
     * Sends a delete request for the contact's id. The outcome arrives in onNotificationPosted
     * under the delete operation id.
     */
    public void onDeleteButtonClicked(Contact id) {
    	
    	DeleteTransferOtherAccountsFrequentXmlOperation operation = new DeleteTransferOtherAccountsFrequentXmlOperation(
    			getToolBox(), id.getId());

		invokeOperation(operation);

    }

    /**
     * Creates a separate update process for the chosen contact and sets the transfer process's
     * navigateToNextFragment flag. It then starts OperationActivity with that update process id in
     * the fragment bundle and request code 1780. The operation type is sent as an enum ordinal, so
     * the receiving side depends on the order of the OperationType constants.
     */
    public void onEditButtonClicked(Contact id) {
        final TransferToOtherAccountsProcess process = super.getProcess();
        Bundle bundle = new Bundle();
        final UpdateFrequentsTransferOtherAccountsProcess updateProcess = UpdateFrequentsTransferOtherAccountsProcess.newInstance(getBaseActivity(), id);
        process.navigateToNextFragment(true);
        UpdateFrequentsTransferOtherAccountsFragment.loadBundleFromArguments(bundle, updateProcess.getId());
        Intent operationIntent = new Intent(getBaseActivity(), OperationActivity.class);
        operationIntent.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAMS_FRAGMENT", bundle);
        operationIntent.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAM_OPERATION_TYPE", OperationActivity.OperationType.EDIT_FREQUENT_TRANSFER_OTHER_ACCOUNTS.ordinal());
        startActivityForResult(operationIntent, 1780);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reopens the contact list dialog when the returned result code equals 1780.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1780) {
            showContactListDialogFragment();
        }
    }


    // endregion


    // endregion

}

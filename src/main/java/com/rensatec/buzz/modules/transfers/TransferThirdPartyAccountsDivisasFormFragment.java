/*
 * Drives the entry form for a third-party transfer built from three collapsible units: source
 * account, destination account and amount. The units are created in onCreate, bound in
 * onFormViewCreated and filled from the process on initialization or restoration. Accept copies
 * the unit values into the process, validates them, and on success starts a
 * CheckAccountForTransferXMLOperation whose notification sets commission data and opens the
 * confirmation fragment. The same notification handler also serves the contact list dialog, which
 * can retrieve contacts, delete a frequent contact or launch OperationActivity to edit one. The
 * shared closeCollapse flag is set when a restored amount or a successful check exists, and
 * consumed by closing all three units.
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
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.CodeTransfer;
import com.rensatec.buzz.modules.dashboard.operations.RetrieveContactsXmlOperation;
import com.rensatec.buzz.modules.frequents.UpdateFrequentThirdTransferDivisasFormFragment;
import com.rensatec.buzz.modules.frequents.operations.managementThirdTransferFrequentXmlOperation;
import com.rensatec.buzz.modules.frequents.processes.UpdateFrequentThirdTransferDivisasProcess;
import com.rensatec.buzz.modules.transfers.operations.CheckAccountForTransferXMLOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferThirdPartyAccountsDivisasProcess;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Listens for the accept button through View.OnClickListener and for the contact list button
 * through ContactListButtonClicked; the process type argument fixes what getProcess() returns
 * everywhere below.
 */
public class TransferThirdPartyAccountsDivisasFormFragment extends BaseTransferOperationFormFragment<TransferThirdPartyAccountsDivisasProcess> implements
        View.OnClickListener,
        ContactListDialogFragment.ContactListButtonClicked {

    /**
     * Returned by getFragmentTag so the base class can identify this fragment.
     */
    public static final String TAG = "com.rensatec.buzz.modules.transfers.TransferThirdPartyAccountsDivisasFormFragment";

    /**
     * Tag handed to the source unit in onFormViewCreated; the destination and amount tags below
     * are used the same way for their units.
     */
    public static final String SOURCE_UNIT_TAG = "com.rensatec.buzz.modules.transfers." +
            "TransferThirdPartyAccountsDivisasFormFragment.Source";

    public static final String DESTINATION_UNIT_TAG = "com.rensatec.buzz.modules.transfers." +
            "TransferThirdPartyAccountsDivisasFormFragment.Destination";

    public static final String AMOUNT_UNIT_TAG = "com.rensatec.buzz.modules.transfers." +
            "TransferThirdPartyAccountsDivisasFormFragment.Amount";

    /**
     * Set when a restored amount is non-null or when the destination check succeeds; cleared only
     * after all three units have been closed, either in onResume or when the amount unit starts
     * opening.
     */
    boolean closeCollapse = false;

    /**
     * Only ever reset to false, during each form initialization or restoration.
     */
    boolean manualFrequent = false;

    /**
     * Holds an AccountCollapsibleSourceUnit created in onCreate; read for the selected product
     * when computing limits and process data.
     */
    private AccountCollapsibleUnit sourceCollapsibleUnit;

    private ThirdPartieAccountCollapsibleUnit destinationCollapsibleUnit;

    private AmountCollapsibleUnit amountCollapsibleUnit;

    /**
     * Holds the dialog most recently created by showContactListDialogFragment; the notification
     * handlers and doInvokeRetrieveAccountsContacts call into it, so they expect a dialog to have
     * been shown first.
     */
    private ContactListDialogFragment contactListDialogFragment;


    /**
     * Delegates to the generic base factory, which receives this class and the id of the process
     * the form works on.
     */
    public static TransferThirdPartyAccountsDivisasFormFragment newInstance(String processId) {
        return newInstance(TransferThirdPartyAccountsDivisasFormFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_transfer_third_partie_accounts;
    }


    @Override
    public String getTitle(final Resources resources) {
        return resources.getString(R.string.transfer_third_party_sub_producto);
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

        // The units must exist before super.onCreate, because they are passed to it as arguments.
        sourceCollapsibleUnit = new AccountCollapsibleSourceUnit(R.id.sourceCollapsibleComponent, this);
        // The destination unit receives the fragment twice, once as its host and once as a second
        // listener argument.
        destinationCollapsibleUnit = new ThirdPartieAccountCollapsibleUnit(R.id.destinationCollapsibleComponent, this, this);
        amountCollapsibleUnit = new AmountCollapsibleUnit(R.id.amountCollapsibleComponent, this);

        // Sets the tracing event name the destination unit reports for its contacts interaction.
        destinationCollapsibleUnit.setupTracingEvents("appStandaloneTransferContactsBook");

        // Hands the three units to the base form in source, destination, amount order.
        super.onCreate(savedInstanceState, sourceCollapsibleUnit,
                destinationCollapsibleUnit, amountCollapsibleUnit
        );


    }

    @Override
    public void onResume() {
        super.onResume();
        final Session session = getSession();
        // Builds the screen path sent with the session to the tracing tool on every resume, not
        // only the first.
        final ArrayList<String> path = new ArrayList<String>();
        path.add("inicio");
        path.add("login");
        path.add("cuentas");
        path.add("operaciones");
        path.add("transferencia a terceros en Divisas");
        ToolsTracing.sendDate(path, session);
        // Consumes a pending collapse request, for example after returning from the confirmation
        // fragment when the account check had succeeded.
        if (closeCollapse){

            sourceCollapsibleUnit.close();
            destinationCollapsibleUnit.close();
            amountCollapsibleUnit.close();

            closeCollapse = false;
        }
    }

    @Override
    public void onFormViewCreated() {

        // Stays null when there is no process, so the source unit is then bound with a null
        // account list.
        List<BankAccount> sourceAccounts = null;
        final TransferThirdPartyAccountsDivisasProcess process = this.getProcess();

        if (process != null) {
            sourceAccounts = process.getSourceAccounts();
            // Marks the process for retrieval before the units are bound.
            process.setRetrieve(true);
        }

        if (sourceCollapsibleUnit != null) {
            sourceCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, this.getString(R.string.origin_title), sourceAccounts);

        }
        if (amountCollapsibleUnit != null) {
            amountCollapsibleUnit.onFormViewCreated(AMOUNT_UNIT_TAG, this.getString(R.string.amount_title));
        }

        if (destinationCollapsibleUnit != null) {
            // Unlike the other two units, the destination unit takes two extra integer arguments
            // here.
            destinationCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG, this.getString(R.string.destination_title),70, 24);
        }


        // acceptButton comes from the base class; its clicks are handled in onClick below.
        if (acceptButton != null) {
            acceptButton.setOnClickListener(this);
        }

    }


    @Override
    public void onFormInitialization() {
        // Initialization and restoration share the same fill routine, so a restored form shows
        // exactly what the process holds.
        initializeFormWithProcessData();
    }


    @Override
    protected void onFormRestoration() {

        initializeFormWithProcessData();

    }



    /**
     * Copies stored process values into the units. Empty strings are skipped, so those units keep
     * their defaults. The source account is not stored as an object: its identifier is resolved
     * through the session's bank account list, and nothing is set when that list is null. The
     * amount hint is computed last, after the source product is known, because the limits depend
     * on it.
     */
    private void initializeFormWithProcessData() {
        final Session session = this.getSession();
        final TransferThirdPartyAccountsDivisasProcess process = this.getProcess();

        if ((process != null) && (session != null)) {
            final String sourceProductId = process.getSourceAccountId();
            final String destinationAccountNumber = process.getDestinationAccountIban();
            final String destinationAccountName = process.getSelectedBeneficiary();
            final String destinationAccountEmail = process.getDestinationAccountEmail();
            final Double amount = process.getAmount();
            if (!TextUtils.isEmpty(sourceProductId)) {
                final BankAccountList bankAccountList = session.getBankAccountList();
                if (bankAccountList != null) {
                    final BankAccount account = bankAccountList.getAccountFromAccountIdentifier(sourceProductId);
                    if (sourceCollapsibleUnit != null) {
                        sourceCollapsibleUnit.setProduct(account);
                    }
                }
            }
            if (!TextUtils.isEmpty(destinationAccountNumber) && (destinationCollapsibleUnit != null)) {
                destinationCollapsibleUnit.setAccountNumber(destinationAccountNumber);
            }
            if (!TextUtils.isEmpty(destinationAccountName) && (destinationCollapsibleUnit != null)) {
                destinationCollapsibleUnit.setBeneficiary(destinationAccountName);
            }
            if (!TextUtils.isEmpty(destinationAccountEmail) && (destinationCollapsibleUnit != null)) {
                destinationCollapsibleUnit.setBeneficiaryEmail(destinationAccountEmail);
            }
            // The amount is set even when null; only a non-null amount requests that the units
            // collapse on the next resume or amount opening.
            if (amountCollapsibleUnit != null) {
                amountCollapsibleUnit.setAmount(amount);
                if (amount != null) {
                    closeCollapse = true;
                }

            }

        }

        manualFrequent = false;
        final String hint = this.calculateHint();
        amountCollapsibleUnit.setHint(hint);

    }



    @Override
    public void onCollapsibleUnitUserInteraction(BaseCollapsibleUnit collapsibleUnit) {
        // Only a source change recomputes the hint, because the minimum and maximum are looked up
        // by the selected source product's id.
        if (collapsibleUnit == sourceCollapsibleUnit) {
            final String hint = this.calculateHint();
            amountCollapsibleUnit.setHint(hint);
        }
    }


    @Override
    public void onOpening(BaseCollapsibleUnit collapsibleUnit)
    {
        // When a collapse is pending and the amount unit is the one opening, all three units are
        // closed instead and the request is cleared; openings of other units leave the flag set.
        if (closeCollapse ) {
            if (collapsibleUnit == amountCollapsibleUnit) {
                sourceCollapsibleUnit.close();
                destinationCollapsibleUnit.close();
                amountCollapsibleUnit.close();
                closeCollapse = false;
            }
        }
    }


    @Override
    public void onOperationSetupCompleted() {
        // Recomputes the hint once setup finishes, since the process limits may only be known at
        // this point.
        String hint = this.calculateHint();
        amountCollapsibleUnit.setHint(hint);

        final TransferThirdPartyAccountsDivisasProcess process = this.getProcess();
        if (process != null) {
            // The flag is set to true by onEditButtonClickedD before launching the edit screen;
            // here it is only cleared, with no navigation of its own.
            if (process.navigateToNextFragment()) {
                process.navigateToNextFragment(false);

            }
        }
    }



    /**
     * Returns true only for ValidationResult.OK. Any other result shows its message through
     * showError, and a missing process yields false with no message at all.
     */
    private boolean validateFields() {
        boolean result = false;
        final TransferThirdPartyAccountsDivisasProcess process = this.getProcess();

        if (process != null) {
            // The process validates its own fields, so the unit values must be copied in before
            // validate() runs.
            this.setProcessData(process);

            final TransferThirdPartyAccountsDivisasProcess.ValidationResult validationResult =
                    process.validate();

            if (validationResult == TransferThirdPartyAccountsDivisasProcess.ValidationResult.OK) {

                result = true;
            } else {
                this.showError(validationResult);
            }
        }

        return result;
    }



    /**
     * Does nothing unless the process and all three units are non-null. Otherwise it reads every
     * unit and writes all ten process fields together, including nulls for empty selections.
     */
    private void setProcessData(TransferThirdPartyAccountsDivisasProcess process) {
        if ((process != null) && (sourceCollapsibleUnit != null) && (destinationCollapsibleUnit != null) &&
                (amountCollapsibleUnit != null)) {
            final BankAccount sourceAccount = sourceCollapsibleUnit.getProduct();
            final String iban = destinationCollapsibleUnit.getIbanAccountNumber();
            final String beneficiary = destinationCollapsibleUnit.getBeneficiary();
            final String beneficiary_email = destinationCollapsibleUnit.getBeneficiaryEmail();
            final Double amount = amountCollapsibleUnit.getAmount();

            String sourceProductId = null;
            if (sourceAccount != null) {
                sourceProductId = sourceAccount.getProductId();
            }

            // Called even when no source account is selected, so getFriendlyName receives null in
            // that case.
            final String sourceTitle = BankAccountUtils.getFriendlyName(sourceAccount);
            final String alias = destinationCollapsibleUnit.getAlias();

            BankAccountList bankAccountList = null;
            boolean isContactFromContactList = false;
            final Session session = this.getSession();
            if (session != null) {
                // The static transfer currency chooses the contact list: the string "CCE-USD"
                // selects the USD list, and any other value, including null, selects the EUR list.
                String transferCurrency = BaseTransferOperationProcess.getCurrency();
                ContactList destinationAccounts;
                 if ("CCE-USD".equals(transferCurrency))
                     destinationAccounts = session.getAccountsContactsListUSD();
                 else
                     destinationAccounts = session.getAccountsContactsListEUR();
                // A missing contact list counts as not coming from the contact list, so the flag
                // is false.
                isContactFromContactList = (destinationAccounts == null) ? false : destinationAccounts
                        .isContactFromContactList(beneficiary, iban);
                bankAccountList = session.getBankAccountList();

            }

            List<BankAccount> sourceAccounts = null;
            sourceAccounts = process.getSourceAccounts();
            BankAccount sessionSourceAccount = null;
            // With no bank account list, sessionSourceAccount stays null and can match only a null
            // entry in the loop below.
            if (bankAccountList != null)
                sessionSourceAccount = bankAccountList.getAccountFromAccountIdentifier(sourceProductId);

            // Position of the selected source account inside the process' source accounts
            int i;
            // Compares references, not values, so a match needs the very object the session holds.
            // Example: with three source accounts and the session account stored at index 1, the
            // loop stops at i = 1; with no match it ends at i = 3, the list size.
            for (i = 0; (sourceAccounts != null) && (i < sourceAccounts.size()) && (sessionSourceAccount != sourceAccounts.get(i)); i++);


            // Example: i = 3 with size 3 gives null here, so the process currency becomes null.
            final BankAccount currencyAccount = ((sourceAccounts != null) && (i < sourceAccounts.size())) ? sourceAccounts.get(i) : null;
            String currency = (currencyAccount != null) ? currencyAccount.getSubfamilyTypeCode() : null;


            // The currency stored on the process is the matched account's subfamily type code, not
            // the static transfer currency used above.
            process.setCurrency(currency);
            process.setAlias(alias);
            process.setSourceAccountId(sourceProductId);
            process.setDestinationAccountIban(iban);
            process.setSelectedBeneficiary(beneficiary);
            process.setDestinationAccountEmail(beneficiary_email);
            process.setAmount(amount);
            process.setOriginTitle(sourceTitle);
            // The destination title starts as the typed beneficiary name; a successful account
            // check later replaces it with the holder name from the response.
            process.setDestinationTitle(beneficiary);
            process.setIsContactFromContactList(isContactFromContactList);
        }
    }



    /**
     * Maps each validation result to a message and marks the offending unit; the default case
     * shows nothing, so an unlisted result fails validation silently.
     */
    private void showError(final TransferThirdPartyAccountsDivisasProcess.ValidationResult validationResult) {
        switch (validationResult) {
            case MISSING_SOURCE_ACCOUNT: {
                this.showErrorMessage(null, this.getString(R.string.msg002));
                sourceCollapsibleUnit.showEmptyProductError();
                break;
            }
            case EMPTY_DESTINATION_ACCOUNT: {
                this.showErrorMessage(null, this.getString(R.string.empty_destination_account_number));
                destinationCollapsibleUnit.showAccountNumberError();
                break;
            }
            case INVALID_ACCOUNT_NUMBER_LENGTH: {
                this.showErrorMessage(null, this.getString(R.string.invalid_account_number_length));
                destinationCollapsibleUnit.showAccountNumberError();
                break;
            }
            case ACCOUNT_ERROR:{
                this.showErrorMessage(null, this.getString(R.string.account_invalid));
                destinationCollapsibleUnit.showAccountNumberError();
                break;
            }
            case INVALID_BENEFICIARY_EMAIL: {

                this.showErrorMessage(null, this.getString(R.string.no_valid_beneficiary_email));
                destinationCollapsibleUnit.showBeneficiaryEmailError();
                break;
            }
            case EMPTY_AMOUNT: {
                this.showErrorMessage(null, this.getString(R.string.empty_amount));
                amountCollapsibleUnit.showAmountError();
                break;
            }
            case SMALLER_AMOUNT: {
                // The minimum in this message is the per-product limit from getMinimumAmount(), or
                // 1.00 when the product has none.
                final Double amount = this.getMinimumAmount() != null ? this.getMinimumAmount() : Double.valueOf(1.0);
                final String message02 =
                        Tools.getSmallerAmountErrorMessageForProducts(this.getSession(), amount);
                this.showErrorMessage(null, message02);
                amountCollapsibleUnit.showAmountError();
                break;
            }
            case GREATER_AMOUNT: {
                // The maximum can be null when no source product is selected, and is passed on as
                // such.
                final Double amount01 = this.getMaximumAmount();
                final String message01 =
                        Tools.getGreaterAmountErrorMessageForProducts(this.getSession(), amount01);
                this.showErrorMessage(null, message01);
                amountCollapsibleUnit.showAmountError();
                break;
            }
            // Unlike the two range cases above, this message is a fixed string and does not depend
            // on any product limit.
            case NOT_AVAILABLE_AMOUNT: {
                this.showErrorMessage(null, getString(R.string.transfer_min_amount));
                amountCollapsibleUnit.showAmountError();
                break;
            }
            // Same source and destination accounts are reported on the destination unit.
            case EQUALS_ACCOUNT: {
                this.showErrorMessage(null, this.getString(R.string.equals_account));
                destinationCollapsibleUnit.showAccountNumberError();
                break;
            }
            default: {

                break;
            }
        }
    }



    /**
     * Either limit may be null when no source product is selected; Tools.getAmountHint receives
     * them as they are.
     */
    private String calculateHint() {
        String result = null;

        final Double minimumAmount = this.getMinimumAmount();
        final Double maximumAmount = this.getMaximumAmount();

        result =
                Tools.getAmountHint(this.getActivity(), minimumAmount, maximumAmount);

        return result;
    }



    /**
     * Returns null unless both a process and a selected source product exist; the limit is then
     * looked up on the process by that product's id.
     */
    @CheckForNull
    public Double getMinimumAmount() {
        Double result = null;
        final TransferThirdPartyAccountsDivisasProcess process = this.getProcess();
        Product product = null;
        if (sourceCollapsibleUnit != null) {
            product = sourceCollapsibleUnit.getProduct();
        }
        if ((process != null) && (product != null)) {
            final String productId = product.getProductId();
            result = process.getMinimumAmount(productId);
        }

        return result;
    }



    /**
     * Mirrors getMinimumAmount, returning the per-product maximum or null.
     */
    @CheckForNull
    public Double getMaximumAmount() {
        Double result = null;
        final TransferThirdPartyAccountsDivisasProcess process = this.getProcess();
        Product product = null;
        if (sourceCollapsibleUnit != null) {
            product = sourceCollapsibleUnit.getProduct();
        }
        if ((process != null) && (product != null)) {
            final String productId = product.getProductId();
            result = process.getMaximumAmount(productId);
        }

        return result;
    }



    /**
     * The account check starts only when every field passes validation.
     */
    private void doInvokeOperationSimulation() {
        if (this.validateFields()) {

            this.continueOperation();

        }
    }

    /**
     * Dispatches on the id of the operation whose response arrived, after the base class has
     * handled it first. Each branch confirms the parser type before casting, and an error code of
     * "0" is treated as success throughout.
     */
    @Override
    protected void onNotificationPosted(String notification, Object data) {
        super.onNotificationPosted(notification, data);

        if (RetrieveContactsXmlOperation.OPERATION_ID.equals(notification)) {
            final DocumentParser documentParser = DocumentParserResponse.getDocumentParser(data);

            if (documentParser instanceof RetrieveContactsXmlOperation) {
                final RetrieveContactsXmlOperation retrieveContactsOperation = (RetrieveContactsXmlOperation) documentParser;

                // When the list must be shown, success opens a fresh dialog; otherwise the dialog
                // already on screen is refreshed in place, or shows the error itself.
                if (retrieveContactsOperation.isNeedShowList()) {
                    if (retrieveContactsOperation.getErrorCode().equals("0")) {
                        showContactListDialogFragment();
                    } else {
                        this.showErrorMessage("", retrieveContactsOperation.getErrorCodeMessage());
                    }
                } else {
                    contactListDialogFragment.hideProgressIndicator();
                    if (retrieveContactsOperation.getErrorCode().equals("0")) {
                        contactListDialogFragment.reconstructAdapter();
                    } else {
                        contactListDialogFragment.showErrorMessage("", retrieveContactsOperation.getErrorCodeMessage());
                    }
                }
            }

        } else if (managementThirdTransferFrequentXmlOperation.OPERATION_ID.equals(notification)) {
            // Handles the result of deleting a frequent contact, started from
            // onDeleteButtonClickedD.
            contactListDialogFragment.hideProgressIndicator();
            final DocumentParser documentParser = DocumentParserResponse.getDocumentParser(data);

            if (documentParser instanceof managementThirdTransferFrequentXmlOperation) {
                final managementThirdTransferFrequentXmlOperation managementThirdTransferXmlOperation = (managementThirdTransferFrequentXmlOperation) documentParser;

                // Clears the finished operation from the base class before the result is acted on.
                this.resetCurrentOperation(managementThirdTransferXmlOperation);

                if (managementThirdTransferXmlOperation.getErrorCode().equals("0")) {

                    if (contactListDialogFragment != null) {
                        contactListDialogFragment.showSuccessMessage("",
                                this.getString(R.string.delete_frequent_sucess)
                        );
                    }

                    // After a successful deletion the contacts are retrieved again so the open
                    // dialog can rebuild its list.
                    doInvokeRetrieveAccountsContacts();

                } else {
                    contactListDialogFragment.showErrorMessage("", managementThirdTransferXmlOperation.getErrorCodeMessage());
                }
            }
        } else
        if (CheckAccountForTransferXMLOperation.OPERATION_ID.equals(notification)) {
            // Answers accountConsultation; the progress indicator it showed is hidden before the
            // result is checked.
            this.hideProgressIndicator();
            final DocumentParser documentParser = DocumentParserResponse.getDocumentParser(data);
            if (documentParser instanceof CheckAccountForTransferXMLOperation) {
                final CheckAccountForTransferXMLOperation response = (CheckAccountForTransferXMLOperation) documentParser;
                if (response.getErrorCode().equals("0")) {

                    final TransferThirdPartyAccountsDivisasProcess process = this.getProcess();

                    if (process != null) {
                        // On success the commission is fixed at 0.0 in the main currency, and
                        // collapse is requested for when the user comes back to this form.
                        process.setComission(0.0);
                        process.setComissionCurrency(Tools.getMainCurrencySymbol());
                        closeCollapse = true;
                        final CodeTransfer accountHolder = response.getAccountHolder();

                        if (accountHolder != null) {
                            // The holder name from the response overrides the beneficiary title
                            // set in setProcessData, when the response carries a holder.
                            process.setDestinationTitle(accountHolder.getNombreBeneficiarioBeneficiario());
                        }
                        // The confirmation fragment finds the same process again through its id.
                        this.navigateToFragment(TransferThirdPartyAccountsConfirmationDivisasFragment.newInstance(process.getId()));
                    }

                } else {
                    this.showErrorMessage("", response.getErrorCodeMessage());
                }
            }
        }
    }


    private void continueOperation() {
        // Hides the keyboard before the blocking progress indicator appears.
        this.closeKeyboard();

        this.accountConsultation();

    }

    /**
     * Checks the typed destination account with the server; nothing happens without a ToolBox. The
     * result arrives in onNotificationPosted, which hides the progress indicator shown here.
     */
    public void accountConsultation() {

        final ToolBox toolBox = this.getToolBox();

        if (toolBox != null) {

            final CheckAccountForTransferXMLOperation operation =
                    new CheckAccountForTransferXMLOperation(toolBox,
                            destinationCollapsibleUnit.getIbanAccountNumber());

            this.invokeOperation(operation);

            this.showProgressIndicator();
        }
    }


    @Override
    public void onClick(final View view) {
        if (view == acceptButton) {
            // Reports step 1 of the operation to tracing before validating, so the step is
            // reported even when validation fails.
            ToolsTracing.sendOperationStepAction(1,"paso1:datos cuentas","operaciones;operaciones:transferencia+a cuentas de otros clientes bbva");

            doInvokeOperationSimulation();

        }
    }


    @Override
    public void onClosing() {

        // Records that the user left the transfer data entry.
        this.traceUserInteraction("appStandaloneAbortTransferData");

    }

    /**
     * When contacts still need retrieving, the request is sent with true and the dialog opens
     * later from onNotificationPosted; otherwise it opens at once.
     */
    @Override
    public void onContactListButtonClicked() {

        final TransferThirdPartyAccountsDivisasProcess process = this.getProcess();

        if (process != null) {
            if (process.requiresAccountsContactsRetrieval()) {
                this.showProgressIndicator();
                process.invokeRetrieveAccountsContactsOperation(true);
            } else {
                this.showContactListDialogFragment();
            }
        }
    }

    /**
     * Refreshes the contacts for a dialog already on screen, passing false so the response updates
     * it rather than opening a new one; the progress indicator shown is the dialog's own.
     */
    public void doInvokeRetrieveAccountsContacts() {
        contactListDialogFragment.showProgressIndicator();
        final TransferThirdPartyAccountsDivisasProcess process = this.getProcess();
        process.invokeRetrieveAccountsContactsOperation(false);
    }

    /**
     * Creates a new dialog each time it is shown. The destination unit is both its selection
     * listener and its action listener, so a chosen contact fills the destination fields.
     */
    private void showContactListDialogFragment() {
        final FragmentManager fragmentManager = getFragmentManager();
        final TransferThirdPartyAccountsDivisasProcess process = this.getProcess();

        if (fragmentManager != null) {
            contactListDialogFragment = ContactListDialogFragment.newInstance(true, false);
            contactListDialogFragment.setContactSelectedListener(destinationCollapsibleUnit);
            contactListDialogFragment.setContactActionListener(destinationCollapsibleUnit);
            contactListDialogFragment.setProcess(process);
            contactListDialogFragment.show(fragmentManager, ContactListDialogFragment.TAG);
        }

    }

    /**
     * Sends the contact's id, alias, email and name together with the current transfer currency
     * and the literal "3" to the frequent-contact operation; the outcome is handled in
     * onNotificationPosted.
     */
    public void onDeleteButtonClickedD(Contact id) {

        managementThirdTransferFrequentXmlOperation managementThirdTransferFrequentXmlOperation = new managementThirdTransferFrequentXmlOperation(this.getToolBox(),
                id.getId(), id.getAlias(), id.getEmail(), id.getName(), BaseTransferOperationProcess.getCurrency(), "3");

        this.invokeOperation(managementThirdTransferFrequentXmlOperation);

        this.showProgressIndicator();
    }

    /**
     * Builds an update process for the chosen contact and passes its id to OperationActivity in a
     * bundle, together with the edit operation type ordinal, using request code 1780. The parent
     * process flag set here is cleared later in onOperationSetupCompleted.
     */
    public void onEditButtonClickedD(Contact id){
        final TransferThirdPartyAccountsDivisasProcess parentProcess = this.getProcess();
        final Bundle params = new Bundle();
        final UpdateFrequentThirdTransferDivisasProcess updateFrequentThirdTransferProcess =
                UpdateFrequentThirdTransferDivisasProcess.newInstance(this.getBaseActivity(), id);

        parentProcess.navigateToNextFragment(true);
        UpdateFrequentThirdTransferDivisasFormFragment.loadBundleFromArguments(params, updateFrequentThirdTransferProcess.getId());

        final Intent iOp = new Intent(this.getBaseActivity(), OperationActivity.class);
        iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAMS_FRAGMENT", params);
        iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAM_OPERATION_TYPE",
                OperationActivity.OperationType.EDIT_FREQUENT_TRANSFER_THIRD_DIVISAS.ordinal());

        this.startActivityForResult(iOp, 1780);
    }

    /**
     * Reopens the contact list dialog only when the returned result code equals 1780; any other
     * result leaves it closed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1780) {
            this.showContactListDialogFragment();
        }
    }

}

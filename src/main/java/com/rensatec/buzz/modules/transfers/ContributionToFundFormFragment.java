/*
 * Collects the source account, destination fund and amount for a fund contribution, then starts
 * the contribution simulation. Three collapsible units are created in onCreate and handed to the
 * base class, then filled in onFormViewCreated with the process's source accounts and destination
 * funds. The amount hint is built from the process minimum. Pressing accept copies the unit values
 * into the process, validates them, shows progress and invokes the simulation. When the simulation
 * notification arrives, its result is stored on the process and the confirmation fragment opens.
 * The contact-list button either retrieves contacts first and opens the dialog from the
 * notification, or opens the dialog directly, with the source unit receiving the chosen contact.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.units.AccountOtherAccountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.AmountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.FundCollapsibleUnit;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Fund;
import com.rensatec.buzz.model.FundList;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.FundUtils;
import com.rensatec.buzz.modules.dashboard.operations.RetrieveContactsJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateFundContributionSimulationJsonOperation;
import com.rensatec.buzz.modules.transfers.processes.ContributionToFundProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.List;

public class ContributionToFundFormFragment extends BaseOperationFormFragment<ContributionToFundProcess>
    implements View.OnClickListener, ContactListDialogFragment.ContactListButtonClicked {

    /**
     * Returned by getFragmentTag and used as the prefix of the three unit tags below.
     */
    public static final String TAG = "com.rensatec.buzz.modules.transfers.ContributionToFundFormFragment";

    /**
     * Passed to the source unit in onFormViewCreated; each unit gets its own suffix so the tags
     * stay distinct.
     */
    public static final String SOURCE_UNIT_TAG = TAG + ".Source";

    public static final String DESTINATION_UNIT_TAG = TAG + ".Destination";

    public static final String AMOUNT_UNIT_TAG = TAG + ".Amount";

    /**
     * onFormViewCreated attaches this fragment as the button's click listener only when the field
     * is non-null.
     */
    @Restore
    @ViewById(R.id.acceptButton)
    private CustomButton acceptButton;

    /**
     * Holds either one of the user's own accounts or a typed account number;
     * isAccountGroupSelected decides which of the two setProcessData reads. It also receives
     * contacts chosen in the contact-list dialog.
     */
    private AccountOtherAccountCollapsibleUnit sourceCollapsibleUnit;

    private FundCollapsibleUnit destinationCollapsibleUnit;

    private AmountCollapsibleUnit amountCollapsibleUnit;

    @Override
    protected int onCreateViewId() {

        return R.layout.fragment_form_contribution_to_fund;
    }

    @Override
    public boolean hasRightOptionsItems() {

        return true;
    }

    @Override
    public String getTitle(Resources resources) {

        return resources.getString(R.string.contribute_to_funds);
    }

    @Override
    public String getFragmentTag() {

        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The units must exist before super.onCreate, because they are passed to it as arguments.
        sourceCollapsibleUnit = new AccountOtherAccountCollapsibleUnit(
            R.id.sourceCollapsibleComponent, this, this);
        destinationCollapsibleUnit = new FundCollapsibleUnit(R.id.destinationCollapsibleComponent,
            this, true);
        amountCollapsibleUnit = new AmountCollapsibleUnit(R.id.amountCollapsibleComponent, this);

        // Sets the tracing event name for the source unit's contact-book interaction.
        sourceCollapsibleUnit.setupTracingEvents("appStandaloneContributeFundsContactBook");
        super.onCreate(savedInstanceState, sourceCollapsibleUnit, destinationCollapsibleUnit,
            amountCollapsibleUnit);
    }

    @Override
    public void onFormViewCreated() {

        // Both lists stay null when there is no process, and the units then receive null.
        List<BankAccount> sourceAccounts = null;
        List<Fund> destinationFunds = null;
        ContributionToFundProcess process = getProcess();
        if (process != null) {
            Session session = getSession();
            sourceAccounts = process.getSourceAccountsForFundContribution(session);
            destinationFunds = process.getDestinationFunds(session);
        }

        if (sourceCollapsibleUnit != null) {
            sourceCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, getString(R.string.origin),
                sourceAccounts);
        }
        if (destinationCollapsibleUnit != null) {
            destinationCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG,
                getString(R.string.destination), destinationFunds);
        }
        if (amountCollapsibleUnit != null) {
            amountCollapsibleUnit.onFormViewCreated(AMOUNT_UNIT_TAG, getString(R.string.amount));
        }
        if (acceptButton != null) {
            acceptButton.setOnClickListener(this);
        }
    }

    @Override
    public void onFormInitialization() {

        // Preselects the destination when the process already holds a fund id; the lookup result
        // is passed to the unit as is, even if no fund matches.
        Session session = getSession();
        ContributionToFundProcess process = getProcess();
        if ((process != null) && (session != null)) {
            String destinationFundId = process.getDstProductId();
            if (!TextUtils.isEmpty(destinationFundId)) {
                FundList fundList = session.getFundList();
                if (fundList != null) {
                    Fund fund = fundList.getFundFromFundIdentifier(destinationFundId);
                    if (destinationCollapsibleUnit != null) {
                        destinationCollapsibleUnit.setProduct(fund);
                    }
                }
            }
        }
        // The hint is rebuilt both on initialization and in onFormRestoration, so it is present
        // after a restore as well.
        String hint = calculateHint();
        amountCollapsibleUnit.setHint(hint);
    }

    @Override
    protected void onFormRestoration() {

        String hint = calculateHint();
        amountCollapsibleUnit.setHint(hint);
    }
    
    /**
     * Uses the process minimum and always passes a null maximum, so the hint expresses only a
     * lower bound. Returns null when there is no process.
     */
    private String calculateHint() {
        String hint = null;
        ContributionToFundProcess process = getProcess();
        if (process != null) {
            /* Hint */
            Double minimumAmount = process.getMinimumAmount();
            Double maximumAmount = null;
            hint = Tools.getAmountHint(getActivity(), minimumAmount, maximumAmount);
        }
        return hint;
    }

    @Override
    public void onClick(View v) {

        // Only the accept button triggers the simulation. validateFields also writes the form into
        // the process, so the process is updated even when validation fails.
        if ((v == acceptButton) && validateFields()) {
            doInvokeOperationSimulation();
        }
    }

    private void doInvokeOperationSimulation() {

        ContributionToFundProcess process = getProcess();
        if (process != null) {
            // The indicator is hidden in onNotificationPosted when any notification arrives.
            showProgressIndicator();
            process.invokeOperationSimulation();
        }
    }

    /**
     * Copies the form into the process, then validates it against the session. Returns true only
     * for ValidationResult.OK, shows the matching error otherwise, and returns false when there is
     * no process.
     */
    private boolean validateFields() {

        boolean validated = false;

        ContributionToFundProcess process = getProcess();
        if (process != null) {
            setProcessData(process);
            ContributionToFundProcess.ValidationResult result = process.validate(getSession());
            if (result == ContributionToFundProcess.ValidationResult.OK) {
                validated = true;
            } else {
                showError(result);
            }
        }

        return validated;
    }

    private void setProcessData(ContributionToFundProcess process) {

        Session session = getSession();
        if ((session != null) && (process != null) && (sourceCollapsibleUnit != null)
            && (destinationCollapsibleUnit != null) && (amountCollapsibleUnit != null)) {
            boolean isSourceOwnAccount = sourceCollapsibleUnit.isAccountGroupSelected();
            Fund destinationFund = destinationCollapsibleUnit.getProduct();
            String destinationProductId = (destinationFund != null) ? destinationFund.getProductId()
                : null;
            Double amount = amountCollapsibleUnit.getAmount();

            String sourceAccountIdentifier = null;
            String sourceIbanNumber = null;
            String originTitle = null;
            String destinationTitle = FundUtils.getFriendlyName(destinationFund);

            if (isSourceOwnAccount) {
                BankAccount sourceBankAccount = sourceCollapsibleUnit.getAccount();
                sourceAccountIdentifier = (sourceBankAccount != null) ? sourceBankAccount.getProductId()
                    : null;
                originTitle = BankAccountUtils.getFriendlyName(sourceBankAccount);
            } else {
                sourceAccountIdentifier = sourceCollapsibleUnit.getOtherAccountNumber();
                sourceIbanNumber = sourceAccountIdentifier;
                originTitle = sourceCollapsibleUnit.getOtherAccountAlias();
                if (TextUtils.isEmpty(originTitle)) {
                    originTitle = sourceCollapsibleUnit.getOtherAccountBeneficiary();
                }
                if (TextUtils.isEmpty(originTitle)) {
                    originTitle = Tools.obfuscateAccountNumber(sourceAccountIdentifier);
                }
            }

            // Every setter runs on each validation, so older values are overwritten; for example,
            // switching back to an own account resets the IBAN to null.
            process.setOwnAccount(isSourceOwnAccount);
            process.setSrcAccountId(sourceAccountIdentifier);
            process.setDstProductId(destinationProductId);
            process.setAmount(amount);
            process.setSourceIbanNumber(sourceIbanNumber);
            process.setOriginTitle(originTitle);
            process.setDestinationTitle(destinationTitle);
        }
    }

    /**
     * Shows a message for each validation failure and highlights the related unit. OK and unlisted
     * results reach default and do nothing.
     */
    private void showError(ContributionToFundProcess.ValidationResult result) {

        switch (result) {
        case MISSING_SOURCE_ACCOUNT:
            showErrorMessage(null, getString(R.string.msg002));
            sourceCollapsibleUnit.showEmptyAccountError();
            break;
        case MISSING_SOURCE_OTHER_ACCOUNT:
            showErrorMessage(null, getString(R.string.missing_origin_account_number));
            sourceCollapsibleUnit.showOtherAccountError();
            break;
        case MISSING_DESTINATION_FUND:
            showErrorMessage(null, getString(R.string.msg014));
            destinationCollapsibleUnit.showEmptyProductError();
            break;
        case INVALID_AMOUNT:
            showErrorMessage(null, getString(R.string.ct002));
            amountCollapsibleUnit.showAmountError();
            break;
        // The message is built from the process minimum, so it matches the hint. Nothing is shown
        // if the process is gone.
        case SMALLER_AMOUNT: {
            ContributionToFundProcess process = getProcess();
            if (process != null) {
                Double amount = process.getMinimumAmount();
                String smallerAmountErrorMessage = Tools.getSmallerAmountErrorMessageForProducts(getSession(), amount);
                showErrorMessage(null, smallerAmountErrorMessage);
                amountCollapsibleUnit.showAmountError();
            }
            break;
        }
        default:
            break;
        }
    }

    /**
     * Called only from the simulation success path; it closes the keyboard, then opens the
     * confirmation for the same process id.
     */
    private void continueOperation() {

        closeKeyboard();

        ContributionToFundProcess process = getProcess();
        if (process != null) {
            navigateToFragment(ContributionToFundConfirmationFragment.newInstance(process.getId()));
        }
    }

    @Override
    public void onClosing() {

        // Sends the abort tracing event when the form is closed.
        traceUserInteraction("appStandaloneAbortContributeFundsData");
    }

    @Override
    public void onContactListButtonClicked() {

        ContributionToFundProcess process = getProcess();
        if (process != null) {
            // When contacts must be fetched first, progress is shown and the dialog opens later
            // from the RetrieveContactsJsonOperation notification; otherwise the dialog opens at
            // once.
            if (process.requiresAccountsContactsRetrieval()) {
                showProgressIndicator();
                process.invokeRetrieveAccountsContactsOperation(true);
            } else {
                showContactListDialogFragment();
            }
        }
    }

    @Override
    protected void onNotificationPosted(String notification, Object info) {

        super.onNotificationPosted(notification, info);

        // Progress is hidden for every notification, including unrelated ones, before the id is
        // checked.
        hideProgressIndicator();

        if (RetrieveContactsJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof RetrieveContactsJsonOperation) {
                final RetrieveContactsJsonOperation response = (RetrieveContactsJsonOperation) document;
                // Opening the dialog is passed as the Runnable that processResponse runs.
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        showContactListDialogFragment();
                    }
                });
            }
        } else if (CreateFundContributionSimulationJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof CreateFundContributionSimulationJsonOperation) {
                final CreateFundContributionSimulationJsonOperation response = (CreateFundContributionSimulationJsonOperation) document;
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {

                        // The simulation result is stored on the process before navigation, so the
                        // confirmation screen reads it through the same process id.
                        ContributionToFundProcess process = getProcess();
                        if (process != null) {
                            process.setOperationResult(response.getResult());
                            continueOperation();
                        }
                    }
                }, false);
            }
        }
    }

    /**
     * Builds a new dialog on each call and makes the source unit its contact listener. Nothing is
     * shown when there is no fragment manager.
     */
    private void showContactListDialogFragment() {

        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            ContactListDialogFragment contactListDialogFragment = ContactListDialogFragment.newInstance(
                true, false);
            contactListDialogFragment.setContactSelectedListener(sourceCollapsibleUnit);
            contactListDialogFragment.show(manager, ContactListDialogFragment.TAG);
        }
    }
}

/*
 * Runs a form that moves money from a bank account to a card. onCreate builds four collapsible
 * units (source account, destination card, amount, observations) and hands them to the base class;
 * once the view exists they are filled from the process's account and card lists. Pressing accept
 * copies the form into the process, validates it and, only on success, requests a simulation. The
 * reply arrives through onNotificationPosted, which stores the result and opens the confirmation
 * screen. The amount hint follows the limits of whichever source account is currently selected.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleSourceUnit;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.AmountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.BaseCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.CardCollapsibleDestinationUnit;
import com.rensatec.buzz.commons.ui.components.units.CardCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.SubjectCollapsibleUnit;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.transfers.operations.RetrieveAccountCardTransferSimulationJsonOperation;
import com.rensatec.buzz.modules.transfers.processes.TransferAccountToCardProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.List;

import javax.annotation.CheckForNull;

public class TransferAccountToCardFormFragment extends BaseTransferOperationFormFragment<TransferAccountToCardProcess> implements View.OnClickListener {

    /**
     * TAG is both the fragment tag and the prefix of the four unit tags, so each unit gets a
     * distinct tag; for example, SOURCE_UNIT_TAG is TAG followed by ".Source".
     */
    public static final String TAG = "com.rensatec.buzz.modules.transfers.TransferAccountToCardFormFragment";

    public static final String SOURCE_UNIT_TAG = TAG + ".Source";
    public static final String DESTINATION_UNIT_TAG = TAG + ".Destination";
    public static final String AMOUNT_UNIT_TAG = TAG + ".Amount";
    public static final String SUBJECT_UNIT_TAG = TAG + ".Subject";
    /**
     * Injected by view id and marked for restoration; onFormViewCreated attaches the click
     * listener only when the injected button is non-null.
     */
    @Restore
    @ViewById(R.id.acceptButton)
    private CustomButton acceptButton;
    /**
     * All four units are created in onCreate before super.onCreate receives them. The hint, error
     * and data-copy code later relies on them having been set.
     */
    private SubjectCollapsibleUnit subjectCollapsibleUnit;
    private AmountCollapsibleUnit amountCollapsibleUnit;
    private AccountCollapsibleUnit sourceCollapsibleUnit;
    private CardCollapsibleUnit destinationCollapsibleUnit;

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_transfer_account_to_card;
    }

    @Override
    public String getTitle(final Resources resources) {
        return resources.getString(R.string.to_transfer_to_card);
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
        // The units are built before super.onCreate so the base class receives them in source,
        // destination, amount, subject order.
        sourceCollapsibleUnit = new AccountCollapsibleSourceUnit(R.id.sourceCollapsibleComponent, this, true);
        destinationCollapsibleUnit = new CardCollapsibleDestinationUnit(R.id.destinationCollapsibleComponent, this, true);
        amountCollapsibleUnit = new AmountCollapsibleUnit(R.id.amountCollapsibleComponent, this);
        subjectCollapsibleUnit = new SubjectCollapsibleUnit(R.id.subjectCollapsibleComponent, this, true);
        super.onCreate(savedInstanceState, sourceCollapsibleUnit, destinationCollapsibleUnit, amountCollapsibleUnit, subjectCollapsibleUnit);
    }

    @Override
    public void onFormViewCreated() {
        // Component initialization
        List<BankAccount> sourceAccounts = null;
        // Both lists stay null when there is no process, and each unit then receives null rather
        // than an empty list.
        List<Card> destinationCards = null;
        final TransferAccountToCardProcess process = getProcess();
        if (process != null) {
            final Session session = getSession();
            sourceAccounts = process.getSourceAccounts(session);
            destinationCards = process.getDestinationCards(session);
        }
        if (sourceCollapsibleUnit != null) {
            sourceCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, getString(R.string.origin), sourceAccounts);
        }
        if (destinationCollapsibleUnit != null) {
            // Each unit gets its tag and a localized title; only the source and destination units
            // also receive the product lists gathered above.
            destinationCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG, getString(R.string.destination), destinationCards);
        }
        if (amountCollapsibleUnit != null) {
            amountCollapsibleUnit.onFormViewCreated(AMOUNT_UNIT_TAG, getString(R.string.amount));
        }
        if (subjectCollapsibleUnit != null) {
            subjectCollapsibleUnit.onFormViewCreated(SUBJECT_UNIT_TAG, getString(R.string.observations));
        }
        if (acceptButton != null) {
            acceptButton.setOnClickListener(this);
        }
    }

    /**
     * When the process already carries a source account id, that account is looked up in the
     * session's account list and preselected. The lookup result is passed to the unit even if no
     * account matched.
     */
    @Override
    public void onFormInitialization() {
        // Session setup
        final Session session = getSession();
        final TransferAccountToCardProcess process = getProcess();
        if (process != null && session != null) {
            // Suggested origin account
            final String sourceProductId = process.getSrcAccountId();
            if (!TextUtils.isEmpty(sourceProductId)) {
                final BankAccountList bankAccountList = session.getBankAccountList();
                if (bankAccountList != null) {
                    final BankAccount bankAccount = bankAccountList.getAccountFromAccountIdentifier(sourceProductId);
                    if (sourceCollapsibleUnit != null) {
                        sourceCollapsibleUnit.setProduct(bankAccount);
                    }
                }
            }
        }
        // The hint is computed after preselection, so its limits come from the preselected
        // account; with no account selected, both limits are null.
        final String hint = calculateHint();
        amountCollapsibleUnit.setHint(hint);
    }

    @Override
    protected void onFormRestoration() {
        final String hint = calculateHint();
        amountCollapsibleUnit.setHint(hint);
    }

    /**
     * Only the source unit affects the hint, because getMinimumAmount and getMaximumAmount read
     * their product from sourceCollapsibleUnit. Changes in the other units leave the hint
     * unchanged.
     */
    @Override
    public void onCollapsibleUnitUserInteraction(final BaseCollapsibleUnit unit) {
        // If the source account changes, we have to calculate the hint again
        if (unit == sourceCollapsibleUnit) {
            final String hint = calculateHint();
            amountCollapsibleUnit.setHint(hint);
        }
    }

    /**
     * Once setup completes, the process may be able to answer limit queries, so the hint is
     * recomputed from the current source account.
     */
    @Override
    public void onOperationSetupCompleted() {
        final String hint = calculateHint();
        amountCollapsibleUnit.setHint(hint);
    }

    /**
     * Copies the form into the process before validating, so validate sees the current values.
     * Returns false when there is no process; on any result other than OK it shows the matching
     * error and returns false.
     */
    private boolean validateFields() {
        boolean validated = false;
        final TransferAccountToCardProcess process = getProcess();
        if (process != null) {
            setProcessData(process);
            final TransferAccountToCardProcess.ValidationResult result = process.validate(getSession());
            if (result == TransferAccountToCardProcess.ValidationResult.OK) {
                validated = true;
            } else {
                showError(result);
            }
        }
        return validated;
    }

    private void setProcessData(final TransferAccountToCardProcess process) {
        // Writes happen only when the process and all four units are present; otherwise the
        // process keeps whatever values it had. An unselected account or card is passed on as a
        // null product id.
        if (process != null && sourceCollapsibleUnit != null && destinationCollapsibleUnit != null
                && amountCollapsibleUnit != null && subjectCollapsibleUnit != null) {
            // Getting and setting operation parameters
            final BankAccount sourceAccount = sourceCollapsibleUnit.getProduct();
            final Card destinationCard = destinationCollapsibleUnit.getProduct();
            final String sourceProductId = sourceAccount != null ? sourceAccount.getProductId() : null;
            final String destinationProductId = destinationCard != null ? destinationCard.getProductId() : null;
            final Double amount = amountCollapsibleUnit.getAmount();
            final String subject = subjectCollapsibleUnit.getSubject();
            final String sourceProductName = BankAccountUtils.getFriendlyName(sourceAccount);
            final String destinationProductName = CardUtils.getFriendlyName(destinationCard);
            process.setSrcAccountId(sourceProductId);
            process.setDstCardId(destinationProductId);
            process.setAmount(amount);
            process.setSubject(subject);
            process.setOriginTitle(sourceProductName);
            process.setDestinationTitle(destinationProductName);
        }
    }

    /**
     * Each case shows a message and highlights the offending unit. The two range cases build their
     * messages from the same per-account limits the hint uses, so the message and the hint quote
     * the same bounds. Any other result shows nothing.
     */
    private void showError(final TransferAccountToCardProcess.ValidationResult result) {
        switch (result) {
            case MISSING_SOURCE_ACCOUNT:
                showErrorMessage(null, getString(R.string.msg002));
                sourceCollapsibleUnit.showEmptyProductError();
                break;
            case MISSING_DESTINATION_CARD:
                showErrorMessage(null, getString(R.string.ct010));
                destinationCollapsibleUnit.showEmptyProductError();
                break;
            case INVALID_AMOUNT:
                showErrorMessage(null, getString(R.string.ct002));
                amountCollapsibleUnit.showAmountError();
                break;
            case SMALLER_AMOUNT: {
                final Double minimumAmount = getMinimumAmount();
                final String minimumMessage = Tools.getSmallerAmountErrorMessageForProducts(getSession(), minimumAmount);
                showErrorMessage(null, minimumMessage);
                amountCollapsibleUnit.showAmountError();
                break;
            }
            case GREATER_AMOUNT: {
                final Double maximumAmount = getMaximumAmount();
                final String maximumMessage = Tools.getGreaterAmountErrorMessageForProducts(getSession(), maximumAmount);
                showErrorMessage(null, maximumMessage);
                amountCollapsibleUnit.showAmountError();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Either bound may be null when no process exists or no source account is selected; both are
     * passed to Tools.getAmountHint unchanged.
     */
    private String calculateHint() {
        final Double minimumAmount = getMinimumAmount();
        final Double maximumAmount = getMaximumAmount();
        return Tools.getAmountHint(getActivity(), minimumAmount, maximumAmount);
    }

    /**
     * Limits depend on the selected source product: its product id is looked up in the process, so
     * switching accounts changes the id passed and therefore the bound. Returns null when there is
     * no process or no selected product.
     */
    @CheckForNull
    public Double getMinimumAmount() {
        Double result = null;
        final TransferAccountToCardProcess process = getProcess();
        final Product product = (sourceCollapsibleUnit != null) ? (Product) sourceCollapsibleUnit.getProduct() : null;
        if (process != null && product != null) {
            final String productId = product.getProductId();
            result = process.getMinimumAmount(productId);
        }
        return result;
    }

    /**
     * Same lookup as getMinimumAmount, but for the upper bound of the selected source product.
     */
    @CheckForNull
    public Double getMaximumAmount() {
        Double result = null;
        final TransferAccountToCardProcess process = getProcess();
        final Product product = (sourceCollapsibleUnit != null) ? (Product) sourceCollapsibleUnit.getProduct() : null;
        if (process != null && product != null) {
            final String productId = product.getProductId();
            result = process.getMaximumAmount(productId);
        }
        return result;
    }

    /**
     * Shows the progress indicator before issuing the request; the reply is handled in
     * onNotificationPosted. Without a process, neither the indicator nor the request happens.
     */
    private void invokeOperationSimulation() {
        final TransferAccountToCardProcess process = getProcess();
        if (process != null) {
            showProgressIndicator();
            process.invokeOperationSimulation();
        }
    }

    @Override
    protected void onNotificationPosted(final String notification, final Object info) {
        // The base class handles every notification first; this override then reacts only to the
        // simulation operation's id.
        super.onNotificationPosted(notification, info);
        if (RetrieveAccountCardTransferSimulationJsonOperation.OPERATION_ID.equals(notification)) {
            final JSONParser document = JSONParserResponse.getJSONParser(info);
            // The parsed document must be a simulation response; any other type is ignored.
            if (document instanceof RetrieveAccountCardTransferSimulationJsonOperation) {
                final RetrieveAccountCardTransferSimulationJsonOperation response = (RetrieveAccountCardTransferSimulationJsonOperation) document;
                // The current operation is reset with the response before processResponse receives
                // a runnable that stores the simulation result in the process and moves on to
                // confirmation.
                resetCurrentOperation(response);
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        final TransferAccountToCardProcess process = getProcess();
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
     * Closes the keyboard before leaving. The confirmation fragment receives only the process id,
     * so it has to find the process by that id.
     */
    private void continueOperation() {
        closeKeyboard();
        final TransferAccountToCardProcess process = getProcess();
        if (process != null) {
            navigateToFragment(TransferConfirmationFragment.newInstance(process.getId()));
        }
    }

    @Override
    public void onClick(final View view) {
        if (view == acceptButton) {
            // The simulation starts only after validation passes, so an invalid form never sends a
            // request.
            if (validateFields()) {
                invokeOperationSimulation();
            }
        }
    }

    @Override
    public void onClosing() {
        // Records that the user abandoned the account-to-card transfer form.
        traceUserInteraction("appStandaloneAbortAccount2CardTransferData");
    }
}

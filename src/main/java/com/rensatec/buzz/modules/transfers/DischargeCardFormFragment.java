/*
 * Drives the form step of a card discharge transfer with three collapsible units: a source card, a
 * destination account and an amount. onCreate creates the units and hands them to the base form.
 * When the view exists, the units are filled from the process's product lists, and on
 * initialisation they are preselected from ids the process already holds. The amount hint is
 * recomputed from the selected card's minimum and maximum on initialisation, on restoration, when
 * setup completes and when the source card changes. Pressing accept copies the unit values into
 * the process, validates them and, on success, starts a simulation; the simulation notification
 * stores its result on the process and opens the confirmation screen.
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
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleDestinationUnit;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.AmountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.BaseCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.CardCollapsibleSourceUnit;
import com.rensatec.buzz.commons.ui.components.units.CardCollapsibleUnit;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.transfers.operations.RetrieveCardDischargeSimulationJsonOperation;
import com.rensatec.buzz.modules.transfers.processes.DischargeCardProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Basic form that extends {@link BaseTransferOperationFormFragment<DischargeCardProcess>} and implements
 * {@link android.view.View.OnClickListener} to give support to the Discharge Card Form operation.
 *
 */
public class DischargeCardFormFragment
        extends BaseTransferOperationFormFragment<DischargeCardProcess>
        implements View.OnClickListener {

    public static final String TAG = "com.rensatec.buzz.modules.transfers.DischargeCardFormFragment";
    /**
     * Unit tags are built from TAG, so the source unit's tag is TAG followed by ".Source"; each
     * tag is passed to its unit's onFormViewCreated.
     */
    public static final String SOURCE_UNIT_TAG = TAG + ".Source";
    public static final String DESTINATION_UNIT_TAG = TAG + ".Destination";
    public static final String AMOUNT_UNIT_TAG = TAG + ".Amount";

    /**
     * Holds the CardCollapsibleSourceUnit created in onCreate; the card selected here is the only
     * input to the minimum and maximum amount lookups.
     */
    private CardCollapsibleUnit sourceCollapsibleUnit;
    private AccountCollapsibleUnit destinationCollapsibleUnit;
    /**
     * Bound from the layout by id; its click listener is attached in onFormViewCreated.
     */
    @Restore
    @ViewById(R.id.acceptButton)
    private CustomButton acceptButton;
    private AmountCollapsibleUnit amountCollapsibleUnit;

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_discharge_card;
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public String getTitle(final Resources resources) {
        return resources.getString(R.string.discharge_card);
    }

    @Override
    public String getFragmentTag() {
        return DischargeCardFormFragment.TAG;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The units must exist before super.onCreate runs because they are passed to it; their ids
        // refer to components inside the layout returned by onCreateViewId.
        sourceCollapsibleUnit = new CardCollapsibleSourceUnit(R.id.sourceCollapsibleComponent, this);
        destinationCollapsibleUnit = new AccountCollapsibleDestinationUnit(R.id.destinationCollapsibleComponent, this);
        amountCollapsibleUnit = new AmountCollapsibleUnit(R.id.amountCollapsibleComponent, this);
        super.onCreate(savedInstanceState, sourceCollapsibleUnit, destinationCollapsibleUnit, amountCollapsibleUnit);
    }

    @Override
    public void onFormViewCreated() {
        // Both lists stay null when there is no process, and the units are then initialised with
        // null product lists.
        List<Card> sourceCards = null;
        List<BankAccount> destinationAccounts = null;
        DischargeCardProcess process = getProcess();
        if (process != null) {
            Session session = getSession();
            sourceCards = process.getSourceCards(session);
            destinationAccounts = process.getDestinationAccounts(session);
        }
        if (sourceCollapsibleUnit != null) {
            sourceCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, getString(R.string.origin),
                    sourceCards);
        }
        if (destinationCollapsibleUnit != null) {
            destinationCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG,
                    getString(R.string.destination), destinationAccounts);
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
        Session session = getSession();
        DischargeCardProcess process = getProcess();
        // Preselects products only when the process already carries their ids; an empty or null id
        // leaves that unit as it is, and whatever the session lookup returns is set on the unit.
        if (process != null && session != null) {
            String sourceProductId = process.getSrcCardId();
            String destinationProductId = process.getDstAccountId();
            if (!TextUtils.isEmpty(sourceProductId)) {
                CardList cardList = session.getCardList();
                if (cardList != null) {
                    Card card = cardList.getCardFromCardIdentifier(sourceProductId);
                    if (sourceCollapsibleUnit != null) {
                        sourceCollapsibleUnit.setProduct(card);
                    }
                }
            }
            if (!TextUtils.isEmpty(destinationProductId)) {
                BankAccountList bankAccountList = session.getBankAccountList();
                if (bankAccountList != null) {
                    BankAccount account = bankAccountList.getAccountFromAccountIdentifier(destinationProductId);
                    if (destinationCollapsibleUnit != null) {
                        destinationCollapsibleUnit.setProduct(account);
                    }
                }
            }
        }
        // The hint is computed after preselection so it reflects the limits of the preselected
        // card.
        String hint = calculateHint();
        amountCollapsibleUnit.setHint(hint);
    }

    @Override
    protected void onFormRestoration() {
        // Recomputes the hint from the card currently selected in the source unit, the same way as
        // on initialisation.
        String hint = calculateHint();
        amountCollapsibleUnit.setHint(hint);
    }

    @Override
    public void onCollapsibleUnitUserInteraction(BaseCollapsibleUnit unit) {
        // The amount limits depend only on the source card, so interactions with the destination
        // or amount units leave the hint unchanged.
        if (unit == sourceCollapsibleUnit) {
            String hint = calculateHint();
            amountCollapsibleUnit.setHint(hint);
        }
    }

    @Override
    public void onOperationSetupCompleted() {
        // Recomputes the hint once setup finishes, because the limits are read from the process.
        String hint = calculateHint();
        amountCollapsibleUnit.setHint(hint);
    }

    /**
     * Validates that the data indicated on the different components is valid.
     * <p>
     * If validation is ok, it returns <code>true</code>. Otherwise, it shows the corresponding
     * error and returns <code>false</code>.
     *
     * @return <code>true</code> if all the data has been properly validated.
     */
    private boolean validateFields() {
        // Returns false without showing any error when there is no process.
        boolean validated = false;
        DischargeCardProcess process = getProcess();
        if (process != null) {
            // The unit values are copied into the process first, so that validate checks the
            // values currently shown in the form.
            setProcessData(process);
            DischargeCardProcess.ValidationResult result = process.validate(getSession());
            if (result == DischargeCardProcess.ValidationResult.OK) {
                validated = true;
            } else {
                showError(result);
            }
        }
        return validated;
    }

    /**
     * Sets the data obtained from the different components in the Setup to the Process.
     *
     * @param process The DischargeCardProcess instance to be set.
     */
    private void setProcessData(DischargeCardProcess process) {
        // If any unit is missing, nothing is copied and the process keeps its previous values.
        if (process != null &&
                sourceCollapsibleUnit != null &&
                destinationCollapsibleUnit != null &&
                amountCollapsibleUnit != null) {
            Card sourceCard = sourceCollapsibleUnit.getProduct();
            BankAccount destinationAccount = destinationCollapsibleUnit.getProduct();
            Double amount = amountCollapsibleUnit.getAmount();

            // A missing card or account gives a null id; the friendly names are still computed by
            // the utils from the possibly null product.
            String sourceProductId = sourceCard != null ? sourceCard.getProductId() : null;
            String destinationProductId = destinationAccount != null ? destinationAccount.getProductId() : null;
            String sourceTitle = CardUtils.getFriendlyName(sourceCard);
            String destinationTitle = BankAccountUtils.getFriendlyName(destinationAccount);
            process.setSrcCardId(sourceProductId);
            process.setDstAccountId(destinationProductId);
            process.setAmount(amount);
            process.setOriginTitle(sourceTitle);
            process.setDestinationTitle(destinationTitle);
        }
    }

    /**
     * Shows the error message for a validation result and marks the affected component.
     *
     * @param result The validation result.
     */
    private void showError(DischargeCardProcess.ValidationResult result) {
        // Each failure case shows a message and flags the matching unit; result values without a
        // case here pass through the switch with no effect.
        switch (result) {
            case MISSING_SOURCE_CARD: {
                showErrorMessage(null, getString(R.string.msg007));
                sourceCollapsibleUnit.showEmptyProductError();
                break;
            }
            case MISSING_DESTINATION_ACCOUNT: {
                showErrorMessage(null, getString(R.string.ct001));
                destinationCollapsibleUnit.showEmptyProductError();
                break;
            }
            case INVALID_AMOUNT: {
                showErrorMessage(null, getString(R.string.ct002));
                amountCollapsibleUnit.showAmountError();
                break;
            }
            case SMALLER_AMOUNT: {
                // The message is built from the selected card's limit, which is null when there is
                // no process or no selected card.
                Double minimumAmount = getMinimumAmount();
                String smallerAmountMessage = Tools.getSmallerAmountErrorMessageForProducts(getSession(), minimumAmount);
                showErrorMessage(null, smallerAmountMessage);
                amountCollapsibleUnit.showAmountError();
                break;
            }
            case GREATER_AMOUNT: {
                Double maximumAmount = getMaximumAmount();
                String greaterAmountMessage = Tools.getGreaterAmountErrorMessageForProducts(getSession(), maximumAmount);
                showErrorMessage(null, greaterAmountMessage);
                amountCollapsibleUnit.showAmountError();
                break;
            }
        }
    }

    /**
     * Calculates the amount hint to be shown at the {@link AmountCollapsibleUnit} component.
     *
     * @return The calculated amount hint.
     */
    private String calculateHint() {
        // Either limit may be null; the hint text for that case is produced by
        // Tools.getAmountHint.
        Double minimumAmount = getMinimumAmount();
        Double maximumAmount = getMaximumAmount();
        return Tools.getAmountHint(getActivity(), minimumAmount, maximumAmount);
    }

    /**
     * Returns the minimum amount that can be set for the selected card.
     *
     * @return The minimum amount.
     */
    @CheckForNull
    public Double getMinimumAmount() {
        // Returns null when there is no process or no selected card; otherwise the process
        // supplies the limit for the card's product id.
        Double result = null;
        DischargeCardProcess process = getProcess();
        Card card = sourceCollapsibleUnit != null ? sourceCollapsibleUnit.getProduct() : null;
        if (process != null && card != null) {
            String productId = card.getProductId();
            result = process.getMinimumAmount(productId);
        }
        return result;
    }

    /**
     * Returns the maximum amount that can be set for the selected card.
     *
     * @return The maximum amount.
     */
    @CheckForNull
    public Double getMaximumAmount() {
        // Same lookup as getMinimumAmount, but for the upper limit.
        Double result = null;
        DischargeCardProcess process = getProcess();
        Card card = sourceCollapsibleUnit != null ? sourceCollapsibleUnit.getProduct() : null;
        if (process != null && card != null) {
            String productId = card.getProductId();
            result = process.getMaximumAmount(productId);
        }
        return result;
    }

    /**
     * Performs the simulation of the discharge card operation to check the operation.
     */
    private void invokeOperationSimulation() {
        DischargeCardProcess process = getProcess();
        if (process != null) {
            // The progress indicator is shown before the request; the outcome arrives later
            // through onNotificationPosted rather than as a return value.
            showProgressIndicator();
            process.invokeOperationSimulation();
        }
    }

    @Override
    protected void onNotificationPosted(final String notification, Object info) {
        // The base class handles every notification first; only the simulation operation's id,
        // together with a parsed document of that operation type, continues past this point.
        super.onNotificationPosted(notification, info);
        if (RetrieveCardDischargeSimulationJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof RetrieveCardDischargeSimulationJsonOperation) {
                final RetrieveCardDischargeSimulationJsonOperation response = (RetrieveCardDischargeSimulationJsonOperation) document;
                resetCurrentOperation(response);
                // On the path processResponse takes for this response, the runnable stores the
                // simulation result on the process and then moves to confirmation.
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        DischargeCardProcess process = getProcess();
                        if (process != null) {
                            Result result = response.getResult();
                            process.setOperationResult(result);
                            continueOperation();
                        }
                    }
                }, false);
            }
        }
    }

    /**
     * Continues the operation process to the confirmation stage.
     */
    private void continueOperation() {
        // The confirmation fragment receives only the process id, so it depends on the data and
        // result already stored on the process.
        closeKeyboard();
        DischargeCardProcess process = getProcess();
        if (process != null) {
            navigateToFragment(TransferConfirmationFragment.newInstance(process.getId()));
        }
    }

    @Override
    public void onClick(View view) {
        // Only the accept button is handled, and the simulation starts only after validation
        // passes, so the process already holds the form values by then.
        if (view == acceptButton) {
            if (validateFields()) {
                invokeOperationSimulation();
            }
        }
    }

    @Override
    public void onClosing() {
        // Records a tracing event when the form is closed.
        traceUserInteraction("appStandaloneAbortCardWithdrawData");
    }

}

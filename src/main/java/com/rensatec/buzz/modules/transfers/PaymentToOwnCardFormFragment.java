/*
 * Drives the form screen for paying one of the user's own cards from one of their accounts. The
 * form has three collapsible units: source account, destination card and amount. onFormViewCreated
 * fills them from the process, and onFormInitialization preselects them from ids stored in the
 * process. Picking a card sends a debt request through the process, and onNotificationPosted turns
 * the reply into payment figures in the process and a fresh set of amount options. Pressing accept
 * copies the selections into the process and validates them, then either shows a matching error or
 * moves to the confirmation fragment; all units are collapsed when the user comes back.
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
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleSourceUnit;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.AmountOptionPaymentToOwnCardsCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.CardCollapsibleDestinationUnit;
import com.rensatec.buzz.commons.ui.components.units.CardCollapsibleUnit;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.transfers.operations.CreateVerifyCardDataXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.PaymentToOwnCardProcess;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Listens for clicks itself; only the accept button is wired to this listener, in
 * onFormViewCreated.
 */
public class PaymentToOwnCardFormFragment extends BaseTransferOperationFormFragment<PaymentToOwnCardProcess>
        implements View.OnClickListener {

    public static final String TAG =
            "com.rensatec.buzz.modules.transfers.PaymentToOwnCardFormFragment";

    /**
     * Tags are handed to each unit in onFormViewCreated; the amount tag is used again when
     * restoreAdapter replaces the amount options.
     */
    public static final String SOURCE_UNIT_TAG = TAG + ".Source";

    public static final String DESTINATION_UNIT_TAG = TAG + ".Destination";

    public static final String AMOUNT_UNIT_TAG = TAG + ".Amount";


    /**
     * Source account.
     */
    private AccountCollapsibleUnit sourceCollapsibleUnit;

    /**
     * Destination card.
     */
    private CardCollapsibleUnit destinationCollapsibleUnit;

    /**
     * Amount unit.
     */
    private AmountOptionPaymentToOwnCardsCollapsibleUnit amountCollapsibleUnit;
    /**
     * Accept button.
     */
    @Restore
    @ViewById(R.id.acceptButton)
    private CustomButton acceptButton;
    /**
     * Amount options built from the last successful debt reply: minimum payment, full payment and
     * -1.0. The same list is also handed to the process as its amount list.
     */
    ArrayList<Double> list = new ArrayList<Double>();
    /**
     * Set once the amount options have been built for the current card selection, so later
     * successful replies don't rebuild them. onSelectItem and a failed reply reset it.
     */
    Boolean UpdateAmount = false;
    /**
     * Set by onFormInitialization just before it preselects the stored card, so the next
     * onSelectItem skips the debt request.
     */
    Boolean RestoreDebt = false;
    /**
     * Set when leaving for the confirmation screen so that onResume collapses every unit on
     * return.
     */
    boolean closeCollapse = false;
    /**
     * Card value for which the last debt request was sent; picking that same value again sends no
     * new request.
     */
    Object valueBefore;

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_payment_to_own_card;
    }

    @Override
    public String getTitle(final Resources resources) {
        return resources.getString(R.string.to_payment_to_own_card);
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }


    @Override public void onCreate(Bundle savedInstanceState) {

        // The destination unit below is subclassed inline so that choosing a card starts the debt
        // request.
        sourceCollapsibleUnit = new AccountCollapsibleSourceUnit(R.id.sourceCollapsibleComponent, this, true);
        destinationCollapsibleUnit = new CardCollapsibleDestinationUnit(R.id.destinationCollapsibleComponent, this, true) {

            @Override public void onSelectItem(Object value, String description) {
                // A card different from the remembered one clears the memory so the request runs.
                // For example, picking A then A again sends one request, while picking A then B
                // sends two.
                if (valueBefore != null && !valueBefore.equals(value)) {
                    valueBefore = null;
                }
                if (!RestoreDebt && valueBefore == null) {
                    UpdateAmount = false;
                    Session session = PaymentToOwnCardFormFragment.this.getSession();
                    CardList cardList = session.getCardList();
                    // The selected value's string form serves as the card identifier for the
                    // lookup in the session's card list.
                    Card card = cardList.getCardFromCardIdentifier(value.toString());
                    retrieveDebtCard(card);
                    valueBefore = value;
                }
                // Cleared on every selection, so the restore skip applies to one selection only; a
                // skipped selection also leaves valueBefore unchanged.
                RestoreDebt = false;

            }
        };
        amountCollapsibleUnit = new AmountOptionPaymentToOwnCardsCollapsibleUnit(R.id.amountCollapsibleComponent, this);

        super.onCreate(savedInstanceState, sourceCollapsibleUnit, destinationCollapsibleUnit, amountCollapsibleUnit);

    }


    @Override public void onResume() {
        super.onResume();

        // SENDING DATA:
        final Session session = this.getSession();
        // Screen path is sent for tracing every time the screen resumes.
        final ArrayList<String> pathValues = new ArrayList<String>();
        pathValues.add("inicio");
        pathValues.add("login");
        pathValues.add("cuentas");
        pathValues.add("operaciones");
        pathValues.add("pago tarjetas propias");


        ToolsTracing.sendDate(pathValues, session);
        // Collapses the form after returning from confirmation. The flag is then cleared so that
        // later resumes keep whatever the user opened.
        if (closeCollapse) {
            sourceCollapsibleUnit.close();
            destinationCollapsibleUnit.close();
            amountCollapsibleUnit.close();
            closeCollapse = false;
        }
    }


    /**
     * Send request to get card debt information
     *
     * @param card current card
     */
    private void retrieveDebtCard(Card card) {
        BaseTransferOperationProcess process = getProcess();
        Session session = getSession();
        if (process != null && session != null) {
            // The indicator stays up until onNotificationPosted hides it when the next
            // notification arrives.
            showProgressIndicator();
            PaymentToOwnCardProcess process2 = (PaymentToOwnCardProcess) process;
            // The process sends the request. The parser taken from its operation information is
            // stored in the session as the current confirmation operation.
            XmlHttpClient.OperationInformation operationInformation = process2.invokeVerifyDebtOperation(card);
            final DocumentParser document = DocumentParserResponse.getDocumentParser(operationInformation);
            session.setCurrentConfirmationOperation((BaseOperation) document);
        }
    }

    @Override
    public void onFormViewCreated() {
        // Without a process, both lists stay null and the amount list stays empty, and the units
        // are still set up with these values.
        List<BankAccount> sourceAccountList = null;
        List<Card> destinationCardsList = null;
        List<Double> amountList = new ArrayList<Double>();
        PaymentToOwnCardProcess process = getProcess();
        if (process != null) {
            Session session = getSession();
            sourceAccountList = process.getSourceAccounts(session);
            destinationCardsList = process.getDestinationCards(session);
            amountList = process.getAmountList();
        }

        if (sourceCollapsibleUnit != null) {
            sourceCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG, getString(R.string.origin_title), sourceAccountList);
        }

        if (destinationCollapsibleUnit != null) {
            destinationCollapsibleUnit.onFormViewCreated(DESTINATION_UNIT_TAG, getString(R.string.destination_title), destinationCardsList);
        }

        if (amountCollapsibleUnit != null) {
            amountCollapsibleUnit.onFormViewCreated(AMOUNT_UNIT_TAG, getString(R.string.amount_title), amountList);
            // The amount unit's included item is hidden from the start.
            amountCollapsibleUnit.getIteminclude().setVisibility(View.GONE);
        }

        if (acceptButton != null) {
            acceptButton.setOnClickListener(this);
        }
    }

    @Override
    public void onFormInitialization() {
        Session session = getSession();
        PaymentToOwnCardProcess process = getProcess();

        if (process != null && session != null) {


            // Origin account:
            String sourceProductId = process.getSrcAccountId();
            // An empty stored id leaves the source unit without a selection.
            if (!TextUtils.isEmpty(sourceProductId)) {
                BankAccountList bankAccountList = session.getBankAccountList();
                if (bankAccountList != null) {
                    BankAccount productAccount = bankAccountList.getAccountFromAccountIdentifier(sourceProductId);
                    if (sourceCollapsibleUnit != null) {
                        sourceCollapsibleUnit.setProduct(productAccount);
                    }
                }
            }

            // Destination card:
            String destinationProductId = process.getDstCardId();
            if (!TextUtils.isEmpty(destinationProductId)) {
                CardList cardList = session.getCardList();
                if (cardList != null) {
                    Card productCard = cardList.getCardFromCardIdentifier(destinationProductId);

                    if (productCard != null && destinationCollapsibleUnit != null) {
                        // The flag is raised first so that the selection made by setProduct, if it
                        // reaches onSelectItem, sends no new debt request.
                        RestoreDebt = true;
                        destinationCollapsibleUnit.setProduct(productCard);
                    }
                }
            }
        }
    }


    @Override
    protected void onFormRestoration() {
        Session session = getSession();
        PaymentToOwnCardProcess process = getProcess();

        if (process != null && session != null) {
            // Rebuilds card details and amount options from the card's stored details and the
            // process's amount list, without a new request.
            Card productCard = destinationCollapsibleUnit.getProduct();
            if (productCard != null) {
                restoreAdapter(productCard.getDetails(), process.getAmountList());
            }

        }
    }

    /**
     * Continue operation button of form screen
     */
    @Override
    public void onOperationSetupCompleted() {
        // Only clears the process's navigate-to-next flag; the move forward itself happens in
        // continueOperation.
        PaymentToOwnCardProcess process = getProcess();
        if (process != null && process.navigateToNextFragment()) {
            process.navigateToNextFragment(false);
        }
    }


    /**
     * Validate operation fields.
     *
     * @return Whether the fields are valid or not.
     */
    private boolean validateFields() {
        boolean result = false;

        PaymentToOwnCardProcess process = getProcess();

        if (process != null) {
            // Screen selections are copied into the process first, so validation checks what is
            // currently shown.
            this.setProcessData(process);

            PaymentToOwnCardProcess.ValidationResult validationResult = process.validate(getSession());
            if (validationResult == PaymentToOwnCardProcess.ValidationResult.OK) {
                result = true;
            } else {
                this.showError(validationResult);
            }
        }

        return result;
    }

    /**
     * Sets the necessary data into the process.
     *
     * @param process Process data.
     */
    private void setProcessData(PaymentToOwnCardProcess process) {

        final String sourceProductId;
        final String destinationCardId;
        final Double amount;
        final String sourceProductName;
        final String destinationProductName;

        // If any unit is missing, the process is left unchanged.
        if (process != null && sourceCollapsibleUnit != null
                && destinationCollapsibleUnit != null && amountCollapsibleUnit != null) {
            final BankAccount sourceProduct = sourceCollapsibleUnit.getProduct();
            final Card destinationProduct = destinationCollapsibleUnit.getProduct();
            // A missing selection is stored as a null id rather than being skipped.
            sourceProductId = sourceProduct != null ? sourceProduct.getProductId() : null;
            destinationCardId = destinationProduct != null ? destinationProduct.getProductId() : null;
            // The amount unit's current value is used as a Double.
            amount = (Double) amountCollapsibleUnit.getCurrentValue();

            // Friendly names:
            sourceProductName = BankAccountUtils.getFriendlyName(sourceProduct);
            destinationProductName = CardUtils.getFriendlyName(destinationProduct);

            process.setSrcAccountId(sourceProductId);
            process.setDstCardId(destinationCardId);
            process.setAmount(amount);
            process.setOriginTitle(sourceProductName);
            process.setDestinationTitle(destinationProductName);
        }
    }

    /**
     * Shows the error message corresponding to a validation error result.
     *
     * @param validationResult Validation error result.
     */
    private void showError(PaymentToOwnCardProcess.ValidationResult validationResult) {
        // Each failure shows its message. The missing-product and amount cases also open or mark
        // the unit involved, and results without a case show nothing.
        switch (validationResult) {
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
                amountCollapsibleUnit.open();
                break;
            case INVALID_AMOUNT_PAYMENT:
                showErrorMessage(null, getString(R.string.amount_difference));
                amountCollapsibleUnit.showEmptyOptionError();
                break;
            case SMALLER_AMOUNT:
                // The limit comes from the selected source account and is null when none is
                // selected; the message is built from it as it is.
                final Double amount = this.getMinimumAmount();
                final String message = Tools.getSmallerAmountErrorMessageForProducts(this.getSession(), amount);
                showErrorMessage(null, message);
                break;
            case GREATER_AMOUNT:
                final Double amount2 = this.getMaximumAmount();
                final String message2 = Tools.getGreaterAmountErrorMessageForProducts(this.getSession(), amount2);
                showErrorMessage(null, message2);
                break;
        }
    }

    /**
     * Returns the minimum amount that can be transferred given a source account.
     *
     * @return The minimum amount. If data is not available, null will be returned.
     */
    @CheckForNull
    public Double getMinimumAmount() {
        Double result = null;

        PaymentToOwnCardProcess process = getProcess();
        Product product = null;

        if (sourceCollapsibleUnit != null) {
            final BankAccount productAccount = sourceCollapsibleUnit.getProduct();
            if (productAccount != null) {
                product = productAccount;
            }
        }

        // The limit is looked up in the process by the selected account's product id.
        if (process != null && product != null) {
            final String sourceProductId = product.getProductId();
            result = process.getMinimumAmount(sourceProductId);
        }

        return result;
    }


    /**
     * Works like getMinimumAmount: returns the process's maximum for the selected source account,
     * or null without a process or an account.
     */
    @CheckForNull
    public Double getMaximumAmount() {
        Double result = null;

        PaymentToOwnCardProcess process = getProcess();
        Product product = null;

        if (sourceCollapsibleUnit != null) {
            final BankAccount productAccount = sourceCollapsibleUnit.getProduct();
            if (productAccount != null) {
                product = productAccount;
            }
        }

        if (process != null && product != null) {
            final String sourceProductId = product.getProductId();
            result = process.getMaximumAmount(sourceProductId);
        }

        return result;
    }

    @Override
    protected void onNotificationPosted(String notificationName, Object notificationInfo) {
        super.onNotificationPosted(notificationName, notificationInfo);
        // Every notification, whatever its name, ends the progress shown by retrieveDebtCard and
        // clears the typed amount.
        hideProgressIndicator();
        amountCollapsibleUnit.clearAmountEditTextValue();
        if (CreateVerifyCardDataXmlOperation.OPERATION_ID.equals(notificationName)) {
            final DocumentParser documentParser = DocumentParserResponse.getDocumentParser(notificationInfo);
            if (documentParser instanceof CreateVerifyCardDataXmlOperation) {
                final CreateVerifyCardDataXmlOperation operation =
                        (CreateVerifyCardDataXmlOperation) documentParser;
                PaymentToOwnCardProcess process = getProcess();
                if (process != null) {
                    //If the error code is cero then
                    //the operation VerifyCardData was succesfull
                    if (operation.getErrorCode().equals("0")) {
                        // The reply's card id and payment figures are stored in the process for
                        // the later steps.
                        Card.CardDetails card = operation.getCardDetails();
                        process.setIdTDC(card.getId());
                        process.setMinPay(card.getminPay());
                        process.setFullPay(card.getFullPay());
                        // Options are built once per selection. With a minimum of 150.0 and a full
                        // payment of 900.0, the list becomes [150.0, 900.0, -1.0]; further
                        // successful replies leave it alone until onSelectItem resets
                        // UpdateAmount.
                        if (!UpdateAmount) {
                            list.clear();
                            list.add(card.getminPay());
                            list.add(card.getFullPay());
                            list.add(-1.0);
                            restoreAdapter(card, list);
                            UpdateAmount = true;
                        }
                    } else {
                        String errorMessage = operation.getErrorCodeMessage();
                        showErrorMessage(null, errorMessage);
                        // Clears the card details and amount options. UpdateAmount is reset so the
                        // next successful reply builds the options again.
                        restoreAdapter(null, null);
                        UpdateAmount = false;
                        list.clear();

                    }

                    // Runs after both branches, so the process gets either the new options or the
                    // emptied list.
                    process.setAmountList(list);
                }
            }
        }
    }

    /**
     * Proceed to confirmation fragment
     */
    private void continueOperation() {
        closeKeyboard();
        PaymentToOwnCardProcess process = getProcess();
        if (process != null) {
            // Traces step one of the operation before navigating.
            ToolsTracing.sendOperationStepAction(
                    1,
                    "paso1:datos cuentas",
                    "operaciones;operaciones:pagos+tarjetas propias");
            //Collapsing our CollapsableUnits
            closeCollapse = true;
            // closeCollapse is set before leaving so that onResume collapses the units on return.
            // The confirmation fragment receives only the process id.
            navigateToFragment(PaymentToOwnCardConfirmationFragment.newInstance(process.getId()));
        }
    }

    @Override
    public void onClick(View v) {
        // Validation runs only for the accept button, and the screen moves on only when it passes.
        if (v == acceptButton && validateFields()) {
            continueOperation();
        }
    }

    @Override
    public void onClosing() {
        // Traced when the form is abandoned.
        traceUserInteraction("appStandaloneAbortAccount2CardTransferData");
    }

    /**
     * Shared by the debt reply and form restoration. It pushes card details into the destination
     * unit and replaces the amount options under AMOUNT_UNIT_TAG; the error path passes null for
     * both to clear them.
     */
    public void restoreAdapter(Card.CardDetails card, ArrayList<Double> list) {
        destinationCollapsibleUnit.onDataCardSelected(card);
        amountCollapsibleUnit.addItemFromCollection(
                AMOUNT_UNIT_TAG,
                getString(R.string.amount),
                list
        );
    }
}

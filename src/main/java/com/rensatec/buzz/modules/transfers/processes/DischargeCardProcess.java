/*
 * Models a discharge that moves money from a card to a bank account. A caller creates and starts
 * it through newInstance and offers the user the cards from getSourceCards and the accounts from
 * getDestinationAccounts. validate then checks the chosen pair and the amount against the card's
 * DISCHARGE limits held by the base class. invokeOperationSimulation sends a simulation request,
 * and its reply, routed through onNotificationPosted, stores the commission and its currency.
 * invokeConfirmationOperation sends the creation request, and a successful reply sets the
 * beneficiary. The currency is kept in a static field, so every instance reads and overwrites the
 * same value.
 */
package com.rensatec.buzz.modules.transfers.processes;

import android.app.Activity;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardLimits;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.modules.transfers.operations.CreateCardDischargeJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveCardDischargeSimulationJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

public class DischargeCardProcess extends BaseTransferOperationProcess {

    // ATTRIBUTES
    private String srcCardId;
    private String dstAccountId;
    private Double amount;
    private Double comission;
    private String beneficiary;
    /**
     * Only stored and returned here; no code in this class reads it to decide anything.
     */
    private FocusedField focusedField;
    /**
     * Static, so it outlives a single process: the last value written by any instance's
     * setCurrency is what getComissionCurrency reports for all instances.
     */
    private static String currency;

    // ENUMS
    public enum FocusedField {
        ORIGIN,
        DESTINATION,
        AMOUNT
    }

    /**
     * validate returns exactly one of these, and its fixed order of checks decides which one wins
     * when several problems exist at once.
     */
    public enum ValidationResult {
        OK, MISSING_SOURCE_CARD, MISSING_DESTINATION_ACCOUNT, INVALID_AMOUNT,
        GREATER_AMOUNT, SMALLER_AMOUNT
    }


    // PROCESS METHODS

    // CONSTRUCTOR
    protected DischargeCardProcess(final String srcCardId, final String dstAccountId, final Double amount) {
        super();
        this.srcCardId = srcCardId;
        this.dstAccountId = dstAccountId;
        this.amount = amount;
    }

    /**
     * This static method provides a started instance of this process.
     *
     * @param context                a reference to the android context.
     * @param srcCardId              the origin card identifier.
     * @param dstAccountId           the destination account identifier.
     * @param amount                 the amount quantity.
     * @return a started new instance of this process.
     */
    public static DischargeCardProcess newInstance(final Activity context, final String srcCardId, final String dstAccountId, final Double amount) {
        DischargeCardProcess instance;

        // The instance must be fully constructed with its ids and amount before start is called,
        // since the caller only receives it already started.
        instance = new DischargeCardProcess(srcCardId, dstAccountId, amount);
        instance.start(context);
        return instance;
    }

    public String getSrcCardId() {

        return this.srcCardId;
    }

    public void setSrcCardId(final String cardId) {

        this.srcCardId = cardId;
    }

    public String getDstAccountId() {

        return this.dstAccountId;
    }

    public void setDstAccountId(final String accountId) {

        this.dstAccountId = accountId;
    }


    @Override
    public String getFragmentSummaryTitle() {
        return getString(R.string.discharge_card);
    }

    @Override
    public boolean isNeedsGlobalPositionRecharge() {
        return true;
    }

    @Override
    public boolean isNeedsCheckBookRecharge() {
        return false;
    }

    @Override
    public String getTitleMovement() {
        return Tools.getStringLiteral(getSession(), "transactions", "cardDischarge.concept");
    }

    @Override
    public String getSubtitleMovement() {
        return Tools.getStringLiteral(getSession(), "transactions", "cardDischarge.type");
    }

    @Override
    public Double getAmount() {

        return this.amount;
    }

    @Override
    public Double getComission() {
        return this.comission;
    }

    @Override
    public void setComission(final Double comission) {
        this.comission = comission;
    }

    @Override
    public String getComissionCurrency() {
        // Reads the shared static currency, normally the one set by the latest simulation reply,
        // not a value stored on this instance.
        return getCurrency();
    }

    @Override
    public int getOriginDrawable() {

        return R.drawable.icn_t_iconlib_b09_w;
    }

    @Override
    public int getDestinationDrawable() {

        return R.drawable.icn_t_iconlib_b07_w;
    }

    public String getBeneficiary() {

        return this.beneficiary;
    }

    public void setBeneficiary(final String beneficiary) {

        this.beneficiary = beneficiary;
    }

    @Override
    public void setAmount(Double amount) {

        this.amount = amount;
    }

    public FocusedField getFocusedField() {

        return this.focusedField;
    }

    public void setFocusedField(final FocusedField focusedField) {

        this.focusedField = focusedField;
    }

    public static String getCurrency() {
        return currency;
    }

    @Override
    public void setCurrency(String currency) {
        // Although an instance method, it writes the static field, so calling it on one process
        // changes the currency seen by every DischargeCardProcess.
        DischargeCardProcess.currency = currency;
    }

    @Override
    public boolean requiresCardsLimitsRetrieval() {
        // Limits are requested only while the base class holds no cards limits list; once loaded
        // they are reused, and the DISCHARGE min and max come from them.
        return !hasCardsLimitsList();
    }

    /**
     * Returns a list of valid cards to be used as source card for discharges
     *
     * @param session the session
     * @return a list of source cards or an empty one
     */
    public List<Card> getSourceCards(final Session session) {

        ArrayList<Card> cards;

        cards = new ArrayList<Card>();
        // A null session, or a session without a card list, yields an empty list, never null.
        if (session != null) {
            CardList cardList = session.getCardList();
            Card cCard;
            if (cardList != null) {
                // The count is read once; list order is kept, and null entries or cards whose
                // capabilities are missing or disallow discharges are skipped.
                for (int i = 0, j = cardList.getCount(); i < j; i++) {
                    cCard = cardList.getCardAtPosition(i);
                    if (cCard != null) {
                        Card.CardTransactionsCapabilities capabilities = cCard.getTransferCapabilities();
                        if ((capabilities != null) && capabilities.getCanDoCardDischarges()) {
                            cards.add(cCard);
                        }
                    }
                }
            }
        }
        return cards;
    }

    /**
     * Returns a list of valid destination accounts for discharges
     *
     * @param session the session
     * @return a list of destination accounts or an empty one
     */
    public List<BankAccount> getDestinationAccounts(final Session session) {

        ArrayList<BankAccount> accounts;

        accounts = new ArrayList<BankAccount>();
        if (session != null) {
            BankAccountList accountList = session.getBankAccountList();
            BankAccount cAccount;
            if (accountList != null) {
                // Same filtering as for cards: only accounts whose capabilities exist and allow
                // receiving card discharges are kept, in list order.
                for (int i = 0, j = accountList.getCount(); i < j; i++) {
                    cAccount = accountList.getAccountAtPosition(i);
                    if (cAccount != null) {
                        BankAccount.BankAccountTransactionsCapabilities capabilities = cAccount.getTransferCapabilities();
                        if ((capabilities != null) && capabilities.getCanReceiveCardDischarges()) {
                            accounts.add(cAccount);
                        }
                    }
                }
            }
        }
        return accounts;
    }

    public ValidationResult validate(final Session session) {

        CardList cardList;
        BankAccountList accountList;
        Card sourceCard;
        BankAccount destinationBankAccount;
        ValidationResult result;
        AmountValidation validAmount;
        Double sourceAvailableBalance;

        // Each lookup is guarded, so a null session, a missing list or an unknown id ends as a
        // null card or account rather than an exception.
        cardList = (session != null) ? session.getCardList() : null;
        accountList = (session != null) ? session.getBankAccountList() : null;
        sourceCard = (cardList != null) ? cardList.getCardFromCardIdentifier(this.srcCardId) : null;
        destinationBankAccount = (accountList != null) ? accountList.getAccountFromAccountIdentifier(this.dstAccountId) : null;
        sourceAvailableBalance = (sourceCard != null) ? sourceCard.getAvailableBalance() : null;
        // The amount check runs even when the card lookup failed; its outcome is used only if both
        // card and account were found.
        validAmount = isValidAmount(this.amount, srcCardId);

        // Check order matters: with the card and the account both missing the result is
        // MISSING_SOURCE_CARD, and amount problems are reported only when both exist.
        if (sourceCard == null) {
            result = ValidationResult.MISSING_SOURCE_CARD;
        } else if (destinationBankAccount == null) {
            result = ValidationResult.MISSING_DESTINATION_ACCOUNT;
        } else if (validAmount == AmountValidation.GREATER) {
            result = ValidationResult.GREATER_AMOUNT;
        } else if (validAmount == AmountValidation.SMALLER) {
            result = ValidationResult.SMALLER_AMOUNT;
        } else if (validAmount == AmountValidation.INVALID) {
            result = ValidationResult.INVALID_AMOUNT;
        } else {
            // An amount above the available balance still passes. For example, amount 150 with
            // balance 100 gives OK plus the ct003 advice for confirmation, while amount 80 or an
            // unknown balance gives OK with no advice.
            if ((sourceAvailableBalance != null) && (amount > sourceAvailableBalance)) {
                result = ValidationResult.OK;
                setConfirmationAdviceMessage(getString(R.string.ct003));
            } else {
                result = ValidationResult.OK;
                // Clearing matters because a message set by an earlier validate would otherwise
                // remain for the confirmation step.
                setConfirmationAdviceMessage(null);
            }
        }
        return result;
    }

    private AmountValidation isValidAmount(final Double amount, final String cardId) {

        Double minimumAmount;
        Double maximumAmount;
        AmountValidation result;

        // Starting from INVALID means a null amount, or any case no branch below matches, is
        // reported as INVALID.
        result = AmountValidation.INVALID;
        if (amount != null) {
            minimumAmount = getMinimumAmount(cardId);
            maximumAmount = getMaximumAmount(cardId);
            // A null limit means no bound on that side, and both bounds are inclusive. With min 10
            // and max 500: 10 and 500 are VALID, 5 is SMALLER, 600 is GREATER, and 0 or -3 is
            // INVALID.
            if ((amount > 0) && ((minimumAmount == null) || (amount >= minimumAmount)) && ((maximumAmount == null) || (amount <= maximumAmount))) {
                result = AmountValidation.VALID;
            } else if ((amount > 0) && (minimumAmount != null) && (amount < minimumAmount)) {
                result = AmountValidation.SMALLER;
            } else if ((maximumAmount != null) && (amount > maximumAmount)) {
                result = AmountValidation.GREATER;
            } else if (amount <= 0) {
                result = AmountValidation.INVALID;
            }
        }
        return result;
    }

    /**
     * May be null; isValidAmount then applies no lower bound for this card.
     */
    @CheckForNull
    public Double getMinimumAmount(final String cardId) {

        return getMinimumCardLimit(CardLimits.Operation.DISCHARGE, cardId);
    }

    /**
     * May be null; isValidAmount then applies no upper bound for this card.
     */
    @CheckForNull
    public Double getMaximumAmount(final String cardId) {

        return getMaximumCardLimit(CardLimits.Operation.DISCHARGE, cardId);
    }

    /**
     * Returns null without sending anything when no toolbox is available. The reply arrives later
     * through onNotificationPosted under the simulation operation's id.
     */
    public XmlHttpClient.OperationInformation invokeOperationSimulation() {

        ToolBox mTbx;
        XmlHttpClient.OperationInformation opInfo;

        mTbx = getToolBox();
        if (mTbx != null) {
            // Parameters building
            final String srcCardId = getSrcCardId();
            final String dstAccountId = getDstAccountId();
            final Double amount = getAmount();

            // Sends the main currency literal rather than the static currency field, which holds
            // the commission currency from a reply.
            final RetrieveCardDischargeSimulationJsonOperation operation = new RetrieveCardDischargeSimulationJsonOperation(mTbx,
                    srcCardId,
                    dstAccountId,
                    Tools.getMainCurrencyLiteral(),
                    amount);

            // Invocation
            opInfo = invokeOperation(operation);
        } else {
            opInfo = null;
        }
        return opInfo;
    }

    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
        return null;
    }

    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {

        ToolBox mTbx;
        XmlHttpClient.OperationInformation opInfo;

        mTbx = getToolBox();
        if (mTbx != null) {
            // Parameters building
            final String srcCardId = getSrcCardId();
            final String dstAccountId = getDstAccountId();
            // As in the simulation, the order currency is the main currency literal, so a
            // commission currency stored earlier does not change what is sent.
            final String currency = Tools.getMainCurrencyLiteral();
            final Double amount = getAmount();

            final CreateCardDischargeJsonOperation operation = new CreateCardDischargeJsonOperation(mTbx, srcCardId, dstAccountId,
                    currency, amount);
            // Returns null when no toolbox is available; otherwise a successful reply is handled
            // in onNotificationPosted and sets the beneficiary.
            opInfo = invokeOperation(operation);
        } else {
            opInfo = null;
        }
        return opInfo;
    }

    @Override
    protected void onNotificationPosted(String strNotificationId, Object objResponse) {
        // The base class handles the notification first; this override only adds handling for the
        // two discharge operations.
        super.onNotificationPosted(strNotificationId, objResponse);

        // Notifications are matched by operation id; a parser of another type or an unsuccessful
        // response leaves the process state untouched.
        if (RetrieveCardDischargeSimulationJsonOperation.OPERATION_ID.equals(strNotificationId)) {
            JSONParser parsedResponse = JSONParserResponse.getJSONParser(objResponse);
            if (parsedResponse instanceof RetrieveCardDischargeSimulationJsonOperation) {
                RetrieveCardDischargeSimulationJsonOperation operationResponse = (RetrieveCardDischargeSimulationJsonOperation) parsedResponse;
                if (successfulResponse(operationResponse)) {
                    processOperationSimulation(operationResponse);
                }
            }
        } else if (CreateCardDischargeJsonOperation.OPERATION_ID.equals(strNotificationId)) {
            JSONParser parsedResponse = JSONParserResponse.getJSONParser(objResponse);
            if (parsedResponse instanceof CreateCardDischargeJsonOperation) {
                CreateCardDischargeJsonOperation operationResponse = (CreateCardDischargeJsonOperation) parsedResponse;
                if (successfulResponse(operationResponse)) {
                    processOperation();
                }
            }
        }

    }

    /**
     * Overwrites both the shared static currency and this instance's commission with whatever the
     * reply holds, including null values.
     */
    private void processOperationSimulation(RetrieveCardDischargeSimulationJsonOperation operationResponse) {

        if (operationResponse != null) {
            String orderCurrency = operationResponse.getOrderCommissionCurrency();
            Double orderCommission = operationResponse.getOrderCommission();
            this.setCurrency(orderCurrency);
            this.setComission(orderCommission);
        }
    }

    /**
     * Runs only after a successful creation reply; with no session the beneficiary keeps its
     * earlier value, which may be null.
     */
    private void processOperation() {
        Session session = getSession();
        if (session != null) {
            setBeneficiary(session.getLastLoggedUserName());
        }

    }

    @Override
    public void onClosingFromConfirmation() {
        // Records a trace when the user closes the confirmation screen without confirming.
        traceUserInteraction("appStandaloneAbortCardWithdrawConfirmation");
    }

    @Override
    public void onBackNavigationFromConfirmation() {
        // Records a trace when the user navigates back from confirmation to edit the discharge.
        traceUserInteraction("appStandaloneCardWithdrawEdit");
    }
}

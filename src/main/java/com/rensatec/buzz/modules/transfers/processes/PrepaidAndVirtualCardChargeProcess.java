package com.rensatec.buzz.modules.transfers.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.model.AccountLimits;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardLimits;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.transfers.operations.CreateCardChargeJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveCardChargeSimulationJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Encapsulates the logic for a Prepaid Card or Virtual Card Charge operation between Cards/Account.
 *
 */
public class PrepaidAndVirtualCardChargeProcess extends BaseTransferOperationProcess {

    /**
     * The unique identifier for the source account.
     */
    protected String srcAccountId;

    /**
     * The unique identifier for the source card.
     */
    protected String srcCardId;

    /**
     * The unique identifier for the destination card.
     */
    protected String dstCardId;

    /**
     * Marks if the source is account or card
     */
    protected boolean sourceAccountOrCard;
    /**
     * Indicates if the destination card is own or another. True if it is own/my cad.
     */
    protected boolean destinationOwnCard = true;

    /**
     * Creates and starts a new instance of this process.
     *
     * @param activity The currently active activity.
     * @return The new instance.
     */
    public static PrepaidAndVirtualCardChargeProcess newInstance(Activity activity,
            String srcAccountId, String srcCardId, String dstCard, Double amount) {
        PrepaidAndVirtualCardChargeProcess process = new PrepaidAndVirtualCardChargeProcess(
                srcAccountId, srcCardId, dstCard, amount);
        // The process is started before it is returned.
        process.start(activity);
        return process;
    }

    /**
     * Protected constructor so that the process is instantiated from the {@code newInstance}
     * method
     */
    protected PrepaidAndVirtualCardChargeProcess(String srcAccountId, String srcCardId,
            String dstCardId, Double amount) {
        super();
        // The amount goes into the inherited field. Until the setters are called,
        // sourceAccountOrCard is false, so the source is treated as a card, and the destination is
        // treated as an own card.
        this.srcAccountId = srcAccountId;
        this.srcCardId = srcCardId;
        this.dstCardId = dstCardId;
        this.amount = amount;
    }

    /**
     *
     * @return The source account identifier. Account from which the card recharge is done.
     */
    public String getSrcAccountId() {
        return srcAccountId;
    }

    /**
     * Sets the source account.
     *
     * @param srcAccountId The source account identifier. Account from which the card recharge is
     * done.
     */
    public void setSrcAccountId(String srcAccountId) {
        this.srcAccountId = srcAccountId;
    }

    /**
     *
     * @return The source card identifier. Card from which the card recharge is done.
     */
    public String getSrcCardId() {
        return srcCardId;
    }

    /**
     * Sets the source card.
     *
     * @param srcCardId The source card identifier. Card from which the card recharge is done.
     */
    public void setSrcCardId(String srcCardId) {
        this.srcCardId = srcCardId;
    }

    /**
     * @return The destination card identifier.
     */
    public String getDstCardId() {
        return dstCardId;
    }

    /**
     * Sets the destination card.
     *
     * @param dstCardId The destination card identifier.
     */
    public void setDstCardId(String dstCardId) {
        this.dstCardId = dstCardId;
    }

    @Override
    public String getFragmentSummaryTitle() {
        return getString(R.string.charge_of_card);
    }

    /**
     * Returns true if the operation needs update of the global position
     */
    @Override
    public boolean isNeedsGlobalPositionRecharge() {
        return true;
    }

    /**
     * Returns true if the operation needs update of the check book
     */
    @Override
    public boolean isNeedsCheckBookRecharge() {
        return false;
    }

    /**
     *
     * @return The movement title.
     */
    @Override
    public String getTitleMovement() {
        return Tools.getStringLiteral(getSession(), "transactions", "cardCharge.concept");
    }

    /**
     * @return The subtitle for the transaction.
     */
    @Override
    public String getSubtitleMovement() {
        return Tools.getStringLiteral(getSession(), "transactions", "cardCharge.type");
    }

    /**
     *
     * @return The origin icon resource identifier.
     */
    @Override
    public int getOriginDrawable() {
        // The destination always uses the same icon as a card source.
        return isSourceAccountOrCard() ? R.drawable.icn_t_iconlib_b07_w
                : R.drawable.icn_t_iconlib_b09_w;
    }

    /**
     *
     * @return The destination icon resource identifier.
     */
    @Override
    public int getDestinationDrawable() {
        return R.drawable.icn_t_iconlib_b09_w;
    }

    /**
     * @return The marker of the source account or card.
     */
    public boolean isSourceAccountOrCard() {
        return sourceAccountOrCard;
    }

    /**
     * Sets the source account of the card
     *
     * @param sourceAccount Marker of the source.
     */
    public void setSourceAccountOrCard(boolean sourceAccount) {
        this.sourceAccountOrCard = sourceAccount;
    }

    @Override
    public void onClosingFromConfirmation() {
        traceUserInteraction("appStandaloneAbortCardLoadConfirmation");
    }

    @Override
    public void onBackNavigationFromConfirmation() {
        traceUserInteraction("appStandaloneCardLoadEdit");
    }

    /**
     * @return The marker of the destination	card.
     */
    public boolean isDestinationOwnCard() {
        return destinationOwnCard;
    }

    /**
     * Marks the destination card as my own card.
     *
     * @param destinationOwnCard <code>true</code> if the card is my own card, <code>false</code>
     * otherwise.
     */
    public void setDestinationOwnCard(boolean destinationOwnCard) {
        this.destinationOwnCard = destinationOwnCard;
    }

    // ---------------------------------------------------------------------
    // support for limits retrieval
    @Override
    public boolean requiresAccountsLimitsRetrieval() {
        // Limits are fetched only when none are held yet.
        return !hasAccountsLimitsList();
    }

    @Override
    public boolean requiresCardsLimitsRetrieval() {
        return !hasCardsLimitsList();
    }
    // ---------------------------------------------------------------------

    /**
     * Returns the source accounts from which the user can charge a card.
     *
     * @param session The active user session.
     * @return The source accounts.
     */
    public List<BankAccount> getSourceAccounts(Session session) {
        ArrayList<BankAccount> results = new ArrayList<BankAccount>();

        // A null session or account list gives an empty list, never null. Only accounts able to
        // make card charges are kept.
        if (session != null) {
            BankAccountList accountList = session.getBankAccountList();
            if (accountList != null) {
                int count = accountList.getCount();
                for (int i = 0; i < count; ++i) {
                    BankAccount account = accountList.getAccountAtPosition(i);
                    if (account != null) {
                        BankAccount.BankAccountTransactionsCapabilities accountCapabilities =
                                account.getTransferCapabilities();
                        if (accountCapabilities != null && accountCapabilities.getCanDoCardCharges()
                        ) {
                            results.add(account);
                        }
                    }
                }
            }
        }

        return results;
    }

    /**
     * Returns the source cards from which the user can charge a card.
     *
     * @param session The active user session.
     * @return The source cards.
     */
    public List<Card> getSourceCards(Session session) {
        ArrayList<Card> results = new ArrayList<Card>();

        // A null session or card list gives an empty list. Only cards able to make card charges
        // are kept.
        if (session != null) {
            CardList cardList = session.getCardList();
            if (cardList != null) {
                int count = cardList.getCount();
                for (int i = 0; i < count; ++i) {
                    Card card = cardList.getCardAtPosition(i);
                    if (card != null) {
                        Card.CardTransactionsCapabilities cardCapabilities =
                                card.getTransferCapabilities();
                        if (cardCapabilities != null && cardCapabilities.getCanDoCardCharges()
                        ) {
                            results.add(card);
                        }
                    }
                }
            }
        }

        return results;
    }

    /**
     * Returns the target cards which can receive a charge.
     *
     * @param session The active user session.
     * @return The target cards.
     */
    public List<Card> getDestinationCards(Session session) {
        return getDestinationCards(session, null);
    }

    /**
     * Returns the target cards which can receive a charge.
     *
     * Excludes a given card from the resulting list. Useful when one wants to exclude the source
     * card.
     *
     * @param session The active user session.
     * @param sourceCard The source card to exclude. Can be null.
     * @return The target cards.
     */
    public List<Card> getDestinationCards(Session session, Card sourceCard) {
        ArrayList<Card> results = new ArrayList<Card>();

        if (session != null) {
            CardList cardList = session.getCardList();
            if (cardList != null) {
                int count = cardList.getCount();
                for (int i = 0; i < count; ++i) {
                    Card destinationCard = cardList.getCardAtPosition(i);
                    // Cards equal to sourceCard are skipped, so the source card cannot also be
                    // picked as the destination. The single-argument overload excludes nothing.
                    if (destinationCard != null && !destinationCard.equals(sourceCard)) {
                        Card.CardTransactionsCapabilities destinationCapabilities =
                                destinationCard.getTransferCapabilities();
                        if (destinationCapabilities != null
                                && destinationCapabilities.getCanReceiveCardCharges()
                                ) {
                            results.add(destinationCard);
                        }
                    }
                }
            }
        }

        return results;
    }

    /**
     * Checks if the details for the process are valid.
     *
     * @param session The active user session.
     * @return Indication about the result of the validation process.
     */
    public ValidationResult validate(Session session) {
        ValidationResult result = ValidationResult.OK;

        BankAccountList accounts = (session != null ? session.getBankAccountList() : null);
        CardList cards = (session != null ? session.getCardList() : null);

        BankAccount srcAccount = null;
        Card srcCard = null;
        Card dstCard = null;
        String dstOtherCard = null;

        boolean ownDstCard = isDestinationOwnCard();

        Double availableBalance = null;
        // True selects the account as source and false the card. Only the matching identifier is
        // looked up, and availableBalance stays null when it is not found.
        if (sourceAccountOrCard) {
            if (accounts != null) {
                srcAccount = accounts.getAccountFromAccountIdentifier(srcAccountId);
            }
            if (srcAccount != null) {
                availableBalance = srcAccount.getAvailableBalance();
            }
        } else {
            if (cards != null) {
                srcCard = cards.getCardFromCardIdentifier(srcCardId);
            }
            if (srcCard != null) {
                availableBalance = srcCard.getAvailableBalance();
            }
        }

        // An own destination is looked up among the session cards. Another holder's card is not
        // looked up; only its number is kept.
        if (ownDstCard) {
            if (cards != null) {
                dstCard = cards.getCardFromCardIdentifier(dstCardId);
            }
        } else {
            // For another holder's card, dstCardId is treated as a card number and cleaned before
            // the length check.
            dstOtherCard = Tools.cleanPAN(dstCardId);
        }

        // The amount is checked in every case, but its result only counts once the source and
        // destination checks pass. Failures are reported in that order: source, then destination,
        // then amount.
        AmountValidation amountValidation = AmountValidation.INVALID;

        // Limits for an own destination are keyed on the destination card's product id. For
        // another holder's card they are keyed on the source's product id. A missing product gives
        // a null filter id, which is still passed to the limit lookup.
        if (ownDstCard) {
            String destinationFilterId = null;
            if (dstCard != null) {
                destinationFilterId = dstCard.getProductId();
            }
            amountValidation = isValidAmount(amount, destinationFilterId);

        } else {
            if (sourceAccountOrCard) {
                String accountFilterId = null;
                if (srcAccount != null) {
                    accountFilterId = srcAccount.getProductId();
                }
                amountValidation = isValidAmount(amount, accountFilterId);
            } else {
                String cardFilterId = null;
                if (srcCard != null) {
                    cardFilterId = srcCard.getProductId();
                }
                amountValidation = isValidAmount(amount, cardFilterId);
            }
        }

        // determine specific validation failures
        if (sourceAccountOrCard && srcAccount == null) {
            result = ValidationResult.MISSING_SOURCE_ACCOUNT;
        } else if (!sourceAccountOrCard && srcCard == null) {
            result = ValidationResult.MISSING_SOURCE_CARD;
        } else if (ownDstCard && dstCard == null) {
            result = ValidationResult.MISSING_DESTINATION_CARD;
        } else if (!ownDstCard && (TextUtils.isEmpty(dstOtherCard)
                || dstOtherCard.length() != 16)) {
            // Another holder's card passes only when its cleaned number has exactly 16 characters.
            // A null or empty value fails the same way.
            result = ValidationResult.MISSING_DESTINATION_OTHER_CARD;
        } else if (amountValidation == AmountValidation.GREATER) {
            result = ValidationResult.GREATER_AMOUNT;
        } else if (amountValidation == AmountValidation.SMALLER) {
            result = ValidationResult.SMALLER_AMOUNT;
        } else if (amountValidation == AmountValidation.INVALID) {
            result = ValidationResult.INVALID_AMOUNT;
        } else if (amount != null && availableBalance != null && amount > availableBalance) {
            // An amount above the available balance still validates as OK; only an advice message
            // is set for the confirmation. Balance is compared only when both the amount and the
            // balance are known.
            result = ValidationResult.OK;
            setConfirmationAdviceMessage(getString(R.string.ct003));
        } else {
            result = ValidationResult.OK;
            // The advice is cleared so that a balance warning from an earlier run of validate does
            // not remain after the amount is lowered.
            setConfirmationAdviceMessage(null);
        }

        return result;
    }

    /**
     * Checks the amount against the applicable limits.
     *
     * @return The result of the amount validation.
     */
    private AmountValidation isValidAmount(Double amount, String cardFilterId) {
        AmountValidation amountValidation;

        amountValidation = AmountValidation.INVALID;
        if (amount != null) {
            // Both limits take the process flags rather than parameters. The same filter id can
            // therefore give different limits for different source and destination kinds.
            Double lowerLimit = getMinimumAmount(cardFilterId, sourceAccountOrCard,
                    destinationOwnCard);
            Double upperLimit = getMaximumAmount(cardFilterId, sourceAccountOrCard,
                    destinationOwnCard);
            // Only a strictly positive amount can be VALID or SMALLER, and a null limit leaves
            // that side unbounded. Zero, negative and null amounts end as INVALID. Example: with
            // limits 10 and 500, 250 gives VALID, 5 gives SMALLER, 600 gives GREATER and 0 gives
            // INVALID.
            if (amount > 00 && (lowerLimit == null || amount >= lowerLimit) && (upperLimit == null
                    || amount <= upperLimit)) {
                amountValidation = AmountValidation.VALID;
            } else if (amount > 00 && (lowerLimit != null && amount < lowerLimit)) {
                amountValidation = AmountValidation.SMALLER;
            } else if (upperLimit != null && amount > upperLimit) {
                amountValidation = AmountValidation.GREATER;
            } else if (amount <= 0) {
                amountValidation = AmountValidation.INVALID;
            }
        }
        return amountValidation;
    }

    /**
     * Returns the minimum transferable amount.
     *
     * @return The minimum transferable amount. Returns a <code>null</code> value if no minimum
     * applies.
     */
    @CheckForNull
    public Double getMinimumAmount(String cardFilterId, boolean isSourceAccountOrCard,
            boolean isDestinationOwnCard) {
        Double minimumAmount = null;
        // An own destination always uses the recharge limit. For another holder's card, an account
        // source uses the account limit, and a card source uses a limit that depends on whether
        // that card is debit.
        if (isDestinationOwnCard) {
            minimumAmount = getMinimumCardLimit(CardLimits.Operation.RECHARGE, cardFilterId);
        } else {
            if (isSourceAccountOrCard) {
                minimumAmount = getMinimumAccountLimit(
                        AccountLimits.Operation.OTHER_CARD_CHARGE_LIMIT, cardFilterId);
            } else {
                // retrieve card from session
                Session session = getSession();
                CardList cards = (session != null ? session.getCardList() : null);
                Card card = (cards != null ? cards.getCardFromCardIdentifier(cardFilterId) : null);

                // When no session card matches cardFilterId, the minimum stays null, which
                // isValidAmount treats as no lower bound.
                if (card != null) {
                    if (CardUtils.isDebit(card)) {
                        minimumAmount = getMinimumCardLimit(
                                CardLimits.Operation.OTHER_CARD_CHARGE, cardFilterId);
                    } else {
                        minimumAmount = getMinimumCardLimit(CardLimits.Operation.CHARGE,
                                cardFilterId);
                    }
                }
            }
        }
        return minimumAmount;
    }

    /**
     * Returns the maximum transferable amount.
     *
     * @return The maximum transferable amount. Returns a <code>null</code> value if no maximum
     * applies.
     */
    @CheckForNull
    public Double getMaximumAmount(String cardFilterId, boolean isSourceAccountOrCard,
            boolean isDestinationOwnCard) {
        Double maximumAmount = null;
        if (isDestinationOwnCard) {
            maximumAmount = getMaximumCardLimit(CardLimits.Operation.RECHARGE, cardFilterId);
        } else {
            if (isSourceAccountOrCard) {
                maximumAmount = getMaximumAccountLimit(
                        AccountLimits.Operation.OTHER_CARD_CHARGE_LIMIT, cardFilterId);
            } else {
                // retrieve card from session
                Session session = getSession();
                CardList cards = (session != null ? session.getCardList() : null);
                Card card = (cards != null ? cards.getCardFromCardIdentifier(cardFilterId) : null);

                // This mirrors getMinimumAmount. A null result, including when no card matches,
                // means no upper bound.
                if (card != null) {
                    if (CardUtils.isDebit(card)) {
                        maximumAmount = getMaximumCardLimit(
                                CardLimits.Operation.OTHER_CARD_CHARGE, cardFilterId);
                    } else {
                        maximumAmount = getMaximumCardLimit(CardLimits.Operation.CHARGE,
                                cardFilterId);
                    }
                }
            }
        }
        return maximumAmount;
    }

    /**
     * Invokes the card charge simulation operation.
     *
     * @return The invoked operation.
     */
    public XmlHttpClient.OperationInformation invokeOperationSimulation() {
        XmlHttpClient.OperationInformation operation = null;
        ToolBox toolBox = getToolBox();
        // Without a toolbox nothing is sent and null is returned.
        if (toolBox != null) {
            RetrieveCardChargeSimulationJsonOperation operationSimulation;
            // An own destination goes in the third argument and another holder's card number in
            // the fourth; the unused slot is null. The amount is sent with the main currency
            // literal.
            if (isSourceAccountOrCard()) {
                if (isDestinationOwnCard()) {
                    operationSimulation = RetrieveCardChargeSimulationJsonOperation.newInstanceFromAccount(
                            toolBox, getSrcAccountId(), getDstCardId(), null,
                            Tools.getMainCurrencyLiteral(), getAmount());
                } else {
                    operationSimulation = RetrieveCardChargeSimulationJsonOperation.newInstanceFromAccount(
                            toolBox, getSrcAccountId(), null, getDstCardId(),
                            Tools.getMainCurrencyLiteral(), getAmount());
                }
            } else {
                if (isDestinationOwnCard()) {
                    operationSimulation = RetrieveCardChargeSimulationJsonOperation.newInstanceFromCard(
                            toolBox, getSrcCardId(), getDstCardId(), null,
                            Tools.getMainCurrencyLiteral(), getAmount());
                } else {
                    operationSimulation = RetrieveCardChargeSimulationJsonOperation.newInstanceFromCard(
                            toolBox, getSrcCardId(), null, getDstCardId(),
                            Tools.getMainCurrencyLiteral(), getAmount());
                }
            }
            operation = invokeOperation(operationSimulation);
        }
        return operation;
    }

    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
        XmlHttpClient.OperationInformation operation = null;
        ToolBox toolbox = getToolBox();
        if (toolbox != null) {
            CreateCardChargeJsonOperation createCardChargeOperation;
            // The argument layout matches the simulation, so both requests describe the same
            // charge.
            if (isSourceAccountOrCard()) {
                if (isDestinationOwnCard()) {
                    createCardChargeOperation = CreateCardChargeJsonOperation.newInstanceFromAccount(
                            toolbox, getSrcAccountId(), getDstCardId(), null,
                            Tools.getMainCurrencyLiteral(), getAmount());
                } else {
                    createCardChargeOperation = CreateCardChargeJsonOperation.newInstanceFromAccount(
                            toolbox, getSrcAccountId(), null, getDstCardId(),
                            Tools.getMainCurrencyLiteral(), getAmount());
                }
            } else {
                if (isDestinationOwnCard()) {
                    createCardChargeOperation = CreateCardChargeJsonOperation.newInstanceFromCard(
                            toolbox, getSrcCardId(), getDstCardId(), null,
                            Tools.getMainCurrencyLiteral(), getAmount());
                } else {
                    createCardChargeOperation = CreateCardChargeJsonOperation.newInstanceFromCard(
                            toolbox, getSrcCardId(), null, getDstCardId(),
                            Tools.getMainCurrencyLiteral(), getAmount());
                }
            }
            operation = invokeOperation(createCardChargeOperation);
        }
        return operation;
    }

    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
        // There is no separate transfer step; the charge is sent by invokeConfirmationOperation.
        return null;
    }

    @Override
    protected void onNotificationPosted(String notification, Object info) {
        // The base class handles every notification first. Here only responses whose parser has
        // the expected type and that succeeded are processed.
        super.onNotificationPosted(notification, info);

        if (RetrieveCardChargeSimulationJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser parser = JSONParserResponse.getJSONParser(info);
            if (parser instanceof RetrieveCardChargeSimulationJsonOperation) {
                RetrieveCardChargeSimulationJsonOperation operation =
                        (RetrieveCardChargeSimulationJsonOperation) parser;
                if (successfulResponse(operation)) {
                    processOperationSimulation(operation);
                }
            }
        } else if (CreateCardChargeJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser parser = JSONParserResponse.getJSONParser(info);
            if (parser instanceof CreateCardChargeJsonOperation) {
                CreateCardChargeJsonOperation operation = (CreateCardChargeJsonOperation) parser;
                if (successfulResponse(operation)) {
                    processOperation(operation);
                }
            }
        }
    }

    /**
     * Process response of card charge simulation invocation.
     *
     * @param response operation response.
     */
    private void processOperationSimulation(RetrieveCardChargeSimulationJsonOperation response) {
        if (response != null) {
            Double fee = response.getOrderCommission();
            String feeCurrency = response.getOrderCommissionCurrency();
            // The simulated commission and its currency are stored on the process. A failed
            // simulation leaves any earlier values in place.
            setComission(fee);
            setComissionCurrency(feeCurrency);
        }
    }

    /**
     * Process response of card charge invocation.
     *
     * @param operation operation response.
     */
    private void processOperation(CreateCardChargeJsonOperation operation) {
        if (operation != null) {
            Session session = getSession();
            String titularName = session != null ? session.getLastLoggedUserName() : null;
            // Both sides show the last logged-in user's name, also when the destination is another
            // holder's card. With no session both are set to null.
            setOriginSubtitle(titularName);
            setDestinationSubtitle(titularName);
        }
    }

    /**
     * Possible results of the validation of the process.
     */
    public static enum ValidationResult {

        OK,
        MISSING_SOURCE_ACCOUNT,
        MISSING_SOURCE_CARD,
        MISSING_DESTINATION_CARD,
        MISSING_DESTINATION_OTHER_CARD,
        INVALID_AMOUNT,
        GREATER_AMOUNT,
        SMALLER_AMOUNT
    }


    public static String getCurrency() {
        return currency;
    }

    @Override
    public void setCurrency(String currency) {
        PrepaidAndVirtualCardChargeProcess.currency = currency;
    }
}

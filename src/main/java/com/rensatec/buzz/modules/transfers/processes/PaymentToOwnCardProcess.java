/*
 * Models a payment from one of the user's own bank accounts to one of their own credit cards,
 * built on the shared transfer-process base class. newInstance builds the process and starts it on
 * an Activity. The screen then lists eligible accounts and cards from the Session, fills
 * identifiers, amount and subject through setters, and calls validate. validate resolves both
 * identifiers in the Session and checks the amount against the account-to-card limits and the
 * account's available balance. The simulation, confirmation and card-data calls send these values
 * through the ToolBox, while invokeTransferOperation returns null.
 */
package com.rensatec.buzz.modules.transfers.processes;

import android.app.Activity;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.model.AccountLimits;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.modules.transfers.operations.CreatePaymentToOwnCardXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateVerifyCardDataXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveAccountCardTransferSimulationJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Proceso que involucra el proceso de Pago a tarjeta propia
 */

public class PaymentToOwnCardProcess extends BaseTransferOperationProcess {

    /**
     * Outcomes of validate, which checks the source account first, then the card, then the amount
     * limits, then the balance.
     */
    public enum ValidationResult {
        OK,
        MISSING_SOURCE_ACCOUNT,
        MISSING_DESTINATION_CARD,
        INVALID_AMOUNT,
        GREATER_AMOUNT,
        SMALLER_AMOUNT,
        INVALID_AMOUNT_PAYMENT
    }

    /**
     * Represents the different UI fields editable in the transfer screen.
     */
    public enum FocusedField {
        ORIGIN,
        DESTINATION,
        AMOUNT,
        SUBJECT
    }

    /**
     * Identifier matched through getAccountFromAccountIdentifier; the account's product id, not
     * this value, is what the limit lookups receive.
     */
    private String srcAccountId;

    private String dstCardId;

    /**
     * May be null, in which case validate reports INVALID_AMOUNT once both account and card are
     * found.
     */
    private Double amount;

    private String subject;

    private FocusedField focusedField;
    /**
     * When non-null it replaces the default movement title returned by getTitleMovement.
     */
    public String titleOperation;
    private ArrayList<Double> amountList = new ArrayList<>();
    private Double minPay;
    private Double fullPay;
    private String idTDC;
    /**
     * Protected, so outside callers go through newInstance, which also starts the process; the
     * inherited currency starts as "Bs" until setCurrency replaces it.
     */
    protected PaymentToOwnCardProcess(String srcAccountId, String dstCardId, Double amount,
                                      String subject, FocusedField focusedField) {

        this.srcAccountId = srcAccountId;
        this.dstCardId = dstCardId;
        this.amount = amount;
        this.subject = subject;
        this.focusedField = focusedField;
        this.currency = "Bs";
    }

    public ArrayList<Double> getAmountList() {
        return amountList;
    }

    public void setAmountList(ArrayList<Double> amountList) {
        this.amountList = amountList;
    }

    public static PaymentToOwnCardProcess newInstance(Activity activity, String srcAccountId,
            String dstCardId, Double amount, String subject, FocusedField focusedField) {
        PaymentToOwnCardProcess transfer = new PaymentToOwnCardProcess(srcAccountId, dstCardId,
                amount, subject, focusedField);

        // Started before returning, so the caller always receives an already started process.
        transfer.start(activity);
        return transfer;
    }

    public String getSrcAccountId() {
        return srcAccountId;
    }

    public void setSrcAccountId(String srcAccountId) {
        this.srcAccountId = srcAccountId;
    }

    public String getDstCardId() {
        return dstCardId;
    }

    public void setDstCardId(String dstCardId) {
        this.dstCardId = dstCardId;
    }

    @Override
	public String getFragmentSummaryTitle() {
        return getString(R.string.to_payment_to_own_card);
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
        return titleOperation == null ? getString(R.string.payment_card) : titleOperation;
    }

    @Override
    public String getSubtitleMovement() {
        return Tools.getStringLiteral(getSession(), "transactions", "paymentToOwnCard.type");
    }

    @Override
    public Double getAmount() {
        return amount;
    }

    @Override
    public String getDestinationSubtitle() {
        // Reuses the base class origin title as the destination subtitle.
        return getOriginTitle();
    }

    @Override
    public int getOriginDrawable() {
        return R.drawable.icn_t_iconlib_b07_w;
    }

    @Override
    public int getDestinationDrawable() {
        return R.drawable.icn_t_iconlib_b09_w;
    }

    @Override
    public void setAmount(Double amount) {
        this.amount = amount;
    }

    @Override
    public String getSubject() {
        return subject;
    }

    @Override
    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public boolean requiresAccountsLimitsRetrieval() {
        // Limits are requested only while the base class holds no limits list; getMinimumAmount
        // and getMaximumAmount read from that list.
        return !hasAccountsLimitsList();
    }

    /**
     * Keeps only non-null accounts whose transfer capabilities exist and allow account-to-card
     * transfers; a null session or account list yields an empty list, never null.
     */
    public List<BankAccount> getSourceAccounts(Session session) {
        ArrayList<BankAccount> result = new ArrayList<BankAccount>();
        if (session != null) {
            BankAccountList bankAccountList = session.getBankAccountList();
            if (bankAccountList != null) {
                int size = bankAccountList.getCount();
                for (int i = 0; i < size; i++) {
                    BankAccount account = bankAccountList.getAccountAtPosition(i);
                    if (account != null) {
                        BankAccount.BankAccountTransactionsCapabilities capabilities =
                                account.getTransferCapabilities();
                        if (capabilities != null
                                    && capabilities.getCanDoAccountToCardTransfers()) {
                            result.add(account);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same filtering as getSourceAccounts, but a card must also be able to receive account-to-card
     * transfers and have the credit type code; null inputs give an empty list.
     */
    public List<Card> getDestinationCards(Session session) {
        ArrayList<Card> result = new ArrayList<Card>();
        if (session != null) {
            CardList cardList = session.getCardList();
            if (cardList != null) {
                int size = cardList.getCount();
                for (int i = 0; i < size; i++) {
                    Card card = cardList.getCardAtPosition(i);
                    if (card != null) {
                        Card.CardTransactionsCapabilities capabilities =
                                card.getTransferCapabilities();
                        if (capabilities != null
                                && capabilities.getCanReceiveAccountToCardTransfers()
                                && card.getTypeCode().equals(Card.CardType.CREDIT)) {
                            result.add(card);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Resolves both identifiers against the Session, then returns the first failing check. With
     * limits 10 to 1000 and amount 50, a balance of 40 gives INVALID_AMOUNT_PAYMENT, and a balance
     * of 50 gives OK.
     */
    public ValidationResult validate(Session session) {
        BankAccount sourceAccount = null;
        String sourceAccountId = null;
        Card destinationCard = null;
        if (session != null) {
            BankAccountList accountList = session.getBankAccountList();
            CardList cardList = session.getCardList();
            sourceAccount = (accountList != null)
                    ? accountList.getAccountFromAccountIdentifier(srcAccountId) : null;
            // The product id keys the account limits; it stays null when the account is not found,
            // but then the result is MISSING_SOURCE_ACCOUNT regardless of the amount check.
            sourceAccountId = sourceAccount != null ? sourceAccount.getProductId() : null;
            destinationCard = (cardList != null)
                    ? cardList.getCardFromCardIdentifier(dstCardId) : null;
        }
        Double sourceAvailableBalance =
                sourceAccount != null ? sourceAccount.getAvailableBalance() : null;
        // Computed before the null checks on account and card, but its value is consulted only
        // after both were found.
        AmountValidation validAmount = isValidAmount(amount,sourceAccountId);
        ValidationResult result;
        if (sourceAccount == null) {
            result = ValidationResult.MISSING_SOURCE_ACCOUNT;
        } else if (destinationCard == null) {
            result = ValidationResult.MISSING_DESTINATION_CARD;
        } else if (validAmount == AmountValidation.GREATER) {
            result = ValidationResult.GREATER_AMOUNT;
        } else if (validAmount == AmountValidation.SMALLER) {
            result = ValidationResult.SMALLER_AMOUNT;
        } else if (validAmount == AmountValidation.INVALID) {
            result = ValidationResult.INVALID_AMOUNT;
        } else if (sourceAvailableBalance != null && !(sourceAvailableBalance < amount)){
            result = ValidationResult.OK;
            setConfirmationAdviceMessage(null);
        } else {
            result = ValidationResult.INVALID_AMOUNT_PAYMENT;
        }
        return result;
    }

    /**
     * Null amounts are INVALID; a null minimum or maximum limit places no bound on that side.
     */
    private AmountValidation isValidAmount(Double amount, String accountId){
        AmountValidation result = AmountValidation.INVALID;
        if (amount != null) {
            Double minimumAmount = getMinimumAmount(accountId);
            Double maximumAmount = getMaximumAmount(accountId);
            Session session = getSession();
            CardList cardList = session != null ? session.getCardList() : null;
            Card card = cardList != null ? cardList.getCardFromCardIdentifier(dstCardId) : null;
            // Stays 0.0 when the destination card is not found, so any amount that passes the
            // limits then exceeds it and triggers the advice message.
            Double amountCard = 0.0;
            if(card != null){
                amountCard = card.getAvailableBalance();
            }
            // Amounts that are not positive or fall outside the limits are rejected first, so the
            // last branch only sees amounts within both limits.
            if (amount <= 0){
                result = AmountValidation.INVALID;
            }else if( minimumAmount != null && amount < minimumAmount){
                result = AmountValidation.SMALLER;
            } else if (maximumAmount != null && amount > maximumAmount) {
                result = AmountValidation.GREATER;
            } else {
                result = AmountValidation.VALID;
                // Exceeding the card's available balance does not reject the amount. With card
                // balance 300 and amount 350 within limits, the result is still VALID and the
                // ct003 advice message is set.
                if (amountCard != null && amount > amountCard) {
                    setConfirmationAdviceMessage(getString(R.string.ct003));
                }
            }
        }
        return result;
    }

    @CheckForNull
    public Double getMinimumAmount(String accountId) {
        // Both limits come from the base class for the account-to-card operation and the given
        // product id; either may be null when no limit is known.
        return getMinimumAccountLimit(AccountLimits.Operation.ACCOUNT_TO_CARD_TRANSFER,accountId);
    }

    @CheckForNull
    public Double getMaximumAmount(String accountId) {
        return getMaximumAccountLimit(AccountLimits.Operation.ACCOUNT_TO_CARD_TRANSFER,accountId);
    }

    /**
     * Sends the current account, card and amount for simulation. The currency comes from
     * Tools.getMainCurrencyLiteral, not from this process's currency field. It returns null when
     * no ToolBox is available.
     */
    public XmlHttpClient.OperationInformation invokeOperationSimulation() {
        ToolBox toolBox = getToolBox();
        XmlHttpClient.OperationInformation information = null;
        if (toolBox != null) {
            String sourceAccountId = getSrcAccountId();
            String destinationCardId = getDstCardId();
            Double amount = getAmount();
            RetrieveAccountCardTransferSimulationJsonOperation operation =
                    new RetrieveAccountCardTransferSimulationJsonOperation(toolBox, sourceAccountId,
                            destinationCardId, Tools.getMainCurrencyLiteral(), amount );
            information = invokeOperation(operation);
        }
        return information;
    }

    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
        // This class requires a specific operation to confirm a
        // pay to own card
        return null;
    }

    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
        // Confirms with the same account, card and amount used for simulation; without a ToolBox
        // nothing is sent and null is returned.
        ToolBox toolbox = getToolBox();
        XmlHttpClient.OperationInformation information = null;
        if (toolbox != null) {
            CreatePaymentToOwnCardXmlOperation operation =
                    new CreatePaymentToOwnCardXmlOperation(toolbox,
                            getSrcAccountId(), getDstCardId(), getAmount());
            information = invokeOperation(operation);
        }
        return information;
    }



    /**
     * Requests card data by the card's product id; card is dereferenced only when a ToolBox
     * exists, so it must be non-null on that path.
     */
    public XmlHttpClient.OperationInformation invokeVerifyDebtOperation(Card card) {
        ToolBox toolbox = getToolBox();
        XmlHttpClient.OperationInformation information = null;
        if (toolbox != null) {
            CreateVerifyCardDataXmlOperation operation =
                    new CreateVerifyCardDataXmlOperation(toolbox,
                            card.getProductId());
            information = invokeOperation(operation);
        }
        return information;
    }



    @Override
    protected void onNotificationPosted(final String notification, final Object info) {
        // Adds no handling of its own; every notification goes to the base class.
        super.onNotificationPosted(notification, info);
    }



    @Override
    public void onClosingFromConfirmation() {
        // Closing the confirmation and going back from it are traced as two distinct user
        // interactions.
        traceUserInteraction("appStandaloneAbortAccount2CardTransferConfirmation");
    }

    @Override
    public void onBackNavigationFromConfirmation() {
        traceUserInteraction("appStandaloneAccount2CardTransferEdit");
    }

    public void setIdTDC(String idTDC) {
        this.idTDC = idTDC;
    }

    public void setMinPay(Double minPay) {
        this.minPay = minPay;
    }

    public void setFullPay(Double fullPay) {
        this.fullPay = fullPay;
    }

    /**
     * A null title restores the default title from resources in getTitleMovement.
     */
    public void setTitleOperation(final String titleOperation) {
        this.titleOperation = titleOperation;
    }

    public static String getCurrency() {
        return currency;
    }

    @Override
    public void setCurrency(String currency) {
        // Replaces the "Bs" value assigned in the constructor.
        this.currency = currency;
    }

}

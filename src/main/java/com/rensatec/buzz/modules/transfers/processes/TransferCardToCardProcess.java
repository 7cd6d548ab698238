package com.rensatec.buzz.modules.transfers.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardLimits;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.Result;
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
 * Handles funds transfers between cards.
 * Instances of this class maintain the state data associated with the
 * process of changing funds between an origin card and a destination card.
 */
public class TransferCardToCardProcess extends BaseTransferOperationProcess {

    //region Identifier
    /** Specifies the identification of the card to this origin card. */
    private String srcCardId;

    /** Specifies the identification of the card to the destination card. */
    private String dstCardId;

    /** Amount of the transference. */
    private Double amount;

    /** Operation result */
    private Result operationResult;

    /** Identifies the beneficiary of the transfer. */
    private String beneficiary;
    //endregion

    //region Initialization and creation

    protected TransferCardToCardProcess(String srcCardId, String dstCardId, Double amount) {
        this.srcCardId = srcCardId;
        this.dstCardId = dstCardId;
        this.amount = amount;
    }

    /** Initializes a new instance of this class with some required information. */
    public static TransferCardToCardProcess newInstance(Activity activity, String srcCardId, String dstCardId, Double amount) {
        TransferCardToCardProcess process = new TransferCardToCardProcess(srcCardId, dstCardId, amount);
        // The process is started before it is returned, so callers get a running instance.
        process.start(activity);
        return process;
    }
    //endregion

    /** Gets the origin card for this operation. */
    public String getSrcCardId() {
        return srcCardId;
    }

    //region Properties

    /** Sets the origin card for this operation. */
    public void setSrcCardId(String srcCardId) {
        this.srcCardId = srcCardId;
    }

    /** Gets the destination card for this operation. */
    public String getDstCardId() {
        return dstCardId;
    }

    /** Sets the destination card for this operation. */
    public void setDstCardId(String dstCardId) {
        this.dstCardId = dstCardId;
    }
    //endregion

    //region Contract implementation
    @Override
    public String getFragmentSummaryTitle() {
        return getString(R.string.to_transfer_money_to_card);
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
        return Tools.getStringLiteral(getSession(), "transactions", "cardCharge.concept");
    }

    @Override
    public String getSubtitleMovement() {
        return Tools.getStringLiteral(getSession(), "transactions", "cardCharge.type");
    }

    /** Obtain the transference amount. */
    @Override
    public Double getAmount() {
        return amount;
    }

    @Override
    public void setAmount(Double amount) {
        this.amount = amount;
    }

    /** Gets the currency in which the transfer amount is indicated. */
    public static String getCurrency() {
        return currency;
    }

    /** Sets the currency in which the transfer amount is indicated. */
    @Override
    public void setCurrency(String currency) {
        // Writes the shared static field, so getCurrency returns this value for every caller.
        TransferCardToCardProcess.currency = currency;
    }

    /** Identifies the beneficiary of the transfer. */
    public String getBeneficiary() {
        return beneficiary;
    }

    /** Sets the beneficiary for the transfer. */
    public void setBeneficiary(String beneficiary) {
        this.beneficiary = beneficiary;
    }

    @Override
    public int getOriginDrawable() {
        return R.drawable.icn_t_iconlib_b09_w;
    }

    @Override
    public int getDestinationDrawable() {
        return R.drawable.icn_t_iconlib_b09_w;
    }

    @Override
    public boolean requiresCardsLimitsRetrieval() {
        // Limits are fetched only while no limits list is held. The minimum and maximum amounts
        // stay null until then.
        return !hasCardsLimitsList();
    }

    @Override
    @CheckForNull
    public Result getOperationResult() {
        return operationResult;
    }

    @Override
    public void setOperationResult(Result operationResult) {
        this.operationResult = operationResult;
    }
    //endregion

    //region Operation
    /** Obtain the source cards. */
    public List<Card> getSourceCards(Session session) {
        // The result is never null; it is empty when there is no session or card list. It keeps
        // the order of the session's card list.
        ArrayList<Card> availableCards = new ArrayList<Card>();
        if (session != null) {
            CardList cardList = session.getCardList();
            if (cardList != null) {
                int count = cardList.getCount();
                for (int i = 0; i < count; i++) {
                    Card card = cardList.getCardAtPosition(i);
                    if (card != null) {
                        Card.CardTransactionsCapabilities capabilities = card.getTransferCapabilities();
                        // Only cards allowed to make card charges can act as the origin.
                        if (capabilities != null && capabilities.getCanDoCardCharges()) {
                            availableCards.add(card);
                        }
                    }
                }
            }
        }
        return availableCards;
    }

    /** Obtain the destination cards. */
    public List<Card> getDestinationCards(Session session) {
        return getDestinationCards(session, null);
    }

    /** Obtain the destination cards. */
    public List<Card> getDestinationCards(Session session, Card sourceCard) {
        ArrayList<Card> availableCards = new ArrayList<Card>();

        if (session != null) {
            CardList cardList = session.getCardList();

            if (cardList != null) {
                int count = cardList.getCount();
                for (int i = 0; i < count; i++) {
                    Card card = cardList.getCardAtPosition(i);
                    // Passing a null source card excludes nothing. Otherwise the source card is
                    // left out so a card cannot be charged to itself.
                    if (card != null && !card.equals(sourceCard)) {
                        Card.CardTransactionsCapabilities capabilities = card.getTransferCapabilities();
                        // Only cards allowed to receive card charges can act as the destination.
                        if (capabilities != null && capabilities.getCanReceiveCardCharges()) {
                            availableCards.add(card);
                        }
                    }
                }
            }
        }
        return availableCards;
    }

    /** Performs validation of the data specified for this operation in the current
     environment. */
    public ValidationResult validate(Session session) {
        ValidationResult result;
        CardList cardList = null;
        Card srcCard;
        Double availableBalance = null;

        if (session != null) {
            cardList = session.getCardList();
        }

        srcCard = (cardList != null) ? cardList.getCardFromCardIdentifier(this.srcCardId) : null;
        if (srcCard != null) {
            availableBalance = srcCard.getAvailableBalance();
        }

        String pan = Tools.cleanPAN(dstCardId);

        // Limits come from the source card. The call runs even when that card is missing, in which
        // case both limits are null.
        AmountValidation amountValidation = isValidAmount(amount, this.srcCardId);

        // The order of these checks sets which single error is reported: source card first, then
        // destination, then amount.
        if (srcCard == null) {
            result = ValidationResult.MISSING_SOURCE_CARD;

        } else if (TextUtils.isEmpty(pan) || pan.length() != 16) {
            result = ValidationResult.MISSING_DESTINATION_OTHER_CARD;
        } else if (amountValidation == AmountValidation.GREATER) {
            result = ValidationResult.GREATER_AMOUNT;
        } else if (amountValidation == AmountValidation.SMALLER) {
            result = ValidationResult.SMALLER_AMOUNT;
        } else if (amountValidation == AmountValidation.INVALID) {
            result = ValidationResult.INVALID_AMOUNT;
        } else if (availableBalance != null && !(availableBalance < this.amount)) {
            result = ValidationResult.OK;
            setConfirmationAdviceMessage(null);
        } else {
            // Unknown or insufficient balance: warn the user before confirming
            result = ValidationResult.OK;
            setConfirmationAdviceMessage(getString(R.string.ct003));
        }

        return result;
    }

    /** Validates the amount against the limits of the given card. */
    private AmountValidation isValidAmount(Double retireAmount, String cardId) {

        // This stays INVALID for a null amount and for any amount that no branch below accepts.
        AmountValidation result = AmountValidation.INVALID;

        if (retireAmount != null) {

            Double minimumAmount = getMinimumAmount(cardId);
            Double maximumAmount = getMaximumAmount(cardId);

            // A null limit means no bound on that side. With a minimum of 10 and a maximum of 500:
            // 5 gives SMALLER, 600 gives GREATER, 0 or -5 gives INVALID and 10 or 500 gives VALID.
            if (retireAmount > 0
                    && (minimumAmount == null || retireAmount >= minimumAmount)
                    && (maximumAmount == null || retireAmount <= maximumAmount)) {

                result = AmountValidation.VALID;
            } else if (retireAmount > 0 && minimumAmount != null && retireAmount < minimumAmount) {

                result = AmountValidation.SMALLER;
            } else if (maximumAmount != null && retireAmount > maximumAmount) {

                result = AmountValidation.GREATER;
            } else if (retireAmount <= 0) {

                result = AmountValidation.INVALID;
            }
        }
        return result;
    }

    /** Obtain the minimum amount allowed for the given card. */
    @CheckForNull
    public Double getMinimumAmount(String cardId) {
        // Null is returned when there is no session, no card list or no card with this identifier.
        Double result = null;
        Card card = null;
        Session session = getSession();
        CardList cardList = (session != null) ? session.getCardList() : null;
        if (cardList != null) {
            card = cardList.getCardFromCardIdentifier(cardId);
        }
        if (card != null) {
            // Debit cards are checked against the OTHER_CARD_CHARGE limit and all other cards
            // against CHARGE. This split must match getMaximumAmount.
            if (CardUtils.isDebit(card)) {
                result = getMinimumCardLimit(CardLimits.Operation.OTHER_CARD_CHARGE, cardId);
            } else {
                result = getMinimumCardLimit(CardLimits.Operation.CHARGE, cardId);
            }
        }
        return result;
    }

    /** Obtain the maximum amount allowed for the given card. */
    @CheckForNull
    public Double getMaximumAmount(String cardId) {
        // Null is returned when there is no session, no card list or no card with this identifier,
        // so the maximum is then unbounded.
        Double result = null;
        Card card = null;
        Session session = getSession();
        CardList cardList = (session != null) ? session.getCardList() : null;

        if (cardList != null) {
            card = cardList.getCardFromCardIdentifier(cardId);
        }

        if (card != null) {
            if (CardUtils.isDebit(card)) {
                result = getMaximumCardLimit(CardLimits.Operation.OTHER_CARD_CHARGE, cardId);
            } else {
                result = getMaximumCardLimit(CardLimits.Operation.CHARGE, cardId);
            }
        }
        return result;
    }

    //endregion

    //region XmlHttpClient
    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
        return null;
    }

    public XmlHttpClient.OperationInformation invokeOperationSimulation() {
        // Simulation and confirmation send the same source, destination, main currency and amount.
        // This keeps the stored commission in line with the charge that is later created.
        XmlHttpClient.OperationInformation operationInformation = null;

        // Obtain the toolbox
        ToolBox toolBox = getToolBox();
        // Without a toolbox, no request is sent and null is returned.
        if (toolBox != null) {
            // Prepare the operation
            RetrieveCardChargeSimulationJsonOperation operation
                    = RetrieveCardChargeSimulationJsonOperation.newInstanceFromCard(
                    toolBox,
                    getSrcCardId(),
                    null,
                    getDstCardId(),
                    Tools.getMainCurrencyLiteral(),
                    getAmount()
            );

            // Invoke the operation
            operationInformation = invokeOperation(operation);
        }

        return operationInformation;
    }

    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
        XmlHttpClient.OperationInformation operationInformation = null;

        // Obtain the toolbox
        ToolBox toolBox = getToolBox();
        // Without a toolbox, nothing is sent and null is returned.
        if (toolBox != null) {
            // Prepare the operation
            CreateCardChargeJsonOperation operation
                    = CreateCardChargeJsonOperation.newInstanceFromCard(
                    toolBox,
                    getSrcCardId(),
                    null,
                    getDstCardId(),
                    Tools.getMainCurrencyLiteral(),
                    getAmount()
            );

            // Invoke the operation
            operationInformation = invokeOperation(operation);
        }

        return operationInformation;
    }

    @Override
    protected void onNotificationPosted(String notificationId, Object notificationObject) {
        // The base class handles the notification first. Only responses of the matching operation
        // type that report success are processed below.
        super.onNotificationPosted(notificationId, notificationObject);
        // Process the notification
        if (RetrieveCardChargeSimulationJsonOperation.OPERATION_ID.equals(notificationId)) {
            // Validate and obtain JSON response
            JSONParser jsonResponse = JSONParserResponse.getJSONParser(notificationObject);
            // A response of another type or a failed response leaves the commission unchanged.
            if (jsonResponse instanceof RetrieveCardChargeSimulationJsonOperation) {
                // Process the response only in the case of valid success response
                RetrieveCardChargeSimulationJsonOperation operation
                        = (RetrieveCardChargeSimulationJsonOperation) jsonResponse;
                if (successfulResponse(operation)) {
                    processOperationSimulation(operation);
                }
            }
        } else if (CreateCardChargeJsonOperation.OPERATION_ID.equals(notificationId)) {
            // Validate and obtain JSON response
            JSONParser jsonResponse = JSONParserResponse.getJSONParser(notificationObject);
            // A response of another type or a failed response leaves the subtitles unchanged.
            if (jsonResponse instanceof CreateCardChargeJsonOperation) {
                // Process the response only in the case of valid success response
                CreateCardChargeJsonOperation operation
                        = (CreateCardChargeJsonOperation) jsonResponse;
                if (successfulResponse(operation)) {
                    processOperation(operation);
                }
            }
        }
    }

    /** Process the simulation operation */
    private void processOperationSimulation(RetrieveCardChargeSimulationJsonOperation operation) {
        // Sanity check
        if (operation != null) {
            // Store the commission data
            setComissionCurrency(operation.getOrderCommissionCurrency());
            // The commission and its currency come only from a successful simulation. They keep
            // their old values until one arrives.
            setComission(operation.getOrderCommission());
        }
    }

    /** Process the operation */
    private void processOperation(CreateCardChargeJsonOperation operation) {
        // Sanity check
        if (operation != null) {
            // Update subtitles
            Session session = getSession();
            // The origin subtitle becomes the last logged user name, or null without a session.
            // The destination subtitle becomes the beneficiary.
            setOriginSubtitle(session != null ? session.getLastLoggedUserName() : null);
            setDestinationSubtitle(getBeneficiary());
        }
    }

    @Override
    public void onClosingFromConfirmation() {
        traceUserInteraction("appStandaloneAbortSendMoneyToCardConfirmation");
    }

    @Override
    public void onBackNavigationFromConfirmation() {
        traceUserInteraction("appStandaloneSendMoneyToCardEdit");
    }

    //endregion

    //region FocusedField
    /**
     * Specifies a potentially focused field.
     */
    public enum FocusedField {

        /** The origin field. */
        ORIGIN,

        /** The destination field. */
        DESTINATION,

        /** The amount field. */
        AMOUNT,
    }
    //endregion

    //region Validation result
    /**
     * Specifies the result of a business rules validation.
     */
    public enum ValidationResult {

        /** Both the origin and destination fields contain valid values. */
        OK,

        /** The origin card is missing. */
        MISSING_SOURCE_CARD,

        /** The destination other card is missing. */
        MISSING_DESTINATION_OTHER_CARD,

        /** The amount contains an invalid value. */
        INVALID_AMOUNT,

        /** The amount is greater than the maximum allowed. */
        GREATER_AMOUNT,

        /** The amount is less than the minimum allowed. */
        SMALLER_AMOUNT,
    }
    //endregion
}

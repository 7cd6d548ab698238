/*
 * Lets the user block one of their cards and drives that request through the shared
 * transfer-process base class. getSourceCards offers only the session's cards whose capabilities
 * allow blocking, optionally narrowed by cardType. validate then checks that srcCardId names a
 * card in the session. invokeOperation sends a BlockCardXmlOperation carrying the card id and the
 * special key, and the confirmation step uses the same path. The outcome is held in
 * operationResult once a caller stores it through setOperationResult.
 */
package com.rensatec.buzz.modules.transfers.processes;

import android.app.Activity;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.transfers.operations.BlockCardXmlOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

public class BlockCardProcess extends BaseTransferOperationProcess {

    private String srcCardId;
    private String cardType;
    private String specialKey;

    private Result operationResult;

    @Override
    public void setSpecialKey(String specialKey) {
        this.specialKey = specialKey;
    }

    @Override
    public String getSpecialKey() {
        return specialKey;
    }

    /**
     * Private, so callers go through newInstance, which also starts the process.
     */
    private BlockCardProcess(String srcCardId) {
        super();
        this.srcCardId = srcCardId;
    }

    /**
     * The process is started against the activity before it is returned, so callers always get an
     * already started instance.
     */
    public static BlockCardProcess newInstance(Activity activity, String srcCardId) {
        BlockCardProcess instance = new BlockCardProcess(srcCardId);
        instance.start(activity);
        return instance;
    }

    public String getSrcCardId() {
        return srcCardId;
    }

    public void setSrcCardId(String mSrcCardId) {
        srcCardId = mSrcCardId;
    }

    @Override
    public String getFragmentSummaryTitle() {
        return null;
    }

    @Override
    public boolean isNeedsGlobalPositionRecharge() {
        return false;
    }

    @Override
    public boolean isNeedsCheckBookRecharge() {
        return false;
    }

    @Override
    public String getTitleMovement() {
        return null;
    }

    @Override
    public String getSubtitleMovement() {
        return null;
    }

    /**
     * Confirmation sends the same block request as invokeOperation, so it also returns null when
     * no tool box is available.
     */
    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
        return invokeOperation();
    }

    /**
     * Stays null until setOperationResult stores a value.
     */
    @Override
    @CheckForNull
    public Result getOperationResult() {
        return operationResult;
    }

    @Override
    public void setOperationResult(Result operationResult) {
        this.operationResult = operationResult;
    }

    /**
     * Returns an empty list, never null, when the session or its card list is missing. A null
     * cardType turns the type filter off. A card is kept only when its transfer capabilities exist
     * and report it can be blocked; for example, a card of the matching type whose capabilities
     * are null is skipped.
     */
    public List<Card> getSourceCards(Session session) {
        ArrayList<Card> sourceCardList = new ArrayList<Card>();
        if (session != null) {
            CardList cardList 							= session.getCardList();
            if (cardList != null) {
                int cardCount							= cardList.getCount();
                for (int i = 0; i < cardCount; i++) {
                    Card card 							= cardList.getCardAtPosition(i);
                    if (card != null
                            && (cardType == null
                            || card.getSubfamilyTypeCode().equals(cardType))) {
                        Card.CardTransactionsCapabilities cardCaps
                                                        = card.getTransferCapabilities();
                        if (cardCaps != null
                                && cardCaps.getCanBeBlocked()) {
                            sourceCardList.add(card);
                        }
                    }
                }
            }
        }
        return sourceCardList;
    }

    /**
     * Only the source card is checked, by looking srcCardId up in the session's card list. A
     * missing session, a missing list or an unknown id all give MISSING_SOURCE_CARD.
     */
    public ValidationResult validate(Session session) {
        CardList cardList 									= (session != null ? session.getCardList() : null);
        Card srcCard										= (cardList != null ? cardList.getCardFromCardIdentifier(srcCardId) : null);

        ValidationResult validationResult					= ValidationResult.OK;
        if (srcCard == null) {
            validationResult								= ValidationResult.MISSING_SOURCE_CARD;
        }

        return validationResult;
    }

    /**
     * Builds the request from the current srcCardId and specialKey, so both should be set before
     * calling. Without a tool box, nothing is sent and null is returned.
     */
    public XmlHttpClient.OperationInformation invokeOperation() {
        XmlHttpClient.OperationInformation operationInformation			= null;

        ToolBox toolBox										= getToolBox();
        if (toolBox != null) {
            BlockCardXmlOperation operation                 = new BlockCardXmlOperation(toolBox, getSrcCardId(), getSpecialKey());
            operationInformation							= invokeOperation(operation);
        }

        return operationInformation;
    }

    @Override
    protected void onNotificationPosted(String id, Object data) {
        return;
    }

    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
       return null;
    }

    public enum ValidationResult {
        OK,
        MISSING_SOURCE_CARD,
        MISSING_REASON
    }


    /**
     * Narrows getSourceCards to cards whose subfamily type code equals this value. Passing null
     * lists cards of every type.
     */
    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardType() {
        return cardType;
    }

    public static String getCurrency() {
        return currency;
    }

    @Override
    public void setCurrency(String inputCurrency) {
        BlockCardProcess.currency = inputCurrency;
    }
}

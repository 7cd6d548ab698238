/*
 * Collects the inputs for a custom payment plan on a card movement and sends them to the server as
 * either a calculation request or a creation request. A static factory builds the process around a
 * card or an Lci together with the movement, then starts it against the activity. Callers set the
 * term before invoking either request, since both read the card's product id, the movement id and
 * the term at the moment of the call. Responses arrive in onNotificationPosted, which matches the
 * operation id and checks success but stores nothing, so totalPayment, monthlyQuote, currency and
 * operationResult change only through their setters.
 */
package com.rensatec.buzz.modules.transfers.processes;

import android.app.Activity;

import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.Lci;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.cards.operations.CreateCardMovementCustomPaymentJsonOperation;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardMovementCustomPaymentCalculation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import javax.annotation.CheckForNull;

public class CustomPaymentProcess extends BaseLoggedProcess {
    /**
     * Stays null when the process is built from an Lci, and then both requests send a null card
     * id.
     */
    private Card card;
    private CardMovement cardMovement;
    private Lci lci;
    /**
     * Defaults to 0 until setTerm is called and is passed unchanged to both requests.
     */
    private int term;
    /**
     * Boxed Double, so it stays null until setTotalPayment is called; the same holds for
     * monthlyQuote.
     */
    private Double totalPayment;
    private Double monthlyQuote;
    private Result operationResult;
    private String currency;


    /**
     * Leaves lci null, while the other constructor leaves card null, so each process starts with
     * only one of the two set.
     */
    protected CustomPaymentProcess (Card card, CardMovement cardMovement) {
        this.card = card;
        this.cardMovement = cardMovement;
    }

    protected CustomPaymentProcess (Lci lci, CardMovement cardMovement) {
        this.lci = lci;
        this.cardMovement = cardMovement;
    }

    /**
     * creates and starts a new process
     */
    public static CustomPaymentProcess newInstance(Activity context, Card card, CardMovement cardMovement) {
        // start(context) runs before the process is returned, so the caller receives a process
        // already started against the activity.
        CustomPaymentProcess process = new CustomPaymentProcess (card, cardMovement);
        process.start(context);
        return process;
    }

    /**
     * creates and starts a new process
     */
    public static CustomPaymentProcess newInstance(Activity context, Lci lci, CardMovement cardMovement) {
        CustomPaymentProcess process = new CustomPaymentProcess (lci, cardMovement);
        process.start(context);
        return process;
    }

    /**
     * card movement getter
     * @return cardMovement
     */
    public CardMovement getCardMovement() {
        return cardMovement;
    }

    /**
     * card movement setter
     */
    public void setCardMovement(CardMovement cardMovement) {
        this.cardMovement = cardMovement;
    }

    /**
     * card getter
     * @return card
     */
    public Card getCard() {
        return card;
    }

    /**
     * card setter
     */
    public void setCard(Card card) {
        this.card = card;
    }

    /**
     * term getter
     * @return term
     */
    public int getTerm() {
        return term;
    }

    /**
     * term setter
     */
    public void setTerm(int term) {
        this.term = term;
    }

    /**
     * monthly quote getter
     * @return monthlyQuote
     */
    public Double getMonthlyQuote() {
        return monthlyQuote;
    }

    /**
     * monthly quote setter
     */
    public void setMonthlyQuote(Double monthlyQuote) {
        this.monthlyQuote = monthlyQuote;
    }

    /**
     * total payment getter
     * @return totalPayment
     */
    public Double getTotalPayment() {
        return totalPayment;
    }

    /**
     * total payment setter
     */
    public void setTotalPayment(Double totalPayment) {
        this.totalPayment = totalPayment;
    }

    /**
     * currency getter
     * @return currency
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * currency setter
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * operation result getter
     * @return operationResult
     */
    @CheckForNull
    public Result getOperationResult() {
        return operationResult;
    }

    /**
     * operation result setter
     */
    public void setOperationResult (Result operationResult) {
        this.operationResult = operationResult;
    }

    /**
     * method to invoke calculator
     */
    public XmlHttpClient.OperationInformation invokeCalculationOperation() {
        XmlHttpClient.OperationInformation info = null;
        // When getToolBox returns null no request is built and the method returns null.
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            Card card = getCard ();
            CardMovement movement = getCardMovement ();
            // A missing card or movement yields a null id instead of throwing; for an Lci-based
            // process cardId is null here unless setCard was called.
            String cardId = (card != null) ? card.getProductId() : null;
            String movementId = (movement != null) ? movement.getId() : null;
            int term = getTerm ();
            RetrieveCardMovementCustomPaymentCalculation operation =
                    new RetrieveCardMovementCustomPaymentCalculation(toolBox, cardId, movementId, term);
            // Calls the inherited overload that takes an operation and returns its metadata, not
            // this no-argument method.
            info = invokeOperation(operation);
        }

        return info;
    }

    /**
     * method to invoke operation
     */
    public XmlHttpClient.OperationInformation invokeOperation() {
        XmlHttpClient.OperationInformation info = null;
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            Card card = getCard ();
            CardMovement movement = getCardMovement ();
            // The ids and term are read again here rather than reused from the calculation, so any
            // setter calls made after the calculation are what the creation request sends.
            String cardId = (card != null) ? card.getProductId() : null;
            String movementId = (movement != null) ? movement.getId() : null;
            int term = getTerm ();
            CreateCardMovementCustomPaymentJsonOperation operation =
                    new CreateCardMovementCustomPaymentJsonOperation(toolBox, cardId, movementId, term);
            info = invokeOperation(operation);
        }

        return info;
    }

    @Override
    protected void onNotificationPosted (String operationId, Object response) {
        // Dispatches by operation id; the instanceof check skips a response whose parser is not
        // the expected operation type.
        if (RetrieveCardMovementCustomPaymentCalculation.OPERATION_ID.equals(operationId)) {
            JSONParser parser = JSONParserResponse.getJSONParser(response);
            if (parser instanceof RetrieveCardMovementCustomPaymentCalculation) {
                RetrieveCardMovementCustomPaymentCalculation calculation = (RetrieveCardMovementCustomPaymentCalculation) parser;
                boolean isSuccess = successfulResponse(calculation);

                // The success branch is empty, so calculated figures are not copied into
                // totalPayment or monthlyQuote here.
                if (isSuccess) {

                }
            }
        } else if (CreateCardMovementCustomPaymentJsonOperation.OPERATION_ID.equals(operationId)) {
            JSONParser parser = JSONParserResponse.getJSONParser(response);
            if (parser instanceof CreateCardMovementCustomPaymentJsonOperation) {
                CreateCardMovementCustomPaymentJsonOperation custom = (CreateCardMovementCustomPaymentJsonOperation) parser;
                // Success is judged by the inherited successfulResponse check on the parsed
                // creation response.
                boolean isSuccess = successfulResponse(custom);

                if (isSuccess) {

                }
            }
        }

    }
}

package com.rensatec.buzz.modules.transfers.processes;

import android.app.Activity;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.modules.transfers.operations.CreateCardTransferToAccountXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveAccountTransferSimulationJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveTokenKeyDifCardXmlOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

/**
 * This is a process that handles everything needed to make an Card to
 * Account Transfers, its simulation and final operation
 *
 */
public class TransferCardToAccountProcess extends BaseTransferOperationProcess {

    /**
     * These fields are a cache of the values entered by the user through
     * the transfer screen
     */
    private String srcCardId;
    /**
     * The special key stays null until setSpecialKey is called. It is attached as OTP security
     * when the transfer operation is built.
     */
    private String dstAccountId;
    private Double amount;
    private String subject;
    private String specialKey;
    
    @Override 
    public void setSpecialKey(String specialKey) {
    	this.specialKey = specialKey;
    }
    
    @Override 
    public String getSpecialKey() {
    	return specialKey;
    }

    /**
     * Protected constructor for this process
     *
     * It will be total parameterized so that the user laves filled null
     * arguments in the transfer screen and continue later
     *
     * @param srcCardId the card identifier that will be the source
     *                     of the transfer
     * @param dstAccountId  the identifier of the destination account
     * @param amount  the amount to transfer
     * @param subject  the subject of the transfer
     */

    protected TransferCardToAccountProcess (String srcCardId,
    										String dstAccountId,
    										Double amount,
    										String subject) {
        super();
        this.srcCardId = srcCardId;
        this.dstAccountId = dstAccountId;
        this.amount = amount;
        this.subject = subject;
        this.currency = "";

    }

    /**
     * Static factory method to create an instance of this process
     * Remember that the transfer process will display UI things, and
     * therefore the activity is needed
     *
     * @param activity the activity so this process knows where to draw
     * @param srcCardId the card identifier that will be the source of the transfer
     * @param dstAccountId  the identifier of the destination account
     * @param amount  the amount to transfer
     * @param subject  the subject of the transfer
     * @return the started instance of this process
     */
    public static TransferCardToAccountProcess newInstance (Activity activity,
    													    String srcCardId,
                                        					String dstAccountId,
                                        					Double amount,
                                        					String subject) {
        // The instance is started against the activity before it is returned.
        TransferCardToAccountProcess instance = new TransferCardToAccountProcess(srcCardId, dstAccountId, amount, subject);
        instance.start(activity);
        return instance;
    }


    /**
     *
     * @return the card identifier source of the transfer
     */
    public String getSrcCardId() {
        return srcCardId;
    }

    /**
     *
     * @param srcCardId the new card identifier that will be the source of the transfer
     */
    public void setSrcCardId(String srcCardId) {
        this.srcCardId = srcCardId;
    }

    /**
     *
     * @return the account identifier of the destination of the transfer
     */
    public String getDstAccountId() {
        return dstAccountId;
    }

    /**
     * @param dstAccountId the new account identifier of the destination of the transfer
     */
    public void setDstAccountId(String dstAccountId) {
        this.dstAccountId = dstAccountId;
    }


    /**
     *
     * @return the transfer process title we want to display in the screen
     */
    @Override
    public String getFragmentSummaryTitle() {
        return getString(R.string.transfer_cash_to_account);
    }
    
    /**
     * Indicate that a transfer process needs to refresh the global position
     * for this specific transfer it is needed
     * 
     * @return true
     */
    @Override
    public boolean isNeedsGlobalPositionRecharge() {
        return true;
    }

    /**
     * Indicate that a transfer process needs to refresh the check book data
     * for this specific transfer it is not needed
     *
     * @return false
     */
    @Override
    public boolean isNeedsCheckBookRecharge() {
        return false;
    }

    /**
     *
     * @return the title for a (provisional) movement performed by this process
     */
    @Override
    public String getTitleMovement() {
        return getString(R.string.transfer_cash_to_account);
    }

    /**
     *
     * @return the subtitle for a movement performed by this process
     */
    @Override
    public String getSubtitleMovement() {
        return Tools.getStringLiteral(getSession(), "transactions", "cardToAccountTransfer.type");
    }


    /**
     * This process has no confirmation operation
     *
     * @return null
     */
    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
        // This direction has no confirmation request. The transfer itself is sent by
        // invokeTransferOperation.
        return null;
    }

    /**
     *
     * @return the current amount set for this transfer
     */
    @Override
    public Double getAmount() {
        return amount;
    }

    /**
     * Set the amount for this transfer
     *
     * @param amount the amount that should be transferred
     */
    @Override
    public void setAmount(Double amount) {
        this.amount = amount;
    }

    /**
     * Get the resource id of the drawable that is related to the origin or an account operation
     *
     * @return the resource id of the related drawable
     */
	@Override
	public int getOriginDrawable() {
		return R.drawable.icn_t_iconlib_b09_w;
	}

    /**
     * Get the resource id of the drawable that is related to the destination or an account operation
     *
     * @return the resource id of the related drawable
     */
	@Override
	public int getDestinationDrawable() {
		return R.drawable.icn_t_iconlib_b07_w;
	}

    /**
     * get the subject for this transfer
     *
     * @return the subject destined to the beneficiary
     */
    @Override
    public String getSubject() {
        return subject;
    }

    /**
     * @param subject the new subject that should be send to the beneficiary
     */
    @Override
    public void setSubject(String subject){
        this.subject = subject;
    }

    /**
     * Indicate if this process performs an operation that requires to retrieve the Limits list to be known
     *
     * If this method returns true, you should retrieve the Limits list before launching the transfer screen
     *
     * @return true if a Limits list retrieval is needed, false otherwise
     */
    @Override
    public boolean requiresCardsLimitsRetrieval() {
        // A retrieval is requested only while no cards limits list is held. The card limits bound
        // the amount through the card balance used in getMaximumAmount.
        return !hasCardsLimitsList();
    }


    /**
     * This returns a list of credit Cards that are supposed to be used as origin of a Card to Account transfer operation.
     *
     * @param session the session the user is logged in with all the information fetched from the
     *                server, such as its accounts and cards lists
     * @return a List of Cards that are supposed to be used as origin of a
     * Card to Account transfer operation.
     *
     */
    public java.util.List<Card> getSourceCards(Session session) {
        // A card qualifies only when it can do card-to-account transfers and its type code equals
        // Card.CardType.CREDIT. The result is never null and is empty when the session or its card
        // list is missing.
        ArrayList<Card> cardList = new ArrayList<Card>();
        if (session != null) {
            CardList sessionCardList = session.getCardList();

            if (sessionCardList != null) {
                int cardListLength = sessionCardList.getCount();
                for (int i=0 ; i<cardListLength ; i++) {

                    Card card = sessionCardList.getCardAtPosition(i);
                    if (card != null) {
                        Card.CardTransactionsCapabilities transferCapabilities = card.getTransferCapabilities();
                        if ((transferCapabilities != null) && (transferCapabilities.getCanDoCardToAccountTransfers()) && (card.getTypeCode().equals(Card.CardType.CREDIT))) {
                            cardList.add(card);
                        }
                    }
                }
            }
        }
        return cardList;
    }


    /**
     * This returns a list of Destination Accounts that are supposed to be used as destination of a Card to Account
     * transfer operation, that is the accounts that can receive such transfers
     *
     * @param session the session the user is logged in with all the information fetched from the
     *                server, such as its accounts and cards lists
     * @return a List of Account that are supposed to be used as destination of an
     * Card to Account transfer operation.
     *
     */
    public java.util.List<BankAccount> getDestinationAccounts(Session session) {
        // A new list is built on each call and is never null. Only accounts that can receive
        // card-to-account transfers are kept, in session list order.
        ArrayList<BankAccount> accountList = new ArrayList<BankAccount>();
        if (session != null) {
            BankAccountList sessionBankAccountList = session.getBankAccountList();

            if (sessionBankAccountList != null) {
                int bankAccountLength = sessionBankAccountList.getCount();
                for (int i=0; i<bankAccountLength  ; i++) {
                    BankAccount bankAccount = sessionBankAccountList.getAccountAtPosition(i);
                    if (bankAccount != null) {
                        BankAccount.BankAccountTransactionsCapabilities transferCapabilities = bankAccount.getTransferCapabilities();
                        if ((transferCapabilities != null) && (transferCapabilities.getCanReceiveCardToAccountTransfers())) {
                            accountList.add(bankAccount);
                        }
                    }
                }

            }
        }
        return accountList;
    }

    /**
     * Validate the transfer aginst a given session is possible
     *
     * @param session a session to get the information of all the contracts that let us validate the transference
     * @return a validation result
     */
    public ValidationResult validate(Session session)  {
        // A null session, a missing list or an unknown identifier leaves the object null, which
        // becomes a MISSING_ result below.
        Card srcCard = null;
        BankAccount dstAccount = null;

        CardList sessionCardList;
        BankAccountList sessionBankAccountList;

        if (session != null) {
            sessionCardList= session.getCardList();
            sessionBankAccountList = session.getBankAccountList();

            if (sessionCardList != null) {
                srcCard = sessionCardList.getCardFromCardIdentifier(srcCardId);
            }
            if (sessionBankAccountList != null) {
                dstAccount = sessionBankAccountList.getAccountFromAccountIdentifier(dstAccountId);
            }
		}

        // The amount is checked even when no source card was found. In that case the maximum is
        // null and the amount has no upper bound.
        AmountValidation amountValidation = isValidAmount(amount, srcCard);
        ValidationResult validationResult;

        // The precedence is missing card, then missing account, then amount problems. For example,
        // a null amount with no source card reports MISSING_SOURCE_CARD.
        if (srcCard == null) {
            validationResult = ValidationResult.MISSING_SOURCE_CARD;
        } else if (dstAccount == null) {
            validationResult = ValidationResult.MISSING_DESTINATION_ACCOUNT;
        } else if (amountValidation == AmountValidation.GREATER) {
            validationResult = ValidationResult.GREATER_AMOUNT;
        } else if (amountValidation == AmountValidation.SMALLER) {
            validationResult = ValidationResult.SMALLER_AMOUNT;
        } else if (amountValidation == AmountValidation.INVALID) {
            validationResult = ValidationResult.INVALID_AMOUNT;
        } else {
            validationResult = ValidationResult.OK;
            // There is no balance advice in this direction, so any earlier message is cleared on
            // every OK.
            setConfirmationAdviceMessage(null);
        }


        return validationResult;
    }


    /**
     * Validate the amount against a predefined limit
     *
     * @param amount the amount to be validated
     * @param card the card in whose limits we have to check in
     * @return the AmountValidation of the given amount
     */

    private AmountValidation isValidAmount(Double amount, Card card) {
        // A null, zero or negative amount gives INVALID, and a null limit leaves that side
        // unbounded. With a card balance of 300.0, 400.0 is GREATER and 200.0 is VALID when it is
        // not below Constants.MIN_AMOUNT_TRANSFER. An amount below that constant is SMALLER.
        AmountValidation ret = AmountValidation.INVALID;
        if (amount != null) {
            Double minimumAmount = getMinimumAmount();
            Double maximumAmount = getMaximumAmount(card);

            if (amount > 0 && (minimumAmount == null || amount >= minimumAmount) && (maximumAmount == null || amount <= maximumAmount )) {
                ret = AmountValidation.VALID;
            } else if (amount > 0 && minimumAmount != null && amount < minimumAmount) {
                ret = AmountValidation.SMALLER;
            } else if(maximumAmount != null && amount > maximumAmount) {
                ret = AmountValidation.GREATER;
            }  else if (amount <= 0) {
                ret = AmountValidation.INVALID;
            }
        }
        return ret;
    }


    /**
     * Get the minimum amount that can be transfered from a Card to an Account
     *
     * @return the minimum transfer amount, taken from {@link Constants#MIN_AMOUNT_TRANSFER}
     */
    @CheckForNull
    public Double getMinimumAmount() {
        // The minimum is the same fixed constant for every card, unlike the maximum, which depends
        // on the card.
        return Constants.MIN_AMOUNT_TRANSFER;
    }

    /**
     * Get the maximum amount that can be transfered from a Card to an Account, which is the
     * available balance of the card
     *
     * @param srcCard the card that will perform the transference
     * @return the maximum transference that this card can do
     *          or null if no card is given
     */
    @CheckForNull
    public Double getMaximumAmount(Card srcCard) {
        // The maximum is the card's available balance. A null card or a null balance means no
        // upper bound.
        Double amount = null;
        if(srcCard != null) {
            amount = srcCard.getAvailableBalance();
        }
        return amount;
    }

    /**
     * Invoke the server operation that retrieves the token key for this transfer
     *
     * @return an operation information object that can be consumed
     */
    public XmlHttpClient.OperationInformation invokeOperationSimulation() {
    	 // This sends the same token key request as invokeDigitalKeyOperation and does not use the
    	 // card, account or amount. When there is no toolbox, nothing is sent and null is
    	 // returned.
    	 ToolBox toolBox = getToolBox();
         XmlHttpClient.OperationInformation operationInformation = null;
         if (toolBox != null) {
             RetrieveTokenKeyDifCardXmlOperation operation = new RetrieveTokenKeyDifCardXmlOperation(toolBox, "10");

             operationInformation = invokeOperation(operation);
         }

         return operationInformation;
    }
    
    /**
     * Invoke the server operation to finally perform this transfer
     *
     * @return an operation information object that can be consumed
     */

    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
        ToolBox toolBox = getToolBox();
        XmlHttpClient.OperationInformation operationInformation = null;
        if (toolBox != null) {
        	// The request carries card, account and amount only, with no subject or currency. The
        	// special key is attached before the operation is registered in the session and sent.
        	CreateCardTransferToAccountXmlOperation operation = new CreateCardTransferToAccountXmlOperation(toolBox, getSrcCardId(), getDstAccountId(), getAmount());
            operation.addOtpSecurity(getSpecialKey());
            // We set the current confirmation operation that is the one which informs if it was successful or not
            toolBox.getSession().setCurrentConfirmationOperation(operation);
            
            operationInformation = invokeOperation(operation);
        }
        return operationInformation;
    }

    /**
     * Invoke the server operation that retrieves the digital key token for this transfer
     *
     * @return an operation information object that can be consumed
     */

    public XmlHttpClient.OperationInformation invokeDigitalKeyOperation() {
        ToolBox toolBox = getToolBox();
        XmlHttpClient.OperationInformation operationInformation = null;
        if (toolBox != null) {
            RetrieveTokenKeyDifCardXmlOperation operation = new RetrieveTokenKeyDifCardXmlOperation(toolBox, "10");
            operationInformation = invokeOperation(operation);
        }
        return operationInformation;
    }


    /**
     * When a response is posted
     *
     * @param operationId the operation id we will retrieve information from
     * @param response receive the response object
     */
    @Override
    protected void onNotificationPosted(String operationId, Object response) {
        // The base handling runs first, for every operation id.
        super.onNotificationPosted(operationId, response);
        if(RetrieveTokenKeyDifCardXmlOperation.OPERATION_ID.equals(operationId)) {
            JSONParser parser = JSONParserResponse.getJSONParser(response);
            if(parser instanceof RetrieveAccountTransferSimulationJsonOperation) {
                RetrieveAccountTransferSimulationJsonOperation simulationOperation = (RetrieveAccountTransferSimulationJsonOperation)parser;
                if (successfulResponse(simulationOperation)) {
                    processOperationSimulation(simulationOperation);
                }
            }
        }
    }
    
    /**
     * When the response for the simulation of the transfer arrives, we prepare the commissions
     * so that they can be displayed in the confirmation screen
     *
     * @param response the json object simulating the transference
     */
    private void processOperationSimulation(RetrieveAccountTransferSimulationJsonOperation response)  {
        if(response != null)  {
            // The commission values are stored only after a successful response, for the
            // confirmation screen.
            setComissionCurrency(response.getOrderCommissionCurrency());
            setComission(response.getOrderCommission());
        }
    }


    /**
     * This records the user aborting from the confirmation screen.
     */
    @Override
    public void onClosingFromConfirmation() {
        traceUserInteraction("appStandaloneAbortCard2AccountTransferConfirmation");
    }


    /**
     * This records the user going back from confirmation to edit the transfer.
     */
    @Override
    public void onBackNavigationFromConfirmation() {
        traceUserInteraction("appStandaloneCard2AccountTransferEdit");
    }

    public static String getCurrency () {
        return currency;
    }

	@Override
	public void setCurrency(String currency) {
		this.currency = currency;

	}
    /**
     * This enumeration represents the possible validations when using this process object.
     *
     */
    public enum ValidationResult {
        /**
         * validate returns exactly one of these, and the first failing check wins.
         */
        OK, MISSING_SOURCE_CARD, MISSING_DESTINATION_ACCOUNT, INVALID_AMOUNT, GREATER_AMOUNT, SMALLER_AMOUNT
    }
}

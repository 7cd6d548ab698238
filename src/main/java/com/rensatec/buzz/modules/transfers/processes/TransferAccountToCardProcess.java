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
import com.rensatec.buzz.modules.transfers.operations.CreateCardTransferJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveAccountCardTransferSimulationJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

/**
 * This is a process that handles everything needed to make an Account to
 * Card Transfers, its simulation and final operation
 *
 */
public class TransferAccountToCardProcess extends BaseTransferOperationProcess {
    /**
     * These fields are a cache of the values entered by the user through
     * the transfer screen
     */
    private String srcAccountId;
    private String dstCardId;
    private Double amount;
    private String subject;
    /**
     * This is only a hint for the transfer screen and may be null, like every other cached field
     * here.
     */
    private FocusedField focusedField;


    /**
     * Protected constructor for this process
     *
     * It will be total parameterized so that the user laves filled null
     * arguments in the transfer screen and continue later
     *
     * @param srcAccountId the account identifier that will be the source
     *                     of the transfer
     * @param dstCardId  the identifier of the destination card
     * @param amount  the amount to transfer
     * @param subject  the subject of the transfer
     * @param focusedField  the last field that the user was changing in
     *                      the transfer screen
     */
    protected TransferAccountToCardProcess(String srcAccountId,
                                        String dstCardId,
                                        Double amount,
                                        String subject,
                                        FocusedField focusedField) {
        super();
        this.srcAccountId = srcAccountId;
        this.dstCardId = dstCardId;
        this.amount = amount;
        this.subject = subject;
        this.focusedField = focusedField;
    }

    /**
     * Static factory method to create an instance of this process
     * Remember that the transfer process will display UI things, and
     * therefore the activity is needed
     *
     * @param activity the activity so this process knows where to draw
     * @param srcAccountId the account identifier that will be the source
     *                     of the transfer
     * @param dstCardId  the identifier of the destination card
     * @param amount  the amount to transfer
     * @param subject  the subject of the transfer
     * @param focusedField  the last field that the user was changing in
     *                      the transfer screen
     * @return the started instance of this process
     */
    public static TransferAccountToCardProcess newInstance(Activity activity,
                                                        String srcAccountId,
                                                        String dstCardId,
                                                        Double amount,
                                                        String subject,
                                                        FocusedField focusedField) {
        // The instance is started against the activity before it is returned, so callers never get
        // a process that has not been started.
        TransferAccountToCardProcess instance = new TransferAccountToCardProcess(srcAccountId, dstCardId, amount, subject, focusedField);
        instance.start(activity);
        return instance;
    }

    /**
     *
     * @return the account identifier source of the transfer
     */
    public String getSrcAccountId() {
        return srcAccountId;
    }

    /**
     *
     * @param srcAccountId the new account identifier that will be the source of the transfer
     */
    public void setSrcAccountId(String srcAccountId) {
        this.srcAccountId = srcAccountId;
    }

    /**
     *
     * @return the card identifier of the destination of the transfer
     */
    public String getDstCardId() {
        return dstCardId;
    }

    /**
     * @param dstCardId the new card identifier of the destination of the transfer
     */
	public void setDstCardId(String dstCardId) {
        this.dstCardId = dstCardId;
    }


    /**
     *
     * @return the transfer process title we want to display in the screen
     */
    @Override
    public String getFragmentSummaryTitle() {
        return getString(R.string.to_transfer_to_card);
    }

    /**
     * Indicate that a transfer process needs to refresh the global position
     *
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
     *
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
        return Tools.getStringLiteral(getSession(), "transactions", "accountToCardTransfer.concept");
    }



    /**
     *
     * @return the subtitle for a movement performed by this process
     */
    @Override
    public String getSubtitleMovement() {
        return Tools.getStringLiteral(getSession(), "transactions", "accountToCardTransfer.type");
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
     *
     * @return the subtitle for the destination of the transference, which is the origin title
     */
    @Override
    public String getDestinationSubtitle() {
        // The destination subtitle reuses the origin title, so both lines show the same text.
        return getOriginTitle();
    }


    /**
     * Get the resource id of the drawable that is related to the origin or an account operation
     *
     * @return the resource id of the related drawable
     */
    @Override
    public int getOriginDrawable() {
        return R.drawable.icn_t_iconlib_b07_w;
    }

    /**
     * Get the resource id of the drawable that is related to the destination or an account operation
     *
     * @return the resource id of the related drawable
     */
    @Override
    public int getDestinationDrawable() {
        return R.drawable.icn_t_iconlib_b09_w;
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
    public boolean requiresAccountsLimitsRetrieval() {
        // A retrieval is requested only while no accounts limits list is held. Once a list is
        // present this returns false, so the screen can open without fetching again.
        return !hasAccountsLimitsList();
    }

    /**
     * The field that had the focus in the transfer screen
     *
     * This is just a hint for the transfer screen
     *
     * @return the current focused field
     */
    public FocusedField getFocusedField() { return focusedField; }

    /**
     * Set the field that has the focus in the transfer screen
     *
     * This is just a hint for the transfer screen
     *
     * @param focusedField the field we set to focus currently
     */
    public void setFocusedField(FocusedField focusedField) { this.focusedField = focusedField; }



    /**
     * This returns a list of Bank Accounts that are supposed to be used as origin of an Account
     * to Card transfer operation.
     *
     * @param session the session the user is logged in with all the information fetched from the
     *                server, such as its accounts and cards lists
     * @return a List of Bank Accounts that are supposed to be used as origin of an Account
     * to Card transfer operation.
     *
     */
    public java.util.List<BankAccount> getSourceAccounts(Session session) {
        // A new list is built on each call and is never null. It is empty when the session, its
        // account list or every qualifying account is missing. Null entries and accounts without
        // capabilities are skipped. The order follows the positions in the session list.
        ArrayList<BankAccount> accountList = new ArrayList<BankAccount>();
        if (session != null) {
            BankAccountList bankAccountList = session.getBankAccountList();

            if (bankAccountList != null) {
                int bankAccountLength = bankAccountList.getCount();
                for (int i=0 ; i<bankAccountLength ; i++) {

                    BankAccount bankAccount = bankAccountList.getAccountAtPosition(i);
                    if (bankAccount != null) {
                        BankAccount.BankAccountTransactionsCapabilities transferCapabilities = bankAccount.getTransferCapabilities();
                        if ((transferCapabilities != null) && (transferCapabilities.getCanDoAccountToCardTransfers())) {
                            accountList.add(bankAccount);
                        }
                    }
                }
            }
        }
        return accountList;
    }



    /**
     * This returns a list of Destination Cards that are supposed to be used as destination of an
     * Account to Card transfer operation, that is the cards that can receive such transfers
     *
     * @param session the session the user is logged in with all the information fetched from the
     *                server, such as its accounts and cards lists
     * @return a List of Cards that are supposed to be used as destination of an
     * Account to Card transfer operation.
     *
     */
    public java.util.List<Card> getDestinationCards(Session session) {
        // A new list is built on each call and is never null. Only cards whose capabilities allow
        // receiving account-to-card transfers are kept, in session list order. Null cards and
        // cards without capabilities are skipped.
        ArrayList<Card> cardList = new ArrayList<Card>();
        if (session != null) {
            CardList sessionCardList = session.getCardList();

            if (sessionCardList != null) {
                int cardListLength = sessionCardList.getCount();
                for (int i=0; i<cardListLength  ; i++) {
                    Card card = sessionCardList.getCardAtPosition(i);
                    if (card != null) {
                        Card.CardTransactionsCapabilities transferCapabilities = card.getTransferCapabilities();
                        if ((transferCapabilities != null) && (transferCapabilities.getCanReceiveAccountToCardTransfers())) {
                            cardList.add(card);
                        }
                    }
                }

            }
        }
        return cardList;
    }


    /**
     * Validate the transfer aginst a given session is possible
     *
     * @param session a session to get the information of all the contracts that let us validate the transference
     * @return a validation result
     */
    public ValidationResult validate(Session session) {

        // Every lookup here is null-tolerant. A null session, a missing list or an identifier that
        // is not found leaves the object null, which becomes a MISSING_ result below.
        BankAccount srcAccount = null;
        String srcAccountProductId = null;
        Card dstCard = null;

        BankAccountList sessionBankAccountList;
        CardList sessionCardList;

        if (session != null) {
            sessionBankAccountList = session.getBankAccountList();
            sessionCardList = session.getCardList();

            if (sessionBankAccountList != null) {
                srcAccount = sessionBankAccountList.getAccountFromAccountIdentifier(srcAccountId);
            }
            if (srcAccount != null) {
                srcAccountProductId = srcAccount.getProductId();
            }
            if (sessionCardList != null) {
                dstCard = sessionCardList.getCardFromCardIdentifier(dstCardId);
            }
        }
        Double srcAccountAvailableBalance = null;
        if (srcAccount != null) {
            srcAccountAvailableBalance = srcAccount.getAvailableBalance();
        }

        // The amount is checked before the account is known to exist. Without a source account the
        // product id passed for the limits is null.
        AmountValidation amountValidation = isValidAmount(amount, srcAccountProductId);
        ValidationResult validationResult;

        // The order of the checks sets the precedence: missing source, then missing card, then
        // amount. For example, a null amount with no matching card reports
        // MISSING_DESTINATION_CARD, not INVALID_AMOUNT.
        if (srcAccount == null) {
            validationResult = ValidationResult.MISSING_SOURCE_ACCOUNT;
        }  else if (dstCard == null) {
            validationResult = ValidationResult.MISSING_DESTINATION_CARD;
        } else if (amountValidation == AmountValidation.GREATER) {
            validationResult = ValidationResult.GREATER_AMOUNT;
        } else if (amountValidation == AmountValidation.SMALLER) {
            validationResult = ValidationResult.SMALLER_AMOUNT;
        } else if (amountValidation == AmountValidation.INVALID) {
            validationResult = ValidationResult.INVALID_AMOUNT;
        } else if ((srcAccountAvailableBalance == null) || (srcAccountAvailableBalance < amount)) {
            validationResult = ValidationResult.OK;
            setConfirmationAdviceMessage(getString(R.string.ct003));
        }
        else {
            validationResult = ValidationResult.OK;
            // The advice is cleared so that a message set by an earlier validation does not
            // survive once the amount fits the balance.
            setConfirmationAdviceMessage(null);
        }

        return validationResult;
    }

    /**
     * Validate the amount against a predefined limit
     *
     * @param amount the amount to be validated
     * @param accountIdentifier the accountIdentifier
     * @return the AmountValidation of the given amount
     */

    private AmountValidation isValidAmount(Double amount,String accountIdentifier ) {
        // A null amount, zero or a negative amount gives INVALID. A null limit leaves that side
        // unbounded. With a minimum of 1.0 and a maximum of 500.0: 0.5 is SMALLER, 600.0 is
        // GREATER, 250.0 is VALID and -5.0 is INVALID. The second argument is the account's
        // product id as passed from validate.
        AmountValidation ret = AmountValidation.INVALID;
        if (amount != null) {
            Double minimumAmount = getMinimumAmount(accountIdentifier);
            Double maximumAmount = getMaximumAmount(accountIdentifier);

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
     * Get the minimum amount that can be transfered from an Account to a Card as allowed by the contract
     *
     * @param accountIdentifier the account that will perform the transference
     * @return the minimum transference that this account can do to this card
     *          or null if no limit canbe set
     */
    @CheckForNull
    public Double getMinimumAmount(String accountIdentifier) {
        // A null result means no lower bound, and isValidAmount then accepts any positive amount
        // on that side.
        return getMinimumAccountLimit(AccountLimits.Operation.ACCOUNT_TO_CARD_TRANSFER, accountIdentifier);
    }

    /**
     * Get the maximum amount that can be transfered from an Account to a Card as allowed by the contract
     *
     * @param accountIdentifier the account that will perform the transference
     * @return the maximum transference that this account can do to this card
     *          or null if no limit can be set
     */
    @CheckForNull
    public Double getMaximumAmount(String accountIdentifier) {
        // A null result means no upper bound for isValidAmount.
        return getMaximumAccountLimit(AccountLimits.Operation.ACCOUNT_TO_CARD_TRANSFER, accountIdentifier);
    }


    /**
     * Invoke the server operation to simulate this transfer with this account and card
     *
     * @return an operation information object that can be consumed
     */
    public XmlHttpClient.OperationInformation invokeOperationSimulation(){
        // When there is no toolbox, nothing is sent and null is returned. The identifiers and
        // amount are read when this is called, so later edits on the screen need a new simulation.
        // The currency is always the main currency literal.
        ToolBox toolBox = getToolBox();
        XmlHttpClient.OperationInformation operationInformation = null;
        if(toolBox != null) {
            String srcAccountId = getSrcAccountId();
            String dstCardId = getDstCardId();
            Double amount = getAmount();
            RetrieveAccountCardTransferSimulationJsonOperation operation;
            operation = new RetrieveAccountCardTransferSimulationJsonOperation(toolBox, srcAccountId, dstCardId, Tools.getMainCurrencyLiteral(), amount);
            operationInformation  = invokeOperation(operation);
        }

        return operationInformation;
    }


	/**
     * Invoke the server operation to finally confirm this transfer
     *
     * @return an operation information object that can be consumed
     */
    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
        ToolBox toolBox = getToolBox();
        XmlHttpClient.OperationInformation operationInformation = null;
        if (toolBox != null) {

            // Unlike the simulation, the confirmation also sends the subject. When there is no
            // toolbox, nothing is sent and null is returned.
            CreateCardTransferJsonOperation operation = new CreateCardTransferJsonOperation(toolBox, getSrcAccountId(), getDstCardId(), Tools.getMainCurrencyLiteral(), getAmount(), getSubject());
            operationInformation = invokeOperation(operation);
        }

        return operationInformation;
    }


    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
        return null;
    }

    /**
     * When a response is posted
     *
     * @param operationId the operation id we will retrieve information from
     * @param response receive the response object
     */
    @Override
    protected void onNotificationPosted(String operationId, Object response) {
        // The base handling runs first. A response is used only when its operation id matches and
        // its parser has the expected class. An unsuccessful response changes no state.
        super.onNotificationPosted(operationId, response);
        if(RetrieveAccountCardTransferSimulationJsonOperation.OPERATION_ID.equals(operationId)) {
            JSONParser parser = JSONParserResponse.getJSONParser(response);
            if(parser instanceof RetrieveAccountCardTransferSimulationJsonOperation) {
                RetrieveAccountCardTransferSimulationJsonOperation simulationOperation = (RetrieveAccountCardTransferSimulationJsonOperation)parser;
                if (successfulResponse(simulationOperation)) {
                    processOperationSimulation(simulationOperation);
                }
            }

        }
        else if (CreateCardTransferJsonOperation.OPERATION_ID.equals(operationId)) {
            JSONParser parser = JSONParserResponse.getJSONParser(response);
            if(parser instanceof CreateCardTransferJsonOperation) {
                CreateCardTransferJsonOperation confirmationOperation = (CreateCardTransferJsonOperation)parser;
                if (successfulResponse(confirmationOperation)) {
                    processOperation(confirmationOperation);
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
	private void processOperationSimulation(RetrieveAccountCardTransferSimulationJsonOperation response)  {
		if(response != null)  {
            // The commission and its currency are stored only from a successful simulation, for
            // display on the confirmation screen.
            setComission(response.getOrderCommission());
            setComissionCurrency(response.getOrderCommissionCurrency());
		}
	}

    /**
     * When the response for the confirmation arrives
     *
     * @param response the json object that arrives once the operation has been attempted
     */
    private void processOperation(CreateCardTransferJsonOperation response) {
        if (response != null) {
            Session session = getSession();
            // After a successful confirmation the origin subtitle becomes the last logged user
            // name. Without a session it becomes null.
            setOriginSubtitle((session != null ? session.getLastLoggedUserName() : null));
        }
    }

    /**
     *
     * Executed when the user presses the close button of this activity
     */
    @Override
    public void onClosingFromConfirmation() {
        traceUserInteraction("appStandaloneAbortAccount2CardTransferConfirmation");
    }

    /**
     * Executed when the user presses the back button
     *
     * It can be overriden to introduce more behavior (such as asking confirmation)
     */
    @Override
    public void onBackNavigationFromConfirmation() {
        traceUserInteraction("appStandaloneAccount2CardTransferEdit");
    }


    public static String getCurrency() {
        return currency;
    }


    /**
     * This enumeration represents the fields of the transfer screen that can have the focus.
     *
     */
    public enum FocusedField {
        /**
         * These values are hints only. Nothing in this process acts on them.
         */
        ORIGIN, DESTINATION, AMOUNT, SUBJECT
    }

    /**
     * This enumeration represents the possible validations when using this process object.
     *
     */
    public enum ValidationResult {
        /**
         * validate returns exactly one of these, and the first failing check wins.
         */
        OK, MISSING_SOURCE_ACCOUNT, MISSING_DESTINATION_CARD, INVALID_AMOUNT, GREATER_AMOUNT, SMALLER_AMOUNT
    }


	@Override
	public void setCurrency(String currency) {
		this.currency = currency;

	}

}

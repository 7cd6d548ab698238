/*
 * Holds the data of a transfer from one of the user's accounts to another account, checks it, and
 * sends the network operations for each step. The screen fills in the beneficiary, destination
 * IBAN, amount and subject through the setters and then calls validate, which returns the first
 * rule that fails as a ValidationResult. Server replies arrive in onNotificationPosted: a
 * simulation reply stores the commission, and a creation reply stores the order, commission,
 * currency and transfer id. invokeConfirmationOperation sends a frequent-transfer verification for
 * the destination IBAN, and invokeTransferOperation sends the session's external-transfer
 * operation with the special key. invokeOperation sends the stored transfer id, so it needs
 * setTransferId or a creation reply to have run first.
 */
package com.rensatec.buzz.modules.transfers.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsBanking;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.AccountLimits;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountExternalTransferJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountExternalTransferTokenXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountTransferSendingJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveAccountExternalTransferSimulationJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveVerifyTransferFrequentXmlOperation;
import com.rensatec.buzz.modules.transfers.utils.TransfersUtils;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

public class TransferToOtherAccountsProcess extends BaseTransferOperationProcess {

	/**
	 * Set apart from destinationAccountNumber; validate and invokeConfirmationOperation read only
	 * this value, so it must be set through setDestinationAccountIban before either runs.
	 */
	private String destinationAccountIban;

    private boolean isContactFromContactList;

    /**
     * Default currency text, used until a creation reply replaces it in processOperation.
     */
    private String commissionCurrency = "Bs.";

    /**
     * Starts at zero and is overwritten by the commission from a simulation or creation reply.
     */
    private Double commission = 0.0;

    private boolean frequents = true;

	private String specialKey;

    private String transferId;

    private String selectedIdentityCard;

    private String selectedBeneficiary;

    private String selectedDocumentBeneficiary;

    private String selectedEmailBeneficiary;

    private boolean isRetrieve = false;
    /**
     * When null, getTitleMovement falls back to the generic transfer string.
     */
    public String titleOperation;


    private String sourceAccountId;

    private String destinationAccountNumber;

    private String destinationAccountName;

    private String order;

    private Result operationResult;

    private String codeTransferOtherAccount;

    @Override
    public String getFragmentSummaryTitle() {
        return getString(R.string.other_transfer);
    }

    @Override
    public boolean isNeedsGlobalPositionRecharge() {
        return true;
    }

    @Override
    public boolean isNeedsCheckBookRecharge() {
        return false;
    }

    /**
     * Fills in amount, currency and subject on the base class but no beneficiary, document or
     * email data, so validate fails on those until the setters are called.
     */
    @SuppressWarnings("unused")
	protected TransferToOtherAccountsProcess(String sourceAccountId, String destinationAccountNumber,
                                           String destinationAccountName, Double amount, String currency, String subject) {

        this.sourceAccountId = sourceAccountId;
        this.destinationAccountNumber = destinationAccountNumber;
        this.destinationAccountName = destinationAccountName;

        this.amount = amount;
        this.currency = currency;
        this.subject = subject;
    }

    /**
     * Takes beneficiary details, the special key and the transfer id but no amount or subject;
     * these have to be set on the base class before validate can return OK.
     */
    public TransferToOtherAccountsProcess(String sourceAccountId, String destinationAccountNumber, String destinationAccountName,
                                   String selectedBeneficiary, String selectedDocumentBeneficiary,
                                   String selectedEmailBeneficiary, String specialKey,
                                   String transferId, boolean isContactFromContactList) {
        this.sourceAccountId = sourceAccountId;
        this.destinationAccountNumber = destinationAccountNumber;
        this.destinationAccountName = destinationAccountName;
        this.selectedBeneficiary = selectedBeneficiary;
        this.selectedDocumentBeneficiary = selectedDocumentBeneficiary;
        this.selectedEmailBeneficiary = selectedEmailBeneficiary;
        this.specialKey = specialKey;
        this.transferId = transferId;
        this.isContactFromContactList = isContactFromContactList;
    }

	/**
	 * Calls start on the activity before returning, so the caller gets an operation that is
	 * already running.
	 */
	public static TransferToOtherAccountsProcess newInstance(Activity sourceActivity,
                                                             String sourceAccountId, String destinationAccountNumber,
                                                             String destinationAccountName, Double amount,
                                                             String currency, String subject) {
		TransferToOtherAccountsProcess operation = new TransferToOtherAccountsProcess(sourceAccountId,
                destinationAccountNumber, destinationAccountName, amount, currency, subject);
		operation.start(sourceActivity);
		return operation;
	}

    @Override
    public String getTitleMovement() {
        // Example: with titleOperation null this returns the R.string.transfer text; after
        // setTitleOperation with a title it returns that title.
        return titleOperation == null ? getString(R.string.transfer) : titleOperation;
    }

    @Override
    public String getSubtitleMovement() {
        return Tools.getStringLiteral(getSession(), "transactions", "accountTransfer.type");
    }

    /**
     * Returns null when the limits list has no minimum for the account; isValidAmount then applies
     * no lower bound.
     */
    public @CheckForNull Double getMinimumAmount(String sourceAccountId) {
        return getMinimumAccountLimit(AccountLimits.Operation.ACCOUNT_TRANSFER, sourceAccountId);
    }

    public @CheckForNull Double getMaximumAmount(String sourceAccountId) {
        return getMaximumAccountLimit(AccountLimits.Operation.ACCOUNT_TRANSFER, sourceAccountId);
    }

    @Override
    public String getSpecialKey() {
        return specialKey;
    }

    @Override
    public void setSpecialKey(String specialKey) {
        this.specialKey = specialKey;
    }

	@Override
	public String getDestinationSubtitle() {
		return getSelectedBeneficiary();
	}

    public String getSourceAccountId() {
		return sourceAccountId;
	}

    public void setSourceAccountId(String accountId) {
		sourceAccountId = accountId;
	}

    public String getDestinationAccountNumber() {
        return destinationAccountNumber;
    }

    public String getDestinationAccountName() {
        return destinationAccountName;
    }

    public String getDestinationAccountIban() {
        return destinationAccountIban;
    }

    public void setDestinationAccountIban(String accountIban) {
        destinationAccountIban = accountIban;
    }

    public String getSelectedBeneficiary() {
        return selectedBeneficiary;
    }

    public String getSelectedDocumentBeneficiary() {
        return selectedDocumentBeneficiary;
    }

    public String getSelectedEmailBeneficiary() {
        return selectedEmailBeneficiary;
    }

    public void setSelectedBeneficiary(String title) {
        selectedBeneficiary = title;
    }

    public void setSelectedDocumentBeneficiary(String title) {
        selectedDocumentBeneficiary = title;
    }

    public void setSelectedEmailBeneficiary(String title) {
        selectedEmailBeneficiary = title;
    }

    public void setSelectedIdentityCard(String identityCard){
        selectedIdentityCard = identityCard;
    }

    public String getOrder() {
		return order;
	}

    public void setOrder(String order) {
		this.order = order;
	}

    public String getTransferId() {
		return transferId;
	}

    public void setTransferId(String transferId) {
		this.transferId = transferId;
	}

    public boolean isContactFromContactList() {
        return isContactFromContactList;
    }

    public void setIsContactFromContactList(boolean isContactFromContactList) {
        this.isContactFromContactList = isContactFromContactList;
    }

    @Override
    @CheckForNull
    public Result getOperationResult() {
        return operationResult;
    }

    @Override
    public void setOperationResult(Result result) {
        operationResult = result;
    }

    /**
     * Puts the identity-card part in front of the document number; with card A and document 123
     * the result is A123, and a null part becomes the text null through Java string concatenation.
     */
    public String getIdentityCardComplete(){
        return selectedIdentityCard + selectedDocumentBeneficiary;
    }

	@Override
	public boolean requiresAccountsLimitsRetrieval() {
		// Limits need fetching only while no list is held; the minimum and maximum amounts come
		// from that list, so limits retrieved before validate make the range checks apply.
		return !hasAccountsLimitsList();
	}

    /**
     * Each value names the first rule validate finds broken; SMALLER_AMOUNT can come from the
     * limit check or from the 0.01 floor.
     */
    public enum ValidationResult {
        OK,
        MISSING_SOURCE_ACCOUNT,
		INVALID_DESTINATION_ACCOUNT,
        INVALID_BENEFICIARY,
        INVALID_LENGHT_BENEFICIARY,
        INVALID_DOCUMENT_BENEFICIARY,
        INVALID_DOCUMENT_BENEFICIARY_LETTER,
        INVALID_EMAIL_BENEFICIARY,
        INVALID_AMOUNT_BENEFICIARY,
        INVALID_AMOUNT,
        GREATER_AMOUNT,
        SMALLER_AMOUNT,
        INVALID_AMOUNT_TRANSFER,
        MISSING_SUBJECT,
        ACCOUNT_ERROR

    }

	@SuppressWarnings("unused")
    public List<BankAccount> getSourceAccounts() {
        // Returns an empty list, not null, when there is no session or account list.
        ArrayList<BankAccount> result = new ArrayList<BankAccount>();
        Session session = getSession();
        if (session != null) {
            BankAccountList accountList = session.getBankAccountList();
            if (accountList != null) {
                int size = accountList.getCount();
                for (int i = 0; i < size; i++) {
                    BankAccount account = accountList.getAccountAtPosition(i);
                    if (account != null) {
                        BankAccount.BankAccountTransactionsCapabilities capabilities = account.getTransferCapabilities();
                        if (capabilities != null) {
                            // Keeps only accounts with non-null transfer capabilities that allow
                            // external transfers, and skips null entries.
                            if (capabilities.getCanDoAccountExternalTransfers()) {
                                result.add(account);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

	@SuppressWarnings("unused")
    public ValidationResult validate() {
        BankAccount sourceAccount = null;
        Session session = getSession();
        BankAccountList bankAccountList;
        if (session != null) {
            bankAccountList = session.getBankAccountList();
        } else {
            bankAccountList = null;
        }

        if (bankAccountList != null) {
            // With no session or list the source stays null, and validate returns
            // MISSING_SOURCE_ACCOUNT before any other check.
            sourceAccount = bankAccountList.getAccountFromAccountIdentifier(sourceAccountId);
        }

        // The length rule uses the IBAN worked out from the input, while the empty and prefix
        // checks below use the raw input held in destinationAccountIban.
        String accountIBAN = ToolsBanking.obtainIbanAccountFromInputAccountNumber(destinationAccountIban);
        final String documentLetterBeneficiary = selectedIdentityCard;
        final String account = destinationAccountIban;
        final String beneficiary = selectedBeneficiary;
        final String documentbeneficiary = selectedDocumentBeneficiary;
        final String emailbeneficiary = selectedEmailBeneficiary;
        final Double amountT = amount;
        final String descripcion = subject;
        Double availableAmount = null;
        if (sourceAccount != null) {
            availableAmount = sourceAccount.getAvailableBalance();
        }
        // Worked out before the checks run, but read only once the earlier field checks have
        // passed.
        AmountValidation amountValidation = isValidAmount(amount, sourceAccountId);

        ValidationResult result;
        // Checks run in a fixed order and the first failure wins; a missing source account hides
        // every later problem.
        if (sourceAccount == null) {
            result = ValidationResult.MISSING_SOURCE_ACCOUNT;
        }else if (TextUtils.isEmpty(account)) {
            result = ValidationResult.INVALID_DESTINATION_ACCOUNT;
        } else if (accountIBAN.length() < 20){
                result = ValidationResult.INVALID_LENGHT_BENEFICIARY;
        } else if (account.substring(0,4).equals("0108")) {
            result = ValidationResult.ACCOUNT_ERROR;
        } else if (TextUtils.isEmpty(beneficiary)) {
            result = ValidationResult.INVALID_BENEFICIARY;
        }  else if (TextUtils.isEmpty(documentbeneficiary)) {
            result = ValidationResult.INVALID_DOCUMENT_BENEFICIARY;
        } else if (TextUtils.isEmpty(documentLetterBeneficiary)) {
            result = ValidationResult.INVALID_DOCUMENT_BENEFICIARY_LETTER;
        } else if (amountT == null) {
            result = ValidationResult.INVALID_AMOUNT_BENEFICIARY;
        }  else if (!TextUtils.isEmpty(emailbeneficiary) && !Tools.isValidEmailAddress(emailbeneficiary)) {
            result = ValidationResult.INVALID_EMAIL_BENEFICIARY;
        } else if (amountValidation == AmountValidation.GREATER) {
            result = ValidationResult.GREATER_AMOUNT;
        }  else if (amountValidation == AmountValidation.SMALLER) {
		result = ValidationResult.SMALLER_AMOUNT;
	} else if (amountValidation == AmountValidation.INVALID) {
            result = ValidationResult.INVALID_AMOUNT;
        } else if ((availableAmount == null) || (availableAmount < amount)) {
            result = ValidationResult.INVALID_AMOUNT_TRANSFER;
	} else if (amount < 0.01) {
            result = ValidationResult.SMALLER_AMOUNT;
        } else if (TextUtils.isEmpty(descripcion)) {
            result = ValidationResult.MISSING_SUBJECT;
        } else {
            result = ValidationResult.OK;
            // The confirmation advice message is set to null only when every check passes.
            setConfirmationAdviceMessage(null);
        }
        return result;
    }

    /**
     * A null limit means no bound on that side. With minimum 10 and maximum 1000: 50 gives VALID,
     * 5 gives SMALLER, 2000 gives GREATER, and 0 or a null amount gives INVALID.
     */
    private AmountValidation isValidAmount(Double amount, String sourceAccountId) {
        AmountValidation result = AmountValidation.INVALID;
        if (amount != null) {
            Double minimumAmount = getMinimumAmount(sourceAccountId);
            Double maximumAmount = getMaximumAmount(sourceAccountId);

            if (amount > 0 && (minimumAmount == null || amount >= minimumAmount) &&
                    (maximumAmount == null || amount <= maximumAmount)) {

                result = AmountValidation.VALID;

            } else if (amount > 0 && minimumAmount != null && amount < minimumAmount) {
                result = AmountValidation.SMALLER;
            } else if (maximumAmount != null && amount > maximumAmount) {
                result = AmountValidation.GREATER;
            } else if (amount <= 0) {
                result = AmountValidation.INVALID;
            }
        }
        return result;
    }

    /**
     * Sends the transfer stored under getTransferId for the source account; returns null when no
     * toolbox is available.
     */
    public XmlHttpClient.OperationInformation invokeOperation() {
        XmlHttpClient.OperationInformation result;
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {

            CreateAccountTransferSendingJsonOperation operation =
                    new CreateAccountTransferSendingJsonOperation(toolBox,
                            getSourceAccountId(), getTransferId());

            result = invokeOperation(operation);
        } else {
            result = null;
        }
        return result;
    }

    public void retrieveLegalInfoUrlHead(String url) {
        final Updater updater = getUpdater();
        if (updater != null) {
            if (!TextUtils.isEmpty(url)) {
                // Does nothing when there is no updater or the URL is empty; replies are tagged
                // retrieveLegalInfoUrlHead and come back to this object.
                updater.retrieveResource(url, 5, "retrieveLegalInfoUrlHead", this);
            }
        }
    }

	@Override
	protected void onNotificationPosted(String code, Object object) {
		// The base class handles the notification first, then this class picks the branch by
		// operation id.
		super.onNotificationPosted(code, object);

        if (RetrieveAccountExternalTransferSimulationJsonOperation.OPERATION_ID
                .equals(code)) {
            JSONParser document = JSONParserResponse.getJSONParser(object);
            // Each branch reads the parser from the notification object and acts only when it has
            // the expected type and successfulResponse accepts it; other payloads are ignored.
            if (document instanceof RetrieveAccountExternalTransferSimulationJsonOperation) {
                RetrieveAccountExternalTransferSimulationJsonOperation response = (RetrieveAccountExternalTransferSimulationJsonOperation) document;
                if (successfulResponse(response)) {
                    processOperationSimulation(response);
                }
            }
        }
        else if (CreateAccountExternalTransferJsonOperation.OPERATION_ID
                .equals(code)) {
            JSONParser document = JSONParserResponse.getJSONParser(object);
            if (document instanceof CreateAccountExternalTransferJsonOperation) {
                CreateAccountExternalTransferJsonOperation response = (CreateAccountExternalTransferJsonOperation) document;
                if (successfulResponse(response)) {
                    processOperation(response);
                }
            }
        }
        else if (CreateAccountTransferSendingJsonOperation.OPERATION_ID
                .equals(code)) {
            JSONParser document = JSONParserResponse.getJSONParser(object);
            if (document instanceof CreateAccountTransferSendingJsonOperation) {
                CreateAccountTransferSendingJsonOperation response = (CreateAccountTransferSendingJsonOperation) document;
                if (successfulResponse(response)) {
                }
            }
        }
    }

    /**
     * Only the commission and its currency come from a simulation reply; the order and transfer id
     * are left unchanged.
     */
    private void processOperationSimulation(RetrieveAccountExternalTransferSimulationJsonOperation operation) {
        if(operation != null){

            commission = operation.getOrderCommission();
            String commissionCurrency = operation.getOrderCommissionCurrency();

            setComission(commission);
            setComissionCurrency(commissionCurrency);
        }
    }

    /**
     * Stores what the creation reply returned: the order, commission, currency and transfer id.
     * The stored id is the one invokeOperation later sends.
     */
    private void processOperation(CreateAccountExternalTransferJsonOperation operation) {
        if(operation!= null){

            String order = operation.getOrder();
            commission = operation.getOrderCommission();
            commissionCurrency = operation.getOrderCommissionCurrency();
            String transferId = operation.getId();

            Session session = getSession();
            // The last logged user's name becomes the origin subtitle; with no session it is set
            // to null.
            String originSubtitle = session != null ? session.getLastLoggedUserName() : null;

            setOrder(order);
            setComission(commission);
            setComissionCurrency(commissionCurrency);
            setOriginSubtitle(originSubtitle);
            setTransferId(transferId);
        }
    }

    @Override
    public void onClosingFromConfirmation() {
        traceUserInteraction("appStandaloneAbortTransferConfirmation");
    }

    @Override
    public void onBackNavigationFromConfirmation() {
        traceUserInteraction("appStandaloneTransferEdit");
    }

    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
        XmlHttpClient.OperationInformation result;
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            // Builds the verification for the destination IBAN with the fixed argument "C" and
            // returns null when no toolbox is available.
            final RetrieveVerifyTransferFrequentXmlOperation confOperation =
                    new RetrieveVerifyTransferFrequentXmlOperation(toolBox, getDestinationAccountIban(), "C");
            result = invokeOperation(confOperation);
        } else {
            result = null;
        }
        return result;
    }

    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
        XmlHttpClient.OperationInformation result;
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            // Reuses the operation already held as current in the session; a new one is built only
            // when none is present.
            CreateAccountExternalTransferTokenXmlOperation newTransfer =
                    (CreateAccountExternalTransferTokenXmlOperation) this.
                            getSession().getCurrentOperation();

            if (newTransfer == null) {
                // The last flag given to TransfersUtils follows getHaveRequestCVV; the other flags
                // are the same in both branches.
                if (getHaveRequestCVV()) {
                    newTransfer =
                            (CreateAccountExternalTransferTokenXmlOperation) TransfersUtils.
                                    getAccountExtTransferOperation(getToolBox(), this, true, true);
                }else {
                    newTransfer =
                            (CreateAccountExternalTransferTokenXmlOperation) TransfersUtils.
                                    getAccountExtTransferOperation(getToolBox(), this, true, false);
                }
            }
            // The special key is copied in on every call, so a key set after the operation was
            // built still gets sent.
            newTransfer.setOtpKey(getSpecialKey());
            // Recorded as the session's current confirmation operation before the request goes
            // out.
            toolBox.getSession().setCurrentConfirmationOperation(newTransfer);

            result = invokeOperation(newTransfer);
        } else {
            result = null;
        }
        return result;
    }

    public boolean isRetrieve() {
        return isRetrieve;
    }

    public void setRetrieve(boolean isRetrieve) {
        this.isRetrieve = isRetrieve;
    }
    public void setTitleOperation(String titleOperation) {
        this.titleOperation = titleOperation;
    }

    public boolean isFrequents() {
        return frequents;
    }

    public void setFrequents(boolean frequents) {
        this.frequents = frequents;
    }

   /**
    * Stores the code only; this class never reads it except through getCodeTransfer.
    */
   public void setCodeTransfer(String codeTransfer){

       this.codeTransferOtherAccount = codeTransfer;
   }

    public String getCodeTransfer(){
       return this.codeTransferOtherAccount;
   }
}

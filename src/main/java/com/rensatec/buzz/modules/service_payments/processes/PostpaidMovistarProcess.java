/*
 * Runs a postpaid service bill payment as a transfer from one of the user's bank accounts, on top
 * of the shared transfer process base class. Callers create it with newInstance, fill in the
 * destination IBAN, beneficiary, amount, special key and debt details through setters, and call
 * validate before sending anything. Each invoke method builds one operation, sends it through
 * invokeOperation and returns its handle, or null when there is no toolbox. Replies arrive in
 * onNotificationPosted, which copies the simulation commission into the process or the
 * frequent-services contact list into the session. The session, toolbox and updater come from the
 * base class on each call and may be null.
 */
package com.rensatec.buzz.modules.service_payments.processes;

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
import com.rensatec.buzz.model.ContactList;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.service_payments.operations.RetrieveDebtPostpaidMovistarXmlOperation;
import com.rensatec.buzz.modules.service_payments.operations.RetrievePostpaidMovistarTokenXmlOperation;
import com.rensatec.buzz.modules.service_payments.operations.RetrieveServicesFrequentsXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountExternalTransferJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountTransferSendingJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveAccountExternalTransferSimulationJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveVerifyTransferFrequentXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

public class PostpaidMovistarProcess extends BaseTransferOperationProcess {
    private boolean isRetrieve = false;
    private String sourceAccountId;
    private String destinationAccountNumber;
    private String destinationAccountName;
    private String destinationAccountEmail;
    /**
     * Used by invokeTransferOperation twice: as a constructor argument of the token operation and
     * as its OTP security value.
     */
    private String specialKey;
    private String destinationAccountIban;
    private String selectedBeneficiary;
    private String order;
    /**
     * Filled from a transfer response by processOperation and read by
     * invokeTransferSendingOperation to pick the transfer to send.
     */
    private String transferId;
    private boolean isContactFromContactList;
    private Result operationResult;
    BankAccount accountFirst;
    private boolean frequents;
    /**
     * Debt amount held as text. validate returns REQUIRE_DEBT while it is empty and otherwise
     * parses it as the upper bound for the amount.
     */
    private String details;
    /**
     * When null, getTitleMovement falls back to a string resource.
     */
    public String titleOperation;

    /**
     * Only reachable through its accessors. Validation and the operations read the numeric amount
     * field, not this text.
     */
    private String amountString;

    public String getAmountString() {
        return amountString;
    }

    public void setAmountString(String amountString) {
        this.amountString = amountString;
    }

    /**
     * validate returns the first check that fails, in a fixed order. validateAccount only ever
     * returns EMPTY_DESTINATION_ACCOUNT or OK.
     */
    public enum ValidationResult {
        OK,
        MISSING_SOURCE_ACCOUNT,
        INVALID_DESTINATION_ACCOUNT,

        EMPTY_DESTINATION_ACCOUNT,
        EMPTY_BENEFICIARY,
        INVALID_BENEFICIARY,
        INVALID_BENEFICIARY_EMAIL,
        INVALID_ACCOUNT_NUMBER_LENGTH, // The IBAN is not valid because of its invalid number of chars

        INVALID_AMOUNT,
        NOT_AVAILABLE_AMOUNT,
        EMPTY_AMOUNT,
        GREATER_AMOUNT,
        SMALLER_AMOUNT,
        ACCOUNT_ERROR,

        REQUIRE_DEBT,
        AMOUNT_GREATER_THAN_DEBT
    }

    //Constructor
    protected PostpaidMovistarProcess(String sourceAccountId, String destinationAccountNumber, String destinationAccountName,
                                      String destinationAccountEmail, Double amount, String currency, String subject) {
        // The account number and name are stored as given, but validation and the operations read
        // destinationAccountIban and selectedBeneficiary, which must be set separately.
        this.sourceAccountId = sourceAccountId;
        this.destinationAccountNumber = destinationAccountNumber;
        this.destinationAccountName = destinationAccountName;
        this.destinationAccountEmail = destinationAccountEmail;
        this.amount = amount;
        // Assigned through the class name, so currency is static and is shared by every process
        // instance, not just this one.
        PostpaidMovistarProcess.currency = currency;
        this.subject = subject;
    }

    /**
     * start(activity) runs before the instance is returned, so the caller always receives a
     * process that has already started.
     */
    public static PostpaidMovistarProcess newInstance(Activity activity, String sourceAccountId, String destinationAccountNumber,
                                                      String destinationAccountName, String destinationAccountEmail, Double amount, String currency, String subject) {
        PostpaidMovistarProcess process = new PostpaidMovistarProcess(sourceAccountId, destinationAccountNumber, destinationAccountName,
                destinationAccountEmail, amount, currency, subject);
        process.start(activity);
        return process;
    }

    @Override
    public String getFragmentSummaryTitle() {
        return getString(R.string.payment_postpaid_movistar);
    }

    @Override
    public boolean isNeedsGlobalPositionRecharge() {
        return true;
    }

    @Override
    public String getTitleMovement() {
        // For example, with no setTitleOperation call the movement title is the
        // payment_not_resident string.
        return titleOperation == null ? getString(R.string.payment_not_resident) : titleOperation;
    }

    @Override
    public String getSubtitleMovement() {
        return getString(R.string.subtitle_movistar);
    }

    @Override
    public String getDestinationSubtitle() {
        // Shows the beneficiary chosen through setSelectedBeneficiary, so it is null until that
        // setter runs.
        return getSelectedBeneficiary();
    }

    @Override
    public boolean requiresAccountsLimitsRetrieval() {
        return false;
    }

    public String getSourceAccountId() {
        return sourceAccountId;
    }

    public void setSourceAccountId(String sourceAccountId) {
        this.sourceAccountId = sourceAccountId;
    }

    public String getDestinationAccountNumber() {
        return destinationAccountNumber;
    }


    public String getDestinationAccountName() {
        return destinationAccountName;
    }

    public String getDestinationAccountEmail() {
        return destinationAccountEmail;
    }

    public void setDestinationAccountEmail(String emailNick) {
        this.destinationAccountEmail = emailNick;
    }

    public String getDestinationAccountIban() {
        return destinationAccountIban;
    }

    public void setDestinationAccountIban(String destinationAccountIban) {
        this.destinationAccountIban = destinationAccountIban;
    }

    public String getSelectedBeneficiary() {
        return selectedBeneficiary;
    }

    public void setSelectedBeneficiary(String selectedBeneficiary) {
        this.selectedBeneficiary = selectedBeneficiary;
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
    public void setOperationResult(Result operationResult) {
        this.operationResult = operationResult;
    }

    /**
     * Builds a new list on each call. It is empty when there is no session or account list. Null
     * accounts and accounts without external transfer capability are skipped.
     */
    public List<BankAccount> getSourceAccounts() {
        List<BankAccount> allPossibleAccounts = new ArrayList<>();
        Session session = getSession();
        if (session != null) {
            BankAccountList bankAccountList = session.getBankAccountList();
            if (bankAccountList != null) {
                int numAccounts = bankAccountList.getCount();
                for (int i = 0; i < numAccounts; i++) {
                    BankAccount bankAccount = bankAccountList.getAccountAtPosition(i);
                    if (bankAccount != null) {
                        BankAccount.BankAccountTransactionsCapabilities transferCapabilities = bankAccount.getTransferCapabilities();
                        // Na conta origem tem que ter ao menos esta capacidade
                        if (transferCapabilities != null && transferCapabilities.getCanDoAccountExternalTransfers()) {
                            allPossibleAccounts.add(bankAccount);
                        }
                    }
                }
            }
        }

        return allPossibleAccounts;
    }

    public ValidationResult validate() {
        ValidationResult result;
        BankAccount sourceAccount;
        Session session = getSession();
        // A missing session or account list leaves sourceAccount null, which validate later
        // reports as MISSING_SOURCE_ACCOUNT.
        BankAccountList bankAccountList = (session != null) ? session.getBankAccountList() : null;
        if (bankAccountList != null) {
            sourceAccount = bankAccountList.getAccountFromAccountIdentifier(sourceAccountId);
        } else {
            sourceAccount = null;
        }
        // The destination is derived from the IBAN field, not from destinationAccountNumber.
        String destinationAccountNumberCandidate = ToolsBanking.obtainIbanAccountFromInputAccountNumber(destinationAccountIban);
        String beneficiaryName = selectedBeneficiary;
        String destinationAccountEmail = this.destinationAccountEmail;
        Double availableAmount;

        if (sourceAccount != null) {
            availableAmount = sourceAccount.getAvailableBalance();
        } else {
            availableAmount = null;
        }
        // This is computed before the branches, so a null amount becomes INVALID here and maps to
        // EMPTY_AMOUNT before any line below unboxes amount.
        AmountValidation amountValidation = isValidAmount(amount, sourceAccountId);

        // The destination check comes first, so an empty destination hides every other error,
        // including a missing source account.
        if (TextUtils.isEmpty(destinationAccountNumberCandidate)) {
            result = ValidationResult.EMPTY_DESTINATION_ACCOUNT;
        } else if (sourceAccount == null) {
            result = ValidationResult.MISSING_SOURCE_ACCOUNT;
        }else if (!TextUtils.isEmpty(destinationAccountEmail)&&(!Tools.isValidEmailAddress(destinationAccountEmail))) {
            result = ValidationResult.INVALID_BENEFICIARY_EMAIL;
        } else if (TextUtils.isEmpty(details)){
            result =  ValidationResult.REQUIRE_DEBT;
        } else {
            // Account limit results come before the balance check. For example, with a limit range
            // of 10 to 1000, amount 2000 returns GREATER_AMOUNT even when the balance is 40.
            if (amountValidation == AmountValidation.GREATER) {
                result = ValidationResult.GREATER_AMOUNT;
            } else if (amountValidation == AmountValidation.SMALLER) {
                result = ValidationResult.SMALLER_AMOUNT;
            } else if (amountValidation == AmountValidation.INVALID) {
                result = ValidationResult.EMPTY_AMOUNT;
            } else if (availableAmount == null || availableAmount < amount) {
                result = ValidationResult.NOT_AVAILABLE_AMOUNT;

            } else if(amount < 1) {
                result = ValidationResult.SMALLER_AMOUNT;
            }else if(amount > Double.valueOf(details)){
                result = ValidationResult.AMOUNT_GREATER_THAN_DEBT;
            }
            else {
                result = ValidationResult.OK;
                // Only a fully valid payment clears the advice message shown on confirmation.
                setConfirmationAdviceMessage(null);
            }
        }
        return result;
    }

    public ValidationResult validateAccount() {
        ValidationResult result;
        // Checks only the destination, so the source account, amount and debt can still be unset
        // here.
        String destinationAccountNumberCandidate = ToolsBanking.obtainIbanAccountFromInputAccountNumber(destinationAccountIban);
        if (TextUtils.isEmpty(destinationAccountNumberCandidate)) {
            result = ValidationResult.EMPTY_DESTINATION_ACCOUNT;
        } else {
            result = ValidationResult.OK;
            setConfirmationAdviceMessage(null);
        }
        return result;
    }

    /**
     * A null bound is skipped. Examples with min 10 and max 1000: 500 is VALID, 5 is SMALLER, 2000
     * is GREATER, and 0, -5 or null are INVALID. With both bounds null, any positive amount is
     * VALID.
     */
    private AmountValidation isValidAmount(Double inputAmount, String sourceAccountId) {

        AmountValidation amountValidation = AmountValidation.INVALID;
        if (inputAmount != null) {
            Double minimumAmount =  getMinimumAmount(sourceAccountId);
            Double maximumAmount = getMaximumAmount(sourceAccountId);

            if ((inputAmount > 0) && (minimumAmount == null || inputAmount >= minimumAmount) && (maximumAmount == null || inputAmount <= maximumAmount)) {
                amountValidation = AmountValidation.VALID;
            } else {
                if ((inputAmount > 0) && (minimumAmount != null && inputAmount < minimumAmount)) {
                    amountValidation = AmountValidation.SMALLER;
                } else {
                    if (maximumAmount != null && inputAmount > maximumAmount) {
                        amountValidation = AmountValidation.GREATER;
                    } else {
                        // Reached only by non-positive amounts that are not above the maximum.
                        // They stay INVALID, the same as the initial value.
                        if (inputAmount <= 0) {
                            amountValidation = AmountValidation.INVALID;
                        }
                    }
                }
            }
        }
        return amountValidation;
    }

    @CheckForNull
    public Double getMinimumAmount(String sourceAccountId) {
        // Both bounds use the ACCOUNT_TRANSFER limits of the given source account, and either one
        // may be null.
        return getMinimumAccountLimit(AccountLimits.Operation.ACCOUNT_TRANSFER, sourceAccountId);
    }

    @CheckForNull
    public Double getMaximumAmount(String sourceAccountId) {
        return getMaximumAccountLimit(AccountLimits.Operation.ACCOUNT_TRANSFER, sourceAccountId);
    }

    /**
     * Sends the destination IBAN and the main currency literal from Tools, not the static currency
     * field. The commission in the reply is applied by onNotificationPosted.
     */
    public XmlHttpClient.OperationInformation invokeOperationSimulation() {
        XmlHttpClient.OperationInformation operationId = null;
        ToolBox toolBox = getToolBox();
        RetrieveAccountExternalTransferSimulationJsonOperation operation;
        if (toolBox != null) {
            String sourceAccountId = getSourceAccountId();
            String destinationAccountNumber = getDestinationAccountIban();
            String destinationBeneficiary = getSelectedBeneficiary();
            Double amount = getAmount();
            operation = new RetrieveAccountExternalTransferSimulationJsonOperation(toolBox, sourceAccountId, destinationAccountNumber, destinationBeneficiary,
                    Tools.getMainCurrencyLiteral(), amount);
            operationId = invokeOperation(operation);
        }
        return operationId;
    }

    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
        XmlHttpClient.OperationInformation operationId = null;
        ToolBox toolbox = getToolBox();
        RetrieveVerifyTransferFrequentXmlOperation messageXmlOperation;
        if (toolbox != null) {
            // Verifies the destination IBAN with a fixed "S" argument and returns null when there
            // is no toolbox.
            messageXmlOperation = new RetrieveVerifyTransferFrequentXmlOperation(toolbox, getDestinationAccountIban(), "S");
            operationId = invokeOperation(messageXmlOperation);
        }
        return operationId;
    }

    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
        XmlHttpClient.OperationInformation operationId = null;
        ToolBox toolbox = getToolBox();
        // Needs a session whose account list contains the source account. These lookups run before
        // the toolbox check, so a missing session or account throws instead of returning null.
        BankAccountList bankAccountList = getSession().getBankAccountList();
        BankAccount account = bankAccountList.getAccountFromAccountIdentifier(getSourceAccountId());
        // The account type code goes to the token operation as text.
        String nroAccount = account.getTypeCode().toString();
        RetrievePostpaidMovistarTokenXmlOperation nationalTransferOperation;
        if (toolbox != null) {
            nationalTransferOperation = new RetrievePostpaidMovistarTokenXmlOperation(toolbox, getAmount(), getDestinationAccountIban(), getSourceAccountId(), nroAccount, getSpecialKey());
            nationalTransferOperation.addOtpSecurity(getSpecialKey());
            // The operation is stored in the session as the current confirmation operation before
            // it is sent.
            toolbox.getSession().setCurrentConfirmationOperation(nationalTransferOperation);
            operationId = invokeOperation(nationalTransferOperation);
        }
        return operationId;
    }

    public XmlHttpClient.OperationInformation invokeTransferSendingOperation() {
        XmlHttpClient.OperationInformation operationId = null;
        ToolBox toolBox = getToolBox();
        CreateAccountTransferSendingJsonOperation transferSendingJsonOperation;
        if (toolBox != null) {
            // Needs a transferId set earlier by processOperation or setTransferId. It is passed as
            // given, even when null.
            transferSendingJsonOperation = new CreateAccountTransferSendingJsonOperation(toolBox, getSourceAccountId(), getTransferId());
            operationId = invokeOperation(transferSendingJsonOperation);
        }
        return operationId;
    }

    public void retrieveLegalInfoUrlHead(String legalUrl) {
        Updater updater = getUpdater();
        // Does nothing without an updater or when legalUrl is empty. The string tag and this
        // process are passed along with the request.
        if (updater != null && !TextUtils.isEmpty(legalUrl))
            updater.retrieveResource(legalUrl, 5, "retrieveLegalInfoUrlHead", this);
    }

    @Override
    protected void onNotificationPosted(String operationId, Object object) {
        // The base class handles the notification first, then this class adds its own handling for
        // the two operation ids it knows.
        super.onNotificationPosted(operationId, object);
        if (RetrieveAccountExternalTransferSimulationJsonOperation.OPERATION_ID.equals(operationId)) {
            JSONParser jsonParser = JSONParserResponse.getJSONParser(object);
            // Only a parser of the expected type is cast. A reply of another type, or one that
            // fails successfulResponse, leaves the commission unchanged.
            if (jsonParser instanceof RetrieveAccountExternalTransferSimulationJsonOperation) {
                RetrieveAccountExternalTransferSimulationJsonOperation retrieveOrderCommission = (RetrieveAccountExternalTransferSimulationJsonOperation) jsonParser;
                if (successfulResponse(retrieveOrderCommission))
                    processOperationSimulation(retrieveOrderCommission);
            }
        } else if (RetrieveServicesFrequentsXmlOperation.OPERATION_ID.equals(operationId)) {
            DocumentParser documentParser = DocumentParserResponse.getDocumentParser(object);
            if (documentParser instanceof RetrieveServicesFrequentsXmlOperation) {
                RetrieveServicesFrequentsXmlOperation retrieveServicesFrequentsXmlOperation = (RetrieveServicesFrequentsXmlOperation) documentParser;
                if (successfulResponse(retrieveServicesFrequentsXmlOperation)) {
                    processOperation(retrieveServicesFrequentsXmlOperation);
                }
            }
        }
    }

    private void processOperationSimulation(RetrieveAccountExternalTransferSimulationJsonOperation simulationOperation) {
        if (simulationOperation != null) {
            // The commission and its currency are copied as returned and may be null.
            Double comission = simulationOperation.getOrderCommission();
            String comissionCurrency = simulationOperation.getOrderCommissionCurrency();
            setComission(comission);
            setComissionCurrency(comissionCurrency);
        }
    }

    @Override
    public String getSpecialKey() {
        return specialKey;
    }

    @Override
    public void setSpecialKey(String specialKey) {
        this.specialKey = specialKey;
    }

    /**
     * Copies the order, commission, currency and transfer id from the response. The origin
     * subtitle becomes the last logged user name, or null without a session.
     */
    private void processOperation(CreateAccountExternalTransferJsonOperation transferOperation) {
        if (transferOperation != null) {
            String order = transferOperation.getOrder();
            Double orderCommission = transferOperation.getOrderCommission();
            String orderCommissionCurrency = transferOperation.getOrderCommissionCurrency();
            String transferId = transferOperation.getId();
            Session session = getSession();
            String lastLoggedUserName = session != null ? session.getLastLoggedUserName() : null;

            setOrder(order);
            setComission(orderCommission);
            setComissionCurrency(orderCommissionCurrency);
            setOriginSubtitle(lastLoggedUserName);
            setTransferId(transferId);
        }
    }

    /**
     * The contact list and the accounts-contacts flag are only updated when the response carries a
     * list and there is a session.
     */
    private void processOperation(RetrieveServicesFrequentsXmlOperation retrieveServicesFrequentsXmlOperation) {
        if (retrieveServicesFrequentsXmlOperation != null) {
            Session session = getSession();
            ContactList contactList = retrieveServicesFrequentsXmlOperation.getContactList();
            if (contactList != null && session != null) {
                session.setAccountsContactsData(true);
                session.setServicesContactList(contactList);
            }
        }
    }


    @Override
    protected void showContactList() {

    }

    @Override
    public void onClosingFromConfirmation() {
        // Records the close from confirmation as a named user-interaction trace event.
        traceUserInteraction("appStandaloneAbortTransferConfirmation");
    }

    @Override
    public void onBackNavigationFromConfirmation() {
        // Records going back from confirmation to edit as a named user-interaction trace event.
        traceUserInteraction("appStandaloneTransferEdit");
    }

    public boolean isRetrieve() {
        return isRetrieve;
    }

    public void setRetrieve(boolean isRetrieve) {
        this.isRetrieve = isRetrieve;
    }

    @Override
    public void invokeRetrieveAccountsContactsOperation(Boolean isNeedShowList) {
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            // isNeedShowList is passed to the operation. Its reply is handled in
            // onNotificationPosted and stored in the session by processOperation.
            RetrieveServicesFrequentsXmlOperation retrieveServicesFrequentsXmlOperation = new RetrieveServicesFrequentsXmlOperation(toolBox, isNeedShowList);
            invokeOperation(retrieveServicesFrequentsXmlOperation);
        }
    }

    public XmlHttpClient.OperationInformation invokeVerifyCard(String numero) {
        XmlHttpClient.OperationInformation operationId = null;
        ToolBox toolBox = getToolBox();

        RetrieveDebtPostpaidMovistarXmlOperation operation;
        Session session = getSession();

        // Always uses the first account in the session's list, whatever the selected source
        // account is. It needs a session with at least one account, or it throws before the
        // toolbox check.
        BankAccount account = session.getBankAccountList().getAccountAtPosition(0);

        String iban = account.getIBAN();

        if (toolBox != null) {
            // Sends that account's IBAN with the given number to the debt retrieval operation.
            operation = new RetrieveDebtPostpaidMovistarXmlOperation(toolBox, iban, numero);
            operationId = invokeOperation(operation);
        }
        return operationId;
    }


    public boolean isFrequents() {
        return frequents;
    }

    public void setFrequents(boolean frequents) {
        this.frequents = frequents;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setTitleOperation(String titleOperation) {
        this.titleOperation = titleOperation;
    }

    public static String getCurrency() {
        return currency;
    }

    @Override
    public void setCurrency(String currency) {
        // Writes the shared static field, so every instance sees the new currency.
        PostpaidMovistarProcess.currency = currency;
    }
}

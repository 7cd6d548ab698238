/*
 * Runs a foreign-currency transfer from one of the session's accounts, selected by currency
 * capability, to an IBAN-identified account. Callers set the IBAN, beneficiary, amount and OTP
 * keys on the instance, check them with validate, then invoke the simulation, confirmation,
 * transfer and sending operations in turn through the inherited invokeOperation. Responses come
 * back through onNotificationPosted, which dispatches on the operation id and writes the order,
 * commission and transfer id into this object. invokeTransferSendingOperation reads the transfer
 * id that the response handlers store, so it only has meaningful input after a handled transfer
 * response.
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
import com.rensatec.buzz.modules.transfers.operations.CreateAccountThirdPartyTransferDivisasXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountTransferSendingJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveAccountExternalTransferSimulationJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveVerifyTransferFrequentXmlOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Holds the state of one currency transfer between screens. Amount, currency and subject are
 * inherited fields, set in the constructor and read by validation and the operations.
 */
public class TransferThirdPartyAccountsDivisasProcess extends BaseTransferOperationProcess {

    /**
     * Identifier looked up in the session's account list during validation and sent as the source
     * in every operation.
     */
    private String sourceAccountId;
    /**
     * Kept only for display; validation and every remote operation use destinationAccountIban
     * instead.
     */
    private String destinationAccountNumber;
    private String destinationAccountName;
    private String destinationAccountEmail;
    /**
     * Not set by the constructor, so setDestinationAccountIban must be called before validate or
     * any operation. It is the target account in the simulation, confirmation and transfer
     * requests.
     */
    private String destinationAccountIban;
    private boolean frequent;
    private String order;
    private String transferId;
    /**
     * Null until setOperationResult is called, hence the CheckForNull on the getter.
     */
    private Result operationResult;
    /**
     * Sent as the beneficiary id to the simulation and transfer operations, and shown as the
     * destination subtitle.
     */
    private String selectedBeneficiary;
    private boolean isContactFromContactList;
    private String alias;
    private String codeBeneficiary;
    /**
     * Public and nullable; when null, getTitleMovement falls back to the generic transfer string.
     */
    public String titleOperation;
    /**
     * One-time key attached as OTP security to the transfer operation, in both the CVV and non-CVV
     * paths.
     */
    private String specialKey;
    private boolean isRetrieve = false;
    /**
     * Sent to the transfer operation only when a CVV is requested.
     */
    private String specialKeyPB;

    /**
     * Protected so callers go through newInstance, which also starts the process.
     */
    protected TransferThirdPartyAccountsDivisasProcess(String sourceAccountId, String destinationAccountNumber,
                                                       String destinationAccountName, String destinationAccountEmail, Double amount, String currency, String subject) {
        this.sourceAccountId = sourceAccountId;
        this.destinationAccountNumber = destinationAccountNumber;
        this.destinationAccountName = destinationAccountName;
        this.destinationAccountEmail = destinationAccountEmail;
        this.amount = amount;
        this.currency = currency;
        this.subject = subject;
    }

    /**
     * Builds the process and starts it on the given activity before returning it, so the caller
     * receives an already started instance.
     */
    public static TransferThirdPartyAccountsDivisasProcess newInstance(Activity activity, String sourceAccountId, String destinationAccountNumber,
                                                                       String destinationAccountName, String destinationAccountEmail, Double amount, String currency, String subject) {
        TransferThirdPartyAccountsDivisasProcess operationProcess = new TransferThirdPartyAccountsDivisasProcess(sourceAccountId,
                destinationAccountNumber, destinationAccountName, destinationAccountEmail, amount, currency, subject);
        operationProcess.start(activity);

        return operationProcess;
    }

    /**
     * Outcomes of validate; validate returns the first check that fails, in the order written
     * there.
     */
    public enum ValidationResult {
        OK,
        MISSING_SOURCE_ACCOUNT,
        INVALID_DESTINATION_ACCOUNT,
        EMPTY_DESTINATION_ACCOUNT,
        EMPTY_BENEFICIARY,
        INVALID_BENEFICIARY,
        INVALID_BENEFICIARY_EMAIL,
        INVALID_ACCOUNT_NUMBER_LENGTH,
        INVALID_AMOUNT,
        NOT_AVAILABLE_AMOUNT,
        EMPTY_AMOUNT,
        GREATER_AMOUNT,
        SMALLER_AMOUNT,
        EQUALS_ACCOUNT,
        ACCOUNT_ERROR
    }

    @Override
    public String getFragmentSummaryTitle() {
        return getString(R.string.transfer_third_party_sub_producto);
    }

    @Override
    public boolean requiresAccountsLimitsRetrieval() {
        return false;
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
        return titleOperation == null ? getString(R.string.transfer) : titleOperation;
    }

    @Override
    public String getSubtitleMovement() {
        // Looks up the subtitle literal in the session under the "transactions" group.
        return Tools.getStringLiteral(getSession(), "transactions", "accountTransfer.type");
    }

    @Override
    public String getDestinationSubtitle() {
        return getSelectedBeneficiary();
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
        return this.destinationAccountEmail;
    }

    public void setDestinationAccountEmail(String destinationAccountEmail) {
        this.destinationAccountEmail = destinationAccountEmail;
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

    public void setSelectedBeneficiary(String name) {
        this.selectedBeneficiary = name;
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
     * Returns a new list with every session account whose transfer capabilities allow the process
     * currency. For example, currency "cce-usd" matches accounts that can do USD transfers,
     * because the comparison ignores case. A currency other than the two codes yields an empty
     * list, as does a missing session or account list.
     */
    public List<BankAccount> getSourceAccounts() {
        List<BankAccount> accounts = new ArrayList<>();

        Session session = getSession();
        BankAccountList bankAccountList = null;
        if (session != null) {
            bankAccountList = session.getBankAccountList();
        }

        if (bankAccountList != null) {
            int length = bankAccountList.getCount();
            for (int i = 0; i < length; i++) {
                BankAccount bankAccount = bankAccountList.getAccountAtPosition(i);
                if (bankAccount != null) {
                    BankAccount.BankAccountTransactionsCapabilities plataformOperationsCapabilities = bankAccount.getTransferCapabilities();

                    // The currency comparison runs only after a capability check passes, so
                    // currency must be non-null whenever some account has a currency capability,
                    // or equalsIgnoreCase throws.
                    if (plataformOperationsCapabilities != null && plataformOperationsCapabilities.getCanDoTransferDivUSD() && currency.equalsIgnoreCase("CCE-USD")) {
                        accounts.add(bankAccount);
                    } else if (plataformOperationsCapabilities != null && plataformOperationsCapabilities.getCanDoTransferDivEUR() && currency.equalsIgnoreCase("CCE-EUR")) {
                        accounts.add(bankAccount);
                    }
                }
            }
        }

        return accounts;
    }

    /**
     * Checks the transfer fields in a fixed priority and returns the first failure, so a form with
     * an empty IBAN and a zero amount reports EMPTY_DESTINATION_ACCOUNT, not an amount error. The
     * amount limits are evaluated up front even when an earlier check ends up deciding the result.
     */
    public ValidationResult validate() {

        ValidationResult result;

        Session session = getSession();
        BankAccountList bankAccountList = null;
        if (session != null) {
            bankAccountList = session.getBankAccountList();
        }
        BankAccount sourceAccount = null;
        if (bankAccountList != null) {
            sourceAccount = bankAccountList.getAccountFromAccountIdentifier(sourceAccountId);
        }

        // Normalizes the user-entered IBAN field; every later destination check works on this
        // derived value, not on destinationAccountNumber.
        String interbankAccount = ToolsBanking.obtainIbanAccountFromInputAccountNumber(destinationAccountIban);
        String beneficiary = selectedBeneficiary;
        String beneficiaryEmail = destinationAccountEmail;
        Double availableBalance = null;

        if (sourceAccount != null) {
            availableBalance = sourceAccount.getAvailableBalance();
        }
        // Limits are looked up by sourceAccountId, so a missing account can still yield a result
        // here; MISSING_SOURCE_ACCOUNT takes precedence below.
        AmountValidation amountValidation = isValidAmount(amount, sourceAccountId);

        if (sourceAccount == null) {
            result = ValidationResult.MISSING_SOURCE_ACCOUNT;
        } else if (TextUtils.isEmpty(interbankAccount)) {
            result = ValidationResult.EMPTY_DESTINATION_ACCOUNT;
        } else if (interbankAccount.length() < 20) {
            result = ValidationResult.INVALID_ACCOUNT_NUMBER_LENGTH;
        } else if (!interbankAccount.substring(0, 4).equals("0108")) { // the destination account must start with bank code 0108
            result = ValidationResult.ACCOUNT_ERROR;
        } else if (!TextUtils.isEmpty(beneficiaryEmail) && !Tools.isValidEmailAddress(beneficiaryEmail)) {
            result = ValidationResult.INVALID_BENEFICIARY_EMAIL;
        } else if (amountValidation == AmountValidation.INVALID) {
            result = ValidationResult.EMPTY_AMOUNT;
        } else if (amountValidation == AmountValidation.SMALLER) {
            result = ValidationResult.SMALLER_AMOUNT;
        } else if (amountValidation == AmountValidation.GREATER) {
            result = ValidationResult.GREATER_AMOUNT;
        } else if (availableBalance == null || availableBalance < amount) {
            result = ValidationResult.NOT_AVAILABLE_AMOUNT;
        } else if (getSourceAccountId().equals(interbankAccount)) {
            result = ValidationResult.EQUALS_ACCOUNT;
        } else if (amount < 0.01) {
            result = ValidationResult.SMALLER_AMOUNT;
        } else {
            result = ValidationResult.OK;
            // The confirmation advice message is cleared only on success, so a failed validation
            // leaves any previous message in place.
            setConfirmationAdviceMessage(null);
        }

        return result;
    }

    /**
     * Validates the amount, and assures that is not greater or smaller than the allowed minimum and maximum amount
     *
     * @return AmountValidation GREATER if the value is greater than maximum allowed,
     * SMALLER if is smaller than minimum allowed, INVALID if value is less or equal than zero,
     * or VALID if is inside min and max allowed
     */
    private AmountValidation isValidAmount(Double value, String accountNumber) {
        // Starts as INVALID, which is what a null value returns.
        AmountValidation result = AmountValidation.INVALID;

        if (value != null) {
            Double minimum = getMinimumAmount(accountNumber);
            Double maximum = getMaximumAmount(accountNumber);

            // A null limit means no bound on that side. Traced with minimum 10 and maximum 1000: 5
            // gives SMALLER, 1500 gives GREATER, 500 gives VALID, and -3 fails the first three
            // branches and gives INVALID. With no limits at all, any positive value is VALID.
            if (value > 0 && (minimum == null || value >= minimum) && (maximum == null || value <= maximum))
                result = AmountValidation.VALID;
            else if (value > 0 && minimum != null && value < minimum)
                result = AmountValidation.SMALLER;
            else if (maximum != null && value > maximum)
                result = AmountValidation.GREATER;
            else if (value <= 0)
                result = AmountValidation.INVALID;
        }

        return result;
    }

    @CheckForNull
    public Double getMinimumAmount(String accountNumber) {
        // Both limits come from the ACCOUNT_TRANSFER operation for the given account and may be
        // null, which isValidAmount reads as unbounded.
        return getMinimumAccountLimit(AccountLimits.Operation.ACCOUNT_TRANSFER, accountNumber);
    }

    @CheckForNull
    public Double getMaximumAmount(String accountNumber) {
        return getMaximumAccountLimit(AccountLimits.Operation.ACCOUNT_TRANSFER, accountNumber);
    }

    /**
     * Requests the commission quote. The response is handled in onNotificationPosted, which stores
     * the commission and its currency. Returns null without a toolbox.
     */
    public XmlHttpClient.OperationInformation invokeOperationSimulation() {

        XmlHttpClient.OperationInformation information = null;

        ToolBox toolbox = getToolBox();

        if (toolbox != null) {
            String sourceAccountId = getSourceAccountId();
            String targetAccountIdentifier = getDestinationAccountIban();
            String beneficiaryId = getSelectedBeneficiary();
            Double amount = getAmount();
            // The simulation is priced in the main currency literal, not in the process currency
            // field.
            String currency = Tools.getMainCurrencyLiteral();


            RetrieveAccountExternalTransferSimulationJsonOperation operation = new RetrieveAccountExternalTransferSimulationJsonOperation(toolbox, sourceAccountId, targetAccountIdentifier, beneficiaryId, currency, amount);
            information = invokeOperation(operation);
        }

        return information;
    }

    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
        ToolBox toolbox = getToolBox();

        XmlHttpClient.OperationInformation information = null;
        if (toolbox != null) {
            // Checks the destination IBAN with the fixed "C" argument; the returned information is
            // whatever invokeOperation yields, or null without a toolbox.
            RetrieveVerifyTransferFrequentXmlOperation mOperation = new RetrieveVerifyTransferFrequentXmlOperation(
                    toolbox, getDestinationAccountIban(), "C");
            information = invokeOperation(mOperation);
        }

        return information;
    }

    /**
     * Builds the transfer request. With a CVV requirement it also carries card id, CVV, card due
     * date and the PB key; otherwise only account, IBAN, beneficiary, email, amount, special key
     * and currency.
     */
    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
        ToolBox toolbox = getToolBox();

        XmlHttpClient.OperationInformation information = null;

        if (toolbox != null) {
            CreateAccountThirdPartyTransferDivisasXmlOperation operation = null;

            if (getHaveRequestCVV()) {

                operation = new CreateAccountThirdPartyTransferDivisasXmlOperation(toolbox,
                        getSourceAccountId(), getDestinationAccountIban(), getSelectedBeneficiary(), getDestinationAccountEmail(), getAmount(), getCardId(), getCodCvv(), getDateDueCard(), getSpecialKey(), getSpecialKeyPB(), getCurrency());
                operation.addCVVSecurity(getCodCvv());
            } else {

                operation = new CreateAccountThirdPartyTransferDivisasXmlOperation(toolbox,
                        getSourceAccountId(), getDestinationAccountIban(), getSelectedBeneficiary(), getDestinationAccountEmail(), getAmount(), getSpecialKey(), getCurrency());
            }
            // OTP security is added in both branches, so setSpecialKey must have been called
            // before this method.
            operation.addOtpSecurity(getSpecialKey());

            // The operation is registered as the session's current confirmation operation before
            // it is sent, so it is already registered when the response arrives.
            toolbox.getSession().setCurrentConfirmationOperation(operation);
            information = invokeOperation(operation);
        }

        return information;
    }

    /**
     * Sends the transfer identified by transferId. That id is stored by the response handlers, so
     * it is null until a transfer response has been processed.
     */
    public XmlHttpClient.OperationInformation invokeTransferSendingOperation() {
        ToolBox toolbox = getToolBox();

        XmlHttpClient.OperationInformation information = null;
        if (toolbox != null) {
            CreateAccountTransferSendingJsonOperation operation = new CreateAccountTransferSendingJsonOperation(
                    toolbox, getSourceAccountId(), getTransferId());
            information = invokeOperation(operation);
        }

        return information;
    }

    /**
     * Does nothing when there is no updater or the URL is empty. Otherwise it passes this process
     * to the updater with the tag "retrieveLegalInfoUrlHead".
     */
    public void retrieveLegalInfoUrlHead(String url) {
        Updater updater = getUpdater();
        if (updater != null && !TextUtils.isEmpty(url)) {
            updater.retrieveResource(url, 5,
                    "retrieveLegalInfoUrlHead", this);
        }
    }

    /**
     * Lets the base class handle the notification first, then routes by operation id. Each branch
     * casts only after an instanceof check on the parsed response, and state is updated only for
     * successful responses.
     */
    @Override
    protected void onNotificationPosted(String operationId, Object response) {
        super.onNotificationPosted(operationId, response);

        if (RetrieveAccountExternalTransferSimulationJsonOperation.OPERATION_ID.equals(operationId)) {
            JSONParser parser = JSONParserResponse.getJSONParser(response);
            if (parser instanceof RetrieveAccountExternalTransferSimulationJsonOperation) {
                RetrieveAccountExternalTransferSimulationJsonOperation operation = (RetrieveAccountExternalTransferSimulationJsonOperation) parser;
                if (successfulResponse(operation)) {
                    processOperationSimulation(operation);
                }
            }
        } else if (CreateAccountExternalTransferJsonOperation.OPERATION_ID.equals(operationId)) {
            JSONParser parser = JSONParserResponse.getJSONParser(response);
            if (parser instanceof CreateAccountExternalTransferJsonOperation) {
                CreateAccountExternalTransferJsonOperation operation = (CreateAccountExternalTransferJsonOperation) parser;
                if (successfulResponse(operation)) {
                    processOperation(operation);
                }
            }
        } else if (CreateAccountThirdPartyTransferDivisasXmlOperation.OPERATION_ID.equals(operationId)) {
            DocumentParser parser = DocumentParserResponse.getDocumentParser(response);
            if (parser instanceof CreateAccountThirdPartyTransferDivisasXmlOperation) {
                CreateAccountThirdPartyTransferDivisasXmlOperation operation = (CreateAccountThirdPartyTransferDivisasXmlOperation) parser;
                if (successfulResponse(operation)) {
                    processOperation(operation);
                }
            }
        }
    }

    /**
     * Stores the quoted commission and its currency for the summary; a null operation changes
     * nothing.
     */
    private void processOperationSimulation(RetrieveAccountExternalTransferSimulationJsonOperation operation) {
        if (operation != null) {
            Double commission = operation.getOrderCommission();
            String currency = operation.getOrderCommissionCurrency();

            setComission(commission);
            setComissionCurrency(currency);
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
     * Copies order, commission, commission currency and transfer id from the JSON transfer
     * response. The origin subtitle is the last logged-in user name, or null without a session.
     */
    private void processOperation(CreateAccountExternalTransferJsonOperation operation) {
        if (operation != null) {
            String order = operation.getOrder();
            Double commission = operation.getOrderCommission();
            String commissionCurrency = operation.getOrderCommissionCurrency();

            String transferId =  operation.getId();

            Session session = getSession();
            String originSubtitle = null;
            if (session != null) {
                originSubtitle = session.getLastLoggedUserName();
            }

            setOrder(order);
            setComission(commission);
            setComissionCurrency(commissionCurrency);
            setOriginSubtitle(originSubtitle);
            setTransferId(transferId);
        }
    }

    /**
     * Unlike the JSON handler, this reads nothing from the XML response: order, commission
     * currency and transfer id become empty strings and commission becomes 0.0. Only the origin
     * subtitle comes from the session.
     */
    private void processOperation(CreateAccountThirdPartyTransferDivisasXmlOperation operation) {
        if (operation != null) {
            String order = "";
            Double commission = 0.0;
            String commissionCurrency = "";

            String transferId = "";

            Session session = getSession();
            String originSubtitle = null;
            if (session != null) {
                originSubtitle = session.getLastLoggedUserName();
            }

            setOrder(order);
            setComission(commission);
            setComissionCurrency(commissionCurrency);
            setOriginSubtitle(originSubtitle);
            setTransferId(transferId);
        }
    }

    @Override
    public void onClosingFromConfirmation() {
        // Records that the user closed the confirmation step, as opposed to going back to edit,
        // which is traced below.
        traceUserInteraction("appStandaloneAbortTransferConfirmation");
    }

    @Override
    public void onBackNavigationFromConfirmation() {
        traceUserInteraction("appStandaloneTransferEdit");
    }

    public boolean isRetrieve() {
        return isRetrieve;
    }

    public void setRetrieve(boolean retrieve) {
        isRetrieve = retrieve;
    }

    public void setTitleOperation(String titleOperation) {
        this.titleOperation = titleOperation;
    }

    public void setFrequent(boolean isFrequent){
        this.frequent = isFrequent;
    }

    public boolean isFrequent(){
        return this.frequent;
    }

    public void setAlias(String alias){
        this.alias = alias;
    }

    public String getAlias(){
        return this.alias;
    }

    public void setCodeBeneficiary(String beneficiary){
        this.codeBeneficiary = beneficiary;
    }

    public String getCodeBeneficiary(){
        return this.codeBeneficiary;
    }

    /**
     * Maps a currency code to its symbol after trimming it, so the argument must be non-null; the
     * process's own currency field is not used.
     */
    public String getComissionCurrency(String currency){
        String currencySimbol = Tools.getMainCurrencySymbolDiv(currency.trim());

        return currencySimbol;
    }

    @Override
    public String getSpecialKeyPB() {
        return specialKeyPB;
    }
    @Override
    public void setSpecialKeyPB(String specialKeyPB) {
        this.specialKeyPB =specialKeyPB;
    }

}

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
import com.rensatec.buzz.modules.transfers.operations.CreateAccountThirdPartyTransferXmlOperation;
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
 * Allows to process a third-party transfer.
 */
public class TransferThirdPartyAccountsProcess extends BaseTransferOperationProcess {

    /**
     * Contains the results of attempting to validate an account transfer.
     */
    public enum ValidationResult {
        /**
         * Indicates that the validation was completed without errors.
         */
        OK,

        /**
         * Indicates that the transfer process does not contain information about the source account.
         */
        MISSING_SOURCE_ACCOUNT,

        /**
         * Indicates that the account number entered by the user does not contain 20 digits.
         */
        INVALID_DESTINATION_ACCOUNT,

        /**
         * Indicates that the account number entered by the user is empty.
         */
        EMPTY_DESTINATION_ACCOUNT,

        /**
         * Indicates that the beneficiary entered by the user is empty.
         */
        EMPTY_BENEFICIARY,

        /**
         * Indicates that the beneficiary entered by the user is a email beneficiary and not valid.
         */
        INVALID_BENEFICIARY,

        /**
         * Indicates that the beneficiary entered by the user is not a valid email.
         */
        INVALID_BENEFICIARY_EMAIL,

        /**
         * Indicates that the account number entered is shorter than 20 characters
         */
        INVALID_ACCOUNT_NUMBER_LENGTH,

        /**
         * Indicates that the amount entered was invalid.
         */
        INVALID_AMOUNT,

        /**
         * Indicates that the amount entered is larger than the available balance of the source account.
         */
        NOT_AVAILABLE_AMOUNT,

        /**
         * Indicates that the amount is empty
         */
        EMPTY_AMOUNT,

        /**
         * Indicates that the amount is larger than maximum amount
         */
        GREATER_AMOUNT,

        /**
         * Indicates that the amount is less than minimum amount
         */
        SMALLER_AMOUNT,

        /**
         * Indicates that the account is the same than the destination account
         */
        EQUALS_ACCOUNT,

        /**
         * Indicates that the destination account does not start with the expected prefix.
         */
        ACCOUNT_ERROR
    }

    //region "Private Fields"

    private Result operationResult;
    /**
     * Field to save the OTP code
     */
    private String specialKey;
    private String specialKeyPB;
    /**
     * Account id to perform a transfer.
     */
    private String sourceAccountId;

    /**
     * Account number to perform a transfer.
     */
    private String destinationAccountNumber;

    /**
     * Account name to perform a transfer.
     */
    private String destinationAccountName;

    /**
     * Account email to perform a transfer.
     */
    private String destinationAccountEmail;

    /**
     * Account IBAN number to perform a transfer
     */
    private String destinationAccountIban;

    /**
     * Beneficiary email to perform a transfer
     */
    private String selectedBeneficiary;

    /**
     * Third party order
     */
    private String order;

    /**
     * Contact selected as beneficiary
     */
    private boolean isContactFromContactList;

    /**
     * Identifier of the transfer.
     */
    private String transferId;

    private boolean isRetrieve = false;

    public String titleOperation;

    private boolean frequent;
    private String alias;

    private String codeBeneficiary;
    //endregion

    //region "Constructors"

    /**
     * Instantiates a new process to perform a transfer.
     *
     * @param sourceAccountId The source account identifier.
     * @param amount     The amount to be transferred.
     * @param currency   The currency for the transfer.
     * @param subject    The subject to be displayed in the transfer.
     */
    protected TransferThirdPartyAccountsProcess(String sourceAccountId,
                                                String destinationAccountNumber,
                                                String destinationAccountName,
                                                String destinationAccountEmail,
                                                Double amount,
                                                String currency,
                                                String subject) {
        // The constructor does not set the IBAN, the selected beneficiary or the special keys.
        // validate and the invoke methods read these, so they must be set through their setters
        // first.
        this.sourceAccountId = sourceAccountId;
        this.destinationAccountNumber = destinationAccountNumber;
        this.destinationAccountName = destinationAccountName;
        this.destinationAccountEmail = destinationAccountEmail;
        this.amount = amount;
        this.currency = currency;
        this.subject = subject;
    }
    //endregion

    //region "Public Methods"

    public static TransferThirdPartyAccountsProcess newInstance(Activity activity,
                                                                String sourceAccountId,
                                                                String destinationAccountNumber,
                                                                String destinationAccountName,
                                                                String destinationAccountEmail,
                                                                Double amount,
                                                                String currency,
                                                                String subject) {
        TransferThirdPartyAccountsProcess thirdPartyTransferProcess = new TransferThirdPartyAccountsProcess(sourceAccountId, destinationAccountNumber, destinationAccountName, destinationAccountEmail, amount, currency, subject);
        // The process is started before it is returned, so callers receive an already running
        // instance.
        thirdPartyTransferProcess.start(activity);
        return thirdPartyTransferProcess;
    }


    /**
     * Retrieves the fragment title for the confirmation and summary screen.
     *
     * @return The fragment title.
     */
    @Override
    public String getFragmentSummaryTitle() {
        return getString(R.string.third_party_transfer);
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
        // Only a null title falls back to the generic transfer string. An empty title is shown as
        // is.
        return titleOperation == null ? getString(R.string.transfer) : titleOperation;
    }

    @Override
    public String getSubtitleMovement() {

        return Tools.getStringLiteral(getSession(),
                "transactions", "accountTransfer.type");
    }

    @Override
    public String getDestinationSubtitle() {
        // The destination subtitle is the selected beneficiary and is null until
        // setSelectedBeneficiary is called.
        return getSelectedBeneficiary();
    }

    @Override
    public boolean requiresAccountsLimitsRetrieval() {
        return false;
    }

    //endregion

    //region "Getters & Setters"

    /**
     * Gets the source account selected by the user.
     *
     * @return The source account id.
     */
    public String getSourceAccountId() {
        return sourceAccountId;
    }

    /**
     * Sets the source account to the process.
     *
     * @param sourceAccountId The source account id.
     */
    public void setSourceAccountId(String sourceAccountId) {
        this.sourceAccountId = sourceAccountId;
    }

    /**
     * Gets the destination account selected by the user.
     *
     * @return The destination account number.
     */
    public String getDestinationAccountNumber() {
        return destinationAccountNumber;
    }

    /**
     * Gets the destination account name selected by the user.
     *
     * @return The destination account name.
     */
    public String getDestinationAccountName() {
        return destinationAccountName;
    }

    /**
     * Gets the destination account email selected by the user.
     *
     * @return The destination account email.
     */
    public String getDestinationAccountEmail() {
        return destinationAccountEmail;
    }

    public void setDestinationAccountEmail(String destinationAccountEmail) {
        this.destinationAccountEmail = destinationAccountEmail;
    }

    /**
     * Gets the destination account selected by the user.
     *
     * @return The destination account
     */
    public String getDestinationAccountIban() {
        return destinationAccountIban;
    }

    /**
     * Sets the destination account selected by the user.
     *
     * @param destinationAccountIban The destination account IBAN.
     */
    public void setDestinationAccountIban(String destinationAccountIban) {
        this.destinationAccountIban = destinationAccountIban;
    }


    /**
     * Gets the beneficiary selected by the user.
     *
     * @return The beneficiary email
     */
    public String getSelectedBeneficiary() {
        return selectedBeneficiary;
    }

    /**
     * Sets the beneficiary selected by the user.
     *
     * @param selectedBeneficiary The beneficiary email.
     */
    public void setSelectedBeneficiary(String selectedBeneficiary) {
        this.selectedBeneficiary = selectedBeneficiary;
    }

    /**
     * Get third party order.
     *
     * @return The order retrieve when user makes beneficiary transfer.
     */
    public String getOrder() {
        return order;
    }

    /**
     * Set the third party order.
     *
     * @param order The order retrieve when user makes beneficiary transfer.
     */
    public void setOrder(String order) {
        this.order = order;
    }

    /**
     * Gets the transfer id.
     *
     * @return The transfer id
     */
    public String getTransferId() {
        return transferId;
    }

    /**
     * Sets the transfer id.
     *
     * @param transferId The transfer id
     */
    public void setTransferId(String transferId) {
        this.transferId = transferId;
    }

    /**
     * Specifies whether the beneficiary is coming from the device contacts.
     *
     * @return true if the beneficiary is coming from the device contacts; otherwise, false.
     */
    public boolean isContactFromContactList() {
        return isContactFromContactList;
    }

    /**
     * Explicitly specifies whether the beneficiary is coming from the device contacts.
     *
     * @param isContactFromContactList true if the beneficiary is coming from the device contacts; otherwise, false.
     */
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
     * Gets the list of available source accounts for the third-party transfer.
     *
     * @return A list containing the source accounts for the transfer.
     */
    public List<BankAccount> getSourceAccounts() {
        // NOTE (ES): Inicialmente la lista de cuentas origen contendrá todas
        //las cuentas permitidas por la operación sin importar el monto.
        // NOTE (EN): Initially source account list will contain all the acounts allowed by the operation, ignoring the amount.
        List<BankAccount> accounts = new ArrayList<>();

        // Never returns null. Without a session or account list the result is an empty list. Null
        // entries and accounts without transfer capabilities are skipped. Only accounts allowing
        // external transfers are kept.
        Session session = getSession();
        if (session != null) {
            BankAccountList entireAccountList = session.getBankAccountList();
            if (entireAccountList != null) {
                int accountCount = entireAccountList.getCount();
                BankAccount account;
                BankAccount.BankAccountTransactionsCapabilities transferCapabilities;
                for (int i = 0; i < accountCount; i++) {
                    account = entireAccountList.getAccountAtPosition(i);
                    if (account != null) {
                        transferCapabilities = account.getTransferCapabilities();
                        // The filter uses the external-transfer capability, not the amount.
                        // Balance is checked later in validate.
                        if (transferCapabilities != null && transferCapabilities.getCanDoAccountExternalTransfers())
                            accounts.add(account);
                    }
                }
            }
        }

        return accounts;
    }

    /**
     * Validates the data entered by the user for the transfer, and returns
     * a value indicating whether the validation was successful or
     * returns a value with the type of error that occurred.
     *
     * @return A value indicating if the validation was successful.
     */
    public ValidationResult validate() {
        Session userSession = getSession();
        BankAccountList globalPositionList = (userSession != null ? userSession.getBankAccountList() : null);
        BankAccount sourceAccount = (globalPositionList != null ? globalPositionList.getAccountFromAccountIdentifier(sourceAccountId) : null);
        // The destination checks use destinationAccountIban, after conversion by ToolsBanking, not
        // the destinationAccountNumber field passed to the constructor. The IBAN must be set
        // through setDestinationAccountIban before validation, because the constructor leaves it
        // null.
        String destinationAccountNumber = ToolsBanking.obtainIbanAccountFromInputAccountNumber(this.destinationAccountIban);
        String beneficiaryEmail = this.selectedBeneficiary;
        String destinationAccount = this.destinationAccountEmail;
        Double sourceAccountAmount = (sourceAccount != null ? sourceAccount.getAvailableBalance() : null);
        // Amount limits are looked up before any check runs, even when an earlier check will fail
        // first.
        AmountValidation amountValidation = isValidAmount(this.amount, this.sourceAccountId);
        ValidationResult validationResult;

        // Checks run in a fixed order and only the first failure is reported. For example, with no
        // source account found the result is MISSING_SOURCE_ACCOUNT even if the amount is also
        // wrong. The amount checks come after all destination checks.
        if (sourceAccount == null)
            validationResult = ValidationResult.MISSING_SOURCE_ACCOUNT;
        else if (TextUtils.isEmpty(destinationAccountNumber))
            validationResult = ValidationResult.EMPTY_DESTINATION_ACCOUNT;
        else if (destinationAccountNumber.length() < 20)
            validationResult = ValidationResult.INVALID_ACCOUNT_NUMBER_LENGTH;
        else if (!destinationAccountNumber.substring(0,4).equals("0108"))
            validationResult = ValidationResult.ACCOUNT_ERROR;
        else if (!TextUtils.isEmpty(destinationAccount) && !Tools.isValidEmailAddress(destinationAccount))
            validationResult = ValidationResult.INVALID_BENEFICIARY_EMAIL;


            // CHECK FOR INVALID AMOUNTS
        else if (amountValidation == AmountValidation.INVALID)
            validationResult = ValidationResult.EMPTY_AMOUNT;

            // CHECK FOR SMALLER AMOUNTS FOR THE OPERATION
        else if (amountValidation == AmountValidation.SMALLER)
            validationResult = ValidationResult.SMALLER_AMOUNT;

            // CHECK FOR GREATER AMOUNTS FOR THE OPERATION
        else if (amountValidation == AmountValidation.GREATER)
            validationResult = ValidationResult.GREATER_AMOUNT;

            // CHECK FOR NOT AVAILABLE AMOUNTS
        else if (sourceAccountAmount == null || sourceAccountAmount < this.amount)
            validationResult = ValidationResult.NOT_AVAILABLE_AMOUNT;
        else if (getSourceAccountId().equals(destinationAccountNumber)) {
            validationResult = ValidationResult.EQUALS_ACCOUNT;
        } else if (amount < 0.01) {
            validationResult = ValidationResult.SMALLER_AMOUNT;
        } else {
            validationResult = ValidationResult.OK;
            // The confirmation advice message is cleared only when validation succeeds. Any
            // failure leaves the previous message in place.
            setConfirmationAdviceMessage(null);
        }

        return validationResult;
    }

    /**
     * Validates the amount against the maximum and minimum transfer values
     *
     * @param amount          Amount entered by user
     * @param sourceAccountId Account id to perform the transfer
     */
    private AmountValidation isValidAmount(Double amount, String sourceAccountId) {
        AmountValidation amountValidation = AmountValidation.INVALID;
        if (amount != null) {
            Double minimumAmount = getMinimumAmount(sourceAccountId);
            Double maximumAmount = getMaximumAmount(sourceAccountId);

            // An amount must be strictly positive to be VALID, even when no minimum limit exists.
            if (amount > 0d && (minimumAmount == null || amount >= minimumAmount) &&
                    (maximumAmount == null || amount <= maximumAmount))
                amountValidation = AmountValidation.VALID;
            else if (amount > 0d && minimumAmount != null && amount < minimumAmount)
                amountValidation = AmountValidation.SMALLER;
            else if (maximumAmount != null && amount > maximumAmount)
                amountValidation = AmountValidation.GREATER;
            else if (amount <= 0d)
                amountValidation = AmountValidation.INVALID;
        }
        return amountValidation;
    }

    /**
     * Gets the minimum amount for this operation, based on the session and the operation limits.
     *
     * @param sourceAccountId Account id to perform the transfer
     */
    @CheckForNull
    public Double getMinimumAmount(String sourceAccountId) {
        // Both limits come from the ACCOUNT_TRANSFER operation limits of the given source account.
        // Either may be null, which isValidAmount treats as no bound.
        return getMinimumAccountLimit(AccountLimits.Operation.ACCOUNT_TRANSFER, sourceAccountId);
    }

    /**
     * Gets the maximum amount for this operation, based on the session and the operation limits.
     *
     * @param sourceAccountId Account id to perform the transfer
     */
    @CheckForNull
    public Double getMaximumAmount(String sourceAccountId) {
        return getMaximumAccountLimit(AccountLimits.Operation.ACCOUNT_TRANSFER, sourceAccountId);
    }

    /**
     * Invokes the operation to perform the third-party transfer simulation.
     *
     * @return The information about the operation being executed.
     */
    public XmlHttpClient.OperationInformation invokeOperationSimulation() {
        XmlHttpClient.OperationInformation information = null;
        ToolBox toolBox = getToolBox();

        if (toolBox != null) {
            String sourceAccountId = getSourceAccountId();
            // The simulation sends the destination IBAN, not destinationAccountNumber. It uses the
            // main currency literal from Tools rather than this process's currency field.
            String destinationAccountNumber = getDestinationAccountIban();
            String selectedBeneficiary = getSelectedBeneficiary();
            Double amount = getAmount();

            // Prepare the operation.
            RetrieveAccountExternalTransferSimulationJsonOperation operation =
                    new RetrieveAccountExternalTransferSimulationJsonOperation(toolBox,
                            sourceAccountId,
                            destinationAccountNumber,
                            selectedBeneficiary,
                            Tools.getMainCurrencyLiteral(),
                            amount);

            // Returns null, and nothing is sent, when no ToolBox is available. The same holds for
            // every invoke method in this class.
            information = invokeOperation(operation);
        }

        return information;
    }

    /**
     * Invokes the operation to perform the confirmation for the transfer.
     *
     * @return The information about the operation being executed.
     */
    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
        XmlHttpClient.OperationInformation information = null;
        ToolBox toolBox = getToolBox();

        if (toolBox != null) {
            // Prepare the operation.
            String contractNumber = getDestinationAccountIban();
            String flagsContact = "C";

            RetrieveVerifyTransferFrequentXmlOperation operation =
                    new RetrieveVerifyTransferFrequentXmlOperation(toolBox,
                            contractNumber,
                            flagsContact);


            // Attempt to execute the operation.
            information = invokeOperation(operation);
        }

        return information;
    }

    /**
     * Invokes the operation to perform the third-party transfer.
     *
     * @return The information about the operation being executed.
     */
    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
        XmlHttpClient.OperationInformation information = null;
        ToolBox toolBox = getToolBox();

        if (toolBox != null) {
            CreateAccountThirdPartyTransferXmlOperation operation;
            // Prepare the operation.

            if (getHaveRequestCVV()) {
                operation = new CreateAccountThirdPartyTransferXmlOperation(toolBox,
                        getSourceAccountId(),
                        getDestinationAccountIban(),
                        getSelectedBeneficiary(),
                        getDestinationAccountEmail(),
                        getAmount(),
                        getCardId(),
                        getCodCvv(),
                        getDateDueCard(),
                        getSpecialKey(),
                        getSpecialKeyPB());

                operation.addCVVSecurity(getCodCvv());
            } else {
                operation = new CreateAccountThirdPartyTransferXmlOperation(toolBox,
                        getSourceAccountId(),
                        getDestinationAccountIban(),
                        getSelectedBeneficiary(),
                        getDestinationAccountEmail(),
                        getAmount(),
                        getSpecialKey());
            }

            // OTP security is attached in both branches. The CVV branch additionally attaches CVV
            // security and passes card id, CVV, due date and both special keys to the constructor.
            // The other branch passes only the first special key.
            operation.addOtpSecurity(getSpecialKey());
            /**
             * Save the transfer operation.
             */
            toolBox.getSession().setCurrentConfirmationOperation(operation);

            // Attempt to execute the operation.
            information = invokeOperation(operation);
        }

        return information;
    }

    /**
     * Sends the source account id together with the transfer id. The transfer id is null until
     * setTransferId or a processed response sets it. Returns null, and sends nothing, when no
     * ToolBox is available.
     */
    public XmlHttpClient.OperationInformation invokeTransferSendingOperation() {
        XmlHttpClient.OperationInformation information = null;
        ToolBox toolBox = getToolBox();

        if (toolBox != null) {
            // Prepare the operation.
            CreateAccountTransferSendingJsonOperation operation =
                    new CreateAccountTransferSendingJsonOperation(toolBox,
                            getSourceAccountId(),
                            getTransferId());

            // Attempt to execute the operation.
            information = invokeOperation(operation);
        }

        return information;
    }

    public void retrieveLegalInfoUrlHead(String url) {
        Updater updater = getUpdater();
        // No request is made when there is no Updater or the url is null or empty.
        if (updater != null && !TextUtils.isEmpty(url)) {
            updater.retrieveResource(url,
                    5,
                    "retrieveLegalInfoUrlHead",
                    this);
        }
    }

    @Override
    protected void onNotificationPosted(String notificationId, Object response) {
        // The superclass handles the notification first. Each branch then matches on the operation
        // id and checks the parser type before casting, so a mismatched response is ignored rather
        // than causing a ClassCastException. Results are applied only when successfulResponse
        // accepts the operation.
        super.onNotificationPosted(notificationId, response);

        if (RetrieveAccountExternalTransferSimulationJsonOperation.OPERATION_ID.equals(notificationId)) {
            JSONParser jsonParser = JSONParserResponse.getJSONParser(response);

            if (jsonParser instanceof RetrieveAccountExternalTransferSimulationJsonOperation) {
                RetrieveAccountExternalTransferSimulationJsonOperation operation =
                        (RetrieveAccountExternalTransferSimulationJsonOperation) jsonParser;

                if (successfulResponse(operation))
                    processOperationSimulation(operation);
            }
        } else if (CreateAccountExternalTransferJsonOperation.OPERATION_ID.equals(notificationId)) {
            JSONParser jsonParser = JSONParserResponse.getJSONParser(response);

            if (jsonParser instanceof CreateAccountExternalTransferJsonOperation) {
                CreateAccountExternalTransferJsonOperation operation =
                        (CreateAccountExternalTransferJsonOperation) jsonParser;

                if (successfulResponse(operation))
                    processOperation(operation);
            }
        } else if (CreateAccountThirdPartyTransferXmlOperation.OPERATION_ID.equals(notificationId)) {
            DocumentParser xmlParser = DocumentParserResponse.getDocumentParser(response);

            if (xmlParser instanceof CreateAccountThirdPartyTransferXmlOperation) {
                CreateAccountThirdPartyTransferXmlOperation operation =
                        (CreateAccountThirdPartyTransferXmlOperation) xmlParser;

                if (successfulResponse(operation))
                    processOperation(operation);
            }
        }
    }

    /**
     * Sets the comission and currency for the process
     *
     * @param operation operation to process
     */
    private void processOperationSimulation(RetrieveAccountExternalTransferSimulationJsonOperation operation) {
        // Only commission and its currency are taken from the simulation. Order and transfer id
        // are left untouched.
        if (operation != null) {
            Double comission = operation.getOrderCommission();
            String currency = operation.getOrderCommissionCurrency();

            setComission(comission);
            setComissionCurrency(currency);
        }
    }

    /**
     * Gets the special key.
     *
     * @return The the special key.
     */
    @Override
    public String getSpecialKey() {
        return specialKey;
    }

    /**
     * Sets the special key.
     *
     * @param specialKey The special key.
     */
    @Override
    public void setSpecialKey(String specialKey) {
        this.specialKey = specialKey;
    }

    /**
     * Gets the order, the commission and currency for the process
     *
     * @param operation operation to process
     */
    private void processOperation(CreateAccountExternalTransferJsonOperation operation) {
        // Copies order, commission, currency and the transfer id from the response. The transfer
        // id stored here is what invokeTransferSendingOperation later sends.
        if (operation != null) {
            String order = operation.getOrder();
            Double comission = operation.getOrderCommission();
            String currency = operation.getOrderCommissionCurrency();
            String transferId = operation.getId();
            Session userSession = getSession();
            String userName = (userSession != null ? userSession.getLastLoggedUserName() : null);

            setOrder(order);
            setComission(comission);
            setComissionCurrency(currency);
            setOriginSubtitle(userName);
            setTransferId(transferId);
        }
    }

    /**
     * Gets the order, the commission and currency for the process
     *
     * @param operation operation to process
     */
    private void processOperation(CreateAccountThirdPartyTransferXmlOperation operation) {
        // The response is not read here. Order, currency and transfer id are set to empty strings
        // and commission to 0, replacing any values left by an earlier response. The origin
        // subtitle becomes the last logged user name, or null without a session.
        if (operation != null) {
            String order = "";
            Double comission = 0d;
            String currency = "";
            String transferId = "";
            Session userSession = getSession();
            String userName = (userSession != null ? userSession.getLastLoggedUserName() : null);

            setOrder(order);
            setComission(comission);
            setComissionCurrency(currency);
            setOriginSubtitle(userName);
            setTransferId(transferId);
        }
    }

    @Override
    public void onClosingFromConfirmation() {
        // Leaving the confirmation screen and going back to edit are traced under different
        // interaction names.
        traceUserInteraction("appStandaloneAbortTransferConfirmation");
    }

    @Override
    public void onBackNavigationFromConfirmation() {
        traceUserInteraction("appStandaloneTransferEdit");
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

    public void setFrequent(boolean frequent) {
        this.frequent = frequent;
    }

    public boolean isFrequent() {
        return frequent;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    public void setCodeBeneficiary(String codeBeneficiary) {
        this.codeBeneficiary = codeBeneficiary;
    }

    public String getCodeBeneficiary() {
        return codeBeneficiary;
    }

    /**
     * Gets the special key.
     *
     * @return The the special key.
     */
    @Override
    public String getSpecialKeyPB() {
        return specialKeyPB;
    }

    /**
     * Sets the special key.
     *
     * @param specialKey The special key.
     */
    @Override
    public void setSpecialKeyPB(String specialKey) {
        this.specialKeyPB = specialKey;
    }
    //endregion

}

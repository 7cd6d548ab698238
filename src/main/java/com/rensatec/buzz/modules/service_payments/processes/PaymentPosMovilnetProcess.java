/*
 * Runs a payment from a chosen source account to a destination held in the destinationAccountIban
 * field. newInstance stores the initial source, destination, amount, currency and subject, then
 * starts the process. validate() checks the destination, the source account, the account-level
 * transfer limits and the available balance before invokeTransferOperation sends a token payment
 * request protected by the special key. Frequent service contacts are requested through
 * invokeRetrieveAccountsContactsOperation; when their response notification arrives,
 * onNotificationPosted hands it to processOperation, which stores the list in the session. The
 * remaining fields hold beneficiary details, order, transfer id and operation result that the
 * surrounding screens read and write.
 */
package com.rensatec.buzz.modules.service_payments.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.ToolsBanking;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.AccountLimits;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.ContactList;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.service_payments.operations.CreatePaymentMovilnetTokenXmlOperation;
import com.rensatec.buzz.modules.service_payments.operations.RetrieveServicesFrequentsXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveVerifyTransferFrequentXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

public class PaymentPosMovilnetProcess extends BaseTransferOperationProcess {

    private String specialKey;

    private String sourceAccountId;

    private String destinationAccountNumber;

    private String destinationAccountName;

    private String destinationAccountEmail;

    private String destinationAccountIban;

    private String selectedBeneficiary;

    private String order;

    private String transferId;

    private boolean isContactFromContactList;

    private Result operationResult;

    /**
     * Plain flag exposed through isRetrieve and setRetrieve; nothing in this class reads it.
     */
    private boolean isRetrieve=false;

    private boolean frequents;

    public String titleOperation;

    /**
     * Used by newInstance. amount and subject are inherited fields, and currency is written as a
     * static field, so building any instance changes the currency seen by every other process
     * object.
     */
    protected PaymentPosMovilnetProcess(String sourceAccountId, String destinationAccountNumber,
                                        String destinationAccountName, String destinationAccountEmail,
                                        Double amount, String currency,
                                        String subject) {
        this.sourceAccountId = sourceAccountId;
        this.destinationAccountNumber = destinationAccountNumber;
        this.destinationAccountName = destinationAccountName;
        this.destinationAccountEmail = destinationAccountEmail;
        this.amount = amount;
        PaymentPosMovilnetProcess.currency = currency;
        this.subject = subject;
    }

    /**
     * Creates a movilnet payment operation process to be done from source activity.
     * @param sourceActivity The full screen activity that wants to launch the process.
     */
    public static PaymentPosMovilnetProcess newInstance(Activity sourceActivity, String sourceId,
                                                        String destinationAccount, String destinationName,
                                                        String destinationMail, Double amount,
                                                        String currency,
                                                        String concept) {
        // The process is started with the activity before it is returned.
        PaymentPosMovilnetProcess movilnetProcess = new PaymentPosMovilnetProcess(sourceId,
                destinationAccount, destinationName, destinationMail, amount, currency, concept);
        movilnetProcess.start(sourceActivity);

        return movilnetProcess;
    }

    @Override
    public String getFragmentSummaryTitle() {
        return getString(R.string.payment_movilnet);
    }

    @Override
    public boolean isNeedsGlobalPositionRecharge() {
        return true;
    }

    @Override
    public String getTitleMovement() {
        return titleOperation != null ? titleOperation :  getString(R.string.payment_not_resident);
    }

    @Override
    public String getSubtitleMovement() {
        return getString(R.string.subtitle_movilnet);
    }

    /**
     * Shows the selected beneficiary text, which is null until setSelectedBeneficiary is called.
     */
    @Override
    public String getDestinationSubtitle() {
        return getSelectedBeneficiary();
    }

    @Override
    public boolean requiresAccountsLimitsRetrieval() {
        // Limits are not fetched for this process, so getMinimumAmount and getMaximumAmount rely
        // on whatever the base class already holds and may return null.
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

    public void setDestinationAccountEmail(String beneficiaryEmail) {
        this.destinationAccountEmail = beneficiaryEmail;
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

    /**
     * Null until setOperationResult stores a result.
     */
    @CheckForNull
    @Override
    public Result getOperationResult() {
        return operationResult;
    }

    @Override
    public void setOperationResult(Result operationResult) {
        this.operationResult = operationResult;
    }

    /**
     * This method provides a list of bank accounts which can be used as source for Movilnet operations:
     * the accounts whose transactional capabilities allow external account transfers.
     * @return The list of source accounts
     */
    public List<BankAccount> getSourceAccounts() {
        // Keeps only non-null accounts whose capabilities allow external account transfers. It
        // returns an empty list, never null, when the session or the account list is missing.
        Session session = getSession();
        ArrayList<BankAccount> availableSourceAccounts = new ArrayList<BankAccount>();

        if (session != null) {
            BankAccountList bankAccountList = session.getBankAccountList();
            if (bankAccountList != null) {
                int bankAccountListCount = bankAccountList.getCount();
                for (int i = 0; i < bankAccountListCount; i++) {
                    BankAccount bankAccount = bankAccountList.getAccountAtPosition(i);
                    if (bankAccount != null) {
                        BankAccount.BankAccountTransactionsCapabilities accountTransactionalCapabilities =
                                bankAccount.getTransferCapabilities();
                        if (accountTransactionalCapabilities != null
                                && accountTransactionalCapabilities.getCanDoAccountExternalTransfers()) {
                            availableSourceAccounts.add(bankAccount);
                        }
                    }
                }
            }
        }

        return availableSourceAccounts;
    }

    /**
     * This method is responsible for validating all the synchronous required conditions to perform a
     * MovilNet operation. The conditions to be validated are:
     * <ul>
     * <li>A source account must be selected</li>
     * <li>A beneficiary account must be provided and it has to be representable</li>
     * <li>An amount must be provided and it has to be representable</li>
     * <li>The amount must be not greater than the amount of the account</li>
     * <li>Amount is not negative</li>
     * </ul>
     * @return One of the possible validation results
     */
    public ValidationResult validate() {
        Session session = getSession();

        BankAccountList bankAccountList = session != null ? session.getBankAccountList() : null;
        BankAccount sourceAccount = bankAccountList != null ? bankAccountList.getAccountFromAccountIdentifier(sourceAccountId) : null;
        // The destination is taken from destinationAccountIban after conversion by ToolsBanking;
        // an empty result is reported before any other check.
        String iban = ToolsBanking.obtainIbanAccountFromInputAccountNumber(destinationAccountIban);
        String beneficiaryFullName = selectedBeneficiary;
        Double availableBalance = sourceAccount != null ? sourceAccount.getAvailableBalance() : null;
        // All inputs are computed up front, including the limit classification of the amount. The
        // checks below then run in order and the first failure wins.
        AmountValidation amountValidationResult = isValidAmount(super.amount, sourceAccountId);

        ValidationResult validationResult;
        if (TextUtils.isEmpty(iban)) {
            validationResult = ValidationResult.EMPTY_DESTINATION_ACCOUNT;
        } else if (sourceAccount == null) {
            validationResult = ValidationResult.MISSING_SOURCE_ACCOUNT;
        } else if (amountValidationResult == AmountValidation.GREATER) {
            validationResult = ValidationResult.GREATER_AMOUNT;
        } else if (amountValidationResult == AmountValidation.GREATER) {
            validationResult = ValidationResult.GREATER_AMOUNT;
        } else if (amountValidationResult == AmountValidation.SMALLER) {
            validationResult = ValidationResult.SMALLER_AMOUNT;
        } else if (amountValidationResult == AmountValidation.INVALID) {
            validationResult = ValidationResult.EMPTY_AMOUNT;
        } else if (availableBalance == null || availableBalance < amount) {
            validationResult = ValidationResult.NOT_AVAILABLE_AMOUNT;
        } else if (amount < 1) {
            validationResult = ValidationResult.SMALLER_AMOUNT;
        } else {
            // At this point the operation can be performed
            validationResult = ValidationResult.OK;
            // The confirmation advice message is cleared only on success.
            setConfirmationAdviceMessage(null);
        }

        return validationResult;
    }

    /**
     * Classifies the amount against the account-level ACCOUNT_TRANSFER limits, where a null limit
     * means no bound on that side. Example with minimum 10 and maximum 500: 200 gives VALID, 5
     * gives SMALLER, 600 gives GREATER, and 0 or -5 gives INVALID. A null amount stays INVALID
     * from the initial value.
     */
    private AmountValidation isValidAmount(Double amount, String sourceAccountId) {
        AmountValidation validationResult = AmountValidation.INVALID;

        if (amount != null) {
            Double minimumAmount = getMinimumAmount(sourceAccountId);
            Double maximumAmount = getMaximumAmount(sourceAccountId);

            // With both limits null, any positive amount is VALID here.
            if (amount > 0 && (minimumAmount == null || amount >= minimumAmount) && (maximumAmount == null || amount <= maximumAmount)) {
                validationResult = AmountValidation.VALID;
            } else if (amount > 0 && minimumAmount != null && (amount < minimumAmount)) {
                validationResult = AmountValidation.SMALLER;
            } else if (maximumAmount != null && (amount > maximumAmount)) {
                validationResult = AmountValidation.GREATER;
            } else if (amount <= 0) {
                validationResult = AmountValidation.INVALID;
            }
        }

        return validationResult;
    }

    @CheckForNull
    public Double getMinimumAmount(String sourceAccountId) {
        // Reads the minimum for account transfers set at the account level; null when no limit
        // exists.
        return getMinimumAccountLimit(AccountLimits.Operation.ACCOUNT_TRANSFER, sourceAccountId);
    }

    /**
     * Provides the maximum amount allowed for the account transfers which has been set as an account
     * level.
     * @param sourceAccountId The operation source account identifier
     * @return The maximum amount permitted for account transfers of the indicated account. This method
     * can return <code>null</code> if the account limits of the given account doesn't exists or doesn't
     * have any maximum amount
     */
    @CheckForNull
    public Double getMaximumAmount(String sourceAccountId) {
        return getMaximumAccountLimit(AccountLimits.Operation.ACCOUNT_TRANSFER, sourceAccountId);
    }

    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
        ToolBox toolbox = getToolBox();
        if (toolbox != null) {
            // Sends the destination field with the literal flag "S"; null is returned when there
            // is no toolbox.
            RetrieveVerifyTransferFrequentXmlOperation xmlOperation = new RetrieveVerifyTransferFrequentXmlOperation(toolbox, getDestinationAccountIban(), "S");
            return invokeOperation(xmlOperation);
        }
        return null;
    }

    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
        // The session, account list and source account are looked up before the toolbox check, so
        // they must exist, which a successful validate() ensures for the account.
        ToolBox toolbox = getToolBox();
        Session session = getSession();
        BankAccountList bankAccountList = session.getBankAccountList();
        BankAccount account = bankAccountList.getAccountFromAccountIdentifier(getSourceAccountId());
        String type = account.getTypeCode().toString();

        if ( toolbox != null ) {
            // The special key is passed both to the constructor and through addOtpSecurity.
            CreatePaymentMovilnetTokenXmlOperation xmlOperation = new CreatePaymentMovilnetTokenXmlOperation(toolbox, getAmount(), getDestinationAccountIban(), getSourceAccountId(), type, getSpecialKey());
            xmlOperation.addOtpSecurity(getSpecialKey());
            // The request is stored as the session's current confirmation operation before it is
            // sent.
            toolbox.getSession().setCurrentConfirmationOperation(xmlOperation);
            return invokeOperation(xmlOperation);
        } else {
            return null;
        }
    }

    /**
     * Asks the updater to fetch the given resource, with the fixed argument 5, the tag
     * "retrieveLegalInfoUrlHead" and this process as listener. Nothing happens when there is no
     * updater or the address is empty.
     */
    public void retrieveLegalInfoUrlHead(String dataUrl) {
        Updater updater = getUpdater();
        if (updater != null && !TextUtils.isEmpty(dataUrl)) {
            updater.retrieveResource(dataUrl,
                    5,
                    "retrieveLegalInfoUrlHead",
                    this);
        }
    }

    @Override
    protected void onNotificationPosted(String notificationId, Object data) {
        // The base handling runs first for every notification. Only the frequent-services response
        // gets the extra handling below, and only when its parser has the expected type and the
        // response succeeded.
        super.onNotificationPosted(notificationId, data);

        // Parsing
        if (RetrieveServicesFrequentsXmlOperation.OPERATION_ID.equals(notificationId)) {
            DocumentParser parser = DocumentParserResponse.getDocumentParser(data);
            if (parser instanceof RetrieveServicesFrequentsXmlOperation) {
                RetrieveServicesFrequentsXmlOperation xmlOperation = (RetrieveServicesFrequentsXmlOperation) parser;
                if (successfulResponse(xmlOperation)) {
                    processOperation((RetrieveServicesFrequentsXmlOperation) parser);
                }
            }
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
     * Marks contact data as loaded and stores the services contact list in the session. This
     * happens only when both the list and the session exist; otherwise the session is left
     * unchanged.
     */
    private void processOperation(RetrieveServicesFrequentsXmlOperation operation) {
        if (operation != null) {
            Session session = getSession();

            ContactList servicesContact = operation.getContactList();

            if (servicesContact != null && session != null) {
                session.setAccountsContactsData(true);
                session.setServicesContactList(servicesContact);
            }
        }
    }

    /**
     * Overridden with no action, so requests to show the contact list do nothing for this process.
     */
    @Override
    protected void showContactList() {
    }

    @Override
    public void onClosingFromConfirmation() {
        // Records the abort-from-confirmation interaction under a fixed trace name.
        traceUserInteraction("appStandaloneAbortTransferConfirmation");
    }

    @Override
    public void onBackNavigationFromConfirmation() {
        // Records the edit-from-confirmation interaction under a fixed trace name.
        traceUserInteraction("appStandaloneTransferEdit");
    }

    public boolean isRetrieve() {
        return isRetrieve;
    }

    public void setRetrieve(boolean retrieve) {
        isRetrieve = retrieve;
    }

    @Override
    public void invokeRetrieveAccountsContactsOperation(Boolean isNeedShowList) {
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            // The flag is passed to the request unchanged; the response is handled later in
            // onNotificationPosted.
            RetrieveServicesFrequentsXmlOperation xmlOperation=new RetrieveServicesFrequentsXmlOperation(toolBox, isNeedShowList);
            invokeOperation(xmlOperation);
        }
    }

    public boolean isFrequents() {
        return frequents;
    }

    public void setFrequents(boolean frequents) {
        this.frequents = frequents;
    }

    public void setTitleOperation(String titleOperation) {
        this.titleOperation = titleOperation;
    }

    /**
     * Reads the static currency shared by every process object of the base class.
     */
    public static String getCurrency() {
        return currency;
    }

    @Override
    public void setCurrency(String currency) {
        PaymentPosMovilnetProcess.currency = currency;
    }

    // ////////// //
    // INNER TYPE //
    // ////////// //

    /**
     * Defines the possible validation results when the user wants to perform a Movilnet payment.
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
        ACCOUNT_ERROR,
    }
}

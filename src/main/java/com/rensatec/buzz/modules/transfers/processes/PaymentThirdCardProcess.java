/*
 * Runs a payment from one of the user's own accounts to a third party's card: it holds the entered
 * data, checks it against the session's accounts and transfer limits, and sends the server
 * requests for the payment. A caller sets the destination, amount and special key, calls validate,
 * and then fires the simulation, frequent-beneficiary check, card verification and token payment
 * requests through invokeOperation. Server replies come back through onNotificationPosted, which
 * routes each one by operation id to a processing method. Those methods write order, commission
 * currency, origin subtitle and transfer id back into this object for the summary screens. The
 * currency is a static field, so every instance shares one value.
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
import com.rensatec.buzz.model.ContactList;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountExternalTransferJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountThirdPartyTransferXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountTransferSendingJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.CreatePaymentThirdCardTokenXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.CreatePaymentThirdCardXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.CreatePaymentThirdPartyCardTokenXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateVerifyCardDataXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveAccountExternalTransferSimulationJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveVerifyTransferFrequentXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.VerifyClientPaymentThirdPartyCardXmlOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient.OperationInformation;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * One instance carries one card payment, from entry through confirmation; most fields are filled
 * by the UI through setters, and some are overwritten from server replies.
 */
public class PaymentThirdCardProcess extends BaseTransferOperationProcess {

    /**
     * Public, and read by getTitleMovement; while it stays null the default card-payment title is
     * shown.
     */
    public String titleOperation;
    private String sourceAccountId;
    private String destinationAccountNumber;
    private String destinationAccountName;
    private String destinationAccountEmail;
    /**
     * Holds the destination card number typed by the user, despite the field name; validate, the
     * simulation, the frequent check and the token payment all read the destination from this
     * field rather than from destinationAccountNumber.
     */
    private String destinationAccountIban;
    private String selectedBeneficiary;
    private String order;
    private String transferId;
    private boolean isContactFromContactList;
    /**
     * Null until setOperationResult is called, which is why its getter is marked CheckForNull.
     */
    private Result operationResult;
    /**
     * These card fields (name, id, minimum and full payment, dates, debt) are only stored and read
     * back through accessors; no logic in this class uses them.
     */
    private String nombreTDC;
    private String idTDC;
    private Double minPay;
    private Double fullPay;
    /**
     * Goes into the token payment request both as a constructor argument and through setOtpKey, so
     * it must be set before invokeTransferOperation is called, or null is sent.
     */
    private String specialKey;
    private String invoceDate;
    private String cancelattionDate;
    private String monDebt;
    /**
     * A boxed Boolean that starts as false; the setter accepts null, so callers that unbox it must
     * allow for that.
     */
    public Boolean validationCardAmount = false;
    private String numToken;
    private boolean isRetrieve = false;


    private boolean frequent;

    public void setNombreTDC(String name) {
        nombreTDC = name;
    }

    public String getIdTDC() {
        return idTDC;
    }

    public void setIdTDC(String id) {
        idTDC = id;
    }

    public void setMinPay(Double minPay) {
        this.minPay = minPay;
    }

    public Double getFullPay() {
        return fullPay;
    }

    public void setFullPay(Double fullPay) {
        this.fullPay = fullPay;
    }

    public Double getMinPay() {
        return minPay;
    }

    /**
     * Protected, so outside code builds instances through newInstance, which also starts the
     * process; the constructor alone does not call start.
     */
    protected PaymentThirdCardProcess(String sourceAccountId,
                             String destinationAccountNumber, String destinationAccountName,
                             String destinationAccountEmail,
                             Double amount, String currency, String subject) {
        this.sourceAccountId = sourceAccountId;
        this.destinationAccountNumber = destinationAccountNumber;
        this.destinationAccountName = destinationAccountName;
        this.destinationAccountEmail = destinationAccountEmail;
        this.amount = amount;
        // Written through the class name because currency is static, so building a new process
        // replaces the currency seen by every other instance.
        PaymentThirdCardProcess.currency = currency;
        this.subject = subject;
    }

    /**
     * Builds the process and calls start(activity) before returning it, so the caller always gets
     * an already started process.
     */
    public static PaymentThirdCardProcess newInstance(Activity activity, String sourceAccountId,
                                              String destinationAccountNumber,
                                              String destinationAccountName,
                                              String destinationAccountEmail,
                                              Double amount, String currency, String subject) {
        PaymentThirdCardProcess process = new PaymentThirdCardProcess(sourceAccountId,
                destinationAccountNumber, destinationAccountName, destinationAccountEmail, amount, currency, subject);
        process.start(activity);
        return process;
    }

    @Override
    public String getFragmentSummaryTitle() {
        return getString(R.string.payment_third);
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
        // Uses the title set through setTitleOperation if there is one; otherwise it falls back to
        // the generic card-payment string resource.
        return titleOperation == null ? getString(R.string.payment_card) : titleOperation;
    }

    @Override
    public String getSubtitleMovement() {
        // The subtitle is looked up from the session's "transactions" literals under the
        // accountTransfer.type key, not from a resource.
        return Tools.getStringLiteral(getSession(), "transactions", "accountTransfer.type");
    }

    @Override
    public String getDestinationSubtitle() {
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

    public void setDestinationAccountEmail(String email) {
        this.destinationAccountEmail = email;
    }

    public String getDestinationAccountIban() {
        return destinationAccountIban;
    }

    public void setDestinationAccountIban(String iban) {
        this.destinationAccountIban = iban;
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
     * Obtains the list of accounts that can be used as payment origin.
     * @return The list of accounts that can be used as payment origin.
     */
    public List<BankAccount> getSourceAccounts() {
        // A new list is built on every call, so callers may change it freely; it is empty when
        // there is no session or no account list.
        List<BankAccount> acctList = new ArrayList<BankAccount>();
        Session appSession = getSession();
        if (appSession != null) {
            BankAccountList sourceAcctList = appSession.getBankAccountList();
            if (sourceAcctList != null) {
                int size = sourceAcctList.getCount();
                for (int i = 0; i < size; i++) {
                    BankAccount sourceAcct = sourceAcctList.getAccountAtPosition(i);
                    if (sourceAcct != null) {
                        BankAccount.BankAccountTransactionsCapabilities txCapabilities = sourceAcct.getTransferCapabilities();
                        if (txCapabilities != null) {
                            // Keeps only accounts whose capabilities allow external transfers;
                            // null accounts and accounts without capabilities are skipped, not
                            // treated as errors.
                            if (txCapabilities.getCanDoAccountExternalTransfers()) {
                                acctList.add(sourceAcct);
                            }
                        }
                    }
                }
            }
        }
        return acctList;
    }

    /**
     * Checks run in a fixed order and the first failure decides the result. For example, a found
     * source account with a 10-character card number returns INVALID_ACCOUNT_NUMBER_LENGTH even if
     * the amount is also empty.
     */
    public ValidationResult validate() {
        ValidationResult validationResult = ValidationResult.ACCOUNT_ERROR;
        BankAccount sourceAcct = null;
        Session session = getSession();
        BankAccountList accountList = null;
        if (session != null) {
            accountList = session.getBankAccountList();
        }

        if (accountList != null) {
            sourceAcct = accountList.getAccountFromAccountIdentifier(sourceAccountId);
        }

        // The typed card number is first passed through ToolsBanking, and the emptiness and length
        // checks below apply to the converted value, not to the raw input.
        String ibanToValidate = ToolsBanking.obtainIbanAccountFromInputAccountNumber(destinationAccountIban);
        Double availableAmount = null;
        if (sourceAcct != null) {
            availableAmount = sourceAcct.getAvailableBalance();
        }
        // The amount check runs before the branch chain, even when an earlier branch will decide
        // the result.
        AmountValidation amountValidation = isValidAmount(amount, sourceAccountId);

        if (sourceAcct == null) {
            validationResult = ValidationResult.MISSING_SOURCE_ACCOUNT;
        } else if (TextUtils.isEmpty(ibanToValidate)) {
            validationResult = ValidationResult.EMPTY_DESTINATION_CARD;
        } else if (ibanToValidate.length() < 16) {
            validationResult = ValidationResult.INVALID_ACCOUNT_NUMBER_LENGTH;
        } else if (amountValidation == AmountValidation.GREATER) {
            validationResult = ValidationResult.GREATER_AMOUNT;
        } else if (amountValidation == AmountValidation.SMALLER) {
            validationResult = ValidationResult.SMALLER_AMOUNT;
        } else if (amountValidation == AmountValidation.INVALID) {
            validationResult = ValidationResult.EMPTY_AMOUNT;
        } else if (availableAmount == null || availableAmount < amount) {
            validationResult = ValidationResult.NOT_AVAILABLE_AMOUNT;
        } else if (amount < 0.01) {
            validationResult = ValidationResult.SMALLER_AMOUNT;
        } else {
            validationResult = ValidationResult.OK;
            // The confirmation advice message is cleared only when every check passes; a failed
            // validation leaves any earlier message as it was.
            setConfirmationAdviceMessage(null);
        }

        return validationResult;
    }

    /**
     * A null limit means no bound on that side. With minimum 1 and maximum 1000: 500 is VALID, 0.5
     * is SMALLER, 1500 is GREATER, and 0 or a null amount is INVALID.
     */
    private AmountValidation isValidAmount(Double amount, String accountId) {
        AmountValidation validation = AmountValidation.INVALID;
        if (amount != null) {
            Double minAmount = getMinimumAmount(accountId);
            Double maxAmount = getMaximumAmount(accountId);
            // Both bounds are inclusive, so an amount exactly equal to the minimum or the maximum
            // is VALID.
            if (amount > 0 && (minAmount == null || amount >= minAmount) &&
                    (maxAmount == null || amount <= maxAmount)) {
                validation = AmountValidation.VALID;
            } else if (amount > 0 && minAmount != null && amount < minAmount) {
                validation = AmountValidation.SMALLER;
            } else if (maxAmount != null && amount > maxAmount) {
                validation = AmountValidation.GREATER;
            } else if (!(amount > 0)) {
                validation = AmountValidation.INVALID;
            }
        }
        return validation;
    }

    /**
     * Obtains the minimum amount.
     * @return The minimum amount. {@code null} if it is not available.
     */
    @CheckForNull
    public Double getMinimumAmount(String accountId) {
        // Reads the ACCOUNT_TRANSFER limit for the given account; a null result makes
        // isValidAmount skip the lower bound.
        return getMinimumAccountLimit(AccountLimits.Operation.ACCOUNT_TRANSFER, accountId);
    }

    /**
     * Obtains the maximum amount.
     * @return The maximum amount. {@code null} if it is not available.
     */
    @CheckForNull
    public Double getMaximumAmount(String accountId) {
        return getMaximumAccountLimit(AccountLimits.Operation.ACCOUNT_TRANSFER, accountId);
    }

    /**
     * Returns null without sending anything when there is no ToolBox. On success the reply comes
     * back to onNotificationPosted and is applied by processOperationSimulation.
     */
    public OperationInformation invokeOperationSimulation() {
        OperationInformation operationInformation = null;
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            String sourceAcctId = getSourceAccountId();
            String destinationAcctIban = getDestinationAccountIban();
            String beneficiary = getSelectedBeneficiary();
            Double transferAmount = getAmount();

            RetrieveAccountExternalTransferSimulationJsonOperation simulationOp = new RetrieveAccountExternalTransferSimulationJsonOperation(toolBox,
                    sourceAcctId, destinationAcctIban, beneficiary, Tools.getMainCurrencyLiteral(), transferAmount);
            operationInformation = invokeOperation(simulationOp);
        }
        return operationInformation;
    }

    @Override
    public OperationInformation invokeConfirmationOperation(){
        OperationInformation operationInformation = null;
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            RetrieveVerifyTransferFrequentXmlOperation verifyFrequentOperation = new RetrieveVerifyTransferFrequentXmlOperation(toolBox, getDestinationAccountIban(), "T");
            operationInformation = invokeOperation(verifyFrequentOperation);
        }
        return operationInformation;
    }
    /**
     * Sends the card to be checked together with the logged user's host session id and own card
     * number.
     */
    public OperationInformation invokeVerifyCard(String cardTDC) {
        OperationInformation operationInformation = null;
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            Session session = toolBox.getSession();
            // The session and its user are dereferenced without null checks, so this must only be
            // called while a user is logged in.
            SessionUser logedUser = session.getSessionUser();
            CreateVerifyCardDataXmlOperation verifyCardDataXmlOperation = new CreateVerifyCardDataXmlOperation(toolBox, logedUser.getHostSessionId(),
                    cardTDC, logedUser.getCardNumber());
            operationInformation = invokeOperation(verifyCardDataXmlOperation);
        }
        return operationInformation;
    }

    /**
     * Same request shape as invokeVerifyCard, but it sends a card id through a different
     * operation; it needs the same logged-in session.
     */
    public OperationInformation invokeVerifyClientCard(String cardId) {
        OperationInformation operationInformation = null;
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            Session session = toolBox.getSession();
            SessionUser logedUser = session.getSessionUser();
            VerifyClientPaymentThirdPartyCardXmlOperation verifyCardDataXmlOperation = new VerifyClientPaymentThirdPartyCardXmlOperation(toolBox, logedUser.getHostSessionId(),
                    cardId, logedUser.getCardNumber());
            operationInformation = invokeOperation(verifyCardDataXmlOperation);
        }
        return operationInformation;
    }

    @Override
    public OperationInformation invokeTransferOperation() {
        OperationInformation operationInformation = null;
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            CreatePaymentThirdPartyCardTokenXmlOperation createPaymentThirdPartyCardTokenXmlOperation = new CreatePaymentThirdPartyCardTokenXmlOperation(
                    toolBox,
                    getSourceAccountId(),
                    getDestinationAccountIban(),
                    getAmount(),
                    getSpecialKey()
            );
            CreatePaymentThirdPartyCardTokenXmlOperation payCardOp = createPaymentThirdPartyCardTokenXmlOperation;
            String specialKey = getSpecialKey();
            // The special key is also set as the OTP key on the operation, in addition to the
            // constructor argument.
            createPaymentThirdPartyCardTokenXmlOperation.setOtpKey(specialKey);
            Session session = toolBox.getSession();
            // The operation is stored as the session's current confirmation operation before it is
            // invoked, so the session already refers to it while the request is in flight.
            session.setCurrentConfirmationOperation(payCardOp);
            operationInformation = invokeOperation(payCardOp);
        }
        return operationInformation;
    }

    /**
     * Does nothing when there is no Updater or the URL is null or empty; otherwise the reply is
     * posted back to this process under the "retrieveLegalInfoUrlHead" identifier.
     */
    public void retrieveLegalInfoUrlHead(String legalInfoUrl) {
        Updater updater = getUpdater();
        if (updater != null) {
            if (!TextUtils.isEmpty(legalInfoUrl)) {
                updater.retrieveResource(legalInfoUrl, 5,"retrieveLegalInfoUrlHead", this);
            }
        }
    }


    @Override
    protected void onNotificationPosted(String identifier, Object response) {
        // The base class sees every notification first, before the identifier checks below.
        super.onNotificationPosted(identifier, response);
        if (RetrieveAccountExternalTransferSimulationJsonOperation.OPERATION_ID.equals(identifier)) {
            JSONParser parser = JSONParserResponse.getJSONParser(response);
            // The type check guards the cast, so a reply whose parser is of another type is
            // ignored instead of throwing.
            if (parser instanceof RetrieveAccountExternalTransferSimulationJsonOperation) {
                RetrieveAccountExternalTransferSimulationJsonOperation orderOperation = (RetrieveAccountExternalTransferSimulationJsonOperation) parser;
                if (successfulResponse(orderOperation)) {
                    processOperationSimulation(orderOperation);
                }
            }
        } else if (CreateAccountExternalTransferJsonOperation.OPERATION_ID.equals(identifier)) {
            JSONParser parser = JSONParserResponse.getJSONParser(response);
            if (parser instanceof CreateAccountExternalTransferJsonOperation) {
                CreateAccountExternalTransferJsonOperation orderOperation = (CreateAccountExternalTransferJsonOperation) parser;
                if (successfulResponse(orderOperation)) {
                    processOperation(orderOperation);
                }
            }
        } else if (CreateAccountTransferSendingJsonOperation.OPERATION_ID.equals(identifier)) {
            JSONParser parser = JSONParserResponse.getJSONParser(response);
            if (parser instanceof CreateAccountTransferSendingJsonOperation) {
                CreateAccountTransferSendingJsonOperation orderOperation = (CreateAccountTransferSendingJsonOperation) parser;
                if (successfulResponse(orderOperation)) {

                }
            }
        } else if (CreateAccountThirdPartyTransferXmlOperation.OPERATION_ID.equals(identifier)) {
            DocumentParser parser = DocumentParserResponse.getDocumentParser(response);
            if (parser instanceof CreateAccountThirdPartyTransferXmlOperation) {
                CreateAccountThirdPartyTransferXmlOperation orderOperation = (CreateAccountThirdPartyTransferXmlOperation) parser;
                if (successfulResponse(orderOperation)) {
                    processOperation(orderOperation);
                }
            }
        } else if (CreatePaymentThirdCardTokenXmlOperation.OPERATION_ID.equals(identifier)) {
            DocumentParser parser = DocumentParserResponse.getDocumentParser(response);
            if (parser instanceof CreatePaymentThirdCardTokenXmlOperation) {
                CreatePaymentThirdCardTokenXmlOperation orderOperation = (CreatePaymentThirdCardTokenXmlOperation) parser;
                if (successfulResponse(orderOperation)) {
                    processCardOperation(orderOperation);
                }
            }
        } else if (CreatePaymentThirdCardXmlOperation.OPERATION_ID.equals(identifier)) {
            DocumentParser parser = DocumentParserResponse.getDocumentParser(response);
            if (parser instanceof CreatePaymentThirdCardXmlOperation) {
                CreatePaymentThirdCardXmlOperation orderOperation = (CreatePaymentThirdCardXmlOperation) parser;
                if (successfulResponse(orderOperation)) {

                }
            }
        }
    }

    @Override
    public String getSpecialKey() {
        return specialKey;
    }

    public String getNumToken() {
        return numToken;
    }

    @Override
    public void setSpecialKey(String specialKey) {
        this.specialKey = specialKey;
    }

    /**
     * Copies the order, the commission currency and the transfer id from the external transfer
     * reply into this process; a null operation leaves everything unchanged.
     */
    private void processOperation(CreateAccountExternalTransferJsonOperation operation) {
        if (operation != null) {
            String order = operation.getOrder();
            String currency = operation.getOrderCommissionCurrency();
            String id = operation.getId();
            Session appSession = getSession();
            String originSubt = null;
            if (appSession != null) {
                // The origin subtitle becomes the last logged user name, or null when there is no
                // session.
                originSubt = appSession.getLastLoggedUserName();
            }
            setOrder(order);
            // The commission amount is always reset to null here, even when the reply carries a
            // commission currency.
            setComission(null);
            setComissionCurrency(currency);
            setOriginSubtitle(originSubt);
            setTransferId(id);
        }
    }

    /**
     * Only the commission currency is taken from the simulation; the commission amount is set to
     * null.
     */
    private void processOperationSimulation(RetrieveAccountExternalTransferSimulationJsonOperation simulation) {
        if (simulation != null) {
            String currency = simulation.getOrderCommissionCurrency();
            Double amount = null;
            setComission(amount);
            setComissionCurrency(currency);
        }
    }

    /**
     * Unlike the JSON reply, nothing is read from the XML operation: order, commission currency
     * and transfer id are all set to empty strings and the commission to null.
     */
    private void processOperation(CreateAccountThirdPartyTransferXmlOperation operation) {
        if (operation != null) {
            String order = "";
            String currency = "";
            String id = "";
            Session appSession = getSession();
            String originSubt = null;
            if (appSession != null) {
                originSubt = appSession.getLastLoggedUserName();
            }
            setOrder(order);
            setComission(null);
            setComissionCurrency(currency);
            setOriginSubtitle(originSubt);
            setTransferId(id);
        }
    }

    /**
     * Applies the card token payment reply in the same way as the XML transfer reply, storing
     * empty order, currency and id and a null commission.
     */
    private void processCardOperation(CreatePaymentThirdCardTokenXmlOperation operation) {
        if (operation != null) {
            String order = "";
            String currency = "";
            String id = "";
            Session appSession = getSession();
            String originSubt = null;
            if (appSession != null) {
                originSubt = appSession.getLastLoggedUserName();
            }
            setOrder(order);
            setComission(null);
            setComissionCurrency(currency);
            setOriginSubtitle(originSubt);
            setTransferId(id);
        }
    }

    @Override
    public boolean requiresCardsContactsRetrieval() {
        Session appSession = getSession();
        ContactList cardContactsList = null;
        if (appSession != null) {
            cardContactsList = appSession.getCardsContactsList();
        }
        boolean result = false;
        if (cardContactsList == null || cardContactsList.getCount() <= 0) {
            result = true;
        }
        return result;
    }

    @Override
    public void onClosingFromConfirmation() {
        // Closing from the confirmation screen records the abort-transfer interaction; going back
        // records the edit interaction below.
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

    public String getInvoceDate() {
        return invoceDate;
    }

    public String getCancelattionDate() {
        return cancelattionDate;
    }

    public String getMonDebt() {
        return monDebt;
    }

    public void setInvoceDate(String invoceDate) {
        this.invoceDate = invoceDate;
    }

    public void setCancelattionDate(String cancelattionDate) {
        this.cancelattionDate = cancelattionDate;
    }

    public void setMonDebt(String monDebt) {
        this.monDebt = monDebt;
    }

    /**
     * Returns the boxed value as stored, so it can be null if a caller set it to null.
     */
    public Boolean getValidationCardAmount() {
        return validationCardAmount;
    }

    public void setValidationCardAmount(Boolean validationCardAmount) {
        this.validationCardAmount = validationCardAmount;
    }

    @Override
    public int getOriginDrawable() {
        // Fixed icons for the origin and destination of the summary, the same for every payment.
        return R.drawable.icn_t_iconlib_b07_w;
    }

    @Override
    public int getDestinationDrawable() {
        return R.drawable.icn_t_iconlib_b09_w;
    }

    /**
     * Enumeration containing all the possible result options
     * for the transfer validation.
     */
    public enum ValidationResult {
        OK,
        MISSING_SOURCE_ACCOUNT,
        INVALID_DESTINATION_ACCOUNT,
        EMPTY_DESTINATION_CARD,
        EMPTY_BENEFICIARY,
        EMPTY_ALIAS,
        INVALID_BENEFICIARY,
        INVALID_BENEFICIARY_EMAIL,
        INVALID_ACCOUNT_NUMBER_LENGTH,
        VALIDATION_CARD,
        INVALID_AMOUNT,
        NOT_AVAILABLE_AMOUNT,
        EMPTY_AMOUNT,
        GREATER_AMOUNT,
        SMALLER_AMOUNT,
        ACCOUNT_ERROR
    }

    public void setTitleOperation(String title) {
        this.titleOperation = title;
    }

    public void setFrequent(boolean frequent) {
        this.frequent = frequent;
    }

    public boolean isFrequent() {
        return frequent;
    }

    /**
     * Static, so it returns the currency last written by any instance or constructor.
     */
    public static String getCurrency() {
        return currency;
    }

    @Override
    public void setCurrency(String currency) {
        PaymentThirdCardProcess.currency = currency;
    }
}

/*
 * Models a payment from one of the user's accounts to a card issued by another bank. It holds the
 * beneficiary card data, the amount and the subject, and validates them against the session's
 * accounts and the per-account limits for account-to-card transfers. A newInstance factory builds
 * the process and starts it with an Activity. The caller then runs validate(), the confirmation
 * operation keyed by the card number, and finally the transfer operation, which takes the
 * session's current operation and sends it with the OTP held in specialKey. The currency is
 * static, so every instance shares the last value set by any of them.
 */
package com.rensatec.buzz.modules.transfers.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.model.AccountLimits;
import com.rensatec.buzz.model.Bank;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.transfers.operations.CreatePaymentOtherBanksCardTokenXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveVerifyTransferFrequentXmlOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Process encapsulating the payment of a card from another bank.
 */
public class PaymentOtherBanksCardProcess extends BaseTransferOperationProcess {
    // Input.
    private String sourceAccountId;

    /**
     * Beneficiary card data entered by the user; validate() checks cardNumber (at least 15
     * characters) and holderName, while alias is only carried along.
     */
    private String alias;
    private String cardNumber;
    private String formattedCardNumber;
    private String holderName;

    // Attributes related to the confirmation step.
    public String titleOperation;

    /**
     * Commission shown on confirmation; it defaults to "Bs." and 0.0 until the setters replace it.
     */
    private String commissionCurrency = "Bs.";
    private Double commission = 0.0;
    private Result operationResult;

    /**
     * One-time key typed by the user; invokeTransferOperation copies it into the transfer
     * operation as its OTP, so it must be set before that call.
     */
    private String specialKey;

    private List<Bank> bankList;
    private String cvv;
    private String identityCardNumber;
    private String order;
    private String selectedBank;
    private String selectedIdentityCard;
    private String transferId;
    private boolean isContactFromContactList;

    /**
     * validate() checks its conditions in a fixed order and returns the first failing one, so only
     * one of these values is reported per call.
     */
    public static enum ValidationResult {
        /**
         * Input data is valid.
         */
        OK,
        /**
         * The source account couldn't be found.
         */
        MISSING_SOURCE_ACCOUNT,
        INVALID_CARD_BENEFICIARY,
        INVALID_CARD_BENEFICIARY_LENGHT,

        INVALID_BANK,

        INVALID_CVV,
        INVALID_CVV_LENGHT,

        INVALID_HOLDER_NAME,
        INVALID_BENEFICIARY,
        INVALID_LENGHT_BENEFICIARY,
        INVALID_DOCUMENT_BENEFICIARY,
        INVALID_DOCUMENT_BENEFICIARY_LETTER,

        INVALID_AMOUNT_BENEFICIARY,
        INVALID_AMOUNT,
        GREATER_AMOUNT,
        SMALLER_AMOUNT,
        INVALID_AMOUNT_TRANSFER,

        MISSING_SUBJECT,
    }

    /**
     * Creates the process.
     *
     * @param sourceAccountId    account number of the origin account.
     * @param amount             amount to be transferred
     * @param currency           currency of the amount
     * @param subject            subject for the transfer
     */
    public PaymentOtherBanksCardProcess(
            final String sourceAccountId,
            final Double amount,
            final String currency,
            final String subject) {
        super();

        this.sourceAccountId = sourceAccountId;
        this.amount = amount;
        // currency is a static field, so this assignment changes the currency seen by every
        // instance of this class, not just this one.
        PaymentOtherBanksCardProcess.currency = currency;
        this.subject = subject;
    }

    /**
     * Creates the process with the beneficiary card data.
     *
     * @param selectedBank         bank of the beneficiary card
     * @param selectedIdentityCard letter of the beneficiary identity document
     * @param cardNumber           beneficiary card number
     * @param cvv                  card verification value
     * @param holderName           beneficiary name
     * @param identityCardNumber   number of the beneficiary identity document
     * @param alias                alias of the beneficiary
     * @param sourceAccountId      account number of the origin account.
     * @param amount               amount to be transferred
     * @param currency             currency of the amount
     * @param subject              subject for the transfer
     */
    public PaymentOtherBanksCardProcess(
            final String selectedBank,
            final String selectedIdentityCard,
            final String cardNumber,
            final String cvv,
            final String holderName,
            final String identityCardNumber,
            final String alias,
            final String sourceAccountId,
            final Double amount,
            final String currency,
            final String subject) {
        super();

        this.selectedBank = selectedBank;
        this.selectedIdentityCard = selectedIdentityCard;
        this.cardNumber = cardNumber;
        this.cvv = cvv;
        this.holderName = holderName;
        this.identityCardNumber = identityCardNumber;
        this.alias = alias;
        this.sourceAccountId = sourceAccountId;
        this.amount = amount;
        // Same static write as the short constructor: the most recently built instance decides the
        // currency for all of them.
        PaymentOtherBanksCardProcess.currency = currency;
        this.subject = subject;
    }

    /**
     * Builds the process with the full card and beneficiary data and calls start(activity) before
     * returning it, so callers get an already started process.
     */
    public static PaymentOtherBanksCardProcess newInstance(Activity activity,
                                                       final String selectedBank,
                                                       final String selectedIdentityCard,
                                                       final String cardNumber,
                                                       final String cvv,
                                                       final String holderName,
                                                       final String identityCardNumber,
                                                       final String alias,
                                                       final String sourceAccountId,
                                                       final Double amount,
                                                       final String currency,
                                                       final String subject) {
        PaymentOtherBanksCardProcess instance =
                new PaymentOtherBanksCardProcess(
                    selectedBank,
                    selectedIdentityCard,
                    cardNumber,
                    cvv,
                    holderName,
                    identityCardNumber,
                    alias,
                    sourceAccountId,
                    amount,
                    currency,
                    subject);

        instance.start(activity);

        return instance;
    }

    /**
     * Short form that only knows the source account, amount, currency and subject; the card fields
     * stay null until the setters fill them, and validate() fails on them until then.
     */
    public static PaymentOtherBanksCardProcess newInstance(Activity activity,
                                                           final String accountOrigin,
                                                           final Double amount,
                                                           final String currency,
                                                           final String subject) {
        PaymentOtherBanksCardProcess instance =
                new PaymentOtherBanksCardProcess(
                        accountOrigin,
                        amount,
                        currency,
                        subject);
        instance.start(activity);

        return instance;
    }


    @Override
    public String getFragmentSummaryTitle() {
        return getString(R.string.payment_card_other_banks);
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
        // Falls back to the generic payment_card string until a title is given through
        // setTitleOperation.
        return titleOperation == null ? getString(R.string.payment_card) : titleOperation;
    }

    @Override
    public String getSubtitleMovement() {
        return null;
    }

    /**
     * Returns the user source accounts allowed to perform transfers.
     *
     * @return the user owned source accounts allowed to perform transfers.
     */
    public List<BankAccount> getSourceAccounts() {
        // The result is never null: with no session, no account list or no eligible account, an
        // empty list is returned.
        List<BankAccount> sourceAccounts = new ArrayList<BankAccount>();
        BankAccountList bankAccounts = null;

        Session session = getSession();
        if (session != null) {
            bankAccounts = session.getBankAccountList();
        }

        if (bankAccounts != null) {
            int numAccounts = bankAccounts.getCount();

            for (int i = 0; i < numAccounts; i++) {
                BankAccount bankAccount = bankAccounts.getAccountAtPosition(i);
                // Null entries and accounts without capabilities are skipped; only accounts whose
                // capabilities allow external transfers are kept.
                if (bankAccount != null) {
                    BankAccount.BankAccountTransactionsCapabilities capabilities =
                            bankAccount.getTransferCapabilities();
                    if (capabilities != null && capabilities.getCanDoAccountExternalTransfers()) {
                        sourceAccounts.add(bankAccount);
                    }
                }
            }
        }

        return sourceAccounts;
    }

    /**
     * Based on input data and context, the method returns whether the transfer information is valid.
     *
     * @return one value of {@link ValidationResult} depending on the result of the valiation.
     */
    public ValidationResult validate() {
        ValidationResult result = null;

        BankAccountList bankAccountList = null;
        Session session = getSession();
        if (session != null) {
            bankAccountList = session.getBankAccountList();
        }

        BankAccount sourceAccount = null;
        if (bankAccountList != null) {
            // A source id that isn't found leaves sourceAccount null, which makes validate()
            // report MISSING_SOURCE_ACCOUNT before any other check.
            sourceAccount = bankAccountList.getAccountFromAccountIdentifier(sourceAccountId);
        }

        // Preconditions.
        final String selectedBank = this.selectedBank;
        final String cvv = this.cvv;
        final String holderName = this.holderName;
        final String identityCardLetter = this.selectedIdentityCard;
        final String identityCardNumber = this.identityCardNumber;
        final String cardNumber = this.cardNumber;
        final Double amount = this.amount;
        final String subject = this.subject;
        // A null available balance later counts as insufficient funds and yields GREATER_AMOUNT.
        final Double availableAmount = sourceAccount != null ? sourceAccount.getAvailableBalance() : null;

        // The limit check runs before the chain below, even when the source account is missing;
        // its result is only read once the earlier checks pass.
        AmountValidation amountValidation = isValidAmount(amount, this.sourceAccountId);
        if (sourceAccount == null) {
            result = ValidationResult.MISSING_SOURCE_ACCOUNT;
        } else if (TextUtils.isEmpty(selectedBank)) {
            result = ValidationResult.INVALID_BANK;
        } else if (TextUtils.isEmpty(cardNumber)) {
            result = ValidationResult.INVALID_CARD_BENEFICIARY;
        } else if (cardNumber.length() < 15) {
            result = ValidationResult.INVALID_CARD_BENEFICIARY_LENGHT;
        } else if (TextUtils.isEmpty(cvv)) {
            result = ValidationResult.INVALID_CVV;
        } else if (cvv.length() < 3) {
            result = ValidationResult.INVALID_CVV_LENGHT;
        } else if (TextUtils.isEmpty(holderName)) {
            result = ValidationResult.INVALID_HOLDER_NAME;
        } else if (TextUtils.isEmpty(identityCardLetter)) {
            result = ValidationResult.INVALID_DOCUMENT_BENEFICIARY_LETTER;
        } else if (TextUtils.isEmpty(identityCardNumber)) {
            result = ValidationResult.INVALID_DOCUMENT_BENEFICIARY;
        } else if (amount == null) {
            result = ValidationResult.INVALID_AMOUNT_BENEFICIARY;
        } else if (availableAmount == null || availableAmount < amount) {
            result = ValidationResult.GREATER_AMOUNT;
        } else if (amountValidation == AmountValidation.GREATER) {
            result = ValidationResult.GREATER_AMOUNT;
        } else if (amountValidation == AmountValidation.SMALLER) {
            result = ValidationResult.SMALLER_AMOUNT;
        } else if (amount < 0.01) {
            result = ValidationResult.SMALLER_AMOUNT;
        } else if (TextUtils.isEmpty(this.subject)) {
            result = ValidationResult.MISSING_SUBJECT;
        } else {
            result = ValidationResult.OK;
            // The confirmation advice message is cleared only when every check passes; failing
            // results leave it as it was.
            setConfirmationAdviceMessage(null);
        }

        return result;
    }

    /**
     * Classifies the amount against the account's limits, treating a null limit as no bound. For
     * example, with min 10 and max 1000: 5 gives SMALLER, 1500 gives GREATER and 500 gives VALID.
     * A null amount, or zero or a negative value that breaks no set bound, stays INVALID.
     */
    private AmountValidation isValidAmount(final Double amount, String sourceAccountId) {
        AmountValidation result = AmountValidation.INVALID;

        if (amount != null) {
            Double amountMin = getMinimumAmount(sourceAccountId);
            Double amountMax = getMaximumAmount(sourceAccountId);

            if (amount > 0.0 && (amountMin == null || amount >= amountMin)
                    && (amountMax == null || amount <= amountMax)) {

                result = AmountValidation.VALID;
            } else if (amount > 0.0 && amountMin != null && amount < amountMin) {
                result = AmountValidation.SMALLER;
            } else if (amountMax != null && amount > amountMax) {
                result = AmountValidation.GREATER;
            } else if (amount <= 0.0) {
                result = AmountValidation.INVALID;
            }
        }

        return result;
    }

    /**
     * Looks up the minimum for account-to-card transfers on the given account; it may be null,
     * which isValidAmount treats as no lower bound.
     */
    @CheckForNull
    public Double getMinimumAmount(String sourceAccountId) {
        return getMinimumAccountLimit(AccountLimits.Operation.ACCOUNT_TO_CARD_TRANSFER, sourceAccountId);
    }

    /**
     * Maximum counterpart of getMinimumAmount, with the same null rule for the upper bound.
     */
    @CheckForNull
    public Double getMaximumAmount(String sourceAccountId) {
        return getMaximumAccountLimit(AccountLimits.Operation.ACCOUNT_TO_CARD_TRANSFER, sourceAccountId);
    }

    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
        XmlHttpClient.OperationInformation result = null;
        ToolBox toolBox = getToolBox();

        if (toolBox != null) {
            CreatePaymentOtherBanksCardTokenXmlOperation operation = (CreatePaymentOtherBanksCardTokenXmlOperation)getSession().getCurrentOperation();
            String otpKey = getSpecialKey();
            // The OTP has to be on the operation before it is registered as the confirmation
            // operation and invoked, because the request is built from this same object.
            operation.setOtpKey(otpKey);

            toolBox.getSession().setCurrentConfirmationOperation(operation);
            result = invokeOperation(operation);
        }

        return result;
    }

    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
        XmlHttpClient.OperationInformation result = null;
        ToolBox toolBox = getToolBox();

        if (toolBox != null) {
            RetrieveVerifyTransferFrequentXmlOperation operation = new RetrieveVerifyTransferFrequentXmlOperation(toolBox, getCardNumber(), "T");
            result = invokeOperation(operation);
        }
        return result;
    }


    // Getters.

    public List<Bank> getBankList() {
        return bankList;
    }

    public String getSelectedBank() {
        return selectedBank;
    }

    public String getSelectedIdentityCard() {
        return selectedIdentityCard;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCvv() {
        return cvv;
    }

    public String getHolderName() {
        return holderName;
    }

    public String getIdentityCardNumber() {
        return identityCardNumber;
    }

    public String getAlias() {
        return alias;
    }

    @Override
    public String getSpecialKey() {
        return specialKey;
    }

    public String getCommissionCurrency() {
        return commissionCurrency;
    }

    public Double getCommission() {
        return commission;
    }

    @Override
    public Result getOperationResult() {
        return operationResult;
    }

    public String getSourceAccountId() {
        return sourceAccountId;
    }

    public String getOrder() {
        return order;
    }

    public String getTransferId() {
        return transferId;
    }

    public boolean isContactFromContactList() {
        return isContactFromContactList;
    }

    // Setters.

    public void setSelectedBank(String selectedBank) {
        this.selectedBank = selectedBank;
    }

    public void setSelectedIdentityCard(String selectedIdentityCard) {
        this.selectedIdentityCard = selectedIdentityCard;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public void setIdentityCardNumber(String identityCardNumber) {
        this.identityCardNumber = identityCardNumber;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public void setSpecialKey(String specialKey) {
        this.specialKey = specialKey;
    }

    public void setCommissionCurrency(String commissionCurrency) {
        this.commissionCurrency = commissionCurrency;
    }

    public void setCommission(Double commission) {
        this.commission = commission;
    }

    @Override
    public void setOperationResult(Result operationResult) {
        this.operationResult = operationResult;
    }

    public void setSourceAccountId(String sourceAccountId) {
        this.sourceAccountId = sourceAccountId;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setTransferId(String transferId) {
        this.transferId = transferId;
    }

    public void setContactFromContactList(boolean isContactFromContactList) {
       this.isContactFromContactList = isContactFromContactList;
    }

    public void setFormattedCardNumber(String formattedCardNumber) {
        this.formattedCardNumber = formattedCardNumber;
    }

    /**
     * Joins the document letter and number, for example "V" and "12345678" give "V12345678". Per
     * Java string concatenation, a null part appears as the text "null".
     */
    public String getIdentityCardComplete() {
        return selectedIdentityCard + identityCardNumber;
    }

    public boolean isFrequent() {
        return frequent;
    }

    public void setFrequent(boolean frequent) {
        this.frequent = frequent;
    }

    /**
     * Defaults to false; the caller sets whether the beneficiary is a frequent one.
     */
    private boolean frequent;

    @Override
    public void onClosingFromConfirmation() {
        // Records the user aborting the transfer from the confirmation screen.
        traceUserInteraction("appStandaloneAbortTransferConfirmation");
    }

    @Override
    public void onBackNavigationFromConfirmation() {
        // Records the user going back from confirmation to edit the transfer.
        traceUserInteraction("appStandaloneTransferEdit");
    }

    @Override
    public int getOriginDrawable() {
        return R.drawable.icn_t_iconlib_b07_w;
    }

    @Override
    public int getDestinationDrawable() {
        return R.drawable.icn_t_iconlib_b09_w;
    }

    /**
     * Defaults to false until the caller marks the process with setRetrieve.
     */
    private boolean isRetrieve = false;

    public boolean isRetrieve() {
        return isRetrieve;
    }

    public void setRetrieve(boolean isRetrieve) {
        this.isRetrieve = isRetrieve;
    }


    public void setTitleOperation(String titleOperation) {
        this.titleOperation = titleOperation;
    }

    /**
     * Static accessor that returns the currency last set by any instance or constructor of this
     * class.
     */
    public static String getCurrency(){
        return currency;
    }

    @Override
    public void setCurrency(String currency){
        PaymentOtherBanksCardProcess.currency = currency;
    }
}

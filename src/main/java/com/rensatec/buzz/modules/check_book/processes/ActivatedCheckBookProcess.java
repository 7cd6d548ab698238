/*
 * Drives the activation of a checkbook that has been delivered but not yet activated, as a
 * confirmable operation built on the transfer process base. The screen first calls
 * getSourceAccounts to list the accounts that own such checkbooks, then getDestinationAccounts for
 * the chosen account, and stores the picked checkbook's product id. validate must return OK before
 * invokeConfirmationOperation splits that id into its first and last check numbers and sends them
 * with the special key, source account and subject. Account and checkbook data are read from the
 * Session on every call. The currency goes into a static field, so all instances share it.
 */
package com.rensatec.buzz.modules.check_book.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.model.AccountLimits;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.CheckBook;
import com.rensatec.buzz.model.CheckBookList;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.check_book.operations.CreateActivateCheckBookXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

public class ActivatedCheckBookProcess extends BaseTransferOperationProcess {

    /**
     * Within this class, validation and the confirmation request read only sourceAccountId,
     * destinationAccountId, subject and specialKey. The card, bank, holder and alias values are
     * only stored and returned.
     */
    private String alias, holderName, identityCardNumber, selectedBank, selectedIdentityCard, cardNumber, cvv, specialKey, sourceAccountId, destinationAccountId, order, transferId;

    private boolean isContactFromContactList;

    private String commissionCurrency = "Bs.";
    /**
     * These start as zero and "Bs." and change only through their setters; nothing in this class
     * computes them.
     */
    private Double commission = 0.0;

    private Result operationResult;
    /**
     * Status text a checkbook must carry to be offered. Both account listings compare it with
     * getCodEstatus using exact, case-sensitive equals.
     */
    private String CODE_CHECK = "ENTREGADA AL CLIENTE SIN ACTIVAR";
    private boolean isRetrieve = false;

    /**
     * validate in this class returns only OK, MISSING_SOURCE_ACCOUNT, CHECK_EMPTY, MISSING_SUBJECT
     * or SUBJECT_MIN.
     */
    public enum ValidationResult {
        OK,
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
        MISSING_SUBJECT, CHECK_EMPTY, SUBJECT_MIN
    }


    /**
     * Keeps only the checkbook's product id, not the CheckBook itself. A null checkbook leaves
     * destinationAccountId null, so validate reports CHECK_EMPTY once the source account resolves.
     */
    public ActivatedCheckBookProcess(String sourceAccountId, CheckBook destinationAccountId, Double amount, String currency, String subject) {
        this.sourceAccountId = sourceAccountId;
        this.amount = amount;
        // currency is static, so this assignment replaces the value seen by every other instance.
        ActivatedCheckBookProcess.currency = currency;
        this.subject = subject;
        if (destinationAccountId != null)
            this.destinationAccountId = destinationAccountId.getProductId();

    }

    /**
     * This form leaves destinationAccountId null until setDestinationAccountId is called, so
     * validate cannot pass before then.
     */
    public ActivatedCheckBookProcess(String selectedBank, String selectedIdentityCard, String cardNumber, String cvv, String holderName,
                                      String identityCardNumber, String alias, String sourceAccountId,
                                      Double amount, String currency, String subject) {
        this.selectedBank = selectedBank;
        this.selectedIdentityCard = selectedIdentityCard;
        this.cardNumber = cardNumber;
        this.cvv = cvv;
        this.holderName = holderName;
        this.identityCardNumber = identityCardNumber;
        this.alias = alias;
        this.sourceAccountId = sourceAccountId;
        this.amount = amount;
        ActivatedCheckBookProcess.currency = currency;
        this.subject = subject;
    }


    /**
     * The process is started with the activity before it is returned, so callers receive an
     * already running instance.
     */
    public static ActivatedCheckBookProcess newInstance(Activity activity, String sourceAccountId, CheckBook destinationAccountId, Double amount, String currency, String subject) {
        ActivatedCheckBookProcess mConfirmProcess = new ActivatedCheckBookProcess(sourceAccountId, destinationAccountId, amount, currency, subject);
        mConfirmProcess.start(activity);

        return mConfirmProcess;
    }

    @Override
    public String getFragmentSummaryTitle() {
        return getString(R.string.activate_checkbook);
    }

    @Override
    public boolean isNeedsGlobalPositionRecharge() {
        return false;
    }

    @Override
    public boolean isNeedsCheckBookRecharge() {
        return true;
    }

    @Override
    public String getTitleMovement() {
        return getString(R.string.activate_checkbook);
    }

    @Override
    public String getSubtitleMovement() {
        return Tools.getStringLiteral(getSession(),"transactions","accountTransfer.type");
    }




    /**
     * Builds the source list by walking every checkbook in the session and collecting the bank
     * account of each one whose status equals CODE_CHECK. An empty list comes back when there is
     * no session or no checkbook list.
     */
    public List<BankAccount> getSourceAccounts(){

        ArrayList<BankAccount> result = new ArrayList<BankAccount>();

        Session session = getSession();

        if (session != null){

            CheckBookList checkBookList = session.getCheckBookList();

            if (checkBookList != null){

                int size = checkBookList.getCount();

                for (int i = 0; i < size; i++) {

                    CheckBook currentAccount = checkBookList.getCheckBookAtPosition(i);

                    if (currentAccount.getCodEstatus().equals(CODE_CHECK)){

                        BankAccount bankAccount = currentAccount.getBankAccount();
                        // De-duplicates using BankAccount.equals, so an account owning three
                        // eligible checkbooks appears once.
                        if(!result.contains(bankAccount))
                            result.add(bankAccount);

                    }
                }
            }
        }

        return result;

    }


    /**
     * Returns the checkbooks of the given account that have the CODE_CHECK status and whose
     * capabilities allow activation. Checkbooks with no account or no capabilities are skipped
     * rather than failing.
     */
    public List<CheckBook> getDestinationAccounts(BankAccount bankAccount){

        ArrayList<CheckBook> result = new ArrayList<CheckBook>();

        Session session = getSession();

        if (session != null){

            CheckBookList checkBookList = session.getCheckBookList();

            if (checkBookList != null){

                int size = checkBookList.getCount();

                for (int i = 0; i < size; i++) {

                    CheckBook destintationCheckBook = checkBookList.getCheckBookAtPosition(i);

                    if (destintationCheckBook != null && destintationCheckBook.getBankAccount() != null && destintationCheckBook.getBankAccount().equals(bankAccount) && destintationCheckBook.getCodEstatus().equals(CODE_CHECK)) {
                        CheckBook.CheckBookTransactionsCapabilities checkBookTransactionsCapabilities = destintationCheckBook.getTransferCapabilities();
                        // A checkbook in the right status is still left out unless its
                        // capabilities object exists and permits activation.
                        if(checkBookTransactionsCapabilities != null && checkBookTransactionsCapabilities.getCanDoActivatedCheckBook()) {

                            result.add(destintationCheckBook);

                        }
                    }
                }
            }
        }

        return result;

    }

    /**
     * The checks run in a fixed order and the first failure wins. For example, an unknown source
     * account yields MISSING_SOURCE_ACCOUNT even when the subject is also empty.
     */
    public ValidationResult validate() {


        /**Check values from Session. */
        BankAccount sourceAccount = null;
        Session session = getSession();
        BankAccountList bankAccountList = null;
        if (session != null) {
            bankAccountList = session.getBankAccountList();
        }
        if (bankAccountList != null) {
            // An id the list cannot resolve gives null, which reports the same as a missing
            // session.
            sourceAccount = bankAccountList.getAccountFromAccountIdentifier(sourceAccountId);
        }

        String destinationCheck = destinationAccountId;

        ValidationResult validationResult = null;

        if (sourceAccount == null) {
            validationResult = ValidationResult.MISSING_SOURCE_ACCOUNT;
        } else if (destinationCheck == null) {
            validationResult = ValidationResult.CHECK_EMPTY;
        }
        // Review subject value.
        else if (TextUtils.isEmpty(subject)) {
            validationResult = ValidationResult.MISSING_SUBJECT;
        } else if (subject.length() < 3) {
            validationResult = ValidationResult.SUBJECT_MIN;
        }
        // Everything is ok. Set confirmation advice message to null.
        else {
            validationResult = ValidationResult.OK;
            // The advice message is cleared only on success, so a failed validation leaves any
            // earlier message in place.
            setConfirmationAdviceMessage(null);
        }


        return (validationResult);

    }

    /**
     * A null amount is INVALID, and a missing limit counts as no bound. With minimum 10 and
     * maximum 1000: 5 gives SMALLER, 2000 gives GREATER, 0 or −3 gives INVALID, and 500 gives
     * VALID.
     */
    private BaseTransferOperationProcess.AmountValidation isValidAmount(Double amount, String accountId) {
        AmountValidation result = AmountValidation.INVALID;

        if (amount != null) {
            Double minAmount = getMinimumAmount(accountId);
            Double maxAmount = getMaximumAmount(accountId);

            // A positive amount inside both bounds is tested first. The later branches only tell
            // apart which bound was crossed.
            if (amount > 0 &&
                    (minAmount == null || amount >= minAmount) &&
                    (maxAmount == null || amount <= maxAmount)) {

                result = BaseTransferOperationProcess.AmountValidation.VALID;

            } else if (amount > 0 && minAmount != null && amount < minAmount) {

                result = BaseTransferOperationProcess.AmountValidation.SMALLER;

            } else if (maxAmount != null && amount > maxAmount) {

                result = BaseTransferOperationProcess.AmountValidation.GREATER;

            } else if (amount <= 0) {

                result = BaseTransferOperationProcess.AmountValidation.INVALID;

            }
        }

        return result;
    }

    /**
     * Get minimum amount for the account.
     */
    @CheckForNull
    public Double getMinimumAmount(String accountId) {

		// The limit comes from the ACCOUNT_TRANSFER operation limits for the account. A null
		// result lets isValidAmount skip the lower bound.
		Double minAmount = getMinimumAccountLimit(AccountLimits.Operation.ACCOUNT_TRANSFER,
                accountId);

		return (minAmount);
    }

    /**
     * Get maximum amount for the account.
     */
    @CheckForNull
    public Double getMaximumAmount(String accountId) {

		// The maximum is read from the ACCOUNT_TRANSFER limits. The result may be null
		// when no limit exists.
		Double maxAmount = getMaximumAccountLimit(AccountLimits.Operation.ACCOUNT_TRANSFER,
                accountId);

		return (maxAmount);
    }

    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
        // Stays null when there is no tool box or session, so no request is sent.
        XmlHttpClient.OperationInformation information = null;

        ToolBox toolBox = getToolBox();
        if (toolBox != null) {

            Session session = getSession();
            if (session != null) {

                session.getCheckBookList();

                String initialCheck = "";
                String endCheck = "";
                String checkBooktId = getDestinationAccountId();
                if(checkBooktId != null){

                    // The id is expected to hold the first and last check numbers joined by a
                    // hyphen. For example, "1001-1025" sends initial "1001" and end "1025". A null
                    // id sends two empty strings.
                    String[] splitValues = checkBooktId.split("-");
                    initialCheck = splitValues[0];
                    endCheck = splitValues[1];
                }

                // The special key must be set through setSpecialKey before confirmation; otherwise
                // null is passed to the request.
                String pak = getSpecialKey();
                CreateActivateCheckBookXmlOperation mCreateOperation = new CreateActivateCheckBookXmlOperation(toolBox, pak, getSourceAccountId(), initialCheck, endCheck, getSubject());
                information = invokeOperation(mCreateOperation);

            }
        }

        return (information);
    }

    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
        // This process sends no separate transfer request; all of its work goes through
        // invokeConfirmationOperation.
        return null;
    }

    // region Getters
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

    public String getDestinationAccountId() {
        return destinationAccountId;
    }

    /**
     * Holds the selected checkbook id in the hyphenated form that invokeConfirmationOperation
     * splits.
     */
    public void setDestinationAccountId(String value){
        this.destinationAccountId = value;
    }

    // endregion

    // region Setters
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

    public void setSourceAccountId(String value){
        this.sourceAccountId = value;
    }
    public String getSourceAccountId(){
        return sourceAccountId;
    }

    public void setOrder(String value){
        this.order = value;
    }
    public String getOrder(){
        return order;
    }

    public void setTransferId(String value){
        this.transferId = value;
    }
    public String getTransferId(){
        return transferId;
    }

    public boolean isContactFromContactList(){return isContactFromContactList;}

    @Override
    public void onClosingFromConfirmation() {
        // Reports a named interaction event through the base process tracing when the confirmation
        // screen is closed; the back handler below does the same with its own event name.
        this.traceUserInteraction("appStandaloneAbortTransferConfirmation");
    }

    @Override
    public void onBackNavigationFromConfirmation() {
        this.traceUserInteraction("appStandaloneTransferEdit");
    }

    /**
     * The flag starts false and is only stored and returned here.
     */
    public boolean isRetrieve() {
        return isRetrieve;
    }

    public void setRetrieve(boolean retrieve) {
        isRetrieve = retrieve;
    }
}

package com.rensatec.buzz.modules.transfers.processes;

import android.app.Activity;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountInternalTransferJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountInternalTransferSendingJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateFeYAlegriaContributionsXmlOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Business process that implements the logic for performing a contribution
 * from a bank account.
 */
public class TransferToContributionsProcess extends BaseTransferOperationProcess {

    /**
     * The possible results of a validation operation performed over the
     * transfer details.
     */
    public enum ValidationResult {
        OK,
        MISSING_SOURCE_ACCOUNT,
        MISSING_DESTINATION_ACCOUNT,
        INVALID_AMOUNT,
        MAX_AMOUNT
    }

    /**
     * Identifier of the source account.
     */
    private String sourceAccountId;

    /**
     * Identifier of the destination account.
     */
    private String destinationAccountId;

    /** The transfer order. */
    private String order;

    /**
     *  The transfer identifier.
     */
    private String transferId;

    /** The special key used to confirm the operation. */
    private String specialKey;

    /**
     * Creates a new instance of this class.
     */
    protected TransferToContributionsProcess(String sourceAccountId, String destinationAccountId, Double amount, String currency, String subject) {
        this.sourceAccountId = sourceAccountId;
        this.destinationAccountId = destinationAccountId;
        this.amount = amount;
        // currency is a static field, so this assignment replaces the value seen by every instance
        // of the process; the process created last decides what getCurrency returns.
        TransferToContributionsProcess.currency = currency;
        this.subject = subject;
    }

    /**
     * Creates a new instance of this class.
     *
     * @param launcher The activity invoking the process
     * @return The instance of the process
     */
    public static TransferToContributionsProcess newInstance(Activity launcher,
                                                      String sourceAccountId,
                                                      String destinationAccountId,
                                                      Double amount,
                                                      String currency,
                                                      String subject) {

        final TransferToContributionsProcess process =
                new TransferToContributionsProcess(sourceAccountId, destinationAccountId, amount, currency, subject);
        // The process is started before it is returned, so callers receive an instance that is
        // already running.
        process.start(launcher);
        return process;
    }

    @Override
    public String getFragmentSummaryTitle() {
        return this.getString(R.string.donation_fe_y_alegria);
    }

    @Override
    public boolean isNeedsGlobalPositionRecharge() {
        // true asks for the global position to be reloaded after the operation, since the source
        // account balance changes.
        return true;
    }

    @Override
    public boolean isNeedsCheckBookRecharge() {
        // Check book data is not reloaded after a contribution.
        return false;
    }

    @Override
    public String getTitleMovement() {
        return this.getString(R.string.donation_fe_y_alegria);
    }

    @Override
    public String getSubtitleMovement() {
        return Tools.getStringLiteral(getSession(), "transactions", "accountInternalTransfer.type");
    }

    @Override
    public Double getComission() {
        // null means no commission amount is reported for a contribution.
        return null;
    }

    @Override
    public String getComissionCurrency() {
        return Tools.getMainCurrencyLiteral();
    }

    @Override
    public int getOriginDrawable() {
        return R.drawable.icn_t_iconlib_b07_w;
    }

    @Override
    public int getDestinationDrawable() {
        return R.drawable.icn_t_iconlib_b07_w;
    }

    @Override
    public int getArrowDirectionDrawable() {
        return R.drawable.mdl10_bkg01;
    }

    /**
     * Gets the source account identifier.
     *
     * @return The source account identifier.
     */
    public String getSourceAccountId() {
        return sourceAccountId;
    }

    /**
     * Sets the source account identifier.
     *
     * @param sourceAccountId The source account identifier.
     */
    public void setSourceAccountId(String sourceAccountId) {
        this.sourceAccountId = sourceAccountId;
    }

    /**
     * Gets the destination account identifier.
     *
     * @return The destination account identifier.
     */
    public String getDestinationAccountId() {
        return destinationAccountId;
    }

    /**
     * Sets the destination account identifier.
     *
     * @param destinationAccountId The destination account identifier.
     */
    public void setDestinationAccountId(String destinationAccountId) {
        this.destinationAccountId = destinationAccountId;
    }

    /**
     * Gets the order.
     * @return the order.
     */
    public String getOrder() {
        return order;
    }

    /**
     * Sets the order.
     * @param order new value.
     */
    public void setOrder(String order) {
        this.order = order;
    }

    /**
     * Gets the transfer identifier.
     *
     * @return The transfer identifier.
     */
    public String getTransferId() {
        return transferId;
    }

    /**
     * Sets the transfer identifier.
     *
     * @param transferId The transfer identifier.
     */
    public void setTransferId(String transferId) {
        this.transferId = transferId;
    }

    /**
     * Gets the list of bank accounts that can be used as a source for an
     * internal transfer operation. If the list is empty then it means the
     * user cannot perform internal transfers.
     *
     * @return The list of possible source accounts.
     */
    public List<BankAccount> getSourceAccounts() {
        // A new list is built on each call, in the same order as the session's account list. It is
        // empty, never null, when there is no session or account list.
        final ArrayList<BankAccount> list = new ArrayList<BankAccount>();
        final Session session = getSession();
        if (session != null) {
            final BankAccountList bankAccountList = session.getBankAccountList();
            if (bankAccountList != null) {
                final int count = bankAccountList.getCount();
                for (int index = 0; index < count; ++index) {
                    final BankAccount account = bankAccountList.getAccountAtPosition(index);
                    if (account != null) {

                        // An account can be added as possible source if
                        // capabilities exist and they allow internal
                        // transfers from the account.
                        final BankAccount.BankAccountTransactionsCapabilities capabilities =
                                account.getTransferCapabilities();
                        // Accounts without capabilities are left out, as are accounts whose
                        // capabilities do not allow sending internal transfers.
                        if (capabilities != null
                                && capabilities.getCanDoAccountInternalTransfers()) {
                            list.add(account);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Gets the list of bank accounts that can be used as a destination for
     * an internal transfer operation. If the list is empty then it means the
     * user cannot perform internal transfers.
     *
     * @return The list of possible destination accounts.
     */
    public List<BankAccount> getDestinationAccounts() {
        // Passing null means no account is excluded from the result.
        return getDestinationAccounts(null);
    }

    /**
     * Gets the list of bank accounts that can be used as a destination for
     * an internal transfer operation. If the list is empty then it means the
     * user cannot perform internal transfers. The given source account is
     * filtered out, so an internal transfer validation error is avoided when
     * performing the operation.
     *
     * @param sourceAccount If not NULL then it is excluded from the
     *                      returned accounts.
     * @return The list of possible destination accounts.
     */
    public List<BankAccount> getDestinationAccounts(BankAccount sourceAccount) {
        final ArrayList<BankAccount> list = new ArrayList<BankAccount>();
        final Session session = getSession();
        if (session != null) {
            final BankAccountList bankAccountList = session.getBankAccountList();
            if (bankAccountList != null) {
                final int count = bankAccountList.getCount();
                for (int index = 0; index < count; ++index) {
                    final BankAccount account = bankAccountList.getAccountAtPosition(index);
                    // When sourceAccount is null, account.equals(null) is false, so no account is
                    // excluded. Null entries in the session list are skipped before equals is
                    // called.
                    if (account != null && !account.equals(sourceAccount)) {

                        // An account can be added as possible destination if
                        // capabilities exist and they allow receiving
                        // internal transfers on the account.
                        final BankAccount.BankAccountTransactionsCapabilities capabilities =
                                account.getTransferCapabilities();
                        // Here the capability checked is receiving internal transfers, not sending
                        // them.
                        if (capabilities != null
                                && capabilities.getCanReceiveAccountInternalTransfers()) {
                            list.add(account);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Validates the transfer details (that is, the source account and the
     * amount) to detect if they meet the requirements of the operation.
     *
     * @return The result of the operation.
     */
    public ValidationResult validate() {
        final Session session = getSession();
        final BankAccountList bankAccountList = (session != null ? session.getBankAccountList() : null);
        final BankAccount sourceAccount = (bankAccountList != null ?
                bankAccountList.getAccountFromAccountIdentifier(this.sourceAccountId) : null);

        final Double availableBalance = (sourceAccount != null ?
                sourceAccount.getAvailableBalance() : null);


        final ValidationResult result;
        // The checks run in a fixed order and the first failure wins. With no source account the
        // result is MISSING_SOURCE_ACCOUNT even if the amount is also invalid. An amount of 0 or a
        // null amount gives INVALID_AMOUNT before the balance is looked at.
        if (sourceAccount == null) {
            result = ValidationResult.MISSING_SOURCE_ACCOUNT;
        }
        else if (this.amount == null || this.amount <= (double) 0) {
            result = ValidationResult.INVALID_AMOUNT;
        } else if (availableBalance == null || availableBalance < this.amount) {
            result = ValidationResult.MAX_AMOUNT;
        } else {
            result = ValidationResult.OK;

            // The operation is valid, therefore must be prepared to provide
            // advice messages.
            setConfirmationAdviceMessage(null);
        }
        return result;
    }

    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {

        // All the navigation is OK, so the operation can be performed
        // securely (that is, with the ToolBox).
        final ToolBox toolBox = getToolBox();
        final XmlHttpClient.OperationInformation result;
        // Without a ToolBox no request is sent and null is returned, so callers must treat null as
        // "nothing fired".
        if (toolBox != null) {
            final String sourceAccountId = getSourceAccountId();
            getDestinationAccountId();
            Tools.getMainCurrencyLiteral();
            final Double amount = getAmount();
            getSubject();
            // This method dereferences the session, the session user and the amount without
            // checks, so it must only be called after validate returned OK. That result guarantees
            // a source account was found in the session and that amount is positive.
            final SessionUser sessionUser = getSession().getSessionUser();

            final String specialKey = this.getSpecialKey();

            // Creates the contribution operation from the source account.
            final CreateFeYAlegriaContributionsXmlOperation operation = new CreateFeYAlegriaContributionsXmlOperation(
                    toolBox,
                    "BM1704",
                    sessionUser.getHostSessionId(),
                    sessionUser.getCardNumber(),
                    sourceAccountId,
                    amount.toString(),
                    specialKey,

                    sessionUser.getClientNumber(),
                    "adminf");

            // The response is not handled here. It arrives later through onNotificationPosted,
            // under the CreateFeYAlegriaContributionsXmlOperation identifier.
            result = invokeOperation(operation);
        } else {
            result = null;
        }
        return result;
    }

    @Override
    protected void onNotificationPosted(String operationId, Object responseObj) {
        // When this method is called, it means that an operation that was
        // previously invoked on this process is already completed and
        // therefore the result can be processed.
        if (CreateAccountInternalTransferJsonOperation.OPERATION_ID.equals(operationId)) {
            final JSONParser parser = JSONParserResponse.getJSONParser(responseObj);
            if (parser instanceof CreateAccountInternalTransferJsonOperation) {
                final CreateAccountInternalTransferJsonOperation operation =
                        (CreateAccountInternalTransferJsonOperation)parser;
                if (this.successfulResponse(operation)) {
                }
            }
        }
        else if (CreateFeYAlegriaContributionsXmlOperation.OPERATION_ID.equals(operationId)) {
            final DocumentParser parser = DocumentParserResponse.getDocumentParser(responseObj);
            if (parser instanceof CreateFeYAlegriaContributionsXmlOperation) {
                final CreateFeYAlegriaContributionsXmlOperation operation =
                        (CreateFeYAlegriaContributionsXmlOperation)parser;
                if (this.successfulResponse(operation)) {
                    // Details are stored only for a successful response. A failed contribution
                    // leaves order, transferId and the origin subtitle unchanged.
                    processOperation(operation);
                }
            }
        }
    }

    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
        // This process never fires a separate transfer operation. The contribution itself is sent
        // from invokeConfirmationOperation.
        return null;
    }

    /**
     * Processes the operation for storing details and parts of the result
     * that must be considered later.
     *
     * @param operation The operation to process.
     */
    private void processOperation(CreateFeYAlegriaContributionsXmlOperation operation) {
        if (operation != null) {
            final Session session = this.getSession();
            // With no session the origin subtitle is set to null.
            final String originSubtitle = (session != null ?
                    session.getLastLoggedUserName() : null);
            setOrder("1234");
            setOriginSubtitle(originSubtitle);
            setTransferId("jfjf");
        }
    }


    /**
     * Invokes the transfer sending operation.
     *
     * @return The information about the operation fired.
     */
    public XmlHttpClient.OperationInformation invokeTransferSendingOperation() {

        // All the navigation is OK, so an internal transfer operation can
        // be performed securely (that is, with the ToolBox).
        final ToolBox toolBox = getToolBox();
        final XmlHttpClient.OperationInformation result;
        if (toolBox != null) {
            // The transfer id sent here is the one stored while processing the contribution
            // response. Before that response it is still null.
            final CreateAccountInternalTransferSendingJsonOperation operation =
                    new CreateAccountInternalTransferSendingJsonOperation(
                            toolBox,
                            getSourceAccountId(),
                            getTransferId());
            result = invokeOperation(operation);
        } else {
            result = null;
        }
        return result;
    }

    @Override
    public void onClosingFromConfirmation() {

        // Advertise the action of closing on a dialog asking for aborting an
        // internal transfer on confirmation.
        this.traceUserInteraction(
                "appStandaloneAbortInternalTransferConfirmation");
    }

    @Override
    public void onBackNavigationFromConfirmation() {

        // Advertise the action of back navigating to edit the internal
        // transfer details.
        this.traceUserInteraction("appStandaloneInternalTransferEdit");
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
     * This returns the static value shared by all instances, not a per-process currency.
     */
    public static String getCurrency() {
        return currency;
    }

    @Override
    public void setCurrency(String currency) {
        TransferToContributionsProcess.currency = currency;
    }
}

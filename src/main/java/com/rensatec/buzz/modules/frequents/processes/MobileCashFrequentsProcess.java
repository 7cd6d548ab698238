/*
 * Its transfer step registers a mobile-cash frequent from a contact number, username and
 * identification. It also carries the account-internal transfer steps of its base: source and
 * destination lists from the session, a confirmation request, handling of that request's response,
 * and a follow-up sending request. invokeConfirmationOperation sends an internal transfer built
 * from the selected account ids, amount and special key. onNotificationPosted stores the order and
 * transfer id from a successful response. invokeTransferSendingOperation needs that transfer id,
 * so it must run after such a response. validate only requires a username, and after success the
 * frequent-services list is flagged for reload.
 */
package com.rensatec.buzz.modules.frequents.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.modules.frequents.operations.CreateMobileCashAddFrequentsXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountInternalTransferJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountInternalTransferSendingJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountInternalTransferXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

public class MobileCashFrequentsProcess  extends BaseTransferOperationProcess {

    /**
     * Optional title; when null, getTitleMovement falls back to the transfer string resource.
     */
    public String titleOperation;
    private String sourceAccountId;
    private String destinationAccountId;
    private String order;
    private String transferId;
    private String specialKey;
    private String previewFragment;
    private String numberContact;
    private String identification;
    private String username;
    private String email;
    private String name;

    public String getTag() {
        return previewFragment;
    }

    public enum ValidationResult {
        OK,
        USERNAME_EMPTY,
        EMAIL_EMPTY,
        INVALID_EMAIL,
        NAME_EMPTY;
    }

    /**
     * Only the contact number and identification are set here. The username must be set through
     * setUsername before validate can return OK.
     */
    protected MobileCashFrequentsProcess(String numberContact, String identification) {
        this.numberContact = numberContact;
        this.identification = identification;
    }

    /**
     * Instantiates a Mobile Cash frequents process and starts it.
     *
     * @param activity
     *            the base activity
     * @param numberContact
     *            the numberContact
     * @param identification
     *            the identification
     * @return a new Mobile Cash process
     */
    public static MobileCashFrequentsProcess newInstance(Activity activity, String numberContact,
                                                         String identification) {
        MobileCashFrequentsProcess p = new MobileCashFrequentsProcess(numberContact, identification);
        p.start(activity);
        return p;
    }

    // BaseTransferOperationProcess methods
    @Override
    public String getFragmentSummaryTitle() {
        return getString(R.string.add_frequents);
    }

    @Override
    public boolean isNeedsGlobalPositionRecharge() {
        return false;
    }


    @Override
    public boolean isNeedsCheckBookRecharge() {
        return false;
    }

    @Override
    public String getTitleMovement() {

        return (titleOperation == null) ? getString(R.string.transfer) : titleOperation;
    }

    @Override
    public String getSubtitleMovement() {
        // The subtitle is a literal looked up from the session under the "transactions" group and
        // the "accountInternalTransfer.type" key.
        return Tools.getStringLiteral(getSession(), "transactions", "accountInternalTransfer.type");
    }

    @Override
    public Double getComission() {
        // No commission amount is reported. getComissionCurrency still returns the main currency
        // symbol.
        return null;
    }

    @Override
    public String getComissionCurrency() {
        return Tools.getMainCurrencySymbol();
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

    // getters/ setters
    public String getSourceAccountId() {
        return this.sourceAccountId;
    }

    public void setSourceAccountId(String sourceAccountId) {
        this.sourceAccountId = sourceAccountId;
    }

    public String getDestinationAccountId() {
        return this.destinationAccountId;
    }

    public void setDestinationAccountId(String destinationAccountId) {
        this.destinationAccountId = destinationAccountId;
    }

    public String getOrder() {
        return this.order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getTransferId() {
        return this.transferId;
    }

    public void setTransferId(String transferId) {
        this.transferId = transferId;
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
     * Walks the session's account list and keeps only accounts whose transfer capabilities allow
     * sending internal transfers. Null entries and accounts without capabilities are skipped. A
     * missing session or list yields an empty list, never null.
     */
    public List<BankAccount> getSourceAccounts() {

        ArrayList<BankAccount> accounts = new ArrayList<BankAccount>();

        Session s = this.getSession();
        if (s != null) {
            BankAccountList bal = s.getBankAccountList();
            if (bal != null) {
                int c = bal.getCount();
                for (int i = 0; i < c; i++) {
                    BankAccount ba = bal.getAccountAtPosition(i);
                    if (ba != null) {
                        BankAccount.BankAccountTransactionsCapabilities btc = ba.getTransferCapabilities();
                        if (btc != null) {
                            if (btc.getCanDoAccountInternalTransfers()) {
                                accounts.add(ba);
                            }
                        }
                    }
                }
            }
        }
        return accounts;
    }

    public List<BankAccount> getDestinationAccounts() {
        // Passing null excludes nothing, because a non-null account never equals null.
        return this.getDestinationAccounts(null);
    }

    /**
     * Same walk as getSourceAccounts, but it keeps accounts that can receive internal transfers
     * and drops the one equal to ignoredAccount. For example, passing the chosen source keeps it
     * out of the destination list.
     */
    public List<BankAccount> getDestinationAccounts(BankAccount ignoredAccount) {

        ArrayList<BankAccount> accounts = new ArrayList<BankAccount>();

        Session s = this.getSession();
        if (s != null) {
            BankAccountList bal = s.getBankAccountList();
            if (bal != null) {
                int c = bal.getCount();
                for (int i = 0; i < c; i++) {
                    BankAccount ba = bal.getAccountAtPosition(i);
                    if (ba != null) {
                        if (!ba.equals(ignoredAccount)) {
                            BankAccount.BankAccountTransactionsCapabilities btc = ba
                                    .getTransferCapabilities();
                            if (btc != null) {
                                if (btc.getCanReceiveAccountInternalTransfers()) {
                                    accounts.add(ba);
                                }
                            }
                        }
                    }
                }
            }
        }
        return accounts;
    }

    /**
     * Only the username is required; email and name are not checked. On success the confirmation
     * advice message is cleared.
     */
    public ValidationResult validate() {
        ValidationResult result;
        if (TextUtils.isEmpty(this.username)) {
            result = ValidationResult.USERNAME_EMPTY;
        }

        else {
            result = ValidationResult.OK;
            this.setConfirmationAdviceMessage(null);
        }
        return result;
    }

    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {

        // Needs a non-null amount and a session with a logged-in user, since both are
        // dereferenced. The special key is sent as the token, and the host session id, card number
        // and client number come from the session user.
        XmlHttpClient.OperationInformation oi = null;
        ToolBox tb = this.getToolBox();
        if (tb != null) {
            String sourceId = this.getSourceAccountId();
            String destinationId = this.getDestinationAccountId();
            Double amount = this.getAmount();
            SessionUser currentUser = this.getSession().getSessionUser();
            String fiToken = this.getSpecialKey();
            String customerId = this.getSession().getLastLoggedCustomerId();

            CreateAccountInternalTransferXmlOperation xmlOp = new CreateAccountInternalTransferXmlOperation(
                    tb, currentUser.getHostSessionId(), currentUser.getCardNumber(), sourceId,
                    destinationId, amount.toString(), fiToken, currentUser.getClientNumber(), customerId);
            oi = this.invokeOperation(xmlOp);
        }
        return oi;
    }

    @Override
    protected void onNotificationPosted(String operationId, Object notification) {

        // Only notifications carrying the internal transfer JSON operation id are handled, and the
        // parsed response must be of that type; anything else is ignored.
        if (CreateAccountInternalTransferJsonOperation.OPERATION_ID.equals(operationId)) { // RESPONSE

            JSONParser responseParser = JSONParserResponse.getJSONParser(notification);
            if (responseParser instanceof CreateAccountInternalTransferJsonOperation) {
                CreateAccountInternalTransferJsonOperation response =
                        (CreateAccountInternalTransferJsonOperation) responseParser;
                // Order and transfer id are stored only for a successful response, which is what
                // gives invokeTransferSendingOperation a transfer id.
                if (this.successfulResponse(response)) {
                    this.processOperation(response);
                }
            }
        }
    }

    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {

        XmlHttpClient.OperationInformation oi = null;
        ToolBox tb = this.getToolBox();

        if (tb != null) {
            // Unlike the other processes, this neither reads the session's current operation nor
            // registers a confirmation operation. It sends the add-frequent request from the
            // contact number, username and identification.
            CreateMobileCashAddFrequentsXmlOperation op = new CreateMobileCashAddFrequentsXmlOperation(tb, numberContact,
                    username, identification);
            oi = this.invokeOperation(op);
        }
        return oi;
    }

    private void processOperation(CreateAccountInternalTransferJsonOperation response) {

        if (response != null) {
            Session s = this.getSession();
            // The origin subtitle becomes the last logged user name, or null when there is no
            // session.
            String userName = (s != null) ? s.getLastLoggedUserName() : null;

            this.setOrder(response.getOrder());
            this.setOriginSubtitle(userName);
            this.setTransferId(response.getId());
        }
    }

    /**
     * Must follow a successful confirmation response, since transferId is set only in
     * processOperation and is null before that.
     */
    public XmlHttpClient.OperationInformation invokeTransferSendingOperation() {

        XmlHttpClient.OperationInformation oi = null;
        ToolBox tb = this.getToolBox();

        if (tb != null) {
            CreateAccountInternalTransferSendingJsonOperation op = new CreateAccountInternalTransferSendingJsonOperation(
                    tb, this.getSourceAccountId(), this.getTransferId());
            oi = this.invokeOperation(op);
        }
        return oi;
    }

    @Override
    public void onClosingFromConfirmation() {

        // Closing the confirmation screen is traced as an aborted internal transfer.
        this.traceUserInteraction("appStandaloneAbortInternalTransferConfirmation");
    }

    @Override
    public void onBackNavigationFromConfirmation() {

        // Going back from confirmation is traced as an edit of the internal transfer.
        this.traceUserInteraction("appStandaloneInternalTransferEdit");
    }

    public void setTitleOperation(String title) {
        titleOperation = title;
    }


    public String getNumberContact() {
        return numberContact;
    }

    public void setNumberContact(String numberContact) {
        this.numberContact= numberContact;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean isNeedsFrequentServicesRecharge() {
        return true;
    }

    public String getIdentification() {
        return identification;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }

    /**
     * Reads the static currency field, which is class-wide rather than per instance.
     */
    public static String getCurrency() {
        return currency;
    }

    @Override
    public void setCurrency(String currency) {
        // Only the static field is overwritten. Unlike the foreign-currency frequent process, the
        // value is not forwarded to super.setCurrency.
        MobileCashFrequentsProcess.currency = currency;
    }
}

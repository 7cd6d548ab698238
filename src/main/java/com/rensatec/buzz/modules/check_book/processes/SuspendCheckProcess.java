/*
 * Suspends a single check. Like the check-book suspension, it keeps a source account id and a
 * check-book id and validates both against the session's lists, but it also requires a check
 * number. The request is a ConfirmSuspendCheckXmlOperation carrying the account, that number and
 * the special key. A newInstance overload creates and starts the process; the caller sets the
 * check number, then calls validate and, on OK, invokeConfirmationOperation. A successful response
 * arriving through onNotificationPosted sets the origin subtitle to the last logged user name. It
 * answers false to isNeedsCheckBookRecharge.
 */
package com.rensatec.buzz.modules.check_book.processes;

import android.app.Activity;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.CheckBook;
import com.rensatec.buzz.model.CheckBookList;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.check_book.operations.ConfirmSuspendCheckXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountInternalTransferJsonOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

public class SuspendCheckProcess extends BaseTransferOperationProcess {
    /**
     * Number of the single check to suspend; validate reports MISSING_CHECK only when it is null,
     * so an empty string passes.
     */
    private String checkNumber;

    public enum ValidationResult {
        OK,
        MISSING_SOURCE_ACCOUNT, INVALID_CHECK_BOOK, MISSING_CHECK
    }

    private boolean isRetrieve = false;
    private String numCuentaSelected;
    private String order;
    /**
     * Source account identifier; validate looks it up in the session's account list, and the
     * request sends it.
     */
    private String sourceAccountId;
    /**
     * Check-book identifier in the form start-end; validate looks it up, and
     * invokeConfirmationOperation splits it.
     */
    private String destinationCheckBookId;
    private Result operationResult;
    private String transferId;
    private List<CheckBook> checkBookList;
    private String checkBookSelected;
    private String numChequeInicial;
    private String numChequeFin;
    private String specialKey;



    /**
     * Stores the selected account number only; sourceAccountId, destinationCheckBookId and
     * checkNumber stay null until their setters are called.
     */
    public SuspendCheckProcess(String numCuentaSelected) {
        super();
        this.numCuentaSelected = numCuentaSelected;
    }

    /**
     * A null checkBook is accepted here; it leaves destinationCheckBookId null until
     * setDestinationCheckBookId is called.
     */
    public SuspendCheckProcess(String numCuentaSelected, CheckBook checkBook) {
        super();
        this.sourceAccountId = numCuentaSelected;
        if (checkBook != null) {
            destinationCheckBookId = checkBook.getProductId();
        }
    }

    /**
     * Sets the inherited subject after the implicit superclass constructor runs; neither
     * newInstance overload uses this constructor, so the process comes back unstarted.
     */
    public SuspendCheckProcess(String sourceAccountId, String subject) {
        this.sourceAccountId = sourceAccountId;
        this.subject = subject;
    }

    /**
     * Both overloads create the process and call start(activity) before returning it.
     */
    public static SuspendCheckProcess newInstance(Activity activity, String numCuentaSelected) {
        SuspendCheckProcess process = new SuspendCheckProcess(numCuentaSelected);
        process.start(activity);
        return process;
    }

    public static SuspendCheckProcess newInstance(Activity activity, String numCuentaSelected, CheckBook checkBook) {
        SuspendCheckProcess process = new SuspendCheckProcess(numCuentaSelected, checkBook);
        process.start(activity);
        return process;
    }


    @Override
    public String getFragmentSummaryTitle() {
        return getString(R.string.suspend_check);
    }

    @Override
    public boolean isNeedsGlobalPositionRecharge() {
        return false;
    }

    /**
     * Answers false, whereas the check-book suspension answers true.
     */
    @Override
    public boolean isNeedsCheckBookRecharge() {
        return false;
    }

    @Override
    public String getTitleMovement() {
        return getString(R.string.suspend_check);
    }

    /**
     * No movement subtitle is shown.
     */
    @Override
    public String getSubtitleMovement() {

        return null;
    }

    /**
     * Returns a new list of the session's CC accounts whose transfer capabilities allow external
     * account transfers; with no session or no account list, the list is empty, not null.
     */
    public List<BankAccount> getCCSourceAccounts() {
        ArrayList<BankAccount> result = new ArrayList<BankAccount>();
        Session session = getSession();
        if (session != null) {
            BankAccountList allAccounts = session.getBankAccountList();
            if (allAccounts != null) {
                int count = allAccounts.getCount();
                for (int i = 0; i < count; i++) {
                    BankAccount account = allAccounts.getAccountAtPosition(i);
                    if (account != null && (account.getTypeCode().equals(BankAccount.BankAccountType.CC))) {
                        BankAccount.BankAccountTransactionsCapabilities caps = account.getTransferCapabilities();
                        if (caps != null && caps.getCanDoAccountExternalTransfers()) {
                            result.add(account);
                        }
                    }
                }
            }
        }
        return result;
    }


    /**
     * Checks, in order, the source account lookup, the check-book lookup and the check number, and
     * returns the first failure. For example, with both lookups found and no check number set, the
     * result is MISSING_CHECK. The advice message is set to null only on OK.
     */
    public ValidationResult validate() {
        Session session = getSession();
        BankAccountList bankAccountList = null;
        if (session != null) {
            bankAccountList = session.getBankAccountList();
        }

        String sourceAccountId = getSourceAccountId();
        BankAccount sourceAccount = null;
        if (bankAccountList != null) {
            sourceAccount = bankAccountList.getAccountFromAccountIdentifier(sourceAccountId);
        }

        String checkBooktId = getDestinationCheckBookId();
        CheckBookList chequeras = null;
        if (session != null) {
            chequeras = session.getCheckBookList();
        }

        CheckBook checkBook = null;
        if (chequeras != null) {
            checkBook = chequeras.getCheckBookFromCheckBookIdentifier(checkBooktId);
        }


        String checkNumber = getCheckNumber();


        if (sourceAccount == null) {
            return ValidationResult.MISSING_SOURCE_ACCOUNT;
        } else if (checkBook == null) {
            return ValidationResult.INVALID_CHECK_BOOK;
        } else if (checkNumber == null) {
            return ValidationResult.MISSING_CHECK;
        }

        setConfirmationAdviceMessage(null);
        return ValidationResult.OK;
    }

    /**
     * Returns null when no ToolBox is available; otherwise it sends the source account, the single
     * check number and the inherited special key.
     */
    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
        XmlHttpClient.OperationInformation information = null;
        /**
         * Split en destinationCheckBookId para obtener el rango de cheques
         */
        String sourceAccountId = getSourceAccountId();
        String destinationCheckBookId = getDestinationCheckBookId();
        // destinationCheckBookId must be non-null and contain a hyphen here, since it is split and
        // its second element is read before any other step.
        String[] tMp = destinationCheckBookId.split("-");
        String numChequeInicial = tMp[0];
        String numChequeFin = tMp[1];

        String numCheque = getCheckNumber();
        ToolBox toolBox = getToolBox();

        if (toolBox != null) {
            String specialKey = getSpecialKey();
            ConfirmSuspendCheckXmlOperation operation = new ConfirmSuspendCheckXmlOperation(toolBox, sourceAccountId, numCheque, specialKey);
            information = invokeOperation(operation);
        }
        return information;
    }

    @Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
        return null;
    }

    /**
     * Records an interaction event name when the user closes the confirmation; going back from it
     * records another.
     */
    @Override
    public void onClosingFromConfirmation() {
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

    public String getDestinationCheckBookId() {
        return destinationCheckBookId;
    }

    public void setDestinationCheckBookId(String destinationCheckBookId) {
        this.destinationCheckBookId = destinationCheckBookId;
    }

    public void setSourceAccountId(String sourceAccountId) {
        this.sourceAccountId = sourceAccountId;
    }

    public String getSourceAccountId() {
        return sourceAccountId;
    }

    public String getCheckNumber() {
        return checkNumber;
    }

    public void setCheckNumber(String checkBookNumber) {
        this.checkNumber = checkBookNumber;
    }


    /**
     * Dispatches on the operation id. The instanceof test also rejects contents whose parser is
     * null or of another type. Only a successful single-check suspension reaches processOperation.
     */
    @Override
    protected void onNotificationPosted(String notification, Object contents) {

        if (CreateAccountInternalTransferJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser parser = JSONParserResponse.getJSONParser(contents);
            if (parser instanceof CreateAccountInternalTransferJsonOperation) {
                CreateAccountInternalTransferJsonOperation addingTransition = (CreateAccountInternalTransferJsonOperation) parser;
                if (successfulResponse(addingTransition)) {
                }

            }
        } else if (ConfirmSuspendCheckXmlOperation.OPERATION_ID.equals(notification)) {
            DocumentParser parser = DocumentParserResponse.getDocumentParser(contents);
            if (parser instanceof ConfirmSuspendCheckXmlOperation) {
                ConfirmSuspendCheckXmlOperation confirmSuspendCheckBook = (ConfirmSuspendCheckXmlOperation) parser;
                if (successfulResponse(confirmSuspendCheckBook)) {

                    processOperation(confirmSuspendCheckBook);
                }


            }
        }
    }


    /**
     * Sets the origin subtitle to the last logged user name, or to null when there is no session.
     */
    private void processOperation(ConfirmSuspendCheckXmlOperation confirmSuspendCheckBookXmlOperation) {
        if (confirmSuspendCheckBookXmlOperation != null) {
            Session session = getSession();

            setOriginSubtitle(session != null ? session.getLastLoggedUserName() : null);
        }
    }
}

/*
 * Suspends a check book. It holds a source account id and a check-book id whose value is a start
 * and an end check number joined by a hyphen, and validate checks both ids against the session's
 * account and check-book lists. A newInstance overload creates the process and starts it on an
 * activity. The caller then calls validate and, on OK, invokeConfirmationOperation, which sends a
 * ConfirmSuspendCheckBookXmlOperation. The response comes back through onNotificationPosted, which
 * on success sets the origin subtitle to the last logged user name. getCCSourceAccounts offers the
 * CC accounts that allow external account transfers.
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
import com.rensatec.buzz.modules.check_book.operations.ConfirmSuspendCheckBookXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountInternalTransferJsonOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

public class SuspendCheckBookProcess extends BaseTransferOperationProcess {

    /**
     * Results of validate; it returns OK or the first lookup that failed.
     */
    public enum ValidationResult {
        OK,
        MISSING_SOURCE_ACCOUNT, INVALID_CHECK_BOOK, MISSING_SUBJECT
    }

    private boolean isRetrieve = false;
    private String numCuentaSelected;
    private String order;
    /**
     * Source account identifier; validate looks it up in the session's account list and the
     * request sends it as is.
     */
    private String sourceAccountId;
    /**
     * Check-book identifier in the form start-end, for example 000101-000125; validate looks it up
     * as a whole, and invokeConfirmationOperation splits it into the two check numbers.
     */
    private String destinationCheckBookId;
    private Result operationResult;
    private String transferId;
    private List<CheckBook> checkBookList;
    private String checkBookSelected;

    /**
     * Stores the selected account number only; sourceAccountId and destinationCheckBookId stay
     * null until their setters are called.
     */
    public SuspendCheckBookProcess(String numCuentaSelected) {
        super();
        this.numCuentaSelected = numCuentaSelected;
    }

    /**
     * Uses the account number as the source account and the check book's product id as the
     * check-book id; checkBook must be non-null, because its getter is called without a test.
     */
    public SuspendCheckBookProcess(String numCuentaSelected, CheckBook checkBook) {
        super();
        this.sourceAccountId = numCuentaSelected;
        destinationCheckBookId = checkBook.getProductId();
    }

    /**
     * Sets the inherited subject; even without an explicit super(), Java runs the superclass
     * no-argument constructor first. Neither newInstance overload uses this constructor, so it
     * returns an unstarted process.
     */
    public SuspendCheckBookProcess(String sourceAccountId, String subject) {

        this.sourceAccountId = sourceAccountId;
        this.subject = subject;
    }

    /**
     * Both overloads create the process and call start(activity) before returning it.
     */
    public static SuspendCheckBookProcess newInstance(Activity activity, String numCuentaSelected) {
        SuspendCheckBookProcess process = new SuspendCheckBookProcess(numCuentaSelected);
        process.start(activity);
        return process;
    }

    public static SuspendCheckBookProcess newInstance(Activity activity, String numCuentaSelected, CheckBook checkBook) {
        SuspendCheckBookProcess process = new SuspendCheckBookProcess(numCuentaSelected, checkBook);
        process.start(activity);
        return process;
    }

    @Override
    public String getFragmentSummaryTitle() {
        return getString(R.string.suspend_checkBook);
    }

    @Override
    public boolean isNeedsGlobalPositionRecharge() {
        return false;
    }

    /**
     * Answers true, whereas the single-check suspension answers false.
     */
    @Override
    public boolean isNeedsCheckBookRecharge() {
        return true;
    }

    @Override
    public String getTitleMovement() {
        return getString(R.string.suspend_checkBook);
    }

    /**
     * No movement subtitle is shown.
     */
    @Override
    public String getSubtitleMovement() {

        return null;
    }

    /**
     * Builds a new list on each call by walking the session's accounts by position. It keeps those
     * whose type code is CC and whose transfer capabilities allow external account transfers. With
     * no session or no account list, the result is an empty list, not null.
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
     * Looks up the source account and the check book by their ids in the session's lists; a
     * missing session or list leaves that lookup result null. The account is checked first, so
     * when both are missing the result is MISSING_SOURCE_ACCOUNT. The advice message is set to
     * null only on OK.
     */
    public SuspendCheckBookProcess.ValidationResult validate() {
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
        if (chequeras != null){
            checkBook  = chequeras.getCheckBookFromCheckBookIdentifier(checkBooktId);
        }


        if (sourceAccount == null) {
            return SuspendCheckBookProcess.ValidationResult.MISSING_SOURCE_ACCOUNT;
        } else if (checkBook == null) {
            return SuspendCheckBookProcess.ValidationResult.INVALID_CHECK_BOOK;
        }

        setConfirmationAdviceMessage(null);
        return SuspendCheckBookProcess.ValidationResult.OK;
    }

    /**
     * Sends the source account, the start and end check numbers and the inherited special key;
     * returns null when no ToolBox is available.
     */
    @Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
        XmlHttpClient.OperationInformation information = null;
        /**
         * Split en destinationCheckBookId para obtener el rango de cheques
         */
        String sourceAccountId = getSourceAccountId();
        String destinationCheckBookId = getDestinationCheckBookId();
        String numChequeFin ="";
        String numChequeInicial ="";
        // A null id leaves both range numbers as empty strings. Otherwise the id must contain a
        // hyphen for the second element to exist: 000101-000125 gives start 000101 and end 000125.
        if(destinationCheckBookId !=null){
            String[] tMp = destinationCheckBookId.split("-");
            numChequeInicial = tMp[0];
            numChequeFin = tMp[1];
        }
        ToolBox toolBox = getToolBox();
        if (toolBox != null) {
            String specialKey = getSpecialKey();
            ConfirmSuspendCheckBookXmlOperation operation = new ConfirmSuspendCheckBookXmlOperation(toolBox,sourceAccountId, numChequeInicial, numChequeFin,specialKey);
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



    /**
     * Dispatches on the operation id. The instanceof test also rejects contents whose parser is
     * null or of another type. Only a successful suspend response reaches processOperation.
     */
    @Override
    protected void onNotificationPosted(String notification, Object contents) {

        if (CreateAccountInternalTransferJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser parser = JSONParserResponse.getJSONParser(contents);
            if (parser instanceof CreateAccountInternalTransferJsonOperation) {
                CreateAccountInternalTransferJsonOperation addingTransition = (CreateAccountInternalTransferJsonOperation) parser;
                if(successfulResponse(addingTransition)) {
                }

            }
        } else if (ConfirmSuspendCheckBookXmlOperation.OPERATION_ID.equals(notification)) {
            DocumentParser parser = DocumentParserResponse.getDocumentParser(contents);
            if (parser instanceof ConfirmSuspendCheckBookXmlOperation) {
                ConfirmSuspendCheckBookXmlOperation confirmSuspendCheckBook = (ConfirmSuspendCheckBookXmlOperation) parser;
                if (successfulResponse(confirmSuspendCheckBook)) {

                    processOperation(confirmSuspendCheckBook);
                }


            }
        }
    }


    /**
     * Sets the origin subtitle to the last logged user name, or to null when there is no session.
     */
    private void processOperation(ConfirmSuspendCheckBookXmlOperation suspendCheckBookXmlOperation) {
        if(suspendCheckBookXmlOperation!= null){
            Session session = getSession();
            setOriginSubtitle(session != null ? session.getLastLoggedUserName() : null);
        }
    }
}

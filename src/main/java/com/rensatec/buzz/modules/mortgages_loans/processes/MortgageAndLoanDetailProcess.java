/*
 * Holds the state for one loan or mortgage, chosen by its id, and starts the operations that load
 * its details and amortizations or change its alias. getLoan finds the loan in the session on
 * every call, first in the loan list and then in the mortgage list. Operations are started through
 * invokeOperation. Their results arrive later as notifications in onNotificationPosted, which
 * copies successful results onto the object in the session. A loading flag is raised when the
 * detail request starts and cleared when its response arrives.
 */
package com.rensatec.buzz.modules.mortgages_loans.processes;

import android.app.Activity;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.model.Loan;
import com.rensatec.buzz.model.LoanList;
import com.rensatec.buzz.model.Mortgage;
import com.rensatec.buzz.model.MortgageList;
import com.rensatec.buzz.modules.mortgages_loans.operations.RetrieveLoanAmortizationsJsonOperation;
import com.rensatec.buzz.modules.mortgages_loans.operations.RetrieveLoanXmlOperation;
import com.rensatec.buzz.modules.mortgages_loans.operations.RetrieveMortgageAmortizationsJsonOperation;
import com.rensatec.buzz.modules.mortgages_loans.operations.UpdateLoanAliasJsonOperation;
import com.rensatec.buzz.modules.mortgages_loans.operations.UpdateMortgageAliasJsonOperation;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.concurrent.atomic.AtomicBoolean;

public class MortgageAndLoanDetailProcess extends BaseLoggedProcess {

    private String loanId;

    /**
     * An AtomicBoolean, so each read and write of the flag is atomic on whichever thread performs
     * it.
     */
    private AtomicBoolean isLoadingData = new AtomicBoolean(false);
    private int selectedTransactionIndex = -1;

    /**
     * Private, so instances come only from newInstance, which also starts the process.
     */
    private MortgageAndLoanDetailProcess(String loanId) {
        this.loanId = loanId;
    }

    public static MortgageAndLoanDetailProcess newInstance(Activity activity, String loanId) {
        return newInstance(activity, loanId, false);
    }

    /**
     * Creates the process and starts it on the given activity at once, passing
     * removePreviousInstances to start unchanged. The shorter overload passes false.
     */
    public static MortgageAndLoanDetailProcess newInstance(Activity act, String loanId, boolean removePreviousInstances) {
        MortgageAndLoanDetailProcess process = new MortgageAndLoanDetailProcess(loanId);
        process.start(act, removePreviousInstances);
        return process;
    }

    public String getLoanId() {
        return loanId;
    }

    /**
     * Returns null when there is no session or the id matches neither list. The loan list is
     * searched first, so an id found in both lists gives the loan, not the mortgage.
     */
    public Loan getLoan() {
        Loan loan = null;
        Session session = getSession();
        if (session != null) {
            LoanList loanList = session.getLoanList();
            if (loanList != null) {
                loan = loanList.getLoanFromLoanIdentifier(this.loanId);
            }
            if (loan == null) {
                MortgageList mortgageList = session.getMortgageList();
                if (mortgageList != null) {
                    loan = mortgageList.getMortgageFromMortgageIdentifier(this.loanId);
                }
            }
        }
        return loan;
    }

    /**
     * Sets the details and amortizations to null on whichever session object the id finds. Does
     * nothing when no object is found.
     */
    public void clearLoanData() {
        Loan loan = this.getLoan();
        if (loan instanceof Mortgage) {
            Mortgage mortgage = (Mortgage) loan;
            mortgage.setDetails(null);
            mortgage.setAmortizations(null);
        } else if (loan != null) {
            loan.setDetails(null);
            loan.setAmortizations(null);
        }
    }

    public void setLoadingData(boolean isLoadingData) {
        this.isLoadingData.set(isLoadingData);
    }

    public boolean isLoadingData() {
        return isLoadingData.get();
    }

    public int getSelectedTransactionIndex() {
        return selectedTransactionIndex;
    }

    public XmlHttpClient.OperationInformation invokeRetrieveLoanOperation() {
        RetrieveLoanXmlOperation operation = null;
        ToolBox toolbox = getToolBox();
        if (toolbox != null) {
            Loan loan = getLoan();
            if (loan instanceof Mortgage) {
                // The flag is set before the request is built. onNotificationPosted clears it once
                // a RetrieveLoanXmlOperation response arrives, whether or not the response
                // succeeded.
                isLoadingData.set(true);
                operation = new RetrieveLoanXmlOperation(
                        toolbox,
                        getSession().getSessionUser().getHostSessionId(),
                        this.loanId,
                        getSession().getSessionUser().getCardNumber());
            } else {
                isLoadingData.set(true);
                operation = new RetrieveLoanXmlOperation(
                        toolbox,
                        getSession().getSessionUser().getHostSessionId(),
                        this.loanId,
                        getSession().getSessionUser().getCardNumber());
            }
        }
        return invokeOperation(operation);
    }

    /**
     * Asks for the amortization plan of this loan, or of this mortgage when the id is one.
     */
    public XmlHttpClient.OperationInformation invokeRetrieveAmortizationsOperation() {
        RetrieveLoanAmortizationsJsonOperation operation = null;
        ToolBox toolbox = getToolBox();
        if (toolbox != null) {
            // The mortgage operation is a subtype of the loan amortization operation, so this one
            // variable can hold either.
            if (getLoan() instanceof Mortgage) {
                operation = new RetrieveMortgageAmortizationsJsonOperation(toolbox, this.loanId);
            } else {
                operation = new RetrieveLoanAmortizationsJsonOperation(toolbox, this.loanId);
            }
        }
        return invokeOperation(operation);
    }

    /**
     * Sends the new alias of this loan, or of this mortgage when the id is one. Nothing on the loan
     * changes until a successful response returns the alias and name.
     */
    public XmlHttpClient.OperationInformation invokeUpdateAliasOperation(String newAlias) {
        // Typed as the common base class so that either alias operation can be stored here.
        BaseLoggedJsonOperation operation = null;
        ToolBox toolbox = getToolBox();
        if (toolbox != null) {
            if (getLoan() instanceof Mortgage) {
                operation = new UpdateMortgageAliasJsonOperation(toolbox, this.loanId, newAlias);
            } else {
                operation = new UpdateLoanAliasJsonOperation(toolbox, this.loanId, newAlias);
            }
        }
        return invokeOperation(operation);
    }

    @Override
    protected void onNotificationPosted(String notificationName, Object notificationObject) {
        super.onNotificationPosted(notificationName, notificationObject);
        // Each branch first matches the notification name, then checks the type of the parsed
        // object before casting. A payload of another type under the same name is ignored.
        if (RetrieveLoanXmlOperation.OPERATION_ID.equals(notificationName)) {
            DocumentParser documentParser = DocumentParserResponse.getDocumentParser(notificationObject);
            if (documentParser instanceof RetrieveLoanXmlOperation) {
                RetrieveLoanXmlOperation responseOperation = (RetrieveLoanXmlOperation) documentParser;
                if (successfulResponse(responseOperation)) {
                    updateFromRetrieveLoanResponse(responseOperation);
                }
                // Runs outside the success check, so a failed response does not leave the flag
                // raised.
                isLoadingData.set(false);
            }
        } else if (UpdateLoanAliasJsonOperation.OPERATION_ID.equals(notificationName)) {
            JSONParser parser = JSONParserResponse.getJSONParser(notificationObject);
            if (parser instanceof UpdateLoanAliasJsonOperation) {
                UpdateLoanAliasJsonOperation response = (UpdateLoanAliasJsonOperation) parser;
                if (successfulResponse(response)) {
                    updateAlias(response.getAlias(), response.getName());
                }
            }
        } else if (UpdateMortgageAliasJsonOperation.OPERATION_ID.equals(notificationName)) {
            JSONParser parser = JSONParserResponse.getJSONParser(notificationObject);
            if (parser instanceof UpdateMortgageAliasJsonOperation) {
                UpdateMortgageAliasJsonOperation response = (UpdateMortgageAliasJsonOperation) parser;
                if (successfulResponse(response)) {
                    updateAlias(response.getAlias(), response.getName());
                }
            }
        }
    }

    /**
     * Sets both the alias and the name returned by the server, not the alias sent in the request.
     * Does nothing when the id no longer finds an object.
     */
    private void updateAlias(String alias, String name) {
        Loan loan = getLoan();
        if (loan != null) {
            loan.setAlias(alias);
            loan.setName(name);
        }
    }

    /**
     * Stores the parsed details on the entry with this id in the session's loan list. If the
     * session, the list or the entry is missing, nothing changes.
     */
    private void updateFromRetrieveLoanResponse(RetrieveLoanXmlOperation response) {
        Session session = getSession();
        if (session != null) {
            if (response != null) {
                LoanList loanList = session.getLoanList();
                if (loanList != null) {
                    Loan loan = loanList.getLoanFromLoanIdentifier(this.loanId);
                    if (loan != null) {
                        Loan.LoanDetails loanDetails = response.getLoanDetails();
                        loan.setDetails(loanDetails);
                    }
                }
            }
        }
    }
}

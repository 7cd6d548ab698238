/*
 * Handles the server replies that arrive after the special key is entered for a postpaid phone
 * payment, and routes each reply by its operation id. A frequent-destination check leads to one of
 * two paths: for a non-frequent destination it requests a token key, and otherwise it stores the
 * payment operation as the session's current confirmation operation and invokes it. A token-key
 * reply stores a token payment operation as the session's current operation and opens the
 * digital-key screen. The reply that matches the stored confirmation operation saves its result on
 * the process and opens the summary, and any reply that processResponse does not lock sends the
 * user back to the form.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.service_payments.PaymentMovistarSummaryFragment;
import com.rensatec.buzz.modules.service_payments.operations.RetrievePostpaidMovistarTokenXmlOperation;
import com.rensatec.buzz.modules.service_payments.operations.RetrievePostpaidMovistarXmlOperation;
import com.rensatec.buzz.modules.service_payments.processes.PostpaidMovistarProcess;
import com.rensatec.buzz.modules.transfers.operations.RetrieveTokenKeyDifTransferXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveVerifyTransferFrequentXmlOperation;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

/**
 * Pantalla asociada a SpecialKeyFragment, aqui contendra la logica
 * para atender la llamada a los servicios de la transaccion y esperar recibir
 * la respuesta para continuar flujo.
 */

public class SpecialKeyPostpaidMovistarFragment extends
        BaseSpecialKeyFragment<PostpaidMovistarProcess> {

    /**
     * Delegates to the base factory so the fragment is bound to the process with this id, which
     * getProcess later reads back.
     */
    public static SpecialKeyPostpaidMovistarFragment newInstance(String processId) {
        return newInstance(SpecialKeyPostpaidMovistarFragment.class, processId);
    }

    @Override
    protected void onCompleteConfirmationOperation() {

        // The keyboard is closed first. With no process there is no id for the summary, so nothing
        // else happens.
        closeKeyboard();
        PostpaidMovistarProcess process = getProcess();
        if (process != null) {
            navigateToFragment(PaymentMovistarSummaryFragment.newInstance(process
                    .getId()));
        }
    }

    @Override
    protected void onNotificationPosted(String operationId, Object result) {

        // The indicator is hidden for every reply. When there is no session, all handling is
        // skipped and the invoking flag is left untouched.
        hideProgressIndicator();
        Session session = getSession();
        if (session != null) {
            // Stays false unless a branch below has a matching parser and processResponse returns
            // true; a false value at the end returns the user to the form.
            boolean locked = false;
            if (RetrieveTokenKeyDifTransferXmlOperation.OPERATION_ID
                    .equals(operationId)) {
                DocumentParser parser = DocumentParserResponse
                        .getDocumentParser(result);
                // A parser of any other type leaves locked false, so a mismatched reply also goes
                // back to the form.
                if (parser instanceof RetrieveTokenKeyDifTransferXmlOperation) {
                    final RetrieveTokenKeyDifTransferXmlOperation response = (RetrieveTokenKeyDifTransferXmlOperation) parser;
                    locked = processResponse(response, new Runnable() {
                        @Override
                        public void run() {
                            ToolsTracing.sendOperationStepAction(3, "paso3:clave especial", "operaciones;operaciones:pago de servicios+recarga pospago movistar");
                            Session session = getSession();
                            PostpaidMovistarProcess process = getProcess();
                            // Built with token set to true, so the token variant is created. It is
                            // stored as the current operation, not the confirmation operation,
                            // before the digital-key screen opens.
                            RetrievePostpaidMovistarTokenXmlOperation response = getThirdTransferOperation(process, true);
                            session.setCurrentOperation(response);
                            navigateToFragment(DigitalKeyPostpaidToMovistarFragment
                                    .newInstance(process
                                            .getId()));

                        }
                    });
                }
            } else if (RetrieveVerifyTransferFrequentXmlOperation.OPERATION_ID
                    .equals(operationId)) {
                DocumentParser parser = DocumentParserResponse
                        .getDocumentParser(result);
                if (parser instanceof RetrieveVerifyTransferFrequentXmlOperation) {
                    final RetrieveVerifyTransferFrequentXmlOperation response = (RetrieveVerifyTransferFrequentXmlOperation) parser;
                    locked = processResponse(response, new Runnable() {
                        @Override
                        public void run() {
                            Session session = getSession();
                            PostpaidMovistarProcess process = getProcess();
                            showProgressIndicator();
                            // Only the exact string N counts as not frequent; any other value
                            // takes the direct payment path.
                            if (response.getIsFrecuent().equals("N")) {
                                process.setFrequents(false);
                                // A non-frequent destination first needs a token key, and the
                                // reply to that request comes back through the first branch of
                                // this method.
                                RetrieveTokenKeyDifTransferXmlOperation retrieveTokenKeyDifTransferXmlOperation = new RetrieveTokenKeyDifTransferXmlOperation(
                                        getToolBox(), "9", process.getSpecialKey());
                                invokeOperation(retrieveTokenKeyDifTransferXmlOperation);
                            }else{
                                // Stored as the current confirmation operation before it is
                                // invoked, so its reply fails both id checks and is matched by
                                // identity in the last branch.
                                RetrievePostpaidMovistarXmlOperation response = getOperation(process);
                                session.setCurrentConfirmationOperation(response);
                                invokeOperation(response);
                            }
                        }
                    }, true, false);
                }
            } else {
                BaseOperation currentOperation = session
                        .getCurrentConfirmationOperation();
                BaseOperation response = getResponse(result,
                        currentOperation);
                // Identity comparison: only the exact instance held in the session is handled, and
                // any other reply leaves locked false.
                if (response == currentOperation) {
                    resetCurrentOperation(response);
                    final BaseOperation finalResponse = response;
                    locked = processResponse(response, new Runnable() {

                        @Override
                        public void run() {
                            ToolsTracing.sendOperationStepAction(3, "paso3:clave especial", "operaciones;operaciones:pago de servicios+recarga pospago movistar");
                            PostpaidMovistarProcess process = getProcess();
                            if (process != null) {
                                Result operationResult = finalResponse
                                        .getResult();

                                // Set before onCompleteConfirmationOperation runs, so the result
                                // is already on the process when its summary opens.
                                process.setOperationResult(operationResult);
                            }
                            onCompleteConfirmationOperation();
                        }
                    }, false);
                }
            }

            if (!locked) {
                // Resets the in-progress flag before the user is returned to the form.
                isInvokingOperation.set(false);
                closeKeyboard();
                goToFormFragment();
            }
        }
    }

    /**
     * Builds the direct payment from the process fields. The source account type comes from
     * looking up the source account id in the session's account list, so that account is expected
     * to be present there.
     */
    private RetrievePostpaidMovistarXmlOperation getOperation(PostpaidMovistarProcess process) {
        ToolBox toolBox = getToolBox();
        String sourceAccount = process.getSourceAccountId();
        String destinationAccount = process.getDestinationAccountIban();
        Double amount = process.getAmount();
        String digitalKey = process.getSpecialKey();
        BankAccountList bankAccountList = getSession().getBankAccountList();
        BankAccount account = bankAccountList.getAccountFromAccountIdentifier(sourceAccount);
        String sourceAccountType = account.getTypeCode().toString();
        return new RetrievePostpaidMovistarXmlOperation(toolBox, amount, destinationAccount, sourceAccount, sourceAccountType, digitalKey);
    }

    /**
     * Does the same lookups as getOperation but returns the token variant only when token is true,
     * and null otherwise. The only call here passes true.
     */
    private RetrievePostpaidMovistarTokenXmlOperation getThirdTransferOperation(PostpaidMovistarProcess process, boolean token) {
        ToolBox toolBox = getToolBox();
        String sourceAccount = process.getSourceAccountId();
        String destinationAccount = process.getDestinationAccountIban();
        Double amount = process.getAmount();
        String digitalKey = process.getSpecialKey();
        BankAccountList bankAccountList = getSession().getBankAccountList();
        BankAccount account = bankAccountList.getAccountFromAccountIdentifier(sourceAccount);
        String sourceAccountType = account.getTypeCode().toString();
        RetrievePostpaidMovistarTokenXmlOperation response = null;
        if(token){
            response = new RetrievePostpaidMovistarTokenXmlOperation(toolBox, amount, destinationAccount, sourceAccount, sourceAccountType, digitalKey);
        }
        return response;
    }
}

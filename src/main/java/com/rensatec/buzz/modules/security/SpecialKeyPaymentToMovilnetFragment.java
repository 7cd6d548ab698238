/*
 * Runs the notification chain that follows special-key entry for a service payment. A
 * frequent-check reply either asks for a token key, when the reply is "N", or builds the direct
 * payment, records it as the session's confirmation operation and invokes it. A token-key reply
 * builds the token payment, stores it as the session's current operation and opens the digital-key
 * fragment. Any other notification counts only if it is that same confirmation operation; it then
 * copies the result into the process and opens the summary. Whenever success stays false, the
 * fragment clears the invoking flag and returns to the form.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.modules.service_payments.PaymentMovilnetSummaryFragment;
import com.rensatec.buzz.modules.service_payments.operations.CreatePaymentMovilnetTokenXmlOperation;
import com.rensatec.buzz.modules.service_payments.operations.CreatePaymentMovilnetXmlOperation;
import com.rensatec.buzz.modules.service_payments.processes.PaymentPosMovilnetProcess;
import com.rensatec.buzz.modules.transfers.operations.RetrieveTokenKeyDifTransferXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveVerifyTransferFrequentXmlOperation;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

public class SpecialKeyPaymentToMovilnetFragment
        extends BaseSpecialKeyFragment<PaymentPosMovilnetProcess> {

    public static SpecialKeyPaymentToMovilnetFragment newInstance(String processId) {
        return newInstance(SpecialKeyPaymentToMovilnetFragment.class, processId);
    }

    @Override
    protected void onCompleteConfirmationOperation() {
        closeKeyboard();
        final PaymentPosMovilnetProcess process = getProcess();
        if (process != null) {
            navigateToFragment(PaymentMovilnetSummaryFragment.newInstance(process.getId()));
        }
    }

    @Override
    protected void onNotificationPosted(String notificationId, Object extras) {
        // Hidden for every notification; the frequent-check follow-up shows it again before it
        // invokes the next operation.
        hideProgressIndicator();
        final Session session = getSession();

        // Starts false, so any unmatched id, wrong parser type or foreign response skips the
        // branches and falls through to the form fallback at the end.
        boolean success = false;
        if (session != null) {
            if (RetrieveTokenKeyDifTransferXmlOperation.OPERATION_ID.equals(notificationId)) {
                DocumentParser response = DocumentParserResponse.getDocumentParser(extras);
                if (response instanceof RetrieveTokenKeyDifTransferXmlOperation) {

                    final RetrieveTokenKeyDifTransferXmlOperation tokenResponse =
                            (RetrieveTokenKeyDifTransferXmlOperation) response;
                    // The Runnable holds the next step, and the boolean returned by
                    // processResponse decides whether the fallback below runs.
                    success = processResponse(tokenResponse, new Runnable() {
                        @Override
                        public void run() {
                            ToolsTracing
                                    .sendOperationStepAction(3,
                                            "paso3:clave especial",
                                            "operaciones;operaciones:pago de servicios+recarga pospago movilnet");

                            Session session = getSession();
                            final PaymentPosMovilnetProcess process = getProcess();

                            // Passing true is what makes the builder return an operation; with
                            // false it would return null.
                            final CreatePaymentMovilnetTokenXmlOperation operation =
                                    getThirdTransferOperation(process, true);
                            // Stored as the current operation, not the confirmation operation,
                            // before navigating; the digital-key fragment receives only the
                            // process id as an argument.
                            session.setCurrentOperation(operation);
                            navigateToFragment(
                                    DigitalKeyPaymentToMovilnetFragment.newInstance(process.getId()));
                        }
                    });
                }
            } else if (RetrieveVerifyTransferFrequentXmlOperation.OPERATION_ID
                    .equals(notificationId)) {
                final DocumentParser response = DocumentParserResponse.getDocumentParser(extras);
                if (response instanceof RetrieveVerifyTransferFrequentXmlOperation) {
                    final RetrieveVerifyTransferFrequentXmlOperation verifyResponse =
                            (RetrieveVerifyTransferFrequentXmlOperation) response;
                    // Called with two extra flags here, unlike the token branch, which uses the
                    // two-argument form.
                    success = processResponse(verifyResponse, new Runnable() {
                        @Override
                        public void run() {
                            Session session = getSession();
                            final PaymentPosMovilnetProcess process = getProcess();
                            showProgressIndicator();

                            // An "N" reply marks the process as not frequent and requests a token
                            // key with the literal "8" and the special key. Any other value builds
                            // the direct payment and registers it as the confirmation operation,
                            // so its reply is caught by the identity check in the last branch.
                            if (verifyResponse.getIsFrecuent().equals("N")) {
                                process.setFrequents(false);
                                BaseOperation operation =
                                        new RetrieveTokenKeyDifTransferXmlOperation(getToolBox(),
                                                "8", process.getSpecialKey());
                                invokeOperation(operation);
                            } else {
                                BaseOperation operation = getOperation(process);
                                session.setCurrentConfirmationOperation(operation);
                                invokeOperation(operation);

                            }

                        }
                    }, true, false);
                }
            } else {

                // Any id other than the two above is checked against the operation registered on
                // the session by the frequent-check step.
                final BaseOperation confirmationOperation =
                        session.getCurrentConfirmationOperation();
                final BaseOperation response = getResponse(extras, confirmationOperation);
                // This is a reference comparison, so only the exact instance stored earlier is
                // processed; any other reply leaves success false.
                if (response == confirmationOperation) {

                    resetCurrentOperation(response);
                    // The third argument differs from the token branch. On success the result is
                    // stored before onCompleteConfirmationOperation opens the summary.
                    success = processResponse(response, new Runnable() {
                        @Override
                        public void run() {
                            ToolsTracing
                                    .sendOperationStepAction(3,
                                            "paso3:clave especial",
                                            "operaciones;operaciones:pago de servicios+recarga pospago movilnet");
                            final PaymentPosMovilnetProcess process = getProcess();
                            if (process != null) {
                                process.setOperationResult(response.getResult());
                            }
                            onCompleteConfirmationOperation();

                        }
                    }, false);
                }
            }
            // Shared fallback for every unmatched or failed reply: reset the invoking flag, close
            // the keyboard and go back to the form.
            if (!success) {
                isInvokingOperation.set(Boolean.FALSE);
                closeKeyboard();
                goToFormFragment();
            }
        }
    }



    /**
     * Looks up the source account in the session's account list by the process's source id, then
     * uses that account's type code as a string. Builds the token payment from the amount, the
     * destination IBAN (held in ibanFrom), the source id (held in iban), that type and the special
     * key. Returns null when isToken is false.
     */
    private CreatePaymentMovilnetTokenXmlOperation getThirdTransferOperation(
            final PaymentPosMovilnetProcess process,
            final boolean isToken) {
        final ToolBox toolBox = getToolBox();

        final String iban = process.getSourceAccountId();
        final String ibanFrom = process.getDestinationAccountIban();
        final Double amount = process.getAmount();
        final String specialKey = process.getSpecialKey();
        final Session session = getSession();
        // The session must already hold a bank account list, because the type code is read
        // straight from the account found there.
        final BankAccountList bankAccountList = session.getBankAccountList();
        final BankAccount bankAccountOrigin =
                bankAccountList.getAccountFromAccountIdentifier(iban);

        String typeAccount = bankAccountOrigin.getTypeCode().toString();
        CreatePaymentMovilnetTokenXmlOperation operation = null;

        if (isToken) {
            operation = new CreatePaymentMovilnetTokenXmlOperation(toolBox, amount, ibanFrom, iban,
                    typeAccount, specialKey);
        }

        return operation;
    }

    /**
     * Gathers the same inputs as the token builder: the source account's type code from the
     * session list, the amount, both account ids and the special key. From these it always builds
     * the direct, non-token payment operation, which is then sent as the confirmation step.
     */
    private CreatePaymentMovilnetXmlOperation getOperation(
            final PaymentPosMovilnetProcess process) {
        final ToolBox toolBox = getToolBox();

        final String iban = process.getSourceAccountId();
        final String ibanFrom = process.getDestinationAccountIban();
        process.getSelectedBeneficiary();
        final Double amount = process.getAmount();
        final String specialKey = process.getSpecialKey();
        process.getDestinationAccountEmail();
        final Session session = getSession();
        final BankAccountList bankAccountList = session.getBankAccountList();
        final BankAccount bankAccountOrigin =
                bankAccountList.getAccountFromAccountIdentifier(iban);

        String typeAccount = bankAccountOrigin.getTypeCode().toString();

        return new CreatePaymentMovilnetXmlOperation(toolBox, amount, ibanFrom, iban, typeAccount, specialKey);
    }

}

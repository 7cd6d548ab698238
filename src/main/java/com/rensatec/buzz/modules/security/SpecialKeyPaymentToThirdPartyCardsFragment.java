/*
 * Runs the same notification chain for a payment to a third party's card after special-key entry.
 * A frequent-check reply first records on the process whether the destination is frequent. An "N"
 * reply then requests a token key, and a token-key reply builds the token payment, stores it as
 * the session's current operation and opens the digital-key fragment. Otherwise the keyed payment
 * becomes the session's confirmation operation and is invoked, and its own reply stores the result
 * and opens the summary. Any path that leaves success false resets the invoking flag and returns
 * to the form.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.modules.transfers.PaymentThirdCardSummaryFragment;
import com.rensatec.buzz.modules.transfers.operations.BaseCreatePaymentThirdPartyCardXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.CreatePaymentThirdPartyCardTokenXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.CreatePaymentThirdPartyCardXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveTokenKeyDifTransferXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveVerifyTransferFrequentXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.PaymentThirdCardProcess;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

public class SpecialKeyPaymentToThirdPartyCardsFragment
        extends BaseSpecialKeyFragment<PaymentThirdCardProcess> {

    public static SpecialKeyPaymentToThirdPartyCardsFragment newInstance(String processId) {
        return newInstance(SpecialKeyPaymentToThirdPartyCardsFragment.class, processId);
    }

    @Override
    protected void onCompleteConfirmationOperation() {
        closeKeyboard();
        final PaymentThirdCardProcess process = getProcess();
        if (process != null) {
            navigateToFragment(PaymentThirdCardSummaryFragment.newInstance(process.getId()));
        }
    }

    @Override
    protected void onNotificationPosted(String notificationId, Object extras) {
        // Always hidden first; the frequent-check follow-up shows it again before the next
        // request.
        hideProgressIndicator();
        final Session session = getSession();

        // Stays false unless processResponse reports success for a matched reply, so unknown
        // notifications end in the form fallback.
        boolean success = false;
        if (session != null) {
            if (RetrieveTokenKeyDifTransferXmlOperation.OPERATION_ID.equals(notificationId)) {
                DocumentParser response = DocumentParserResponse.getDocumentParser(extras);
                if (response instanceof RetrieveTokenKeyDifTransferXmlOperation) {

                    final RetrieveTokenKeyDifTransferXmlOperation tokenResponse =
                            (RetrieveTokenKeyDifTransferXmlOperation) response;
                    success = processResponse(tokenResponse, new Runnable() {
                        @Override
                        public void run() {
                            ToolsTracing
                                    .sendOperationStepAction(3,
                                            "paso3:clave especial",
                                            "operaciones;operaciones:pagos+tarjeta a terceros");

                            Session session = getSession();
                            final PaymentThirdCardProcess process = getProcess();

                            // true selects the token subclass, which carries a token value instead
                            // of the special key.
                            final BaseCreatePaymentThirdPartyCardXmlOperation operation =
                                    getCreatePaymentThirdPartyCardOperation(process, true);
                            session.setCurrentOperation(operation);
                            session.setCurrentOperation(operation);

                            // The process id is the only argument the digital-key fragment
                            // receives; the operation travels through the session.
                            navigateToFragment(
                                    DigitalKeyPaymentToThirdPartyCardsFragment.newInstance(
                                            process.getId()));
                        }
                    });
                }
            } else if (RetrieveVerifyTransferFrequentXmlOperation.OPERATION_ID
                    .equals(notificationId)) {
                final DocumentParser response = DocumentParserResponse.getDocumentParser(extras);
                if (response instanceof RetrieveVerifyTransferFrequentXmlOperation) {
                    final RetrieveVerifyTransferFrequentXmlOperation verifyResponse =
                            (RetrieveVerifyTransferFrequentXmlOperation) response;
                    // Uses the four-argument form with true and false, while the confirmation
                    // branch passes only false.
                    success = processResponse(verifyResponse, new Runnable() {
                        @Override
                        public void run() {
                            Session session = getSession();
                            final PaymentThirdCardProcess process = getProcess();
                            showProgressIndicator();

                            // Set in both outcomes before branching: any reply other than "N"
                            // counts as frequent.
                            process.setFrequent(!(verifyResponse.getIsFrecuent().equals("N")));

                            // "N" requests a token key with the literal "2" and the special key,
                            // where the service-payment fragment uses "8". Any other reply sends
                            // the keyed payment directly.
                            if (verifyResponse.getIsFrecuent().equals("N")) {
                                BaseOperation operation =
                                        new RetrieveTokenKeyDifTransferXmlOperation(getToolBox(),
                                                "2", process.getSpecialKey());
                                invokeOperation(operation);
                            } else {
                                BaseCreatePaymentThirdPartyCardXmlOperation operation =
                                        getCreatePaymentThirdPartyCardOperation(process, false);
                                // Registered on the session before it is invoked, so its reply is
                                // matched by the identity check in the last branch.
                                session.setCurrentConfirmationOperation(operation);
                                invokeOperation(operation);

                            }

                        }
                    }, true, false);
                }
            } else {

                final BaseOperation confirmationOperation =
                        session.getCurrentConfirmationOperation();
                // getResponse is given the registered confirmation operation, and the reply is
                // accepted only when it returns that same object.
                final BaseOperation response = getResponse(extras, confirmationOperation);
                if (response == confirmationOperation) {

                    resetCurrentOperation(response);
                    // On success the operation result is stored in the process, which then opens
                    // the summary fragment.
                    success = processResponse(response, new Runnable() {
                        @Override
                        public void run() {
                            ToolsTracing
                                    .sendOperationStepAction(3,
                                            "paso3:clave especial",
                                            "operaciones;operaciones:pagos+tarjeta a terceros");
                            final PaymentThirdCardProcess process = getProcess();
                            if (process != null) {
                                process.setOperationResult(response.getResult());
                            }
                            onCompleteConfirmationOperation();

                        }
                    }, false);
                }
            }
            // Reached by every path that did not succeed, including notifications that match none
            // of the branches.
            if (!success) {
                isInvokingOperation.set(Boolean.FALSE);
                closeKeyboard();
                goToFormFragment();
            }
        }
    }


    /**
     * Reads the source account id, amount and destination IBAN from the process, then picks the
     * subclass by isToken. The token flavor is built with a local token value, and the keyed
     * flavor with the process's special key. Both share the base type, so callers can store either
     * on the session.
     */
    private BaseCreatePaymentThirdPartyCardXmlOperation getCreatePaymentThirdPartyCardOperation(
            final PaymentThirdCardProcess paymentThirdCardProcess, boolean isToken) {
        final String idSourceAccount = paymentThirdCardProcess.getSourceAccountId();
        final Double amount = paymentThirdCardProcess.getAmount();
        final String destinationAccountIban = paymentThirdCardProcess.getDestinationAccountIban();

        final BaseCreatePaymentThirdPartyCardXmlOperation operation;
        if (isToken) {
            final String token = "";
            operation =
                    new CreatePaymentThirdPartyCardTokenXmlOperation(getToolBox(), idSourceAccount,
                            destinationAccountIban, amount, token);
        } else {
            final String specialKey = paymentThirdCardProcess.getSpecialKey();
            operation =
                    new CreatePaymentThirdPartyCardXmlOperation(getToolBox(), idSourceAccount,
                            destinationAccountIban, amount, specialKey);
        }
        return operation;
    }

}

/*
 * Handles the reply to one of two confirmation operations, a total and a partial one, that arrives
 * under the total operation's notification id. Both kinds are handled the same way: error code "0"
 * stores the operation's result in the process and returns to the form fragment. Any other code
 * clears the invoking flag and shows the server's error message. onCompleteConfirmationOperation
 * is a separate path that closes the keyboard and opens the summary fragment for the same process
 * id.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.modules.lci.operations.RetrieveConfirmationPaymentLciPartialXmlOperation;
import com.rensatec.buzz.modules.lci.operations.RetrieveConfirmationPaymentLciTotalXmlOperation;
import com.rensatec.buzz.modules.lci.processes.PaymentLciProcess;
import com.rensatec.buzz.modules.transfers.PaymentLciSummaryFragment;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

public class SpecialKeyPaymentLciFragment extends BaseSpecialKeyFragmentLciPayment<PaymentLciProcess> {

    /**
     * Set once, when the fragment object is built; both methods below ignore it and call
     * getProcess() again when they run.
     */
    PaymentLciProcess process = getProcess();

    /**
     * Delegates to the generic base factory, which receives the concrete class and the process id
     * that later getProcess() calls resolve.
     */
    public static SpecialKeyPaymentLciFragment newInstance(String processId) {
        return newInstance(SpecialKeyPaymentLciFragment.class, processId);
    }
    @Override
    protected void onCompleteConfirmationOperation() {
        closeKeyboard();
        final PaymentLciProcess process = getProcess();
        if (process != null) {
            navigateToFragment(PaymentLciSummaryFragment.newInstance(process.getId()));
        }
    }

    @Override
    protected void onNotificationPosted(String notificationId, Object extras) {
        // Runs before any id or type check, so every notification hides the progress indicator,
        // including ones that are then ignored.
        hideProgressIndicator();
        final Session session = getSession();
        if (session != null) {
            // Only this id is accepted; the partial branch below is reached only when a
            // notification with this id carries a partial-operation parser.
            if(RetrieveConfirmationPaymentLciTotalXmlOperation.OPERATION_ID.equals(notificationId)) {
                final DocumentParser response = DocumentParserResponse.getDocumentParser(extras);
                if (response instanceof RetrieveConfirmationPaymentLciTotalXmlOperation) {
                    final RetrieveConfirmationPaymentLciTotalXmlOperation operation = (RetrieveConfirmationPaymentLciTotalXmlOperation) response;
                    // Called before the error check, so it runs on both success and failure.
                    resetCurrentOperation(operation);
                    // "0" is the only code treated as success; any other value, including an empty
                    // one, takes the error branch.
                    if (operation.getErrorCode().equals("0")){
                        final PaymentLciProcess paymentLciProcess = getProcess();
                        if (paymentLciProcess != null) {
                            closeKeyboard();
                            paymentLciProcess.setOperationResult(operation.getResult());
                            goToFormFragment();
                        }
                    }
                  else{
                        // Only the failure branch resets the invoking flag; the success branch
                        // leaves it as it was and moves to the form.
                        isInvokingOperation.set(Boolean.FALSE);
                        showErrorMessage(null, operation.getErrorCodeMessage());
                    }
                }else if (response instanceof RetrieveConfirmationPaymentLciPartialXmlOperation){

                    // Handled exactly like the total operation above: reset, then the "0" check,
                    // then either store the result and go to the form, or show the error.
                    final RetrieveConfirmationPaymentLciPartialXmlOperation operation = (RetrieveConfirmationPaymentLciPartialXmlOperation) response;
                    resetCurrentOperation(operation);

                if (operation.getErrorCode().equals("0")){
                    final PaymentLciProcess paymentLciProcess = getProcess();
                    if (paymentLciProcess != null) {
                        closeKeyboard();
                        paymentLciProcess.setOperationResult(operation.getResult());
                        goToFormFragment();
                    }
                }
                else{
                    isInvokingOperation.set(Boolean.FALSE);
                    showErrorMessage(null, operation.getErrorCodeMessage());
                }
                }
            }
        }

    }
}

/*
 * Digital-key confirmation for a card-to-account transfer. onNotificationPosted handles the reply
 * only when it is the session's current confirmation operation, and on success the callback stores
 * the result on the process and calls onCompleteConfirmationOperation. That method sends the
 * step-3 tracing and opens TransferCardToAccountSummaryFragment for the process id. The tracing
 * therefore fires whenever that method runs with a process, not only from this callback.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.modules.transfers.TransferCardToAccountSummaryFragment;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferCardToAccountProcess;

public class DigitalKeyTransferCardToAccountFragment extends BaseDigitalKeyFragment<TransferCardToAccountProcess> {

    public static DigitalKeyTransferCardToAccountFragment newInstance(final String processId) {
        final Class fragmentClass = DigitalKeyTransferCardToAccountFragment.class;
        return (DigitalKeyTransferCardToAccountFragment) newInstance(fragmentClass, processId);
    }

    @Override
    protected void onCompleteConfirmationOperation() {
        closeKeyboard();

        final BaseTransferOperationProcess process = getProcess();

        // Both the tracing and the navigation depend on a process; without one only the keyboard
        // is closed.
        if (process != null) {
            // Tracing.
            ToolsTracing.sendOperationStepAction(3, "paso3:clave digital", "operaciones;operaciones:tarjetas+avance de efectivo");
            navigateToFragment(TransferCardToAccountSummaryFragment.newInstance(process.getId()));
        }
    }

    @Override
    protected void onNotificationPosted(final String notificationId, final Object result) {
        boolean success = false;

        hideProgressIndicator();

        final Session session = getSession();
        if (session != null) {
            final BaseOperation currentOperation = session.getCurrentConfirmationOperation();
            final BaseOperation response = getResponse(result, currentOperation);
            // Reference equality: a reply that is not the session's current object leaves success
            // false.
            if (response == currentOperation) {
                resetCurrentOperation(response);
                success = processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        final BaseTransferOperationProcess process = getProcess();
                        if (process != null) {
                            process.setOperationResult(response.getResult());
                        }

                        onCompleteConfirmationOperation();
                    }
                }, false);
            }

            // Reached on a failed processResponse as well as on a mismatched reply, and returns
            // the user to the form.
            if (!success) {
                isInvokingOperation.set(false);
                closeKeyboard();
                goToFormFragment();
            }
        }
    }

}

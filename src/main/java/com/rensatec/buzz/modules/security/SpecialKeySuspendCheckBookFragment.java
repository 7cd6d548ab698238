/*
 * Handles the reply to a suspend-check-book confirmation after the special key is entered. Only a
 * reply that is the same instance as the session's current confirmation operation is processed:
 * its result is stored on the process and the suspend-check-book summary opens. Unlike the other
 * screens here, the return to the form happens only inside that matching branch, so a non-matching
 * reply leaves the screen as it is.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.check_book.SuspendCheckBookSummaryFragment;
import com.rensatec.buzz.modules.check_book.processes.SuspendCheckBookProcess;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;

/**
 * Handles second step for suspend check book
 */

public class SpecialKeySuspendCheckBookFragment
        extends BaseSpecialKeyFragment<SuspendCheckBookProcess> {

    public static SpecialKeySuspendCheckBookFragment newInstance(String processId) {

        return newInstance(SpecialKeySuspendCheckBookFragment.class, processId);
    }

    @Override
    protected void onNotificationPosted(String operationId, Object result) {

        // Hidden for every reply, whether or not it matches.
        hideProgressIndicator();
        Session session = getSession();
        if (session != null) {
            BaseOperation currentOperation = session.getCurrentConfirmationOperation();
            BaseOperation response = getResponse(result, currentOperation);

            // Identity check; any other object skips all handling, including the fallback to the
            // form.
            if (response == currentOperation) {
                resetCurrentOperation(response);
                final BaseOperation finalResponse = response;
                boolean locked = processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        BaseTransferOperationProcess process = getProcess();
                        if (process != null) {
                            // Tracing is sent only when the process still exists. The summary
                            // navigation also requires the process.
                            ToolsTracing.sendOperationStepAction(3, "paso3:clave especial", "operaciones;operaciones:suspender chequera");
                            Result operationResult = finalResponse
                                    .getResult();
                            process.setOperationResult(operationResult);
                        }
                        // Called whether or not the process exists.
                        onCompleteConfirmationOperation();
                    }
                }, false);
                if (!locked) {
                    // Resets the in-progress flag before going back to the form.
                    isInvokingOperation.set(false);
                    closeKeyboard();
                    goToFormFragment();
                }
            }
        }
    }

    @Override
    protected void onCompleteConfirmationOperation() {

        // Navigates only when getProcess() is non-null, because its id is read directly.
        SuspendCheckBookProcess process = getProcess();
        if (process != null) {
            navigateToFragment(SuspendCheckBookSummaryFragment.newInstance(process.getId()));
        }
    }
}

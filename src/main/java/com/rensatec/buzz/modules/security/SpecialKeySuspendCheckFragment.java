/*
 * Handles the reply to a suspend-check confirmation after the special key is entered. The reply
 * that is the same instance as the session's current confirmation operation goes to
 * processResponse with a callback that traces the step, stores the result on the process and opens
 * the suspend-check summary. If the reply does not match, or processResponse returns false, the
 * in-progress flag is reset and the user goes back to the form.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.check_book.SuspendCheckSummaryFragment;
import com.rensatec.buzz.modules.check_book.processes.SuspendCheckProcess;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;

/**
 * Handles second step for suspend check
 */

public class SpecialKeySuspendCheckFragment
        extends BaseSpecialKeyFragment<SuspendCheckProcess> {

    public static SpecialKeySuspendCheckFragment newInstance(String processId) {

        return newInstance(SpecialKeySuspendCheckFragment.class, processId);
    }

    @Override
    protected void onNotificationPosted(String operationId, Object result) {
        // Hidden for every reply, before any checks run.
        hideProgressIndicator();
        Session session = getSession();
        if (session != null) {
            // Stays false for a non-matching reply, so that case also returns to the form.
            boolean locked = false;
            BaseOperation currentOperation = session.getCurrentConfirmationOperation();
            BaseOperation response = getResponse(result, currentOperation);
            // Compared by identity against the instance stored in the session.
            if (response == currentOperation) {
                resetCurrentOperation(response);
                final BaseOperation finalResponse = response;
                locked = processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        BaseTransferOperationProcess process = getProcess();
                        if (process != null) {
                            // Tracing and the stored result depend on the process existing. The
                            // summary is only opened when the process exists.
                            ToolsTracing.sendOperationStepAction(3, "paso3:clave especial", "operaciones;operaciones:suspender cheque");
                            Result operationResult = finalResponse
                                    .getResult();
                            process.setOperationResult(operationResult);
                        }
                        // Runs whether or not the process exists.
                        onCompleteConfirmationOperation();
                    }
                }, false);
            }
            if (!locked) {
                // Resets the in-progress flag before the form is shown.
                isInvokingOperation.set(false);
                closeKeyboard();
                goToFormFragment();
            }
        }
    }

    @Override
    protected void onCompleteConfirmationOperation() {
        // Does nothing when getProcess() is null, because its id is needed.
        SuspendCheckProcess process = getProcess();
        if (process == null) {
            return;
        }
        navigateToFragment(SuspendCheckSummaryFragment.newInstance(process.getId()));
    }
}

/*
 * Handles the reply to a contribution transfer after the special key is entered. The reply that is
 * the same instance as the session's current confirmation operation goes to processResponse. Its
 * callback traces the step and stores the result only when a process exists, then asks for the
 * contributions summary. An unmatched reply, or one that processResponse does not lock, resets the
 * in-progress flag and returns the user to the form.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.modules.transfers.TransferToContributionsSummaryFragment;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferToContributionsProcess;

/**
 * Pantalla a atender la respuesta de los servicios de la transaccion de
 * SpecialPassword
 */
public class SpecialKeyTransferToContributionsFragment
        extends BaseSpecialKeyFragment<TransferToContributionsProcess> {

    public static SpecialKeyTransferToContributionsFragment newInstance(String processId) {

        return newInstance(SpecialKeyTransferToContributionsFragment.class, processId);
    }

    @Override
    protected void onCompleteConfirmationOperation() {

        closeKeyboard();
        // Typed as the base logged process, since only its id is needed for the summary.
        BaseLoggedProcess process = getProcess();
        if (process != null) {
            navigateToFragment(TransferToContributionsSummaryFragment.newInstance(process.getId()));
        }
    }

    @Override
    protected void onNotificationPosted(String operationId, Object result) {

        hideProgressIndicator();
        Session session = getSession();
        if (session != null) {
            // Stays false when the identity check fails, which routes that case back to the form.
            boolean locked = false;
            BaseOperation currentOperation = session.getCurrentConfirmationOperation();
            BaseOperation response = getResponse(result, currentOperation);
            if (response == currentOperation) {
                resetCurrentOperation(response);
                final BaseOperation finalResponse = response;
                locked = processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        BaseTransferOperationProcess process = getProcess();
                        if (process != null) {
                            // Traced only when a process exists; the summary call below runs
                            // either way.
                            ToolsTracing.sendOperationStepAction(3, "paso3:clave especial", "operaciones;operaciones:donacion");
                            process.setOperationResult(finalResponse.getResult());
                        }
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
}

/*
 * Handles the reply to the confirmation operation of a Provitexto process once the special key is
 * entered. A reply that is the same instance as the session's current confirmation operation has
 * its result stored on the process and opens the Provitexto summary. Any reply that
 * processResponse does not lock sends the user back to the form.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.personal_area.ProvitextoSummaryFragment;
import com.rensatec.buzz.modules.personal_area.processes.ProvitextoProcess;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;

public class SpecialKeyProvitextoFragment extends
        BaseSpecialKeyFragment<ProvitextoProcess> {

    public static SpecialKeyProvitextoFragment newInstance(String processId) {

        return newInstance(SpecialKeyProvitextoFragment.class, processId);
    }

    @Override
    protected void onCompleteConfirmationOperation() {

        closeKeyboard();
        ProvitextoProcess process = getProcess();
        if (process != null) {
            navigateToFragment(ProvitextoSummaryFragment.newInstance(process
                    .getId()));
        }
    }

    @Override
    protected void onNotificationPosted(String operationId, Object result) {

        hideProgressIndicator();
        Session session = getSession();
        if (session != null) {
            // Stays false when the reply is not the stored confirmation instance, which also
            // routes the user back to the form.
            boolean locked = false;
            BaseOperation currentOperation = session
                    .getCurrentConfirmationOperation();
            BaseOperation response = getResponse(result,
                    currentOperation);
            // Compared by identity, so only the very object kept in the session passes.
            if (response == currentOperation) {
                resetCurrentOperation(response);
                final BaseOperation finalResponse = response;
                locked = processResponse(response, new Runnable() {

                    @Override
                    public void run() {

                        // Read through the base transfer process type, which is enough to store
                        // the operation result.
                        BaseTransferOperationProcess process = getProcess();
                        if (process != null) {
                            Result operationResult = finalResponse
                                    .getResult();

                            process.setOperationResult(operationResult);
                        }
                        onCompleteConfirmationOperation();
                    }
                }, false);
            }

            if (!locked) {
                // Resets the in-progress flag before the user leaves for the form.
                isInvokingOperation.set(false);
                closeKeyboard();
                goToFormFragment();
            }
        }
    }
}

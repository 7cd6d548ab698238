/*
 * Digital-key confirmation for a mobile cash payment order. onNotificationPosted accepts only the
 * reply that is the session's current confirmation operation. On success the callback sends step-4
 * tracing, stores the result on the MobileCashesProcess and calls onCompleteConfirmationOperation,
 * which opens the summary screen for the process id. Every other outcome lowers
 * isInvokingOperation, closes the keyboard and returns to the form.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.modules.transfers.MobileCashesSummaryFragment;
import com.rensatec.buzz.modules.transfers.processes.MobileCashesProcess;

public class DigitalKeyMobileCashFragment extends BaseDigitalKeyFragment<MobileCashesProcess> {

    public static DigitalKeyMobileCashFragment newInstance(final String processId) {
        final Class fragmentClass = DigitalKeyMobileCashFragment.class;
        return (DigitalKeyMobileCashFragment) newInstance(fragmentClass, processId);
    }

    @Override
    protected void onCompleteConfirmationOperation() {
        closeKeyboard();

        final MobileCashesProcess process = getProcess();

        if (process != null) {
            navigateToFragment(MobileCashesSummaryFragment.newInstance(process.getId()));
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
            // Identity check, not equals: a reply that is not the exact current confirmation
            // object leaves success false and takes the path back to the form.
            if (response == currentOperation) {
                resetCurrentOperation(response);
                success = processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        ToolsTracing.sendOperationStepAction(4, "paso4:clave digital",
                                "operaciones;operaciones:orden de pago dinero movil");
                        // Read again inside the callback. When it is null the result is not
                        // stored, yet onCompleteConfirmationOperation still runs and only closes
                        // the keyboard.
                        final MobileCashesProcess process = getProcess();
                        if (process != null) {
                            process.setOperationResult(response.getResult());
                        }

                        onCompleteConfirmationOperation();
                    }
                }, false);
            }

            if (!success) {
                isInvokingOperation.set(false);
                closeKeyboard();
                goToFormFragment();
            }
        }
    }

}

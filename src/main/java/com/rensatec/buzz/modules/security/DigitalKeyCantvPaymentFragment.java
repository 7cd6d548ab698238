/*
 * Digital-key confirmation step for a CANTV service payment. A response is handled only when it is
 * the session's current confirmation operation and both a session and a process exist. When
 * processResponse runs the runnable, it sends a tracing event, stores the result in the process
 * and moves to the payment summary. When processResponse reports false, the invoking flag is
 * cleared, the keyboard is closed and the user is sent back to the form.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.modules.service_payments.CantvPaymentSummaryFragment;
import com.rensatec.buzz.modules.service_payments.processes.CantvServicePaymentProcess;

public class DigitalKeyCantvPaymentFragment extends BaseDigitalKeyFragment<CantvServicePaymentProcess> {

    public static DigitalKeyCantvPaymentFragment newInstance(String aProcessId) {
        return newInstance(DigitalKeyCantvPaymentFragment.class, aProcessId);
    }

    @Override
    protected void onCompleteConfirmationOperation() {
        // Closed before navigating so the keyboard does not stay over the summary screen.
        closeKeyboard();
        CantvServicePaymentProcess aProcess = getProcess();
        if (aProcess != null) {
            navigateToFragment(CantvPaymentSummaryFragment.newInstance(aProcess.getId()));
        }
    }

    @Override
    protected void onNotificationPosted(String aNotificationId, final Object aData) {
        hideProgressIndicator();
        boolean aReturn = false;

        Session aSession = getSession();
        final CantvServicePaymentProcess aProcess = getProcess();
        // A missing session or process skips everything, including the fallback to the form.
        if (aSession != null && aProcess != null) {
            BaseOperation aCurrentConfirmationOperation = aSession.getCurrentConfirmationOperation();
            final BaseOperation aResponse = getResponse(aData, aCurrentConfirmationOperation);
            // Identity comparison: a notification for any other operation leaves aReturn false and
            // leads back to the form.
            if (aResponse == aCurrentConfirmationOperation) {
                resetCurrentOperation(aResponse);
                aReturn = processResponse(aResponse, new Runnable() {
                    @Override
                    public void run() {
                        // Step 4 of the service-payment tracing is sent only when the runnable
                        // runs, after the response has been processed.
                        ToolsTracing.sendOperationStepAction(4,
                                "paso4:clave digital",
                                "operaciones;operaciones:pago de servicios+cantv");
                        aProcess.setOperationResult(aResponse.getResult());
                        onCompleteConfirmationOperation();
                    }

                }, false);
            }

            // Any unprocessed or unmatched response abandons the confirmation and reopens the
            // form.
            if (!aReturn) {
                isInvokingOperation.set(false);
                closeKeyboard();
                goToFormFragment();
            }
        }
    }

}

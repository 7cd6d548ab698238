/*
 * Confirms a Movilnet postpaid payment with the digital key. onNotificationPosted handles only a
 * reply that is the session's current confirmation operation. processResponse gets a callback that
 * sends step-4 tracing, stores the operation result on the PaymentPosMovilnetProcess and calls
 * onCompleteConfirmationOperation, which opens PaymentMovilnetSummaryFragment for the process id.
 * When processResponse does not succeed, or the reply does not match, the user goes back to the
 * form.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.modules.service_payments.PaymentMovilnetSummaryFragment;
import com.rensatec.buzz.modules.service_payments.processes.PaymentPosMovilnetProcess;

public class DigitalKeyPaymentToMovilnetFragment extends BaseDigitalKeyFragment<PaymentPosMovilnetProcess> {
    
    public static DigitalKeyPaymentToMovilnetFragment newInstance(final String processId) {
        final Class fragmentClass = DigitalKeyPaymentToMovilnetFragment.class;
        return (DigitalKeyPaymentToMovilnetFragment) newInstance(fragmentClass, processId);
    }
    
    @Override
    protected void onCompleteConfirmationOperation() {
        // Closed whether or not a process exists. Navigation needs a process id, so without one
        // the method stops here.
        closeKeyboard();
        
        final PaymentPosMovilnetProcess process = getProcess();
        
        if (process != null) {
            navigateToFragment(PaymentMovilnetSummaryFragment.newInstance(process.getId()));
        }
    }
    
    @Override
    protected void onNotificationPosted(final String notificationId, final Object result) {
        // Set only from processResponse's return value; the mismatch path never changes it.
        boolean success = false;
        
        hideProgressIndicator();
        
        final Session session = getSession();
        if (session != null) {
            final BaseOperation currentOperation = session.getCurrentConfirmationOperation();
            final BaseOperation response = getResponse(result, currentOperation);
            
            // Reference equality against the session's current confirmation operation.
            if (response == currentOperation) {
                resetCurrentOperation(response);
                success = processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        ToolsTracing.sendOperationStepAction(4, "paso4:clave digital", "operaciones;operaciones:pago de servicios+recarga pospago movilnet");
                        final PaymentPosMovilnetProcess process = getProcess();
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

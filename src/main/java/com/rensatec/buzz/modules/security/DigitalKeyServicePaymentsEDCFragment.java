/*
 * Confirms an EDC service payment with the digital key. A notification counts only when
 * getResponse returns the object the session holds as its current confirmation operation. Then
 * processResponse receives a callback that sends step-4 tracing labelled with the special key,
 * stores the result on the PaymentEDCOperationProcess and calls onCompleteConfirmationOperation,
 * which opens PaymentEDCSummaryFragment for the process id. Failure clears isInvokingOperation and
 * returns to the form.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.modules.service_payments.PaymentEDCSummaryFragment;
import com.rensatec.buzz.modules.service_payments.processes.PaymentEDCOperationProcess;

public class DigitalKeyServicePaymentsEDCFragment extends BaseDigitalKeyFragment<PaymentEDCOperationProcess> {
    
    /**
     * The cast relies on the inherited newInstance building an instance of the class passed to it.
     */
    public static DigitalKeyServicePaymentsEDCFragment newInstance(String processId) {
        Class fragmentClass = DigitalKeyServicePaymentsEDCFragment.class;
        return (DigitalKeyServicePaymentsEDCFragment) newInstance(fragmentClass, processId);
    }
    
    @Override
    protected void onCompleteConfirmationOperation() {
        closeKeyboard();
        
        final PaymentEDCOperationProcess process = getProcess();
        
        if (process != null) {
            navigateToFragment(PaymentEDCSummaryFragment.newInstance(process.getId()));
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
            
            if (response == currentOperation) {
                resetCurrentOperation(response);
                success = processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        ToolsTracing.sendOperationStepAction(4, "paso4:clave especial", "operaciones;operaciones:pago de servicios+edc");
                        // Fetched when the callback runs. If it is null the result is not stored
                        // and onCompleteConfirmationOperation only closes the keyboard.
                        final PaymentEDCOperationProcess process = getProcess();
                        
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

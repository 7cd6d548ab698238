/*
 * Digital-key confirmation for a Movistar postpaid payment. onNotificationPosted compares the
 * reply with the session's current confirmation operation. On a match it resets that operation and
 * hands processResponse a callback that sends step-4 tracing, stores the result on the
 * PostpaidMovistarProcess and calls onCompleteConfirmationOperation to open
 * PaymentMovistarSummaryFragment for the process id. Any path without success returns the user to
 * the form.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.modules.service_payments.PaymentMovistarSummaryFragment;
import com.rensatec.buzz.modules.service_payments.processes.PostpaidMovistarProcess;

public class DigitalKeyPostpaidToMovistarFragment extends BaseDigitalKeyFragment<PostpaidMovistarProcess> {
    
    public static DigitalKeyPostpaidToMovistarFragment newInstance(final String processId) {
        final Class fragmentClass = DigitalKeyPostpaidToMovistarFragment.class;
        return (DigitalKeyPostpaidToMovistarFragment) newInstance(fragmentClass, processId);
    }
    
    @Override
    protected void onCompleteConfirmationOperation() {
        // Runs first, so the keyboard is gone before any navigation, and it also runs when no
        // process is found.
        closeKeyboard();
        
        final PostpaidMovistarProcess process = getProcess();
        
        if (process != null) {
            navigateToFragment(PaymentMovistarSummaryFragment.newInstance(process.getId()));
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
            
            // Identity comparison. When the reply is another object, resetCurrentOperation and
            // processResponse are skipped and success stays false.
            if (response == currentOperation) {
                resetCurrentOperation(response);
                success = processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        ToolsTracing.sendOperationStepAction(4, "paso4:clave digital", "operaciones;operaciones:pago de servicios+recarga pospago movistar");
                        final PostpaidMovistarProcess process = getProcess();
                        if (process != null) {
                            process.setOperationResult(response.getResult());
                        }
                        
                        onCompleteConfirmationOperation();
                    }
                }, false);
            }
        
            // With a null session this block is never reached, so the flag keeps its current
            // value.
            if (!success) {
                isInvokingOperation.set(false);
                closeKeyboard();
                goToFormFragment();
            }
        }
    }
    
}

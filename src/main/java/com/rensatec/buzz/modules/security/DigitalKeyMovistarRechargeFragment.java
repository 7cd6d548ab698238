/*
 * Handles the digital-key confirmation of a Movistar recharge. When the reply to the session's
 * current confirmation operation comes back, the success callback sends step-4 tracing, copies the
 * operation result onto the MovistarRechargeProcess and calls onCompleteConfirmationOperation.
 * That method opens the recharge summary for the process id. A rejected or unmatched reply instead
 * clears isInvokingOperation, closes the keyboard and calls goToFormFragment.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.modules.service_payments.MovistarRechargeSummaryFragment;
import com.rensatec.buzz.modules.service_payments.processes.MovistarRechargeProcess;

public class DigitalKeyMovistarRechargeFragment extends BaseDigitalKeyFragment<MovistarRechargeProcess> {
    
    public static DigitalKeyMovistarRechargeFragment newInstance(final String processId) {
        final Class fragmentClass = DigitalKeyMovistarRechargeFragment.class;
        return (DigitalKeyMovistarRechargeFragment) newInstance(fragmentClass, processId);
    }
    
    @Override
    protected void onCompleteConfirmationOperation() {
        closeKeyboard();
        
        final MovistarRechargeProcess process = getProcess();
        
        if (process != null) {
            navigateToFragment(MovistarRechargeSummaryFragment.newInstance(process.getId()));
        }
    }
    
    @Override
    protected void onNotificationPosted(final String notificationId, final Object result) {
        boolean success = false;
        
        // Hidden at the start of every notification, so none of the branches below leaves it
        // visible.
        hideProgressIndicator();
        
        final Session session = getSession();
        if (session != null) {
            final BaseOperation currentOperation = session.getCurrentConfirmationOperation();
            final BaseOperation response = getResponse(result, currentOperation);
            
            // Compared by reference. Any other object skips processing, so success stays false and
            // the failure branch below runs.
            if (response == currentOperation) {
                resetCurrentOperation(response);
                success = processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        ToolsTracing.sendOperationStepAction(4, "paso4:clave digital", "operaciones;operaciones:pago de servicios+recarga movistar");
                        final MovistarRechargeProcess process = getProcess();
                        
                        if (process != null) {
                            process.setOperationResult(response.getResult());
                        }
                        
                        onCompleteConfirmationOperation();
                    }
                }, false);
            }
        
            // Does nothing when the session is null, since this check sits inside the session
            // block.
            if (!success) {
                isInvokingOperation.set(false);
                closeKeyboard();
                goToFormFragment();
            }
        }
    }
}

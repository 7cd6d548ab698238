/*
 * Confirms a loan trust fund operation with the digital key. onNotificationPosted takes the reply
 * to the session's current confirmation operation. On success, a callback stores the result on the
 * LoanTrustFundProcess and calls onCompleteConfirmationOperation, which sends step-4 tracing and
 * opens the summary screen for the process id. A failed or unmatched reply only lowers
 * isInvokingOperation and leaves the user on this screen.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.trust_fund.LoanTrustFundSummaryFragment;
import com.rensatec.buzz.modules.trust_fund.processes.LoanTrustFundProcess;

public class DigitalKeyLoandTrustFundFragment extends BaseDigitalKeyFragment<LoanTrustFundProcess> {
    
    public static DigitalKeyLoandTrustFundFragment newInstance(String processId) {
        Class fragmentClass = DigitalKeyLoandTrustFundFragment.class;
        return (DigitalKeyLoandTrustFundFragment) newInstance(fragmentClass, processId);
    }
    
    @Override
    protected void onCompleteConfirmationOperation() {
        // Runs before the null check, so the keyboard is closed even when there is no process and
        // no navigation happens.
        closeKeyboard();
        
        final LoanTrustFundProcess process = getProcess();
        
        if (process != null) {
            // Tracing.
            ToolsTracing.sendOperationStepAction(4, "paso4:clave digital", "operaciones;operaciones:fideicomisos+prestamo");
            navigateToFragment(LoanTrustFundSummaryFragment.newInstance(process.getId()));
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
            
            // Reference comparison: the reply is handled only when getResponse yields the very
            // object the session holds as its current confirmation operation.
            if (response == currentOperation) {
                resetCurrentOperation(response);
                success = processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        final BaseTransferOperationProcess process = getProcess();
                        
                        if (process != null) {
                            // The process is fetched again when the callback runs. A missing
                            // process skips storing the result, but
                            // onCompleteConfirmationOperation is still called.
                            process.setOperationResult(response.getResult());
                        }
                        
                        onCompleteConfirmationOperation();
                    }
                }, false);
            }
        
            if (!success) {
                isInvokingOperation.set(false);
            }
        }
    }
}

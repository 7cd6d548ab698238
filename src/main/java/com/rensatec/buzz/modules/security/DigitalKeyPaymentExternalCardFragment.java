/*
 * Digital-key confirmation for paying a card held at another bank. It is typed on
 * TransferToOtherAccountsProcess but reads it as a BaseTransferOperationProcess. When the
 * session's current confirmation operation succeeds, the callback sends step-4 tracing labelled
 * with the special key, stores the result and calls onCompleteConfirmationOperation to open
 * PaymentOtherBanksCardSummaryFragment for the process id. Failure returns to the form with the
 * flag lowered and the keyboard closed.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.modules.transfers.PaymentOtherBanksCardSummaryFragment;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferToOtherAccountsProcess;

public class DigitalKeyPaymentExternalCardFragment extends BaseDigitalKeyFragment<TransferToOtherAccountsProcess> {
    
    public static DigitalKeyPaymentExternalCardFragment newInstance(final String processId) {
        final Class fragmentClass = DigitalKeyPaymentExternalCardFragment.class;
        return (DigitalKeyPaymentExternalCardFragment) newInstance(fragmentClass, processId);
    }
    
    @Override
    protected void onCompleteConfirmationOperation() {
        closeKeyboard();
        
        // Only getId is needed for navigation, so the base process type is enough here.
        final BaseTransferOperationProcess process = getProcess();
        
        if (process != null) {
            navigateToFragment(PaymentOtherBanksCardSummaryFragment.newInstance(process.getId()));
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
            
            // Only the exact object held by the session counts; otherwise success remains false.
            if (response == currentOperation) {
                resetCurrentOperation(response);
                success = processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        ToolsTracing.sendOperationStepAction(4, "paso4:clave especial", "operaciones;operaciones:pagos+tarjeta a otros bancos");
                        // Looked up when the callback runs rather than captured earlier. A null
                        // process skips storing the result, and the following call then only
                        // closes the keyboard.
                        final BaseTransferOperationProcess process = getProcess();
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

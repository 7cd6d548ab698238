/*
 * Digital-key confirmation for paying a third-party card. A notification is handled only if
 * getResponse returns the session's current confirmation operation itself. Then processResponse
 * runs with a callback that sends step-4 tracing, puts the result on the process and calls
 * onCompleteConfirmationOperation, which navigates to PaymentThirdCardSummaryFragment for the
 * process id. Without success the flag is lowered, the keyboard closed and the form shown again.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.modules.transfers.PaymentThirdCardSummaryFragment;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.PaymentThirdCardProcess;

public class DigitalKeyPaymentToThirdPartyCardsFragment extends BaseDigitalKeyFragment<PaymentThirdCardProcess> {
	
	public static DigitalKeyPaymentToThirdPartyCardsFragment newInstance(final String processId) {
		final Class fragmentClass = DigitalKeyPaymentToThirdPartyCardsFragment.class;
		return (DigitalKeyPaymentToThirdPartyCardsFragment) newInstance(fragmentClass, processId);
	}
	
	@Override
	protected void onCompleteConfirmationOperation() {
		closeKeyboard();
		
        // PaymentThirdCardProcess is read through its BaseTransferOperationProcess type, which is
        // all getId needs.
        final BaseTransferOperationProcess process = getProcess();
		
        if (process != null) {
			navigateToFragment(PaymentThirdCardSummaryFragment.newInstance(process.getId()));
       }
	}
	
	@Override
	protected void onNotificationPosted(final String notificationId, final Object result) {
		boolean success = false;
		
		// Hidden before the session check, so even a call with no session clears the indicator.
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
						ToolsTracing.sendOperationStepAction(4, "paso4:clave digital", "operaciones;operaciones:pagos+tarjeta a terceros");
                        final BaseTransferOperationProcess process = getProcess();
						if (process != null) {
							process.setOperationResult(response.getResult());
						}
						
						onCompleteConfirmationOperation();
					}
				}, false);
			}
		
			// Also covers the case where the reply did not match and processResponse was never
			// called.
			if (!success) {
				isInvokingOperation.set(false);
	            closeKeyboard();
	            goToFormFragment();
			}
		}
	}
}

/*
 * Digital-key confirmation step for a third-party Divisas transfer. When a notification arrives it
 * matches the response against the session's current confirmation operation. If processResponse
 * accepts it, a success runnable traces step 4, stores the result on the process and opens the
 * Divisas summary screen. Any other outcome returns the user to the form and shows the operation's
 * result message.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.modules.transfers.TransferThirdPartyAccountsDivisasSummaryFragment;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferToOtherAccountsProcess;

public class DigitalKeyTransferToThirdPartyDivisasFragment extends
		BaseDigitalKeyFragment<TransferToOtherAccountsProcess> {

	/**
	 * Delegates to the generic base factory, passing the concrete class so the base can build this
	 * fragment for the given process id.
	 */
	public static DigitalKeyTransferToThirdPartyDivisasFragment newInstance(String  processId){
		return  newInstance(DigitalKeyTransferToThirdPartyDivisasFragment.class,processId);
	}





	/**
	 * Reached only from the success runnable in onNotificationPosted. With no live process it just
	 * closes the keyboard and stays on this screen.
	 */
	@Override
	protected void onCompleteConfirmationOperation() {
		closeKeyboard();
		BaseTransferOperationProcess process = getProcess();
		if (process != null)
			navigateToFragment(TransferThirdPartyAccountsDivisasSummaryFragment
					.newInstance(process.getId()));
	}

	@Override
	protected void onNotificationPosted(String notification, Object info) {
		hideProgressIndicator();
		Session session = getSession();
		if (session != null) {
			boolean success = false;
			BaseOperation baseOperation = session
					.getCurrentConfirmationOperation();
			final BaseOperation operation = getResponse(info, baseOperation);
			// Identity comparison: only the very object held as the session's current confirmation
			// operation counts. Any other response leaves success false and takes the error path
			// below.
			if (operation == baseOperation) {
				resetCurrentOperation(operation);
				// success takes processResponse's return value; the runnable holds the steps that
				// must run when the response is accepted.
				success = processResponse(operation, new Runnable() {
					@Override
					public void run() {
						ToolsTracing
								.sendOperationStepAction(
										4,
										"paso4:clave digital",
										"operaciones;operaciones:transferencia+a cuentas de otros clientes bbva");
						BaseTransferOperationProcess process = getProcess();
						if (process != null) {
							process.setOperationResult(operation.getResult());
						}
						onCompleteConfirmationOperation();
					}
				}, false);
			}
			// Error path: it clears the in-flight flag so a new attempt can start, then goes back
			// to the form and shows the result message.
			if (!success) {
				isInvokingOperation.set(false);
				closeKeyboard();
				goToFormFragment();
				processResultMessage(operation.getResult());
			}
		}
	}


}

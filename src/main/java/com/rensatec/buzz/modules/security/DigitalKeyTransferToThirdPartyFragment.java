/*
 * Digital-key confirmation step for a transfer to another client's account. Each posted
 * notification is checked against the session's current confirmation operation and passed to
 * processResponse. On acceptance, step 4 is traced, the result is copied onto the process and the
 * third-party summary screen opens. Otherwise the invoking flag is cleared, the form is shown
 * again and the result message is displayed.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.modules.transfers.TransferThirdPartyAccountsSummaryFragment;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferToOtherAccountsProcess;

public class DigitalKeyTransferToThirdPartyFragment extends BaseDigitalKeyFragment<TransferToOtherAccountsProcess> {

	/**
	 * Builds the fragment through the base factory, keyed by the concrete class and the process
	 * id.
	 */
	public static DigitalKeyTransferToThirdPartyFragment newInstance(String processId) {
		return newInstance(DigitalKeyTransferToThirdPartyFragment.class, processId);
	}

	/**
	 * Runs after a successful confirmation; navigation needs a live process, so a null process
	 * leaves the user here with the keyboard closed.
	 */
	@Override
	protected void onCompleteConfirmationOperation() {
		closeKeyboard();
		BaseTransferOperationProcess process = getProcess();
		if (process != null)
			navigateToFragment(TransferThirdPartyAccountsSummaryFragment.newInstance(process.getId()));
	}

	@Override
	protected void onNotificationPosted(String notification, Object info) {
		hideProgressIndicator();

		Session session = getSession();
		if (session != null) {
			boolean success = false;

			BaseOperation baseOperation = session.getCurrentConfirmationOperation();
			final BaseOperation operation = getResponse(info, baseOperation);
			
			// Only the exact current confirmation object is accepted; any other response falls to
			// the failure branch with success still false.
			if (operation == baseOperation) {
				resetCurrentOperation(operation);
				
				success = processResponse(operation, new Runnable() {
					@Override
					public void run() {

						ToolsTracing.sendOperationStepAction(4,
								"paso4:clave digital",
								"operaciones;operaciones:transferencia+a cuentas de otros clientes bbva");

						BaseTransferOperationProcess process = getProcess();
						if (process != null) {
							// The result is stored on the process before navigating so the summary
							// screen, which receives only the process id, can read it.
							process.setOperationResult(operation.getResult());
						}
						onCompleteConfirmationOperation();
					}
				}, false);
			}
			// Clearing isInvokingOperation lets the user submit again from the form that goAfter
			// is shown.
			if (!success) {
				isInvokingOperation.set(false);
				closeKeyboard();
				goToFormFragment();
				processResultMessage(operation.getResult());
			}
		}
	}
}

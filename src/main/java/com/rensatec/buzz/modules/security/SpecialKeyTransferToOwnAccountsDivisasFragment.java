/*
 * Handles the special-key step of a transfer between the user's own accounts in foreign currency.
 * Each notification is resolved against the session's current confirmation operation; only when
 * the response is that same instance is it reset and processed, and success records the result on
 * the process and opens the summary.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.modules.transfers.TransferToOwnAccountsDivisasSummaryFragment;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferToOwnAccountsDivisasProcess;

/**
 * Transfer special keys To own accounts.
 */
public class SpecialKeyTransferToOwnAccountsDivisasFragment extends BaseSpecialKeyFragment<TransferToOwnAccountsDivisasProcess> {

	public static SpecialKeyTransferToOwnAccountsDivisasFragment newInstance(String processId) {
		return newInstance(SpecialKeyTransferToOwnAccountsDivisasFragment.class, processId);
	}

	/**
	 * Closes the keyboard and opens the foreign-currency summary for this process, doing nothing
	 * more when there is no process.
	 */
	@Override
	protected void onCompleteConfirmationOperation() {
		closeKeyboard();

		BaseLoggedProcess process = getProcess();
		if (process != null) {
			navigateToFragment(TransferToOwnAccountsDivisasSummaryFragment.newInstance(process.getId()));
		}
	}

	@Override
	protected void onNotificationPosted(String notificationId, Object data) {
		hideProgressIndicator();

		Session session = getSession();
		if (session != null) {
			boolean operacionSession = false;
			BaseOperation confirmationOperation = session.getCurrentConfirmationOperation();

			BaseOperation operation = getResponse(data, confirmationOperation);

			// Identity check: a response belonging to another operation is not processed and
			// leaves the flag false.
			if (operation == confirmationOperation) {
				resetCurrentOperation(operation);

				final BaseOperation response = operation;
				operacionSession = processResponse(operation, new Runnable() {
					@Override
					public void run() {
						BaseTransferOperationProcess process = getProcess();
						if (process != null) {
							ToolsTracing.sendOperationStepAction(3, "paso3:clave especial", "operaciones;operaciones:transferencia+entre mis cuentas en divisas");
							process.setOperationResult(response.getResult());
						}
						onCompleteConfirmationOperation();
					}
				}, false);
			}

			// When the response was unmatched or processResponse returned false,
			// isInvokingOperation is reset and the user returns to the form.
			if (!operacionSession) {
				isInvokingOperation.set(false);
				closeKeyboard();
				goToFormFragment();
			}
		}
	}

}

/*
 * Handles the special-key confirmation step of activating a check book. A response notification is
 * compared by identity with the session's current confirmation operation. A successful one sends a
 * tracing step, stores the result on the process and opens the summary for the same process id.
 * Any other outcome clears the invoking flag, closes the keyboard and returns to the form.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.modules.check_book.ActivatedCheckBookSummaryFragment;
import com.rensatec.buzz.modules.check_book.processes.ActivatedCheckBookProcess;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;

/**
 * 
 * <p>
 * <b>Description:</b><br/>
 * Activated CheckBook's Confirmation Operation with the Special Key.
 * 
 * <br/>
 * <b>Source File:</b> SpecialKeyActivatedCheckBookFragment.java
 * <br/>
 * <b>Package:</b> com.rensatec.buzz.modules.security
 * <br/>
 *
 */
public class SpecialKeyActivatedCheckBookFragment 
extends BaseSpecialKeyFragment<ActivatedCheckBookProcess> {

	/**
	 * Special fragment's constructor with process id as extra
	 * @param processId process's id
	 * @return fragment
	 */
	public static SpecialKeyActivatedCheckBookFragment newInstance(String processId) {
		return newInstance(SpecialKeyActivatedCheckBookFragment.class, processId);
	}

	/**
	 * Does nothing without a process; otherwise it shows the summary keyed by that process id.
	 */
	@Override
	protected void onCompleteConfirmationOperation() {
		BaseLoggedProcess process = getProcess();
		if (process != null) {
			navigateToFragment(ActivatedCheckBookSummaryFragment.newInstance(process.getId()));
		}
	}

	@Override
	protected void onNotificationPosted(String notification, Object data) {
		hideProgressIndicator();

		boolean operationProcessed = false;
		Session session = getSession();

		if (session != null) {
			final BaseOperation operation =
					session.getCurrentConfirmationOperation();
			final BaseOperation response = getResponse(data, operation);
			// A parsed response that is not the stored operation leaves operationProcessed false
			// and falls through to the form reset below.
			if (response == operation) {
				resetCurrentOperation(response);
				operationProcessed = processResponse(response, new Runnable() {
					public void run() {
						BaseTransferOperationProcess process =
								(BaseTransferOperationProcess) getProcess();
						// Tracing and storing the result happen only when the process exists.
						// Navigation is still attempted, and it checks the process again itself.
						if (process != null) {
							ToolsTracing.sendOperationStepAction(3,
									"paso3"+":"+"clave especial","operaciones;operaciones:activar chequera");
							process.setOperationResult(response.getResult());

						}

						onCompleteConfirmationOperation();
					}
				}, false);
			}

			if (!operationProcessed) {
				isInvokingOperation.set(false);
				closeKeyboard();
				goToFormFragment();
			}
		}
	}

}

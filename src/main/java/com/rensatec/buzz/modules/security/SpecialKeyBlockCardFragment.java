/*
 * Completes a card block after the special key is entered. A reply notification is compared by
 * identity with the session's current confirmation operation. On success the result is stored on
 * the process, a tracing step is sent and the block summary is shown. Otherwise the invoking flag
 * is cleared, the keyboard is closed and the form fragment is shown again.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.modules.transfers.BlockCardSummaryFragment;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.BlockCardProcess;

/**
 * 
 * <p>
 * <b>Description:</b><br/>
 * Block card's Confirmation Operation with the Special Key.
 * 
 * <br/>
 * <b>Source File:</b> SpecialKeyBlockCardFragment.java
 * <br/>
 * <b>Package:</b> com.rensatec.buzz.modules.security
 * <br/>
 *
 */
public class SpecialKeyBlockCardFragment 
		extends BaseSpecialKeyFragment<BlockCardProcess> {

	/**
	 * Special fragment's constructor with process id as extra
	 * @param processId process's id
	 * @return fragment
	 */
	public static SpecialKeyBlockCardFragment newInstance(String processId) {
		return newInstance(SpecialKeyBlockCardFragment.class, processId);
	}

	/**
	 * The keyboard is closed even when no process is available. Navigation needs the process id.
	 */
	@Override
	protected void onCompleteConfirmationOperation() {
		closeKeyboard();
		BaseLoggedProcess process = getProcess();
		if (process != null) {
			BlockCardSummaryFragment fragment = BlockCardSummaryFragment.newInstance(process.getId());
			navigateToFragment(fragment);
		}
	}

	@Override
	protected void onNotificationPosted(String notification, Object data) {
		hideProgressIndicator();
		
		boolean  operationProcessed = false;
		Session session = getSession();

		if (session != null) {
			final BaseOperation operation = session.getCurrentConfirmationOperation();
			final BaseOperation response = getResponse(data, operation);
			if (response == operation) {
				resetCurrentOperation(response);
				operationProcessed = processResponse(response, new Runnable() {
					public void run() {
						BaseTransferOperationProcess process = (BaseTransferOperationProcess) getProcess();
						if (process != null) {
							process.setOperationResult(response.getResult());
						}
						// This tracing call sits outside the process null check, so it runs on
						// every successful response.
						ToolsTracing.sendOperationStepAction(3,
								"paso3"+":"+"clave especial","operaciones;operaciones:tarjetas+bloqueo");
						onCompleteConfirmationOperation();
					}
				}, false);
			}

			// Reached when the response was not the stored operation or when processResponse
			// returned false.
			if (!operationProcessed) {
				isInvokingOperation.set(false);
				closeKeyboard();
				goToFormFragment();
			}
		}
	}
	
}

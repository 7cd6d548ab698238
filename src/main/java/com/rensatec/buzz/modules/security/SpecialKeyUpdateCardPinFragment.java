/*
 * Handles the server reply to a card PIN change confirmed with the special key. Every
 * notification, whatever its id, is matched against the session's current confirmation operation.
 * On a match the result is stored in the process, a tracing step is sent, and the summary screen
 * opens. Otherwise, or when processResponse returns false, invocation is unlocked and the form is
 * shown again.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.cards.UpdateCardPinSummaryFragment;
import com.rensatec.buzz.modules.cards.processes.UpdateCardPinProcess;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;

public class SpecialKeyUpdateCardPinFragment extends
		BaseSpecialKeyFragment<UpdateCardPinProcess> {

	/**
	 * creates a new instance of SpecialKeyUpdateCardPinFragment.
	 * 
	 * @param processId
	 *            identifier of the corresponding process.
	 * 
	 * @return the new SpecialKeyUpdateCardPinFragment.
	 */
	public static SpecialKeyUpdateCardPinFragment newInstance(String processId) {
		return BaseSpecialKeyFragment
				.newInstance(SpecialKeyUpdateCardPinFragment.class, processId);
	}

	@Override
	protected void onCompleteConfirmationOperation() {
		final UpdateCardPinProcess process = getProcess();
		if (process != null) {
			closeKeyboard();
			navigateToFragment(UpdateCardPinSummaryFragment
					.newInstance(process.getId()));
		}
	}

	@Override
	protected void onNotificationPosted(String notificationId, Object result) {
		hideProgressIndicator();
		final Session session = getSession();
		if (session == null) {
			return;
		}

		boolean sessionEnded = false;
		BaseOperation operation = session.getCurrentConfirmationOperation();
		// The notification id is not examined; the match rests only on getResponse returning the
		// same object as the stored confirmation operation.
		final BaseOperation operationResponse = getResponse(result, operation);

		if (operationResponse == operation) {
			// The stored operation is cleared before processing so a second notification cannot
			// match it.
			resetCurrentOperation(operationResponse);

			sessionEnded = processResponse(operationResponse,
					new Runnable() {
						public void run() {
							final BaseTransferOperationProcess process = getProcess();
							if (process != null) {
								ToolsTracing
										.sendOperationStepAction(
												2,
												"paso2:clave especial",
												"operaciones;operaciones:tarjetas+cambiar clave");

								final Result res = operationResponse
										.getResult();
								process.setOperationResult(res);
							}

							onCompleteConfirmationOperation();
						}
					}, false);
		}

		// Covers both an unmatched reply and a false result from processResponse.
		if (!sessionEnded) {
			isInvokingOperation.set(false);
			goToFormFragment();
		}

	}
}

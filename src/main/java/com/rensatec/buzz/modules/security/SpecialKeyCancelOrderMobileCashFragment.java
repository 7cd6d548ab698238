/*
 * Confirms cancelling a mobile cash order with the special key. A reply identical to the session's
 * current confirmation operation has its result stored on the process, then the keyboard is closed
 * and the operation ended. Any other outcome clears the invoking flag, closes the keyboard and
 * returns to the form fragment.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.modules.accounts.processes.CancelOrderMobileCashProcess;

public class SpecialKeyCancelOrderMobileCashFragment
		extends BaseSpecialKeyFragment<CancelOrderMobileCashProcess> {

	/**
	 * Special fragment's constructor with process id as extra
	 * @param processId process's id
	 * @return fragment
	 */
	public static SpecialKeyCancelOrderMobileCashFragment newInstance(String processId) {
		return newInstance(SpecialKeyCancelOrderMobileCashFragment.class, processId);
	}

	@Override
	protected void onCompleteConfirmationOperation() {
		closeKeyboard();
		closeOperation();
	}

	@Override
	protected void onNotificationPosted(String notification, Object data) {
		hideProgressIndicator();

		boolean  operationProcessed = false;
		Session session = getSession();

		if (session != null) {
			final BaseOperation operation = session.getCurrentConfirmationOperation();
			final BaseOperation response = getResponse(data, operation);
			// A mismatched response is ignored and handled as a failure below.
			if (response == operation) {
				resetCurrentOperation(response);
				operationProcessed = processResponse(response, new Runnable() {
					public void run() {
						CancelOrderMobileCashProcess process = getProcess();
						if (process != null) {
							process.setOperationResult(response.getResult());
						}

						onCompleteConfirmationOperation();
					}
				}, false);
			}

			// Reached both for a mismatched response and when processResponse reports failure.
			if (!operationProcessed) {
				isInvokingOperation.set(false);
				closeKeyboard();
				goToFormFragment();
			}
		}
	}

}

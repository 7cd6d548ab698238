/*
 * Confirms a card activation with the special key. Pressing the accept button checks the trimmed
 * key, stores it on the ActivateCardProcess, starts the confirmation request and saves that
 * request's parser as the session's current confirmation operation. When a notification arrives,
 * its parsed response is compared by identity with that saved operation. On a match that processes
 * successfully, the result is copied into the process and the activation summary opens. Otherwise
 * the invoking flag is cleared and the form fragment is shown again.
 */
package com.rensatec.buzz.modules.security;

import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.modules.cards.ActivateCardSummaryFragment;
import com.rensatec.buzz.modules.cards.processes.ActivateCardProcess;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

public class SpecialKeyActivateCardFragment extends BaseSpecialKeyFragment<ActivateCardProcess> {

	/**
	 * Special fragment's constructor with process id as extra
	 * @param processId process's id
	 * @return fragment
	 */
	public static SpecialKeyActivateCardFragment newInstance(String processId) {
		// Delegates to the inherited generic factory and passes this class so the matching subtype
		// is built for the given process id.
		return newInstance(SpecialKeyActivateCardFragment.class, processId);
	}

	/**
	 * Runs from the success callback in onNotificationPosted. Without a process nothing happens;
	 * otherwise the keyboard is closed and the summary for the same process id is pushed.
	 */
	@Override
	protected void onCompleteConfirmationOperation() {
		BaseLoggedProcess process = getProcess();
		if (process != null) {
			closeKeyboard();
			ActivateCardSummaryFragment fragment = ActivateCardSummaryFragment.newInstance(process.getId());
			navigateToFragment(fragment);
		}
	}
	
	/**
	 * Acts only for the accept button, and only while both a process and a session exist. The
	 * field is cleared and refocused right after the call, whether or not the key passed
	 * validation.
	 */
	@Override
	public void onClick(View view) {
		ActivateCardProcess process = getProcess();
		Session session = getSession();
		
		if (process != null && view == specialKeyAcceptButton && session != null) {			
			invokeCurrentOperation();
			specialKeyEditText.setText("");
			specialKeyEditText.requestFocus();
		}
	}
	
	/**
	 * Handles the reply to the confirmation request. The progress indicator is hidden first on
	 * every path, even when the session is gone.
	 */
	@Override
	protected void onNotificationPosted(String notification, Object data) {
		hideProgressIndicator();
		
		boolean  operationProcessed = false;
		Session session = getSession();

		if (session != null) {
			final BaseOperation operation = session.getCurrentConfirmationOperation();
			final BaseOperation response =  getResponse(data, operation);
			// A parsed response that is not the operation saved by doInvokeCurrentOperation leaves
			// operationProcessed false, which sends the user back to the form below.
			if (response == operation) {
				resetCurrentOperation(response);
				// The boolean from processResponse decides the outcome. The runnable is the
				// success path: it copies the server result into the process before
				// onCompleteConfirmationOperation navigates.
				operationProcessed = processResponse(response, new Runnable() {
					public void run() {
						BaseTransferOperationProcess process = (BaseTransferOperationProcess) getProcess();
						if (process != null) {
							process.setOperationResult(response.getResult());
						}

						onCompleteConfirmationOperation();
					}
				}, false);
			}

			if (!operationProcessed) {
				isInvokingOperation.set(false);
				goToFormFragment();
			}
		}
	}
	
	@Override
	protected void invokeCurrentOperation() {
		if (!isInvokingOperation.get()) {
			String strSpecialKey = specialKeyEditText != null? specialKeyEditText.getText().toString() : null;
			strSpecialKey = strSpecialKey != null? strSpecialKey.trim() : null;
				
			// TextUtils.isEmpty also covers a null field. Example: "  1234  " trims to "1234",
			// whose length of 4 is below 8, so the minimum-length error is shown and no request is
			// sent.
			if (TextUtils.isEmpty(strSpecialKey)) {
				showErrorMessage(null, getString(R.string.error_empty_special_key));
			} else if (strSpecialKey.length() < 8) {
				showErrorMessage(null, getString(R.string.error_special_key_min_length), getSession().getConfiguredMinimumMilliseconds());
			} else {
				doInvokeCurrentOperation(strSpecialKey);
			}
				
		}
	}
	
	/**
	 * The key is set on the process before invokeConfirmationOperation is called. The returned
	 * operation info is turned into a parser and cast to BaseOperation. It becomes the session's
	 * current confirmation operation, which onNotificationPosted later compares against.
	 */
	@Override
	protected void doInvokeCurrentOperation(String strSpecialKey) {
		ActivateCardProcess process = getProcess();
		Session session = getSession();
		if (process != null && session != null) {
			showProgressIndicator();
			process.setSpecialKey(strSpecialKey);
			   
			XmlHttpClient.OperationInformation operationInfo = process.invokeConfirmationOperation();
			
			DocumentParser parser = DocumentParserResponse.getDocumentParser(operationInfo);
			session.setCurrentConfirmationOperation((BaseOperation) parser);
		}
	}	
}

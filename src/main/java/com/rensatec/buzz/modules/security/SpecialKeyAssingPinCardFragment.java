/*
 * Confirms a card PIN assignment with the special key. The accept button checks the trimmed key,
 * stores it on the AssignPinCardProcess and saves the confirmation request's parser as the
 * session's current confirmation operation. The reply notification is then processed; on success a
 * tracing step is sent, the result is stored on the process and the summary opens. The reply is
 * not compared with the stored operation. The failure path runs even when no session exists.
 */
package com.rensatec.buzz.modules.security;

import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.modules.cards.AssingPinCardSummaryFragment;
import com.rensatec.buzz.modules.cards.processes.AssignPinCardProcess;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

public class SpecialKeyAssingPinCardFragment extends BaseSpecialKeyFragment<AssignPinCardProcess> {

	/**
	 * Special fragment's constructor with process id as extra
	 * @param processId process's id
	 * @return fragment
	 */
	public static SpecialKeyAssingPinCardFragment newInstance(String processId) {
		return newInstance(SpecialKeyAssingPinCardFragment.class, processId);
	}

	/**
	 * Without a process nothing happens; otherwise the keyboard closes and the summary for the
	 * same process id is pushed.
	 */
	@Override
	protected void onCompleteConfirmationOperation() {
		BaseLoggedProcess process = getProcess();
		if (process != null) {
			closeKeyboard();
			AssingPinCardSummaryFragment fragment = AssingPinCardSummaryFragment.newInstance(process.getId());
			navigateToFragment(fragment);
		}
	}

	
	/**
	 * Only the accept button triggers invocation, and only with a live process and session. The
	 * field is emptied and refocused afterwards, whatever the validation result.
	 */
	@Override
	public void onClick(View view) {
		AssignPinCardProcess process = getProcess();
		Session session = getSession();
		
		if (process != null && view == specialKeyAcceptButton && session != null) {			
			invokeCurrentOperation();
			specialKeyEditText.setText("");
			specialKeyEditText.requestFocus();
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
			// Whatever getResponse returns is reset and processed directly, with no identity check
			// against the stored operation.
			resetCurrentOperation(response);
			operationProcessed = processResponse(response, new Runnable() {
				public void run() {
					BaseTransferOperationProcess process = (BaseTransferOperationProcess) getProcess();
					if (process != null) {
						ToolsTracing.sendOperationStepAction(2,
						"paso2"+":"+"clave especial","operaciones;operaciones:tarjetas+asignar clave");
						process.setOperationResult(response.getResult());
					}
					onCompleteConfirmationOperation();
				}
			}, false);
		}
		
		
		// This check sits outside the session block. A missing session therefore also clears the
		// invoking flag and returns to the form.
		if (!operationProcessed) {
			isInvokingOperation.set(false);
			goToFormFragment();
		}
	}
	
	@Override
	protected void invokeCurrentOperation() {
		// Skipped while a request is already in flight. A missing field yields null, which the
		// empty check below catches.
		if (!isInvokingOperation.get()) {
			String strSpecialKey = specialKeyEditText != null? specialKeyEditText.getText().toString() : null;
			strSpecialKey = strSpecialKey != null? strSpecialKey.trim() : null;
				
			// Example: a 7-character key such as "abcdefg" passes the empty check but fails the
			// length-below-8 test. The minimum-length error is shown with the session's configured
			// minimum milliseconds as the extra argument. An 8-character key reaches
			// doInvokeCurrentOperation.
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
	 * Shows progress and sets the key on the process before the confirmation is invoked. The cast
	 * parser is stored as the confirmation operation that onNotificationPosted passes to
	 * getResponse.
	 */
	@Override
	protected void doInvokeCurrentOperation(String strSpecialKey) {
		AssignPinCardProcess process = getProcess();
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

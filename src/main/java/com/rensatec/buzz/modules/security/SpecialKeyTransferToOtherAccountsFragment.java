/*
 * Drives the special-key step of a transfer to an account at another bank by reacting to server
 * operation results posted as notifications. A frequent-account check picks the route. A frequent
 * account goes straight to the transfer creation request. A non-frequent one either fetches cards
 * for CVV validation, when the amount reaches the session threshold, or requests a token key and
 * then moves to the digital-key screen. A successful transfer creation stores its code and result
 * on the shared process and opens the summary.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.utils.CodeTransfer;
import com.rensatec.buzz.modules.transfers.TransferToOtherAccountsCardValidationFormFragment;
import com.rensatec.buzz.modules.transfers.TransferToOtherAccountsSummaryFragment;
import com.rensatec.buzz.modules.transfers.operations.BaseCreateAccountExternalTransferXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountExternalTransferXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveCardsCvvXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveTokenKeyDifTransferXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveVerifyTransferFrequentXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.TransferToOtherAccountsProcess;
import com.rensatec.buzz.modules.transfers.utils.TransfersUtils;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

public class SpecialKeyTransferToOtherAccountsFragment extends BaseSpecialKeyFragment<TransferToOtherAccountsProcess> {

	/**
	 * Creates the fragment through the base factory, which receives this class and the id of the
	 * process the screen works on.
	 */
	public static SpecialKeyTransferToOtherAccountsFragment newInstance(String processId) {
		return newInstance(SpecialKeyTransferToOtherAccountsFragment.class, processId);
	}

	/**
	 * Closes the keyboard and opens the transfer summary for the same process; with no process it
	 * stays on this screen.
	 */
	@Override
	protected void onCompleteConfirmationOperation() {
		closeKeyboard();

		TransferToOtherAccountsProcess process = getProcess();
		if (process != null) {
			navigateToFragment(TransferToOtherAccountsSummaryFragment.newInstance(process.getId()));
		}
	}

	/**
	 * Hides the progress indicator, then dispatches on the notification id; each branch checks the
	 * parsed document's type before casting, so a payload of another type is ignored, and nothing
	 * happens without a session.
	 */
	@Override
	protected void onNotificationPosted(String notificationId, Object data) {
		hideProgressIndicator();

		Session session = getSession();
		if (session != null) {
			// Only the transfer creation branch sets this flag, recording whether processResponse
			// accepted that response.
			boolean operacionSession = false;

			if (RetrieveTokenKeyDifTransferXmlOperation.OPERATION_ID.equals(notificationId)) {

				DocumentParser document = DocumentParserResponse.getDocumentParser(data);
				if (document instanceof RetrieveTokenKeyDifTransferXmlOperation) {

					final RetrieveTokenKeyDifTransferXmlOperation response = (RetrieveTokenKeyDifTransferXmlOperation) document;
					// An error code of "0" counts as success; a null or any other code takes the
					// failure branch.
					if (response.getErrorCode() != null && response.getErrorCode().equals("0")) {
						// The success steps are handed to processResponse as a Runnable rather
						// than run here.
						processResponse(response, new Runnable() {
							@Override
							public void run() {
								Session currentSession = getSession();
								TransferToOtherAccountsProcess paymentOtherCardProcess = getProcess();

								// Builds the transfer operation with flags true and false and
								// registers it as the session's current operation before opening
								// the digital-key screen for this process.
								BaseCreateAccountExternalTransferXmlOperation operation = TransfersUtils.getAccountExtTransferOperation(getToolBox(), paymentOtherCardProcess,
								                                                                                                         true, false);
								currentSession.setCurrentOperation(operation);

								ToolsTracing.sendOperationStepAction(3, "paso3:clave especial", "operaciones;operaciones:transferencia+a otros bancos");

								navigateToFragment(DigitalKeyTransferToOtherAccountsFragment.newInstance(paymentOtherCardProcess.getId()));
							}
						});
					} else {
						// On failure the result message is shown and the user is sent back to the
						// form.
						processResultMessage(response.getResult());
						closeKeyboard();
						goToFormFragment();
					}
				}

			} else if (RetrieveVerifyTransferFrequentXmlOperation.OPERATION_ID.equals(notificationId)) {

				DocumentParser document = DocumentParserResponse.getDocumentParser(data);
				if (document instanceof RetrieveVerifyTransferFrequentXmlOperation) {

					final RetrieveVerifyTransferFrequentXmlOperation response = (RetrieveVerifyTransferFrequentXmlOperation) document;
					processResponse(response, new Runnable() {
						@Override
						public void run() {
							Session currentSession = getSession();
							final TransferToOtherAccountsProcess process = getProcess();
							showProgressIndicator();
							// Only the exact value "N" marks a non-frequent account; any other
							// value takes the frequent-account route.
							if (response.getIsFrecuent().equals("N")) { //NO ES CUENTA FRECUENTE
								process.setFrequents(false);
								Double currentAmount = process.getAmount();
								// The session threshold is formatted with a dot decimal separator
								// so Double.parseDouble can read it; if it formats to 500.00, an
								// amount of 500.0 requests cards for CVV validation, while 499.99
								// requests a token key instead.
								String parseableAmount = Tools.formatAmountWithDotDecimalSeparator(currentSession.getAmountToOtherAccountsRequestCVV());
								Double minAmountRequestCVV = Double.parseDouble(parseableAmount);
								if (currentAmount >= minAmountRequestCVV) {
									RetrieveCardsCvvXmlOperation retrieveCardsCvvXmlOperation = new RetrieveCardsCvvXmlOperation(getToolBox());
									invokeOperation(retrieveCardsCvvXmlOperation);
								} else {
									// Requests the token key with the process's special key; its
									// response is handled by the first branch of this method.
									RetrieveTokenKeyDifTransferXmlOperation retrieveTokenKeyDifTransferXmlOperation = new RetrieveTokenKeyDifTransferXmlOperation(getToolBox(), "1",
									                                                                                                                               process.getSpecialKey());
									invokeOperation(retrieveTokenKeyDifTransferXmlOperation);
								}
							} else { //ES CUENTA FRECUENTE
								// A frequent account skips the CVV and token steps: the operation
								// is built with both flags false and registered as the
								// confirmation operation, so the creation branch below can match
								// its response by identity.
								BaseCreateAccountExternalTransferXmlOperation otherAccountXmlOperationXmlOperation = TransfersUtils.getAccountExtTransferOperation(getToolBox(), process,
								                                                                                                         false, false);
								currentSession.setCurrentConfirmationOperation(otherAccountXmlOperationXmlOperation);
								invokeOperation(otherAccountXmlOperationXmlOperation);
							}
						}
					}, true, false);
				}

			} else if (RetrieveCardsCvvXmlOperation.OPERATION_ID.equals(notificationId)) {

				DocumentParser document = DocumentParserResponse.getDocumentParser(data);
				if (document instanceof RetrieveCardsCvvXmlOperation) {
					RetrieveCardsCvvXmlOperation response = (RetrieveCardsCvvXmlOperation) document;
					if (response.getErrorCode() != null && response.getErrorCode().equals("0")) {
						TransferToOtherAccountsProcess process = getProcess();
						// A count of zero or less in both the debit and the credit list means no
						// usable card, so an error result with the no-active-cards message is
						// shown and the screen stays put.
						if (response.getDebitCardList().getCount() <= 0 && response.getcreditCardList().getCount() <= 0) {
							Result result = new Result(Result.resultCodeForString("error"), null, null, getString(R.string.error_no_cards_active), 6,
							                           getSession().getConfiguredMinimumMilliseconds());
							processResultMessage(result);
						} else {
							// Both lists are stored on the process so they go with it to the card
							// validation form.
							process.setDebitCardList(response.getDebitCardList());
							process.setCreditCardList(response.getcreditCardList());
							closeKeyboard();
							navigateToFragment(TransferToOtherAccountsCardValidationFormFragment.newInstance(process.getId()));
						}
					} else {
						// Unlike the token branch, a failure here only shows the message and keeps
						// the user on this screen.
						processResultMessage(response.getResult());
					}
				}
			} else if (CreateAccountExternalTransferXmlOperation.OPERATION_ID.equals(notificationId)) {
				DocumentParser document = DocumentParserResponse.getDocumentParser(data);
				if (document instanceof CreateAccountExternalTransferXmlOperation) {
					CreateAccountExternalTransferXmlOperation response = (CreateAccountExternalTransferXmlOperation) document;
					if (response.getErrorCode() != null && response.getErrorCode().equals("0")) {
						hideProgressIndicator();
						TransferToOtherAccountsProcess process = getProcess();
						// The transfer code is copied only when the response carries one and a
						// process exists.
						CodeTransfer codeT = response.getCodeTransferOtherAccount();
						if (codeT != null && process != null) {
							process.setCodeTransfer(codeT.getCodigoTransferencia());
						}

						// The response is compared by identity with the operation registered as
						// confirmation; if they differ, nothing is processed and the flag stays
						// false.
						BaseOperation confirmationOperation = session.getCurrentConfirmationOperation();
						BaseOperation operation = getResponse(data, confirmationOperation);
						if (operation == confirmationOperation) {
							resetCurrentOperation(operation);
							final BaseOperation responseOther = operation;
							operacionSession = processResponse(operation, new Runnable() {

								@Override
								public void run() {
									TransferToOtherAccountsProcess process = getProcess();
									if (process != null) {
										// On success the step-four trace is sent and the operation
										// result stored before moving to the summary.
										ToolsTracing.sendOperationStepAction(4, "paso4:clave digital", "operaciones;operaciones:transferencia+a otros bancos");
										process.setOperationResult(responseOther.getResult());
									}
									onCompleteConfirmationOperation();
								}
							}, false);
						}

						// A rejected or unmatched response resets isInvokingOperation, closes the
						// keyboard and returns to the form.
						if (!operacionSession) {
							isInvokingOperation.set(false);
							closeKeyboard();
							goToFormFragment();
						}

					} else {
						// On a failing error code the flag is reset and the form shown before the
						// result message is displayed.
						isInvokingOperation.set(false);
						closeKeyboard();
						goToFormFragment();

						processResultMessage(response.getResult());
					}
				}
			}
		}
	}
}

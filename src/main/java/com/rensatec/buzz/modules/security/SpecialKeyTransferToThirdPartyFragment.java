/*
 * Drives the special-key step of a same-currency transfer to another customer's account by
 * reacting to server replies posted to this fragment. onNotificationPosted picks a branch by
 * notification id. The frequent-destination check leads to one of three requests: card CVV
 * validation when the amount reaches the session threshold, a token-key request, or creating the
 * transfer directly with the special key. A token reply builds a keyless transfer and opens the
 * digital-key screen, a cards reply opens the card-validation form, and a successful create reply
 * stores the result and opens the summary. The process from getProcess and the session's current
 * and confirmation operations carry state between these steps.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.transfers.TransferThirdPartyAccountsCardValidationFormFragment;
import com.rensatec.buzz.modules.transfers.TransferThirdPartyAccountsSummaryFragment;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountThirdPartyTransferXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveCardsCvvXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveTokenKeyDifTransferXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveVerifyTransferFrequentXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.TransferThirdPartyAccountsProcess;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

public class SpecialKeyTransferToThirdPartyFragment extends
		BaseSpecialKeyFragment<TransferThirdPartyAccountsProcess> {
	/**
	 * creates a new instance of SpecialKeyTransferToThirdPartyFragment.
	 * 
	 * @param processId
	 *            identifier of the corresponding process.
	 * 
	 * @return the new SpecialKeyTransferToThirdPartyFragment.
	 */
	public static SpecialKeyTransferToThirdPartyFragment newInstance(
			String processId) {
		// Delegates to the generic base factory so the process id is attached to the new fragment.
		return BaseSpecialKeyFragment
				.newInstance(SpecialKeyTransferToThirdPartyFragment.class, processId);
	}

	/**
	 * Reached from the create-reply success runnable; if the process is gone only the keyboard is
	 * closed.
	 */
	@Override
	protected void onCompleteConfirmationOperation() {
		closeKeyboard();
		final TransferThirdPartyAccountsProcess process = getProcess();
		if (process != null) {
			navigateToFragment(TransferThirdPartyAccountsSummaryFragment
					.newInstance(process.getId()));
		}
	}

	/**
	 * The progress indicator is hidden for every notification. Each branch checks the parsed
	 * document's type before casting, so a payload of another type leaves the screen unchanged.
	 */
	@Override
	protected void onNotificationPosted(String notificationId, Object result) {
		hideProgressIndicator();

		final Session session = getSession();
		if (session == null) {
			return;
		}

		// Set only by the create-transfer branch; while it stays false that branch releases the
		// invocation flag and returns to the form.
		boolean sessionEnded = false;

		if (RetrieveTokenKeyDifTransferXmlOperation.OPERATION_ID
				.equals(notificationId)) {
			DocumentParser xmlResult = DocumentParserResponse
					.getDocumentParser(result);

			if (xmlResult instanceof RetrieveTokenKeyDifTransferXmlOperation) {
				final RetrieveTokenKeyDifTransferXmlOperation response = (RetrieveTokenKeyDifTransferXmlOperation) xmlResult;

				processResponse(response, new Runnable() {
					public void run() {

						ToolsTracing
								.sendOperationStepAction(
										3,
										"paso3:clave especial",
										"operaciones;operaciones:transferencia+a cuentas de otros clientes bbva");

						final Session session = getSession();
						final TransferThirdPartyAccountsProcess process = getProcess();

						// With token true the transfer is built without the special key and stored
						// as the current operation for the digital-key fragment opened next.
						final CreateAccountThirdPartyTransferXmlOperation operation = getThirdTransferOperation(
								process, true);
						session.setCurrentOperation(operation);

						navigateToFragment(DigitalKeyTransferToThirdPartyFragment
								.newInstance(process.getId()));
					};
				});
			}
		} else if (RetrieveVerifyTransferFrequentXmlOperation.OPERATION_ID
				.equals(notificationId)) {
			DocumentParser xmlResult = DocumentParserResponse
					.getDocumentParser(result);

			if (xmlResult instanceof RetrieveVerifyTransferFrequentXmlOperation) {
				final RetrieveVerifyTransferFrequentXmlOperation response = (RetrieveVerifyTransferFrequentXmlOperation) xmlResult;
				processResponse(response, new Runnable() {
					public void run() {
						final Session session = getSession();
						final TransferThirdPartyAccountsProcess process = getProcess();
						showProgressIndicator();

						// Any value other than exactly "N" marks the destination as frequent.
						process.setFrequent((response.getIsFrecuent()
								.equals("N")) ? false : true);

						if (response.getIsFrecuent().equals("N")) {
							final Double currentAmount = process.getAmount();
							// The threshold string is normalized to a dot decimal separator before
							// parsing; the test is inclusive, so 1000.0 against a threshold of
							// 1000.0 goes to card validation.
							Double minAmountRequestCVV = Double
									.parseDouble(Tools
											.formatAmountWithDotDecimalSeparator(session
													.getAmountToThirdPartRequestCVV()));
							if (currentAmount >= minAmountRequestCVV) {
								RetrieveCardsCvvXmlOperation retrieveCardsCvvXmlOperation = new RetrieveCardsCvvXmlOperation(
										getToolBox());

								invokeOperation(retrieveCardsCvvXmlOperation);

								// Records on the process that the card check was requested; its
								// reply is handled in the RetrieveCardsCvvXmlOperation branch.
								process.sethaveRequestCVV(true);
							} else {
								
								// Below the threshold, the token-key request always carries the
								// fixed literal "0" together with the special key.
								RetrieveTokenKeyDifTransferXmlOperation operation = new RetrieveTokenKeyDifTransferXmlOperation(
										getToolBox(), "0", process.getSpecialKey());
								invokeOperation(operation);
							}
						} else {

							// A frequent destination skips the digital key: the transfer is
							// created with the special key and registered as the confirmation
							// operation that the create-reply branch matches by identity.
							final CreateAccountThirdPartyTransferXmlOperation operation = getThirdTransferOperation(
									process, false);
							session.setCurrentConfirmationOperation(operation);
							invokeOperation(operation);

						}
					}
				}, true, false);
			}
		}

		else if (RetrieveCardsCvvXmlOperation.OPERATION_ID
				.equals(notificationId)) {
			DocumentParser xmlResult = DocumentParserResponse
					.getDocumentParser(result);

			if (xmlResult instanceof RetrieveCardsCvvXmlOperation) {
				final RetrieveCardsCvvXmlOperation response = (RetrieveCardsCvvXmlOperation) xmlResult;

				// Error code "0" is success; a null or other code shows the server's result
				// message.
				if (response.getErrorCode() != null
						&& response.getErrorCode().equals("0")) {
					TransferThirdPartyAccountsProcess process = getProcess();
					// At least one debit or credit card must exist; both lists go into the process
					// for the card-validation form.
					if ((response.getDebitCardList().getCount() > 0)
							|| (response.getcreditCardList().getCount() > 0)) {

						process.setDebitCardList(response.getDebitCardList());
						process.setCreditCardList(response
								.getcreditCardList());

						closeKeyboard();

						navigateToFragment(TransferThirdPartyAccountsCardValidationFormFragment
								.newInstance(process.getId()));
					} else {
						// With no cards, a local error result with the no-cards text is built and
						// shown like a server message.
						Result res = new Result(
								Result.resultCodeForString("error"), null,
								null,
								getString(R.string.error_no_cards_active),
								Integer.valueOf(6),
								getSession()
										.getConfiguredMinimumMilliseconds());
						processResultMessage(res);
					}
				} else
					processResultMessage(response.getResult());
			}
		}

		else if (CreateAccountThirdPartyTransferXmlOperation.OPERATION_ID
				.equals(notificationId)) {
			DocumentParser xmlResult = DocumentParserResponse
					.getDocumentParser(result);

			if (xmlResult instanceof CreateAccountThirdPartyTransferXmlOperation) {
				final CreateAccountThirdPartyTransferXmlOperation response = (CreateAccountThirdPartyTransferXmlOperation) xmlResult;

				// The literal-first comparison treats a null error code as failure instead of
				// throwing.
				if ("0".equals(response.getErrorCode())) {
					hideProgressIndicator();

					final TransferThirdPartyAccountsProcess process = getProcess();
					BaseOperation operation = session
							.getCurrentConfirmationOperation();
					// The reply is processed only when getResponse yields the same object as the
					// stored confirmation operation; otherwise sessionEnded stays false and the
					// form is reopened.
					final BaseOperation operationResponse = getResponse(result,
							operation);
					if (operationResponse == operation) {
						// Clearing the stored operation first means a repeated notification no
						// longer matches.
						resetCurrentOperation(operationResponse);

						sessionEnded = processResponse(operationResponse,
								new Runnable() {

									@Override
									public void run() {
										final TransferThirdPartyAccountsProcess process = getProcess();
										if (process != null) {
											ToolsTracing
													.sendOperationStepAction(
															4,
															"paso4:clave digital",
															"operaciones;operaciones:transferencia+a cuentas de otros clientes bbva");

											// The result is kept on the process for the summary
											// screen.
											final Result res = operationResponse
													.getResult();
											process.setOperationResult(res);
										}

										onCompleteConfirmationOperation();
									}

								}, false);
					}

					if (!sessionEnded) {
						isInvokingOperation.set(false);
						closeKeyboard();
						goToFormFragment();
					}
				} else {
					// On failure the flag is released and the form reopened before the message
					// appears, so the user can retry.
					isInvokingOperation.set(false);
					closeKeyboard();
					goToFormFragment();
					processResultMessage(response.getResult());
				}
			}

		}
	}

	/**
	 * Builds the create-transfer request from the process fields: token true omits the special
	 * key, false includes it.
	 */
	private CreateAccountThirdPartyTransferXmlOperation getThirdTransferOperation(
			TransferThirdPartyAccountsProcess process, boolean token) {

		final ToolBox toolBox = getToolBox();
		final String sourceAccountIdentifier = process.getSourceAccountId();
		final String accountIdentifier = process.getDestinationAccountIban();
		final String nameBeneficiary = process.getSelectedBeneficiary();
		final Double amount = process.getAmount();
		final String specialKey = process.getSpecialKey();
		final String email = process.getDestinationAccountEmail();

		CreateAccountThirdPartyTransferXmlOperation operation;
		if (token) {
			operation = new CreateAccountThirdPartyTransferXmlOperation(
					toolBox, sourceAccountIdentifier, accountIdentifier,
					nameBeneficiary, email, amount);

		} else {
			operation = new CreateAccountThirdPartyTransferXmlOperation(
					toolBox, sourceAccountIdentifier, accountIdentifier,
					nameBeneficiary, email, amount, specialKey);

		}
		return operation;

	}
}

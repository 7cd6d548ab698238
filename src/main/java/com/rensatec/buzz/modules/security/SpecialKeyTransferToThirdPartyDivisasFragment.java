/*
 * Drives the special-key step of a foreign-currency transfer to another customer's account by
 * reacting to server replies posted to this fragment. onNotificationPosted picks a branch by
 * notification id. The frequent-destination check leads to one of three requests: card CVV
 * validation, a token-key request, or creating the transfer with the special key. A token reply
 * builds a keyless transfer and opens the digital-key screen, a cards reply opens the
 * card-validation form, and a successful create reply stores the result and opens the summary. All
 * branches share the process from getProcess and the session's current and confirmation
 * operations.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.transfers.TransferThirdPartyAccountsCardValidationDivisaFormFragment;
import com.rensatec.buzz.modules.transfers.TransferThirdPartyAccountsDivisasSummaryFragment;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountThirdPartyTransferDivisasXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveCardsCvvXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveTokenKeyDifTransferXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveVerifyTransferFrequentXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferThirdPartyAccountsDivisasProcess;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.List;

public class SpecialKeyTransferToThirdPartyDivisasFragment extends
		BaseSpecialKeyFragment<TransferThirdPartyAccountsDivisasProcess> {
	/**
	 * Overwritten on each getThirdTransferOperation call with the source account's subfamily type
	 * code, or null when the session, its bank account list or the matching account is missing; it
	 * is passed as the last argument to both transfer constructors.
	 */
	public String currencyD;

	public SpecialKeyTransferToThirdPartyDivisasFragment() {
		super();
	}

	/**
	 * creates a new instance of SpecialKeyTransferToThirdPartyDivisasFragment.
	 * 
	 * @param processId
	 *            identifier of the corresponding process.
	 * 
	 * @return the new SpecialKeyTransferToThirdPartyDivisasFragment.
	 */
	public static SpecialKeyTransferToThirdPartyDivisasFragment newInstance(
			String processId) {
		// Delegates to the generic base factory, which gets this class and the process id that
		// later getProcess calls resolve.
		return BaseSpecialKeyFragment
				.newInstance(SpecialKeyTransferToThirdPartyDivisasFragment.class, processId);
	}

	/**
	 * Called from the create-reply success runnable; it does nothing beyond closing the keyboard
	 * if the process can no longer be found.
	 */
	@Override
	protected void onCompleteConfirmationOperation() {
		closeKeyboard();
		final TransferThirdPartyAccountsDivisasProcess process = getProcess();
		if (process != null) {
			navigateToFragment(TransferThirdPartyAccountsDivisasSummaryFragment
					.newInstance(process.getId()));
		}
	}

	/**
	 * The progress indicator is hidden for every notification before dispatch. In each branch the
	 * parsed document's type is checked before the cast, so a payload of another type leaves the
	 * screen unchanged.
	 */
	@Override
	protected void onNotificationPosted(String notificationId, Object result) {
		hideProgressIndicator();

		final Session session = getSession();
		if (session == null) {
			return;
		}

		// Only the create-transfer branch sets this, from processResponse; while it stays false
		// that branch unlocks invocation and returns to the form.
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
						final TransferThirdPartyAccountsDivisasProcess process = getProcess();

						// With token true the operation is built without the special key and
						// stored as the current operation, not the confirmation one, so the
						// digital-key fragment opened next can pick it up.
						final CreateAccountThirdPartyTransferDivisasXmlOperation operation = getThirdTransferOperation(
								process, true);
						session.setCurrentOperation(operation);

						navigateToFragment(DigitalKeyTransferToThirdPartyDivisasFragment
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
						final TransferThirdPartyAccountsDivisasProcess process = getProcess();
						showProgressIndicator();

						// Any value other than exactly "N" marks the destination as frequent,
						// including an empty string.
						process.setFrequent((response.getIsFrecuent()
								.equals("N")) ? false : true);

						if (response.getIsFrecuent().equals("N")) {
							final Double currentAmount = process.getAmount();
							// The session's threshold string is first normalized to a dot decimal
							// separator so Double.parseDouble can read it. The comparison is
							// inclusive: an amount of 500.0 against a threshold of 500.0 takes the
							// CVV path.
							Double minAmountRequestCVV = Double
									.parseDouble(Tools
											.formatAmountWithDotDecimalSeparator(session
													.getAmountToThirdPartRequestCVV()));
							if (currentAmount >= minAmountRequestCVV) {
								RetrieveCardsCvvXmlOperation retrieveCardsCvvXmlOperation = new RetrieveCardsCvvXmlOperation(
										getToolBox());

								invokeOperation(retrieveCardsCvvXmlOperation);

								// The CVV reply is handled later in the
								// RetrieveCardsCvvXmlOperation branch; this flag records on the
								// process that the card check was requested.
								process.sethaveRequestCVV(true);
							} else {

								// The currency is read from a static on
								// BaseTransferOperationProcess, not from this process, and
								// compared case-insensitively; it only selects which literal code
								// goes into the token request.
								if (BaseTransferOperationProcess.getCurrency()
										.equalsIgnoreCase("CCE-USD")) {
									RetrieveTokenKeyDifTransferXmlOperation operation = new RetrieveTokenKeyDifTransferXmlOperation(
											getToolBox(),
											"17",
											process.getSpecialKey());
									invokeOperation(operation);
								} else {
									RetrieveTokenKeyDifTransferXmlOperation operation = new RetrieveTokenKeyDifTransferXmlOperation(
											getToolBox(),
											"18",
											process.getSpecialKey());
									invokeOperation(operation);
								}

							}
						} else {

							// A frequent destination skips the digital key: the transfer is
							// created with the special key and registered as the confirmation
							// operation, which the create-reply branch later matches by identity.
							final CreateAccountThirdPartyTransferDivisasXmlOperation operation = getThirdTransferOperation(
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

				// Only error code "0" counts as success; a null or any other code shows the
				// server's own result message.
				if (response.getErrorCode() != null
						&& response.getErrorCode().equals("0")) {
					TransferThirdPartyAccountsDivisasProcess process = getProcess();
					// At least one active debit or credit card is needed; both lists are copied
					// into the process so the card-validation form can offer them.
					if ((response.getDebitCardList().getCount() > 0)
							|| (response.getcreditCardList().getCount() > 0)) {

						process.setDebitCardList(response.getDebitCardList());
						process.setCreditCardList(response
								.getcreditCardList());

						closeKeyboard();

						navigateToFragment(TransferThirdPartyAccountsCardValidationDivisaFormFragment
								.newInstance(process.getId()));
					} else {
						// With no cards, a local error result carrying the no-cards text is built
						// and shown the same way as a server message.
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

		else if (CreateAccountThirdPartyTransferDivisasXmlOperation.OPERATION_ID
				.equals(notificationId)) {
			DocumentParser xmlResult = DocumentParserResponse
					.getDocumentParser(result);

			if (xmlResult instanceof CreateAccountThirdPartyTransferDivisasXmlOperation) {
				final CreateAccountThirdPartyTransferDivisasXmlOperation response = (CreateAccountThirdPartyTransferDivisasXmlOperation) xmlResult;

				if (response.getErrorCode() != null
						&& response.getErrorCode().equals("0")) {
					hideProgressIndicator();

					final TransferThirdPartyAccountsDivisasProcess process = getProcess();
					// getResponse is compared by reference with the stored confirmation operation;
					// a different object skips processing, leaves sessionEnded false, and sends
					// the user back to the form.
					BaseOperation operation = session
							.getCurrentConfirmationOperation();
					final BaseOperation operationResponse = getResponse(result,
							operation);
					if (operationResponse == operation) {
						// The stored operation is cleared before the reply is processed, so a
						// repeated notification cannot match it again.
						resetCurrentOperation(operationResponse);

						sessionEnded = processResponse(operationResponse,
								new Runnable() {

									@Override
									public void run() {
										final TransferThirdPartyAccountsDivisasProcess process = getProcess();
										if (process != null) {
											ToolsTracing
													.sendOperationStepAction(
															4,
															"paso4:clave digital",
															"operaciones;operaciones:transferencia+a otros bancos");

											// The result is kept on the process for the summary
											// screen opened by onCompleteConfirmationOperation.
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
					// On failure the invocation flag is released and the form reopened before the
					// message is shown, so the user can retry from the form.
					isInvokingOperation.set(false);
					closeKeyboard();
					goToFormFragment();
					processResultMessage(response.getResult());
				}
			}

		}
	}

	/**
	 * Builds the create-transfer request from the process fields. token true omits the special key
	 * (the digital-key path); false includes it (the frequent-destination path). The debit account
	 * is looked up in the session's bank account list to set currencyD.
	 */
	private CreateAccountThirdPartyTransferDivisasXmlOperation getThirdTransferOperation(
			TransferThirdPartyAccountsDivisasProcess process, boolean token) {

		final ToolBox toolBox = getToolBox();
		final String sourceAccountIdentifier = process.getSourceAccountId();
		final String accountIdentifier = process.getDestinationAccountIban();
		final String nameBeneficiary = process.getSelectedBeneficiary();
		final Double amount = process.getAmount();
		final String specialKey = process.getSpecialKey();
		final String email = process.getDestinationAccountEmail();
		final Session session = getSession();

		BankAccountList bankList = null;

		if (session != null)
			bankList = session.getBankAccountList();

		BankAccount debitAccount = null;
		if (bankList != null)
			debitAccount = bankList
					.getAccountFromAccountIdentifier(sourceAccountIdentifier);

		// A null session, null list or unknown source account id all leave currencyD null instead
		// of failing.
		currencyD = (debitAccount != null) ? debitAccount.getSubfamilyTypeCode() : null;

		CreateAccountThirdPartyTransferDivisasXmlOperation operation;
		if (token) {
			operation = new CreateAccountThirdPartyTransferDivisasXmlOperation(
					toolBox, sourceAccountIdentifier, accountIdentifier,
					nameBeneficiary, email, amount, currencyD);

		} else {
			operation = new CreateAccountThirdPartyTransferDivisasXmlOperation(
					toolBox, sourceAccountIdentifier, accountIdentifier,
					nameBeneficiary, email, amount, specialKey, currencyD);

		}
		return operation;

	}
}

/*
 * Drives the first step of paying a third party's card. Three collapsible units collect the source
 * account, the destination card and the amount. On accept, their values are copied into the shared
 * PaymentThirdCardProcess and validated locally, then the destination card is checked by the
 * server. Server replies come back through onNotificationPosted, keyed by operation id: a
 * successful card check opens the confirmation fragment, while contact-list replies open or
 * refresh a ContactListDialogFragment. Deleting a frequent contact reloads the list, and editing
 * one starts OperationActivity and reopens the dialog when it returns. The closeCollapse flag
 * links continueOperation to onResume, so the units collapse once after the user comes back from
 * confirmation.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleSourceUnit;
import com.rensatec.buzz.commons.ui.components.units.AccountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.AmountCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.BaseCollapsibleUnit;
import com.rensatec.buzz.commons.ui.components.units.ThirdPartieCardCollapsibleUnit;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.ContactList;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.modules.dashboard.operations.RetrieveContactCardsXmlOperation;
import com.rensatec.buzz.modules.frequents.UpdateFrequentThirdCardFormFragment;
import com.rensatec.buzz.modules.frequents.operations.DeleteTransferThirdCardsFrequentXmlOperation;
import com.rensatec.buzz.modules.frequents.processes.UpdateFrequentThirdCardProcess;
import com.rensatec.buzz.modules.transfers.operations.VerifyClientPaymentThirdPartyCardXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.PaymentThirdCardProcess;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

public class PaymentThirdCardFormFragment extends
		BaseTransferOperationFormFragment<PaymentThirdCardProcess> implements
		View.OnClickListener, ContactListDialogFragment.ContactListButtonClicked,
		ContactListDialogFragment.VerifyButtonClicked {

	/**
	 * Returned by getFragmentTag and used as the prefix of the three unit tags below.
	 */
	public static final String TAG = "com.rensatec.buzz.modules.transfers.PaymentThirdCardFormFragment";

	/**
	 * Each unit gets its own tag in onFormViewCreated, so the three units are told apart by these
	 * suffixes.
	 */
	public static final String SOURCE_UNIT_TAG = TAG + ".Source";
	public static final String DESTINATION_UNIT_TAG = TAG + ".Destination";
	public static final String AMOUNT_UNIT_TAG = TAG + ".Amount";

	/*
	 * UI Elements
	 */

	private AccountCollapsibleUnit sourceCollapsibleUnit;
	private ThirdPartieCardCollapsibleUnit destinationCollapsibleUnit;
	private AmountCollapsibleUnit amountCollapsibleUnit;
	private ContactListDialogFragment contactListDialogFragment;
	ArrayList<Double> list = new ArrayList<Double>();

	/**
	 * Set to true when a contact deletion starts and cleared in onFormRestoration.
	 */
	boolean manualFrequent = false;
	/**
	 * Set by continueOperation just before it navigates to confirmation; onResume reads it to
	 * collapse the units once on return and then clears it.
	 */
	boolean closeCollapse = false;

	public static PaymentThirdCardFormFragment newInstance(
			final String processId) {
		return newInstance(PaymentThirdCardFormFragment.class, processId);
	}

	/*
	 * Creation and initialization
	 */

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_form_payment_third_card_accounts;
	}

	@Override
	public String getTitle(final Resources resources) {
		return resources.getString(R.string.payment_third);
	}

	@Override
	public boolean hasRightOptionsItems() {
		return true;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// The units must exist before super.onCreate, which receives all three; their view ids
		// match the layout returned by onCreateViewId.
		this.sourceCollapsibleUnit = new AccountCollapsibleSourceUnit(
				R.id.sourceCollapsibleComponent, this);
		this.destinationCollapsibleUnit = new ThirdPartieCardCollapsibleUnit(
				R.id.destinationCollapsibleComponent, this, this, this);
		this.amountCollapsibleUnit = new AmountCollapsibleUnit(
				R.id.amountCollapsibleComponent, this, false);
		destinationCollapsibleUnit
				.setupTracingEvents("appStandaloneTransferContactsBook");
		super.onCreate(savedInstanceState, this.sourceCollapsibleUnit,
				this.destinationCollapsibleUnit, this.amountCollapsibleUnit);
	}

	@Override
	public void onResume() {
		super.onResume();
		Session session = getSession();

		// tracing
		ArrayList<String> tagsTracingArrayList = new ArrayList<String>();
		// Tracing path tags, sent with the session on every resume, not only the first one.
		tagsTracingArrayList.add("inicio");
		tagsTracingArrayList.add("login");
		tagsTracingArrayList.add("cuentas");
		tagsTracingArrayList.add("operaciones");
		tagsTracingArrayList.add("pago a tarjetas terceros");
		ToolsTracing.sendDate(tagsTracingArrayList, session);
		// Only after a trip to the confirmation screen; a plain resume leaves the units as the
		// user left them.
		if (closeCollapse) {
			sourceCollapsibleUnit.close();
			destinationCollapsibleUnit.close();
			amountCollapsibleUnit.close();
			closeCollapse = false;
		}
	}

	@Override
	public void onFormViewCreated() {
		final PaymentThirdCardProcess mProcess = getProcess();
		// Stays null without a process, and the source unit then receives a null account list.
		List<BankAccount> originAccounts = null;
		if (mProcess != null) {

			originAccounts = mProcess.getSourceAccounts();

			mProcess.setRetrieve(true);
		}

		if (this.sourceCollapsibleUnit != null) {
			this.sourceCollapsibleUnit.onFormViewCreated(SOURCE_UNIT_TAG,
					getString(R.string.origin), originAccounts);

		}

		if (this.amountCollapsibleUnit != null) {
			this.amountCollapsibleUnit.onFormViewCreated(AMOUNT_UNIT_TAG,
					getString(R.string.amount));
		}

		if (this.destinationCollapsibleUnit != null) {
			this.destinationCollapsibleUnit.onFormViewCreated(
					DESTINATION_UNIT_TAG, getString(R.string.destination), 70,
					19);
		}

		// Clicks on the accept button reach onClick, which starts validation.
		if (this.acceptButton != null) {
			this.acceptButton.setOnClickListener(this);
		}
	}

	@Override
	public void onFormInitialization() {

		final Session session = getSession();
		final PaymentThirdCardProcess mProcess = getProcess();

		if ((mProcess != null) && (session != null)) {

			final String sourceAccountId = mProcess.getSourceAccountId();
			String destinationIban = mProcess.getDestinationAccountIban();
			String destinationAlias = mProcess.getSelectedBeneficiary();
			// With no beneficiary chosen, the card number doubles as the alias, so the unit still
			// shows a label.
			if (destinationAlias == null) {
				destinationAlias = mProcess.getDestinationAccountIban();
			}
			final Double amount = mProcess.getAmount();

			// The saved source id is resolved against the session's account list. If that list is
			// missing, the source unit is left untouched; if the id is not found, the looked-up
			// result is still passed to setProduct.
			if (!TextUtils.isEmpty(sourceAccountId)) {

				final BankAccountList accountList = session
						.getBankAccountList();
				if (accountList != null) {
					final BankAccount originAccount = accountList
							.getAccountFromAccountIdentifier(sourceAccountId);

					if (sourceCollapsibleUnit != null) {
						this.sourceCollapsibleUnit.setProduct(originAccount);
					}
				}
			}

			if ((!TextUtils.isEmpty(destinationIban))
					&& (destinationCollapsibleUnit != null)) {
				this.destinationCollapsibleUnit
						.setAccountNumber(destinationIban);
			}

			if ((!TextUtils.isEmpty(destinationAlias))
					&& (destinationCollapsibleUnit != null)) {
				this.destinationCollapsibleUnit.setAlias(destinationAlias);

			}

			if ((amount != null) && (amountCollapsibleUnit != null)) {

				this.amountCollapsibleUnit.setAmount(amount);

			}
		}
	}

	@Override
	protected void onFormRestoration() {
		// Restoration repopulates the units from the process values, the same way first
		// initialization does.
		manualFrequent = false;
		onFormInitialization();
	}

	@Override
	public void onCollapsibleUnitUserInteraction(
			final BaseCollapsibleUnit collapsibleUnit) {
	}

	/*
	 * Navigation
	 */

	@Override
	public void onOperationSetupCompleted() {
		final PaymentThirdCardProcess mProcess = getProcess();
		if (mProcess != null) {
			// This only clears the flag that onEditButtonClicked sets to true. No navigation
			// happens here.
			if (mProcess.navigateToNextFragment()) {
				mProcess.navigateToNextFragment(false);
			}
		}
	}

	/*
	 * Process interactions
	 */

	private boolean validateFields() {

		// Returns false both when there is no process and when validation fails; in the second
		// case showError marks the offending unit.
		boolean isValid = false;

		final PaymentThirdCardProcess mProcess = getProcess();
		if (mProcess != null) {

			// The form is copied into the process first, so validate() judges what is on screen
			// now, not stale process values.
			setProcessData(mProcess);

			final PaymentThirdCardProcess.ValidationResult result;

			result = mProcess.validate();

			if (result == PaymentThirdCardProcess.ValidationResult.OK) {
				isValid = true;
			} else {
				showError(result);
			}
		}

		return isValid;
	}

	private void setProcessData(final PaymentThirdCardProcess process) {

		// Nothing is copied unless the process and all three units exist.
		if (process != null && sourceCollapsibleUnit != null
				&& destinationCollapsibleUnit != null
				&& amountCollapsibleUnit != null) {

			final BankAccount sourceAccount = sourceCollapsibleUnit.getProduct();

			final String destinationIban = destinationCollapsibleUnit
					.getIbanAccountNumber();

			final String destinationAlias = destinationCollapsibleUnit
					.getAlias();

			final String invoceDate = destinationCollapsibleUnit
					.getInvoceDate();

			final String cancelattionDate = destinationCollapsibleUnit
					.getCancelattionDate();

			final String monDebt = destinationCollapsibleUnit.getMonDebt();

			final Double amount = amountCollapsibleUnit.getAmount();

			// A null source account gives a null id, which validate() can then report as a missing
			// source.
			final String sourceAccountId = sourceAccount != null ? sourceAccount
					.getProductId() : null;
			final String originTitle = BankAccountUtils
					.getFriendlyName(sourceAccount);

			final Session session = getSession();
			final boolean isContactFromContactList;
			if (session != null) {
				final ContactList list = session.getCardsContactsList();
				// True only when the session's card contact list contains this alias and
				// card-number pair; no session or no list means false.
				isContactFromContactList = list != null
						&& list.isContactFromContactList(destinationAlias,
								destinationIban);

			} else {
				isContactFromContactList = false;
			}

			process.setSourceAccountId(sourceAccountId);
			process.setDestinationAccountIban(destinationIban);
			process.setAmount(amount);
			process.setCancelattionDate(cancelattionDate);
			process.setInvoceDate(invoceDate);
			process.setMonDebt(monDebt);
			process.setOriginTitle(originTitle);
			process.setIsContactFromContactList(isContactFromContactList);

			// The alias becomes beneficiary and title only for a listed contact with a non-empty
			// alias; otherwise the card number is used. For example, a typed card number with an
			// alias that is not in the list sets both to the card number.
			if (isContactFromContactList && !TextUtils.isEmpty(destinationAlias)) {
				process.setSelectedBeneficiary(destinationAlias);
				process.setDestinationTitle(destinationAlias);
			} else {
				process.setSelectedBeneficiary(destinationIban);
				process.setDestinationTitle(destinationIban);
			}

		}
	}

	private void showError(final PaymentThirdCardProcess.ValidationResult result) {
		// Each case shows a message and highlights the unit that holds the bad value. OK and any
		// unlisted result fall to default, which shows nothing.
		switch (result) {
		case MISSING_SOURCE_ACCOUNT:
			showErrorMessage(null, getString(R.string.msg002));

			this.sourceCollapsibleUnit.showEmptyProductError();
			break;
		case INVALID_DESTINATION_ACCOUNT:

			showErrorMessage(null,
					getString(R.string.missing_destination_card_number));
			this.destinationCollapsibleUnit.showAccountNumberError();
			break;

		case EMPTY_DESTINATION_CARD:

			showErrorMessage(null,
					getString(R.string.empty_destination_card_number));
			this.destinationCollapsibleUnit.showAccountNumberError();
			break;
		case EMPTY_AMOUNT:
			showErrorMessage(null, getString(R.string.empty_amount));
			this.amountCollapsibleUnit.showAmountError();
			break;
		case INVALID_ACCOUNT_NUMBER_LENGTH:
			showErrorMessage(null,
					getString(R.string.invalid_card_number_length));
			this.destinationCollapsibleUnit.showAccountNumberError();
			break;
		case INVALID_AMOUNT:
			showErrorMessage(null, getString(R.string.ct002));
			this.amountCollapsibleUnit.showAmountError();
			break;
		case NOT_AVAILABLE_AMOUNT:
			showErrorMessage(null, getString(R.string.amount_difference));
			this.amountCollapsibleUnit.showAmountError();
			break;
		case SMALLER_AMOUNT: {

			// The message quotes the limit that getMinimumAmount returns, or 1.00 without one.
			final Double minimumAmount = getMinimumAmount() != null ? getMinimumAmount() : Double.valueOf(1.00);

			final String errorMessage = Tools
					.getSmallerAmountErrorMessageForProducts(getSession(),
							minimumAmount);

			showErrorMessage(null, errorMessage);
			this.amountCollapsibleUnit.showAmountError();
		}
			break;
		case GREATER_AMOUNT: {

			// Unlike SMALLER_AMOUNT, there is no fallback here: a null maximum is passed as is to
			// the message builder.
			final Double maximumAmount = getMaximumAmount();
			final String errorMessage = Tools
					.getGreaterAmountErrorMessageForProducts(getSession(),
							maximumAmount);
			showErrorMessage(null, errorMessage);
			this.amountCollapsibleUnit.showAmountError();
		}
			break;
		case ACCOUNT_ERROR:

			showErrorMessage(null, getString(R.string.account_invalid));

			this.destinationCollapsibleUnit.showAccountNumberError();

			break;
		default:
			break;
		}
	}

	/*
	 * Amount functions
	 */

	@CheckForNull
	public Double getMinimumAmount() {

		// Null when there is no process or no source product selected. The limit is looked up by
		// the source product's id, so it changes with the chosen account.
		Double amount = null;

		final PaymentThirdCardProcess mProcess = getProcess();
		final Product originAccount = sourceCollapsibleUnit != null ? (Product) sourceCollapsibleUnit
				.getProduct() : null;

		if ((mProcess != null) && (originAccount != null)) {

			final String originId = originAccount.getProductId();
			amount = mProcess.getMinimumAmount(originId);
		}

		return amount;
	}

	@CheckForNull
	public Double getMaximumAmount() {
		// Same lookup as getMinimumAmount but for the upper limit; null under the same conditions.
		Double amount = null;

		final PaymentThirdCardProcess mProcess = getProcess();
		final Product originAccount = sourceCollapsibleUnit != null ? (Product) sourceCollapsibleUnit
				.getProduct() : null;

		if ((mProcess != null) && (originAccount != null)) {

			final String productId = originAccount.getProductId();
			amount = mProcess.getMaximumAmount(productId);
		}

		return amount;
	}

	/*
	 * Transfers interactions
	 */

	private void doInvokeOperationSimulation() {
		// A successful local validation only starts the server card check. Navigation waits for
		// its reply in onNotificationPosted.
		if (validateFields()) {
			onVerifyClientCard();
		}
	}

	@Override
	protected void onNotificationPosted(final String messageCode,
			final Object data) {
		super.onNotificationPosted(messageCode, data);

		// Replies are matched by operation id, and the parser must also be of the expected class
		// before it is cast.
		if (VerifyClientPaymentThirdPartyCardXmlOperation.OPERATION_ID
				.equals(messageCode)) {
			final DocumentParser parser = DocumentParserResponse
					.getDocumentParser(data);

			if (parser instanceof VerifyClientPaymentThirdPartyCardXmlOperation) {
				final VerifyClientPaymentThirdPartyCardXmlOperation operation = (VerifyClientPaymentThirdPartyCardXmlOperation) parser;
				final PaymentThirdCardProcess process = getProcess();

				if (process != null) {

					final String errorCode = operation.getErrorCode();
					// An error code of "0" means the card passed the check; any other code shows
					// the server's message and keeps the user on the form.
					if (errorCode.equals("0")) {
						continueOperation();
					} else {
						final String errorMessage = operation
								.getErrorCodeMessage();
						showErrorMessage(null, errorMessage);
					}
				}
			}
		} else if (RetrieveContactCardsXmlOperation.OPERATION_ID
				.equals(messageCode)) {
			final DocumentParser parser = DocumentParserResponse
					.getDocumentParser(data);

			if (parser instanceof RetrieveContactCardsXmlOperation) {
				final RetrieveContactCardsXmlOperation operation = (RetrieveContactCardsXmlOperation) parser;

				// When getNeedShowList is true, the reply opens the dialog fresh. Otherwise the
				// already open dialog is refreshed in place, and it must exist because it is
				// dereferenced directly.
				if (operation.getNeedShowList()) {
					final String errorCode = operation.getErrorCode();
					if (errorCode.equals("0")) {
						showContactListDialogFragment();
					} else {
						final String errorTitle = "";
						final String errorMessage = operation
								.getErrorCodeMessage();
						showErrorMessage(errorTitle, errorMessage);
					}
				} else {
					contactListDialogFragment.hideProgressIndicator();
					final String errorCode = operation.getErrorCode();
					if (errorCode.equals("0")) {
						contactListDialogFragment.reconstructAdapter();
					} else {
						final String errorTitle = "";
						final String errorMessage = operation
								.getErrorCodeMessage();
						contactListDialogFragment.showErrorMessage(errorTitle,
								errorMessage);
					}
				}
			}
		} else if (DeleteTransferThirdCardsFrequentXmlOperation.OPERATION_ID
				.equals(messageCode)) {
			// The deletion was started from the open dialog, so its progress indicator is hidden
			// before the reply is examined.
			contactListDialogFragment.hideProgressIndicator();

			final DocumentParser parser = DocumentParserResponse
					.getDocumentParser(data);
			if (parser instanceof DeleteTransferThirdCardsFrequentXmlOperation) {
				final DeleteTransferThirdCardsFrequentXmlOperation operation = (DeleteTransferThirdCardsFrequentXmlOperation) parser;
				// The finished operation is handed to resetCurrentOperation before its result is
				// read.
				resetCurrentOperation(operation);
				final String errorCode = operation.getErrorCode();
				if (errorCode.equals("0")) {
					// DELETION WAS SUCCESSFUL

					if (contactListDialogFragment != null) {
						final String dataMessage = "";
						final String errorMessage = getString(R.string.delete_frequent_sucess);
						contactListDialogFragment.showSuccessMessage(
								dataMessage, errorMessage);
					}

					// After a successful deletion the contacts are fetched again, and the dialog
					// updates through the refresh branch above.
					doInvokefrequents();
				} else {
					// THERE WAS AN ERROR
					final String errorTitle = "";
					final String errorMessage = operation.getErrorCodeMessage();
					contactListDialogFragment.showErrorMessage(errorTitle,
							errorMessage);
				}
			}

		}
	}

	private void continueOperation() {
		closeKeyboard();
		final PaymentThirdCardProcess process = getProcess();

		// The commission is cleared and its currency set before the confirmation fragment reads
		// the process. closeCollapse is raised so the units fold on return.
		if (process != null) {
			process.setComission(null);
			final String commisionCurrency = "Bs.";
			process.setComissionCurrency(commisionCurrency);
			closeCollapse = true;
			navigateToFragment(PaymentThirdCardConfirmationFragment
					.newInstance(process.getId()));
		}
	}

	@Override
	public void onClick(View v) {
		// Only the accept button is handled. It traces step one of the operation before
		// validating.
		if (v == acceptButton) {
			com.rensatec.buzz.commons.tools.ToolsTracing.sendOperationStepAction(
					1, "paso1:datos cuentas",
					"operaciones;operaciones:pagos+tarjeta a terceros");
			doInvokeOperationSimulation();
		}
	}

	@Override
	public void onClosing() {
		traceUserInteraction("appStandaloneAbortTransferData");
	}

	/*
	 * UI
	 */

	@Override
	public void onContactListButtonClicked() {
		final PaymentThirdCardProcess mProcess = getProcess();

		if (mProcess != null) {

			// When the process asks for contacts to be fetched, the dialog opens later from the
			// RetrieveContactCardsXmlOperation reply; otherwise it opens at once.
			if (mProcess.requiresCardsContactsRetrieval()) {
				showProgressIndicator();
				mProcess.invokeRetrieveCardsContactsOperation(true);
			} else {
				showContactListDialogFragment();
			}
		}
	}

	private void doInvokefrequents() {
		// Called only after a deletion reply, when the dialog field has been set by
		// showContactListDialogFragment.
		contactListDialogFragment.showProgressIndicator();
		final PaymentThirdCardProcess mProcess = getProcess();
		if (mProcess != null) {
			mProcess.invokeRetrieveCardsContactsOperation(false);
		}
	}

	@Override
	public void onVerifyCard() {
		// Only null is rejected here; any non-null card number, even an empty one, is sent on to
		// invokeVerifyCard.
		if (destinationCollapsibleUnit.getIbanAccountNumber() != null) {
			final PaymentThirdCardProcess mProcess = getProcess();
			if (mProcess != null) {
				showProgressIndicator();
				mProcess.invokeVerifyCard(destinationCollapsibleUnit
						.getIbanAccountNumber());
			}
		} else {
			showErrorMessage(null, getString(R.string.number_card_validated));
			this.destinationCollapsibleUnit.showAccountNumberError();
		}
	}

	@Override
	public void onVerifyClientCard() {
		// Same guard as onVerifyCard, but it calls invokeVerifyClientCard, whose reply is the one
		// onNotificationPosted turns into navigation.
		if (destinationCollapsibleUnit.getIbanAccountNumber() != null) {
			final PaymentThirdCardProcess mProcess = getProcess();
			if (mProcess != null) {

				showProgressIndicator();
				mProcess.invokeVerifyClientCard(destinationCollapsibleUnit
						.getIbanAccountNumber());
			}

		} else {
			showErrorMessage(null, getString(R.string.number_card_validated));
			this.destinationCollapsibleUnit.showAccountNumberError();

		}

	}

	/**
	 * A new dialog is created on each call and replaces the field. The destination unit receives
	 * contact selections and actions, and the dialog is given the process.
	 */
	private void showContactListDialogFragment() {

		final FragmentManager fragmentManager = getFragmentManager();
		final PaymentThirdCardProcess mProcess = getProcess();

		if (fragmentManager != null) {

			contactListDialogFragment = ContactListDialogFragment
					.newInstance(false, true);
			contactListDialogFragment
					.setContactSelectedListener(destinationCollapsibleUnit);
			contactListDialogFragment
					.setContactActionListener(destinationCollapsibleUnit);
			contactListDialogFragment.setProcess(mProcess);
			contactListDialogFragment.show(fragmentManager,
					ContactListDialogFragment.TAG);
		}
	}

	/**
	 * The contact's id identifies the deletion request; the reply is handled in the
	 * DeleteTransferThirdCardsFrequentXmlOperation branch of onNotificationPosted.
	 */
	public void onDeleteButtonClicked(Contact contact) {
		manualFrequent = true;
		this.showProgressIndicator();
		final DeleteTransferThirdCardsFrequentXmlOperation operation = new DeleteTransferThirdCardsFrequentXmlOperation(
				getToolBox(), contact.getId());
		invokeOperation(operation);
	}

	/**
	 * A separate update process is built from the contact and its id is packed into the bundle for
	 * the edit form. The payment process is flagged with navigateToNextFragment(true), which
	 * onOperationSetupCompleted later clears. OperationActivity receives the edit operation type
	 * as an ordinal.
	 */
	public void onEditButtonClicked(Contact contact) {
		final PaymentThirdCardProcess mProcess = getProcess();
		Bundle params = new Bundle();
		final UpdateFrequentThirdCardProcess process = UpdateFrequentThirdCardProcess
				.newInstance(getBaseActivity(), contact);
		mProcess.navigateToNextFragment(true);
		UpdateFrequentThirdCardFormFragment.loadBundleFromArguments(params,
				process.getId());
		final Intent iOp = new Intent(getBaseActivity(), OperationActivity.class);

		iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAMS_FRAGMENT", params);

		iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAM_OPERATION_TYPE",
				OperationActivity.OperationType.EDIT_FREQUENT_PAYMENT_THIRD_CARD.ordinal());

		// 1780 is the request code here and is the value onActivityResult compares against.
		startActivityForResult(iOp, 1780);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent input) {
		super.onActivityResult(requestCode, resultCode, input);
		// The dialog reopens when the returning activity's result code equals 1780; the request
		// code is not checked.
		if (resultCode == 1780)
			showContactListDialogFragment();
	}

}

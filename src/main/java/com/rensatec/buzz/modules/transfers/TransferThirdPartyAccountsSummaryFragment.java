/*
 * Shows the result screen of a completed transfer to another customer's account, on top of the
 * generic summary fragment and its TransferThirdPartyAccountsProcess. When the view is created it
 * sets the operation title, adds a destination-account row and, when the session has a logged
 * customer, fills the button group. Clicks go through onClick: email the receipt, create a
 * contact, send a notification, or open OperationActivity to turn the transfer into a frequent
 * one. The result from that activity rebuilds the buttons without the add-frequent entry, and
 * tracing calls record the screen path and the final step.
 */
package com.rensatec.buzz.modules.transfers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent;
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent.ButtonDefinition;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.CustomerInformation;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.modules.frequents.CreateFrequentThirdTransferFormFragment;
import com.rensatec.buzz.modules.frequents.processes.CreateFrequentThirdTransferProcess;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferThirdPartyAccountsProcess;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to show the summary of a Third Party Accounts
 *
 *
 */
public class TransferThirdPartyAccountsSummaryFragment extends TransferSummaryFragment<TransferThirdPartyAccountsProcess> implements View.OnClickListener {

	/**
	 * Request code checked in onActivityResult: a RESULT_OK with this code shows the progress
	 * indicator and starts the transfer sending on the process.
	 */
	public static final int REQUEST_CODE_TRANSFER_SENDING_DIALOG = 0;

	/**
	 * Button list passed to the button group; addButtons clears and refills it on every call, so
	 * repeated calls never stack duplicate buttons.
	 */
	List<ButtonDefinition> buttonDefinitions01 = new ArrayList<ButtonDefinition>();

	/**
	 * Create a new instance of {@link TransferThirdPartyAccountsSummaryFragment}.
	 *
	 * @param processId The process id associated to this fragment.
	 * @return A new instance of {@link TransferThirdPartyAccountsSummaryFragment}.
	 */
	public static TransferThirdPartyAccountsSummaryFragment newInstance( final String processId) {
		// Hands this class to the inherited generic factory, which builds the fragment bound to
		// the given process id.
		return newInstance( TransferThirdPartyAccountsSummaryFragment.class, processId);
	}

	@Override
	public void onResume() {
		super.onResume();
		final Session session = getSession();
		ArrayList<String> path = new ArrayList<String>();
		path.add("inicio");
		path.add("login");
		path.add("cuentas");
		path.add("operaciones");
		path.add("pago a tarjetas terceros");
		path.add("datos");
		path.add("confirm");
		// Sends the screen breadcrumb with the session on every resume, not only the first time
		// the screen is shown.
		ToolsTracing.sendDate( path, session);
	}

	@Override
	public void onViewCreated(final View view,	final Bundle savedInstanceState) {

		Session session = getSession();
		final TransferThirdPartyAccountsProcess process = getProcess();

		// The title goes onto the process before the super call, so it is already set when the
		// inherited view setup runs.
		process.setTitleOperation(getString(R.string.transfer_success));

		// Call the super implementation.
		super.onViewCreated(view, savedInstanceState);

		final BankAccount bankAccountOrigin = getBankAccountFromList(process.getSourceAccountId(), process.getSourceAccounts());
		final double d = bankAccountOrigin != null ? bankAccountOrigin.getAvailableBalance()-process.getAmount() : 0;

		final View destinationAccountRowView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);

		final View stateRowView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
		// The destination IBAN is formatted with a group size of 4 and a space as the separator.
		LstDat01Item.setShortTitleVariableValue(stateRowView, getString(R.string.destination_account),
				BankAccountUtils.getFormattedAccount(process.getDestinationAccountIban(), 4, " "));
		// Index 0 puts this row above any rows already in otherInformationLinearLayout.
		otherInformationLinearLayout.addView(stateRowView, 0);

		// Buttons are added only when there is both a session and last-logged customer
		// information; otherwise the button group gets no data.
		if(session!=null){
			CustomerInformation cusInfo = session.getLastLoggedCustomerInformation();
			if(cusInfo!= null){

				addButtons(true);

			}
		}

		ToolsTracing.sendOperationStepAction(7, "operacion realizada",
				"operaciones;operaciones:transferencia+a cuentas de otros clientes bbva");

	}

	/**
	 * The add-frequent button is added only if the process is not already frequent,
	 * withAddFrequest is true and Constants.ENABLE_FREQUENTS is on. The send-detail button is
	 * always added, after it. For example, the call from onActivityResult passes false, so only
	 * send-detail remains.
	 */
	private void addButtons(boolean withAddFrequest){
		final TransferThirdPartyAccountsProcess process = getProcess();

		buttonDefinitions01.clear();


		if(!process.isFrequent() && withAddFrequest && Constants.ENABLE_FREQUENTS){
			ButtonDefinition definition02 = new ButtonDefinition(R.id.addFrequentButton, this, getString(R.string.add_frequent),
					R.drawable.icn_t_iconlib_f21_b1);
			buttonDefinitions01.add(definition02);
		}

		ButtonDefinition definition01 = new ButtonDefinition(R.id.sendByEmailButton, this, getString(R.string.send_detail),
				R.drawable.icn_t_iconlib_m06_b1);
		buttonDefinitions01.add(definition01);


		ButtonGroupsComponent.setData(buttonGroupsLayout, buttonDefinitions01);
	}

	/**
	 * Scans the whole list without stopping at a hit, so if several entries share the product id
	 * the last one wins. It returns null for an empty list or when nothing matches, and each entry
	 * must have a non-null product id.
	 */
	@Override
	protected BankAccount getBankAccountFromList(final String sourceAccountId, final List<BankAccount> bankAccounts) {
		BankAccount bankAccount = null;
		final int accountsSize = bankAccounts.size();
		if (accountsSize > 0) {
			for (int i = 0; i < accountsSize; i++) {
				final BankAccount bankAccountTemp = bankAccounts.get(i);
				if (bankAccountTemp.getProductId().equals(sourceAccountId)) {
					bankAccount = bankAccountTemp;
				}
			}
		}
		return bankAccount;
	}

	@Override
	public void onClick(final View view) {
		// Calls super first, so the base class handles the click before the ids below are checked.
		super.onClick(view);
		final int viewId = view.getId();
		if (viewId == R.id.sendByEmailButton) {
			doInvokeMailSending();
			traceUserInteraction("appStandaloneSendReceiptEmail");

		} else if(viewId == R.id.addRecipient) {
			createContactWithParameters();
		} else if(viewId == R.id.sendNotificationButton) {
			sendOperationNotification();
		}else if(viewId == R.id.addFrequentButton){
			ToolsTracing.sendFrecuenteAction();

			final TransferThirdPartyAccountsProcess process1 = getProcess();

			Bundle parameters = new Bundle();

			// Builds a new create-frequent process from this transfer's alias, destination IBAN,
			// beneficiary and destination email.
			CreateFrequentThirdTransferProcess processCreateFrequent = CreateFrequentThirdTransferProcess.newInstance(getBaseActivity(),
					process1.getAlias(),
					process1.getDestinationAccountIban(),
					process1.getSelectedBeneficiary(),
					process1.getDestinationAccountEmail());

			// Sets the navigation flag on the current transfer process before leaving for the new
			// activity.
			process1.navigateToNextFragment(true);

			// Only the new process id travels in the bundle; the form fragment finds the process
			// from it.
			CreateFrequentThirdTransferFormFragment.loadBundleFromArguments(parameters, processCreateFrequent.getId());

			Intent iOp = new Intent(getBaseActivity(), OperationActivity.class);
			iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAMS_FRAGMENT", parameters);
			// The operation type is sent as an enum ordinal, so the receiver must read it back
			// with the same constant order.
			iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAM_OPERATION_TYPE", OperationActivity.OperationType.CREATE_FREQUENT_THIRD_TRANSFER.ordinal());

			// Launches with 1780 as the request code.
			startActivityForResult(iOp, 1780);

		}
	}

	/**
	 * Opens an email to the destination account's address. The body lists the holder's full name,
	 * the beneficiary, the IBAN in groups of four and the amount formatted with "Bs.", each value
	 * on the line after its label.
	 */
	private void doInvokeMailSending() {
		BaseTransferOperationProcess baseProcess = getProcess();
		if (baseProcess != null) {

			Session session = getToolBox().getSession();
			TransferThirdPartyAccountsProcess process = (TransferThirdPartyAccountsProcess) baseProcess;

			Tools.sendEmail(getBaseActivity(),
					null,
					new String[]{process.getDestinationAccountEmail()},
					getString(R.string.subject_transfer_third_parties),
					getString(R.string.email_detail_transfer_third_parties)
							+ getString(R.string.titular_account) + "\n" + session.getLastLoggedCustomerInformation().getFullName() + "\n"
							+ getString(R.string.titular_account_destination) + "\n" + process.getSelectedBeneficiary() +"\n"
							+ getString(R.string.account_destination) + "\n" + BankAccountUtils.getFormattedAccount(process.getDestinationAccountIban(), 4, " ") + "\n"
							+ getString(R.string.amount_transfer) + "\n"
							+ Tools.formatAmount(process.getAmount(), "Bs.")
							+ "\n"
			);
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with REQUEST_CODE_TRANSFER_SENDING_DIALOG triggers sending; any other
		// request code with RESULT_OK is ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_TRANSFER_SENDING_DIALOG:

					final TransferThirdPartyAccountsProcess process = getProcess();
					showProgressIndicator();
					process.invokeTransferSendingOperation();

					break;
				default:
					break;
			}
		}else if(resultCode == 1780){
			addButtons(false);
		}
	}

	private void createContactWithParameters() {
		final TransferThirdPartyAccountsProcess process = getProcess();
		// Passes the beneficiary name and destination IBAN to prefill the new contact.
		OperationActivity.invokeCreateContactWithParameters(getActivity(),process.getSelectedBeneficiary(), process.getDestinationAccountIban());
	}

	private void sendOperationNotification() {
		final TransferThirdPartyAccountsProcess process = getProcess();
		final String sourceAccountId = process.getSourceAccountId();
		final String transferId = process.getTransferId();
		// The notification is tied to the source account id and the transfer id returned on the
		// process.
		OperationActivity.invokeCreateAccountTransferNotification(getActivity(), sourceAccountId, transferId);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onNotificationPosted(String notificationName, Object arguments) {
		// Hides the progress indicator shown before sending, then lets super handle the
		// notification.
		hideProgressIndicator();
		super.onNotificationPosted(notificationName, arguments);
	}
}

/*
 * Shows the summary screen after a transfer to another holder's account, reusing
 * TransferSummaryFragment's layout and adding a destination row and a send-detail button.
 * onViewCreated lets the base fill the shared views first, then inserts the formatted destination
 * IBAN and, when a logged customer is known, the button group. Clicks pass through the base
 * handler and are then dispatched by view id to mail sending, contact creation or a transfer
 * notification, each reading beneficiary and account data from the TransferToOtherAccountsProcess.
 * A posted sending-operation notification hides the progress indicator and hands the parsed
 * document to the base response handling.
 */
package com.rensatec.buzz.modules.transfers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsBanking;
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.model.CustomerInformation;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountTransferSendingJsonOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferToOtherAccountsProcess;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

public class TransferOtherAccountsSummaryFragment extends TransferSummaryFragment<TransferToOtherAccountsProcess>
		implements View.OnClickListener {

	/**
	 * Checked in onActivityResult; only a RESULT_OK result coming back with this code is acted on.
	 */
	public static final int REQUEST_CODE_TRANSFER_SENDING_DIALOG = 0;

	public static TransferOtherAccountsSummaryFragment newInstance(String processId) {
		// Delegates to the base factory with this class and the process id.
		return newInstance(TransferOtherAccountsSummaryFragment.class, processId);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Must run before the destination row is added, because the base onViewCreated empties
		// otherInformationLinearLayout whenever a process exists and would remove the row.
		super.onViewCreated(view, savedInstanceState);

		TransferToOtherAccountsProcess process = getProcess();

		// Fill the destination information
		String ibanNumer = ToolsBanking.formatIbanAccountNumber(process.getDestinationAccountIban());
		// The row is inflated against otherInformationLinearLayout and then inserted at index 0,
		// so the destination sits above any rows added to the section later.
		final View lstDat01Item = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
		LstDat01Item.setShortTitleVariableValue(lstDat01Item, getString(R.string.destination), ibanNumer);
		otherInformationLinearLayout.addView(lstDat01Item, 0);

		Session session = getSession();

		// The send-detail button is only added when both a session and its last logged customer
		// information exist; otherwise buttonGroupsLayout keeps whatever the base set up.
		if (session != null) {
			CustomerInformation cusInfo = session.getLastLoggedCustomerInformation();
			if (cusInfo != null) {
				final List<ButtonGroupsComponent.ButtonDefinition> buttonDefinitions01 = new ArrayList<>();
				final ButtonGroupsComponent.ButtonDefinition definition01 = new ButtonGroupsComponent.ButtonDefinition(R.id.sendByEmailButton, this,
						getString(R.string.send_detail), R.drawable.icn_t_iconlib_m06_b1);
				buttonDefinitions01.add(definition01);

				// Set the button data
				ButtonGroupsComponent.setData(buttonGroupsLayout, buttonDefinitions01);
			}
		}
	}

	@Override
	public void onClick(View view) {

		// The base handler runs first for every click; the branches below add this screen's own
		// actions.
		super.onClick(view);

		final int viewId = view.getId();

		if (viewId == R.id.sendByEmailButton) {
			doInvokeMailSending();
			// Traced after the mail call returns.
			traceUserInteraction("appStandaloneSendReceiptEmail");
		} else if (viewId == R.id.addRecipient) {
			createContactWithParameters();
		} else if (viewId == R.id.sendNotificationButton) {
			sendOperationNotification();
		}
	}

	/**
	 * Builds a plain-text body from the logged customer's full name, the selected beneficiary, the
	 * destination IBAN formatted by BankAccountUtils with 4 as its second argument, and the
	 * amount, each line ending in a newline. The body goes to Tools.sendEmail addressed only to
	 * the beneficiary's selected email; nothing happens when there is no process.
	 */
	private void doInvokeMailSending() {
		BaseTransferOperationProcess baseProcess = getProcess();
		if (baseProcess != null) {
			Session session = getToolBox().getSession();
			TransferToOtherAccountsProcess process = (TransferToOtherAccountsProcess) baseProcess;
			StringBuilder message = new StringBuilder();
			message.append(getString(R.string.email_detail_transfer_to_other_account));
			message.append(getString(R.string.titular_account)).append(session.getLastLoggedCustomerInformation().getFullName()).append("\n");
			message.append(getString(R.string.titular_account_destination)).append(process.getSelectedBeneficiary()).append("\n");
			message.append(getString(R.string.account_destination))
					.append(BankAccountUtils.getFormattedAccount(process.getDestinationAccountIban(), 4)).append("\n");
			message.append(getString(R.string.amount_transfer)).append(process.getAmount()).append("\n");

			Tools.sendEmail(getBaseActivity(), null,
					new String[]{process.getSelectedEmailBeneficiary()},
					getString(R.string.subject_transfer_third_parties),
					message.toString());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results and other request codes are left to the base handling only.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_TRANSFER_SENDING_DIALOG:
					BaseTransferOperationProcess baseProcess = getProcess();
					if (baseProcess instanceof TransferToOtherAccountsProcess) {
						showProgressIndicator();

						TransferToOtherAccountsProcess process = (TransferToOtherAccountsProcess) baseProcess;
					}
					break;
			}
		}
	}

	private void createContactWithParameters() {
		BaseTransferOperationProcess baseProcess = getProcess();
		if (baseProcess instanceof TransferToOtherAccountsProcess) {
			TransferToOtherAccountsProcess process = (TransferToOtherAccountsProcess) baseProcess;
			// Hands the selected beneficiary and the destination IBAN to OperationActivity to
			// start contact creation.
			OperationActivity.invokeCreateContactWithParameters(getActivity(), process.getSelectedBeneficiary(), process.getDestinationAccountIban());
		}
	}

	private void sendOperationNotification() {
		BaseTransferOperationProcess baseProcess = getProcess();
		if (baseProcess instanceof TransferToOtherAccountsProcess) {
			TransferToOtherAccountsProcess process = (TransferToOtherAccountsProcess) baseProcess;
			// The notification request is keyed by the source account id and the transfer id held
			// on the process.
			String originTransfer = process.getSourceAccountId();
			String transferId = process.getTransferId();
			OperationActivity.invokeCreateAccountTransferNotification(getActivity(), originTransfer, transferId);
		}
	}

	@Override
	protected void onNotificationPosted(String notification, Object response) {
		// Hidden for every notification, whether or not it matches the operation id below.
		hideProgressIndicator();
		if (CreateAccountTransferSendingJsonOperation.OPERATION_ID.equals(notification)) {
			JSONParser document = JSONParserResponse.getJSONParser(response);
			// The type check also skips a null parser or any other document type, in which case
			// nothing is processed.
			if (document instanceof CreateAccountTransferSendingJsonOperation) {
				CreateAccountTransferSendingJsonOperation attoDocument = (CreateAccountTransferSendingJsonOperation) document;
				// The current operation is reset with the document before processResponse reads
				// it; the success callback is empty, so only the base's result handling has an
				// effect.
				resetCurrentOperation(attoDocument);
				processResponse(attoDocument, new Runnable() {
					@Override
					public void run() {
						// Nothing to do on success
					}
				});
			}
		}
		// The base class receives every notification after this class's handling.
		super.onNotificationPosted(notification, response);
	}
}

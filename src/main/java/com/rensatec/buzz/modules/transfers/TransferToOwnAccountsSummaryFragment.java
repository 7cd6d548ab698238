/*
 * Shows the final summary of an own-accounts transfer. It adds three computed rows to the
 * inherited information layout (source balance after the transfer, destination title, destination
 * balance after the transfer) and offers a button that emails the transfer details. Accounts are
 * looked up by id in the process's source and destination lists through getBankAccountFromList. An
 * OK result for REQUEST_CODE_INTERNAL_TRANSFER_SENDING_DIALOG starts the sending operation on the
 * process. The matching notification is then parsed and passed to processResponse.
 */
package com.rensatec.buzz.modules.transfers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountInternalTransferSendingJsonOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferToOwnAccountsProcess;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

public class TransferToOwnAccountsSummaryFragment extends
		TransferSummaryFragment<TransferToOwnAccountsProcess> implements
		View.OnClickListener {

	/**
	 * onActivityResult starts the sending operation only for this request code with an OK result.
	 */
	public static final int REQUEST_CODE_INTERNAL_TRANSFER_SENDING_DIALOG = 0;

	/**
	 * Delegates to the inherited generic factory, passing this class and the process id.
	 */
	public static TransferToOwnAccountsSummaryFragment newInstance(
			String processId) {
		return newInstance(TransferToOwnAccountsSummaryFragment.class,
				processId);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		Session session = getSession();
		
		ArrayList<String> arrayList = new ArrayList<String>();
		arrayList.add("inicio");
		arrayList.add("login");
		arrayList.add("cuentas");
		arrayList.add("operaciones");
		arrayList.add("transferencia propias banco");
		arrayList.add("datos");
		arrayList.add("confirm");
		
		ToolsTracing.sendDate(arrayList, session);
	}
	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		Session session = getSession();
		TransferToOwnAccountsProcess ownProcess = getProcess();
		// The title is set before super.onViewCreated, so it is already on the process during that
		// call.
		ownProcess.setTitleOperation(getString(R.string.transfer_success));
		

		super.onViewCreated(view, savedInstanceState);

		double amountDestinationProductAfter;
		double originDestinationProductAfter;

		BankAccount bankAccountOrigin = getBankAccountFromList(
				ownProcess.getSourceAccountId(),
				ownProcess.getSourceAccounts());
		BankAccount bankAccountDestinationAfter = getBankAccountFromList(
				ownProcess.getDestinationAccountId(),
				ownProcess.getDestinationAccounts());
		// After-transfer balances are derived from the listed available balances. For example, a
		// source balance of 500 and a destination balance of 200 with an amount of 120 give 380
		// and 320.
		amountDestinationProductAfter = bankAccountDestinationAfter
				.getAvailableBalance() + ownProcess.getAmount();
		originDestinationProductAfter = bankAccountOrigin.getAvailableBalance()
				- ownProcess.getAmount();

		View view01 = LstDat01Item.inflateView(getActivity(),
				otherInformationLinearLayout);
		LstDat01Item.setVariableTitleDecimalValue(view01,
				getString(R.string.amount_origin_after),
				originDestinationProductAfter,
				ownProcess.getComissionCurrency());
		// Indexes 0, 1 and 2 place these rows, in this order, ahead of any rows the layout already
		// holds. Both amounts use the process's commission currency.
		otherInformationLinearLayout.addView(view01, 0);

		View view02 = LstDat01Item.inflateView(getActivity(),
				otherInformationLinearLayout);
		LstDat01Item.setVariableTitleVariableValue(view02,
				getString(R.string.destination_account),
				ownProcess.getDestinationTitle());
		otherInformationLinearLayout.addView(view02, 1);

		View view03 = LstDat01Item.inflateView(getActivity(),
				otherInformationLinearLayout);
		LstDat01Item.setVariableTitleDecimalValue(view03,
				getString(R.string.amount_destination_account),
				amountDestinationProductAfter,
				ownProcess.getComissionCurrency());
		otherInformationLinearLayout.addView(view03, 2);

		// The email button is offered only when a session exists.
		if (session != null) {
			List<ButtonGroupsComponent.ButtonDefinition> buttonGroupData = new ArrayList<ButtonGroupsComponent.ButtonDefinition>();
			buttonGroupData.add(new ButtonGroupsComponent.ButtonDefinition(
					R.id.sendByEmailButton,
					this,
					getString(R.string.send_detail), R.drawable.icn_t_iconlib_m06_b1));
			ButtonGroupsComponent.setData(buttonGroupsLayout, buttonGroupData);
		}
		
		// Tracking paso final nueva transferencia propias
		ToolsTracing.sendOperationStepAction(7, "operacion realizada", "operaciones;operaciones:transferencia+entre mis cuentas");

	}
	
	/**
	 * Linear scan with no early exit, so if several accounts share the id the last one wins. An
	 * empty list or no match returns null.
	 */
	@Override
	protected BankAccount getBankAccountFromList(String accountId,
			List<BankAccount> bankAccountsList) {

		BankAccount bankAccount = null;

		int bankAccountsLength = bankAccountsList.size();

		if (bankAccountsLength > 0) {

			for (int i = 0; i < bankAccountsLength; i++) {
				BankAccount newBankAccount = bankAccountsList.get(i);
				if (newBankAccount.getProductId().equals(accountId)) {
					bankAccount = newBankAccount;
				}
			}
		}
		return bankAccount;
	}

	private void doInvokeMailSending() {
		BaseTransferOperationProcess process = getProcess();

		StringBuilder text = new StringBuilder();
		// The inherited process is cast to the own-accounts type to reach its account ids and
		// lists.
		TransferToOwnAccountsProcess transfer = (TransferToOwnAccountsProcess) process;

		BankAccount bankAccountOrigin = getBankAccountFromList(
				transfer.getSourceAccountId(), transfer.getSourceAccounts());
		BankAccount bankAccountDestination = getBankAccountFromList(
				transfer.getDestinationAccountId(),
				transfer.getDestinationAccounts());

		String stringAccountOrigin = bankAccountOrigin.getStringEmailDetail();
		String stringAccountDestination = bankAccountDestination
				.getStringEmailDetail();
		// The amount is labelled with the process currency, as in the on-screen rows.
		String stringAmount = Tools.formatAmount(transfer.getAmount(), transfer.getComissionCurrency());

		// Formateo del mail

		text.append(getString(R.string.message_mail_own)).append("\n\n");
		// Each section is written as a label, a colon and a newline, then the account or amount
		// detail on its own line.
		text.append(getString(R.string.charge_account)).append(": ")
				.append("\n").append(stringAccountOrigin).append("\n");
		text.append(getString(R.string.credit_account)).append(": ")
				.append("\n").append(stringAccountDestination).append("\n");
		text.append(getString(R.string.amount)).append(": ").append("\n")
				.append(stringAmount).append("\n");

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to email-capable apps; the subject and body
		// go in as standard extras.
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				getString(R.string.subject_email_own_transfer));
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				text.toString());
		try {
			startActivity(Intent.createChooser(emailIntent,
					getString(R.string.send_details_operation)));
		} catch (ActivityNotFoundException e) {
			showInfoMessage(getString(R.string.send_details_operation),
					getString(R.string.email_client_not_found));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_INTERNAL_TRANSFER_SENDING_DIALOG:
				TransferToOwnAccountsProcess ownProcess = getProcess();

				// The progress indicator stays visible until onNotificationPosted hides it.
				showProgressIndicator();
				ownProcess.invokeTransferSendingOperation();

				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.sendByEmailButton:
			doInvokeMailSending();
			
			// Tracking send by email
			traceUserInteraction("appStandaloneSendReceiptEmail");
			break;

		default:
			break;
		}
	}

	@Override
	protected void onNotificationPosted(String notificationId, Object returnData) {
		// The indicator is hidden for every notification, not only the sending one.
		hideProgressIndicator();
		if (CreateAccountInternalTransferSendingJsonOperation.OPERATION_ID
				.equals(notificationId)) {
			JSONParser parserResponse = JSONParserResponse
					.getJSONParser(returnData);
			// The instanceof check also skips a null parser result.
			if (parserResponse instanceof CreateAccountInternalTransferSendingJsonOperation) {
				CreateAccountInternalTransferSendingJsonOperation operation = (CreateAccountInternalTransferSendingJsonOperation) parserResponse;
				resetCurrentOperation(operation);
				// The empty Runnable means nothing extra runs once processResponse has handled the
				// operation.
				processResponse(operation, new Runnable() {
					
					@Override
					public void run() {
					}
				});
			}
		}
		// The superclass handles every notification, after this fragment's own handling.
		super.onNotificationPosted(notificationId, returnData);
	}
}

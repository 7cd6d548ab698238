/*
 * Shows the summary screen for a trust-fund advance and reacts to the transfer-sending flow that
 * follows it. When the view is created it sends tracing for the screen path and a
 * completed-operation step. It then reads the advance process and inserts two rows at the top of
 * the other-information layout: the agreement number and the reason's description. An OK result
 * from the sending dialog starts the own-accounts sending operation. That operation's notification
 * is then parsed, the current operation is reset, and the response is processed before the
 * superclass sees the notification.
 */
package com.rensatec.buzz.modules.trust_fund;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Reasons;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountInternalTransferSendingJsonOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferToOwnAccountsProcess;
import com.rensatec.buzz.modules.trust_fund.processes.AdvanceTrustFundProcess;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

public class AdvanceTrustFundSummaryFragment extends TrustFundSummaryFragment implements View.OnClickListener {
	/**
	 * Request code checked in onActivityResult to recognise the result of the internal-transfer
	 * sending dialog.
	 */
	public static final int REQUEST_CODE_INTERNAL_TRANSFER_SENDING_DIALOG = 0;
	/**
	 * Reason list taken from the process when the view is created.
	 */
	private List<Reasons> reason;

	public static AdvanceTrustFundSummaryFragment newInstance(String processId) {
		return newInstance(AdvanceTrustFundSummaryFragment.class, processId);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Session mSession = getSession();
		ArrayList<String> variable = new ArrayList<>();
		variable.add("inicio");
		variable.add("login");
		variable.add("operaciones");
		variable.add("anticipo fideicomiso");
		variable.add("datos");
		variable.add("confirm");
		ToolsTracing.sendDate(variable, mSession);
		ToolsTracing.sendOperationStepAction(7, "operacion realizada", "operaciones;operaciones:fideicomisos+anticipo");

		// The cast requires the fragment's process to be an AdvanceTrustFundProcess, otherwise a
		// ClassCastException is thrown here.
		final AdvanceTrustFundProcess advanceTrustFundProcess = (AdvanceTrustFundProcess) getProcess();
		// get information of reason list
		reason = advanceTrustFundProcess.getReason();
		// Picks the reason matching the destination product id, which may be null and then shows
		// as an empty value below.
		Reasons reasons = Reasons.getReason(reason, advanceTrustFundProcess.getDstProductId());

		// agreement number section
		View lstDat01ItemAgreementNumber = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
		LstDat01Item.setShortTitleVariableValue(lstDat01ItemAgreementNumber, getString(R.string.agreement_number), advanceTrustFundProcess.getSrcAccountId());
		// Index 0 places the agreement number before any rows the superclass already added.
		otherInformationLinearLayout.addView(lstDat01ItemAgreementNumber, 0);

		// reason section
		View lstDat01Reason = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
		LstDat01Item.setShortTitleVariableValue(lstDat01Reason, getString(R.string.reason_to_advance), reasons != null ? reasons.getDescription() : "");
		// Index 1 keeps the reason directly after the agreement number.
		otherInformationLinearLayout.addView(lstDat01Reason, 1);

	}

	/**
	 * Scans the list linearly without breaking, so the last match wins: for product ids A, B, A
	 * and id A it returns the third account; an empty list or no match gives null.
	 */
	private BankAccount getBankAccountFromList(String id,
			List<BankAccount> lstProducts) {
		BankAccount result = null;
		int size = lstProducts.size();
		if(size > 0) {
			for(int i = 0; i < size; i++) {
				BankAccount account = lstProducts.get(i);
				if(account.getProductId().equals(id)) {
					result = account;
				}
			}
		}
		return result;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_INTERNAL_TRANSFER_SENDING_DIALOG: {
					BaseTransferOperationProcess process = getProcess();
					// For any other process type nothing is invoked and no progress indicator is
					// shown.
					if (process instanceof TransferToOwnAccountsProcess) {
						showProgressIndicator();
						TransferToOwnAccountsProcess transferMyBbvaAccountsProcess = (TransferToOwnAccountsProcess) process;
						transferMyBbvaAccountsProcess.invokeTransferSendingOperation();
					}
				} break;
                default:
                    break;
			}
		}
	}



	@Override
	public void onClick(View view) {
		super.onClick(view);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onNotificationPosted(String operationId, Object response) {
		// The progress indicator is hidden for every notification, not only for the sending
		// operation.
		hideProgressIndicator();

		if (CreateAccountInternalTransferSendingJsonOperation.OPERATION_ID.equals(operationId)) {
			JSONParser parser = JSONParserResponse.getJSONParser(response);
			if (parser instanceof CreateAccountInternalTransferSendingJsonOperation) {
				CreateAccountInternalTransferSendingJsonOperation op = (CreateAccountInternalTransferSendingJsonOperation) parser;
				resetCurrentOperation(op);
				// The empty callback means no extra action runs after the response is processed.
				processResponse(op, new Runnable() {
					@Override
					public void run() {

					}
				});
			}
		}
		super.onNotificationPosted(operationId, response);
	}
}

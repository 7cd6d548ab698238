/*
 * Shows the final summary of a trust-fund loan request. When the view is created it traces the
 * screen path and step 7. It then inserts the agreement number (the source account id) and the
 * chosen reason's description at the top of the other-information list. A dialog result with
 * request code 0 starts a transfer sending, but only when the process is a
 * TransferToOwnAccountsProcess. The notification for
 * CreateAccountInternalTransferSendingJsonOperation resets the current operation and processes the
 * reply.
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
import com.rensatec.buzz.model.Reasons;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountInternalTransferSendingJsonOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferToOwnAccountsProcess;
import com.rensatec.buzz.modules.trust_fund.processes.LoanTrustFundProcess;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

public class LoanTrustFundSummaryFragment extends TrustFundSummaryFragment
		implements View.OnClickListener {

	/**
	 * Request code for the sending dialog, checked in onActivityResult.
	 */
	public static final int REQUEST_CODE_INTERNAL_TRANSFER_SENDING_DIALOG = 0;
	private List<Reasons> reason;

	public static LoanTrustFundSummaryFragment newInstance(String processId) {
		return newInstance(LoanTrustFundSummaryFragment.class, processId);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Session session = getSession();
		ArrayList<String> path = new ArrayList<String>();

		path.add("inicio");
		path.add("login");
		path.add("operaciones");
		path.add("prestamo fideicomiso");
		path.add("datos");
		path.add("confirm");
		ToolsTracing.sendDate(path, session);
		ToolsTracing.sendOperationStepAction(7, "operacion realizada", "operaciones;operaciones:fideicomisos+prestamo");
		LoanTrustFundProcess process = (LoanTrustFundProcess) getProcess();

		reason = process.getReason();

		Reasons selectreason;
		// reasons to add
		selectreason = Reasons.getReason(reason, process.getDstProductId());

		View agreement = LstDat01Item.inflateView(getActivity(),
				otherInformationLinearLayout);
		LstDat01Item.setShortTitleVariableValue(agreement,
				getString(R.string.agreement_number), process.getSrcAccountId());
		// Indexes 0 and 1 place these two rows before any rows the base class already added.
		otherInformationLinearLayout.addView(agreement, 0);

		View motiv = LstDat01Item.inflateView(getActivity(),
				otherInformationLinearLayout);
		LstDat01Item.setShortTitleVariableValue(motiv,
				getString(R.string.reason_to_advance),
				selectreason != null ? selectreason.getDescription() : "", getBaseActivity().getWindowManager());
		otherInformationLinearLayout.addView(motiv, 1);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK replies are handled; any other result code is ignored here.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_INTERNAL_TRANSFER_SENDING_DIALOG:
				BaseTransferOperationProcess baseProcess = getProcess();
				if (baseProcess instanceof TransferToOwnAccountsProcess) {
					showProgressIndicator();
					TransferToOwnAccountsProcess process = (TransferToOwnAccountsProcess) baseProcess;
					process.invokeTransferSendingOperation();
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {

		super.onClick(view);

	}

	@Override
	protected void onNotificationPosted(String operationId, Object data) {
		hideProgressIndicator();
		if (CreateAccountInternalTransferSendingJsonOperation.OPERATION_ID.equals(operationId)) {
			JSONParser parser = JSONParserResponse.getJSONParser(data);
			if (parser instanceof CreateAccountInternalTransferSendingJsonOperation) {
				CreateAccountInternalTransferSendingJsonOperation response = (CreateAccountInternalTransferSendingJsonOperation) parser;

				resetCurrentOperation(response);

				// The empty Runnable means nothing more runs after the response has been
				// processed.
				processResponse(response, new Runnable() {

					@Override
					public void run() {
					}
				});

			}
		}
		// The base class gets the notification after the local handling.
		super.onNotificationPosted(operationId, data);
	}
}

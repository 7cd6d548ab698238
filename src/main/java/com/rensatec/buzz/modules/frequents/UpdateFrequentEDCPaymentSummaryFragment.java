/*
 * Shows the outcome of updating an EDC frequent payment. It reads the operation result, alias and
 * contract number from the shared UpdateFrequentPaymentEDCProcess. The result message is handled
 * by the inherited processResultMessage, and the detail rows are rebuilt in the container each
 * time the view is created.
 */
package com.rensatec.buzz.modules.frequents;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.frequents.processes.UpdateFrequentPaymentEDCProcess;
import com.rensatec.buzz.modules.transfers.TransferSummaryFragment;

public class UpdateFrequentEDCPaymentSummaryFragment extends TransferSummaryFragment<UpdateFrequentPaymentEDCProcess> {

	private View mdl04Item;

	/**
	 * The process id passed here is the one the confirmation step used, so getProcess returns the
	 * process that holds the stored result.
	 */
	public static UpdateFrequentEDCPaymentSummaryFragment newInstance(
			String processId) {
		return newInstance(UpdateFrequentEDCPaymentSummaryFragment.class,
				processId);

	}

	@Override
	protected int onCreateViewId() {
		// Uses the same summary layout as the Movistar recharge flow.
		return R.layout.fragment_add_frequent_movistar_recharge_summary;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		getActivity();
		final UpdateFrequentPaymentEDCProcess transferEDCProcess = getProcess();

		if (transferEDCProcess != null) {
			final Result result = transferEDCProcess.getOperationResult();
			// The base class turns the stored operation result into the message shown on this
			// screen.
			processResultMessage(result);
					

			String alias = "";
			String celNumber = "";

			// The container is emptied before rows are added, so creating the view again does not
			// duplicate them.
			otherInformationLinearLayout.removeAllViews();

			alias = transferEDCProcess.getReferencia();
			celNumber = transferEDCProcess
					.getCuentaContrato();

			// The alias row is added only when the alias is not null or empty, and it goes first
			// at index 0.
			if (!TextUtils.isEmpty(alias)) {
				View viewAlias = LstDat01Item.inflateView(getActivity(),
						otherInformationLinearLayout);
				LstDat01Item.setVariableTitleVariableValue(viewAlias,
						getString(R.string.alias), alias);
				
				otherInformationLinearLayout.addView(viewAlias, 0);
			}

			if (!TextUtils.isEmpty(celNumber)) {
				View viewCelNumber = LstDat01Item.inflateView(getActivity(),
						otherInformationLinearLayout);
				LstDat01Item.setVariableTitleVariableValue(viewCelNumber,
						getString(R.string.contract_number_debit), celNumber);
				
				// The contract number row is placed at index 1, after the alias row, with the
				// debit contract label.
				otherInformationLinearLayout.addView(viewCelNumber, 1);
			}
		}
	}

	@Override
	public String getTitle(final Resources resources) {
		return getString(R.string.modify_frequent);
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View view) {
		// Click handling is left to the base summary fragment.
		super.onClick(view);
		final int resourceId = view.getId();
	}

	/** {@inheritDoc} */
	@Override
	public boolean hasRightOptionsItems() {
		return true;
	}

}

/*
 * Shows the outcome of adding a frequent recharge. When the view is created, it reads the alias,
 * phone and stored Result from the process, hands the Result to the parent to render its message,
 * and lists the alias and formatted phone as rows.
 */
package com.rensatec.buzz.modules.frequents;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.frequents.processes.AddFrequentMovistarRechargeProcess;
import com.rensatec.buzz.modules.transfers.TransferSummaryFragment;

/**
 * Provides a fragment for notifying the result of adding a frequent Movistar recharge.
 */
public class AddFrequentMovistarRechargeSummaryFragment extends TransferSummaryFragment<AddFrequentMovistarRechargeProcess> {

	/**
	 * Returns a fragment instance.
	 *
	 * @param processId the process id
	 * @return the fragment
	 */
	public static AddFrequentMovistarRechargeSummaryFragment newInstance(String processId) {
		return newInstance(AddFrequentMovistarRechargeSummaryFragment.class, processId);
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_add_frequent_movistar_recharge_summary;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		AddFrequentMovistarRechargeProcess process = getProcess();

		if (process != null) {
			// Retrieve information from process
			String accountAlias = process.getReferencia();
			String phone = process.getCuentaContrato();
			// The confirmation fragment sets this on a valid response just before navigating here.
			Result result = process.getOperationResult();

			// Process result message
			processResultMessage(result);

			// Cleared first so that only the rows built below remain.
			otherInformationLinearLayout.removeAllViews();

			if (!TextUtils.isEmpty(accountAlias)) {
				View lstdat01 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
				LstDat01Item.setShortTitleVariableValue(lstdat01, getString(R.string.alias),
						accountAlias);
				// The alias takes index 0 and the phone index 1; the phone is formatted for
				// display only.
				otherInformationLinearLayout.addView(lstdat01, 0);
			}
			if (!TextUtils.isEmpty(phone)) {
				View lstdat02 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
				LstDat01Item.setShortTitleVariableValue(lstdat02, getString(R.string.cel_number), Tools.formatPhoneNumberVE(phone));
				otherInformationLinearLayout.addView(lstdat02, 1);
			}
		}
	}

	@Override
	public String getTitle(Resources resources) {
		return getString(R.string.add_frequent);
	}

	/**
	 * Adds nothing of its own; click handling is left entirely to the parent.
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
	}

	@Override
	public boolean hasRightOptionsItems() {
		return true;
	}
}

/*
 * Shows the confirmation screen for a trust fund advance. After the base confirmation view is
 * built, it sends a screen-view trace and puts two rows at the top of the extra-information area:
 * the agreement number, taken from the process source account, and the description of the chosen
 * reason. Accepting sends a step-2 trace and moves to the special-key fragment with the same
 * process id. That fragment relies on the process already holding the data the form stored.
 */
package com.rensatec.buzz.modules.trust_fund;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.model.Reasons;
import com.rensatec.buzz.modules.security.SpecialKeyAdvanceTrustFundFragment;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.trust_fund.processes.AdvanceTrustFundProcess;

import java.util.ArrayList;
import java.util.List;

public class AdvanceTrustFundConfirmationFragment extends TrustFundConfirmationFragment {

	public static final String TAG = "com.rensatec.buzz.modules.trust_fund.AdvanceTrustFundConfirmationFragment";

	public static AdvanceTrustFundConfirmationFragment newInstance(String processId) {
		return newInstance(AdvanceTrustFundConfirmationFragment.class, processId);
	}

	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// TRAZA SCREENVIEW
		final Session session = getSession();
		final ArrayList<String> screenName = new ArrayList<>();
		screenName.add("inicio");
		screenName.add("login");
		screenName.add("operaciones");
		screenName.add("anticipo fideicomiso");
		screenName.add("datos");
		ToolsTracing.sendDate(screenName, session);

		// The cast assumes the fragment was opened for an AdvanceTrustFundProcess, which the form
		// fragment guarantees by passing its own process id; any other process type would throw
		// ClassCastException here.
		final AdvanceTrustFundProcess process = ((AdvanceTrustFundProcess) getProcess());

		final List<Reasons> reasons = process.getReason();
		Reasons reason = null;
		String descriptionReason = "";

		// The form stores the selected reason id as the destination product id, so that id is the
		// key for finding the reason; if no reason matches or its description is empty, the row
		// shows an empty string.
		reason = Reasons.getReason(reasons, process.getDstProductId());
		if(reason!=null && !TextUtils.isEmpty(reason.getDescription())){
			descriptionReason = reason.getDescription();
		}

		View item = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
		LstDat01Item.setShortTitleVariableValue(item, getString(R.string.agreement_number), process.getSrcAccountId());
		// Indexes 0 and 1 place these two rows ahead of any rows the base class already added to
		// the layout.
		otherInformationLinearLayout.addView(item, 0);

		View item2 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
		LstDat01Item.setShortTitleVariableValue(item2, getString(R.string.reason_to_advance), descriptionReason);
		otherInformationLinearLayout.addView(item2, 1);

	}

	@Override
	protected void onAcceptButtonClick() {
		BaseTransferOperationProcess process = getProcess();
		// Without a process the click does nothing, so no trace is sent and there is no
		// navigation.
		if (process != null) {

			ToolsTracing.sendOperationStepAction(2, "paso2:confirmacion datos anticipo", "operaciones;operaciones:fideicomisos+anticipo");
			navigateToFragment(SpecialKeyAdvanceTrustFundFragment.newInstance(getProcess().getId()));
		}
	}
}

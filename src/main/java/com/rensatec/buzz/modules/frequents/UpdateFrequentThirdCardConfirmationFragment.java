/*
 * Confirms an alias change for a third-party card frequent. The view puts the alias and the card
 * number at the top of the details list, with the card number passed through a Tools helper.
 * Accept shows progress and asks the process to send the update. The completion hook closes the
 * keyboard and opens the summary for the same process id.
 */
package com.rensatec.buzz.modules.frequents;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Mdl04Item;
import com.rensatec.buzz.modules.frequents.processes.UpdateFrequentThirdCardProcess;
import com.rensatec.buzz.modules.transfers.TransferConfirmationFragment;

/**
 * Fragment to confirm frequent data changes.
 *
 */
public class UpdateFrequentThirdCardConfirmationFragment extends TransferConfirmationFragment<UpdateFrequentThirdCardProcess> {

	//region Static
	public static final String TAG = "com.rensatec.buzz.modules.frequents.UpdateFrequentThirdCardConfirmationFragment";

	/**
	 * Instantiates a new update frequent third card confirmation fragment.
	 *
	 * @param processId the process id
	 * @return the update frequent third card confirmation fragment
	 */
	public static UpdateFrequentThirdCardConfirmationFragment newInstance(String processId) {
		return newInstance(UpdateFrequentThirdCardConfirmationFragment.class, processId);
	}
	//endregion


	//region Overrides
	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_frequent_confirmation;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		final Context context = getActivity();
		registerListenerButton();
		// Inflates an Mdl04Item with the details container as its parent.
		Mdl04Item.inflateView(context , otherInformationLinearLayout);

		UpdateFrequentThirdCardProcess process = getProcess();
		// Requires a process here, since it is used without a null check.
		String alias = process.getAlias();
		String cardNumber = process.getAccountNumber();

			//item where alias
			if(!TextUtils.isEmpty(alias)) {
				View view3 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
				LstDat01Item.setVariableTitleVariableValue(view3, getString(R.string.alias), alias);
				// Index 0 makes the alias the first row, ahead of any views already in the
				// container.
				otherInformationLinearLayout.addView(view3, 0);
			}

			//item where card number
			if(!TextUtils.isEmpty(cardNumber)){
				View view5 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
				// The card number is not shown raw; Tools converts it before display.
				LstDat01Item.setVariableTitleVariableValue(view5, getString(R.string.card_number), Tools.obfuscateAccountNumber(cardNumber));
				// Index 1 places the card row right after the alias row.
				otherInformationLinearLayout.addView(view5, 1);
			}

	}

	@Override
	protected void onAcceptButtonClick() {
		UpdateFrequentThirdCardProcess process = getProcess();

		if(process != null) {
			showProgressIndicator();
			// This only starts the request; navigation waits for onCompleteConfirmationOperation.
			process.invokeTransferOperation();
		}
	}

	@Override
	protected void onCompleteConfirmationOperation() {
		UpdateFrequentThirdCardProcess process = getProcess();

		if(process != null) {
			closeKeyboard();
			// Opens the summary for the same process id.
			navigateToFragment(UpdateFrequentThirdCardSummaryFragment.newInstance(process.getId()));
		}
	}



	//endregion


}

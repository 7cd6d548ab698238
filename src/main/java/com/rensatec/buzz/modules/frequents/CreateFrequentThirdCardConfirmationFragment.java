/*
 * Confirmation screen for creating a frequent third-party card. It lists the alias and the card
 * number from the process, and pressing accept starts the process's transfer operation. Its
 * completion hook then opens the summary screen for the same process id, so both screens read one
 * shared process.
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
import com.rensatec.buzz.modules.frequents.processes.CreateFrequentThirdCardProcess;
import com.rensatec.buzz.modules.transfers.TransferConfirmationFragment;

public class CreateFrequentThirdCardConfirmationFragment extends
		TransferConfirmationFragment<CreateFrequentThirdCardProcess> {
	public static final String TAG = CreateFrequentThirdCardConfirmationFragment.class
			.getName();

	public static CreateFrequentThirdCardConfirmationFragment newInstance(
			String processId) {
		return newInstance(CreateFrequentThirdCardConfirmationFragment.class,
				processId);
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_frequent_confirmation;
	}

	/**
	 * The result of getProcess is used without a null check, so a process must exist here. The
	 * alias row is inserted at index 0 and the card row at index 1, ahead of the layout's existing
	 * children. These positions are fixed numbers, not counted from the rows actually added.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Context mContext = getActivity();
		registerListenerButton();

		Mdl04Item.inflateView(mContext, otherInformationLinearLayout);

		final CreateFrequentThirdCardProcess process = getProcess();

		final String alias = process.getAlias();
		final String account = process.getAccountNumber();

		View view1;

		if (!TextUtils.isEmpty(alias)) {
			view1 = LstDat01Item.inflateView(getActivity(),
					otherInformationLinearLayout);

			LstDat01Item.setShortTitleVariableValue(view1,
					getString(R.string.alias), alias);

			otherInformationLinearLayout.addView(view1, 0);
		}

		if (!TextUtils.isEmpty(account)) {
			view1 = LstDat01Item.inflateView(getActivity(),
					otherInformationLinearLayout);

			LstDat01Item.setShortTitleVariableValue(view1,
					getString(R.string.card_number),
					Tools.obfuscateAccountNumber(account));
			otherInformationLinearLayout.addView(view1, 1);
		}

	}

	/**
	 * Shows the progress indicator before invoking the operation so the screen reflects work in
	 * progress. With no process, a click does nothing.
	 */
	@Override
	protected void onAcceptButtonClick() {
		final CreateFrequentThirdCardProcess process = getProcess();

		if (process != null) {
			showProgressIndicator();
			process.invokeTransferOperation();
		}
	}

	/**
	 * Closes the keyboard and opens the summary fragment with the same process id, so the summary
	 * shows the data confirmed here.
	 */
	@Override
	protected void onCompleteConfirmationOperation() {
		final CreateFrequentThirdCardProcess process = getProcess();

		if (process != null) {
			closeKeyboard();
			navigateToFragment(CreateFrequentThirdCardSummaryFragment
					.newInstance(process.getId()));
		}
	}
}

/*
 * Summary screen for a created third-party card frequent. It reads the finished process and
 * inserts the alias at position 0 and the masked card number at position 1 of the
 * other-information layout. It also registers the alert message and button listeners.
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
import com.rensatec.buzz.modules.transfers.TransferSummaryFragment;

public class CreateFrequentThirdCardSummaryFragment
		extends
		TransferSummaryFragment<CreateFrequentThirdCardProcess> implements View.OnClickListener {
	public static final String TAG = CreateFrequentThirdCardSummaryFragment.class
			.getName();

	/**
	 * Holds the view returned by Mdl04Item.inflateView in onViewCreated.
	 */
	private View mdl04Item;
	public static CreateFrequentThirdCardSummaryFragment newInstance(
			String processId) {
		return newInstance(CreateFrequentThirdCardSummaryFragment.class,
				processId);
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_frequent_summary;
	}

	/**
	 * getProcess is used without a null check, so a process must be available. Alias and card rows
	 * use fixed indexes 0 and 1, not indexes counted from the rows actually added.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Context mContext = getActivity();
		registerAlertMessage();
		registerListenerButton();

		mdl04Item = Mdl04Item.inflateView(mContext, otherInformationLinearLayout);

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

}

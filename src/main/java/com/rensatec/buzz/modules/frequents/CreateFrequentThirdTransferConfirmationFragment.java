/*
 * Confirmation screen for creating a frequent third-party transfer. It builds labelled rows for
 * the alias, masked account number, masked email and description, skipping empty values, and on
 * accept invokes the process's transfer operation. Its completion hook then moves to
 * CreateFrequentThirdTransferSummaryFragment with the same process id, so both screens share one
 * process.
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
import com.rensatec.buzz.modules.frequents.processes.CreateFrequentThirdTransferProcess;
import com.rensatec.buzz.modules.transfers.TransferConfirmationFragment;

public class CreateFrequentThirdTransferConfirmationFragment extends
		TransferConfirmationFragment<CreateFrequentThirdTransferProcess> {
	public static final String TAG = CreateFrequentThirdTransferConfirmationFragment.class
			.getName();

	public static CreateFrequentThirdTransferConfirmationFragment newInstance(
			String processId) {
		return newInstance(CreateFrequentThirdTransferConfirmationFragment.class,
				processId);
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_frequent_confirmation;
	}

	/**
	 * The process is fetched once and used without a null check. Rows are placed by explicit index
	 * so that alias, account, email and description keep that order ahead of the layout's existing
	 * children.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Context mContext = getActivity();
		registerListenerButton();

		Mdl04Item.inflateView(mContext, otherInformationLinearLayout);

		final CreateFrequentThirdTransferProcess process = getProcess();

		final String alias = process.getAlias();
		final String account = process.getAccountNumber();
        final String email = process.getEmail();
        // The beneficiary value from the process is what appears under the description label.
        final String description =process.getBeneficiary();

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
					getString(R.string.account_number),
					Tools.obfuscateAccountNumber(account));
			otherInformationLinearLayout.addView(view1, 1);
		}

        if (!TextUtils.isEmpty(email)) {
            view1 = LstDat01Item.inflateView(getActivity(),
                    otherInformationLinearLayout);

            LstDat01Item.setShortTitleVariableValue(view1,
                    getString(R.string.email_beneficiary),
                    Tools.obfuscateEmail(email));
            otherInformationLinearLayout.addView(view1, 2);
        }

        // The index shifts with the email row. With an email, the description is placed at 3.
        // Without one, it is placed at 2, so alias, account and description sit at 0, 1 and 2.
        if (!TextUtils.isEmpty(description)) {
            view1 = LstDat01Item.inflateView(getActivity(),
                    otherInformationLinearLayout);

            LstDat01Item.setShortTitleVariableValue(view1,
                    getString(R.string.description), description);
            otherInformationLinearLayout.addView(view1, (!TextUtils.isEmpty(email))?3:2);
        }
	}

	/**
	 * With no process, a click on accept does nothing. Otherwise the progress indicator is shown
	 * before the operation starts.
	 */
	@Override
	protected void onAcceptButtonClick() {
		final CreateFrequentThirdTransferProcess process = getProcess();

		if (process != null) {
			showProgressIndicator();
			process.invokeTransferOperation();
		}
	}

	/**
	 * Closes the keyboard and opens the summary fragment for the same process id.
	 */
	@Override
	protected void onCompleteConfirmationOperation() {
		final CreateFrequentThirdTransferProcess process = getProcess();

		if (process != null) {
			closeKeyboard();
			navigateToFragment(CreateFrequentThirdTransferSummaryFragment
					.newInstance(process.getId()));
		}
	}
}

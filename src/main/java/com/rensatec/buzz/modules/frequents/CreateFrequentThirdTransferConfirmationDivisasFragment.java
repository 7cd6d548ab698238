/*
 * Confirmation screen for creating a frequent third-party foreign-currency transfer (the Divisas
 * process). It inserts up to four rows from the process (alias, masked account, masked email and
 * description), then on accept starts the transfer operation. Its completion hook opens the
 * Divisas summary screen with the same process id. Each row appears only when its value is
 * non-empty.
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
import com.rensatec.buzz.modules.frequents.processes.CreateFrequentThirdTransferDivisasProcess;
import com.rensatec.buzz.modules.transfers.TransferConfirmationFragment;

public class CreateFrequentThirdTransferConfirmationDivisasFragment extends
		TransferConfirmationFragment<CreateFrequentThirdTransferDivisasProcess> {
	public static final String TAG = CreateFrequentThirdTransferConfirmationDivisasFragment.class
			.getName();

	public static CreateFrequentThirdTransferConfirmationDivisasFragment newInstance(
			String processId) {
		return newInstance(CreateFrequentThirdTransferConfirmationDivisasFragment.class,
				processId);
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_frequent_confirmation;
	}

	/**
	 * getProcess is used without a null check, so the process must exist when the view is built.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Context mContext = getActivity();
		registerListenerButton();

		Mdl04Item.inflateView(mContext, otherInformationLinearLayout);

		final CreateFrequentThirdTransferDivisasProcess process = getProcess();

		final String alias = process.getAlias();
		final String account = process.getAccountNumber();
        final String email = process.getEmail();
        // The description row is filled from the process's beneficiary value, not from a separate
        // description field.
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

        // The index depends on whether an email row was added. With alias, account and email
        // present, the description goes to 3, after the email. With no email, it goes to 2. For
        // example, alias, account and description only give positions 0, 1 and 2.
        if (!TextUtils.isEmpty(description)) {
            view1 = LstDat01Item.inflateView(getActivity(),
                    otherInformationLinearLayout);

            LstDat01Item.setShortTitleVariableValue(view1,
                    getString(R.string.description), description);
            otherInformationLinearLayout.addView(view1, (!TextUtils.isEmpty(email))?3:2);
        }
	}

	/**
	 * Shows the progress indicator first, then invokes the operation on the process. Nothing
	 * happens when no process is available.
	 */
	@Override
	protected void onAcceptButtonClick() {
		final CreateFrequentThirdTransferDivisasProcess process = getProcess();

		if (process != null) {
			showProgressIndicator();
			process.invokeTransferOperation();
		}
	}

	/**
	 * Closes the keyboard and opens CreateFrequentThirdTransferSummaryDivisasFragment for the same
	 * process id.
	 */
	@Override
	protected void onCompleteConfirmationOperation() {
		final CreateFrequentThirdTransferDivisasProcess process = getProcess();

		if (process != null) {
			closeKeyboard();
			navigateToFragment(CreateFrequentThirdTransferSummaryDivisasFragment
					.newInstance(process.getId()));
		}
	}
}

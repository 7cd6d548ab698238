/*
 * Summary screen for a frequent third-party entry created through
 * CreateFrequentThirdTransferProcess. After the base summary's alert and button are registered, it
 * adds one labelled row for each non-empty alias, account number, email and beneficiary from the
 * process. Each row is inserted at a fixed index near the top of otherInformationLinearLayout.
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
import com.rensatec.buzz.modules.transfers.TransferSummaryFragment;

public class CreateFrequentThirdTransferSummaryFragment extends TransferSummaryFragment<CreateFrequentThirdTransferProcess> implements View.OnClickListener {

    public static final String TAG = "com.rensatec.buzz.modules.frequents.CreateFrequentThirdTransferSummaryFragment";

    public static CreateFrequentThirdTransferSummaryFragment newInstance(String processId) {
        return newInstance(CreateFrequentThirdTransferSummaryFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_frequent_summary;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Context context = getActivity();

        // The base summary's alert message and accept listener are set up before any row is added.
        registerAlertMessage();
        registerListenerButton();
        Mdl04Item.inflateView(context, otherInformationLinearLayout);

        CreateFrequentThirdTransferProcess process = getProcess();

        String alias = process.getAlias();
        String account = process.getAccountNumber();
        String email = process.getEmail();
        String description = process.getBeneficiary();

        // haveEmail shifts the description row by one position when an email row exists.
        boolean haveEmail = false;

        // Empty or null values produce no row, so each field's row appears only when there is
        // data.
        if (!TextUtils.isEmpty(alias)) {

            View aliasView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(aliasView, getString(R.string.alias), alias);

            otherInformationLinearLayout.addView(aliasView, 0);

        }

        if (!TextUtils.isEmpty(account)) {

            View accountView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            // The account value goes through Tools before display instead of being shown raw.
            LstDat01Item.setShortTitleVariableValue(accountView, getString(R.string.account_number), Tools.obfuscateAccountNumber(account));
            otherInformationLinearLayout.addView(accountView, 1);

        }

        if (!TextUtils.isEmpty(email)) {

            View emailView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(emailView, getString(R.string.email_beneficiary), Tools.obfuscateEmail(email));
            otherInformationLinearLayout.addView(emailView, 2);
            haveEmail = true;

        }

        if (!TextUtils.isEmpty(description)) {

            View descriptionView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(descriptionView, getString(R.string.description), description);

            // For example, with alias, account and description but no email, the description goes
            // to index 2. When an email row exists, the description goes to index 3 instead.
            if (haveEmail)
                otherInformationLinearLayout.addView(descriptionView, 3);
            else
                otherInformationLinearLayout.addView(descriptionView, 2);
        }
    }
}

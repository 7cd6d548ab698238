/*
 * Summary screen for a Divisas frequent third-party entry. It registers the base summary's alert
 * message and button listener. It then reads the alias, account number, email and beneficiary from
 * the process and inserts one labelled row for each non-empty value at fixed positions at the top
 * of otherInformationLinearLayout.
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
import com.rensatec.buzz.modules.transfers.TransferSummaryFragment;

public class CreateFrequentThirdTransferSummaryDivisasFragment extends TransferSummaryFragment<CreateFrequentThirdTransferDivisasProcess> implements View.OnClickListener {

    public static final String TAG = "com.rensatec.buzz.modules.frequents.CreateFrequentThirdTransferSummaryDivisasFragment";

    public static CreateFrequentThirdTransferSummaryDivisasFragment newInstance(String processId) {
        return newInstance(CreateFrequentThirdTransferSummaryDivisasFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_frequent_summary;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Context context = getActivity();

        // Alert and button registration run before the rows are built.
        registerAlertMessage();
        registerListenerButton();
        Mdl04Item.inflateView(context, otherInformationLinearLayout);

        CreateFrequentThirdTransferDivisasProcess process = getProcess();

        String alias = process.getAlias();
        String account = process.getAccountNumber();
        String email = process.getEmail();
        String description = process.getBeneficiary();

        // Records whether the email row was added, which decides where the description row goes.
        boolean haveEmail = false;

        if (!TextUtils.isEmpty(alias)) {

            View aliasView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(aliasView, getString(R.string.alias), alias);

            otherInformationLinearLayout.addView(aliasView, 0);

        }

        if (!TextUtils.isEmpty(account)) {

            View accountView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            // The account number is displayed through a Tools helper rather than as read from the
            // process.
            LstDat01Item.setShortTitleVariableValue(accountView, getString(R.string.account_number), Tools.obfuscateAccountNumber(account));
            otherInformationLinearLayout.addView(accountView, 1);
        }

        if (!TextUtils.isEmpty(email)) {

            View emailView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            // The email is also displayed through a Tools helper rather than as stored.
            LstDat01Item.setShortTitleVariableValue(emailView, getString(R.string.email_beneficiary), Tools.obfuscateEmail(email));
            otherInformationLinearLayout.addView(emailView, 2);
            haveEmail = true;
        }

        if (!TextUtils.isEmpty(description)) {

            View descriptionView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(descriptionView, getString(R.string.description), description);

            // The description index depends on the email row. With all four values the rows land
            // at 0, 1, 2 and 3. With no email the rows are alias at 0, account at 1 and
            // description at 2.
            if (haveEmail)
                otherInformationLinearLayout.addView(descriptionView, 3);
            else
                otherInformationLinearLayout.addView(descriptionView, 2);

        }
    }
}

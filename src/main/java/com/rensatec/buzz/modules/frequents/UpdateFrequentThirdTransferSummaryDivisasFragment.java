/*
 * Builds the summary screen for an updated third-party currency frequent. It first registers the
 * inherited alert and button hooks. It then reads the alias, account number, email and beneficiary
 * from the process tied to this fragment and inserts one titled row per value into
 * otherInformationLinearLayout. Rows are placed at fixed indexes (alias 0, account 1, email 2,
 * description 3) rather than appended, and most of them appear only when their value is non-empty.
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
import com.rensatec.buzz.modules.frequents.processes.UpdateFrequentThirdTransferDivisasProcess;
import com.rensatec.buzz.modules.transfers.TransferSummaryFragment;

/**
 * Works with UpdateFrequentThirdTransferDivisasProcess, so getProcess() returns that type without
 * a cast.
 */
public class UpdateFrequentThirdTransferSummaryDivisasFragment extends
        TransferSummaryFragment<UpdateFrequentThirdTransferDivisasProcess> implements View.OnClickListener {

    /**
     * The unique tag identifying the UpdateFrequentThirdTransferSummaryDivisasFragment
     */
    public static final String TAG =
            "com.rensatec.buzz.modules.frequents.UpdateFrequentThirdTransferSummaryDivisasFragment";

    // LEAVE EMPTY CONSTRUCTOR
    public UpdateFrequentThirdTransferSummaryDivisasFragment() {
    }

    /**
     * Delegates to the inherited generic factory with this class and the process id, which ties
     * the fragment to the process that onViewCreated reads through getProcess().
     */
    public static UpdateFrequentThirdTransferSummaryDivisasFragment newInstance(final String processId) {
        return newInstance(UpdateFrequentThirdTransferSummaryDivisasFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_frequent_summary;
    }

    /**
     * Steps run in this order: register the hooks, inflate Mdl04Item, then add the data rows. Each
     * row is inflated against otherInformationLinearLayout before it is inserted.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Context context = getActivity();

        registerAlertMessage();
        registerListenerButton();

        Mdl04Item.inflateView(context, otherInformationLinearLayout);

        final UpdateFrequentThirdTransferDivisasProcess process = getProcess();
        String alias = process.getAlias();
        String account = process.getAccountNumber();
        String email = process.getEmail();
        String description = process.getBeneficiary();

        // "N" is the stored marker for no beneficiary email, so it is blanked here and treated
        // like an empty email from then on.
        if (email.equals("N")) {
            email = "";
        }

        if (!TextUtils.isEmpty(alias)) {
            View aliasView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(aliasView, getString(com.rensatec.bbvacontigo.ve.R.string.alias), alias);
            otherInformationLinearLayout.addView(aliasView, 0);
        }

        if (!TextUtils.isEmpty(account)) {
            View accountView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(accountView, getString(com.rensatec.bbvacontigo.ve.R.string.account_number), Tools.obfuscateAccountNumber(account));
            otherInformationLinearLayout.addView(accountView, 1);
        }

        // An empty email, including one that was "N", still gets an email row with an empty value.
        // A real email gets its row only when the description is non-empty, so email "x@y" with an
        // empty description shows no email row.
        if (email.equals("")) {
            View emailView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(emailView, getString(com.rensatec.bbvacontigo.ve.R.string.email_beneficiary), email);
            otherInformationLinearLayout.addView(emailView, 2);
        } else {
            if (!TextUtils.isEmpty(description)) {
                View emailView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                LstDat01Item.setVariableTitleVariableValue(emailView, getString(com.rensatec.bbvacontigo.ve.R.string.email_beneficiary), email);
                otherInformationLinearLayout.addView(emailView, 2);
            }
        }

        // The beneficiary value is shown under the description title in slot 3, after the email
        // row.
        if (!TextUtils.isEmpty(description)) {
            View descriptionView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(descriptionView, getString(com.rensatec.bbvacontigo.ve.R.string.description), description);
            otherInformationLinearLayout.addView(descriptionView, 3);
        }
    }

}

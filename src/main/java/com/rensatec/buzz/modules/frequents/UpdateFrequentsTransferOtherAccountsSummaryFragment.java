/*
 * Builds the summary screen shown after an other-accounts frequent is updated. It registers the
 * inherited alert and button hooks, inflates the Mdl04Item block, then reads alias, account,
 * holder name, identification and email from the shared process. Each value becomes a titled row
 * in otherInformationLinearLayout at a fixed index from 0 to 4, and only non-empty values are
 * shown.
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
import com.rensatec.buzz.modules.frequents.processes.UpdateFrequentsTransferOtherAccountsProcess;
import com.rensatec.buzz.modules.transfers.TransferSummaryFragment;

/**
 * SummaryFragment
 * <p/>
 * Executed after a successful operation summary of others accounts to frequents data view.
 *
 */
public class UpdateFrequentsTransferOtherAccountsSummaryFragment extends
        TransferSummaryFragment<UpdateFrequentsTransferOtherAccountsProcess> {

    /**
     * The unique tag identifying the UpdateFrequentsTransferOtherAccountsSummaryFragment
     */
    public static final String TAG =
            "com.rensatec.buzz.modules.frequents.UpdateFrequentsTransferOtherAccountsSummaryFragment";

    // LEAVE EMPTY CONSTRUCTOR
    public UpdateFrequentsTransferOtherAccountsSummaryFragment() {
    }

    /**
     * Built from the confirmation fragment with the same process id, so it shows the values that
     * were just confirmed.
     */
    public static UpdateFrequentsTransferOtherAccountsSummaryFragment newInstance(final String processId) {
        return newInstance(UpdateFrequentsTransferOtherAccountsSummaryFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        // Shares fragment_frequent_summary with the other frequent summary fragments.
        return R.layout.fragment_frequent_summary;
    }

    /**
     * Mirrors the confirmation screen's rows, but adds the alert hook and the Mdl04Item block
     * first.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Context context = getActivity();

        registerAlertMessage();
        registerListenerButton();

        Mdl04Item.inflateView(context, otherInformationLinearLayout);

        final UpdateFrequentsTransferOtherAccountsProcess process = getProcess();
        String alias = process.getUsername();
        String account = process.getAccount();
        String email = process.getEmail();
        String beneficiary = process.getName();
        String idCard = process.getIdentification();

        // "N" is the form's no-email marker. Blanking it means no email row is added instead of
        // showing "N".
        if (email.equals("N")) {
            email = "";
        }

        if (!TextUtils.isEmpty(alias)) {
            View view00 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(
                    view00, getString(R.string.alias), alias);
            otherInformationLinearLayout.addView(view00, 0);
        }

        if (!TextUtils.isEmpty(account)) {
            View view01 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(view01, getString(R.string.account_number), Tools.obfuscateAccountNumber(account));
            otherInformationLinearLayout.addView(view01, 1);
        }

        if (!TextUtils.isEmpty(beneficiary)) {
            View view02 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(view02, getString(R.string.holder_name), beneficiary);
            otherInformationLinearLayout.addView(view02, 2);
        }

        // The identification value is shown as stored, without masking.
        if (!TextUtils.isEmpty(idCard)) {
            View view03 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(view03, getString(R.string.identification_card_of_indetidad), idCard);
            otherInformationLinearLayout.addView(view03, 3);
        }

        if (!TextUtils.isEmpty(email)) {
            View view04 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(view04, getString(R.string.email), Tools.obfuscateEmail(email));
            otherInformationLinearLayout.addView(view04, 4);
        }

    }
}

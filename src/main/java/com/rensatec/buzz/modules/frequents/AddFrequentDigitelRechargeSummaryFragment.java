/*
 * Summary screen shown after a frequent recharge is added. It passes the operation result that the
 * confirmation fragment stored in the process to processResultMessage. It then lists the alias and
 * the formatted phone in the same order as the confirmation screen.
 */
package com.rensatec.buzz.modules.frequents;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.frequents.processes.AddFrequentDigitelRechargeProcess;
import com.rensatec.buzz.modules.transfers.TransferSummaryFragment;

public class AddFrequentDigitelRechargeSummaryFragment extends TransferSummaryFragment<AddFrequentDigitelRechargeProcess> {

    // Constructors
    public static AddFrequentDigitelRechargeSummaryFragment newInstance(String processId) {
        return newInstance(AddFrequentDigitelRechargeSummaryFragment.class, processId);
    }

    // Methods
    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_add_frequent_movistar_recharge_summary;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // With no process, neither the result message nor the rows are shown.
        AddFrequentDigitelRechargeProcess process = getProcess();
        if (process != null) {
            String alias = process.getReferencia();
            String phone = process.getCuentaContrato();

            // Operation result
            Result result = process.getOperationResult();
            // The result was set on the process by the confirmation fragment's success path before
            // navigating here.
            processResultMessage(result);

            // Other information
            otherInformationLinearLayout.removeAllViews();

            if (!TextUtils.isEmpty(alias)) {
                View AliasView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                LstDat01Item.setShortTitleVariableValue(AliasView, getString(R.string.alias), alias);
                // Index 0 keeps the alias above the phone row appended below; empty values get no
                // row.
                otherInformationLinearLayout.addView(AliasView, 0);
            }

            if (!TextUtils.isEmpty(phone)) {
                View contractView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                LstDat01Item.setShortTitleVariableValue(contractView, getString(R.string.cel_number), Tools.formatPhoneNumberVE(phone));
                otherInformationLinearLayout.addView(contractView);
            }
        }
    }

    // Implements parent
    @Override
    public String getTitle(Resources resources) {
        return getString(R.string.add_frequent);
    }

    // Implements parent
    @Override
    public void onClick(View view) {

        // All click handling is left to the parent summary fragment.
        super.onClick(view);
    }

    // Implements parent
    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }
}

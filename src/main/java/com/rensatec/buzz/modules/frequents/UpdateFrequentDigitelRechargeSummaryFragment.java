/*
 * The summary screen shown after a frequent recharge entry update. It passes the Result that the
 * confirmation fragment saved in the process to processResultMessage. It then rebuilds the details
 * list with the alias, taken from the process's reference value, and the cell number, taken from
 * its contract value, adding each only when it is non-empty.
 */
package com.rensatec.buzz.modules.frequents;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.frequents.processes.UpdateFrequentDigitelRechargeProcess;
import com.rensatec.buzz.modules.transfers.TransferSummaryFragment;

public class UpdateFrequentDigitelRechargeSummaryFragment  extends TransferSummaryFragment<UpdateFrequentDigitelRechargeProcess> {

    private View mdl04Item;

    public static UpdateFrequentDigitelRechargeSummaryFragment newInstance(String pid){
        return newInstance(UpdateFrequentDigitelRechargeSummaryFragment.class, pid);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_add_frequent_movistar_recharge_summary;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getActivity();

        UpdateFrequentDigitelRechargeProcess process = getProcess();

        // A null process skips both the result message and the detail rows.
        if(process != null){
            Result operationResult = process.getOperationResult();
            processResultMessage(operationResult);

            // Emptying the container first keeps rows from piling up if the view is created again.
            otherInformationLinearLayout.removeAllViews();

            String cardAlias = process.getReferencia();
            String movistarNumber = process.getCuentaContrato();

            // For example, an alias plus a number gives the alias at index 0 and the number at 1,
            // while a number alone goes at index 0.
            if(!TextUtils.isEmpty(cardAlias)){
                View alias = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                LstDat01Item.setVariableTitleVariableValue(alias, getString(R.string.alias), cardAlias);
                otherInformationLinearLayout.addView(alias, 0);
            }

            if(!TextUtils.isEmpty(movistarNumber)){
                View phone = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                LstDat01Item.setVariableTitleVariableValue(phone, getString(R.string.cel_number), movistarNumber);
                // Index 1 puts the number right after the alias row at index 0; without an alias it goes first.
                otherInformationLinearLayout.addView(phone, TextUtils.isEmpty(cardAlias) ? 0 : 1);
            }
        }
    }

    @Override
    public String getTitle(Resources resources) {
        return getString(R.string.modify_frequent);
    }



    @Override
    public void onClick(View view) {
        // Leaves click handling to the parent summary fragment.
        super.onClick(view);
        view.getId();
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }
}

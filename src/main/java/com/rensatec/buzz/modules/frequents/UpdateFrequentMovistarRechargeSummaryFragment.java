/*
 * Shows the outcome of updating a Movistar recharge frequent item. The inherited
 * processResultMessage handles the stored operation result. The alias and the formatted phone
 * number from the same UpdateFrequentMovistarRechargeProcess are then listed as rows that are
 * rebuilt each time the view is created.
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
import com.rensatec.buzz.modules.frequents.processes.UpdateFrequentMovistarRechargeProcess;
import com.rensatec.buzz.modules.transfers.TransferSummaryFragment;

public class UpdateFrequentMovistarRechargeSummaryFragment extends TransferSummaryFragment<UpdateFrequentMovistarRechargeProcess> {

    public static UpdateFrequentMovistarRechargeSummaryFragment newInstance(String processId) {
        // The process id must match the one used by the confirmation step, so getProcess returns
        // the process that holds the result.
        return newInstance(UpdateFrequentMovistarRechargeSummaryFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_add_frequent_movistar_recharge_summary;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final UpdateFrequentMovistarRechargeProcess modifyFrequentProcess = getProcess();

        if(modifyFrequentProcess != null) {

            final Result result = modifyFrequentProcess.getOperationResult();
                // The base class shows the message for the stored result before the detail rows
                // are built.
                processResultMessage(result);

                // The container is cleared so that creating the view again does not stack
                // duplicate rows.
                otherInformationLinearLayout.removeAllViews();

                String alias = "";
            String celNumber = "";

            alias = modifyFrequentProcess.getReferencia();
            celNumber = modifyFrequentProcess.getCuentaContrato();

            // Empty or null values produce no row; the alias goes first at index 0.
            if(!TextUtils.isEmpty(alias))
            {
                View viewAlias =  LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                LstDat01Item.setVariableTitleVariableValue(viewAlias, getString(R.string.alias), alias);
                otherInformationLinearLayout.addView(viewAlias, 0);
            }

            if(!TextUtils.isEmpty(celNumber))
            {
                View viewCelNumber =  LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                // Unlike the confirmation screen, this uses the variable-title item but still
                // formats the number through Tools.formatPhoneNumberVE, and places it at index 1.
                LstDat01Item.setVariableTitleVariableValue(viewCelNumber, getString(R.string.cel_number), Tools.formatPhoneNumberVE(celNumber));
                otherInformationLinearLayout.addView(viewCelNumber, 1);
            }
        }
    }

    @Override
    public String getTitle(final Resources resources) {
        // Uses the same modify-frequent title as the confirmation screen.
        return getString(R.string.modify_frequent);
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

}

/*
 * Shows the fund contribution summary through the inherited transfer summary screen, adding an
 * origin row above the inherited rows when the process carries a source IBAN.
 */
package com.rensatec.buzz.modules.transfers;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.ContributionToFundProcess;

/**
 * Fragment for displaying the contribution to fund operation summary.
 */
public class ContributionToFundSummaryFragment extends
    TransferSummaryFragment<ContributionToFundProcess> {

    /**
     * Instantiates this fragment and binds it to a process.
     *
     * @param processId
     *            the process identifier.
     * @return the newly instantiated fragment.
     */
    public static ContributionToFundSummaryFragment newInstance(String processId) {

        return newInstance(ContributionToFundSummaryFragment.class, processId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The form sets the IBAN only for another account's number, so own-account contributions
        // show no extra row; index 0 places the row first, as on the confirmation screen.
        BaseTransferOperationProcess baseProcess = getProcess();
        if (baseProcess instanceof ContributionToFundProcess) {
            ContributionToFundProcess process = (ContributionToFundProcess) baseProcess;
            String ibanNumer = process.getSourceIbanNumber();
            if (!TextUtils.isEmpty(ibanNumer)) {
                View lstDat01Item = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                LstDat01Item.setShortTitleVariableValue(lstDat01Item, getString(R.string.origin), ibanNumer);
                otherInformationLinearLayout.addView(lstDat01Item, 0);
            }
        }
    }
}

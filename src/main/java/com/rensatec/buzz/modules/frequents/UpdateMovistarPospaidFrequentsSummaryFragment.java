/*
 * Summary screen shown after a postpaid frequent is updated, reusing the transfer summary layout
 * and behaviour. When the view is created it puts alias and contract-number rows at the top of
 * otherInformationLinearLayout, each only when its value is non-empty. On close it looks up a
 * payment summary fragment under the process's tag. If one is found, it marks that payment process
 * as frequent, clears its result and returns to it; otherwise the base close runs.
 */
package com.rensatec.buzz.modules.frequents;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.modules.frequents.processes.UpdateMovistarPostPaidFrequentsProcess;
import com.rensatec.buzz.modules.service_payments.PaymentMovistarSummaryFragment;
import com.rensatec.buzz.modules.service_payments.processes.PostpaidMovistarProcess;
import com.rensatec.buzz.modules.transfers.TransferSummaryFragment;

public class UpdateMovistarPospaidFrequentsSummaryFragment extends TransferSummaryFragment<UpdateMovistarPostPaidFrequentsProcess> {

    /**
     * Delegates to the generic factory so the fragment is tied to the process with this id.
     */
    public static UpdateMovistarPospaidFrequentsSummaryFragment newInstance(final String processId) {
        return newInstance(UpdateMovistarPospaidFrequentsSummaryFragment.class, processId);
    }

    @Override
    protected int onCreateViewId ()
    {
        return R.layout.fragment_frequent_summary;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        // The alert and button listeners are registered before the data rows are built.
        registerAlertMessage();
        registerListenerButton();

        final UpdateMovistarPostPaidFrequentsProcess process = getProcess();
        String username = process.getUsername();
        String numberContract = process.getNumberContact();

        if (!TextUtils.isEmpty(username)) {
            final View alias = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(alias, getString(R.string.alias), username);
            // Index 0 puts the alias above rows already in the layout.
            otherInformationLinearLayout.addView(alias, 0);
        }

        if (!TextUtils.isEmpty(numberContract)) {
            final View view0 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(view0, getString(R.string.account_invoice_services_postpaid_movilnet), numberContract);
            // Index 1 assumes the alias row sits at 0; if the username is empty, this row lands
            // after the first row already in the layout.
            otherInformationLinearLayout.addView(view0, 1);
        }

    }

    @Override
    protected void closeOperation() {
        // The process tag identifies the payment summary that started this flow; the cast assumes
        // any fragment under that tag is that type.
        final PaymentMovistarSummaryFragment paymentMovistarSummaryFragment = (PaymentMovistarSummaryFragment) getActivity().getSupportFragmentManager().findFragmentByTag(getProcess().getTag());
        if(paymentMovistarSummaryFragment != null){
            final PostpaidMovistarProcess process = paymentMovistarSummaryFragment.getProcess();
            if (process != null) {
                // The payment process is marked as frequent and its operation result cleared
                // before navigating back, so the payment screen reads both values when it is shown
                // again.
                process.setFrequents(true);
                process.setOperationResult(null);
                navigateToFragmentForResult(paymentMovistarSummaryFragment);
            }
        }else{
            super.closeOperation();
        }

    }

}

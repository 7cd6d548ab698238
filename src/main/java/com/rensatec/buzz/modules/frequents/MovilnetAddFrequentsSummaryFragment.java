/*
 * Summary for a completed postpaid frequent registration, created from a process id. onViewCreated
 * adds the alias and number rows when they are non-empty. On close, it looks up a fragment under
 * the process tag. If that fragment is a payment summary, it updates that fragment's payment
 * process and navigates back to it; otherwise it falls back to the base close.
 */
package com.rensatec.buzz.modules.frequents;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.modules.frequents.processes.MovilnetPostPaidFrequentsProcess;
import com.rensatec.buzz.modules.service_payments.PaymentMovilnetSummaryFragment;
import com.rensatec.buzz.modules.service_payments.processes.PaymentPosMovilnetProcess;
import com.rensatec.buzz.modules.transfers.TransferSummaryFragment;

public class MovilnetAddFrequentsSummaryFragment extends TransferSummaryFragment<MovilnetPostPaidFrequentsProcess> {

    /**
     * The process id lets the base resolve the process filled in by the form and confirmation
     * steps.
     */
    public static MovilnetAddFrequentsSummaryFragment newInstance(String processId) {
        return newInstance(MovilnetAddFrequentsSummaryFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_frequent_summary;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        registerAlertMessage();
        registerListenerButton();

        MovilnetPostPaidFrequentsProcess process = getProcess();

        // get fields
        String username = process.getUsername();
        String number = process.getNumberContact();

        // Each row is added only when its value is non-empty, so an empty alias or number leaves
        // its row out.
        if (!TextUtils.isEmpty(username)) {
            // add subject alias
            View subjectAliasItemView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(subjectAliasItemView, getString(R.string.alias), username);
            otherInformationLinearLayout.addView(subjectAliasItemView, 0);
        }

        if (!TextUtils.isEmpty(number)) {
            View subjectMobileItemView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(subjectMobileItemView, getString(R.string.account_invoice_services_postpaid_movilnet), number);
            // The number row is inserted at index 1, right after the alias row when both are
            // present.
            otherInformationLinearLayout.addView(subjectMobileItemView, 1);

        }

    }

    /**
     * The process tag is used as a fragment manager tag; whatever fragment is found under it is
     * cast to the payment summary type.
     */
    @Override
    protected void closeOperation() {
        // return to the payment summary that opened this operation, if any
        PaymentMovilnetSummaryFragment paymentMovilnetSummaryFragment = (PaymentMovilnetSummaryFragment)
                getActivity().getSupportFragmentManager().findFragmentByTag(getProcess().getTag());

        if (paymentMovilnetSummaryFragment != null) {

            PaymentPosMovilnetProcess paymentPosMovilnetProcess = paymentMovilnetSummaryFragment.getProcess();
            if (paymentPosMovilnetProcess != null) {
                // Marks the payment process as frequent and sets its operation result to null
                // before navigating back to it.
                paymentPosMovilnetProcess.setFrequents(true);
                paymentPosMovilnetProcess.setOperationResult(null);
                // If the found fragment has no process, this branch does nothing at all: there is
                // no navigation and no base close.
                navigateToFragmentForResult(paymentMovilnetSummaryFragment);

            }
        } else {
            // No fragment is registered under the process tag, so the base close behaviour
            // applies.
            super.closeOperation();
        }
    }
}

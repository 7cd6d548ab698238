package com.rensatec.buzz.modules.frequents;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.modules.frequents.processes.UpdateMovilnetPostPaidFrequentsProcess;
import com.rensatec.buzz.modules.service_payments.PaymentMovilnetSummaryFragment;
import com.rensatec.buzz.modules.service_payments.processes.PaymentPosMovilnetProcess;
import com.rensatec.buzz.modules.transfers.TransferSummaryFragment;

/**
 * Fragment encargado de mostrar el summary final de la actualización
 * de un frecuente de Movilnet pospago
 */
public class UpdateMovilnetPospaidFrequentsSummaryFragment
        extends TransferSummaryFragment<UpdateMovilnetPostPaidFrequentsProcess> {

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameter.
     *
     * @return A new instance of fragment UpdateMovilnetPospaidFrequentsSummaryFragment.
     */
    public static UpdateMovilnetPospaidFrequentsSummaryFragment newInstance(final String processId) {
        return newInstance(UpdateMovilnetPospaidFrequentsSummaryFragment.class, processId);
    }

    public UpdateMovilnetPospaidFrequentsSummaryFragment() {
        // Required empty public constructor
    }

    /* @see TransferSummaryFragment */
    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_frequent_summary;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        /* Registrar tipo de avisos */
        registerAlertMessage();

        registerListenerButton();

        /* Obtenemos la información del proceso y la mostramos */
        UpdateMovilnetPostPaidFrequentsProcess process = getProcess();

        // Assumes a process is attached; getProcess() is dereferenced without a null check.
        String username = process.getUsername();
        String numeroContrato = process.getNumberContact();

        if(!TextUtils.isEmpty(username)) {
            /* Create line item */
            View itemUsername = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(
                    itemUsername, getString(R.string.alias), username);

            otherInformationLinearLayout.addView(itemUsername,0);
        }

        if(!TextUtils.isEmpty(numeroContrato)) {
            /* Create line item */
            View itemNumeroContrato = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(
                    itemNumeroContrato, getString(R.string.account_invoice_services_postpaid_movilnet), numeroContrato);

            // Index 1 follows the alias row. With no alias row, the number lands after the first
            // existing child.
            otherInformationLinearLayout.addView(itemNumeroContrato,1);
        }
    }

    /**
     * If a PaymentMovilnetSummaryFragment is still registered under the process tag, it is reused
     * with frequents set and its previous result cleared. Otherwise the default close runs. If
     * that fragment has no process, nothing happens.
     */
    @Override
    protected void closeOperation() {
        // The cast requires that whatever is registered under this tag is a
        // PaymentMovilnetSummaryFragment.
        PaymentMovilnetSummaryFragment fragment = (PaymentMovilnetSummaryFragment) getActivity()
                .getSupportFragmentManager().findFragmentByTag(getProcess().getTag());
        if(fragment!=null) {
            PaymentPosMovilnetProcess process = fragment.getProcess();
            if(process!=null) {
                process.setFrequents(true);
                process.setOperationResult(null);
                navigateToFragmentForResult(fragment);
            }
        } else {
            super.closeOperation();
        }
    }
}

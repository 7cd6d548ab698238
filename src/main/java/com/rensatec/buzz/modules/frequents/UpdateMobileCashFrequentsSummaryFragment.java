/*
 * Final screen after the alias update, showing the alias and the formatted mobile number as the
 * first two rows of the base class's information list. On closing, it looks up a fragment by the
 * tag stored in the process; when found, that fragment's process is marked as frequents, its
 * previous result is cleared and it is shown again for a result, otherwise the base class's
 * closing runs.
 */
package com.rensatec.buzz.modules.frequents;

import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.modules.frequents.processes.UpdateMobileCashFrequentsProcess;
import com.rensatec.buzz.modules.transfers.MobileCashesSummaryFragment;
import com.rensatec.buzz.modules.transfers.TransferSummaryFragment;
import com.rensatec.buzz.modules.transfers.processes.MobileCashesProcess;

public class UpdateMobileCashFrequentsSummaryFragment extends TransferSummaryFragment<UpdateMobileCashFrequentsProcess> {

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameter.
     *
     * @return A new instance of fragment UpdateMobileCashFrequentsSummaryFragment.
     */
    public static UpdateMobileCashFrequentsSummaryFragment newInstance(final String processId) {
        // Delegates to the base factory, which builds the fragment bound to the given process id.
        return newInstance(UpdateMobileCashFrequentsSummaryFragment.class, processId);
    }

    public UpdateMobileCashFrequentsSummaryFragment() {
        // Required empty public constructor
    }

    /**
     * Devolvemos la vista correspondiente al layout
     */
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
        UpdateMobileCashFrequentsProcess process = getProcess();

        String username = process.getUsername();
        String mobileNumber = process.getNumberContact();

        /* Create line item */
        View itemAlias = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        // Row with the alias title and the username stored in the process.
        LstDat01Item.setVariableTitleVariableValue(
                itemAlias, getString(R.string.alias), username);

        // Index 0 and then 1 place alias and mobile number ahead of any rows the base layout
        // already holds, alias first.
        otherInformationLinearLayout.addView(itemAlias,0);

        /* Create line item */
        View itemMobileNumber = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(
                itemMobileNumber, getString(R.string.mobile_number), Tools.formatPhoneNumberVE(mobileNumber));

        otherInformationLinearLayout.addView(itemMobileNumber,1);

    }

    @Override
    protected void closeOperation() {
        // A fragment registered under the process's tag is expected to be a
        // MobileCashesSummaryFragment.
        MobileCashesSummaryFragment fragment = (MobileCashesSummaryFragment) getActivity()
                .getSupportFragmentManager().findFragmentByTag(getProcess().getTag());
        if(fragment!=null) {
            MobileCashesProcess process = fragment.getProcess();
            // When the fragment exists but holds no process, nothing happens and this screen
            // stays.
            if(process!=null) {
                // Marking frequents and clearing the earlier result before returning lets that
                // screen rebuild its state instead of reusing the stale outcome.
                process.setFrequents(true);
                process.setOperationResult(null);
                navigateToFragmentForResult(fragment);
            }
        } else {
            // No earlier summary under that tag, so the base class decides how to close.
            super.closeOperation();
        }
    }
}

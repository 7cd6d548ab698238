/*
 * Second step of a mobile cash payment: shows the data collected by the form fragment for review,
 * adding the beneficiary's identification and the description to the base confirmation layout. On
 * accept, the flow moves to the special-key fragment, and once confirmation completes it moves to
 * the summary. The shared process is resolved from the id passed to newInstance.
 */
package com.rensatec.buzz.modules.transfers;

import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.modules.security.SpecialKeyMobileCashFragment;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.MobileCashesProcess;

import java.util.ArrayList;

public class MobileCashesConfirmationFragment  extends TransferConfirmationFragment<MobileCashesProcess> {

    /**
     * A logging tag to trace this class.
     */
    public static final String TAG = MobileCashesConfirmationFragment.class.getName();

    // UI
    private View mdl04Item;


    /**
     * Creates a fragment based on all required parameters.
     *
     * @param processId The transfer process id
     * @return A properly initialized fragment
     */
    public static MobileCashesConfirmationFragment newInstance(String processId) {
        // Delegates to the base factory, which builds the fragment class around the process id.
        return newInstance(MobileCashesConfirmationFragment.class, processId);
    }

    /**
     * Same tracing path as the form, with "datos" added to mark this step.
     */
    @Override
    public void onResume() {
        super.onResume();
        Session session = getSession();
        ArrayList<String> labels = new ArrayList<String>();
        labels.add("inicio");
        labels.add("login");
        labels.add("cuentas");
        labels.add("operaciones");
        labels.add("dinero movil");
        labels.add("datos");
        ToolsTracing.sendDate(labels, session);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceBundle) {
        super.onViewCreated(view, savedInstanceBundle);

        BaseTransferOperationProcess baseProcess = getProcess();
        if (baseProcess instanceof MobileCashesProcess) {
            MobileCashesProcess process = (MobileCashesProcess) baseProcess;
            // Joins the identification type and the number padded to 10 digits in setProcessData,
            // with no separator.
            String identificationBeneficiary = process.getIdentificationType() + process.getIdentificationNumber();
            String description = process.getSubject();

            View identitView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(identitView, getString(R.string.identity_card_holder), identificationBeneficiary);

            View memoView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(memoView, getString(R.string.description), description, getBaseActivity().getWindowManager());

            // Indexes 0 and 1 place the identity row and then the description row above any rows
            // already present in the layout.
            otherInformationLinearLayout.addView(identitView, 0);
            otherInformationLinearLayout.addView(memoView, 1);
        }
    }

    @Override
    protected void onAcceptButtonClick() {

        MobileCashesProcess process = getProcess();
        if (process != null) {
            ToolsTracing.sendOperationStepAction(2, "paso2:confirmacion datos orden de pago dinero movil", "operaciones;operaciones:orden de pago dinero movil");
            // Tracing marks step 2, and only the process id is passed on to the special-key step.
            navigateToFragment(SpecialKeyMobileCashFragment.newInstance(getProcess().getId()));
        }
    }

    @Override
    protected void onCompleteConfirmationOperation() {
        BaseTransferOperationProcess process = getProcess();

        // Reached once the base confirmation operation completes; the summary receives the process
        // id.
        if (process != null) {
            // next step: show summary
            navigateToFragment(MobileCashesSummaryFragment.newInstance(process.getId()));
        }
    }
}

/*
 * Shows the summary of a finished mobile cash order. After the base summary view is built,
 * onViewCreated inserts the beneficiary identification and the description as the first two rows
 * of the shared information list and fills the message panel. It also offers an add-to-frequents
 * button, but only when the order was not made from a frequent and frequents are enabled. Pressing
 * that button builds a frequents process from the same mobile number and identification, then
 * opens OperationActivity for a result with request code 1780; a result code of 1780 hides the
 * button. onResume reports the screen's navigation path for tracing.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.TagReplacer;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent;
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent.ButtonDefinition;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.modules.frequents.MobileCashAddFrequentsFormFragment;
import com.rensatec.buzz.modules.frequents.processes.MobileCashFrequentsProcess;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.MobileCashesProcess;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

public class MobileCashesSummaryFragment extends
        TransferSummaryFragment<MobileCashesProcess> {

    /**
     * Optional message panel; when the binding leaves it null, the message step is skipped.
     */
    @ViewById(R.id.mssg01)
    private View mssg01;

    /**
     * Builds the fragment through the base factory, passing the id of the process whose data it
     * shows.
     */
    public static MobileCashesSummaryFragment newInstance(String processId) {
        return newInstance(MobileCashesSummaryFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_mobile_cash_summary;
    }

    @Override
    public void onResume() {

        super.onResume();
        Session session = getSession();
        // Breadcrumb path from the start screen to this confirmation, in this order; it is rebuilt
        // and sent on every resume, so returning to the screen reports it again.
        ArrayList<String> helper = new ArrayList<String>();

        helper.add("inicio");
        helper.add("login");
        helper.add("cuentas");
        helper.add("operaciones");
        helper.add("dinero movil");
        helper.add("datos");
        helper.add("confirm");

        ToolsTracing.sendDate(helper, session);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The rows, message, button and step trace below are only produced for a
        // MobileCashesProcess; any other process leaves the base summary unchanged.
        BaseTransferOperationProcess baseProcess = getProcess();

        if (baseProcess instanceof MobileCashesProcess) {

            MobileCashesProcess process = (MobileCashesProcess) baseProcess;

            Boolean frequent = process.isFrequents();

            // Type and number are joined with no separator, so type V and number 123 give V123;
            // the same joined value is passed to the frequents process on click.
            String identificationBeneficiary = process.getIdentificationType()
                    + process.getIdentificationNumber();

            String description = process.getSubject();

            { // IDENTITY_CARD_HOLDER

                View info = LstDat01Item.inflateView(getActivity(),
                        otherInformationLinearLayout);

                LstDat01Item.setVariableTitleVariableValue(info,
                        getString(R.string.identity_card_holder),
                        identificationBeneficiary);

                // Indexes 0 and 1 place these two rows ahead of any rows already in the list,
                // identity first and description second.
                otherInformationLinearLayout.addView(info, 0);
            }

            { // DESCRIPTION

                View info = LstDat01Item.inflateView(getActivity(),
                        otherInformationLinearLayout);

                LstDat01Item.setVariableTitleVariableValue(info,
                        getString(R.string.description), description,
                        this.getBaseActivity().getWindowManager());
                otherInformationLinearLayout.addView(info, 1);
            }

            /**
             * MESSAGE
             */
            if (mssg01 != null) {

                // The resource text passes through TagReplacer before being shown as HTML, so its
                // tags are substituted first.
                Mssg01Item.setDataHtml(mssg01,
                        TagReplacer.replaceTags(
                                getString(
                                        R.string.message_summary_mobile_cash)));
            }

            /**
             * BUTTONS
             */
            if (!frequent && Constants.ENABLE_FREQUENTS) {

                // Reached only for orders not made from a frequent while frequents are enabled;
                // the single button uses this fragment as its listener, so a press arrives in
                // onClick.
                List<ButtonDefinition> buttonDefinitions = new ArrayList<ButtonDefinition>();

                ButtonDefinition addFrequentsButton = new ButtonDefinition(
                        R.id.addFrequentsButton, this,
                        getString(R.string.add_frequents),
                        R.drawable.icn_t_iconlib_f21_b1);

                buttonDefinitions.add(addFrequentsButton);

                ButtonGroupsComponent.setData(buttonGroupsLayout,
                        buttonDefinitions);
            }

            // STEP 7
            ToolsTracing.sendOperationStepAction(7, "operacion realizada",
                    "operaciones;operaciones:orden de pago dinero movil");
        }
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first for every click; only the add-to-frequents id is handled
        // here.
        super.onClick(view);

        int id = view.getId();

        switch (id) {

            case R.id.addFrequentsButton:

                ToolsTracing.sendFrecuenteAction();

                // The button is only created in the MobileCashesProcess branch of onViewCreated,
                // so getProcess() returns a MobileCashesProcess here.
                MobileCashesProcess process = getProcess();

                // The frequents process is seeded with the order's mobile number and joined
                // identification, so these values carry over to the new form.
                MobileCashFrequentsProcess mobileCashFrequentsProcess = MobileCashFrequentsProcess
                        .newInstance(getBaseActivity(),
                                process.getMobileNumber(),
                                process.getIdentificationType()
                                        + process.getIdentificationNumber());

                Bundle bundle = new Bundle();

                process.navigateToNextFragment(false);

                // The bundle carries only the new frequents process id; OperationActivity receives
                // it under PARAMS_FRAGMENT, with the operation type sent as an enum ordinal that
                // must be mapped back using the same enum order.
                MobileCashAddFrequentsFormFragment.loadBundleFromArguments(
                        bundle, mobileCashFrequentsProcess.getId());

                Intent intent = new Intent(this.getBaseActivity(),
                        OperationActivity.class);

                intent.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAMS_FRAGMENT", bundle);
                intent.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAM_OPERATION_TYPE",
                        OperationActivity.OperationType.MOBILE_CASH_ADD_FREQUENTS
                                .ordinal());

                // 1780 is the request code; onActivityResult checks the returned result code
                // against the same value.
                this.startActivityForResult(intent, 1780);

                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The add-to-frequents button is hidden only when the result code equals 1780; any other
        // result leaves it visible.
        switch (resultCode) {

            case 1780:
                buttonGroupsLayout.findViewById(R.id.addFrequentsButton)
                .setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    @Override
    public String getFragmentTag() {
        // Reports the shared TransferSummaryFragment tag instead of a name of its own.
        return "com.rensatec.buzz.modules.transfers.TransferSummaryFragment";
    }
}

/*
 * Shows the result screen of a finished Movilnet postpaid payment, which is held in a
 * PaymentPosMovilnetProcess. It sends a tracing path, changes the process title and draws the
 * inherited transaction view. It then adds rows for the debit account and the postpaid invoice
 * account and sends the step-7 tag. For a payment that is not already a frequent one, and only
 * when frequents are enabled, an add-frequents button starts OperationActivity. That activity gets
 * a new Movilnet frequents process built from the destination account and the selected
 * beneficiary, and result code 1780 on return hides the button.
 */
package com.rensatec.buzz.modules.service_payments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.modules.frequents.MovilnetAddFrequentsFormFragment;
import com.rensatec.buzz.modules.frequents.processes.MovilnetPostPaidFrequentsProcess;
import com.rensatec.buzz.modules.service_payments.processes.PaymentPosMovilnetProcess;
import com.rensatec.buzz.modules.transfers.OperationActivity;
import com.rensatec.buzz.modules.transfers.TransferSummaryFragment;

import java.util.ArrayList;
import java.util.List;

public class PaymentMovilnetSummaryFragment extends TransferSummaryFragment<PaymentPosMovilnetProcess> implements View.OnClickListener {

    /**
     * Returned by getFragmentTag. Unlike the confirmation screen's TAG, this one is not
     * package-qualified.
     */
    private static final String TAG = "PaymentMovilnetSummaryFragment";

    public static PaymentMovilnetSummaryFragment newInstance(String processId) {
        return newInstance(PaymentMovilnetSummaryFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_service_payment_summary;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Session session = getSession();
        // This is the same path the Movilnet confirmation screen sends, with a final confirm step
        // added.
        ArrayList<String> path = new ArrayList<>();
        path.add("inicio");
        path.add("login");
        path.add("pagos de servicios");
        path.add("pospago movilnet");
        path.add("datos");
        path.add("confirm");
        ToolsTracing.sendDate(path, session);
        //end dataTracing
        PaymentPosMovilnetProcess process = getProcess();


        // With a null process nothing is added: no rows, no button and no step-7 tag.
        if(process!= null) {
            // Change title
            process.setTitleOperation(getString(R.string.payment_services_success_title));

            drawTransaction();

            // Calculate bank account iban
            BankAccount bankAccountOrigin = getBankAccountFromList(process.getSourceAccountId(), process.getSourceAccounts());
            String ibanNumer = BankAccountUtils.getFriendlyName(bankAccountOrigin);
            // The add-frequents button appears only when this is false and
            // Constants.ENABLE_FREQUENTS is true.
            Boolean frequent = process.isFrequents();

            View lstDat01Item = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(lstDat01Item, getString(R.string.account_number_debit), ibanNumer);
            // The fixed indexes 0 and 1 put the debit account row first and the invoice account
            // row second, ahead of any children the layout already holds.
            otherInformationLinearLayout.addView(lstDat01Item, 0);

            // Account invoice postpaid movilnet
            View lstDat02Item = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(lstDat02Item, getString(R.string.account_invoice_services_postpaid_movilnet), process.getDestinationAccountIban());
            otherInformationLinearLayout.addView(lstDat02Item, 1);

            if (!frequent && Constants.ENABLE_FREQUENTS) {
                //  Add frequents button.
                List<ButtonGroupsComponent.ButtonDefinition> buttonDefinitions01 = new ArrayList<>();
                ButtonGroupsComponent.ButtonDefinition  definition01 = new ButtonGroupsComponent.ButtonDefinition(R.id.addFrequentsButton,  this, getString(R.string.add_frequents), R.drawable.icn_t_iconlib_f21_b1);

                buttonDefinitions01.add(definition01);
                ButtonGroupsComponent.setData(buttonGroupsLayout, buttonDefinitions01);
            }

            //ADD DATA TAG
            ToolsTracing.sendOperationStepAction(7, "operacion realizada", "operaciones;operaciones:pago de servicios+recarga pospago movilnet");
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The base handler runs first, and only the add-frequents id is handled here. The button
        // exists only when a process was present at view creation.
        if (view.getId() == R.id.addFrequentsButton) {
            //ADD FREQUENT DATA TAG
            ToolsTracing.sendFrecuenteAction();

            PaymentPosMovilnetProcess process = getProcess();
            // The frequents process is seeded from the destination account and the selected
            // beneficiary. Only its id goes into the bundle for the new activity.
            MovilnetPostPaidFrequentsProcess process2 = MovilnetPostPaidFrequentsProcess.newInstance(getBaseActivity(),
                                                                                                        process.getDestinationAccountIban(),
                                                                                                            process.getSelectedBeneficiary());

            Bundle bundle = new Bundle();

            // Runs on the payment process before the frequents activity is launched.
            process.navigateToNextFragment(false);

            MovilnetAddFrequentsFormFragment.loadBundleFromArguments(bundle, process2.getId());
            Intent intent= new Intent( getBaseActivity(), OperationActivity.class);

            intent.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAMS_FRAGMENT", bundle);
            intent.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAM_OPERATION_TYPE",
                                    OperationActivity.OperationType.MOVILNET_ADD_FREQUENTS.ordinal());
            startActivityForResult(intent, 1780);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a returned result code of 1780 hides the button; request code 1780 is not compared
        // here.
        if(resultCode == 1780){
            buttonGroupsLayout.findViewById(R.id.addFrequentsButton).setVisibility(View.GONE);
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}

/*
 * Shows the result screen of a finished Movistar postpaid payment, which is held in a
 * PostpaidMovistarProcess. It sends a tracing path, changes the process title and draws the
 * inherited transaction view. It then adds rows for the debit account and the invoice account and
 * sends the step-7 tag. If the payment is not already a frequent one and frequents are enabled, an
 * add-frequents button launches OperationActivity. That activity gets a new Movistar frequents
 * process seeded from the destination account and the selected beneficiary, and result code 1780
 * on return hides the button. The flow follows the Movilnet summary, with different labels,
 * tracing path, process types and operation type.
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
import com.rensatec.buzz.modules.frequents.MovistarAddFrequentsFormFragment;
import com.rensatec.buzz.modules.frequents.processes.MovistarPostPaidFrequentsProcess;
import com.rensatec.buzz.modules.service_payments.processes.PostpaidMovistarProcess;
import com.rensatec.buzz.modules.transfers.OperationActivity;
import com.rensatec.buzz.modules.transfers.TransferSummaryFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Service payment post-paid Movistar summary.
 */
public class PaymentMovistarSummaryFragment extends TransferSummaryFragment<PostpaidMovistarProcess> implements View.OnClickListener {

    public static PaymentMovistarSummaryFragment newInstance(String processId) {
        return newInstance(PaymentMovistarSummaryFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_service_payment_summary;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Session session = getSession();
        ArrayList<String> path = new ArrayList<>();
        path.add("inicio");
        path.add("login");
        path.add("pagos de servicios");
        path.add("pospago movistar");
        path.add("datos");
        path.add("confirm");
        ToolsTracing.sendDate(path, session);
        //end dataTracing
        PostpaidMovistarProcess process = getProcess();


        // A null process skips everything below, including the button and the step-7 tag.
        if(process != null) {
            // Change title
            process.setTitleOperation(getString(R.string.payment_services_success_title));

            drawTransaction();
            // This flag decides, together with Constants.ENABLE_FREQUENTS, whether the
            // add-frequents button is offered.
            Boolean frequent = process.isFrequents();

            // Calculate bank account iban
            BankAccount bankAccountOrigin = getBankAccountFromList(process.getSourceAccountId(), process.getSourceAccounts());
            String ibanNumer = BankAccountUtils.getFriendlyName(bankAccountOrigin);

            View lstDat01Item = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(lstDat01Item, getString(R.string.account_debit), ibanNumer);
            // The debit row uses the account_debit label and goes at index 0. The invoice account
            // row follows at index 1, ahead of any existing children.
            otherInformationLinearLayout.addView(lstDat01Item, 0);

            // Account invoice postpaid movistar
            View lstDat02Item = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(lstDat02Item, getString(R.string.account_invoice_services_postpaid_movistar), process.getDestinationAccountIban());
            otherInformationLinearLayout.addView(lstDat02Item, 1);

            if (!frequent && Constants.ENABLE_FREQUENTS) {
                //  Add frequents button.
                List<ButtonGroupsComponent.ButtonDefinition> buttonDefinitions01 = new ArrayList<>();
                ButtonGroupsComponent.ButtonDefinition  definition01 = new ButtonGroupsComponent.ButtonDefinition(R.id.addFrequentsButton,  this, getString(R.string.add_frequents), R.drawable.icn_t_iconlib_f21_b1);

                buttonDefinitions01.add(definition01);
                ButtonGroupsComponent.setData(buttonGroupsLayout, buttonDefinitions01);
            }

            //ADD DATA TAG
            ToolsTracing.sendOperationStepAction(7, "operacion realizada", "operaciones;operaciones:pago de servicios+recarga pospago movistar");
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The base click handling runs first, and only the add-frequents id leads into the
        // frequents flow.
        if (view.getId() == R.id.addFrequentsButton) {
            //ADD FREQUENT DATA TAG
            ToolsTracing.sendFrecuenteAction();

            PostpaidMovistarProcess process = getProcess();

            Bundle bundle = new Bundle();

            // Only the destination account and the selected beneficiary move into the new
            // frequents process. Its id, not the payment's, is what the bundle carries.
            MovistarPostPaidFrequentsProcess process2 = MovistarPostPaidFrequentsProcess.newInstance(getBaseActivity(),
                                                                                                        process.getDestinationAccountIban(),
                                                                                                            process.getSelectedBeneficiary());

            // Called on the payment process before the activity starts, in the same order as the
            // Movilnet summary.
            process.navigateToNextFragment(false);

            MovistarAddFrequentsFormFragment.loadBundleFromArguments(bundle, process2.getId());

            Intent iOp = new Intent(getBaseActivity(), OperationActivity.class);

            iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAMS_FRAGMENT", bundle);
            iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAM_OPERATION_TYPE",
                                    OperationActivity.OperationType.MOVISTAR_ADD_FREQUENTS.ordinal());
            startActivityForResult(iOp, 1780);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 1780 from the launched activity is the only case that hides the button. The
        // request code is not examined.
        if(resultCode == 1780){

            buttonGroupsLayout.findViewById(R.id.addFrequentsButton).setVisibility(View.GONE);
        }
    }
}

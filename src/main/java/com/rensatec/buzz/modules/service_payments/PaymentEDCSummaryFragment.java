/*
 * Shows the result screen of a finished EDC service payment, which is held in a
 * PaymentEDCOperationProcess. When the view is created, it sends a tracing path, changes the
 * process title and draws the inherited transaction view. It then fills the other-information area
 * with the debit account and the contract number. If the payment is not already a frequent one,
 * frequents are enabled and a customer is logged in, it offers an add-frequent button. That button
 * starts OperationActivity with a new add-frequent process, and a returned result code of 1780
 * hides it.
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
import com.rensatec.buzz.model.CustomerInformation;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.modules.frequents.AddFrequentPaymentEDCFormFragment;
import com.rensatec.buzz.modules.frequents.processes.AddFrequentPaymentEDCProcess;
import com.rensatec.buzz.modules.service_payments.processes.PaymentEDCOperationProcess;
import com.rensatec.buzz.modules.transfers.OperationActivity;
import com.rensatec.buzz.modules.transfers.TransferSummaryFragment;

import java.util.ArrayList;
import java.util.List;

public class PaymentEDCSummaryFragment extends TransferSummaryFragment<PaymentEDCOperationProcess> {

    public static PaymentEDCSummaryFragment newInstance(String processId) {
        return newInstance(PaymentEDCSummaryFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_service_payment_summary;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Session session = getSession();
        //dataTracing
        ArrayList<String> path = new ArrayList<>();
        path.add("inicio");
        path.add("login");
        path.add("pagos de servicios");
        path.add("pago edc");
        path.add("datos");
        path.add("confirm");
        ToolsTracing.sendDate(path, session);
        PaymentEDCOperationProcess process = getProcess();
        // Every UI step below needs the process, so a null process leaves only the bare layout.
        // The step-7 tag at the end of this method is sent either way.
        if(process != null) {
            // Change title
            process.setTitleOperation(getString(R.string.payment_services_success_title));

            drawTransaction();

            // -------- Other information --------- //
            otherInformationLinearLayout.removeAllViews();

            // The debit account is looked up by its id among the source accounts for the current
            // session, then turned into the display name for the first row.
            BankAccount bankAccountOrigin = getBankAccountFromList(process.getSourceAccountId(), process.getSourceAccounts(getSession()));
            String ibanNumer = BankAccountUtils.getFriendlyName(bankAccountOrigin);

            // Account number debit
            View view01 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(view01, getString(R.string.account_number_debit), ibanNumer);
            // The container was emptied just before, so these two rows are its only children.
            // Index 0 puts the debit account first and index 1 puts the contract number second.
            otherInformationLinearLayout.addView(view01, 0);

            // Contract number debit
            View view02 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(view02, getString(R.string.contract_number_debit), process.getContractNumber());
            otherInformationLinearLayout.addView(view02, 1);
        }
        // Add frequent button
        if(process != null && !process.isFrequent() && (Constants.ENABLE_FREQUENTS) && (session != null)) {
            CustomerInformation cusInfo = session.getLastLoggedCustomerInformation();
            if (cusInfo != null) {
                List<ButtonGroupsComponent.ButtonDefinition> buttonDefinitions01 = new ArrayList<>();
                ButtonGroupsComponent.ButtonDefinition definition01 = new ButtonGroupsComponent.ButtonDefinition(R.id.addFrequentPaymentEDC, this, getString(R.string.add_frequent), R.drawable.icn_t_iconlib_f21_b1);
                buttonDefinitions01.add(definition01);
                ButtonGroupsComponent.setData(buttonGroupsLayout, buttonDefinitions01);
            }
        }
        //ADD DATA TAG
        ToolsTracing.sendOperationStepAction(7, "operacion realizada", "operaciones;operaciones:pago de servicios+edc");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.addFrequentPaymentEDC) {

            //ADD FREQUENT DATA TAG
            ToolsTracing.sendFrecuenteAction();
            invokeAddFrequentPaymentEDCOperation();
        }
    }

    /**
     * This method initializes the OperationActivity,
     * for operation ADD_FREQUENT_PAYMENT_EDC.
     */
    private void invokeAddFrequentPaymentEDCOperation() {
        // Create AddFrequentPaymentEDCProcess.

        PaymentEDCOperationProcess process = getProcess();

        // Only the debit account id and the contract number go into the new add-frequent process.
        // The bundle then carries that new process's id, not the payment's.
        String ctaOrdenante = process.getSourceAccountId();
        String cuentaContrato = process.getContractNumber();

        Bundle bundle = new Bundle();

        AddFrequentPaymentEDCProcess addFrequentProcess = AddFrequentPaymentEDCProcess.newInstance(getBaseActivity(), ctaOrdenante, cuentaContrato);
        AddFrequentPaymentEDCFormFragment.loadBundleFromArguments(bundle, addFrequentProcess.getId());

        Intent iOp = new Intent(getBaseActivity(), OperationActivity.class);
        iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAMS_FRAGMENT", bundle);
        // The operation type is passed as an enum ordinal, so the sender and OperationActivity
        // depend on the same enum order.
        iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAM_OPERATION_TYPE", OperationActivity.OperationType.ADD_FREQUENT_PAYMENT_EDC.ordinal());
        startActivityForResult(iOp, 1780);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The button is hidden only when the launched activity returns result code 1780. The
        // request code is not checked, and any other result leaves the button visible.
        if(resultCode == 1780){

            buttonGroupsLayout.findViewById(R.id.addFrequentPaymentEDC).setVisibility(View.GONE);
        }
    }
}

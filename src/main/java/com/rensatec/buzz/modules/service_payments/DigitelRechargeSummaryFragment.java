/*
 * Shows the result of a finished mobile recharge: it reads the operation result from the process,
 * lets the base class present its message, and repeats the header, phone panel and point rows
 * shown on the confirmation screen. If the recharge did not come from a frequent and frequents are
 * enabled, it offers an add-frequent button. Tapping the button creates an add-frequent process
 * from the source account and the full phone number and opens OperationActivity for it. When that
 * activity returns result code 1780, the button is hidden so it is not offered again on this
 * screen.
 */
package com.rensatec.buzz.modules.service_payments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Mdl04Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl22Item;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.model.CustomerInformation;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.frequents.AddFrequentDigitelRechargeFormFragment;
import com.rensatec.buzz.modules.frequents.processes.AddFrequentDigitelRechargeProcess;
import com.rensatec.buzz.modules.service_payments.processes.DigitelRechargeOperationProcess;
import com.rensatec.buzz.modules.transfers.OperationActivity;
import com.rensatec.buzz.modules.transfers.TransferSummaryFragment;

import java.util.ArrayList;
import java.util.List;

public class DigitelRechargeSummaryFragment extends TransferSummaryFragment<DigitelRechargeOperationProcess> {

    public static DigitelRechargeSummaryFragment newInstance(final String processId) {
        return newInstance(DigitelRechargeSummaryFragment.class, processId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //tracing
        Session session = getSession();
        // Same breadcrumb as the confirmation screen with "confirm" appended, marking this as the
        // step after confirmation.
        ArrayList<String> list = new ArrayList<>();
        list.add("inicio");
        list.add("login");
        list.add("pagos de servicios");
        list.add("recarga digitel");
        list.add("datos");
        list.add("confirm");
        ToolsTracing.sendDate(list,session);

        DigitelRechargeOperationProcess digitelRechargeProcess = getProcess();
        // When the process cannot be found, every row, the frequent button and the step-7 trace
        // are skipped.
        if (digitelRechargeProcess != null) {
            final Context context = getActivity();
            final Result result = digitelRechargeProcess.getOperationResult();
            // processResultMessage from TransferSummaryFragment gets the operation result before
            // any of the fields below are filled.
            processResultMessage(result);

            TransactionItem.setData(transactionItem, simpleDateFormatDay, simpleDateFormatMonth,
                    Tools.newDate(), digitelRechargeProcess.getTitleMovement(),
                    digitelRechargeProcess.getSubtitleMovement(), digitelRechargeProcess.getAmount(),
                    Tools.getMainCurrencySymbol(), false);

            if (digitelRechargeProcess.getMobileNumber() != null) {
                Pnl22Item.setData(pnl22Item, getSession(), digitelRechargeProcess.getOriginTitle(),
                        Tools.formatPhoneNumberVE(digitelRechargeProcess.getCodeMobileNumber() + digitelRechargeProcess.getMobileNumber()));
            }

            // Rows are placed as on the confirmation screen: points at index 0 and the account
            // remainder at index 1, both above the Mdl04Item content.
            Mdl04Item.inflateView(context, otherInformationLinearLayout);

            if (digitelRechargeProcess.getIsProvimillas()) {
                int cantidadP = 0;

                // A zero count leaves cantidadP at 0, so the row reads zero points even when the
                // points amount is nonzero.
                if (digitelRechargeProcess.getCantProvimillas() != 0)
                    cantidadP = digitelRechargeProcess.getCantProvimillas();

                View provimillasView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                LstDat01Item.setShortTitleVariableValue(provimillasView, getString(R.string.use_provimillas),
                        String.format(getString(R.string.text_amount_points_provimillas),
                                Tools.formatInteger(cantidadP),
                                Tools.formatAmount(digitelRechargeProcess.getAmountProvimillas(), "Bs.")));
                otherInformationLinearLayout.addView(provimillasView, 0);

                // Example: amount 250 with points worth 250 shows only the points row; amount 250
                // with points worth 100 adds a row for "Bs." 150.
                if (digitelRechargeProcess.getAmount() > digitelRechargeProcess.getAmountProvimillas()) {
                    View amountAccountView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                    LstDat01Item.setShortTitleVariableValue(amountAccountView, getString(R.string.recharge_digitel_amount_account),
                            Tools.formatAmount(digitelRechargeProcess.getAmount() - digitelRechargeProcess.getAmountProvimillas(), "Bs."));
                    otherInformationLinearLayout.addView(amountAccountView, 1);
                }
            }


            // The button is offered only when all checks pass: the recharge is not a frequent,
            // ENABLE_FREQUENTS is on, and the session has last logged customer information; that
            // information is only checked for presence, not read.
            if (!digitelRechargeProcess.isFrequent() && Constants.ENABLE_FREQUENTS) {
                if (session != null) {
                    CustomerInformation customerInformation = session.getLastLoggedCustomerInformation();
                    if (customerInformation != null) {
                        List<ButtonGroupsComponent.ButtonDefinition> buttons = new ArrayList<>();
                        // The id addFrequentDigitelRecharge links this definition to the case in
                        // onClick, and this fragment is set as its listener.
                        ButtonGroupsComponent.ButtonDefinition button = new ButtonGroupsComponent.ButtonDefinition(
                                R.id.addFrequentDigitelRecharge, DigitelRechargeSummaryFragment.this,
                                getString(R.string.add_frequent), R.drawable.icn_t_iconlib_f21_b1);
                        buttons.add(button);
                        ButtonGroupsComponent.setData(buttonGroupsLayout, buttons);
                    }
                }
            }
            //tracing
            ToolsTracing.sendOperationStepAction(7,
                    "operacion realizada",
                    "operaciones;operaciones:pago de servicios+recarga digitel");
        }
    }

    @Override
    public void onClick(View view) {
        // super runs first so the inherited buttons keep their handling; only the add-frequent id
        // is handled here, and any other id does nothing more.
        super.onClick(view);

        switch (view.getId()) {
            case R.id.addFrequentDigitelRecharge:
                //tracing for addFrecuente
                ToolsTracing.sendFrecuenteAction();
                invokeAddFrequentDigitelRechargeOperation();
                break;
        }
    }

    /**
     * Invoca operación agregar frecuente
     */
    private void invokeAddFrequentDigitelRechargeOperation() {
        final DigitelRechargeOperationProcess digitelRechargeProcess = getProcess();
        // ctaOrdenante is the source account id and cuentaContrato the area code joined to the
        // number, the same string the phone panel shows before formatting.
        final String ctaOrdenante = digitelRechargeProcess.getSourceAccountId();
        final String cuentaContrato = digitelRechargeProcess.getCodeMobileNumber() +digitelRechargeProcess.getMobileNumber();
        Bundle params = new Bundle();

        AddFrequentDigitelRechargeProcess addFrequentDigitelRechargeProcess =
                AddFrequentDigitelRechargeProcess.newInstance(getBaseActivity(), ctaOrdenante,
                        cuentaContrato);

        // The bundle for the form fragment carries the id of the newly created add-frequent
        // process.
        AddFrequentDigitelRechargeFormFragment.loadBundleFromArguments(params, addFrequentDigitelRechargeProcess.getId());

        Intent addFrequentDigitelRechargeIntent = new Intent(getBaseActivity(),
                OperationActivity.class);
        // These extra keys are literal strings that OperationActivity has to read under the same
        // names; the operation type is sent as the enum ordinal, so reordering OperationType
        // changes which flow opens.
        addFrequentDigitelRechargeIntent.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAMS_FRAGMENT", params);
        addFrequentDigitelRechargeIntent.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAM_OPERATION_TYPE",
                OperationActivity.OperationType.ADD_FREQUENT_DIGITEL_RECHARGE.ordinal());

        // 1780 is passed as the request code; onActivityResult below compares the returned result
        // code with the same number.
        startActivityForResult(addFrequentDigitelRechargeIntent, 1780);
    }

    /**
     * Invocado cuando el intent {@link OperationActivity} finaliza
     * terminando el frecuente se oculta el component button
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 1780 hides the button; any other result, such as a cancel, leaves
        // it visible.
        if (resultCode == 1780) {
            View v = buttonGroupsLayout.findViewById(R.id.addFrequentDigitelRecharge);
            v.setVisibility(View.GONE);
        }
    }

}

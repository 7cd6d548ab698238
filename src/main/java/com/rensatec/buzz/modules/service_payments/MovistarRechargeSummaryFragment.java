/*
 * Shows the result of a finished mobile recharge held in a MovistarRechargeProcess: the base class
 * presents the operation result, then the header, phone panel and point rows are rebuilt as on the
 * confirmation screen. If the recharge did not come from a frequent, frequents are enabled and a
 * customer is logged, an add-frequent button is offered. Tapping it creates an add-frequent
 * process from the source account and full phone number and opens OperationActivity; a return with
 * result code 1780 hides the button. getBankAccountFromList overrides the base lookup with a match
 * on product id.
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
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.CustomerInformation;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.frequents.AddFrequentMovistarRechargeFormFragment;
import com.rensatec.buzz.modules.frequents.processes.AddFrequentMovistarRechargeProcess;
import com.rensatec.buzz.modules.service_payments.processes.MovistarRechargeProcess;
import com.rensatec.buzz.modules.transfers.OperationActivity;
import com.rensatec.buzz.modules.transfers.TransferSummaryFragment;

import java.util.ArrayList;
import java.util.List;

public class MovistarRechargeSummaryFragment extends TransferSummaryFragment<MovistarRechargeProcess> {

    public static MovistarRechargeSummaryFragment newInstance(final String processId) {
        return newInstance(MovistarRechargeSummaryFragment.class, processId);
    }

    public String getTitle() {
        return getString(R.string.movistar_recharge_operation);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //tracing
        Session session = getSession();
        // Same breadcrumb as the confirmation screen plus "confirm", marking the step after
        // confirmation.
        ArrayList<String> list = new ArrayList<>();
        list.add("inicio");
        list.add("login");
        list.add("pagos de servicios");
        list.add("recarga movistar");
        list.add("datos");
        list.add("confirm");
        ToolsTracing.sendDate(list,session);

        final Context context = getActivity();
        MovistarRechargeProcess movistarRechargeProcess = getProcess();

        // With no process, no result message, rows, button or step-7 trace are produced.
        if (movistarRechargeProcess != null) {
            final Result result = movistarRechargeProcess.getOperationResult();
            // The base class handles the operation result before the fields below are filled.
            processResultMessage(result);

            TransactionItem.setData(transactionItem, simpleDateFormatDay, simpleDateFormatMonth,
                    Tools.newDate(), movistarRechargeProcess.getTitleMovement(),
                    movistarRechargeProcess.getSubtitleMovement(),
                    movistarRechargeProcess.getAmount(), Tools.getMainCurrencySymbol(), false);

            if (movistarRechargeProcess.getNumTelefono() != null) {
                Pnl22Item.setData(pnl22Item, getSession(), movistarRechargeProcess.getOriginTitle(),
                        Tools.formatPhoneNumberVE(movistarRechargeProcess.getCodeMobileNumber() + movistarRechargeProcess.getNumTelefono()));
            }

            // Clearing first keeps a repeated onViewCreated from stacking duplicate rows.
            otherInformationLinearLayout.removeAllViews();
            Mdl04Item.inflateView(context, otherInformationLinearLayout);

            // Points row at index 0 and remainder at index 1, both above the Mdl04Item content;
            // the count is formatted as reported, including zero.
            if (movistarRechargeProcess.getIsProvimillas()) {
                View provimillasView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                LstDat01Item.setShortTitleVariableValue(provimillasView, getString(R.string.use_provimillas),
                        String.format(getString(R.string.text_amount_points_provimillas),
                                Tools.formatInteger(movistarRechargeProcess.getCantProvimillas()),
                                Tools.formatAmount(movistarRechargeProcess.getAmountProvimillas(), "Bs.")));
                otherInformationLinearLayout.addView(provimillasView, 0);

                // Example: amount 120 with points worth 20 adds a row for "Bs." 100; points worth
                // 120 or more add none.
                if (movistarRechargeProcess.getAmount() > movistarRechargeProcess.getAmountProvimillas()) {
                    View amountAccountView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                    LstDat01Item.setShortTitleVariableValue(amountAccountView, getString(R.string.recharge_movistar_amount_account),
                            Tools.formatAmount(movistarRechargeProcess.getAmount() - movistarRechargeProcess.getAmountProvimillas(), "Bs."));
                    otherInformationLinearLayout.addView(amountAccountView, 1);
                }
            }


            // All checks must pass: not a frequent, ENABLE_FREQUENTS on, a session, and last
            // logged customer information, which is only tested for presence.
            if (!movistarRechargeProcess.isFrequent() && Constants.ENABLE_FREQUENTS) {
                if (session != null) {
                    CustomerInformation customerInformation = session.getLastLoggedCustomerInformation();
                    if (customerInformation != null) {
                        List<ButtonGroupsComponent.ButtonDefinition> buttons = new ArrayList<>();
                        // The id addFrequentMovistarRecharge links this button to the case in
                        // onClick, with this fragment as listener.
                        ButtonGroupsComponent.ButtonDefinition button = new ButtonGroupsComponent.ButtonDefinition(
                                R.id.addFrequentMovistarRecharge, MovistarRechargeSummaryFragment.this,
                                getString(R.string.add_frequent), R.drawable.icn_t_iconlib_f21_b1);
                        buttons.add(button);
                        ButtonGroupsComponent.setData(buttonGroupsLayout, buttons);
                    }
                }
            }
            //tracing
            ToolsTracing.sendOperationStepAction(7,
                    "operacion realizada", "operaciones;operaciones:pago de servicios+recarga movistar");
        }
    }

    @Override
    protected BankAccount getBankAccountFromList(String accountId, List<BankAccount> accountList) {
        BankAccount result = null;
        int size = accountList.size();

        // An empty list returns null right away; the loop would not run for it anyway.
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                BankAccount ba = accountList.get(i);
                if (ba.getProductId().equals(accountId))
                    result = ba;
            }
        }
        return result;
    }


    @Override
    public void onClick(View view) {
        // super runs first so the inherited buttons keep their handling; only the add-frequent id
        // is handled here.
        super.onClick(view);

        switch (view.getId()) {
            case R.id.addFrequentMovistarRecharge:
                //tracing for addFrecuente
                ToolsTracing.sendFrecuenteAction();
                invokeAddFrequentMovistarRechargeOperation();
                break;
        }
    }

    /**
     * Invoca operación agregar frecuente
     */
    private void invokeAddFrequentMovistarRechargeOperation() {
        final MovistarRechargeProcess movistarRechargeProcess = getProcess();
        final String ctaOrdenante = movistarRechargeProcess.getSourceAccountId();
        // The area code joined to the number, the same string the phone panel shows before
        // formatting, used as the frequent's contract value.
        final String cuentaContrato = movistarRechargeProcess.getCodeMobileNumber() +movistarRechargeProcess.getNumTelefono();
        Bundle params = new Bundle();

        AddFrequentMovistarRechargeProcess addFrequentMovistarRechargeProcess =
                AddFrequentMovistarRechargeProcess.newInstance(getBaseActivity(), ctaOrdenante,
                        cuentaContrato);

        // The form fragment's bundle carries the id of the newly created add-frequent process.
        AddFrequentMovistarRechargeFormFragment.loadBundleFromArguments(params, addFrequentMovistarRechargeProcess.getId());

        Intent addFrequentMovistarRechargeIntent = new Intent(getBaseActivity(),
                OperationActivity.class);
        // OperationActivity has to read these literal keys under the same names; the operation
        // type is the enum ordinal, so reordering OperationType changes which flow opens.
        addFrequentMovistarRechargeIntent.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAMS_FRAGMENT", params);
        addFrequentMovistarRechargeIntent.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAM_OPERATION_TYPE",
                OperationActivity.OperationType.ADD_FREQUENT_MOVISTAR_RECHARGE.ordinal());

        // 1780 is the request code; onActivityResult compares the returned result code with the
        // same number.
        startActivityForResult(addFrequentMovistarRechargeIntent, 1780);
    }

    /**
     * Invocado cuando el intent {@link OperationActivity} finaliza
     * terminando el frecuente se oculta el component button
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 1780 hides the button; a cancel or any other result leaves it
        // visible.
        if (resultCode == 1780) {
            View v = buttonGroupsLayout.findViewById(R.id.addFrequentMovistarRecharge);
            v.setVisibility(View.GONE);
        }
    }
}

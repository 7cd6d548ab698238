/*
 * Builds the confirmation screen for a CANTV service payment from the CantvServicePaymentProcess
 * returned by getProcess(). When the view is created it sends a tracing path, draws the base
 * transaction, then inserts five detail rows into the inherited other-information layout.
 * Accepting the screen sends a step event and opens the special-key fragment for the same process
 * id.
 */
package com.rensatec.buzz.modules.service_payments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Mdl04Item;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.modules.security.SpecialKeyCantvPaymentFragment;
import com.rensatec.buzz.modules.service_payments.processes.CantvServicePaymentProcess;
import com.rensatec.buzz.modules.transfers.TransferConfirmationFragment;

import java.util.ArrayList;

public class CantvPaymentConfirmationFragment extends TransferConfirmationFragment<CantvServicePaymentProcess> {

    public static final String TAG = "com.rensatec.buzz.modules.service_payments.PaymentEDCConfirmationFragment";

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_service_payments_confirmation;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Session session = getSession();
        // Path segments, ordered from the home screen down to this data step, sent together with
        // the current session.
        ArrayList<String> param = new ArrayList<String>();
        param.add("inicio");
        param.add("login");
        param.add("pagos de servicios");
        param.add("pago cantv");
        param.add("datos");

        ToolsTracing.sendDate(param, session);

        drawTransaction();

        Context context = getActivity();

        // The detail rows below are inserted at explicit indexes 0 to 4, so they appear in this
        // order ahead of any children the layout already holds.
        Mdl04Item.inflateView(context, otherInformationLinearLayout);

        CantvServicePaymentProcess process = getProcess();
        BankAccount sourceBankAccount = process.getSourceBankAccount();

        String ibanNumer = BankAccountUtils.getFriendlyName(sourceBankAccount);

        View view01 = LstDat01Item.inflateView(getActivity(), this.otherInformationLinearLayout);
        LstDat01Item.setShortTitleVariableValue(view01, getString(R.string.account_number_debit), ibanNumer);

        otherInformationLinearLayout.addView(view01, 0);

        View view02 = LstDat01Item.inflateView(getActivity(), this.otherInformationLinearLayout);
        // The area code is wrapped in parentheses before the number, so area code 0212 and number
        // 5551234 show as "(0212) 5551234".
        LstDat01Item.setShortTitleVariableValue(view02, getString(R.string.phone_number_confirmacion_comprobante_cantv), "(" + process.getAreaCode() + ")" +" "+ process.getPhoneNumber());

        otherInformationLinearLayout.addView(view02, 1);

        View view03 = LstDat01Item.inflateView(getActivity(), this.otherInformationLinearLayout);
        LstDat01Item.setShortTitleVariableValue(view03, getString(R.string.phone_number_holder), process.getBeneficiary());

        otherInformationLinearLayout.addView(view03, 2);

        View view05 = LstDat01Item.inflateView(getActivity(), this.otherInformationLinearLayout);
        LstDat01Item.setShortTitleVariableValue(view05, getActivity().getString(R.string.date_last_billing), process.getCantvDebt().getDate());

        // The billing date goes in at index 3 even though its view is numbered 05, so it sits
        // above the debt row.
        otherInformationLinearLayout.addView(view05, 3);

        // Debt left after this payment: a total debt of 150.00 minus an amount of 100.00 shows
        // 50.00, and an amount above the debt gives a negative value.
        Double amountAfterOperation = process.getCantvDebt().getTotalDebt() - process.getAmount();

        View view04 = LstDat01Item.inflateView(getActivity(), this.otherInformationLinearLayout);
        LstDat01Item.setShortTitleVariableValue(view04, getString(R.string.total_debt), Tools.formatAmount(amountAfterOperation, CantvServicePaymentProcess.getCurrency()));

        otherInformationLinearLayout.addView(view04, 4);


    }

    @Override
    protected void onAcceptButtonClick() {
        CantvServicePaymentProcess process = getProcess();
        // Without a process nothing is traced and the screen stays put.
        if (process != null) {
            ToolsTracing.sendOperationStepAction(2,"paso2:confirmacion datos cantv","operaciones;operaciones:pago de servicios+cantv");
            // Passing the process id lets the special-key step work on the same payment.
            navigateToFragment(SpecialKeyCantvPaymentFragment.newInstance(getProcess().getId()));
        }
    }

    /**
     * Delegates to the base factory, which builds this subclass for the given process id.
     */
    public static CantvPaymentConfirmationFragment newInstance(String processId) {
        return TransferConfirmationFragment.newInstance(CantvPaymentConfirmationFragment.class, processId);
    }
}

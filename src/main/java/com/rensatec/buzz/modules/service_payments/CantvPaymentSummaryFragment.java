/*
 * Builds the confirmation screen shown after a CANTV phone-service payment and lets the user save
 * the paid line as a frequent. onViewCreated sends a tracing path and renders the transaction
 * through the inherited drawTransaction. It then inserts five detail rows read from the shared
 * CantvServicePaymentProcess and sets up the button bar through addButtons. Tapping the
 * add-frequent button builds a CreateFrequentCantvProcess from the same payment data and opens
 * OperationActivity for a result, after which onActivityResult redraws the buttons without that
 * option.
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
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.modules.frequents.CreateFrequentCantvFormFragment;
import com.rensatec.buzz.modules.frequents.processes.CreateFrequentCantvProcess;
import com.rensatec.buzz.modules.service_payments.processes.CantvServicePaymentProcess;
import com.rensatec.buzz.modules.transfers.OperationActivity;
import com.rensatec.buzz.modules.transfers.TransferSummaryFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * CANTV service payment summary fragment
 */
public class CantvPaymentSummaryFragment extends TransferSummaryFragment<CantvServicePaymentProcess>
        implements View.OnClickListener {
    /**
     * Class Tag
     */
    public static final String TAG = CantvPaymentSummaryFragment.class.getName();

    /**
     * List of buttons
     */
    private List<ButtonGroupsComponent.ButtonDefinition> buttonDefinitions01 = new ArrayList<ButtonGroupsComponent.ButtonDefinition>();

    public static CantvPaymentSummaryFragment newInstance(String processId) {
        return newInstance(CantvPaymentSummaryFragment.class, processId);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_service_payment_summary;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Session session = getSession();
        // The breadcrumb list is passed to ToolsTracing.sendDate as built, so the order of these
        // adds, from home to the confirm step, is the order reported.
        ArrayList<String> path = new ArrayList<String>();
        path.add("inicio");
        path.add("login");
        path.add("pagos de servicios");
        path.add("pago cantv");
        path.add("datos");
        path.add("confirm");

        ToolsTracing.sendDate(path, session);
        CantvServicePaymentProcess process = getProcess();
        // The success title is stored on the shared process before drawTransaction runs.
        process.setTitleOperation(getString(R.string.payment_services_success_title));

        drawTransaction();

        Context context = getActivity();

        Mdl04Item.inflateView(context, otherInformationLinearLayout);

        BankAccount sourceBankAccount = process.getSourceBankAccount();
        String ibanNumer = BankAccountUtils.getFriendlyName(sourceBankAccount);
        View view01 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setShortTitleVariableValue(view01, getString(R.string.account_number_debit),
                ibanNumer);
        // Rows go in at explicit indices 0 to 4, added in ascending order, so each addView always
        // finds enough children for its index. The five rows end up ahead of whatever the layout
        // already held.
        otherInformationLinearLayout.addView(view01, 0);

        View view02 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        // The phone is shown as the area code in parentheses, a space, then the number; for
        // example, area 212 and number 5551234 give "(212) 5551234".
        LstDat01Item.setShortTitleVariableValue(view02, getString(R.string.phone_number_confirmacion_comprobante_cantv), "(" + process.getAreaCode() + ") " + process.getPhoneNumber());
        otherInformationLinearLayout.addView(view02, 1);

        View view03 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setShortTitleVariableValue(view03, getString(R.string.phone_number_holder),
                process.getBeneficiary());
        otherInformationLinearLayout.addView(view03, 2);

        View view05 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setShortTitleVariableValue(view05, getActivity().getString(R.string.date_last_billing),
                process.getCantvDebt().getDate());
        otherInformationLinearLayout.addView(view05, 3);

        // The value shown is the debt left after this payment, not the billed total. A total debt
        // of 150.00 with an amount of 100.00 displays 50.00, and an amount above the debt yields a
        // negative value.
        Double amountAfterOperation = process.getCantvDebt().getTotalDebt() - process.getAmount();
        View view04 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setShortTitleVariableValue(view04, getString(R.string.total_debt),
                Tools.formatAmount(amountAfterOperation, CantvServicePaymentProcess.getCurrency()));
        otherInformationLinearLayout.addView(view04, 4);
        // Passing true allows the add-frequent button, though addButtons still applies its own
        // checks.
        addButtons(true);

        ToolsTracing.sendOperationStepAction(7, "operacion realizada", "operaciones;operaciones:pago de servicios+cantv");
    }


    /**
     * This method sets the buttons if validations apply
     *
     * @param allowAdd whether the add-frequent button may be shown
     */
    private void addButtons(boolean allowAdd) {
        CantvServicePaymentProcess process = getProcess();

        // The list is cleared first so that repeated calls, such as the one from onActivityResult,
        // replace the button set instead of appending duplicates.
        buttonDefinitions01.clear();

        // The button is offered only when the payment is not already a frequent, the caller allows
        // it and frequents are enabled in Constants. Otherwise setData receives an empty list.
        if (!process.isFrequent() && allowAdd && Constants.ENABLE_FREQUENTS) {
            ButtonGroupsComponent.ButtonDefinition definition01 =
                    new ButtonGroupsComponent.ButtonDefinition(
                            R.id.addFrequentButton, this, getString(R.string.add_frequent), R.drawable.icn_t_iconlib_f21_b1);

            buttonDefinitions01.add(definition01);
        }

        ButtonGroupsComponent.setData(buttonGroupsLayout, buttonDefinitions01);
    }


    /**
     * on click listener
     *
     * @param view clicked
     */

    @Override
    public void onClick(View view) {
        // The base summary fragment handles its own buttons first; this method handles only the
        // add-frequent id.
        super.onClick(view);


        if (view.getId() == R.id.addFrequentButton) {
            ToolsTracing.sendFrecuenteAction();
            CantvServicePaymentProcess process = getProcess();
            Bundle bundle = new Bundle();
            // Create frequent with base parameter
            CreateFrequentCantvProcess createFrequentProcess =
                    CreateFrequentCantvProcess.newInstance(
                            this.getBaseActivity(),
                            process.getAlias(),
                            process.getCompletePhoneNumber(),
                            process.getBeneficiary());

            // The payment process is advanced before the creation screen is prepared and launched.
            process.navigateToNextFragment(true);

            // Set bundle for fragment

            CreateFrequentCantvFormFragment.loadBundleFromArguments(
                    bundle,
                    createFrequentProcess.getId());

            // Set data for intent and start activity

            Intent iOp = new Intent(this.getBaseActivity(),
                    OperationActivity.class);

            iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAMS_FRAGMENT", bundle);
            // The operation type travels as the enum ordinal, so the receiving side depends on the
            // declaration order of OperationType.
            iOp.putExtra("com.rensatec.buzz.modules.transfers.OperationActivity.PARAM_OPERATION_TYPE",
                    OperationActivity.OperationType.CREATE_FREQUENT_CANTV.ordinal());
            // The value 1780 is the same number that onActivityResult tests to hide the
            // add-frequent button.
            startActivityForResult(iOp, 1780);
        }

    }

    /**
     * Hides the add-frequent button once the frequent has been created
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The switch branches on resultCode. A result code of 1780 redraws the buttons with
        // allowAdd false, which removes the add-frequent option, and any other result leaves the
        // buttons unchanged.
        switch (resultCode) {
            case 1780:
                addButtons(false);
                break;
        }
    }
}

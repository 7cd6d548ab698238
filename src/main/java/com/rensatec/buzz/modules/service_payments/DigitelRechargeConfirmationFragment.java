/*
 * Builds the confirmation screen for a mobile recharge from the process identified by the id given
 * to newInstance, then passes that same id on to the special-key screen when the user accepts.
 * onViewCreated sends a breadcrumb trace, fills the transaction header and the origin panel from
 * the process, and adds rows for the points used and for the part charged to the account.
 * transactionItem, otherInformationLinearLayout and acceptButton are inherited from
 * TransferConfirmationFragment and are used here as already set up.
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
import com.rensatec.buzz.commons.ui.components.items.Pnl22Item;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.modules.security.SpecialKeyDigitelRechargeFragment;
import com.rensatec.buzz.modules.service_payments.processes.DigitelRechargeOperationProcess;
import com.rensatec.buzz.modules.transfers.TransferConfirmationFragment;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;

public class DigitelRechargeConfirmationFragment extends TransferConfirmationFragment<DigitelRechargeOperationProcess> {

    public static final String TAG = "com.rensatec.buzz.modules.service_payments.DigitelRechargeConfirmationFragment";

    /**
     * Bound through the ViewById annotation to the view with id pnl22Item; it is filled only when
     * the process has a mobile number.
     */
    @ViewById(R.id.pnl22Item)
    private View pnl22Item;

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_service_payments_digitel_recharge_confirmation;
    }

    /**
     * Passes the process id to the inherited generic factory; this fragment reads all its data
     * back through getProcess.
     */
    public static DigitelRechargeConfirmationFragment newInstance(final String processId) {
        return newInstance(DigitelRechargeConfirmationFragment.class, processId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //tracing
        Session session = getSession();
        // Breadcrumb path for tracing; the summary screen sends the same path with a final
        // "confirm" step, so the two lists should change together.
        ArrayList<String> list = new ArrayList<>();
        list.add("inicio");
        list.add("login");
        list.add("pagos de servicios");
        list.add("recarga digitel");
        list.add("datos");
        ToolsTracing.sendDate(list,session);

        final Context context = getActivity();

        DigitelRechargeOperationProcess digitelRechargeProcess = getProcess();

        // The header date is the current date from Tools.newDate, not a date stored in the
        // process, and the amount carries the main currency symbol.
        TransactionItem.setData(transactionItem, simpleDateFormatDay, simpleDateFormatMonth,
                Tools.newDate(), digitelRechargeProcess.getTitleMovement(), digitelRechargeProcess.getSubtitleMovement(),
                digitelRechargeProcess.getAmount(), Tools.getMainCurrencySymbol(), false);

        // The phone shown is the area code joined to the number, e.g. "0412" and "1234567" become
        // "04121234567" before formatting.
        if (digitelRechargeProcess.getMobileNumber() != null) {
            Pnl22Item.setData(pnl22Item, getSession(), digitelRechargeProcess.getOriginTitle(), Tools.formatPhoneNumberVE(digitelRechargeProcess.getCodeMobileNumber() + digitelRechargeProcess.getMobileNumber()));
        }

        // Mdl04Item goes into the container first; the point rows below are inserted at positions
        // 0 and 1, so they appear above it.
        Mdl04Item.inflateView(context, otherInformationLinearLayout);

        if (digitelRechargeProcess.getIsProvimillas()) {
            // cantidadP stays 0 unless the process reports a nonzero count of points.
            int cantidadP = 0;

            if (digitelRechargeProcess.getCantProvimillas() != 0)
                cantidadP = digitelRechargeProcess.getCantProvimillas();

            View provimillasView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(provimillasView, getString(R.string.use_provimillas),
                    String.format(getString(R.string.text_amount_points_provimillas),
                            Tools.formatInteger(cantidadP),
                            Tools.formatAmount(digitelRechargeProcess.getAmountProvimillas(), "Bs.")));
            // Index 0 puts the points row at the top of the container.
            otherInformationLinearLayout.addView(provimillasView, 0);

            // The account row appears only when points do not cover the whole amount, e.g. amount
            // 100 with points worth 30 shows "Bs." 70; when points cover the amount or more, no
            // row and no negative value is shown.
            if (digitelRechargeProcess.getAmount() > digitelRechargeProcess.getAmountProvimillas()) {
                View amountAccountView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                LstDat01Item.setShortTitleVariableValue(amountAccountView, getString(R.string.recharge_digitel_amount_account),
                        Tools.formatAmount(digitelRechargeProcess.getAmount() - digitelRechargeProcess.getAmountProvimillas(), "Bs."));
                otherInformationLinearLayout.addView(amountAccountView, 1);
            }
        }

        // Registers this fragment as the listener for the accept button.
        acceptButton.setOnClickListener(this);
    }

    @Override
    protected void onAcceptButtonClick() {
        DigitelRechargeOperationProcess digitelRechargeProcess = getProcess();
        // When the process is gone nothing happens; otherwise step 2 is traced and the flow moves
        // to the special-key screen with the same process id.
        if (digitelRechargeProcess != null) {
            //tracing
            ToolsTracing.sendOperationStepAction(2,
                    "paso2:confirmacion datos recarga digitel", "operaciones;operaciones:pago de servicios+recarga digitel");
            navigateToFragment(SpecialKeyDigitelRechargeFragment.newInstance(getProcess().getId()));
        }
    }
}

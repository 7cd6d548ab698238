/*
 * Builds the confirmation screen for a mobile recharge held in a MovistarRechargeProcess and
 * routes the user onward from it. onViewCreated sends a breadcrumb trace, fills the header and
 * phone panel, clears and rebuilds the other-information container with point rows, and only then
 * hooks up the accept button. Accepting traces step 2 and opens the special-key screen with the
 * process id, provided both process and session exist. When the base class reports a completed
 * confirmation, the flow moves on to MovistarRechargeSummaryFragment with the same id.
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
import com.rensatec.buzz.modules.security.SpecialKeyMovistarRechargeFragment;
import com.rensatec.buzz.modules.service_payments.processes.MovistarRechargeProcess;
import com.rensatec.buzz.modules.transfers.TransferConfirmationFragment;

import java.util.ArrayList;

public class MovistarRechargeConfirmationFragment extends TransferConfirmationFragment<MovistarRechargeProcess> {

    public static final String TAG = "com.rensatec.buzz.modules.service_payments.MovistarRechargeConfirmationFragment";

    public static MovistarRechargeConfirmationFragment newInstance(final String processId) {
        return newInstance(MovistarRechargeConfirmationFragment.class, processId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //tracing
        Session session = getSession();
        // Breadcrumb path for tracing; the summary screen sends the same list with "confirm"
        // appended.
        ArrayList<String> list = new ArrayList<>();
        list.add("inicio");
        list.add("login");
        list.add("pagos de servicios");
        list.add("recarga movistar");
        list.add("datos");
        ToolsTracing.sendDate(list,session);

        final Context context = getActivity();
        MovistarRechargeProcess movistarRechargeProcess = getProcess();
        // With no process, nothing is filled and the accept listener set at the end of this block
        // is not registered by this fragment.
        if (movistarRechargeProcess != null) {
            TransactionItem.setData(transactionItem, simpleDateFormatDay, simpleDateFormatMonth,
                    Tools.newDate(), movistarRechargeProcess.getTitleMovement(),
                    movistarRechargeProcess.getSubtitleMovement(),
                    movistarRechargeProcess.getAmount(), Tools.getMainCurrencySymbol(), false);

            if (movistarRechargeProcess.getNumTelefono() != null) {
                // The phone is the area code joined to getNumTelefono, e.g. "0414" and "7654321"
                // give "04147654321" before formatting; the panel is skipped when the number is
                // null.
                Pnl22Item.setData(pnl22Item, getSession(), movistarRechargeProcess.getOriginTitle(),
                        Tools.formatPhoneNumberVE(movistarRechargeProcess.getCodeMobileNumber() + movistarRechargeProcess.getNumTelefono()));
            }

            // Clearing first means a second onViewCreated on the same layout does not stack
            // duplicate rows.
            otherInformationLinearLayout.removeAllViews();
            Mdl04Item.inflateView(context, otherInformationLinearLayout);

            // The point count goes straight to formatInteger; the points row is inserted at index
            // 0, above the Mdl04Item content.
            if (movistarRechargeProcess.getIsProvimillas()) {
                View provimillasView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                LstDat01Item.setShortTitleVariableValue(provimillasView, getString(R.string.use_provimillas),
                        String.format(getString(R.string.text_amount_points_provimillas),
                                Tools.formatInteger(movistarRechargeProcess.getCantProvimillas()),
                                Tools.formatAmount(movistarRechargeProcess.getAmountProvimillas(), "Bs.")));
                otherInformationLinearLayout.addView(provimillasView, 0);

                // Example: amount 80 with points worth 50 adds a row for "Bs." 30 at index 1;
                // points worth 80 or more add no row.
                if (movistarRechargeProcess.getAmount() > movistarRechargeProcess.getAmountProvimillas()) {
                    View amountAccountView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                    LstDat01Item.setShortTitleVariableValue(amountAccountView, getString(R.string.recharge_movistar_amount_account),
                            Tools.formatAmount(movistarRechargeProcess.getAmount() - movistarRechargeProcess.getAmountProvimillas(), "Bs."));
                    otherInformationLinearLayout.addView(amountAccountView, 1);
                }
            }

            acceptButton.setOnClickListener(this);
        }
    }

    /**
     * Title text taken from the movistar_recharge_operation string resource.
     */
    public String getTitle() {
        return getString(R.string.movistar_recharge_operation);
    }


    /********************************************************************************************
     ********************************* Confirmation methods *************************************
     ********************************************************************************************/

    @Override
    protected void onAcceptButtonClick() {
        //tracing
        ToolsTracing.sendOperationStepAction(2,
                "paso2:confirmacion datos recarga movistar", "operaciones;operaciones:pago de servicios+recarga movistar");
        // The trace is sent before the checks in doInvokeConfirmationProcedure, so step 2 is
        // reported even when no navigation follows.
        doInvokeConfirmationProcedure();
    }

    private void doInvokeConfirmationProcedure() {

        MovistarRechargeProcess movistarRechargeProcess = getProcess();
        Session session = getSession();

        // Both a process and a session are required; the special-key screen gets only the process
        // id and works from that.
        if (movistarRechargeProcess != null && session != null) {
            navigateToFragment(SpecialKeyMovistarRechargeFragment.newInstance(
                    movistarRechargeProcess.getId()));

        }
    }

    @Override
    protected void onCompleteConfirmationOperation() {
        MovistarRechargeProcess movistarRechargeProcess = getProcess();
        if (movistarRechargeProcess != null) {
            navigateToFragment(MovistarRechargeSummaryFragment.newInstance(movistarRechargeProcess.getId()));
        }
    }
}

/*
 * Shows the final summary of an LCI-to-account transfer. When the view is created it sends a
 * tracing step, shows the result message, fills the transaction line and the origin/destination
 * panel from the process, and inserts four detail rows at fixed positions: available balance,
 * number of installments, installment amount and interest. Clicks go to the base class first, then
 * are dispatched by view id. An activity result with code 1780 hides the add-frequents button and
 * rebuilds the button group without it.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl22Item;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.model.CustomerInformation;
import com.rensatec.buzz.modules.transfers.processes.TransferLciToAccountProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class TransferAdvanceLciToAccountsSummaryFragment extends TransferSummaryFragment<TransferLciToAccountProcess> implements View.OnClickListener {

    /**
     * This list is reused across rebuilds; addButtons clears it before filling, so repeated calls
     * do not accumulate definitions.
     */
    List<ButtonGroupsComponent.ButtonDefinition> buttonDefinitions = new ArrayList<ButtonGroupsComponent.ButtonDefinition>();
    /**
     * These four strings hold String.valueOf of the process values, so a null value becomes the
     * text "null".
     */
    String saldoDis;
    String cuotas;
    String montoCuota;
    String interes;

    @Override
    public String getTitle(final Resources resources) {
        return resources.getString(R.string.transfer_lci_to_account);
    }

    /**
     * Instantiates the fragment with an operationId as a parameter
     *
     * @param operationId Operation Id
     * @return LCI to account transfer fragment
     */
    public static TransferAdvanceLciToAccountsSummaryFragment newInstance(final String operationId) {
        return newInstance(TransferAdvanceLciToAccountsSummaryFragment.class, operationId);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Process initialization
        final TransferLciToAccountProcess process = getProcess();

        final Session session = getSession();

        // The trace label combines a fixed step name with the session origin. The session is read
        // before the process null check, so it must be present at this point.
        String fase = "paso4_operacion_realizada:" + session.getOrigin();
        ToolsTracing.sendOperationStepAction(7, fase, "operaciones;operaciones:avance de efectivo");

        if (process != null) {
            processResultMessage(process.getOperationResult());

            // Others information setup
            otherInformationLinearLayout.removeAllViews();

            // Transaction item setup
            TransactionItem.setData(transactionItem, simpleDateFormatDay, simpleDateFormatMonth, Tools.newDate(),
                    process.getTitleMovement(), null, process.getAmount(), Tools.getMainCurrencySymbol(), false);

            // Pnl22 item setup
            Pnl22Item.setData(pnl22Item, getSession(), process.getOriginDrawable(),
                    process.getDestinationDrawable(), process.getOriginTitle(), process.getDestinationTitle());

            // The balance and installment-amount strings are parsed back with Double.valueOf, so a
            // value of 1500.5 becomes "1500.5" and then 1500.5 again. The text "null" would make
            // Double.valueOf throw NumberFormatException.
            saldoDis = String.valueOf(process.getSaldoDis());
            cuotas = String.valueOf(process.getCuota());
            montoCuota = String.valueOf(process.getMontoCuota());
            interes = String.valueOf(process.getInteres());

            // Only the text before the first comma is shown as the interest. For example, "12,5"
            // yields "12" and the row reads "12%"; a value with no comma is kept whole, so "12.5"
            // shows as "12.5%".
            StringTokenizer tokens = new StringTokenizer(String.valueOf(interes), ",");
            String porcentaje = tokens.nextToken();

            // Each row is inflated against the layout and added at an explicit index, which fixes
            // the display order of the four rows.
            View currencyCardDataItem = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleDecimalValue(currencyCardDataItem, getString(R.string.balance_available),
                    Double.valueOf(saldoDis), "Bs.");
            otherInformationLinearLayout.addView(currencyCardDataItem, 0);

            View currencyCardDataItem2 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(currencyCardDataItem2, getString(R.string.numero_cuotas),
                    cuotas);
            otherInformationLinearLayout.addView(currencyCardDataItem2, 1);

            View currencyCardDataItem3 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleDecimalValue(currencyCardDataItem3, getString(R.string.monto_cuotas),
                    Double.valueOf(montoCuota), "Bs.");
            otherInformationLinearLayout.addView(currencyCardDataItem3, 2);

            View currencyCardDataItem4 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(currencyCardDataItem4, getString(R.string.interes),
                    porcentaje + "%");
            otherInformationLinearLayout.addView(currencyCardDataItem4, 3);
        }
    }

    @Override
    public void onClick(final View view) {
        // The base class handles the click first; the email trace is sent after the mail-sending
        // call.
        super.onClick(view);
        final int viewId = view.getId();
        if (viewId == R.id.sendByEmailButton) {
            doInvokeMailSending();
            traceUserInteraction("appStandaloneSendReceiptEmail");
        } else if (viewId == R.id.addRecipient) {
            createContactWithParameters();
        } else if (viewId == R.id.sendNotificationButton) {
            sendOperationNotification();
        }
    }

    private void doInvokeMailSending() {
        // Intentionally empty
    }

    private void createContactWithParameters() {
        final TransferLciToAccountProcess process = getProcess();
        // The new contact is built from the process's source card id and destination account id.
        OperationActivity.invokeCreateContactWithParameters(getActivity(), process.getSrcCardId(), process.getDstAccountId());
    }

    private void sendOperationNotification() {
        final TransferLciToAccountProcess process = getProcess();
        OperationActivity.invokeCreateAccountTransferNotification(getActivity(), null, null);
    }

    @Override
    protected void onNotificationPosted(String notification, Object data) {
        // The progress indicator is hidden for every notification, before the base class handles
        // it.
        hideProgressIndicator();
        super.onNotificationPosted(notification, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The add-frequents button is hidden in the current layout and the group is rebuilt with
        // displayAddFrequentsButton set to false, so only the send-detail button can remain.
        if (resultCode == 1780) {
            // We disable the add frequent transfer button
            View addFrequentsButton = buttonGroupsLayout.findViewById(R.id.addFrequentsButton);
            addFrequentsButton.setVisibility(View.GONE);
            addButtons(false);
        }
    }

    /**
     * Builds exactly two entries in a fixed order: the add-frequents entry when the flag and
     * Constants.ENABLE_FREQUENTS are both true, then the send-detail entry when the customer's
     * email is validated. Each entry is null when its condition fails, and both are handed to
     * ButtonGroupsComponent.setData.
     */
    private void addButtons(boolean displayAddFrequentsButton) {
        // Add optional buttons
        final TransferLciToAccountProcess process = getProcess();
        Boolean frequent = false;
        final Session session = getSession();
        if (session != null) {
            final CustomerInformation cusInfo = session.getLastLoggedCustomerInformation();
            buttonDefinitions.clear();
            ButtonGroupsComponent.ButtonDefinition d1 = null, d2 = null;
            if (!frequent && displayAddFrequentsButton && Constants.ENABLE_FREQUENTS) {
                d1 = new ButtonGroupsComponent.ButtonDefinition(R.id.addFrequentsButton, this, getString(R.string.add_frequents), R.drawable.icn_t_iconlib_f21_b1);
            }
            if (cusInfo.isEmailValidated()) {
                d2 = new ButtonGroupsComponent.ButtonDefinition(R.id.sendByEmailButton, this, getString(R.string.send_detail), R.drawable.icn_t_iconlib_m06_b1);
            }
            buttonDefinitions.add(d1);
            buttonDefinitions.add(d2);
            ButtonGroupsComponent.setData(buttonGroupsLayout, buttonDefinitions);
        }
    }
}

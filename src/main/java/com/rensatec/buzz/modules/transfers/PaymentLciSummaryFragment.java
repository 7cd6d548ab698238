/*
 * Shows the result screen of a credit line payment. It reads the finished PaymentLciProcess from
 * the base summary fragment, traces the step and renders the operation result message. It then
 * fills the transaction header and the origin/destination panel, and rebuilds the details list
 * with eight labelled rows of loan data. Clicks on the email, add-recipient and notification
 * buttons are dispatched after the base class handles them. Posted notifications for the
 * account-transfer sending operation are parsed and passed to the inherited response handling
 * before the base class sees every notification.
 */
package com.rensatec.buzz.modules.transfers;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl22Item;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.lci.processes.PaymentLciProcess;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountTransferSendingJsonOperation;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class PaymentLciSummaryFragment extends TransferSummaryFragment<PaymentLciProcess>
        implements View.OnClickListener {

    List<ButtonGroupsComponent.ButtonDefinition> buttonDefinitions01 = new ArrayList<>();
    /**
     * Text form of the process interest, rebuilt each time onViewCreated runs.
     */
    private String interes;
    public PaymentLciSummaryFragment() {
        super();
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.payment_consumption_lci);
    }

    public static PaymentLciSummaryFragment newInstance(String processId) {

        return newInstance(PaymentLciSummaryFragment.class, processId);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        PaymentLciProcess process = getProcess();

        // When getProcess returns null nothing is filled, and the views keep their layout
        // defaults.
        if (process != null) {

            Session session = getSession();

            ToolsTracing.sendOperationStepAction(
                    7,
                    "paso4_operacion_realizada:" + session.getOrigin(),
                    "operaciones;operaciones:pagar linea credito"
            );

            Result operationResult = process.getOperationResult();

            processResultMessage(operationResult);

            // Cleared first so the rows below, added at fixed indexes 0 to 7, appear in that order
            // and are not duplicated when the view is recreated.
            otherInformationLinearLayout.removeAllViews();

            String descPago;
            String montoPagar;

            // Payment type 1 is a total payment and shows the pending balance as the amount; any
            // other type is partial and shows the process amount. For example, type 1 gives a
            // title made of the total-payment label, " - " and the concept.
            if(process.getTipoPago() == 1){
                descPago = getString(R.string.payment_tot) + " - ";
                montoPagar = String.valueOf(process.getMontoPendiente());
            } else{
                descPago = getString(R.string.payment_par) + " - ";
                montoPagar = String.valueOf(process.getAmount());
            }

            TransactionItem.setData(
                    transactionItem, simpleDateFormatDay, simpleDateFormatMonth,
                    Tools.newDate(),
                    descPago + process.getConcepto(),
                    null,
                    montoPagar,
                    Tools.getMainCurrencySymbol(),
                    false);

            Pnl22Item.setData(
                    pnl22Item, getSession(),
                    process.getOriginDrawable(), process.getDestinationDrawable(),
                    process.getOriginTitle(), process.getDestinationTitle());

            View view1 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);

            // Amount rows here use the fixed "Bs." suffix, not the Tools.getMainCurrencySymbol
            // value used in the header.
            LstDat01Item.setVariableTitleDecimalValue(view1,getString(R.string.monto_pendiente), Double.valueOf(process.getMontoPendiente()), "Bs.");

            otherInformationLinearLayout.addView(view1, 0);

            View view2 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);

            LstDat01Item.setVariableTitleVariableValue(view2,getString(R.string.cuotas_totales), process.getCuotasTotales());

            otherInformationLinearLayout.addView(view2, 1);

            View view3 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);

            LstDat01Item.setVariableTitleVariableValue(view3,getString(R.string.cuotas_pendientes), process.getCuotasPendientes());

            otherInformationLinearLayout.addView(view3, 2);

            View view4 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);

            LstDat01Item.setVariableTitleDecimalValue(view4,getString(R.string.monto_cuotas), Double.valueOf(process.getMontoCuota()), "Bs.");

            otherInformationLinearLayout.addView(view4, 3);


            View view5 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);

            LstDat01Item.setVariableTitleVariableValue(view5,getString(R.string.fecha_ult_cuota), process.getFecha());

            otherInformationLinearLayout.addView(view5, 4);

            interes = String.valueOf(process.getInteres());

            // Keeps only the text before the first comma, so "12,5" becomes "12" and the row shows
            // "12%"; text with no comma is kept whole.
            String formatInteres = String.valueOf(new StringTokenizer(interes, ",").nextToken());

            View view6 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);

            LstDat01Item.setVariableTitleVariableValue(view6,getString(R.string.interes), formatInteres +"%");

            otherInformationLinearLayout.addView(view6, 5);

            View view7 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);

            // The initial requested amount is shown as plain text with " Bs." appended, not
            // through the decimal formatter used for the pending and installment amounts.
            LstDat01Item.setVariableTitleVariableValue(view7,getString(R.string.monto_inicial_sol), process.getConsumo() + " Bs.");

            otherInformationLinearLayout.addView(view7, 6);

            View view8 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);

            LstDat01Item.setVariableTitleVariableValue(view8,getString(R.string.fecha_sol), process.getFechaContrato());

            otherInformationLinearLayout.addView(view8, 7);
        }


    }

    private void addButtons(boolean isFav){

    }

    /**
     * The base class handles the click first; then the view id picks the action, and any other id
     * does nothing more here.
     */
    @Override
    public void onClick(View v) {

        super.onClick(v);

        int id = v.getId();

        if (id == R.id.sendByEmailButton) {
            doInvokeMailSending();
            traceUserInteraction("appStandaloneSendReceiptEmail");

        } else if (id == R.id.addRecipient) {
            createContactWithParameters();

        } else if (id == R.id.sendNotificationButton) {
            sendOperationNotification();

        }
    }

    private void doInvokeMailSending() {
    }

    /**
     * Opens contact creation prefilled with the source card id as the account and the destination
     * account IBAN; the process is used without a null check, so getProcess must return one here.
     */
    private void createContactWithParameters() {

        PaymentLciProcess process = getProcess();

        String accountNumber = process.getSrcCardId();

        OperationActivity.invokeCreateContactWithParameters(
                getActivity(),
                accountNumber,
                process.getDestinationAccountIban()
        );
    }

    /**
     * Starts the transfer notification flow with both extra arguments null.
     */
    private void sendOperationNotification() {
        OperationActivity.invokeCreateAccountTransferNotification(
                getActivity(), null, null
        );
    }

    /**
     * Progress is hidden for every posted notification, before the id check. Only the
     * account-transfer sending operation is handled here: its parsed response resets the current
     * operation and is processed with an empty completion callback. The base class then receives
     * every notification, handled or not.
     */
    @Override
    protected void onNotificationPosted(String id, Object operationResult) {

        hideProgressIndicator();

        if (CreateAccountTransferSendingJsonOperation.OPERATION_ID.equals(id)) {

            JSONParser response = JSONParserResponse.getJSONParser(operationResult);

            if (response instanceof CreateAccountTransferSendingJsonOperation) {

                CreateAccountTransferSendingJsonOperation currentResponse =
                        (CreateAccountTransferSendingJsonOperation) response;

                resetCurrentOperation(currentResponse);

                processResponse(currentResponse, new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }

        super.onNotificationPosted(id, operationResult);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // On result code 1780 the add-to-frequents button is hidden.
        if (1780 == resultCode) {
            buttonGroupsLayout.findViewById(R.id.addFrequentsButton).setVisibility(View.GONE);
            addButtons(false);
        }
    }
}

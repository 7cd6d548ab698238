/*
 * Shows the confirmation step of a consumption transfer and leads the user on to the special-key
 * step. When the view is created, it renders the transaction summary and the origin and
 * destination panel from the process, and it leaves a progress indicator running until the
 * confirmation response notification arrives. onNotificationPosted then adds an observations row,
 * and UpdateLci reads the balance, instalment amount and interest from the response and inserts
 * them as rows. Those values are kept in fields and copied into the process when the accept button
 * is pressed. Closing and back navigation are reported to the process, and back navigation also
 * sends a tracing action.
 */
package com.rensatec.buzz.modules.lci;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseOperationFragment;
import com.rensatec.buzz.commons.ui.base.IBaseNavigable;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl22Item;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.modules.lci.operations.RetrieveConfirmationTransferLciXmlOperation;
import com.rensatec.buzz.modules.lci.processes.TransferOfConsumptionLciProcess;
import com.rensatec.buzz.modules.security.processes.SpecialKeyTransferConsumptionLciFragment;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.text.SimpleDateFormat;
import java.util.StringTokenizer;

/**
 * The generic parameter binds it to a TransferOfConsumptionLciProcess, so getProcess returns that
 * type; the fragment also listens for clicks on the accept button.
 */
public class TransferOfConsumptionLciConfirmationFragment extends BaseOperationFragment<TransferOfConsumptionLciProcess>
        implements IBaseNavigable, View.OnClickListener {

    public final static String TAG = "com.rensatec.buzz.modules.transfers.TransferLciToAccountConfirmationFragment";

    @ViewById(R.id.transactionItem)
    private View transactionItem;

    @ViewById(R.id.pnl22Item)
    private View pnl22Item;

    @ViewById(R.id.mdl04Item)
    private View mdl04Item;

    @ViewById(R.id.acceptButton)
    private CustomButton acceptButton;

    @ViewById(R.id.otherInformationLinearLayout)
    protected LinearLayout otherInformationLinearLayout;

    private LinearLayout linearLayout;

    /**
     * These formatters are handed to TransactionItem to render the day and short month of the
     * current date.
     */
    private SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;
    private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();
    /**
     * Holds the confirmation data that UpdateLci reads from the response.
     */
    private CardMovement transferConsumption;
    /**
     * UpdateLci fills these four values and setProcessData passes them on to the process; until
     * the response arrives they are null.
     */
    Double consumo;
    Double saldoDis;
    String montoCuota;
    String interes;
    String cuotas;


    /**
     * Delegates to the base class factory, passing this class and the process id.
     */
    public static TransferOfConsumptionLciConfirmationFragment newInstance(String processId) {
        return newInstance(TransferOfConsumptionLciConfirmationFragment.class, processId);
    }


    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    /**
     * When the fragment is created, shows the process's confirmation advice in an info dialog if
     * the process has a non-empty one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // if there is an advice message from the process,
        // display info dialog with this advice message
        BaseTransferOperationProcess process = getProcess();
        if (process != null) {
            String advice = process.getConfirmationAdviceMessage();
            if (!TextUtils.isEmpty(advice)) {
                showInfoMessage(null, advice);
            }
        }
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_transfer_confirmation;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TransferOfConsumptionLciProcess process = getProcess();
        if (process != null) {
            // Converts the amount from dot-grouped, comma-decimal text to a plain decimal:
            // "1.234,56" loses its dots to give "1234,56", then the comma becomes a dot, giving
            // "1234.56".
            String monto = process.getConsumo().replace(".", "").replace(",", ".");

            // The indicator is hidden again in onNotificationPosted once the confirmation response
            // is handled.
            showProgressIndicator();

            // The summary row uses today's date, the process concept and the converted amount in
            // the main currency.
            TransactionItem.setData(transactionItem, simpleDateFormatDay, simpleDateFormatMonth, Tools.newDate(), process.getConcepto(), null, monto, Tools.getMainCurrencySymbol(), false);

            //View PNL22
            Pnl22Item.setData(pnl22Item, getSession(), process.getOriginDrawable(), process.getDestinationDrawable(), process.getOriginTitle(), process.getDescripcion());
        }

        // The listener is attached even when there is no process; onAcceptButtonClick then does
        // nothing.
        acceptButton.setOnClickListener(this);

    }

    @Override
    public String getTitle(Resources res) {
        return res.getString(R.string.transfer_consumption);
    }

    @Override
    public String getSubtitle(Resources res) {
        return null;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public int getBackDrawableIconId() {
        return R.drawable.icon_icn_t_iconlib_n04;
    }

    @Override
    public String getStringTitle() {
        return getString(R.string.edit);
    }

    @Override
    public boolean requiresConfirmationOnClose() {
        return true;
    }

    /**
     * Only the response for RetrieveConfirmationTransferLciXmlOperation is handled and other
     * notification ids are ignored; every notification is ignored when no session exists.
     */
    @Override
    protected void onNotificationPosted(String notificationId, Object response) {
        // check if the user is still logged, if not, ignore the response
        Session session = getSession();
        if (session != null) {
            DocumentParser documentParser = DocumentParserResponse.getDocumentParser(response);

            if (RetrieveConfirmationTransferLciXmlOperation.OPERATION_ID.equals(notificationId)) {
                // The parser obtained from the response is the operation object itself, so it is
                // cast to read its result.
                final RetrieveConfirmationTransferLciXmlOperation retrieveConfirmationTransferLciXmlOperation = (RetrieveConfirmationTransferLciXmlOperation) documentParser;

                BaseTransferOperationProcess process = getProcess();
                String concept = process.getSubject();
                // check the concept, if the user set some, we have to include it under the transference
                if (!TextUtils.isEmpty(concept)) {
                    // The observations row is appended at the end of the list; UpdateLci then
                    // inserts its four rows at the front, so observations stay below them.
                    View concepView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                    LstDat01Item.setShortTitleVariableValue(concepView, getString(R.string.observations),
                            process.getSubject());

                    otherInformationLinearLayout.addView(concepView);
                }
                // The rows end up in this order: available balance, number of instalments,
                // instalment amount and interest, followed by any rows already present and then
                // the observations row.
                UpdateLci(retrieveConfirmationTransferLciXmlOperation);
                hideProgressIndicator();


                // reset the current executing operation
                resetCurrentOperation(retrieveConfirmationTransferLciXmlOperation);

                // the response is post to the super method
                processResponse(retrieveConfirmationTransferLciXmlOperation, new Runnable() {
                    @Override
                    public void run() {

                    }
                }, false);

            }
        }
    }
     /**
      * Reads the transfer result from the operation and stores the balance, instalment amount,
      * interest and instalment count in the fields, then inserts one row for each at positions 0
      * to 3.
      */
     public void UpdateLci(RetrieveConfirmationTransferLciXmlOperation retrieveConfirmationTransferLciXmlOperation){
        BaseTransferOperationProcess process;
        hideProgressIndicator();
        process = getProcess();
        transferConsumption = retrieveConfirmationTransferLciXmlOperation.getLciTransfeConsumption();

         //Obtencion de datos de la confirmacion.
         saldoDis = transferConsumption.getAmount();
         montoCuota = String.valueOf(transferConsumption.getMontoCuota());
         interes = String.valueOf(transferConsumption.getNumInteres());
         // The instalment count comes from the process, not from the response.
         cuotas = ((TransferOfConsumptionLciProcess) process).getCuota();

         //Separacion de entero y decimales del dato interes
         StringTokenizer st = new StringTokenizer(String.valueOf(interes), ",");
         String IntEnt = st.nextToken();

        // setea el saldo disponible.
        View transferInformation = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        // The balance and the instalment amount are shown as decimals with the "Bs." label passed
        // here.
        LstDat01Item.setVariableTitleDecimalValue(transferInformation, getString(R.string.balance_available), saldoDis, "Bs.");
        otherInformationLinearLayout.addView(transferInformation, 0);

         //setea la cantidad de cuotas.
         View transferInformation3 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
         LstDat01Item.setVariableTitleVariableValue(transferInformation3, getString(R.string.numero_cuotas), cuotas);
         otherInformationLinearLayout.addView(transferInformation3, 1);

         //setea el monto de la cuota.
         View transferInformation4 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
         // montoCuota was built with String.valueOf, so here it is parsed back into a Double.
         LstDat01Item.setVariableTitleDecimalValue(transferInformation4, getString(R.string.monto_cuotas), Double.valueOf(montoCuota), "Bs.");
         otherInformationLinearLayout.addView(transferInformation4, 2);

        // setea el interes.
         View transferInformation5 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
         LstDat01Item.setVariableTitleVariableValue(transferInformation5, getString(R.string.interes), IntEnt+"%");
         otherInformationLinearLayout.addView(transferInformation5, 3);
    }

    /**
     * It goes to the following step in the operation process.
     */
    @Override
    public void onClick(View v) {
        // Only the accept button is handled, and clicks from any other view are ignored.
        if (v == acceptButton) {
            onAcceptButtonClick();
        }
    }

    /**
     * It makes the transition when the user click the accept button.
     */
    protected void onAcceptButtonClick() {
        // Does nothing without a process; otherwise the values from UpdateLci are stored in the
        // process, then the step-2 tracing is sent and the app navigates to the special-key
        // fragment for the same process id.
        TransferOfConsumptionLciProcess process = getProcess();
        if (process != null) {
            Session session = getSession();
            setProcessData(process);
            ToolsTracing.sendOperationStepAction(2,
                    "paso2_confirmacion:" + session.getOrigin(), "operaciones;operaciones:traspaso de consumo");
            navigateToFragment(SpecialKeyTransferConsumptionLciFragment.newInstance(getProcess().getId()));
        }
    }

    /**
     * Copies the values kept from the confirmation response into the process so the next step can
     * use them.
     */
    private void setProcessData(TransferOfConsumptionLciProcess process) {
        if (process != null) {
            process.setSaldoDis(saldoDis);
            process.setMontoCuota(montoCuota);
            process.setInteres(interes);
            process.setCuota(cuotas);
        }
    }



    /**
     * Discard operation
     */
    @Override
    public void onClosing() {
        // notify the process that the operation is canceled
        BaseTransferOperationProcess process = getProcess();
        // Tells the process that the operation was abandoned from the confirmation screen.
        if (process != null) {
            process.onClosingFromConfirmation();
        }
    }

    /**
     * Navigation from the confirmation.
     */
    @Override
    public void onBackNavigation() {
        // notify the process that the user tap on the back button
        BaseTransferOperationProcess process = getProcess();
        // The process is notified first, and the tracing action is sent whether or not a process
        // exists.
        if (process != null) {
            process.onBackNavigationFromConfirmation();
        }

        Session session = getSession();
        ToolsTracing.sendInitOperationLCIAction("operaciones;operaciones:traspaso de consumo", 4, session.getOrigin());
    }
}

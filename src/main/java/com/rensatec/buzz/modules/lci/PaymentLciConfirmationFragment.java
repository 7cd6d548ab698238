/*
 * Builds the confirmation screen for paying an LCI consumption. When the view is created, it fills
 * the origin and destination panel and shows a progress indicator. It then waits for the movements
 * retrieval notification. When that notification carries error code "0", it appends an
 * observations row and fills the transaction summary and eight detail rows from the first returned
 * movement. Accepting copies the instalment values into the shared process, sends a tracing step
 * and opens the special key screen under the same process id. Closing and back navigation are
 * handed to the process's confirmation callbacks.
 */
package com.rensatec.buzz.modules.lci;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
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
import com.rensatec.buzz.model.CardMovementList;
import com.rensatec.buzz.modules.lci.operations.RetrieveLciMovementsXmlOperation;
import com.rensatec.buzz.modules.lci.processes.PaymentLciProcess;
import com.rensatec.buzz.modules.security.SpecialKeyPaymentLciFragment;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.text.SimpleDateFormat;
import java.util.StringTokenizer;

public class PaymentLciConfirmationFragment extends BaseOperationFragment<PaymentLciProcess>
        implements IBaseNavigable, View.OnClickListener {

    /**
     * Returned by getFragmentTag to identify this fragment.
     */
    public static final String TAG = "com.rensatec.buzz.modules.lci.PaymentLciConfirmationFragment";

    /**
     * Delegates to the base factory, which binds the new fragment to the process with this id.
     */
    public static PaymentLciConfirmationFragment newInstance(String processId) {
        return newInstance(PaymentLciConfirmationFragment.class, processId);
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseTransferOperationProcess process = getProcess();
        if (process != null) {
            // The advice message is shown once at creation, and only when it is non-empty.
            String message = process.getConfirmationAdviceMessage();
            if (!TextUtils.isEmpty(message)) {
                showInfoMessage(null, message);
            }
        }
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_payment_lci_confirmation;
    }

    private CardMovement paymentLci;

    @ViewById(R.id.acceptButton)
    private CustomButton acceptButton;

    @ViewById(R.id.otherInformationLinearLayout)
    protected LinearLayout otherInformationLinearLayout;

    @ViewById(R.id.transactionItem)
    private View transactionItem;

    @ViewById(R.id.pnl22Item)
    private View pnl22Item;

    @ViewById(R.id.mdl04Item)
    private View mdl04Item;

    /**
     * These hold nothing until UpdateLci runs on a successful response. Accepting before then
     * copies nulls into the process through setProcessData.
     */
    String cuotasTotales;
    String cuotasPendientes;
    String montoCuota;
    String fechaUltCuota;
    String interes;
    int tipoPago;
    Double montoPagar;
    String fechaSol;
    String consumo;

    String account;
    String card;
    String numExt;
    String numMov;
    String codOperacion;
    String descripcion;

    /**
     * The day format is the shared instance from Tools, while each fragment gets its own month
     * format.
     */
    private SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;
    private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        PaymentLciProcess process = getProcess();

        if (process != null) {
            // The indicator is hidden only in UpdateLci, which runs when the retrieval response
            // has error code "0".
            showProgressIndicator();
            fechaSol = process.getFechaContrato();

            Pnl22Item.setData(pnl22Item, getSession(),
                    process.getOriginDrawable(), process.getDestinationDrawable(),
                    process.getOriginTitle(), process.getDestinationTitle());

        }
        // The listener is registered even when no process is found. onAcceptButtonClick then does
        // nothing.
        acceptButton.setOnClickListener(this);
    }

    /**
     * Fills the screen from the first movement in the response. The list must hold at least one
     * element, because only element 0 is read.
     */
    public void UpdateLci(RetrieveLciMovementsXmlOperation operation) {
        hideProgressIndicator();

        CardMovementList lciList = operation.getLciMovementList();
        PaymentLciProcess process = getProcess();

        paymentLci = lciList.elementAt(0);
        Double montoPendiente = paymentLci.getAmount();

        cuotasTotales = paymentLci.getCuotasS();
        cuotasPendientes = paymentLci.getCuotasP();
        montoCuota = String.valueOf(paymentLci.getMontoCuota());
        fechaUltCuota = paymentLci.getFecha();
        interes = String.valueOf(paymentLci.getInteres());
        // Keeps the text before the first dot as the displayed rate. For example, "12.5" gives
        // "12", which is later shown as "12%". A value without a dot is kept whole.
        StringTokenizer tokens = new StringTokenizer(String.valueOf(interes),".");
        String formatInteres = tokens.nextToken();
        card = (paymentLci.getCardId());
        account = paymentLci.getCuentaOrigen();
        numExt = paymentLci.getNumExt();
        numMov = paymentLci.getNumMov();
        codOperacion = paymentLci.getCodigoOperacion();
        descripcion = paymentLci.getDescription();
        tipoPago = process.getTipoPago();
        // The full pending amount is stored as text in the process, whatever the payment type.
        process.setMontoPendiente(String.valueOf(montoPendiente));


        // A payment type of 1 pays the movement's whole amount under the payment_tot label. Any
        // other type pays the amount entered in the process under payment_par. For example, a
        // movement of 500 with type 1 shows 500; with type 2 and a process amount of 200, it shows
        // 200.
        if (tipoPago == 1) {
            montoPagar = paymentLci.getAmount();

            TransactionItem.setData(transactionItem,
                    simpleDateFormatDay,
                    simpleDateFormatMonth,
                    Tools.newDate(),
                    getString(R.string.payment_tot) + " - " + process.getConcepto(), null,
                    montoPagar,
                    Tools.getMainCurrencySymbol(), false);
        } else {
            // process.getAmount() must be non-null here, or the unboxing throws.
            montoPagar = process.getAmount().doubleValue();
            TransactionItem.setData(transactionItem,
                    simpleDateFormatDay,
                    simpleDateFormatMonth,
                    Tools.newDate(),
                    getString(R.string.payment_par) + " - " + process.getConcepto(), null,
                    montoPagar,
                    Tools.getMainCurrencySymbol(), false);
        }

        // The rows are inserted at fixed indexes 0 to 7, so they sit before anything already in
        // the layout. The observations row added just before this call therefore ends up at index
        // 8.
        View view01 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleDecimalValue(view01, getString(R.string.monto_pendiente), montoPendiente, "Bs.");
        otherInformationLinearLayout.addView(view01, 0);

        View view02 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(view02, getString(R.string.cuotas_totales), cuotasTotales);
        otherInformationLinearLayout.addView(view02, 1);

        View view03 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(view03, getString(R.string.cuotas_pendientes), cuotasPendientes);
        otherInformationLinearLayout.addView(view03, 2);

        View view04 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        // The instalment amount is parsed back from its text form. The text must be a valid
        // number, or Double.valueOf throws.
        LstDat01Item.setVariableTitleDecimalValue(view04, getString(R.string.monto_cuotas), Double.valueOf(montoCuota), "Bs.");
        otherInformationLinearLayout.addView(view04, 3);

        View view05 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(view05, getString(R.string.fecha_ult_cuota), fechaUltCuota);
        otherInformationLinearLayout.addView(view05, 4);

        View view06 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(view06, getString(R.string.interes), formatInteres + "%");
        otherInformationLinearLayout.addView(view06, 5);

        View view07 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        LstDat01Item.setVariableTitleVariableValue(view07, getString(R.string.monto_inicial_sol),
                process.getConsumo() + " Bs.");
        otherInformationLinearLayout.addView(view07, 6);

        View view08 = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        // A dash-separated date from the process is shown with slashes instead.
        LstDat01Item.setVariableTitleVariableValue(view08, getString(R.string.fecha_sol),
                process.getFechaOperacion().replace("-", "/"));
        otherInformationLinearLayout.addView(view08, 7);

    }

    @Override
    protected void onNotificationPosted(String notification, Object parameters) {
        // The parser is taken from the parameters before the notification id is checked.
        DocumentParser document = DocumentParserResponse.getDocumentParser(parameters);

        if (RetrieveLciMovementsXmlOperation.OPERATION_ID.equals(notification)) {

            // For this notification id, the parser is the retrieval operation itself, so the cast
            // applies.
            RetrieveLciMovementsXmlOperation operation = (RetrieveLciMovementsXmlOperation) document;
            // Only error code "0" fills the screen. Any other code leaves it unchanged here.
            if(operation.getErrorCode().equals("0")){
                BaseTransferOperationProcess process = getProcess();
                String subject = process.getSubject();
                if (!TextUtils.isEmpty(subject)) {
                    // The observations row is added only when the process subject is non-empty. It
                    // is appended last, after the rows that UpdateLci inserts at the front.
                    View container = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
                    LstDat01Item.setShortTitleVariableValue(container, getString(R.string.observations), process.getSubject());
                    otherInformationLinearLayout.addView(container);
                }
                UpdateLci(operation);
                // The operation is reset before its response is processed. The empty runnable
                // means nothing follows processing.
                resetCurrentOperation(operation);
                processResponse(operation, new Runnable() {
                    @Override
                    public void run() {
                        // Nothing to do once the response has been processed
                    }
                }, false);
            }

        }
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.payment_consumption_lci);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Icon resource used for the back action of this screen.
     */
    @Override
    public int getBackDrawableIconId() {
        return R.drawable.icon_icn_t_iconlib_n04;
    }

    /**
     * Returns the edit label as this screen's string title.
     */
    @Override
    public String getStringTitle() {
        return getString(R.string.edit);
    }

    /**
     * Closing asks for confirmation first, and onClosing then lets the process react.
     */
    @Override
    public boolean requiresConfirmationOnClose() {
        return true;
    }

    @Override
    public void onClick(View view) {
        // Only the accept button is handled, and other views are ignored.
        if (view == acceptButton) {
            onAcceptButtonClick();
        }
    }

    protected void onAcceptButtonClick() {
        PaymentLciProcess process = getProcess();
        if (process != null) {
            // The values are copied before navigating, so the next screen can read them from the
            // same process.
            setProcessData(process);

            // Tracing step 2 is labelled as a total or partial payment, using the same type that
            // chose the summary label.
            if (tipoPago == 1) {
                ToolsTracing.sendOperationStepAction(2, "paso2_pagar_total:" + getSession().getOrigin(),
                        "operaciones;" + "operaciones:pagar linea credito");
            } else {
                ToolsTracing.sendOperationStepAction(2, "paso2_pago_parcial:" + getSession().getOrigin(),
                        "operaciones;" + "operaciones:pagar linea credito");
            }
            // The special key screen is created with this process's id, so it continues the same
            // payment.
            navigateToFragment(SpecialKeyPaymentLciFragment.newInstance(getProcess().getId()));
        }
    }

    /**
     * Copies the four instalment values read in UpdateLci. The amount to pay is not copied here.
     */
    private void setProcessData(PaymentLciProcess process) {
        if (process != null) {
            process.setCuotasTotales(cuotasTotales);
            process.setCuotasPendientes(cuotasPendientes);
            process.setMontoCuota(montoCuota);
            process.setFecha(fechaUltCuota);
        }
    }

    @Override
    public void onClosing() {
        BaseTransferOperationProcess process = getProcess();
        if (process != null) {
            process.onClosingFromConfirmation();
        }
    }


    /**
     * The tracing call comes before the null check, so it is sent even when no process exists.
     */
    @Override
    public void onBackNavigation() {
        BaseTransferOperationProcess process = getProcess();
        ToolsTracing.sendInitOperationLCIAction("operaciones;" + "operaciones:pagar linea credito",
                                                4, getSession().getOrigin());
        if (process != null) {
            process.onBackNavigationFromConfirmation();
        }
    }
}

package com.rensatec.buzz.modules.frequents;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.modules.frequents.operations.UpdateMovilnetPospaidFrequentsXmlOperation;
import com.rensatec.buzz.modules.frequents.processes.UpdateMovilnetPostPaidFrequentsProcess;
import com.rensatec.buzz.modules.transfers.TransferConfirmationFragment;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

/**
 * Fragment encargado de mostrar la confirmación de la actualización
 * de un frecuente de Movilnet pospago
 */
public class UpdateMovilnetPospaidFrequentsConfirmationFragment
        extends TransferConfirmationFragment<UpdateMovilnetPostPaidFrequentsProcess> {

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment UpdateMovilnetPospaidFrequentsConfirmationFragment.
     */
    public static UpdateMovilnetPospaidFrequentsConfirmationFragment newInstance(final String processId) {
        return newInstance(UpdateMovilnetPospaidFrequentsConfirmationFragment.class, processId);
    }

    public UpdateMovilnetPospaidFrequentsConfirmationFragment() {
        // Required empty public constructor
    }

    /* @see TransferConfirmationFragment */
    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_frequent_confirmation;
    }

    /**
     * Runs only after the update response has been accepted. The summary gets the same process id,
     * so it reads the alias and number stored here.
     */
    @Override
    protected void onCompleteConfirmationOperation() {
        /* Obtenemos la referencia del proceso actual */
        BaseTransferOperationProcess process = getProcess();
        if (process != null) {
            navigateToFragment(UpdateMovilnetPospaidFrequentsSummaryFragment.newInstance(process.getId()));
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        /* Registramos el clic de aceptar */
        registerListenerButton();

        /* Obtenemos la información del proceso */
        UpdateMovilnetPostPaidFrequentsProcess process = getProcess();

        /* Obtenemos los datos del frecuente */
        String username = process.getUsername();
        String contactNumber = process.getNumberContact();

        /* Create line item */
        if(!TextUtils.isEmpty(username)) {
            View itemUsername = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(
                    itemUsername, getString(R.string.alias), username);

            otherInformationLinearLayout.addView(itemUsername,0);
        }

        if(!TextUtils.isEmpty(contactNumber)) {
            View itemNumeroContrato = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
            LstDat01Item.setVariableTitleVariableValue(
                    itemNumeroContrato, getString(R.string.account_invoice_services_postpaid_movilnet), contactNumber);

            // Index 1 places this row after the alias row at 0. With no alias row, it lands after
            // the first child already in the layout.
            otherInformationLinearLayout.addView(itemNumeroContrato,1);
        }
    }

    /**
     * The progress indicator is shown before the request starts. The response is expected back
     * through onNotificationPosted.
     */
    @Override
    protected void onAcceptButtonClick() {
        /* Obtenemos la referencia al proceso actual */
        UpdateMovilnetPostPaidFrequentsProcess process = getProcess();
        if (process != null) {
            /* Mostramos el indicador de progreso */
            showProgressIndicator();
            /* Se manda a ejecutar la operación */
            process.invokeTransferOperation();
        }
    }

    @Override
    protected void onNotificationPosted(String notificationId, Object data) {
        // The base class handles the notification first; below, only this update operation's id is
        // acted on.
        super.onNotificationPosted(notificationId, data);
        /* Procesamos únicamente la operación de actualización del frecuente */
        if (UpdateMovilnetPospaidFrequentsXmlOperation.OPERATION_ID.equals(notificationId)) {
            DocumentParser documentParser = DocumentParserResponse.getDocumentParser(data);
            // instanceof rejects other parser types and also a null parser.
            if (documentParser instanceof UpdateMovilnetPospaidFrequentsXmlOperation) {
                final UpdateMovilnetPospaidFrequentsXmlOperation response =
                        (UpdateMovilnetPospaidFrequentsXmlOperation) documentParser;
                /* Validamos la respuesta antes de procesarla */
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        /* Asignamos el resultado al proceso */
                        UpdateMovilnetPostPaidFrequentsProcess process = getProcess();
                        process.setOperationResult(response.getResult());

                        /* Se completó la operación */
                        onCompleteConfirmationOperation();
                    }
                }, true, false);
            }
        }
    }
}

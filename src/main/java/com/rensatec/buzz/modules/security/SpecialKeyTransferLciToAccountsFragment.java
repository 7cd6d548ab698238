package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.modules.security.operations.CreateAdvanceLciXmlOperation;
import com.rensatec.buzz.modules.transfers.TransferAdvanceLciToAccountsSummaryFragment;
import com.rensatec.buzz.modules.transfers.processes.TransferLciToAccountProcess;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

/**
 * Pantalla asociada a SpecialKeyFragmentLci, aqui contendra la logica
 * para atender la llamada a los servicios de la transaccion y esperar recibir
 * la respuesta para continuar flujo.
 */

public class SpecialKeyTransferLciToAccountsFragment extends
        BaseSpecialKeyFragmentLci<TransferLciToAccountProcess> {

    TransferLciToAccountProcess process = getProcess();

    public SpecialKeyTransferLciToAccountsFragment() {

    }

    public static SpecialKeyTransferLciToAccountsFragment newInstance(String processId) {

        return newInstance(SpecialKeyTransferLciToAccountsFragment.class, processId);
    }

    @Override
    protected void onCompleteConfirmationOperation() {

        closeKeyboard();
        TransferLciToAccountProcess process = getProcess();
        if (process != null) {
            // Cambiar de pantalla, llamar a Pantalla Transfer Advance Transfer Summary
            navigateToFragment(TransferAdvanceLciToAccountsSummaryFragment.newInstance(process.getId()));
        }
    }

    /**
     * Only handles the CreateAdvanceLciXmlOperation reply. Every other notification only hides the
     * indicator.
     */
    @Override
    protected void onNotificationPosted(String operationId, Object result)
    {

        hideProgressIndicator();
        Session session = getSession();
        if (session != null)
        {
            if (CreateAdvanceLciXmlOperation.OPERATION_ID.equals(operationId))
            { // Obtener respuesta de la operación de la fase 1
                DocumentParser parser = DocumentParserResponse.getDocumentParser(result);
                if (parser instanceof CreateAdvanceLciXmlOperation)
                { // Validar que el parser coincida con la operación esperada
                    CreateAdvanceLciXmlOperation response =
                            (CreateAdvanceLciXmlOperation) parser;
                    resetCurrentOperation(response);
                    String errorCode = response.getErrorCode();

                    // Only the error code "0" counts as success. Any other code keeps the user on
                    // this screen with the server message.
                    if (errorCode.equals("0")) {
                        TransferLciToAccountProcess process = getProcess();
                        if (process != null) {
                            closeKeyboard();
                            process.setOperationResult(response.getResult());
                            // On success the result is stored in the process and the form screen
                            // is shown. The summary screen is not opened here.
                            goToFormFragment();
                        }
                    } else { // Operación no fue exitosa, enviar mensaje
                        // The invoking flag is cleared only on failure, so the user can retry
                        // after reading the message.
                        isInvokingOperation.set(false);
                        showErrorMessage(null, response.getErrorCodeMessage());
                    }
                }
            }
        }
    }
}

/*
 * Finishes a special-key confirmation step for an UpdateCardPinTDCProcess. When a notification is
 * posted, onNotificationPosted checks the response against the session's current confirmation
 * operation and hands it to processResponse with a success callback. That callback records the
 * operation result on the process and calls onCompleteConfirmationOperation, which opens the card
 * PIN summary. If the response is not taken, the invoking flag is cleared and the user goes back
 * to the form.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.modules.cards.UpdateCardPinTDCSummaryFragment;
import com.rensatec.buzz.modules.cards.processes.UpdateCardPinTDCProcess;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;

public class SpecialKeyUpdateCardPinTCFragment extends BaseSpecialKeyFragment<UpdateCardPinTDCProcess> {


    /**
     * Returns a new instance of SpecialKeyUpdateCardPinTCFragment based on parameters
     *
     * @return SpecialKeyUpdateCardPinTCFragment
     */
    public static SpecialKeyUpdateCardPinTCFragment newInstance(final String processId){
        return newInstance(SpecialKeyUpdateCardPinTCFragment.class, processId);
    }


    @Override
    protected void onCompleteConfirmationOperation() {
        UpdateCardPinTDCProcess process = getProcess();
        // Navigation needs the process id, so without a process nothing happens.
        if (null != process) {
            closeKeyboard();
            navigateToFragment(UpdateCardPinTDCSummaryFragment.newInstance(process.getId()));
        }
    }

    @Override
    protected void onNotificationPosted(String operationId, Object response) {
        hideProgressIndicator();
        Session session = getSession();
        if (session != null) {
            boolean processingResponse = false;
            BaseOperation operation = session.getCurrentConfirmationOperation();
            response = getResponse(response, operation);
            // The response counts only when getResponse returns the very same object as the
            // current confirmation operation. Anything else falls through to the form-return
            // branch below.
            if (response == operation) {
                resetCurrentOperation(operation);
                processingResponse = processResponse(operation, new Runnable() {
                    @Override
                    public void run() {
                        BaseTransferOperationProcess process = getProcess();
                        if (null != process) {

                            // Set Tagging
                            ToolsTracing.sendOperationStepAction(2, "paso2:clave especial", "operaciones;operaciones:tarjetas+cambiar clave");

                            // The result is stored before navigating, so the summary can read it
                            // from the process.
                            process.setOperationResult(operation.getResult());
                        }
                        onCompleteConfirmationOperation();
                    }
                }, false);
            }
            // This branch runs when the response was not matched or not taken. It clears the flag
            // so another submission can start.
            if (!processingResponse) {
                isInvokingOperation.set(false);
                goToFormFragment();
            }
        }
    }



}

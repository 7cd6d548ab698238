/*
 * Digital-key confirmation step for a Digitel recharge. When the response to the session's current
 * confirmation operation is processed, it sends a tracing event, stores the result in the process
 * if there is one and moves to the recharge summary. Otherwise it clears the invoking flag, closes
 * the keyboard and returns to the form. Only a null session makes it ignore a notification
 * entirely.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.modules.service_payments.DigitelRechargeSummaryFragment;
import com.rensatec.buzz.modules.service_payments.processes.DigitelRechargeOperationProcess;

public class DigitalKeyDigitelRechargeFragment extends BaseDigitalKeyFragment<DigitelRechargeOperationProcess> {

    public static DigitalKeyDigitelRechargeFragment newInstance(String aProcessId) {
        return newInstance(DigitalKeyDigitelRechargeFragment.class, aProcessId);
    }

    @Override
    protected void onCompleteConfirmationOperation() {
        closeKeyboard();
        DigitelRechargeOperationProcess aProcess = getProcess();
        // With no process the summary is not opened, though the keyboard is already closed.
        if (aProcess != null) {
            navigateToFragment(DigitelRechargeSummaryFragment.newInstance(aProcess.getId()));
        }
    }

    @Override
    protected void onNotificationPosted(String aNotificationId, final Object aData) {
        hideProgressIndicator();
        Session aSession = getSession();
        if (aSession != null) {
            boolean aReturn = false;

            BaseOperation aCurrentConfirmationOperation = aSession.getCurrentConfirmationOperation();
            final BaseOperation aResponse = getResponse(aData, aCurrentConfirmationOperation);
            // Only the exact current confirmation object counts as this fragment's response.
            if (aResponse == aCurrentConfirmationOperation) {
                resetCurrentOperation(aResponse);
                aReturn = processResponse(aResponse, new Runnable() {
                    @Override
                    public void run() {
                        ToolsTracing.sendOperationStepAction(4,
                                "paso4:clave digital",
                                "operaciones;operaciones:pago de servicios+recarga digitel");
                        // The process is fetched again inside the runnable because it runs later;
                        // when it is null the result is dropped, and
                        // onCompleteConfirmationOperation then also skips navigation.
                        DigitelRechargeOperationProcess aProcess = getProcess();
                        if (aProcess != null) {
                            aProcess.setOperationResult(aResponse.getResult());
                        }
                        onCompleteConfirmationOperation();
                    }

                }, false);
            }

            // Reached both when processResponse returns false and when the notification was for
            // another operation.
            if (!aReturn) {
                isInvokingOperation.set(false);
                closeKeyboard();
                goToFormFragment();
            }
        }
    }

}

/*
 * Digital-key confirmation step for advancing a trust fund. When the response to the session's
 * current confirmation operation arrives, it stores the result in the process, sends a tracing
 * event and moves to the advance summary screen. Any other notification only clears the invoking
 * flag.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.trust_fund.AdvanceTrustFundSummaryFragment;
import com.rensatec.buzz.modules.trust_fund.processes.AdvanceTrustFundProcess;

public class DigitalKeyAdvanceTrustFundFragment extends BaseDigitalKeyFragment<AdvanceTrustFundProcess> {

    public static DigitalKeyAdvanceTrustFundFragment newInstance(String aProcessId) {
        return newInstance(DigitalKeyAdvanceTrustFundFragment.class, aProcessId);
    }

    @Override
    protected void onCompleteConfirmationOperation() {
        closeKeyboard();
        BaseTransferOperationProcess aProcess = getProcess();
        if (aProcess != null) {
            // Reports step 4 of the trust-fund advance operation to tracing.
            ToolsTracing.sendOperationStepAction(4,
                    "paso4:clave digital", "operaciones;operaciones:fideicomisos+anticipo");
            navigateToFragment(AdvanceTrustFundSummaryFragment.newInstance(aProcess.getId()));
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
            // Only a response that is the very same object as the session's current confirmation
            // operation is handled; anything else falls through to the flag reset.
            if (aResponse == aCurrentConfirmationOperation) {
                resetCurrentOperation(aResponse);
                aReturn = processResponse(aResponse, new Runnable() {

                    @Override
                    public void run() {
                        BaseTransferOperationProcess aProcess = getProcess();
                        if (aProcess != null) {
                            aProcess.setOperationResult(aResponse.getResult());
                        }
                        onCompleteConfirmationOperation();
                    }

                }, false);
            }

            // When the response was not processed, the invoking flag is cleared but this screen
            // stays, unlike the payment fragments, which return to the form.
            if (!aReturn) {
                isInvokingOperation.set(false);
            }
        }
    }

}

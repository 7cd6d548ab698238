/*
 * Finishes the special-key confirmation step of the card limits flow. When a response notification
 * arrives, it hides the progress indicator. It acts only if the response is the very object the
 * session holds as its current confirmation operation. It then resets that operation and lets
 * processResponse handle it. In the callback it stores the result on the process, marks the source
 * card dirty and moves to the limits summary screen.
 */
package com.rensatec.buzz.modules.cards;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.modules.cards.processes.CardLimitsProcess;
import com.rensatec.buzz.modules.security.BaseSpecialKeyFragment;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;

public class SpecialKeyCardLimitsFragment extends BaseSpecialKeyFragment<CardLimitsProcess> {


    public static SpecialKeyCardLimitsFragment newInstance(String processId) {
        return newInstance(SpecialKeyCardLimitsFragment.class, processId);
    }

    @Override
    protected void onCompleteConfirmationOperation() {
        CardLimitsProcess process = getProcess();
        if (process != null){
            process.markSourceCardAsDirty();
            navigateToFragment(CardLimitsSummaryFragment.newInstance(process.getId()));
        }
    }

    @Override
    protected void onNotificationPosted(String notificationId, Object result) {
        hideProgressIndicator();
        Session session = getSession();
        if(session != null) {
            BaseOperation requestedOperation = session.getCurrentConfirmationOperation();
            BaseOperation response = getResponse(result, requestedOperation);
            // This is a reference comparison, not equals, so any response other than the session's
            // pending confirmation operation is ignored.
            if (response == requestedOperation) {
                resetCurrentOperation(response);
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        BaseTransferOperationProcess process = getProcess();
                        if (process != null) {
                            // The result is stored before onCompleteConfirmationOperation runs, so
                            // the summary screen it opens can read it.
                            process.setOperationResult(response.getResult());
                        }
                        onCompleteConfirmationOperation();
                    }
                }, false);
            }
        }
    }
}

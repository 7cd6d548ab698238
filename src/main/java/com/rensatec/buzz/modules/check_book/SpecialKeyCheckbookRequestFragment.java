package com.rensatec.buzz.modules.check_book;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.modules.check_book.processes.CheckbookRequestProcess;
import com.rensatec.buzz.modules.security.BaseSpecialKeyFragment;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;

/**
 * Special key step of the checkbook request. Once the confirmation succeeds it leads to
 * CheckbookRequestSummaryFragment.
 */
public class SpecialKeyCheckbookRequestFragment
        extends BaseSpecialKeyFragment<CheckbookRequestProcess> {

    /**
     * FRAGMENT INITIALIZATION
     */
    public static SpecialKeyCheckbookRequestFragment newInstance(String processId) {
        return newInstance(SpecialKeyCheckbookRequestFragment.class, processId);
    }

    /**
     * FRAGMENT FLOW MECHANISM
     *
     * It is recommended to access the fragment data via the getProcess method.
     * If any other element needs to be included in the flow control, it must
     * check the concrete flow needs and refer to BaseProcessFragment for a more
     * detailed guide.
     */

    @Override
    protected void onCompleteConfirmationOperation() {
        BaseLoggedProcess process = getProcess();
        if (process != null) {
            navigateToFragment(CheckbookRequestSummaryFragment.newInstance(process.getId()));
        }
    }

    @Override
    protected void onNotificationPosted(String notification, Object info) {
        hideProgressIndicator();
        Session session = getSession();
        if (session != null) {
            BaseOperation currentOperation = session.getCurrentConfirmationOperation();
            final BaseOperation response = getResponse(info, currentOperation);
            // Only the response to the operation currently awaiting confirmation is handled. Any
            // other notification is ignored.
            if (response == currentOperation) {
                resetCurrentOperation(response);
                // The result is stored on the process before moving on, so the summary screen can
                // read it from the same process.
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        BaseTransferOperationProcess process = getProcess();
                        if (process != null) {
                            process.setOperationResult(response.getResult());
                        }
                        onCompleteConfirmationOperation();
                    }
                }, false);
            }
        }
    }
}

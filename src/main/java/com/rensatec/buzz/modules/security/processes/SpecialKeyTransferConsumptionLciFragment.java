/*
 * Handles the special-key step of an LCI consumption transfer and the server reply to it. Every
 * notification hides the progress indicator. When a session exists and a
 * CreateTransferConsumptionLciXmlOperation reply arrives, error code "0" stores the operation's
 * result in the running process and returns to the form fragment. Any other code clears the
 * invoking flag and shows the operation's error message. When confirmation completes, the fragment
 * opens the summary screen for the same process id.
 */
package com.rensatec.buzz.modules.security.processes;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.modules.lci.processes.TransferOfConsumptionLciProcess;
import com.rensatec.buzz.modules.security.BaseSpecialKeyFragmentLciTransferConsumption;
import com.rensatec.buzz.modules.security.operations.CreateTransferConsumptionLciXmlOperation;
import com.rensatec.buzz.modules.transfers.TransferConsumptionLciSummaryFragment;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

public class SpecialKeyTransferConsumptionLciFragment extends BaseSpecialKeyFragmentLciTransferConsumption<TransferOfConsumptionLciProcess> {

    /**
     * Build a new SpecialKeyTransferConsumptionLciFragment instance according to the passed parameters
     * @param processId on which this task is running
     * @return a new SpecialKeyTransferConsumptionLciFragment instance
     */
    public static SpecialKeyTransferConsumptionLciFragment newInstance(String processId) {
        // Delegates to the base class's generic factory, passing this class and the process id.
        return newInstance(SpecialKeyTransferConsumptionLciFragment.class, processId);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCompleteConfirmationOperation() {
        closeKeyboard();
        TransferOfConsumptionLciProcess process = getProcess();
        // Without a process the keyboard is still closed, but no navigation happens.
        if (process != null) {
            navigateToFragment(TransferConsumptionLciSummaryFragment.newInstance(process.getId()));
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void onNotificationPosted(String messageType, Object data) {
        hideProgressIndicator();
        Session session = getSession();
        if (session != null && CreateTransferConsumptionLciXmlOperation.OPERATION_ID.equals(messageType)) {
            DocumentParser document = DocumentParserResponse.getDocumentParser(data);
            // instanceof is also false for a null document, so a reply without a parsed operation
            // of this type is ignored.
            if (document instanceof CreateTransferConsumptionLciXmlOperation) {
                CreateTransferConsumptionLciXmlOperation operation = (CreateTransferConsumptionLciXmlOperation) document;
                // Runs before the error-code check, so the current operation is reset on both
                // success and failure.
                resetCurrentOperation(operation);
                if (operation.getErrorCode().equals("0")) {
                    TransferOfConsumptionLciProcess process = getProcess();
                    if (process != null) {
                        closeKeyboard();
                        process.setOperationResult(operation.getResult());
                        goToFormFragment();
                    }
                } else {
                    // The invoking flag is cleared only on failure; on success this method leaves
                    // it unchanged.
                    isInvokingOperation.set(false);
                    showErrorMessage(null, operation.getErrorCodeMessage());
                }
            }
        }
    }
}

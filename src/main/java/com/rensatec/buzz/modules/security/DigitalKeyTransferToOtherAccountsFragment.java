/*
 * Digital-key confirmation for a transfer to another bank's account, driven by
 * CreateAccountExternalTransferTokenXmlOperation notifications. onNotificationPosted ignores every
 * other notification id and any result whose parser is not that operation. With error code "0" it
 * hides the progress indicator, copies the transfer code onto the TransferToOtherAccountsProcess,
 * then runs the same current-operation check and processResponse callback as the other digital-key
 * screens. That callback sends step-4 tracing, stores the result and opens the summary for the
 * process id. Any other error code sends the user back to the form and passes the result to
 * processResultMessage.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.model.utils.CodeTransfer;
import com.rensatec.buzz.modules.transfers.TransferToOtherAccountsSummaryFragment;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountExternalTransferTokenXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferToOtherAccountsProcess;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

public class DigitalKeyTransferToOtherAccountsFragment extends BaseDigitalKeyFragment<TransferToOtherAccountsProcess> {

    public static DigitalKeyTransferToOtherAccountsFragment newInstance(final String processId) {
        final Class fragmentClass = DigitalKeyTransferToOtherAccountsFragment.class;
        return (DigitalKeyTransferToOtherAccountsFragment) newInstance(fragmentClass, processId);
    }

    @Override
    protected void onCompleteConfirmationOperation() {
        closeKeyboard();

        final BaseTransferOperationProcess process = getProcess();

        if (process != null) {
            navigateToFragment(TransferToOtherAccountsSummaryFragment.newInstance(process.getId()));
        }
    }


    @Override
    protected void onNotificationPosted(final String notificationId, final Object result) {
        // Notifications for other operation ids fall through without touching the progress
        // indicator or the flag.
        if (CreateAccountExternalTransferTokenXmlOperation.OPERATION_ID.equals(notificationId)) {
            final DocumentParser parser = DocumentParserResponse.getDocumentParser(result);

            // instanceof also rejects a null parser, so an unparsed result is ignored.
            if (parser instanceof CreateAccountExternalTransferTokenXmlOperation) {
                final CreateAccountExternalTransferTokenXmlOperation lastResponse = (CreateAccountExternalTransferTokenXmlOperation) parser;
                final String errorCode = lastResponse.getErrorCode();

                // Only the exact string "0" counts as success. For example, "00" or any other code
                // takes the else branch.
                if (errorCode.equals("0")) {
                    hideProgressIndicator();

                    final TransferToOtherAccountsProcess process = getProcess();
                    final CodeTransfer codeTransfer = lastResponse.getCodeTransferOtherAccount();

                    // The transfer code is copied only when both the response and the process
                    // supply one, and this happens before the confirmation is processed.
                    if (codeTransfer != null && process != null) {
                        process.setCodeTransfer(codeTransfer.getCodigoTransferencia());
                    }

                    boolean success = false;
                    final Session session = getSession();
                    if (session != null) {
                        final BaseOperation currentOperation = session.getCurrentConfirmationOperation();
                        // The same result is passed to getResponse and compared by reference with
                        // the session's current confirmation operation.
                        final BaseOperation response = getResponse(result, currentOperation);
                        if (response == currentOperation) {
                            resetCurrentOperation(response);
                            success = processResponse(response, new Runnable() {
                                @Override
                                public void run() {
                                    final BaseTransferOperationProcess process = getProcess();
                                    if (process != null) {
                                        // Tracing.
                                        ToolsTracing.sendOperationStepAction(4, "paso4:clave digital", "operaciones;operaciones:transferencia+a otros bancos");
                                        process.setOperationResult(response.getResult());
                                    }

                                    onCompleteConfirmationOperation();
                                }
                            }, false);
                        }

                        if (!success) {
                            isInvokingOperation.set(false);
                            closeKeyboard();
                            goToFormFragment();
                        }
                    }
                } else {
                    isInvokingOperation.set(false);
                    closeKeyboard();
                    goToFormFragment();
                    // Runs after goToFormFragment, so the result message is handled once
                    // navigation to the form has been requested.
                    processResultMessage(lastResponse.getResult());
                }
            }
        }
    }
}

/*
 * Runs the special-key step of a service payment held in a CantvServicePaymentProcess, choosing
 * what to do from the id of each posted response. A frequency-check response picks the path. For a
 * non-frequent payee it asks for a token, and the token response builds a create-payment operation
 * and opens the digital-key screen. For a frequent payee it builds the create-payment operation,
 * records it as the session's confirmation operation and invokes it. The last branch matches that
 * confirmation response by identity, stores the result on the process and opens the summary.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.modules.service_payments.CantvPaymentSummaryFragment;
import com.rensatec.buzz.modules.service_payments.operations.BaseCreateCantvPaymentOperation;
import com.rensatec.buzz.modules.service_payments.processes.CantvServicePaymentProcess;
import com.rensatec.buzz.modules.service_payments.utils.ServiceCantvPaymentUtils;
import com.rensatec.buzz.modules.transfers.operations.RetrieveTokenKeyDifTransferXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveVerifyTransferFrequentXmlOperation;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

public class SpecialKeyCantvPaymentFragment extends
        BaseSpecialKeyFragment<CantvServicePaymentProcess> {


    /**
     * Passed as the first argument of the token request started for a non-frequent payee; that
     * request is the only place it is used.
     */
    private static final String CODE_SERVICES = "5";


    public static SpecialKeyCantvPaymentFragment newInstance(String processId) {
        return newInstance(SpecialKeyCantvPaymentFragment.class, processId);
    }

    @Override
    protected void onCompleteConfirmationOperation() {
        closeKeyboard();

        CantvServicePaymentProcess process = getProcess();

        if (process != null) {
            navigateToFragment(CantvPaymentSummaryFragment.newInstance(process.getId()));
        }//if
    }//onCompleteConfirmationOperation

    @Override
    protected void onNotificationPosted(String operationId, Object response) {
        // Hidden for every notification, before the session check, so the indicator is not left
        // showing when the session is null.
        hideProgressIndicator();

        Session session = getSession();

        if (session != null) {
            boolean errorOcurred = false;

            if (RetrieveTokenKeyDifTransferXmlOperation.OPERATION_ID.equals(operationId)) {
                DocumentParser document = DocumentParserResponse.getDocumentParser(response);

                // The instanceof test also rejects a null or differently typed document, which
                // leaves errorOcurred false and sends the fragment back to the form below.
                if (document instanceof RetrieveTokenKeyDifTransferXmlOperation) {
                    final RetrieveTokenKeyDifTransferXmlOperation operation = (RetrieveTokenKeyDifTransferXmlOperation) document;

                    errorOcurred = processResponse(operation, new Runnable() {

                        @Override
                        public void run() {
                            ToolsTracing.sendOperationStepAction(3,"paso3:clave especial","operaciones;operaciones:pago de servicios+cantv");

                            CantvServicePaymentProcess process = getProcess();
                            Session session = getSession();

                            // Built with true on this path and stored as the session's current
                            // operation, not the confirmation one, before moving to the
                            // digital-key screen.
                            BaseCreateCantvPaymentOperation operation = ServiceCantvPaymentUtils.getCreatePaymentCantvOperation(getToolBox(), process, true);
                            session.setCurrentOperation(operation);

                            navigateToFragment(DigitalKeyCantvPaymentFragment.newInstance(process.getId()));
                        }
                    });
                }//if
            } else if (RetrieveVerifyTransferFrequentXmlOperation.OPERATION_ID.equals(operationId)) {
                DocumentParser document = DocumentParserResponse.getDocumentParser(response);

                if (document instanceof RetrieveVerifyTransferFrequentXmlOperation) {
                    final RetrieveVerifyTransferFrequentXmlOperation operation = (RetrieveVerifyTransferFrequentXmlOperation) document;

                    errorOcurred = processResponse(operation, new Runnable() {

                        @Override
                        public void run() {
                            Session session = getSession();
                            CantvServicePaymentProcess process = getProcess();

                            showProgressIndicator();
                            // Any flag other than "N" marks the payee frequent: "S" gives true and
                            // the direct branch, while "N" gives false and a token request.
                            process.setFrequent(!operation.getIsFrecuent().equals("N"));

                            if (operation.getIsFrecuent().equals("N")) {
                                // Its response is expected back under
                                // RetrieveTokenKeyDifTransferXmlOperation.OPERATION_ID, which the
                                // first branch handles.
                                RetrieveTokenKeyDifTransferXmlOperation fromModifyKeyDificionXmlOperation = new RetrieveTokenKeyDifTransferXmlOperation(getToolBox(), CODE_SERVICES, process.getSpecialKey());
                                invokeOperation(fromModifyKeyDificionXmlOperation);
                            }
                            else{
                                // In this block, operation names the new create-payment operation
                                // and shadows the frequency-check response. It is built with false
                                // and registered as the confirmation operation before it is
                                // invoked, so the identity test in the last branch can match its
                                // response.
                                BaseCreateCantvPaymentOperation operation = ServiceCantvPaymentUtils.getCreatePaymentCantvOperation(getToolBox(), process, false);
                                session.setCurrentConfirmationOperation(operation);
                                invokeOperation(operation);
                            }
                        }
                    }, true, false);
                }

            } else {
                // Any other id is treated as the confirmation response. Only the very instance
                // stored in the session is processed. A different instance leaves errorOcurred
                // false and returns to the form.
                BaseOperation currentOperation = session.getCurrentConfirmationOperation();

                BaseOperation operation = getResponse(response, currentOperation);

                if (operation == currentOperation) {
                    resetCurrentOperation(operation);

                    errorOcurred = processResponse(operation, new Runnable() {

                        @Override
                        public void run() {
                            ToolsTracing.sendOperationStepAction(3,"paso3:clave especial","operaciones;operaciones:pago de servicios+cantv");
                            CantvServicePaymentProcess process = getProcess();

                            if (process != null) {
                                process.setOperationResult(operation.getResult());
                            }//if

                            onCompleteConfirmationOperation();
                        }
                    }, false);
                }//if
            }//if

            if (!errorOcurred) {
                isInvokingOperation.set(false);
                closeKeyboard();
                goToFormFragment();
            }//if
        }//if
    }//onNotificationPosted

}

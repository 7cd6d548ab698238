/*
 * Handles the replies that follow special-key entry for an EDC service payment, routing each by
 * its operation id. A frequent-destination check marks the process as frequent or not. A
 * non-frequent destination triggers a token-key request, whose reply sets the request type and
 * opens the digital-key screen. For a frequent destination the process invokes the payment itself,
 * and the parsed operation is stored as the session's current confirmation operation. The reply
 * that matches that stored operation by identity saves its result and opens the summary, and any
 * reply not locked by processResponse returns the user to the form.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.modules.service_payments.PaymentEDCSummaryFragment;
import com.rensatec.buzz.modules.service_payments.processes.PaymentEDCOperationProcess;
import com.rensatec.buzz.modules.transfers.operations.RetrieveTokenKeyDifTransferXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveVerifyTransferFrequentXmlOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

/**
 * Pantalla a atender la respuesta de los servicios de la transaccion de
 * SpecialPassword
 */
public class SpecialKeyServicePaymentsEDCFragment extends
        BaseSpecialKeyFragment<PaymentEDCOperationProcess> {

    public static SpecialKeyServicePaymentsEDCFragment newInstance(String processId) {

        return newInstance(SpecialKeyServicePaymentsEDCFragment.class, processId);
    }

    @Override
    protected void onCompleteConfirmationOperation() {

        closeKeyboard();
        PaymentEDCOperationProcess process = getProcess();
        if (process != null) {
            navigateToFragment(PaymentEDCSummaryFragment.newInstance(process.getId()));
        }
    }

    @Override
    protected void onNotificationPosted(String operationId, Object result) {

        hideProgressIndicator();
        Session session = getSession();
        if (session != null) {
            boolean locked = false;
            if (RetrieveTokenKeyDifTransferXmlOperation.OPERATION_ID.equals(operationId)) {
                DocumentParser parser = DocumentParserResponse.getDocumentParser(result);
                if (parser instanceof RetrieveTokenKeyDifTransferXmlOperation) {

                    final RetrieveTokenKeyDifTransferXmlOperation response =
                            (RetrieveTokenKeyDifTransferXmlOperation)parser;

                    locked = processResponse(response, new Runnable() {
                        @Override
                        public void run() {
                            ToolsTracing.sendOperationStepAction(3, "paso3:clave especial", "operaciones;operaciones:pago de servicios+edc");
                            PaymentEDCOperationProcess process = getProcess();
                            // Sets the request type to true before the digital-key screen opens;
                            // the frequent path below sets it to false instead.
                            process.setTypeRequest(true);

                            navigateToFragment(DigitalKeyServicePaymentsEDCFragment
                                    .newInstance(process.getId()));
                        }
                    });
                }
            }
            else if (RetrieveVerifyTransferFrequentXmlOperation.OPERATION_ID.equals(operationId)) {
                DocumentParser parser = DocumentParserResponse.getDocumentParser(result);
                if (parser instanceof RetrieveVerifyTransferFrequentXmlOperation)
                {
                    final RetrieveVerifyTransferFrequentXmlOperation response = (RetrieveVerifyTransferFrequentXmlOperation)parser;
                    locked = processResponse(response, new Runnable() {
                        @Override
                        public void run() {

                            PaymentEDCOperationProcess process = getProcess();
                            showProgressIndicator();
                            // The process counts as frequent unless the flag is exactly N.
                            process.setFrequent(!response.getIsFrecuent().equals("N") );


                            if(response.getIsFrecuent().equals("N")){

                                // A non-frequent destination requests a token key, and the reply
                                // to that request returns through the first branch.
                                RetrieveTokenKeyDifTransferXmlOperation retrieveTokenKeyDifTransferXmlOperation = new RetrieveTokenKeyDifTransferXmlOperation(
                                        getToolBox(), "1", process.getSpecialKey());

                                invokeOperation(retrieveTokenKeyDifTransferXmlOperation);

                            }else {

                                process.setTypeRequest(false);

                                Session session = getSession();
                                // Here the process invokes the payment itself instead of calling
                                // invokeOperation. The operation parsed from the returned
                                // information becomes the current confirmation operation that the
                                // last branch compares against.
                                XmlHttpClient.OperationInformation info = process.invokeTransferOperation();
                                DocumentParser responseChannelRegistration = DocumentParserResponse
                                        .getDocumentParser(info);

                                session.setCurrentConfirmationOperation((BaseOperation) responseChannelRegistration);
                            }
                        }
                    }, true, false);
                }
            }
            else {
                BaseOperation currentOperation = session.getCurrentConfirmationOperation();

                BaseOperation response = getResponse(result,
                        currentOperation);
                // Identity match against the stored confirmation operation; any other object
                // leaves locked false.
                if (response == currentOperation) {
                    resetCurrentOperation(response);
                    final BaseOperation finalResponse = response;
                    locked = processResponse(response, new Runnable() {

                        @Override
                        public void run() {
                            ToolsTracing.sendOperationStepAction(3, "paso3:clave especial","operaciones;operaciones:pago de servicios+edc");
                            PaymentEDCOperationProcess process = getProcess();
                            if (process != null) {
                                Result operationResult = finalResponse
                                        .getResult();

                                // Stored before onCompleteConfirmationOperation runs, so the
                                // result is already on the process when its summary opens.
                                process.setOperationResult(operationResult);
                            }
                            onCompleteConfirmationOperation();
                        }
                    }, false);
                }
            }

            if (!locked) {
                // Resets the in-progress flag before the user is returned to the form.
                isInvokingOperation.set(false);
                closeKeyboard();
                goToFormFragment();
            }
        }
    }


}

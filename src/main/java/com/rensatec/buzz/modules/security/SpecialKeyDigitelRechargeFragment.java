/*
 * Runs the special-key step of a Digitel recharge, choosing what to do from the operation id of
 * each posted response. A frequency check picks the path. For a non-frequent payee it requests a
 * token, and that token response sets the type request to true and opens the digital-key screen.
 * For a frequent payee it sets the type request to false, lets the process invoke its transfer and
 * records the parsed operation as the confirmation operation. The last branch matches the
 * confirmation response by identity, stores the result and opens the recharge summary.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.modules.service_payments.DigitelRechargeSummaryFragment;
import com.rensatec.buzz.modules.service_payments.processes.DigitelRechargeOperationProcess;
import com.rensatec.buzz.modules.transfers.operations.RetrieveTokenKeyDifTransferXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveVerifyTransferFrequentXmlOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

public class SpecialKeyDigitelRechargeFragment extends BaseSpecialKeyFragment<DigitelRechargeOperationProcess> {

	public static SpecialKeyDigitelRechargeFragment newInstance(String processId) {
		return newInstance(SpecialKeyDigitelRechargeFragment.class, processId);
	}//newInstance

	@Override
	protected void onCompleteConfirmationOperation() {
		closeKeyboard();

		DigitelRechargeOperationProcess process = getProcess();

		if (process != null) {
			navigateToFragment(DigitelRechargeSummaryFragment.newInstance(process.getId()));
		}//if
	}

	@Override
	protected void onNotificationPosted(String operationId, Object response) {
		hideProgressIndicator();

		Session session = getSession();

		if (session != null) {
			boolean errorOcurred = false;

			// Token-request response. A null or differently typed document fails the instanceof
			// test and leads back to the form below.
			if(RetrieveTokenKeyDifTransferXmlOperation.OPERATION_ID.equals(operationId)) {
				DocumentParser document = DocumentParserResponse.getDocumentParser(response);
				
				if (document instanceof RetrieveTokenKeyDifTransferXmlOperation) {
					final RetrieveTokenKeyDifTransferXmlOperation operation = (RetrieveTokenKeyDifTransferXmlOperation) document;
					
					errorOcurred = processResponse(operation, new Runnable() {

						@Override
						public void run() {
							ToolsTracing.sendOperationStepAction(3,"paso3:clave especial","operaciones;operaciones:pago de servicios+recarga digitel");	

							DigitelRechargeOperationProcess process = getProcess();
							// The token path sets the type request to true; the frequent path
							// below sets it to false.
							process.setTypeRequest(true);
							navigateToFragment(DigitalKeyDigitelRechargeFragment.newInstance(process.getId()));
						}
					});
			}//if
				
			}else if(RetrieveVerifyTransferFrequentXmlOperation.OPERATION_ID.equals(operationId)){
				DocumentParser document = DocumentParserResponse.getDocumentParser(response);
				
				if (document instanceof RetrieveVerifyTransferFrequentXmlOperation) {
					final RetrieveVerifyTransferFrequentXmlOperation operation = (RetrieveVerifyTransferFrequentXmlOperation) document;
					
					errorOcurred = processResponse(operation, new Runnable() {

						@Override
						public void run() {							
							
							DigitelRechargeOperationProcess process = getProcess();
							showProgressIndicator();
							// Any value other than "N" counts as frequent, so "N" yields false and
							// a token request, and anything else yields true.
							process.setFrequent(!operation.getIsFrecuent().equals("N"));
							
							if(operation.getIsFrecuent().equals("N")){
								// The first argument is a literal here rather than a constant; the
								// token response comes back through the first branch.
								RetrieveTokenKeyDifTransferXmlOperation fromModifyKeyDificionXmlOperation = new RetrieveTokenKeyDifTransferXmlOperation(getToolBox(), "7", process.getSpecialKey());
								invokeOperation(fromModifyKeyDificionXmlOperation);
							}
							else{
								process.setTypeRequest(false);
								Session session = getSession();
								// Here the process invokes the transfer itself. The returned
								// information is parsed and, cast to BaseOperation, becomes the
								// confirmation operation that the last branch compares responses
								// with.
								XmlHttpClient.OperationInformation operationInformation = process.invokeTransferOperation();
								DocumentParser document = DocumentParserResponse.getDocumentParser(operationInformation);
								session.setCurrentConfirmationOperation((BaseOperation) document);
							}
							
						}
					},true,false);
			}//if
				
				
			}
			else {
				BaseOperation currentOperation = session.getCurrentConfirmationOperation();

				BaseOperation operation = getResponse(response, currentOperation);

				// Only the same instance as the stored confirmation operation is processed;
				// otherwise errorOcurred stays false.
				if (operation == currentOperation) {
					resetCurrentOperation(operation);

					errorOcurred = processResponse(operation, new Runnable() {

						@Override
						public void run() {	
							ToolsTracing.sendOperationStepAction(3,"paso3:clave especial","operaciones;operaciones:pago de servicios+recarga digitel");								

							DigitelRechargeOperationProcess process = getProcess();
							if (process  != null) {	
								process.setOperationResult(operation.getResult());
							}//if
							
							
							onCompleteConfirmationOperation();
						}
					}, false);
				}//if
			}//if

			// Runs when no branch produced a result or processResponse returned false: it clears
			// the invoking flag, closes the keyboard and shows the form again.
			if (!errorOcurred) {
				isInvokingOperation.set(false);
				closeKeyboard();
				goToFormFragment();
			}//if
		}//if
	}//onNotificationPosted

}

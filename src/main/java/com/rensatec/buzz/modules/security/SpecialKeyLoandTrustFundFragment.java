/*
 * Runs the special-key step of a trust fund loan. A token response builds a
 * CreateLoandTrustFundTokenXmlOperation from the process's source account, destination product and
 * amount, stores it as the session's current operation and opens the digital-key screen. Any other
 * response is paired with the session's confirmation operation. When the two are the same
 * instance, its result is stored on the process and the advance summary opens.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveTokenKeyDifTransferXmlOperation;
import com.rensatec.buzz.modules.trust_fund.AdvanceTrustFundSummaryFragment;
import com.rensatec.buzz.modules.trust_fund.operations.CreateLoandTrustFundTokenXmlOperation;
import com.rensatec.buzz.modules.trust_fund.processes.LoanTrustFundProcess;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

public class SpecialKeyLoandTrustFundFragment extends BaseSpecialKeyFragment<LoanTrustFundProcess> {


	public static SpecialKeyLoandTrustFundFragment newInstance(String processId) {
		return newInstance(SpecialKeyLoandTrustFundFragment.class, processId);
	}//newInstance

	@Override
	protected void onCompleteConfirmationOperation() {

		LoanTrustFundProcess process = getProcess();

		
			// The process may already be released, so its id is read only when it exists.
			if (process != null) {
				navigateToFragment(AdvanceTrustFundSummaryFragment.newInstance(process.getId()));
			}//if
		
	}

	@Override
	protected void onNotificationPosted(String operationId, Object response) {
		hideProgressIndicator();

		Session session = getSession();

		if (session != null) {
			boolean errorOcurred = false;

			// Token-request response. This fragment has no frequency-check branch, so each token
			// response is handled the same way.
			if(RetrieveTokenKeyDifTransferXmlOperation.OPERATION_ID.equals(operationId)) {
				DocumentParser document = DocumentParserResponse.getDocumentParser(response);
				
				if (document instanceof RetrieveTokenKeyDifTransferXmlOperation) {
					final RetrieveTokenKeyDifTransferXmlOperation operation = (RetrieveTokenKeyDifTransferXmlOperation) document;
					
					errorOcurred = processResponse(operation, new Runnable() {

						@Override
						public void run() {
							
							Session session = getSession();
							LoanTrustFundProcess process = getProcess();
							
							// The last constructor argument is null at this point. The operation
							// is only stored here, not invoked, before moving to the digital-key
							// screen.
							CreateLoandTrustFundTokenXmlOperation to = new CreateLoandTrustFundTokenXmlOperation(getToolBox(),
																											     process.getSrcAccountId(), 
																											     process.getDstProductId(), 
																											     process.getAmount(), 
																												 null);
							
							session.setCurrentOperation(to);
							
							ToolsTracing.sendOperationStepAction(3,"paso3:clave especial","operaciones;operaciones:fideicomisos+prestamo");	
							
							navigateToFragment(DigitalKeyLoandTrustFundFragment.newInstance(process.getId()));
						}
					});
			}//if
				
			}
			else {
				// Every id other than the token request is treated as a confirmation response.
				BaseOperation currentOperation = session.getCurrentConfirmationOperation();

				BaseOperation operation = getResponse(response, currentOperation);

				// A response that is not the stored confirmation operation is skipped, leaving
				// errorOcurred false.
				if (operation == currentOperation) {
					resetCurrentOperation(operation);

					errorOcurred = processResponse(operation, new Runnable() {

						@Override
						public void run() {
																					

							LoanTrustFundProcess process = getProcess();
							if (process  != null) {	
								process.setOperationResult(operation.getResult());
							}//if							
							
							onCompleteConfirmationOperation();
						}
					}, false);
				}//if
			}//if

			// A false result only clears isInvokingOperation here; the keyboard and the form are
			// left as they are.
			if (!errorOcurred) {
				isInvokingOperation.set(false);
			}//if
		}//if
	}//onNotificationPosted

}

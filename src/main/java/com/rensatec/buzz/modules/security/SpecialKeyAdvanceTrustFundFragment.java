/*
 * Drives the special-key step of a trust fund advance, which goes one of two ways depending on the
 * notification name. A token-retrieval notification, once processed, builds a token operation from
 * the process's source account, destination product and amount. It makes that the session's
 * current operation, sends a tracing step and moves to the digital key fragment. Any other
 * notification is treated as the confirmation reply: it is compared by identity with the session's
 * current confirmation operation, and on success its result is stored and the advance summary
 * opens. A failed outcome only clears the invoking flag, with no return to the form.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveTokenKeyDifTransferXmlOperation;
import com.rensatec.buzz.modules.trust_fund.AdvanceTrustFundSummaryFragment;
import com.rensatec.buzz.modules.trust_fund.operations.CreateAdvanceTrustFundTokenXmlOperation;
import com.rensatec.buzz.modules.trust_fund.processes.AdvanceTrustFundProcess;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

/**
 * 
 * <p>
 * <b>Description:</b><br/>
 * Advance TrustFund's Confirmation Operation with the Special Key.
 * 
 * <br/>
 * <b>Source File:</b> SpecialKeyAdvanceTrustFundFragment.java
 * <br/>
 * <b>Package:</b> com.rensatec.buzz.modules.security
 * <br/>
 *
 */
public class SpecialKeyAdvanceTrustFundFragment 
		extends BaseSpecialKeyFragment<AdvanceTrustFundProcess> {
	
	/**
	 * Special fragment's constructor with process id as extra
	 * @param processId process's id
	 * @return fragment
	 */
	public static SpecialKeyAdvanceTrustFundFragment newInstance(String processId) {
		return newInstance(SpecialKeyAdvanceTrustFundFragment.class, processId);
	}

	/**
	 * Returns early without a process; otherwise it opens the summary for that process id.
	 */
	@Override
	protected void onCompleteConfirmationOperation() {
		final AdvanceTrustFundProcess process = getProcess();
		if (process == null) {
			return;
		}
		
		AdvanceTrustFundSummaryFragment fragment = 
			AdvanceTrustFundSummaryFragment.newInstance(process.getId());
		navigateToFragment(fragment);
	}


	@Override
	protected void onNotificationPosted(String notification, Object data) {
		hideProgressIndicator();
		
		boolean  operationProcessed = false;
		Session session = getSession();

		if (session != null) {
			DocumentParser parser = null;
			// Only the token-retrieval operation id takes this branch, and only if the parsed data
			// really is that operation type. Any other type leaves operationProcessed false.
			if (RetrieveTokenKeyDifTransferXmlOperation.OPERATION_ID.equals(notification)) {
				parser = DocumentParserResponse.getDocumentParser(data);
				if (parser instanceof RetrieveTokenKeyDifTransferXmlOperation) {
					final RetrieveTokenKeyDifTransferXmlOperation response =
							(RetrieveTokenKeyDifTransferXmlOperation)parser;
					// On success the callback sets up the next step rather than finishing. The
					// token operation gets null as its last argument and is stored as the current
					// operation, not the confirmation one.
					operationProcessed = processResponse(response,
							new Runnable() {
								
								public void run() {	
									Session session = getSession();
									AdvanceTrustFundProcess process = getProcess();
									
									CreateAdvanceTrustFundTokenXmlOperation operation = 
											new CreateAdvanceTrustFundTokenXmlOperation(getToolBox(), 								
											process.getSrcAccountId(), 
											process.getDstProductId(), process.getAmount(), null);
				
			                        session.setCurrentOperation(operation);
			                        ToolsTracing.sendOperationStepAction(3,
											"paso3"+":"+"clave especial","operaciones;operaciones:fideicomisos+anticipo");
			                        DigitalKeyAdvanceTrustFundFragment fragment = 
									    		DigitalKeyAdvanceTrustFundFragment.newInstance(process.getId());
									navigateToFragment(fragment);

								}
							}
					);
				}
			} else {
				// Any other notification is handled as the confirmation reply. A response that is
				// not the stored confirmation operation is ignored and counts as unprocessed.
				final BaseOperation operation = session.getCurrentConfirmationOperation();
				final BaseOperation response = getResponse(data, operation);
				if (response == operation) {
					resetCurrentOperation(response);
					operationProcessed = processResponse(response, new Runnable() {
						public void run() {
							AdvanceTrustFundProcess process = getProcess();
							if (process != null) {
								process.setOperationResult(response.getResult());
							}
		
							onCompleteConfirmationOperation();
						}
					}
					,false);
				}
			}

			// Only the invoking flag is cleared here. Nothing navigates, so the user stays on this
			// screen.
			if (!operationProcessed) {
				isInvokingOperation.set(false);
			}
		}
	}

}

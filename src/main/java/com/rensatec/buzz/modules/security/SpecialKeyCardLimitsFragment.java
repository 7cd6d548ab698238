/*
 * Confirms a card-limits change behind the special key by pairing each response with the session's
 * current confirmation operation. When the two are the same instance, it stores the result, marks
 * the source card dirty and opens the card limits summary.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.modules.cards.CardLimitsSummaryFragment;
import com.rensatec.buzz.modules.cards.processes.CardLimitsProcess;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;

public class SpecialKeyCardLimitsFragment extends BaseSpecialKeyFragment<CardLimitsProcess> {

	public static SpecialKeyCardLimitsFragment newInstance(String processId) {
		return newInstance(SpecialKeyCardLimitsFragment.class, processId);
	}//newInstance

	@Override
	protected void onCompleteConfirmationOperation() {
		CardLimitsProcess process = getProcess();

		if (process != null) {
			// Marked dirty on every completed confirmation, before the summary is shown.
			process.markSourceCardAsDirty();					
			navigateToFragment(CardLimitsSummaryFragment.newInstance(process.getId()));
		}//if
	}

	@Override
	protected void onNotificationPosted(String operationId, Object response) {
		hideProgressIndicator();

		Session session = getSession();

		if (session != null) {
			BaseOperation operation = null; 
			boolean errorOcurred = false;

			BaseOperation currentOperation = session.getCurrentConfirmationOperation();
			operation = getResponse(response, currentOperation);

			if (operation == currentOperation) {
				
				 resetCurrentOperation(operation);
				
				// This final copy is what the runnable captures, because operation is assigned
				// twice and so cannot be captured itself.
				final BaseOperation baseOperation = operation;

				errorOcurred = processResponse(baseOperation, new Runnable() {

					@Override
					public void run() {						
						BaseTransferOperationProcess process = getProcess();
						
						if(process!=null){
							ToolsTracing.sendOperationStepAction(3,"paso3:clave especial","operaciones;operaciones:tarjetas+limites");							
							process.setOperationResult(baseOperation.getResult());
						}//if

						onCompleteConfirmationOperation();
					}
				}, false);
			}//if

			// A false result here only clears isInvokingOperation; the keyboard is not closed and
			// the form is not shown again.
			if (!errorOcurred) {
				isInvokingOperation.set(false);
			}//if
		}//if
	}//onNotificationPosted

}

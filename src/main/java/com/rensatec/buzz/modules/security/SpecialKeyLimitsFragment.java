/*
 * Confirms a provinet limits change behind the special key, processing only the response that is
 * the session's current confirmation operation. For that response it resets the operation, stores
 * its result on the process and opens the limits summary. In every other case, or when
 * processResponse returns false, it returns to the form.
 */
package com.rensatec.buzz.modules.security;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.modules.personal_area.LimitsSummaryFragment;
import com.rensatec.buzz.modules.personal_area.processes.ManageProvinetLimitsProcess;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;

public class SpecialKeyLimitsFragment extends BaseSpecialKeyFragment<ManageProvinetLimitsProcess> {

	public static SpecialKeyLimitsFragment newInstance(String processId) {
		return newInstance(SpecialKeyLimitsFragment.class, processId);
	}//newInstance

	@Override
	protected void onCompleteConfirmationOperation() {
		ManageProvinetLimitsProcess process = getProcess();

		if (process != null) {
			navigateToFragment(LimitsSummaryFragment.newInstance(process.getId()));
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

			if (operation == currentOperation) 
			{
				
				 resetCurrentOperation(operation);
				
				// This final copy is what the runnable captures, because operation is assigned
				// twice and so cannot be captured itself.
				final BaseOperation baseOperation = operation;

				errorOcurred = processResponse(baseOperation, new Runnable() {

					@Override
					public void run() {
						// The process is read through its BaseTransferOperationProcess supertype,
						// which is all that setting the operation result needs.
						BaseTransferOperationProcess process = getProcess();
						
						if(process!=null){
							// This flow traces step 4, while the other special-key fragments trace
							// step 3.
							ToolsTracing.sendOperationStepAction(4,"paso4:clave especial","operaciones;operaciones:limites provinet");
							
							process.setOperationResult(baseOperation.getResult());
						}//if

						onCompleteConfirmationOperation();
					}
				}, false);
			}//if

			if (!errorOcurred) {
				isInvokingOperation.set(false);
				closeKeyboard();
				goToFormFragment();
			}//if
		}//if
	}//onNotificationPosted

}

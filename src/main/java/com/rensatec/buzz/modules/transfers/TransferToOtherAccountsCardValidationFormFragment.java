/*
 * Handles the card validation step of a transfer to other accounts. When the user accepts, it
 * builds the external transfer operation from the process and stores it as the session's current
 * operation. It then navigates to the digital key screen with the same process id. onResume and
 * onViewCreated only call the superclass.
 */
package com.rensatec.buzz.modules.transfers;

import android.os.Bundle;
import android.view.View;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.modules.security.DigitalKeyTransferToOtherAccountsFragment;
import com.rensatec.buzz.modules.transfers.operations.BaseCreateAccountExternalTransferXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.TransferToOtherAccountsProcess;
import com.rensatec.buzz.modules.transfers.utils.TransfersUtils;

public class TransferToOtherAccountsCardValidationFormFragment extends CardValidationFormFragment<TransferToOtherAccountsProcess> {

	public final static String TAG = TransferToOtherAccountsCardValidationFormFragment.class.getName();

	
	public static TransferToOtherAccountsCardValidationFormFragment newInstance(String pId){

		TransferToOtherAccountsCardValidationFormFragment fragment =  
				newInstance(TransferToOtherAccountsCardValidationFormFragment.class, pId);		
		
		return fragment;
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);		
	}
			
	@Override
	protected void onAcceptButtonClick() {
		
		TransferToOtherAccountsProcess process = getProcess();

		// Accept does nothing when no process is available.
		if (process != null) {


			Session session = getSession();

			// Builds the operation from the tool box and the process, with both boolean flags
			// passed as true.
			BaseCreateAccountExternalTransferXmlOperation currentOperation = 
					TransfersUtils.getAccountExtTransferOperation(getToolBox(), process, true,true);

			// Stored in the session before navigating to the digital key fragment.
			session.setCurrentOperation( currentOperation );
			 
			navigateToFragment(DigitalKeyTransferToOtherAccountsFragment.newInstance(process.getId()));	
	
		}			
	}
	
	
}

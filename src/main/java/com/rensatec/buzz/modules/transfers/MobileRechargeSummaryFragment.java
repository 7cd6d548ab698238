/*
 * Shows the summary for a mobile top-up: after the base view is set up, it inserts rows at the top
 * of otherInformationLinearLayout. A destination row showing the mobile number is added only when
 * a beneficiary name is present, and an operator row is always added.
 */
package com.rensatec.buzz.modules.transfers;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.MobileRechargeProcess;

public class MobileRechargeSummaryFragment extends TransferSummaryFragment<MobileRechargeProcess>
{
	//region Process related method

	public static MobileRechargeSummaryFragment newInstance(String processId)
	{
		// Delegates to the generic factory with this class and the process id.
		return newInstance(MobileRechargeSummaryFragment.class, processId);
	}

	//endregion
	
	//region Activity Lifecycle

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		final BaseTransferOperationProcess baseProcess = this.getProcess();
		
		// Only a MobileRechargeProcess adds rows; any other process type leaves the base layout
		// unchanged.
		if (baseProcess instanceof MobileRechargeProcess)
		{
			// Insertion index, counted up after each row. With a beneficiary, the destination row
			// goes to 0 and the operator row to 1; without one, the operator row goes to 0. Either
			// way the new rows sit ahead of the existing children.
			int linkBankAccountItemIndex = 0;
			final MobileRechargeProcess process = (MobileRechargeProcess) baseProcess;
			final String beneficiary = process.getBeneficiary();
			
			if (!TextUtils.isEmpty(beneficiary))
			{
				// Insert 'Destination' item
				
				final String mobileNumber = process.getMobileNumber();
				final View itemView = LstDat01Item.inflateView(this.getActivity(), this.otherInformationLinearLayout);			
			
				LstDat01Item.setShortTitleVariableValue(itemView, this.getString(R.string.destination), mobileNumber);

				this.otherInformationLinearLayout.addView(itemView, linkBankAccountItemIndex++);
			}
			
			// Insert 'Operator' item
			
			final String mobileOperatorDescription = process.getMobileOperatorDescription();
			final View itemView = LstDat01Item.inflateView(this.getActivity(), this.otherInformationLinearLayout);			
		
			LstDat01Item.setShortTitleVariableValue(itemView, this.getString(R.string.operator), mobileOperatorDescription);

			this.otherInformationLinearLayout.addView(itemView, linkBankAccountItemIndex++);
		}
	}

	//endregion

}

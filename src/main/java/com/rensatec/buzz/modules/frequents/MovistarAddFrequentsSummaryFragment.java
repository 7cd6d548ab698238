package com.rensatec.buzz.modules.frequents;

import android.os.Bundle;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.modules.frequents.processes.MovistarPostPaidFrequentsProcess;
import com.rensatec.buzz.modules.transfers.TransferSummaryFragment;

/**
 * Summary shown after adding. It places the alias and contract number from the process at the top
 * of otherInformationLinearLayout.
 */
public class MovistarAddFrequentsSummaryFragment extends TransferSummaryFragment<MovistarPostPaidFrequentsProcess> {

    /**
     * This method answers a new instance of this Fragment type.
     *
     * @return  a new instance of this Fragment type.
     */
    public static MovistarAddFrequentsSummaryFragment newInstance(String processId) {
        return newInstance(MovistarAddFrequentsSummaryFragment.class, processId);
    }

    //****************************************************************************************************************
	// Implementation of abstract methods from BaseContainerFragment.
	//****************************************************************************************************************

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_frequent_summary;
    }
    	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Look for and register an Info UI element to deliver alerts using the Activity's Photon.
		registerAlertMessage();
		// Look for and register any Action buttons as listeners.
		registerListenerButton();
		
		//**********************************************************************************************
		// Access to process data
		//**********************************************************************************************
		MovistarPostPaidFrequentsProcess process = getProcess();
        // The process is used without a null check, so it must exist when the view is created.
        String username = process.getUsername();
        // The value from getNumberContact is shown under the debit contract number label.
        String number_contract = process.getNumberContact();
        //**********************************************************************************************
        // Alias field 
        //**********************************************************************************************

        View aliasInfoView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        // Set the operation group data into the info view.
        LstDat01Item.setVariableTitleVariableValue(aliasInfoView, getString(R.string.alias), username);
        // Indexes 0 and 1 put the alias first and the contract number second, ahead of any rows
        // the layout already holds.
        otherInformationLinearLayout.addView(aliasInfoView, 0);

        View fieldInfoView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
        // Set the operation group data into the info view.
        LstDat01Item.setVariableTitleVariableValue(fieldInfoView, getString(R.string.contract_number_debit), number_contract);
        otherInformationLinearLayout.addView(fieldInfoView, 1);
	}
}

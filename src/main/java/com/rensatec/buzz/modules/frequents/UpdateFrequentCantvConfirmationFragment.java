package com.rensatec.buzz.modules.frequents;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Mdl04Item;
import com.rensatec.buzz.modules.frequents.processes.UpdateFrequentCantvProcess;
import com.rensatec.buzz.modules.transfers.TransferConfirmationFragment;

/**
 * This fragment is responsible for displaying the confirmation of a CANTV frequent update.
 *
 */
public class UpdateFrequentCantvConfirmationFragment extends TransferConfirmationFragment<UpdateFrequentCantvProcess> {
	
	/**
	 * Constants
	 */
	public static final String TAG = "com.rensatec.buzz.modules.frequents.UpdateFrequentCantvConfirmationFragment";

	/**
	 * This method answers a new instance of this Fragment type.
	 *
	 * @return  a new instance of this Fragment type.
	 */
	public static UpdateFrequentCantvConfirmationFragment newInstance(String processId) {
		return newInstance(UpdateFrequentCantvConfirmationFragment.class, processId);
	}
	
	//****************************************************************************************************************
	// Implementation of abstract methods from BaseTransferConfirmationFragment.
	//****************************************************************************************************************

	@Override
	protected int onCreateViewId() {
		// Layout used to inflate this confirmation view.
		return R.layout.fragment_frequent_confirmation;
	}
	
	/**
	 * Only the action buttons are registered here. Rows are appended with addView(view), so they
	 * follow whatever the layout already holds, with the alias before the phone.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Look for and register any Action buttons as listeners.
		registerListenerButton();
		
		final Context context = getActivity();
		
		// The inflated Mdl04Item view is not kept.
		Mdl04Item.inflateView(context, otherInformationLinearLayout);
		
		//**********************************************************************************************
        // Access process data
        //**********************************************************************************************
        // Get the process corresponding to this operation.
		UpdateFrequentCantvProcess process = getProcess();
        // The process is used without a null check, so it must exist when the view is created.
        String alias = process.getAlias();
        String phone = process.getPhoneNumber();
        
        //**********************************************************************************************
        // Alias field
        //**********************************************************************************************
        if(!TextUtils.isEmpty(alias)){
    		View fieldInfoView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
	        // Set the operation group data into the info view.
	        LstDat01Item.setVariableTitleVariableValue(fieldInfoView, getString(R.string.alias), alias);
	        otherInformationLinearLayout.addView(fieldInfoView);
        }
        //**********************************************************************************************
        // Phone number field 
        //**********************************************************************************************
        if(!TextUtils.isEmpty(phone)){
        	// The phone uses the short-title row and is formatted through
        	// Tools.formatPhoneNumberVE before display.
        	View fieldInfoView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
	        // Set the operation group data into the info view.
	        LstDat01Item.setShortTitleVariableValue(fieldInfoView, getString(R.string.phone_number), Tools.formatPhoneNumberVE(phone));
	        otherInformationLinearLayout.addView(fieldInfoView);
        }
	}
	
	//****************************************************************************************************************
	// Implementation of abstract methods from BaseTransferConfirmationFragment.
	//****************************************************************************************************************

	@Override
	protected void onAcceptButtonClick() {
		// The progress indicator is shown before the call. Completion continues in
		// onCompleteConfirmationOperation.
		UpdateFrequentCantvProcess process = getProcess();
        if (process != null) {
            showProgressIndicator();
            process.invokeTransferOperation();
        }
	}

	@Override
	protected void onCompleteConfirmationOperation() {
		UpdateFrequentCantvProcess process = getProcess();
		// With no process there is no id for the summary, so nothing happens.
		if (process != null) {
			// Close the keyboard associated with the fragment's UI elements before going to the next fragment.
			closeKeyboard();
			// Finally navigate to the summary fragment.
			navigateToFragment(UpdateFrequentCantvSummaryFragment.newInstance(process.getId()));
		}
	}
}

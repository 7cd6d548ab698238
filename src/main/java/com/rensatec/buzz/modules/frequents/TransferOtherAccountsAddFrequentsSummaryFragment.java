package com.rensatec.buzz.modules.frequents;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.components.items.Mdl04Item;
import com.rensatec.buzz.modules.frequents.processes.TransferOtherAccountsAddFrequentsProcess;
import com.rensatec.buzz.modules.transfers.TransferSummaryFragment;

/**
 * Summary shown after adding an another-account frequent. It lists the stored data as rows at the
 * top of otherInformationLinearLayout.
 */
public class TransferOtherAccountsAddFrequentsSummaryFragment extends TransferSummaryFragment<TransferOtherAccountsAddFrequentsProcess>{

	/**
     * Constants
     */
	public static final String TAG = "com.rensatec.buzz.modules.frequents.TransferOtherAccountsAddFrequentsSummaryFragment";

    /**
     * This method answers a new instance of this Fragment type.
     *
     * @return  a new instance of this Fragment type.
     */
    public static TransferOtherAccountsAddFrequentsSummaryFragment newInstance(String processId) {
        return newInstance(TransferOtherAccountsAddFrequentsSummaryFragment.class, processId);
    }

    //****************************************************************************************************************
	// Implementation of abstract methods from BaseContainerFragment.
	//****************************************************************************************************************

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_frequent_summary;
    }
    
    //****************************************************************************************************************
	// UI elements.
	//****************************************************************************************************************
	private View mdl04Item;

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
    	Context context = getActivity();

		// Look for and register an Info UI element to deliver alerts using the Activity's Photon.
		registerAlertMessage();
		// Look for and register any Action buttons as listeners.
		registerListenerButton();
		
		// The Mdl04Item view is created against otherInformationLinearLayout before any rows. Its
		// reference is kept in mdl04Item.
		mdl04Item = Mdl04Item.inflateView(context, otherInformationLinearLayout);

		//**********************************************************************************************
        // Access process data
        //**********************************************************************************************
        // Get the process corresponding to this operation.
        TransferOtherAccountsAddFrequentsProcess process = getProcess();

        // The process is used without a null check, so it must exist when the view is created.
        String username = process.getUsername();
        String account = process.getAccount();
        String mail = process.getEmail();
        String name = process.getName();
        String identification = process.getIdentification();
        
        // "N" marks an empty email stored by the form. Clearing it suppresses the email row. mail
        // must be non-null here.
        if(mail.equals("N"))
        	mail="";
		//**********************************************************************************************
        // Alias field 
        //**********************************************************************************************
        int index = 0;
        if(!TextUtils.isEmpty(username)){
    		// Each row is added only for a non-empty value. The running index gives the order alias,
    		// account, holder name, identification, email.
    		View fieldInfoView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
	        // Set the operation group data into the info view.
	        LstDat01Item.setVariableTitleVariableValue(fieldInfoView, getString(R.string.alias), username);
	        otherInformationLinearLayout.addView(fieldInfoView, index++);
        }
        //**********************************************************************************************
        // Account field 
        //**********************************************************************************************
        if(!TextUtils.isEmpty(account)){
        	View fieldInfoView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
	        // Set the operation group data into the info view.
	        LstDat01Item.setVariableTitleVariableValue(fieldInfoView,getString(R.string.account_number),
	        		Tools.obfuscateAccountNumber(account));
	        otherInformationLinearLayout.addView(fieldInfoView, index++);
        }
        //**********************************************************************************************
        // Holder name field 
        //**********************************************************************************************
        if(!TextUtils.isEmpty(name)){
        	View fieldInfoView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
	        // Set the operation group data into the info view.
	        LstDat01Item.setVariableTitleVariableValue(fieldInfoView,getString(R.string.holder_name),name);
	        otherInformationLinearLayout.addView(fieldInfoView, index++);
        }
        //**********************************************************************************************
        // Identification field 
        //**********************************************************************************************
        if(!TextUtils.isEmpty(identification)){
        	View fieldInfoView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
	        // Set the operation group data into the info view.
	        LstDat01Item.setVariableTitleVariableValue(fieldInfoView,getString(R.string.identity_card),
	        		identification);
	        otherInformationLinearLayout.addView(fieldInfoView, index++);
        }
        //**********************************************************************************************
        // Mail field 
        //**********************************************************************************************
        if(!TextUtils.isEmpty(mail)){
        	View fieldInfoView = LstDat01Item.inflateView(getActivity(), otherInformationLinearLayout);
	        // Set the operation group data into the info view.
	        LstDat01Item.setVariableTitleVariableValue(fieldInfoView,getString(R.string.email),
	        		Tools.obfuscateEmail(mail));
	        otherInformationLinearLayout.addView(fieldInfoView, index++);
        }
	}
}

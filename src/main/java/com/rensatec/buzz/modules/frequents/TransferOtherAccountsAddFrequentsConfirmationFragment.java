package com.rensatec.buzz.modules.frequents;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseSimpleConfirmationFragment;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.modules.frequents.operations.CreateTransferOtherAccountsAddFrequentsXmlOperation;
import com.rensatec.buzz.modules.frequents.processes.TransferOtherAccountsAddFrequentsProcess;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

/**
 * Confirmation step. It shows the entered data, sends the operation on accept, and moves to the
 * summary once the response arrives.
 */
public class TransferOtherAccountsAddFrequentsConfirmationFragment extends BaseSimpleConfirmationFragment {
	
	//****************************************************************************************************************
	// Implementation of abstract methods from BaseContainerFragment.
	//****************************************************************************************************************

	/**
	 * This method answers a new instance of this Fragment type.
	 *
	 * @return  a new instance of this Fragment type.
	 */
	public static TransferOtherAccountsAddFrequentsConfirmationFragment newInstance(String processId) {
		return newInstance(TransferOtherAccountsAddFrequentsConfirmationFragment.class, processId);
	}

	/**
	 * Reached from the response callback after the result is stored, so the summary reads that
	 * result from the same process id.
	 */
	@Override
	protected void onCompleteConfirmationOperation() {
		BaseTransferOperationProcess process = getProcess();
		if (process != null) {
			navigateToFragment(TransferOtherAccountsAddFrequentsSummaryFragment.newInstance(process.getId()));
		}
	}
	
	//****************************************************************************************************************
	// Implementation of abstract methods from BaseFragment.
	//****************************************************************************************************************

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		//**********************************************************************************************
		// Access to process data
		//**********************************************************************************************
		// Get the process corresponding to this operation.
		TransferOtherAccountsAddFrequentsProcess process = (TransferOtherAccountsAddFrequentsProcess) getProcess();
		
		// The cast assumes the process for this fragment is a
		// TransferOtherAccountsAddFrequentsProcess. Its values are read without a null check on
		// the process.
		String username = process.getUsername();
        String account = process.getAccount();
        String mail = process.getEmail();
        String name = process.getName();
        String identification = process.getIdentification();
        
        // "N" is what the form stores for an empty email. It is turned back into "" here so that
        // no email row is shown. mail must be non-null at this point.
        if(mail.equals("N"))
        	mail="";
        //**********************************************************************************************
        // Alias field 
        //**********************************************************************************************
        int index = 0;
        if(!TextUtils.isEmpty(username)){
    		// Each row is added only when its value is non-empty. The running index gives the order
    		// alias, account, holder name, identification, email.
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

	//****************************************************************************************************************
	// Implementation of abstract methods from BaseOperationConfirmationFragment.
	//****************************************************************************************************************

	@Override
	protected void onAcceptButtonClick() {
		TransferOtherAccountsAddFrequentsProcess process = (TransferOtherAccountsAddFrequentsProcess) getProcess();
        if (process != null) {
            // The progress indicator is shown before the call. The answer arrives later through
            // onNotificationPosted.
            showProgressIndicator();
            process.invokeTransferOperation();
        }
	}

	@Override
	protected void onNotificationPosted(String postTag, Object notificationParams) {
		// The base class handles every notification first. This override only adds handling for
		// the add-frequent operation.
		super.onNotificationPosted(postTag, notificationParams);
		
		// An operation with the ID CreateTransferOtherAccountsAddFrequentsXmlOperation.OPERATION_ID has just finished.
        if (CreateTransferOtherAccountsAddFrequentsXmlOperation.OPERATION_ID.equals(postTag)){
        	DocumentParser documentParser = DocumentParserResponse.getDocumentParser(notificationParams);
        	// instanceof also rejects a null parser, so a missing or differently typed response is
        	// ignored here.
        	if ((documentParser instanceof CreateTransferOtherAccountsAddFrequentsXmlOperation)){
        		final CreateTransferOtherAccountsAddFrequentsXmlOperation response =
        				(CreateTransferOtherAccountsAddFrequentsXmlOperation)documentParser;

        		// The success path is wrapped in a Runnable and handed to processResponse. The two
        		// flags are passed through unchanged.
        		processResponse(response, new Runnable() {
					@Override
					public void run() {
						// The process is fetched again inside the callback. The result is stored
						// before navigating so that the summary can read it.
						TransferOtherAccountsAddFrequentsProcess process = (TransferOtherAccountsAddFrequentsProcess) getProcess();
	        			// Set the operation result of the completed operation in the process so it can be used in subsequent
	        			// fragments.
	        			process.setOperationResult(response.getResult());
	        			
	        			// Trigger the end the operation to continue on to the next step.
	        			onCompleteConfirmationOperation();
						
					}
				}, true, false);
        	}
        }
	}
}

package com.rensatec.buzz.modules.frequents.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.modules.frequents.operations.UpdateFrequentThirdCardXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;

/**
 * Process that updates a frequent third party card. Unlike the external card process, the request
 * is sent from invokeTransferOperation and the confirmation step sends nothing.
 */
public class UpdateFrequentThirdCardProcess extends BaseTransferOperationProcess {
	/**
	 *  Enumerates the possible results of the validation
	 */
    public static enum ValidationResult {
    	OK,
    	EMPTY_ALIAS
    	}

	private String accountNumber;
	private String alias;


    public UpdateFrequentThirdCardProcess(String paramAlias, String paramAccountNumber) {
		this.alias = paramAlias;
		this.accountNumber = paramAccountNumber;
	}

	/**
	 * Creates an {@link UpdateFrequentThirdCardProcess}, starts it, and returns the created process.
	 * 
	 * @param parentActivity The parent activity, which cannot be null.
	 * @return The created {@link UpdateFrequentThirdCardProcess}.
	 */
	public static UpdateFrequentThirdCardProcess newInstance(Activity parentActivity, Contact frequent) {					
		// The contact's name becomes the alias and its id the account number; frequent must not be
		// null.
		UpdateFrequentThirdCardProcess process = new UpdateFrequentThirdCardProcess(frequent.getName(), frequent.getId());
		process.start(parentActivity);
		return process;
    } 

    @Override
    public String getFragmentSummaryTitle() {
    	return getString(R.string.edit_frequent);
    }

    @Override
    public boolean isNeedsGlobalPositionRecharge() {
        return false;
    }

    @Override
    public String getTitleMovement() {
		return getString(R.string.edit_frequent_third_card);
    }

	@Override
	public String getSubtitleMovement() {
		return getString(R.string.third_card);

	}

	@Override
    public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
    	/**
		 * We don't need to invoke this operation here. 
		 * The operation is invoked from invokeTransferOperation
		 */
    	return null;
    }
    
    /**
     * Implements the invocation of the operation which guides the execution of the operation
     * @return The {@link XmlHttpClient.OperationInformation} of the invoked operation, or null if this method fails
     */
	@Override
    public XmlHttpClient.OperationInformation invokeTransferOperation() {
    	XmlHttpClient.OperationInformation operation = null;
	    ToolBox toolbox = getToolBox();
    	if (toolbox != null) {
			UpdateFrequentThirdCardXmlOperation managementAccountFrequentsOperation = 	new UpdateFrequentThirdCardXmlOperation(	getToolBox(),
																																									getAccountNumber(),
																																									getAlias());
    		// The operation is registered as the current confirmation operation before it is
    		// invoked, so the session refers to it while the request runs.
    		toolbox.getSession().setCurrentConfirmationOperation(managementAccountFrequentsOperation);
    		// invoke operation
    		operation = invokeOperation(managementAccountFrequentsOperation);	
        }
    	return operation;
    }
 
	/**
	 * Validates the {@link UpdateFrequentThirdCardProcess} data and returns the validation result
	 * 
	 * @return The validation result
	 */
    public ValidationResult validate() {
    	// assume the result is OK
    	ValidationResult validationResult = ValidationResult.OK;
    	// validate alias
    	if (TextUtils.isEmpty(alias)) {
			// Only a null or empty alias fails. The confirmation advice message is cleared only on
			// success.
			validationResult = ValidationResult.EMPTY_ALIAS;
    	} else {
	    	// clear the confirmation advice message
			setConfirmationAdviceMessage(null);
    	}
    	return validationResult;
    }

	public String getAlias() {
    	return alias;
    }		

	public void setAlias(String paramAlias) {
		this.alias = paramAlias;
	}

	public String getAccountNumber() {
		return this.accountNumber;
	}

	/**
	 * Requests a reload of the frequent cards so the new alias is shown.
	 */
	@Override
	public boolean isNeedsFrequentCardsRecharge() {
		return true;
	}

}

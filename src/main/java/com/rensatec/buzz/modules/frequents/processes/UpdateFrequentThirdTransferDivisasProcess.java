package com.rensatec.buzz.modules.frequents.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.modules.frequents.operations.managementThirdTransferFrequentXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;

/**
 * Process that updates a frequent third party foreign currency transfer.
 */
public class UpdateFrequentThirdTransferDivisasProcess extends BaseTransferOperationProcess {
	/**
	 *  Enumerates the possible results of the validation
	 */
	public static enum ValidationResult {
		OK,
		EMPTY_ALIAS,
		EMPTY_BENEFICIARY,
		EMPTY_EMAIL,
		INVALID_EMAIL
    }

	// The alias attribute
	private String alias;
	private String accountNumber;
	private String beneficiary;
	private String email;

	/**
	 * Creates an {@link UpdateFrequentThirdTransferDivisasProcess}, starts it, and returns the created process.
	 * 
	 * @param parentActivity The parent activity, which cannot be null.
	 * @return The created {@link UpdateFrequentThirdTransferDivisasProcess}.
	 */
	public static UpdateFrequentThirdTransferDivisasProcess newInstance(Activity parentActivity, Contact frequent) {					
		// The contact's alias goes to alias and its name to beneficiary, unlike the third card
		// process, which uses the name as alias. frequent must not be null.
		UpdateFrequentThirdTransferDivisasProcess process = new UpdateFrequentThirdTransferDivisasProcess(frequent.getAlias(), frequent.getId(), frequent.getName(), frequent.getEmail());
		process.start(parentActivity);
		return process;
    } 

    /**
     * Initializes the {@link UpdateFrequentThirdTransferDivisasProcess}.
     * 
     */
    public UpdateFrequentThirdTransferDivisasProcess(String paramAlias, String paramAccountNumber, String paramBeneficiary, String paramEmail) {
    	this.alias = paramAlias;
    	this.accountNumber = paramAccountNumber;
    	this.beneficiary = paramBeneficiary;
    	this.email = paramEmail;
    }
    
    @Override
    public String getFragmentSummaryTitle() {
    	return getString(R.string.edit_frequents);
    }

    @Override
    public boolean isNeedsGlobalPositionRecharge() {
        return false;
    }

    @Override
    public String getTitleMovement() {
        return getString(R.string.edit_frequent_third_transfer);
    }

    @Override
	public String getSubtitleMovement() {
		return getString(R.string.edit_frequent_third_transfer);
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
    		// reuse the current operation if it is of this kind
    		BaseOperation op = getSession().getCurrentOperation();
			managementThirdTransferFrequentXmlOperation managementAccountFrequentsOperation = null;
    		// A reused operation keeps the values it was built with, so alias or email changes
    		// made through the setters are not sent in that case.
    		if (op instanceof managementThirdTransferFrequentXmlOperation) {
				managementAccountFrequentsOperation = (managementThirdTransferFrequentXmlOperation) op;
    		}
    		if (managementAccountFrequentsOperation == null) {
    			// parameters
    			
				// "N" means no email
				String frecuenteEmail = getEmail();
				// This runs only when a new operation is built. email must be non-null here
				// because equals is called on it, and "N" is turned into null so no email is sent.
				if (frecuenteEmail.equals("N")) {
					frecuenteEmail=null;
				}

				managementAccountFrequentsOperation =
						new managementThirdTransferFrequentXmlOperation(getToolBox(),
											 getAccountNumber(),
											getAlias(),
								 			frecuenteEmail,
											getBeneficiary(),getCurrency(),"2");
    		}
    		
    		// The operation is registered before it is invoked, whether it was reused or newly
    		// built.
    		toolbox.getSession().setCurrentConfirmationOperation(managementAccountFrequentsOperation);
    		// invoke operation
    		operation = invokeOperation(managementAccountFrequentsOperation);	
        }
    	return operation;
    }
    
	/**
	 * Validates the {@link UpdateFrequentThirdTransferDivisasProcess} data and returns the validation result
	 * 
	 * @return The validation result
	 */
    public ValidationResult validate() {
    	// assume the result is OK
    	ValidationResult validationResult = ValidationResult.OK;
    	// validate alias
    	if (TextUtils.isEmpty(alias)) {
			validationResult = ValidationResult.EMPTY_ALIAS;
    	} else if (!Tools.isValidEmailAddressForFrequent(email)) {
			validationResult = ValidationResult.INVALID_EMAIL;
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

	public String getEmail() {
    	return email;
    }		

	public void setEmail(String paramEmail) {
		this.email = paramEmail;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public String getBeneficiary() {
		return beneficiary;
	}

	public void setBeneficiary(String paramBeneficiary) {
		this.beneficiary = paramBeneficiary;
	}

	/**
	 * Reloads the frequent transfers list, not the frequent cards list.
	 */
	@Override
	public boolean isNeedsFrequentTransfersRecharge() {
		return true;
	}
}

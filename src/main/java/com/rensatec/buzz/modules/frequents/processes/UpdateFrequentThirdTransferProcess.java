package com.rensatec.buzz.modules.frequents.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.modules.frequents.operations.UpdateThirdTransferFrequentXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;

/**
 * Process that updates a frequent third party transfer.
 */
public class UpdateFrequentThirdTransferProcess extends BaseTransferOperationProcess {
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
	 * Creates an {@link UpdateFrequentThirdTransferProcess}, starts it, and returns the created process.
	 * 
	 * @param parentActivity The parent activity, which cannot be null.
	 * @return The created {@link UpdateFrequentThirdTransferProcess}.
	 */
	public static UpdateFrequentThirdTransferProcess newInstance(Activity parentActivity, Contact frequent) {					
		// Maps the contact's alias, id, name and email to alias, account number, beneficiary and
		// email; frequent must not be null.
		UpdateFrequentThirdTransferProcess process = new UpdateFrequentThirdTransferProcess(frequent.getAlias(), frequent.getId(), frequent.getName(), frequent.getEmail());
		process.start(parentActivity);
		return process;
    } 

    /**
     * Initializes the {@link UpdateFrequentThirdTransferProcess}.
     * 
     */
    public UpdateFrequentThirdTransferProcess(String paramAlias, String paramAccountNumber, String paramBeneficiary, String paramEmail) {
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
    		UpdateThirdTransferFrequentXmlOperation managementAccountFrequentsOperation = null;
    		// A reused session operation keeps its original values, so changes made through
    		// setAlias or setEmail after it was built are not sent.
    		if (op instanceof UpdateThirdTransferFrequentXmlOperation) {
    			managementAccountFrequentsOperation = (UpdateThirdTransferFrequentXmlOperation) op;
    		}
    		if (managementAccountFrequentsOperation == null) {
    			// parameters; "N" means no email
    			String frecuenteEmail = getEmail();
    			// Only reached when building a new operation. email must be non-null because
    			// equals is called on it, and "N" becomes null so the request carries no email.
    			if (frecuenteEmail.equals("N")) {
    			    frecuenteEmail = null;
    			}
    			managementAccountFrequentsOperation = new UpdateThirdTransferFrequentXmlOperation(
    					getToolBox(), getAccountNumber(), getAlias(), frecuenteEmail, getBeneficiary());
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
	 * Validates the {@link UpdateFrequentThirdTransferProcess} data and returns the validation result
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
	 * Reloads the frequent transfers list after the update.
	 */
	@Override
	public boolean isNeedsFrequentTransfersRecharge() {
		return true;
	}
}

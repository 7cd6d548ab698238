/*
 * Edits a saved frequent transfer to another account and sends the change as an XML update
 * operation. newInstance copies the contact's id, name, email, document and alias into the
 * process, then starts it. validate checks the alias and the email. invokeTransferOperation then
 * builds the update operation from the current field values, registers it in the session as the
 * current confirmation operation and invokes it, while invokeConfirmationOperation does nothing.
 * getSourceAccounts and getDestinationAccounts filter the session's account list by internal
 * transfer capabilities.
 */
package com.rensatec.buzz.modules.frequents.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.modules.frequents.operations.UpdateFrequentsTransferOtherAccountsXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Process that updates a frequent transfer to other accounts.
 */
public class UpdateFrequentsTransferOtherAccountsProcess extends BaseTransferOperationProcess {
	/**
	 *  Enumerates the possible results of the validation
	 */
	public static enum ValidationResult {
		OK,
		/**
		 * Returned by validate when the alias held in username is null or empty.
		 */
		USERNAME_EMPTY,
		EMAIL_EMPTY,
		INVALID_EMAIL,
		NAME_EMPTY
	}

	/**
	 * Holds the contact's id, which is the key of the frequent being edited.
	 */
	private String account;
	private String name;
	private String email;
	private String identification;

	// The Username attribute
	private String username;
	/**
	 * When left null, getTitleMovement falls back to the generic transfer string; set it through
	 * setTitleOperation.
	 */
	public String titleOperation; 


	private String order;
	private String transferId;
	private String specialKey;
	
	/**
	 * Creates an {@link UpdateFrequentsTransferOtherAccountsProcess}, starts it, and returns the created process.
	 *
	 * @param parentActivity The parent activity, which cannot be null.
	 * @return The created {@link UpdateFrequentsTransferOtherAccountsProcess}.
	 */
	public static UpdateFrequentsTransferOtherAccountsProcess newInstance(Activity parentActivity, Contact frequent) {					
		// The arguments follow the constructor's positional order: id to account, name to name,
		// email to email, document to identification and alias to username. Swapping two of them
		// would still compile.
		UpdateFrequentsTransferOtherAccountsProcess process = new UpdateFrequentsTransferOtherAccountsProcess(frequent.getId(),frequent.getName(),frequent.getEmail(),frequent.getDocument(),frequent.getAlias());
		// The process is started before it is returned, so callers get a running process.
		process.start(parentActivity);
		return process;
    } 
	
	/**
     * Initializes the {@link UpdateFrequentsTransferOtherAccountsProcess}.
     *
     */
    protected UpdateFrequentsTransferOtherAccountsProcess(String paramAccount, String paramName, String paramEmail, String paramIdentification, String paramUsername) {
    	this.account = paramAccount;
        this.name = paramName;
        this.email = paramEmail;
        this.identification = paramIdentification;
        this.username = paramUsername;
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
    public boolean isNeedsCheckBookRecharge() {
        return false;
    }

	@Override
	public String getTitleMovement() {
		// For example, after setTitleOperation("Pago") the title is "Pago"; with no title set it
		// is the localized transfer string.
		return (titleOperation == null) ? getString(R.string.transfer) : titleOperation;
	}
    @Override
	public String getSubtitleMovement() {
		// The subtitle comes from the session's literals, under group "transactions" and key
		// "accountInternalTransfer.type".
		return Tools.getStringLiteral(this.getSession(),
				"transactions", "accountInternalTransfer.type");
	}

    @Override
    public Double getComission() {
        // No commission applies to editing a frequent, so none is reported.
        return null;
    }

    @Override
    public String getComissionCurrency() {
        return Tools.getMainCurrencySymbol();
    }

    @Override
    public int getOriginDrawable() {
        return R.drawable.icn_t_iconlib_b07_w;
    }

    @Override
    public int getDestinationDrawable() {
        return R.drawable.icn_t_iconlib_b07_w;
    }

    @Override
    public int getArrowDirectionDrawable() {
        return R.drawable.mdl10_bkg01;
    }
    
    public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getTransferId() {
		return transferId;
	}

	public void setTransferId(String transferId) {
		this.transferId = transferId;
	}

    @Override
    public String getSpecialKey() {
        return specialKey;
    }
    
    @Override
    public void setSpecialKey(String specialKey) {
        this.specialKey = specialKey;
    }
    
	/**
	 * Returns a new list each call, in the session's order, holding only accounts that can make
	 * internal transfers. It is empty when there is no session or no account list.
	 */
	public List<BankAccount> getSourceAccounts() {
		ArrayList<BankAccount> accounts = new ArrayList<BankAccount>();
		Session session = getSession();
		if (session != null) {
			BankAccountList accountList = session.getBankAccountList();
			if (accountList != null) {
				int listCount = accountList.getCount();
				for (int i = 0 ; i < listCount ; i++) {
					BankAccount anAccount = accountList.getAccountAtPosition(i);
					if (anAccount != null) {
						BankAccount.BankAccountTransactionsCapabilities transferCapabilities = anAccount.getTransferCapabilities();
						if ((transferCapabilities != null) && (transferCapabilities.getCanDoAccountInternalTransfers())) {
							accounts.add(anAccount);
						}	
					}
				}
			}
		}
		return accounts;
	}
	
	public List<BankAccount> getDestinationAccounts() {
		return getDestinationAccounts(null);
	}
    
    /**
     * Keeps non-null accounts that can receive internal transfers and are not equal to
     * selectedSource. With a null source, none is excluded by equality.
     */
    public List<BankAccount> getDestinationAccounts(BankAccount selectedSource) {
		ArrayList<BankAccount> accounts = new ArrayList<BankAccount>();
		Session session = getSession();
		if (session != null) {
			BankAccountList bankAccountList = session.getBankAccountList();
			if (bankAccountList != null) {
				int listCount = bankAccountList.getCount();
				for (int i = 0 ; i < listCount ; i++) {
					BankAccount anAccount = bankAccountList.getAccountAtPosition(i);
					if (anAccount != null && !anAccount.equals(selectedSource)) {
						BankAccount.BankAccountTransactionsCapabilities transferCapabilities = anAccount.getTransferCapabilities();
						if ((transferCapabilities != null) && (transferCapabilities.getCanReceiveAccountInternalTransfers())) {
							accounts.add(anAccount);
						}
					}
				}
			}
		}
		return accounts;
	}
    
	/**
	 * Validates the {@link UpdateFrequentsTransferOtherAccountsProcess} data and returns the validation result
	 * 
	 * @return The validation result
	 */
    public ValidationResult validate() {
    	// assume the result is OK
    	ValidationResult validationResult = ValidationResult.OK;

    	// Checks run in order, alias first and then email, so only the first failure is reported.
    	// The advice message is cleared only when both pass.
    	if (TextUtils.isEmpty(username)) {
    		validationResult = ValidationResult.USERNAME_EMPTY;
    	} else if (!Tools.isValidEmailAddressForFrequent(email)) {
			// Whether the email is acceptable is decided entirely by
			// Tools.isValidEmailAddressForFrequent.
			validationResult = ValidationResult.INVALID_EMAIL;
		} else {
	    	// clear the confirmation advice message
        	setConfirmationAdviceMessage(null);
    	}

    	return validationResult;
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
    	// Stays null, and nothing is sent, when no ToolBox is available.
    	XmlHttpClient.OperationInformation operation = null;
	    ToolBox toolBox = getToolBox();
    	if (toolBox != null) {
    			// "N" means no email
    			String frecuenteEmail = getEmail();
    			// The value "N" marks "no email", so it is passed to the operation as null instead
    			// of as a literal address.
    			if (frecuenteEmail.equals("N")) {
    			    frecuenteEmail = null;
    			}
    			// The operation takes account, username, name, email and identification in that
    			// order, which differs from this class's constructor order.
    			UpdateFrequentsTransferOtherAccountsXmlOperation updateFrequentsTransferOtherAccountsOperation = new UpdateFrequentsTransferOtherAccountsXmlOperation(
    					toolBox	, account, username, name, frecuenteEmail, identification);
    		
    		// The operation is registered as the current confirmation operation before it is
    		// invoked, so the session already refers to it while the request runs.
    		toolBox.getSession().setCurrentConfirmationOperation(updateFrequentsTransferOtherAccountsOperation);
    		// invoke operation
    		operation = invokeOperation(updateFrequentsTransferOtherAccountsOperation);	
        }
    	return operation;
    }
    
    @Override
    public void onClosingFromConfirmation() {
    	// Records that the user aborted from the confirmation screen, under the internal transfer
    	// event name.
    	traceUserInteraction("appStandaloneAbortInternalTransferConfirmation");
	}

    @Override
    public void onBackNavigationFromConfirmation() {
    	// Records that the user went back from confirmation to edit the data.
    	traceUserInteraction("appStandaloneInternalTransferEdit");
	}

	public void setTitleOperation(String titleOperation) {
		this.titleOperation = titleOperation;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getIdentification() {
		return identification;
	}

	public void setIdentification(String identification) {
		this.identification = identification;
	}

	@Override
	public boolean isNeedsFrequentTransfersRecharge() {
		// A successful edit asks for the frequent transfers list to be reloaded.
		return true;
	}
}

/*
 * Registers a new frequent beneficiary, while reusing the internal-transfer process plumbing it
 * inherits. newInstance builds the process from account, name, email and identification and starts
 * it on the activity, and the username is set separately through setUsername. validate checks
 * username and then email, and invokeTransferOperation sends the add-frequent XML operation built
 * from those five fields. A second path also exists: invokeConfirmationOperation sends an
 * internal-transfer request, onNotificationPosted stores the order and id from its successful JSON
 * reply, and invokeTransferSendingOperation sends that stored id. The sending call therefore
 * depends on the reply having been handled first.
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
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.modules.frequents.operations.CreateTransferOtherAccountsAddFrequentsXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountInternalTransferJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountInternalTransferSendingJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountInternalTransferXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

public class TransferOtherAccountsAddFrequentsProcess extends BaseTransferOperationProcess {
	
	/**
	 * Outcome of validate(). The checks run in a fixed order and report only the first one that
	 * fails, so at most one value comes back per call.
	 */
	public enum ValidationResult {
        OK, USERNAME_EMPTY, EMAIL_EMPTY, INVALID_EMAIL, NAME_EMPTY,
    }

	/**
	 * order and transferId are both written by processOperation from a successful
	 * internal-transfer JSON reply. transferId is later read by invokeTransferSendingOperation.
	 */
	private String order;
	private String transferId;
	/**
	 * Backs the overridden special-key accessors and is passed to the internal-transfer XML
	 * operation in invokeConfirmationOperation.
	 */
	private String specialKey;

	/**
	 * Public and null by default. While it is null, getTitleMovement falls back to the generic
	 * transfer string.
	 */
	public String titleOperation;
    
	
	
    /*Dati necessari per la creazione del frequent*/
    private String username;
    /**
     * Holds the frequent's email. The value "N" is replaced by an empty string in
     * invokeTransferOperation, and that replacement is written back to this field.
     */
    private String email;
    private String name;
    /**
     * account, name, email and identification come from the protected constructor. username is
     * only ever set through setUsername, so validate returns USERNAME_EMPTY until setUsername has
     * been called with text.
     */
    private String account;
    private String identification;
    

	/**
	 * Stores the four frequent fields and leaves username null. newInstance is the public path
	 * that calls this constructor.
	 */
	protected TransferOtherAccountsAddFrequentsProcess(String account, String name, String email, String identification) {
		super();
		this.account = account;
		this.name = name;
		this.email = email;
		this.identification = identification;
	}

	/**
	 * Sets only the email. Every other frequent field stays null.
	 */
	public TransferOtherAccountsAddFrequentsProcess(String email){
		this.email = email;
	}
	
	/**
	 * The returned process has already had start(activity) called on it, so callers receive a
	 * running process.
	 */
	public static TransferOtherAccountsAddFrequentsProcess newInstance(Activity activity, String account,String name, String email,String identification) {
		TransferOtherAccountsAddFrequentsProcess process = new TransferOtherAccountsAddFrequentsProcess(account, name,email, identification);
		process.start(activity);
		return process;
	}

	@Override
	public String getFragmentSummaryTitle() {
		return getString(R.string.add_frequents);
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
		// A non-null titleOperation set through setTitleOperation takes priority over the string
		// resource.
		return titleOperation == null ? getString(R.string.transfer) : titleOperation;
	}
	
	@Override
	public String getSubtitleMovement() {
		 // Looks up the session's literal table with group "transactions" and key
		 // "accountInternalTransfer.type".
		 return  Tools.getStringLiteral(getSession(), "transactions", "accountInternalTransfer.type");
		
	}

	@Override
	public Double getComission() {
		// No commission value is reported for this process.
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
	
	@Override
	public boolean isNeedsFrequentTransfersRecharge() {
		return true;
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
	 * Helper method, return all the accounts that can be used as source of this transfer,
	 * that is, the accounts whose transfer capabilities allow account internal transfers.
	 *  
	 * @return A list of {@link BankAccount} objects that can be used as the source of this transfer.
	 */
	public List<BankAccount> getSourceAccounts() {
		
		// Gives an empty list, never null, when there is no session or no account list. For
		// example, with three accounts where one has null capabilities and one cannot do internal
		// transfers, only the remaining account is returned.
		ArrayList<BankAccount> availableAccounts = new ArrayList<BankAccount>();
		
		Session session = getSession();
		if (session != null) {
			
			BankAccountList bankAccountList = session.getBankAccountList();
			if (bankAccountList != null) {
				
				int count = bankAccountList.getCount();
				for (int i = 0; i < count; i++) {
					
					BankAccount bankAccount = bankAccountList.getAccountAtPosition(i);
					if (bankAccount != null) {
						
						BankAccount.BankAccountTransactionsCapabilities capabilities = bankAccount.getTransferCapabilities();
						// Null capabilities count as not allowed, so such accounts are skipped
						// rather than causing a failure.
						if (capabilities != null && capabilities.getCanDoAccountInternalTransfers()) {
							
							availableAccounts.add(bankAccount);
						}
					}
				}
			}
		}
		
		return availableAccounts;
	}

	public List<BankAccount> getDestinationAccounts() {
		// Passes null so that no account is excluded, since equals(null) is false under the Object
		// contract.
		return getDestinationAccounts(null);
	}
	
	/**
	 * Helper method, return all the accounts that can be used as destination of this transfer,
	 * that is, the accounts whose transfer capabilities allow receiving account internal transfers.
	 * 
	 * @param sourceAccount If this parameter is not NULL, it is left out of the result.
	 * 
	 * @return A list of {@link BankAccount} objects that can be used as the destination of this transfer.
	 */
	public List<BankAccount> getDestinationAccounts(BankAccount sourceAccount) {
		
		ArrayList<BankAccount> availableAccounts = new ArrayList<BankAccount>();
		
		Session session = getSession();
		if (session != null) {
		
			BankAccountList bankAccountList = session.getBankAccountList();
			if (bankAccountList != null) {
				
				int count = bankAccountList.getCount();
				for (int i = 0; i < count; i++) {
					
					BankAccount bankAccount = bankAccountList.getAccountAtPosition(i);
					// Exclusion uses BankAccount.equals, so any account equal to sourceAccount is
					// dropped, not just the same object. Null entries in the list are skipped.
					if (bankAccount != null && !bankAccount.equals(sourceAccount)) {
						
						BankAccount.BankAccountTransactionsCapabilities capabilities = bankAccount.getTransferCapabilities();
						if (capabilities != null && capabilities.getCanReceiveAccountInternalTransfers()) {
							
							availableAccounts.add(bankAccount);
						}
					}
				}
			}
		}
		
		return availableAccounts;
	}

	/**
	 * Checks the username first and the email only when a username is present. For example, an
	 * empty username together with a bad email gives USERNAME_EMPTY. Only the OK branch clears the
	 * confirmation advice message.
	 */
	public ValidationResult validate() {
		
		ValidationResult result;
	        
		if (TextUtils.isEmpty(username)) {
	        result = ValidationResult.USERNAME_EMPTY;
	    }
	    	else if (!Tools.isValidEmailAddressForFrequent(email)) {
	    		result = ValidationResult.INVALID_EMAIL;
	    	}

	    	else {
	    		result = ValidationResult.OK;
	    		// Clears any advice message left over from an earlier attempt, so the confirmation
	    		// screen starts without one.
	    		setConfirmationAdviceMessage(null);
	    	}
	        
	    return result;
	}
	
	@Override
	public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
		
		// Stays null, and no request is made, when there is no ToolBox.
		XmlHttpClient.OperationInformation operationInformation = null;
		
		ToolBox toolBox = getToolBox();
		if (toolBox != null) {
			// The amount is sent as a string through toString, and the host session id, card
			// number and client number are taken from the session user. Two of the operation's
			// arguments are passed as null.
			Double amount = getAmount();
			SessionUser su = getSession().getSessionUser();
			String specialKey = getSpecialKey();
			String lastLoggedCustomerId = getSession().getLastLoggedCustomerId();
		
			CreateAccountInternalTransferXmlOperation operation = new CreateAccountInternalTransferXmlOperation(toolBox, su.getHostSessionId(),
					su.getCardNumber(), null, null, amount.toString(), specialKey, su.getClientNumber(), lastLoggedCustomerId);
		
			operationInformation = invokeOperation(operation);
		}
		
		return operationInformation;
	}

	@Override
	protected void onNotificationPosted(String notification, Object response) {
		
		// Only notifications with the internal-transfer JSON operation id are handled. The
		// parser's type is checked before the cast, so other payloads are ignored.
		if (CreateAccountInternalTransferJsonOperation.OPERATION_ID.equals(notification)) {
		
			JSONParser parser = JSONParserResponse.getJSONParser(response);
			if (parser instanceof CreateAccountInternalTransferJsonOperation) {
			
				CreateAccountInternalTransferJsonOperation json = (CreateAccountInternalTransferJsonOperation) parser;
			
				// successfulResponse, from the base class, decides whether the reply's order and
				// id are stored.
				if (successfulResponse(json)) {
					
					processOperation(json);
				}
			}
		}
		
	}

	@Override
	public XmlHttpClient.OperationInformation invokeTransferOperation() {
		
		XmlHttpClient.OperationInformation operationInformation = null;
		
		ToolBox toolBox = getToolBox();
		if (toolBox != null) {
			// Turns "N" into an empty string before the request is built. Because the field itself
			// is overwritten, getEmail also returns "" afterwards.
			if (email.equals("N"))
				email ="";
			// Includes the username set through setUsername along with the four constructor
			// fields.
			CreateTransferOtherAccountsAddFrequentsXmlOperation operation = new CreateTransferOtherAccountsAddFrequentsXmlOperation(toolBox, account, username, name, email, identification);
			operationInformation = invokeOperation(operation);
		}
		
		return operationInformation;
	}

	private void processOperation(CreateAccountInternalTransferJsonOperation json) {
		
		if (json != null) {
			Session session = getSession();
			// Falls back to a null origin subtitle when no session is available.
			String accountHolder = session != null ? session.getLastLoggedUserName() : null;
			setOrder(json.getOrder());
			setOriginSubtitle(accountHolder);
			setTransferId(json.getId());
		}
	}
		
	/**
	 * Sends the transferId stored by processOperation. If no successful reply has been handled
	 * yet, null is sent.
	 */
	public XmlHttpClient.OperationInformation invokeTransferSendingOperation() {
		
		XmlHttpClient.OperationInformation operationInformation = null;
		
		ToolBox toolBox = getToolBox();
		if (toolBox != null) {
		
			CreateAccountInternalTransferSendingJsonOperation operation = new CreateAccountInternalTransferSendingJsonOperation(toolBox, null, getTransferId());
			operationInformation = invokeOperation(operation);
		}
		
		return operationInformation;
	}
	
	
	
	@Override
	public void onClosingFromConfirmation() {
		// Records the abort event when the confirmation screen is closed.
		traceUserInteraction("appStandaloneAbortInternalTransferConfirmation");
		
	}
	
	@Override
	public void onBackNavigationFromConfirmation() {
		// Records the edit event when the user navigates back from confirmation.
		traceUserInteraction("appStandaloneInternalTransferEdit");
	}

	public void setTitleOperation(String title){
		this.titleOperation=title;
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


   
}

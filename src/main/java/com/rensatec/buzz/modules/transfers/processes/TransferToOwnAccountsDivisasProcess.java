/*
 * Drives a foreign-currency transfer between the user's own accounts. newInstance builds and
 * starts the process. The account lists and validate feed the edit step, and
 * invokeConfirmationOperation sends the XML confirmation request. onNotificationPosted then
 * captures the order and transfer id, which invokeTransferSendingOperation submits. Account
 * filtering reads the static currency field written by the constructor and setCurrency; it is
 * inherited, not declared here, so one value is shared by all instances of this class and of
 * TransferToOwnAccountsProcess.
 */
package com.rensatec.buzz.modules.transfers.processes;

import android.app.Activity;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountInternalTransferDivisasXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountInternalTransferJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountInternalTransferSendingJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

public class TransferToOwnAccountsDivisasProcess extends BaseTransferOperationProcess {

 	private String sourceAccountId;
	private String destinationAccountId;
	private String order;
	/**
	 * Set from the creation response in processOperation; invokeTransferSendingOperation sends it,
	 * so it stays null until that response is handled.
	 */
	private String transferId;
	/**
	 * Passed unchanged into the XML confirmation operation.
	 */
	private String specialKey;
 	/**
 	 * Writes currency to the shared static field rather than to this instance, so building any
 	 * process replaces the filter currency for every live instance. Callers go through
 	 * newInstance.
 	 */
 	protected TransferToOwnAccountsDivisasProcess(String sourceAccountId, String destinationAccountId, Double amount, String currency, String subject) {
 		this.sourceAccountId = sourceAccountId;
 		this.destinationAccountId = destinationAccountId;
 		this.amount = amount;
 		TransferToOwnAccountsDivisasProcess.currency = currency;
 		this.subject = subject;
 	}

	/**
	 * The process is started on the given activity before it is returned, so the caller always
	 * receives a running process.
	 */
	public static TransferToOwnAccountsDivisasProcess newInstance(Activity activity, String sourceAccountId, String destinationAccountId, Double amount, String currency, String subject) {
		TransferToOwnAccountsDivisasProcess process = new TransferToOwnAccountsDivisasProcess(sourceAccountId, destinationAccountId, amount, currency, subject);
		process.start(activity);
		return process;
	}
	
	@Override
	public String getFragmentSummaryTitle() {
		return getString(R.string.own_transfer_sub_producto);
	}
	
	@Override
	public boolean isNeedsGlobalPositionRecharge() {
		return true;
	}

	@Override
	public boolean isNeedsCheckBookRecharge() {
		return false;
	}

	/**
	 * Filled by invokeConfirmationOperation with the source account's subfamily type code; null
	 * until that call finds the source account.
	 */
	public String currencyD;
	/**
	 * When left null, getTitleMovement falls back to the generic transfer string.
	 */
	public String titleOperation;
	@Override public String getTitleMovement() {
		return titleOperation == null ? getString(R.string.transfer) : titleOperation;
	}

	@Override
	public String getSubtitleMovement() {
		return Tools.getStringLiteral(getSession(), "transactions", "accountInternalTransfer.type");
	}
	
	/**
	 * moneda must be non-null, since it is trimmed before the symbol lookup.
	 */
	public String getComissionCurrency(String moneda){
		return Tools.getMainCurrencySymbolDiv(moneda.trim());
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
	
	public String getSourceAccountId() {
		return sourceAccountId;
	}
	
	public void setSourceAccountId(String sourceAccountId) {
		this.sourceAccountId = sourceAccountId;
	}
	
	public String getDestinationAccountId() {
		return destinationAccountId;
	}
	
	public void setDestinationAccountId(String destinationAccountId) {
		this.destinationAccountId = destinationAccountId;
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
	 * Keeps accounts whose capabilities allow the selected currency: USD-capable ones when
	 * currency is "CCE-USD", EUR-capable ones when it is "CCE-EUR", compared ignoring case. Any
	 * other currency, a missing session or a missing account list gives an empty list. Each call
	 * builds a new list of the session's account objects.
	 */
	public List<BankAccount> getSourceAccounts() {
	    ArrayList<BankAccount> bankAccounts = new ArrayList<BankAccount>();
	    Session session = getSession();
	    if (session != null) {
		BankAccountList bankAccountList = session.getBankAccountList();
		if (bankAccountList != null) {
		    int count = bankAccountList.getCount();
		    for (int i = 0; i < count; i++) {
			BankAccount bankAccount = bankAccountList.getAccountAtPosition(i);
			if (bankAccount != null) {
			    BankAccount.BankAccountTransactionsCapabilities transferCapabilities = bankAccount.getTransferCapabilities();
	
			    // An account able to do both kinds is added at most once, by whichever branch
			    // matches the current currency.
			    if (transferCapabilities != null && transferCapabilities.getCanDoTransferDivUSD() && currency.equalsIgnoreCase("CCE-USD")) {
			    	bankAccounts.add(bankAccount);
			    } else if (transferCapabilities != null && transferCapabilities.getCanDoTransferDivEUR() && currency.equalsIgnoreCase("CCE-EUR")) {
			    	bankAccounts.add(bankAccount);
			    }
					    
			}
		    }
		}
	    }
	    return bankAccounts;
	}

	public List<BankAccount> getDestinationAccounts() {
		return getDestinationAccounts(null);
	}

	/**
	 * Applies the same currency filter as getSourceAccounts and also drops any account equal to
	 * sourceAccount. Passing null excludes nothing, because equals on a non-null account with null
	 * is false.
	 */
	public List<BankAccount> getDestinationAccounts(BankAccount sourceAccount) {
		ArrayList<BankAccount> bankAccounts = new ArrayList<BankAccount>();
		Session session = getSession();
		if (session != null) {
			BankAccountList bankAccountList = session.getBankAccountList();
			if (bankAccountList != null) {
				int count = bankAccountList.getCount();
				for (int i = 0; i < count; i++) {
					BankAccount bankAccount = bankAccountList.getAccountAtPosition(i);
					if(bankAccount != null &&  !bankAccount.equals(sourceAccount)) {
						BankAccount.BankAccountTransactionsCapabilities transferCapabilities = bankAccount.getTransferCapabilities();
						if (transferCapabilities != null && transferCapabilities.getCanDoTransferDivUSD() && currency.equalsIgnoreCase("CCE-USD")) {
							bankAccounts.add(bankAccount);
						} else if (transferCapabilities != null && transferCapabilities.getCanDoTransferDivEUR() && currency.equalsIgnoreCase("CCE-EUR")) {
							bankAccounts.add(bankAccount);
						}
					}	    
				}
			}
		}
		return bankAccounts;
	}
	
	public static enum ValidationResult {
		OK,
		MISSING_SOURCE_ACCOUNT,
		MISSING_DESTINATION_ACCOUNT,
		INVALID_AMOUNT,
		MIN_AMOUNT,
		SMALLER_AMOUNT
	}

	/**
	 * Checks run in a fixed order and the first failure wins: missing source, missing destination,
	 * null or non-positive amount, unknown balance or balance below amount, then amount under
	 * 0.01. For example, amount 50 with balance 20 gives MIN_AMOUNT, while amount 0.005 with
	 * balance 10 passes the earlier checks and gives SMALLER_AMOUNT.
	 */
	public ValidationResult validate() {
		ValidationResult result;
		Session session = getSession();
		BankAccountList bankAccountList = (session!= null? session.getBankAccountList(): null);
		BankAccount sourceAccount = (bankAccountList != null) ? bankAccountList.getAccountFromAccountIdentifier(sourceAccountId) : null;
		BankAccount destinationAccount = (bankAccountList != null) ? bankAccountList.getAccountFromAccountIdentifier(destinationAccountId) : null;
		Double sourceAccountAvailableBalance = (sourceAccount != null) ? sourceAccount.getAvailableBalance() : null;
		
		if (sourceAccount == null) {
			result = ValidationResult.MISSING_SOURCE_ACCOUNT;
		} else { 
			if (destinationAccount == null) {
				result = ValidationResult.MISSING_DESTINATION_ACCOUNT;
			} else {
				if (amount == null || amount <= 0d) {
					result = ValidationResult.INVALID_AMOUNT;
				} else {
					if (sourceAccountAvailableBalance == null || sourceAccountAvailableBalance < amount) {
						result = ValidationResult.MIN_AMOUNT;
					} else {
						// La cantidad no sea menor de lo posible transferir
						if (amount < 0.01) {
							result = ValidationResult.SMALLER_AMOUNT;
						} else {
								result = ValidationResult.OK;	
								// Only an OK result clears the confirmation advice message;
								// failures leave any earlier message in place.
								setConfirmationAdviceMessage(null);
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
		XmlHttpClient.OperationInformation operationInformation = null;
		ToolBox toolbox = getToolBox();
		if (toolbox != null) {
			String sourceAccountId = getSourceAccountId();
			String destinationAccountId = getDestinationAccountId();
			Double amount = getAmount();
			SessionUser user = getSession().getSessionUser();
			String specialKey = getSpecialKey();
			String customerId = getSession().getLastLoggedCustomerId();
			
			Session session = getSession();
			BankAccountList bankAccountList = (session!= null? session.getBankAccountList(): null);
			List<BankAccount> accounts = getSourceAccounts();
			BankAccount sourceAccount = (bankAccountList != null) ? bankAccountList.getAccountFromAccountIdentifier(sourceAccountId) : null;			

			// Locate the source account within the currency-filtered source accounts
			int i=0;			
			// Compares references, so sourceAccount must be the very instance held in the filtered
			// list. i ends at the first match, or at the list size when there is none.
			while(i < accounts.size() && sourceAccount != accounts.get(i)){
				i++;
			}

			BankAccount bankAccountDiv = (accounts != null && i < accounts.size()) ? accounts.get(i) : null;
			if (bankAccountDiv == null) {
				return operationInformation;
			}
			
			
			// The subfamily code replaces the shared static currency. Later getSourceAccounts and
			// getDestinationAccounts calls therefore filter against this code, not the value given
			// at creation.
			currencyD = bankAccountDiv.getSubfamilyTypeCode();
			setCurrency(currencyD);
			
			// The amount goes out as Double.toString text, e.g. 1500.0 becomes "1500.0".
			CreateAccountInternalTransferDivisasXmlOperation operation = new CreateAccountInternalTransferDivisasXmlOperation(toolbox, user.getHostSessionId(), user.getCardNumber(), sourceAccountId, destinationAccountId, amount.toString(), specialKey, user.getClientNumber(), customerId,currencyD);

			operationInformation = invokeOperation(operation);
		}
		return operationInformation;
	}

	@Override
	public XmlHttpClient.OperationInformation invokeTransferOperation() {
		// Always null; submission goes through invokeTransferSendingOperation instead.
		return null;
	}

	@Override
	protected void onNotificationPosted(String notificationMessage, Object dataObject) {
		if (CreateAccountInternalTransferJsonOperation.OPERATION_ID.equals(notificationMessage)) {
			JSONParser jsonParser = JSONParserResponse.getJSONParser(dataObject);
			if (jsonParser instanceof CreateAccountInternalTransferJsonOperation) {
				CreateAccountInternalTransferJsonOperation operation = (CreateAccountInternalTransferJsonOperation)jsonParser;
				if (this.successfulResponse(operation)) {
					processOperation(operation);
				}
			}
		}
	}
	
	/**
	 * Stores the server's order and transfer id, and shows the last logged user name as origin
	 * subtitle (null when there is no session).
	 */
	private void processOperation(CreateAccountInternalTransferJsonOperation operation) {
		if (operation != null) {
			Session session = getSession();
			String userName = (session != null ? session.getLastLoggedUserName() : null);
			setOrder(operation.getOrder());
			setOriginSubtitle(userName);
			setTransferId(operation.getId());
		}
	}
	
	/**
	 * Sends the source account id together with the transfer id stored by processOperation, so it
	 * belongs after a successful creation response. Returns null without a toolbox.
	 */
	public XmlHttpClient.OperationInformation invokeTransferSendingOperation() {
		XmlHttpClient.OperationInformation operationInformation = null;
		ToolBox toolBox = getToolBox();
		if (toolBox != null) {
			CreateAccountInternalTransferSendingJsonOperation operation = new CreateAccountInternalTransferSendingJsonOperation(toolBox, getSourceAccountId(), getTransferId());
			operationInformation = invokeOperation(operation);
		}
		return operationInformation;
	}
	
	@Override
	public void onClosingFromConfirmation() {
		traceUserInteraction("appStandaloneAbortInternalTransferConfirmation");
	}

	@Override
	public void onBackNavigationFromConfirmation() {
		traceUserInteraction("appStandaloneInternalTransferEdit");
	}

	public void setTitleOperation(String titleOperation) {
		this.titleOperation = titleOperation;
	}
	
	/**
	 * Static, so it returns the latest value written by any instance of either transfer process.
	 */
	public static String getCurrency() {
	    return currency;
	}
	
	/**
	 * An instance method that still writes the shared static field, so it affects every instance.
	 */
	@Override
	public void setCurrency(String currency) {
	    TransferToOwnAccountsDivisasProcess.currency = currency;
	}

}

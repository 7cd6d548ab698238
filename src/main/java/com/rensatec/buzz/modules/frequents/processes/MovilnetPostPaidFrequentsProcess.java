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
import com.rensatec.buzz.modules.frequents.operations.CreateMovilnetAddFrequentsXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountInternalTransferJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountInternalTransferSendingJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountInternalTransferXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a phone number as a frequent while reusing the internal transfer process flow. The add
 * request itself is sent from invokeTransferOperation.
 */
public class MovilnetPostPaidFrequentsProcess extends
		BaseTransferOperationProcess {
	private String previewFragment;
	// In the operation you need that account to perform the
	// operation.
	private String sourceAccountId;
	// In the operation you need that account to perform the
	// operation.
	private String destinationAccountId;
	// Request id of the operation.
	private String order;
	private String transferId;
	private String specialKey;
	public String titleOperation;

	private String numberContact;
	private String username;
	private String email;
	private String name;
	
	public String getTag() {
		return previewFragment;
	}
	protected MovilnetPostPaidFrequentsProcess(String numberContact, String username) {
		super();
		this.numberContact = numberContact;
		this.username = username;
	}
    /**
     * The constructor is protected, so processes are built here. The process is started on the
     * host activity before it is returned.
     */
    public static MovilnetPostPaidFrequentsProcess newInstance(Activity hostActivity,String numberContact, String username) {
        MovilnetPostPaidFrequentsProcess process = new MovilnetPostPaidFrequentsProcess(numberContact,username);
        process.start(hostActivity);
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
    /**
     * After this process only the frequent services data is reloaded. Global position and
     * checkbook are not.
     */
    @Override
    public boolean isNeedsFrequentServicesRecharge() {
        return true;
	}
	@Override
	public String getTitleMovement() {
		// Falls back to the transfer label only for null; an empty title is shown as it is.
		return titleOperation == null ? getString(R.string.transfer) : titleOperation;
	}
	
	@Override
	public String getSubtitleMovement() {
		return Tools.getStringLiteral(getSession(),"transactions", "accountInternalTransfer.type");
	}
	
	@Override
	public Double getComission() {
		// No commission amount is reported for this process.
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
	
	/**
	 * Gets the source account to perform the transfer.
	 * 
	 * @return The source account to perform a transfer.
	 */
	public String getSourceAccountId() {
		return sourceAccountId;
	}
	
	/**
	 * Sets the source account to perform the transfer.
	 * 
	 * @param sourceAccountId
	 *            The source account to perform a transfer.
	 */
	public void setSourceAccountId(final String sourceAccountId) {
		this.sourceAccountId = sourceAccountId;
	}
	
	/**
	 * Gets the destination account.
	 * 
	 * @return The destination account to perform a transfer.
	 */
	public String getDestinationAccountId() {
		return destinationAccountId;
	}
	
	/**
	 * Sets the destination account to perform the transfer.
	 * 
	 * @param destinationAccountId
	 *            The destination account to perform a transfer.
	 */
	public void setDestinationAccountId(
			final String destinationAccountId) {
		this.destinationAccountId = destinationAccountId;
	}


	
	/**
	 * Gets the id of the request of the transfer. (The order)
	 * 
	 * @return The order id.
	 */
	public String getOrder() {
		return order;
	}
	
	/**
	 * Sets the order id of the transfer.
	 * 
	 * @param orderId
	 *            The order id of the transfer.
	 */
	public void setOrder(final String orderId) {
		this.order = orderId;
	}

	
	/**
	 * Gets the id to confirm the transfer.
	 * 
	 * @return The transfer id.
	 */
	public String getTransferId() {
		return transferId;
	}
	
	/**
	 * Sets the transfer id to confirm it.
	 * 
	 * @param transferId
	 *            The transferId to confirm the transfer.
	 */
	public void setTransferId(final String transferId) {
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
	 * Gets the user accounts that can be the source of an internal transfer.
	 * 
	 * @return The accounts able to do internal transfers.
	 */
	public List<BankAccount> getSourceAccounts() {
		// Returns an empty list, never null, when there is no session or account list. Null
		// accounts and accounts without capabilities are skipped.
		List<BankAccount> sourceAccounts = new ArrayList<BankAccount>();
		Session session = getSession();
		if (session != null) {
			BankAccountList bankAccountList = session.getBankAccountList();
			if (bankAccountList != null) {
				int size = bankAccountList.getCount();
				for (int j = 0; j < size; j++) {
					BankAccount bankAccount = bankAccountList
							.getAccountAtPosition(j);
					if (bankAccount != null) {
						BankAccount.BankAccountTransactionsCapabilities transferCapabilities = bankAccount
								.getTransferCapabilities();
						if (transferCapabilities != null) {
							if(transferCapabilities.getCanDoAccountInternalTransfers()) {
								sourceAccounts.add(bankAccount);							
							}
						}
					}
				}
			}
		}
		return sourceAccounts;
	}
	/**
	 * Gets the user accounts that can receive an internal transfer.
	 * 
	 * @return The accounts able to receive internal transfers.
	 */
	public List<BankAccount> getDestinationAccounts() {
		return getDestinationAccounts(null);
	}
	/**
	 * Gets the user accounts that can receive an internal transfer, leaving
	 * out the given source account.
	 * 
	 * @param sourceAccount
	 *            The account to leave out of the result; may be null.
	 * @return The accounts able to receive internal transfers.
	 */
	public List<BankAccount> getDestinationAccounts(
			final BankAccount sourceAccount) {
		// Has the same null handling as getSourceAccounts, and the result is never null.
		List<BankAccount> bankAccounts = new ArrayList<BankAccount>();
		Session session = getSession();
		if (session != null) {
			BankAccountList bankAccountList = session.getBankAccountList();
			if (bankAccountList != null) {
				int size = bankAccountList.getCount();
				for (int j = 0; j < size; j++) {
					BankAccount bankAccount = bankAccountList
							.getAccountAtPosition(j);
					if (bankAccount != null) {
						// A null source excludes nothing, because a non-null account never equals
						// null.
						if (!bankAccount.equals(sourceAccount)) {
							BankAccount.BankAccountTransactionsCapabilities transferCapabilities = bankAccount
									.getTransferCapabilities();
							if (transferCapabilities != null) {
								if(transferCapabilities.getCanReceiveAccountInternalTransfers()) {
									bankAccounts.add(bankAccount);															
								}
							}
						}
					}
				}
			}
		}
		return bankAccounts;
	}
	public ValidationResult validate() {
		
		ValidationResult validationResult;
		if (TextUtils.isEmpty(username)) {
			validationResult = ValidationResult.USERNAME_EMPTY;
		} else {
				validationResult = ValidationResult.OK;
				// Clears earlier advice so a passed validation does not carry a stale message into
				// confirmation.
				setConfirmationAdviceMessage(null);
		}
		
		return validationResult;
	}	
	@Override
	public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
		ToolBox toolBox = getToolBox();
		XmlHttpClient.OperationInformation operationInformation = null;
		if (toolBox != null) {
			String sourceAccount = getSourceAccountId();
			String destinationAccount = getDestinationAccountId();
			Double amount = getAmount();
			SessionUser sessionUser = getSession().getSessionUser();
			String specialKey = getSpecialKey();
			String customerId = getSession().getLastLoggedCustomerId();
			// The amount is sent as its Double text, so 150.5 becomes "150.5". The session user
			// supplies the host session id, card number and client number.
			CreateAccountInternalTransferXmlOperation operation = 
					new CreateAccountInternalTransferXmlOperation(
						toolBox, 
						sessionUser.getHostSessionId(), 
						sessionUser.getCardNumber(),
						sourceAccount, destinationAccount, amount.toString(), specialKey,
						sessionUser.getClientNumber(), customerId);
			operationInformation = invokeOperation(operation);
		}
		return operationInformation;
	}
	@Override
	protected void onNotificationPosted(String notificationId,
			Object notificationExtraParam) {
		// Reacts only to the internal transfer JSON notification, and only when the parser has
		// that type and the response is successful. Any other notification leaves order and
		// transfer id unchanged.
		if (CreateAccountInternalTransferJsonOperation.OPERATION_ID.equals(notificationId)) {
			JSONParser jsonParser = JSONParserResponse.getJSONParser(notificationExtraParam);
			if (jsonParser instanceof CreateAccountInternalTransferJsonOperation) {
				CreateAccountInternalTransferJsonOperation operation = (CreateAccountInternalTransferJsonOperation) jsonParser;
				if (successfulResponse(operation)) {
					processOperation(operation);
				}
			}
		}
	}
	@Override
	public XmlHttpClient.OperationInformation invokeTransferOperation() {
		ToolBox toolBox = getToolBox();
		XmlHttpClient.OperationInformation operationInformation = null;
		if (toolBox != null) {
			// numberContact fills both the first and the fourth argument. name and email stay null
			// unless their setters were called, because validate does not check them.
			CreateMovilnetAddFrequentsXmlOperation operation = new CreateMovilnetAddFrequentsXmlOperation(						
					toolBox, 
					numberContact, username, 
					numberContact, name, email);
			operationInformation = invokeOperation(operation);
		}
		return operationInformation;
	}
	
	private void processOperation(CreateAccountInternalTransferJsonOperation operationObj) {

		if (operationObj != null) {
			Session session = getSession();
            String userName = session != null ? session.getLastLoggedUserName() : null;
            // Order and transfer id come from the same response. The origin subtitle is the last
            // logged user name, or null when there is no session.
            setOrder(operationObj.getOrder());
            setOriginSubtitle(userName);
			setTransferId(operationObj.getId());
		}
	}
	/**
	 * Sends the transfer id stored by processOperation, so this must follow a successful internal
	 * transfer response. Before that the id is null.
	 */
	public XmlHttpClient.OperationInformation invokeTransferSendingOperation() {
		ToolBox toolBox = getToolBox();
		XmlHttpClient.OperationInformation operationInformation = null;
		if (toolBox != null) {			
			CreateAccountInternalTransferSendingJsonOperation operation = new CreateAccountInternalTransferSendingJsonOperation(
					toolBox, getSourceAccountId(),
					getTransferId());
			operationInformation = invokeOperation(operation);
		}
		return operationInformation;
	}

	public enum ValidationResult {
		OK, USERNAME_EMPTY, EMAIL_EMPTY, INVALID_EMAIL, NAME_EMPTY
	}

	@Override
	public void onClosingFromConfirmation() {
		// Uses the internal transfer trace keys for closing and going back from confirmation.
		traceUserInteraction("appStandaloneAbortInternalTransferConfirmation");
	}	
	@Override
	public void onBackNavigationFromConfirmation() {
		traceUserInteraction("appStandaloneInternalTransferEdit");
	}
	
	public void setTitleOperation(String titleOperation) {
		this.titleOperation = titleOperation;
	}

	public String getNumberContact() {
		return numberContact;
	}
	public void setNumberContact(String numberContact) {
		this.numberContact = numberContact;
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
}

package com.rensatec.buzz.modules.transfers.processes;

import android.app.Activity;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Lci;
import com.rensatec.buzz.model.LciList;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.modules.lci.operations.RetrieveCashAdvanceLciXmlOperation;
import com.rensatec.buzz.modules.security.operations.CreateAdvanceLciXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateCardTransferToAccountXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveAccountTransferSimulationJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveLciToAccountXmlOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveTokenKeyDifCardXmlOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Process for a card to account transfer
 *
 */
public class TransferLciToAccountProcess extends BaseTransferOperationProcess {

	// attributes
	private String srcCardId;
	private String dstAccountId;
	private Double amount;
	private String subject;
	private String cuota;
	private String montoCuota;
	private String saldoDis;
	private String interes;
	/**
	 * Captured once when the object is built; the invoke methods call getToolBox() again instead
	 * of reading this field.
	 */
	private ToolBox toolbox = getToolBox();
	private String specialKey;
	@Override
	public void setSpecialKey(String specialKey) {
		this.specialKey = specialKey;
	}
	@Override
	public String getSpecialKey() {
		return specialKey;
	}
	public ToolBox getToolbox() {
		return toolbox;
	}

	public void setToolbox(ToolBox toolbox) {
		this.toolbox = toolbox;
	}

	protected TransferLciToAccountProcess(String srcCardId,
			String dstAccountId, Double amount, String subject, String cuota) {
		this.srcCardId = srcCardId;
		this.dstAccountId = dstAccountId;
		this.amount = amount;
		this.subject = subject;
		this.cuota = cuota;
		// currency is a static field of the base class, so building any instance of this process
		// clears it for all transfer processes sharing that field.
		currency = "";
	}
	
	public XmlHttpClient.OperationInformation invokeRetrieveLciOperation()
	{
		ToolBox toolBox = getToolBox();
		RetrieveLciToAccountXmlOperation operacion = 
				new RetrieveLciToAccountXmlOperation(toolBox, srcCardId, dstAccountId, amount, cuota);
		invokeOperation(operacion);
		return null;
	}
	
		
	public XmlHttpClient.OperationInformation invokeRetrieveAdvanceLciOperation(){
		ToolBox toolBox = getToolBox();
		
			CreateAdvanceLciXmlOperation operacion = 
					new CreateAdvanceLciXmlOperation(toolBox, srcCardId, dstAccountId, amount, cuota,specialKey);
			invokeOperation(operacion);
		return null;
	}
	public XmlHttpClient.OperationInformation invokeRetrieveAdvanceLciShareOperation(){
		ToolBox toolBox = getToolBox();
		// The source card id is passed on as the cash advance id for this request.
		String currentAdvanceCashId = getSrcCardId();
		// Nothing is sent when no toolbox is available; the caller gets null in every case.
		if(toolBox != null){
			SessionUser currentUser = getSession().getSessionUser();
			RetrieveCashAdvanceLciXmlOperation operacion = 
				new RetrieveCashAdvanceLciXmlOperation(toolBox,currentUser.getHostSessionId(),currentUser.getCardNumber(),currentAdvanceCashId,true);
			invokeOperation(operacion);

		}
		return null;
	}
		
	/**
	 * Entry point method for this Process*
	 * @param activity
	 * @param srcCardId
	 * @param dstAccountId
	 * @param amount
	 * @param subject
	 * @return
	 */
	public static TransferLciToAccountProcess newInstance(Activity activity,
			String srcCardId, String dstAccountId, Double amount,
			String subject, String cuota) {
		TransferLciToAccountProcess process = new TransferLciToAccountProcess(
				srcCardId, dstAccountId, amount, subject,cuota);

		// The process is started before it is handed back to the caller.
		process.start(activity);

		return process;
	}

	// accessors

	public String getSrcCardId() {
		return srcCardId;
	}

	public void setSrcCardId(String srcCardId) {
		this.srcCardId = srcCardId;
	}

	public String getDstAccountId() {
		return dstAccountId;
	}

	public void setDstAccountId(String dstAccountId) {
		this.dstAccountId = dstAccountId;
	}
	public String getCuota() {
		return cuota;
	}

	public void setCuota(String cuota) {
		this.cuota = cuota;
	}
	public String getMontoCuota() {
		return montoCuota;
	}

	public void setMontoCuota(String montoCuota) {
		this.montoCuota = montoCuota;
	}

	public String getSaldoDis() {
		return saldoDis;
	}

	public void setSaldoDis(String saldoDis) {
		this.saldoDis = saldoDis;
	}

	public String getInteres() {
		return interes;
	}

	public void setInteres(String interes) {
		this.interes = interes;
	}

	/**
	 * Title for the Fragment.*
	 * @return
	 */
	@Override
	public String getFragmentSummaryTitle() {
		return getString(R.string.transfer_cash_to_account);
	}

	/**
	 * Confirmation operation should be requested to a global position
	 * recharge.*
	 * @return
	 */
	@Override
	public boolean isNeedsGlobalPositionRecharge() {
		// After confirmation the global position is requested again, but the checkbook data is
		// not.
		return true;
	}

	/**
	 * Confirmation operation should be requested to a ckeckbook recharge.*
	 * @return
	 */
	@Override
	public boolean isNeedsCheckBookRecharge() {
		return false;
	}

	/**
	 * Fetch the (internationalized) title to display below the amount in the
	 * Confirmation fragments.*
	 * @return
	 */
	@Override
	public String getTitleMovement() {
		return getString(R.string.transfer_cash_to_account);
	}

	/**
	 * Fetch the (internationalized) subtitle to display below the title in the
	 * Confirmation fragments.*
	 * @return
	 */
	@Override
	public String getSubtitleMovement() {
		String txTypeLabel = Tools.getStringLiteral(getSession(), "transactions",
				"cardToAccountTransfer.type");

		return txTypeLabel;
	}

	/**
	 * Process the returned value by the confirmation service.*
	 * @return
	 */
	@Override
	public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
		return null;
	}

	// target methods

	/**
	 * Fetch the amount that will be sent*
	 * @return
	 */
	@Override
	public Double getAmount() {
		return amount;
	}

	/**
	 * Updates the amount that will be sent*
	 * @param amount New amount for this transfer
	 */
	@Override
	public void setAmount(Double amount) {
		this.amount = amount;
	}

	/**
	 * Fetch the id of the resource for the origin product icon
	 */
	@Override
	public int getOriginDrawable() {
		return R.drawable.icn_t_iconlib_b09_w;
	}

	/**
	 * Fetch the id of the resource for the destination product icon
	 */
	@Override
	public int getDestinationDrawable() {
		return R.drawable.icn_t_iconlib_b07_w;
	}

	/**
	 * Fetch the subject that will be sent.*
	 * @return
	 */
	@Override
	public String getSubject() {
		return subject;
	}

	/**
	 * Updates the subject that will be sent.*
	 * @param subject New subject for this transfer
	 */
	@Override
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * Determines if the card transactions capabilities information needs to be
	 * refreshed.*
	 * @return
	 */
	@Override
	public boolean requiresCardsLimitsRetrieval() {
		// Limits are fetched only when no card limits list is held yet.
		return !hasCardsLimitsList();
	}

	/**
	 * Fetches the list of cards that could be used as source for a card to
	 * account transfer.*
	 * @param session The session that contains the cards list, and their shared
	 * properties. The session won't be modified by this operation.
	 * @return
	 */
	public List<Lci> getSourceCards(Session session) {
		// Always returns a list, empty when the session or its card list is null; the session is
		// only read.
		ArrayList<Lci> cardsList = new ArrayList<Lci>();

		// establish the source card
		if (session != null) {
			LciList cardsSession = session.getLciList();

			// examine each card to select the card to account transfer candidates
			if (cardsSession != null) {
				int cardsCount = cardsSession.getCount();

				for (int iCards = 0; iCards < cardsCount; iCards++) {
					Lci currentCard = cardsSession
							.getLciAtPosition(iCards);

					if (currentCard != null) {
						Lci.CardTransactionsCapabilities cardTransactionsCapabilites = currentCard
								.getTransferCapabilities();

						// A card qualifies only if it allows card to account transfers and its
						// type code is CREDIT.
						if (cardTransactionsCapabilites != null
								&& cardTransactionsCapabilites
										.getCanDoCardToAccountTransfers()
								&& currentCard
										.getTypeCode().equals(Lci.CardType.CREDIT)) {
							cardsList.add(currentCard);
						}
					}
				}
			}
		}

		return cardsList;
	}

	/**
	 * Fetches the list of accounts that could be used as destination for a card
	 * to account transfer.*
	 * @param session The session that contains the accounts list, and their shared
	 * properties. The session won't be modified by this operation.
	 * @return
	 */
	public List<BankAccount> getDestinationAccounts(Session session) {
		// Always returns a list, empty when the session or its account list is null; the session
		// is only read.
		ArrayList<BankAccount> accountsList = new ArrayList<BankAccount>();

		// examine each account to select the card to account transfer
		// destinations
		if (session != null) {
			BankAccountList accountsSession = session.getBankAccountList();

			if (accountsSession != null) {
				int accountsCount = accountsSession.getCount();

				for (int iAccounts = 0; iAccounts < accountsCount; iAccounts++) {
					BankAccount currentAccount = accountsSession
							.getAccountAtPosition(iAccounts);

					if (currentAccount != null) {
						BankAccount.BankAccountTransactionsCapabilities cardTransactionsCapabilites = currentAccount
								.getTransferCapabilities();

						// Accounts without capability information are left out, as are those that
						// cannot receive card to account transfers.
						if (cardTransactionsCapabilites != null
								&& cardTransactionsCapabilites
										.getCanReceiveCardToAccountTransfers()) {
							accountsList.add(currentAccount);
						}
					}
				}
			}
		}

		return accountsList;
	}

	/**
	 * Checks all the parameters to determine if the process could be started*
	 * @param session Session with the source card and destination accounts
	 * lists
	 * @return
	 */
	public ValidationResult validate(Session session) {

		Lci srcCard = null;
		BankAccount dstAccount = null;

		if (session != null) {

			LciList cardList = session.getLciList();
			BankAccountList accountList = session.getBankAccountList();

			if (cardList != null) {
				srcCard = cardList.getCardFromCardIdentifier(srcCardId);
			}

			if (accountList != null) {
				dstAccount = accountList
						.getAccountFromAccountIdentifier(dstAccountId);
			}
		}

		ValidationResult result = ValidationResult.OK;
		// Runs even when the source card was not found; a null card gives no maximum, and the
		// result is not used because the missing card is reported first.
		AmountValidation amountValidation = isValidAmount(amount, srcCard);

		// Order sets precedence: a missing card beats a missing account, which beats any amount
		// problem.
		if (srcCard == null) {
			result = ValidationResult.MISSING_SOURCE_CARD;
		} else if (dstAccount == null) {
			result = ValidationResult.MISSING_DESTINATION_ACCOUNT;
		} else if (amountValidation == AmountValidation.GREATER) {
			result = ValidationResult.GREATER_AMOUNT;
		} else if (amountValidation == AmountValidation.SMALLER) {
			result = ValidationResult.SMALLER_AMOUNT;
		} else if (amountValidation == AmountValidation.INVALID) {
			result = ValidationResult.INVALID_AMOUNT;
		} else {
			result = ValidationResult.OK;

			// The confirmation advice message is cleared only when every check passes.
			setConfirmationAdviceMessage(null);
		}

		return result;
	}

	/**
	 * Checks if an amount is acceptable for a transfer*
	 * @param amount Amount to check
	 * @param cardWithLimits Limit card information used for criteria
	 * @return
	 */
	private AmountValidation isValidAmount(Double amount, Lci cardWithLimits) {
		// Defaults to INVALID, so a null amount, or one that matches no branch such as NaN (every
		// comparison on it is false), is rejected.
		AmountValidation validation = AmountValidation.INVALID;

		if (amount != null) {
			Double min = getMinimumAmount();
			Double max = getMaximumAmount(cardWithLimits);

			// A null min or max means no bound on that side. With an available balance of 100 as
			// max, 100 is VALID and 150 is GREATER. Zero or a negative amount is always INVALID,
			// whatever the bounds.
			if (amount > 0 && (min == null || amount >= min)
					&& (max == null || amount <= max)) {
				validation = AmountValidation.VALID;
			} else if (amount > 0 && (min != null && amount < min)) {
				validation = AmountValidation.SMALLER;
			} else if (max != null && amount > max) {
				validation = AmountValidation.GREATER;
			} else if (amount <= 0) {
				validation = AmountValidation.INVALID;
			}
		}

		return validation;
	}

	/**
	 * Fetch the minimum valid amount.*
	 * @return
	 */
	@CheckForNull
	public Double getMinimumAmount() {
		return Constants.MIN_AMOUNT_TRANSFER;
	}

	/**
	 * Fetch the maximum valid amount.*
	 * @param cardToLimit Card being considered for deriving the limit
	 * @return
	 */
	@CheckForNull
	public Double getMaximumAmount(Lci cardToLimit) {
		// The card's available balance is the upper limit; with no card there is no maximum.
		return (cardToLimit != null ? cardToLimit.getAvailableBalance() : null);
	}

	/**
	 * Requests the digital key used for the transfer simulation*
	 * @return
	 */
	public XmlHttpClient.OperationInformation invokeOperationSimulation() {
		ToolBox toolBox = getToolBox();
		XmlHttpClient.OperationInformation operation = null;

		// With no toolbox, nothing is sent and null is returned.
		if (toolBox != null) {
			RetrieveTokenKeyDifCardXmlOperation transferCardToAccountXmlOperation = new RetrieveTokenKeyDifCardXmlOperation(
					toolBox, "10");

			operation = invokeOperation(transferCardToAccountXmlOperation);
		}

		return operation;
	}
	
	/**
	 * Runs a transfer operation*
	 * @return
	 */
	@Override
	public XmlHttpClient.OperationInformation invokeTransferOperation() {
		ToolBox toolBox = getToolBox();
		XmlHttpClient.OperationInformation operation = null;

		if (toolBox != null) {
			CreateCardTransferToAccountXmlOperation transferCardToAccountXmlOperation = new CreateCardTransferToAccountXmlOperation(
					toolBox, getSrcCardId(), getDstAccountId(), getAmount());
			
			// The OTP from the special key is attached before the operation is stored and sent, so
			// both the session and the request carry it.
			transferCardToAccountXmlOperation.addOtpSecurity(getSpecialKey());

			// Stored in the session as the current confirmation operation before it is invoked.
			toolBox.getSession().setCurrentConfirmationOperation(
					transferCardToAccountXmlOperation);

			operation = invokeOperation(transferCardToAccountXmlOperation);
		}

		return operation;
	}

	/**
	 * Contact the host to ensure a fresh digital key is available for
	 * performing a card to account transfer*
	 * @return
	 */
	public XmlHttpClient.OperationInformation invokeDigitalKeyOperation() {
		ToolBox toolbox = getToolBox();
		XmlHttpClient.OperationInformation operation = null;

		if (toolbox != null) {
			RetrieveTokenKeyDifCardXmlOperation differedPaymentCapabilitiesRetrieval = new RetrieveTokenKeyDifCardXmlOperation(
					toolbox, "10");
			operation = invokeOperation(differedPaymentCapabilitiesRetrieval);
		}

		return operation;
	}

	// BaseProcess overridden
	@Override
	protected void onNotificationPosted(String identifier, Object info) {
		// The base class handles the notification first; this class then only adds commission data
		// from a simulation.
		super.onNotificationPosted(identifier, info);

		if (RetrieveTokenKeyDifCardXmlOperation.OPERATION_ID
				.equals(identifier)) {
			JSONParser parser = JSONParserResponse.getJSONParser(info);

			if (parser instanceof RetrieveAccountTransferSimulationJsonOperation) {
				RetrieveAccountTransferSimulationJsonOperation accountTransferSimulationJsonOperation = (RetrieveAccountTransferSimulationJsonOperation) parser;

				// Commission and its currency are copied only from a successful simulation
				// response; other responses leave them unchanged.
				if (successfulResponse(accountTransferSimulationJsonOperation)) {
					processOperationSimulation(accountTransferSimulationJsonOperation);
				}
			}
		}
	}
	
	private void processOperationSimulation(
			RetrieveAccountTransferSimulationJsonOperation accountTransferSimulationJsonOperation) {
		
		// Guards against a null parser result, leaving the current commission values in place.
		if (accountTransferSimulationJsonOperation != null) {
			setComissionCurrency(accountTransferSimulationJsonOperation.getOrderCommissionCurrency());
			setComission(accountTransferSimulationJsonOperation.getOrderCommission());
		}
	}

	/**
	 * Allow the user interface to call the processing of an event
	 * onClosingFromConfirmation from the confirmation process*
	 */
	@Override
	public void onClosingFromConfirmation() {
		traceUserInteraction("appStandaloneAbortCard2AccountTransferConfirmation");
	}

	/**
	 * Allow the user interface to call the processing of an event
	 * onBackNavigationFromConfirmation from the confirmation process*
	 */
	@Override
	public void onBackNavigationFromConfirmation() {
		traceUserInteraction("appStandaloneCard2AccountTransferEdit");
	}

	/**
	 * ValidationResult Class
	 */
	public enum ValidationResult {
		OK, MISSING_SOURCE_CARD, MISSING_DESTINATION_ACCOUNT, INVALID_AMOUNT, GREATER_AMOUNT, SMALLER_AMOUNT,
	};

	public static String getCurrency(){
		// Reads the static currency shared by all transfer processes, not a value held by this
		// instance.
		return BaseTransferOperationProcess.currency;
	}
	
	@Override
	public void setCurrency(String currency){
		BaseTransferOperationProcess.currency = currency;
	}
}

/*
 * Models one mobile phone top-up as a transfer process. It holds the source (an account or a card,
 * chosen by isSourceAccount), the destination number, operator and beneficiary, and sets the
 * inherited amount and subject. Screens build their choices from the session through the source
 * and operator lookups, then call validate, whose result and advice message gate the next step.
 * invokeOperationSimulation sends the account or card simulation request, and
 * invokeConfirmationOperation sends the real recharge. Both responses return through
 * onNotificationPosted, which routes them by operation id to store either the commission or the
 * origin subtitle.
 */
package com.rensatec.buzz.modules.transfers.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.BaseLoggedJsonOperation;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.ExtraConfiguration;
import com.rensatec.buzz.model.MobileOperator;
import com.rensatec.buzz.modules.transfers.operations.CreateAccountMobilePhoneRechargeSimulationJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateCardMobilePhoneRechargeSimulationJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.CreateMobilePhoneRechargeJsonOperation;
import com.rensatec.buzz.modules.transfers.operations.RetrieveMobilePhonesCarriersJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;

public class MobileRechargeProcess extends BaseTransferOperationProcess {

	private String mobileOperatorCode;
	private String mobileNumber;
	/**
	 * Not set by the constructor; validate rejects the process unless this is set and equal to
	 * mobileNumber, so the screen must fill it before validating.
	 */
	private String confirmationMobileNumber;
	private String beneficiary;
	/**
	 * Selects which of srcAccountId and srcCardId is meaningful; the constructor fills only the
	 * matching one and leaves the other null.
	 */
	private boolean isSourceAccount;
	private String srcAccountId;
	private String srcCardId;
	private String mobileOperatorDescription;

	/**
	 * Enumeration with the valid fields to be focused.
	 */
	public enum FocusedField {
		ORIGIN, DESTINATION, AMOUNT, SUBJECT
	}

	;
	private FocusedField focusedField;

	/**
	 * Enumeration with the possible validation results.
	 */
	public enum ValidationResult {
		OK, MISSING_SOURCE_ACCOUNT, MISSING_SOURCE_CARD, MISSING_DESTINATION_MOBILE_OPERATOR, INVALID_MOBILE_NUMBER, INVALID_CONFIRMATION_MOBILE_NUMBER, INVALID_AMOUNT
	}

	;

	/**
	 * The single accountId argument goes to srcAccountId or srcCardId depending on isAccount, so
	 * callers pass whichever identifier matches the flag.
	 */
	protected MobileRechargeProcess(boolean isAccount, String accountId, String carrierId, String mobileNumber, String beneficiary, Double amount, String paymentConcept) {
		isSourceAccount = isAccount;
		if (isAccount)
			srcAccountId = accountId;
		else
			srcCardId = accountId;
		mobileOperatorCode = carrierId;
		this.mobileNumber = mobileNumber;
		this.beneficiary = beneficiary;
		this.amount = amount;
		subject = paymentConcept;
	}

	/**
	 * Chooses between the two identifiers by the flag before constructing, then starts the process
	 * with the activity so the returned instance is already started.
	 */
	public static MobileRechargeProcess newInstance(Activity activity, boolean isAccount, String sourceAccountId, String srcCardId, String carrierId, String mobileNumber, String beneficiary, Double amount, String paymentConcept) {
		String accountId = isAccount ? sourceAccountId : srcCardId;
		MobileRechargeProcess process = new MobileRechargeProcess(isAccount, accountId, carrierId, mobileNumber, beneficiary, amount, paymentConcept);
		process.start(activity);
		return process;
	}

	public boolean isSourceAccount() {
		return isSourceAccount;
	}

	/**
	 * Flipping the flag does not move the identifier between fields, so the matching id setter
	 * must also be called or validate will look up a null id.
	 */
	public void setIsSourceAccount(boolean isSourceAccount) {
		this.isSourceAccount = isSourceAccount;
	}

	public String getSrcCardId() {
		return srcCardId;
	}

	public void setSrcCardId(String srcCardId) {
		this.srcCardId = srcCardId;
	}

	public String getSrcAccountId() {
		return srcAccountId;
	}

	public void setSrcAccountId(String accountId) {
		this.srcAccountId = accountId;
	}

	@Override
	public String getFragmentSummaryTitle() {
		return getString(R.string.recharge_mobile);
	}

	@Override
	public boolean isNeedsGlobalPositionRecharge() {
		return true;
	}

	@Override
	public boolean isNeedsCheckBookRecharge() {
		return false;
	}

	@Override
	public String getTitleMovement() {
		return Tools.getStringLiteral(getSession(), "transactions", "mobilePhoneRecharge.concept");
	}

	@Override
	public String getSubtitleMovement() {
		return Tools.getStringLiteral(getSession(), "transactions", "mobilePhoneRecharge.type");
	}

	@Override
	public String getDestinationSubtitle() {
		return getBeneficiary();
	}

	@Override
	public int getOriginDrawable() {
		// One icon is used for account sources and another for card sources, following the same
		// flag that picks the request variant.
		return isSourceAccount() ? R.drawable.icn_t_iconlib_b07_w : R.drawable.icn_t_iconlib_b09_w;
	}

	@Override
	public int getDestinationDrawable() {
		return R.drawable.icn_t_iconlib_c17_w;
	}

	/**
	 * Retrieves the mobile operator code.
	 *
	 * @return the mobile operator code.
	 */
	public String getMobileOperatorCode() {
		return mobileOperatorCode;
	}

	public void setMobileOperatorCode(String mobileOperatorCode) {
		this.mobileOperatorCode = mobileOperatorCode;
	}

	/**
	 * Retrieves the receptor mobile phone number.
	 *
	 * @return the mobile phone number.
	 */
	public String getMobileNumber() {
		return mobileNumber;
	}

	/**
	 * Modifies the receptor mobile phone number.
	 *
	 * @param mobileNumber the mobile phone number.
	 */
	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	/**
	 * Retrieves the receptor mobile phone number confirmation.
	 *
	 * @return the mobile phone number confirmation.
	 */
	public String getConfirmationMobileNumber() {
		return confirmationMobileNumber;
	}

	/**
	 * Modifies the receptor mobile phone number confirmation.
	 *
	 * @param confirmationMobileNumber the mobile phone number conformation.
	 */
	public void setConfirmationMobileNumber(String confirmationMobileNumber) {
		this.confirmationMobileNumber = confirmationMobileNumber;
	}

	/**
	 * Retrieves the beneficiary.
	 *
	 * @return the beneficiary.
	 */
	public String getBeneficiary() {
		return beneficiary;
	}

	/**
	 * Modifies the beneficiary.
	 *
	 * @param beneficiary the beneficiary.
	 */
	public void setBeneficiary(String beneficiary) {
		this.beneficiary = beneficiary;
	}

	public void setMobileOperatorDescription(String mobileOperatorDescription) {
		this.mobileOperatorDescription = mobileOperatorDescription;
	}

	public String getMobileOperatorDescription() {
		return mobileOperatorDescription;
	}

	/**
	 * Retrieves the focused field.
	 */
	public FocusedField getFocusedField() {
		return focusedField;
	}

	/**
	 * Modifies the focused field.
	 */
	public void setFocusedField(FocusedField focusedField) {
		this.focusedField = focusedField;
	}

	/**
	 * Retrieves the list of accounts that can be source origin of mobile top ups.
	 *
	 * @param session the active user session.
	 * @return the list of possible source accounts. May not be <code>null</code>.
	 */
	public List<BankAccount> getSourceAccounts(Session session) {
		// Walks the session's account list by position and keeps only non-null accounts whose
		// transfer capabilities exist and allow mobile recharges; a null session or list yields an
		// empty list.
		List<BankAccount> result = new ArrayList<BankAccount>();
		if (session != null) {
			BankAccountList list = session.getBankAccountList();
			if (list != null) {
				int count = list.getCount();
				for (int i = 0; i < count; i++) {
					BankAccount account = list.getAccountAtPosition(i);
					if (account != null) {
						BankAccount.BankAccountTransactionsCapabilities capabilities = account.getTransferCapabilities();
						if (capabilities != null && capabilities.getCanDoMobilePhoneRecharges())
							result.add(account);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Retrieves the list of cards that can be source origin of mobile top ups.
	 *
	 * @param session the active user session.
	 * @return the list of possible source cards. May not be <code>null</code>.
	 */
	public List<Card> getSourceCards(Session session) {
		// Same filtering as for accounts, applied to the session's card list by position; a null
		// session or list yields an empty list.
		List<Card> result = new ArrayList<Card>();
		if (session != null) {
			CardList list = session.getCardList();
			if (list != null) {
				int count = list.getCount();
				for (int i = 0; i < count; i++) {
					Card card = list.getCardAtPosition(i);
					if (card != null) {
						Card.CardTransactionsCapabilities capabilities = card.getTransferCapabilities();
						if (capabilities != null && capabilities.getCanDoMobilePhoneRecharges())
							result.add(card);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Retrieves the list of mobile operators that can be target of mobile top ups.
	 *
	 * @param session the active user session.
	 * @return the list of possible mobile operators. May not be <code>null</code>.
	 */
	public List<MobileOperator> getMobileOperators(Session session) {
		List<MobileOperator> result = null;
		if (session != null) {
			ExtraConfiguration configuration = session.getExtraConfiguration();
			if (configuration != null)
				result = configuration.getMobileOperatorList();
		}
		// A missing session, configuration or operator list all collapse to an empty list here, so
		// callers never receive null.
		if (result == null)
			result = new ArrayList<MobileOperator>();
		return result;
	}

	/**
	 * Retrieves the amounts offered by the first mobile operator, plus an additional amount.
	 *
	 * @return the list of amounts, or <code>null</code> if the first mobile operator is missing.
	 */
	public List<Double> getFirstAmounts(List<MobileOperator> operators) {
		// With a null or empty operator list the result stays this new empty list and becomes
		// [20.0] after the append below. If the first operator is null, or its getAllowedAmounts
		// returns null, the method returns null and nothing is appended.
		List<Double> result = new ArrayList<Double>();
		if (operators != null && operators.size() > 0) {
			MobileOperator operator = operators.get(0);
			if (operator != null)
				result = operator.getAllowedAmounts();
			else
				result = null;

		}
		/**
		 * Se añade el monto adicional 20.0
		 */
		if (result != null)
			result.add(20.0);
		return result;
	}

	/**
	 * Retrieves the list of amounts for the specific mobile operator code.
	 *
	 * @return the list of amounts that are offered for specific target mobile phones.
	 */
	public List<Double> getAmountsFromMobileOperatorCode(List<MobileOperator> operators, String mobileOperatorCode) {
		// Returns the allowed amounts of the first operator whose code equals the given code,
		// unchanged, with no extra amount added. A null list, an empty code or no match gives an
		// empty list.
		List<Double> result = new ArrayList<Double>();
		if (operators != null && !TextUtils.isEmpty(mobileOperatorCode)) {
			for (MobileOperator mobileOperator : operators)
				if (mobileOperatorCode.equals(mobileOperator.getCode())) {
					result = mobileOperator.getAllowedAmounts();
					break;
				}
		}
		return result;
	}

	/**
	 * Validates the process data.
	 *
	 * @param session the active user session.
	 * @return the validation result.
	 */
	public ValidationResult validate(Session session) {
		// Checks run in a fixed order and the first failure wins. For example, an account source
		// with an unknown id returns MISSING_SOURCE_ACCOUNT even if the phone number is also
		// invalid, and the operator code is checked only after both numbers pass.
		ValidationResult result = ValidationResult.OK;
		BankAccountList bankAccountList = null;
		if (session != null)
			bankAccountList = session.getBankAccountList();
		CardList cardList = null;
		if (session != null)
			cardList = session.getCardList();
		BankAccount account = null;
		Card card = null;
		Double availableBalance = null;
		// Resolves the chosen source from the session by identifier; availableBalance stays null
		// if the list, the item or its balance is missing.
		if (isSourceAccount) {
			if (bankAccountList != null)
				account = bankAccountList.getAccountFromAccountIdentifier(srcAccountId);
			if (account != null)
				availableBalance = account.getAvailableBalance();
		} else {
			if (cardList != null)
				card = cardList.getCardFromCardIdentifier(srcCardId);
			if (card != null)
				availableBalance = card.getAvailableBalance();
		}
		if (isSourceAccount && account == null)
			result = ValidationResult.MISSING_SOURCE_ACCOUNT;
		else if (!isSourceAccount && card == null)
			result = ValidationResult.MISSING_SOURCE_CARD;
		else if (!Tools.isValidMobilePhoneNumber(mobileNumber))
			result = ValidationResult.INVALID_MOBILE_NUMBER;
		else if (TextUtils.isEmpty(confirmationMobileNumber) || !confirmationMobileNumber.equals(mobileNumber))
			result = ValidationResult.INVALID_CONFIRMATION_MOBILE_NUMBER;
		else if (TextUtils.isEmpty(mobileOperatorCode))
			result = ValidationResult.MISSING_DESTINATION_MOBILE_OPERATOR;
		else if (amount == null)
			result = ValidationResult.INVALID_AMOUNT;
		else if (availableBalance == null || availableBalance < amount) {
			result = ValidationResult.OK;
			setConfirmationAdviceMessage(getString(R.string.ct003));
		} else {
			result = ValidationResult.OK;
			// Clearing matters when the same instance is validated again after editing, so an
			// advice from an earlier low-balance check does not carry over.
			setConfirmationAdviceMessage(null);
		}
		return result;
	}

	/**
	 * Invokes a correct simulation operation.
	 */
	public void invokeOperationSimulation() {
		// Without a toolbox nothing is sent. The two variants differ only in the source identifier
		// passed, and the currency comes from Tools.getMainCurrencyLiteral rather than the
		// currency field. The result arrives later through onNotificationPosted.
		ToolBox toolBox = getToolBox();
		if (toolBox != null) {
			BaseLoggedJsonOperation operation;
			if (isSourceAccount())
				operation = new CreateAccountMobilePhoneRechargeSimulationJsonOperation(toolBox, getSrcAccountId(), getMobileNumber(), getMobileOperatorCode(), getBeneficiary(), Tools.getMainCurrencyLiteral(),
						getAmount(), getSubject());
			else
				operation = new CreateCardMobilePhoneRechargeSimulationJsonOperation(toolBox, getSrcCardId(), getMobileNumber(), getMobileOperatorCode(), getBeneficiary(), Tools.getMainCurrencyLiteral(),
						getAmount(), getSubject());
			invokeOperation(operation);
		}
	}

	public void invokeRetrieveMobilePhonesCarriersOperation() {
		// Sends the carrier retrieval request only when a toolbox is available; nothing is
		// returned to the caller.
		ToolBox toolbox = getToolBox();
		if (toolbox != null) {
			RetrieveMobilePhonesCarriersJsonOperation operation = new RetrieveMobilePhonesCarriersJsonOperation(toolbox);
			invokeOperation(operation);
		}

	}

	/**
	 * Invokes the confirmation operation for this process.
	 */
	@Override
	public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
		// Stays null when there is no toolbox; otherwise it holds whatever invokeOperation returns
		// for the account or card recharge request.
		XmlHttpClient.OperationInformation result = null;
		ToolBox toolBox = getToolBox();
		if (toolBox != null) {
			CreateMobilePhoneRechargeJsonOperation operation;
			if (isSourceAccount())
				operation = CreateMobilePhoneRechargeJsonOperation.newInstanceFromAccount(toolBox, getSrcAccountId(), getMobileNumber(), getMobileOperatorCode(), getBeneficiary(), Tools.getMainCurrencyLiteral(),
						getAmount(), getSubject());
			else
				operation = CreateMobilePhoneRechargeJsonOperation.newInstanceFromCard(toolBox, getSrcCardId(), getMobileNumber(), getMobileOperatorCode(), getBeneficiary(), Tools.getMainCurrencyLiteral(),
						getAmount(), getSubject());
			result = invokeOperation(operation);
		}
		return result;
	}

	@Override
	public XmlHttpClient.OperationInformation invokeTransferOperation() {
		// Returns null; this process sends its recharge request through
		// invokeConfirmationOperation.
		return null;
	}

	@Override
	protected void onNotificationPosted(String operationId, Object response) {
		// Routes by operation id, and the instanceof check on the parsed response guards each
		// cast. Only responses that successfulResponse accepts are processed, and both simulation
		// ids share processOperationSimulation.
		if (CreateMobilePhoneRechargeJsonOperation.OPERATION_ID.equals(operationId)) {
			JSONParser parser = JSONParserResponse.getJSONParser(response);
			if (parser instanceof CreateMobilePhoneRechargeJsonOperation) {
				CreateMobilePhoneRechargeJsonOperation operation = (CreateMobilePhoneRechargeJsonOperation) parser;
				if (successfulResponse(operation))
					processResponse(operation);
			}
		} else if (CreateAccountMobilePhoneRechargeSimulationJsonOperation.OPERATION_ID.equals(operationId)) {
			JSONParser parser = JSONParserResponse.getJSONParser(response);
			if (parser instanceof CreateAccountMobilePhoneRechargeSimulationJsonOperation) {
				CreateAccountMobilePhoneRechargeSimulationJsonOperation operation = (CreateAccountMobilePhoneRechargeSimulationJsonOperation) parser;
				if (successfulResponse(operation))
					processOperationSimulation(operation);
			}
		} else if (CreateCardMobilePhoneRechargeSimulationJsonOperation.OPERATION_ID.equals(operationId)) {
			JSONParser parser = JSONParserResponse.getJSONParser(response);
			if (parser instanceof CreateCardMobilePhoneRechargeSimulationJsonOperation) {
				CreateCardMobilePhoneRechargeSimulationJsonOperation operation = (CreateCardMobilePhoneRechargeSimulationJsonOperation) parser;
				if (successfulResponse(operation))
					processOperationSimulation(operation);
			}
		}
	}

	private void processOperationSimulation(BaseLoggedJsonOperation operation) {
		// If the operation is neither simulation type, both values stay null and the stored
		// commission and currency are cleared.
		Double comission = null;
		String comissionCurrency = null;
		if (operation instanceof CreateCardMobilePhoneRechargeSimulationJsonOperation) {
			CreateCardMobilePhoneRechargeSimulationJsonOperation cardOperation = (CreateCardMobilePhoneRechargeSimulationJsonOperation) operation;
			comission = cardOperation.getComission();
			comissionCurrency = cardOperation.getComissionCurrency();
		} else if (operation instanceof CreateAccountMobilePhoneRechargeSimulationJsonOperation) {
			CreateAccountMobilePhoneRechargeSimulationJsonOperation accountOperation = (CreateAccountMobilePhoneRechargeSimulationJsonOperation) operation;
			comission = accountOperation.getComission();
			comissionCurrency = accountOperation.getComissionCurrency();
		}
		setComission(comission);
		setComissionCurrency(comissionCurrency);
	}


	private void processResponse(CreateMobilePhoneRechargeJsonOperation operation) {
		// Sets the origin subtitle to the last logged user name, or null without a session; the
		// response content itself is not read here.
		Session session = getSession();
		String originSubtitle = session != null ? session.getLastLoggedUserName() : null;
		setOriginSubtitle(originSubtitle);

	}

	@Override
	public void onClosingFromConfirmation() {
		// Records that the user closed the flow from the confirmation step, as distinct from going
		// back to edit it.
		traceUserInteraction("appStandaloneAbortMobileTopUpConfirmation");
	}

	@Override
	public void onBackNavigationFromConfirmation() {
		// Records that the user went back from confirmation to edit the top-up.
		traceUserInteraction("appStandaloneMobileTopUpEdit");
	}

	/**
	 * Reads a static field, so the value is shared by every instance rather than belonging to this
	 * process.
	 */
	public static String getCurrency() {
		return currency;
	}

	@Override
	public void setCurrency(String currency) {
		// Although this is an instance override, it writes the static field, so one call changes
		// the currency seen through getCurrency by all instances.
		MobileRechargeProcess.currency = currency;
	}
}

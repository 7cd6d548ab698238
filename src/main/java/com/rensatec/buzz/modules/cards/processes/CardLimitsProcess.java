/*
 * Holds the state of a card limit change and carries it to confirmation. The constructor and
 * setters collect a limit definition, daily and monthly amounts and an on/off flag. validate
 * checks these against the session's card and the limit's bounds, and invokeConfirmationOperation
 * sends them in an UpdateCardLimitXmlOperation. It also lists the cards that may have their limits
 * managed, and can request current limits for the POS and CAJE channels. No transfer operation is
 * sent, and neither a global position nor a checkbook recharge is requested.
 */
package com.rensatec.buzz.modules.cards.processes;

import android.app.Activity;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.ProvincialCardLimits;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardLimitsXmlOperation;
import com.rensatec.buzz.modules.cards.operations.UpdateCardLimitXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import java.util.ArrayList;
import java.util.List;

public class CardLimitsProcess extends BaseTransferOperationProcess{

	/**
	 * Card used by validate and by the confirmation request. Only setCardId fills it; the
	 * constructor and setSourceCardId fill sourceCardId instead.
	 */
	private String cardId;
	private String sourceCardId;
	private ProvincialCardLimits selectedLimit;
	private double dailyLimit;
	private double monthlyLimit;
	private boolean isActive;

	public CardLimitsProcess(String cardId, ProvincialCardLimits limit, Double dailyLimit, Double monthlyLimit, boolean isOnCardLimitActive) {
		sourceCardId = cardId;
		this.selectedLimit = limit;
		// A null amount becomes 0.0, which validate later reports as a missing daily or monthly
		// amount while the limit is active.
		this.dailyLimit = dailyLimit != null ? dailyLimit.doubleValue() : 0.0d;
		this.monthlyLimit = monthlyLimit != null ? monthlyLimit.doubleValue() : 0.0d;
		this.isActive = isOnCardLimitActive;

	}

	public static CardLimitsProcess newInstance(Activity activity, String cardId, ProvincialCardLimits limit, Double dailyLimit, Double monthlyLimit, boolean isOnCardLimitActive) {
		CardLimitsProcess process = new CardLimitsProcess(cardId, limit, dailyLimit, monthlyLimit, isOnCardLimitActive);
		process.start(activity);
		
		return process;
	}

	@Override
	public String getFragmentSummaryTitle() {
		return getString(R.string.manage_limits);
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
		return getString(R.string.manage_limits);
	}

	@Override
	public String getSubtitleMovement() {
		return null;
	}

	@Override
	public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
		// Returns null without sending anything when no ToolBox is available. Otherwise it sends
		// the current cardId, limit, both amounts and the active flag with the special key, and
		// returns what invokeOperation gives back.
		XmlHttpClient.OperationInformation opInfo = null;
		final ToolBox tool = getToolBox();
		if(tool != null){
			final String specialKey = getSpecialKey();
			final UpdateCardLimitXmlOperation operation = new UpdateCardLimitXmlOperation(tool, cardId, selectedLimit, dailyLimit, monthlyLimit, 0.0d, isActive, specialKey);
			opInfo = invokeOperation(operation);
		}
		return opInfo;
	}

	@Override
	public XmlHttpClient.OperationInformation invokeTransferOperation() {
		// The flow has no transfer step, so there is nothing to send here.
		return null;
	}
	
	public void setSourceCardId(final String cardId) {
		sourceCardId = cardId;
	}
	
	/**
	 * Keeps a card only if its transaction capabilities allow limit management, its family is
	 * CREDIT or DEBIT and its status is not INACTIVE, in session order. Returns an empty list
	 * rather than null when there is no session or card list.
	 */
	public List<Card> getSourceCards() {
		List<Card> cards = new ArrayList<Card>();
		final Session session = getSession();
		if(session != null){
			
			final CardList cardList = session.getCardList();
			if(cardList != null){
				
				final int totalCards = cardList.getCount();
				
				for(int i=0; i < totalCards; i++) {
					
					final Card card = cardList.getCardAtPosition(i);
					if(card != null){
						
						final Card.CardTransactionsCapabilities capabilities = card.getTransferCapabilities();
						if(capabilities != null){
							
							final boolean isIndividualCard = card.getFamilyCode() == Card.CardFamily.CREDIT || card.getFamilyCode() == Card.CardFamily.DEBIT;
							final boolean isCardActive = card.getStatusCode() != Card.CardStatusCode.INACTIVE;
							if(capabilities.getCanManageLimits() && isIndividualCard && isCardActive){
								
								cards.add(card);
							}
						}
					}
				}
			}
		}
		return cards;
	}

	public String getSourceCardId() {
		return sourceCardId;
	}

	public double getDailyLimit() {
		return dailyLimit;
	}

	public double getMonthlyLimit() {
		return monthlyLimit;
	}
	
	/**
	 * Sends two separate retrieve requests for the same card, POS first and then CAJE. Nothing is
	 * sent without a ToolBox, and this class does not handle the answers.
	 */
	public void invokeRetrieveCardLimitsOperation(final String cardId) {
		final ToolBox toolbox = getToolBox();
		if(toolbox != null) {
			
			invokeRetrieveCardLimitsOperation(toolbox, cardId, "POS");
			invokeRetrieveCardLimitsOperation(toolbox, cardId, "CAJE");
		}
	}

	private void invokeRetrieveCardLimitsOperation(final ToolBox toolBox, final String cardId, final String channelCode){
		final RetrieveCardLimitsXmlOperation operation = new RetrieveCardLimitsXmlOperation(toolBox, cardId, channelCode);
		invokeOperation(operation);
	}
	
	/**
	 * Looks the card up by sourceCardId, not cardId, and flags it through setCardLimitsDirty.
	 * Skipped when there is no session or no sourceCardId.
	 */
	public void markSourceCardAsDirty() {
		
		final Session session = getSession();
		if(session != null){
			
			if(sourceCardId != null){
				final Card currentCard = session.getCardList().getCardFromCardIdentifier(sourceCardId);
				
				currentCard.setCardLimitsDirty();
			}
		}
	}
	
	public ProvincialCardLimits getSelectedLimit() {
		return selectedLimit;
	}
	
	public boolean isActive() {
		return isActive;
	}

	/**
	 * Checks run in a fixed order and the first failure wins, so a daily amount above its maximum
	 * reports MAX_DAILY_AMOUNT even when it also exceeds the monthly amount. Example with a daily
	 * range of 10 to 1000 and a monthly range of 10 to 5000: daily 800 with monthly 500 passes
	 * every range check and ends in DAILY_GREATER_THAN_MONTHLY, while daily 0 stops at
	 * MISSING_DAILY_AMOUNT.
	 */
	public ValidationResult validate() {
		ValidationResult result = null;
		
		final Session session = getSession();
		Card sourceCard = null;
		if (session != null) {
			CardList cardList = session.getCardList();
			if(cardList != null){
				sourceCard = cardList.getCardFromCardIdentifier(cardId);
			}
		}
		
		if(sourceCard == null){
			result = ValidationResult.MISSING_SOURCE_CARD;
		}
		else if(selectedLimit == null){
			result = ValidationResult.MISSING_LIMIT;
		}
		else if (isActive == false) {
			result = ValidationResult.OK;
			// Each OK result clears any confirmation advice message.
			setConfirmationAdviceMessage(null);
		}
		else if(dailyLimit==0.0){
			result = ValidationResult.MISSING_DAILY_AMOUNT;
		}
		else if(dailyLimit < selectedLimit.getDailyMinLimit()){
			result = ValidationResult.MIN_DAILY_AMOUNT;
		}
		else if(dailyLimit > selectedLimit.getDailyMaxLimit()){
			result = ValidationResult.MAX_DAILY_AMOUNT;
		}
		else if(monthlyLimit==0.0){
			result = ValidationResult.MISSING_MONTHLY_AMOUNT;
		}
		else if(monthlyLimit < selectedLimit.getMonthlyMinLimit()){
			result = ValidationResult.MIN_MONTHLY_AMOUNT;
		}
		else if(monthlyLimit > selectedLimit.getMonthlyMaxLimit()){
			result = ValidationResult.MAX_MONTHLY_AMOUNT;
			
		}
		else if(dailyLimit > 0.0 && monthlyLimit > 0.0 && dailyLimit > monthlyLimit) {
			result = ValidationResult.DAILY_GREATER_THAN_MONTHLY;
		}
		else{
			result = ValidationResult.OK;
			setConfirmationAdviceMessage(null);
		}
		
		return result;
	}

	public void setSelectedLimit(ProvincialCardLimits limit) {
		selectedLimit = limit;
	}

	@Override
	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public void setDailyLimit(double dailyLimit) {
		this.dailyLimit = dailyLimit;
	}

	public void setMonthlyLimit(double monthlyLimit) {
		this.monthlyLimit = monthlyLimit;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public static String getCurrency() {
		return currency;
	}

	@Override
	public void setCurrency(String currency) {
		CardLimitsProcess.currency = currency;
	}
	
	/**
	 * Outcomes of validate; each value other than OK names the first check that failed.
	 */
	public static enum ValidationResult {
		OK,
		MISSING_SOURCE_CARD,
		MISSING_LIMIT,
		MISSING_DAILY_AMOUNT,
		MIN_DAILY_AMOUNT,
		MAX_DAILY_AMOUNT,
		MISSING_MONTHLY_AMOUNT,
		MIN_MONTHLY_AMOUNT,
		DAILY_GREATER_THAN_MONTHLY,
		MAX_MONTHLY_AMOUNT
	}
}

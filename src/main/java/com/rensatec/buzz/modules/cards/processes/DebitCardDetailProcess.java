/*
 * Backs a debit card detail view: it resolves the card and its Lci from the session's debit lists
 * by cardId, and fetches the card's limits for the POS and CAJE channels. Each limit request marks
 * its channel as requested. onNotificationPosted then receives the answers, keeps the limits per
 * channel and copies them onto the session card. invokeRetrieveDebitCardLimits sets a
 * pending-answer counter and a loading flag that show when both answers are in. The boolean
 * request method leaves those alone and instead records whether the card sheet should open.
 */
package com.rensatec.buzz.modules.cards.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.io.process.BaseProcess;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.Lci;
import com.rensatec.buzz.model.LciList;
import com.rensatec.buzz.model.LciUtils;
import com.rensatec.buzz.model.ProvincialCardLimits;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.cards.CardSearchFilter;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardLimitsXmlOperation;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DebitCardDetailProcess extends BaseLoggedProcess {

	private String cardId;
	private CardSearchFilter searchFilter;

	/**
	 * CVV held only in this process; it stays null until setCvv is called.
	 */
	private String retrievedCvv = null;
	private boolean limitAtmRequested;
    private boolean limitPosRequested;
	/**
	 * Atomic holders, so the loading flag and the count of outstanding limit answers are each read
	 * and updated in one step.
	 */
	private AtomicBoolean isLoadingData = new AtomicBoolean(false);
	private AtomicInteger pendingLimitResponses = new AtomicInteger(0);
	private ProvincialCardLimits  atmLimits;
	private ProvincialCardLimits  posLimits;
	/**
	 * Set when the limits are requested to open the card sheet once both channels have answered.
	 */
	private boolean navigateToCardSheet;
	
	private DebitCardDetailProcess(String cardId, final BaseProcess parentProcess) {
		super(parentProcess);

		this.cardId = cardId;
	}
	
	public static DebitCardDetailProcess newInstance(Activity act, String cardId) {
		return newInstance(act, cardId, null, false);
	}
	
	public static DebitCardDetailProcess newInstance(Activity act, String cardId, boolean removePreviousInstances) {
		return newInstance(act, cardId, null, removePreviousInstances);
	}

	public static DebitCardDetailProcess newInstance(Activity act, String cardId, final BaseProcess parentProcess) {
		return newInstance(act, cardId, parentProcess, false);
	}

	/**
	 * The other overloads reach this one with no parent and removePreviousInstances false.
	 */
	public static DebitCardDetailProcess newInstance(Activity act, String cardId, final BaseProcess parentProcess, boolean removePreviousInstances) {
		DebitCardDetailProcess process = new DebitCardDetailProcess(cardId, parentProcess);
		process.start(act, removePreviousInstances);
		return process;
	}

	public String getCardId(){
		return cardId;
	}
	
	/**
	 * Searches only the debit cards that CardUtils picks from the session card list, so a credit
	 * card id yields null. Also returns null when there is no session.
	 */
	public Card getCard(){
		Card card = null;
		final Session session = getSession();
		if(session != null){
			
			final CardList cardList = session.getCardList();
			final CardList debitCardList = CardUtils.getDebitCardList(cardList.getCardList());
			card = debitCardList.getCardFromCardIdentifier(cardId);
		}
		return card;
	}
	
	/**
	 * Same lookup as getCard, but over the debit entries of the session's Lci list.
	 */
	public Lci getLci(){
		Lci result = null;
		final Session session = getSession();
		if(session != null){
			
			final LciList cardList = session.getLciList();
			final LciList debitLciList = LciUtils.getDebitCardList(cardList.getLciList());
			result = debitLciList.getCardFromCardIdentifier(cardId);
		}
		
		return result;
	}

	public CardSearchFilter getSearchFilter(){
		return searchFilter;
	}

	public void setSearchFilter(CardSearchFilter searchFilter){
		this.searchFilter = searchFilter;
	}

	public String getCvv(){
		return retrievedCvv;
	}
	
	public void setCvv(String cvv){
		retrievedCvv = cvv;
	}

	public boolean isLoadingData(){
		return isLoadingData.get();
	}
	
	public void setLoadingData(boolean isLoadingData){
		this.isLoadingData.set(isLoadingData);
	}

	public void invokeRetrieveDebitCardLimits() {
		final ToolBox toolBox = getToolBox();
		final String cardId = getCardId();
		if(toolBox != null) {
			// The counter is armed at 2, one per channel, and the loading flag is raised before
			// either request goes out, so each answer has a count to decrement. Nothing happens
			// without a ToolBox.
			pendingLimitResponses.set(2);
			isLoadingData.set(true);
			invokeRetrieveCardLimitsOperation(toolBox, cardId, "POS");
			invokeRetrieveCardLimitsOperation(toolBox, cardId, "CAJE");
		}
	}

	private void invokeRetrieveCardLimitsOperation(final ToolBox toolBox, final String cardId, final String channelCode){
		final RetrieveCardLimitsXmlOperation operation = new RetrieveCardLimitsXmlOperation(toolBox, cardId, channelCode);
		// Marks the channel as requested before the request is sent.
		setLimitFlag(channelCode);
		invokeOperation(operation);
	}

	@Override
	protected void onNotificationPosted(String notificationId, Object data) {
		super.onNotificationPosted(notificationId, data);

		if (RetrieveCardLimitsXmlOperation.OPERATION_ID.equals(notificationId)) {

			DocumentParser parser = DocumentParserResponse.getDocumentParser(data);
			// Only successful RetrieveCardLimitsXmlOperation answers are used. A failed one
			// neither stores limits nor decrements the counter.
			if (parser instanceof RetrieveCardLimitsXmlOperation) {
				final RetrieveCardLimitsXmlOperation operation = (RetrieveCardLimitsXmlOperation) parser;
				if (successfulResponse(operation)) {
					// A CAJE answer fills atmLimits; any other channel, which here means POS,
					// fills posLimits.
					if (operation.getChannelCode().equals("CAJE")) {
						atmLimits = operation.getCardLimitsList().getLimitByChannel("CAJE");
					} else {
						posLimits = operation.getCardLimitsList().getLimitByChannel("POS");
					}
					updateFromRetrieveCardResponse(operation);
					// Cleared once both channels have answered successfully.
					if (pendingLimitResponses.decrementAndGet() <= 0) {
						isLoadingData.set(false);
					}
				}
			}
		}
	}
	
	/**
	 * Looks the card up in the full session card list, not only the debit list, by the id the
	 * operation carries, and passes the whole operation to setLimits. Skipped when the session,
	 * the list or the card is missing.
	 */
	private void updateFromRetrieveCardResponse(RetrieveCardLimitsXmlOperation operation) {
		final Session session = getSession();
		if (session != null && operation != null) {
			final CardList cardList = session.getCardList();
			if(cardList != null){
				final Card card = cardList.getCardFromCardIdentifier(operation.getCardId());
				if(card != null){
					card.setLimits(operation);
				}
			}
		}
	}


    /**
     * No method of this class assigns these public fields, so they keep their defaults, null or
     * false, until something sets them directly.
     */
    public String resultMon;

    public String resultDay;

    public Double monAmount;

    public Double dayAmount;

    public boolean indMon;

    public boolean indDay;

    public Double getMonAmount() {
        return monAmount;
    }

    public Double getDayAmount() {
        return dayAmount;
    }

    public String getResultMon() {
        return resultMon;
    }

    public String getResultDay() {
        return resultDay;
    }


    /**
     * Sends the same two channel requests but leaves isLoadingData unchanged. Sends nothing when
     * the card id is null or empty. The flag tells whether the card sheet opens on the answers.
     */
    public void invokeRetrieveCardLimitsOperation(boolean isumonth) {
        final ToolBox toolbox = getToolBox();
        final String cardId = getCardId();

        if(toolbox != null && !TextUtils.isEmpty(cardId)) {
            navigateToCardSheet = isumonth;
            invokeRetrieveCardLimitOperation(toolbox, cardId, "POS");
            invokeRetrieveCardLimitOperation(toolbox, cardId, "CAJE");
        }
    }

    private void invokeRetrieveCardLimitOperation(final ToolBox toolBox, final String cardId, final String channelCode){
        final RetrieveCardLimitsXmlOperation operation = new RetrieveCardLimitsXmlOperation(toolBox, cardId, channelCode);
        setLimitFlag(channelCode);
        invokeOperation(operation);
    }

	public boolean isNavigateToCardSheet() {
		return navigateToCardSheet;
	}

	public void setNavigateToCardSheet(boolean navigateToCardSheet) {
		this.navigateToCardSheet = navigateToCardSheet;
	}

	public ProvincialCardLimits getAtmLimits() {
		return atmLimits;
	}

	public ProvincialCardLimits getPosLimits() {
		return posLimits;
	}

	/**
	 * Codes other than CAJE and POS are ignored. Nothing in this class resets either flag, so each
	 * stays true once a request for its channel has been sent.
	 */
	private void setLimitFlag(String antiLimit){
		if(antiLimit.equals("CAJE")){
			limitAtmRequested = true;
		}else if(antiLimit.equals("POS")){
			limitPosRequested = true;
		}
	}

	public boolean isLimitAtmRequested(){
		return limitAtmRequested;
	}

	public boolean isLimitPosRequested(){
        return limitPosRequested;
    }

}

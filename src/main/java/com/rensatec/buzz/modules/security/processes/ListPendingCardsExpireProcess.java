/*
 * Drives the flow that lists the cards whose expiry is pending, built on the transfer process base
 * and filling its hooks mostly with fixed or null values. Its confirmation operation takes no
 * parameters and only requests the list. There is no transfer step, so invokeTransferOperation
 * returns null, as do several summary texts. getCardList filters the session's cards locally
 * through Card.isExpire. The order, card, special key, transfer id and retrieval flag are only
 * stored and returned for callers.
 */
package com.rensatec.buzz.modules.security.processes;

import android.app.Activity;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.modules.security.operations.ListPendingCardsExpireXmlOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import java.util.ArrayList;

public class ListPendingCardsExpireProcess extends BaseTransferOperationProcess {

	private String order = null;
	private Card card = null;
	private String specialKey = null;
	private String transferId = null;
	private boolean retrieveCardListPendingDue;
	
	protected ListPendingCardsExpireProcess() {
		super();
	}	
	
	/**
	 * Simple instance builder.
	 */
	public static ListPendingCardsExpireProcess newInstance(Activity startingActivity) {
		ListPendingCardsExpireProcess instance = new ListPendingCardsExpireProcess();
		instance.start(startingActivity);
		return (instance);
	}	

	/**
	 * Returns null here, as the subtitle and commission do. The commission currency still reports
	 * the main currency literal.
	 */
	@Override
	public String getFragmentSummaryTitle() {
		return null;
	}
	
	@Override
	public String getTitleMovement() {
		return (getString(R.string.list_of_cards_to_expire));
	}

	@Override
	public String getSubtitleMovement() {
		return null;
	}

	@Override
	public Double getComission() {
		return null;
	}

	@Override
	public String getComissionCurrency() {
		return (Tools.getMainCurrencyLiteral());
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
	
	public void setOrder(String orderId) {
		order = orderId;
	}
	
	public String getTransferId() {
		return transferId;
	}	
	
	public void setTransferId(String id) {
		transferId = id;
	}
	
	/**
	 * Sends the list request with only the tool box, or returns null when none is available. None
	 * of the stored fields go into the request.
	 */
	@Override
	public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
		XmlHttpClient.OperationInformation operationInformation = null;
		final ToolBox toolBox = getToolBox();
		if (toolBox != null) {			
			final ListPendingCardsExpireXmlOperation operation = new ListPendingCardsExpireXmlOperation(toolBox);
			operationInformation = invokeOperation(operation);
		}
		return (operationInformation);
	}

	@Override
	public XmlHttpClient.OperationInformation invokeTransferOperation() {
		return null;
	}

	@Override
	protected void onNotificationPosted(String notification, Object info) {
	}

	@Override
	public void onClosingFromConfirmation() {
		// Both navigation hooks only trace a fixed interaction name and reset no state.
		traceUserInteraction("appStandaloneAbortInternalTransferConfirmation");
	}

	@Override
	public void onBackNavigationFromConfirmation() {
		traceUserInteraction("appStandaloneInternalTransferEdit");
	}

	@Override
	public String getSpecialKey() {
		return specialKey;
	}
	
	@Override
	public void setSpecialKey(String key) {
		specialKey = key;
	}	
	
	public Card getCard() {
		return card;
	}
	
	public void setCard(Card cardV) {
		card = cardV;
	}	
	
	/**
	 * Returns true, while isNeedsCheckBookRecharge returns false. What each flag triggers is
	 * decided outside this class.
	 */
	@Override
	public boolean isNeedsGlobalPositionRecharge() {
		return (true);
	}
	
	@Override
	public boolean isNeedsCheckBookRecharge() {
		return (false);
	}	
	
	/**
	 * Returns a new list, in session order, of the session's cards whose isExpire is true. A null
	 * session, a null card list or null entries give fewer cards or none, but the result is never
	 * null.
	 */
	public ArrayList<Card> getCardList(Session session) {
		ArrayList<Card> cards = new ArrayList<Card>();
		
		if (session != null) {
		    CardList cardList = session.getCardList();
		    if (cardList != null) {
		        int size = cardList.getCount();
		        for(int i = 0; i < size; i++) {
		            Card card = cardList.getCardAtPosition(i);
		            
		            if (card != null)
		            {
			            if(card.isExpire())
			            		cards.add(card);
		            }
		            
		        }
		    }
		}
	    	    
		return (cards);
	}
	
	public boolean isRetrieveCardListPendingDue() {
		return retrieveCardListPendingDue;
	}

	public void setRetrieveCardListPendingDue(boolean retrieveCardListPendingDue) {
		this.retrieveCardListPendingDue = retrieveCardListPendingDue;
	}	
	
}

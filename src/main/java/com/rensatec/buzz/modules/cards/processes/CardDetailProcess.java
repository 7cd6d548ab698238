/*
 * Keeps the state of one card's detail screen and starts the network operations that fill it.
 * Movements live in two holders, one for browsing and one for searching, and the retrieval mode
 * picks the holder that each getter, sort and clear works on. With no mode set, those calls return
 * null, -1 or a default. The invoke methods build an operation, usually raise the loading flag,
 * and pass it to the inherited invokeOperation. Results come back later through
 * onNotificationPosted, which dispatches by operation id, copies details, limits, alias or
 * movements into the session's card or the search list, re-sorts, and lowers the flag. Set the
 * retrieval mode before movement responses arrive, because pages are routed by the mode that is
 * current when each answer is handled.
 */
package com.rensatec.buzz.modules.cards.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.SortableManager;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.io.process.BaseProcess;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.CardMovementList;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.modules.cards.CardSearchFilter;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardLimitsXmlOperation;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardMovementsJsonOperation;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardMovementsXmlOperation;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardXmlOperation;
import com.rensatec.buzz.modules.cards.operations.UpdateCardAliasJsonOperation;
import com.rensatec.buzz.modules.cards.operations.UpdateCardIsBlockedJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A process bound to a single card identifier, built only through the newInstance factories so
 * that every instance handed out has already been started.
 */
public class CardDetailProcess extends BaseLoggedProcess {

	/**
	 * BROWSE selects the holder fed from the card's own movement list and paged retrievals; SEARCH
	 * selects the holder filled by filtered retrievals.
	 */
	public enum MovementsRetrievalMode { BROWSE, SEARCH }

	private String cardId;
	
	/**
	 * Each holder has its own list, sort settings, paging operation and loaded flag, so switching
	 * mode leaves the other mode's list and ordering untouched.
	 */
	private MovementListHolder browsingMovements = new MovementListHolder();
	private MovementListHolder searchingMovements = new MovementListHolder();
	
	/**
	 * Null until setMovementsRetrievalMode is called; while it is null, every holder lookup yields
	 * null and the movement accessors fall back to their defaults.
	 */
	private MovementsRetrievalMode retrievalMode;
	/**
	 * The movement object is stored rather than its position, so the selection survives
	 * re-sorting; getSelectedMovementIndex finds its current position on each call.
	 */
	private CardMovement selectedMovement;
	private CardSearchFilter searchFilter;
	
	private boolean showFilter = true;
	
	private boolean showCardForCVV = false;
	private boolean showFront = true;
	
	/**
	 * An AtomicBoolean gives one value that the invoke methods set and the response handlers
	 * clear, readable through isLoadingData from any thread.
	 */
	private AtomicBoolean isLoadingData = new AtomicBoolean(false);
	
	/**
	 * Filled only through setCvv; nothing in this class fetches it.
	 */
	private String retrievedCvv = null;
	
	/**
	 * Private, so the only way to get an instance is a newInstance factory, which also starts it.
	 */
	private CardDetailProcess(String cardId, BaseProcess parent) {
		super(parent);
		this.cardId = cardId;
	}
	
 	/**
 	 * Shorthand for no parent process and no removal of previous instances.
 	 */
 	public static CardDetailProcess newInstance(Activity act, String cardId) {
		return newInstance(act, cardId, null, false);
	}

 	public static CardDetailProcess newInstance(Activity act, String cardId, boolean removePreviousInstances) {
 		return newInstance(act, cardId, null, removePreviousInstances);
 	}

 	public static CardDetailProcess newInstance(Activity act, String cardId, BaseProcess parent) {
 		return newInstance(act, cardId, parent, false);
 	}

	/**
	 * Creates the process and starts it on the given activity before returning it; how
	 * removePreviousInstances is applied is left to the inherited start.
	 */
	public static CardDetailProcess newInstance(Activity act, String cardId, BaseProcess parent, boolean removePreviousInstances) {
		CardDetailProcess process = new CardDetailProcess(cardId, parent);
		process.start(act, removePreviousInstances);
		return process;
	}

	/**
	 * Overrides only to make the attach synchronized; the work itself is the base class's.
	 */
	@Override
	public synchronized void attachToFragment(BaseFragment fragment) {
		super.attachToFragment(fragment);
	}
	
	public String getCardId() {
		return cardId;
	}
	
	/**
	 * Looks the card up in the session's card list on every call instead of caching it, so it
	 * always reflects the session's current card object; null when there is no session, no list or
	 * no matching identifier.
	 */
	public Card getCard() {
		Card result = null;
		Session session = getSession();
		if (session != null) {
			CardList cardList = session.getCardList();
			if (cardList != null) {
				result = cardList.getCardFromCardIdentifier(this.cardId);
			}
		}
		return result;
	}

	public void setMovementsRetrievalMode(MovementsRetrievalMode retrievalMode) {
		this.retrievalMode = retrievalMode;
	}
	
	/**
	 * Maps the retrieval mode to its holder; any other state, including an unset mode, gives null.
	 */
	private MovementListHolder getMovementListHolder() {
		MovementListHolder holder = null;
		if (retrievalMode != null) {
			switch (retrievalMode) {
				case BROWSE:
					holder = this.browsingMovements;
					break;
				case SEARCH:
					holder = this.searchingMovements;
					break;
			}
		}
		return holder;
	}
	
	/**
	 * The index is looked up in the sorted list of the current mode, since the sorting criterion
	 * is not necessarily the default one
	 */
	public int getSelectedMovementIndex() {
		ArrayList<CardMovement> sortedMovements = getSortedMovements();
		// For example, with sorted list [A, B, C] and C selected this returns 2, and after a
		// descending re-sort giving [C, B, A] it returns 0; with no mode or no selection it
		// returns -1.
		return (sortedMovements != null) && (this.selectedMovement != null) ? sortedMovements.indexOf(this.selectedMovement) : -1;
	}
	
	public void setSelectedMovementIndex(int selectedMovementIndex) {
		// A negative or out-of-range index, or an unset mode, clears the selection to null instead
		// of throwing.
		this.selectedMovement = getMovementAtPosition(selectedMovementIndex);
	}
	
	public CardMovement getSelectedMovement() {
		return this.selectedMovement;
	}
	
	/**
	 * Bounds-checked: with three movements, positions 0 to 2 return an element, while 3 or -1
	 * return null.
	 */
	public CardMovement getMovementAtPosition(int position) {
		CardMovement result = null;
		ArrayList<CardMovement> sortedMovements = getSortedMovements();
		if ((sortedMovements != null) && (position >= 0) && (position < sortedMovements.size())) {
			result = sortedMovements.get(position);
		}
		return result;
	}
	
	/**
	 * Uses indexOf, so the match follows CardMovement's equals; -1 when the movement is absent or
	 * no mode is set.
	 */
	public int getMovementIndex(CardMovement movement) {
		ArrayList<CardMovement> sortedMovements = getSortedMovements();
		return sortedMovements != null ? sortedMovements.indexOf(movement) : -1;
	}
	
	/**
	 * @return the movements held in the process for the current mode, or null if no mode is set.
	 */
	public ArrayList<CardMovement> getSortedMovements() {
		MovementListHolder holder = getMovementListHolder();
		return holder != null ? holder.sortedMovements : null;
	}
	
	/**
	 * Removes all of the elements from the list that is currently being used
	 */
	public void clearSortedMovements() {
		// Also resets the loaded flag, so isMovementListLoaded reports false until a later
		// response marks the list as loaded again.
		MovementListHolder holder = getMovementListHolder();
		if (holder != null) {
			if (holder.sortedMovements != null) {
				holder.sortedMovements.clear();
			}
			holder.movementListLoaded = false;
		}
	}
	
	public CardSearchFilter getSearchFilter() {
		return this.searchFilter;
	}
	
	public void setSearchFilter(CardSearchFilter searchFilter) {
		this.searchFilter = searchFilter;
	}
	
	public boolean isShowFilter() {
		return showFilter;
	}
	
	public void setShowFilter(boolean run) {
		this.showFilter = run;
	}
	
	public boolean isShowingCardForCvv() {
		return showCardForCVV;
	}
	
	public void setShowingCardForCvv(boolean showingCard) {
		this.showCardForCVV = showingCard;
	}
	
	public boolean isShowingFront() {
		return this.showFront;
	}
	
	public void setShowingFront(boolean showingFront) {
		this.showFront = showingFront;
	}
	
	public String getCvv() {
		return this.retrievedCvv;
	}
	
	public void setCvv(String cvv) {
		this.retrievedCvv = cvv;
	}

	public boolean isLoadingData() {
		return this.isLoadingData.get();
	}
	
	public void setLoadingData(boolean loading) {
		isLoadingData.set(loading);
	}

	public boolean isSortingAscending() {
		// With no mode this reports true, because there is no holder whose default of false could
		// apply.
		MovementListHolder holder = getMovementListHolder();
		return holder == null || holder.sortingAscending;
	}

	public SortableManager.SortableConcept<CardMovement> getSortingConcept() {
		MovementListHolder holder = getMovementListHolder();
		return holder != null ? holder.sortingConcept : null;
	}

	public RetrieveCardMovementsJsonOperation getLastCardMovementsOperation() {
		MovementListHolder holder = getMovementListHolder();
		return holder != null ? holder.lastAccountMovementsOperation : null;
	}

	public boolean isMovementListLoaded() {
		MovementListHolder holder = getMovementListHolder();
		// Reports true when no mode is set, so only a selected holder that is still waiting for
		// data reads as not loaded.
		return holder == null || holder.movementListLoaded;
	}

	/**
	 * Rebuilds the browsing list as a copy of the card's movements. The list is cleared first, and
	 * it counts as loaded as soon as the card has a movement list, even an empty one. It does not
	 * sort; the callers sort afterwards.
	 */
	public void updateBrowsingMovementsFromCard() {
		if (this.browsingMovements != null) {
			this.browsingMovements.sortedMovements.clear();
			Card card = getCard();
			if (card != null) {
				CardMovementList movementList = card.getMovements();
				if (movementList != null) {
					this.browsingMovements.movementListLoaded = true;
					List<CardMovement> movements = movementList.getMovements();
					if (movements != null && movements.size() > 0) {
						this.browsingMovements.sortedMovements.addAll(movements);
					}
				}
			}
		}
	}

	/**
	 * Sorts the current holder's list in place with its stored concept and direction; with no
	 * concept set, the list keeps arrival order.
	 */
	private void sortMovements() {
		MovementListHolder holder = getMovementListHolder();
		if ((holder != null) && (holder.sortingConcept != null)) {
			holder.sortingConcept.sort(holder.sortingAscending, holder.sortedMovements);
		}
	}

	/**
	 * Stores the concept and direction in the current holder, so later pages for that mode are
	 * re-sorted the same way whenever the no-argument sortMovements runs.
	 */
	public void sortMovements(SortableManager.SortableConcept<CardMovement> concept, boolean ascending) {
		MovementListHolder holder = getMovementListHolder();
		if (holder != null) {
			holder.sortingConcept = concept;
			holder.sortingAscending = ascending;
			sortMovements();
		}
	}

	/**
	 * Drops the session card's details and movements as well as the current holder's list; the
	 * cast picks the setMovements overload that takes the JSON operation.
	 */
	public void clearCardData() {
		Card card = getCard();
		if (card != null) {
			card.setDetails(null);
			card.setMovements((RetrieveCardMovementsJsonOperation) null);
		}
		MovementListHolder holder = getMovementListHolder();
		if (holder != null) {
			if (holder.sortedMovements != null) {
				holder.sortedMovements.clear();
			}
			holder.movementListLoaded = false;
		}
	}

	/**
	 * True only when the current holder's last JSON operation reports more movements; with no mode
	 * or no such operation it is false, so XML search results never ask for further pages here.
	 */
	public boolean requiresCardMovementsRetrieval() {
		MovementListHolder holder = getMovementListHolder();
		RetrieveCardMovementsJsonOperation lastAccountMovementsOperation = holder != null ? holder.lastAccountMovementsOperation : null;
		return lastAccountMovementsOperation != null ? lastAccountMovementsOperation.areThereMoreMovements() : false;
	}

	/**
	 * Raises the loading flag before invoking; the reply is handled in onNotificationPosted under
	 * the RetrieveCardXmlOperation id. Returns null when there is no toolbox or card id.
	 */
	public XmlHttpClient.OperationInformation invokeRetrieveCardOperation(boolean retrieveDetails) {
		XmlHttpClient.OperationInformation info = null;
		ToolBox toolbox = getToolBox();
		String cardId = getCardId();
		if ((toolbox != null) && (!TextUtils.isEmpty(cardId))) {
			this.isLoadingData.set(true);
			SessionUser sessionUser = getSession().getSessionUser();
			RetrieveCardXmlOperation operation = new RetrieveCardXmlOperation(toolbox, sessionUser.getHostSessionId(), sessionUser.getCardNumber(), cardId, true);
			info = this.invokeOperation(operation);
		}
		return info;
	}

	/**
	 * Sends two limit requests, one per channel code, each answered separately through the limits
	 * branch of onNotificationPosted. This method does not raise the loading flag itself.
	 */
	public void invokeRetrieveCardLimitsOperation(boolean retrieveDetails) {
		ToolBox toolbox = getToolBox();
		String cardId = getCardId();
		if ((toolbox != null) && (!TextUtils.isEmpty(cardId))) {
			invokeRetrieveCardLimitsOperation(toolbox, cardId, "POS");
			invokeRetrieveCardLimitsOperation(toolbox, cardId, "CAJE");
		}
	}
	
	private void invokeRetrieveCardLimitsOperation(ToolBox toolBox, String cardId, String channelCode) {
		RetrieveCardLimitsXmlOperation operation = new RetrieveCardLimitsXmlOperation(toolBox, cardId, channelCode);
		this.invokeOperation(operation);
	}

	/**
	 * Always targets the browsing holder, whatever the current mode. The list and loaded flag are
	 * cleared, so the screen shows nothing until the first page arrives. The new operation is kept
	 * because the next-page call and requiresCardMovementsRetrieval both read it.
	 */
	public XmlHttpClient.OperationInformation invokeRetrieveCardMovementsInitialOperation() {
		XmlHttpClient.OperationInformation info = null;
		ToolBox toolbox = getToolBox();
		String cardId = getCardId();
		MovementListHolder holder = this.browsingMovements;
		if ((toolbox != null) && (!TextUtils.isEmpty(cardId)) && (holder != null)) {
			this.isLoadingData.set(true);
			holder.movementListLoaded = false;
			if (holder.sortedMovements != null) {
				holder.sortedMovements.clear();
			}
			holder.lastAccountMovementsOperation = RetrieveCardMovementsJsonOperation.newInstanceForFirstPagedOperation(toolbox, cardId);
			info = this.invokeOperation(holder.lastAccountMovementsOperation);
		}
		return info;
	}

	/**
	 * Search variant that stores the filter and resets the search holder. Extract filters page
	 * through JSON starting at the from-date, and other filters make one XML request bounded by
	 * from- and to-dates. JSON pages land in whichever holder the mode selects when they arrive.
	 */
	public XmlHttpClient.OperationInformation invokeRetrieveCardMovementsInitialOperation(CardSearchFilter searchFilter) {
		XmlHttpClient.OperationInformation info = null;
		ToolBox toolbox = getToolBox();
		String cardId = getCardId();
		MovementListHolder holder = this.searchingMovements;
		SessionUser sessionUser = getSession().getSessionUser();
		if ((toolbox != null) && (cardId != null) && (searchFilter != null) && (holder != null)) {
			setSearchFilter(searchFilter);
			this.isLoadingData.set(true);
			holder.movementListLoaded = false;
			if (holder.sortedMovements != null) {
				holder.sortedMovements.clear();
			}
			if (searchFilter.isExtract()) {
				holder.lastAccountMovementsOperation = RetrieveCardMovementsJsonOperation.newInstanceForFirstPagedExtractOperation(toolbox, cardId, searchFilter.getFromDate());
				info = this.invokeOperation(holder.lastAccountMovementsOperation);
			}
			else {
				holder.lastAccountXmlMovementsOperation = RetrieveCardMovementsXmlOperation.newInstanceForFirstPagedSearchOperation(toolbox, sessionUser.getHostSessionId(), sessionUser.getCardNumber(), cardId, true, searchFilter.getFromDate(), searchFilter.getToDate());
				info = this.invokeOperation(holder.lastAccountXmlMovementsOperation);
			}
		}
		return info;
	}

	/**
	 * Builds the next page request from the browsing holder's stored operation, which the initial
	 * call sets, and replaces it, so repeated calls move forward one page at a time.
	 */
	public XmlHttpClient.OperationInformation invokeRetrieveCardMovementsNextOperation() {
		XmlHttpClient.OperationInformation info = null;
		ToolBox toolbox = getToolBox();
		String cardId = getCardId();
		MovementListHolder holder = this.browsingMovements;
		if ((toolbox != null) && (!TextUtils.isEmpty(cardId)) && (holder != null)) {
			this.isLoadingData.set(true);
			holder.lastAccountMovementsOperation = RetrieveCardMovementsJsonOperation.newInstanceForNextPagedOperation(toolbox, holder.lastAccountMovementsOperation);
			info = this.invokeOperation(holder.lastAccountMovementsOperation);
		}
		return info;
	}

	/**
	 * Sends blocked set to false for this card. No loading flag is raised, and
	 * onNotificationPosted has no branch for this operation's id.
	 */
	public void invokeActivateCard() {
		ToolBox toolBox = getToolBox();
		String cardId = getCardId();
		if ((toolBox != null) && (!TextUtils.isEmpty(cardId))) {
			UpdateCardIsBlockedJsonOperation operation = new UpdateCardIsBlockedJsonOperation(
					toolBox, cardId,
					false, null
			);
			this.invokeOperation(operation);
		}
	}

	/**
	 * On success the handler copies the returned alias and name onto the session's card.
	 */
	public XmlHttpClient.OperationInformation invokeUpdateAliasOperation(String alias) {
		XmlHttpClient.OperationInformation info = null;
		ToolBox toolbox = getToolBox();
		String cardId = getCardId();
		if ((toolbox != null) && (!TextUtils.isEmpty(cardId))) {
			this.isLoadingData.set(true);
			UpdateCardAliasJsonOperation operation = new UpdateCardAliasJsonOperation(toolbox, cardId, alias);
			info = this.invokeOperation(operation);
		}
		return info;
	}

	@Override
	protected void onNotificationPosted(String notification, Object info) {
		super.onNotificationPosted(notification, info);
		if (RetrieveCardMovementsXmlOperation.OPERATION_ID.equals(notification)) {
			DocumentParser document = DocumentParserResponse.getDocumentParser(info);
			if (document instanceof RetrieveCardMovementsXmlOperation) {
				RetrieveCardMovementsXmlOperation response = (RetrieveCardMovementsXmlOperation) document;
				if (this.successfulResponse(response)) {
					updateFromRetrieveCardMovementsSearchResponse(response);
					this.isLoadingData.set(false);
					// XML search results mark only the search holder as loaded, and only while the
					// mode is still SEARCH.
					MovementListHolder holder = retrievalMode == MovementsRetrievalMode.SEARCH ? this.searchingMovements : null;
					if (holder != null) {
						holder.movementListLoaded = true;
					}
				}
			}
		}
		else if (UpdateCardAliasJsonOperation.OPERATION_ID.equals(notification)) {
			JSONParser document = JSONParserResponse.getJSONParser(info);
			if (document instanceof UpdateCardAliasJsonOperation) {
				UpdateCardAliasJsonOperation response = (UpdateCardAliasJsonOperation) document;
				if (this.successfulResponse(response)) {
					updateFromUpdateCardAliasResponse(response);
				}
				this.isLoadingData.set(false);
			}
		}
		else if (RetrieveCardXmlOperation.OPERATION_ID.equals(notification)) {
			DocumentParser document = DocumentParserResponse.getDocumentParser(info);
			if (document instanceof RetrieveCardXmlOperation) {
				RetrieveCardXmlOperation response = (RetrieveCardXmlOperation) document;
				if (this.successfulResponse(response)) {
					updateFromRetrieveCardResponse(response);
					// A card response carries both details and a movement page, so both updates
					// run before the current holder is marked as loaded.
					updateFromRetrieveCardMovementsResponse(response);
					this.isLoadingData.set(false);
					MovementListHolder holder = getMovementListHolder();
					if (holder != null) {
						holder.movementListLoaded = true;
					}
				}
			}
		}
		else if (RetrieveCardMovementsJsonOperation.OPERATION_ID.equals(notification)) {
			JSONParser document = JSONParserResponse.getJSONParser(info);
			if (document instanceof RetrieveCardMovementsJsonOperation) {
				RetrieveCardMovementsJsonOperation response = (RetrieveCardMovementsJsonOperation) document;
				if (this.successfulResponse(response)) {
					updateFromRetrieveCardMovementsResponse(response);
					this.isLoadingData.set(false);
					MovementListHolder holder = getMovementListHolder();
					if (holder != null) {
						holder.movementListLoaded = true;
					}
				}
			}
		}
		else if (RetrieveCardLimitsXmlOperation.OPERATION_ID.equals(notification)) {
			DocumentParser document = DocumentParserResponse.getDocumentParser(info);
			if (document instanceof RetrieveCardLimitsXmlOperation) {
				RetrieveCardLimitsXmlOperation response = (RetrieveCardLimitsXmlOperation) document;
				if (this.successfulResponse(response)) {
					// Each limits response is matched by the card id it carries, so each of the
					// two channel requests updates the card it named.
					updateFromRetrieveCardResponse(response);
					this.isLoadingData.set(false);
				}
			}
		}
	}

	private void updateFromRetrieveCardResponse(RetrieveCardLimitsXmlOperation response) {
		Session session = this.getSession();
		if ((session != null) && (response != null)) {
			CardList cardList = session.getCardList();
			if (cardList != null) {
				Card card = cardList.getCardFromCardIdentifier(response.getCardId());
				if (card != null) {
					card.setLimits(response);
				}
			}
		}
	}

	private void updateFromRetrieveCardResponse(RetrieveCardXmlOperation response) {
		Session session = this.getSession();
		if ((session != null) && (response != null)) {
			CardList cardList = session.getCardList();
			if (cardList != null) {
				// The card is found by the number carried in the response, not by this process's
				// cardId.
				Card card = cardList.getCardFromCardIdentifier(response.getCreditCardNumber());
				if (card != null) {
					Card.CardDetails cardDetails = response.getCardDetails();
					card.setDetails(cardDetails);
				}
			}
		}
	}

	/**
	 * The movement page is applied only in BROWSE mode; in any other mode only the re-sort runs.
	 */
	private void updateFromRetrieveCardMovementsResponse(RetrieveCardXmlOperation response) {
		if (response != null) {
			if (retrievalMode == MovementsRetrievalMode.BROWSE) {
				updateBrowsingMovementsFromResponse(response);
			}
			sortMovements();
		}
	}

	/**
	 * Mirrors the browse case: the page is applied only in SEARCH mode, and the re-sort runs
	 * either way.
	 */
	private void updateFromRetrieveCardMovementsSearchResponse(RetrieveCardMovementsXmlOperation response) {
		if (response != null) {
			if (retrievalMode == MovementsRetrievalMode.SEARCH) {
				updateSearchingMovementsFromResponse(response);
			}
			sortMovements();
		}
	}

	/**
	 * A JSON page goes to the card's movements while browsing and to the search list while
	 * searching. An initial page replaces what is there; a later page is appended.
	 */
	private void updateFromRetrieveCardMovementsResponse(RetrieveCardMovementsJsonOperation response) {
		// Nothing changes when the card is not in the session, even for search pages, which do not
		// touch the card at all.
		Card card = getCard();
		if ((response != null) && (card != null)) {
			if (retrievalMode == MovementsRetrievalMode.BROWSE) {
				if (response.isInitialRequest()) {
					card.setMovements(response);
				} else {
					card.appendMovements(response);
				}
				updateBrowsingMovementsFromCard();
			} else if (retrievalMode == MovementsRetrievalMode.SEARCH) {
				if (response.isInitialRequest()) {
					this.searchingMovements.sortedMovements.clear();
				}
				CardMovementList responseMovementList = response.getMovementList();
				if ((responseMovementList != null) && (responseMovementList.getMovements() != null)) {
					this.searchingMovements.sortedMovements.addAll(responseMovementList.getMovements());
				}
			}
			// Re-sorting after each page keeps appended movements in the user's chosen order
			// instead of arrival order.
			sortMovements();
		}
	}

	/**
	 * The page is written into the card first and the browsing list is then copied from the card,
	 * so the card stays the source of the browsing list.
	 */
	private void updateBrowsingMovementsFromResponse(RetrieveCardXmlOperation response) {
		updateCardMovementsFromResponse(response);
		updateBrowsingMovementsFromCard();
	}

	/**
	 * An initial request replaces the card's movements; a later page is appended to them.
	 */
	private void updateCardMovementsFromResponse(RetrieveCardXmlOperation response) {
		Card card = getCard();
		if ((response != null) && (card != null)) {
			if (response.isInitialRequest()) {
				card.setMovements(response.getCardMovementList());
			} else {
				card.appendMovements(response.getCardMovementList());
			}
		}
	}

	/**
	 * An initial response clears the search list before its movements are added; later pages
	 * append.
	 */
	private void updateSearchingMovementsFromResponse(RetrieveCardMovementsXmlOperation response) {
		if (response != null) {
			CardMovementList responseMovementList = response.getCardMovementList();
			List<CardMovement> responseMovements =  responseMovementList != null ? responseMovementList.getMovements() : null;
			ArrayList<CardMovement> searchingMovementList = this.searchingMovements != null ? this.searchingMovements.sortedMovements : null;
			if (searchingMovementList == null) {
				searchingMovementList = new ArrayList<CardMovement>();
			} else {
				if (response.isInitialRequest()) {
					searchingMovementList.clear();
				}
			}
			if (responseMovements != null) {
				searchingMovementList.addAll(responseMovements);
			}
		}
	}

	/**
	 * Both alias and name are replaced with the values the response returns.
	 */
	private void updateFromUpdateCardAliasResponse(UpdateCardAliasJsonOperation response) {
		if (response != null) {
			Card card = getCard();
			if (card != null) {
				String newAliasToSet = response.getAlias();
				String newNameToSet = response.getName();
				card.setAlias(newAliasToSet);
				card.setName(newNameToSet);
			}
		}
	}

	/**
	 * State for one retrieval mode, as an inner class of the process. sortedMovements is created
	 * with the holder and is emptied, never replaced, by the shown code.
	 */
	private class MovementListHolder {
		private ArrayList<CardMovement> sortedMovements = new ArrayList<CardMovement>();
		private RetrieveCardMovementsJsonOperation lastAccountMovementsOperation;
		private RetrieveCardMovementsXmlOperation lastAccountXmlMovementsOperation;
		private SortableManager.SortableConcept<CardMovement> sortingConcept;
		/**
		 * Starts false, so a holder reports descending until sortMovements(concept, ascending)
		 * sets it.
		 */
		private boolean sortingAscending;
		/**
		 * False until a successful response marks the list as loaded, or until
		 * updateBrowsingMovementsFromCard finds a movement list on the card.
		 */
		private boolean movementListLoaded;
	}
}

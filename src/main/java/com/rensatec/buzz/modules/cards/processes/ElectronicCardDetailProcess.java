package com.rensatec.buzz.modules.cards.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.SortableManager;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.io.process.BaseProcess;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountMovement;
import com.rensatec.buzz.model.BankAccountMovementList;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.accounts.operations.RetrieveAccountMovementsJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveAccountMovementsXmlOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveAccountXmlOperation;
import com.rensatec.buzz.modules.cards.ElectronicCardTransactionSearchDialogFragment;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardJsonOperation;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardLimitsXmlOperation;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardMovementsJsonOperation;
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
 * Card Detail Process
 */
public class ElectronicCardDetailProcess extends BaseLoggedProcess {

	public enum MovementsRetrievalMode {
		BROWSE,
		SEARCH,
	}

	/**
	 * Per-mode movement state. BROWSE and SEARCH each keep their own list, sort settings, loaded
	 * flag and last paged operations, so switching modes does not discard the other mode's
	 * results.
	 */
	private class MovementListHolder
	{
		private ArrayList<BankAccountMovement> sortedMovements;
		private boolean sortingAscending;
		private RetrieveAccountMovementsJsonOperation lastAccountMovementsOperation;
		private RetrieveAccountMovementsXmlOperation lastAccountXmlMovementsOperation;
		private SortableManager.SortableConcept<BankAccountMovement> sortingConcept;
		private boolean movementListLoaded;

		private MovementListHolder()
		{
			sortedMovements = new ArrayList<BankAccountMovement>();
		}
	}

	/**
	 * The associated card id.
	 */
	private final String cardId;

	private final Card associatedCard;

	private MovementListHolder browsingMovements;
	private MovementListHolder searchingMovements;
	private AtomicBoolean isLoadingData;
	private ElectronicCardTransactionSearchDialogFragment.SearchFilter searchFilter;
	private MovementsRetrievalMode retrievalMode;
	private boolean showFilter;

	private boolean showCardForCVV;

	private boolean showFront;

	private String retrievedCvv;
	private String numId;
	private String numberId;

    BankAccount account;
	private BankAccountMovement selectedMovement;


	/**
	 * Retrieves a new instance of the card detail process.
	 * @param activity The activity requesting the new process.
	 * @param cardId The card id for the proces.
	 * @return The new process instance.
	 */
	public static ElectronicCardDetailProcess newInstance(Activity activity,
	                                                      String cardId) {
		return newInstance(activity,
                           cardId,
		                   false,
		                   null);
	}

	/**
	 * Retrieves a new instance of the card detail process.
	 * @param activity The activity requesting the new process.
	 * @param cardId The card id for the proces.
	 * @param removePreviousInstances Identifies whether all previous process instances must be
	 * removed or not.
	 * @param card The card handled by the process.
	 * @return The new process instance.
	 */
	public static ElectronicCardDetailProcess newInstance(Activity activity,
	                                                      String cardId,
	                                                      boolean removePreviousInstances,
	                                                      Card card) {
		ElectronicCardDetailProcess result = new ElectronicCardDetailProcess(cardId,
		                                                            null,
		                                                            card);
		result.start(activity, removePreviousInstances);

		return(result);
	}

	public static ElectronicCardDetailProcess newInstance(Activity activity,
	                                                      String cardId,
	                                                      BaseProcess parentProcess) {
		return newInstance(activity, cardId, parentProcess, false);
	}

	/**
	 * Retrieves a new instance of the card detail process.
	 * @param activity The activity requesting the new process.
	 * @param cardId The card id for the proces.
	 * @param parentProcess Process that is launching this one.
	 * @return The new process instance.
	 */
	public static ElectronicCardDetailProcess newInstance(Activity activity,
	                                                      String cardId,
	                                                      BaseProcess parentProcess,
	                                                      boolean removePreviousInstances) {
		ElectronicCardDetailProcess result = new ElectronicCardDetailProcess(cardId,
		                                                            parentProcess,
		                                                            null);
		result.start(activity, removePreviousInstances);

		return(result);
	}

	/**
	 * Constructor
	 * @param cardId The card id for the process.
	 * @param parentProcess Process that is launching this one.
	 */
	private ElectronicCardDetailProcess(String cardId,
	                                    BaseProcess parentProcess,
	                                    Card card) {
		super(parentProcess);

		// numId and numberId are two names built from the card by different helpers. Both are null
		// when the process is created without a card, as the parentProcess overloads do.
		numId = card != null ? Tools.getFriendlyName(null, card.getTypeDescription(), card.getFormattedPAN()) : null;

		this.browsingMovements = new MovementListHolder();
		this.searchingMovements = new MovementListHolder();
		this.cardId = cardId;
		this.isLoadingData = new AtomicBoolean(false);
		this.showFilter = true;
		this.showCardForCVV = false;
		this.showFront = true;
		this.retrievedCvv = null;
		this.numberId = card != null ? CardUtils.getFriendlyName(card) : null;

		associatedCard = card;

		// A new process starts in BROWSE mode, so the accessors use the browsing holder until the
		// mode is changed.
		this.retrievalMode = MovementsRetrievalMode.BROWSE;
	}

	/**
	 * Retrieves the associated card id.
	 * @return The associated card id.
	 */
	public String getCardId() { return(cardId); }

	/**
	 * Retrieves the associated card.
	 * @return The associated card.
	 */
	public Card getCard() {
		// Looks the card up by id in the session card list each time, independently of
		// associatedCard. Returns null when there is no session, no list, or no match.
		Card result = null;
		Session session = getSession();
		if (session != null) {
			CardList cards = session.getCardList();
			if (cards != null) {
				result = cards.getCardFromCardIdentifier(cardId);
			}
		}

		return(result);
	}

	/**
	 * Gets the movements retrieval mode
	 * @return The movements retrieval mode.
	 */
	public MovementsRetrievalMode getMovementsRetrievaMode() {
		return(this.retrievalMode);
	}

	/**
	 * Sets the movements retrieval mode.
	 * @param retrievalMode
	 */
	public void setMovementsRetrievalMode(MovementsRetrievalMode retrievalMode) {
		this.retrievalMode = retrievalMode;
	}

	/**
	 * Returns null only when retrievalMode is null. Callers then fall back to their defaults: a
	 * null list, ascending sort, and "loaded" reported as true.
	 */
	private MovementListHolder getMovementListHolder() {
		MovementListHolder result = null;
		if (retrievalMode != null) {
			switch (retrievalMode) {
				case BROWSE: {
					result = browsingMovements;
					break;
				}
				case SEARCH: {
					result = searchingMovements;
					break;
				}
			}
		}

		return(result);
	}

	/**
	 * Retrieves the movement at the specified position.
	 * @param position The position we look for.
	 * @return The movement at the specified position.
	 */
	public BankAccountMovement getMovement(int position) {
		BankAccountMovement result = null;
		// Out-of-range positions and a missing list both yield null.
		ArrayList<BankAccountMovement> sortedMovements = getSortedMovements();
		if ((sortedMovements != null) &&
			(position >= 0) &&
			(position < sortedMovements.size())) {
			result = sortedMovements.get(position);
		}

		return(result);
	}

	public int getSelectedMovementIndex() {
		ArrayList<BankAccountMovement> sortedMovements = getSortedMovements();
		// Selection is held by object, not by index, so it follows the movement when the list is
		// re-sorted. Returns -1 when the movement is not in the current mode's list.
		return sortedMovements != null && selectedMovement != null ? sortedMovements.indexOf(selectedMovement) : -1;
	}

	public void setSelectedMovementIndex(int index) {
		// An out-of-range index clears the selection to null.
		selectedMovement = getMovementAtPosition(index);
	}

	public BankAccountMovement getSelectedMovement() {
		return selectedMovement;
	}

	public BankAccountMovement getMovementAtPosition(int position) {
		BankAccountMovement result = null;
		ArrayList<BankAccountMovement> sortedMovements = getSortedMovements();
		if (sortedMovements != null && position >= 0 && position < sortedMovements.size()) {
			result = sortedMovements.get(position);
		}
		return result;
	}

	public int getMovementIndex(BankAccountMovement accountMovement) {
		ArrayList<BankAccountMovement> sortedMovements = getSortedMovements();
		return sortedMovements != null ? sortedMovements.indexOf(accountMovement) : -1;
	}

	/**
	 * Retrieves the internal account movements array. They can be sorted or not.
	 * @return The internal account movements array. They can be sorted or not.
	 */
	public ArrayList<BankAccountMovement> getSortedMovements() {
		ArrayList<BankAccountMovement> result = null;
		MovementListHolder holder = getMovementListHolder();
		if (holder != null) {
			result = holder.sortedMovements;
		}

		return result;
	}

	public void clearSortedMovements() {
		MovementListHolder holder = getMovementListHolder();
		if (holder != null) {
			if (holder.sortedMovements != null) {
				holder.sortedMovements.clear();

			}
			holder.movementListLoaded = false;
		}
	}

	public ElectronicCardTransactionSearchDialogFragment.SearchFilter getSearchFilter() {
		return searchFilter;
	}

	public void setSearchFilter(ElectronicCardTransactionSearchDialogFragment.SearchFilter newValue) {
		searchFilter = newValue;
	}

	/**
	 * Sets the internal account movements array.
	 * @param newValue
	 */
	public void setSortedMovements(ArrayList<BankAccountMovement> newValue) {
		MovementListHolder holder = getMovementListHolder();
		if (holder != null) {
			// This stores the given reference without copying it. Later clear() calls on this
			// holder will empty the caller's list.
			holder.sortedMovements = newValue;
		}
	}

	public boolean isShowFilter() {
		return showFilter;
	}

	public void setShowFilter(boolean showFilter) {
		this.showFilter = showFilter;
	}

	public boolean isShowingCardForCvv() {
		return showCardForCVV;
	}

	public void setShowingCardForCvv(boolean showCard) {
		showCardForCVV = showCard;
	}

	public boolean isShowingFront() {
		return showFront;
	}

	public void setShowingFront(boolean showFront) {
		this.showFront = showFront;
	}

	public String getCvv() {
		return retrievedCvv;
	}

	public void setCvv(String cvv) {
		this.retrievedCvv = cvv;
	}

	public boolean isLoadingData() {
		return isLoadingData.get();
	}

	public void setLoadingData(boolean newValue) {
		isLoadingData.set(newValue);
	}

	public boolean isSortingAscending() {
		// Defaults to ascending when there is no holder.
		boolean result = true;
		MovementListHolder holder = getMovementListHolder();
		if (holder != null) {
			result = holder.sortingAscending;
		}

		return(result);
	}

	/**
	 * Retrieves the sorting concept.
	 * @return
	 */
	public SortableManager.SortableConcept<BankAccountMovement> getSortingConcept() {
		SortableManager.SortableConcept<BankAccountMovement> result = null;
		MovementListHolder holder = getMovementListHolder();
		if (holder != null) {
			result = holder.sortingConcept;
		}

		return(result);
	}

	public RetrieveAccountMovementsJsonOperation getLastCardMovementsOperation() {
		RetrieveAccountMovementsJsonOperation result = null;

		MovementListHolder holder = getMovementListHolder();
		if (holder != null) {
			result = holder.lastAccountMovementsOperation;
		}

		return(result);
	}

	public boolean isMovementListLoaded() {
		// Defaults to true when there is no holder.
		boolean result = true;
		MovementListHolder holder = getMovementListHolder();
		if (holder != null) {
			result = holder.movementListLoaded;
		}

		return(result);
	}

	/**
	 * Always rebuilds the browsing list, whatever the current mode. The list is cleared first, so
	 * it mirrors the account's movements. When there is no account or movement list, it stays
	 * empty and the loaded flag is left unchanged. The browsing list must not be null when this
	 * runs.
	 */
	public void updateBrowsingMovementsFromCard() {
		if (browsingMovements != null) {
			browsingMovements.sortedMovements.clear();
			BankAccount bankAccount = getAccount();
			if (bankAccount != null) {
				BankAccountMovementList cardMovementList = bankAccount.getMovements();
				if (cardMovementList != null) {
					browsingMovements.movementListLoaded = true;
					List<BankAccountMovement> cardMovements = cardMovementList.getMovements();
					if (cardMovements != null && cardMovements.size() > 0) {
						browsingMovements.sortedMovements.addAll(cardMovements);
					}
				}
			}
		}
	}

	/**
	 * Sorts the movements with the current settings. Previous sorting can be null.
	 */
	private void sortMovements() {
		MovementListHolder holder = getMovementListHolder();
		if (holder != null && holder.sortingConcept != null) {
			// Sorts the holder's list in place. With no sort concept set, the list keeps the order
			// in which it was received.
			holder.sortingConcept.sort(holder.sortingAscending, holder.sortedMovements);
		}
	}

	/**
	 * Sorts the movements as passed as parameters.
	 * @param sortingConcept
	 */
	public void sortMovements(SortableManager.SortableConcept<BankAccountMovement> sortingConcept,
	                          boolean ascending) {
		MovementListHolder holder = getMovementListHolder();
		if (holder != null) {
			// The settings are stored before sorting, so later responses are re-sorted with the
			// same concept and direction.
			holder.sortingConcept = sortingConcept;
			holder.sortingAscending = ascending;
			sortMovements();
		}
	}

	/**
	 * Clears the card data.
	 */
	public void clearCardData() {
		// Clears the card details.
		Card targetCard = getCard();
		// Clears the card held in the session card list. Only the current mode's movement list is
		// emptied; the other holder keeps its list.
		if (targetCard != null) {
			targetCard.setDetails(null);
			// The cast chooses which setMovements overload receives the null.
			targetCard.setMovements((RetrieveCardMovementsJsonOperation)null);
		}

		// Clears the movement list.
		MovementListHolder holder = getMovementListHolder();
		if (holder != null) {
			if (holder.sortedMovements != null) {
				holder.sortedMovements.clear();
			}
			holder.movementListLoaded = false;
		}
	}

	/**
	 * Retrieves if there are more account movements to be retrieved.
	 * @return
	 */
	public boolean requiresAccountMovementsRetrieval() {
		boolean result = false;
		MovementListHolder holder = getMovementListHolder();
		RetrieveAccountMovementsJsonOperation lastOperation = null;
		if (holder != null) {
			lastOperation = holder.lastAccountMovementsOperation;
		}

		if (lastOperation != null) {
			// Without a previous paged operation this reports false, so no further page is
			// requested.
			result = lastOperation.areThereMoreMovements();
		}

		return(result);
	}

	/**
	 * Invokes the account movements retrieve operation for paged list.
	 * @return The corresponding operation information.
	 */
	public XmlHttpClient.OperationInformation invokeRetrieveAccountMovementsNextOperation() {
		XmlHttpClient.OperationInformation result = null;
		ToolBox toolBox = getToolBox();
		String cardId = getCardId();


		MovementListHolder holder = getMovementListHolder();
		if ((toolBox != null) &&
			(!TextUtils.isEmpty(cardId)) &&
			(holder != null)) {
			// Set before invoking the operation. The matching branch in onNotificationPosted
			// clears it.
			isLoadingData.set(true);
			// The next-page operation is built from the previous one, and the holder field is
			// replaced with it. A later call then continues from this page.
			holder.lastAccountMovementsOperation = RetrieveAccountMovementsJsonOperation.newInstanceForNextPagedOperation(toolBox,
			                                                                                                              holder.lastAccountMovementsOperation);
			result = invokeOperation(holder.lastAccountMovementsOperation);
		}

		return(result);
	}

	/**
	 * Invokes the account retrieve operation
	 * @param loadingData Not used.
	 * @return The corresponding operation information.
	 */
	public XmlHttpClient.OperationInformation invokeRetrieveCardOperation(boolean loadingData) {

		RetrieveAccountXmlOperation accountXmlDetailsOperation = null;
		XmlHttpClient.OperationInformation result = null;
		ToolBox toolBox = getToolBox();
		String cardId = getCardId();
		if ((toolBox != null) &&
			(!TextUtils.isEmpty(cardId))) {
			isLoadingData.set(true);
			Session session = getSession();
			// getSession() and its user must be non-null here; unlike getCard, this path does not
			// check them.
			SessionUser sessionUser = session.getSessionUser();

			accountXmlDetailsOperation = new RetrieveAccountXmlOperation(toolBox,
					cardId,
					sessionUser.getHostSessionId(),
					sessionUser.getCardNumber(),true);

			result = invokeOperation(accountXmlDetailsOperation);
		}

		return(result);
	}

	public XmlHttpClient.OperationInformation invokeRetrieveCardMovementsInitialOperation() {
		XmlHttpClient.OperationInformation result = null;
		ToolBox toolBox = getToolBox();
		String cardId = getCardId();
		// Always targets the browsing holder, regardless of the current mode. The movements come
		// with the account retrieval, whose answer fills the browsing list.
		MovementListHolder holder = browsingMovements;
		if ((toolBox != null) &&
			(!TextUtils.isEmpty(cardId)) &&
			(holder != null)) {
			isLoadingData.set(true);
			// The list is cleared and marked not loaded before the request. Stale rows are
			// therefore never reported as loaded while the response is pending.
			holder.movementListLoaded = false;
			if (holder.sortedMovements != null) {
				holder.sortedMovements.clear();
			}
			result = invokeRetrieveCardOperation(true);
		}

		return(result);
	}

	/**
	 * Invokes the account movements operations for first paged search.
	 * @return The corresponding operation information.
	 */

	public XmlHttpClient.OperationInformation invokeRetrieveCardMovementsInitialOperation(ElectronicCardTransactionSearchDialogFragment.SearchFilter filter) {

		String cardId = getCardId();
		XmlHttpClient.OperationInformation result = null;
		ToolBox toolBox = getToolBox();
		// A search always fills the searching holder and records the filter, whatever the current
		// mode.
		MovementListHolder holder = searchingMovements;
		Session session = getSession();
		// getSession() and its user must be non-null here; this runs before the guard below.
		// cardId is only checked for null, not for emptiness.
		SessionUser sessionUser = session.getSessionUser();
		if ((toolBox != null) &&
				(cardId != null) &&
				(filter != null) &&
				(holder != null)) {

			setSearchFilter(filter);
			isLoadingData.set(true);
			holder.movementListLoaded = false;
			if (holder.sortedMovements != null) {
				holder.sortedMovements.clear();
			}

			// The search operation is stored in lastAccountXmlMovementsOperation, not
			// lastAccountMovementsOperation. requiresAccountMovementsRetrieval and the next-page
			// methods therefore do not chain from it.
			holder.lastAccountXmlMovementsOperation = RetrieveAccountMovementsXmlOperation.newInstanceForFirstPagedSearchOperation(toolBox,
					sessionUser.getHostSessionId(),
					sessionUser.getCardNumber(),
					cardId,
					filter.getFromDate(),
					filter.getToDate());

			result = invokeOperation(holder.lastAccountXmlMovementsOperation);

		}

		return(result);
	}

	/**
	 * Invokes the account movements operation for next paged list.
	 * @return
	 */
	public XmlHttpClient.OperationInformation invokeRetrieveCardMovementsNextOperation() {
		XmlHttpClient.OperationInformation result = null;
		ToolBox toolBox = getToolBox();
		String cardId = getCardId();
		MovementListHolder holder = getMovementListHolder();
		if ((toolBox != null) &&
			(!TextUtils.isEmpty(cardId)) &&
			(holder != null)) {
			isLoadingData.set(true);
			holder.lastAccountMovementsOperation = RetrieveAccountMovementsJsonOperation.newInstanceForNextPagedOperation(toolBox,
			                                                                                                              holder.lastAccountMovementsOperation);
			result = invokeOperation(holder.lastAccountMovementsOperation);
		}

		return(result);
	}


	/**
	 * Activates a card
	 */
	public void invokeActivateCard() {
		ToolBox toolBox = getToolBox();
		String cardId = getCardId();

		if ((toolBox != null) &&
				(!TextUtils.isEmpty(cardId))) {
			// Passes false as the blocked flag. Unlike the other invoke methods, it does not set
			// the loading flag and returns nothing.
			UpdateCardIsBlockedJsonOperation op = new UpdateCardIsBlockedJsonOperation(toolBox,
					cardId,false, null);
			invokeOperation(op);
		}


	}

	/**
	 * Invokes the update information operation for alias and nickname.
	 * @param alias The new alias.
	 * @return The corresponding operation information.
	 */
	public XmlHttpClient.OperationInformation invokeUpdateAliasOperation(String alias) {
		XmlHttpClient.OperationInformation result = null;
		ToolBox toolBox = getToolBox();
		String cardId = getCardId();
		if ((toolBox != null) &&
			(!TextUtils.isEmpty(cardId))) {
			isLoadingData.set(true);
			UpdateCardAliasJsonOperation operation = new UpdateCardAliasJsonOperation(toolBox,
			                                                                     cardId,
			                                                                     alias);
			result = invokeOperation(operation);
		}

		return(result);
	}

	@Override
	protected void onNotificationPosted(String notificationId, Object response) {
		super.onNotificationPosted(notificationId, response);

		// Each branch matches the notification id and then checks the parser type before casting,
		// so a response whose parser does not match its id is ignored. The card and account
		// movements JSON, alias, account and movements search branches clear the loading flag
		// whatever the result; the card and limits XML branches clear it only on success.
		if (RetrieveCardJsonOperation.OPERATION_ID.equals(notificationId))
		{
			JSONParser parser = JSONParserResponse.getJSONParser(response);
			if (parser instanceof RetrieveCardJsonOperation)
			{
				RetrieveCardJsonOperation op = (RetrieveCardJsonOperation) parser;
				if (successfulResponse(op))
				{
				}
			}
		}
		else if (RetrieveCardMovementsJsonOperation.OPERATION_ID.equals(notificationId))
		{
			JSONParser parser = JSONParserResponse.getJSONParser(response);
			if (parser instanceof RetrieveCardMovementsJsonOperation)
			{
				RetrieveCardMovementsJsonOperation op = (RetrieveCardMovementsJsonOperation) parser;
				if (successfulResponse(op))
				{
				}

				isLoadingData.set(false);
				MovementListHolder holder = getMovementListHolder();
				if (holder != null) {
					holder.movementListLoaded = true;
				}
			}
		}
		else if (RetrieveAccountMovementsJsonOperation.OPERATION_ID.equals(notificationId))
		{
			JSONParser parser = JSONParserResponse.getJSONParser(response);
			if (parser instanceof RetrieveAccountMovementsJsonOperation)
			{
				RetrieveAccountMovementsJsonOperation op = (RetrieveAccountMovementsJsonOperation) parser;
				if (successfulResponse(op))
				{
					// A next page is added to the account's movements while browsing, and to the
					// search results while searching.
					BankAccount bankAccount = getAccount();
					BankAccountMovementList page = op.getMovementList();
					if (retrievalMode == MovementsRetrievalMode.BROWSE && bankAccount != null) {
						bankAccount.appendMovements(op);
						updateBrowsingMovementsFromCard();
					} else if (retrievalMode == MovementsRetrievalMode.SEARCH && page != null && page.getMovements() != null) {
						searchingMovements.sortedMovements.addAll(page.getMovements());
					}
					sortMovements();
				}

				isLoadingData.set(false);
			}
		}
		else if (RetrieveAccountMovementsXmlOperation.OPERATION_ID.equals(notificationId))
		{
			DocumentParser parser = DocumentParserResponse.getDocumentParser(response);
			if (parser instanceof RetrieveAccountMovementsXmlOperation)
			{
				RetrieveAccountMovementsXmlOperation op = (RetrieveAccountMovementsXmlOperation) parser;
				if (successfulResponse(op))
				{
					// The results are applied only if the mode is still SEARCH when the response
					// arrives. The loaded flag is then set on the holder of the current mode.
					updateFromRetrieveCardMovementsSearchResponse(op);

					MovementListHolder holder = getMovementListHolder();
					if (holder != null) {
						holder.movementListLoaded = true;
					}
				}

				isLoadingData.set(false);
			}
		}
		else if (UpdateCardAliasJsonOperation.OPERATION_ID.equals(notificationId))
		{
			JSONParser parser = JSONParserResponse.getJSONParser(response);
			if (parser instanceof UpdateCardAliasJsonOperation)
			{
				UpdateCardAliasJsonOperation op = (UpdateCardAliasJsonOperation) parser;
				if (successfulResponse(op))
				{
					updateFromUpdateCardAliasResponse(op);
				}

				isLoadingData.set(false);
			}
		}else if (RetrieveCardXmlOperation.OPERATION_ID.equals(notificationId)) {
			DocumentParser parser = DocumentParserResponse.getDocumentParser(response);
			if (parser instanceof RetrieveCardXmlOperation) {
				RetrieveCardXmlOperation op = (RetrieveCardXmlOperation) parser;
				if (successfulResponse(op)) {
					isLoadingData.set(false);
					MovementListHolder holder = getMovementListHolder();
					if (holder != null) {
						holder.movementListLoaded = true;
					}
				}
			}
		} else if (RetrieveAccountXmlOperation.OPERATION_ID.equals(notificationId)) {
			DocumentParser parser = DocumentParserResponse.getDocumentParser(response);
			if (parser instanceof RetrieveAccountXmlOperation) {
				RetrieveAccountXmlOperation op = (RetrieveAccountXmlOperation) parser;
				if (successfulResponse(op)) {
					// Order matters here. The account is rebuilt first, because the movements
					// update reads it through getAccount() and does nothing when it is null.
					updateFromRetrieveCardResponse(op);
					updateFromRetrieveCardMovementsResponse(op);

					MovementListHolder holder = getMovementListHolder();
					if (holder != null) {
						holder.movementListLoaded = true;
					}
				}

				isLoadingData.set(false);
			}
		} else if (RetrieveCardLimitsXmlOperation.OPERATION_ID.equals(notificationId)) {
			DocumentParser parser = DocumentParserResponse.getDocumentParser(response);
			if (parser instanceof RetrieveCardLimitsXmlOperation) {
				RetrieveCardLimitsXmlOperation op = (RetrieveCardLimitsXmlOperation) parser;
				if (successfulResponse(op)) {
					updateFromRetrieveCardResponse(op);
					isLoadingData.set(false);
				}
			}
		}
	}

	/**
	 * Creates the account with the response of the retrieve account operation.
	 * @param operation The response operation with the needed information.
	 */
	private void updateFromRetrieveCardResponse(RetrieveAccountXmlOperation operation) {
		Session session = getSession();
		if ((session != null) &&
				(operation != null)) {

			// A new account is created on every response, replacing the previous one and its
			// movements. Only the card id and a fixed string are set here; the details come from
			// the response.
			account = new BankAccount(null,null,null,null,
					cardId,
					null,
					null,
					null,
					"Bs.",
					null,null,null, null,null);
			if (account != null) {
				BankAccount.BankAccountDetails details = operation.getBankAccountDetails();
				account.setDetails(details);
			}
		}
	}

	/**
	 * Updates the card limits with the response of the retrieve card limits operation.
	 * @param operation The response operation with the needed information.
	 */
	private void updateFromRetrieveCardResponse(RetrieveCardLimitsXmlOperation operation) {
		Session session = getSession();
		if ((session != null) &&
				(operation != null)) {
			CardList cardList = session.getCardList();
			if (cardList != null) {
				// The card is looked up by the id carried in the response, so each channel's
				// limits response updates the card it names.
				Card card = cardList.getCardFromCardIdentifier(operation.getCardId());
				if (card != null) {
					card.setLimits(operation);
				}
			}
		}
	}

	public void invokeRetrieveCardLimitsOperation(boolean loadingData) {
		ToolBox toolBox = getToolBox();
		// associatedCard must be non-null here. Only the newInstance overload that takes a Card
		// can supply one.
		String bkCard = associatedCard.getProductId();

		if ((toolBox != null) &&
				(bkCard != null) &&
				!TextUtils.isEmpty(bkCard)
				) {

			//	Retrieve POS info
			invokeRetrieveCardLimitsOperation(toolBox, bkCard, "POS");
			// Retrieve Cash Info
			invokeRetrieveCardLimitsOperation(toolBox, bkCard, "CAJE");
		}
	}

	private void invokeRetrieveCardLimitsOperation(ToolBox toolBox, String bkCard, String channel) {
		RetrieveCardLimitsXmlOperation op = new RetrieveCardLimitsXmlOperation(toolBox, bkCard, channel);
		invokeOperation(op);

	}


	/**
	 * Updates the movements with the response of the retrieve account operation.
	 * @param operation The response operation with the needed information.
	 */
	private void updateFromRetrieveCardMovementsResponse(RetrieveAccountXmlOperation operation) {
			// Browse results are applied only in BROWSE mode. The current holder is re-sorted
			// either way.
			if (retrievalMode == MovementsRetrievalMode.BROWSE) {
				updateBrowsingMovementsFromResponse(operation);
			}

			sortMovements();
	}

	private void updateFromRetrieveCardMovementsSearchResponse(RetrieveAccountMovementsXmlOperation operation) {
		if (retrievalMode == MovementsRetrievalMode.SEARCH) {
			updateSearchingMovementsFromResponse(operation);

		}

		sortMovements();
	}

	/**
	 * Updates the browsing movement at the end of the list.
	 * @param operation The retrieve card operation.
	 * */
	private void updateBrowsingMovementsFromResponse(RetrieveAccountXmlOperation operation) {
		updateCardMovementsFromResponse(operation);
		updateBrowsingMovementsFromCard();
	}

	private void updateCardMovementsFromResponse(RetrieveAccountXmlOperation operation) {
		BankAccount bankAccount = getAccount();
		if ((operation != null) &&
				(bankAccount != null)) {
			// The initial request replaces the account's movements; later pages are appended to
			// them.
			if (operation.isInitialRequest()) {
				bankAccount.setMovements(operation.getAccountMovementList());
			} else {
				bankAccount.appendMovements(operation.getAccountMovementList());
			}
		}
	}

	/**
	 * The stored account is returned only while a session exists; otherwise the result is null.
	 */
	public BankAccount getAccount(){
		BankAccount result = null;

		Session session = getSession();
		if (session != null) {
			result =account;
		}
		return result;
	}

	/**
	 * Updates the searching movements at the end of the list.
	 * @param operation The retrieve card movements operation.
	 */
	private void updateSearchingMovementsFromResponse(RetrieveAccountMovementsXmlOperation operation) {
		if (operation != null) {
			BankAccountMovementList responseAccountMovementList = operation.getAccountMovementList();
			List<BankAccountMovement> responseMovements = null;
			if (responseAccountMovementList != null) {
				responseMovements = responseAccountMovementList.getMovements();
			}

			ArrayList<BankAccountMovement> searchingMovementList = null;
			if (searchingMovements != null) {
				searchingMovementList = searchingMovements.sortedMovements;
			}

			// Each search response replaces the previous results instead of appending to them.
			if (searchingMovementList == null) {
				searchingMovementList = new ArrayList<BankAccountMovement>();
			} else {
				searchingMovementList.clear();
			}

			if (responseMovements != null) {
				searchingMovementList.addAll(responseMovements);
			}
		}
	}

	/**
	 * Updates the card with the response of the update card alias operation.
	 * @param operation Th response operation with the needed information.
	 */
	private void updateFromUpdateCardAliasResponse(UpdateCardAliasJsonOperation operation) {
		if (operation != null) {
			Card card = getCard();
			if (card != null) {
				String newAliasToSet = operation.getAlias();
				String newNameToSet = operation.getName();

				// Both the alias and the name are taken from the response, replacing the card's
				// current values.
				card.setAlias(newAliasToSet);
				card.setName(newNameToSet);
			}
		}
	}

	public String getNumId() { return numId; }

	public String getNumberId() {
		return numberId;
	}

	public Card getAssociatedCard() {
		return associatedCard;
	}
}

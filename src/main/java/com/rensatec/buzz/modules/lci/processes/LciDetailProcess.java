package com.rensatec.buzz.modules.lci.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.SortableManager;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.io.process.BaseProcess;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.CardMovementList;
import com.rensatec.buzz.model.Lci;
import com.rensatec.buzz.model.LciList;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.modules.cards.CardSearchFilter;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardMovementsJsonOperation;
import com.rensatec.buzz.modules.cards.operations.UpdateCardIsBlockedJsonOperation;
import com.rensatec.buzz.modules.lci.operations.RetrieveLciMovementsXmlOperation;
import com.rensatec.buzz.modules.lci.operations.RetrieveLciXmlOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process that keeps the LCI movement list structure that will be presented
 * to the user, and the parameters that relate an LCI screen to another.
 */
public class LciDetailProcess extends
		BaseLoggedProcess {

	/**
	 * Helper class that keeps all the information about the list that will be
	 * presented to the user.
	 */
	private class MovementListHolder {
		
		/** Sorted movement list. */
		private ArrayList<CardMovement> sortedMovements = new ArrayList<CardMovement>();
		
		/** Movements operation. */
		public RetrieveCardMovementsJsonOperation lastAccountMovementsOperation;
		
		/** Mark to know if the movement list was succesfully loaded. */
		private boolean movementListLoaded;
		
		/** Mark to indicate if the list is sorted ascendingly. */
		private boolean sortingAscending;
		
		/** Sorting concept applied to the movements. */
		private SortableManager.SortableConcept<CardMovement> sortingConcept;
	}

	/**
	 * Enumeration that indicates the retrieval mode for the
	 * LciDetailProcess, that will have on consequence different LCI
	 * movements presented.
	 */
	public enum MovementsRetrievalMode {
		/** Browsing mode. */
		BROWSE,
		/** Searching mode. */
		SEARCH
	}

	// ------------------------------------------------//
	// Attributes //
	// ------------------------------------------------//

	/** Holder for the browsing movements. */
	private MovementListHolder browsingMovements = new MovementListHolder();

	/** Holder for the searching movements. */
	private MovementListHolder searchingMovements = new MovementListHolder();

	/** Current retrieval mode. */
	private MovementsRetrievalMode retrievalMode;

	/** Card search filter. */
	private CardSearchFilter searchFilter;

	/** Identifier of the LCI card. */
	private String lciId;

	/** Selected movement. */
	private CardMovement selectedMovement;

	/** Mark to know if the operation is loading data. */
	private AtomicBoolean isLoadingData;

	/** Mark to know if the filter must be shown or hiden. */
	private boolean showFilter;

	/** Mark to know if the Lci must be shown for the CVV or not. */
	private boolean showCardForCVV;

	/** Mark to know if the Lci show be shown front or back. */
	private boolean showFront;

	/** Last retrieved CVV. */
	private String retrievedCvv;
	
	

	/**
	 * Public and not assigned in this class. getLciMovementListDetail returns it as is.
	 */
	public CardMovementList lciMovementListDetail;




	// ------------------------------------------------//
	// Constructors //
	// ------------------------------------------------//

	/**
	 * Constructor.
	 * 
	 * @param lciId
	 *            Identifier of the card.
	 * @param parent
	 *            {@link BaseProcess} parent from where the current
	 *            process is created.
	 */
	private LciDetailProcess(String lciId, BaseProcess parent) {
		// Every flag starts in its default here. The retrieval mode is left null until
		// setMovementsRetrievalMode is called, so the holder-based getters return their defaults
		// until then.
		super(parent);
		showFilter = true;
		showCardForCVV = false;
		showFront = true;
		retrievedCvv = null;
		isLoadingData = new AtomicBoolean(false);
		this.lciId = lciId;
	}

	// ------------------------------------------------//
	// Public methods //
	// ------------------------------------------------//

	/**
	 * Creates a new instance of {@link LciDetailProcess}.
	 * 
	 * @param activity
	 *            The activity where the process is created.
	 * @param lciId
	 *            The card's identifier.
	 * @return The new instance.
	 */
	public static LciDetailProcess newInstance(
			Activity activity, String lciId) {
		return newInstance(activity, lciId, null, false);
	}

	/**
	 * Creates a new instance of {@link LciDetailProcess}.
	 * 
	 * @param activity
	 *            The activity where the process is created.
	 * @param lciId
	 *            The card's identifier.
	 * @param removePreviousInstances
	 *            Indicates if there are previous instances of the process
	 *            and must be removed.
	 * @return The new instance.
	 */
	public static LciDetailProcess newInstance(
			Activity activity, String lciId,
			boolean removePreviousInstances) {
		return newInstance(activity, lciId, null,
				removePreviousInstances);
	}

	/**
	 * Creates a new instance of {@link LciDetailProcess}.
	 * 
	 * @param activity
	 *            The activity where the process is created.
	 * @param lciId
	 *            The card's identifier.
	 * @param parentProcess
	 *            {@link BaseProcess} parent from where the current
	 *            process is created.
	 * @return The new instance.
	 */
	public static LciDetailProcess newInstance(
			Activity activity, String lciId,
			BaseProcess parentProcess) {
		return newInstance(activity, lciId, parentProcess, false);
	}

	/**
	 * Creates a new instance of {@link LciDetailProcess}.
	 * 
	 * @param activity
	 *            The activity where the process is created.
	 * @param lciId
	 *            The card's identifier.
	 * @param parentProcess
	 *            {@link BaseProcess} parent from where the current
	 *            process is created.
	 * @param removePreviousInstances
	 *            Indicates if there are previous instances of the process
	 *            and must be removed.
	 * @return The new instance.
	 */
	public static LciDetailProcess newInstance(
			Activity activity, String lciId,
			BaseProcess parentProcess, boolean removePreviousInstances) {
		LciDetailProcess process = new LciDetailProcess(
				lciId, parentProcess);
		// The process is started before it is returned, so callers receive a running instance.
		process.start(activity, removePreviousInstances);
		return process;
	}

	/**
	 * Sets the retrieved CVV.
	 * 
	 * @param cvv
	 *            The CVV.
	 */
	public void setCvv(String cvv) {
		retrievedCvv = cvv;
	}

	/** {@inheritDoc} */
	@Override
	public synchronized void attachToFragment(BaseFragment fragment) {
		super.attachToFragment(fragment);
	}

	/**
	 * @return The card's identifier.
	 */
	public String getLciId() {
		return lciId;
	}

	/**
	 * Answers the card.
	 * 
	 * @return The card.
	 */
	public Lci getLci() {
		// The card is looked up in the session on every call rather than cached. The result is
		// null if the session, its LCI list or a matching identifier is missing.
		Lci result = null;
		Session session = getSession();
		if (session != null) {
			LciList cardList = session.getLciList();
			if (cardList != null) {
				result = cardList.getCardFromCardIdentifier(lciId);
			}
		}
		return result;
	}

	/**
	 * Answers a mark to indicate if the movement list is being sorted
	 * ascendingly.
	 * 
	 * @return The mark associated to the sorting order, or true if no
	 *         sorting is done.
	 */
	public boolean isSortingAscending() {
		MovementListHolder holder = getMovementListHolder();
		// With no retrieval mode set, the list counts as ascending.
		return holder == null || holder.sortingAscending;
	}

	/**
	 * Answers the movement list sorting concept.
	 * 
	 * @return The object that indicates how the movement list is being
	 *         sorted, or null if no sorting is done.
	 */
	public SortableManager.SortableConcept<CardMovement> getSortingConcept() {
		MovementListHolder holder = getMovementListHolder();
		return holder != null ? holder.sortingConcept : null;
	}

	/**
	 * @return Last executed {@link RetrieveCardMovementsJsonOperation}
	 */
	public RetrieveCardMovementsJsonOperation getLastCardMovementsOperation() {
		MovementListHolder holder = getMovementListHolder();
		return holder != null ? holder.lastAccountMovementsOperation : null;
	}

	/**
	 * Answers a mark to know if the movement list was loaded (at least
	 * one time).
	 * 
	 * @return True if no list must be loaded into the UI or if the
	 *         movement list was loaded.
	 */
	public boolean isMovementListLoaded() {
		MovementListHolder holder = getMovementListHolder();
		// With no retrieval mode set, the list counts as loaded, so callers do not wait for data.
		return holder == null || holder.movementListLoaded;
	}

	/**
	 * Answers the index of a given movement in the list, if the list of
	 * movements is loaded.
	 * 
	 * @param movement
	 *            The movement.
	 * @return The index, or -1 if the movement was not found in the list
	 *         of loaded movements or if the list is not available.
	 */
	public int getMovementIndex(CardMovement movement) {
		ArrayList<CardMovement> sortedMovements = getSortedMovements();
		// Matches by indexOf, so this depends on CardMovement equality.
		return sortedMovements != null ? sortedMovements
				.indexOf(movement) : -1;
	}

	/**
	 * Sets the new movements retrieval mode.
	 * 
	 * @param mode
	 *            The new mode.
	 */
	public void setMovementsRetrievalMode(MovementsRetrievalMode mode) {
		retrievalMode = mode;
	}

	/**
	 * Sets if the card is being shown for the CVV or not.
	 * 
	 * @param showingCard
	 *            Indicates if the card is being shown for the CVV or not.
	 */
	public void setShowingCardForCvv(boolean showingCard) {
		showCardForCVV = showingCard;
	}

	/**
	 * Sets if the front of the card is being shown or not.
	 * 
	 * @param showingFront
	 *            Indicates if the front of the card is being
	 *            shown(true), or the back(false).
	 */
	public void setShowingFront(boolean showingFront) {
		showFront = showingFront;
	}

	/**
	 * Answers the CVV for the card.
	 * 
	 * @return The CVV for the card, or null if no retrieved CVV is
	 *         available.
	 */
	public String getCvv() {
		return retrievedCvv;
	}

	/**
	 * Changes the status for the loading data mark.
	 * 
	 * @param isLoading
	 *            Value to set to mark. "True" if loading, "false"
	 *            otherwise
	 */
	public void setLoadingData(boolean isLoading) {
		// AtomicBoolean keeps the flag visible when it is set from the invoke methods and cleared
		// from the notification handler.
		isLoadingData.set(isLoading);
	}

	/**
	 * Answers a value to indicate if any data regarding the card is being
	 * loaded.
	 * 
	 * @return True if any data regarding the card (LCI details,
	 *         movements...) is being loaded.
	 */
	public boolean isLoadingData() {
		return isLoadingData.get();
	}

	/**
	 * Removes the details of the LCI card, if any is available.
	 */
	public void clearLciData() {
		Lci card = getLci();
		if (card != null) {
			// Only the details are dropped. The card's movements stay as they were.
			card.setDetails(null);
		}
	}

	/**
	 * @return The card's search filter.
	 */
	public CardSearchFilter getSearchFilter() {
		return searchFilter;
	}

	/**
	 * @param searchFilter
	 *            The search filter.
	 */
	public void setSearchFilter(CardSearchFilter searchFilter) {
		this.searchFilter = searchFilter;
	}

	public void invokeActivateLci() {
		ToolBox toolBox = getToolBox();
		String lciId = getLciId();
		if (toolBox != null && !TextUtils.isEmpty(lciId)) {

			// Create operation
			UpdateCardIsBlockedJsonOperation operation = new UpdateCardIsBlockedJsonOperation(
					toolBox, lciId, false, null);

			// Execute operation
			invokeOperation(operation);
		}
	}

		/**
	 * Sorts the movement list based on the sorting information stored
	 * for it.
	 */
	private void sortMovements() {
		MovementListHolder holder = getMovementListHolder();
		if (holder != null && holder.sortingConcept != null) {
			// Sorts the holder's list in place. With no concept set, the list keeps the order it
			// was copied in from the card.
			holder.sortingConcept.sort(holder.sortingAscending,
					holder.sortedMovements);
		}
	}

	/**
	 * Sets the movement sorting information and sorts the movement list,
	 * if it is loaded.
	 * 
	 * @param sortingConcept
	 *            Sorting concept.
	 * @param isAscending
	 *            Mark to know if the order is ascending or descending.
	 */
	public void sortMovements(SortableManager.SortableConcept<CardMovement> sortingConcept,
			boolean isAscending) {
		MovementListHolder holder = getMovementListHolder();
		if (holder != null) {
			holder.sortingConcept = sortingConcept;
			holder.sortingAscending = isAscending;
			sortMovements();
		}
	}

	/**
	 * @return A mark to indicate if the card is being shown to retrieve
	 *         the CVV or not.
	 */
	public boolean isShowingCardForCvv() {
		return showCardForCVV;
	}

	/**
	 * Sets a mark to indicate if the filter must be shown or not.
	 * 
	 * @param showFilter
	 *            The mark.
	 */
	public void setShowFilter(boolean showFilter) {
		this.showFilter = showFilter;
	}

	// ------------------------------------------------//
	// Private methods //
	// ------------------------------------------------//

	/**
	 * Answers the movement list holder for the current mode.
	 * 
	 * @return The movement list holder, if any is associated with the
	 *         current mode.
	 */
	private MovementListHolder getMovementListHolder() {
		MovementListHolder holder = null;
		// A null mode, or one not handled by the switch, yields no holder. Every public getter
		// that uses this method then falls back to its null, -1 or true default.
		if (retrievalMode != null) {
			switch (retrievalMode) {
			case BROWSE:
				holder = browsingMovements;
				break;
			case SEARCH:
				holder = searchingMovements;
				break;
			}
		}
		return holder;
	}

	public boolean requiresCardMovementsRetrieval() {
		MovementListHolder holder = getMovementListHolder();
		RetrieveCardMovementsJsonOperation operation = holder != null ? holder.lastAccountMovementsOperation
				: null;
		// False when no mode is set or no previous movements operation is stored.
		return operation != null && operation.areThereMoreMovements();
	}

	/**
	 * Answers the index of the selected movement in the list.
	 * 
	 * @return The index, or -1 if there is no selected movement, it was
	 *         not found or the list is not available.
	 */
	public int getSelectedMovementIndex() {
		ArrayList<CardMovement> sortedMovements = getSortedMovements();
		return sortedMovements != null && selectedMovement != null ? sortedMovements
				.indexOf(selectedMovement) : -1;
	}

	public void setSelectedMovementIndex(int selectedMovementIndex) {
		// An index outside the current sorted list clears the selection, because
		// getMovementAtPosition returns null.
		selectedMovement = getMovementAtPosition(selectedMovementIndex);
	}

	/**
	 * Answers the movement at a given position.
	 * 
	 * @param position
	 *            The position.
	 * @return The movement at the given position, if any.
	 */
	public CardMovement getMovementAtPosition(int position) {
		CardMovement movement = null;
		ArrayList<CardMovement> sortedMovements = getSortedMovements();
		if (sortedMovements != null && position >= 0
				&& position < sortedMovements.size()) {
			movement = sortedMovements.get(position);
		}
		return movement;
	}

	/**
	 * Answers the account movement list.
	 * 
	 * @return The account movement list, if any exists.
	 */
	public ArrayList<CardMovement> getSortedMovements() {
		MovementListHolder holder = getMovementListHolder();
		return holder != null ? holder.sortedMovements : null;
	}

	/**
	 * Retrieves LciXmlOperation information. The notification generated
	 * on success is handled by this process.
	 * 
	 * @param retrieveDetails
	 *            Not used.
	 * @return Always null.
	 */
	public XmlHttpClient.OperationInformation invokeRetrieveLciOperation(
			boolean retrieveDetails) {

		// Validate and get information to create the operation.
		ToolBox toolBox = getToolBox();
		String lciId = getLciId();
		// Without a toolbox or an LCI identifier nothing is sent and the loading flag stays
		// unchanged.
		if (toolBox != null && !TextUtils.isEmpty(lciId)) {

			// Indicate data is being loaded.
			isLoadingData.set(true);

			// Get the user information.
			SessionUser sessionUser = getSession().getSessionUser();

			// Create the operation.
			RetrieveLciXmlOperation operation = new RetrieveLciXmlOperation(
					toolBox, sessionUser.getHostSessionId(),
					sessionUser
							.getCardNumber(), lciId, true);
			

			// Execute the operation.
			invokeOperation(operation);
		}
		return null;
	}
	
	/**
	 * Retrieves the detail of the selected LCI movement. The notification
	 * generated on success is handled by this process.
	 * 
	 * @param retrieveDetails
	 *            Not used.
	 * @return Always null.
	 */
	public XmlHttpClient.OperationInformation invokeRetrieveLciMovementsOperation(
			boolean retrieveDetails) {

		// Validate and get information to create the operation.
		ToolBox toolBox = getToolBox();
		String lciId = getLciId();
		if (toolBox != null && !TextUtils.isEmpty(lciId)) {

			// Indicate data is being loaded.
			isLoadingData.set(true);

			// Get the user information.
			SessionUser sessionUser = getSession().getSessionUser();

			// Requires a selected movement set through setSelectedMovementIndex. A null selection
			// throws NullPointerException on the next statement.
			CardMovement lci = getSelectedMovement();
			// Create the operation.
			RetrieveLciMovementsXmlOperation operation = new RetrieveLciMovementsXmlOperation(
					toolBox, sessionUser.getHostSessionId(),
					 null, lci.getCardId(), lci.getNumMov(),lci.getNumExt(),
					 lci.getNumInteres(), lci.getCuota(), 
					 lci.getTipoLci(),lci.getOperationDate());
			

			// Execute the operation.
			invokeOperation(operation);
		}
		return null;
	}
	
	public CardMovement getSelectedMovement() {
		return selectedMovement;
	}
	

	public CardMovementList getLciMovementListDetail() {
		return lciMovementListDetail;
	}
	

	// ------------------------------------------------//
	// Overridden classes //
	// ------------------------------------------------//

	/** {@inheritDoc} */
	@Override
	protected void onNotificationPosted(String notification,
			Object params) {
		super.onNotificationPosted(notification, params);

		if (RetrieveLciXmlOperation.OPERATION_ID
				.equals(notification)) {
			// Any response ends the loading, whatever its outcome.
			isLoadingData.set(false);
			DocumentParser parser = DocumentParserResponse
					.getDocumentParser(params);
			if (parser instanceof RetrieveLciXmlOperation) {
				RetrieveLciXmlOperation operation = (RetrieveLciXmlOperation) parser;
				if (successfulResponse(operation)) {

					// Update the LCI balance on the session.
					updateFromRetrieveLciResponse(operation);

					// Update LCI balance on the process.
					updateFromRetrieveLciMovementsResponse(operation);

					// Indicate the account movements operation was
					// completed.
					MovementListHolder holder = getMovementListHolder();
					if (holder != null && holder == browsingMovements) {
						holder.movementListLoaded = true;
					}
				}
			}
		} else if (RetrieveLciMovementsXmlOperation.OPERATION_ID
				.equals(notification)) {
			// Any response ends the loading, whatever its outcome.
			isLoadingData.set(false);
			DocumentParser parser = DocumentParserResponse
					.getDocumentParser(params);
			if (parser instanceof RetrieveLciMovementsXmlOperation) {
				RetrieveLciMovementsXmlOperation operation = (RetrieveLciMovementsXmlOperation) parser;
				if (successfulResponse(operation)) {

					// Update the LCI balance on the session.
					updateFromRetrieveCardResponse(operation);

					// Update LCI balance on the process.
					updateFromRetrieveLciMovementsResponse(operation);

					// Indicate the account movements operation was
					// completed.
					MovementListHolder holder = getMovementListHolder();
					if (holder != null && holder == browsingMovements) {
						holder.movementListLoaded = true;
					}
				}
			}
		}

	}

	/**
	 * Updates the process from the given response to
	 * {@link RetrieveLciXmlOperation}.
	 * 
	 * @param response
	 *            The response.
	 */
	private void updateFromRetrieveLciResponse(RetrieveLciXmlOperation response) {
		// Get access to the session.
		Session session = getSession();
		// Update the session information.
		if (session != null && response != null) {
			LciList lciList = session.getLciList();

			if (lciList != null) {
			
				// Update the detailed Lci account information.
				Lci lci = lciList.getCardFromCardIdentifier(response
						.getCardNumber());
				if (lci != null) {
					Lci.CardDetails details = response.getLciDetails();
					lci.setDetails(details);
				}
			}
		}
	}

	/**
	 * Updates the process from the given response to
	 * {@link RetrieveLciXmlOperation}.
	 * 
	 * @param response
	 *            The response.
	 */
	private void updateFromRetrieveLciMovementsResponse(
			RetrieveLciXmlOperation response) {
		if (response != null) {

			// Update the movements depending on the retrieval mode.
			if (retrievalMode == MovementsRetrievalMode.BROWSE) {
				updateBrowsingMovementsFromResponse(response);
			}

			// Depending on the mode, the movements could be sorted
			// (browsing).
			sortMovements();
		}
	}

	/**
	 * Updates the browsing movements from the given response to
	 * {@link RetrieveLciXmlOperation},
	 * 
	 * @param response
	 *            The response.
	 */
	private void updateBrowsingMovementsFromResponse(
			RetrieveLciXmlOperation response) {

		// Update the detailed LCI account movements.
		updateLciMovementsFromResponse(response);

		// Update browsing movements.
		updateBrowsingMovementsFromCard();
	}

	/**
	 * Updates the movements of the LCI account from the given response to
	 * {@link RetrieveLciXmlOperation},
	 * 
	 * @param response
	 *            The response.
	 */
	private void updateLciMovementsFromResponse(
			RetrieveLciXmlOperation response) {
		// Update an given Lci account.
		Lci card = getLci();
		if (response != null && card != null) {
			// An initial request replaces the card's movements, while a follow-up request appends
			// to them.
			if (response.isInitialRequest()) {
				card.setMovements(response.getLciMovementList());
			} else {
				card.appendMovements(response.getLciMovementList());
			}
		}
	}

	
	/**
	 * Updates the process from the given response to
	 * {@link RetrieveLciMovementsXmlOperation}.
	 * 
	 * @param response
	 *            The response.
	 */
	private void updateFromRetrieveCardResponse(
			RetrieveLciMovementsXmlOperation response) {
		// Get access to the session.
		Session session = getSession();
		// Update the session information.
		if (session != null && response != null) {
			LciList lciList = session.getLciList();
			if (lciList != null) {
				// Update the detailed card account information.
				Lci lci = lciList.getCardFromCardIdentifier(response
						.getCardNumber());
				if (lci != null) {
					Lci.CardDetails details = response.getLciDetails();
					lci.setDetails(details);
				}
			}
		}
	}
	/**
	 * Updates the process from the given response to
	 * {@link RetrieveLciMovementsXmlOperation}.
	 * 
	 * @param response
	 *            The response.
	 */
	private void updateFromRetrieveLciMovementsResponse(RetrieveLciMovementsXmlOperation response) {
		if (response != null) {

			// Update the movements depending on the retrieval mode.
			if (retrievalMode == MovementsRetrievalMode.BROWSE) {
				updateBrowsingMovementsFromResponse(response);
			}

			// Depending on the mode, the movements could be sorted
			// (browsing).
			sortMovements();
		}
	}

	/**
	 * Updates the browsing movements from the given response to
	 * {@link RetrieveLciMovementsXmlOperation},
	 * 
	 * @param response
	 *            The response.
	 */
	private void updateBrowsingMovementsFromResponse( RetrieveLciMovementsXmlOperation response) {

		// Update detailed LCI account.
		updateLciDetailFromResponse(response);

		// Update browsing movements.
		updateBrowsingMovementsFromCard();
	}

	/**
	 * Updates the LCI detail from the given response to
	 * {@link RetrieveLciMovementsXmlOperation},
	 * 
	 * @param response
	 *            The response.
	 */
	private void updateLciDetailFromResponse(
			RetrieveLciMovementsXmlOperation response) {
		// Update an given Lci account.
		Lci card = getLci();
		if (response != null && card != null) {
			if (response.isInitialRequest()) {
				card.setMovements(response.getLciMovementList());
			} else {
				card.appendMovements(response.getLciMovementList());
			}
		}
	}
	
	/**
	 * Refills the browsing movements with the movements stored in the LCI
	 * card.
	 */
	public void updateBrowsingMovementsFromCard() {
		if (browsingMovements != null) {
			// The list is cleared first so it always mirrors the card's current movements, with no
			// duplicates from earlier responses.
			browsingMovements.sortedMovements.clear();
			Lci card = getLci();
			if (card != null) {
				CardMovementList lci = card.getMovements();
				if (lci != null) {
					// A list counts as loaded as soon as the card has a movement list, even an
					// empty one.
					browsingMovements.movementListLoaded = true;
					List<CardMovement> movements = lci
							.getMovements();
					if (movements != null && movements.size() > 0) {
						browsingMovements.sortedMovements
								.addAll(movements);
					}
				}
			}
		}
	}

}

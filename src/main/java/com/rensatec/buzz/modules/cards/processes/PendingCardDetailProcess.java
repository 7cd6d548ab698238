/*
 * Keeps the detail screen state of one card, named by its identifier, and finds the card itself in
 * the session's card list on every access. Movements are kept in two holders, one for browsing and
 * one for searching, and retrievalMode picks which one the accessors, sorting and loaded flags
 * use. The invoke methods build request operations, set the loading flag and pass them to
 * invokeOperation. Responses come back through onNotificationPosted, matched by operation id,
 * which updates the card or the right list, re-sorts it, marks it loaded and clears the loading
 * flag. Until setMovementsRetrievalMode is called, the list accessors return null or their
 * defaults.
 */
package com.rensatec.buzz.modules.cards.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.SortableManager;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.io.process.BaseProcess;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.CardMovementList;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.modules.cards.CardSearchFilter;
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

public class PendingCardDetailProcess extends BaseLoggedProcess
{
    //region Internal Enumerations
    public enum MovementsRetrievalMode
    {
        /**
         * BROWSE selects browsingMovements and SEARCH selects searchingMovements in
         * getMovementListHolder; the browse and search invoke methods also write to those holders
         * directly.
         */
        BROWSE, SEARCH
    }
    //endregion

    //region Internal Classes
    private class MovementListHolder
    {
        // Properties
        private RetrieveCardMovementsJsonOperation lastAccountMovementsOperation;
        /**
         * Each holder keeps its own list, sort settings, loaded flag and last paged operations, so
         * switching mode does not disturb the other list.
         */
        private RetrieveCardMovementsXmlOperation lastAccountXmlMovementsOperation;
        /**
         * The list is created once in the constructor and then only cleared and refilled in place;
         * getSortedMovements hands out this same object.
         */
        private ArrayList<CardMovement> sortedMovements;
        /**
         * Set true after a successful response for this holder, and back to false when the list is
         * cleared or a new initial request starts.
         */
        private boolean movementListLoaded;
        private boolean sortingAscending;
        /**
         * While null, sortMovements leaves the list in the order the responses delivered it.
         */
        private SortableManager.SortableConcept<CardMovement> sortingConcept;

        // Construction
        private MovementListHolder()
        {
            // Creating the list here gives every holder a non-null list from the start.
            sortedMovements = new ArrayList<CardMovement>();
        }
    }
    //endregion

    //region Properties
    private String cardId;
    private CardSearchFilter searchFilter;
    /**
     * The selection is kept as an object rather than an index, so after a re-sort
     * getSelectedMovementIndex finds its new position through indexOf.
     */
    private CardMovement selectedMovement;
    /**
     * Null until setMovementsRetrievalMode is called; while null, holder-based accessors return
     * null, -1 or their default values.
     */
    private MovementsRetrievalMode retrievalMode;
    private MovementListHolder browsingMovements = new MovementListHolder();
    private MovementListHolder searchingMovements = new MovementListHolder();
    private boolean showFilter = true;


    /**
     * Plain view state for the CVV and card-face display, read and written only through the
     * accessors below.
     */
    private boolean showCardForCVV = false;
    private boolean showFront = true;
    private String retrievedCvv = null;

    /**
     * Set true by the invoke methods. It is cleared here after any card or search-movements
     * response.
     */
    private AtomicBoolean isLoadingData = new AtomicBoolean(false);
    //endregion

    //region Construction
    private PendingCardDetailProcess(String pendingCardId, BaseProcess parentProcess)
    {
        // parentProcess is null when one of the shorter factories is used.
        super(parentProcess);
        cardId = pendingCardId;
    }
    //endregion

    //region Creation
    public static PendingCardDetailProcess newInstance(Activity activity, String pendingCardId)
    {
        // The shorter factories default to no parent process and to not removing previous
        // instances.
        return newInstance(activity, pendingCardId, null, false);
    }

    public static PendingCardDetailProcess newInstance(Activity activity, String pendingCardId, boolean removePreviousInstances)
    {
        return newInstance(activity, pendingCardId, null, removePreviousInstances);
    }

    public static PendingCardDetailProcess newInstance(Activity activity, String pendingCardId, BaseProcess parentProcess)
    {
        return newInstance(activity, pendingCardId, parentProcess, false);
    }

    public static PendingCardDetailProcess newInstance(Activity activity, String pendingCardId, BaseProcess parentProcess, boolean removePreviousInstances)
    {
        PendingCardDetailProcess result = new PendingCardDetailProcess(pendingCardId, parentProcess);
        // The instance is started before it is returned, passing on whether previous instances
        // should be removed.
        result.start(activity, removePreviousInstances);
        return result;
    }
    //endregion

    //region Properties
    public String getCardId()
    {
        return cardId;
    }

    public Card getCard()
    {
        // Null when there is no session, no card list, or no card matching cardId; callers must
        // handle that.
        Card result = null;


        Session session = getSession();
        if (session != null && session.getCardList() != null)
        {
            result = session.getCardList().getCardFromCardIdentifier(cardId);
        }


        return result;
    }


    public void setMovementsRetrievalMode(MovementsRetrievalMode movementsRetrievalMode)
    {
        retrievalMode = movementsRetrievalMode;
    }

    /**
     * Maps the current mode to its holder; a null mode yields null rather than either list.
     */
    private MovementListHolder getMovementListHolder()
    {
        MovementListHolder result = null;

        if (retrievalMode != null)
        {
            switch (retrievalMode)
            {
                case BROWSE:
                    result = browsingMovements;
                    break;

                case SEARCH:
                    result = searchingMovements;
                    break;
            }
        }

        return result;
    }

    public int getSelectedMovementIndex()
    {
        int result = -1;

        ArrayList<CardMovement> movements = getSortedMovements();

        if ((movements != null) && (selectedMovement != null))
        {
            // indexOf relies on CardMovement equality; it returns -1 if the selection is not in
            // the current mode's list, for example after switching mode or clearing it.
            result = movements.indexOf(selectedMovement);
        }

        return result;
    }

    public void setSelectedMovementIndex(int selectedMovementIndex)
    {
        // An out-of-range index clears the selection; with three movements, index 3 or -1 gives
        // null.
        selectedMovement = getMovementAtPosition(selectedMovementIndex);
    }

    public CardMovement getSelectedMovement()
    {
        return selectedMovement;
    }

    public CardMovement getMovementAtPosition(int index)
    {
        CardMovement result = null;

        ArrayList<CardMovement> movements = getSortedMovements();

        // Bounds are checked here, so callers may pass any int without an exception.
        if ((movements != null) && (index >= 0) && (index < movements.size()))
        {
            result = movements.get(index);
        }

        return result;
    }

    public int getMovementIndex(CardMovement movement)
    {
        int result = -1;

        ArrayList<CardMovement> movements = getSortedMovements();

        if (movements != null)
        {
            result = movements.indexOf(movement);
        }

        return result;
    }

    /**
     * The holder's own list is returned, so changes made by a caller change the stored list too.
     */
    public ArrayList<CardMovement> getSortedMovements()
    {
        ArrayList<CardMovement> result = null;

        MovementListHolder movementListHolder = getMovementListHolder();

        if (movementListHolder != null)
        {
            result = movementListHolder.sortedMovements;
        }

        return result;
    }

    /**
     * Only the current mode's list is cleared and marked not loaded; the other holder and the
     * card's movements are left as they are.
     */
    public void clearSortedMovements()
    {
        MovementListHolder movementListHolder = getMovementListHolder();

        if (movementListHolder != null)
        {
            if (movementListHolder.sortedMovements != null)
            {
                movementListHolder.sortedMovements.clear();
            }

            movementListHolder.movementListLoaded = false;
        }
    }

    public CardSearchFilter getSearchFilter()
    {
        return searchFilter;
    }

    public void setSearchFilter(CardSearchFilter cardSearchFilter)
    {
        searchFilter = cardSearchFilter;
    }

    public boolean isShowFilter()
    {
        return showFilter;
    }

    public void setShowFilter(boolean showFilter)
    {
        this.showFilter = showFilter;
    }

    public boolean isShowingCardForCvv()
    {
        return showCardForCVV;
    }

    public void setShowingCardForCvv(boolean showingCard)
    {
        showCardForCVV = showingCard;
    }

    public boolean isShowingFront()
    {
        return showFront;
    }

    public void setShowingFront(boolean showingFront)
    {
        showFront = showingFront;
    }

    public String getCvv()
    {
        return retrievedCvv;
    }

    public void setCvv(String cardCvv)
    {
        retrievedCvv = cardCvv;
    }

    public boolean isLoadingData()
    {
        return isLoadingData.get();
    }

    public void setLoadingData(boolean loading)
    {
        isLoadingData.set(loading);
    }

    public boolean isSortingAscending()
    {
        // Defaults to true when no mode is set, while a new holder itself starts with false.
        boolean result = true;

        MovementListHolder movementListHolder = getMovementListHolder();

        if (movementListHolder != null)
        {
            result = movementListHolder.sortingAscending;
        }

        return result;
    }

    public SortableManager.SortableConcept<CardMovement> getSortingConcept()
    {
        SortableManager.SortableConcept<CardMovement> result = null;

        MovementListHolder movementListHolder = getMovementListHolder();

        if (movementListHolder != null)
        {
            result = movementListHolder.sortingConcept;
        }

        return result;
    }

    public RetrieveCardMovementsJsonOperation getLastCardMovementsOperation()
    {
        RetrieveCardMovementsJsonOperation result = null;

        MovementListHolder movementListHolder = getMovementListHolder();

        if (movementListHolder != null)
        {
            result = movementListHolder.lastAccountMovementsOperation;
        }

        return result;
    }

    public boolean isMovementListLoaded()
    {
        // Reports true when no mode is set, so a caller waiting for a load does not wait without a
        // holder.
        boolean result = true;

        MovementListHolder movementListHolder = getMovementListHolder();

        if (movementListHolder != null)
        {
            result = movementListHolder.movementListLoaded;
        }

        return result;
    }
    //endregion

    //region Public Methods
    public void updateBrowsingMovementsFromCard()
    {
        // Rebuilds the browsing list from the card's movements, whatever the current mode is.
        if (browsingMovements != null)
        {
            // The list is emptied first, so a missing card or movement list leaves it empty but
            // keeps the previous loaded flag.
            browsingMovements.sortedMovements.clear();

            Card card = getCard();

            if (card != null)
            {
                CardMovementList cardMovementList = card.getMovements();

                if (cardMovementList != null)
                {
                    // Marked loaded once the card has a movement list, even an empty one.
                    browsingMovements.movementListLoaded = true;

                    List<CardMovement> movements = cardMovementList.getMovements();

                    if ((movements != null) && (movements.size() > 0))
                    {
                        browsingMovements.sortedMovements.addAll(movements);
                    }
                }
            }
        }
    }

    private void sortMovements()
    {
        MovementListHolder movementListHolder = getMovementListHolder();

        // Sorts in place using the concept and direction already stored in the current holder.
        if ((movementListHolder != null) && (movementListHolder.sortingConcept != null))
        {
            movementListHolder.sortingConcept.sort(movementListHolder.sortingAscending, movementListHolder.sortedMovements);
        }
    }

    /**
     * Stores the concept and direction before sorting, so later response pages are re-sorted the
     * same way after they arrive.
     */
    public void sortMovements(SortableManager.SortableConcept<CardMovement> concept, boolean ascending)
    {
        MovementListHolder movementListHolder = getMovementListHolder();

        if (movementListHolder != null)
        {
            movementListHolder.sortingConcept = concept;
            movementListHolder.sortingAscending = ascending;

            sortMovements();
        }
    }

    /**
     * Drops the card's details and movements as well as the current mode's list, so the next
     * retrieval starts from nothing.
     */
    public void clearCardData()
    {
        // Clear Card information
        Card card = getCard();

        if (card != null)
        {
            card.setDetails(null);
            // The cast picks the setMovements overload taking a JSON operation; a bare null would
            // match more than one overload.
            card.setMovements((RetrieveCardMovementsJsonOperation) null);
        }

        // Clear the Movement list
        MovementListHolder movementListHolder = getMovementListHolder();

        if (movementListHolder != null)
        {
            if (movementListHolder.sortedMovements != null)
            {
                movementListHolder.sortedMovements.clear();
            }

            movementListHolder.movementListLoaded = false;
        }
    }

    /**
     * True only when the current holder has a JSON movements operation and that operation reports
     * more movements; with no mode or no operation yet it is false.
     */
    public boolean requiresCardMovementsRetrieval()
    {
        boolean result = false;

        MovementListHolder movementListHolder = getMovementListHolder();

        RetrieveCardMovementsJsonOperation operation = null;

        if (movementListHolder != null)
        {
            operation = movementListHolder.lastAccountMovementsOperation;
        }

        if (operation != null)
        {
            result = operation.areThereMoreMovements();
        }

        return result;
    }

    /**
     * Requires a tool box and a non-empty card id; otherwise nothing is sent and null is returned.
     */
    public XmlHttpClient.OperationInformation invokeRetrieveCardOperation(boolean withMovements)
    {
        XmlHttpClient.OperationInformation result = null;

        ToolBox toolBox = getToolBox();
        String cardId = getCardId();

        if ((toolBox != null) && !TextUtils.isEmpty(cardId))
        {
            // The flag is cleared in the card branch of onNotificationPosted once a response of
            // that type arrives.
            isLoadingData.set(true);

            SessionUser sessionUser = getSession().getSessionUser();

            // The request carries the session user's host session id and card number along with
            // this card's id.
            RetrieveCardXmlOperation operation = new RetrieveCardXmlOperation(toolBox, sessionUser.getHostSessionId(), sessionUser.getCardNumber(), cardId, true);

            result = invokeOperation(operation);
        }

        return result;
    }

    /**
     * Always works on the browsing holder, whatever the current mode is.
     */
    public XmlHttpClient.OperationInformation invokeRetrieveCardMovementsInitialOperation()
    {
        XmlHttpClient.OperationInformation result = null;

        ToolBox toolBox = getToolBox();
        String cardId = getCardId();
        MovementListHolder movementListHolder = browsingMovements;

        if ((toolBox != null) && !TextUtils.isEmpty(cardId) && (movementListHolder != null))
        {
            isLoadingData.set(true);

            // The list is emptied and marked not loaded before the request, so the UI shows no
            // stale movements while the first page loads.
            movementListHolder.movementListLoaded = false;

            if (movementListHolder.sortedMovements != null)
            {
                movementListHolder.sortedMovements.clear();
            }

            // The new first-page operation replaces the stored one, which
            // requiresCardMovementsRetrieval and the next-page call later read.
            movementListHolder.lastAccountMovementsOperation = RetrieveCardMovementsJsonOperation.newInstanceForFirstPagedOperation(toolBox, cardId);

            result = invokeOperation(movementListHolder.lastAccountMovementsOperation);
        }

        return result;
    }

    /**
     * Starts a search on the searching holder and stores the filter for later reads by
     * getSearchFilter.
     */
    public XmlHttpClient.OperationInformation invokeRetrieveCardMovementsInitialOperation(CardSearchFilter searchFilter)
    {
        XmlHttpClient.OperationInformation result = null;

        ToolBox toolBox = getToolBox();
        String cardId = getCardId();
        MovementListHolder movementListHolder = searchingMovements;


        // The session user is read before the guard, so it is needed even when the request is not
        // sent.
        SessionUser sessionUser = getSession().getSessionUser();

        // Here the card id is checked only for null, while the browse methods also reject an empty
        // id.
        if ((toolBox != null) && (cardId != null) && (searchFilter != null) && (movementListHolder != null))
        {
            setSearchFilter(searchFilter);

            isLoadingData.set(true);

            movementListHolder.movementListLoaded = false;

            if (movementListHolder.sortedMovements != null)
            {
                movementListHolder.sortedMovements.clear();
            }


            // An extract filter uses the JSON operation from the from-date alone; any other filter
            // uses the XML search with both from and to dates.
            if (searchFilter.isExtract())
            {
                // Its response arrives through the JSON branch, which fills searchingMovements
                // only while the mode is SEARCH.
                movementListHolder.lastAccountMovementsOperation = RetrieveCardMovementsJsonOperation.newInstanceForFirstPagedExtractOperation(toolBox, cardId, searchFilter.getFromDate());

                result = invokeOperation(movementListHolder.lastAccountMovementsOperation);
            }
            else
            {
                // Its response arrives through the XML movements branch, which fills the searching
                // list only in SEARCH mode.
                movementListHolder.lastAccountXmlMovementsOperation = RetrieveCardMovementsXmlOperation.newInstanceForFirstPagedSearchOperation(toolBox, sessionUser.getHostSessionId(), sessionUser.getCardNumber(),
                                                                                                                                                  cardId, true, searchFilter.getFromDate(),
                                                                                                                                                  searchFilter.getToDate());

                result = invokeOperation(movementListHolder.lastAccountXmlMovementsOperation);
            }
        }

        return result;
    }

    /**
     * Call after the initial browse request: the next page is built from the stored previous
     * operation, which is then replaced by the new one.
     */
    public XmlHttpClient.OperationInformation invokeRetrieveCardMovementsNextOperation()
    {
        XmlHttpClient.OperationInformation result = null;

        ToolBox toolBox = getToolBox();
        String cardId = getCardId();
        MovementListHolder movementListHolder = browsingMovements;

        if ((toolBox != null) && !TextUtils.isEmpty(cardId) && (movementListHolder != null))
        {
            isLoadingData.set(true);

            movementListHolder.lastAccountMovementsOperation = RetrieveCardMovementsJsonOperation.newInstanceForNextPagedOperation(toolBox,
                                                                                                                                      movementListHolder.lastAccountMovementsOperation);

            result = invokeOperation(movementListHolder.lastAccountMovementsOperation);
        }

        return result;
    }

    /**
     * No loading flag is set and no result is returned; onNotificationPosted has no branch for
     * this operation, so its response changes no state here.
     */
    public void invokeActivateCard()
    {
        ToolBox toolBox = getToolBox();
        String cardId = getCardId();

        if ((toolBox != null) && !TextUtils.isEmpty(cardId))
        {
            UpdateCardIsBlockedJsonOperation updateCardIsBlockedJsonOperation =
                new UpdateCardIsBlockedJsonOperation(toolBox, cardId, false, null);

            invokeOperation(updateCardIsBlockedJsonOperation);
        }
    }

    public XmlHttpClient.OperationInformation invokeUpdateAliasOperation(String newAlias)
    {
        XmlHttpClient.OperationInformation result = null;

        ToolBox toolBox = getToolBox();
        String cardId = getCardId();

        if ((toolBox != null) && !TextUtils.isEmpty(cardId))
        {
            // Cleared in the alias branch of onNotificationPosted once a response of that type
            // arrives.
            isLoadingData.set(true);

            UpdateCardAliasJsonOperation operation = new UpdateCardAliasJsonOperation(toolBox, cardId, newAlias);

            result = invokeOperation(operation);
        }

        return result;
    }
    //endregion

    //region Event Handling
    @Override
    protected void onNotificationPosted(String notification, Object parameter)
    {
        // The parent handler runs first for every notification; the branches below only act on the
        // four operation ids they know.
        super.onNotificationPosted(notification, parameter);

        // Each branch updates data only on successful responses. The loaded flag goes to the
        // holder the current mode selects; a card response marks only the browsing list.
        if (RetrieveCardMovementsXmlOperation.OPERATION_ID.equals(notification))
        {
            DocumentParser parser = DocumentParserResponse.getDocumentParser(parameter);

            if (parser instanceof RetrieveCardMovementsXmlOperation)
            {
                RetrieveCardMovementsXmlOperation operation = (RetrieveCardMovementsXmlOperation) parser;

                // Data is updated only on success, but the loading flag below is cleared either
                // way once the parser type matches.
                if (successfulResponse(operation))
                {
                    updateFromRetrieveCardMovementsSearchResponse(operation);

                    MovementListHolder movementListHolder = getMovementListHolder();

                    if (movementListHolder != null)
                    {
                        movementListHolder.movementListLoaded = true;
                    }
                }

                isLoadingData.set(false);
            }
        }
        else if (UpdateCardAliasJsonOperation.OPERATION_ID.equals(notification))
        {
            JSONParser parser = JSONParserResponse.getJSONParser(parameter);

            if (parser instanceof UpdateCardAliasJsonOperation)
            {
                if (successfulResponse((UpdateCardAliasJsonOperation) parser))
                {
                    updateFromUpdateCardAliasResponse((UpdateCardAliasJsonOperation) parser);
                }

                isLoadingData.set(false);
            }
        }
        else if (RetrieveCardXmlOperation.OPERATION_ID.equals(notification))
        {
            DocumentParser parser = DocumentParserResponse.getDocumentParser(parameter);

            if (parser instanceof RetrieveCardXmlOperation)
            {
                RetrieveCardXmlOperation operation = (RetrieveCardXmlOperation) parser;

                if (successfulResponse(operation))
                {
                    updateFromRetrieveCardResponse(operation);
                    updateFromRetrieveCardMovementsResponse(operation);

                    // A full card response marks only the browsing list as loaded, and only while
                    // the mode is BROWSE.
                    MovementListHolder movementListHolder = (retrievalMode == MovementsRetrievalMode.BROWSE) ? browsingMovements : null;

                    if (movementListHolder != null)
                    {
                        movementListHolder.movementListLoaded = true;
                    }
                }

                isLoadingData.set(false);
            }
        }
        else if (RetrieveCardMovementsJsonOperation.OPERATION_ID.equals(notification))
        {
            JSONParser parser = JSONParserResponse.getJSONParser(parameter);

            if (parser instanceof RetrieveCardMovementsJsonOperation)
            {
                RetrieveCardMovementsJsonOperation operation = (RetrieveCardMovementsJsonOperation) parser;

                // The same branch serves browse paging and extract searches; getMovementListHolder
                // decides which holder is marked loaded.
                if (successfulResponse(operation))
                {
                    updateFromRetrieveCardMovementsResponse(operation);

                    MovementListHolder movementListHolder = getMovementListHolder();

                    if (movementListHolder != null)
                    {
                        movementListHolder.movementListLoaded = true;
                    }
                }

                isLoadingData.set(false);
            }
        }
    }
    //endregion

    //region Other Callbacks
    private void updateFromRetrieveCardResponse(RetrieveCardXmlOperation operation)
    {
        // Details are set on the card whose identifier matches the number the response reports,
        // looked up again rather than through getCard.
        Session session = getSession();

        if ((session != null) && (operation != null))
        {
            CardList cardList = session.getCardList();

            if (cardList != null)
            {
                Card card = cardList.getCardFromCardIdentifier(operation.getCreditCardNumber());

                if (card != null)
                {
                    Card.CardDetails details = operation.getCardDetails();

                    card.setDetails(details);
                }
            }
        }
    }

    /**
     * Movements in a card response are applied only in BROWSE mode; in SEARCH mode nothing is
     * added, but the current list is still re-sorted.
     */
    private void updateFromRetrieveCardMovementsResponse(RetrieveCardXmlOperation operation)
    {
        if (operation != null)
        {
            // Update depending on the Retrieval Mode (BROWSE or SEARCH)
            if (retrievalMode == MovementsRetrievalMode.BROWSE)
            {
                updateBrowsingMovementsFromResponse(operation);
            }
            else if (retrievalMode == MovementsRetrievalMode.SEARCH)
            {
            }

            sortMovements();
        }
    }

    /**
     * XML search results are applied only in SEARCH mode; in BROWSE mode the response is ignored
     * apart from the re-sort.
     */
    private void updateFromRetrieveCardMovementsSearchResponse(RetrieveCardMovementsXmlOperation operation)
    {
        if (operation != null)
        {
            // Update depending on the Retrieval Mode (BROWSE or SEARCH)
            if (retrievalMode == MovementsRetrievalMode.BROWSE)
            {
            }
            else if (retrievalMode == MovementsRetrievalMode.SEARCH)
            {
                updateSearchingMovementsFromResponse(operation);
            }

            sortMovements();
        }
    }

    /**
     * A JSON page goes to the card's movements in browse mode and to the searching list in search
     * mode. The first page replaces what is there; later pages are appended.
     */
    private void updateFromRetrieveCardMovementsResponse(RetrieveCardMovementsJsonOperation operation)
    {
        // The card must exist even in SEARCH mode; without it a search page is dropped.
        Card card = getCard();

        if ((operation != null) && (card != null))
        {
            if (retrievalMode == MovementsRetrievalMode.BROWSE)
            {
                // The first page replaces the card's movements and later pages are appended; with
                // pages of 20, two pages give 40 movements, which are then copied and re-sorted as
                // a whole.
                if (operation.isInitialRequest())
                {
                    card.setMovements(operation);
                }
                else
                {
                    card.appendMovements(operation);
                }

                updateBrowsingMovementsFromCard();
            }
            else if (retrievalMode == MovementsRetrievalMode.SEARCH)
            {
                if (operation.isInitialRequest())
                {
                    // A first search page clears earlier results; later pages add to them.
                    searchingMovements.sortedMovements.clear();
                }

                CardMovementList newMovementList = operation.getMovementList();

                if ((newMovementList != null) && (newMovementList.getMovements() != null))
                {
                    searchingMovements.sortedMovements.addAll(newMovementList.getMovements());
                }
            }

            sortMovements();
        }
    }

    /**
     * The card is updated first so that updateBrowsingMovementsFromCard copies the merged result.
     */
    private void updateBrowsingMovementsFromResponse(RetrieveCardXmlOperation operation)
    {
        // Update Card Movements from the Response
        updateCardMovementsFromResponse(operation);

        // Update browsing movements from the Card
        updateBrowsingMovementsFromCard();
    }

    private void updateCardMovementsFromResponse(RetrieveCardXmlOperation operation)
    {
        Card card = getCard();

        if ((operation != null) && (card != null))
        {
            // The first page replaces the card's movement list and each later page is appended to
            // it.
            if (operation.isInitialRequest())
            {
                card.setMovements(operation.getCardMovementList());
            }
            else
            {
                card.appendMovements(operation.getCardMovementList());
            }
        }
    }

    private void updateSearchingMovementsFromResponse(RetrieveCardMovementsXmlOperation operation)
    {
        if (operation != null)
        {
            CardMovementList newMovementList = operation.getCardMovementList();
            List<CardMovement> newMovements = (newMovementList != null) ? newMovementList.getMovements() : null;

            ArrayList<CardMovement> currentMovements = (searchingMovements != null) ? searchingMovements.sortedMovements : null;

            // A null list would leave the new movements in a local list that is not stored; with
            // the holder's list present, a first page clears it before adding.
            if (currentMovements == null)
            {
                currentMovements = new ArrayList<CardMovement>();
            }
            else if (operation.isInitialRequest())
            {
                currentMovements.clear();
            }

            if (newMovements != null)
            {
                currentMovements.addAll(newMovements);
            }
        }
    }

    /**
     * Alias and name are both copied from the response to the card, even when either value is
     * null.
     */
    private void updateFromUpdateCardAliasResponse(UpdateCardAliasJsonOperation operation)
    {
        if (operation != null)
        {
            Card cardToUpdate = getCard();

            if (cardToUpdate != null)
            {
                String newAliasToSet = operation.getAlias();
                String newNameToSet = operation.getName();

                cardToUpdate.setAlias(newAliasToSet);
                cardToUpdate.setName(newNameToSet);
            }
        }
    }

    //endregion
}

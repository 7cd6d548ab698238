/*
 * Holds the state behind one fund's detail screen. It reads the fund from the session's fund list,
 * sends requests to fetch the fund's details, to fetch its movements and to rename it, and applies
 * each reply when its notification arrives. Movements live in two separate holders, one for
 * browsing and one for date-filtered searching, and the current retrieval mode picks which holder
 * every list, sort and selection accessor uses. Browse replies are stored on the fund and then
 * copied into the browse holder, while search replies are appended straight into the search
 * holder. Both are then sorted with that holder's last sorting choice. An atomic flag tracks
 * whether a request is in flight.
 */
package com.rensatec.buzz.modules.savings_investments.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.SortableManager;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.model.Fund;
import com.rensatec.buzz.model.FundList;
import com.rensatec.buzz.model.FundMovement;
import com.rensatec.buzz.model.FundMovementList;
import com.rensatec.buzz.modules.savings_investments.FundTransactionSearchDialogFragment;
import com.rensatec.buzz.modules.savings_investments.operations.RetrieveFundJsonOperation;
import com.rensatec.buzz.modules.savings_investments.operations.RetrieveFundMovementsJsonOperation;
import com.rensatec.buzz.modules.savings_investments.operations.UpdateFundAliasJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FundDetailProcess extends BaseLoggedProcess {

    /**
     * Selects which movement holder the accessors read, and which holder a movements reply is
     * written to.
     */
    public enum MovementsRetrievalMode {
        BROWSE, SEARCH
    }

    /**
     * Used both to find the fund in the session and as the parameter of every request; it is set
     * only by the constructor.
     */
    private String fundId;

    /**
     * Kept as an object rather than an index, so the selection follows the movement when the list
     * is re-sorted; its index is recomputed with indexOf on each call.
     */
    private FundMovement selectedMovement;

    /**
     * Browse results are rebuilt from the movements stored on the fund, so this list can be
     * refilled without a new request.
     */
    private MovementListHolder browsingMovements = new MovementListHolder();

    /**
     * Search results are filled only from search replies and are never stored on the fund.
     */
    private MovementListHolder searchingMovements = new MovementListHolder();

    private FundTransactionSearchDialogFragment.SearchFilter searchFilter;

    /**
     * Starts null. While it is null no holder is selected, the list accessors return null or -1,
     * and a movements reply updates neither list.
     */
    private MovementsRetrievalMode retrievalMode;

    /**
     * Atomic, so reads from other threads see the latest value; it is set to true whenever a
     * request is sent.
     */
    private AtomicBoolean isLoadingData = new AtomicBoolean(false);

    /**
     * Each mode has its own list, sorting choice and loaded state, so switching between browse and
     * search leaves the other list's order and state untouched.
     */
    private class MovementListHolder {

        private SortableManager.SortableConcept<FundMovement> sortingConcept;

        private boolean sortingAscending;

        private ArrayList<FundMovement> sortedMovements = new ArrayList<FundMovement>();

        /**
         * False until a movements reply has been handled for this holder; it is reset whenever the
         * list is cleared or a new request for it is sent.
         */
        private boolean movementListLoaded;
    }

    /**
     * Private, so instances come only from newInstance, which also starts the process.
     */
    private FundDetailProcess(String fundId) {
        this.fundId = fundId;
    }

    public static FundDetailProcess newInstance(Activity act, String fundId) {
        return newInstance(act, fundId, false);
    }

    /**
     * removePreviousInstances is passed straight to start; the two-argument overload passes false.
     */
    public static FundDetailProcess newInstance(Activity act, String fundId, boolean removePreviousInstances) {
        FundDetailProcess process;
        process = new FundDetailProcess(fundId);
        process.start(act, removePreviousInstances);
        return process;
    }

    public String getFundId() {
        return fundId;
    }

    /**
     * Looks the fund up in the session on every call, so it reflects what the session holds now.
     * It returns null if the session, the fund list or the fund is missing.
     */
    public Fund getFund() {
        Fund result = null;
        final Session session = getSession();
        if (session != null) {
            final FundList cardList = session.getFundList();
            if (cardList != null) {
                result = cardList.getFundFromFundIdentifier(fundId);
            }
        }
        return result;
    }

    public void setMovementsRetrievalMode(MovementsRetrievalMode retrievalMode) {
        this.retrievalMode = retrievalMode;
    }

    /**
     * A null mode gives a null holder, which every caller treats as having no list.
     */
    private MovementListHolder getMovementListHolder() {
        MovementListHolder holder = null;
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

    /**
     * Matching uses equals through indexOf. The result is -1 when nothing is selected, when no
     * mode is set, or when the selected movement is not in the current mode's list, for example
     * after switching from search to browse.
     */
    public int getSelectedMovementIndex() {
        int result = -1;
        final ArrayList<FundMovement> sortedMovements = getSortedMovements();
        if (sortedMovements != null) {
            if (selectedMovement != null) {
                result = sortedMovements.indexOf(selectedMovement);
            }
        }
        return result;
    }

    /**
     * An out-of-range index clears the selection, because getMovementAtPosition returns null for
     * it.
     */
    public void setSelectedMovementIndex(int selectedMovementIndex) {
        selectedMovement = getMovementAtPosition(selectedMovementIndex);
    }

    public FundMovement getSelectedMovement() {
        return selectedMovement;
    }

    /**
     * Bounds-checked: with three movements, positions 0 to 2 return a movement, while -1 or 3
     * return null instead of throwing.
     */
    public FundMovement getMovementAtPosition(int position) {
        FundMovement result = null;
        final ArrayList<FundMovement> sortedMovements = getSortedMovements();
        if (sortedMovements != null) {
            if (position >= 0 && position < sortedMovements.size()) {
                result = sortedMovements.get(position);
            }
        }
        return result;
    }

    public int getMovementIndex(FundMovement movement) {
        int result = -1;
        ArrayList<FundMovement> sortedMovements = getSortedMovements();
        if (sortedMovements != null) {
            result = sortedMovements.indexOf(movement);
        }
        return result;
    }

    /**
     * Returns the holder's own list, not a copy, so a caller that changes it changes the process
     * state.
     */
    public ArrayList<FundMovement> getSortedMovements() {
        ArrayList<FundMovement> result = null;
        final MovementListHolder holder = getMovementListHolder();
        if (holder != null) {
            result = holder.sortedMovements;
        }
        return result;
    }

    /**
     * Only the current mode's holder is emptied; the other holder and the fund's stored movements
     * stay as they are.
     */
    public void clearSortedMovements() {
        MovementListHolder holder = getMovementListHolder();
        if (holder != null) {
            if (holder.sortedMovements != null) {
                holder.sortedMovements.clear();
            }
            holder.movementListLoaded = false;
        }
    }

    public SortableManager.SortableConcept<FundMovement> getSortingConcept() {
        SortableManager.SortableConcept<FundMovement> result = null;
        MovementListHolder holder = getMovementListHolder();
        if (holder != null) {
            result = holder.sortingConcept;
        }
        return result;
    }

    /**
     * Returns true when no mode is set, so "not loaded" is only ever reported for a selected
     * holder.
     */
    public boolean isMovementListLoaded() {
        boolean result = true;
        MovementListHolder holder = getMovementListHolder();
        if (holder != null) {
            result = holder.movementListLoaded;
        }
        return result;
    }

    public FundTransactionSearchDialogFragment.SearchFilter getSearchFilter() {
        return searchFilter;
    }

    public void setSearchFilter(FundTransactionSearchDialogFragment.SearchFilter searchFilter) {
        this.searchFilter = searchFilter;
    }

    public MovementsRetrievalMode getMovementsRetrievaMode() {
        return retrievalMode;
    }

    /**
     * Has the same effect as setMovementsRetrievalMode.
     */
    public void setMovementsRetrievaMode(MovementsRetrievalMode retrievalMode) {
        this.retrievalMode = retrievalMode;
    }

    /**
     * Rebuilds the browse list from the fund's stored movements, whatever the current mode is. The
     * list is emptied first. It is marked loaded as soon as the fund has a movement list, even an
     * empty one, and it is left as it was if the fund or its list is missing. The copy is not
     * sorted here.
     */
    public void updateBrowsingMovementsFromFund() {
        if (browsingMovements != null) {
            browsingMovements.sortedMovements.clear();
            final Fund fund = getFund();
            if (fund != null) {
                final FundMovementList movementList = fund.getMovements();
                if (movementList != null) {
                    browsingMovements.movementListLoaded = true;
                    List<FundMovement> movements = movementList.getMovements();
                    if (movements != null && movements.size() > 0) {
                        browsingMovements.sortedMovements.addAll(movements);
                    }
                }
            }
        }
    }

    /**
     * Sorts the current holder's list in place with its stored concept and direction; it does
     * nothing until a concept has been chosen.
     */
    private void sortMovements() {
        MovementListHolder holder = getMovementListHolder();
        if (holder != null) {
            if (holder.sortingConcept != null) {
                holder.sortingConcept.sort(holder.sortingAscending, holder.sortedMovements);
            }
        }
    }

    /**
     * Stores the choice on the current holder, so later replies for that holder are sorted the
     * same way. With no mode set, the choice is dropped and nothing is sorted.
     */
    public void sortMovements(SortableManager.SortableConcept<FundMovement> sortingConcept,
                              boolean sortingAscending) {
        MovementListHolder holder =
                getMovementListHolder();
        if (holder != null) {
            holder.sortingConcept = sortingConcept;
            holder.sortingAscending = sortingAscending;
            sortMovements();
        }
    }

    public void setLoadingData(boolean loadingData) {
        isLoadingData.set(loadingData);
    }

    public boolean isLoadingData() {
        return isLoadingData.get();
    }

    /**
     * Drops the details and movements from the session's fund and empties the current holder; the
     * other mode's holder keeps its list.
     */
    public void clearFundData() {
        final Fund card = getFund();
        if (card != null) {
            card.setDetails(null);
            card.setMovements(null);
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
     * Returns null without sending anything if there is no toolbox or the identifier is empty.
     */
    public XmlHttpClient.OperationInformation invokeRetrieveFundOperation() {
        XmlHttpClient.OperationInformation result = null;
        ToolBox toolbox = getToolBox();
        String fundId = getFundId();
        if (toolbox != null && !TextUtils.isEmpty(fundId)) {
            isLoadingData.set(true);
            RetrieveFundJsonOperation operation = new RetrieveFundJsonOperation(toolbox, fundId);
            result = invokeOperation(operation);
        }
        return result;
    }

    /**
     * Empties the browse holder and marks it unloaded before sending, whatever the current mode
     * is.
     */
    public XmlHttpClient.OperationInformation invokeRetrieveFundMovementsInitialOperation() {
        XmlHttpClient.OperationInformation result = null;
        ToolBox toolbox = getToolBox();
        String fundId = getFundId();
        MovementListHolder holder = browsingMovements;
        if (toolbox != null && !TextUtils.isEmpty(fundId) && holder != null) {
            isLoadingData.set(true);
            holder.movementListLoaded = false;
            if (holder.sortedMovements != null) {
                holder.sortedMovements.clear();
            }
            RetrieveFundMovementsJsonOperation lastFundMovementsOperation =
                    new RetrieveFundMovementsJsonOperation(toolbox, fundId);
            result = invokeOperation(lastFundMovementsOperation);
        }
        return result;
    }

    /**
     * Stores the filter, then empties the search holder and marks it unloaded before requesting
     * the filter's date range. The reply is routed by the mode, so the mode must be SEARCH by the
     * time it is handled.
     */
    public XmlHttpClient.OperationInformation invokeRetrieveFundMovementsInitialOperation(FundTransactionSearchDialogFragment.SearchFilter searchFilter) {
        XmlHttpClient.OperationInformation result = null;
        final ToolBox toolbox = getToolBox();
        final String fundId = getFundId();
        final MovementListHolder holder = searchingMovements;
        if (toolbox != null && fundId != null && searchFilter != null && holder != null) {
            setSearchFilter(searchFilter);
            isLoadingData.set(true);
            holder.movementListLoaded = false;
            if (holder.sortedMovements != null) {
                holder.sortedMovements.clear();
            }
            final RetrieveFundMovementsJsonOperation lastFundMovementsOperation =
                    new RetrieveFundMovementsJsonOperation(toolbox, fundId,
                            searchFilter.getFromDate(), searchFilter.getToDate());
            result = invokeOperation(lastFundMovementsOperation);
        }
        return result;
    }

    public XmlHttpClient.OperationInformation invokeUpdateAliasOperation(String newAlias) {
        XmlHttpClient.OperationInformation result = null;
        ToolBox toolbox = getToolBox();
        String fundId = getFundId();
        if (toolbox != null && !TextUtils.isEmpty(fundId)) {
            isLoadingData.set(true);
            UpdateFundAliasJsonOperation operation =
                    new UpdateFundAliasJsonOperation(toolbox, fundId, newAlias);
            result = invokeOperation(operation);
        }
        return result;
    }

    /**
     * Dispatches on the notification name, then checks the parsed document's type before casting,
     * so a notification carrying a different document is ignored.
     */
    @Override
    protected void onNotificationPosted(String notification, Object info) {
        super.onNotificationPosted(notification, info);
        if (RetrieveFundJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof RetrieveFundJsonOperation) {
                RetrieveFundJsonOperation response = (RetrieveFundJsonOperation) document;
                if (successfulResponse(response)) {
                    updateFromRetrieveFundResponse(response);
                }
            }
        } else if (RetrieveFundMovementsJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof RetrieveFundMovementsJsonOperation) {
                RetrieveFundMovementsJsonOperation response =
                        (RetrieveFundMovementsJsonOperation) document;
                if (successfulResponse(response)) {
                    updateFromRetrieveFundMovementsResponse(response);
                }
                // Runs whether or not the reply succeeded, so the flag is cleared and the holder
                // is marked loaded in both cases.
                isLoadingData.set(false);
                // The holder is chosen by the mode at the time the reply is handled, not by which
                // request was sent.
                MovementListHolder holder = getMovementListHolder();
                if (holder != null) {
                    holder.movementListLoaded = true;
                }
            }
        } else if (UpdateFundAliasJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof UpdateFundAliasJsonOperation) {
                UpdateFundAliasJsonOperation response = (UpdateFundAliasJsonOperation) document;
                if (successfulResponse(response)) {
                    updateFromUpdateFundAliasResponse(response);
                }
                isLoadingData.set(false);
            }
        }
    }

    /**
     * Finds the fund by the identifier carried in the reply rather than by fundId, and sets the
     * details only if that fund is still in the session's list.
     */
    private void updateFromRetrieveFundResponse(RetrieveFundJsonOperation response) {
        final Session session = getSession();
        if (session != null && response != null) {
            final FundList fundList = session.getFundList();
            if (fundList != null) {
                final Fund fund = fundList.getFundFromFundIdentifier(response.getFundId());
                if (fund != null) {
                    fund.setDetails(response.getFundDetails());
                }
            }
        }
    }

    /**
     * Routes by the mode current when the reply arrives, so BROWSE or SEARCH must match the
     * request by then. The sort that follows uses that holder's last sorting choice.
     */
    private void updateFromRetrieveFundMovementsResponse(RetrieveFundMovementsJsonOperation response) {
        if (response != null) {
            if (retrievalMode == MovementsRetrievalMode.BROWSE) {
                updateBrowsingMovementsFromResponse(response);
            } else if (retrievalMode == MovementsRetrievalMode.SEARCH) {
                updateSearchingMovementsFromResponse(response);
            }
            sortMovements();
        }
    }

    /**
     * Both the alias and the name come from the reply and replace the values on the session's
     * fund.
     */
    private void updateFromUpdateFundAliasResponse(UpdateFundAliasJsonOperation response) {
        if (response != null) {
            Fund fund = getFund();
            if (fund != null) {
                String newAliasToSet = response.getAlias();
                String newNameToSet = response.getName();
                fund.setAlias(newAliasToSet);
                fund.setName(newNameToSet);
            }
        }
    }

    /**
     * Order matters: the reply is stored on the fund first, and the browse list is then rebuilt
     * from it.
     */
    private void updateBrowsingMovementsFromResponse(RetrieveFundMovementsJsonOperation response) {
        updateFundMovementsFromResponse(response);
        updateBrowsingMovementsFromFund();
    }

    /**
     * The reply object itself is passed to setMovements as the fund's movement data.
     */
    private void updateFundMovementsFromResponse(RetrieveFundMovementsJsonOperation response) {
        Fund fund = getFund();
        if (response != null && fund != null) {
            fund.setMovements(response);
        }
    }

    /**
     * Appends the reply's movements to the search list without clearing it first; the clearing
     * happens when the search request is sent. A reply without a movement list adds nothing.
     */
    private void updateSearchingMovementsFromResponse(RetrieveFundMovementsJsonOperation response) {
        List<FundMovement> responseMovements = null;
        if (response != null) {
            FundMovementList responseMovementList = response.getMovementList();
            if (responseMovementList != null) {
                responseMovements = responseMovementList.getMovements();
            }
            ArrayList<FundMovement> movements = null;
            if (searchingMovements != null) {
                movements = searchingMovements.sortedMovements;
            }
            if (movements == null) {
                movements = new ArrayList<FundMovement>();
            }
            if (responseMovements != null) {
                movements.addAll(responseMovements);
            }
        }
    }
}

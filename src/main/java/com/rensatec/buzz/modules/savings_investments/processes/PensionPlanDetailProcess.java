/*
 * Keeps the state behind one pension plan's detail view. It finds the plan in the session's plan
 * list by its identifier, starts the operations that fetch the plan's details and movements or
 * change its alias, and writes each notified response back into the session plan or into local
 * movement lists. There are two movement lists, one for browsing and one for search results. The
 * retrieval mode picks which one the list, index, sort and loaded-state accessors use, so the mode
 * must be set before they return anything. Each invoke method raises a shared loading flag, and
 * the matching branch of onNotificationPosted lowers it.
 */
package com.rensatec.buzz.modules.savings_investments.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.SortableManager;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.model.PensionPlan;
import com.rensatec.buzz.model.PensionPlanList;
import com.rensatec.buzz.model.PensionPlanMovement;
import com.rensatec.buzz.model.PensionPlanMovementList;
import com.rensatec.buzz.modules.savings_investments.PensionPlanTransactionSearchDialogFragment;
import com.rensatec.buzz.modules.savings_investments.operations.RetrievePensionPlanJsonOperation;
import com.rensatec.buzz.modules.savings_investments.operations.RetrievePensionPlanMovementsJsonOperation;
import com.rensatec.buzz.modules.savings_investments.operations.UpdatePensionPlanAliasJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The constructor is private, so instances come only from newInstance, which calls start on the
 * new process before returning it.
 */
public class PensionPlanDetailProcess extends BaseLoggedProcess {
	/**
	 * BROWSE selects the plan's full movement list and SEARCH the list filled by a date-filtered
	 * retrieval; while no mode is set, the holder lookup returns null.
	 */
	public enum MovementsRetrievalMode{
		BROWSE,
		SEARCH
	}
	private String pensionPlanId;
	private PensionPlanMovement selectedMovement;
	private MovementsRetrievalMode retrievalMode;
	private PensionPlanTransactionSearchDialogFragment.SearchFilter searchFilter;
	/**
	 * Rebuilt from the session plan's stored movements, so it mirrors what the plan holds.
	 */
	private MovementListHolder browsingMovements = new MovementListHolder();;
	/**
	 * Filled only by appending search responses; it never touches the session plan.
	 */
	private MovementListHolder searchingMovements = new MovementListHolder();;
	/**
	 * Set to true by each invoke method and back to false by the matching response branch;
	 * AtomicBoolean makes a set on one thread visible to a get on another.
	 */
	private AtomicBoolean isLoadingData = new AtomicBoolean(false);

    /**
     * Per-mode list state: the movements in display order, the concept and direction last used to
     * sort them, and whether a retrieval for this mode has finished.
     */
    private class MovementListHolder{
	    private ArrayList<PensionPlanMovement> sortedMovements = new ArrayList<PensionPlanMovement>();
	    private SortableManager.SortableConcept<PensionPlanMovement> sortingConcept;
	    private boolean sortingAscending;
	    private boolean movementListLoaded;
    }

    private PensionPlanDetailProcess(String pensionPlanId){
		super();
		this.pensionPlanId = pensionPlanId;
	}
	public static PensionPlanDetailProcess newInstance(
		Activity act,
		String pensionPlanId){
		// Defaults removePreviousInstances to false.
		return newInstance(act,pensionPlanId,false);
	}

	public static PensionPlanDetailProcess newInstance(
		Activity act,
		String pensionPlanId,
		boolean removePreviousInstances){
		PensionPlanDetailProcess instance = new PensionPlanDetailProcess(pensionPlanId);
		instance.start(act,removePreviousInstances);
		return instance;
	}
	public String getPensionPlanId() {
		return pensionPlanId;
	}

	/**
	 * Looks the plan up again on each call instead of caching it, so it reflects what the session
	 * holds now; returns null when there is no session, no plan list or no plan with this
	 * identifier.
	 */
	public PensionPlan getPensionPlan() {
		PensionPlan result = null;
		Session session = getSession();
		if(session!=null){
			PensionPlanList pensionPlanList = session.getPensionPlanList();
			if(pensionPlanList!=null){
				result = pensionPlanList.getPensionPlanFromPensionPlanIdentifier(pensionPlanId);
			}
		}
		return result;
	}

	/**
	 * Methods used for handling selected movement data
	 */

	public void setMovementsRetrievalMode(MovementsRetrievalMode movementsRetrievalMode){
		this.retrievalMode = movementsRetrievalMode;
	}

	/**
	 * Returns null while retrievalMode is unset; the callers below then return null or -1, or do
	 * nothing.
	 */
	private MovementListHolder getMovementListHolder(){
		MovementListHolder result = null;
		if(retrievalMode!=null) {
			switch (retrievalMode) {
				case BROWSE: {
					result = this.browsingMovements;
				}break;
				case SEARCH: {
					result = this.searchingMovements;
				}break;
			}
		}
		return result;
	}

	public int getSelectedMovementIndex(){
		ArrayList<PensionPlanMovement> list = getSortedMovements();
		// indexOf compares with equals, so the result is -1 when nothing is selected, no mode is
		// set, or the selected movement is not in the current mode's list, for example after
		// switching from BROWSE to SEARCH.
		return list!=null && selectedMovement!=null ? list.indexOf(selectedMovement) : -1;
	}

	public void setSelectedMovementIndex(int index){
		// Stores the movement rather than the index, so the selection follows it through
		// re-sorting; an out-of-range index or an unset mode sets the selection to null.
		this.selectedMovement = getMovementAtPosition(index);
	}

	public PensionPlanMovement getSelectedMovement() {
		return selectedMovement;
	}

	public PensionPlanMovement getMovementAtPosition(int position){
		PensionPlanMovement result = null;
		ArrayList<PensionPlanMovement> array = getSortedMovements();
		// Out-of-range positions yield null instead of throwing; on a 3-item list, position 3 or
		// -1 gives null.
		if(array!=null && position>=0 && position<array.size()){
			result = array.get(position);
		}
		return result;
	}

	public int getMovementIndex(PensionPlanMovement pensionPlanMovement){
		ArrayList<PensionPlanMovement> array = getSortedMovements();
		return array!=null ? array.indexOf(pensionPlanMovement) : -1;
	}

	public ArrayList<PensionPlanMovement> getSortedMovements(){
		ArrayList<PensionPlanMovement> result = null;
		MovementListHolder movementListHolder = getMovementListHolder();
		if(movementListHolder!=null){
			// Returns the holder's live list, so callers see later clears, appends and sorts.
			result = movementListHolder.sortedMovements;
		}
		return result;
	}
	public void clearSortedMovements(){
		MovementListHolder movementListHolder = getMovementListHolder();
		if(movementListHolder!=null){
			if(movementListHolder.sortedMovements!=null){
				movementListHolder.sortedMovements.clear();
			}
			// Only the current mode's holder is reset; the other mode's list and flag are left as
			// they were.
			movementListHolder.movementListLoaded = false;
		}
	}

	public SortableManager.SortableConcept<PensionPlanMovement> getSortingConcept(){
		SortableManager.SortableConcept<PensionPlanMovement> result = null;
		MovementListHolder movementListHolder = getMovementListHolder();
		if(movementListHolder!=null){
			result = movementListHolder.sortingConcept;
		}
		return result;

	}

	public boolean isMovementListLoaded(){
		// Starts as true, so with no mode set callers treat the list as loaded.
		boolean result = true;
		MovementListHolder movementListHolder = getMovementListHolder();
		if(movementListHolder!=null){
			result = movementListHolder.movementListLoaded;
		}
		return result;
	}

	public PensionPlanTransactionSearchDialogFragment.SearchFilter getSearchFilter() {
		return searchFilter;
	}

	public void setSearchFilter(PensionPlanTransactionSearchDialogFragment.SearchFilter searchFilter) {
		this.searchFilter = searchFilter;
	}

	public PensionPlanDetailProcess.MovementsRetrievalMode getMovementsRetrievaMode() {
		return retrievalMode;
	}

	public void setMovementsRetrievaMode(PensionPlanDetailProcess.MovementsRetrievalMode movementsRetrievaMode) {
		this.retrievalMode = movementsRetrievaMode;
	}

	/**
	 * Always works on the browse holder, whatever the mode. The holder is marked loaded whenever
	 * the plan has a movement list, even an empty one. With no plan or no list, the holder stays
	 * empty and its flag is unchanged. Nothing is sorted here.
	 */
	public void updateBrowsingMovementsFromPensionPlan(){
		if(browsingMovements!=null){
			browsingMovements.sortedMovements.clear();
			PensionPlan pensionPlan = getPensionPlan();
			if(pensionPlan!=null){
				PensionPlanMovementList pensionPlanMovementList = pensionPlan.getMovements();
				if(pensionPlanMovementList!=null){
					browsingMovements.movementListLoaded = true;
					List<PensionPlanMovement> pensionPlanMovements = pensionPlanMovementList.getMovements();
					if(pensionPlanMovements!=null && pensionPlanMovements.size()>0){
						browsingMovements.sortedMovements.addAll(pensionPlanMovements);
					}
				}
			}
		}
	}

	/**
	 * Sorts the current mode's list in place with the stored concept and direction; without a
	 * concept the list keeps the order in which movements arrived.
	 */
	private void sortMovements(){
		MovementListHolder movementListHolder = getMovementListHolder();
		if(movementListHolder!=null){
			if(movementListHolder.sortingConcept!=null){
				movementListHolder.sortingConcept.sort(movementListHolder.sortingAscending,movementListHolder.sortedMovements);
			}
		}
	}

	/**
	 * Movements sorting methods
	 */
	public void sortMovements(SortableManager.SortableConcept<PensionPlanMovement> concept,boolean ascending){
		MovementListHolder movementListHolder = getMovementListHolder();
		if(movementListHolder!=null){
			movementListHolder.sortingConcept = concept;
			movementListHolder.sortingAscending = ascending;
			sortMovements();
		}
	}

	/**
	 * Methods used for handling is loading data state
	 */



	public void setLoadingData(boolean isLoadingData){
		// Lets callers set the flag directly, outside the invoke and response pairing.
		this.isLoadingData.set(isLoadingData);
	}

	public boolean isLoadingData(){
		return this.isLoadingData.get();
	}

	/**
	 * Methods used for clearing pension plan data
	 */
	public void clearPensionPlanData(){
		PensionPlan pensionPlan = getPensionPlan();
		if(pensionPlan!=null){
			pensionPlan.setDetails(null);
			pensionPlan.setMovements(null);
		}
		MovementListHolder movementListHolder = getMovementListHolder();
		if(movementListHolder!=null){
			if(movementListHolder.sortedMovements!=null){
				movementListHolder.sortedMovements.clear();
			}
			movementListHolder.movementListLoaded = false;
		}
	}

	/**
	 * Methods used for invoking operations
	 */
	public XmlHttpClient.OperationInformation invokeRetrievePensionPlanOperation(){
		XmlHttpClient.OperationInformation result = null;
		ToolBox toolBox = getToolBox();
		String pensionPlanId = getPensionPlanId();
		// Without a toolbox or with an empty identifier nothing is sent, null is returned and the
		// loading flag is left as it was.
		if(toolBox!=null && !TextUtils.isEmpty(pensionPlanId)){
			this.isLoadingData.set(true);
			RetrievePensionPlanJsonOperation getPensionPlanOperation =
				new RetrievePensionPlanJsonOperation(toolBox,pensionPlanId);
			result = invokeOperation(getPensionPlanOperation);
		}
		return result;
	}

	public XmlHttpClient.OperationInformation invokeRetrievePensionPlanMovementsInitialOperation(){
		XmlHttpClient.OperationInformation result = null;
		ToolBox toolBox = getToolBox();
		String pensionPlanId = getPensionPlanId();
		// Always targets the browse holder, but the response is routed by whatever mode is set
		// when it arrives.
		MovementListHolder movementListHolder = this.browsingMovements;
		if(toolBox!=null && !TextUtils.isEmpty(pensionPlanId) && movementListHolder!=null){
			this.isLoadingData.set(true);
			// Clearing before the request means the list reads as empty and unloaded until the
			// response is handled.
			movementListHolder.movementListLoaded = false;
			if(movementListHolder.sortedMovements!=null){
				movementListHolder.sortedMovements.clear();
			}


			RetrievePensionPlanMovementsJsonOperation getPensionPlanMovementsOperation =
					new RetrievePensionPlanMovementsJsonOperation(toolBox,pensionPlanId);
			result = invokeOperation(getPensionPlanMovementsOperation);
		}
		return result;
	}

	/**
	 * Search overload: keeps the filter, empties the search holder and requests movements between
	 * the filter's from and to dates. The identifier is checked only for null here, unlike the
	 * other invoke methods.
	 */
	public XmlHttpClient.OperationInformation invokeRetrievePensionPlanMovementsInitialOperation(
		PensionPlanTransactionSearchDialogFragment.SearchFilter searchFilter){
		XmlHttpClient.OperationInformation result = null;
		ToolBox toolBox = getToolBox();
		String pensionPlanId = getPensionPlanId();
		MovementListHolder movementListHolder = this.searchingMovements;
		if(
			toolBox!=null &&
			pensionPlanId!=null &&
			searchFilter!=null &&
			movementListHolder!=null){
			// Stored before the request, so getSearchFilter returns the filter that the pending
			// results belong to.
			setSearchFilter(searchFilter);
			this.isLoadingData.set(true);
			movementListHolder.movementListLoaded = false;
			if(movementListHolder.sortedMovements!=null){
				movementListHolder.sortedMovements.clear();
			}


			RetrievePensionPlanMovementsJsonOperation getPensionPlanMovementsOperation =
				new RetrievePensionPlanMovementsJsonOperation(
					toolBox,
					pensionPlanId,
					searchFilter.getFromDate(),
					searchFilter.getToDate());
			result = invokeOperation(getPensionPlanMovementsOperation);
		}
		return result;
	}

	/**
	 * The session plan changes only when a successful response arrives; then both alias and name
	 * are taken from the response.
	 */
	public XmlHttpClient.OperationInformation invokeUpdateAliasOperation(String newAlias){
		XmlHttpClient.OperationInformation result = null;
		ToolBox toolBox = getToolBox();
		String pensionPlanId = getPensionPlanId();
		if(toolBox!=null && !TextUtils.isEmpty(pensionPlanId)){
			this.isLoadingData.set(true);
			UpdatePensionPlanAliasJsonOperation updatePensionPlanAliasOperation =
				new UpdatePensionPlanAliasJsonOperation(toolBox,pensionPlanId,newAlias);
			result = invokeOperation(updatePensionPlanAliasOperation);
		}
		return result;
	}

	/**
	 * Methods used for handling operation responses
	 */

	@Override
	protected void onNotificationPosted(String notification, Object data) {
		// The base class handles the notification first; each branch below then matches the
		// notification to an operation id and takes the parser from data.
		super.onNotificationPosted(notification, data);

		if(RetrievePensionPlanJsonOperation.OPERATION_ID.equals(notification)){
			JSONParser jsonParser = JSONParserResponse.getJSONParser(data);
			// If data carries a parser of another type, the branch does nothing and the loading
			// flag stays set.
			if(jsonParser instanceof RetrievePensionPlanJsonOperation){
				RetrievePensionPlanJsonOperation response = (RetrievePensionPlanJsonOperation)jsonParser;
				if(successfulResponse(response)){
					updateFromRetrievePensionPlanResponse(response);
				}
				// Lowered whether or not the response succeeded.
				this.isLoadingData.set(false);
			}

		}
		else if(RetrievePensionPlanMovementsJsonOperation.OPERATION_ID.equals(notification)){
			JSONParser jsonParser = JSONParserResponse.getJSONParser(data);
			if(jsonParser instanceof RetrievePensionPlanMovementsJsonOperation){
				RetrievePensionPlanMovementsJsonOperation response = (RetrievePensionPlanMovementsJsonOperation)jsonParser;
				if(successfulResponse(response)){
					updateFromRetrievePensionPlanMovementsResponse(response);
				}
				this.isLoadingData.set(false);
				// The holder is chosen by the mode when the response arrives, not when the request
				// was sent, and it is marked loaded even after a failed response.
				MovementListHolder movementListHolder = getMovementListHolder();
				if(movementListHolder!=null){
					movementListHolder.movementListLoaded = true;
				}
			}
		}
		else if(UpdatePensionPlanAliasJsonOperation.OPERATION_ID.equals(notification)){
			JSONParser jsonParser = JSONParserResponse.getJSONParser(data);
			if(jsonParser instanceof UpdatePensionPlanAliasJsonOperation){
				UpdatePensionPlanAliasJsonOperation response = (UpdatePensionPlanAliasJsonOperation)jsonParser;
				if(successfulResponse(response)){
					updateFromUpdatePensionPlanAliasResponse(response);
				}
				this.isLoadingData.set(false);
			}
		}
	}

	private void updateFromRetrievePensionPlanResponse(RetrievePensionPlanJsonOperation response) {
		Session session = getSession();
		if(session!=null && response!=null){
			PensionPlanList pensionPlanList = session.getPensionPlanList();
			if(pensionPlanList!=null){
				PensionPlan pensionPlan = pensionPlanList.getPensionPlanFromPensionPlanIdentifier(
					response.getPensionPlanId());
				if(pensionPlan!=null){
					pensionPlan.setDetails(response.getPensionPlanDetails());
				}
			}
		}
	}

	private void updateFromRetrievePensionPlanMovementsResponse(RetrievePensionPlanMovementsJsonOperation response) {
		if(response!=null){
			// update direct reference to pension plan movements
			if(retrievalMode == MovementsRetrievalMode.BROWSE){
				updateBrowsingMovementsFromResponse(response);
			}
			// copy movements to sorted movements array list
			// check if last operation was a search retrieval from the array
			else if(retrievalMode == MovementsRetrievalMode.SEARCH){
				updateSearchingMovementsFromResponse(response);
			}
			// perform sorting every time new movements have been
			// added to the sorted movement list
			sortMovements();
		}
	}

	private void updateFromUpdatePensionPlanAliasResponse(UpdatePensionPlanAliasJsonOperation response) {
		if(response!=null){
			PensionPlan pensionPlan = getPensionPlan();
			if(pensionPlan!=null){
				// Both values replace the plan's alias and name even if the response leaves one of
				// them null.
				String newAliasToSet = response.getAlias();
				String newNameToSet = response.getName();
				pensionPlan.setAlias(newAliasToSet);
				pensionPlan.setName(newNameToSet);
			}
		}
	}

	private void updateBrowsingMovementsFromResponse(RetrievePensionPlanMovementsJsonOperation response){
		updatePensionPlanMovementsFromResponse(response);
		updateBrowsingMovementsFromPensionPlan();
	}

	private void updatePensionPlanMovementsFromResponse(RetrievePensionPlanMovementsJsonOperation response){
		PensionPlan pensionPlan = getPensionPlan();
		if(response!=null && pensionPlan!=null) {
			// The response object itself is handed to setMovements;
			// updateBrowsingMovementsFromPensionPlan then copies its movements through the plan's
			// getMovements.
			pensionPlan.setMovements(response);
		}
	}

	private void updateSearchingMovementsFromResponse(RetrievePensionPlanMovementsJsonOperation response){
		if(response!=null) {
			// The list is not cleared here; the search invoke method empties it before each
			// request, and each response is appended to it.
			PensionPlanMovementList responseMovementList = response.getMovementList();
			List<PensionPlanMovement> responseMovements =
				responseMovementList!=null ? responseMovementList.getMovements() : null;
			ArrayList<PensionPlanMovement> sortedMovements =
				searchingMovements!=null ? searchingMovements.sortedMovements : null;
			if(sortedMovements==null){
				sortedMovements = new ArrayList<PensionPlanMovement>();
			}
			if(responseMovements!=null) {
				sortedMovements.addAll(responseMovements);
			}
		}
	}
}

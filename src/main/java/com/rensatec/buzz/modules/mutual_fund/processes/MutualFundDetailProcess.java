package com.rensatec.buzz.modules.mutual_fund.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.SortableManager.SortableConcept;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.model.Fund;
import com.rensatec.buzz.model.FundList;
import com.rensatec.buzz.model.MutualFund;
import com.rensatec.buzz.model.MutualFundList;
import com.rensatec.buzz.model.MutualFundMovement;
import com.rensatec.buzz.model.MutualFundMovementList;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.modules.mutual_fund.operations.RetrieveMutualFundMovementsXmlOperation;
import com.rensatec.buzz.modules.savings_investments.FundTransactionSearchDialogFragment.SearchFilter;
import com.rensatec.buzz.modules.savings_investments.operations.RetrieveFundJsonOperation;
import com.rensatec.buzz.modules.savings_investments.operations.UpdateFundAliasJsonOperation;
import com.cybenor.blocks.xhclient.XmlHttpClient.OperationInformation;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 
 * Process for retrieving and presenting details of a particular funds account
 * 
 */
public class MutualFundDetailProcess extends BaseLoggedProcess {
	
	protected String idSesion ;
	protected String numContrato;
	protected String numTarjeta ;
	protected String cod = "BM1003"; 
	
	/** Retrieval modes for fund movements. */
	public enum MovementsRetrievalMode {
		
		/** Fund movements are retrieved by browsing. */
		BROWSE, 
		
		/** Fund movements are retrieved given a search filter. */
		SEARCH
	}
	
	/** Movement retrieval mode. */
	private MovementsRetrievalMode retrievalMode;
	
	/** Search filter. */
	private SearchFilter searchFilter;
	
	/** Selected movement. */
	private MutualFundMovement selectedMovement;
	
	/** Holder for fund movements. */
	private class MovementListHolder {
		
		// Sorting data
		
		/** Sorting concept. */
		private SortableConcept<MutualFundMovement> sortingConcept;
		
		/** Sorting mode. True indicates ascending order. */
		private boolean sortingAscending;
		
		// Movements data
		
		/** List of sorted movements. */
		private ArrayList<MutualFundMovement> sortedMovements = new ArrayList<MutualFundMovement>();
		
		/** Flag indicating whether movements have been loaded from fund. */
		private boolean movementListLoaded;
	}
	
	/** Movements collected from fund and corresponding to browsing. */
	private MovementListHolder browsingMovements = new MovementListHolder();
	
	/** Movements collected from fund and corresponding to search. */
	private MovementListHolder searchingMovements = new MovementListHolder();
	
	/** Flag indicating data is being loaded. */
	private AtomicBoolean isLoadingData = new AtomicBoolean(false);
	
	/** The fund identifier. */
	private String fundId;
	
	/**
	 * Builds an instance of this type of process.
	 * 
	 * @param fundId fund identifier.
	 */
	private MutualFundDetailProcess(String fundId) {
		// This is the only place fundId is assigned, so it stays fixed for the life of the
		// process.
		super();
		
		// Save data
		this.fundId = fundId;
	}
	
	/**
	 * Unlike newInstance, this does not call start, so the process is not attached to an activity.
	 * fundId stays null, so the invoke methods that test TextUtils.isEmpty(fundId) return null
	 * without invoking anything.
	 */
	public MutualFundDetailProcess(String idSesion, String numContrato, String numTarjeta) {
		this.idSesion = idSesion;
		this.numContrato = numContrato;
		this.numTarjeta = numTarjeta;
		
	}

	/**
	 * Creates an instance of this type of process and attaches it to the activity's life cycle
	 * without removing previous instances.
	 * 
	 * @param act host activity.
	 * @param fundId fund identifier.
	 * @return an instance of this type of process.
	 */
	public static MutualFundDetailProcess newInstance(Activity act, 
			String fundId) 
	{
		// The default keeps previous instances attached to the activity.
		return newInstance(act, fundId, false);
	}
	
	/**
	 * Creates an instance of this type of process and attaches it to the activity's life cycle.
	 * 
	 * @param act host activity.
	 * @param fundId fund identifier.
	 * @param removePreviousInstances flag indicating whether previous instances must be removed.
	 * @return an instance of this type of process.
	 */
	public static MutualFundDetailProcess newInstance(Activity act, 
			String fundId,
			boolean removePreviousInstances)
	{
		// Create new process
		MutualFundDetailProcess process = new MutualFundDetailProcess(fundId);
		
		// Attach it to the activity
		process.start(act, removePreviousInstances);
		
		// Session id and card number come from the session user, and the fund identifier is the
		// contract number, as in invokeRetrieveFundOperation.
		SessionUser sessionUser = process.getSession().getSessionUser();
		process.idSesion = sessionUser.getHostSessionId();
		process.numContrato = fundId;
		process.numTarjeta = sessionUser.getCardNumber();
		
		// The returned process has already been started on the activity.
		return process;
	}
	
	/**
	 * Returns the fund identifier used in this process.
	 * 
	 * @return fund identifier used in this process.
	 */
	public String getFundId() {
		return fundId;
	}
	
	public String getCod() {
		return cod;
	}

	/**
	 * @return the idSesion
	 */
	public String getIdSesion() {
		return idSesion;
	}

	/**
	 * @return the numContrato
	 */
	public String getNumContrato() {
		return numContrato;
	}

	/**
	 * @return the numTarjeta
	 */
	public String getNumTarjeta() {
		return numTarjeta;
	}

	public MutualFund getMutualFund() {
		
		// Returns null when there is no session, no mutual fund list, or no fund with this
		// identifier.
		MutualFund result = null;
		Session session = getSession();
		if(session != null) {
			MutualFundList mutualFundList = session.getMutualFundList();
			if(mutualFundList != null) {
				result = mutualFundList.getMutualFundFromFundIdentifier(fundId);
			}
		}
		return result;
	}
	
	/**
	 * Sets the current movements retrieval mode.
	 *
	 * @param retrievalMode the new movements retrieval mode
	 */
	public void setMovementsRetrievalMode(MutualFundDetailProcess.MovementsRetrievalMode retrievalMode) {
		this.retrievalMode = retrievalMode;
	}
	
	/**
	 * Returns the current holder of fund movements.
	 *
	 * @return the current holder of fund movements
	 */
	private MovementListHolder getMovementListHolder() {
		
		// Initialize return value
		MovementListHolder holder = null;
		// A null mode yields a null holder. The holder-based accessors then fall back to a null
		// list, index -1, a null concept and loaded = true.
		if(retrievalMode != null) {
			switch(retrievalMode) {
				case BROWSE: {
					holder = browsingMovements;
					break;
				}
				case SEARCH: {
					holder = searchingMovements;
					break;
				}
			}
		}
		
		// Return result
		return holder;
	}
	
	/**
	 * Returns -1 when there is no mode or no selection, or when the selected movement is not in
	 * the current list. indexOf matches by equals, not by identity.
	 */
	public int getSelectedMovementIndex() {
		
		// Initialize return value
		int index = -1;
		
		// Proceed if there're valid selected movement and set
		ArrayList<MutualFundMovement> sortedMovements = getSortedMovements();
		if(sortedMovements != null && selectedMovement != null) {
			
			// Get index from sorted movements
			index = sortedMovements.indexOf(selectedMovement);
		}
		
		// Return result
		return index;
	}
	
	/**
	 * An out-of-range index, or one given when no mode is set, clears the selection to null.
	 */
	public void setSelectedMovementIndex(int selectedMovementIndex) {
		
		// Find corresponding movement
		selectedMovement = getMovementAtPosition(selectedMovementIndex);
	}
	
	public MutualFundMovement getSelectedMovement() {
		return selectedMovement;
	}
	
	public MutualFundMovement getMovementAtPosition(int position) {
		
		// Initialize return value
		MutualFundMovement result = null;
		
		// Proceed only if position is valid
		ArrayList<MutualFundMovement> sortedMovements = getSortedMovements();
		// Bounds check: for example, with 3 movements only positions 0 to 2 return a value.
		if(sortedMovements != null && position >= 0 && position < sortedMovements.size()) {
			result = sortedMovements.get(position);
		}
		
		// Return result
		return result;
	}
	
	public int getMovementIndex(MutualFundMovement movement) {
		
		// Initialize return value
		int index = -1;
		
		// Proceed if there is list
		ArrayList<MutualFundMovement> sortedMovements = getSortedMovements();
		if(sortedMovements != null) {
			
			// Get index from sorted movements
			index = sortedMovements.indexOf(movement);
		}
		
		// Return result
		return index; 
	}
	
	/**
	 * This returns the holder's own list, not a copy. Changes made by callers alter the holder's
	 * contents.
	 */
	public ArrayList<MutualFundMovement> getSortedMovements() {
		
		// Initialize return value
		ArrayList<MutualFundMovement> sortedMovements = null;
		
		// Proceed if there is holder
		MovementListHolder movementListHolder = getMovementListHolder();
		if(movementListHolder != null) {
			
			// Get list from holder
			sortedMovements = movementListHolder.sortedMovements;
		}
		
		// Return result
		return sortedMovements;
	}
	
	/**
	 * Only the holder for the current mode is cleared; the other mode keeps its movements and
	 * loaded flag.
	 */
	public void clearSortedMovements() {
		
		// Proceed if there is holder
		MovementListHolder movementListHolder = getMovementListHolder();
		if(movementListHolder != null) {
			
			// Clear sorted movements
			if(movementListHolder.sortedMovements != null) {
				movementListHolder.sortedMovements.clear();
			}
			movementListHolder.movementListLoaded = false;
		}
	}
	
	public SortableConcept<MutualFundMovement> getSortingConcept() {
		
		// Initialize return value
		SortableConcept<MutualFundMovement> sortingConcept = null;
		
		// Proceed if there is holder
		MovementListHolder movementListHolder = getMovementListHolder();
		if(movementListHolder != null) {
			sortingConcept = movementListHolder.sortingConcept;
		}
		
		// Return result
		return sortingConcept;
	}
	
	/**
	 * With no retrieval mode this reports true, so a caller sees no pending load.
	 */
	public boolean isMovementListLoaded() {
		
		// Initialize return value
		boolean movementListLoaded = true;
		
		// Proceed if there is holder
		MovementListHolder movementListHolder = getMovementListHolder();
		if(movementListHolder != null) {
			
			// Use holder data
			movementListLoaded = movementListHolder.movementListLoaded;
		}
		
		// Return result
		return movementListLoaded;
	}
	
	public SearchFilter getSearchFilter() {
		return searchFilter;
	}
	
	public void setSearchFilter(SearchFilter searchFilter) {
		this.searchFilter = searchFilter;
	}
	
	public MovementsRetrievalMode getMovementsRetrievaMode() {
		return retrievalMode;
	}
	
	/**
	 * Sets the current movements retrieval mode.
	 *
	 * @param retrievalMode the new movements retrieval mode
	 */
	public void setMovementsRetrievaMode(MutualFundDetailProcess.MovementsRetrievalMode retrievalMode) {
		this.retrievalMode = retrievalMode;
	}
	
	/**
	 * This always fills the browse holder, whatever the current retrieval mode. The list is
	 * cleared first, so repeated calls never duplicate entries. The loaded flag is set to true
	 * whenever the fund has a movement list, even an empty one. It is left unchanged when the fund
	 * or its list is missing.
	 */
	public void updateBrowsingMovementsFromFund() {
		if(browsingMovements != null) {
			
			// Clear sorted movements
			browsingMovements.sortedMovements.clear();
			
			// Get fund and add movements to browsing movements
			MutualFund trustFund = getMutualFund();
			if(trustFund != null) {
				MutualFundMovementList movementList = trustFund.getMovements();
				if(movementList != null) {
					browsingMovements.movementListLoaded = true;
					List<MutualFundMovement> movements = movementList.getMovements();
					if(movements != null && movements.size() > 0) {
						browsingMovements.sortedMovements.addAll(movements);
					}
				}
			}
		}
	}
	
	private void sortMovements() {
		
		// Proceed if there is holder and sort method
		MovementListHolder movementListHolder = getMovementListHolder();
		if(movementListHolder != null) {
			
			// If sorting concept is available, sort movements
			if(movementListHolder.sortingConcept != null) {
				// Sorts the holder's list in place; with no concept set the current order is kept.
				movementListHolder.sortingConcept.sort(
						movementListHolder.sortingAscending, movementListHolder.sortedMovements);
			}
		}
	}
	
	/**
	 * Concept and direction are stored per holder, so browse and search keep separate orderings.
	 * They are reused by later calls to sortMovements().
	 */
	public void sortMovements(SortableConcept<MutualFundMovement> concept, boolean ascending) {
		
		// Proceed if there is holder
		MovementListHolder movementListHolder = getMovementListHolder();
		if(movementListHolder != null) {
			
			// Set concept and sorting mode
			movementListHolder.sortingConcept = concept;
			movementListHolder.sortingAscending = ascending;
			
			// Sort movements
			sortMovements();
		}
	}
	
	/**
	 * An AtomicBoolean, so a value set on one thread is seen by reads on another.
	 */
	public void setLoadingData(boolean loading) {
		isLoadingData.set(loading);
	}
	
	public boolean isLoadingData() {
		return isLoadingData.get();
	}
	
	/**
	 * Fund details and movements are dropped first, then only the current mode's holder is
	 * emptied.
	 */
	public void clearMutualFundData() {
		
		// Clear data in fund
		MutualFund mutualFund = getMutualFund();
		if(mutualFund != null) {
			mutualFund.setDetails(null);
			mutualFund.setMovements(null);
		}
		
		// Clear movement holder data
		MovementListHolder movementListHolder = getMovementListHolder();
		if(movementListHolder != null) {
			
			// Clear movements list
			if(movementListHolder.sortedMovements != null) {
				movementListHolder.sortedMovements.clear();
			}
			movementListHolder.movementListLoaded = false;
		}
	}
	
	public OperationInformation invokeRetrieveFundOperation() {
		
		// Initialize return value
		OperationInformation operationInfo = null;
		
		// Get tool box
		ToolBox toolbox = getToolBox();
		
		// Get session identifier and card number 
		SessionUser sessionUser = getSession().getSessionUser();
		
		// Session id and card number come from the session user here, not from the constructor
		// fields. The fund identifier is passed in the middle argument, where the other movement
		// calls pass numContrato.
		String idSesion = sessionUser.getHostSessionId();
		String numTarjeta = sessionUser.getCardNumber();
		String mutualfundId = getFundId();
		// Proceed if there's valid box and fund identifier
		if(toolbox != null && !TextUtils.isEmpty(fundId)) {
			
			// Set loading data flag	
			isLoadingData.set(true);
			
			// Invoke retrieve movements operation with required data
			RetrieveMutualFundMovementsXmlOperation operation = new RetrieveMutualFundMovementsXmlOperation(toolbox, 
					idSesion, mutualfundId, numTarjeta);
			operationInfo = invokeOperation(operation);
		}
		
		// Return result
		return operationInfo;
	}
	
	/**
	 * Invokes initial operation for retrieving fund movements from current fund.
	 * Initial operation clears movements list and fetches first movements from
	 * current fund.
	 * 
	 * @return operation information corresponding to invoked operation.
	 */
	public OperationInformation invokeRetrieveFundMovementsInitialOperation() {
		
		// Initialize return value
		OperationInformation operationInfo = null;
		String idSesion = this.getIdSesion();
		String numContrato = this.getNumContrato();
		String numTarjeta = this.getNumTarjeta();
		
		// Get tool box
		ToolBox toolbox = getToolBox();
		
		// Get fund identifier
		String fundId = getFundId();
		
		// Determine movements holder
		MovementListHolder holder = browsingMovements;
		// Proceed if there's valid box, fund identifier and browsing movements holder
		if(toolbox != null && !TextUtils.isEmpty(fundId) && holder != null) {
			
			// Set loading data flag
			isLoadingData.set(true);
			
			// Set movements loaded flag to false to indicate new movements being searched
			// and clear movements
			holder.movementListLoaded = false;
			// Cleared before the request, so the browse list holds only movements from the coming
			// response.
			if(holder.sortedMovements != null) {
				holder.sortedMovements.clear();
			}
			
			// Invoke retrieve movements operation with session, contract and card data
			RetrieveMutualFundMovementsXmlOperation lastFundMovementsOperation = new RetrieveMutualFundMovementsXmlOperation(toolbox, 
					idSesion, numContrato, numTarjeta);
			operationInfo = invokeOperation(lastFundMovementsOperation);
		}
		
		// Return result
		return operationInfo;
	}
	
	/**
	 * Invokes initial operation for retrieving fund movements from current fund items.
	 * Initial operation stores the search filter, clears movements list and fetches
	 * first movements from current fund.
	 * 
	 * @param searchFilter search filter to store.
	 * @return operation information corresponding to invoked operation.
	 */
	public OperationInformation invokeRetrieveFundMovementsInitialOperation(SearchFilter searchFilter) {
		
		// Initialize return value
		OperationInformation operationInfo = null;
		
		// Get tool box
		ToolBox toolbox = getToolBox();
		// fundId is only null-checked in this method, so an empty identifier passes here, whereas
		// the other invoke methods reject it.
		String fundId = getFundId();
		getCod();
		String idSesion = this.getIdSesion();
		String numContrato = this.getNumContrato();
		String numTarjeta = this.getNumTarjeta();
		
		
		
		// Determine movements holder
		MovementListHolder holder = searchingMovements;
		
		// Proceed if there's valid search data, and searching movements holder
		if(toolbox != null && fundId != null && searchFilter != null && holder != null) {
			
			// Set search filter
			setSearchFilter(searchFilter);
			
			// Set loading data flag
			isLoadingData.set(true);
			
			// Set movements loaded flag to false to indicate new movements being searched
			// and clear movements
			holder.movementListLoaded = false;
			// Cleared before the request, so the search list starts empty for the new filter.
			if(holder.sortedMovements != null) {
				holder.sortedMovements.clear();
			}
			
			// Invoke last movements operation with initial parameters
			RetrieveMutualFundMovementsXmlOperation lastFundMovementsOperation = new RetrieveMutualFundMovementsXmlOperation(toolbox, 
					idSesion, numContrato, numTarjeta);
			operationInfo = invokeOperation(lastFundMovementsOperation);
		}
		
		// Return result
		return operationInfo;
	}
	
	public OperationInformation invokeUpdateAliasOperation(String alias) {
		
		// Initialize return value
		OperationInformation operationInfo = null;
		
		// Get tool box
		ToolBox toolbox = getToolBox();
		
		// Get fund identifier
		String fundId = getFundId();
		
		// Proceed if there's valid box and fund identifier
		if(toolbox != null && !TextUtils.isEmpty(fundId)) {
			
			// Set loading data flag	
			isLoadingData.set(true);
			
			// Invoke update alias operation with required data
			UpdateFundAliasJsonOperation operation = new UpdateFundAliasJsonOperation(toolbox, 
					fundId, alias);
			operationInfo = invokeOperation(operation);
		}
		
		// Return result
		return operationInfo;
	}
	
	@Override
	protected void onNotificationPosted(String notificationId, Object info) {
		
		// Call super class
		super.onNotificationPosted(notificationId, info);
		
		// Analyze which notification was posted
		if(RetrieveFundJsonOperation.OPERATION_ID.equals(notificationId)) {
			
			// This is a retrieve fund operation, retrieve related JSON parser
			JSONParser parser = JSONParserResponse.getJSONParser(info);
			// instanceof also rejects a null parser, so a missing or mismatched payload is
			// ignored.
			if(parser instanceof RetrieveFundJsonOperation) {
				
				// Cast to corresponding operation
				RetrieveFundJsonOperation retrieveFundOperation = (RetrieveFundJsonOperation)parser;
				
				// Proceed if successful response
				if(successfulResponse(retrieveFundOperation)) {
					updateFromRetrieveFundResponse(retrieveFundOperation);
				}
			}
		} else if(RetrieveMutualFundMovementsXmlOperation.OPERATION_ID.equals(notificationId)) {
			
			// This is a retrieve mutual fund movements operation, retrieve related 
			// document parser
			DocumentParser parser = DocumentParserResponse.getDocumentParser(info);
			if(parser instanceof RetrieveMutualFundMovementsXmlOperation) {
				
				// Cast to corresponding operation
				RetrieveMutualFundMovementsXmlOperation retrieveLastFundMovementsOperation = (RetrieveMutualFundMovementsXmlOperation)parser;
				
				// Proceed if successful response
				if(successfulResponse(retrieveLastFundMovementsOperation)) {
					// Search responses fill the search holder; other responses refill the
					// browse holder through the fund.
					if(retrievalMode == MovementsRetrievalMode.SEARCH) {
						updateFromRetrieveFundMovementsResponse(retrieveLastFundMovementsOperation);
					} else {
						updateFromRetrieveMutualFundResponse(retrieveLastFundMovementsOperation);
					}
				}
			}
		} else if(UpdateFundAliasJsonOperation.OPERATION_ID.equals(notificationId)) {
			
			// This is an update fund alias operation, retrieve related JSON parser
			JSONParser parser = JSONParserResponse.getJSONParser(info);
			if(parser instanceof UpdateFundAliasJsonOperation) {
				
				// Cast to corresponding operation
				UpdateFundAliasJsonOperation updateFundAliasOperation = (UpdateFundAliasJsonOperation)parser;
				
				// Proceed if successful response
				if(successfulResponse(updateFundAliasOperation)) {
					updateFromUpdateFundAliasResponse(updateFundAliasOperation);
				}
				
				// Set loading data flag to false
				isLoadingData.set(false);
			}
		}
	}
	
	/**
	 * Updates data related to fund from corresponding response.
	 * 
	 * @param response response containing fund data.
	 */
	private void updateFromRetrieveFundResponse(RetrieveFundJsonOperation response) {
		
		// Proceed if there is session and response
		Session session = getSession();
		if(session != null && response != null) {
			
			// Get fund list from session
			FundList fundList = session.getFundList();
			if(fundList != null) {
				
				// Get fund from list
				Fund mutualfund = fundList.getFundFromFundIdentifier(response.getFundId());
				if(mutualfund != null) {
					
					// Update fund details
					mutualfund.setDetails(response.getFundDetails());
				}
			}
		}
	}
	
	/**
	 * Updates data related to mutual fund from corresponding response.
	 * 
	 * @param response response containing mutual fund data.
	 */
	private void updateFromRetrieveMutualFundResponse(RetrieveMutualFundMovementsXmlOperation response) {
		
		// Proceed if there is session and response
		Session session = getSession();
		if(session != null && response != null) {
			
			// Get fund list from session
			MutualFundList mutualfundList = session.getMutualFundList();
			if(mutualfundList != null) {
				
				// Get fund from list
				MutualFund mutualfund = mutualfundList.getMutualFundFromFundIdentifier(fundId);
				if(mutualfund != null) {
					
					// Update fund details and browsing movements
					mutualfund.setDetails(response.getMutualFundDetails());
					updateBrowsingMovementsFromResponse(response);
				}
			}
		}
	}
	
	/**
	 * After either update, the holder for the current mode is re-sorted with its stored concept
	 * and direction.
	 */
	private void updateFromRetrieveFundMovementsResponse(RetrieveMutualFundMovementsXmlOperation response) {
		
		// Proceed if there is response
		if(response != null) {
		
			// Update from response depending on retrieval mode
			if(retrievalMode == MovementsRetrievalMode.BROWSE) {
				updateBrowsingMovementsFromResponse(response);
			} else if(retrievalMode == MovementsRetrievalMode.SEARCH) {
				updateSearchingMovementsFromResponse(response);
			}
			
			// Sort movements
			sortMovements();
		}
	}
	
	private void updateFromUpdateFundAliasResponse(UpdateFundAliasJsonOperation response) {
		
		// Proceed if there is response
		if(response != null) {
		
			// Get current mutual fund
			MutualFund trustFund = getMutualFund();
			if(trustFund != null) {
				
				// Get alias and name from response and set them to fund 
				String newAliasToSet = response.getAlias();
				String newNameToSet = response.getName();
				// Both alias and name are overwritten with the values the response returns.
				trustFund.setAlias(newAliasToSet);
				trustFund.setName(newNameToSet);
			}
		}
	}
	
	/**
	 * Updates browsing movements from response and fund.
	 * 
	 * @param response response due to operation invocation.
	 */
	private void updateBrowsingMovementsFromResponse(RetrieveMutualFundMovementsXmlOperation response) {
		// The response must be stored on the fund before the browse list is rebuilt from it; in
		// the other order the browse list would copy the fund's previous movements.
		updateFundMovementsFromResponse(response);
		updateBrowsingMovementsFromFund();
	}
	
	/**
	 * Updates movements list associated to current fund, from response.
	 *
	 * @param response the response due to operation invocation.
	 */
	private void updateFundMovementsFromResponse(RetrieveMutualFundMovementsXmlOperation response) {
		
		// Proceed if there is fund and response
		MutualFund mutualFund = getMutualFund();
		if(response != null && mutualFund != null) {
		
			// Update movement list from response
			mutualFund.setMovements(response);
		}
	}
	
	private void updateFromRetrieveProductsResponse(RetrieveMutualFundMovementsXmlOperation response) {
		
		// Proceed if there is session
		Session session = getSession();
		if(session != null) {
		
			// Process XML response
			response.processXmlResponse(response.getRootElement());
		}
	}
	
	/**
	 * Updates searching movements from provided response.
	 * 
	 * @param response response due to operation invocation.
	 */
	private void updateSearchingMovementsFromResponse(RetrieveMutualFundMovementsXmlOperation response) {
		
		// Proceed if there is response
		if(response != null) {
			
			// Get obtained movements from last movements response
			MutualFundMovementList responseMovementList = response.getMovementList();
			// Response movements are appended to the search list rather than replacing it. The
			// initial search call clears that list beforehand, so results build up per search.
			List<MutualFundMovement> responseMovements = null;
			if(responseMovementList != null) {
				responseMovements = responseMovementList.getMovements();
			}
			
			// Get movements from searching movements
			ArrayList<MutualFundMovement> list;
			if(searchingMovements != null) {
				list = searchingMovements.sortedMovements;
				searchingMovements.movementListLoaded = true;
			} else {
				list = null; 
			}
			
			// If list is null, create a new one
			if(list == null) {
				list = new ArrayList<MutualFundMovement>();
			}
			
			// Add obtained movements to list
			if(responseMovements != null) {
				list.addAll(responseMovements);
			}
		}
	}
	
}

/*
 * Keeps the state behind one bank account's detail screen and drives the network operations that
 * fill it. Account details and browsed movements are written onto the shared BankAccount in the
 * session, then copied into one of two MovementListHolder objects, one for browsing and one for
 * searching. The current retrieval mode picks the holder that every public accessor, sorter and
 * the next-page call reads. Each invoke method raises the loading flag and dispatches an
 * operation. onNotificationPosted matches the asynchronous response by operation id, updates the
 * account or holder, re-sorts, marks the list loaded and clears the flag, so callers should set
 * the mode before invoking or reading.
 */
package com.rensatec.buzz.modules.accounts.processes;

import android.app.Activity;
import android.text.TextUtils;

import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.SortableManager;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.BankAccountMovement;
import com.rensatec.buzz.model.BankAccountMovementList;
import com.rensatec.buzz.model.MobileCashDetailsMovement;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.modules.accounts.AccountTransactionSearchDialogFragment;
import com.rensatec.buzz.modules.accounts.operations.RetrieveAccountJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveAccountMovementsJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveAccountMovementsXmlOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveAccountXmlOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveMobileCashMovementsXmlOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveMovementsMobileCashXmlOperation;
import com.rensatec.buzz.modules.accounts.operations.UpdateAccountAliasJsonOperation;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Only the operation dispatch, session access and notification plumbing of the base class are
 * used; the transfer-specific overrides further down return null or false.
 */
public class AccountDetailProcess extends BaseTransferOperationProcess {
	
	/**
	 * The different modes supported for retrieving the account movements.
	 */
	public enum MovementsRetrievalMode {
		/**
		 * BROWSE shows the paged movements stored on the session account; SEARCH shows results of
		 * a date-range search kept apart, so switching modes keeps both lists intact.
		 */
		BROWSE,
		SEARCH
	}

	/**
	 * Per-mode state: the displayed list, which is sorted in place, its sort settings, the last
	 * operations of each kind, and whether a response has filled it yet.
	 */
	private class MovementListHolder {
		private ArrayList<BankAccountMovement> sortedMovements = new ArrayList<BankAccountMovement>();
		private SortableManager.SortableConcept<BankAccountMovement> sortingConcept;
		/**
		 * Next-page requests are built from this operation, and requiresAccountMovementsRetrieval
		 * asks it whether more movements remain.
		 */
		private RetrieveAccountMovementsJsonOperation lastAccountMovementsOperation;
        private RetrieveAccountMovementsXmlOperation lastAccountMovementsXmlOperation;
        private RetrieveMobileCashMovementsXmlOperation lastMobileCashMovementsXmlOperation;
		/**
		 * Defaults to false, although isSortingAscending reports true when no holder exists.
		 */
		private boolean sortingAscending;
		private boolean movementListLoaded;
	}

	/**
	 * Key used to find the account in the session's BankAccountList; set once in the constructor
	 * and never changed.
	 */
	private String bankAccountId;
	private MovementsRetrievalMode retrievalMode;
	private AccountTransactionSearchDialogFragment.SearchFilter searchFilter;
	private MovementListHolder browsingMovements = new MovementListHolder();
	private MovementListHolder searchingMovements = new MovementListHolder();
	private BankAccountMovement selectedMovement;
	/**
	 * Set true by each invoke method before dispatch and set false by the matching branch of the
	 * response handler, so callers can poll it to show progress.
	 */
	private AtomicBoolean isLoadingData = new AtomicBoolean(false);
	/**
	 * Once true, updateMovementsFromAccount stops appending mobile cash movements, so they are
	 * added to the account only once until setNeedMovementsMobileCash(false) resets it.
	 */
	private boolean IsNeedMovementsMobileCash = false;
	private boolean needUpdateDetails = false;
	/**
	 * Replaced as a whole on each successful mobile cash search response; the getter hands out
	 * this same list, so callers see later replacements.
	 */
	List<MobileCashDetailsMovement> mobileCashDetailsMovementList = new ArrayList<MobileCashDetailsMovement>();

	/**
	 * Private so instances come only from newInstance, which also starts the process; every
	 * process begins in BROWSE mode.
	 */
	private AccountDetailProcess(String bankAccountId) {
		this.bankAccountId = bankAccountId;
		this.retrievalMode = MovementsRetrievalMode.BROWSE;
	}

	public static AccountDetailProcess newInstance(Activity act, String bankAccountId) {
		return newInstance(act, bankAccountId, false);
	}

	/**
	 * The flag is passed straight to the base start method together with the activity.
	 */
	public static AccountDetailProcess newInstance(Activity act, String bankAccountId, boolean removePreviousInstances) {
		AccountDetailProcess process = new AccountDetailProcess(bankAccountId);
		process.start(act, removePreviousInstances);
		return process;
	}

	public String getAccountId() {
		return bankAccountId;
	}

	public MovementsRetrievalMode getMovementsRetrievaMode() {
		return retrievalMode;
	}

	public void setMovementsRetrievaMode(MovementsRetrievalMode retrievalMode) {
		this.retrievalMode = retrievalMode;
	}

	/**
	 * Looked up from the session on every call rather than cached, so it returns null whenever the
	 * session, its account list or this id is missing; all response updates write to this shared
	 * object.
	 */
	public BankAccount getAccount() {
		BankAccount result = null;
		Session session = getSession();
		if (session != null) {
			BankAccountList accountList = session.getBankAccountList();
			if (accountList != null) {
				result = accountList.getAccountFromAccountIdentifier(bankAccountId);
			}
		}
		return result;
	}

	/**
	 * Gets the search filter used to search the movements from the backend.
	 *
	 * @return the search filter.
	 */
	public AccountTransactionSearchDialogFragment.SearchFilter getSearchFilter() {
		return searchFilter;
	}

	/**
	 * Sets the search filter used to search the movements from the backend.
	 *
	 * @param searchFilter the search filter.
	 */
	public void setSearchFilter(AccountTransactionSearchDialogFragment.SearchFilter searchFilter) {
		this.searchFilter = searchFilter;
	}

	/**
	 * Gets the movement holder corresponding to the current retrieval mode.
	 *
	 * @return the movement holder.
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

	public ArrayList<BankAccountMovement> getSortedMovements() {
		MovementListHolder holder = getMovementListHolder();
		return holder != null ? holder.sortedMovements : null;
	}

	/**
	 * Replaces the list reference itself; a null list is tolerated by getMovement and
	 * getMovementIndex.
	 */
	public void setSortedMovements(ArrayList<BankAccountMovement> sortedMovements) {
		MovementListHolder holder = getMovementListHolder();
		if (holder != null) {
			holder.sortedMovements = sortedMovements;
		}
	}

	/**
	 * Empties the existing list in place, so any reference earlier returned by getSortedMovements
	 * also becomes empty, and marks the list as not loaded.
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

	/**
	 * The selection is held as an object rather than an index, so re-sorting keeps it; indexOf
	 * relies on equals, and the result is -1 when the movement is not in the current mode's list.
	 */
	public int getSelectedMovementIndex() {
		ArrayList<BankAccountMovement> sortedMovements = getSortedMovements();
		return sortedMovements != null && selectedMovement != null ? sortedMovements.indexOf(selectedMovement) : -1;
	}

	/**
	 * Sets the index of the selected account movement, with respect to the sorted movements.
	 * @param selectedMovementIndex the index of the sorted movements.
	 */
	public void setSelectedMovementIndex(int selectedMovementIndex) {
		// An out-of-range index clears the selection: index 5 on a three-element list makes
		// getMovement return null.
		selectedMovement = getMovement(selectedMovementIndex);
	}

	/**
	 * Gets the selected movement.
	 *
	 * @return the selected account movement.
	 */
	public BankAccountMovement getSelectedMovement() {
		return selectedMovement;
	}
	
	/**
	 * Bounds-checked lookup: returns null for a negative index, an index past the end, or no list.
	 */
	public BankAccountMovement getMovement(int position) {
		BankAccountMovement result = null;
		ArrayList<BankAccountMovement> sortedMovements = getSortedMovements();
		if (sortedMovements != null && position >= 0 && position < sortedMovements.size()) {
			result = sortedMovements.get(position);
		}
		return result;
	}

	/**
	 * Gets the index of the movement with respect to the sorted movements.
	 * @param movement the movement to test.
	 *
	 * @return the index of the movement or -1 if the movement is not in the list.
	 */
	public int getMovementIndex(BankAccountMovement movement) {
		ArrayList<BankAccountMovement> sortedMovements = getSortedMovements();
		return sortedMovements != null ? sortedMovements.indexOf(movement) : -1;
	}

	public boolean isSortingAscending() {
		MovementListHolder holder = getMovementListHolder();
		return holder == null || holder.sortingAscending;
	}

	public SortableManager.SortableConcept<BankAccountMovement> getSortingConcept() {
		MovementListHolder holder = getMovementListHolder();
		return holder != null ? holder.sortingConcept : null;
	}

	/**
	 * Rebuilds the browse list from the account's stored movements, copying elements into the
	 * existing list. It marks the list loaded whenever the account has a movement list, even an
	 * empty one, and adopts that list's related operation so paging continues from it. The copy is
	 * unsorted, so callers sort afterwards.
	 */
	public void updateBrowsingMovementsFromAccount() {
		if (browsingMovements != null) {
			browsingMovements.sortedMovements.clear();
			BankAccount account = getAccount();
			if (account != null) {
				BankAccountMovementList movementList = account.getMovements();
				if (movementList != null) {
					browsingMovements.movementListLoaded = true;
					List<BankAccountMovement> movements = movementList.getMovements();
					if (movements != null && movements.size() > 0) {
						browsingMovements.sortedMovements.addAll(movements);
					}
					browsingMovements.lastAccountMovementsOperation = movementList.getRelatedOperation();
				}
			}
		}
	}

	/**
	 * Sorts the output movements.
	 *  @param sortingConcept - the sorting concept to use.
	 * @param ascending - whether to sort in ascending order or not.
	 */
	public void sortMovements(SortableManager.SortableConcept<BankAccountMovement> sortingConcept, boolean ascending) {
		// The concept and direction are stored on the holder so later responses can re-sort with
		// the same settings through the no-argument overload.
		MovementListHolder holder = getMovementListHolder();
		if (holder != null) {
			holder.sortingConcept = sortingConcept;
			holder.sortingAscending = ascending;
			sortMovements();
		}
	}

	/**
	 * Re-sorts the output movements.
	 */
	public void sortMovements() {
		// Sorts the holder's list in place; until a concept is set this does nothing and the
		// server order is kept.
		MovementListHolder holder = getMovementListHolder();
		if (holder != null && holder.sortingConcept != null) {
			holder.sortingConcept.sort(holder.sortingAscending, holder.sortedMovements);
		}
	}

    public RetrieveAccountMovementsJsonOperation getLastAccountMovementsOperation() {
		MovementListHolder holder = getMovementListHolder();
        return holder != null ? holder.lastAccountMovementsOperation : null;
    }

	public boolean isMovementListLoaded() {
		MovementListHolder holder = getMovementListHolder();
		return holder == null || holder.movementListLoaded;
	}

	/**
	 * Clears details and movements on the shared session account and empties the current mode's
	 * list; the other mode's list is left as it is. The cast selects the setMovements overload
	 * that takes the JSON operation.
	 */
	public void clearAccountData() {
		BankAccount account = getAccount();
		if (account != null) {
			account.setDetails(null);
			account.setMovements((RetrieveAccountMovementsJsonOperation) null);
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
     * True only when a last JSON movements operation is stored for the current mode and it reports
     * more movements to fetch.
     */
    public boolean requiresAccountMovementsRetrieval() {
		MovementListHolder holder = getMovementListHolder();
        RetrieveAccountMovementsJsonOperation lastAccountMovementsOperation = holder != null ? holder.lastAccountMovementsOperation : null;
        return lastAccountMovementsOperation != null && lastAccountMovementsOperation.areThereMoreMovements();
    }

    public void setLoadingData(boolean loading) {
        isLoadingData.set(loading);
	}

    public boolean isLoadingData() {
        return isLoadingData.get();
	}

	/**
	 * Returns null without dispatching when the toolbox, account id, session user or session
	 * account is missing. The request carries the host session id, the card number and the
	 * account's currency.
	 */
	public XmlHttpClient.OperationInformation invokeRetrieveAccountOperation(boolean retrieveDetails) {
		ToolBox toolbox = getToolBox();
		String accountId = getAccountId();
		if (toolbox != null && !TextUtils.isEmpty(accountId)) {
			isLoadingData.set(true);
			SessionUser sessionUser = getSession().getSessionUser();

			if (sessionUser != null){
				BankAccount currency = getAccount();
				// The flag was raised above, so it is lowered here before bailing out because no
				// account matches the id.
				if (currency == null) {
					isLoadingData.set(false);
					return null;
				}
				RetrieveAccountXmlOperation operation = new RetrieveAccountXmlOperation(toolbox, accountId, sessionUser.getHostSessionId(),
						sessionUser.getCardNumber(), retrieveDetails, currency.getCurrency());
				return invokeOperation(operation);
			}
		}
		return null;
	}

	/**
	 * Invoke an operation to retrieve information about the movements of the current account.
	 *
	 * @param pivotDate the pivot date used to retrieve the movements
	 */
	public XmlHttpClient.OperationInformation invokeRetrieveAccountMovementsInitialOperation(Date pivotDate) {
		ToolBox toolbox = getToolBox();
		String accountId = getAccountId();
		MovementListHolder holder = browsingMovements;
		if (toolbox != null && !TextUtils.isEmpty(accountId) && holder != null) {
			isLoadingData.set(true);
			holder.movementListLoaded = false;
			if (holder.sortedMovements != null) {
				holder.sortedMovements.clear();
			}
			holder.lastAccountMovementsOperation = RetrieveAccountMovementsJsonOperation.newInstanceForFirstPagedOperation(
					toolbox, accountId, pivotDate);
			return invokeOperation(holder.lastAccountMovementsOperation);
		}
		return null;
	}

	/**
	 * Invoke an operation to retrieve searched movements of the current account.
	 *
	 * @param searchFilter the search filter
	 */
	public XmlHttpClient.OperationInformation invokeRetrieveAccountMovementsInitialOperatio(AccountTransactionSearchDialogFragment.SearchFilter searchFilter) {
		ToolBox toolbox = getToolBox();
		String accountId = getAccountId();
		MovementListHolder holder = searchingMovements;
		SessionUser sessionUser = getSession().getSessionUser();
		if (toolbox != null && accountId != null && searchFilter != null && holder != null) {
			setSearchFilter(searchFilter);
			isLoadingData.set(true);
			holder.movementListLoaded = false;
			if (holder.sortedMovements != null) {
				holder.sortedMovements.clear();
			}
			if(searchFilter.isTypeSearch()){
				holder.lastAccountMovementsXmlOperation = RetrieveAccountMovementsXmlOperation.newInstanceForFirstPagedSearchOperation(
						toolbox, sessionUser.getHostSessionId(), sessionUser.getCardNumber(), accountId,
						searchFilter.getFromDate(), searchFilter.getToDate());
				return invokeOperation(holder.lastAccountMovementsXmlOperation);
			}else{
				holder.lastMobileCashMovementsXmlOperation = RetrieveMobileCashMovementsXmlOperation.newInstanceForFirstPagedSearchOperation(
						toolbox, searchFilter.getFromDate(), searchFilter.getToDate(), accountId);
				return invokeOperation(holder.lastMobileCashMovementsXmlOperation);
			}

		}
		return null;
	}

	/**
	 * Invoke an operation to retrieve movements mobile cash of the current account.
	 */
	public XmlHttpClient.OperationInformation invokeMovementsMobileCash() {
		// Requests mobile cash movements for the window from getInitialDate to today with the
		// fixed status value below; the response is appended to the session account rather than to
		// a holder.
		String bankAccount = this.bankAccountId;
		String dateInitial = getInitialDate();
		String date = getCurrentDate();
		String statusMobileCashVigente = "VIGENTE";
		ToolBox toolbox = getToolBox();

		if(toolbox != null && !TextUtils.isEmpty(bankAccount) &&
				!TextUtils.isEmpty(dateInitial) && !TextUtils.isEmpty(date) && !TextUtils.isEmpty(statusMobileCashVigente)) {
			isLoadingData.set(true);

			RetrieveMovementsMobileCashXmlOperation operation = new RetrieveMovementsMobileCashXmlOperation(toolbox, dateInitial, date,
					statusMobileCashVigente, bankAccount);

			return invokeOperation(operation);
		}

		return null;
	}

	/**
	 * Builds today's date as year-month-day with zero-padded month and day in the default time
	 * zone. Calendar months start at zero, hence the +1: day 5 with Calendar.MONTH 2 gives
	 * "-03-05" after the year.
	 */
	private String getCurrentDate() {

		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int mom = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);

		String days = String.valueOf(day);
		String moms = String.valueOf(mom);

		if(days.length() < 2)
			days = "0" + days;
		if(moms.length() < 2)
			moms = "0" + moms;

		return year + "-" + moms + "-" + days;
	}

	/**
	 * Same format as getCurrentDate, after moving today by Constants.DEFAULT_DAYS_MOBILE_CASH
	 * days; adding to DAY_OF_YEAR rolls over month and year boundaries.
	 */
	private String getInitialDate() {

		Calendar initialCalendar = Calendar.getInstance();
		initialCalendar.add(Calendar.DAY_OF_YEAR, Constants.DEFAULT_DAYS_MOBILE_CASH);
		int dayInitial = initialCalendar.get(Calendar.DAY_OF_MONTH);
		int momInitial = initialCalendar.get(Calendar.MONTH) + 1;
		int yearInitial = initialCalendar.get(Calendar.YEAR);

		String daysInitial = String.valueOf(dayInitial);
		String momsInitial = String.valueOf(momInitial);

		if(daysInitial.length() < 2)
			daysInitial = "0" + daysInitial;
		if(momsInitial.length() < 2)
			momsInitial = "0" + momsInitial;

		return yearInitial + "-" + momsInitial + "-" + daysInitial;
	}

    /**
     * Invoke an operation to retrieve more information about the movements of the current account.
     */
    public XmlHttpClient.OperationInformation invokeRetrieveAccountMovementsNextOperation() {
        ToolBox toolbox = getToolBox();
        String accountId = getAccountId();
		// Uses the current mode's holder and builds the request from its previous operation, then
		// stores the new one so the following page chains from it.
		MovementListHolder holder = getMovementListHolder();
        if (toolbox != null && !TextUtils.isEmpty(accountId) && holder != null) {
            isLoadingData.set(true);
            holder.lastAccountMovementsOperation = RetrieveAccountMovementsJsonOperation.newInstanceForNextPagedOperation(
                    toolbox, holder.lastAccountMovementsOperation);
            return invokeOperation(holder.lastAccountMovementsOperation);
        }
        return null;
    }

	/**
	 * On success the response handler writes both the alias and the name returned by the server
	 * onto the session account.
	 */
	public XmlHttpClient.OperationInformation invokeUpdateAliasOperation(String alias) {
		ToolBox toolbox = getToolBox();
		String accountId = getAccountId();
		if (toolbox != null && !TextUtils.isEmpty(accountId)) {
			isLoadingData.set(true);
			UpdateAccountAliasJsonOperation operation = new UpdateAccountAliasJsonOperation(toolbox, bankAccountId, alias);
			return invokeOperation(operation);
		}
		return null;
	}

	/**
	 * The transfer hooks from the base class have no use here and return null or false.
	 */
	@Override
	public String getFragmentSummaryTitle() {
		return null;
	}

	@Override
	public boolean isNeedsGlobalPositionRecharge() {
		return false;
	}

	@Override
	public String getTitleMovement() {
		return null;
	}

	@Override
	public String getSubtitleMovement() {
		return null;
	}

	@Override
	public XmlHttpClient.OperationInformation invokeTransferOperation() {
		return null;
	}

	@Override
	public XmlHttpClient.OperationInformation invokeConfirmationOperation() {
		return null;
	}

	/**
	 * Responses arrive here asynchronously and are matched by operation id, then by parser type,
	 * so a notification whose payload is of another type is ignored. The JSON movement and alias
	 * branches and the XML branches clear the loading flag whatever the outcome.
	 */
	@Override
	protected void onNotificationPosted(String notification, Object info) {
		// The base class handles the notification first; the branches below then react only to
		// operation ids handled here.
		super.onNotificationPosted(notification, info);
		// The JSON account branch updates details only, and leaves the loading flag and the
		// movement lists unchanged.
		if (RetrieveAccountJsonOperation.OPERATION_ID.equals(notification)) {
			JSONParser document = JSONParserResponse.getJSONParser(info);
			if (document instanceof RetrieveAccountJsonOperation) {
				RetrieveAccountJsonOperation response = (RetrieveAccountJsonOperation)document;
				if (successfulResponse(response)) {
					updateFromRetrieveAccountResponse(response);
				}
			}
        }else if(RetrieveAccountMovementsXmlOperation.OPERATION_ID.equals(notification)) {
            DocumentParser document = DocumentParserResponse.getDocumentParser(info);
            if (document instanceof RetrieveAccountMovementsXmlOperation) {
                RetrieveAccountMovementsXmlOperation response = (RetrieveAccountMovementsXmlOperation)document;
                if (successfulResponse(response)) {
                    updateFromRetrieveAccountMovementsResponse(response);
					MovementListHolder holder = getMovementListHolder();
					if (holder != null) {
						holder.movementListLoaded = true;
					}
                }
                isLoadingData.set(false);
            }
        }else if(RetrieveMobileCashMovementsXmlOperation.OPERATION_ID.equals(notification)) {
			DocumentParser document = DocumentParserResponse.getDocumentParser(info);
			if (document instanceof RetrieveMobileCashMovementsXmlOperation) {
				RetrieveMobileCashMovementsXmlOperation response = (RetrieveMobileCashMovementsXmlOperation)document;
				if (successfulResponse(response)) {
					// The detail list is replaced before the movement list, so both reflect the
					// same response.
					if (mobileCashDetailsMovementList.size() > 0){
						mobileCashDetailsMovementList.clear();
					}
					mobileCashDetailsMovementList.addAll(response.getMobileCashDetailsMovementList());
					updateFromRetrieveMobileCashMovementsResponse(response);
					MovementListHolder holder = getMovementListHolder();
					if (holder != null) {
						holder.movementListLoaded = true;
					}
					sortMovements();
				}
				isLoadingData.set(false);
			}
		}
		else if (RetrieveAccountMovementsJsonOperation.OPERATION_ID.equals(notification)) {
			JSONParser document = JSONParserResponse.getJSONParser(info);
			if (document instanceof RetrieveAccountMovementsJsonOperation) {
				RetrieveAccountMovementsJsonOperation response = (RetrieveAccountMovementsJsonOperation)document;
				if (successfulResponse(response)) {
					updateFromRetrieveAccountMovementsResponse(response);
				}
				isLoadingData.set(false);
				MovementListHolder holder = getMovementListHolder();
				if (holder != null) {
					holder.movementListLoaded = true;
				}
			}
		}
		else if (UpdateAccountAliasJsonOperation.OPERATION_ID.equals(notification)) {
			JSONParser document = JSONParserResponse.getJSONParser(info);
			if (document instanceof UpdateAccountAliasJsonOperation) {
				UpdateAccountAliasJsonOperation response = (UpdateAccountAliasJsonOperation)document;
				if (successfulResponse(response)) {
					updateFromUpdateAccountAliasResponse(response);
				}
				isLoadingData.set(false);
			}
		}
		else if (RetrieveAccountXmlOperation.OPERATION_ID.equals(notification)) {
			DocumentParser document = DocumentParserResponse.getDocumentParser(info);
			if (document instanceof RetrieveAccountXmlOperation) {
				RetrieveAccountXmlOperation response = (RetrieveAccountXmlOperation)document;
				if (successfulResponse(response)) {
					updateFromRetrieveAccountResponse(response);
					updateFromRetrieveAccountMovementsResponse(response);
					MovementListHolder holder = getMovementListHolder();
					if (holder != null) {
						holder.movementListLoaded = true;
					}
				}
				isLoadingData.set(false);
			}
		}
		else if (RetrieveMovementsMobileCashXmlOperation.OPERATION_ID.equals(notification)) {
			DocumentParser document = DocumentParserResponse.getDocumentParser(info);
			if (document instanceof RetrieveMovementsMobileCashXmlOperation) {
				RetrieveMovementsMobileCashXmlOperation response = (RetrieveMovementsMobileCashXmlOperation)document;
				if (successfulResponse(response)) {
					updateFromRetrieveMovementsMobileCash(response);
					MovementListHolder holder = getMovementListHolder();
					if (holder != null) {
						holder.movementListLoaded = true;
					}
				}
				isLoadingData.set(false);
			}
		}
	}

	/**
	 * Only BROWSE mode copies these movements into a list, but the current holder is re-sorted in
	 * either mode.
	 */
	private void updateFromRetrieveAccountMovementsResponse(RetrieveAccountXmlOperation response) {
		if (retrievalMode == MovementsRetrievalMode.BROWSE) {
			updateBrowsingMovementsFromResponse(response);
		}
		sortMovements();
	}

	private void updateFromRetrieveMovementsMobileCash(RetrieveMovementsMobileCashXmlOperation response) {
		if (retrievalMode == MovementsRetrievalMode.BROWSE) {
			updateMovementsFromResponse(response);
		}
		sortMovements();
	}

	private void updateBrowsingMovementsFromResponse(RetrieveAccountXmlOperation response) {
		updateAccountMovementsFromResponse(response);
		updateBrowsingMovementsFromAccount();
	}

	private void updateMovementsFromResponse(RetrieveMovementsMobileCashXmlOperation response) {
		updateMovementsFromAccount(response);
		updateBrowsingMovementsFromAccount();
	}

	/**
	 * The current holder is emptied before the account is written. An initial response replaces
	 * the account's movements and a later page appends to them.
	 */
	private void updateAccountMovementsFromResponse(RetrieveAccountXmlOperation response) {
		BankAccount account = getAccount();
		clearSortedMovements();
		if (response != null && account != null) {
			if (response.isInitialRequest()){
				account.setMovements(response.getAccountMovementList());
			}else{
				account.appendMovements(response.getAccountMovementList());
			}
		}
	}

	/**
	 * Example: the first response appends and sets the flag true, and a second response is ignored
	 * until setNeedMovementsMobileCash(false) is called.
	 */
	private void updateMovementsFromAccount(RetrieveMovementsMobileCashXmlOperation response) {
		BankAccount account = getAccount();
		if (response != null && account != null && !IsNeedMovementsMobileCash){
			account.appendMovements(response.getAccountMovementList());
			IsNeedMovementsMobileCash = true;
		}
	}

	/**
	 * The account is resolved from the id inside the response, not from bankAccountId, so the
	 * details go to whichever account the response names.
	 */
	private void updateFromRetrieveAccountResponse(RetrieveAccountJsonOperation response) {
		Session session = getSession();
		if (session != null && response != null) {
			BankAccountList accountList = session.getBankAccountList();
			if (accountList != null) {
				BankAccount account = accountList.getAccountFromAccountIdentifier(response.getBankAccountId());
				if (account != null) {
					account.setDetails(response.getBankAccountDetails());
				}
			}
		}
	}

	/**
	 * Same lookup as the JSON overload, taking the details from the XML response.
	 */
	private void updateFromRetrieveAccountResponse(RetrieveAccountXmlOperation response) {
		Session session = getSession();
		if (session != null && response != null) {
			BankAccountList accountList = session.getBankAccountList();
			if (accountList != null) {
				BankAccount account = accountList.getAccountFromAccountIdentifier(response.getBankAccountId());
				if (account != null) {
					BankAccount.BankAccountDetails bankAccountDetails = response.getBankAccountDetails();
					account.setDetails(bankAccountDetails);
				}
			}
		}
	}

	/**
	 * JSON movement pages affect only the browse list; in SEARCH mode just the re-sort runs.
	 */
	private void updateFromRetrieveAccountMovementsResponse(RetrieveAccountMovementsJsonOperation response) {
		if (retrievalMode == MovementsRetrievalMode.BROWSE) {
			updateBrowsingMovementsFromResponse(response);
		}
		else if (retrievalMode == MovementsRetrievalMode.SEARCH) {
		}
		sortMovements();
	}

	/**
	 * XML search results fill the search holder only while the mode is SEARCH.
	 */
	private void updateFromRetrieveAccountMovementsResponse(RetrieveAccountMovementsXmlOperation response) {
		if (retrievalMode == MovementsRetrievalMode.SEARCH) {
			updateSearchingMovementsFromResponse(response);
		}
		sortMovements();
	}

    private void updateFromRetrieveMobileCashMovementsResponse(RetrieveMobileCashMovementsXmlOperation response) {
        if (retrievalMode == MovementsRetrievalMode.SEARCH) {
            updateMobileCashMovementsFromResponse(response);
        }
        sortMovements();
    }

	private void updateBrowsingMovementsFromResponse(RetrieveAccountMovementsJsonOperation response) {
		updateAccountMovementsFromResponse(response);
		updateBrowsingMovementsFromAccount();
	}

	/**
	 * The operation itself is stored as the account's movement list, which is how
	 * updateBrowsingMovementsFromAccount later reads it back through getRelatedOperation.
	 */
	private void updateAccountMovementsFromResponse(RetrieveAccountMovementsJsonOperation response) {
		BankAccount account = getAccount();
		if (response != null && account != null) {
			if (response.isInitialRequest()){
				account.setMovements(response);
			}else{
				account.appendMovements(response);
			}
		}
	}

	/**
	 * Updates the searching movements from the response.
	 *
	 * @param response the response.
	 */
	private void updateSearchingMovementsFromResponse(RetrieveAccountMovementsXmlOperation response) {
		// Empties and refills the search holder's list in place, so a list reference earlier
		// returned by getSortedMovements shows the new results.
		if (response != null) {
			BankAccountMovementList responseMovementList = response.getAccountMovementList();
			List<BankAccountMovement> responseMovements = responseMovementList != null ? responseMovementList.getMovements() : null;
			ArrayList<BankAccountMovement> searchingMovementList = searchingMovements != null ? searchingMovements.sortedMovements : null;
			if (searchingMovementList == null) {
				searchingMovementList = new ArrayList<>();
			}
			else {
				searchingMovementList.clear();
			}
			if (responseMovements != null) {
				searchingMovementList.addAll(responseMovements);
			}
		}
	}

    /**
     * Updates the searching movements from the response.
     *
     * @param response the response.
     */
    private void updateMobileCashMovementsFromResponse(RetrieveMobileCashMovementsXmlOperation response) {
        // Same refill as the account search handler, using the movements from the mobile cash
        // search response.
        if (response != null) {
            BankAccountMovementList responseMovementList = response.getAccountMovementList();
            List<BankAccountMovement> responseMovements = responseMovementList != null ? responseMovementList.getMovements() : null;
            ArrayList<BankAccountMovement> searchingMovementList = searchingMovements != null ? searchingMovements.sortedMovements : null;
            if (searchingMovementList == null) {
                searchingMovementList = new ArrayList<>();
            }
            else {
                searchingMovementList.clear();
            }
            if (responseMovements != null) {
                searchingMovementList.addAll(responseMovements);
            }
        }
    }

	/**
	 * Both alias and name are overwritten with whatever the response returns, null included.
	 */
	private void updateFromUpdateAccountAliasResponse(UpdateAccountAliasJsonOperation response) {
		if (response != null) {
			BankAccount account = getAccount();
			if (account != null) {
				String newAliasToSet = response.getAlias();
				String newNameToSet = response.getName();
				account.setAlias(newAliasToSet);
				account.setName(newNameToSet);
			}
		}
	}

	public List<MobileCashDetailsMovement> getMobileCashDetailsMovementList() {
		return mobileCashDetailsMovementList;
	}

	/**
	 * No request is sent; this always returns null.
	 */
	public XmlHttpClient.OperationInformation invokeCancelOrderMobileCash(){
		return null;
	}

	public boolean isNeedMovementsMobileCash() {
		return IsNeedMovementsMobileCash;
	}

	public void setNeedMovementsMobileCash(boolean isNeedMovementsMobileCash) {
		IsNeedMovementsMobileCash = isNeedMovementsMobileCash;
	}

	/**
	 * Stored only; nothing in this class reads it apart from the getter.
	 */
	public void setNeedUpdateDetails(boolean needUpdateDetails) {
		this.needUpdateDetails = needUpdateDetails;
	}

	public boolean isNeedUpdateDetails() {
		return needUpdateDetails;
	}

	/**
	 * Reads a static currency field, so the value is shared by every instance; the setCurrency
	 * override below writes the same field.
	 */
	public static String getCurrency() {
		return currency;
	}

	@Override
	public void setCurrency(String currency) {
		AccountDetailProcess.currency = currency;
	}
}

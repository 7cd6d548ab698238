/*
 * Shows the results of an account-movement search as one list: a header summing up the active
 * filter, a sort row, the sorted movements, and optional loading and empty rows. Filter, movements
 * and loading state all live in the shared AccountDetailProcess; the fragment starts the first
 * retrieval in onCreate, asks for further pages on pull-down, and rebuilds the whole adapter from
 * the process after each notification, sort change, search-dialog result or detail-screen result.
 * Sorting goes through a SortableManager built from three comparators, and its callback re-sorts
 * inside the process. Tapping the header reopens the search dialog, and tapping a movement opens a
 * detail screen chosen by the filter's type flag.
 */
package com.rensatec.buzz.modules.accounts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.SortableManager;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.PullDownListView;
import com.rensatec.buzz.commons.ui.components.items.HeaderSearchItem;
import com.rensatec.buzz.commons.ui.components.items.Mdl14Item;
import com.rensatec.buzz.commons.ui.components.items.MultiLineItem;
import com.rensatec.buzz.commons.ui.components.items.RefreshItem;
import com.rensatec.buzz.commons.ui.components.items.SortableItem;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.model.BankAccountMovement;
import com.rensatec.buzz.modules.accounts.operations.RetrieveAccountMovementsJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveMobileCashMovementsXmlOperation;
import com.rensatec.buzz.modules.accounts.processes.AccountDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AccountTransactionSearchResultsFragment extends
		AccountsBaseProcessFragment<AccountDetailProcess> implements
		SortableManager.OnSortChangedListener<BankAccountMovement>,
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Marker rows in the adapter. getView matches them with ==, which works because these exact
	 * Integer instances are the ones added to the adapter.
	 */
	private static final Integer LISTVIEW_ITEM_ID_SORT = 125;
	private static final Integer LISTVIEW_ITEM_ID_REFRESH = 126;
	private static final Integer LISTVIEW_ITEM_ID_EMPTY_ADAPTER = 127;

	public static final String TAG = "com.rensatec.buzz.modules.accounts.AccountTransactionSearchResultsFragment";

	/**
	 * Used both as the dialog's target request code and as the code checked in onActivityResult,
	 * so the two must stay equal.
	 */
	public static final int REQUEST_CODE_SEARCH = 0;

	@ViewById(R.id.listView)
	private PullDownListView listView;

	protected AccountTransactionSearchResultsAdapter adapter;
	protected SortableManager<BankAccountMovement> sortableManager;

	private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();

	/**
	 * True while a next-page request started by pull-down is pending. It blocks a second pull-down
	 * request and makes reconstructAdapter append the refresh row. It is cleared on every
	 * notification, and in onResume once the list is loaded.
	 */
	private AtomicBoolean isPullingDownListView = new AtomicBoolean(false);

	/**
	 * Copy of the last response's "more movements" flag, kept so onViewCreated can apply it again
	 * to a newly created list view.
	 */
	private boolean notifyPullDowns = false;

	private Handler handler = new Handler();

	/**
	 * Instance initializer that fills the three sort concepts: operation date, concept text and
	 * amount. Each comparator breaks ties by original order, so equal keys keep their received
	 * order in ascending sorts.
	 */
	private List<SortableManager.SortableConcept<BankAccountMovement>> sortableEntries = new ArrayList<SortableManager.SortableConcept<BankAccountMovement>>();
	{
		sortableEntries
				.add(new SortableManager.SortableConcept<BankAccountMovement>(
						R.string.operation_date,
						new Comparator<BankAccountMovement>() {
							@Override
							public int compare(BankAccountMovement lhs,
									BankAccountMovement rhs) {
								Date lopDate = lhs.getOperationDate();
								Date ropDate = rhs.getOperationDate();
								int result;
								// Earlier dates sort first in ascending order: lhs on 1 March and
								// rhs on 5 March gives -1. With setAscending(false) in onCreate,
								// the newest movements come first by default.
								if (ropDate.after(lopDate)) {
									result = -1;
								} else if (ropDate.before(lopDate)) {
									result = 1;
								} else if (ropDate.equals(lopDate)) {
									long lo = lhs.getOriginalOrder();
									long ro = rhs.getOriginalOrder();
									// Tie-breaker: lhs original order 3 and rhs 7 gives -1, so the
									// earlier-received movement comes first; equal orders give 0.
									result = ro < lo ? 1 : (ro > lo ? -1 : 0);
								} else {
									result = 0;
								}
								return result;
							}
						}));

		sortableEntries.add(new SortableManager.SortableConcept<BankAccountMovement>(
				R.string.concept, new Comparator<BankAccountMovement>() {

					@Override
					public int compare(BankAccountMovement lhs,
							BankAccountMovement rhs) {
						String lopDescription = lhs.getConceptDescription();
						String ropDescription = rhs.getConceptDescription();
						int result;

						// A null description counts as smaller than any text, so in ascending
						// order movements without a concept come first.
						if (lopDescription == null && ropDescription == null) {
							result = 0;
						} else if (lopDescription == null) {
							result = -1;
						} else if (ropDescription == null) {
							result = 1;
						} else if (lopDescription.equals(ropDescription)) {
							long lo = lhs.getOriginalOrder();
							long ro = rhs.getOriginalOrder();
							result = ro < lo ? 1 : (ro > lo ? -1 : 0);
						} else {
							// String.compareTo orders by UTF-16 code units and is case-sensitive,
							// so "Zeta" sorts before "alpha".
							result = lopDescription.compareTo(ropDescription);
						}
						return result;
					}

				}));

		sortableEntries.add(new SortableManager.SortableConcept<BankAccountMovement>(
				R.string.amount, new Comparator<BankAccountMovement>() {

					@Override
					public int compare(BankAccountMovement lhs,
							BankAccountMovement rhs) {
						Double lopAmount = lhs.getAmount();
						Double ropAmount = rhs.getAmount();
						int result;

						// Null amounts sort before any number. Equal amounts, tested with
						// Double.equals, fall back to original order, and otherwise
						// Double.compareTo decides.
						if (lopAmount == null && ropAmount == null) {
							result = 0;
						} else if (lopAmount == null) {
							result = -1;
						} else if (ropAmount == null) {
							result = 1;
						} else if (lopAmount.equals(ropAmount)) {
							long lo = lhs.getOriginalOrder();
							long ro = rhs.getOriginalOrder();
							result = ro < lo ? 1 : (ro > lo ? -1 : 0);
						} else {
							result = lopAmount.compareTo(ropAmount);
						}
						return result;

					}

				}));

	}

	/**
	 * Delegates to the base class's generic factory so the new fragment is bound to the given
	 * process id.
	 */
	public static AccountTransactionSearchResultsFragment newInstance(
			String processId) {
		return newInstance(AccountTransactionSearchResultsFragment.class,
				processId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The sort manager must exist before reconstructAdapter, because the sort row's view reads
		// it. The listener is registered after setAscending, so this initial direction cannot
		// reach onSortChanged here.
		sortableManager = new SortableManager<BankAccountMovement>(
				sortableEntries);
		sortableManager.setAscending(false);
		sortableManager.setOnSortChangedListener(this);
		adapter = new AccountTransactionSearchResultsAdapter(getActivity());

		AccountDetailProcess mProcess = getProcess();
		if (mProcess != null) {
			mProcess.setMovementsRetrievaMode(AccountDetailProcess.MovementsRetrievalMode.SEARCH);
			// Clears and re-sorts the process's movements with the default concept and direction
			// before the first build. The adapter is built without notifying because no list view
			// is attached to it until onViewCreated.
			mProcess.clearSortedMovements();
			mProcess.sortMovements(sortableManager.getCurrentSortableConcept(),
					sortableManager.isAscendent());
			reconstructAdapter(false);
			retrieveSearchInitialOperation();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		AccountDetailProcess mProcess = getProcess();
		if (mProcess != null) {
			// Puts the shared process back into SEARCH mode each time the fragment starts.
			mProcess.setMovementsRetrievaMode(AccountDetailProcess.MovementsRetrievalMode.SEARCH);
		}
	}

	@Override
	public void onResume() {

		Session session = getSession();
		ArrayList<String> linksSteps = new ArrayList<String>();
		linksSteps.add("inicio");
		linksSteps.add("login");
		linksSteps.add("cuentas");
		linksSteps.add("movimientos");
		linksSteps.add("busqueda");
		linksSteps.add("resultado busqueda");
		// Sends the navigation trail for tracing on every resume, before the list state is
		// refreshed.
		ToolsTracing.sendDate(linksSteps, session);

		AccountDetailProcess mProcess = getProcess();
		if (mProcess != null) {
			// Once the list is loaded, a stale pull-down flag is dropped so no refresh row
			// remains. The rebuild is skipped while data is loading, because the notification that
			// follows does its own rebuild.
			if (mProcess.isMovementListLoaded()) {
				isPullingDownListView.set(false);
			}

			if (!mProcess.isLoadingData()) {
				reconstructAdapter(true);
			}
		}
		super.onResume();
	}

	protected void retrieveSearchInitialOperation() {
		AccountDetailProcess mProcess = getProcess();
		if (mProcess != null) {
			AccountTransactionSearchDialogFragment.SearchFilter searchFilter = mProcess.getSearchFilter();
			// Without a filter, no request is sent and no progress indicator is shown.
			if (searchFilter != null) {
				showProgressIndicator();
				mProcess.invokeRetrieveAccountMovementsInitialOperatio(searchFilter);
			}
		}
	}

	protected void retrieveSearchNextOperation() {
		AccountDetailProcess mProcess = getProcess();
		if (mProcess != null) {
			// No progress indicator here: during paging, the refresh row appended by
			// reconstructAdapter shows loading instead.
			mProcess.invokeRetrieveAccountMovementsNextOperation();
		}
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_account_transaction_search_results;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Applies the saved flag again, because a recreated list view would otherwise lose the
		// paging state from the last response.
		listView.setNotifyPullDowns(notifyPullDowns);
		listView.setOnPullDownListener(new PullDownListView.OnPullDownListener() {

			@Override
			public void onPullDown() {
				AccountDetailProcess mProcess = getProcess();
				if (mProcess != null) {
					RetrieveAccountMovementsJsonOperation lastMovementsOperation = mProcess
							.getLastAccountMovementsOperation();
					// Only one paging request at a time, and only when the last retrieval reported
					// more movements to fetch.
					if (!isPullingDownListView.get()
							&& lastMovementsOperation != null
							&& lastMovementsOperation.areThereMoreMovements()) {

						isPullingDownListView.set(true);
						// Posted at the front of the queue so the rebuild, which now sees the flag
						// set, shows the refresh row before other queued work; the request itself
						// is started straight after.
						handler.postAtFrontOfQueue(new Runnable() {

							@Override
							public void run() {
								reconstructAdapter(true);
							}
						});

						retrieveSearchNextOperation();
					}
				}
			}
		});
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public String getTitle(Resources res) {
		return res.getString(R.string.search_results);
	}

	@Override
	public String getSubtitle(Resources res) {
		return null;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	protected void onNotificationPosted(String notificationId, Object data) {
		// Runs for any notification id, so the progress indicator and refresh row go away even
		// when the response is not one handled below.
		hideProgressIndicator();
		isPullingDownListView.set(false);
		reconstructAdapter(true);
		if (RetrieveAccountMovementsJsonOperation.OPERATION_ID.equals(notificationId)) {
			JSONParser document = JSONParserResponse.getJSONParser(data);
			if (document instanceof RetrieveAccountMovementsJsonOperation) {
				final RetrieveAccountMovementsJsonOperation response = (RetrieveAccountMovementsJsonOperation) document;
				resetCurrentOperation(response);

				// processResponse receives the runnable that updates the pull-down setting and
				// rebuilds the list again from the updated process.
				processResponse(response, new Runnable() {

					@Override
					public void run() {
						AccountTransactionSearchResultsFragment.this
								.updateFromRetrieveAccountMovementsResponse(response);
						reconstructAdapter(true);
					}
				});

			}
		}else if(RetrieveMobileCashMovementsXmlOperation.OPERATION_ID.equals(notificationId)){
			DocumentParser document = DocumentParserResponse
					.getDocumentParser(data);
			if(document instanceof RetrieveMobileCashMovementsXmlOperation){
				RetrieveMobileCashMovementsXmlOperation response = (RetrieveMobileCashMovementsXmlOperation) document;
				AccountDetailProcess mProcess = getProcess();
				if(mProcess!=null){
						// Error codes "2" and "-2" both append the empty row to the list just
						// rebuilt; other codes leave it unchanged.
						if(response.getErrorCode().equals("2")){
							adapter.addObject(LISTVIEW_ITEM_ID_EMPTY_ADAPTER);
							adapter.notifyDataSetChanged();
						}else if(response.getErrorCode().equals("-2")){
							adapter.addObject(LISTVIEW_ITEM_ID_EMPTY_ADAPTER);
							adapter.notifyDataSetChanged();
						}
						
				}
			}
		}
	}

	private void updateFromRetrieveAccountMovementsResponse(
			RetrieveAccountMovementsJsonOperation response) {
		// Keeps the field and the list view in step, so the setting survives view recreation
		// through onViewCreated.
		if (!response.areThereMoreMovements()) {
			notifyPullDowns = false;
			listView.setNotifyPullDowns(false);
		} else {
			notifyPullDowns = true;
			listView.setNotifyPullDowns(true);
		}

	}

	/**
	 * Rebuilds every row from the process, in this order: filter header (when there is a filter),
	 * sort row, movements, refresh row while paging, and empty row. notify is false only in
	 * onCreate, before any list view is attached.
	 */
	protected void reconstructAdapter(boolean notify) {
		AccountDetailProcess mProcess = getProcess();
		if (mProcess != null) {
			adapter.clear();
			AccountTransactionSearchDialogFragment.SearchFilter searchFilter = mProcess.getSearchFilter();
			if (searchFilter != null) {
				// Header item summarising the active search filters
				MultiLineItem.Wrapper filterWrapper = new MultiLineItem.Wrapper();
				String searchText = searchFilter.getSearchText();
				if (!TextUtils.isEmpty(searchText)) {
					// Wraps non-empty search text in double quotes; empty or null text stays as it
					// is.
					searchText = "\"" + searchText + "\"";
				}
				String dateRangeLbl = Tools.append(Tools.append(
						Tools.formatDate(searchFilter.getFromDate()), " - "),
						Tools.formatDate(searchFilter.getToDate()));
				Double initialAmount = searchFilter.getInitialAmount();
				Double finalAmount = searchFilter.getFinalAmount();
				String amountRangeLbl = null;
				// A missing bound is shown as the ellipsis string, so initial 10 with no final
				// amount gives the formatted 10, then " - ", then the ellipsis. If both bounds are
				// null the label stays null. Amounts are always formatted as EUR.
				if (initialAmount != null || finalAmount != null) {
					amountRangeLbl = Tools
							.append(Tools
									.append(amountRangeLbl,
											initialAmount != null ? Tools
													.formatAmount(initialAmount,
															"EUR")
													: getString(R.string.ellipsis)),
									" - ");
					amountRangeLbl = Tools.append(amountRangeLbl,
							finalAmount != null ? Tools.formatAmount(
									finalAmount, "EUR") : getString(R.string.ellipsis));
				}
				String typesLbl = "";
				// The type label shows all movements when isTypeSearch is true, and mobile cash
				// orders otherwise.
				if(searchFilter.isTypeSearch()){
					typesLbl = getString(R.string.all_movements);
				}else{
					typesLbl = getString(R.string.orders_mobile_cash);
				}
				filterWrapper.setFilters(searchText, dateRangeLbl,
						amountRangeLbl, typesLbl);
				adapter.addObject(filterWrapper);
			}

			adapter.addObject(LISTVIEW_ITEM_ID_SORT);
			List<BankAccountMovement> movements = mProcess.getSortedMovements();
			boolean isMovementListLoaded = mProcess.isMovementListLoaded();
			adapter.addCollectionFrom(movements);

			boolean isPullingDownCurrentValue = isPullingDownListView.get();
			Tools.logLine(TAG, "reconstructAdapter isPullingDown: "
					+ isPullingDownCurrentValue);
			if (isPullingDownCurrentValue) {
				adapter.addObject(LISTVIEW_ITEM_ID_REFRESH);
			}

			// The empty row needs a loaded, non-null, empty list; a null list or one still loading
			// adds nothing.
			if (isMovementListLoaded && movements != null
					&& movements.size() == 0) {
				adapter.addObject(LISTVIEW_ITEM_ID_EMPTY_ADAPTER);
			}

			if (notify) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		AccountDetailProcess mProcess = getProcess();
		if (mProcess != null) {
			AccountTransactionSearchDialogFragment.SearchFilter searchFilter = mProcess.getSearchFilter();
			if (searchFilter != null) {
				AccountTransactionSearchDialogFragment f = AccountTransactionSearchDialogFragment
						.newInstance(mProcess.getId());
				f.setTargetFragment(this, REQUEST_CODE_SEARCH);
				f.show(getFragmentManager(), f.getTag());
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// On RESULT_OK, retrieval restarts with the process's current filter, and the list is
		// rebuilt at once so the header shows that filter.
		if (requestCode == REQUEST_CODE_SEARCH && resultCode == Activity.RESULT_OK) {
			AccountDetailProcess mProcess = getProcess();
			if (mProcess != null) {
				retrieveSearchInitialOperation();
				reconstructAdapter(true);
			}
		}
	}

	/**
	 * Chooses the row layout by the item's type and reuses convertView only when that row helper
	 * reports it can manage it; otherwise it inflates a fresh view.
	 */
	class AccountTransactionSearchResultsAdapter extends
			ObjectCollectionAdapter {

		public AccountTransactionSearchResultsAdapter(Context context) {
			super(context);
		}

		@Override
		protected View getView(int position, Object data, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (data instanceof BankAccountMovement) {
				if (view == null
						|| !TransactionItem.canManageView(convertView)) {
					view = TransactionItem.inflateView(getActivity(), parent);
				}
				TransactionItem.setData(view, Tools.simpleDateFormatDay,
						simpleDateFormatMonth, (BankAccountMovement) data);
			} else if (data instanceof Integer) {
				// Identity comparison against the marker constants, matching the instances added
				// in reconstructAdapter.
				if (data == LISTVIEW_ITEM_ID_SORT) {
					if (view == null
							|| !SortableItem.canManageView(convertView)) {
						view = SortableItem.inflateView(getActivity(), parent);
					}
					SortableItem.setData(view, sortableManager);
				} else if (data == LISTVIEW_ITEM_ID_REFRESH) {
					if (view == null || !RefreshItem.canManageView(convertView)) {
						view = RefreshItem.inflateView(getActivity(), parent);
					}
				} else if (data == LISTVIEW_ITEM_ID_EMPTY_ADAPTER) {
					if (view == null
							|| !Mdl14Item.canManageView(convertView)) {
						view = Mdl14Item.inflateView(getActivity(), parent);
					}

					// The empty row always shows the no-results message with its fixed icon.
					Mdl14Item.setData(view,
							getString(R.string.no_movements_in_this_search),
							R.drawable.icn_t_iconlib_m03_k3_xl);

				}
			}else if(data instanceof MultiLineItem.Wrapper){
				
				if (view == null
						|| !HeaderSearchItem.canManageView(convertView)) {
					view = HeaderSearchItem.inflateView(getActivity(), parent);
				}
				// Passing the fragment here links header clicks to onClick.
				HeaderSearchItem.setData(view, (MultiLineItem.Wrapper)data, AccountTransactionSearchResultsFragment.this);
			}
			return view;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AccountDetailProcess mProcess = getProcess();
		if (mProcess != null) {
			String bankAccountId = mProcess.getAccountId();
			if (bankAccountId != null) {
				Object item = adapter.getItem(position);
				if (item instanceof BankAccountMovement) {
					BankAccountMovement theTransaction = (BankAccountMovement) item;
					// Stores the movement's index in the process so the detail screen can read it.
					// Search type decides the screen: account detail for a type search,
					// mobile-cash detail otherwise.
					int movementIndex = mProcess
							.getMovementIndex(theTransaction);
					mProcess.setSelectedMovementIndex(movementIndex);
					if(mProcess.getSearchFilter().isTypeSearch()){
						navigateToFragmentForResult(AccountTransactionDetailFragment
								.newInstance(mProcess.getId()));
					}else{
						navigateToFragmentForResult(MobileCashTransactionDetailFragment
								.newInstance(mProcess.getId()));
					}
				}
			}
		}
	}

	/**
	 * Rebuilds first, then scrolls to the movement whose index the detail screen returned. Header
	 * and sort rows come before the movements, so the adapter position differs from the list
	 * index, for example index 0 sits at position 2 when a filter header is shown; that is why the
	 * position is looked up through the adapter.
	 */
	@Override
	protected void onFragmentResult(Object result) {
		AccountDetailProcess mProcess = getProcess();
		if (mProcess != null) {
			reconstructAdapter(true);
			List<BankAccountMovement> sortedMovements = mProcess
					.getSortedMovements();
			if (result instanceof Integer && sortedMovements != null
					&& adapter != null && listView != null) {
				int index = (Integer) result;
				// Out-of-range or negative indices are ignored, so a stale result never scrolls.
				if (index >= 0 && index < sortedMovements.size()) {
					BankAccountMovement theMovement = sortedMovements
							.get(index);
					int adapterIndex = adapter.getIndex(theMovement);
					listView.setSelectionFromTop(adapterIndex, 0);
				}
			}
		}
	}

	@Override
	public void onSortChanged(boolean oldAscendent, boolean ascendent,
			SortableManager.SortableConcept<BankAccountMovement> oldSortConcept,
			SortableManager.SortableConcept<BankAccountMovement> currentSortConcept) {
		AccountDetailProcess mProcess = getProcess();
		if (mProcess != null
				&& (oldAscendent != ascendent || oldSortConcept != currentSortConcept)) {
			mProcess.sortMovements(currentSortConcept, ascendent);
			reconstructAdapter(true);
		}
	}

	@Override
	public void onBackNavigation() {
		// When the process reports that details need updating, RESULT_OK is passed on to the
		// target fragment with its original request code, with null data.
		super.onBackNavigation();
		AccountDetailProcess mProcess = getProcess();
		if (mProcess != null && mProcess.isNeedUpdateDetails()) {
			Fragment targetFragment = getTargetFragment();
			if (targetFragment != null) {
				int targetRequestCode = getTargetRequestCode();
				targetFragment.onActivityResult(targetRequestCode,
						Activity.RESULT_OK, null);
			}
		}
	}
}

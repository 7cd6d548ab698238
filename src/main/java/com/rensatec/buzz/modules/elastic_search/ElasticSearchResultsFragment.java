/*
 * Shows the bank account movements found by a search filter as a paged, sortable list. onCreate
 * restores the filter from the arguments, picks the initial sort concept and direction from the
 * filter's order field and type, builds the list rows and starts the first search request.
 * Responses arrive through onNotificationPosted, and only the latest request's response is used.
 * That response is appended to sortedMovements, the whole list is re-sorted and the rows are
 * rebuilt. Pulling down asks for the next page while a loading row shows, and a filter chosen in
 * the search dialog from onClick restarts the search from an empty list.
 */
package com.rensatec.buzz.modules.elastic_search;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.SortableManager;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.PullDownListView;
import com.rensatec.buzz.commons.ui.components.items.HeaderSearchItem;
import com.rensatec.buzz.commons.ui.components.items.Mdl14Item;
import com.rensatec.buzz.commons.ui.components.items.MultiLineItem;
import com.rensatec.buzz.commons.ui.components.items.RefreshItem;
import com.rensatec.buzz.commons.ui.components.items.SortableItem;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.model.BankAccountMovement;
import com.rensatec.buzz.model.BankAccountMovementList;
import com.rensatec.buzz.modules.accounts.AccountTransactionDetailFragment;
import com.rensatec.buzz.modules.accounts.processes.AccountDetailProcess;
import com.rensatec.buzz.modules.elastic_search.operations.ElasticSearchJsonOperation;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as its own sort listener, click listener and list item listener, so all list state stays in
 * this instance's fields.
 */
public class ElasticSearchResultsFragment extends BaseFragment
		implements SortableManager.OnSortChangedListener<BankAccountMovement>,
		View.OnClickListener, AdapterView.OnItemClickListener {


	public static final String TAG = ElasticSearchResultsFragment.class
			.getName();
	/**
	 * These Integer constants are added to the adapter as marker rows, and getView matches them by
	 * reference; that works because these same boxed objects are the ones added.
	 */
	private static final Integer LISTVIEW_ITEM_ID_SORT = 125;
	private static final Integer LISTVIEW_ITEM_ID_REFRESH = 126;
	private static final Integer LISTVIEW_ITEM_ID_EMPTY_ADAPTER = 127;
	/**
	 * Bundle key under which the filter is kept in the fragment arguments.
	 */
	private static final String PARAM_SEARCH_FILTER = "com.rensatec.buzz.modules.elastic_search.ElasticSearchResultsFragment.PARAM_SEARCH_FILTER";

	protected ElasticSearchResultsAdapter adapter;
	protected SortableManager<BankAccountMovement> sortableManager;

	protected ElasticSearchDialogFragment.SearchFilter searchFilter;

	/**
	 * Holds every page fetched for the current filter, kept sorted by the current concept, and is
	 * cleared whenever a new search starts.
	 */
	protected ArrayList<BankAccountMovement> sortedMovements = new ArrayList<BankAccountMovement>();

	/**
	 * Most recent request sent; responses from any other request are ignored, and the next page is
	 * built from this one.
	 */
	private ElasticSearchJsonOperation lastElasticSearchOperation;
	private SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;
	private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();
	/**
	 * Set when a next-page request starts and cleared on any posted notification; it blocks a
	 * second pull-down request and decides whether the loading row is shown.
	 */
	private AtomicBoolean isLoadingNextPage = new AtomicBoolean(false);
	/**
	 * Turned on after the first non-empty page and kept here so onViewCreated can apply it to a
	 * list view created later.
	 */
	private boolean notifyPullDowns = false;
	/**
	 * Chosen by updateSortingCritera; it selects which branch of the date comparator runs.
	 */
	private boolean resultsOriginallySortedByDate = true;
	/**
	 * Separates "not loaded yet" from "loaded and empty", so the empty-results row only appears
	 * once a response has arrived.
	 */
	private boolean movementsListLoaded;
	@ViewById(R.id.listView)
	private PullDownListView listView;
	private Handler handler = new Handler();
	private List<SortableManager.SortableConcept<BankAccountMovement>> sortableEntries = new ArrayList<SortableManager.SortableConcept<BankAccountMovement>>();

	public ElasticSearchResultsFragment() {

		// Date concept, index 0; updateSortingCritera relies on this order (0 date, 1 concept, 2
		// amount).
		sortableEntries.add(new SortableManager.SortableConcept<BankAccountMovement>(
				R.string.operation_date,
				new Comparator<BankAccountMovement>() {
					// With the original-order flag set, this orders by getOriginalOrder rather than
					// by date, reversed unless the filter asked for ascending order. When reversed,
					// for original orders 1 and 2, compare(1, 2) returns 1, so under a
					// natural-order sort the movement with order 2 comes first.
					@Override
					public int compare(BankAccountMovement lhs, BankAccountMovement rhs) {
						int result = 0;
						if (resultsOriginallySortedByDate) {
							long lopDate = lhs.getOriginalOrder();
							long ropDate = rhs.getOriginalOrder();
							result = ropDate > lopDate ? 1 : (ropDate < lopDate ? -1
									: 0);
							if (searchFilter != null
									&& "ASCEND".equals(searchFilter.getOrderType())) {
								result = -result;
							}
						} else {
							Date lopDate = lhs.getOperationDate();
							Date ropDate = rhs.getOperationDate();
							// A null date sorts before any set date in natural order; for example,
							// compare(null date, any date) gives -1.
							if (lopDate != null && ropDate != null) {
								result = lopDate.compareTo(ropDate);
							} else if (lopDate == null && ropDate == null) {
								result = 0;
							} else if (lopDate == null) {
								result = -1;
							} else {
								result = 1;
							}
						}
						return result;
					}
				}));
		// Concept index 1: null descriptions sort first, then String.compareTo orders them
		// case-sensitively, with uppercase letters before lowercase.
		sortableEntries
				.add(new SortableManager.SortableConcept<BankAccountMovement>(
						R.string.concept, new Comparator<BankAccountMovement>() {
					@Override
					public int compare(BankAccountMovement lhs, BankAccountMovement rhs) {
						int result;
						String lhsDescription = lhs.getConceptDescription();
						String rhsDescription = rhs.getConceptDescription();
						if (lhsDescription == null && rhsDescription == null) {
							result = 0;
						} else if (lhsDescription == null) {
							result = -1;
						} else if (rhsDescription == null) {
							result = 1;
						} else {
							result = lhsDescription.compareTo(rhsDescription);
						}
						return result;
					}
				}));

		// Amount index 2: null amounts sort first, then Double.compareTo orders by numeric value.
		sortableEntries
				.add(new SortableManager.SortableConcept<BankAccountMovement>(
						R.string.amount, new Comparator<BankAccountMovement>() {
					@Override
					public int compare(BankAccountMovement lhs, BankAccountMovement rhs) {
						int result;
						Double lhsAmount = lhs.getAmount();
						Double rhsAmount = rhs.getAmount();
						if (lhsAmount == null && rhsAmount == null) {
							result = 0;
						} else if (lhsAmount == null) {
							result = -1;
						} else if (rhsAmount == null) {
							result = 1;
						} else {
							result = lhsAmount.compareTo(rhsAmount);
						}
						return result;
					}
				}));
	}




	/**
	 * The filter is set on the field for immediate use and also put in the arguments, so onCreate
	 * can restore it after the fragment is recreated.
	 */
	public static ElasticSearchResultsFragment newInstance(
			ElasticSearchDialogFragment.SearchFilter filter) {
		ElasticSearchResultsFragment elasticSearchResultsFragment = new ElasticSearchResultsFragment();
		elasticSearchResultsFragment.searchFilter = filter;
		Bundle extras = new Bundle();
		extras.putSerializable(PARAM_SEARCH_FILTER, filter);
		elasticSearchResultsFragment.setArguments(extras);
		return elasticSearchResultsFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getArguments();
		if (extras != null) {
			// Overrides the field with the copy held in the arguments, which is the one that
			// survives recreation.
			searchFilter = (ElasticSearchDialogFragment.SearchFilter) extras.getSerializable(PARAM_SEARCH_FILTER);
		}
		sortableManager = new SortableManager<BankAccountMovement>(
				sortableEntries);
		sortableManager.setOnSortChangedListener(this);
		adapter = new ElasticSearchResultsAdapter(getActivity());
		// Must run after sortableManager exists, because it calls setCurrentSortConcept on it.
		updateSortingCritera();
		// Called without notify because the list view is not attached yet; onViewCreated sets this
		// adapter on it.
		reconstructAdapter(false);
		retrieveSearchInitialOperation();
	}

	private void updateSortingCritera() {
		if (searchFilter != null) {
			String orderField = searchFilter.getOrderField();
			String orderType = searchFilter.getOrderType();
			// Defaults to false, and only a "DATE" or null order field sets it to true; for
			// example, "AMOUNT" selects concept 2 with the flag false, while any other field
			// leaves the current concept unchanged.
			resultsOriginallySortedByDate = false;
			if (orderField != null) {
				if (orderField.equals("DATE")) {
					resultsOriginallySortedByDate = true;
					sortableManager.setCurrentSortConcept(0);
				} else if (orderField.equals("AMOUNT")) {
					sortableManager.setCurrentSortConcept(2);
				}

			} else {
				resultsOriginallySortedByDate = true;
				sortableManager.setCurrentSortConcept(0);
			}

			// Order types other than "ASCEND" or "DESCEND" leave the direction as it was.
			if (orderType != null) {
				if (orderType.equals("ASCEND")) {
					sortableManager.setAscending(true);
				} else if (orderType.equals("DESCEND")) {
					sortableManager.setAscending(false);
				}
			}
		}
	}


	/**
	 * Does nothing without a toolbox or filter; the progress indicator shown here is hidden when
	 * any notification is posted.
	 */
	private void retrieveSearchInitialOperation() {
		ToolBox toolbox = getToolBox();
		if (toolbox != null && searchFilter != null) {
			if (sortedMovements != null) {
				sortedMovements.clear();
			}
			showProgressIndicator();
			movementsListLoaded = false;
			lastElasticSearchOperation = new ElasticSearchJsonOperation(
					toolbox, searchFilter.getSearchText(),
					searchFilter.getContracts(),
					searchFilter.getInitialAmount(), searchFilter.getFinalAmount(),
					searchFilter.getFromDate(), searchFilter.getToDate(),
					searchFilter.getCategories(), searchFilter.getSubcategories(),
					searchFilter.getOrderField(), searchFilter.getOrderType(),
					searchFilter.includeEarnings(), searchFilter.includeExpenses());
			invokeOperation(lastElasticSearchOperation);
		}
	}

	private void retrieveSearchNextOperation() {
		ToolBox toolbox = getToolBox();
		if (toolbox != null && searchFilter != null) {
			movementsListLoaded = false;
			// The next page is derived from the previous operation, so it continues the same
			// query. Replacing lastElasticSearchOperation means a late reply to the older request
			// is dropped.
			lastElasticSearchOperation = ElasticSearchJsonOperation
					.newInstanceForNextPaggedOperation(toolbox,
							lastElasticSearchOperation);
			invokeOperation(lastElasticSearchOperation);
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setNotifyPullDowns(notifyPullDowns);
		listView.setOnPullDownListener(new PullDownListView.OnPullDownListener() {
			@Override
			public void onPullDown() {
				// Requests a page only when none is in flight and the last response reported more
				// movements.
				if (!isLoadingNextPage.get()
						&& lastElasticSearchOperation != null
						&& lastElasticSearchOperation.areThereMoreMovements()) {
					isLoadingNextPage.set(true);
					// The flag is already true, so this front-of-queue rebuild adds the loading
					// row before the page request returns.
					handler.postAtFrontOfQueue(new Runnable() {
						@Override
						public void run() {
							reconstructAdapter(true);
						}
					});
					retrieveSearchNextOperation();
				}
			}
		});
		// The superclass is called only after the list view is configured.
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_elastic_search_results;
	}


	@Override
	public String getTitle(Resources resources) {
		return resources.getString(R.string.search_results);
	}

	@Override
	public String getSubtitle(Resources resources) {

		return null;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	protected void onNotificationPosted(String notification, Object info) {
		// Any posted notification hides the progress indicator and ends the loading state, even
		// one that is later ignored.
		hideProgressIndicator();
		isLoadingNextPage.set(false);
		if (ElasticSearchJsonOperation.OPERATION_ID.equals(notification)) {
			JSONParser document = JSONParserResponse.getJSONParser(info);
			if (document instanceof ElasticSearchJsonOperation) {
				final ElasticSearchJsonOperation jsonOperation = (ElasticSearchJsonOperation) document;
				resetCurrentOperation(jsonOperation);
				// Drops stale responses, such as a page from a search that a new filter has
				// already replaced.
				if (jsonOperation != lastElasticSearchOperation) {
					return;
				}
				// The list is updated and rebuilt only inside the callback given to
				// processResponse.
				processResponse(jsonOperation, new Runnable() {

					@Override
					public void run() {
						updateFromElasticSearchResponse(jsonOperation);
						reconstructAdapter(true);
					}
				});
			}
		}
	}


	/**
	 * A null movement list leaves movementsListLoaded false. An empty page still marks the list as
	 * loaded but does not turn on pull-down notification.
	 */
	private void updateFromElasticSearchResponse(
			ElasticSearchJsonOperation response) {
		BankAccountMovementList movementList = response.getMovementList();
		if (movementList != null) {
			List<BankAccountMovement> movements = movementList.getMovements();
			if (movements != null && movements.size() > 0) {
				sortedMovements.addAll(movements);
				if (sortableManager != null) {
					SortableManager.SortableConcept<BankAccountMovement> concept = sortableManager.getCurrentSortableConcept();
					if (concept != null) {
						boolean ascend = sortableManager.isAscendent();
						// The whole list is re-sorted, not just the new page, so a new page's rows
						// are merged into place under the current concept.
						concept.sort(ascend, sortedMovements);
					}
				}
				notifyPullDowns = true;
				listView.setNotifyPullDowns(notifyPullDowns);
			}
			movementsListLoaded = true;
		}
	}




	/**
	 * Row order is: filter header (when a filter exists), sort row, movements, then the
	 * empty-results row or the loading row.
	 */
	protected void reconstructAdapter(boolean notify) {
		adapter.clear();

		if (searchFilter != null) {
			MultiLineItem.Wrapper wrapper = new MultiLineItem.Wrapper();
			String searchText = searchFilter.getSearchText();
			// Non-empty search text is shown in double quotes; empty text stays as it is.
			if (!TextUtils.isEmpty(searchText)) {
				searchText = "\"" + searchText + "\"";
			}
			if (searchFilter.filterOnlyText()) {
				wrapper.setFilters(searchText);
			} else {
				// Builds "from - to" out of the two formatted filter dates.
				String period = Tools.append(
						Tools.append(Tools.formatDate(searchFilter.getFromDate()),
								" - ")
						, Tools.formatDate(searchFilter.getToDate()));
				Double rangeFrom = searchFilter.getInitialAmount();
				Double rangeTo = searchFilter.getFinalAmount();
				String range = null;
				// No range is shown when both amounts are null; if only the final amount is set,
				// the result is the ellipsis string, " - ", then the formatted final amount.
				if (rangeFrom != null || rangeTo != null) {
					if (rangeFrom != null) {
						range = Tools.formatAmount(rangeFrom,
								"EUR");
					} else {
						range = getString(R.string.ellipsis);
					}
					range = Tools.append(range, " - ");
					range = Tools.append(
							range,
							rangeTo != null ? Tools.formatAmount(rangeTo,
									"EUR")
									: getString(R.string.ellipsis));
				}

				// Stays null when neither earnings nor expenses are included.
				String included = null;
				if (searchFilter.includeEarnings()) {
					if (searchFilter.includeExpenses()) {
						included = getString(R.string.earnings_and_expenses);
					} else {
						included = getString(R.string.only_earnings);
					}
				} else {
					if (searchFilter.includeExpenses()) {
						included = getString(R.string.only_expenses);
					}
				}

				wrapper.setFilters(searchText, period, range, included);
			}
			adapter.addObject(wrapper);
		}

		// The sort row is always present, so the user can change sorting even before results
		// arrive.
		adapter.addObject(LISTVIEW_ITEM_ID_SORT);

		if (sortedMovements != null) {
			adapter.addCollectionFrom(sortedMovements);
			// The empty-results row appears only after a response with no movements, not while the
			// first request is pending.
			if (movementsListLoaded && sortedMovements.size() == 0) {
				adapter.addObject(LISTVIEW_ITEM_ID_EMPTY_ADAPTER);
			}
		}
		if (isLoadingNextPage.get()) {
			adapter.addObject(LISTVIEW_ITEM_ID_REFRESH);
		}
		if (notify) {
			adapter.notifyDataSetChanged();
		}
	}


	@Override
	public void onClick(View v) {
		ToolBox toolbox = getToolBox();
		if (toolbox != null) {
			ElasticSearchDialogFragment elasticSearchDialogFragment = ElasticSearchDialogFragment
					.newInstance(searchFilter);
			elasticSearchDialogFragment
					.setOnSearchListener(new ElasticSearchDialogFragment.OnSearchListener() {
						@Override
						public void onSearch(
								ElasticSearchDialogFragment dialogFragment,
								ElasticSearchDialogFragment.SearchFilter filter) {
							dialogFragment.dismiss();
							searchFilter = filter;
							// Updates the arguments so the new filter survives recreation of the
							// fragment.
							getArguments().putSerializable(PARAM_SEARCH_FILTER, filter);
							movementsListLoaded = false;
							// Clears old results and applies the new sort settings before the
							// rebuild, so the header shows the new filter while the first page
							// loads.
							sortedMovements.clear();
							updateSortingCritera();
							reconstructAdapter(true);
							retrieveSearchInitialOperation();
						}
					});
			elasticSearchDialogFragment.show(getFragmentManager(),
					elasticSearchDialogFragment.getTag());
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		Object item = adapter.getItem(position);
		if (item instanceof BankAccountMovement) {
			BankAccountMovement movement = (BankAccountMovement) item;
			AccountDetailProcess process = AccountDetailProcess.newInstance(
					getActivity(), null);
			// The detail process gets the whole sorted list, and the clicked movement's position
			// in it becomes the selected index.
			process.setSortedMovements(sortedMovements);
			int index = process.getMovementIndex(movement);
			process.setSelectedMovementIndex(index);
			navigateToFragmentForResult(AccountTransactionDetailFragment
					.newInstance(process.getId()));
		}
	}

	@Override
	protected void onFragmentResult(Object result) {

		// The result is treated as an index into sortedMovements and is mapped to the adapter row,
		// which is offset by the header and sort rows. Out-of-range values are ignored.
		if (result instanceof Integer) {
			if (sortedMovements != null && adapter != null && listView != null) {
				int sortedMovementsIndex = (((Integer) result));
				if (sortedMovementsIndex >= 0
						&& sortedMovementsIndex < sortedMovements.size()) {
					BankAccountMovement movement = sortedMovements
							.get(sortedMovementsIndex);
					int listViewIndex = adapter.getIndex(movement);
					listView.setSelectionFromTop(listViewIndex, 0);
				}
			}
		}
	}

	@Override
	public void onSortChanged(boolean oldAscendent, boolean ascendent,
							  SortableManager.SortableConcept<BankAccountMovement> oldSortConcept,
							  SortableManager.SortableConcept<BankAccountMovement> currentSortConcept) {
		// Re-sorts and rebuilds only when the direction or the concept actually changed.
		if ((oldAscendent != ascendent) || (oldSortConcept != currentSortConcept)) {
			currentSortConcept.sort(ascendent, sortedMovements);
			reconstructAdapter(true);
		}
	}

	/**
	 * Maps each row object to its item view: movements, marker Integers and the filter header
	 * wrapper.
	 */
	class ElasticSearchResultsAdapter extends ObjectCollectionAdapter {

		public ElasticSearchResultsAdapter(Context context) {
			super(context);
		}

		@Override
		protected View getView(int position, Object item, View convertView,
							   ViewGroup parent) {
			View view = convertView;
			if (item instanceof BankAccountMovement) {
				// A recycled view is reused only when the item helper can handle it; otherwise a
				// new view is inflated.
				if (convertView == null
						|| !TransactionItem.canManageView(view)) {
					view = TransactionItem.inflateView(getActivity(), parent);
				}
				TransactionItem.setData(view, simpleDateFormatDay,
						simpleDateFormatMonth, (BankAccountMovement) item);
			} else if (item instanceof Integer) {
				if (item == LISTVIEW_ITEM_ID_SORT) {
					if (convertView == null
							|| !SortableItem.canManageView(view)) {
						view = SortableItem.inflateView(getActivity(), parent);
					}
					SortableItem.setData(view, sortableManager);
				} else if (item == LISTVIEW_ITEM_ID_REFRESH) {
					// The loading row needs no data binding.
					if (convertView == null
							|| !RefreshItem.canManageView(view)) {
						view = RefreshItem.inflateView(getActivity(), parent);
					}
				} else if (item == LISTVIEW_ITEM_ID_EMPTY_ADAPTER) {
					if (convertView == null
							|| !Mdl14Item.canManageView(view)) {
						view = Mdl14Item.inflateView(getActivity(), parent);
					}
					Mdl14Item.setData(view, ElasticSearchResultsFragment.this.getString(R.string.no_movements_in_this_search), R.drawable.icn_t_iconlib_m03_k3_xl);
				}

			} else if (item instanceof MultiLineItem.Wrapper) {
				if (convertView == null
						|| !HeaderSearchItem.canManageView(view)) {
					view = HeaderSearchItem.inflateView(getActivity(), parent);
				}
				HeaderSearchItem.setData(view, (MultiLineItem.Wrapper) item,
						ElasticSearchResultsFragment.this);
			}
			// An item of any other type gets convertView back unchanged, which may be null.
			return view;
		}
	}
}

/*
 * Shows the results of a card-movement search as a list that can be re-sorted and re-filtered. On
 * creation it switches the card process into search mode, sorts its movements and asks the process
 * to fetch them using the stored search filter. Each posted notification or sort change rebuilds
 * the adapter from the process's sorted movements, so the process owns the data and the fragment
 * only renders it. The header row reopens the search dialog; a confirmed dialog result reruns the
 * search. Tapping a movement opens its detail, and the returned index scrolls the list back to
 * that movement.
 */
package com.rensatec.buzz.modules.cards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.SortableManager;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.PullDownListView;
import com.rensatec.buzz.commons.ui.components.items.HeaderSearchItem;
import com.rensatec.buzz.commons.ui.components.items.Mdl14Item;
import com.rensatec.buzz.commons.ui.components.items.MultiLineItem;
import com.rensatec.buzz.commons.ui.components.items.RefreshItem;
import com.rensatec.buzz.commons.ui.components.items.SortableItem;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.model.BankAccountMovement;
import com.rensatec.buzz.modules.accounts.AccountsBaseProcessFragment;
import com.rensatec.buzz.modules.accounts.operations.RetrieveAccountMovementsJsonOperation;
import com.rensatec.buzz.modules.cards.processes.ElectronicCardDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ElectronicCardTransactionSearchResultFragment extends AccountsBaseProcessFragment<ElectronicCardDetailProcess>
		implements SortableManager.OnSortChangedListener<BankAccountMovement>,
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Class TAG
	 */
	public static final String TAG = "com.rensatec.buzz.modules.cards.ElectronicCardTransactionSearchResultFragment";

	/**
	 * Marker objects added to the adapter for the non-movement rows; getView tells them apart by
	 * identity, which holds because the adapter stores these same Integer instances.
	 */
	private static final Integer		LISTVIEW_ITEM_ID_SORT			= 125;
	private static final Integer		LISTVIEW_ITEM_ID_REFRESH		= 126;
	private static final Integer		LISTVIEW_ITEM_ID_EMPTY_ADAPTER	= 127;

	/**
	 * Injected from the layout; it is only read from onViewCreated onward, so it must not be
	 * touched in onCreate.
	 */
	@ViewById(R.id.listView)
	private PullDownListView			listView;
	protected SortableManager<BankAccountMovement>	sortableManager;
	/**
	 * Filled once in the constructor in a fixed order (date, concept, amount), which is the order
	 * handed to the SortableManager in onCreate.
	 */
	private List<SortableManager.SortableConcept<BankAccountMovement>> sortableEntries = new ArrayList<SortableManager.SortableConcept<BankAccountMovement>>();
	protected AccountTransactionSearchResultsAdapter						adapter;

	public static final int REQUEST_CODE_SEARCH = 0;

	/**
	 * Both formats are passed to every transaction row when it is bound in the adapter.
	 */
	private SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;
	private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();

	/**
	 * Set false whenever a notification arrives or the loaded list resumes; while true,
	 * reconstructAdapter appends a refresh row after the movements.
	 */
	private AtomicBoolean isPullingDownListView	= new AtomicBoolean(false);
	/**
	 * Kept in a field so onViewCreated can reapply the last known "more movements" state to a
	 * newly created list view.
	 */
	private boolean notifyPullDowns = false;
	private Handler handler = new Handler();

	/**
	 * Constructor
	 */
	public ElectronicCardTransactionSearchResultFragment() {
		// Date order compares getOriginalOrder ascending: for orders 3 and 7 it returns -1, so
		// order 3 comes first before any direction is applied.
		this.sortableEntries
				.add(new SortableManager.SortableConcept<BankAccountMovement>(R.string.operation_date,
						new Comparator<BankAccountMovement>() {

							@Override
							public int compare(BankAccountMovement lhs, BankAccountMovement rhs) {
								long lopDate = lhs.getOriginalOrder();
								long ropDate = rhs.getOriginalOrder();
								if (ropDate > lopDate) {
									return -1;
								} else if (ropDate < lopDate) {
									return 1;
								} else {
									return 0;
								}
							}
							
						}));
		
		// Concept order: a null description sorts before any text, equal descriptions fall back to
		// original order, and two nulls compare as 0.
		this.sortableEntries
				.add(new SortableManager.SortableConcept<BankAccountMovement>(R.string.concept,
						new Comparator<BankAccountMovement>() {
							@Override
							public int compare(BankAccountMovement lhs,
									BankAccountMovement rhs) {
								int result = 0;
								String lhsDescription = lhs.getConceptDescription();
								String rhsDescription = rhs.getConceptDescription();
								// Entered when at least one side has a description; e.g. null vs
								// "Fee" gives -1, "Fee" vs "Fee" with orders 5 and 2 gives 1.
								if (lhsDescription != null || rhsDescription != null) {
									if (lhsDescription == null) {
										result = -1;
									} else if (rhsDescription == null) {
										result = 1;
									} else if (lhsDescription.equals(rhsDescription)) {
										long lopDate = lhs.getOriginalOrder();
										long ropDate = rhs.getOriginalOrder();
										if (ropDate < lopDate) {
											result = 1;
										} else if (ropDate > lopDate) {
											result = -1;
										}
									} else {
										result = lhsDescription.compareTo(rhsDescription);
									}
								}
								return result;
							}
						}));

		// Amount order follows the same scheme as the concept order: null amounts first,
		// Double.compareTo otherwise, original order on ties.
		this.sortableEntries.add(new SortableManager.SortableConcept<BankAccountMovement>(R.string.amount,
				new Comparator<BankAccountMovement>() {
					@Override
					public int compare(BankAccountMovement lhs, BankAccountMovement rhs) {
						int result = 0;
						Double lhsAmount = lhs.getAmount();
						Double rhsAmount = rhs.getAmount();
						if (lhsAmount != null || rhsAmount != null) {
							if (lhsAmount == null) {
								result = -1;
							} else if (rhsAmount == null) {
								result = 1;
							} else if (lhsAmount.equals(rhsAmount)) {
								long lopDate = lhs.getOriginalOrder();
								long ropDate = rhs.getOriginalOrder();
								if (ropDate < lopDate) {
									result = 1;
								} else if (ropDate > lopDate) {
									result = -1;
								}
							} else {
								result = lhsAmount.compareTo(rhsAmount);
							}
						}
						return result;
					}
				}));
	}

	/**
	 * @param processId The process identifier that this fragment is related
	 * @return A new instance of the fragment
	 */
	public static ElectronicCardTransactionSearchResultFragment newInstance(String processId) {
		return newInstance(ElectronicCardTransactionSearchResultFragment.class, processId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The manager must exist before sortMovements below reads its current concept; it starts
		// descending, so the newest entries by original order come first.
		this.sortableManager = new SortableManager<BankAccountMovement>(this.sortableEntries);
		this.sortableManager.setAscending(false);
		this.sortableManager.setOnSortChangedListener(this);
		// The adapter is created here so reconstructAdapter can fill it before the list view
		// exists; onViewCreated attaches it later.
		this.adapter = new AccountTransactionSearchResultsAdapter(getActivity());
		ElectronicCardDetailProcess process = getProcess();
		if (process != null) {
			process.setMovementsRetrievalMode(ElectronicCardDetailProcess.MovementsRetrievalMode.SEARCH);
			process.clearSortedMovements();
			process.sortMovements(this.sortableManager.getCurrentSortableConcept(), this.sortableManager.isAscendent());
			// false skips notifyDataSetChanged because no view is bound to the adapter yet.
			reconstructAdapter(false);
			// Starts the fetch only after the adapter holds the header and sort rows, so the first
			// screen shows the filter summary while loading.
			retrieveSearchInitialOperation();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		ElectronicCardDetailProcess process = getProcess();
		if (process != null) {
			// Re-sets search mode on every start, not just at creation.
			process.setMovementsRetrievalMode(ElectronicCardDetailProcess.MovementsRetrievalMode.SEARCH);
		}
	}

	@Override
	public void onResume() {
		ElectronicCardDetailProcess process = getProcess();
		if (process != null) {

			// A loaded list means no pull-down request is pending, so the refresh row is dropped
			// before rebuilding.
			if (process.isMovementListLoaded()) {
				isPullingDownListView.set(false);
			}

			// Skips the rebuild while a request is running; the notification that ends the request
			// rebuilds the list.
			if (!process.isLoadingData()) {
				reconstructAdapter(true);
			}
		}

		super.onResume();
	}

	/**
	 * Does nothing without a process or filter; otherwise the progress indicator stays shown until
	 * onNotificationPosted hides it.
	 */
	protected void retrieveSearchInitialOperation() {
		ElectronicCardDetailProcess process = getProcess();
		if (process != null) {
			ElectronicCardTransactionSearchDialogFragment.SearchFilter searchFilter = process.getSearchFilter();
			if (searchFilter != null) {
				showProgressIndicator();
				process.invokeRetrieveCardMovementsInitialOperation(searchFilter);
			}
		}
	}

	protected void retrieveSearchNextOperation() {
		ElectronicCardDetailProcess process = getProcess();
		if (process != null) {
			process.invokeRetrieveCardMovementsInitialOperation();
		}
	}	

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_account_transaction_search_results;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Attaches the adapter filled in onCreate and restores the pull-down state saved in
		// notifyPullDowns.
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(this);
		this.listView.setNotifyPullDowns(this.notifyPullDowns);
		this.listView.setOnPullDownListener(new PullDownListView.OnPullDownListener() {
			@Override
			public void onPullDown() {
				ElectronicCardDetailProcess process = getProcess();
			}
		});

		super.onViewCreated(view, savedInstanceState);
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
		// Hides progress and clears the pull flag for any notification, then rebuilds before the
		// response is even inspected.
		hideProgressIndicator();
		this.isPullingDownListView.set(false);
		reconstructAdapter(true);
		if (RetrieveAccountMovementsJsonOperation.OPERATION_ID.equals(notification)) {
			JSONParser document = JSONParserResponse.getJSONParser(info);
			if (document instanceof RetrieveAccountMovementsJsonOperation) {
				final RetrieveAccountMovementsJsonOperation response = (RetrieveAccountMovementsJsonOperation) document;
				// The movements response is handled through processResponse, whose callback
				// updates the pull-down state and rebuilds a second time with the new data.
				resetCurrentOperation(response);
				processResponse(response, new Runnable() {

					@Override
					public void run() {
						updateFromRetrieveAccountMovementsResponse(response);
						reconstructAdapter(true);
					}
				});
			}
		}
	}
	

	/**
	 * Pull-down loading is enabled only while the server reports more movements, and the flag is
	 * mirrored into the field for later views.
	 */
	private void updateFromRetrieveAccountMovementsResponse(RetrieveAccountMovementsJsonOperation response) {
		if (!response.areThereMoreMovements()) {
			this.notifyPullDowns = false;
			this.listView.setNotifyPullDowns(false);
		} else {
			this.notifyPullDowns = true;
			this.listView.setNotifyPullDowns(true);
		}
	}



	/**
	 * Clears the adapter and re-adds rows in a fixed order: filter header (when a filter exists),
	 * sort row, sorted movements, refresh row while pulling down, and the empty row when the
	 * loaded list is empty. onFragmentResult depends on this ordering to map movements to list
	 * positions.
	 */
	protected void reconstructAdapter(boolean notify) {
		ElectronicCardDetailProcess process = getProcess();
		if (process != null) {
			this.adapter.clear();
			ElectronicCardTransactionSearchDialogFragment.SearchFilter searchFilter = process.getSearchFilter();
			if (searchFilter != null) {
				MultiLineItem.Wrapper wrapper = new MultiLineItem.Wrapper();
				String searchText = searchFilter.getSearchText();
				// Only non-empty search text is quoted; an empty text is passed on unchanged.
				if (!TextUtils.isEmpty(searchText)) {
					searchText = "\"" + searchText + "\"";
				}

				String period = Tools.append(Tools.append(Tools.formatDate(searchFilter.getFromDate()), " - "),
						Tools.formatDate(searchFilter.getToDate()));

				String range = null;
				Double rangeFrom = searchFilter.getInitialAmount();
				Double rangeTo = searchFilter.getFinalAmount();
				// A range is built only when at least one bound is set; a missing bound shows the
				// ellipsis string, so a from-amount of 10 with no upper bound reads as the
				// formatted 10 in EUR, then " - ", then the ellipsis.
				if (rangeFrom != null || rangeTo != null) {
					range = Tools
							.append(Tools.append(range, rangeFrom != null ? Tools.formatAmount(rangeFrom, "EUR") : getString(R.string.ellipsis)),
							" - ");
					range = Tools
							.append(range, rangeTo != null ? Tools.formatAmount(rangeTo, "EUR") : getString(R.string.ellipsis));
				}

				// Both kinds selected gives the combined label, one kind gives its "only" label,
				// and neither leaves income null.
				String income = null;
				if (searchFilter.includeEarnings()) {
					if (searchFilter.includeExpenses()) {
						income = getString(R.string.earnings_and_expenses);
					} else {
						income = getString(R.string.only_earnings);
					}
				} else if (searchFilter.includeExpenses()) {
					income = getString(R.string.only_expenses);
				}

				wrapper.setFilters(searchText, period, range, income);
				this.adapter.addObject(wrapper);
			}
			this.adapter.addObject(LISTVIEW_ITEM_ID_SORT);
			List<BankAccountMovement> sortedMovements = process.getSortedMovements();
			boolean movementListLoaded = process.isMovementListLoaded();
			this.adapter.addCollectionFrom(sortedMovements);
			boolean isPullingDown = this.isPullingDownListView.get();
			Tools.logLine(TAG, "reconstructAdapter isPullingDown: " + isPullingDown);
			if (isPullingDown) {
				this.adapter.addObject(LISTVIEW_ITEM_ID_REFRESH);
			}
			// The empty row needs a finished load; before loading completes an empty list shows no
			// message.
			if (movementListLoaded && sortedMovements != null && sortedMovements.size() == 0) {
				this.adapter.addObject(LISTVIEW_ITEM_ID_EMPTY_ADAPTER);
			}

			if (notify) {
				this.adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Any click routed here opens the search dialog, targeted back at this fragment with
	 * REQUEST_CODE_SEARCH so the result arrives in onActivityResult.
	 */
	@Override
	public void onClick(View view) {
		ElectronicCardDetailProcess process = getProcess();
		if (process != null) {
			ElectronicCardTransactionSearchDialogFragment.SearchFilter searchFilter = process.getSearchFilter();
			if (searchFilter != null) {
				ElectronicCardTransactionSearchDialogFragment dialogFragment = ElectronicCardTransactionSearchDialogFragment.newInstance(process.getId());
				dialogFragment.setTargetFragment(this, REQUEST_CODE_SEARCH);
				dialogFragment.show(getFragmentManager(), dialogFragment.getTag());
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed dialog reruns the search; the rebuild right after shows the updated
		// filter header while the request runs.
		if (requestCode == REQUEST_CODE_SEARCH && resultCode == Activity.RESULT_OK) {
			ElectronicCardDetailProcess process = getProcess();
			if (process != null) {
				retrieveSearchInitialOperation();
				reconstructAdapter(true);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ElectronicCardDetailProcess process = getProcess();
		if (process != null) {
			String bankAccountId = process.getCardId();
			if (bankAccountId != null) {
				// Header, sort, refresh and empty rows are ignored; only movement rows open a
				// detail.
				Object item = this.adapter.getItem(position);
				if (item instanceof BankAccountMovement) {
					BankAccountMovement movement = (BankAccountMovement) item;
					// The adapter position includes the extra rows, so the movement is looked up
					// again to get its index in the process's list.
					int index = process.getMovementIndex(movement);
					process.setSelectedMovementIndex(index);
					navigateToFragmentForResult(ElectronicCardTransactionDetailFragment.newInstance(process.getId()));
				}
			}
		}
	}

	@Override
	protected void onFragmentResult(Object result) {
		ElectronicCardDetailProcess process = getProcess();
		if (process != null) {
			reconstructAdapter(true);
			List<BankAccountMovement> sortedMovements = process.getSortedMovements();
			// result is an index into the sorted movements. It is mapped to an adapter position
			// because the header and sort rows shift every movement down the list.
			if (result instanceof Integer && sortedMovements != null && this.adapter != null && this.listView != null) {
				int sortedMovementsIndex = (Integer) result;
				// Indexes outside the sorted list are ignored, leaving the scroll position
				// unchanged.
				if (sortedMovementsIndex >=0 && sortedMovementsIndex < sortedMovements.size()) {
					BankAccountMovement movement = sortedMovements.get(sortedMovementsIndex);
					int listViewIndex = this.adapter.getIndex(movement);
					this.listView.setSelectionFromTop(listViewIndex, 0);
				}
			}
		}
	}

	@Override
	public void onSortChanged(boolean oldAscendent, boolean ascendent,
			SortableManager.SortableConcept<BankAccountMovement> oldSortConcept,
			SortableManager.SortableConcept<BankAccountMovement> currentSortConcept) {
		ElectronicCardDetailProcess process = getProcess();
		if (process != null) {
			// Re-sorts only when the direction or concept actually changed, comparing concepts by
			// identity.
			if (oldAscendent != ascendent || oldSortConcept != currentSortConcept) {
				process.sortMovements(currentSortConcept, ascendent);
				reconstructAdapter(true);
			}
		}
	}

	/**
	 * Renders four kinds of rows: movements as transaction items, the Integer markers as sort,
	 * refresh or empty rows, and the filter wrapper as the search header.
	 */
	class AccountTransactionSearchResultsAdapter extends ObjectCollectionAdapter {

		/**
		 * Constructor
		 *
		 * @param context
		 */
		public AccountTransactionSearchResultsAdapter(Context context) {
			super(context);
		}

		@Override
		protected View getView(int position, Object item, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (item instanceof BankAccountMovement) {
				// A recycled view is reused only when the matching item type says it can manage
				// it; otherwise a fresh one is inflated.
				if (convertView == null || !TransactionItem.canManageView(view)) {
					view = TransactionItem.inflateView(getActivity(), parent);
				}
				TransactionItem.setData(view, ElectronicCardTransactionSearchResultFragment.this.simpleDateFormatDay,
						ElectronicCardTransactionSearchResultFragment.this.simpleDateFormatMonth,
						(BankAccountMovement) item);
			} else if (item instanceof Integer) {
				if (item == LISTVIEW_ITEM_ID_SORT) {
					if (convertView == null || !SortableItem.canManageView(view)) {
						view = SortableItem.inflateView(getActivity(), parent);
					}
					SortableItem.setData(view, ElectronicCardTransactionSearchResultFragment.this.sortableManager);
				} else if (item == LISTVIEW_ITEM_ID_REFRESH) {
					if (convertView == null || !RefreshItem.canManageView(view)) {
						view = RefreshItem.inflateView(getActivity(), parent);
					}
				} else if (item == LISTVIEW_ITEM_ID_EMPTY_ADAPTER) {
					if (convertView == null || !Mdl14Item.canManageView(view)) {
						view = Mdl14Item.inflateView(getActivity(), parent);
					}
					Mdl14Item.setData(view, getString(R.string.no_movements_in_this_search), R.drawable.icn_t_iconlib_m03_k3_xl);
				}
			} else if (item instanceof MultiLineItem.Wrapper) {
				if (convertView == null || !HeaderSearchItem.canManageView(view)) {
					view = HeaderSearchItem.inflateView(getActivity(), parent);
				}
				// The fragment is passed as the header's click listener, which leads to onClick
				// and the search dialog.
				HeaderSearchItem.setData(view, ((MultiLineItem.Wrapper) item), ElectronicCardTransactionSearchResultFragment.this);
			}
			return view;
		}

	}

}

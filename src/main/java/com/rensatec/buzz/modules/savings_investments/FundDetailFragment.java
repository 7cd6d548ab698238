/*
 * Shows one fund's detail screen as a single list: a header row, a sort-control row, the fund's
 * movements in the process's sorted order, and an empty-state row when needed. The fragment keeps
 * no fund data of its own. It reads the fund and the sorted movements from its FundDetailProcess
 * and rebuilds the adapter from them whenever that data changes. On resume it requests the fund
 * when it is missing or dirty, and the callback handed over with the fund response then requests
 * the movements; pull-to-refresh clears the fund data and starts that same chain. Sort changes
 * re-sort the movements in the process and rebuild the list, and the contextual menu opens search,
 * operations or the fund sheet.
 */
package com.rensatec.buzz.modules.savings_investments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.SortableManager;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.PullDownListView;
import com.rensatec.buzz.commons.ui.components.items.Mdl14Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl23Item;
import com.rensatec.buzz.commons.ui.components.items.SortableItem;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.model.Fund;
import com.rensatec.buzz.model.FundMovement;
import com.rensatec.buzz.model.FundMovementList;
import com.rensatec.buzz.model.utils.FundUtils;
import com.rensatec.buzz.modules.savings_investments.operations.RetrieveFundJsonOperation;
import com.rensatec.buzz.modules.savings_investments.operations.RetrieveFundMovementsJsonOperation;
import com.rensatec.buzz.modules.savings_investments.processes.FundDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class FundDetailFragment extends SavingsAndInvestmentsBaseProcessFragment<FundDetailProcess> implements AdapterView.OnItemClickListener,
		SortableManager.OnSortChangedListener<FundMovement> {

	public static final String TAG = FundDetailFragment.class.getName();

	/**
	 * Request code that the search dialog reports back with, through setTargetFragment;
	 * onActivityResult matches on it.
	 */
	public static final int REQUEST_CODE_SEARCH = 0;

	/**
	 * Marker objects placed in the adapter beside the FundMovement rows; getView tells them apart
	 * with ==, which holds because these same constant objects are both added and compared.
	 */
	private static final Integer LISTVIEW_ITEM_ID_HEADER = 0;
	private static final Integer LISTVIEW_ITEM_ID_SORT = 1;
	private static final Integer LISTVIEW_ITEM_ID_EMPTY_ADAPTER = 2;

	/**
	 * Shared by every movement row and passed to TransactionItem.setData on each bind.
	 */
	private SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;
	private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();

	/**
	 * Built in onCreate from sortableEntries; its current concept and direction drive both the
	 * process's sort and what the sort row displays.
	 */
	private SortableManager<FundMovement> sortableManager;
	/**
	 * Filled in the constructor in this order: operation date, concept, amount.
	 */
	private List<SortableManager.SortableConcept<FundMovement>> sortableEntries = new ArrayList<SortableManager.SortableConcept<FundMovement>>();

	@ViewById(R.id.fundDetailListView)
	private PullDownListView listView;

	private FundDetailFragmentAdapter adapter;

	public FundDetailFragment() {
		super();

		// Compares getOriginalOrder values and puts the larger first, e.g. lhs 3 and rhs 5 returns
		// 1, so lhs sorts after rhs.
		sortableEntries.add(new SortableManager.SortableConcept<FundMovement>(R.string.operation_date, new Comparator<FundMovement>() {
			@Override
			public int compare(FundMovement lhs, FundMovement rhs) {
				long lopDate = lhs.getOriginalOrder();
				long ropDate = rhs.getOriginalOrder();

				// Compares instead of subtracting, so two long values far apart cannot overflow
				// the int result.
				return (ropDate > lopDate ? 1 : (ropDate < lopDate ? -1 : 0));
			}
		}));

		sortableEntries.add(new SortableManager.SortableConcept<FundMovement>(R.string.concept, new Comparator<FundMovement>() {
			@Override
			public int compare(FundMovement lhs, FundMovement rhs) {
				String lhsDescription = lhs.getDescription();
				String rhsDescription = rhs.getDescription();

				// Both descriptions are normalized with the same case-comparison locale before
				// comparing; if both are null they are equal, and a single null sorts before any
				// text.
				String normalizedLhsDescription = Tools.getNormalizedText(lhsDescription,
						Tools.getStringCaseComparisonLocale());
				String normalizedRhsDescription = Tools.getNormalizedText(rhsDescription,
						Tools.getStringCaseComparisonLocale());

				return (normalizedLhsDescription == null && normalizedRhsDescription == null) ? 0
						: (normalizedLhsDescription == null ? -1
								: (normalizedRhsDescription == null ? 1 : normalizedLhsDescription
										.compareTo(normalizedRhsDescription)));
			}
		}));

		sortableEntries.add(new SortableManager.SortableConcept<FundMovement>(R.string.amount, new Comparator<FundMovement>() {
			@Override
			public int compare(FundMovement lhs, FundMovement rhs) {
				Double lhsAmount = lhs.getAmount();
				Double rhsAmount = rhs.getAmount();

				// Same null rule as for concepts: a null amount sorts before any number, otherwise
				// Double.compareTo decides.
				return (lhsAmount == null && rhsAmount == null) ? 0
						: (lhsAmount == null ? -1
								: (rhsAmount == null ? 1 : lhsAmount.compareTo(rhsAmount)));
			}
		}));
	}

	/**
	 * Builds through the base-class factory and hands the process id on to it.
	 */
	public static FundDetailFragment newInstance(String processId) {
		return newInstance(FundDetailFragment.class, processId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sortableManager = new SortableManager<FundMovement>(sortableEntries);
		// Starts descending, so the first render lists the highest original order first.
		sortableManager.setAscending(false);
		sortableManager.setOnSortChangedListener(this);

		adapter = new FundDetailFragmentAdapter(getActivity());
		// Filled without notifying because no list view is attached yet; setAdapter happens later,
		// in onViewCreated.
		reconstructAdapter(false);

		FundDetailProcess process = getProcess();
		if (process != null) {
			process.setMovementsRetrievalMode(FundDetailProcess.MovementsRetrievalMode.BROWSE);
			process.updateBrowsingMovementsFromFund();

			// Sorts with the manager's starting concept and direction so the order matches the
			// sort row; the list shows this order at its next rebuild.
			process.sortMovements(sortableManager.getCurrentSortableConcept(), sortableManager.isAscendent());
		}
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_fund_detail;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// avoid footer views being hidden by contextual menu
		View quieroPaddingView = new View(getActivity());
		quieroPaddingView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(
				R.dimen.collapsed_view)));
		// Added before setAdapter, which older platform versions require for footer views; passing
		// false makes the spacer unselectable, so it gets no clicks.
		listView.addFooterView(quieroPaddingView, null, false);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// isRefreshable and refresh below decide when a pull is accepted and what it does.
		attachPullToRefreshToView(listView);

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();

		FundDetailProcess process = getProcess();
		if (process != null) {
			process.setMovementsRetrievalMode(FundDetailProcess.MovementsRetrievalMode.BROWSE);
		}
	}

	@Override
	public void onResume() {
		FundDetailProcess process = getProcess();
		// Skipped while a request is pending, so requests are not doubled. The fund is checked
		// first because handling its response chains the movements request; movements are fetched
		// directly only when the fund is present; otherwise the list is just rebuilt.
		if (process != null && !process.isLoadingData()) {
			if (requiresFundRetrieval()) {
				retrieveFundOperation();
			} else if (requiresFundMovementsRetrieval()) {
				retrieveFundMovementsOperation();
			} else {
				reconstructAdapter(true);
			}
		}

		super.onResume();
	}

	@Override
	public String getTitle(Resources resources) {
		// Stays empty until the fund is known; updateTitle runs after the fund response is
		// handled.
		String result = "";

		Fund fund = getFund();
		if (fund != null) {
			result = FundUtils.getFriendlyName(fund);
		}

		return result;
	}

	@Override
	public String getSubtitle(Resources resources) {
		return null;
	}

	@Override
	public BaseFragment.ModuleIdentifier getModuleIdentifier() {
		return BaseFragment.ModuleIdentifier.FUNDS;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	// Pull-to-refresh

	@Override
	protected boolean isRefreshable() {

		FundDetailProcess process = getProcess();

		// Pulls are accepted only when a process exists and no load is pending.
		return process != null && !process.isLoadingData();
	}

	@Override
	protected void refresh() {

		FundDetailProcess process = getProcess();

		if (process != null) {
			boolean isLoading = process.isLoadingData();
			if (!isLoading) {
				// The fund data is cleared and the list rebuilt from that cleared state before the
				// fund request starts again.
				process.clearFundData();
				reconstructAdapter(true);
				retrieveFundOperation();
			}
		}
	}

	private Fund getFund() {
		Fund result = null;

		FundDetailProcess process = getProcess();
		if (process != null) {
			result = process.getFund();
		}

		return result;
	}

	private boolean requiresFundRetrieval() {
		// Defaults to true; it is false only when the fund exists, is not dirty and has details.
		// For example, a fund with details but flagged dirty still returns true.
		boolean result = true;

		Fund fund = getFund();
		if (fund != null && !fund.isDetailsDirty()) {
			Fund.FundDetails details = fund.getDetails();
			if (details != null) {
				result = false;
			}
		}

		return result;
	}

	private boolean requiresFundMovementsRetrieval() {
		// True unless the fund holds a movements list object; an empty list counts as already
		// loaded.
		boolean result = true;

		Fund fund = getFund();
		if (fund != null) {
			FundMovementList movements = fund.getMovements();
			if (movements != null) {
				result = false;
			}
		}

		return result;
	}

	private void retrieveFundOperation() {
		FundDetailProcess process = getProcess();
		if (process != null) {
			// The indicator shown here is hidden again at the start of onNotificationPosted.
			showProgressIndicator();
			process.invokeRetrieveFundOperation();
		}
	}

	private void retrieveFundMovementsOperation() {
		FundDetailProcess process = getProcess();
		if (process != null) {
			showProgressIndicator();
			process.invokeRetrieveFundMovementsInitialOperation();
		}
	}

	private void reconstructAdapter(boolean notify) {

		FundDetailProcess process = getProcess();

		if (process != null) {

			List<FundMovement> sortedMovements = process.getSortedMovements();
			boolean movementListLoaded = process.isMovementListLoaded();

			// The header and sort rows always come first, so the movement at sorted index k sits
			// at adapter index k + 2.
			adapter.clear();
			adapter.addObject(FundDetailFragment.LISTVIEW_ITEM_ID_HEADER);
			adapter.addObject(FundDetailFragment.LISTVIEW_ITEM_ID_SORT);
			adapter.addCollectionFrom(sortedMovements);

			// The empty-state row is added only when the process reports the list as loaded and it
			// is empty, so no empty message appears while movements are still pending.
			if (movementListLoaded && sortedMovements != null && sortedMovements.size() == 0) {
				adapter.addObject(FundDetailFragment.LISTVIEW_ITEM_ID_EMPTY_ADAPTER);
			}

			// Only onCreate passes false; every later rebuild notifies the attached list.
			if (notify) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	// =================
	// Contextual menu
	// =================

	@Override
	public OptionMenu getContextualOptionsMenu(Resources resources) {
		OptionMenu optionMenu = new OptionMenu();

		// Search and more-info always appear; the operate item appears only when
		// FundUtils.canDoOperations accepts the fund. The order values fix their positions
		// whatever subset is shown.
		optionMenu.newMenuItem(R.id.quieroSearch).icon(R.drawable.icn_t_iconlib_c09_w)
				.order(1).title(resources.getString(R.string.search_transactions));
		if (hasOperateCapabilities()) {
			optionMenu.newMenuItem(R.id.quieroOperatives).icon(R.drawable.icn_t_iconlib_c02_w).order(2)
					.title(resources.getString(R.string.perform_operation));
		}
		optionMenu.newMenuItem(R.id.quieroMoreInfo).icon(R.drawable.icn_t_iconlib_d06_w)
				.order(3).title(resources.getString(R.string.more_information));

		return optionMenu;
	}

	private boolean hasOperateCapabilities() {
		Fund fund = getFund();
		return FundUtils.canDoOperations(fund);
	}

	@Override
	public void onContextualOptionTouched(ContextualOptionsDialogFragment contextualOptionsDialogFragment,
			OptionMenuItem item) {

		FundDetailProcess process = getProcess();

		// With no process nothing happens at all, not even the superclass handling in the default
		// branch.
		if (process != null) {

			switch (item.getId()) {
				case R.id.quieroOperatives: {
					Intent intent = new Intent(getActivity(),
							FundOperationsActivity.class);
					// The fund id goes in the extra that FundOperationsActivity.parseIntentParams
					// reads.
					intent.putExtra(
							FundOperationsActivity.PARAM_SRC_FUND_ID,
							process.getFundId());
					startActivity(intent);
				}
					break;
				case R.id.quieroSearch: {
					FundTransactionSearchDialogFragment searchDialogFragment = FundTransactionSearchDialogFragment
							.newInstance(process.getId());
					// Setting the target fragment is what routes the dialog's result back to
					// onActivityResult with REQUEST_CODE_SEARCH.
					searchDialogFragment.setTargetFragment(this, REQUEST_CODE_SEARCH);
					searchDialogFragment.show(getFragmentManager(), searchDialogFragment.getTag());
				}
					break;
				case R.id.quieroMoreInfo: {
					Fund fund = getFund();
					// The option is silently ignored until the fund and its details have loaded.
					if (fund != null) {
						if (fund.getDetails() != null) {
							FundSheetFragment fundSheetFragment = FundSheetFragment.newInstance(process.getId());
							this.navigateToFragment(fundSheetFragment);
						}
					}

				}
					break;
				default:
					super.onContextualOptionTouched(contextualOptionsDialogFragment, item);
					break;
			}
		}
	}

	// ========================
	// On activity result
	// ========================

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any other request code, or a result other than OK, is only passed to super.
		if (requestCode == REQUEST_CODE_SEARCH && resultCode == Activity.RESULT_OK) {
			FundDetailProcess process = getProcess();
			if (process != null) {
				// search completed successfully; show results
				FundTransactionSearchResultsFragment searchResultsFragment = FundTransactionSearchResultsFragment
						.newInstance(process.getId());
				navigateToFragmentForResultNoAnimation(searchResultsFragment);
			}
		}
	}

	// ==================
	// AdapterView.OnItemClickListener
	// ==================

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		FundDetailProcess process = getProcess();

		if (process != null && adapter != null) {

			// Positions also cover the header, sort and empty rows; only FundMovement items react.
			Object item = adapter.getItem(position);

			if (item instanceof FundMovement) {
				FundMovement fundMovement = (FundMovement) item;

				// The index comes from the process itself and is stored as the selection before
				// the detail fragment opens with the same process id.
				int index = process.getMovementIndex(fundMovement);

				process.setSelectedMovementIndex(index);

				FundTransactionDetailFragment transactionDetailFragment = FundTransactionDetailFragment
						.newInstance(process.getId());
				navigateToFragmentForResult(transactionDetailFragment);
			}
		}
	}

	// ==================
	// Fragment Result Callback
	// ==================

	@Override
	protected void onFragmentResult(Object object) {

		FundDetailProcess process = getProcess();

		if (process != null) {
			// Rebuilds first so the adapter indices below match the current sorted list.
			reconstructAdapter(true);

			List<FundMovement> sortedMovements = process.getSortedMovements();

			if (object instanceof Integer && sortedMovements != null
					&& adapter != null && listView != null) {
				int sortedMovementsIndex = (Integer) object;

				// Indices outside the sorted list are ignored. For example, index 4 maps to the
				// fifth movement, which sits at adapter index 6 after the two leading rows, and is
				// scrolled to the top.
				if (sortedMovementsIndex >= 0 && sortedMovementsIndex < sortedMovements.size()) {
					FundMovement lastMovement = sortedMovements.get(sortedMovementsIndex);
					int listViewIndex = adapter.getIndex(lastMovement);

					listView.setSelectionFromTop(listViewIndex, 0);
				}
			}
		}
	}

	// ==================
	// onSortChanged( .. )
	// ==================

	@Override
	public void onSortChanged(boolean oldAscendent, boolean ascendent,
			SortableManager.SortableConcept<FundMovement> oldSortConcept, SortableManager.SortableConcept<FundMovement> currentSortConcept) {

		FundDetailProcess process = getProcess();

		// Concepts are compared by reference; a notification that changes neither the concept nor
		// the direction does not re-sort, rebuild or trace.
		if (process != null && (oldAscendent != ascendent || oldSortConcept != currentSortConcept)) {
			process.sortMovements(currentSortConcept, ascendent);
			reconstructAdapter(true);

			traceUserInteraction("appStandaloneChangeListOrderFund");
		}
	}

	@Override
	protected void onNotificationPosted(String notification, Object info) {

		JSONParser document;

		// Stays true except after a successful fund response, because the movements request then
		// continues the load. The loading flag and the pull-to-refresh state end only after that
		// second response, or when the first one fails.
		boolean refreshComplete = true;

		// Every notification hides the indicator and rebuilds the list, including notifications
		// for other operations.
		hideProgressIndicator();

		reconstructAdapter(true);

		if (RetrieveFundJsonOperation.OPERATION_ID.equals(notification)) {
			document = JSONParserResponse.getJSONParser(info);
			if (document instanceof RetrieveFundJsonOperation) {

				RetrieveFundJsonOperation response = (RetrieveFundJsonOperation) document;

				// Called before processResponse for both operation types.
				resetCurrentOperation(response);

				boolean success = processResponse(response, new Runnable() {
					@Override
					public void run() {
						updateTitle();
						reconstructAdapter(true);
						// Shows the indicator again and starts the second request of the chain.
						retrieveFundMovementsOperation();
					}
				});

				if (success) {
					refreshComplete = false;
				}
			}
		} else if (RetrieveFundMovementsJsonOperation.OPERATION_ID.equals(notification)) {
			document = JSONParserResponse.getJSONParser(info);
			if (document instanceof RetrieveFundMovementsJsonOperation) {

				RetrieveFundMovementsJsonOperation response = (RetrieveFundMovementsJsonOperation) document;

				resetCurrentOperation(response);

				processResponse(response, new Runnable() {
					@Override
					public void run() {
						reconstructAdapter(true);
					}
				});
			}
		}

		if (refreshComplete) {
			FundDetailProcess process = getProcess();
			if (process != null) {
				process.setLoadingData(false);
			}

			refreshComplete();
		}
	}

	// ==================
	// Nested class
	// ==================

	class FundDetailFragmentAdapter extends ObjectCollectionAdapter {
		public FundDetailFragmentAdapter(Context context) {
			super(context);
		}

		@Override
		protected View getView(int position, Object item, View recycled, ViewGroup parent) {

			// Starts as the recycled view, so an item that is neither a FundMovement nor an
			// Integer gets that view back unchanged.
			View result = recycled;

			if (item instanceof FundMovement) {
				// A recycled view is reused only when that row type's canManageView accepts it;
				// the list mixes four row kinds, so views from another kind must be inflated
				// fresh.
				if (recycled == null || !TransactionItem.canManageView(recycled)) {
					recycled = TransactionItem.inflateView(getActivity(), parent);
				}

				TransactionItem.setData(recycled, simpleDateFormatDay, simpleDateFormatMonth,
						(FundMovement) item);

				result = recycled;
			} else if (item instanceof Integer) {
				// == compares the very Integer objects added in reconstructAdapter.
				if (item == FundDetailFragment.LISTVIEW_ITEM_ID_SORT) {
					if (recycled == null || !SortableItem.canManageView(recycled)) {
						recycled = SortableItem.inflateView(getActivity(), parent);
					}
					SortableItem.setData(recycled, sortableManager);
				} else if (item == FundDetailFragment.LISTVIEW_ITEM_ID_HEADER) {
					if (recycled == null || !Pnl23Item.canManageView(recycled)) {
						recycled = Pnl23Item.inflateView(getActivity(), parent);
					}

					Fund fund = getFund();
					// The header is bound to the fund even while it is still null, before it has
					// loaded.
					Pnl23Item.setData(recycled, fund);
				} else if (item == FundDetailFragment.LISTVIEW_ITEM_ID_EMPTY_ADAPTER) {
					if (recycled == null || !Mdl14Item.canManageView(recycled)) {
						recycled = Mdl14Item.inflateView(getActivity(), parent);
					}

					Mdl14Item.setData(recycled, getString(R.string.no_movements_in_this_fund),
							R.drawable.icn_t_iconlib_m03_k3_xl);
				}

				result = recycled;
			}

			return result;
		}
	}
}

/*
 * Shows one pension plan's header and its movements in a pull-to-refresh list, driven by the
 * PensionPlanDetailProcess that the base class supplies. onCreate builds a sort manager over three
 * concepts, starting descending, and asks the process to sort its movements. Each adapter rebuild
 * reads the process's sorted movements and lays them out as header, sort bar, movements, and an
 * empty-state row when needed. On resume the plan is fetched if its details are missing or dirty,
 * otherwise the movements if missing; a successful plan notification chains into the movements
 * request. Menu options and row taps hand the process id to other screens, and returned results
 * are read back through it.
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
import com.rensatec.buzz.model.PensionPlan;
import com.rensatec.buzz.model.PensionPlanMovement;
import com.rensatec.buzz.model.PensionPlanMovementList;
import com.rensatec.buzz.model.utils.PensionPlanUtils;
import com.rensatec.buzz.modules.savings_investments.operations.RetrievePensionPlanJsonOperation;
import com.rensatec.buzz.modules.savings_investments.operations.RetrievePensionPlanMovementsJsonOperation;
import com.rensatec.buzz.modules.savings_investments.processes.PensionPlanDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PensionPlanDetailFragment extends
		SavingsAndInvestmentsBaseProcessFragment<PensionPlanDetailProcess>
		implements AdapterView.OnItemClickListener,
		SortableManager.OnSortChangedListener<PensionPlanMovement> {
	/**
	 * Passed to setTargetFragment for the search dialog; onActivityResult matches this value
	 * before opening the search results.
	 */
	public static final int REQUEST_CODE_SEARCH = 0;
	public static final String TAG = "com.rensatec.buzz.modules.savings_investments.PensionPlanDetailFragment";
	/**
	 * Marker rows stored in the adapter next to the movements; getView tells them apart with ==,
	 * so the adapter must hold these exact instances.
	 */
	private static final Integer LISTVIEW_ITEM_ID_HEADER = Integer.valueOf(0);
	private static final Integer LISTVIEW_ITEM_ID_SORT = Integer.valueOf(1);
	private static final Integer LISTVIEW_ITEM_ID_EMPTY_ADAPTER = Integer.valueOf(2);
	@ViewById(R.id.listView)
	private PullDownListView listView;

	private PensionPlanDetailFragmentAdapter adapter;
	/**
	 * Day and short-month formats handed to TransactionItem for every movement row.
	 */
	private SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;
	private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();
	/**
	 * Created in onCreate from sortableEntries, so the constructor must fill that list first.
	 */
	private SortableManager<PensionPlanMovement> sortableManager;
	/**
	 * Filled once in the constructor in a fixed order: operation date, concept, amount.
	 */
	private List<SortableManager.SortableConcept<PensionPlanMovement>> sortableEntries = new ArrayList<SortableManager.SortableConcept<PensionPlanMovement>>();
	
	public PensionPlanDetailFragment() {
		this.sortableEntries.add(new SortableManager.SortableConcept<PensionPlanMovement>(R.string.operation_date, new Comparator<PensionPlanMovement>() {
			@Override public int compare(PensionPlanMovement lhs, PensionPlanMovement rhs) {
				// Reversed on purpose: a larger original order sorts first when ascending. With
				// lhs 3 and rhs 5 it returns 1, so rhs comes before lhs.
				long lopDate = lhs.getOriginalOrder();
				long ropDate = rhs.getOriginalOrder();
				return (ropDate > lopDate) ? 1 : (ropDate < lopDate) ? -1 : 0;
			} 
		}));
		this.sortableEntries.add(new SortableManager.SortableConcept<PensionPlanMovement>(R.string.concept, new Comparator<PensionPlanMovement>() {
			@Override public int compare(PensionPlanMovement lhs, PensionPlanMovement rhs) { 
				String lhsDescription = lhs.getDescription();
				String rhsDescription = rhs.getDescription();
				// Both descriptions are normalized with the same locale before comparison; a null
				// normalized text sorts before any non-null one.
				String normalizedLhsDescription = Tools.getNormalizedText(lhsDescription, Tools.getStringCaseComparisonLocale());
				String normalizedRhsDescription = Tools.getNormalizedText(rhsDescription, Tools.getStringCaseComparisonLocale());
				return (normalizedLhsDescription == null) && (normalizedRhsDescription == null) ? 0 : (normalizedLhsDescription == null) ? -1 : ((normalizedRhsDescription == null) ? 1 : normalizedLhsDescription.compareTo(normalizedRhsDescription)); 
			} 
		}));
		this.sortableEntries.add(new SortableManager.SortableConcept<PensionPlanMovement>(R.string.amount, new Comparator<PensionPlanMovement>() {
			@Override public int compare(PensionPlanMovement lhs, PensionPlanMovement rhs) {
				Double lhsAmount = lhs.getAmount();
				Double rhsAmount = rhs.getAmount();
				// Numeric comparison with null amounts first: null against 10.0 gives -1, and two
				// nulls are equal.
				return (lhsAmount == null) && (rhsAmount == null) ? 0 : (lhsAmount == null) ? -1 : ((rhsAmount == null) ? 1 : lhsAmount.compareTo(rhsAmount));
			}
		}));
	}
	/**
	 * Delegates to the base class's generic factory, which ties the new fragment to the given
	 * process id.
	 */
	public static PensionPlanDetailFragment newInstance(String processId) {
		return newInstance(PensionPlanDetailFragment.class, processId);
	}


	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener makes every user sort change re-sort the process and rebuild the list
		// through onSortChanged.
		this.sortableManager = new SortableManager<PensionPlanMovement>(this.sortableEntries);
		this.sortableManager.setAscending(false);
		this.sortableManager.setOnSortChangedListener(this);
		this.adapter = new PensionPlanDetailFragmentAdapter(this.getActivity());
		// No notify here, because the list view only gets this adapter later in onViewCreated.
		this.reconstructAdapter(false);
		PensionPlanDetailProcess process = this.getProcess();
		if (process != null) {
			// The process is set to BROWSE mode and its browsing movements are refreshed from the
			// plan. It is then sorted with the manager's current concept and direction, so later
			// rebuilds get them in that order.
			process.setMovementsRetrievalMode(PensionPlanDetailProcess.MovementsRetrievalMode.BROWSE);
			process.updateBrowsingMovementsFromPensionPlan();
			process.sortMovements(this.sortableManager.getCurrentSortableConcept(), this.sortableManager.isAscendent());
		}
	}
	@Override protected int onCreateViewId() {
		return R.layout.fragment_pension_plan_detail;
	}
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
		// A blank footer as tall as the collapsed_view dimension is added with no data and as
		// non-selectable, so taps on it reach no row.
		View paddingQuieroView = new View(this.getActivity());
		paddingQuieroView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				this.getResources().getDimensionPixelSize(R.dimen.collapsed_view)));
		this.listView.addFooterView(paddingQuieroView, null, false);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(this);
        this.attachPullToRefreshToView(this.listView);
    	// super runs only after the list has its footer, adapter, click listener and
    	// pull-to-refresh.
    	super.onViewCreated(view, savedInstanceState);
    }
	@Override public void onStart() {
		super.onStart();
		PensionPlanDetailProcess process = this.getProcess();
		// BROWSE mode is applied again on every start, not only when the fragment is created.
		if (process != null) process.setMovementsRetrievalMode(PensionPlanDetailProcess.MovementsRetrievalMode.BROWSE);
	}
	@Override public void onResume() {
		PensionPlanDetailProcess process = this.getProcess();
		// Nothing starts while a load is running, so repeated resumes don't send duplicate
		// requests. Example: details present and clean but movements null starts the movements
		// request only.
		if ((process != null) && (!process.isLoadingData())) {
			if (this.requiresPensionPlanRetrieval()) {
				this.retrievePensionPlanOperation();
			} else if (this.requiresPensionPlanMovementsRetrieval()) {
				this.retrievePensionPlanMovementsOperation();
			} else {
				this.reconstructAdapter(true);
			}
		}
		super.onResume();
	}
	@Override public String getTitle(Resources resources) {
		PensionPlan pensionPlan = this.getPensionPlan();
		return pensionPlan != null ? PensionPlanUtils.getFriendlyName(pensionPlan) : "";
	}
	@Override public String getSubtitle(Resources resources) {
		return null;
	}
	@Override public BaseFragment.ModuleIdentifier getModuleIdentifier() {
		return BaseFragment.ModuleIdentifier.PENSION_PLANS;
	}
	@Override public String getFragmentTag() {
		return PensionPlanDetailFragment.TAG;
	}
    /**
     * Pull-to-refresh is allowed only while no process load is running.
     */
    @Override protected boolean isRefreshable() {
    	PensionPlanDetailProcess process = this.getProcess();
    	return (process != null) && !process.isLoadingData();
    }



    @Override protected void refresh() {
		PensionPlanDetailProcess process = this.getProcess();
		if (process != null) {
			boolean isLoadingData = process.isLoadingData();
			if (!isLoadingData) {
				// The plan data is cleared and the list rebuilt so old rows vanish, leaving header
				// and sort bar. Then the plan is fetched, and its notification chains into the
				// movements request.
				process.clearPensionPlanData();
				this.reconstructAdapter(true);
				this.retrievePensionPlanOperation();
			}
		}
	}

    private PensionPlan getPensionPlan() {
    	PensionPlan result = null;
    	PensionPlanDetailProcess process = this.getProcess();
    	if (process != null) {
    		result = process.getPensionPlan();
    	}
    	return result;
    }
	/**
	 * False only when the plan exists, is not marked dirty and already holds details; any other
	 * case asks for a fetch.
	 */
	private boolean requiresPensionPlanRetrieval() {
		boolean result = true;
		PensionPlan pensionPlan = this.getPensionPlan();
		if ((pensionPlan != null) && (!pensionPlan.isDetailsDirty())) {
			PensionPlan.PensionPlanDetails details = pensionPlan.getDetails();
			if (details != null) result = false;
		}
		return result;
	}
	/**
	 * Only a null movement list counts as missing; an empty list is treated as loaded.
	 */
	private boolean requiresPensionPlanMovementsRetrieval() {
		boolean result = true;
		PensionPlan pensionPlan = this.getPensionPlan();
		if (pensionPlan != null) {
			PensionPlanMovementList movements = pensionPlan.getMovements();
			if (movements != null) result = false;
		}
		return result;
	}
 	private void retrievePensionPlanOperation() {
 		PensionPlanDetailProcess process = this.getProcess();
 		if (process != null) {
 			// The indicator is hidden again in onNotificationPosted when a response arrives.
 			this.showProgressIndicator();
 			process.invokeRetrievePensionPlanOperation();
 		}
 	}
 	private void retrievePensionPlanMovementsOperation() {
 		PensionPlanDetailProcess process = this.getProcess();
 		if (process != null) {
 			this.showProgressIndicator();
 			process.invokeRetrievePensionPlanMovementsInitialOperation();
 		}
 	}
 	/**
 	 * Rows are rebuilt from scratch in order: header, sort bar, sorted movements. Example: a
 	 * loaded, empty movement list gives three rows: header, sort bar, empty state.
 	 */
 	private void reconstructAdapter(boolean notify) {
 		PensionPlanDetailProcess process = this.getProcess();
 		if (process != null) {
 	 		List<PensionPlanMovement> sortedMovements = process.getSortedMovements();
 	 		boolean movementListLoaded = process.isMovementListLoaded();
	 		this.adapter.clear();
			this.adapter.addObject(LISTVIEW_ITEM_ID_HEADER);
			this.adapter.addObject(LISTVIEW_ITEM_ID_SORT);
	 		this.adapter.addCollectionFrom(sortedMovements);
			// The empty-state row needs all three: the process reports the list loaded, the list
			// is non-null and it has no items.
			if (movementListLoaded && (sortedMovements != null) && (sortedMovements.size() == 0)) this.adapter.addObject(LISTVIEW_ITEM_ID_EMPTY_ADAPTER);
	 		if (notify) this.adapter.notifyDataSetChanged();
		}
 	}

	@Override public OptionMenu getContextualOptionsMenu(Resources resources) {
		OptionMenu optionMenu = new OptionMenu();
		optionMenu.newMenuItem(R.id.quieroSearch).icon(R.drawable.icn_t_iconlib_c09_w).order(1).title(resources.getString(R.string.search_transactions));
		// The operations entry appears only when PensionPlanUtils.canDoOperations accepts the
		// current plan, which may be null.
		if (this.hasOperateCapabilities()) {
			optionMenu.newMenuItem(R.id.quieroOperatives).icon(R.drawable.icn_t_iconlib_c02_w).order(2).title(resources.getString(R.string.perform_operation));
		}
		optionMenu.newMenuItem(R.id.quieroMoreInfo).icon(R.drawable.icn_t_iconlib_d06_w).order(3).title(resources.getString(R.string.more_information));
    	return(optionMenu);
	}
	private boolean hasOperateCapabilities() {
		PensionPlan pensionPlan = getPensionPlan();
		return(PensionPlanUtils.canDoOperations(pensionPlan));
	}
	@Override public void onContextualOptionTouched(ContextualOptionsDialogFragment contextualOptionsDialogFragment, OptionMenuItem item) {
		PensionPlanDetailProcess process = this.getProcess();
		// With no process, no option acts, including the default case sent to super.
		if (process != null) {
			switch (item.getId()) {
				case R.id.quieroMoreInfo:
					PensionPlan pensionPlan = this.getPensionPlan();
					// The sheet opens only once plan details are loaded; otherwise the tap does
					// nothing.
					if ((pensionPlan != null) && (pensionPlan.getDetails() != null)) {
						PensionPlanSheetFragment fragment = PensionPlanSheetFragment.newInstance(process.getId());
						this.navigateToFragment(fragment);
					}
					break;
				case R.id.quieroOperatives:
					Intent intent = new Intent(this.getActivity(), PensionPlanOperationsActivity.class);
					// The activity reads this extra in its parseIntentParams.
					intent.putExtra(PensionPlanOperationsActivity.PARAM_SRC_PENSION_PLAN_ID, process.getPensionPlanId());
					this.startActivity(intent);
					break;
				case R.id.quieroSearch:
					PensionPlanTransactionSearchDialogFragment searchDialogFragment = PensionPlanTransactionSearchDialogFragment.newInstance(process.getId());
					// The target fragment and request code route the dialog's result back through
					// onActivityResult.
					searchDialogFragment.setTargetFragment(this, REQUEST_CODE_SEARCH);
					searchDialogFragment.show(this.getFragmentManager(), searchDialogFragment.getTag());
					break;
				default:
					super.onContextualOptionTouched(contextualOptionsDialogFragment, item);
					break;
			}
		}
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the search dialog opens the results screen, without animation.
		if ((requestCode == REQUEST_CODE_SEARCH) && (resultCode == Activity.RESULT_OK)) {
			PensionPlanDetailProcess process = this.getProcess();
			if (process != null) {
				PensionPlanTransactionSearchResultsFragment fragment = PensionPlanTransactionSearchResultsFragment.newInstance(process.getId());
				this.navigateToFragmentForResultNoAnimation(fragment);
			}
		}
	}

	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PensionPlanDetailProcess process = this.getProcess();
		if ((process != null) && (this.adapter != null)) {
			// Positions include the header and sort rows, so only PensionPlanMovement items act;
			// marker rows and the footer are ignored.
			Object item = this.adapter.getItem(position);
			if (item instanceof PensionPlanMovement) {
				PensionPlanMovement movement = (PensionPlanMovement) item;
				// The detail fragment gets only the process id, so the chosen movement is passed
				// as the process's selected index.
				int index = process.getMovementIndex(movement);
				process.setSelectedMovementIndex(index);
				this.navigateToFragmentForResult(PensionPlanTransactionDetailFragment.newInstance(process.getId()));
			}
		}
	}

	@Override protected void onFragmentResult(Object object) {
		PensionPlanDetailProcess process = this.getProcess();
		if (process != null) {
	 		this.reconstructAdapter(true);
	 		List<PensionPlanMovement> sortedMovements = process.getSortedMovements();
	 		// An Integer result is read as an index into the sorted movements and mapped to its
	 		// adapter position. Example: index 0 maps to adapter position 2, after header and sort
	 		// rows. Out-of-range values leave the scroll as it is.
	 		if ((object instanceof Integer) && (sortedMovements != null) && (this.adapter != null) && (this.listView != null)) {
	 			int sortedMovementsIndex = ((Integer) object).intValue();
	 			if ((sortedMovementsIndex >= 0) && (sortedMovementsIndex < sortedMovements.size())) {
		 			PensionPlanMovement movement = sortedMovements.get(sortedMovementsIndex);
		 			int listViewIndex = this.adapter.getIndex(movement);
		 			this.listView.setSelectionFromTop(listViewIndex, 0);
	 			}
	 		}
		}
 	}

	@Override public void onSortChanged(boolean oldAscendent, boolean ascendent, SortableManager.SortableConcept<PensionPlanMovement> oldSortConcept, SortableManager.SortableConcept<PensionPlanMovement> currentSortConcept) {
		PensionPlanDetailProcess process = this.getProcess();
		// Re-sorting happens only when the direction changes or a different concept object is
		// chosen; the same concept is compared by reference.
		if ((process != null) && ((oldAscendent != ascendent) || (oldSortConcept != currentSortConcept))) {
			process.sortMovements(currentSortConcept, ascendent);
			this.reconstructAdapter(true);
			this.traceUserInteraction("appStandaloneChangeListOrderRetirementSavings");
		}
	}

	@Override protected void onNotificationPosted(String notification, Object info) {
		// Stays true unless the plan request succeeds, because then the movements request follows
		// and the refresh must stay open until it answers.
		boolean refreshComplete = true;
		this.hideProgressIndicator();
		// Progress is hidden and the list rebuilt for every notification, including ones this
		// method does not otherwise handle.
		this.reconstructAdapter(true);
		if (RetrievePensionPlanJsonOperation.OPERATION_ID.equals(notification)) { 
			JSONParser document = JSONParserResponse.getJSONParser(info);
			if (document instanceof RetrievePensionPlanJsonOperation) {
				RetrievePensionPlanJsonOperation response = (RetrievePensionPlanJsonOperation) document;
				this.resetCurrentOperation(response);
				// The Runnable updates the title, rebuilds the list and starts the movements
				// request; a true result keeps the refresh open.
				boolean success = this.processResponse(response, new Runnable() { @Override public void run() {
					PensionPlanDetailFragment.this.updateTitle();
			 		PensionPlanDetailFragment.this.reconstructAdapter(true);
			 		PensionPlanDetailFragment.this.retrievePensionPlanMovementsOperation();
				}});
				if (success) refreshComplete = false;
			}
		} else if (RetrievePensionPlanMovementsJsonOperation.OPERATION_ID.equals(notification)) {
			JSONParser document = JSONParserResponse.getJSONParser(info);
			if (document instanceof RetrievePensionPlanMovementsJsonOperation) {
				RetrievePensionPlanMovementsJsonOperation response = (RetrievePensionPlanMovementsJsonOperation) document;
				this.resetCurrentOperation(response);
				// The result is ignored here: a movements response always ends the refresh.
				this.processResponse(response, new Runnable() { @Override public void run() {
		 			PensionPlanDetailFragment.this.reconstructAdapter(true);
				}});
			}
		}
		// The process loading flag is cleared before the pull-to-refresh indicator is closed.
		if (refreshComplete) {
			PensionPlanDetailProcess process = this.getProcess();
			if (process != null) process.setLoadingData(false);
			this.refreshComplete();
		}
	}

	/**
	 * Builds one view per row kind and reuses convertView only when that kind's item helper says
	 * it can manage it; otherwise it inflates a new one.
	 */
	class PensionPlanDetailFragmentAdapter extends ObjectCollectionAdapter {
		public PensionPlanDetailFragmentAdapter(Context context) {
			super(context);
		}
		@Override protected View getView(int position, Object item, View convertView, ViewGroup parent) {
			View view = convertView;
			if (item instanceof PensionPlanMovement) {
				if ((convertView == null) || (!TransactionItem.canManageView(view))) view = TransactionItem.inflateView(PensionPlanDetailFragment.this.getActivity(), parent);
				TransactionItem.setData(view, PensionPlanDetailFragment.this.simpleDateFormatDay, PensionPlanDetailFragment.this.simpleDateFormatMonth, (PensionPlanMovement) item);
			} else if (item instanceof Integer) {
				// Reference comparison with the marker constants, matching the instances
				// reconstructAdapter added.
				if (item == PensionPlanDetailFragment.LISTVIEW_ITEM_ID_SORT) {
					if ((convertView == null) || (!SortableItem.canManageView(view))) view = SortableItem.inflateView(PensionPlanDetailFragment.this.getActivity(), parent);
					SortableItem.setData(view, PensionPlanDetailFragment.this.sortableManager);
				} else if (item == PensionPlanDetailFragment.LISTVIEW_ITEM_ID_HEADER) {
		 			if ((convertView == null) || (!Pnl23Item.canManageView(view))) view = Pnl23Item.inflateView(PensionPlanDetailFragment.this.getActivity(), parent);
		 			// The plan is read when the row is bound, so a rebuild with notify after the
		 			// plan loads refreshes the header.
		 			PensionPlan pensionPlan = PensionPlanDetailFragment.this.getPensionPlan();
		 			Pnl23Item.setData(view, pensionPlan);
		 		} else if (item == PensionPlanDetailFragment.LISTVIEW_ITEM_ID_EMPTY_ADAPTER) {
		 			if ((convertView == null) || (!Mdl14Item.canManageView(view))) view = Mdl14Item.inflateView(PensionPlanDetailFragment.this.getActivity(), parent);
		 			Mdl14Item.setData(view, PensionPlanDetailFragment.this.getString(R.string.no_movements_in_this_plan), R.drawable.icn_t_iconlib_m03_k3_xl);
		 		}
			}
			return(view);
		}
	}

}

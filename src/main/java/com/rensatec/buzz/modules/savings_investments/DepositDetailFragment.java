/*
 * Shows one deposit as a pull-to-refresh list with a header panel, a sort bar and the deposit's
 * movements, plus a contextual option that opens the deposit sheet. The data lives in the
 * DepositDetailProcess; this fragment decides what to load and rebuilds the list from the process.
 * onResume fetches the deposit when its details are missing or dirty, otherwise fetches the
 * movements if they are absent, and otherwise sorts the loaded movements. A deposit response
 * chains the movements request, and each notification rebuilds the adapter. Sort changes reported
 * by the SortableManager re-sort the movements in the process and rebuild the list.
 */
package com.rensatec.buzz.modules.savings_investments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.rensatec.buzz.commons.ui.components.items.Pnl01Item;
import com.rensatec.buzz.commons.ui.components.items.RefreshItem;
import com.rensatec.buzz.commons.ui.components.items.SortableItem;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.model.Deposit;
import com.rensatec.buzz.model.DepositMovement;
import com.rensatec.buzz.model.DepositMovementList;
import com.rensatec.buzz.model.utils.DepositUtils;
import com.rensatec.buzz.modules.savings_investments.operations.RetrieveDepositJsonOperation;
import com.rensatec.buzz.modules.savings_investments.operations.RetrieveDepositMovementsJsonOperation;
import com.rensatec.buzz.modules.savings_investments.processes.DepositDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shows the deposit details fragment.
 */
public class DepositDetailFragment extends SavingsAndInvestmentsBaseProcessFragment<DepositDetailProcess>
        implements AdapterView.OnItemClickListener, SortableManager.OnSortChangedListener<DepositMovement> {

    public static final String TAG = "com.rensatec.buzz.modules.deposits.DepositDetailFragment";
    /**
     * These row markers are Integer objects that the adapter compares by identity. The same
     * constants must therefore be both added in reconstructAdapter and tested in getView.
     */
    private static final Integer LISTVIEW_ITEM_ID_HEADER = 0;
    private static final Integer LISTVIEW_ITEM_ID_SORT = 1;
    private static final Integer LISTVIEW_ITEM_ID_REFRESH = 2;
    private static final Integer LISTVIEW_ITEM_ID_EMPTY_ADAPTER = 3;

    @ViewById(R.id.listView)
    private PullDownListView listView;

    /**
     * Created in onCreate from sortableEntries. It holds the current concept and direction, which
     * loadMovementsFromDeposit and onSortChanged pass to the process.
     */
    private SortableManager<DepositMovement> sortableManager;
    private SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;
    private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();
    private DepositDetailFragmentAdapter adapter;
    /**
     * When true, reconstructAdapter appends a refresh row after the movements. Each notification
     * clears it, and so does onResume once the movement list is loaded.
     */
    private AtomicBoolean isPullingDownListView = new AtomicBoolean(false);
    /**
     * Mirrors the value last pushed to listView.setNotifyPullDowns. refresh sets it to false, and
     * loadMovementsFromDeposit sets it back to true.
     */
    private boolean notifyPullDowns = false;
    private List<SortableManager.SortableConcept<DepositMovement>> sortableEntries = new ArrayList<SortableManager.SortableConcept<DepositMovement>>();

    /**
     * Builds the three sort concepts in display order (operation date, concept text and amount),
     * each pairing a label resource with a comparator.
     */
    public DepositDetailFragment() {
        sortableEntries.add(new SortableManager.SortableConcept<DepositMovement>(
                R.string.operation_date, new Comparator<DepositMovement>() {
            @Override
            public int compare(DepositMovement lhs, DepositMovement rhs) {
                // Operation date is compared through the original order, reversed: the result is 1
                // when the right-hand value is larger, so higher original orders come first. For
                // example, lhs 3 against rhs 5 gives 1, which places the movement with order 5
                // ahead. How the ascending flag is applied on top of this is left to
                // sortMovements.
                long lopDate = lhs.getOriginalOrder();
                long ropDate = rhs.getOriginalOrder();
                return ropDate > lopDate ? 1 : ropDate < lopDate ? -1 : 0;
            }
        }));

        sortableEntries.add(new SortableManager.SortableConcept<DepositMovement>(
                R.string.concept, new Comparator<DepositMovement>() {
            @Override
            public int compare(DepositMovement lhs, DepositMovement rhs) {
                String lhsDescription = lhs.getDescription();
                String rhsDescription = rhs.getDescription();

                // Both descriptions are normalized with the case-comparison locale before
                // compareTo. A null description sorts before any non-null one, and two nulls
                // compare equal.
                lhsDescription = Tools.getNormalizedText(lhsDescription, Tools.getStringCaseComparisonLocale());
                rhsDescription = Tools.getNormalizedText(rhsDescription, Tools.getStringCaseComparisonLocale());

                return lhsDescription == null && rhsDescription == null ? 0 : lhsDescription == null ? -1
                        : rhsDescription == null ? 1 : lhsDescription.compareTo(rhsDescription);
            }
        }));

        sortableEntries.add(new SortableManager.SortableConcept<DepositMovement>(
                R.string.amount, new Comparator<DepositMovement>() {
            @Override
            public int compare(DepositMovement lhs, DepositMovement rhs) {
                Double lhsAmount = lhs.getAmount();
                Double rhsAmount = rhs.getAmount();
                // Amounts are compared numerically with the same null-first rule; for example,
                // null against 10.0 gives -1.
                return lhsAmount == null && rhsAmount == null ? 0 : lhsAmount == null ? -1 : rhsAmount == null ? 1 : lhsAmount.compareTo(rhsAmount);
            }
        }));
    }

    public static DepositDetailFragment newInstance(String processId) {
        return newInstance(DepositDetailFragment.class, processId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The manager starts out descending and reports changes back to onSortChanged. The adapter
        // is created here so it already exists when onViewCreated attaches it. The first rebuild
        // fills it from whatever the process already holds.
        sortableManager = new SortableManager<DepositMovement>(sortableEntries);
        sortableManager.setAscending(false);
        sortableManager.setOnSortChangedListener(this);
        adapter = new DepositDetailFragmentAdapter(getActivity());
        reconstructAdapter(true);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_deposit_detail;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A blank footer, as tall as the collapsed_view dimension, pads the end of the list, and
        // passing false makes it unselectable. It is added before setAdapter, which older Android
        // versions require for footer views.
        View paddingQuieroView = new View(getActivity());
        paddingQuieroView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.collapsed_view)));
        listView.addFooterView(paddingQuieroView, null, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        attachPullToRefreshToView(listView);
        // The list is rebuilt again once the adapter is attached, so the rows match the process
        // state at this point.
        reconstructAdapter(true);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public BaseFragment.ModuleIdentifier getModuleIdentifier() {
        return BaseFragment.ModuleIdentifier.DEPOSITS;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public String getTitle(Resources resources) {
        // The title is the alias, falling back to the DepositUtils friendly name when the alias is
        // empty. It is an empty string while no deposit is available.
        String result = "";
        Deposit deposit = getDeposit();
        if (deposit != null) {
            result = deposit.getAlias();
            if (TextUtils.isEmpty(result)) {
                result = DepositUtils.getFriendlyName(deposit);
            }
        }
        return result;
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public void onResume() {
        // Nothing is requested while the process is already loading, so returning to the screen
        // mid-request does not start a second request. Otherwise the order is fixed. Missing or
        // dirty details fetch the deposit, whose response then fetches the movements. Missing
        // movements fetch only those. With both present, the movements are loaded and sorted
        // locally.
        DepositDetailProcess process = getProcess();
        if (process != null) {
            // A loaded movement list means any pull-down has finished, so the refresh row is
            // dropped.
            boolean movementListLoaded = process.isMovementListLoaded();
            if (movementListLoaded) {
                isPullingDownListView.set(false);
            }

            boolean isLoadingData = process.isLoadingData();

            if (!isLoadingData) {
                if (requiresDepositRetrieval()) {
                    retrieveDepositOperation();
                } else if (requiresDepositMovementsRetrieval()) {
                    retrieveDepositMovementsInitialOperation();
                } else {
                    loadMovementsFromDeposit();
                    reconstructAdapter(true);
                }
            }
        }
        super.onResume();
    }

    @Override
    protected boolean isRefreshable() {
        // Pull-to-refresh is offered only while the process is not loading, and never without a
        // process.
        boolean result = false;
        DepositDetailProcess process = getProcess();
        if (process != null) {
            result = !process.isLoadingData();
        }
        return result;
    }

    @Override
    protected void refresh() {
        DepositDetailProcess process = getProcess();
        if (process != null) {
            boolean isLoadingData = process.isLoadingData();

            if (!isLoadingData) {
                // The process's deposit data is cleared first, so the rebuild shows the emptied
                // state and the data will count as missing. Pull-down notifications stay off until
                // loadMovementsFromDeposit turns them back on.
                process.clearDepositData();
                notifyPullDowns = false;
                if (listView != null) {
                    listView.setNotifyPullDowns(notifyPullDowns);
                }
                reconstructAdapter(true);
                retrieveDepositOperation();
            }
        }
    }

    private Deposit getDeposit() {
        Deposit result = null;
        DepositDetailProcess process = getProcess();
        if (process != null) {
            result = process.getDeposit();
        }
        return result;
    }

    private boolean requiresDepositRetrieval() {
        // Returns true unless a deposit exists, is not marked dirty and has details.
        boolean result = true;
        Deposit deposit = getDeposit();
        if (deposit != null && !deposit.isDetailsDirty()) {
            Deposit.DepositDetails details = deposit.getDetails();
            if (details != null) {
                result = false;
            }
        }
        return result;
    }

    private boolean requiresDepositMovementsRetrieval() {
        // Returns true only when there is no deposit or it has no movement list. A non-null empty
        // list counts as loaded.
        boolean result = true;
        Deposit deposit = getDeposit();
        if (deposit != null) {
            DepositMovementList movements = deposit.getMovements();
            if (movements != null) {
                result = false;
            }
        }
        return result;
    }

    private void retrieveDepositOperation() {
        DepositDetailProcess process = getProcess();
        if (process != null) {
            // The progress indicator shown here is hidden at the start of onNotificationPosted.
            showProgressIndicator();
            process.invokeRetrieveDepositOperation();
        }
    }

    private void retrieveDepositMovementsInitialOperation() {
        DepositDetailProcess process = getProcess();
        if (process != null) {
            showProgressIndicator();
            process.invokeRetrieveDepositMovementsInitialOperation();
        }
    }

    private void loadMovementsFromDeposit() {
        DepositDetailProcess process = getProcess();
        if (process != null) {
            if (sortableManager != null) {
                // The movements are loaded into the process and then re-sorted by the manager's
                // current concept and direction, when a concept is set. If sortableManager is null
                // neither step happens, but pull-down notifications are still enabled.
                process.loadMovementsFromDeposit();
                SortableManager.SortableConcept<DepositMovement> concept = sortableManager.getCurrentSortableConcept();
                if (concept != null) {
                    boolean ascend = sortableManager.isAscendent();
                    process.sortMovements(concept, ascend);
                }
            }

            notifyPullDowns = true;
            if (listView != null) {
                listView.setNotifyPullDowns(notifyPullDowns);
            }
        }
    }

    @Override
    public OptionMenu getContextualOptionsMenu(Resources resources) {
        OptionMenu result = new OptionMenu();
        result.newMenuItem(R.id.quieroMoreInfo).icon(R.drawable.icn_t_iconlib_d06_w).order(1).title(resources.getString(R.string.more_information));
        return result;
    }

    @Override
    public void onContextualOptionTouched(ContextualOptionsDialogFragment contextualOptionsDialogFragment, OptionMenuItem item) {
        switch (item.getId()) {
            case R.id.quieroMoreInfo: {
                Deposit deposit = getDeposit();
                DepositDetailProcess process = getProcess();
                // The sheet opens only once the details are loaded. It receives this process's id,
                // so both fragments work on the same process.
                if (deposit != null && deposit.getDetails() != null && process != null) {
                    DepositSheetFragment fragment = DepositSheetFragment.newInstance(process.getId());
                    navigateToFragment(fragment);
                }
                break;
            }
            default:
                super.onContextualOptionTouched(contextualOptionsDialogFragment, item);
        }
    }

    @Override
    protected void onNotificationPosted(String notification, Object info) {
        // Every notification hides the progress indicator, ends any pull-down state and rebuilds
        // the list before checking which operation replied.
        hideProgressIndicator();
        isPullingDownListView.set(false);
        reconstructAdapter(true);

        // Stays true unless processResponse returns true for a deposit response, whose runnable
        // chains the movements request. Loading must then stay open until that later notification
        // closes it. For example, a deposit reply sets the flag to false and loading stays on; the
        // movements reply leaves it true, so setLoadingData(false) and refreshComplete() run.
        // Movement replies and other notifications always end the refresh, whatever
        // processResponse returns.
        boolean refreshComplete = true;

        if (RetrieveDepositJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof RetrieveDepositJsonOperation) {
                RetrieveDepositJsonOperation response = (RetrieveDepositJsonOperation) document;
                resetCurrentOperation(response);
                boolean success = processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        updateTitle();
                        reconstructAdapter(true);
                        retrieveDepositMovementsInitialOperation();
                    }
                });
                if (success) {
                    refreshComplete = false;
                }
            }
        } else if (RetrieveDepositMovementsJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof RetrieveDepositMovementsJsonOperation) {
                RetrieveDepositMovementsJsonOperation response = (RetrieveDepositMovementsJsonOperation) document;
                resetCurrentOperation(response);
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        loadMovementsFromDeposit();
                        reconstructAdapter(true);
                    }
                });
            }
        }

        if (refreshComplete) {
            DepositDetailProcess process = getProcess();
            if (process != null) {
                process.setLoadingData(false);
            }

            refreshComplete();
        }
        
    }

    /**
     * Rebuilds the rows in a fixed order: header, sort bar, sorted movements, an optional refresh
     * row and an optional empty message. For example, a loaded list with zero movements gives
     * three rows: header, sort bar and empty message. The message needs both the loaded flag and a
     * non-null empty list, so a list that has not loaded yet shows none. Without a process the
     * adapter is left untouched.
     */
    private void reconstructAdapter(boolean notify) {
        DepositDetailProcess process = getProcess();
        if (process != null) {
            List<DepositMovement> sortedMovements = process.getSortedMovements();
            boolean movementListLoaded = process.isMovementListLoaded();

            adapter.clear();

            adapter.addObject(LISTVIEW_ITEM_ID_HEADER);

            adapter.addObject(LISTVIEW_ITEM_ID_SORT);

            adapter.addCollectionFrom(sortedMovements);

            if (isPullingDownListView.get()) {
                adapter.addObject(LISTVIEW_ITEM_ID_REFRESH);
            }

            if (movementListLoaded && sortedMovements != null && sortedMovements.size() == 0) {
                adapter.addObject(LISTVIEW_ITEM_ID_EMPTY_ADAPTER);
            }

            if (notify) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    class DepositDetailFragmentAdapter extends ObjectCollectionAdapter {

        public DepositDetailFragmentAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getView(int position, Object item, View convertView, ViewGroup parent) {
            // Each row type reuses convertView only when its item class reports it can manage that
            // view; otherwise a new view is inflated.
            View view = convertView;
            if (item instanceof DepositMovement) {
                if (convertView == null || !TransactionItem.canManageView(view)) {
                    view = TransactionItem.inflateView(getActivity(), parent);
                }
                TransactionItem.setData(view, simpleDateFormatDay, simpleDateFormatMonth, (DepositMovement) item, false);
            } else if (item instanceof Integer) {
                // This is an identity comparison, which matches because reconstructAdapter adds
                // these exact constant objects.
                if (item == LISTVIEW_ITEM_ID_HEADER) {
                    if (convertView == null || !Pnl01Item.canManageView(view)) {
                        view = Pnl01Item.inflateView(getActivity(), parent);
                    }
                    Deposit deposit = getDeposit();
                    Pnl01Item.setData(view, deposit);
                } else if (item == LISTVIEW_ITEM_ID_SORT) {
                    if (convertView == null || !SortableItem.canManageView(view)) {
                        view = SortableItem.inflateView(getActivity(), parent);
                    }
                    SortableItem.setData(view, sortableManager);
                } else if (item == LISTVIEW_ITEM_ID_REFRESH) {
                    // The refresh row only needs the inflated view and binds no data.
                    if (convertView == null || !RefreshItem.canManageView(view)) {
                        view = RefreshItem.inflateView(getActivity(), parent);
                    }
                } else if (item == LISTVIEW_ITEM_ID_EMPTY_ADAPTER) {
                    if (convertView == null || !Mdl14Item.canManageView(view)) {
                        view = Mdl14Item.inflateView(getActivity(), parent);
                    }
                    Mdl14Item.setData(view, getString(R.string.no_movements_in_this_deposit), R.drawable.icn_t_iconlib_m03_k3_xl);
                }
            }
            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onSortChanged(boolean oldAscendent, boolean ascendent, SortableManager.SortableConcept<DepositMovement> oldSortConcept, SortableManager.SortableConcept<DepositMovement> currentSortConcept) {
        DepositDetailProcess process = getProcess();
        if (process != null) {
            // Re-sorts only when the direction or the concept changed, with the concept compared
            // by reference. A null concept skips the sort but still rebuilds the list and records
            // the interaction.
            if (oldAscendent != ascendent || oldSortConcept != currentSortConcept) {
                if (currentSortConcept != null) {
                    process.sortMovements(currentSortConcept, ascendent);
                }
                reconstructAdapter(true);
                traceUserInteraction("appStandaloneChangeListOrderDeposits");
            }
        }
    }
}

/*
 * Shows the results of a pension plan movement search as one list, built from state held in the
 * shared PensionPlanDetailProcess. onCreate switches the process to search mode, sorts it and
 * starts the initial request through the process. Each later notification, sort change or new
 * search rebuilds the adapter from the process: an optional filter header, a sort control, the
 * sorted movements and a no-results row. The header's click listener is this fragment, which opens
 * the search dialog; tapping a movement stores its index in the process and opens the detail
 * fragment, whose result scrolls the list back to that movement.
 */
package com.rensatec.buzz.modules.savings_investments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.SortableManager;
import com.rensatec.buzz.commons.tools.SortableManager.SortableConcept;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.items.HeaderSearchItem;
import com.rensatec.buzz.commons.ui.components.items.Mdl14Item;
import com.rensatec.buzz.commons.ui.components.items.MultiLineItem;
import com.rensatec.buzz.commons.ui.components.items.SortableItem;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.model.PensionPlanMovement;
import com.rensatec.buzz.modules.savings_investments.operations.RetrievePensionPlanMovementsJsonOperation;
import com.rensatec.buzz.modules.savings_investments.processes.PensionPlanDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment that displays the search results of a pension plan movements search.
 * 
 */
public class PensionPlanTransactionSearchResultsFragment extends
        SavingsAndInvestmentsBaseProcessFragment<PensionPlanDetailProcess>
        implements
        SortableManager.OnSortChangedListener<PensionPlanMovement>,
        View.OnClickListener,
        AdapterView.OnItemClickListener
{

    /**
     * This fragment tag.
     */
    public static final String TAG = PensionPlanTransactionSearchResultsFragment.class.getName();

    /**
     * Fiel identifier for sort cell on listView.
     */
    private static final Integer LISTVIEW_ITEM_ID_SORT              = 0;

    /**
     * Fiel identifier for empty cell on listView.
     */
    private static final Integer LISTVIEW_ITEM_ID_EMPTY_ADAPTER     = 1;

    /**
     * Request code for search pension plan movements action.
     */
    public static final int REQUEST_CODE_SEARCH                     = 0;

    /**
     * The list view.
     */
    @ViewById(R.id.listView)
    private ListView listView;

    /**
     * The listView adapter.
     */
    protected AccountTransactionSearchResultsAdapter adapter;

    /**
     * The sort manager of the list.
     */
    protected SortableManager<PensionPlanMovement> sortableManager;

    /**
     * A local sorted movements list.
     */
    protected ArrayList<PensionPlanMovement> sortedMovements = new ArrayList<PensionPlanMovement>();

    /**
     * Both formats are passed to TransactionItem.setData for every movement row, so all rows share
     * the same instances.
     */
    private SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;
    private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();

    // Defined sort criteria for the list
    private List<SortableConcept<PensionPlanMovement>> sortableEntries = new ArrayList<SortableConcept<PensionPlanMovement>>();
    {

        // The instance initializer runs before the constructor body, so all three criteria exist
        // when onCreate builds the SortableManager from this list; list order is the order the
        // criteria are registered.
        sortableEntries.add(new SortableConcept<PensionPlanMovement>(R.string.operation_date,
                new Comparator<PensionPlanMovement>() {

                    @Override
                    public int compare(PensionPlanMovement lhs, PensionPlanMovement rhs) {
                        // The sort key is the movement's original order, not a date field;
                        // returning 1 when rhs is larger means a movement with original order 5
                        // sorts before one with 2 under this comparator.
                        long lopDate = lhs.getOriginalOrder();
                        long ropDate = rhs.getOriginalOrder();
                        return ropDate > lopDate ? 1 : ropDate < lopDate ? -1 : 0;
                    }
                }));

        sortableEntries.add(new SortableConcept<PensionPlanMovement>(R.string.concept,
                new Comparator<PensionPlanMovement>() {

                    @Override
                    public int compare(PensionPlanMovement lhs, PensionPlanMovement rhs) {
                        String lhsDescription = lhs.getDescription();
                        String rhsDescription = rhs.getDescription();
                        // Nulls sort first: a null description against "A" returns -1, and two
                        // nulls compare equal, so no NullPointerException is raised.
                        return lhsDescription == null && rhsDescription == null ? 0
                                : lhsDescription == null ? -1 : rhsDescription == null ? 1
                                        : lhsDescription.compareTo(rhsDescription);
                    }
                }));

        sortableEntries.add(new SortableConcept<PensionPlanMovement>(R.string.amount,
                new Comparator<PensionPlanMovement>() {

                    @Override
                    public int compare(PensionPlanMovement lhs, PensionPlanMovement rhs) {
                        Double lhsAmount = lhs.getAmount();
                        Double rhsAmount = rhs.getAmount();
                        // Same null-first rule as the concept comparator, applied to the boxed
                        // amounts with Double.compareTo.
                        return lhsAmount == null && rhsAmount == null ? 0
                                : lhsAmount == null ? -1 : rhsAmount == null ? 1
                                        : lhsAmount.compareTo(rhsAmount);
                    }
                }));

    }

    // ================================================================================
    // Methods
    // ================================================================================
    public PensionPlanTransactionSearchResultsFragment() {}

    /**
     * Creates a new instance of this fragment.
     * 
     * @param processId The id of the process.
     * @return The new instance.
     */
    public static PensionPlanTransactionSearchResultsFragment newInstance( final String processId ) {
        // Delegates to the base class factory, which receives the process id that getProcess later
        // resolves.
        return newInstance(PensionPlanTransactionSearchResultsFragment.class, processId);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Configure the sortable manager
        sortableManager = new SortableManager<PensionPlanMovement>(sortableEntries);
        // This fragment listens for sort changes so onSortChanged can re-sort the process and
        // rebuild the list.
        sortableManager.setOnSortChangedListener(this);

        // Create the adapter
        adapter = new AccountTransactionSearchResultsAdapter(getActivity());

        // Retrieve the search filter information
        PensionPlanDetailProcess process = getProcess();
        // Without a process nothing is sorted or requested, and the adapter stays empty.
        if (process != null) {
            // Change the process status
            process.setMovementsRetrievaMode(PensionPlanDetailProcess.MovementsRetrievalMode.SEARCH);

            // Clear movements and sort movements
            process.clearSortedMovements();
            // Sorting before the first build makes the process's sorted list match the manager's
            // default criterion and direction.
            process.sortMovements(sortableManager.getCurrentSortableConcept(),
                    sortableManager.isAscendent());

            // No notify here because the adapter is only attached to the ListView later, in
            // onViewCreated.
            reconstructAdapter(false);

            // Perform the initial request
            retrieveSearchInitialOperation();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        PensionPlanDetailProcess process = getProcess();
        if (process != null) {
            // Change the process status
            process.setMovementsRetrievaMode(PensionPlanDetailProcess.MovementsRetrievalMode.SEARCH);
        }
    }

    @Override
    public void onResume() {
        // While a request is still loading the rebuild is skipped; onNotificationPosted rebuilds
        // once the response arrives.
        PensionPlanDetailProcess process = getProcess();
        if (process != null) {
            boolean isLoadingData = process.isLoadingData();
            if (!isLoadingData) {
                reconstructAdapter(true);
            }
        }

        // The adapter is refreshed before the base onResume runs.
        super.onResume();
    }

    /**
     * Perform the search initial operation.
     */
    protected void retrieveSearchInitialOperation() {
        // Retrieve the search filter information
        PensionPlanDetailProcess process = getProcess();
        if (process != null) {
            // Retrieve the search filter information
            PensionPlanTransactionSearchDialogFragment.SearchFilter searchFilter = process.getSearchFilter();

            // A null filter means no request is sent and no progress indicator is shown.
            if (searchFilter != null) {
                // Show the progress indicator
                showProgressIndicator();
                // The response comes back through onNotificationPosted, which hides the indicator
                // shown just above.
                process.invokeRetrievePensionPlanMovementsInitialOperation(searchFilter);
            }
        }
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_pension_plan_transaction_search_results;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // Set the adapters to the listView
        listView.setAdapter(adapter);
        // The adapter must be attached here because onCreate built it before the view existed.
        listView.setOnItemClickListener(this);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public String getTitle(final Resources resources) {
        return resources.getString(R.string.search_results);
    }

    @Override
    public String getSubtitle( final Resources resources ) {
        return null;
    }

    @Override
    public BaseFragment.ModuleIdentifier getModuleIdentifier() {
        return BaseFragment.ModuleIdentifier.PENSION_PLANS;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    protected void onNotificationPosted(final String notification, final Object info) {
        // Every notification hides the indicator and rebuilds the list, even ones that are not the
        // movements response.
        hideProgressIndicator();
        reconstructAdapter(true);

        // Check if the operation id is the same of the movements list request
        if (RetrievePensionPlanMovementsJsonOperation.OPERATION_ID.equals(notification)) {

            // Retrieve the json response of pension plan movements from the operation
            JSONParser jParser = JSONParserResponse.getJSONParser(info);

            // Process the response
            if (jParser instanceof RetrievePensionPlanMovementsJsonOperation) {
                RetrievePensionPlanMovementsJsonOperation response = (RetrievePensionPlanMovementsJsonOperation) jParser;
                // The response is handed to the base class before processResponse, whose callback
                // rebuilds the list a second time with the parsed data.
                resetCurrentOperation(response);
                processResponse(response, new Runnable() {

                    @Override
                    public void run() {
                        reconstructAdapter(true);
                    }
                });
            }
        }
    }

    /**
     * Method that builds the {@link AccountTransactionSearchResultsAdapter} for the listView.
     * 
     * @param notify Indicates if <code>adapter.notifyDataSetChanged()</code> has to be called.
     */
    protected void reconstructAdapter( final boolean notify ) {
        // Each rebuild clears the adapter and re-adds every row, so row order is always header,
        // sort control, movements, then the optional empty row.
        PensionPlanDetailProcess process = getProcess();
        if (process != null) {
            adapter.clear();

            // Retrieve the search filter information
            PensionPlanTransactionSearchDialogFragment.SearchFilter searchFilter = process.getSearchFilter();

            // The header row is added only when a filter exists; its fields may be null or empty.
            if (searchFilter != null) {
                // The listview header items
                MultiLineItem.Wrapper wrapper = new MultiLineItem.Wrapper();

                String searchText = searchFilter.getSearchText();
                // Non-empty search text is wrapped in quotes, e.g. abc becomes "abc"; null or
                // empty text is left unchanged.
                if (!TextUtils.isEmpty(searchText)) searchText = "\"" + searchText + "\"";

                // The period joins the formatted from date, " - " and the formatted to date
                // through Tools.append.
                String period = Tools.append(
                        Tools.append(Tools.formatDate(searchFilter.getFromDate()), " - "),
                        Tools.formatDate(searchFilter.getToDate()));
                String range = null;
                Double rangeFrom = searchFilter.getInitialAmount();
                Double rangeTo = searchFilter.getFinalAmount();
                // The range is only built when at least one bound is set; otherwise it stays null.
                // With from 100 and no to value it is formatAmount(100, "EUR") followed by " - "
                // and the ellipsis string.
                if (rangeFrom != null || rangeTo != null) {
                    if (rangeFrom != null) {
                        range = Tools.formatAmount(rangeFrom, "EUR");
                    } else {
                        range = getString(R.string.ellipsis);
                    }
                    range = Tools.append(range, " - ");
                    range = Tools.append(range,
                            rangeTo != null ? Tools.formatAmount(rangeTo,
                                    "EUR") : getString(R.string.ellipsis));
                }

                // The header holds search text, period and range for HeaderSearchItem to render.
                wrapper.setFilters(searchText, period, range);

                adapter.addObject(wrapper);
            }

            // Add sort criteria
            adapter.addObject(LISTVIEW_ITEM_ID_SORT);

            // This local list shadows the field; the field receives a copy so onFragmentResult can
            // map a returned index to a movement.
            List<PensionPlanMovement> sortedMovements = process.getSortedMovements();
            this.sortedMovements.clear();
            if (sortedMovements != null) this.sortedMovements.addAll(sortedMovements);
            boolean movementListLoaded = process.isMovementListLoaded();

            // The process list itself is added to the adapter, after the sort marker row.
            adapter.addCollectionFrom(sortedMovements);

            // The no-results row appears only once loading has finished and the list is non-null
            // and empty, so it is not shown while results are still pending.
            if (movementListLoaded) {
                // Show no movements under search item
                if (sortedMovements != null && sortedMovements.size() == 0) {
                    adapter.addObject(LISTVIEW_ITEM_ID_EMPTY_ADAPTER);
                }
            }

            // Notify data set has changed
            if (notify) adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick( final View v ) {

        // Opens the search dialog with the same process id so it works on the shared process and
        // its filter.
        PensionPlanDetailProcess process = getProcess();
        if (process != null) {
            // Retrieve the toolbox
            ToolBox toolbox = getToolBox();
            if (toolbox != null) {
                // Show the search dialog
                PensionPlanTransactionSearchDialogFragment dialogFragment = PensionPlanTransactionSearchDialogFragment
                        .newInstance(process.getId());
                // The target fragment and request code route the dialog's result back to
                // onActivityResult here.
                dialogFragment.setTargetFragment(this, REQUEST_CODE_SEARCH);
                dialogFragment.show(getFragmentManager(), dialogFragment.getTag());
            }
        }
    }

    @Override
    public void onActivityResult( final int requestCode, final int resultCode, final Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK for this request leaves the current results untouched.
        if (requestCode == REQUEST_CODE_SEARCH && resultCode == Activity.RESULT_OK) {

            // Retrieve the process
            PensionPlanDetailProcess process = getProcess();
            // The new request starts first; the immediate rebuild shows the new filter header
            // while the process loads the movements.
            if (process != null) {
                // Execute the new search
                retrieveSearchInitialOperation();

                // Reconstruct the adapter to show the new search
                reconstructAdapter(true);
            }
        }
    }

    @Override
    public void onItemClick( final AdapterView<?> parent, final View view, final int position,
            final long id ) {

        // Retrieve the process
        PensionPlanDetailProcess process = getProcess();
        if (process != null) {

            // Retrieve the pressed item
            Object item = adapter.getItem(position);

            // Only movement rows react; header, sort and empty rows are ignored.
            if (item instanceof PensionPlanMovement) {
                // Retrieve the selected movement
                PensionPlanMovement movement = (PensionPlanMovement) item;

                // Retrieve the movement index in the original list
                int index = process.getMovementIndex(movement);

                // Change the process status
                process.setSelectedMovementIndex(index);

                // Navigate to the next fragment
                navigateToFragmentForResult(PensionPlanTransactionDetailFragment.newInstance(process
                        .getId()));
            }
        }
    }

    /**
     * The result is expected to be an Integer index into the local sorted copy; other types, or
     * missing list, adapter or view, are ignored.
     */
    @Override
    protected void onFragmentResult( final Object result ) {

        // Manage the result
        if (result instanceof Integer && sortedMovements != null && adapter != null
                && listView != null) {
            // Retrieve the selected index
            int sortedMovementsIndex = (Integer) result;

            // The bounds check ignores indexes outside the local copy, e.g. -1, or a value equal
            // to the list size.
            if (sortedMovementsIndex >= 0 && sortedMovementsIndex < sortedMovements.size()) {
                // Retrieve the movement
                PensionPlanMovement movement = sortedMovements.get(sortedMovementsIndex);

                // Retrieve the adapter index
                int listViewIndex = adapter.getIndex(movement);

                // Scrolls so the movement's adapter row sits at the top of the list with no
                // offset.
                listView.setSelectionFromTop(listViewIndex, 0);
            }
        }
    }

    @Override
    public void onSortChanged( final boolean oldAscendent, final boolean ascendent,
            final SortableConcept<PensionPlanMovement> oldSortConcept,
            final SortableConcept<PensionPlanMovement> currentSortConcept ) {

        // Rebuilds only when the direction or criterion actually changed; the concepts are
        // compared by reference.
        if (oldAscendent != ascendent || oldSortConcept != currentSortConcept) {
            // Retrieve the process
            PensionPlanDetailProcess process = getProcess();

            if (process != null) {
                // The process owns the sorted list, so sorting it there is what reconstructAdapter
                // picks up.
                process.sortMovements(currentSortConcept, ascendent);

                reconstructAdapter(true);
            }
        }
    }

    // ================================================================================
    // Inner classes
    // ================================================================================

    /**
     * Specific implementation of the {@link ObjectCollectionAdapter} for this fragment.
     * 
     */
    class AccountTransactionSearchResultsAdapter extends ObjectCollectionAdapter {

        /**
         * Constructor for this class.
         * 
         * @param context The context of the execution.
         */
        public AccountTransactionSearchResultsAdapter( final Context context ) {
            super(context);
        }

        @Override
        protected View getView( final int position, final Object item, final View convertView,
                final ViewGroup parent ) {
            View view = convertView;

            // The list mixes movement, header, sort and empty rows, so each branch checks
            // canManageView before reusing convertView and inflates a new view otherwise.
            if (item instanceof PensionPlanMovement) {
                // Create or reuse the view
                if (view == null || !TransactionItem.canManageView(view)) {
                    view = TransactionItem.inflateView(getActivity(), parent);
                }

                TransactionItem.setData(view, simpleDateFormatDay, simpleDateFormatMonth,
                        (PensionPlanMovement) item);

            } else if (item instanceof Integer) {
                // Load the correct item depending on the id
                if (item == LISTVIEW_ITEM_ID_SORT) {
                    // The sort row is bound to the shared SortableManager, so its changes come
                    // back through onSortChanged.
                    if (view == null || !SortableItem.canManageView(view)) {
                        view = SortableItem.inflateView(getActivity(), parent);
                    }

                    SortableItem.setData(view, sortableManager);
                } else if (item == LISTVIEW_ITEM_ID_EMPTY_ADAPTER) {
                    // Display no movements in this search
                    if (view == null || !Mdl14Item.canManageView(view)) {
                        view = Mdl14Item.inflateView(getActivity(), parent);
                    }

                    String message = getString(R.string.no_movements_in_this_search);
                    int icon = R.drawable.icn_t_iconlib_m03_k3_xl;
                    Mdl14Item.setData(view, message, icon);
                }

            } else if (item instanceof MultiLineItem.Wrapper) {
                // The header row passes this fragment as its listener, which is how onClick opens
                // the search dialog.
                if (view == null || !HeaderSearchItem.canManageView(view)) {
                    view = HeaderSearchItem.inflateView(getActivity(), parent);
                }

                HeaderSearchItem.setData(view, (MultiLineItem.Wrapper) item,
                        PensionPlanTransactionSearchResultsFragment.this);
            }

            return view;
        }
    }
}

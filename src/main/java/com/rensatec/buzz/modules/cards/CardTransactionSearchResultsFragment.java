/*
 * Lists the card movements found by a search or a statement request held in a CardDetailProcess,
 * with a filter header, a sort row, the sorted movements, a loading row while another page is
 * fetched, and an empty-state row. onCreate puts the process in SEARCH mode, sorts, builds the
 * adapter and starts the first retrieval. Results arrive through onNotificationPosted, which
 * rebuilds the rows and turns pull-down paging on or off depending on whether more movements
 * remain. Pulling the list down asks for the next page, a new sort order resorts the process's
 * movements, and tapping a movement opens its detail screen, whose result scrolls the list back to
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
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.SortableManager;
import com.rensatec.buzz.commons.tools.SortableManager.SortableConcept;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.PullDownListView;
import com.rensatec.buzz.commons.ui.components.items.HeaderSearchItem;
import com.rensatec.buzz.commons.ui.components.items.Mdl14Item;
import com.rensatec.buzz.commons.ui.components.items.MultiLineItem;
import com.rensatec.buzz.commons.ui.components.items.Pnl14aItem;
import com.rensatec.buzz.commons.ui.components.items.RefreshItem;
import com.rensatec.buzz.commons.ui.components.items.SortableItem;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardMovementsJsonOperation;
import com.rensatec.buzz.modules.cards.processes.CardDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as its own sort listener, as the click listener for the header row (passed to the header
 * items in getView) and as the list's item click listener.
 */
public class CardTransactionSearchResultsFragment extends CardsBaseProcessFragment<CardDetailProcess>
        implements SortableManager.OnSortChangedListener<CardMovement>, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Bound to the layout view R.id.listView through the ViewById annotation; the adapter and
     * pull-down listener are attached to it in onViewCreated.
     */
    @ViewById(R.id.listView)
    private PullDownListView listView;

    /**
     * Holds the current sort concept and direction; built in onCreate from sortableEntries, and
     * the sort row renders it.
     */
    protected SortableManager<CardMovement> sortableManager;
    /**
     * The day and short-month formatters are handed to TransactionItem for every movement row.
     */
    private SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;
    private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();
    /**
     * Full month name followed by a four-digit year in the default locale, used only for the
     * statement header; Tools.capitalize then upper-cases the first letter.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

    /**
     * Filled by the constructor in this order: operation date, concept, amount; the manager
     * receives it in onCreate.
     */
    private List<SortableConcept<CardMovement>> sortableEntries = new ArrayList<SortableConcept<CardMovement>>();

    protected CardTransactionSearchResultsAdapter adapter;

    /**
     * Set when a pull-down asks for the next page, and cleared on any notification or on resume
     * once the list is loaded; it blocks a second next-page request and decides whether the
     * refresh row is shown.
     */
    private AtomicBoolean isPullingDownListView = new AtomicBoolean(false);

    /**
     * Created with the fragment, so posted runnables run on the looper of the thread that built
     * it.
     */
    private Handler handler = new Handler();

    /**
     * Remembers the last response's "more movements" answer so onViewCreated can restore pull-down
     * paging on a recreated view.
     */
    private boolean notifyPullDowns = false;

    /**
     * Row markers added to the adapter next to the movements; getView compares them with ==, which
     * works because the very same Integer instances are both added and compared.
     */
    private static final Integer LISTVIEW_ITEM_ID_SORT = Integer.valueOf(0);
    private static final Integer LISTVIEW_ITEM_ID_EMPTY_ADAPTER = Integer.valueOf(1);
    private static final Integer LISTVIEW_ITEM_ID_REFRESH = Integer.valueOf(2);

    public static final String TAG = "com.rensatec.buzz.modules.cards.CardTransactionSearchResultsFragment";

    /**
     * Taken from the latest movements response and shown as the total in the statement header.
     */
    private Double extractLiquidationAmount;

    /**
     * Each comparator breaks ties with getOriginalOrder, so equal keys keep the order in which the
     * movements arrived.
     */
    public CardTransactionSearchResultsFragment() {
        super();
        sortableEntries.add(new SortableConcept<CardMovement>(R.string.operation_date,
                new Comparator<CardMovement>() {
                    @Override
                    public int compare(CardMovement lhs, CardMovement rhs) {
                        int result = 0;
                        Date lopDate = lhs.getOperationDate();
                        Date ropDate = rhs.getOperationDate();
                        // Ascending by operation date: if rhs is later, lhs sorts first (-1).
                        if (ropDate.after(lopDate)) {
                            result = -1;
                        } else if (ropDate.before(lopDate)) {
                            result = 1;
                        } else if (ropDate.equals(lopDate)) {
                            // Equal dates fall back to the original order; with orders 5 (lhs) and
                            // 3 (rhs), ropOrder < lopOrder gives 1, so the movement with order 3
                            // comes first.
                            long lopOrder = lhs.getOriginalOrder();
                            long ropOrder = rhs.getOriginalOrder();
                            if (ropOrder < lopOrder) {
                                result = 1;
                            } else if (ropOrder > lopOrder) {
                                result = -1;
                            }
                        }
                        return result;
                    }
                }
        ));

        sortableEntries.add(new SortableConcept<CardMovement>(R.string.concept,
                new Comparator<CardMovement>() {
                    @Override
                    public int compare(CardMovement lhs, CardMovement rhs) {
                        int result = 0;
                        String lopDescription = lhs.getConcept();
                        String ropDescription = rhs.getConcept();
                        // A null concept sorts before any non-null one; two nulls compare as 0
                        // without the original-order tie-break.
                        if (lopDescription != null || ropDescription != null) {
                            if (lopDescription == null) {
                                result = -1;
                            } else if( ropDescription == null) {
                                result = 1;
                            } else if (lopDescription.equals(ropDescription)) {
                                long lopOrder = lhs.getOriginalOrder();
                                long ropOrder = rhs.getOriginalOrder();
                                if (ropOrder < lopOrder) {
                                    result = 1;
                                } else if (ropOrder > lopOrder) {
                                    result = -1;
                                }
                            } else {
                                // String.compareTo is case-sensitive, so "Zeta" sorts before
                                // "alpha".
                                result = lopDescription.compareTo(ropDescription);
                            }
                        }
                        return result;
                    }
                }
        ));

        sortableEntries.add(new SortableConcept<CardMovement>(R.string.amount,
                new Comparator<CardMovement>() {
                    @Override
                    public int compare(CardMovement lhs, CardMovement rhs) {
                        int result = 0;
                        Double lopLoadedAmount = lhs.getAmount();
                        Double ropLoadedAmount = rhs.getAmount();
                        // Same null rule as the concept comparator; for example -20.0 sorts before
                        // 5.0, and equal amounts fall back to the original order.
                        if (lopLoadedAmount != null || ropLoadedAmount != null) {
                            if (lopLoadedAmount == null) {
                                result = -1;
                            } else if (ropLoadedAmount == null) {
                                result = 1;
                            } else if (lopLoadedAmount.equals(ropLoadedAmount)) {
                                long lopOrder = lhs.getOriginalOrder();
                                long ropOrder = rhs.getOriginalOrder();
                                if (ropOrder < lopOrder) {
                                    result = 1;
                                } else if (ropOrder > lopOrder) {
                                    result = -1;
                                }
                            } else {
                                result = lopLoadedAmount.compareTo(ropLoadedAmount);
                            }
                        }
                        return result;
                    }
                }
        ));
    }

    /**
     * Delegates to the base factory, which ties the new fragment to the process with this id.
     */
    public static CardTransactionSearchResultsFragment newInstance(String idProcess) {
        return newInstance(CardTransactionSearchResultsFragment.class, idProcess);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager must exist before the process is sorted by its current concept and
        // direction.
        sortableManager = new SortableManager<>(sortableEntries);
        sortableManager.setOnSortChangedListener(this);

        adapter = new CardTransactionSearchResultsAdapter(getActivity());

        CardDetailProcess process = getProcess();
        if (process != null) {
            process.setMovementsRetrievalMode(CardDetailProcess.MovementsRetrievalMode.SEARCH);
            process.clearSortedMovements();
            // Sorting by the manager's starting concept makes the first build match what the sort
            // row shows.
            process.sortMovements(sortableManager.getCurrentSortableConcept(),
                    sortableManager.isAscendent());
            // Passes false because no list view is attached yet, so there is nothing to notify.
            reconstructAdapter(false);

            retrieveSearchInitialOperation();
        }
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_account_transaction_search_results;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restores the paging flag remembered from the last response, so a recreated view keeps
        // the same pull-down behaviour.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setNotifyPullDowns(notifyPullDowns);
        listView.setOnPullDownListener(new PullDownListView.OnPullDownListener() {
            @Override
            public void onPullDown() {
                CardDetailProcess process = getProcess();
                if (process != null) {
                    RetrieveCardMovementsJsonOperation lastMovementsOperation = process.getLastCardMovementsOperation();
                    // Pages only when no request is in flight, a previous operation exists and it
                    // reported more movements.
                    if (!isPullingDownListView.get() && lastMovementsOperation != null && lastMovementsOperation.areThereMoreMovements()) {
                        // The flag is set before the rebuild is posted, so that rebuild adds the
                        // refresh row.
                        isPullingDownListView.set(true);
                        // Posting at the front of the queue shows the refresh row before other
                        // queued work runs.
                        handler.postAtFrontOfQueue(new Runnable() {
                            @Override
                            public void run() {
                                reconstructAdapter(true);
                            }
                        });
                        // The new page arrives later through onNotificationPosted, which clears
                        // the flag.
                        retrieveSearchNextOperation();
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        CardDetailProcess process = getProcess();
        if (process != null) {
            // Sets SEARCH mode again each time the fragment starts, not only when it is created.
            process.setMovementsRetrievalMode(CardDetailProcess.MovementsRetrievalMode.SEARCH);
        }
    }

    @Override
    public void onResume() {
        Session session = getSession();

        ArrayList<String> levels = new ArrayList<String>();
        levels.add("inicio");
        levels.add("login");
        levels.add("tarjetas");
        levels.add("movimientos");
        levels.add("busqueda");
        levels.add("resultado busqueda");
        // Sends this screen's navigation path, from start through login and cards to search
        // results, to tracing along with the session.
        ToolsTracing.sendDate(levels,session);

        CardDetailProcess process = getProcess();
        if (process != null) {
            boolean movementListLoaded = process.isMovementListLoaded();
            // Once the list is loaded, clear the paging flag so the refresh row is dropped from
            // the rebuild.
            if (movementListLoaded) {
                isPullingDownListView.set(false);
            }
            boolean isLoadingData = process.isLoadingData();
            // While the process is still loading, skip the rebuild; the pending notification will
            // rebuild instead.
            if (!isLoadingData) {
                reconstructAdapter(true);
            }
        }
        // super.onResume runs last, after the rows are rebuilt.
        super.onResume();
    }

    /**
     * Does nothing without a search filter; otherwise it shows the progress indicator, which
     * onNotificationPosted hides.
     */
    protected void retrieveSearchInitialOperation() {
        CardDetailProcess process = getProcess();
        if (process != null) {
            CardSearchFilter searchFilter = process.getSearchFilter();
            if (searchFilter != null) {
                showProgressIndicator();
                process.invokeRetrieveCardMovementsInitialOperation(searchFilter);
            }
        }
    }

    protected void retrieveSearchNextOperation() {
        CardDetailProcess process = getProcess();
        if (process != null) {
            process.invokeRetrieveCardMovementsNextOperation();
        }
    }

    @Override
    public String getTitle(Resources resources) {
        // Empty with no process. Otherwise it is "statement" plus the card's friendly name when
        // the filter is an extract, and the search-results title in every other case, including a
        // null filter.
        String result = "";
        CardDetailProcess process = getProcess();
        if (process != null) {
            CardSearchFilter searchFilter = process.getSearchFilter();
            Card card = process.getCard();
            result = Tools.appendBySpaces(getString(R.string.statement), CardUtils.getFriendlyName(card));
            if (searchFilter == null || !searchFilter.isExtract()) {
                result = getString(R.string.search_results);
            }
        }
        return result;
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Every notification hides progress, clears the paging flag and rebuilds, before its id is
     * checked.
     */
    @Override
    protected void onNotificationPosted(String notification, Object info) {
        hideProgressIndicator();
        isPullingDownListView.set(false);
        reconstructAdapter(true);
        if (RetrieveCardMovementsJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof RetrieveCardMovementsJsonOperation) {
                final RetrieveCardMovementsJsonOperation response = (RetrieveCardMovementsJsonOperation) document;
                // For a movements response, the current operation is reset before the response is
                // processed; the runnable then stores the liquidation total, updates paging and
                // rebuilds, so the header total and the new movements show.
                resetCurrentOperation(response);
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        if (!response.areThereMoreMovements()) {
                            listView.setNotifyPullDowns(false);
                        }
                        extractLiquidationAmount = response.getExtractLiquidationAmount();
                        updateFromRetrieveCardMovementsResponse(response);
                        reconstructAdapter(true);
                    }
                });
            }
        }
    }

    /**
     * Keeps the field and the list view in step, so a recreated view gets the same paging state.
     */
    private void updateFromRetrieveCardMovementsResponse(RetrieveCardMovementsJsonOperation response) {
        if (!response.areThereMoreMovements()) {
            notifyPullDowns = false;
            listView.setNotifyPullDowns(false);
        } else {
            notifyPullDowns = true;
            listView.setNotifyPullDowns(true);
        }
    }

    /**
     * Rebuilds the rows in order: filter header (only with a filter), sort row, sorted movements,
     * refresh row while paging, and the empty row. notify=false skips notifyDataSetChanged for a
     * build made before the list is attached.
     */
    protected void reconstructAdapter(boolean notify) {
        CardDetailProcess process = getProcess();
        if (process != null) {
            adapter.clear();

            CardSearchFilter searchFilter = process.getSearchFilter();
            if (searchFilter != null) {
                MultiLineItem.Wrapper wrapper = new MultiLineItem.Wrapper();
                if (searchFilter.isExtract()) {
                    Date extractDate = searchFilter.getFromDate();
                    // Statement header: the "statement" string followed by the month and year of
                    // the filter's from date.
                    wrapper.setFilters(getString(R.string.statement) + " " + Tools.capitalize(simpleDateFormat.format(extractDate)));
                } else {
                    String searchText = searchFilter.getSearchText();
                    if (!TextUtils.isEmpty(searchText)) {
                        // Non-empty search text is shown in double quotes.
                        searchText = "\"" + searchText + "\"";
                    }
                    // The period reads as the formatted from date, " - ", then the formatted to
                    // date.
                    String period = Tools.append(
                            Tools.append(Tools.formatDate(searchFilter.getFromDate()), " - "),
                            Tools.formatDate(searchFilter.getToDate()));

                    Double rangeFrom = searchFilter.getInitialAmount();
                    Double rangeTo = searchFilter.getFinalAmount();
                    String range = null;
                    // The range appears only if at least one bound is set; a missing bound becomes
                    // the ellipsis string, so a lower bound alone gives the formatted lower
                    // amount, " - ", then the ellipsis.
                    if (rangeFrom != null || rangeTo != null) {
                        if (rangeFrom != null) {
                            range = Tools.formatAmount(rangeFrom, "EUR");
                        } else {
                            range = getString(R.string.ellipsis);
                        }

                        range = Tools.append(range, " - ");

                        if (rangeTo != null) {
                            range = Tools.append(range, Tools.formatAmount(rangeTo, "EUR"));
                        } else {
                            range = Tools.append(range, getString(R.string.ellipsis));
                        }
                    }

                    // Both flags give "earnings and expenses", one flag gives "only earnings" or
                    // "only expenses", and neither leaves income null.
                    String income = null;
                    if (searchFilter.includeEarnings()) {
                        if (searchFilter.includeExpenses()) {
                            income = getString(R.string.earnings_and_expenses);
                        } else {
                            income = getString(R.string.only_earnings);
                        }
                    } else {
                        if (searchFilter.includeExpenses()) {
                            income = getString(R.string.only_expenses);
                        }
                    }

                    // Any of the four parts may be null.
                    wrapper.setFilters(searchText, period, range, income);
                }

                adapter.addObject(wrapper);
            }

            adapter.addObject(LISTVIEW_ITEM_ID_SORT);

            List<CardMovement> sortedMovements = process.getSortedMovements();
            boolean movementListLoaded = process.isMovementListLoaded();

            adapter.addCollectionFrom(sortedMovements);
            boolean isPullingDown = isPullingDownListView.get();
            Tools.logLine(TAG, "reconstructAdapter isPullingDown: " + isPullingDown);

            if (isPullingDown) {
                adapter.addObject(LISTVIEW_ITEM_ID_REFRESH);
            }

            // The empty row is added only after loading has finished, so it does not flash while
            // results are still on the way.
            if (movementListLoaded && (sortedMovements == null || sortedMovements.size() == 0)) {
                adapter.addObject(LISTVIEW_ITEM_ID_EMPTY_ADAPTER);
            }

            if (notify) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fired by the header row; it reopens the dialog matching the filter type, with this fragment
     * as target so the result comes back to onActivityResult.
     */
    @Override
    public void onClick(View view) {
        CardDetailProcess process = getProcess();
        if (process != null) {
            CardSearchFilter searchFilter = process.getSearchFilter();
            if (searchFilter != null) {
                if (searchFilter.isExtract()) {
                    CardExtractSearchDialogFragment dialogFragment = CardExtractSearchDialogFragment.newInstance(process.getId());
                    dialogFragment.setTargetFragment(this, REQUEST_CODE_EXTRACT_SEARCH);
                    dialogFragment.show(getFragmentManager(), "com.rensatec.buzz.modules.cards.CardExtractSearchDialogFragment");
                } else {
                    CardTransactionSearchDialogFragment dialogFragment = CardTransactionSearchDialogFragment.newInstance(process.getId());
                    dialogFragment.setTargetFragment(this, REQUEST_CODE_TRANSACTION_SEARCH);
                    dialogFragment.show(getFragmentManager(), "com.rensatec.buzz.modules.cards.CardTransactionSearchDialogFragment");
                }
            }
        }
    }

    public static final int REQUEST_CODE_TRANSACTION_SEARCH = 0;
    public static final int REQUEST_CODE_EXTRACT_SEARCH = 1;

    /**
     * Both request codes do the same thing: on RESULT_OK, rerun the first retrieval with the
     * updated filter and rebuild. Other result codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_TRANSACTION_SEARCH:
                    CardDetailProcess process = getProcess();
                    if (process != null) {
                        retrieveSearchInitialOperation();
                        reconstructAdapter(true);
                    }
                    break;
                case REQUEST_CODE_EXTRACT_SEARCH:
                    process = getProcess();
                    if (process != null) {
                        retrieveSearchInitialOperation();
                        reconstructAdapter(true);
                    }
                    break;
            }
        }
    }

    /**
     * Only movement rows navigate. The movement's index in the process is stored as the selection
     * before the detail screen opens for a result.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CardDetailProcess process = getProcess();
        if (process != null) {
            Object item = adapter.getItem(position);
            if (item instanceof CardMovement) {
                CardMovement movement = (CardMovement) item;
                int index = process.getMovementIndex(movement);
                process.setSelectedMovementIndex(index);
                navigateToFragmentForResult(CardTransactionDetailFragment.newInstance(process.getId()));
            }
        }
    }

    /**
     * Rebuilds first. If the result is an Integer inside the sorted list, it scrolls to that
     * movement. Its adapter position is looked up because the header and sort rows come before the
     * movements.
     */
    @Override
    protected void onFragmentResult(Object object) {
        CardDetailProcess process = getProcess();
        if (process != null) {
            reconstructAdapter(true);
            List<CardMovement> sortedMovements = process.getSortedMovements();
            if (object instanceof Integer && sortedMovements != null && adapter != null && listView != null) {
                int sortedMovementsIndex = ((Integer) object).intValue();
                if (sortedMovementsIndex >= 0 && sortedMovementsIndex < sortedMovements.size()) {
                    CardMovement movement = sortedMovements.get(sortedMovementsIndex);
                    int listViewIndex = adapter.getIndex(movement);
                    listView.setSelectionFromTop(listViewIndex, 0);
                }
            }
        }
    }

    @Override
    public void onSortChanged(boolean oldAscendent, boolean ascendent,
                              SortableConcept<CardMovement> oldSortConcept,
                              SortableConcept<CardMovement> currentSortConcept) {
        // Resorts only when the direction or the concept changed; concepts are compared by
        // reference.
        if ((oldAscendent != ascendent) || (oldSortConcept != currentSortConcept)) {
            CardDetailProcess process = getProcess();
            if (process != null) {
                process.sortMovements(currentSortConcept, ascendent);
                reconstructAdapter(true);
            }
        }
    }

    /**
     * Maps each item type to its row view, reusing convertView only when that row helper reports
     * it can manage it.
     */
    private class CardTransactionSearchResultsAdapter extends ObjectCollectionAdapter {

        public CardTransactionSearchResultsAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getView(int position, Object item, View convertView, ViewGroup parent) {
            View view = convertView;
            if (item instanceof CardMovement) {
                if (convertView == null || !TransactionItem.canManageView(view)) {
                    view = TransactionItem.inflateView(getActivity(), parent);
                }
                CardDetailProcess process = getProcess();
                Card card;
                // Without a process the row is filled with a null card.
                if (process != null) {
                    card = process.getCard();
                } else {
                    card = null;
                }
                TransactionItem.setData(view, simpleDateFormatDay, simpleDateFormatMonth, card, (CardMovement) item, getSession());
            } else if (item instanceof Integer) {
                // Reference comparison against the marker constants.
                if (item == LISTVIEW_ITEM_ID_SORT) {
                    if (convertView == null || !SortableItem.canManageView(view)) {
                        view = SortableItem.inflateView(getActivity(), parent);
                    }
                    SortableItem.setData(view, sortableManager);
                } else if (item == LISTVIEW_ITEM_ID_REFRESH) {
                    if (convertView == null || !RefreshItem.canManageView(view)) {
                        view = RefreshItem.inflateView(getActivity(), parent);
                    }
                } else if (item == LISTVIEW_ITEM_ID_EMPTY_ADAPTER) {
                    if (convertView == null || !Mdl14Item.canManageView(view)) {
                        view = Mdl14Item.inflateView(getActivity(), parent);
                    }
                    Mdl14Item.setData(view, getSession(),
                            "cards", "cardMovementsSearch",
                            R.drawable.icn_t_iconlib_m03_k3_xl);
                }
            } else if (item instanceof MultiLineItem.Wrapper) {
                CardDetailProcess process = getProcess();
                if (process != null) {
                    CardSearchFilter searchFilter = process.getSearchFilter();
                    // A statement filter gets the Pnl14a panel with the total label, the stored
                    // liquidation amount, the card's currency (null without a card) and the
                    // process's showFilter flag. Other filters get the plain search header.
                    if (searchFilter != null && searchFilter.isExtract()) {
                        if (convertView == null || !Pnl14aItem.canManageView(view)) {
                            view = Pnl14aItem.inflateView(getActivity(), parent);
                        }

                        Card card = process.getCard();
                        String currency = card != null ? card.getCurrency() : null;

                        boolean showFilter = process.isShowFilter();
                        Pnl14aItem.setData(view, (MultiLineItem.Wrapper) item, CardTransactionSearchResultsFragment.this, getString(R.string.total), extractLiquidationAmount, currency, showFilter);
                    } else {
                        if (convertView == null || !HeaderSearchItem.canManageView(view)) {
                            view = HeaderSearchItem.inflateView(getActivity(), parent);
                        }

                        HeaderSearchItem.setData(view, (MultiLineItem.Wrapper) item, CardTransactionSearchResultsFragment.this);
                    }
                }
            }
            return view;
        }
    }
}

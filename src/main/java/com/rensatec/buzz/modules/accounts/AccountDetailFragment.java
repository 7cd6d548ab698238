/*
 * Shows one bank account's detail screen: a header row, a sort-control row and the account's
 * movements, which can be reordered by operation date, concept or amount. Data loads in a chain:
 * the account is fetched first if its details are missing or dirty, its success callback then
 * requests the first page of movements, and pulling down the list asks for further pages while the
 * last page reports more. Each result arrives through onNotificationPosted, which clears the
 * pull-down flag, rebuilds the adapter and ends the refresh state unless another request in the
 * chain is still pending. The AccountDetailProcess holds the account, the movements and the sort,
 * and the adapter is rebuilt from it whenever it changes.
 */
package com.rensatec.buzz.modules.accounts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.SortableManager;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.PullDownListView;
import com.rensatec.buzz.commons.ui.components.items.Mdl14Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl01cItem;
import com.rensatec.buzz.commons.ui.components.items.RefreshItem;
import com.rensatec.buzz.commons.ui.components.items.SortableItem;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountMovement;
import com.rensatec.buzz.model.BankAccountMovementList;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.modules.accounts.operations.RetrieveAccountJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveAccountMovementsJsonOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveAccountXmlOperation;
import com.rensatec.buzz.modules.accounts.operations.RetrieveMovementsMobileCashXmlOperation;
import com.rensatec.buzz.modules.accounts.processes.AccountDetailProcess;
import com.rensatec.buzz.modules.transfers.AccountTransfersActivity;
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

/**
 * Fragment bound to an AccountDetailProcess; it also listens for list item clicks, sort changes
 * and the IBAN dialog's request to open the account sheet.
 */
public class AccountDetailFragment extends AccountsBaseProcessFragment<AccountDetailProcess> implements
        AdapterView.OnItemClickListener, SortableManager.OnSortChangedListener<BankAccountMovement>, AccountIbanDialogFragment.OnShowAccountSheetClickListener {

    /**
     * Returned from getFragmentTag and used as the log tag in reconstructAdapter.
     */
    public static final String TAG = AccountDetailFragment.class.getName();

    /**
     * Request code given to the search dialog; an OK result opens the search results fragment.
     */
    public static final int REQUEST_CODE_SEARCH = 0;

    /**
     * Request code given to the search results fragment; an OK result reloads the account and
     * rebuilds the list.
     */
    public static final int REQUEST_UPDATE_DETAILS = 1;

    /**
     * These Integer constants are added to the adapter as marker objects for the non-movement
     * rows, and getView matches them by reference.
     */
    private static final Integer LISTVIEW_ITEM_ID_HEADER = 0;

    private static final Integer LISTVIEW_ITEM_ID_SORT = 1;

    private static final Integer LISTVIEW_ITEM_ID_REFRESH = 2;
    /**
     * Marker for the row shown when the movement list is loaded but has no entries.
     */
    private static final Integer LISTVIEW_ITEM_ID_EMPTY_ADAPTER = 3;

    @ViewById(R.id.accountsDetailListView)
    private PullDownListView listView;

    /**
     * Rows are, in order: header, sort control, sorted movements, then an optional refresh row and
     * an optional empty-list row.
     */
    private AccountDetailFragmentAdapter adapter;

    /**
     * Built in onCreate from sortableEntries; the sort row's view reads it and reports changes
     * back through onSortChanged.
     */
    private SortableManager<BankAccountMovement> sortableManager;

    private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();
    /**
     * True while a next-page request started by a pull-down is outstanding; it stops a second
     * request and makes reconstructAdapter append the refresh row.
     */
    private AtomicBoolean isPullingDownListView = new AtomicBoolean(false);
    /**
     * Kept in the fragment so the setting can be applied again in onViewCreated when the list view
     * is recreated; it is true only after a movements response that says more movements exist.
     */
    private boolean notifyPullDowns = false;

    /**
     * Created when the fragment is constructed, so it posts to that thread's looper; used to
     * rebuild the adapter right after a pull-down.
     */
    private Handler handler = new Handler();

    /**
     * Sort concepts in the order they are registered: operation date, concept, amount.
     */
    private List<SortableManager.SortableConcept<BankAccountMovement>> sortableEntries = new ArrayList<SortableManager.SortableConcept<BankAccountMovement>>();

    /**
     * Each comparator breaks ties by the movement's original order, lower first, so equal keys
     * keep the order in which movements were received.
     */
    public AccountDetailFragment() {
        this.sortableEntries.add(new SortableManager.SortableConcept<BankAccountMovement>(R.string.operation_date, new Comparator<BankAccountMovement>() {
                    public int compare(BankAccountMovement lhs, BankAccountMovement rhs) {
                        int res = 0;

                        Date lopDate = lhs.getOperationDate();
                        Date ropDate = rhs.getOperationDate();

                        // Earlier operation dates come first: if rhs is after lhs the result is
                        // -1. Two movements on the same date fall to the original-order check
                        // below.
                        if (ropDate.after(lopDate)) {
                            res = -1;
                        } else if (ropDate.before(lopDate)) {
                            res = 1;
                        } else if (ropDate.equals(lopDate)) {
                            res = 0;
                            // With equal dates, original orders 3 and 5 give -1, so the movement
                            // with order 3 comes first.
                            long lopDateOrder = lhs.getOriginalOrder();
                            long ropDateOrder = rhs.getOriginalOrder();

                            if (ropDateOrder < lopDateOrder) {
                                res = 1;
                            } else if (ropDateOrder > lopDateOrder) {
                                res = -1;
                            }
                        }
                        return res;
                    }
                }));

        this.sortableEntries.add(new SortableManager.SortableConcept<BankAccountMovement>(R.string.concept, new Comparator<BankAccountMovement>() {
                    public int compare(BankAccountMovement lhs, BankAccountMovement rhs) {
                        int res = 0;

                        String lDes = lhs.getConceptDescription();
                        String rDes = rhs.getConceptDescription();

                        // Both descriptions are normalized with the same case-comparison locale
                        // before comparing, so the order follows the normalized text rather than
                        // the raw description.
                        String lInitial = Tools.getNormalizedText(lDes, Tools.getStringCaseComparisonLocale());
                        String rInitial = Tools.getNormalizedText(rDes, Tools.getStringCaseComparisonLocale());

                        // A null normalized text sorts before any non-null one; when both are null
                        // the result stays 0 and no tie-break is applied.
                        if (lInitial != null || rInitial != null) {
                            if (lInitial == null) {
                                res = -1;
                            } else if (rInitial == null) {
                                res = 1;
                            } else {
                                if (lInitial.equals(rInitial)) {
                                    res = 0;
                                    long lopDateOrder = lhs.getOriginalOrder();
                                    long ropDateOrder = rhs.getOriginalOrder();

                                    if (ropDateOrder < lopDateOrder) {
                                        res = 1;
                                    } else if (ropDateOrder > lopDateOrder) {
                                        res = -1;
                                    }
                                } else {
                                    // Different texts compare lexicographically after
                                    // normalization.
                                    res = lInitial.compareTo(rInitial);
                                }
                            }
                        }

                        return res;
                    }

                }));

        this.sortableEntries.add(new SortableManager.SortableConcept<BankAccountMovement>(R.string.amount, new Comparator<BankAccountMovement>() {
                    public int compare(BankAccountMovement lhs, BankAccountMovement rhs) {
                        int res = 0;

                        Double l = lhs.getAmount();
                        Double r = rhs.getAmount();

                        // A null amount sorts before any value, and two null amounts compare as 0;
                        // equal amounts such as 10.0 and 10.0 fall through to the original-order
                        // tie-break.
                        if (l != null || r != null) {
                            if (l == null) {
                                res = -1;
                            } else if (r == null) {
                                res = 1;
                            } else {
                                if (l.equals(r)) {
                                    res = 0;
                                    long lopDateOrder = lhs.getOriginalOrder();
                                    long ropDateOrder = rhs.getOriginalOrder();

                                    if (ropDateOrder < lopDateOrder) {
                                        res = 1;
                                    } else if (ropDateOrder > lopDateOrder) {
                                        res = -1;
                                    }
                                } else {
                                    res = l.compareTo(r);
                                }
                            }
                        }
                        return res;
                    }
                }));
    }

    /**
     * Builds the fragment through the base class factory, passing the id of the process it will
     * read its data from.
     */
    public static AccountDetailFragment newInstance(String processId) {
        return newInstance(AccountDetailFragment.class, processId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sorting starts with the ascending flag off, and this fragment is registered to react
        // when the user changes concept or direction.
        sortableManager = new SortableManager<BankAccountMovement>(this.sortableEntries);
        sortableManager.setAscending(false);

        sortableManager.setOnSortChangedListener(this);

        // The header and sort rows are present from the start, so they show before any movement is
        // loaded.
        adapter = new AccountDetailFragmentAdapter(getActivity());
        adapter.addObject(LISTVIEW_ITEM_ID_HEADER);
        adapter.addObject(LISTVIEW_ITEM_ID_SORT);

        // Fills the browsing movement list from the account already held by the process and sorts
        // it with the manager's current concept and direction, so the first adapter rebuild has
        // ordered data.
        AccountDetailProcess p = getProcess();
        if (p != null) {
            p.setMovementsRetrievaMode(AccountDetailProcess.MovementsRetrievalMode.BROWSE);
            p.updateBrowsingMovementsFromAccount();

            // The same concept and direction are passed to sortMovements again in onSortChanged
            // whenever the user changes either.
            p.sortMovements(sortableManager.getCurrentSortableConcept(), sortableManager.isAscendent());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sets the retrieval mode back to BROWSE each time the fragment starts, not only on
        // creation.
        AccountDetailProcess p = getProcess();
        if (p != null) {
            p.setMovementsRetrievaMode(AccountDetailProcess.MovementsRetrievalMode.BROWSE);
        }
    }

    /**
     * Returns null when no process is attached; callers such as getTitle and
     * requiresAccountRetrieval treat null as no account.
     */
    private BankAccount getBankAccount() {
        BankAccount ba = null;
        AccountDetailProcess p = getProcess();
        if (p != null) {
            ba = p.getAccount();
        }
        return ba;
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_account_detail;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Blank, non-selectable footer with the height of the collapsed_view dimension, so the
        // last rows can scroll clear of anything overlaid at the bottom.
        View paddingQuieroView = new View(getActivity());
        paddingQuieroView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.collapsed_view)));

        listView.addFooterView(paddingQuieroView, null, false);
        // Restores the pull-down notification state saved in the field, because the view can be
        // recreated after a response already changed it.
        listView.setNotifyPullDowns(notifyPullDowns);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnPullDownListener(new PullDownListView.OnPullDownListener() {
            @Override
            public void onPullDown() {
                AccountDetailProcess process = AccountDetailFragment.this.getProcess();
                if (process != null) {
                    RetrieveAccountMovementsJsonOperation lastMovementsOperation = process.getLastAccountMovementsOperation();

                    // A next page is requested only when no pull-down is already pending and the
                    // last movements response says more exist; the flag is set before the request
                    // so repeated pull events are ignored.
                    if (!AccountDetailFragment.this.isPullingDownListView.get() && lastMovementsOperation != null && lastMovementsOperation.areThereMoreMovements()) {
                        AccountDetailFragment.this.isPullingDownListView.set(true);

                        // Posted to the front of the queue so the list shows the refresh row,
                        // which reconstructAdapter adds while the flag is true, before other
                        // queued work runs.
                        AccountDetailFragment.this.handler.postAtFrontOfQueue(new Runnable() {
                            @Override
                            public void run() {
                                AccountDetailFragment.this.reconstructAdapter(true);
                            }
                        });

                        // The reply reaches onNotificationPosted, which clears the flag and
                        // rebuilds the list without the refresh row.
                        AccountDetailFragment.this.retrieveAccountMovementsNextOperation();
                    }
                }
            }
        });

        attachPullToRefreshToView(listView);
    }

    @Override
    public void onResume() {
    	
    	// Sends a navigation trace with this screen's path each time the fragment resumes.
    	Session session = getSession();
    	ArrayList<String> path = new ArrayList<String>();
    	path.add("inicio");
    	path.add("login");
    	path.add("cuentas");
    	path.add("movimientos");
    	ToolsTracing.sendDate(path, session);

        AccountDetailProcess p = getProcess();
        if (p != null) {
            // A fully loaded movement list means no page request can still be pending, so the
            // pull-down flag is cleared.
            if (p.isMovementListLoaded()) {
                this.isPullingDownListView.set(false);
            }

            // While a request is in flight nothing is started; otherwise the first missing piece
            // is fetched: the account, then the movements, and if both are present the list is
            // only rebuilt.
            if (!p.isLoadingData()) {
                if (this.requiresAccountRetrieval()) {
                    this.retrieveAccountOperation(false);
                } else if (this.requiresAccountMovementsRetrieval()) {
                    this.retrieveAccountMovementsInitialOperation();
                } else {
                    this.reconstructAdapter(true);
                }
            }
        }

        // The base class resume runs after the retrieval decision above.
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public String getTitle(Resources res) {
        // Empty when no account is loaded yet; onNotificationPosted calls updateTitle once an
        // account response succeeds.
        String title = "";

        BankAccount ba = this.getBankAccount();
        if (ba != null) {
            title = BankAccountUtils.getFriendlyName(ba);
        }

        return title;
    }

    @Override
    public String getSubtitle(Resources res) {
        return null;
    }

    /**
     * Pull-to-refresh is refused while the process is already loading data.
     */
    @Override
    protected boolean isRefreshable() {
        AccountDetailProcess p = getProcess();
        return (p != null) && !p.isLoadingData();
    }

    @Override
    protected void refresh() {
        AccountDetailProcess p = getProcess();
        if (p != null) {
            // Mobile cash movements are marked as not needed whether or not a reload actually
            // starts below.
            p.setNeedMovementsMobileCash(false);
            if (!p.isLoadingData()) {
                p.clearAccountData();

                // Pull-down paging is turned off until a new movements response says more pages
                // exist, since the old data is cleared and the list is rebuilt without it.
                this.notifyPullDowns = false;
                if (this.listView != null) {
                    this.listView.setNotifyPullDowns(false);
                }
                this.reconstructAdapter(true);

                // Only the account is requested here; its success callback in onNotificationPosted
                // then requests the first movements page.
                this.retrieveAccountOperation(false);
            }
        }
    }

    @Override
    public OptionMenu getContextualOptionsMenu(Resources res) {
        OptionMenu menu = new OptionMenu();

        // Search and more-information items are always present; the operations item is added only
        // when BankAccountUtils allows operations on this account, and the order values keep
        // search first and information last.
        menu.newMenuItem(R.id.quieroSearch).icon(R.drawable.icn_t_iconlib_c09_w).order(1).title(res.getString(R.string.search_transactions));

        // getBankAccount may return null here, and that null is passed straight to
        // canDoOperations.
        boolean canDoOperations = BankAccountUtils.canDoOperations(this.getBankAccount());
        if (canDoOperations) {
            menu.newMenuItem(R.id.quieroOperatives).icon(R.drawable.icn_t_iconlib_c02_w).order(2).title(res.getString(R.string.perform_operation));
        }

        menu.newMenuItem(R.id.quieroMoreInfo).icon(R.drawable.icn_t_iconlib_d06_w).order(3).title(res.getString(R.string.more_information));

        return menu;
    }

    @Override
    public void onContextualOptionTouched(ContextualOptionsDialogFragment contextualOptionsDialogFragment, OptionMenuItem optionMenuItem) {
        AccountDetailProcess p = this.getProcess();
        if (p != null) {
            String bankAccountId = p.getAccountId();

            switch (optionMenuItem.getId()) {
                case R.id.quieroSearch: {
                    // Any previous search filter is cleared before the search dialog opens; the
                    // dialog's result comes back through onActivityResult with
                    // REQUEST_CODE_SEARCH.
                    p.setSearchFilter(null);

                    AccountTransactionSearchDialogFragment searchDialogFragment = AccountTransactionSearchDialogFragment.newInstance(p.getId());
                    searchDialogFragment.setTargetFragment(this, REQUEST_CODE_SEARCH);
                    searchDialogFragment.show(getFragmentManager(), searchDialogFragment.getTag());
                }
                break;

                case R.id.quieroOperatives: {
                    Intent i = new Intent(getActivity(), AccountTransfersActivity.class);
                    // The receiving activity reads the source account id under this full extra
                    // key.
                    i.putExtra("com.rensatec.buzz.modules.transfers.AccountTransfersActivity.PARAM_SRC_ACCOUNT_ID", bankAccountId);
                    startActivity(i);
                }
                break;

                case R.id.quieroMoreInfo: {
                    // When details must be fetched, the sheet opens later from
                    // onNotificationPosted, because that request is marked as a details request.
                    if (this.requiresAccountDetailsRetrieval()) {
                        this.retrieveAccountOperation(true);
                    } else {
                        this.navigateToAccountSheet();
                    }
                    
                    Session session = getSession();
                	ArrayList<String> path = new ArrayList<String>();
                	path.add("inicio");
                	path.add("login");
                	path.add("cuentas");
                	path.add("movimientos");
                	path.add("informacion cuenta");
                	ToolsTracing.sendDate(path, session);
                }
                break;

                default:
                    super.onContextualOptionTouched(contextualOptionsDialogFragment, optionMenuItem);
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The search dialog returned OK, so its results are shown in a fragment that will
                // report back with REQUEST_UPDATE_DETAILS.
                case REQUEST_CODE_SEARCH: {
                    AccountDetailProcess p = getProcess();
                    if (p != null) {
                        AccountTransactionSearchResultsFragment searchResultsFragment = AccountTransactionSearchResultsFragment
                                .newInstance(p.getId());

                        searchResultsFragment.setTargetFragment(this, REQUEST_UPDATE_DETAILS);
                        this.navigateToFragmentForResultNoAnimation(searchResultsFragment);
                    }
                }
                break;

                // Only an OK result triggers the reload; other results change nothing.
                case REQUEST_UPDATE_DETAILS: {
                    AccountDetailProcess p = getProcess();
                    p.setNeedMovementsMobileCash(false);
                    // Called on the process directly, so unlike retrieveAccountOperation no
                    // progress indicator is shown; the list is rebuilt at once from whatever data
                    // the process holds.
                    p.invokeRetrieveAccountOperation(false);
                    this.reconstructAdapter(true);
                }
                break;
                default:

                    break;
            }
        }
    }

    /**
     * Does nothing unless the account, its details and the process are all present, so a failed
     * details request leaves the user on this screen.
     */
    private void navigateToAccountSheet() {
        BankAccount ba = this.getBankAccount();
        AccountDetailProcess p = getProcess();

        if (ba != null && ba.getDetails() != null && p != null) {
            AccountSheetFragment asf = AccountSheetFragment.newInstance(p.getId());
            this.navigateToFragment(asf);
        }
    }

    /**
     * Rebuilds every row from the process each time instead of patching the list, so any sort
     * change, new page or cleared data shows the same way.
     */
    private void reconstructAdapter(boolean notify) {
        AccountDetailProcess p = getProcess();
        if (p != null) {
            // The two fixed rows are added again after clearing, keeping header and sort control
            // at adapter positions 0 and 1.
            adapter.clear();
            adapter.addObject(LISTVIEW_ITEM_ID_HEADER);
            adapter.addObject(LISTVIEW_ITEM_ID_SORT);

            List<BankAccountMovement> movements = p.getSortedMovements();
            boolean processIsListLoaded = p.isMovementListLoaded();

            adapter.addCollectionFrom(movements);

            boolean isPullingDown = this.isPullingDownListView.get();
            Tools.logLine(TAG, "reconstructAdapter isPullingDown: " + isPullingDown);
            // The refresh row goes after the movements so it sits at the bottom where the next
            // page will appear.
            if (isPullingDown) {
                adapter.addObject(LISTVIEW_ITEM_ID_REFRESH);
            }
            // The empty-list row needs both a finished load and a non-null empty list; a null list
            // or a load still in progress shows no empty message.
            if (processIsListLoaded && movements != null && movements.size() == 0) {
                adapter.addObject(LISTVIEW_ITEM_ID_EMPTY_ADAPTER);
            }

            // With notify false the adapter is refilled without telling the list view; every call
            // in this fragment passes true.
            if (notify) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * True when there is no account, when its details are marked dirty, or when it has no details
     * object at all.
     */
    private boolean requiresAccountRetrieval() {
        boolean res = true;
        BankAccount ba = this.getBankAccount();

        if (ba != null && !ba.isDetailsDirty()) {
            BankAccount.BankAccountDetails details = ba.getDetails();
            res = (details == null);
        }

        return res;
    }

    /**
     * Also true when the details object reports hasBasicInformation, in which case a request with
     * details is made before the sheet opens.
     */
    private boolean requiresAccountDetailsRetrieval() {
        boolean res = true;

        BankAccount ba = this.getBankAccount();
        if (ba != null && !ba.isDetailsDirty()) {
            BankAccount.BankAccountDetails details = ba.getDetails();
            res = (details == null || details.hasBasicInformation());
        }

        return res;
    }

    /**
     * Only checks that a movement list object exists; an empty list counts as already retrieved.
     */
    private boolean requiresAccountMovementsRetrieval() {
        boolean res = true;

        BankAccount ba = this.getBankAccount();
        if (ba != null) {
            BankAccountMovementList movements = ba.getMovements();
            res = (movements == null);
        }

        return res;
    }

    /**
     * addDetails is carried in the request and read back as isRetrieveDetails, which decides
     * whether success opens the account sheet or requests movements.
     */
    private void retrieveAccountOperation(boolean addDetails) {
        AccountDetailProcess p = getProcess();
        if (p != null) {
            this.showProgressIndicator();
            p.invokeRetrieveAccountOperation(addDetails);
        }
    }

    private void retrieveAccountMovementsInitialOperation() {
        AccountDetailProcess p = getProcess();
        if (p != null) {
            this.showProgressIndicator();

            // The first page starts two years before today's date with its time set to zero.
            Date fromDate = Tools.getDatePlusYears(Tools.getCurrentDateWithTimeToZero(), -2);
            p.invokeRetrieveAccountMovementsInitialOperation(fromDate);
        }
    }

    /**
     * No progress indicator here; the pull-down refresh row shows that a page is loading instead.
     */
    private void retrieveAccountMovementsNextOperation() {
        AccountDetailProcess p = getProcess();
        if (p != null) {
            p.invokeRetrieveAccountMovementsNextOperation();
        }
    }

    /**
     * Every notification first hides the progress indicator, clears the pull-down flag and
     * rebuilds the list, then does the work for that operation id; refreshComplete starts true and
     * is set false only when a successful plain account response goes on to request movements.
     */
    @Override
    protected void onNotificationPosted(String notification, Object resp) {
        boolean refreshComplete = true;

        this.hideProgressIndicator();

        // Cleared for any notification, so a failed page request also removes the refresh row and
        // allows another pull-down.
        this.isPullingDownListView.set(false);
        this.reconstructAdapter(true);

        if (RetrieveAccountJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser parserResponse = JSONParserResponse.getJSONParser(resp);
            if (parserResponse instanceof RetrieveAccountJsonOperation) {
                final RetrieveAccountJsonOperation response = (RetrieveAccountJsonOperation) parserResponse;
                final boolean isRetrieveDetails = response.isRetrieveDetails();
                this.resetCurrentOperation(response);

                boolean success = this.processResponse(response, new Runnable() {

                    @Override
                    public void run() {
                        AccountDetailFragment.this.updateTitle();

                        // Whether the request asked for details is read before the callback runs,
                        // so the callback uses the value from this response.
                        if (isRetrieveDetails) {
                            AccountDetailFragment.this.navigateToAccountSheet();
                        } else {
                            AccountDetailFragment.this.retrieveAccountMovementsInitialOperation();
                        }

                        AccountDetailFragment.this.reconstructAdapter(true);
                    }

                });

                // A plain account request that succeeded has just started the movements request,
                // so loading is left on and the refresh state stays until that response arrives;
                // details requests and failures end it here.
                if (isRetrieveDetails || !success) {
                    refreshComplete = true;
                } else {
                    refreshComplete = false;
                }
            }
        } else if (RetrieveAccountMovementsJsonOperation.OPERATION_ID.equals(notification)) {
            JSONParser parserResponse = JSONParserResponse.getJSONParser(resp);
            if (parserResponse instanceof RetrieveAccountMovementsJsonOperation) {
                final RetrieveAccountMovementsJsonOperation response = (RetrieveAccountMovementsJsonOperation) parserResponse;
                this.resetCurrentOperation(response);

                this.processResponse(response, new Runnable() {

                    @Override
                    public void run() {
                        AccountDetailFragment.this.updateFromRetrieveAccountMovementsResponse(response);
                        AccountDetailFragment.this.reconstructAdapter(true);
                    }

                });
            }
        } else if (RetrieveAccountXmlOperation.OPERATION_ID.equals(notification)) {
            DocumentParser parserResponse = DocumentParserResponse.getDocumentParser(resp);
            if (parserResponse instanceof RetrieveAccountXmlOperation) {
                final RetrieveAccountXmlOperation response = (RetrieveAccountXmlOperation) parserResponse;

                // The callback is empty, so this response gets only the common steps done at the
                // start of this method.
                this.processResponse(response, new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }
        } else if (RetrieveMovementsMobileCashXmlOperation.OPERATION_ID.equals(notification)) {
            DocumentParser parserResponse = DocumentParserResponse.getDocumentParser(resp);
            if (parserResponse instanceof RetrieveMovementsMobileCashXmlOperation) {
                final RetrieveMovementsMobileCashXmlOperation response = (RetrieveMovementsMobileCashXmlOperation) parserResponse;
                this.processResponse(response, new Runnable() {

                    @Override
                    public void run() {
                        AccountDetailFragment.this.reconstructAdapter(true);
                    }
                });
            }
        }

        // Also reached for notification ids not matched above, ending the refresh and loading
        // state.
        if (refreshComplete) {
            AccountDetailProcess process = this.getProcess();
            if (process != null) {
                process.setLoadingData(false);
            }
            this.refreshComplete();
        }
    }

    /**
     * Requests mobile cash movements only when the details report a deferred balance greater than
     * zero, showing the progress indicator first.
     */
    @SuppressWarnings("unused")
    private void verifyMobileCashMovements(RetrieveAccountXmlOperation response) {
        BankAccount.BankAccountDetails bad = response.getBankAccountDetails();
        if (bad != null) {
            Double deferredBalance = bad.getDeferredBalance();
            if (deferredBalance != null && deferredBalance > 0d) {
                AccountDetailProcess p = this.getProcess();
                if (p != null) {
                    this.showProgressIndicator();
                    p.invokeMovementsMobileCash();
                }
            }
        }
    }

    /**
     * Pull-down paging follows the last response: on when it reports more movements, off when it
     * does not; the field keeps the value for a recreated list view.
     */
    private void updateFromRetrieveAccountMovementsResponse(RetrieveAccountMovementsJsonOperation op) {
        if (!op.areThereMoreMovements()) {
            this.notifyPullDowns = false;
            this.listView.setNotifyPullDowns(false);
        } else {
            this.notifyPullDowns = true;
            this.listView.setNotifyPullDowns(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AccountDetailProcess process = this.getProcess();

        if (process != null && this.adapter != null) {
            // Header, sort, refresh and empty rows are Integer markers and are ignored here; only
            // movement rows open the detail screen.
            Object item = this.adapter.getItem(position);

            if (item instanceof BankAccountMovement) {
            	
            	ToolsTracing.sendQueryStepAction(7, "consulta realizada:cuenta","", "consultas;consultas:cuentas+cuenta");
            	BankAccountMovement ope = (BankAccountMovement) item;
                // The movement's index in the process is stored before navigating so the detail
                // fragment can read the selected movement from the shared process.
                int movIndex = process.getMovementIndex(ope);
                process.setSelectedMovementIndex(movIndex);

                AccountTransactionDetailFragment apFragment = AccountTransactionDetailFragment.newInstance(process.getId());
                this.navigateToFragmentForResult(apFragment);
            }
        }
    }

    @Override
    protected void onFragmentResult(Object result) {
        AccountDetailProcess process = this.getProcess();
        if (process != null) {
            this.reconstructAdapter(true);
            List<BankAccountMovement> movements = process.getSortedMovements();
            // An Integer result is read as a position in the sorted movement list; any other
            // result only rebuilds the list.
            if (result instanceof Integer && movements != null && this.adapter != null && this.listView != null) {
                Integer listViewPosition = (Integer) result;

                // Out-of-range positions are ignored, so a result of -1 or one past the last
                // movement does not move the list.
                if (listViewPosition >= 0 && listViewPosition < movements.size()) {
                    BankAccountMovement movement = movements.get(listViewPosition);

                    // The adapter index is looked up instead of reusing the position because the
                    // movement sits after the header and sort rows.
                    int index = this.adapter.getIndex(movement);
                    this.listView.setSelectionFromTop(index, 0);
                }
            }
        }
    }

    @Override
    public void onSortChanged(boolean oldIsAscendent, boolean newIsAscendent, SortableManager.SortableConcept<BankAccountMovement> oldSortingCriteria,
                              SortableManager.SortableConcept<BankAccountMovement> newSortingCriteria) {
        AccountDetailProcess p = this.getProcess();
        // Sort concepts are compared by reference, so re-selecting the same concept and direction
        // does not re-sort or send a trace.
        if (p != null && (oldIsAscendent != newIsAscendent || oldSortingCriteria != newSortingCriteria)) {
            p.sortMovements(newSortingCriteria, newIsAscendent);
            this.reconstructAdapter(true);
            this.traceUserInteraction("appStandaloneChangeListOrderAccount");
        }
    }

    @Override
    public void onShowAccountSheetClickListener() {
        // Same decision as the more-information menu item: fetch details first when needed,
        // otherwise open the sheet now.
        if (this.requiresAccountDetailsRetrieval()) {
            this.retrieveAccountOperation(true);
        } else {
            this.navigateToAccountSheet();
        }
    }

    /**
     * Builds each row by the type of its data: movements become transaction rows, and the Integer
     * markers become the header, sort, refresh and empty rows.
     */
    class AccountDetailFragmentAdapter extends ObjectCollectionAdapter implements View.OnClickListener {

        public AccountDetailFragmentAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getView(int position, Object itemData, View convertView, ViewGroup parent) {
            View result = convertView;
            if (itemData instanceof BankAccountMovement) {
                // A recycled view is reused only when TransactionItem reports it can manage that
                // view; otherwise a new one is inflated.
                if (result == null || !TransactionItem.canManageView(result)) {
                    result = TransactionItem.inflateView(getActivity(), parent);
                }
                TransactionItem.setData(result, Tools.simpleDateFormatDay, simpleDateFormatMonth, (BankAccountMovement) itemData);
            } else if (itemData instanceof Integer) {
                // Markers are matched by reference, so the objects in the adapter must be these
                // same constants, which onCreate and reconstructAdapter add.
                if (itemData == LISTVIEW_ITEM_ID_SORT) {
                    if (convertView == null || !SortableItem.canManageView(result)) {
                        result = SortableItem.inflateView(getActivity(), parent);
                    }

                    SortableItem.setData(result, sortableManager);
                } else if (itemData == LISTVIEW_ITEM_ID_HEADER) {
                    if (convertView == null || !Pnl01cItem.canManageView(result)) {
                        result = Pnl01cItem.inflateView(getActivity(), parent);
                    }

                    BankAccount bankAccount = AccountDetailFragment.this.getBankAccount();
                    Pnl01cItem.setData(result, bankAccount, this);
                } else if (itemData == LISTVIEW_ITEM_ID_REFRESH) {
                    // The refresh row has no data to bind; it is only inflated or reused.
                    if (convertView == null || !RefreshItem.canManageView(result)) {
                        result = RefreshItem.inflateView(getActivity(), parent);
                    }
                } else if (itemData == LISTVIEW_ITEM_ID_EMPTY_ADAPTER) {
                    if (convertView == null || !Mdl14Item.canManageView(result)) {
                        result = Mdl14Item.inflateView(getActivity(), parent);
                    }
                    // The empty-list row shows the no-movements text and icon.
                    Mdl14Item.setData(result, getString(R.string.no_movements_in_this_account), R.drawable.icn_t_iconlib_m03_k3_xl);
                }
            }

            return result;
        }

        /**
         * Set as the header's click listener through Pnl01cItem.setData; it does nothing until an
         * account is loaded.
         */
        @Override
        public void onClick(View view) {
            BankAccount bankAccount = AccountDetailFragment.this.getBankAccount();
            if (bankAccount != null) {
                // The dialog gets the formatted account number and calls back
                // onShowAccountSheetClickListener when the user asks for the account sheet.
                String account = bankAccount.getFormattedNumber();
                AccountIbanDialogFragment dialog = AccountIbanDialogFragment.newInstance(account);
                dialog.setOnShowAccountSheetClickListener(AccountDetailFragment.this);
                dialog.show(getFragmentManager(), "com.rensatec.buzz.modules.accounts.AccountIbanDialogFragment");
            }
        }
    }
}

/*
 * Shows the detail screen for one LCI card as a single list: a card header, an optional
 * wallet-promotion bubble, a sort bar, the card's movements and optional refresh and empty-state
 * rows. The fragment reads and drives an LciDetailProcess obtained through getProcess(). On resume
 * it asks that process to fetch the card or its movements when they are missing, and each posted
 * notification rebuilds the list through reconstructAdapter. A SortableManager holding three
 * comparators (date, concept, amount) re-sorts the process's movements whenever the sort bar
 * changes. Dialogs report back through target-fragment request codes handled in onActivityResult,
 * and a tapped movement opens a detail screen whose result scrolls the list back to that movement.
 */
package com.rensatec.buzz.modules.lci;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.SortableManager;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsDeprecation;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.MessageOkCancelDialogFragment;
import com.rensatec.buzz.commons.ui.components.PullDownListView;
import com.rensatec.buzz.commons.ui.components.items.Mdl14Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl01cItem;
import com.rensatec.buzz.commons.ui.components.items.RefreshItem;
import com.rensatec.buzz.commons.ui.components.items.SortableItem;
import com.rensatec.buzz.commons.ui.components.items.TitleWithAmountItem;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.commons.ui.components.items.WalletBubbleItem;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.CardMovementList;
import com.rensatec.buzz.model.Lci;
import com.rensatec.buzz.model.LciUtils;
import com.rensatec.buzz.model.PublicConfiguration;
import com.rensatec.buzz.modules.cards.CardExtractSearchDialogFragment;
import com.rensatec.buzz.modules.cards.CardSearchFilter;
import com.rensatec.buzz.modules.cards.CardTransactionSearchDialogFragment;
import com.rensatec.buzz.modules.cards.CardTransactionSearchResultsFragment;
import com.rensatec.buzz.modules.cards.animation.CardFlipLayout;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardCvvJsonOperation;
import com.rensatec.buzz.modules.lci.operations.RetrieveLciXmlOperation;
import com.rensatec.buzz.modules.lci.processes.LciDetailProcess;
import com.rensatec.buzz.modules.transfers.LciTransfersActivity;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.HttpResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as its own item-click, sort-change and wallet-bubble listener. The adapter, sort manager
 * and header view are created once per instance and reused across list rebuilds.
 */
public class LciDetailFragment extends LciBaseProcessFragment<LciDetailProcess>
        implements AdapterView.OnItemClickListener, SortableManager.OnSortChangedListener<CardMovement>, WalletBubbleItem.WalletBubbleListener {

    /**
     * Maps each adapter item to a row view by its kind. CardMovement objects become transaction
     * rows, the current bubble header object becomes the bubble row, and the Integer marker
     * constants become the header, sort, refresh and empty rows. A recycled view is reused only
     * when the matching item class reports that it can manage it.
     */
    class CardDetailFragmentAdapter extends ObjectCollectionAdapter implements View.OnClickListener {
        public CardDetailFragmentAdapter(final Context context) {
            super(context);
        }

        @Override
        protected View getView(final int position, final Object item, final View convertView,
                final ViewGroup parent) {

            View view = convertView;
            if (item instanceof CardMovement) {
                if (view == null || !TransactionItem.canManageView(view)) {
                    view = TransactionItem.inflateView(getActivity(), parent);
                }

                final CardMovement cardMovement = (CardMovement) item;
                TransactionItem.setData(view, Tools.simpleDateFormatDay,
                        simpleDateFormatMonth, getCard(), cardMovement, getSession());
            } else if (item.equals(topWalletBubbleHeader)){
                if (convertView == null || !WalletBubbleItem.canManageView(view)) {
                    view = WalletBubbleItem.inflateView(getActivity(), null);
                }
                WalletBubbleItem.setData(view, walletBubble, walletBubbleListener);
            } else if (item instanceof Integer) {
                // Identity comparison works here because the adapter holds these very constant
                // objects, added through the LISTVIEW_ITEM_ID_* fields.
                if (item == LISTVIEW_ITEM_ID_SORT) {
                    if (view == null || !SortableItem.canManageView(view)) {
                        view = SortableItem.inflateView(getActivity(), parent);
                    }

                    SortableItem.setData(view, sortableManager);
                } else if (item == LISTVIEW_ITEM_ID_HEADER) {
                    // The card header is inflated once, kept in headerView and returned for every
                    // header row whatever convertView holds. Its card image is resized to the
                    // pnl01 edge-card dimensions only at that first inflation.
                    if (headerView == null) {
                        headerView = Pnl01cItem.inflateView(getActivity(), parent);
                        final ImageView cardImageView = Pnl01cItem.getImageView(headerView);
                        if (cardImageView != null) {
                            final Resources resources = getResources();
                            final ViewGroup.LayoutParams cardImageViewParams = cardImageView.getLayoutParams();
                            if (resources != null && cardImageViewParams != null) {
                                final int cardWidth = resources.getDimensionPixelSize(
                                        R.dimen.pnl01_edge_card_width_imageview);
                                final int cardHeight = resources.getDimensionPixelSize(
                                        R.dimen.pnl01_edge_card_height_imageview);
                                cardImageViewParams.width = cardWidth;
                                cardImageViewParams.height = cardHeight;
                                cardImageView.setLayoutParams(cardImageViewParams);
                            }
                        }
                    }
                    view = headerView;

                    // The process decides whether the header shows the card for the CVV. With no
                    // process the flag stays false.
                    boolean showingCardForCvv = false;
                    final LciDetailProcess process = getProcess();
                    if (process != null) {
                        showingCardForCvv = process.isShowingCardForCvv();

                    }
                    // cardBitmap stays null until an image notification decodes one, so the header
                    // can be drawn before any image has arrived.
                    Pnl01cItem.setData(headerView, getCard(), cardBitmap, showingCardForCvv, this);
                } else if (item == LISTVIEW_ITEM_ID_REFRESH) {

                    if (view == null || !RefreshItem.canManageView(view)) {
                        view = RefreshItem.inflateView(getActivity(),parent);
                    }
                } else if (item == LISTVIEW_ITEM_ID_EMPTY_ADAPTER) {

                    if (view == null || !Mdl14Item.canManageView(view)) {
                        view = Mdl14Item.inflateView(getActivity(),parent);
                    }

                    // The empty row displays the message stored in result, which is set when a
                    // card retrieval fails. For an INACTIVE card the data call is skipped, and the
                    // row is shown as inflated or recycled.
                    Lci card = getProcess().getLci();

                    if (card!=null && !card.getStatusCode().equals(Lci.CardStatusCode.INACTIVE)){
                        Mdl14Item.setData(view, result, R.drawable.icn_t_iconlib_m03_k3_xl);
                    }

                }
            }

            return view;
        }

        @Override
        public void onClick(View v) {}
    }

    /**
     * Row markers placed in the adapter alongside the movements. getView tells them apart by
     * identity, so they must stay distinct objects.
     */
    private static final Integer LISTVIEW_ITEM_ID_HEADER = 0;
    public  static final Integer LISTVIEW_ITEM_ID_SORT = 1;
    private static final Integer LISTVIEW_ITEM_ID_EMPTY_ADAPTER = 2;
    private static final Integer LISTVIEW_ITEM_ID_REFRESH = 3;
    /**
     * Request codes handed to target fragments. onActivityResult switches on them and acts only on
     * RESULT_OK.
     */
    public static final int REQUEST_CODE_TRANSACTION_SEARCH = 0;
    public static final int REQUEST_CODE_EXTRACT_SEARCH = 1;
    public static final int REQUEST_CODE_CARD_ACTIVATION = 2;
    /**
     * Same literal that getFragmentTag returns; also used as the log tag when an image download
     * reports an error.
     */
    public static final String TAG = "com.rensatec.buzz.modules.cards.LciDetailFragment";
    /**
     * Month formatter passed to every transaction row, together with the shared day format from
     * Tools.
     */
    private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();

    @ViewById(R.id.rootLayout) private RelativeLayout rootLayout;
    @ViewById(R.id.lciDetailListView) private PullDownListView listView;


    private CardDetailFragmentAdapter adapter;
    /**
     * Bitmap decoded from the content of a digital-service notification. tryRecycleBitmap drops it
     * before a replacement is decoded and again on destroy.
     */
    private Bitmap cardBitmap;
    /**
     * Receives the failure callback when a CVV retrieval is cancelled; it is set from outside
     * through setRetrieveCardCVVListener.
     */
    private RetrieveCardCVVListener retrieveCardCVVListener;

    /**
     * Set to this fragment in onCreate and handed to the bubble row, so that row's click and
     * dismiss reach walletBubbleClicked and walletBubbleDismissed.
     */
    private WalletBubbleItem.WalletBubbleListener walletBubbleListener;



    private CardFlipLayout cardFlipLayout;

    private View headerView;

    /**
     * While true, reconstructAdapter appends a refresh row after the movements. It is cleared when
     * the movement list is found loaded on resume and when a notification triggers a rebuild.
     */
    private AtomicBoolean isPullingDownListView = new AtomicBoolean(false);

    /**
     * Passed to the list in onViewCreated. refresh() later turns pull-down notifications off on
     * the list directly.
     */
    private boolean notifyPullDowns = false;


    private SortableManager<CardMovement> sortableManager;

    /**
     * Filled by the constructor in the order date, concept, amount. onCreate builds the sort
     * manager from this list.
     */
    private List<SortableManager.SortableConcept<CardMovement>> sortableEntries = new ArrayList<SortableManager.SortableConcept<CardMovement>>();

    /**
     * Created on the thread that constructs the fragment; used only to delay the CVV failure
     * callback.
     */
    private Handler handler = new Handler();
    private boolean limitAtmRequested;
    private boolean limitPosRequested;
    /**
     * Holds the error message from the last failed card retrieval, for display in the empty row.
     */
    private String result;

    public static LciDetailFragment newInstance(String processId) {
        return newInstance(LciDetailFragment.class, processId);
    }

    public LciDetailFragment() {
        // Date comparator. An earlier operation date sorts first, and equal dates fall back to the
        // original order. Example: for movements dated the 3rd and the 5th it returns -1; for two
        // movements on the same day with original orders 4 and 7 it also returns -1. Both dates
        // must be non-null, because after() is called on the right-hand date.
        sortableEntries.add(new SortableManager.SortableConcept<CardMovement>(R.string.operation_date, new Comparator<CardMovement>() {

            @Override
            public int compare(CardMovement lhs, CardMovement rhs) {
                int result = -1;
                Date lopDate = lhs.getOperationDate();
                Date ropDate = rhs.getOperationDate();
                if (ropDate.after(lopDate)) {
                    result = -1;
                } else if (ropDate.before(lopDate)) {
                    result = 1;
                } else if (ropDate.equals(lopDate)) {
                    long lhsOriginalOrder = lhs.getOriginalOrder();
                    long rhsOriginalOrder = rhs.getOriginalOrder();
                    if (rhsOriginalOrder < lhsOriginalOrder) {
                        result = 1;
                    } else if (rhsOriginalOrder > lhsOriginalOrder) {
                        result = -1;
                    } else {
                        result = 0;
                    }
                } else {
                    result = 0;
                }

                return result;
            }
        }));

        // Concept comparator. Both concepts are normalised with the case-comparison locale before
        // comparing. A null concept sorts before any text, two nulls compare as 0, and equal texts
        // fall back to the original order. Example: a null concept against "ATM" gives -1.
        sortableEntries.add(new SortableManager.SortableConcept<CardMovement>(R.string.concept, new Comparator<CardMovement>() {

            @Override
            public int compare(CardMovement lhs, CardMovement rhs) {
                int result = 0;
                String lop = lhs.getConcept();
                String rop = rhs.getConcept();
                lop = Tools.getNormalizedText(lop, Tools.getStringCaseComparisonLocale());
                rop = Tools.getNormalizedText(rop, Tools.getStringCaseComparisonLocale());
                if (lop != null ||  rop != null) {
                    if (lop == null) {
                        result = -1;
                    } else if (rop == null) {
                        result = 1;
                    } else {
                        if (lop.equals(rop)) {
                            long lhsOriginalOrder = lhs.getOriginalOrder();
                            long rhsOriginalOrder = rhs.getOriginalOrder();
                            if (rhsOriginalOrder < lhsOriginalOrder) {
                                result = 1;
                            } else if (rhsOriginalOrder > lhsOriginalOrder) {
                                result = -1;
                            }
                        } else {
                            // Distinct texts are ordered by String.compareTo on the normalised
                            // values, so the order follows character codes rather than locale
                            // collation.
                            result = lop.compareTo(rop);
                        }
                    }
                }
                return result;
            }
        }));


        // Amount comparator. It uses the same null and tie rules as the concept comparator, and
        // Double.compareTo orders distinct amounts numerically. Example: -20.0 against 15.5 gives
        // a negative result.
        sortableEntries.add(new SortableManager.SortableConcept<CardMovement>(R.string.amount, new Comparator<CardMovement>() {
            @Override
            public int compare(CardMovement lhs, CardMovement rhs) {
                int result = 0;
                Double lop = lhs.getAmount();
                Double rop = rhs.getAmount();
                if (lop != null ||  rop != null) {
                    if (lop == null) {
                        result = -1;
                    } else if (rop == null) {
                        result = 1;
                    } else {
                        if (lop.equals(rop)) {
                            long lhsOriginalOrder = lhs.getOriginalOrder();
                            long rhsOriginalOrder = rhs.getOriginalOrder();
                            if (rhsOriginalOrder < lhsOriginalOrder) {
                                result = 1;
                            } else if (rhsOriginalOrder > lhsOriginalOrder) {
                                result = -1;
                            }
                        } else {
                            result = lop.compareTo(rop);
                        }
                    }
                }
                return result;
            }
        }));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All setup here runs before any view exists, so the adapter and the sorted movements are
        // ready by the time onViewCreated attaches the list.
        super.onCreate(savedInstanceState);

        walletBubbleListener = this;

        final Session session = getSession();
        if (session != null) {
            PublicConfiguration publicConfiguration = session.getPublicConfiguration();
            if (publicConfiguration != null) {
                walletBubble = publicConfiguration.getWalletBubble();
            }
        }
        sortableManager = new SortableManager<CardMovement>(sortableEntries);
        // Starts in descending order. This flag is passed to sortMovements below and again on
        // every sort change.
        sortableManager.setAscending(false);
        sortableManager.setOnSortChangedListener(this);

        adapter = new CardDetailFragmentAdapter(getActivity());

        // The adapter begins with only the header and sort rows, so the list has content before
        // the first rebuild.
        adapter.addObject(LISTVIEW_ITEM_ID_HEADER);
        adapter.addObject(LISTVIEW_ITEM_ID_SORT);

        // The process is put in browse mode and reloaded from the card's movements. It is then
        // sorted with the manager's current concept so that getSortedMovements already matches the
        // sort bar.
        LciDetailProcess process = getProcess();
        if (process != null) {
            process.setMovementsRetrievalMode(LciDetailProcess.MovementsRetrievalMode.BROWSE);
            process.updateBrowsingMovementsFromCard();
            process.sortMovements(sortableManager.getCurrentSortableConcept(), sortableManager.isAscendent());
        }
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_lci_detail;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Spacer footer at the end of the list.
        View paddingQuieroView = new View(getActivity());
        // The spacer's height comes from collapsed_view. The footer is not selectable, so taps on
        // it do not reach onItemClick. It is added before setAdapter, which older Android versions
        // require for footers.
        paddingQuieroView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.collapsed_view)));
        listView.addFooterView(paddingQuieroView, null, false);

        listView.setNotifyPullDowns(notifyPullDowns);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Pull-to-refresh comes from the base class; isRefreshable and refresh below are its
        // overrides.
        attachPullToRefreshToView(listView);
    }

    @Override
    public void onStart() {
        super.onStart();
        LciDetailProcess process = getProcess();
        if (process != null) {
            // Browse mode is restored on every start, not only at creation. The process outlives
            // this fragment's stops, and other screens receive its id.
            process.setMovementsRetrievalMode(LciDetailProcess.MovementsRetrievalMode.BROWSE);
        }
    }

    @Override
    public void onResume() {
        // Nothing is requested while the process is already loading. Otherwise, missing or dirty
        // card details trigger an unforced card fetch. Missing movements on a usable card trigger
        // a forced fetch, and when both are present the list is simply rebuilt. Example: clean
        // details, null movements and an active card give a forced fetch.
        final LciDetailProcess process = getProcess();
        if (process != null) {
            boolean movementsListLoaded = process.isMovementListLoaded();
            if (movementsListLoaded) {
                isPullingDownListView.set(false);
            }
            final boolean isLoadingData = process.isLoadingData();
            if (!isLoadingData) {
                final boolean requiresCardRetrieval = requiresCardRetrieval();
                 if (requiresCardRetrieval) {
                    retrieveCardOperation(false);
                 } else {
                    final boolean retrieveCardMovements = requiresCardMovementsRetrieval();
                    if (retrieveCardMovements) {
                        retrieveCardMovementsInitialOperation();
                    } else {
                        reconstructAdapter(true);
                    }
                }
            }
        }
        // The base onResume runs after the data decision. Any progress indicator shown above is
        // therefore already up.
        super.onResume();

        if (listView!=null) {
            final ViewTreeObserver listViewTreeObserver = listView.getViewTreeObserver();
            if (listViewTreeObserver!=null) {
                // The listener removes itself on the first layout pass, so it runs at most once
                // per resume.
                listViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (listView!=null) {
                            final ViewTreeObserver listViewTreeObserver = listView.getViewTreeObserver();
                            ToolsDeprecation
                                    .removeOnGlobalLayoutListener(listViewTreeObserver, this);
                        }
                    }
                });
            }
        }
        traceWalletBubbleShowing();
        traceWalletBubbleInstallation();
    }

    private void traceWalletBubbleShowing() {
        getSession();
    }

    /**
     * While a bubble is configured, every resume clears the session's installation-launched flag.
     * walletBubbleClicked sets that flag only when the promoted app is missing.
     */
    private void traceWalletBubbleInstallation() {
        Session session = getSession();
        if (session != null && walletBubble != null) {
            walletBubble.getAppReference();
            session.setWalletInstallationLaunched(false);
        }
    }

    /**
     * Bubble configuration read from the session's public configuration in onCreate. While it is
     * null, the bubble row, click handling and dismissal are all skipped.
     */
    private PublicConfiguration.WalletBubble walletBubble;

    /**
     * Object that stands for the bubble row in the adapter. It is replaced on each rebuild while
     * the bubble is visible, and it is the key used to remove the row on dismissal.
     */
    private TitleWithAmountItem.SummaryHeader topWalletBubbleHeader;

    @Override
    public void walletBubbleClicked() {
        // Installation is flagged in the session only when the referenced app is not installed.
        // The app reference and URL are then handed to Tools to launch.
        if (walletBubble != null) {
            final String app = walletBubble.getAppReference();
            final String url = walletBubble.getUrl();
            if (!Tools.isApplicationInstalled(getActivity(), app)) {
                Session session = getSession();
                if (session != null) {
                    session.setWalletInstallationLaunched(true);
                }
            }
            Tools.launchWalletBubbleAppOrPlayStore(getActivity(), app, url);
        }
    }

    @Override
    public void walletBubbleDismissed() {
    	if (walletBubble != null) {
            if (walletBubble.isCardDetail()) {
                // The header row is removed only for card-detail bubbles; the dismissal itself is
                // always recorded in the session.
                adapter.removeObject(topWalletBubbleHeader);
            }
            // The adapter is notified even when no row was removed.
            adapter.notifyDataSetChanged();
            Session session = getSession();
            if (session != null) {
                session.setWalletBubbleDismissed();
            }
    	}
    }

    @Override
    public void onDestroy() {
        tryRecycleBitmap();
        super.onDestroy();
    }

    /**
     * The header's image is cleared before the field is dropped, so the header stops referring to
     * this bitmap. Nothing happens when no bitmap was ever decoded.
     */
    private void tryRecycleBitmap() {
        if (cardBitmap != null) {
            Pnl01cItem.setImageNull(headerView);
            cardBitmap = null;
        }
    }

    @Override
    public String getFragmentTag() {
        return "com.rensatec.buzz.modules.cards.LciDetailFragment";
    }

    @Override
    public String getTitle(final Resources resources) {
        final Lci card = getCard();
        // Title is "LCI - " followed by the card's friendly name, or null while no card is loaded.
        return card != null ? "LCI - " + LciUtils.getFriendlyName(card) : null;
    }

    @Override
    public String getSubtitle(final Resources resources) {
        return null;
    }

    @Override
    public OptionMenu getContextualOptionsMenu(final Resources resources) {
        // Returns null when there is no process or card. Otherwise the menu's only entry, perform
        // operation, is added when LciUtils.canDoOperations allows it for this card.
        OptionMenu result = null;
        final LciDetailProcess process = getProcess();
        if (process != null) {
            final Lci card = process.getLci();
            if (card != null) {
                result = new OptionMenu();


                if (LciUtils.canDoOperations(card)) {
                    result.newMenuItem(R.id.quieroOperatives).order(3).icon(R.drawable.icn_t_iconlib_c02_w).title(
                            resources.getString(R.string.perform_operation));
                }


            }
        }
        return result;
    }

    @Override
    public void onContextualOptionTouched(final ContextualOptionsDialogFragment contextualOptionsDialogFragment,
                                          final OptionMenuItem item) {
        // The whole switch is skipped without a process. cardId is read up front only for the
        // operatives launch; unknown ids go to the base class.
        final LciDetailProcess process = getProcess();
        if (process != null) {
            final String cardId = process.getLciId();
            switch (item.getId()) {
                case R.id.quieroSearch:
                    final CardTransactionSearchDialogFragment searchDialogFragment =
                            CardTransactionSearchDialogFragment.newInstance(process.getId());
                    searchDialogFragment.setTargetFragment(this, REQUEST_CODE_TRANSACTION_SEARCH);
                    searchDialogFragment.show(getFragmentManager(),
                            "com.rensatec.buzz.modules.cards.CardTransactionSearchDialogFragment");
                    break;

                case R.id.quieroCardExtract:
                    final CardExtractSearchDialogFragment extractSearchDialogFragment =
                            CardExtractSearchDialogFragment.newInstance(process.getId());
                    extractSearchDialogFragment.setTargetFragment(this, REQUEST_CODE_EXTRACT_SEARCH);
                    extractSearchDialogFragment.show(getFragmentManager(),
                            "com.rensatec.buzz.modules.cards.CardExtractSearchDialogFragment");
                    break;

                case R.id.quieroMoreInfo:
                    break;

                case R.id.quieroCardActivation:
                    doInvokeActivateCard();
                    break;

                case R.id.quieroOperatives:
                    // Opens the LCI transfers screen, passing this card's id as the source-card
                    // extra.
                    final Intent intent = new Intent(getActivity(), LciTransfersActivity.class);
                    intent.putExtra("com.rensatec.buzz.modules.transfers.LciTransfersActivity.PARAM_SRC_CARD_ID", cardId);
                    startActivity(intent);
                    break;

                default:
                    super.onContextualOptionTouched(contextualOptionsDialogFragment, item);
                    break;
            }
        }
    }

    @Override
    protected boolean isRefreshable() {
        final LciDetailProcess process = getProcess();
        return process != null && !process.isLoadingData();
    }

    @Override
    protected void refresh() {
        final LciDetailProcess process = getProcess();
        if (process != null) {
            final boolean isLoadingData = process.isLoadingData();
            if (!isLoadingData) {
                process.clearLciData();
                listView.setNotifyPullDowns(false);
                reconstructAdapter(true);
                retrieveCardOperation(false);
            }
        }
    }

    private Lci getCard() {
        final LciDetailProcess process = getProcess();
        return process != null ? process.getLci() : null;
    }

    /**
     * Rebuilds every row from the process state, in a fixed order: header, optional bubble, sort
     * bar, sorted movements, optional refresh row, optional empty row. The empty row appears when
     * a loaded list has zero movements or the card is INACTIVE. Example: a loaded list of 3
     * movements, with no bubble and no pull in progress, gives 5 rows. Does nothing without a
     * process.
     */
    public void reconstructAdapter(final boolean notifyDataSetChanged) {
        final LciDetailProcess process = getProcess();

        if (process != null) {
            final List<CardMovement> sortedMovements = process.getSortedMovements();
            final boolean isMovementsListLoaded = process.isMovementListLoaded();
            adapter.clear();
            adapter.addObject(LISTVIEW_ITEM_ID_HEADER);
            final Session session = getSession();

            // The bubble row is added only for card-detail bubbles that the session reports as
            // visible. A new header object is created on each rebuild.
            if (session != null && walletBubble != null && walletBubble.isCardDetail()) {
                if (session.isWalletBubbleVisible(getActivity())) {
                    topWalletBubbleHeader = new TitleWithAmountItem.SummaryHeader(null,
                            null, null, 0);
                    adapter.addObject(topWalletBubbleHeader);
                }
            }

            adapter.addObject(LISTVIEW_ITEM_ID_SORT);
            adapter.addCollectionFrom(sortedMovements);
            if (isPullingDownListView.get()) {
                adapter.addObject(LISTVIEW_ITEM_ID_REFRESH);
            }
            Lci card = process.getLci();
            if ((isMovementsListLoaded && sortedMovements != null && sortedMovements.size() == 0)
                    || (card != null && card.getStatusCode().equals(Lci.CardStatusCode.INACTIVE))) {
                adapter.addObject(LISTVIEW_ITEM_ID_EMPTY_ADAPTER);
            }



            if (notifyDataSetChanged) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns true unless a card is present with non-null details that are either clean or belong
     * to an inactive card. Example: dirty details on an inactive card give false, and no card at
     * all gives true.
     */
    private boolean requiresCardRetrieval() {
        boolean result = true;
        final Lci card = getCard();


        if (card != null) {
            if (!card.isDetailsDirty() || LciUtils.isInactive(card)) {
                Lci.CardDetails details = card.getDetails();
                if (details != null) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * An inactive card never needs movements. Otherwise movements are needed until the card holds
     * a movement list, even an empty one. With no card the result is true.
     */
    private boolean requiresCardMovementsRetrieval() {
        boolean result = true;
        final Lci card = getCard();
        if (card != null) {
                CardMovementList movements = card.getMovements();
                if (LciUtils.isInactive(card)) {
                    result = false;
                } else if (movements != null) {
                    result = false;
                }
        }
        return result;
    }

    private void retrieveCardOperation(final boolean forceRefresh) {
        final LciDetailProcess process = getProcess();
        if (process != null) {
            // The progress indicator is hidden at the start of the next posted notification,
            // whichever operation it comes from.
            showProgressIndicator();
            process.invokeRetrieveLciOperation(forceRefresh);
        }
    }

    private void retrieveCardMovementsInitialOperation() {
        final LciDetailProcess process = getProcess();
        if (process != null) {
            showProgressIndicator();
            // Same request as retrieveCardOperation, but always forced; used when card details are
            // present and only the movements are missing.
            process.invokeRetrieveLciOperation(true);
        }
    }

    private void doInvokeActivateCard() {
        // Asks for confirmation using the session literal under "cards"/"activation". Choosing yes
        // comes back as RESULT_OK with REQUEST_CODE_CARD_ACTIVATION.
        final String message = Tools.getStringLiteral(getSession(), "cards", "activation");
        final MessageOkCancelDialogFragment dialogFragment = MessageOkCancelDialogFragment.newInstance( null,
                message, getString(R.string.yes), getString(R.string.no));
        dialogFragment.setTargetFragment(this, REQUEST_CODE_CARD_ACTIVATION);
        dialogFragment.show(getFragmentManager(), "com.rensatec.buzz.commons.ui.components.MessageOkCancelDialogFragment");
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_TRANSACTION_SEARCH:
                    final LciDetailProcess process0 = getProcess();
                    if (process0 != null) {
                        // The results screen works on this same process, through its id.
                        final CardTransactionSearchResultsFragment resultsFragment =
                                CardTransactionSearchResultsFragment.newInstance(process0.getId());
                        navigateToFragmentForResultNoAnimation(resultsFragment);
                    }
                    break;

                case REQUEST_CODE_EXTRACT_SEARCH:
                    final LciDetailProcess currentProcess = getProcess();
                    if (currentProcess != null) {
                        final CardSearchFilter cardSearchFilter = currentProcess.getSearchFilter();

                        // Extract searches run on a new process built from the current LCI id and
                        // the current process. It copies the search filter and hides the filter,
                        // so the results screen does not change this fragment's process.
                        final LciDetailProcess searchProcess = LciDetailProcess.newInstance(getActivity(),
                                currentProcess.getLciId(), currentProcess);
                        searchProcess.setSearchFilter(cardSearchFilter);
                        searchProcess.setShowFilter(false);
                        final CardTransactionSearchResultsFragment searchResultsFragment =
                                CardTransactionSearchResultsFragment.newInstance(searchProcess.getId());
                        navigateToFragmentForResultNoAnimation(searchResultsFragment);
                    }
                    break;

                case REQUEST_CODE_CARD_ACTIVATION:
                    final LciDetailProcess process = getProcess();
                    if (process != null) {
                        // Activation starts only after the dialog is confirmed, with progress
                        // shown until a notification arrives.
                        showProgressIndicator();
                        process.invokeActivateLci();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onNotificationPosted(String notification, Object info) {
        hideProgressIndicator();
        if (RetrieveLciXmlOperation.OPERATION_ID.equals(notification)) {
            DocumentParser documentParser = DocumentParserResponse.getDocumentParser(info);
            if (documentParser instanceof RetrieveLciXmlOperation) {
                RetrieveLciXmlOperation response = ((RetrieveLciXmlOperation) documentParser);
                resetCurrentOperation(response);
                String code = response.getErrorCode();
                // Only error code "0" counts as success; the code must be non-null here.
                if(code.equals("0")){
                        isPullingDownListView.set(false);
                        reconstructAdapter(true);
                        boolean refreshComplete = true;
                        if (refreshComplete) {
                            LciDetailProcess process = getProcess();
                            if (process != null) {
                                process.setLoadingData(false);
                            }
                            refreshComplete();
                         }

                }else {
                    // The message is kept in result for the empty row, which is appended to the
                    // current rows without a full rebuild.
                    result = response.getErrorCodeMessage();
                    showErrorMessage(null,result);
                    adapter.addObject(LISTVIEW_ITEM_ID_EMPTY_ADAPTER);
                    adapter.notifyDataSetChanged();
                    refreshComplete();
                }

            }
        } else{
            boolean refreshComplete = true;
            isPullingDownListView.set(false);
            reconstructAdapter(true);
            if ("com.rensatec.buzz.Constants.DIGITAL_SERVICE_NOTIFICATION".equals(notification)
                    && info instanceof XmlHttpClient.OperationInformation) {
                final XmlHttpClient.OperationInformation operationInformation = (XmlHttpClient.OperationInformation)info;
                final HttpResponse serverResponse = operationInformation.getServerResponse();
                if (serverResponse != null) {
                    if (serverResponse.hasError()) {
                        Tools.logLine(TAG, "Error!");
                    } else {
                        final byte[] content = serverResponse.getContent();
                        final int length = content == null ? 0 : content.length;
                        if (length>0) {

                            final Session session = getSession();
                            if (session != null) {
                                // Content is cached in the session under the request URL.
                                final String key = operationInformation.getUrl();
                                session.cacheImageContent(getActivity(), key, content, true, true);
                            }

                            // The previous bitmap is released from the header before decoding.
                            // BitmapFactory returns null for bytes it cannot decode, which leaves
                            // the header without an image.
                            tryRecycleBitmap();

                            cardBitmap = BitmapFactory.decodeByteArray(content, 0, length);
                            reconstructAdapter(true);
                        }
                    }
                }
            }
            if (refreshComplete) {
                LciDetailProcess process = getProcess();
                if (process != null) {
                    process.setLoadingData(false);
                }
                refreshComplete();
            }

        }
    }

    @Override
    protected void onCurrentOperationCanceled() {
        // Only a cancelled CVV retrieval gets extra handling. The base handling runs immediately,
        // and the listener's failure callback follows after the card flip delay.
        if (isRetrieveCardCvvCurrentOperation()) {
            retrieveCardCvvAbort();
        }
        super.onCurrentOperationCanceled();
    }

    private boolean isRetrieveCardCvvCurrentOperation() {
        boolean result = false;
        Session session = getSession();
        if (session != null) {
            BaseOperation baseOperation = session.getCurrentOperation();
            if (baseOperation instanceof RetrieveCardCvvJsonOperation) {
                result = true;
            }
        }
        return result;
    }

    private void retrieveCardCvvAbort() {
        if (handler != null) {
            // Delay in milliseconds, taken from the card_flip_delay integer resource, or 0 when
            // resources are unavailable.
            final long delay = getCardFlipDelay();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (retrieveCardCVVListener != null) {
                        retrieveCardCVVListener.onRetrieveCardCvvFinishedUnsuccessfully();
                    }
                }
            }, delay);
        }
    }

    private long getCardFlipDelay() {
        long result = 0;
        final Resources resources = getResources();
        if (resources != null) {
            result = resources.getInteger(R.integer.card_flip_delay);
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only movement rows react to taps. The process's own index is used rather than the
        // adapter position, because positions include the header, optional bubble and sort rows.
        // Example: the first movement is position 2, or 3 while the bubble is shown. The
        // movement's amount is stored in the session before navigating.
        final LciDetailProcess process = getProcess();
        if (process != null && adapter != null) {
            final Object item = adapter.getItem(position);
            if (item instanceof CardMovement) {
                CardMovement cardMovement = (CardMovement) item;
                int index = process.getMovementIndex(cardMovement);
                Session session = getSession();
                session.setAmountDetail(((CardMovement) item).getAmount());
                process.setSelectedMovementIndex(index);
                LciTransactionDetailFragment fragment = LciTransactionDetailFragment.newInstance(process.getId());
                navigateToFragmentForResult(fragment);
            }
        }
    }

    @Override
    protected void onFragmentResult(Object resultObject) {
        LciDetailProcess process = getProcess();
        if (process != null) {
            reconstructAdapter(true);
            List<CardMovement> sortedMovements = process.getSortedMovements();
            if (resultObject instanceof Integer && sortedMovements != null && adapter != null && listView != null) {
                int selectedMovementIndex = (Integer) resultObject;
                if (selectedMovementIndex >= 0 && selectedMovementIndex < sortedMovements.size()) {
                    CardMovement cardMovement = sortedMovements.get(selectedMovementIndex);
                    int adapterIndex = adapter.getIndex(cardMovement);
                    listView.setSelectionFromTop(adapterIndex, 0);
                }
            }
        }
    }

    @Override
    public void onSortChanged(boolean oldAscendent, boolean ascendent, SortableManager.SortableConcept<CardMovement> oldSortConcept, SortableManager.SortableConcept<CardMovement> currentSortConcept) {
        LciDetailProcess process = getProcess();
        if (process != null && (oldAscendent != ascendent || oldSortConcept != currentSortConcept)) {
            process.sortMovements(currentSortConcept, ascendent);
            reconstructAdapter(true);
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean result;
        if (isCardFlipLayoutShown()) {
            closeCardFlipLayout();
            result = false;
        } else {
            result = super.onBackPressed();
        }
        return result;
    }

    private boolean isCardFlipLayoutShown() {
        boolean result = false;
        if (cardFlipLayout != null) {
            ViewParent parent = cardFlipLayout.getParent();
            result = parent != null;
        }
        return result;
    }

    private void closeCardFlipLayout() {
        if (cardFlipLayout != null) {
            cardFlipLayout.closeAndExit();
        }
    }

    /**
     * Failure callback for a cancelled CVV retrieval, run on the fragment's handler after the card
     * flip delay.
     */
    public interface RetrieveCardCVVListener {
        void onRetrieveCardCvvFinishedUnsuccessfully();
    }

    public void setRetrieveCardCVVListener(RetrieveCardCVVListener retrieveCardCVVListener) {
        this.retrieveCardCVVListener = retrieveCardCVVListener;
    }

    public boolean isLimitAtmRequested() {
        return limitAtmRequested;
    }

    public boolean isLimitPosRequested() {
        return limitPosRequested;
    }
}

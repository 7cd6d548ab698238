/*
 * Shows one card's header image, a sortable list of its movements, and an animated flip overlay
 * that reveals the card's number, holder, expiry and CVV. Lifecycle callbacks inspect the Card
 * held by the CardDetailProcess to decide whether to request the card, request its movements, or
 * just rebuild the list. Requests go through the process, and their results come back through
 * onNotificationPosted, which dispatches on the operation id and usually ends by rebuilding the
 * adapter. The adapter's rows are a fixed sequence: Integer marker rows, an optional wallet-bubble
 * row and one row per movement. The overlay's state (open for CVV, front or back side) is kept in
 * the process so it can be rebuilt after layout, and cardBitmap is shared between the header row
 * and the overlay.
 */
package com.rensatec.buzz.modules.cards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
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
import com.rensatec.buzz.commons.tools.SimpleByteArrayLruCache;
import com.rensatec.buzz.commons.tools.SortableManager;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsDeprecation;
import com.rensatec.buzz.commons.tools.ToolsTracing;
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
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.CardMovementList;
import com.rensatec.buzz.model.Holder;
import com.rensatec.buzz.model.ProvincialLimitList;
import com.rensatec.buzz.model.PublicConfiguration;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.cards.animation.CardBackgroundLayout;
import com.rensatec.buzz.modules.cards.animation.CardFlipLayout;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardCvvJsonOperation;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardJsonOperation;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardLimitsXmlOperation;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardMovementsJsonOperation;
import com.rensatec.buzz.modules.cards.operations.UpdateCardIsBlockedJsonOperation;
import com.rensatec.buzz.modules.cards.processes.CardDetailProcess;
import com.rensatec.buzz.modules.transfers.CardTransfersActivity;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.HttpResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Within this fragment, a Card detail is shown. This detail includes card's information like
 * ending number, card's name and icons.
 */
public class CardDetailFragment extends CardsBaseProcessFragment<CardDetailProcess>
    implements AdapterView.OnItemClickListener, SortableManager.OnSortChangedListener<CardMovement>,
        WalletBubbleItem.WalletBubbleListener {

    /**
     * Identifier returned by getFragmentTag.
     */
    public static final String TAG = "com.rensatec.buzz.modules.cards.CardDetailFragment";

    /**
     * Request codes for dialogs that use this fragment as their target; onActivityResult switches
     * on them, so each value must stay distinct.
     */
    public static final int REQUEST_CODE_TRANSACTION_SEARCH = 0;
    public static final int REQUEST_CODE_EXTRACT_SEARCH = 1;
    public static final int REQUEST_CODE_CARD_ACTIVATION = 2;

    /**
     * Month formatter passed to every TransactionItem row together with Tools.simpleDateFormatDay.
     */
    private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();

    /**
     * Parent to which doShowCardForCVV adds the dark background layer and the flip layout, on top
     * of the list.
     */
    @ViewById(R.id.rootLayout)
    private RelativeLayout rootLayout;

    /**
     * List showing the header, sort bar and movements; it also supplies the global rectangle used
     * to size the overlay.
     */
    @ViewById(R.id.cardsDetailListView)
    private PullDownListView listView;

    /**
     * Marker objects placed in the adapter. getView compares them with ==, so rows must be added
     * with these same constant instances, not with equal Integers boxed elsewhere.
     */
    private static final Integer LISTVIEW_ITEM_ID_HEADER = 0;
    private static final Integer LISTVIEW_ITEM_ID_SORT = 1;
    private static final Integer LISTVIEW_ITEM_ID_EMPTY_ADAPTER = 2;
    private static final Integer LISTVIEW_ITEM_ID_REFRESH = 3;

    /**
     * Row source rebuilt from scratch by reconstructAdapter each time data, sorting or the wallet
     * bubble changes.
     */
    private CardDetailFragmentAdapter adapter;
    /**
     * Header row view. It is inflated once and then reused for every header position, so
     * doShowCardForCVV can read its on-screen geometry and image view.
     */
    private View headerView;

    /**
     * Decoded card cover image, taken from the image cache or from a download. It stays null until
     * an image arrives, and the CVV overlay does not open while it is null.
     */
    private Bitmap cardBitmap;
    /**
     * Non-null only while an overlay exists; onCompleteExitAnimation sets it back to null after
     * removing the view.
     */
    private CardFlipLayout cardFlipLayout;

    /**
     * When true, reconstructAdapter adds the refresh row after the movements. onResume clears it
     * once the movement list is loaded, and every non-CVV notification clears it.
     */
    private AtomicBoolean isPullingDownListView = new AtomicBoolean(false);
    /**
     * Whether the list should report pull-downs for more movements. Kept here as well as on the
     * list so onViewCreated can reapply it to a recreated view.
     */
    private boolean notifyPullDowns = false;

    /**
     * Posts the delayed CVV failure callback on the thread that created the fragment.
     */
    private Handler handler = new Handler();
    /**
     * Receives CVV results. doShowCardForCVV sets it to the current flip layout.
     */
    private RetrieveCardCVVListener retrieveCardCVVListener;

    /**
     * Sort options in display order: operation date, concept, amount. Each tie is broken by the
     * movement's original order.
     */
    private List<SortableManager.SortableConcept<CardMovement>> sortableEntries = new ArrayList<SortableManager.SortableConcept<CardMovement>>();
    /**
     * Built in onCreate from sortableEntries. It drives the sort bar row and calls onSortChanged
     * when the user changes concept or direction.
     */
    private SortableManager<CardMovement> sortableManager;

    /**
     * Set by setLimitFlag when a limits response for that channel succeeds. Both flags must be
     * true before the card sheet opens, and requiresCardLimitsRetrieval clears both when the
     * limits are stale.
     */
    private boolean limitAtmRequested;
    private boolean limitPosRequested;

    /**
     * Wallet bubble settings from the session's public configuration; null when there is no
     * session or no configuration.
     */
    private PublicConfiguration.WalletBubble walletBubble;
    /**
     * Placeholder object that marks the bubble row in the adapter. A new instance is made on each
     * rebuild, and walletBubbleDismissed removes whichever one is current.
     */
    private TitleWithAmountItem.SummaryHeader topWalletBubbleHeader;
    /**
     * Listener handed to WalletBubbleItem rows; onCreate sets it to this fragment.
     */
    private WalletBubbleItem.WalletBubbleListener walletBubbleListener;

    /**
     * Builds the three comparators once per fragment instance; onCreate then hands them to the
     * SortableManager.
     */
    public CardDetailFragment() {
        // Earlier operation dates sort first. Both dates must be non-null, since Date.after throws
        // on null. On equal dates the lower original order comes first: with orders 5 (lhs) and 3
        // (rhs), ropDate < lopDate gives 1, so the movement with order 3 sorts first.
        sortableEntries.add(new SortableManager.SortableConcept<CardMovement>(R.string.operation_date,
                new Comparator<CardMovement>() {
                    @Override
                    public int compare(CardMovement lhs, CardMovement rhs) {

                        int result = -1;

                        final Date lhsDate = lhs.getOperationDate();
                        final Date rhsDate = rhs.getOperationDate();

                        // Each of the first three branches overwrites the initial -1, so the
                        // result comes only from the date comparison or from the original order.
                        if (rhsDate.after(lhsDate)) {
                            result = -1;
                        } else if (rhsDate.before(lhsDate)) {
                            result = 1;
                        } else if (rhsDate.equals(lhsDate)) {
                            // Same date: fall back to the original order
                            final long lopDate = lhs.getOriginalOrder();
                            final long ropDate = rhs.getOriginalOrder();
                            if (ropDate < lopDate) {
                                result = 1;
                            } else {
                                if (ropDate > lopDate) {
                                    result = -1;
                                } else {
                                    result = 0;
                                }
                            }
                        } else {
                            result = 0;
                        }

                        return result;
                    }

                }));

        // Compares concepts after Tools.getNormalizedText with the case-comparison locale. A null
        // normalized text sorts before any text, two nulls compare as 0, and other texts use
        // String.compareTo, which orders by UTF-16 code units.
        sortableEntries.add(new SortableManager.SortableConcept<CardMovement>(R.string.concept,
                new Comparator<CardMovement>() {
                    @Override
                    public int compare(CardMovement lhs, CardMovement rhs) {

                        int result = 0;
                        final String lhsDescription = lhs.getConcept();
                        final String rhsDescription = rhs.getConcept();

                        String normalizedLhsDescription = Tools.getNormalizedText(lhsDescription, Tools.getStringCaseComparisonLocale());
                        String normalizedRhsDescription = Tools.getNormalizedText(rhsDescription, Tools.getStringCaseComparisonLocale());

                        // When both normalized texts are null, the result stays at its initial 0.
                        if (normalizedLhsDescription != null || normalizedRhsDescription != null) {
                            if (normalizedLhsDescription == null) {
                                result = -1;
                            } else {
                                if (normalizedRhsDescription == null) {
                                    result = 1;
                                } else {
                                    // Texts that are equal after normalization fall back to the
                                    // original order, so the sort is repeatable for movements with
                                    // the same concept.
                                    if (normalizedLhsDescription.equals(normalizedRhsDescription)) {
                                        final long lopDate = lhs.getOriginalOrder();
                                        final long ropDate = rhs.getOriginalOrder();
                                        if (ropDate < lopDate) {
                                            result = 1;
                                        } else {
                                            if (ropDate > lopDate) {
                                                result = -1;
                                            } else {
                                                result = 0;
                                            }
                                        }
                                    } else {
                                        result = normalizedLhsDescription.compareTo(normalizedRhsDescription);
                                    }
                                }
                            }
                        }

                        return result;
                    }

                }));

        // Compares boxed amounts. A null amount sorts before any value, and two nulls compare as
        // 0. Equal values fall back to the original order; otherwise Double.compareTo decides, so
        // 10.0 against 25.5 gives a negative result.
        sortableEntries.add(new SortableManager.SortableConcept<CardMovement>(R.string.amount,
                new Comparator<CardMovement>() {
                    @Override
                    public int compare(CardMovement lhs, CardMovement rhs) {
                        int result = 0;
                        final Double lhsAmount = lhs.getAmount();
                        final Double rhsAmount = rhs.getAmount();

                        if (lhsAmount != null || rhsAmount != null) {
                            if (lhsAmount == null) {
                                result = -1;
                            } else {
                                if (rhsAmount == null) {
                                    result = 1;
                                } else {
                                    // Double.equals treats 0.0 and -0.0 as different and NaN as
                                    // equal to NaN, which matches Double.compareTo in the else
                                    // branch.
                                    if (lhsAmount.equals(rhsAmount)) {
                                        final long lopDate = lhs.getOriginalOrder();
                                        final long ropDate = rhs.getOriginalOrder();
                                        if (ropDate < lopDate) {
                                            result = 1;
                                        } else {
                                            if (ropDate > lopDate) {
                                                result = -1;
                                            } else {
                                                result = 0;
                                            }
                                        }
                                    } else {
                                        result = lhsAmount.compareTo(rhsAmount);
                                    }
                                }
                            }
                        }

                        return result;
                    }

                }));
    }

    /**
     * Returns a new instance of this class for given process id.
     *
     * @param processId The process id.
     * @return A new instance of this class.
     */
    public static CardDetailFragment newInstance(String processId) {
        // Delegates to the inherited generic factory, which attaches the process id that
        // getProcess later resolves.
        final CardDetailFragment result = newInstance(CardDetailFragment.class, processId);

        return result;
    }

    /**
     * The sort manager must exist before the process sorts movements, because sortMovements takes
     * its current concept and direction.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter hands this field to each bubble row, so clicks and dismissals reach
        // walletBubbleClicked and walletBubbleDismissed.
        walletBubbleListener = this;

        Session session = getSession();
        if (session != null) {
            PublicConfiguration publicConfiguration = session.getPublicConfiguration();
            if (publicConfiguration != null) {
                walletBubble = publicConfiguration.getWalletBubble();
            }
        }

        sortableManager = new SortableManager<CardMovement>(sortableEntries);
        // Starts descending. The direction and whichever concept the manager reports as current
        // are passed to sortMovements below.
        sortableManager.setAscending(false);
        sortableManager.setOnSortChangedListener(this);

        adapter = new CardDetailFragmentAdapter(getActivity());
        // Header and sort bar rows are added straight away so the list shows them before any data
        // arrives; reconstructAdapter later replaces the whole row set.
        adapter.addObject(LISTVIEW_ITEM_ID_HEADER);
        adapter.addObject(LISTVIEW_ITEM_ID_SORT);

        CardDetailProcess process = getProcess();
        if (process != null) {
            // Puts the process in BROWSE mode and loads its browsing movements from the card
            // before sorting them, so the first rebuild already shows a sorted list.
            process.setMovementsRetrievalMode(CardDetailProcess.MovementsRetrievalMode.BROWSE);
            process.updateBrowsingMovementsFromCard();
            process.sortMovements(sortableManager.getCurrentSortableConcept(), sortableManager.isAscendent());
        }
    }

    protected int onCreateViewId() {
        return R.layout.fragment_card_detail;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View paddingQuieroView = new View(getActivity());
        // Adds a non-selectable footer whose height is the collapsed_view dimension, as empty
        // space after the last row.
        paddingQuieroView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.collapsed_view)));
        listView.addFooterView(paddingQuieroView, null, false);

        // Reapplies the last known "more movements" state to a newly created list view.
        listView.setNotifyPullDowns(notifyPullDowns);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Pull-to-refresh from the base class, which uses isRefreshable and refresh below.
        attachPullToRefreshToView(listView);
    }

    @Override
    public void onStart() {
        super.onStart();

        CardDetailProcess process = getProcess();
        if (process != null) {
            // Reset on every start, not only in onCreate, so the process is in BROWSE mode each
            // time this fragment becomes visible again.
            process.setMovementsRetrievalMode(CardDetailProcess.MovementsRetrievalMode.BROWSE);
        }
    }

    @Override
    public void onResume() {

        Session session = getSession();
        // Navigation path sent to tracing for the movements screen.
        ArrayList<String> path = new ArrayList<String>();
        path.add("inicio");
        path.add("login");
        path.add("tarjetas");
        path.add("movimientos");
        ToolsTracing.sendDate(path, session);

        CardDetailProcess process = getProcess();
        if (process != null) {
            boolean movementListLoaded = process.isMovementListLoaded();
            // A loaded list means any earlier pull-down has finished, so the refresh row is
            // dropped on the next rebuild.
            if (movementListLoaded) {
                isPullingDownListView.set(false);
            }

            boolean isLoadingData = process.isLoadingData();
            // While the process is loading, nothing is requested. Otherwise it fetches the card if
            // needed, then the movements if needed, and only rebuilds the list when both are
            // present.
            if (!isLoadingData) {
                boolean requiresCardRetrieval = requiresCardRetrieval();
                if (requiresCardRetrieval) {
                    retrieveCardOperation(false);
                } else {
                    boolean requiresCardMovementsRetrieval = requiresCardMovementsRetrieval();
                    if (requiresCardMovementsRetrieval) {
                        retrieveCardMovementsInitialOperation();
                    } else {
                        reconstructAdapter(true);
                    }
                }
            }
        }

        // Runs after the data decision above, so any progress indicator is already shown when the
        // base class resumes.
        super.onResume();

        if (listView != null) {
            final ViewTreeObserver listViewTreeObserver = listView.getViewTreeObserver();
            if (listViewTreeObserver != null) {
                // One-shot listener: it removes itself on the first layout pass and then calls
                // onListViewLayout, because overlay geometry needs views that are already laid
                // out.
                listViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (listView != null) {
                            final ViewTreeObserver listViewTreeObserver = listView.getViewTreeObserver();
                            ToolsDeprecation.removeOnGlobalLayoutListener(listViewTreeObserver,
                                    this);
                        }

                        onListViewLayout();
                    }
                });
            }
        }

        traceWalletBubbleShowing();
        traceWalletBubbleInstallation();
    }

    /**
     * Traces a bubble display only when the session reports the bubble visible and the
     * configuration flags it for the card detail screen.
     */
    private void traceWalletBubbleShowing() {
        final Session session = getSession();
        if (session != null) {
            if (walletBubble != null) {
                final boolean walletBubbleWasAlreadyVisible = session.isWalletBubbleVisible(getActivity());
                if (walletBubbleWasAlreadyVisible && walletBubble.isCardDetail()) {
                    traceUserInteraction("appStandaloneShowWalletBubble");
                }
            }
        }
    }

    /**
     * If a wallet install was started from the bubble and the package is now installed, records
     * the installation. The launched flag is cleared on every resume whenever a bubble is
     * configured, so one launch is traced at most once.
     */
    private void traceWalletBubbleInstallation() {
        final Session session = getSession();
        if (session != null) {
            if (walletBubble != null) {
                String packageName = walletBubble.getAppReference();
                if (!TextUtils.isEmpty(packageName)) {
                    boolean walletInstallationLaunched = session.isWalletInstallationLaunched();
                    if (walletInstallationLaunched) {
                        boolean isApplicationInstalled = Tools.isApplicationInstalled(getActivity(), packageName);
                        if (isApplicationInstalled) {
                            traceUserInteraction("appStandaloneInstallWalletFromBubble");
                        }
                    }
                }

                session.setWalletInstallationLaunched(false);
            }
        }
    }

    /**
     * Traces the tap and launches the wallet app or its store page. When the app is not installed,
     * it marks the installation as launched so the next onResume can check whether it got
     * installed.
     */
    @Override
    public void walletBubbleClicked() {
        if (walletBubble != null) {
            traceUserInteraction("appStandalonePushWalletBubble");

            final String appPackageName = walletBubble.getAppReference();
            final String appUrl = walletBubble.getUrl();

            boolean isAppInstalled = Tools.isApplicationInstalled(getActivity(), appPackageName);
            if (!isAppInstalled) {
                Session session = getSession();
                if (session != null) {
                    session.setWalletInstallationLaunched(true);
                }
            }

            Tools.launchWalletBubbleAppOrPlayStore(getActivity(), appPackageName, appUrl);
        }
    }

    @Override
    public void walletBubbleDismissed() {
        // Traced even when no bubble is configured, because the trace comes before the null check.
        traceUserInteraction("appStandaloneCloseWalletBubble");

        if (walletBubble != null) {
            // The bubble row is removed only for bubbles flagged for the card detail. The session
            // records the dismissal either way.
            if (walletBubble.isCardDetail()) {
                adapter.removeObject(topWalletBubbleHeader);
            }

            // Called whether or not a row was removed, so the list redraws after every dismissal.
            adapter.notifyDataSetChanged();

            final Session session = getSession();
            if (session != null) {
                session.setWalletBubbleDismissed();
            }
        }
    }

    /**
     * Rebuilds the overlay without the enter animation (add false) on the side saved in the
     * process, for example after the view was recreated.
     */
    private void onListViewLayout() {

        CardDetailProcess process = getProcess();
        if (process != null) {
            boolean showCardForCVV = process.isShowingCardForCvv();
            if (showCardForCVV) {
                boolean isShowingFront = process.isShowingFront();
                showCardForCVV(false, isShowingFront);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the header image before the base class tears down.
        tryRecycleBitmap();

        super.onDestroy();
    }

    /**
     * Clears the header's image view and drops the bitmap reference; with no bitmap loaded it does
     * nothing.
     */
    private void tryRecycleBitmap() {
        if (cardBitmap != null) {
            Pnl01cItem.setImageNull(headerView);
            cardBitmap = null;
        }
    }

    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Title comes from the card's friendly name; it is null while no card is loaded.
     */
    public String getTitle(Resources resources) {
        String result = null;

        Card card = getCard();
        if (card != null) {
            result = CardUtils.getFriendlyName(card);
        }

        return result;
    }

    /**
     * No subtitle is shown; the result is always null.
     */
    public String getSubtitle(Resources resources) {
        String result = null;

        return result;
    }

    /**
     * No menu is built while the CVV overlay is open or no card is loaded. Active cards get "more
     * information", and also "search transactions" unless they are debit cards. Operations is
     * added whenever CardUtils.canDoOperations allows it. The status and type codes must be
     * non-null, because equals is called on them.
     */
    @Override
    public OptionMenu getContextualOptionsMenu(final Resources resources) {
        OptionMenu result = null;

        CardDetailProcess process = getProcess();
        if (process != null) {
            Card card = process.getCard();

            boolean showCardForCVV = process.isShowingCardForCvv();
            if (!showCardForCVV && card != null) {
                result = new OptionMenu();

                if (!card.getStatusCode().equals(Card.CardStatusCode.INACTIVE)) {

                    if (!card.getTypeCode().equals(Card.CardType.DEBIT)) {
                        result.newMenuItem(R.id.quieroSearch)
                                .order(2)
                                .icon(R.drawable.icn_t_iconlib_c09_w)
                                .title(resources.getString(R.string.search_transactions));
                    }

                    result.newMenuItem(R.id.quieroMoreInfo)
                            .icon(R.drawable.icn_t_iconlib_d06_w)
                            .order(4)
                            .title(resources.getString(R.string.more_information));
                }

                if (CardUtils.canDoOperations((card))) {
                    result.newMenuItem(R.id.quieroOperatives)
                            .order(3)
                            .icon(R.drawable.icn_t_iconlib_c02_w)
                            .title(resources.getString(R.string.perform_operation));
                }
            }
        }

        return result;
    }

    @Override
    public void onContextualOptionTouched(ContextualOptionsDialogFragment contextualOptionsDialogFragment, OptionMenuItem item) {
        CardDetailProcess process = getProcess();
        if (process != null) {
            final String cardId = process.getCardId();

            switch (item.getId()) {
                case R.id.quieroOperatives:

                    // Inactive cards go to the pending operations screen, all others to card
                    // transfers. Each target reads the card id from its own extra key.
                    final Card card = process.getCard();
                    Class<?> targetClass;
                    String paramKey;
                    final boolean isInactiveCard = card.getStatusCode().equals(Card.CardStatusCode.INACTIVE);
                    if (isInactiveCard) {
                        targetClass = PendingCardOperationsActivity.class;
                        paramKey = "com.rensatec.buzz.modules.cards.PendingCardOperationsActivity.PARAM_SRC_CARD_ID";
                    } else {
                        targetClass = CardTransfersActivity.class;
                        paramKey = "com.rensatec.buzz.modules.transfers.CardTransfersActivity.PARAM_SRC_CARD_ID";
                    }

                    final Intent intent = new Intent(getActivity(), targetClass);
                    intent.putExtra(paramKey, cardId);
                    startActivity(intent);

                    break;
                case R.id.quieroMoreInfo:
                    Session session = getSession();
                    ArrayList<String> path = new ArrayList<String>();
                    path.add("inicio");
                    path.add("login");
                    path.add("tarjetas");
                    path.add("movimientos");
                    path.add("informacion tarjeta");
                    ToolsTracing.sendDate(path, session);

                    // The card sheet needs limits. If they are missing or stale they are fetched
                    // first, and the last successful limits response opens the sheet.
                    boolean requiresCardLimitsRetrieval = requiresCardLimitsRetrieval();
                    if (requiresCardLimitsRetrieval) {
                        retrieveCardLimitsOperation(true);
                    } else {
                        navigateToCardSheet();
                    }

                    break;
                case R.id.quieroSearch:
                    // Targeting this fragment with a request code routes the dialog's result to
                    // onActivityResult.
                    final CardTransactionSearchDialogFragment searchDialogFragment = CardTransactionSearchDialogFragment.newInstance(process.getId());
                    searchDialogFragment.setTargetFragment(this, REQUEST_CODE_TRANSACTION_SEARCH);
                    searchDialogFragment.show(getFragmentManager(), "com.rensatec.buzz.modules.cards.CardTransactionSearchDialogFragment");
                    break;
                case R.id.quieroCardExtract:
                    final CardExtractSearchDialogFragment extractSearchDialogFragment = CardExtractSearchDialogFragment.newInstance(process.getId());
                    extractSearchDialogFragment.setTargetFragment(this, REQUEST_CODE_EXTRACT_SEARCH);
                    extractSearchDialogFragment.show(getFragmentManager(), "com.rensatec.buzz.modules.cards.CardExtractSearchDialogFragment");

                    break;
                case R.id.quieroCardActivation:

                    // Asks for confirmation first; the activation itself starts in
                    // onActivityResult.
                    doInvokeActivateCard();

                    break;
                default:
                    super.onContextualOptionTouched(contextualOptionsDialogFragment, item);
                    break;
            }
        }
    }

    /**
     * Refresh is offered only while the process exists and is not already loading.
     */
    protected boolean isRefreshable() {
        boolean result = false;
        CardDetailProcess process = getProcess();
        if (process != null) {
            result = !process.isLoadingData();
        }

        return result;
    }

    /**
     * Clears the cached card data and stops reporting pull-downs. It then rebuilds at once, so the
     * list empties before the new card request starts; a load already in progress makes this a
     * no-op.
     */
    @Override
    protected void refresh() {
        CardDetailProcess process = getProcess();
        if (process != null) {
            boolean isLoadingData = process.isLoadingData();
            if (!isLoadingData) {
                process.clearCardData();
                listView.setNotifyPullDowns(false);

                reconstructAdapter(true);
                retrieveCardOperation(false);
            }
        }
    }

    private Card getCard() {
        Card result = null;

        CardDetailProcess process = getProcess();
        if (process != null) {
            result = process.getCard();
        }

        return result;
    }

    /**
     * Rebuilds rows in this order: header, optional wallet bubble, sort bar, sorted movements,
     * optional refresh row, optional empty-state row. For an inactive card with three movements
     * the result is header, sort, three movements, then the empty row.
     */
    private void reconstructAdapter(final boolean notify) {
        CardDetailProcess process = getProcess();
        if (process != null) {
            List<CardMovement> sortedMovements = process.getSortedMovements();
            boolean movementListLoaded = process.isMovementListLoaded();

            adapter.clear();
            adapter.addObject(LISTVIEW_ITEM_ID_HEADER);

            final Session session = getSession();
            if (session != null) {
                if (walletBubble != null) {
                    if (walletBubble.isCardDetail()) {
                        final boolean walletBubbleVisible = session.isWalletBubbleVisible(getActivity());
                        if (walletBubbleVisible) {
                            // A fresh placeholder per rebuild. Storing it lets getView recognise
                            // the bubble row and lets walletBubbleDismissed remove it.
                            topWalletBubbleHeader = new TitleWithAmountItem.SummaryHeader(null, null, null, 0);
                            adapter.addObject(topWalletBubbleHeader);
                        }
                    }
                }
            }

            adapter.addObject(LISTVIEW_ITEM_ID_SORT);
            adapter.addCollectionFrom(sortedMovements);
            if (isPullingDownListView.get()) {
                adapter.addObject(LISTVIEW_ITEM_ID_REFRESH);
            }

            final Card card = process.getCard();
            // The empty-state row appears when a loaded list has no movements, or whenever the
            // card is inactive, even if movements are present.
            if ((movementListLoaded && sortedMovements != null && sortedMovements.size() == 0)
                    || (card != null && card.getStatusCode().equals(Card.CardStatusCode.INACTIVE))) {
                adapter.addObject(LISTVIEW_ITEM_ID_EMPTY_ADAPTER);
            }

            if (notify) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns false only when the card has details and they are either not dirty or belong to an
     * inactive card. A missing card always needs retrieval.
     */
    private boolean requiresCardRetrieval() {
        boolean result = true;

        Card card = getCard();
        if (card != null) {
            if (!card.isDetailsDirty() || CardUtils.isInactive(card)) {
                Card.CardDetails details = card.getDetails();
                if (details != null) {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * A missing card needs retrieval. Otherwise movements are fetched only for an active card
     * whose movement list is still null.
     */
    private boolean requiresCardMovementsRetrieval() {
        boolean result = true;

        Card card = getCard();
        if (card != null) {
            CardMovementList movements = card.getMovements();
            result = !(CardUtils.isInactive(card) || movements != null);
        }

        return result;
    }

    /**
     * Shows progress before the request; onNotificationPosted hides it when any response arrives.
     */
    private void retrieveCardOperation(final boolean retrieveDetails) {
        CardDetailProcess process = getProcess();
        if (process != null) {
            showProgressIndicator();

            process.invokeRetrieveCardOperation(retrieveDetails);
        }
    }

    private void retrieveCardLimitsOperation(final boolean retrieveLimits) {
        CardDetailProcess process = getProcess();
        if (process != null) {
            showProgressIndicator();

            process.invokeRetrieveCardLimitsOperation(retrieveLimits);
        }
    }

    /**
     * Passes true to the card retrieval, unlike the false that onResume and refresh pass through
     * retrieveCardOperation.
     */
    private void retrieveCardMovementsInitialOperation() {
        CardDetailProcess process = getProcess();
        if (process != null) {
            showProgressIndicator();

            process.invokeRetrieveCardOperation(true);
        }
    }

    private void retrieveCardMovementsNextOperation() {
        CardDetailProcess process = getProcess();
        if (process != null) {
            // No progress indicator here, unlike the other request helpers.
            process.invokeRetrieveCardMovementsNextOperation();
        }
    }

    /**
     * The dialog has no title. Its text comes from the session literals, and its request code
     * routes a confirmation to onActivityResult.
     */
    private void doInvokeActivateCard() {
        String title = null;

        String message = Tools.getStringLiteral(getSession(), "cards", "activation");

        MessageOkCancelDialogFragment dialog = MessageOkCancelDialogFragment.newInstance(
                title, message, getString(R.string.yes), getString(R.string.no)
        );
        dialog.setTargetFragment(this, REQUEST_CODE_CARD_ACTIVATION);
        dialog.show(getFragmentManager(), "com.rensatec.buzz.commons.ui.components.MessageOkCancelDialogFragment");
    }

    /**
     * Only RESULT_OK is handled; any other result code is ignored, and so is any unknown request
     * code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case REQUEST_CODE_CARD_ACTIVATION:
                        CardDetailProcess process = getProcess();
                        if (process != null) {
                            showProgressIndicator();
                            process.invokeActivateCard();
                        }
                        break;
                    case REQUEST_CODE_EXTRACT_SEARCH:
                        process = getProcess();
                        if (process != null) {
                            CardSearchFilter searchFilter = process.getSearchFilter();
                            // Creates a child process from the current one and copies the extract
                            // filter into it, hiding the filter, so the results screen works on
                            // its own process and leaves this one unchanged.
                            CardDetailProcess cardDetailProcess = CardDetailProcess.newInstance(getActivity(), process.getCardId(), process);
                            cardDetailProcess.setSearchFilter(searchFilter);
                            cardDetailProcess.setShowFilter(false);
                            CardTransactionSearchResultsFragment fragment = CardTransactionSearchResultsFragment.newInstance(cardDetailProcess.getId());
                            navigateToFragmentForResultNoAnimation(fragment);
                        }
                        break;
                    case REQUEST_CODE_TRANSACTION_SEARCH:
                        process = getProcess();
                        if (process != null) {
                            // Transaction search results reuse this fragment's process, which
                            // holds the search filter the dialog set.
                            CardTransactionSearchResultsFragment fragment = CardTransactionSearchResultsFragment.newInstance(process.getId());
                            navigateToFragmentForResultNoAnimation(fragment);
                        }
                        break;
                }
                break;

        }
    }

    /**
     * Opens the card sheet only when limits are loaded; otherwise it does nothing.
     */
    private void navigateToCardSheet() {
        Card card = getCard();
        if (card != null) {
            ProvincialLimitList cardLimits = card.getCardLimits();
            if (cardLimits != null) {

                CardDetailProcess process = getProcess();
                if (process != null) {
                    CardSheetFragment fragment = CardSheetFragment.newInstance(process.getId(), card);
                    navigateToFragment(fragment);
                }
            }
        }

    }

    private boolean requiresCardDetailsRetrieval() {
        boolean result = true;

        Card card = getCard();
        if (card != null) {
            if (!card.isDetailsDirty()) {
                Card.CardDetails details = card.getDetails();
                if (details != null) {
                    if (!details.hasBasicInformation()) {
                        result = false;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Fresh limits that are present need no request. Dirty limits reset both channel flags and
     * drop the old list, so the sheet cannot open on stale data before both new responses arrive.
     */
    private boolean requiresCardLimitsRetrieval() {
        boolean result = true;

        Card card = getCard();

        if (card != null) {
            if (!card.isCardLimitsDirty()) {
                ProvincialLimitList cardLimits = card.getCardLimits();

                if (cardLimits != null) {
                    result = false;
                }
            } else {

                limitPosRequested = false;
                limitAtmRequested = false;

                ProvincialLimitList cardLimits = card.getCardLimits();
                if (cardLimits != null) {
                    card.setCardLimits(null);
                }
            }
        }

        return result;
    }

    @Override
    protected void onNotificationPosted(final String notification, final Object info) {

        // Hidden for every notification, because any response ends the request that showed the
        // indicator.
        hideProgressIndicator();

        // CVV responses are handled apart from the rest: they do not touch the pull-down state,
        // the adapter or the loading flag.
        if (RetrieveCardCvvJsonOperation.OPERATION_ID.equals(notification)) {
            final JSONParser document = JSONParserResponse.getJSONParser(info);
            if (document instanceof RetrieveCardCvvJsonOperation) {
                final RetrieveCardCvvJsonOperation response = (RetrieveCardCvvJsonOperation) document;

                resetCurrentOperation(response);

                processResponse(response, new Runnable() {
                    @Override
                    public void run() {

                        String cvv = response.getCvv();
                        String csc4 = response.getCsc4();
                        String csc3 = response.getCsc3();

                        // Prefers cvv, then csc4, then csc3. With an empty cvv and a non-empty
                        // csc4, csc4 is used; if all are empty, csc3 is passed on as it is.
                        String retrievedCvv;
                        if (!TextUtils.isEmpty(cvv)) {
                            retrievedCvv = cvv;
                        } else if (!TextUtils.isEmpty(csc4)) {
                            retrievedCvv = csc4;
                        } else {
                            retrievedCvv = csc3;
                        }

                        CardDetailProcess process = getProcess();
                        if (process != null) {
                            process.setCvv(retrievedCvv);
                        }

                        retrieveCardCvvContinue(retrievedCvv);
                    }
                }, true, false);

                // On error the overlay listener is told after the flip delay, so it can stop
                // waiting for a value.
                boolean hasError = response.hasError();
                if (hasError) {
                    retrieveCardCvvAbort();
                }
            }
        } else {
            // Stays true unless a card retrieval without details succeeds. In that case a
            // follow-up request is already under way, so the loading flag and the refresh state
            // are left for that response.
            boolean refreshComplete = true;

            isPullingDownListView.set(false);
            // Rebuilt up front so the refresh row disappears whatever the response type.
            reconstructAdapter(true);

            if ("com.rensatec.buzz.Constants.DIGITAL_SERVICE_NOTIFICATION".equals(notification)) {
                if (info instanceof XmlHttpClient.OperationInformation) {
                    final XmlHttpClient.OperationInformation operation = (XmlHttpClient.OperationInformation) info;
                    final HttpResponse response = operation.getServerResponse();
                    if (response != null) {
                        final boolean hasError = response.hasError();
                        if (hasError) {
                            Tools.logLine(TAG, "Error!");
                        } else {
                            final byte[] data = response.getContent();
                            // An error or empty download is only logged or skipped, and the header
                            // keeps its previous image.
                            if (data != null && data.length > 0) {

                                Session session = getSession();
                                if (session != null) {
                                    String key = operation.getUrl();
                                    // Caches the bytes under the request URL, the same key
                                    // retrieveCardImage looks up, so later visits can skip the
                                    // download.
                                    session.cacheImageContent(getActivity(), key, data, true, true);
                                }

                                tryRecycleBitmap();

                                // The old bitmap is released before decoding the new one, and the
                                // rebuild lets the header row pick up the new image.
                                cardBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                                reconstructAdapter(true);
                            }
                        }
                    }
                }
            } else if (RetrieveCardJsonOperation.OPERATION_ID.equals(notification)) {
                final JSONParser document = JSONParserResponse.getJSONParser(info);
                if (document instanceof RetrieveCardJsonOperation) {
                    final RetrieveCardJsonOperation response = (RetrieveCardJsonOperation) document;

                    final boolean isRetrieveDetails = response.isRetrieveDetails();

                    resetCurrentOperation(response);

                    boolean success = processResponse(response, new Runnable() {
                        @Override
                        public void run() {
                            updateTitle();

                            // A details request leads to the card sheet. A plain card request
                            // continues with the movements request, which is why refreshComplete
                            // is held back below.
                            if (isRetrieveDetails) {
                                navigateToCardSheet();
                            } else {
                                retrieveCardMovementsInitialOperation();
                            }

                            reconstructAdapter(true);
                        }
                    });

                    if (!isRetrieveDetails && success) {
                        refreshComplete = false;
                    }
                }
            } else if (RetrieveCardMovementsJsonOperation.OPERATION_ID.equals(notification)) {
                final JSONParser document = JSONParserResponse.getJSONParser(info);
                if (document instanceof RetrieveCardMovementsJsonOperation) {
                    final RetrieveCardMovementsJsonOperation response = (RetrieveCardMovementsJsonOperation) document;

                    resetCurrentOperation(response);

                    processResponse(response, new Runnable() {
                        @Override
                        public void run() {
                            updateFromRetrieveCardMovementsResponse(response);

                            reconstructAdapter(true);

                            // Only the first page of movements fetches the cover image, so later
                            // pages do not download it again.
                            boolean isInitialRequest = response.isInitialRequest();
                            if (isInitialRequest) {
                                retrieveCardImage();
                            }
                        }
                    });
                }
            } else if (UpdateCardIsBlockedJsonOperation.OPERATION_ID.equals(notification)) {
                final JSONParser document = JSONParserResponse.getJSONParser(info);
                if (document instanceof UpdateCardIsBlockedJsonOperation) {
                    final UpdateCardIsBlockedJsonOperation response = (UpdateCardIsBlockedJsonOperation) document;

                    resetCurrentOperation(response);

                    processResponse(response, new Runnable() {
                        @Override
                        public void run() {
                            // After the block status changes, the card is fetched again without
                            // details so the header and menu reflect the new state.
                            retrieveCardOperation(false);
                        }
                    });
                }
            } else if (RetrieveCardLimitsXmlOperation.OPERATION_ID.equals(notification)) {
                final DocumentParser document = DocumentParserResponse.getDocumentParser(info);
                if (document instanceof RetrieveCardLimitsXmlOperation) {
                    final RetrieveCardLimitsXmlOperation response = (RetrieveCardLimitsXmlOperation) document;

                    resetCurrentOperation(response);

                    processResponse(response, new Runnable() {
                        @Override
                        public void run() {
                            // Each limits response covers one channel. The sheet opens only after
                            // both the ATM and POS responses have succeeded, in either order.
                            String channelCode = response.getChannelCode();

                            setLimitFlag(channelCode);

                            if (isLimitAtmRequested() && isLimitPosRequested()) {
                                updateTitle();

                                navigateToCardSheet();
                            }
                        }
                    });
                }
            }

            if (refreshComplete) {
                CardDetailProcess process = getProcess();
                if (process != null) {
                    process.setLoadingData(false);
                }

                // Ends the pull-to-refresh state in the base class after clearing the process
                // loading flag.
                refreshComplete();
            }
        }
    }

    @Override
    protected void onCurrentOperationCanceled() {
        // A cancelled CVV request counts as a failure, so the overlay is told it will not receive
        // a value.
        final boolean isRetrieveCardCvvCurrentOperation = isRetrieveCardCvvCurrentOperation();
        if (isRetrieveCardCvvCurrentOperation) {
            retrieveCardCvvAbort();
        }

        super.onCurrentOperationCanceled();
    }

    /**
     * Checks whether the session's current operation is a CVV request.
     */
    private boolean isRetrieveCardCvvCurrentOperation() {
        boolean result = false;

        Session session = getSession();
        if (session != null) {
            BaseOperation operation = session.getCurrentOperation();
            if (operation instanceof RetrieveCardCvvJsonOperation) {
                result = true;
            }
        }

        return result;
    }

    private void retrieveCardCvvContinue(final String cvv) {
        if (retrieveCardCVVListener != null) {
            retrieveCardCVVListener.onRetrieveCardCvvFinishedSuccessfully(cvv);
        }
    }

    /**
     * "CAJE" sets the ATM flag and "POS" the POS flag; other codes are ignored. The code must be
     * non-null, since equals is called on it.
     */
    private void setLimitFlag(String channelCode) {
        if (channelCode.equals("CAJE")) {
            limitAtmRequested = true;
        } else if (channelCode.equals("POS")) {
            limitPosRequested = true;
        }
    }

    /**
     * Posts the failure callback after the card_flip_delay resource value instead of calling it at
     * once.
     */
    private void retrieveCardCvvAbort() {
        if (handler != null) {
            long delay = getCardFlipDelay();

            handler.postDelayed(new Runnable() {
                public void run() {
                    if (retrieveCardCVVListener != null) {
                        retrieveCardCVVListener.onRetrieveCardCvvFinishedUnsuccessfully();
                    }
                }
            }, delay);
        }
    }

    /**
     * Falls back to 0 ms when no resources are available.
     */
    private long getCardFlipDelay() {
        long result = 0L;

        final Resources resources = getResources();
        if (resources != null) {
            result = resources.getInteger(R.integer.card_flip_delay);
        }

        return result;
    }

    /**
     * A memory cache hit is decoded and not downloaded again. Any other cache hit is decoded for
     * immediate display and still downloaded. A miss is only downloaded. Downloads come back as
     * the digital service notification, which caches and decodes them.
     */
    private void retrieveCardImage() {
        Session session = getSession();
        Updater updater = getUpdater();
        final FragmentActivity activity = getActivity();
        Resources resources = getResources();
        if (session != null && updater != null && activity != null
                && resources != null) {
            final Card card = getCard();
            if (card != null) {
                String key = CardUtils.getCoverUrl(activity, updater, card);
                if (key != null) {
                    final SimpleByteArrayLruCache.CachedContent cached = session.getCachedImageContent(getActivity(),
                            key);

                    boolean retrieve = true;

                    if (cached != null) {
                        if (cached.fromMemory) {
                            retrieve = false;
                        }

                        tryRecycleBitmap();

                        byte[] cardImage = cached.value;
                        cardBitmap = BitmapFactory.decodeByteArray(cardImage, 0, cardImage.length);
                    }

                    if (retrieve) {
                        updater.retrieveDigitalImage(key, "com.rensatec.buzz.Constants.DIGITAL_SERVICE_NOTIFICATION",
                                this);
                    }
                }
            }
        }
    }

    /**
     * Reports pull-downs only while the server says more movements exist. An empty page shows the
     * scroll advice message from the session literals.
     */
    private void updateFromRetrieveCardMovementsResponse(
            final RetrieveCardMovementsJsonOperation response) {
        if (response != null) {
            boolean areThereMore = response.areThereMoreMovements();
            if (!areThereMore) {
                notifyPullDowns = false;
                listView.setNotifyPullDowns(false);
            } else {
                notifyPullDowns = true;
                listView.setNotifyPullDowns(true);
            }

            CardMovementList movementList = response.getMovementList();
            if (movementList != null) {
                int size = movementList.getCount();
                if (size == 0) {
                    String message = Tools.getStringLiteral(getSession(), "cards", "cardMovementsScroll");
                    showAdviseMessage(null, message);
                }
            }
        }
    }

    /**
     * Only movement rows react. The process records the movement's index in its own list before
     * the detail screen opens for a result.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CardDetailProcess process = getProcess();

        if (process != null) {
            if (adapter != null) {
                Object item = adapter.getItem(position);

                if (item instanceof CardMovement) {
                    ToolsTracing.sendQueryStepAction(7, "consulta realizada:tarjeta", "", "consultas;consultas:tarjetas+tarjeta");
                    CardMovement movement = (CardMovement) item;
                    int index = process.getMovementIndex(movement);

                    process.setSelectedMovementIndex(index);

                    CardTransactionDetailFragment fragment = CardTransactionDetailFragment.newInstance(process.getId());

                    navigateToFragmentForResult(fragment);
                }
            }
        }
    }

    /**
     * An Integer result is an index into the sorted movements, and the list scrolls that
     * movement's row to the top. For result 2, the third sorted movement is looked up and its row
     * found with adapter.getIndex, which also counts the header and sort rows above it.
     */
    @Override
    protected void onFragmentResult(final Object result) {
        CardDetailProcess process = getProcess();
        if (process != null) {
            reconstructAdapter(true);

            List<CardMovement> sortedMovements = process.getSortedMovements();

            if (result instanceof Integer) {
                if (sortedMovements != null && adapter != null && listView != null) {
                    int sortedMovementsIndex = ((Integer) result).intValue();
                    if (sortedMovementsIndex >= 0 && sortedMovementsIndex < sortedMovements.size()) {
                        CardMovement movement = sortedMovements.get(sortedMovementsIndex);
                        int listViewIndex = adapter.getIndex(movement);

                        listView.setSelectionFromTop(listViewIndex, 0);
                    }
                }
            }
        }
    }

    @Override
    public void onSortChanged(boolean oldAscendent, boolean ascendent,
                              SortableManager.SortableConcept<CardMovement> oldSortConcept, SortableManager.SortableConcept<CardMovement> currentSortConcept) {
        CardDetailProcess process = getProcess();

        // Concepts are compared by reference. A callback with the same concept and the same
        // direction is ignored, so nothing is re-sorted or traced.
        if (process != null && (oldAscendent != ascendent || oldSortConcept != currentSortConcept)) {
            process.sortMovements(currentSortConcept, ascendent);

            reconstructAdapter(true);
            traceUserInteraction("appStandaloneChangeListOrderCard");
        }
    }

    /**
     * While the overlay is open, back closes it and returns false instead of delegating to the
     * base class.
     */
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

    /**
     * The overlay counts as shown while the flip layout is attached to a parent.
     * onCompleteExitAnimation detaches it and clears the field.
     */
    private boolean isCardFlipLayoutShown() {
        boolean result = false;

        if (cardFlipLayout != null) {
            ViewParent parent = cardFlipLayout.getParent();
            if (parent != null) {
                result = true;
            }
        }

        return result;
    }

    private void closeCardFlipLayout() {
        if (cardFlipLayout != null) {
            cardFlipLayout.closeAndExit();
        }
    }

    /**
     * Opens the overlay only if the card allows CVV lookup, the header and root views exist, and
     * no overlay is already attached.
     */
    private void showCardForCVV(boolean add, boolean isShowingFront) {
        Card card = getCard();
        if (card != null) {
            Card.CardTransactionsCapabilities capabilities = card.getTransferCapabilities();
            boolean allowsCvvConsult = capabilities != null ? capabilities.allowsCvvConsult() : false;
            if (allowsCvvConsult) {
                if (headerView != null && rootLayout != null) {
                    boolean alreadyShown = isCardFlipLayoutShown();
                    if (!alreadyShown) {
                        doShowCardForCVV(add, isShowingFront);
                    }
                }
            }
        }
    }

    /**
     * Needs both the header and the bitmap. It blocks list touches, saves the overlay state in the
     * process and hides the menu before building the views.
     */
    private void doShowCardForCVV(boolean add, boolean isShowingFront) {
        final CardDetailProcess process = getProcess();
        if (process != null) {
            if (headerView != null && cardBitmap != null) {

                listView.setBlockTouches(true);

                process.setShowingCardForCvv(true);
                process.setShowingFront(isShowingFront);

                invalidateContextualOptionsMenu();

                final float bitmapWidth = cardBitmap.getWidth();
                final float bitmapHeight = cardBitmap.getHeight();

                final Rect headerGlobalRect = new Rect();
                headerView.getGlobalVisibleRect(headerGlobalRect);

                final ViewGroup cardImageViewGroup = Pnl01cItem.getImageViewGroup(headerView);
                final ImageView cardImageView = Pnl01cItem.getImageView(headerView);

                final Rect cardImageRect = new Rect();
                cardImageView.getGlobalVisibleRect(cardImageRect);

                // Header card height from resources. The width follows the bitmap's aspect ratio:
                // a 400x250 bitmap with a 200 px height gives a 320 px width.
                final float cardHeight = getResources().getDimensionPixelSize(R.dimen.pnl01_edge_size_imageview);
                final float cardWidth = bitmapWidth / bitmapHeight * cardHeight;

                final Rect listViewRect = new Rect();
                listView.getGlobalVisibleRect(listViewRect);

                final int listViewWidth = listViewRect.width();
                final int listViewHeight = listViewRect.height();

                // The overlay card is square and as wide as the list minus the image's left inset
                // on both sides. With a 1080 px list and a 40 px inset that gives 1000, capped by
                // the list height.
                final int desiredCardDimension = listViewWidth - (cardImageRect.left * 2);

                final int endHeight;
                final int endWidth;

                if (listViewHeight > desiredCardDimension) {
                    endHeight = endWidth = desiredCardDimension;
                } else {
                    endHeight = endWidth = listViewHeight;
                }

                // The overlay ends bottom-aligned in the list. A 1500 px high list with a 1000 px
                // card gives a 500 px top margin, and (1080 - 1000) / 2 gives a 40 px left margin.
                final int cardFlipToggleEndTopMargin = listViewHeight - endHeight;
                // Scale at which the overlay starts so it matches the header image. Aspect 1.6
                // divided by 1000 / 200 gives 0.32.
                final float startScale = (bitmapWidth / bitmapHeight) / (desiredCardDimension / cardHeight);
                final float startLeftMargin = cardImageRect.left;
                final float endLeftMargin = ((float) listViewWidth - endWidth) / 2.0F;
                // Start top position relative to the list, moved up by half the width-height
                // difference of the header card: (320 - 200) / 2 = 60.
                final float startTopMargin = cardImageRect.top - listViewRect.top
                        - ((cardWidth - cardHeight) / 2);
                final int endTopMargin = cardFlipToggleEndTopMargin + 0;

                final CardBackgroundLayout blackLayer = new CardBackgroundLayout(getActivity());
                final ViewGroup.MarginLayoutParams blackLayerMarginParams = new ViewGroup.MarginLayoutParams(listViewWidth, listViewHeight);
                blackLayerMarginParams.topMargin = 0;
                final RelativeLayout.LayoutParams blackLayerParams = new RelativeLayout.LayoutParams(blackLayerMarginParams);
                // Added before the flip layout, so the dark layer sits beneath the card in the
                // root layout.
                rootLayout.addView(blackLayer, blackLayerParams);

                cardFlipLayout = new CardFlipLayout(getActivity());
                final ViewGroup.MarginLayoutParams cardFlipLayoutMarginParams = new ViewGroup.MarginLayoutParams(endWidth, endHeight);
                final RelativeLayout.LayoutParams cardFlipLayoutParams = new RelativeLayout.LayoutParams(cardFlipLayoutMarginParams);
                rootLayout.addView(cardFlipLayout, cardFlipLayoutParams);
                // Clipping is turned off on both the layout and the root, so the scaled card can
                // draw outside its own bounds while animating.
                cardFlipLayout.setClipChildren(false);
                rootLayout.setClipChildren(false);

                cardFlipLayout.clearMesasge();

                final Card card = getCard();
                if (card != null) {
                    String formattedPAN = card.getFormattedPAN();
                    cardFlipLayout.setPan(formattedPAN);

                    Card.CardDetails details = card.getDetails();
                    if (details != null) {
                        String expirationDate = details.getExpirationDate();
                        cardFlipLayout.setExpirationDate(expirationDate);

                        ArrayList<Holder> holders = details.getHolders();
                        if (holders != null && holders.size() > 0) {
                            for (int j = 0; j < holders.size(); j++) {
                                Holder h = holders.get(j);
                                if (h != null) {
                                    // Only holders with code "TIT" set the name. If several match,
                                    // the last one in the list wins.
                                    if ("TIT".equals(h.getHoldingCode())) {
                                        String name = h.getName();
                                        cardFlipLayout.setName(name);
                                    }
                                }
                            }
                        }
                    }

                    Card.CardStatusCode statusCode = card.getStatusCode();
                    // Inactive cards show their status text together with the non-activated
                    // literal on the overlay.
                    if (Card.CardStatusCode.INACTIVE.equals(statusCode)) {
                        Session session = getSession();
                        if (session != null) {
                            String nonActivated = Tools.getStringLiteral(session, "cards", "nonActivated");
                            String status = card.getStatusDescription();
                            cardFlipLayout.setMessage(status, nonActivated,
                                    R.drawable.icn_t_iconlib_g15_w_s, R.color.rm3);
                        }
                    }
                }

                // May already hold a value from an earlier lookup; onCompleteFirstThirdAnimation
                // then reuses it instead of requesting it again.
                String retrievedCvv = process.getCvv();
                cardFlipLayout.setCvv(retrievedCvv);

                cardFlipLayout.setFrontImageBitmap(cardBitmap);
                cardFlipLayout.createBackBitmap(desiredCardDimension);
                // The flip layout becomes the CVV listener, so CVV results and failures reach the
                // view that is showing.
                setRetrieveCardCVVListener(cardFlipLayout);

                cardFlipLayout.setCardFlipListener(new CardFlipLayout.CardFlipListener() {
                    @Override
                    public void onHalfExitAnimation() {
                        // Halfway through the exit, the dark layer goes and the process stops
                        // marking the overlay open, so the menu can come back.
                        rootLayout.removeView(blackLayer);

                        process.setShowingCardForCvv(false);
                        invalidateContextualOptionsMenu();
                    }

                    @Override
                    public void onCompleteExitAnimation() {
                        // At the end of the exit, the layout is detached, the header image is
                        // restored at full opacity and list touches are allowed again.
                        rootLayout.removeView(cardFlipLayout);
                        cardFlipLayout = null;
                        cardImageView.setImageBitmap(cardBitmap);
                        cardImageViewGroup.setAlpha(1.0F);

                        listView.setBlockTouches(false);
                    }

                    @Override
                    public void onDetectedBackToFrontFlip() {
                        process.setShowingFront(true);
                    }

                    @Override
                    public void onDetectedFrontToBackFlip() {
                        process.setShowingFront(false);
                    }

                    @Override
                    public void onCompleteFrontToBackAnimation() {
                    }

                    @Override
                    public void onCompleteSecondThirdAnimation() {
                        // The views are swapped once the second third of the flip animation
                        // completes.
                        cardFlipLayout.swapViews();
                    }

                    @Override
                    public void onCompleteFirstThirdAnimation() {
                        // With no CVV yet, the CVV request starts at this point of the flip and
                        // its result arrives through onNotificationPosted. Otherwise the value is
                        // delivered at once.
                        String retrievedCvv = process.getCvv();
                        if (TextUtils.isEmpty(retrievedCvv)) {
                            Card card = CardDetailFragment.this.getCard();
                            if (card != null) {
                                showProgressIndicator();
                                invokeOperation(new RetrieveCardCvvJsonOperation(getToolBox(),
                                        card.getProductId()));
                            }
                        } else {
                            if (retrieveCardCVVListener != null) {
                                retrieveCardCVVListener.onRetrieveCardCvvFinishedSuccessfully(retrievedCvv);
                            }
                        }
                    }
                });

                blackLayer.setCardCloseListener(new CardBackgroundLayout.CardCloseListener() {
                    @Override
                    public void onCardCloseRequested() {
                        closeCardFlipLayout();
                    }
                });

                // The header card is dimmed while the overlay covers it; onCompleteExitAnimation
                // restores it.
                cardImageViewGroup.setAlpha(0.2F);
                cardFlipLayout.showFrontOrBack(isShowingFront);
                cardFlipLayout.setup(startLeftMargin, endLeftMargin, startTopMargin, endTopMargin,
                        startScale, 1.0F);

                // The click path animates in. The restore path places the card straight at its end
                // position and scale, and turns it to the back side when a CVV is already known,
                // whatever isShowingFront was.
                if (add) {
                    cardFlipLayout.animateEnter();
                } else {
                    cardFlipLayoutParams.leftMargin = (int) endLeftMargin;
                    cardFlipLayoutParams.topMargin = endTopMargin;
                    cardFlipLayout.setLayoutParams(cardFlipLayoutParams);
                    cardFlipLayout.setScaleX(1.0F);
                    cardFlipLayout.setScaleY(1.0F);

                    if (!TextUtils.isEmpty(retrievedCvv)) {
                        cardFlipLayout.showFrontOrBack(false);
                    }
                }
            }
        }
    }

    /**
     * Replaces any earlier listener; only the latest one gets CVV results.
     */
    public void setRetrieveCardCVVListener(final RetrieveCardCVVListener retrieveCardCVVListener) {
        this.retrieveCardCVVListener = retrieveCardCVVListener;
    }

    public boolean isLimitAtmRequested() {
        return limitAtmRequested;
    }

    public boolean isLimitPosRequested() {
        return limitPosRequested;
    }

    /**
     * Chooses a row view by item type. Movements, the bubble, the sort bar, refresh and
     * empty-state rows reuse convertView only when the matching item class can manage it; the
     * header always reuses headerView.
     */
    class CardDetailFragmentAdapter extends ObjectCollectionAdapter implements View.OnClickListener {

        public CardDetailFragmentAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getView(int position, Object item, View convertView, ViewGroup parent) {
            View result = convertView;

            if (item instanceof CardMovement) {
                if (result == null || !TransactionItem.canManageView(result)) {
                    result = TransactionItem.inflateView(getActivity(), parent);
                }

                TransactionItem.setData(result, Tools.simpleDateFormatDay,
                        simpleDateFormatMonth, getCard(), (CardMovement) item, getSession());
            } else {
                // Checked before the Integer markers. It matches the current topWalletBubbleHeader
                // with equals and inflates without a parent.
                if (item.equals(topWalletBubbleHeader)) {
                    if (convertView == null || !WalletBubbleItem.canManageView(result)) {
                        result = WalletBubbleItem.inflateView(getActivity(), null);
                    }

                    WalletBubbleItem.setData(result, walletBubble, walletBubbleListener);
                } else if (item instanceof Integer) {
                    if (item == LISTVIEW_ITEM_ID_SORT) {

                        if (result == null || !SortableItem.canManageView(result)) {
                            result = SortableItem.inflateView(getActivity(), parent);
                        }

                        SortableItem.setData(result, sortableManager);

                    } else if (item == LISTVIEW_ITEM_ID_HEADER) {
                        // Inflated once with the card image resized to the header's card
                        // dimensions. Later header positions return the same view, so the overlay
                        // geometry and the header state always refer to it.
                        if (headerView == null) {
                            headerView = Pnl01cItem.inflateView(getActivity(), parent);

                            ImageView cardImageView = Pnl01cItem.getImageView(headerView);
                            if (cardImageView != null) {
                                Resources resources = getResources();
                                ViewGroup.LayoutParams params = cardImageView.getLayoutParams();
                                if (resources != null && params != null) {

                                    int cardWidth = resources.getDimensionPixelSize(R.dimen.pnl01_edge_card_width_imageview);
                                    int cardHeight = resources.getDimensionPixelSize(R.dimen.pnl01_edge_card_height_imageview);

                                    params.width = cardWidth;
                                    params.height = cardHeight;
                                    cardImageView.setLayoutParams(params);
                                }
                            }
                        }

                        result = headerView;

                        boolean showCardForCVV = false;

                        CardDetailProcess process = getProcess();
                        if (process != null) {
                            showCardForCVV = process.isShowingCardForCvv();
                        }

                        // Passes this adapter as the click handler, so tapping the header runs
                        // onClick and opens the overlay.
                        Pnl01cItem.setData(headerView, getCard(), cardBitmap, showCardForCVV, this);

                    } else if (item == LISTVIEW_ITEM_ID_REFRESH) {
                        if (convertView == null || !RefreshItem.canManageView(result)) {
                            result = RefreshItem.inflateView(getActivity(), parent);
                        }
                    } else if (item == LISTVIEW_ITEM_ID_EMPTY_ADAPTER) {
                        if (convertView == null || !Mdl14Item.canManageView(result)) {
                            result = Mdl14Item.inflateView(getActivity(), parent);
                        }

                        // Active cards use the session literal for an empty movement list;
                        // inactive or missing cards use the fixed "no movements" string.
                        Card card = getProcess().getCard();
                        if (card != null) {
                            if (!card.getStatusCode().equals(Card.CardStatusCode.INACTIVE)) {
                                Mdl14Item.setData(result, getSession(), "cards", "cardMovementList", R.drawable.icn_t_iconlib_m03_k3_xl);
                            } else {
                                Mdl14Item.setData(result, getString(R.string.no_movements_in_this_card), R.drawable.icn_t_iconlib_m03_k3_xl);
                            }
                        } else {
                            Mdl14Item.setData(result, getString(R.string.no_movements_in_this_card), R.drawable.icn_t_iconlib_m03_k3_xl);
                        }
                    }
                }
            }

            return result;
        }

        /**
         * A tap on the header opens the overlay with the enter animation, front side first.
         */
        @Override
        public void onClick(View v) {
            showCardForCVV(true, true);
        }
    }

    /**
     * Notified by CVV lookups. Success carries the chosen CVV string; failure is posted after the
     * card flip delay when the response has an error or the request is cancelled.
     */
    public interface RetrieveCardCVVListener {
        public void onRetrieveCardCvvFinishedSuccessfully(String cvv);

        public void onRetrieveCardCvvFinishedUnsuccessfully();
    }
}

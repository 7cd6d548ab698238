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
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountMovement;
import com.rensatec.buzz.model.BankAccountMovementList;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardMovementList;
import com.rensatec.buzz.model.Holder;
import com.rensatec.buzz.model.ProvincialLimitList;
import com.rensatec.buzz.model.PublicConfiguration;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.accounts.operations.RetrieveAccountMovementsJsonOperation;
import com.rensatec.buzz.modules.cards.animation.CardBackgroundLayout;
import com.rensatec.buzz.modules.cards.animation.CardFlipLayout;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardCvvJsonOperation;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardJsonOperation;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardLimitsXmlOperation;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardMovementsJsonOperation;
import com.rensatec.buzz.modules.cards.operations.UpdateCardIsBlockedJsonOperation;
import com.rensatec.buzz.modules.cards.processes.ElectronicCardDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.HttpResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Presents the list of movements of a debit card.
 */
public class ElectronicCardDetailFragment extends CardsBaseProcessFragment<ElectronicCardDetailProcess> implements
		AdapterView.OnItemClickListener, SortableManager.OnSortChangedListener<BankAccountMovement>, WalletBubbleItem.WalletBubbleListener {

	/**
	 * The request code that will be used when invoking the transaction Search fragment.
	 */
	public static final int REQUEST_CODE_TRANSACTION_SEARCH = 0;
	public static final int REQUEST_CODE_EXTRACT_SEARCH = 1;
	public static final int REQUEST_CODE_CARD_ACTIVATION = 2;
	public static final String TAG = "com.rensatec.buzz.modules.cards.CardDetailFragment";

	/**
	 * The wallet bubble listener.
	 */
	private WalletBubbleItem.WalletBubbleListener walletBubbleListener;

	/*
	 * Private static constants for listview item ids.
	 */
	private static final Integer LISTVIEW_ITEM_ID_HEADER = 0;
	private static final Integer LISTVIEW_ITEM_ID_SORT = 1;
	private static final Integer LISTVIEW_ITEM_ID_EMPTY_ADAPTER = 2;
	private static final Integer LISTVIEW_ITEM_ID_REFRESH = 3;

	/**
	 * The PullDownListView is the listview containing all card movements.
	 */
	@ViewById(R.id.cardsDetailListView)
	private PullDownListView listView;

	/**
	 * Adapter of the list view
	 */
	private ElectronicCardDetailFragmentAdapter adapter;

	/**
	 * View used as the list view header, which shows the card image and data.
	 */
	private View headerView;

	/**
	 * SimpleDateFormat which formats "day" numbers.
	 */
	private SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;

	/**
	 * Formats the month of the movements.
	 */
	private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();

	/**
	 * Bitmap of the card.
	 */
	private Bitmap cardBitmap;

	/**
	 * Listener for action on the card.
	 */
	private RetrieveCardCVVListener retrieveCardCVVListener;

	/**
	 * Is used when obtaining the complete set of movements (pull down).
	 */
	private AtomicBoolean isPullingDownListView = new AtomicBoolean(false);

	/**
	 * True if the pull down list notification are enabled, false otherwise.
	 */
	private boolean notifyPullDowns = false;

	/**
	 * Per-channel flags for limit responses received since the last reset in
	 * requiresCardLimitsRetrieval.
	 */
	private boolean limitAtmRequested;
	private boolean limitPosRequested;

	/**
	 * Handler of this fragment, used to post work to the UI thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Manager that manages and sorts the debit card movement list.
	 */
	private SortableManager<BankAccountMovement> sortableManager;

	/**
	 * Sortable mechanisms available on the bank account movement list
	 */
	private List<SortableManager.SortableConcept<BankAccountMovement>> sortableEntries = new ArrayList<SortableManager.SortableConcept<BankAccountMovement>>();

	/**
	 * The wallet bubble configuration.
	 */
	private PublicConfiguration.WalletBubble walletBubble;

	/**
	 * Root layout of the fragment, where the card layers are added while showing card CVV.
	 */
	@ViewById(R.id.rootLayout)
	private RelativeLayout rootLayout;

	/**
	 * Layout that animates the flip of the card.
	 */
	private CardFlipLayout cardFlipLayout;

	/**
	 * List view header that shows the wallet bubble.
	 */
	private TitleWithAmountItem.SummaryHeader topWalletBubbleHeader;

	/**
	 * Default builder that initializes mandatory variables.
	 */
	public ElectronicCardDetailFragment() {
		// Operation date sorts by original order, ascending in the comparator. For example, orders
		// 5 and 3 give 1, so 3 comes first. The manager's direction reverses this.
		sortableEntries.add(new SortableManager.SortableConcept<BankAccountMovement>(R.string.operation_date, new Comparator<BankAccountMovement>() {
			@Override
			public int compare(BankAccountMovement lhs, BankAccountMovement rhs) {
				final long lopDate = lhs.getOriginalOrder();
				final long ropDate = rhs.getOriginalOrder();

				return (ropDate < lopDate ? 1 : (ropDate > lopDate ? -1 : 0));
			}
		}));

		sortableEntries.add(new SortableManager.SortableConcept<BankAccountMovement>(R.string.concept, new Comparator<BankAccountMovement>() {
			@Override
			public int compare(BankAccountMovement lhs, BankAccountMovement rhs) {
				int result = 0;
				final String lhsDescription = lhs.getConceptDescription();
				final String rhsDescription = rhs.getConceptDescription();
				final String normalizedLhsDescription = Tools.getNormalizedText(lhsDescription, Tools.getStringCaseComparisonLocale());
				final String normalizedRhsDescription = Tools.getNormalizedText(rhsDescription, Tools.getStringCaseComparisonLocale());
				// Null descriptions sort before non-null ones, and two nulls compare equal. Equal
				// texts fall back to original order, so ties are stable.
				if ((normalizedLhsDescription != null) || (normalizedRhsDescription != null)) {
					if (normalizedLhsDescription == null) {
						result = -1;
					} else if (normalizedRhsDescription == null) {
						result = 1;
					} else if (normalizedLhsDescription.equals(normalizedRhsDescription)) {
						final long lopDate = lhs.getOriginalOrder();
						final long ropDate = rhs.getOriginalOrder();
						if (ropDate < lopDate) {
							result = 1;
						} else if (ropDate > lopDate) {
							result = -1;
						}
					} else {
						result = normalizedLhsDescription.compareTo(normalizedRhsDescription);
					}
				}
				return result;
			}
		}));

		sortableEntries.add(new SortableManager.SortableConcept<BankAccountMovement>(R.string.amount, new Comparator<BankAccountMovement>() {
			@Override
			public int compare(BankAccountMovement lhs, BankAccountMovement rhs) {
				int result = 0;
				final Double lhsAmount = lhs.getAmount();
				final Double rhsAmount = rhs.getAmount();
				// Null amounts sort before non-null ones. Equal amounts fall back to original
				// order.
				if ((lhsAmount != null) || (rhsAmount != null)) {
					if (lhsAmount == null) {
						result = -1;
					} else if (rhsAmount == null) {
						result = 1;
					} else if (lhsAmount.equals(rhsAmount)) {
						final long lopDate = lhs.getOriginalOrder();
						final long ropDate = rhs.getOriginalOrder();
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
	 * Creates a new fragment for card detail.
	 * 
	 * @param processId
	 *            Process ID
	 * @return New instance of <code>ElectronicCardDetailFragment</code>.
	 */
	public static ElectronicCardDetailFragment newInstance(String processId) {
		return newInstance(ElectronicCardDetailFragment.class, processId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		walletBubbleListener = this;
		final Session session = getSession();
		if (session != null) {
			PublicConfiguration publicConfiguration = session.getPublicConfiguration();
			if (publicConfiguration != null) {
				walletBubble = publicConfiguration.getWalletBubble();
			}
		}

		// Building the sortable manager.
		sortableManager = new SortableManager<BankAccountMovement>(sortableEntries);
		// By default use descending order
		sortableManager.setAscending(false);
		sortableManager.setOnSortChangedListener(this);

		adapter = new ElectronicCardDetailFragmentAdapter(getActivity());
		// The header and sort rows are always the first two adapter items; reconstructAdapter
		// keeps this order.
		adapter.addObject(LISTVIEW_ITEM_ID_HEADER);
		adapter.addObject(LISTVIEW_ITEM_ID_SORT);
		final ElectronicCardDetailProcess process = getProcess();
		if (process != null) {
			process.setMovementsRetrievalMode(ElectronicCardDetailProcess.MovementsRetrievalMode.BROWSE);
			process.updateBrowsingMovementsFromCard();
			// Movements are sorted with the default concept and descending order before the first
			// layout.
			process.sortMovements(sortableManager.getCurrentSortableConcept(), sortableManager.isAscendent());
		}
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_card_detail;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		//Put a padding at the bottom to make the list scroll until the end
		final View paddingQuieroView = new View(getActivity());
		paddingQuieroView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(
				R.dimen.collapsed_view)));
		// The padding footer is not selectable, so clicks on it never reach onItemClick.
		listView.addFooterView(paddingQuieroView, null, false);

		listView.setNotifyPullDowns(notifyPullDowns);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnPullDownListener(new PullDownListView.OnPullDownListener() {
			@Override
			public void onPullDown() {
				final ElectronicCardDetailProcess process = getProcess();
				if (process != null) {
					final RetrieveAccountMovementsJsonOperation lastCardMovementsOperation = process.getLastCardMovementsOperation();
					// The atomic flag lets only one next-page request run at a time. A request is
					// made only when the last operation reports more movements.
					if (!isPullingDownListView.get() && (lastCardMovementsOperation != null) && lastCardMovementsOperation.areThereMoreMovements()) {
						isPullingDownListView.set(true);
						// Posted at the front of the queue so the refresh row shows before other
						// pending UI work. reconstructAdapter adds that row while the flag is set.
						handler.postAtFrontOfQueue(new Runnable() {
							@Override
							public void run() {
								reconstructAdapter(true);
							}
						});
						retrieveCardMovementsNextOperation();
					}
				}
			}
		});

		// To expand this fragment view with pull to refresh.
		attachPullToRefreshToView(listView);
	}

	@Override
	public void onStart() {
		super.onStart();
		final ElectronicCardDetailProcess process = getProcess();
		if (process != null) {
			process.setMovementsRetrievalMode(ElectronicCardDetailProcess.MovementsRetrievalMode.BROWSE);
		}
	}

	@Override
	public void onResume() {
		final Session session = getSession();
		ArrayList<String> path = new ArrayList<String>();
		path.add("inicio");
		path.add("login");
		path.add("tarjetas");
		path.add("movimientos");

		ToolsTracing.sendDate(path, session);
		final ElectronicCardDetailProcess process = getProcess();
		if (process != null) {
			final boolean movementListLoaded = process.isMovementListLoaded();
			if (movementListLoaded) {
				// A list that finished loading while the fragment was away must not keep the
				// refresh row.
				isPullingDownListView.set(false);
			}
			final boolean isLoadingData = process.isLoadingData();
			if (!isLoadingData) {
				// Account details come first, then movements. When both are cached, the list is
				// rebuilt from the process.
				if (requiresAccountRetrieval()) {
					retrieveCardOperation(false);
				} else if (requiresAccountMovementsRetrieval()) {
					retrieveCardMovementsInitialOperation();
				} else {
					reconstructAdapter(true);
				}
			}
		}

		super.onResume();

		if (listView != null) {
			final ViewTreeObserver listViewTreeObserver = listView.getViewTreeObserver();
			if (listViewTreeObserver != null) {
				// This is a one-shot listener; it removes itself on the first call. Overlay
				// geometry reads global visible rects, which are only valid after the list has
				// been laid out.
				listViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (listView != null) {
							final ViewTreeObserver listViewTreeObserver = listView.getViewTreeObserver();
							ToolsDeprecation.removeOnGlobalLayoutListener(listViewTreeObserver, this);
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
	 * Traces that the wallet bubble is being shown on this screen.
	 */
	private void traceWalletBubbleShowing() {
		final Session session = getSession();
		if ((session != null) && (walletBubble != null)) {
			if (session.isWalletBubbleVisible(getActivity()) && walletBubble.isCardDetail()) {
				traceUserInteraction("appStandaloneShowWalletBubble");
			}
		}
	}

	private void traceWalletBubbleInstallation() {
		final Session session = getSession();
		if ((session != null) && (walletBubble != null)) {
			final String packageName = walletBubble.getAppReference();
			// Trace the installation if it was launched from the bubble and the app is now installed
			if (!TextUtils.isEmpty(packageName)) {
				if (session.isWalletInstallationLaunched() && Tools.isApplicationInstalled(getActivity(), packageName)) {
					traceUserInteraction("appStandaloneInstallWalletFromBubble");
				}
			}

			// No matter what, if it was launched it is not anymore.
			session.setWalletInstallationLaunched(false);
		}
	}

	@Override
	public void walletBubbleClicked() {
		if (walletBubble != null) {
			traceUserInteraction("appStandalonePushWalletBubble");

			final String appPackageName = walletBubble.getAppReference();
			final String appUrl = walletBubble.getUrl();

			// If the app is not installed yet, remember that its installation was launched from here.
			if (!Tools.isApplicationInstalled(getActivity(), appPackageName)) {
				final Session session = getSession();
				if (session != null) {
					session.setWalletInstallationLaunched(true);
				}
			}

			Tools.launchWalletBubbleAppOrPlayStore(getActivity(), appPackageName, appUrl);
		}
	}

	@Override
	public void walletBubbleDismissed() {
		traceUserInteraction("appStandaloneCloseWalletBubble");

		if (walletBubble != null) {
			if (walletBubble.isCardDetail()) {
				// Take the upper header out.
				adapter.removeObject(topWalletBubbleHeader);
			}

			adapter.notifyDataSetChanged();

			final Session session = getSession();
			if (session != null) {
				session.setWalletBubbleDismissed();
			}
		}
	}

	/**
	 * Shows the card for CVV again, on the side it was showing, if it was being shown.
	 */
	private void onListViewLayout() {
		final ElectronicCardDetailProcess process = getProcess();
		if (process != null) {
			final boolean showCardForCVV = process.isShowingCardForCvv();
			if (showCardForCVV) {
				final boolean showFront = process.isShowingFront();
				showCardForCVV(false, showFront);
			}
		}
	}

	@Override
	public void onDestroy() {
		tryRecycleBitmap();
		super.onDestroy();
	}

	/**
	 * Releases the card bitmap, if there is one.
	 */
	private void tryRecycleBitmap() {
		if (cardBitmap != null) {
			// The header image is cleared before the reference is dropped, so the view does not
			// keep showing the released bitmap.
			Pnl01cItem.setImageNull(headerView);
			cardBitmap = null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getFragmentTag() {
		return TAG;
	}

	/**
	 * Gets the title, which is the number of the card.
	 */
	@Override
	public String getTitle(final Resources resource) {
		final ElectronicCardDetailProcess process = getProcess();
		return process.getNumberId();
	}

	@Override
	public String getSubtitle(Resources resources) {
		return null;
	}

	@Override
	public OptionMenu getContextualOptionsMenu(Resources resources) {
		boolean shouldShowQuieroOperativeOption = false;

		OptionMenu optionMenu = null;
		final ElectronicCardDetailProcess process = getProcess();
		if (process != null) {
			optionMenu = new OptionMenu();
			optionMenu.newMenuItem(R.id.quieroSearch).icon(R.drawable.icn_t_iconlib_c09_w).order(1)
					.title(resources.getString(R.string.search_transactions));

			optionMenu.newMenuItem(R.id.quieroMoreInfo).icon(R.drawable.icn_t_iconlib_d06_w).order(3)
					.title(resources.getString(R.string.more_information));

			final Card card = process.getAssociatedCard();
			final Card.CardTransactionsCapabilities transferCapabilities = card.getTransferCapabilities();
			// The operations option appears only when the capabilities allow managing limits. Null
			// capabilities hide it. Order 2 places it between search and more info.
			shouldShowQuieroOperativeOption |= ((transferCapabilities != null) ? transferCapabilities.getCanManageLimits() : false);

			if (shouldShowQuieroOperativeOption) {
				optionMenu.newMenuItem(R.id.quieroOperatives).icon(R.drawable.icn_t_iconlib_c02_w).order(2)
						.title(resources.getString(R.string.perform_operation));
			}
		}
		return optionMenu;
	}

	@Override
	public void onContextualOptionTouched(ContextualOptionsDialogFragment contextualOptionsDialogFragment, OptionMenuItem item) {
		final ElectronicCardDetailProcess process = getProcess();
		if (process != null) {
			final String cardId = process.getAssociatedCard().getProductId();
			switch (item.getId()) {
				case R.id.quieroSearch:
					// Set the filter to null
					process.setSearchFilter(null);
					final ElectronicCardTransactionSearchDialogFragment searchDialogFragment = ElectronicCardTransactionSearchDialogFragment
							.newInstance(process.getId());
					searchDialogFragment.setTargetFragment(this, REQUEST_CODE_TRANSACTION_SEARCH);
					searchDialogFragment.show(getFragmentManager(), searchDialogFragment.getTag());
					break;
				case R.id.quieroCardExtract:
					final CardExtractSearchDialogFragment fragment = CardExtractSearchDialogFragment.newInstance(process.getId());
					fragment.setTargetFragment(this, REQUEST_CODE_EXTRACT_SEARCH);
					fragment.show(getFragmentManager(), "com.rensatec.buzz.modules.cards.CardExtractSearchDialogFragment");
					break;
				case R.id.quieroOperatives:
					Intent intent = new Intent(getActivity(), ElectronicCardOperationsActivity.class);
					intent.putExtra("com.rensatec.buzz.modules.cards.ElectronicCardOperationsActivity.PARAM_SRC_DEBIT_CARD_ID", cardId);
					startActivity(intent);
					break;
				case R.id.quieroCardActivation:
					doInvokeActivateCard();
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
					// Cached limits open the sheet directly. Otherwise both channels are fetched,
					// and onNotificationPosted navigates.
					if (requiresCardLimitsRetrieval()) {
						retrieveCardLimitsOperation(true);
					} else {
						navigateToCardSheet();
					}
					break;
				default:
					super.onContextualOptionTouched(contextualOptionsDialogFragment, item);
					break;
			}
		}
	}

	/**
	 * Determines whether the required card limits are cached or not.
	 */
	private boolean requiresCardLimitsRetrieval() {
		boolean result = true;
		final Card card = getCard();
		if (card != null) {
			if (!card.isCardLimitsDirty()) {
				final ProvincialLimitList cardLimits = card.getCardLimits();
				if (cardLimits != null) {
					result = false;
				}
			} else {
				// Dirty limits reset both channel flags and drop the cached limits. The sheet then
				// waits for both channels again.
				limitPosRequested = limitAtmRequested = false;
				final ProvincialLimitList cardLimits = card.getCardLimits();
				if (cardLimits != null) {
					card.setCardLimits(null);
				}
			}
		}

		return result;
	}

	/**
	 * Launches the card limits retrieval operation.
	 */
	private void retrieveCardLimitsOperation(boolean retrieveLimits) {
		final ElectronicCardDetailProcess process = getProcess();
		if (process != null) {
			showProgressIndicator();
			process.invokeRetrieveCardLimitsOperation(retrieveLimits);
		}
	}

	/**
	 * Returns whether card refresh is available to be invoked.
	 * 
	 * @return true if available, false otherwise.
	 */
	@Override
	protected boolean isRefreshable() {
		final ElectronicCardDetailProcess process = getProcess();
		return ((process != null) && !process.isLoadingData());
	}

	/**
	 * Refreshes the card data.
	 */
	@Override
	protected void refresh() {
		final ElectronicCardDetailProcess process = getProcess();
		if (process != null) {
			final boolean isLoadingData = process.isLoadingData();
			if (!isLoadingData) {
				// Cached card data is cleared and pull down disabled before the list is rebuilt.
				// The card is then retrieved without details, which leads on to movements.
				process.clearCardData();
				notifyPullDowns = false;
				if (listView != null) {
					listView.setNotifyPullDowns(notifyPullDowns);
				}
				reconstructAdapter(true);
				retrieveCardOperation(false);
			}
		}
	}

	/**
	 * Obtains the associated <code>Card</code> with the current process.
	 * 
	 * @return The <code>Card</code>.
	 */
	private Card getCard() {
		final ElectronicCardDetailProcess process = getProcess();
		return (process != null) ? process.getAssociatedCard() : null;
	}

	/**
	 * Recreates the data of the adapter associated from the information of the corresponding process (
	 * <code>ElectronicCardDetailProcess</code>).
	 */
	private void reconstructAdapter(final boolean notify) {
		final ElectronicCardDetailProcess process = getProcess();
		if (process != null) {
			adapter.clear();
			adapter.addObject(LISTVIEW_ITEM_ID_HEADER);
			adapter.addObject(LISTVIEW_ITEM_ID_SORT);
			final List<BankAccountMovement> sortedMovements = process.getSortedMovements();
			// Let's see if the movement list is loaded
			final boolean movementListLoaded = process.isMovementListLoaded();

			adapter.addCollectionFrom(sortedMovements);
			final boolean isPullingDown = isPullingDownListView.get();
			Tools.logLine(getFragmentTag(), "reconstructAdapter isPullingDown: " + isPullingDown);
			if (isPullingDown) {
				// The refresh row goes after the movements, as the last data row.
				adapter.addObject(LISTVIEW_ITEM_ID_REFRESH);
			}
			//Empty adapter management.
			if (movementListLoaded && (sortedMovements != null) && (sortedMovements.size() == 0)) {
				adapter.addObject(LISTVIEW_ITEM_ID_EMPTY_ADAPTER);
			}
			if (notify) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Determines whether current fragment requires to obtain the card details.
	 * 
	 * @return <code>true</code> if they must be obtained. <code>false</code> if they are already obtained or they do
	 *         not need to be queried.
	 */
	private boolean requiresCardRetrieval() {
		boolean result = true;
		final Card card = getCard();
		if (card != null) {
			if (!card.isDetailsDirty()) {
				final Card.CardDetails details = card.getDetails();
				if (details != null) {
					result = false;
				}
			}
		}

		return result;
	}

	/**
	 * Determines whether account is in some valid state to start movements retrieval operations.
	 * 
	 * @return <code>true</code> if it must obtain the account details. <code>false</code> if they are already obtained
	 *         or they do not need to be queried.
	 */
	private boolean requiresAccountRetrieval() {
		boolean result = true;
		final BankAccount account = getBankAccount();
		if (account != null) {
			if (!account.isDetailsDirty()) {
				final BankAccount.BankAccountDetails details = account.getDetails();
				if (details != null) {
					result = false;
				}
			}
		}

		return result;
	}

	/**
	 * Determines whether current fragment requires to obtain the card movements.
	 * 
	 * @return <code>true</code> if they must be obtained. <code>false</code> if they are already obtained or they do
	 *         not need to be queried.
	 */
	private boolean requiresCardMovementsRetrieval() {
		boolean result = true;
		final Card card = getCard();
		if (card != null) {
			final CardMovementList movements = card.getMovements();
			if (movements != null) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Determines whether current fragment requires to obtain the account movements.
	 * 
	 * @return <code>true</code> if they must be obtained. <code>false</code> if they are already obtained or they do
	 *         not need to be queried.
	 */
	private boolean requiresAccountMovementsRetrieval() {
		boolean result = true;
		final BankAccount account = getBankAccount();
		if (account != null) {
			final BankAccountMovementList movements = account.getMovements();
			if (movements != null) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Invokes an operation to retrieve a card.
	 * 
	 * @param retrieveDetails
	 *            <code>true</code> if card details should be retrieved. <code>false</code> if only the card should
	 *            (then, it could query subsequently the details of the card).
	 */
	private void retrieveCardOperation(final boolean retrieveDetails) {
		final ElectronicCardDetailProcess process = getProcess();
		if (process != null) {
			showProgressIndicator();
			process.invokeRetrieveCardOperation(retrieveDetails);
		}
	}

	/**
	 * Invokes an operation to retrieve the first block of movements.
	 */
	private void retrieveCardMovementsInitialOperation() {
		final ElectronicCardDetailProcess process = getProcess();
		if (process != null) {
			showProgressIndicator();
			process.invokeRetrieveCardMovementsInitialOperation();
		}
	}

	/**
	 * Invokes an operation to retrieve the next block of movements.
	 */
	private void retrieveCardMovementsNextOperation() {
		final ElectronicCardDetailProcess process = getProcess();
		if (process != null) {
			process.invokeRetrieveCardMovementsNextOperation();
		}
	}

	/**
	 * Shows a dialog asking if the user wants to activate the card.
	 */
	private void doInvokeActivateCard() {
		final String literal = Tools.getStringLiteral(getSession(), "cards", "activation");
		MessageOkCancelDialogFragment fragment = MessageOkCancelDialogFragment.newInstance(null, literal, getString(R.string.yes),
				getString(R.string.no));
		fragment.setTargetFragment(this, REQUEST_CODE_CARD_ACTIVATION);
		fragment.show(getFragmentManager(), "com.rensatec.buzz.commons.ui.components.MessageOkCancelDialogFragment");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are acted on; cancelled dialogs do nothing.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
				case REQUEST_CODE_TRANSACTION_SEARCH:
					final ElectronicCardDetailProcess process = getProcess();
					if (process != null) {
						final ElectronicCardTransactionSearchResultFragment fragment = ElectronicCardTransactionSearchResultFragment
								.newInstance(process.getId());
						navigateToFragmentForResultNoAnimation(fragment);
					}
					break;
				case REQUEST_CODE_CARD_ACTIVATION:
					final ElectronicCardDetailProcess processActivate = getProcess();
					if (processActivate != null) {
						// Show the progress indicator
						showProgressIndicator();
						processActivate.invokeActivateCard();
					}
					break;
				case REQUEST_CODE_EXTRACT_SEARCH:
					final ElectronicCardDetailProcess currentProcess = getProcess();
					if (currentProcess != null) {
						// Extract results use a new process chained to the current one, with its
						// filter hidden.
						final ElectronicCardDetailProcess electronicProcess = ElectronicCardDetailProcess.newInstance(getActivity(),
								currentProcess.getCardId(), currentProcess);
						electronicProcess.setShowFilter(false);
						ElectronicCardTransactionSearchResultFragment fragment = ElectronicCardTransactionSearchResultFragment
								.newInstance(electronicProcess.getId());
						navigateToFragmentForResultNoAnimation(fragment);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Navigate to the card sheet fragment, which shows card limits.
	 */
	private void navigateToCardSheet() {
		final Card card = getCard();
		final ElectronicCardDetailProcess process = getProcess();
		if ((card != null) && card.getCardLimits() != null && (process != null)) {
			CardSheetFragment fragment = CardSheetFragment.newInstance(process.getId(), card);
			navigateToFragment(fragment);
		}
	}

	/**
	 * Determines whether the card details must be retrieved.
	 * 
	 * @return <code>false</code> if the card details are not dirty and have no basic information, <code>true</code>
	 *         otherwise.
	 */
	private boolean requiresCardDetailsRetrieval() {
		boolean result = true;
		final Card card = getCard();
		if (card != null) {
			if (!card.isDetailsDirty()) {
				final Card.CardDetails details = card.getDetails();
				if (details != null) {
					if (!details.hasBasicInformation()) {
						result = false;
					}
				}
			}
		}
		return result;
	}

	@Override
	protected void onNotificationPosted(String notification, Object info) {
		// Every notification ends any pending progress indicator, whichever branch handles it.
		hideProgressIndicator();

		// The CVV branch leaves the pull-down state and the adapter untouched, so an ongoing flip
		// is not disturbed by a list rebuild.
		if (RetrieveCardCvvJsonOperation.OPERATION_ID.equals(notification)) {
			// Continue the card flip.

			JSONParser document = JSONParserResponse.getJSONParser(info);
			if (document instanceof RetrieveCardCvvJsonOperation) {
				final RetrieveCardCvvJsonOperation response = (RetrieveCardCvvJsonOperation) document;
				resetCurrentOperation(response);
				processResponse(response, new Runnable() {
					@Override
					public void run() {
						String retrievedCvv = null;
						if (response != null) {
							// The first is preferred, but we'll take any.
							final String cvv = response.getCvv();
							final String csc4 = response.getCsc4();
							final String csc3 = response.getCsc3();

							if (!TextUtils.isEmpty(cvv)) {
								retrievedCvv = cvv;
							} else if (!TextUtils.isEmpty(csc4)) {
								retrievedCvv = csc4;
							} else {
								retrievedCvv = csc3;
							}
						}

						final ElectronicCardDetailProcess process = getProcess();
						if (process != null) {
							process.setCvv(retrievedCvv);
						}

						retrieveCardCvvContinue(retrievedCvv);
					}
				}, true, false);

				// Errors are handled after processResponse. Aborting tells the flip listener to
				// give up, after a delay.
				final boolean hasError = response.hasError();
				if (hasError) {
					retrieveCardCvvAbort();
				}
			}
		} else {
			boolean refreshComplete = true;

			// If not cardImage(bitmap) retrieval, then consider that the pull down reset should be done
			isPullingDownListView.set(false);
			reconstructAdapter(true);

			if ("com.rensatec.buzz.Constants.DIGITAL_SERVICE_NOTIFICATION".equals(notification)) {
				if (info instanceof XmlHttpClient.OperationInformation) {
					final XmlHttpClient.OperationInformation operation = (XmlHttpClient.OperationInformation) info;
					final HttpResponse response = operation.getServerResponse();
					if (response != null) {
						if (response.hasError()) {
							Tools.logLine(getFragmentTag(), "Error!");
						} else {
							byte[] data = response.getContent();
							if ((data != null) && (data.length > 0)) {
								final Session session = getSession();
								if (session != null) {
									final String key = operation.getUrl();
									// The image bytes are cached under the request URL, the same
									// key retrieveCardImage looks up.
									session.cacheImageContent(getActivity(), key, data, true, true);
								}

								// The old bitmap is released before the new one is decoded, so the
								// header never points at a stale image.
								tryRecycleBitmap();
								cardBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

								reconstructAdapter(true);
							}
						}
					}

				}
			} else if (RetrieveCardJsonOperation.OPERATION_ID.equals(notification)) {
				JSONParser document = JSONParserResponse.getJSONParser(info);
				if (document instanceof RetrieveCardJsonOperation) {
					final RetrieveCardJsonOperation response = (RetrieveCardJsonOperation) document;
					final boolean isRetrieveDetails = response.isRetrieveDetails();
					resetCurrentOperation(response);
					final boolean success = processResponse(response, new Runnable() {
						@Override
						public void run() {
							updateTitle();
							if (isRetrieveDetails) {
								// Since this is a debit card detail request navigate to the associated CardSheetFragment.
								navigateToCardSheet();
							} else {
								retrieveCardMovementsInitialOperation();
							}

							reconstructAdapter(true);
						}
					});
					// The refresh stays incomplete only after a successful card retrieval without
					// details. In that case the movements request follows, and the movements
					// notification completes the refresh.
					if (isRetrieveDetails) {
						// If we are doing the retrieve details there is no need to request the movements.
						refreshComplete = true;
					} else {
						if (success) {
							// We must wait for the movements.
							refreshComplete = false;
						}
					}
				}
			} else if (RetrieveCardMovementsJsonOperation.OPERATION_ID.equals(notification)) {
				JSONParser document = JSONParserResponse.getJSONParser(info);
				if (document instanceof RetrieveCardMovementsJsonOperation) {
					final RetrieveCardMovementsJsonOperation response = (RetrieveCardMovementsJsonOperation) document;
					resetCurrentOperation(response);
					processResponse(response, new Runnable() {
						@Override
						public void run() {
							updateFromRetrieveCardMovementsResponse(response);
							reconstructAdapter(true);
							// Only request image on an initial request
							if (response.isInitialRequest()) {
								retrieveCardImage();
							}
						}
					});
				}
			} else if (UpdateCardIsBlockedJsonOperation.OPERATION_ID.equals(notification)) {
				JSONParser document = JSONParserResponse.getJSONParser(info);
				if (document instanceof UpdateCardIsBlockedJsonOperation) {
					final UpdateCardIsBlockedJsonOperation response = (UpdateCardIsBlockedJsonOperation) document;
					resetCurrentOperation(response);
					processResponse(response, new Runnable() {
						@Override
						public void run() {
							// After a block or unblock, the card is retrieved again without
							// details, which chains into a fresh movements request.
							retrieveCardOperation(false);
						}
					});
				}
			} else if (RetrieveCardLimitsXmlOperation.OPERATION_ID.equals(notification)) {
				DocumentParser document = DocumentParserResponse.getDocumentParser(info);
				if (document instanceof RetrieveCardLimitsXmlOperation) {
					final RetrieveCardLimitsXmlOperation response = (RetrieveCardLimitsXmlOperation) document;
					resetCurrentOperation(response);
					processResponse(response, new Runnable() {
						@Override
						public void run() {
							setLimitFlag(response.getChannelCode());
							// The card sheet opens only after both the ATM and POS limit responses
							// have arrived, in either order.
							if (isLimitAtmRequested() && isLimitPosRequested()) {
								updateTitle();
								navigateToCardSheet();
							}
						}
					});
				}
			}

			if (refreshComplete) {
				final ElectronicCardDetailProcess process = getProcess();
				if (process != null) {
					process.setLoadingData(false);
				}

				refreshComplete();
			}
		}
	}

	/**
	 * Sets the requested flag of the according channel.
	 * @param channelCode
	 */
	private void setLimitFlag(final String channelCode) {
		// "CAJE" sets the ATM flag and "POS" sets the POS flag. Any other channel code is ignored.
		if (channelCode.equals("CAJE")) {
			limitAtmRequested = true;
		} else if (channelCode.equals("POS")) {
			limitPosRequested = true;
		}
	}

	@Override
	protected void onCurrentOperationCanceled() {
		// Cancelling a CVV request must also release the flip animation. Otherwise it would wait
		// for a result that never comes.
		if (isRetrieveCardCvvCurrentOperation()) {
			retrieveCardCvvAbort();
		}
		super.onCurrentOperationCanceled();
	}

	/**
	 * Determines whether the current operation is a RetrieveCardCVV one. 
	 */
	private boolean isRetrieveCardCvvCurrentOperation() {
		boolean result = false;
		final Session session = getSession();
		if (session != null) {
			final BaseOperation operation = session.getCurrentOperation();
			if (operation instanceof RetrieveCardCvvJsonOperation) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Notifies the listener that the digital card cvv retrieval has finished successfully.
	 * 
	 * @param cvv
	 */
	private void retrieveCardCvvContinue(final String cvv) {
		// Give the code control back to the flip animation.
		if (retrieveCardCVVListener != null) {
			retrieveCardCVVListener.onRetrieveCardCvvFinishedSuccessfully(cvv);
		}
	}

	/**
	 * Notifies the listener that the digital card cvv retrieval has finished UNSUCCESSFULLY.
	 */
	private void retrieveCardCvvAbort() {
		if (handler != null) {
			long delay = getCardFlipDelay();
			// The failure is reported after card_flip_delay milliseconds, which leaves time for
			// visual feedback. The delay is 0 when resources are unavailable.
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

	/**
	 * Returns a valid delay to provide visual feedback after an error or success notification is received.
	 * 
	 * @return The delay (in milliseconds).
	 */
	private long getCardFlipDelay() {
		long delay = 0;

		final Resources resources = getResources();
		if (resources != null) {
			delay = resources.getInteger(R.integer.card_flip_delay);
		}

		return delay;
	}

	/**
	 * Invokes card image retrieval or obtains it from cache.
	 */
	private void retrieveCardImage() {
		final Session session = getSession();
		final Updater updater = getUpdater();
		final FragmentActivity activity = getActivity();
		final Resources resources = getResources();
		if ((session != null) && (updater != null) && (activity != null) && (resources != null)) {
			final Card card = getCard();
			if (card != null) {
				final String url = CardUtils.getCoverUrl(activity, updater, card);
				if (url != null) {
					final SimpleByteArrayLruCache.CachedContent cached = session.getCachedImageContent(getActivity(), url);
					boolean retrieve = true;
					if (cached != null) {
						// Content not marked fromMemory is shown right away but still fetched
						// again from the network.
						retrieve = !cached.fromMemory;

						tryRecycleBitmap();
						final byte[] cardImage = cached.value;
						cardBitmap = BitmapFactory.decodeByteArray(cardImage, 0, cardImage.length);
					}

					if (retrieve) {
						updater.retrieveDigitalImage(url, "com.rensatec.buzz.Constants.DIGITAL_SERVICE_NOTIFICATION", this);
					}
				}
			}
		}
	}

	/**
	 * Updates the pull down state from the movements response, and advises the user when no movements were received.
	 * 
	 * @param response
	 */
	private void updateFromRetrieveCardMovementsResponse(final RetrieveCardMovementsJsonOperation response) {
		if (response != null) {
			if (!response.areThereMoreMovements()) {
				// Pull-down notifications stay enabled only while the server reports more
				// movements.
				notifyPullDowns = false;
				listView.setNotifyPullDowns(false);
			} else {
				notifyPullDowns = true;
				listView.setNotifyPullDowns(true);
			}
			final CardMovementList list = response.getMovementList();
			// An empty page triggers an advise message. The empty-list row is added separately in
			// reconstructAdapter.
			if ((list != null) && (list.getCount() == 0)) {
				String message = Tools.getStringLiteral(getSession(), "cards", "cardMovementsScroll");
				showAdviseMessage(null, message);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final ElectronicCardDetailProcess process = getProcess();
		if ((process != null) && (adapter != null)) {
			final Object item = adapter.getItem(position);
			if (item instanceof BankAccountMovement) {
				ToolsTracing.sendQueryStepAction(7,"consulta realizada:tarjeta", "", "consultas;consultas:tarjetas+tarjeta");

				final BankAccountMovement movement = (BankAccountMovement) item;
				// The detail fragment reads the selected movement through the process index, and
				// returns an index into the sorted list.
				final int index = process.getMovementIndex(movement);
				process.setSelectedMovementIndex(index);
				navigateToFragmentForResult(ElectronicCardTransactionDetailFragment.newInstance(process.getId()));
			} else if (item == LISTVIEW_ITEM_ID_HEADER) {
				adapter.onClick(view);
			}
		}
	}

	/**
	 * Recieves the result from the ElectronicCardTransactionDetailFragment and performs the selection of the
	 * transaction item within the listView.
	 */
	@Override
	protected void onFragmentResult(Object result) {
		final ElectronicCardDetailProcess process = getProcess();
		if (process != null) {

			reconstructAdapter(true);
			final List<BankAccountMovement> sortedMovements = process.getSortedMovements();
			if ((result instanceof Integer) && (sortedMovements != null) && (adapter != null) && (listView != null)) {
				final int sortedMovementsIndex = (Integer) result;
				// Indices outside the sorted list are ignored, so a stale result cannot select the
				// wrong row.
				if ((sortedMovementsIndex >= 0) && (sortedMovementsIndex < sortedMovements.size())) {
					final BankAccountMovement movement = sortedMovements.get(sortedMovementsIndex);
					// The adapter index includes the header and sort rows, so it differs from the
					// sorted-list index.
					final int listViewIndex = adapter.getIndex(movement);
					listView.setSelectionFromTop(listViewIndex, 0);
				}
			}
		}
	}

	@Override
	public void onSortChanged(boolean oldAscendent, boolean ascendent, SortableManager.SortableConcept<BankAccountMovement> oldSortConcept,
			SortableManager.SortableConcept<BankAccountMovement> currentSortConcept) {
		final ElectronicCardDetailProcess process = getProcess();
		// Sorting runs only when the direction or the concept actually changed.
		if ((process != null) && ((oldAscendent != ascendent) || (oldSortConcept != currentSortConcept))) {
			process.sortMovements(currentSortConcept, ascendent);
			reconstructAdapter(true);
			traceUserInteraction("appStandaloneChangeListOrderCard");
		}
	}

	@Override
	public boolean onBackPressed() {
		boolean handled = true;
		// While the overlay is shown, back only closes it and is not passed to the superclass.
		final boolean alreadyShown = isCardFlipLayoutShown();
		if (alreadyShown) {
			closeCardFlipLayout();
			handled = false;
		} else {
			handled = super.onBackPressed();
		}

		return handled;
	}

	/**
	 * Is card flip layout already shown?
	 */
	private boolean isCardFlipLayoutShown() {
		boolean alreadyShown = false;
		if (cardFlipLayout != null) {
			// The overlay counts as shown while it is attached to a parent.
			final ViewParent parent = cardFlipLayout.getParent();
			if (parent != null) {
				alreadyShown = true;
			} else {
				alreadyShown = false;
			}
		}

		return alreadyShown;
	}

	/**
	 * Closes the card flip layout.
	 */
	private void closeCardFlipLayout() {
		if (cardFlipLayout != null) {
			cardFlipLayout.closeAndExit();
		}
	}

	/**
	 * Animate the card associated to this fragment over the movements list so that it's able to flip to see its back.
	 * 
	 * @param animated
	 *            True if we should have an animation showing the card.
	 * @param showFront
	 *            True to explicitly show front of the card.
	 */
	private void showCardForCVV(boolean animated, boolean showFront) {
		// We create a new layout that will animate the flipping, 
		// add it to the master root layout of the activity and position it over the card
		// image in the header of the list view.
		final Card card = getCard();
		if (card != null) {
			final Card.CardTransactionsCapabilities capabilities = card.getTransferCapabilities();
			final boolean allowsCvvConsult = ((capabilities != null) && capabilities.allowsCvvConsult());
			if (allowsCvvConsult && (headerView != null) && (rootLayout != null)) {
				final boolean alreadyShown = isCardFlipLayoutShown();
				if (!alreadyShown) {
					doShowCardForCVV(animated, showFront);
				}
			}
		}
	}

	private void doShowCardForCVV(final boolean animated, final boolean showFront) {
		final ElectronicCardDetailProcess process = getProcess();
		// No overlay is built until the card bitmap has been decoded. Without the bitmap, the
		// front face and the start geometry cannot be computed.
		if ((process != null) && (headerView != null) && (cardBitmap != null)) {
			// Touches stay blocked until onCompleteExitAnimation re-enables them. This keeps a
			// pull down from starting under the overlay.
			listView.setBlockTouches(true); // To avoid the pull down operation.

			// Immediately set the flag to "mark" the current state of the fragment. 
			process.setShowingCardForCvv(true);
			process.setShowingFront(showFront);

			// Ask this fragment to invalidate the options menu, as the flip has started.
			invalidateContextualOptionsMenu();

			// Gather information absolute position of the bitmap in coordinates relative to the list view header.
			final float initialCardWidth = cardBitmap.getWidth();
			final float initialCardHeight = cardBitmap.getHeight();

			final Rect headerGlobalRect = new Rect();
			headerView.getGlobalVisibleRect(headerGlobalRect);

			final ViewGroup cardImageViewGroup = Pnl01cItem.getImageViewGroup(headerView);
			final ImageView cardImageView = Pnl01cItem.getImageView(headerView);
			final Rect cardImageRect = new Rect();
			cardImageView.getGlobalVisibleRect(cardImageRect);

			final float initialHorizontalMargin = cardImageRect.left;
			final float initialVerticalMargin = cardImageRect.top;

			final float initialScaledHeight = getResources().getDimensionPixelSize(R.dimen.pnl01_edge_size_imageview);
			// The header image height comes from resources, and its width keeps the bitmap's
			// aspect ratio. For example, 600/380 * 100 gives about 157.9.
			final float initialScaledWidth = initialCardWidth / initialCardHeight * initialScaledHeight;

			final Rect listViewRect = new Rect();
			listView.getGlobalVisibleRect(listViewRect);

			final int listViewWidth = listViewRect.width();
			final int listViewHeight = listViewRect.height();

			// Side of the card over the list, keeping the horizontal margin of the header image.
			final int finalCardSize = listViewWidth - (cardImageRect.left * 2);
			final int finalVerticalMargin = 0; // Always at zero.

			final int finalScaledWidth;
			final int finalScaledHeight;
			// The overlay is always square. Its side is the smaller of the list height and the
			// margin-reduced width.
			if (listViewHeight > finalCardSize) { // Portrait.
				finalScaledHeight = finalScaledWidth = finalCardSize;
			} else { // Landscape.
				finalScaledWidth = finalScaledHeight = listViewHeight;
			}
			// The card is bottom-aligned in the list. A 1600 px tall list with a 1000 px card
			// gives a 600 px top margin; in landscape the margin is 0.
			final int finalTopMargin = listViewHeight - finalScaledHeight;

			// The card starts scaled relative to its final size. Final scale and scaleY are always 1.
			final float initialScale = initialCardWidth / initialCardHeight / (finalCardSize / initialScaledHeight);
			final float finalScale = 1.0f;
			final float scaleY = 1;

			// The initial coordinates are relative to the listview. The final ones are fixed. We need to be careful
			// when applying the final changes to transform the coordinates from one system to another.
			final float initialX = initialHorizontalMargin;
			// Centers the card horizontally. With a 1080 px list and a 1000 px card, X is 40,
			// which equals the header image margin.
			final float finalX = (listViewWidth - finalScaledWidth) / 2.0f;
			// Converts the global top of the header image into list view coordinates. Because the
			// flip layout is square, it is shifted up by half the width-height gap. With an image
			// top of 300, a list top of 200, a width of 157.9 and a height of 100, the start Y is
			// about 71.05.
			final float initialY = initialVerticalMargin - listViewRect.top - (initialScaledWidth - initialScaledHeight) / 2;
			final int finalY = finalTopMargin + finalVerticalMargin;

			final CardBackgroundLayout backgroundLayout = new CardBackgroundLayout(getActivity());
			ViewGroup.LayoutParams params = new ViewGroup.MarginLayoutParams(listViewWidth, listViewHeight);
			((ViewGroup.MarginLayoutParams) params).topMargin = 0;
			final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) params);
			rootLayout.addView(backgroundLayout, layoutParams);

			cardFlipLayout = new CardFlipLayout(getActivity());
			params = new ViewGroup.MarginLayoutParams(finalScaledWidth, finalScaledHeight);
			final RelativeLayout.LayoutParams cardFlipLayoutParams = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) params);
			rootLayout.addView(cardFlipLayout, cardFlipLayoutParams);
			cardFlipLayout.setClipChildren(false);
			// Clipping is turned off on both layouts so the scaled and flipping card is not cut at
			// the layout bounds.
			rootLayout.setClipChildren(false);
			cardFlipLayout.clearMesasge();

			final Card card = getCard();
			if (card != null) {
				cardFlipLayout.setPan(card.getFormattedPAN());
				final Card.CardDetails details = card.getDetails();
				if (details != null) {
					cardFlipLayout.setExpirationDate(details.getExpirationDate());

					final ArrayList<Holder> holders = details.getHolders();
					if ((holders != null) && (holders.size() > 0)) {
						for (int j = 0; j < holders.size(); j++) {
							final Holder h = holders.get(j);
							// Only a holder with code "TIT" sets the name. If several holders
							// match, the last one wins.
							if ((h != null) && "TIT".equals(h.getHoldingCode())) {
								cardFlipLayout.setName(h.getName());
							}
						}
					}
				}

				final Card.CardStatusCode statusCode = card.getStatusCode();
				// An inactive card shows an activation message on the overlay instead of leaving
				// it blank.
				if (Card.CardStatusCode.INACTIVE.equals(statusCode)) {
					// Tell that the card must be activated before being used.
					final Session session = getSession();
					if (session != null) {
						final String nonActivated = Tools.getStringLiteral(session, "cards", "nonActivated");
						cardFlipLayout.setMessage(card.getStatusDescription(), nonActivated, R.drawable.icn_t_iconlib_g15_w_s, R.color.rm3);
					}
				}
			}

			final String retrievedCvv = process.getCvv();
			cardFlipLayout.setCvv(retrievedCvv);
			cardFlipLayout.setFrontImageBitmap(cardBitmap);
			// The back face is drawn at the final card side, which matches the size the card
			// reaches at the end of the enter animation.
			cardFlipLayout.createBackBitmap(finalCardSize);
			cardFlipLayout.setCardFlipListener(new CardFlipLayout.CardFlipListener() {
				@Override
				public void onCompleteSecondThirdAnimation() {
					// Faces are swapped at the two-thirds mark, while the card is edge-on, so the
					// change is not visible.
					cardFlipLayout.swapViews();
				}

				@Override
				public void onCompleteFrontToBackAnimation() {}

				@Override
				public void onCompleteFirstThirdAnimation() {
					// Invoke operation only if the CVV is not received yet.
					final String retrievedCvv = process.getCvv();
					// The CVV is requested only once per process. Later flips reuse the value
					// stored by setCvv and notify the listener right away.
					if (TextUtils.isEmpty(retrievedCvv)) {
						final Card card = getCard();
						if (card != null) {
							showProgressIndicator();
							invokeOperation(new RetrieveCardCvvJsonOperation(getToolBox(), card.getProductId()));
						}
					} else {
						if (retrieveCardCVVListener != null) {
							retrieveCardCVVListener.onRetrieveCardCvvFinishedSuccessfully(retrievedCvv);
						}
					}
				}

				@Override
				public void onDetectedFrontToBackFlip() {
					process.setShowingFront(false);
				}

				@Override
				public void onDetectedBackToFrontFlip() {
					process.setShowingFront(true);
				}

				@Override
				public void onCompleteExitAnimation() {
					// This undoes everything done on entry: the layout is detached and nulled, so
					// isCardFlipLayoutShown reports false again, and the header image, its alpha
					// and list touches are restored.
					rootLayout.removeView(cardFlipLayout);
					cardFlipLayout = null;
					cardImageView.setImageBitmap(cardBitmap);
					cardImageViewGroup.setAlpha(1.0f);
					listView.setBlockTouches(false); // Open list view touches again.
				}

				@Override
				public void onHalfExitAnimation() {
					// Removing the background and clearing the showing flag halfway through the
					// exit lets the menu come back before the card finishes leaving.
					rootLayout.removeView(backgroundLayout);
					process.setShowingCardForCvv(false);
					invalidateContextualOptionsMenu();
				}
			});

			backgroundLayout.setCardCloseListener(new CardBackgroundLayout.CardCloseListener() {
				@Override
				public void onCardCloseRequested() {
					closeCardFlipLayout();
				}
			});

			// Dim the header card image while the flip layout is shown. It is restored when the exit animation ends.
			cardImageViewGroup.setAlpha(0.2f);

			// Show the correct side of the card before placing it over the bitmap.
			cardFlipLayout.showFrontOrBack(showFront);
			cardFlipLayout.setup(initialX, finalX, initialY, finalY, initialScale, finalScale);
			if (animated) {
				cardFlipLayout.animateEnter();
			} else {
				// The non-animated path is used when restoring after layout. It places the card
				// straight at its final position and scale.
				cardFlipLayoutParams.leftMargin = (int) finalX;
				cardFlipLayoutParams.topMargin = finalY;
				cardFlipLayout.setLayoutParams(cardFlipLayoutParams);
				cardFlipLayout.setScaleX(finalScale);
				cardFlipLayout.setScaleY(scaleY);

				// When the CVV is already known, this overrides showFront and shows the back.
				if (!TextUtils.isEmpty(retrievedCvv)) {
					// Show in front the back side of the card, if we already know the CVV.
					cardFlipLayout.showFrontOrBack(false);
				}
			}
		}
	}

	public void setRetrieveCardCVVListener(RetrieveCardCVVListener retrieveCardCVVListener) {
		this.retrieveCardCVVListener = retrieveCardCVVListener;
	}

	public interface RetrieveCardCVVListener {
		public void onRetrieveCardCvvFinishedSuccessfully(String cvv);

		public void onRetrieveCardCvvFinishedUnsuccessfully();
	}

	public boolean isLimitAtmRequested() {
		return limitAtmRequested;
	}

	public boolean isLimitPosRequested() {
		return limitPosRequested;
	}

	/**
	 * Obtains the associated <code>BankAccount</code> with the current process.
	 * 
	 * @return The <code>BankAccount</code>.
	 */
	private BankAccount getBankAccount() {
		final ElectronicCardDetailProcess process = getProcess();
		return ((process != null) ? process.getAccount() : null);
	}

	/**
	 * Private adapter.
	 */
	class ElectronicCardDetailFragmentAdapter extends ObjectCollectionAdapter implements View.OnClickListener {

		public ElectronicCardDetailFragmentAdapter(Context context) {
			super(context);
		}

		@Override
		protected View getView(int position, Object item, View convertView, ViewGroup parent) {
			View view = convertView;
			if (item instanceof BankAccountMovement) {
				// Recycled views are reused only when the item class reports it can manage them;
				// otherwise a fresh view is inflated.
				if ((convertView == null) || !TransactionItem.canManageView(view)) {
					view = TransactionItem.inflateView(getActivity(), parent);
				}
				BankAccountMovement bankAccountMovement = (BankAccountMovement) item;
				TransactionItem.setData(view, simpleDateFormatDay, simpleDateFormatMonth, bankAccountMovement);
			} else if (item.equals(topWalletBubbleHeader)) {
				if ((convertView == null) || !WalletBubbleItem.canManageView(view)) {
					view = WalletBubbleItem.inflateView(getActivity(), null);
				}
				WalletBubbleItem.setData(view, walletBubble, walletBubbleListener);
			} else if (item instanceof Integer) {
				// Identity comparison works because the adapter holds these same constant Integer
				// objects.
				if (item == LISTVIEW_ITEM_ID_SORT) {
					if ((view == null) || !SortableItem.canManageView(view)) {
						view = SortableItem.inflateView(getActivity(), parent);
					}
					SortableItem.setData(view, sortableManager);
				} else if (item == LISTVIEW_ITEM_ID_HEADER) {
					// The header view is created once and kept regardless of convertView. The CVV
					// overlay reads its geometry and image view directly.
					if (headerView == null) {
						headerView = Pnl01cItem.inflateView(getActivity(), parent);
						final ImageView cardImageView = Pnl01cItem.getImageView(headerView);
						if (cardImageView != null) {
							final Resources resources = getResources();
							final ViewGroup.LayoutParams layoutParams = cardImageView.getLayoutParams();
							if ((resources != null) && (layoutParams != null)) {
								final int CARD_WIDTH = resources.getDimensionPixelSize(R.dimen.pnl01_edge_card_width_imageview);
								final int CARD_HEIGHT = resources.getDimensionPixelSize(R.dimen.pnl01_edge_card_height_imageview);
								layoutParams.width = CARD_WIDTH;
								layoutParams.height = CARD_HEIGHT;
								cardImageView.setLayoutParams(layoutParams);
							}
						}
					}

					view = headerView;

					final ElectronicCardDetailProcess process = getProcess();
					if (process != null) {
						process.isShowingCardForCvv();					
					}

					final BankAccount bankAccount = getBankAccount();
					Pnl01cItem.setData(process.getNumberId().toString(),view, bankAccount, getCard());
				} else if (item == LISTVIEW_ITEM_ID_REFRESH) {
					if ((view == null) || !RefreshItem.canManageView(view)) {
						view = RefreshItem.inflateView(getActivity(), parent);
					}
				} else if (item == LISTVIEW_ITEM_ID_EMPTY_ADAPTER) {
					if ((view == null) || !Mdl14Item.canManageView(view)) {
						view = Mdl14Item.inflateView(getActivity(), parent);
					}
					Mdl14Item.setData(view, getString(R.string.no_movements_in_this_account), R.drawable.icn_t_iconlib_m03_k3_xl);
				}
			}

			return view;
		}

		@Override
		public void onClick(View v) {
			// A header click always enters animated and starts on the front face.
			showCardForCVV(true, true);
		}
	}
}

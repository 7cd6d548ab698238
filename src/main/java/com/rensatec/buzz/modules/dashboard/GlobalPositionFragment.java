/*
 * Builds the logged-in customer's product overview: a list with a chart row, notification and
 * wallet bubbles, and one header per product family followed by that family's products. Loading
 * runs as a chain: doEnsureGlobalPositionData starts the next missing request (configuration, then
 * products, then debit cards), each reply arrives in onNotificationPosted, is stored in the
 * Session, and ends by calling the ensure step again, which starts the following request or
 * finishes. The list is rebuilt from the Session by updateAdapterFromSession, and the adapter
 * turns each stored object (marker Integer, summary header or product) into a row and a tap into
 * navigation to that product's detail screen. The Session and the adapter are the shared state;
 * the fragment also listens for session events, image downloads, bubble actions and the rate-me
 * dialog.
 */
package com.rensatec.buzz.modules.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.Constants;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.notifications.BubbleNotificationsListener;
import com.rensatec.buzz.commons.notifications.NotificationsManager;
import com.rensatec.buzz.commons.tools.SessionCardImageContentsDownloader;
import com.rensatec.buzz.commons.tools.SessionImageContentsDownloader;
import com.rensatec.buzz.commons.tools.SimpleByteArrayLruCache;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.BaseSlidingActivity;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.PieGraphicView;
import com.rensatec.buzz.commons.ui.components.RateMeDialogClickedButton;
import com.rensatec.buzz.commons.ui.components.items.Mdl14Item;
import com.rensatec.buzz.commons.ui.components.items.NotificationBubbleItem;
import com.rensatec.buzz.commons.ui.components.items.ProductItem;
import com.rensatec.buzz.commons.ui.components.items.TitleWithAmountItem;
import com.rensatec.buzz.commons.ui.components.items.WalletBubbleItem;
import com.rensatec.buzz.commons.ui.components.items.WeightGraphicTwoLabelItem;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.Annuity;
import com.rensatec.buzz.model.BalanceDistribution;
import com.rensatec.buzz.model.BalanceDistributionList;
import com.rensatec.buzz.model.BalanceDistributionSector;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.Company;
import com.rensatec.buzz.model.Configuration;
import com.rensatec.buzz.model.Deposit;
import com.rensatec.buzz.model.Euroterm;
import com.rensatec.buzz.model.Family;
import com.rensatec.buzz.model.FamilyList;
import com.rensatec.buzz.model.Fund;
import com.rensatec.buzz.model.GameStatus;
import com.rensatec.buzz.model.Gbp;
import com.rensatec.buzz.model.Insurance;
import com.rensatec.buzz.model.Issp;
import com.rensatec.buzz.model.Lci;
import com.rensatec.buzz.model.LciUtils;
import com.rensatec.buzz.model.Loan;
import com.rensatec.buzz.model.MutualFund;
import com.rensatec.buzz.model.Notification;
import com.rensatec.buzz.model.NotificationsList;
import com.rensatec.buzz.model.PensionPlan;
import com.rensatec.buzz.model.Portfolio;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.PublicConfiguration;
import com.rensatec.buzz.model.RemoteManager;
import com.rensatec.buzz.model.RemoteManagerRegistration;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.ReverseMortgage;
import com.rensatec.buzz.model.SessionUser;
import com.rensatec.buzz.model.StockAccount;
import com.rensatec.buzz.model.TermInvestment;
import com.rensatec.buzz.model.TrustFund;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.model.utils.FundUtils;
import com.rensatec.buzz.model.utils.PensionPlanUtils;
import com.rensatec.buzz.modules.accounts.AccountDetailFragment;
import com.rensatec.buzz.modules.accounts.processes.AccountDetailProcess;
import com.rensatec.buzz.modules.cards.CardDetailFragment;
import com.rensatec.buzz.modules.cards.DebitCardDetailFragment;
import com.rensatec.buzz.modules.cards.ElectronicCardDetailFragment;
import com.rensatec.buzz.modules.cards.operations.RetrieveDebitCardXmlOperation;
import com.rensatec.buzz.modules.cards.processes.CardDetailProcess;
import com.rensatec.buzz.modules.cards.processes.DebitCardDetailProcess;
import com.rensatec.buzz.modules.cards.processes.ElectronicCardDetailProcess;
import com.rensatec.buzz.modules.dashboard.charts.GlobalPositionGraphicActivity;
import com.rensatec.buzz.modules.dashboard.operations.RetrieveConfigurationJsonOperation;
import com.rensatec.buzz.modules.dashboard.operations.RetrieveGameStatusJsonOperation;
import com.rensatec.buzz.modules.dashboard.operations.RetrieveNotificationsJsonOperation;
import com.rensatec.buzz.modules.elastic_search.ElasticSearchDialogFragment;
import com.rensatec.buzz.modules.insurances.InsuranceDetailFragment;
import com.rensatec.buzz.modules.insurances.processes.InsuranceDetailProcess;
import com.rensatec.buzz.modules.lci.LciDetailFragment;
import com.rensatec.buzz.modules.lci.processes.LciDetailProcess;
import com.rensatec.buzz.modules.mortgages_loans.MortgageAndLoanDetailFragment;
import com.rensatec.buzz.modules.mortgages_loans.processes.MortgageAndLoanDetailProcess;
import com.rensatec.buzz.modules.mutual_fund.MutualFundDetailFragment;
import com.rensatec.buzz.modules.mutual_fund.processes.MutualFundDetailProcess;
import com.rensatec.buzz.modules.personal_area.RateMeDialogFragment;
import com.rensatec.buzz.modules.personal_area.operations.RetrieveManagerJsonOperation;
import com.rensatec.buzz.modules.savings_investments.AnnuityDetailFragment;
import com.rensatec.buzz.modules.savings_investments.CompanyDetailFragment;
import com.rensatec.buzz.modules.savings_investments.DepositDetailFragment;
import com.rensatec.buzz.modules.savings_investments.EurotermDetailFragment;
import com.rensatec.buzz.modules.savings_investments.FundDetailFragment;
import com.rensatec.buzz.modules.savings_investments.GbpDetailFragment;
import com.rensatec.buzz.modules.savings_investments.IsspDetailFragment;
import com.rensatec.buzz.modules.savings_investments.PensionPlanDetailFragment;
import com.rensatec.buzz.modules.savings_investments.PortfolioDetailFragment;
import com.rensatec.buzz.modules.savings_investments.ReverseMortgageDetailFragment;
import com.rensatec.buzz.modules.savings_investments.processes.AnnuityDetailProcess;
import com.rensatec.buzz.modules.savings_investments.processes.CompanyDetailProcess;
import com.rensatec.buzz.modules.savings_investments.processes.DepositDetailProcess;
import com.rensatec.buzz.modules.savings_investments.processes.EurotermDetailProcess;
import com.rensatec.buzz.modules.savings_investments.processes.FundDetailProcess;
import com.rensatec.buzz.modules.savings_investments.processes.GbpDetailProcess;
import com.rensatec.buzz.modules.savings_investments.processes.IsspDetailProcess;
import com.rensatec.buzz.modules.savings_investments.processes.PensionPlanDetailProcess;
import com.rensatec.buzz.modules.savings_investments.processes.PortfolioDetailProcess;
import com.rensatec.buzz.modules.savings_investments.processes.ReverseMortgageDetailProcess;
import com.rensatec.buzz.modules.security.operations.GlobalPositionOperation;
import com.rensatec.buzz.modules.security.operations.GlobalPositionOperationBuilder;
import com.rensatec.buzz.modules.startup.MainActivity;
import com.rensatec.buzz.modules.term_investment.TermInvestmentDetailFragment;
import com.rensatec.buzz.modules.term_investment.processes.TermInvestmentDetailProcess;
import com.rensatec.buzz.modules.transfers.GlobalPositionTransfersActivity;
import com.rensatec.buzz.modules.trust_fund.TrustFundDetailFragment;
import com.rensatec.buzz.modules.trust_fund.processes.TrustFundDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Registered as session listener, notification-image listener, card-image download listener and
 * wallet bubble listener, so callbacks from several sources lead back to the same two refresh
 * paths: a full rebuild through updateAdapterFromSession or a redraw through notifyDataSetChanged.
 */
public class GlobalPositionFragment extends BaseFragment 
	implements Session.SessionListener, NotificationsManager.NotificationImagesDownloadFinishedListener, 
	SessionImageContentsDownloader.SessionImageContentsDownloadListener, WalletBubbleItem.WalletBubbleListener {

	/**
	 * Location key used to fetch the top and bottom bubble notifications, used as the base of the
	 * per-family header locations, and passed to every product row.
	 */
	public static final String SCREEN_LOCATION = "products";	
	/**
	 * Used both as the log tag and as the value returned by getFragmentTag.
	 */
	public static final String TAG = "com.rensatec.buzz.modules.dashboard.GlobalPositionFragment";
	
	/**
	 * The list that shows the rows built by the adapter; onViewCreated gives it its footer,
	 * adapter, click handler and pull-to-refresh.
	 */
	@ViewById(R.id.listView)
	private ListView listView;
	
	/**
	 * Marker items stored directly in the adapter for the chart row and the unavailable-service
	 * row; getView and onItemClick recognise them with ==, so rows must be added with these same
	 * constant objects.
	 */
	private static final Integer LISTVIEW_ITEM_ID_GRAPHIC = 0;
	private static final Integer LISTVIEW_ITEM_ID_MDL14 = 1;
	
	/**
	 * Created once in onCreate and kept across view recreations, so rows built for an earlier view
	 * are still there when onViewCreated runs again; it also serves as the list's click listener.
	 */
	private GlobalPositionFragmentAdapter adapter;
	/**
	 * The single chart row view, inflated in createGraphicView; getView returns this same instance
	 * for the chart marker instead of a recycled view.
	 */
	private View pieGraphicView;
	/**
	 * Scroll position saved on each list tap: the first visible row index and that row's top
	 * offset in pixels. -1 means nothing has been saved, and onViewCreated restores it only when
	 * the adapter already has rows.
	 */
	private int prevSelectedIndex = -1;
	private int prevTop = -1;
	/**
	 * Set by refresh() when pull-to-refresh starts; while it is set, every pass through
	 * doEnsureGlobalPositionData ends by calling refreshComplete.
	 */
	private AtomicBoolean isRefreshing = new AtomicBoolean(false);
	/**
	 * Taken from the session in onCreate; when it is null, every bubble lookup and notification
	 * update in this class is skipped.
	 */
	private NotificationsManager notificationsManager;
	/**
	 * Holds the configuration request from the moment it is started until its notification
	 * arrives; isRetrievingConfigurationData needs this to be non-null as well as the current
	 * operation to be of that type.
	 */
	private RetrieveConfigurationJsonOperation currentRetrieveConfiguration;
	
	/**
	 * Marker headers for the bubble rows, made with null title and amount; getView, onItemClick
	 * and the dismiss listeners find them by reference, so each rebuild creates new ones and
	 * replaces these fields.
	 */
	private TitleWithAmountItem.SummaryHeader topNotificationBubbleHeader;
	private TitleWithAmountItem.SummaryHeader bottomNotificationBubbleHeader;
	/**
	 * The cards family header, remembered when it is set to show the wallet bubble.
	 */
	private TitleWithAmountItem.SummaryHeader cardsHeader;
	private TitleWithAmountItem.SummaryHeader topWalletBubbleHeader;
	
	// Graphic
	private List<PieGraphicView.PieSlice> financingPieSlices = new ArrayList<PieGraphicView.PieSlice>();
	/**
	 * Per-sector slices for the two charts, emptied and refilled on each adapter rebuild and sent
	 * whole to the full-screen chart screen.
	 */
	private List<PieGraphicView.PieSlice> investmentPieSlices = new ArrayList<PieGraphicView.PieSlice>();
	/**
	 * Summary slices for the investment and financing charts, created in createGraphicView and
	 * overwritten by updateChartDataFromSession; their hasAdditionalData flag decides whether the
	 * chart may open full screen.
	 */
	private PieGraphicView.PieSlice investmentPieSlice;
	private PieGraphicView.PieSlice financingPieSlice;
	/**
	 * While this is non-null, launchGraphicFullScreen does nothing.
	 */
	private ElasticSearchDialogFragment searchDialogFragment;
	
	/**
	 * Separate listeners for each bubble kind, so dismissing a bubble removes or rebuilds the
	 * right part of the list; all are created by createNotificationsListeners during onCreate and
	 * read by getView.
	 */
	private BubbleNotificationsListener topBubbleNotificationsListener;
	private BubbleNotificationsListener bottomBubbleNotificationsListener;
	private BubbleNotificationsListener headerBubbleNotificationsListener;
	private BubbleNotificationsListener productBubbleNotificationsListener;
	
	/**
	 * Registers with the session and reads the wallet bubble setting before any view exists; the
	 * registration is undone in onDestroy.
	 */
	@Override	
    public void onCreate(Bundle savedInstanceState) {
		Tools.logLine(TAG, "onCreate: " + this);
		
		// Wallet bubble rows call back into this fragment through this field, which getView passes
		// to the row views.
		walletBubbleListener = this;
		
		Activity activity = getActivity();
		Tools.logLine(TAG, "activity = " + activity);
		
		super.onCreate(savedInstanceState);
		
		// Building the adapter here rather than in onViewCreated lets its rows outlive the view.
		adapter = new GlobalPositionFragmentAdapter(activity);
		
		Session session = getSession();
		if(session != null) {
			session.addSessionListener(this);
			notificationsManager = session.getNotificationsManager();
			PublicConfiguration publicConfiguration = session.getPublicConfiguration();
			if (publicConfiguration != null) {
				walletBubble = publicConfiguration.getWalletBubble();
			}
		}
		
		// Must run before the first getView, which hands these listeners to the bubble and product
		// rows.
		createNotificationsListeners();
	}
	
	@Override	
    public void onPause() {
		Tools.logLine(TAG, "onPause: " + this);
		
		Activity activity = getActivity();
		Tools.logLine(TAG, "activity = " + activity);
		
		super.onPause();
	}
	
	/**
	 * On every resume: trace the screen, maybe show the rate-me dialog, rebuild the rows from the
	 * session, and, if the activity is not finishing, continue loading whatever data is still
	 * missing.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Tools.logLine(TAG, "onResume: " + this);
		
		Activity activity = getActivity();
		Tools.logLine(TAG, "activity = " + activity);
		
		Session session = this.getSession();
		// Assumes a session exists here; this method does no null check, unlike onCreate and
		// onDestroy.
		if(session.isLogged()) {

			ArrayList<String> list = new ArrayList<String>();
			list.add("inicio");
			list.add("login");
			list.add("posicion global");

			// The screen's trace path is sent each time the screen resumes while logged in.
			ToolsTracing.sendDate(list, session);
		}
		
		// Display Puntuame!
		if (session.getPublicConfiguration() != null
				&& session.getPublicConfiguration().getUsePuntuame()
				&& session.isLogged()) {
			
				// Shown only when the public configuration turns the rating prompt on and the user
				// is logged in; showRateAppDialog then applies its own waiting period.
				showRateAppDialog(activity);
		}		
				
		if(requiresDelayedNavigation()) {
		}
		
		// Rebuilding first lets the screen show the data already in the session before any new
		// request returns.
		updateAdapterFromSession();
		
		if (activity != null && !activity.isFinishing()) {
			ensureGlobalPositionData();
		}
	}

	/**
	 * Unregisters the session listener added in onCreate so the session stops calling a destroyed
	 * fragment.
	 */
	@Override
	public void onDestroy() {
		Tools.logLine(TAG, "onDestroy: " + this);
		
		Activity activity = getActivity();
		Tools.logLine(TAG, "activity = " + activity);
		
		Session session = getSession();
		if(session != null)
			session.removeSessionlistener(this);
		
        super.onDestroy();
    }
	
	/**
	 * Opens the help screen when the session says help must be shown; it runs from onSessionStart.
	 */
	private void launchHelpLayer() {
		Session session = getSession();
		if(session != null && session.isMustShowHelp()) {
			Intent intent = new Intent(getActivity(), HelpActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Selecting the fragment continues the loading chain in the same way a resume does.
	 */
	@Override
	public void onSelected() {
		super.onSelected();
		Tools.logLine(TAG, "onSelected");
		doEnsureGlobalPositionData();
	}
	
	/**
	 * Opens the full-screen chart only when no search dialog is held, the user is logged in and at
	 * least one chart has sectors.
	 */
	private void launchGraphicFullScreen() {
		if(searchDialogFragment == null) {
			Session session = getSession();
			if(session != null && session.isLogged()) {
				if(pieSlicesHaveValue()) {
					Activity activity = getActivity();
					if(activity != null) {
						Intent intent = new Intent(activity, GlobalPositionGraphicActivity.class);
						
						// First we share just one slice per section
						intent.putExtra("com.rensatec.buzz.modules.dashboard.charts.GlobalPositionGraphicActivity.PARAM_INVESTMENT_SLICE", investmentPieSlice);
						intent.putExtra("com.rensatec.buzz.modules.dashboard.charts.GlobalPositionGraphicActivity.PARAM_FINANCING_SLICE", financingPieSlice);
						
						// Send these lists too
						intent.putExtra("com.rensatec.buzz.modules.dashboard.charts.GlobalPositionGraphicActivity.PARAM_INVESTMENT_SLICES", (Serializable) investmentPieSlices);
						// These casts work because both fields are ArrayList instances, which are
						// Serializable.
						intent.putExtra("com.rensatec.buzz.modules.dashboard.charts.GlobalPositionGraphicActivity.PARAM_FINANCING_SLICES", (Serializable) financingPieSlices);
						
						// If nothing is invested but money is borrowed, select the financing chart
						if(!hasInvestmentValue() && hasFinancingValue())
							intent.putExtra("com.rensatec.buzz.modules.dashboard.charts.GlobalPositionGraphicActivity.PARAM_DEFAULT_SELECTED", 1);
						// Without the default-selection extra the chart screen gets no choice from
						// here; with it, index 1 selects the financing chart.
						startActivity(intent);
					}
				}
			}
		}
	}
	
	/**
	 * A chart counts as having value only when its summary slice exists and its distribution had
	 * at least one sector; a balance without sectors does not count.
	 */
	private boolean pieSlicesHaveValue() {
		return hasInvestmentValue() || hasFinancingValue();
	}
	
	private boolean hasInvestmentValue() {
		if(investmentPieSlice == null || !investmentPieSlice.hasAdditionalData())
			return false;
		else
			return true;
	}
	
	private boolean hasFinancingValue() {
		if(financingPieSlice == null || !financingPieSlice.hasAdditionalData())
			return false;
		else
			return true;
	}
	
	/**
	 * Same as doEnsureGlobalPositionData plus one log line; lifecycle and response paths call this
	 * name, while onSelected calls the inner method directly.
	 */
	private void ensureGlobalPositionData() {
		Tools.logLine(TAG, "ensureGlobalPositionData");
		doEnsureGlobalPositionData();
	}
	
	/**
	 * Starts at most one request per call, choosing the first missing piece in a fixed order:
	 * configuration, products, then debit cards. Each response handler calls back in, so repeated
	 * calls walk the chain; when nothing is missing it updates the menu buttons and may schedule a
	 * pending navigation.
	 */
	private void doEnsureGlobalPositionData() {
		Tools.logLine(TAG, "doEnsureGlobalPositionData");
		Session session = this.getSession();
		// Without a session every flag below is false, so the first branch picks the configuration
		// request.
		boolean refreshConfigurationData = session != null && session.isConfigurationRefreshNeeded();
		boolean refreshGlobalPositionData = session != null && session.isGlobalPositionRefreshNeeded();
		boolean hasConfigurationData = session != null && session.hasConfigurationData();
		boolean hasProductsData = session != null && session.hasProductsData();
		boolean hasDebitCardsData = session != null && session.hasDebitCardsData();
		boolean hasAccountsContactsData = session != null && session.hasAccountsContactsData();
		boolean hasCardsContactsData = session != null && session.hasCardsContactsData();
		boolean isRetrievingConfigurationData = isRetrievingConfigurationData();
		boolean isRetrievingProductsData = isRetrievingProductsData();
		
		Tools.logLine(TAG, "refreshConfigurationData = " + refreshConfigurationData);
		Tools.logLine(TAG, "refreshGlobalPositionData = " + refreshGlobalPositionData);
		Tools.logLine(TAG, "hasConfigurationData = " + hasConfigurationData);
		Tools.logLine(TAG, "hasProductsData = " + hasProductsData);
		Tools.logLine(TAG, "hasAccountsContactsData = " + hasAccountsContactsData);
		Tools.logLine(TAG, "hasCardsContactsData = " + hasCardsContactsData);
		Tools.logLine(TAG, "isRetrievingConfigurationData = " + isRetrievingConfigurationData);
		Tools.logLine(TAG, "isRetrievingProductsData = " + isRetrievingProductsData);
		
		// Only configuration and products requests count as in flight; a debit card or manager
		// request does not block the first two branches.
		boolean isRetrievingData = (isRetrievingConfigurationData || isRetrievingProductsData);
		
		boolean invokeRetrieval = false;
		// Trace for a new session: no configuration gives a configuration request; after its reply
		// the products request; once products are stored and neither configuration nor products is
		// in flight, the debit card request; after it sets the debit card flag, the last branch
		// runs.
		if((hasConfigurationData == false || refreshConfigurationData) && isRetrievingData == false) {
			invokeRetrieval = true;
			retrieveConfiguration();	
		} else if((hasProductsData == false || refreshGlobalPositionData) && isRetrievingData == false) {
			invokeRetrieval = true;
			retrieveProducts();
		} else if(hasDebitCardsData == false && isRetrievingData == false
				&& !(getCurrentOperation() instanceof RetrieveDebitCardXmlOperation)) {
			// Debit cards come last; their handler then asks for the remote manager.
			invokeRetrieval = true;
			retrieveDebitCards();
		} else {
			// This branch also runs while a configuration or products request is in flight,
			// because all three branches above need isRetrievingData to be false.
			updateSlidingButtons();
			// Check whether a later navigation is required
			boolean requiresLaterNavigation = checkLaterNavigation();
			// Posting to a new Handler runs the navigation after the current call has returned
			// instead of from inside a lifecycle callback or response handler.
			if(requiresLaterNavigation) {
				// Post the navigation so it runs later on the handler's thread
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						tryDelayedNavigation();
					}
				});
			}
		}
		// After a pull-to-refresh has set the flag, every pass ends the refresh indicator, whether
		// or not it started a new request.
		if(isRefreshing.get()) {
			refreshComplete();
		}
		Tools.logLine(TAG, "retrieval invoked = " + invokeRetrieval);
	}
	
	/**
	 * Rebuilds the sliding menu buttons from the session's configured menu links; nothing happens
	 * when the host is not a BaseSlidingActivity or there is no session.
	 */
	private void updateSlidingButtons() {
		Activity activity = this.getActivity();
		Session session = getSession();
		if ( activity instanceof BaseSlidingActivity ) {
			if(session != null) {
				ArrayList<PublicConfiguration.MenuLink> configuredMenuLinks = session.getConfiguredMenuLinks();
				((BaseSlidingActivity)activity).reconstructButtonsContainer(configuredMenuLinks, false);
			}
		}
	}
	
	/**
	 * A refresh is allowed only while no configuration or products request is in flight, which
	 * stops two such requests from overlapping.
	 */
	private boolean canBeRefreshed() {
		boolean isRetrievingConfigurationData = isRetrievingConfigurationData();
		boolean isRetrievingProductsData = isRetrievingProductsData();
		boolean isRetrievingData = (isRetrievingConfigurationData || isRetrievingProductsData);
		return isRetrievingData == false;
	}
	
	@Override
	protected boolean isRefreshable() {
		return canBeRefreshed();
	}

	/**
	 * The flag is set before the ensure pass so that pass can end the refresh indicator.
	 */
	@Override
	protected void refresh() {
		if(canBeRefreshed()) {
			isRefreshing.set(true);
			ensureGlobalPositionData();
		}
	}

	/**
	 * Both checks are needed: the current operation must be a configuration request and the stored
	 * reference must still be set, and that reference is cleared as soon as its notification
	 * arrives.
	 */
	private boolean isRetrievingConfigurationData() {
		BaseOperation currentOperation = getCurrentOperation();
		boolean oustandingRetrieveConfiguration = (currentOperation instanceof RetrieveConfigurationJsonOperation);
		return (oustandingRetrieveConfiguration && currentRetrieveConfiguration != null);
	}
	
	private boolean isRetrievingProductsData() {
		BaseOperation currentOperation = getCurrentOperation();
		return currentOperation instanceof GlobalPositionOperation;
	}

	/**
	 * Shows the progress indicator, starts the request and keeps a reference to it; without a
	 * toolbox nothing starts and the ensure chain will try again on its next call.
	 */
	private void retrieveConfiguration() {
		ToolBox toolbox = getToolBox();
		if(toolbox != null) {
			Tools.logLine(TAG, "retrieveConfiguration()");
			this.showProgressIndicator();
			RetrieveConfigurationJsonOperation retrieveConfiguration = new RetrieveConfigurationJsonOperation(toolbox);
			invokeOperation(retrieveConfiguration);
			currentRetrieveConfiguration = retrieveConfiguration;
		}
	}

	/**
	 * Requests every product kind in one call; the reply arrives in onNotificationPosted under
	 * GlobalPositionOperation.OPERATION_ID.
	 */
	private void retrieveProducts() {
		ToolBox toolbox = getToolBox();
		if(toolbox != null ) {
			Tools.logLine(TAG, "retrieveProducts()");

			this.showProgressIndicator();
			Session session = getSession();
			
			GlobalPositionOperation retrieveProducts = new GlobalPositionOperationBuilder(
					toolbox)
					.setAccountsIndicator(true)
					.setCardsIndicator(true)
					.setElectronicCardsIndicator(true)
					.setTrustFundsIndicator(true)
					.setMutualFundsIndicator(true)
					.setLoansIndicator(true)
					.setInvestmentsIndicator(true)
					.setTypeSearchIndicator(true)
					.setEntryIndicator(true)
					.createGlobalPositionOperation();
			invokeOperation(retrieveProducts);
		}
	}
	
	/**
	 * Builds the request from the session user's host session id, card number and client number,
	 * so a session with a session user is required; unlike the two requests above it shows no
	 * progress indicator.
	 */
	private void retrieveDebitCards() {
		ToolBox toolbox = getToolBox();
		if(toolbox != null) {
			Tools.logLine(TAG, "retrieveDebitCards()");
			
			Session session = this.getSession();
			SessionUser sessionData = session.getSessionUser();
			RetrieveDebitCardXmlOperation operation = new RetrieveDebitCardXmlOperation(toolbox, sessionData.getHostSessionId(), sessionData.getCardNumber(), sessionData.getClientNumber());
			invokeOperation(operation);			
		}
	}
	
	/**
	 * Requests the game status only when the session has the game configured and a toolbox is
	 * available.
	 */
	private void retrieveGameStatus() {
		Session session = this.getSession();
		if(session != null && session.isConfiguredBbvaGame()) {
			ToolBox toolbox = getToolBox();
			if(toolbox != null) {
				Tools.logLine(TAG, "retrieveGameStatus()");
				
				RetrieveGameStatusJsonOperation operation = new RetrieveGameStatusJsonOperation(toolbox);
				invokeOperation(operation);
			}
		}
	}
	
	/**
	 * Asks for the customer's remote manager only while logged in; the reply is stored by
	 * updateFromRetrieveManagerResponse.
	 */
	private void retrieveRemoteManager() {
		Session session = this.getSession();
		ToolBox toolbox = getToolBox();
		if(toolbox != null && session != null && session.isLogged()) {
			Tools.logLine(TAG, "retrieveRemoteManager()");
			RetrieveManagerJsonOperation operation = new RetrieveManagerJsonOperation(toolbox);
			invokeOperation(operation);
		}
	}
	
	/**
	 * Prepares the list once per view: footer, adapter, click listener, pull-to-refresh and chart
	 * view, then either fills the rows or restores the saved scroll position.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// First we add to the listview the padding view
		View paddingQuieroView = new View(getActivity());
		// The footer is a blank view whose height is the collapsed_view dimension, leaving room
		// below the last row.
		paddingQuieroView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.collapsed_view)));
		// Added before setAdapter, the order ListView requires on older platform versions; passing
		// false keeps the footer from being selected or clicked.
		listView.addFooterView(paddingQuieroView, null, false);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		
		this.attachPullToRefreshToView(listView);
		
		// Must come before updateAdapterFromSession, which writes into the two summary slices
		// created here.
		createGraphicView();
		
		// An empty adapter means there is nothing to restore, so rows are built; otherwise the
		// rows from the earlier view are kept and the saved position is restored.
		if(adapter.getCount() == 0) {
			updateAdapterFromSession();
		} else if(prevSelectedIndex != -1)
			listView.setSelectionFromTop(prevSelectedIndex, prevTop);
}
	
	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_global_position;
	}
	
	/**
	 * Returns null, so no contextual menu, when no product allows operations;
	 * invalidateContextualOptionsMenu after a products update makes the menu be asked for again.
	 */
	@Override
	public OptionMenu getContextualOptionsMenu(Resources res) {
		OptionMenu menu = null;
		if(someProductCanOperate()) {
			menu = new OptionMenu();
			menu.newMenuItem(R.id.quieroOperatives)
			.icon(R.drawable.icn_t_iconlib_c02_w)
			.title(res.getString(R.string.perform_operation));
		}
	
		return menu;
	}
	
	/**
	 * True when any product kind in the session allows operations from this screen.
	 */
	private boolean someProductCanOperate() {
		Session session = this.getSession();
		return session != null && (BankAccountUtils.canDoGlobalPositionOperations(session) || CardUtils.canDoGlobalPositionOperations(session) || LciUtils.canDoGlobalPositionOperations(session)
				 || FundUtils.canDoOperations(session) || PensionPlanUtils.canDoOperations(session));
	}
	
	@Override
	public void onContextualOptionTouched(ContextualOptionsDialogFragment contextualOptionsDialogFragment, OptionMenuItem item) {
		// Only the operations entry is handled here; every other item goes to the base class.
		switch(item.getId()) {
		case R.id.quieroOperatives:
			Intent intent = new Intent(getActivity(), GlobalPositionTransfersActivity.class);
			startActivity(intent);
			break;

		default:
			super.onContextualOptionTouched(contextualOptionsDialogFragment, item);
			break;
		}
	}
	
	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public String getLocation() {
		return "GlobalPosition";
	}

	@Override
	public String getTitle(Resources res) {
		return res.getString(R.string.my_products);
	}
	
	@Override
	public String getSubtitle(Resources res) {
		return null;
	}
	
	/**
	 * Handles the reply of every request this fragment starts, stores its data through the
	 * matching update method, shows the failure row when needed, and always ends with another
	 * ensure pass to continue the loading chain.
	 */
	@Override
	protected void onNotificationPosted(String notification, Object data) {
		boolean succeeded = false;
		// Starts true and nothing below sets it false, so refreshComplete runs after every
		// notification, including manager replies.
		boolean refreshComplete = true;
		boolean refreshFailure = false;
		// Hidden for every notification, whatever request it belongs to.
		this.hideProgressIndicator();
		
		if ( RetrieveConfigurationJsonOperation.OPERATION_ID.equals(notification) ) {
			// Cleared before the document check so isRetrievingConfigurationData turns false even
			// when the payload is not the expected operation.
			currentRetrieveConfiguration = null;
			
			refreshComplete = true;
			
			final JSONParser document = JSONParserResponse.getJSONParser(data);
			// When the payload is not the expected operation, nothing is stored and refreshFailure
			// stays false, so no failure row is shown.
			if(document instanceof RetrieveConfigurationJsonOperation) {
				final RetrieveConfigurationJsonOperation response = (RetrieveConfigurationJsonOperation) document;
				resetCurrentOperation(response);

				// The Runnable holds the work done with the reply; the returned flag decides
				// refreshFailure.
				succeeded = processResponse(response, new Runnable() {
					@Override
					public void run() {
						updateFromRetrieveConfigurationResponse(response);

						Session session = getSession();
						boolean hasProductsData = session != null && session.hasProductsData();
						boolean refreshGlobalPositionData = session != null && session.isGlobalPositionRefreshNeeded();
						boolean hasDebitCardsData = session != null && session.hasDebitCardsData();
						
						// Starts the products request straight away; the ensure pass at the end of
						// this method then finds it in flight and does not start another.
						if(hasProductsData == false || refreshGlobalPositionData)
							retrieveProducts();
					}
				}, true, false);
				
				refreshFailure = !succeeded;
			}
		} else if ( GlobalPositionOperation.OPERATION_ID.equals(notification) ) {
			refreshComplete = true;
			
			final DocumentParser document = DocumentParserResponse.getDocumentParser(data);
			if(document instanceof GlobalPositionOperation) {
				final GlobalPositionOperation response = (GlobalPositionOperation) document;
				resetCurrentOperation(response);
				
				succeeded  = processResponse(response, new Runnable() {
					@Override
					public void run() {
						// Products are stored first so the wallet bubble trace can count the
						// session's cards, and the manager request follows.
						updateFromRetrieveProductsResponse(response);
						traceWalletBubbleShowing();
						
						retrieveRemoteManager();
					}
				}, true, false);
				
				// After a failed products reply the contextual menu is asked for again so it
				// matches what the session now holds.
				if(!succeeded)
					this.invalidateContextualOptionsMenu();
				
				refreshFailure = !succeeded;
			}
		} 
		else if ( RetrieveDebitCardXmlOperation.OPERATION_ID.equals(notification) ) {
			refreshComplete = true;
			
			final DocumentParser document = DocumentParserResponse.getDocumentParser(data);
			if(document instanceof RetrieveDebitCardXmlOperation) {
				final RetrieveDebitCardXmlOperation response = (RetrieveDebitCardXmlOperation) document;
				resetCurrentOperation(response);
				
				succeeded  = processResponse(response, new Runnable() {
					@Override
					public void run() {
						updateFromRetrieveDebitCardResponse(response);
						traceWalletBubbleShowing();
						
						retrieveRemoteManager();
						
					}
				}, true, false);
				
				// These three run whatever processResponse returned, so the buttons, rows and
				// pending navigation are updated even when the debit card request failed.
				updateSlidingButtons();
				updateAdapterFromSession();
				tryDelayedNavigation();
				
				refreshFailure = !succeeded;
			}
		}
		else if ( RetrieveManagerJsonOperation.OPERATION_ID.equals(notification) ) {
			final JSONParser document = JSONParserResponse.getJSONParser(data);
			if(document instanceof RetrieveManagerJsonOperation) {
				final RetrieveManagerJsonOperation response = (RetrieveManagerJsonOperation) document;
				// The manager reply does not set refreshFailure, so a failure here never shows the
				// unavailable-service row.
				resetCurrentOperation(response);
				// Reads the result code itself: a customer without a manager gets the registration
				// data instead.
				updateFromRetrieveManagerResponse(response);
			}
		}
		if ( refreshComplete ) {
			refreshComplete();
			// The failure row replaces the list only when the session has no products, see
			// updateListViewFailure.
			if(refreshFailure)
				updateListViewFailure();
		}
		// Every notification ends here, which moves loading to its next step or, when all data is
		// present, to the final branch of the ensure method.
		ensureGlobalPositionData();
	}
	
	/**
	 * Sets the debit card flag so the ensure chain stops asking for debit cards, then merges the
	 * reply into the session's card list with the two labels.
	 */
	private void updateFromRetrieveDebitCardResponse(RetrieveDebitCardXmlOperation response) {
		Session session = getSession();
		
		if(session != null) {
			session.setHasDebitCardsData(true);
			session.updateCardList(response, getString(R.string.debit_cards), getString(R.string.cards));
		}
	}
	
	/**
	 * Parses a debit card reply and merges it into the session's card list with a different label
	 * pair, empties the notification list and rebuilds the rows unless a navigation is pending.
	 */
	private void updateFromRetrieveProductsResponse(RetrieveDebitCardXmlOperation response) {
		Session session = getSession();
		
		if(session != null) {

			// The XML is parsed before the session reads the reply.
			response.processXmlResponse(response.getRootElement());
			session.updateCardList(response, getString(R.string.debit_card_description), getString(R.string.debit_cards));
			
			// Set a new empty notification list
			if(notificationsManager != null)
				notificationsManager.setNotificationsList(new NotificationsList());
			
			// Check whether a later navigation is required
			boolean laterNavigate = checkLaterNavigation();

			// When the activity is about to navigate elsewhere, the rebuild is skipped.
			if(laterNavigate == false)
				updateAdapterFromSession();			
		}		
	}
	
	/**
	 * Replaces the list with a single unavailable-service row, but only when the session has no
	 * products; with products already loaded, the last list stays on screen.
	 */
	private void updateListViewFailure() {
		Session session = getSession();
		if(session != null && session.hasProductsData() == false) {
			adapter.clear();
			// The marker Integer makes getView build the Mdl14 row.
			adapter.addObject(LISTVIEW_ITEM_ID_MDL14);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * True only when the host is MainActivity and it reports a delayed navigation.
	 */
	private boolean requiresDelayedNavigation() {
		boolean result = false;
		
		FragmentActivity act = this.getActivity();
		if(act instanceof MainActivity) {
			result = ((MainActivity) act).requiresDelayedNavigatation();
		}
		return result;
	}
	
	/**
	 * Passes the pending navigation to MainActivity; other hosts are ignored.
	 */
	private void tryDelayedNavigation() {
		FragmentActivity act = this.getActivity();
		if(act instanceof MainActivity) {
			((MainActivity) act).tryDelayedNavigation();
		}
	}
	
	/**
	 * Stores the parsed configuration in the session; the ensure chain reads hasConfigurationData
	 * from there.
	 */
	private void updateFromRetrieveConfigurationResponse(RetrieveConfigurationJsonOperation response) {
		Session session = this.getSession();
		if(session != null) {
			Configuration configuration = response.getConfiguration();
			session.setConfiguration(configuration);
		}
	}
	
	/**
	 * Stores the product lists in the session, clears notifications, starts downloading card
	 * covers that are not cached, refreshes buttons and menu, then rebuilds the rows unless a
	 * navigation is pending.
	 */
	private void updateFromRetrieveProductsResponse(GlobalPositionOperation response) {
		Session session = this.getSession();
		if(session != null) {
			
			// The XML is parsed before setProductLists reads the reply.
			response.processXmlResponse(response.getRootElement());
			session.setProductLists(response);
			
			// Set a new empty notification list
			if(notificationsManager != null)
				notificationsManager.setNotificationsList(new NotificationsList());
			
			// At this moment, we must compute the cards that do not already have an in-memory image in order to download them
			List<Card> cardsToDownload = new ArrayList<Card>();
			Context context = this.getActivity();
			Updater updater = this.getUpdater();
			CardList cards = session.getCardList();
			int countCards = 0;
			if(cards != null)
				countCards = cards.getCount();
			// With no card list the count stays 0 and the download list stays empty.
			for(int i = 0; i < countCards; i++) {
				// Get the card
				Card card = cards.getCardAtPosition(i);
				
				// First get its URL
				String coverUrl = CardUtils.getCoverUrl(context, updater, card);
				
				// Lastly check whether or not it must be marked as for download
				SimpleByteArrayLruCache.CachedContent cachedImageContent = session.getCachedImageContent(getActivity(), coverUrl);
				// Only cards whose cover image is missing from the session cache are downloaded;
				// getView reads the cached thumbnail and onDownloadEnds redraws rows as images
				// arrive.
				if(cachedImageContent == null)
					cardsToDownload.add(card);
			}
			
			// We send these cards to an asynchronous downloader
			SessionImageContentsDownloader downloader = new SessionCardImageContentsDownloader(getToolBox(), cardsToDownload, this);
			// Runs asynchronously with this fragment as listener, so the rows built below first
			// show cards without downloaded covers.
			downloader.start();
			
			this.updateSlidingButtons();
			
			// The set of products may have changed, so the contextual menu is asked for again.
			this.invalidateContextualOptionsMenu();
			
			// Check whether a later navigation is required
			boolean laterNavigate = checkLaterNavigation();
			
           	// A pending navigation leaves the screen, so the rebuild is skipped.
           	if(laterNavigate == false)
           		updateAdapterFromSession();			
		}
	}

	/**
	 * True only when the host is MainActivity and it reports that a later navigation is required.
	 */
	private boolean checkLaterNavigation() {
		Activity activity = this.getActivity();
		boolean laterNavigate = false;
       	if(activity instanceof MainActivity) {
       		MainActivity mainActivity = (MainActivity) activity;
       		laterNavigate = mainActivity.requiresLaterNavigation();
       	}
		return laterNavigate;	
	}
	
	/**
	 * Stores the game status, null when there is no reply, and shows the available points when the
	 * status has them.
	 */
	private void updateFromRetrieveGameStatusResponse(RetrieveGameStatusJsonOperation response) {
		Session session = this.getSession();
		if(session != null) {
			GameStatus gameStatus = response != null ? response.getGameStatus() : null;
			session.setGameStatus(gameStatus);
			
			if(gameStatus != null) {
				Integer availablePoints = gameStatus.getAvailablePoints();
				if(availablePoints != null)
					showAdviseMessage(null, getString(R.string.bbva_game_current_points, Tools.formatInteger(availablePoints)));
			}
		}
	}
	
	/**
	 * A null reply stores a null list; the image download calls notificationImagesDownloadFinished
	 * when done, which rebuilds the rows.
	 */
	private void updateFromRetrieveNotificationsResponse(RetrieveNotificationsJsonOperation response) {
		NotificationsList notifications = response != null ? response.getNotificationsList() : null;
		if(notificationsManager != null) {
			notificationsManager.setNotificationsList(notifications);
			notificationsManager.downloadImagesForNotifications(this, this.getActivity(), getToolBox(), this.getResources());
		} 
	}
	
	/**
	 * Stores either the remote manager or the registration data in the session, depending on the
	 * reply's result code, and clears the other one.
	 */
	private void updateFromRetrieveManagerResponse(RetrieveManagerJsonOperation response) {
		
		RemoteManager mr = response.getRemoteManager();
		RemoteManagerRegistration mri = response.getRemoteManagerRegistration();
		
		Session session = this.getSession();
		if(session != null) {
			Result result = response.getResult();
			if(result != null) {
				Result.ResultCode resultCode = result.getCode();
				if(resultCode != null) {
					// Codes other than the four listed, a null result and a null code all leave
					// the session's manager data unchanged.
					switch(resultCode) {
						case OK:
						case ADVISE:
						case INFO:
							session.setRemoteManager(mr);
							session.setRemoteManagerRegistration(null);
							break;
							
						case NON_EXISTENT:
							session.setRemoteManager(null);
							session.setRemoteManagerRegistration(mri);
							break;
					}
				}
			}
		}
	}
	
	/**
	 * Clears and refills the whole row list from the session. Row order: chart marker if products
	 * exist, top notification bubble, wallet bubble, family headers with their products, bottom
	 * notification bubble. Synchronized because it is reached from lifecycle, response, download
	 * and bubble callbacks.
	 */
	private synchronized void updateAdapterFromSession() {
		
		Session session = getSession();
		// Nothing is rebuilt while the fragment is not attached, because rows need resources and
		// the activity.
		boolean isAttached = this.isAdded();
		if(session != null && adapter != null && isAttached) {
			
			adapter.clear();
			investmentPieSlices.clear();
			financingPieSlices.clear();
			// Relies on createGraphicView having created the summary slice; the values are written
			// again by updateChartDataFromSession.
			financingPieSlice.resetValue();
			
			// Without products the list holds at most the two notification bubbles.
			if(session.hasProductsData()) {
				adapter.addObject(LISTVIEW_ITEM_ID_GRAPHIC);
			}
			
			addTopBubbleNotificationToAdapter();
			
			if(session.hasProductsData()) {	
				addTopWalletBubbleNotificationToAdapter(session);
				
				// Chart data is refreshed before the families so the chart row shows the same data
				// as the headers.
				BalanceDistributionList bds = session.getBalanceDistributionList();
				updateChartDataFromSession(bds);
				updateAdapterFromFamilies();
			}

			// The bottom bubble comes last so it sits below all families.
			addBottomBubbleNotificationToAdapter();
			
			// One redraw after all rows are in place.
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Adds the top bubble row when the manager has notifications for this screen; an empty or null
	 * result adds nothing.
	 */
	private void addTopBubbleNotificationToAdapter() {
		if(this.notificationsManager != null) {
			
			Vector<Notification> bubbleNotificationsList = this.notificationsManager.getBubbleTopNotificationsFromScreenLocation(SCREEN_LOCATION);
			if(bubbleNotificationsList != null && bubbleNotificationsList.size() > 0) {
				// A fresh marker each time; getView and the top listener find it by reference.
				this.topNotificationBubbleHeader = new TitleWithAmountItem.SummaryHeader(null, null, null);
				this.topNotificationBubbleHeader.setNotifications(bubbleNotificationsList);
				adapter.addObject(this.topNotificationBubbleHeader);
			}
		}
	}
	
	private void addBottomBubbleNotificationToAdapter() {
		if(this.notificationsManager != null) {
			
			Vector<Notification> bubbleNotificationsList = this.notificationsManager.getBubbleBottomNotificationsFromScreenLocation(SCREEN_LOCATION);
			if(bubbleNotificationsList != null && bubbleNotificationsList.size() > 0) {
				this.bottomNotificationBubbleHeader = new TitleWithAmountItem.SummaryHeader(null, null, null);
				this.bottomNotificationBubbleHeader.setNotifications(bubbleNotificationsList);
				adapter.addObject(this.bottomNotificationBubbleHeader);
			}
		}
	}
	
	private void addTopWalletBubbleNotificationToAdapter(Session session) {
		// Wallet bubble on top of the graph
		if(this.walletBubble != null && this.walletBubble.isProductsGraph() && session.isWalletBubbleVisible(getActivity())) {
			// Added only when the wallet bubble is set for the products chart and the session
			// still shows it; this row comes right after the chart marker.
			this.topWalletBubbleHeader = new TitleWithAmountItem.SummaryHeader(null, null, null);
			this.adapter.addObject(this.topWalletBubbleHeader);
		}
	}
	
	/**
	 * Copies the investment ("savInv") and financing ("financing") distributions into the two
	 * summary slices and builds one slice per sector. A missing distribution leaves its values
	 * null and its additional-data flag false.
	 */
	protected void updateChartDataFromSession(BalanceDistributionList bds) {
		
		String investmentDescription = null;
		Double investmentBalance = null;
		String investmentCurrencyAcronym = null;
		boolean investmentHasAdditionalData = false;
		String financingDescription = null;
		Double financingBalance = null;
		String financingCurrencyAcronym = null;
		boolean financingHasAdditionalData = false;
		
		if(bds != null) {
			
			// Get the investment data
			{
			BalanceDistribution bd = bds.getBalanceDistribution("savInv");
				if(bd != null) {
					
					investmentDescription = bd.getDescription();
					investmentBalance = bd.getBalance();
					investmentCurrencyAcronym = bd.getCurrency();
					ArrayList<BalanceDistributionSector> sectors = bd.getSectors();
					
					if(sectors != null) {
						
						int sectorCount = sectors.size();
						// The flag depends only on the sector count, so a distribution whose
						// sectors all lack a percentage still counts as having data while
						// producing no slices.
						investmentHasAdditionalData = sectorCount > 0;
						for(BalanceDistributionSector sector : sectors) {
							if(sector != null) {
								String label = sector.getDescription();
								Double relativeValue = sector.getPercentage();
								// Sectors without a percentage are skipped and take no colour.
								if(relativeValue != null) {
									// A null label becomes an empty string; other labels are
									// trimmed.
									label = label != null ? label.trim() : "";
									
									int index = investmentPieSlices.size();
									// Colours cycle through CHART_COLORS by slice index: with 5
									// colours, the 7th slice (index 6) gets colour 6 % 5 = 1, the
									// same as the 2nd slice.
									int color = Constants.CHART_COLORS[index % Constants.CHART_COLORS.length];
									PieGraphicView.PieSlice slice = new PieGraphicView.PieSlice(label, relativeValue, color);
									investmentPieSlices.add(slice);
								}
							}
						}
					}
				}
			}
			
			// Get the financing data
			{
				BalanceDistribution bd = bds.getBalanceDistribution("financing");
				if(bd != null) {
					
					financingDescription = bd.getDescription();
					financingBalance = bd.getBalance();
					financingCurrencyAcronym = bd.getCurrency();
					ArrayList<BalanceDistributionSector> sectors = bd.getSectors();
					
					if(sectors != null) {
						
						int sectorCount = sectors.size();
						// Same rule as for investment: any sector, even one without a percentage,
						// sets the flag.
						financingHasAdditionalData = sectorCount > 0;
						for(BalanceDistributionSector sector : sectors) {
							if(sector != null) {
								String label = sector.getDescription();
								Double relativeValue = sector.getPercentage();
								if(relativeValue != null) {
									label = label != null ? label.trim() : "";
									
									// Now fill up the data
									int index = financingPieSlices.size();
									int color = Constants.CHART_COLORS[index % Constants.CHART_COLORS.length];
									PieGraphicView.PieSlice slice = new PieGraphicView.PieSlice(label, relativeValue, color);
									financingPieSlices.add(slice);
								}
							}
						}
					}
				}
			}
		}
		
		// Runs even when bds is null, giving both summary slices null values without additional
		// data, which stops the chart from opening full screen.
		investmentPieSlice.setData(investmentDescription, investmentBalance, investmentCurrencyAcronym, investmentHasAdditionalData);
		financingPieSlice.setData(financingDescription, financingBalance, financingCurrencyAcronym, financingHasAdditionalData);
	}
	
	/**
	 * Adds a header and its products for each family except "check_book". The header's tag is the
	 * family code, which onItemClick uses to open that family's subhome.
	 */
	private void updateAdapterFromFamilies() {
		Session session = this.getSession();
		if(session != null) {
			FamilyList families = session.getFamilyList();
			int countFamilies = families != null ? families.getCount() : 0;
			for(int i = 0; i < countFamilies; i++) {
				Family family = families.getFamilyAtPosition(i);
				// Families with code "check_book" get no row at all.
				if(!family.getCode().equals("check_book")){
					Double balance = family.getBalance();
					String name = family.getDescription();
					String currency = family.getCurrency();
					
					String tag = family.getCode();
					
					TitleWithAmountItem.SummaryHeader header = new TitleWithAmountItem.SummaryHeader(name, balance, currency, family.getCode());
					// Attaches the header bubble notifications matching the family and its
					// subfamilies.
					addBubbleNotificationsToHeader(header, family);
	
					// Cards bubble
					if ( "cards".equals(tag) && this.walletBubble != null && this.walletBubble.isProductsCard() && session.isWalletBubbleVisible(getActivity()) ) {
						// The cards header shows the wallet bubble when configured for cards and
						// still visible in the session.
						header.showWalletBubble(true);
						this.cardsHeader=header;
					}
					
					// An OutOfMemoryError while building one family's rows is caught, and the loop
					// moves on to the next family.
					try {
						//Obtenemos los productos de la familia
						List<Product> products = family.getProducts();
						List<Product> productsAux = new ArrayList<Product>();
						//Preguntamos si la familia es de tarjetas
						if(family.getCode().equals("cards")){	
							//Verificamos que no sea nulo
							if(products != null){
								int productsSize = products.size();	
								//Filtramos las tarjetas: solo agregamos las que no son de debito ni estan inactivas
								for(int x=0; x<productsSize;x++){										
									Product producto = products.get(x);
									// Every product in the "cards" family is treated as a Card.
									Card cardaux = (Card)producto;			
									boolean isDebitCard = CardUtils.isDebit(cardaux);
									
									// Keeps a card when it is not debit and its status is not
									// INACTIVE; a card with no status is kept if it is not debit.
									// Example: an active credit card is kept, an inactive one or
									// any debit card is dropped.
									if(cardaux.getStatusCode()!=null && !(cardaux.getStatusCode().equals(Card.CardStatusCode.INACTIVE)) && !(isDebitCard))
										productsAux.add(producto);
									else if(cardaux.getStatusCode()==null && !(isDebitCard))
										productsAux.add(producto);
			
								}
							}
						}else{
							//Si la familia no es de tarjetas, asignamos los productos de esa familia a la lista.
							productsAux = products;
						}
						// A family whose shown product list is empty or null gets no header
						// either.
						if(productsAux!=null && productsAux.size()>0){
							adapter.addObject(header);
							adapter.addCollectionFrom(productsAux);
						}
						
						
					} catch (OutOfMemoryError e) {
					}
				}
			}
		}
	}
	
	/**
	 * Inflates the chart row view and creates the two summary slices with the distributions'
	 * descriptions, a value of 0.0, the main currency symbol and the bm1 and ym0 colours.
	 */
	private void createGraphicView() {
		this.pieGraphicView = WeightGraphicTwoLabelItem.inflateView(getActivity(), null);
		
		BalanceDistributionList bds = null;
		BalanceDistribution savInv = null;
		BalanceDistribution financing = null;
		Session session = getSession();
		// Without a session the summary slices are not created.
		if(session != null) {
			bds = session.getBalanceDistributionList();
			savInv = bds != null ? bds.getBalanceDistribution("savInv") : null;
			financing = bds != null ? bds.getBalanceDistribution("financing") : null;
			String investmentDescription = savInv != null ? savInv.getDescription() : null;
			String financingDescription = financing != null ? financing.getDescription() : null;
			investmentPieSlice = new PieGraphicView.PieSlice(investmentDescription, 0.0, Tools.getMainCurrencySymbol(), getResources().getColor(R.color.bm1));
			financingPieSlice = new PieGraphicView.PieSlice(financingDescription, 0.0, Tools.getMainCurrencySymbol(), getResources().getColor(R.color.ym0));
		}
	}
	
	/**
	 * Shows the mixed row list: marker Integers, summary headers and product objects. It picks a
	 * row layout by the item's type and opens the matching screen on a tap.
	 */
	private class GlobalPositionFragmentAdapter extends ObjectCollectionAdapter implements AdapterView.OnItemClickListener {

		public GlobalPositionFragmentAdapter(Context context) {
			super(context);
		}
		
		/**
		 * Summary headers are told apart by reference against the bubble header fields; any other
		 * header is a family header. Product rows share ProductItem and differ only in their
		 * capabilities getter and, for cards and Lci, a thumbnail.
		 */
		@Override
		protected View getView(int index, Object listItem, View currentView, ViewGroup container) {
			
			if(listItem instanceof TitleWithAmountItem.SummaryHeader) {
				
				// Wallet bubbles
				if(listItem == topWalletBubbleHeader) {
					
					// A recycled view is reused only when that row type can manage it; otherwise a
					// new view is inflated. The same rule holds for each branch below.
					if(currentView == null || WalletBubbleItem.canManageView(currentView) == false) {
						currentView = WalletBubbleItem.inflateView(getActivity(), null);
					}
					WalletBubbleItem.setData(currentView, walletBubble, walletBubbleListener);

				} else if(listItem == topNotificationBubbleHeader) {
					
					if(currentView == null || NotificationBubbleItem.canManageView(currentView) == false) {
						currentView = NotificationBubbleItem.inflateView(getActivity(), null);
					}
					//Accion de la NotificationBubbleItem 
					NotificationBubbleItem.setData(currentView, topNotificationBubbleHeader.getNotifications(), topBubbleNotificationsListener);

				} else if(listItem == bottomNotificationBubbleHeader) {
					
					if(currentView == null || NotificationBubbleItem.canManageView(currentView) == false) {
						currentView = NotificationBubbleItem.inflateView(getActivity(), null);
					}
					NotificationBubbleItem.setData(currentView, bottomNotificationBubbleHeader.getNotifications(), bottomBubbleNotificationsListener);
				} else {
					if(currentView == null || TitleWithAmountItem.canManageView(currentView) == false) {
						currentView = TitleWithAmountItem.inflateView(getActivity(), container);
					}
					// Family headers get the header listener and the wallet bubble data, so the
					// cards header can show its bubble.
					TitleWithAmountItem.setData(currentView, (TitleWithAmountItem.SummaryHeader) listItem, headerBubbleNotificationsListener, walletBubble, walletBubbleListener);
				}
			} else if(listItem instanceof BankAccount) {
				if(currentView == null || ProductItem.canManageView(currentView) == false) {
					currentView = ProductItem.inflateView(getActivity(), container);
				}
				BankAccount bankAccount = (BankAccount) listItem;
				BankAccount.BankAccountTransactionsCapabilities capabilities = bankAccount.getTransferCapabilities();
				// The row shows the product as accessible only when its capabilities allow the
				// detail view; missing capabilities count as no access. Each product branch below
				// uses the same rule.
				boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				ProductItem.setData(currentView, bankAccount, SCREEN_LOCATION, canAccess, productBubbleNotificationsListener);
			} else if(listItem instanceof Card) {
				if(currentView == null || ProductItem.canManageView(currentView) == false) {
					currentView = ProductItem.inflateView(getActivity(), container);
				}
				Card card = (Card) listItem;
				Card.CardTransactionsCapabilities capabilities = card.getTransferCapabilities();
				boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				// The thumbnail comes from the session cache and is null until the cover has been
				// downloaded; onDownloadEnds redraws the row then.
				String url = CardUtils.getCoverUrl(getActivity(), getUpdater(), card);
				Bitmap thumbnail = url != null ? getSession().getCachedProductThumbnail(getActivity(), url, card) : null;
				ProductItem.setData(currentView, card, SCREEN_LOCATION, canAccess, thumbnail, productBubbleNotificationsListener);
			} else if(listItem instanceof Lci) {
				if(currentView == null || ProductItem.canManageView(currentView) == false) {
					currentView = ProductItem.inflateView(getActivity(), container);
				}
				Lci lci = (Lci) listItem;
				Lci.CardTransactionsCapabilities capabilities = lci.getTransferCapabilities();
				boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				String url = LciUtils.getCoverUrl(getActivity(), getUpdater(), lci);
				Bitmap thumbnail = url != null ? getSession().getCachedProductThumbnail(getActivity(), url, lci) : null;
				ProductItem.setData(currentView, lci, SCREEN_LOCATION, canAccess, thumbnail, productBubbleNotificationsListener);
			} else if(listItem instanceof Loan) {
				if(currentView == null || ProductItem.canManageView(currentView) == false) {
					currentView = ProductItem.inflateView(getActivity(), container);
				}
				Loan loan = (Loan) listItem;
				Loan.LoanTransactionsCapabilities capabilities = loan.getTransferCapabilities();
				boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				ProductItem.setData(currentView, loan, SCREEN_LOCATION, canAccess, productBubbleNotificationsListener);
			} else if(listItem instanceof Insurance) {
				if(currentView == null || ProductItem.canManageView(currentView) == false) {
					currentView = ProductItem.inflateView(getActivity(), container);
				}
				Insurance insurance = (Insurance) listItem;
				Insurance.InsuranceTransactionsCapabilities capabilities = insurance.getTransferCapabilities();
				boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				ProductItem.setData(currentView, insurance, SCREEN_LOCATION, canAccess, productBubbleNotificationsListener);
			} else if(listItem instanceof StockAccount) {
				if(currentView == null || ProductItem.canManageView(currentView) == false) {
					currentView = ProductItem.inflateView(getActivity(), container);
				}
				StockAccount stockAccount = (StockAccount) listItem;
				StockAccount.StockAccountTransactionsCapabilities capabilities = stockAccount.getTransferCapabilities();
				boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				ProductItem.setData(currentView, stockAccount, SCREEN_LOCATION, canAccess, productBubbleNotificationsListener);
			} else if(listItem instanceof Portfolio) {
				if(currentView == null || ProductItem.canManageView(currentView) == false) {
					currentView = ProductItem.inflateView(getActivity(), container);
				}
				Portfolio portfolio = (Portfolio) listItem;
				Portfolio.PortfolioTransactionsCapabilities capabilities = portfolio.getTransferCapabilities();
				boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				ProductItem.setData(currentView, portfolio, SCREEN_LOCATION, canAccess, productBubbleNotificationsListener);
			} else if(listItem instanceof Fund) {
				if(currentView == null || ProductItem.canManageView(currentView) == false) {
					currentView = ProductItem.inflateView(getActivity(), container);
				}
				Fund fund = (Fund) listItem;
				Fund.FundTransactionsCapabilities capabilities = fund.getTransferCapabilities();
				boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				ProductItem.setData(currentView, fund, SCREEN_LOCATION, canAccess, productBubbleNotificationsListener);
			} else if(listItem instanceof TrustFund) {
				if(currentView == null || ProductItem.canManageView(currentView) == false) {
					currentView = ProductItem.inflateView(getActivity(), container);
				}
				TrustFund trustFund = (TrustFund) listItem;
				TrustFund.TrustFundTransactionsCapabilities capabilities = trustFund.getTransferCapabilities();
				boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				ProductItem.setData(currentView, trustFund, SCREEN_LOCATION, canAccess, productBubbleNotificationsListener);
			} else if(listItem instanceof MutualFund) {
				if(currentView == null || ProductItem.canManageView(currentView) == false) {
					currentView = ProductItem.inflateView(getActivity(), container);
				}
				MutualFund mutualFund = (MutualFund) listItem;
				MutualFund.MutualFundTransactionsCapabilities capabilities = mutualFund.getTransferCapabilities();
				boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				ProductItem.setData(currentView, mutualFund, SCREEN_LOCATION, canAccess, productBubbleNotificationsListener);
			} else if(listItem instanceof TermInvestment) {
				if(currentView == null || ProductItem.canManageView(currentView) == false) {
					currentView = ProductItem.inflateView(getActivity(), container);
				}
				TermInvestment termInvestment = (TermInvestment) listItem;
				TermInvestment.TermInvestmentTransactionsCapabilities capabilities = termInvestment.getTransferCapabilities();
				boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				ProductItem.setData(currentView, termInvestment, SCREEN_LOCATION, canAccess, productBubbleNotificationsListener);
			} else if(listItem instanceof PensionPlan) {
				if(currentView == null || ProductItem.canManageView(currentView) == false) {
					currentView = ProductItem.inflateView(getActivity(), container);
				}
				PensionPlan pensionPlan = (PensionPlan) listItem;
				PensionPlan.PensionPlanTransactionsCapabilities capabilities = pensionPlan.getTransferCapabilities();
				boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				ProductItem.setData(currentView, pensionPlan, SCREEN_LOCATION, canAccess, productBubbleNotificationsListener);
			} else if(listItem instanceof Deposit) {
				if(currentView == null || ProductItem.canManageView(currentView) == false) {
					currentView = ProductItem.inflateView(getActivity(), container);
				}
				Deposit deposit = (Deposit) listItem;
				Deposit.DepositTransactionsCapabilities capabilities = deposit.getTransferCapabilities();
				boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				ProductItem.setData(currentView, deposit, SCREEN_LOCATION, canAccess, productBubbleNotificationsListener);
			} else if(listItem instanceof Company) {
				if(currentView == null || ProductItem.canManageView(currentView) == false) {
					currentView = ProductItem.inflateView(getActivity(), container);
				}
				Company company = (Company) listItem;
				Company.CompanyTransactionsCapabilities capabilities = company.getTransactionCapabilites();
				boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				ProductItem.setData(currentView, company, SCREEN_LOCATION, canAccess, productBubbleNotificationsListener);
			} else if(listItem instanceof Issp) {
				if(currentView == null || ProductItem.canManageView(currentView) == false) {
					currentView = ProductItem.inflateView(getActivity(), container);
				}
				Issp issp = (Issp) listItem;
				Issp.IsspTransactionsCapabilities capabilities = issp.getTransferCapabilities();
				boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				ProductItem.setData(currentView, issp, SCREEN_LOCATION, canAccess, productBubbleNotificationsListener);
			} else if(listItem instanceof Gbp) {
				if(currentView == null || ProductItem.canManageView(currentView) == false) {
					currentView = ProductItem.inflateView(getActivity(), container);
				}
				Gbp gbp = (Gbp) listItem;
				Gbp.GbpTransactionsCapabilities capabilities = gbp.getTransferCapabilities();
				boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				ProductItem.setData(currentView, gbp, SCREEN_LOCATION, canAccess, productBubbleNotificationsListener);
			} else if(listItem instanceof Euroterm) {
				if(currentView == null || ProductItem.canManageView(currentView) == false) {
					currentView = ProductItem.inflateView(getActivity(), container);
				}
				Euroterm euroterm = (Euroterm) listItem;
				Euroterm.EurotermTransactionsCapabilities capabilities = euroterm.getTransferCapabilities();
				boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				ProductItem.setData(currentView, euroterm, SCREEN_LOCATION, canAccess, productBubbleNotificationsListener);
			} else if(listItem instanceof Annuity) {
				if(currentView == null || ProductItem.canManageView(currentView) == false) {
					currentView = ProductItem.inflateView(getActivity(), container);
				}
				Annuity annuity = (Annuity) listItem;
				Annuity.AnnuityTransactionsCapabilities capabilities = annuity.getTransferCapabilities();
				boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				ProductItem.setData(currentView, annuity, SCREEN_LOCATION, canAccess, productBubbleNotificationsListener);
			} else if(listItem instanceof ReverseMortgage) {
				if(currentView == null || ProductItem.canManageView(currentView) == false) {
					currentView = ProductItem.inflateView(getActivity(), container);
				}
				ReverseMortgage reverseMortgage = (ReverseMortgage) listItem;
				ReverseMortgage.ReverseMortgageTransactionsCapabilities capabilities = reverseMortgage.getTransferCapabilities();
				boolean canAccess = capabilities != null && capabilities.getAllowsDetailConsult();
				ProductItem.setData(currentView, reverseMortgage, SCREEN_LOCATION, canAccess, productBubbleNotificationsListener);
			}
			else if(listItem instanceof Integer)
			{ 
				Integer identifier = (Integer) listItem;
				
				// == works here because the adapter only ever holds the two constant Integer
				// objects.
				if(identifier == LISTVIEW_ITEM_ID_GRAPHIC) {
					// The recycled view is ignored; the single prepared chart view is always
					// returned for this marker.
					currentView = pieGraphicView;
					Session session = getSession();
					SessionUser su = session.getSessionUser();
					WeightGraphicTwoLabelItem.setData(pieGraphicView, financingPieSlice, investmentPieSlice, su);
				} else if(identifier == LISTVIEW_ITEM_ID_MDL14) {
					if(currentView == null || Mdl14Item.canManageView(currentView) == false) {
						currentView = Mdl14Item.inflateView(getActivity(), container);
					}
					
					// The unavailable-service row added by updateListViewFailure.
					Mdl14Item.setData(currentView, getString(R.string.temporarily_unavailable_service), R.drawable.icn_m01_mdl14b_s1);

				}
			}
			
			// Types not handled above return the recycled view unchanged.
			return currentView;
		}
	
		/**
		 * Opens the screen for the tapped row: a family subhome, a product detail, or the
		 * full-screen chart.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			boolean isVisible = isResumed();
			
			// Taps are ignored while the progress indicator is showing or the fragment is not
			// resumed.
			if(!isShowingProgressIndicator() && isVisible) {
				ListAdapter adapter = listView != null ? listView.getAdapter() : null;
				if(listView != null && adapter != null) {
					Object object = adapter.getItem(position);
					
					// Saves the first visible row and its top offset so that onViewCreated can
					// restore the scroll position when the user comes back. An empty list stores
					// an offset of 0.
					prevSelectedIndex = listView.getFirstVisiblePosition();
					View v = listView.getChildAt(0);
					prevTop = (v == null) ? 0 : v.getTop();

					if(object instanceof TitleWithAmountItem.SummaryHeader) {
						// Bubble rows are headers too but open nothing.
						if ( object != topWalletBubbleHeader
								&& object != topNotificationBubbleHeader
								&& object != bottomNotificationBubbleHeader) {
							String familyCode = ((TitleWithAmountItem.SummaryHeader)object).getTag();
							if(familyCode != null) {
								SubHomeFragment fragment = SubHomeFragment.newInstance(familyCode);
								navigateToFragment(fragment);
								// Example: family code "cards" gives the trace tag
								// "appStandaloneAccesscardsSubhome".
								String tag = "appStandaloneAccess" + familyCode + "Subhome";
								traceUserInteraction(tag);
							}
						}
					} else if(object instanceof BankAccount) {
						ToolsTracing.sendInitQueryAction("consultas;consultas:cuentas+cuenta", "inicio consulta:posicion global cuenta");
						BankAccount account = (BankAccount) object;
						String accountId = account.getProductId();
						BankAccount.BankAccountTransactionsCapabilities capabilities = account.getTransferCapabilities();
						// The detail opens only when its capabilities allow it; the trace is sent
						// either way. The same holds for the products below.
						boolean goDetailEnabled = capabilities != null && capabilities.getAllowsDetailConsult();
						
						if(goDetailEnabled) {
							AccountDetailProcess process = AccountDetailProcess.newInstance(getActivity(), accountId, true);
							AccountDetailFragment accountDetailFragment = AccountDetailFragment.newInstance(process.getId());
							navigateToFragment(accountDetailFragment);
						}
						traceUserInteraction("appStandaloneAccessProductAccount");
					}
					if(object instanceof Card) {
						ToolsTracing.sendInitQueryAction("consultas;consultas:tarjetas+tarjeta", "inicio consulta:posicion global tarjeta");
						Card card = (Card) object;
						String cardId = card.getProductId();
						String ElectronicId = card.getFormattedPAN();
						Card.CardTransactionsCapabilities capabilities = card.getTransferCapabilities();
						boolean goDetailEnabled = capabilities != null && capabilities.getAllowsDetailConsult();
						
						if(goDetailEnabled) {
							// Debit family cards open the debit detail, VIRTUAL type cards the
							// electronic detail, and all other cards the general card detail.
							if(card.getFamilyCode().equals(Card.CardFamily.DEBIT)){
								DebitCardDetailProcess process = DebitCardDetailProcess.newInstance(getActivity(), cardId, true);
								DebitCardDetailFragment debitcardDetailFragment = DebitCardDetailFragment.newInstance(process.getId());
								navigateToFragment(debitcardDetailFragment);
							}else if(card.getTypeCode().equals(Card.CardType.VIRTUAL)){
								// The electronic detail is keyed by the formatted card number and
								// also receives the card object.
								ElectronicCardDetailProcess process = ElectronicCardDetailProcess.newInstance(getActivity(), ElectronicId, true, card);
								ElectronicCardDetailFragment electronicCardDetailFragment = ElectronicCardDetailFragment.newInstance(process.getId());
								navigateToFragment(electronicCardDetailFragment);
							}else{
								CardDetailProcess process = CardDetailProcess.newInstance(getActivity(), cardId, true);
								CardDetailFragment cardDetailFragment = CardDetailFragment.newInstance(process.getId());
								navigateToFragment(cardDetailFragment);
							}
						}
						traceUserInteraction("appStandaloneAccessProductCard");
					} else if(object instanceof Lci) {
						
						Lci card = (Lci) object;
						String cardId = card.getProductId();
						Lci.CardTransactionsCapabilities capabilities = card.getTransferCapabilities();
						boolean goDetailEnabled = capabilities != null && capabilities.getAllowsDetailConsult();
						
						if(goDetailEnabled) {
							// Only credit Lci products open a detail; other families just send the
							// trace.
							if(card.getFamilyCode().equals(Lci.CardFamily.CREDIT)){
								LciDetailProcess process = LciDetailProcess.newInstance(getActivity(), cardId, true);
								LciDetailFragment cardDetailFragment = LciDetailFragment.newInstance(process.getId());
								navigateToFragment(cardDetailFragment);
							}
						}
						traceUserInteraction("appStandaloneAccessProductCard");
						
					}else if(object instanceof Loan) {
						ToolsTracing.sendInitQueryAction("consultas;consultas:prestamos+prestamo", "inicio consulta:posicion global prestamo");
						Loan loan = (Loan) object;
						String loanId = loan.getProductId();
						Loan.LoanTransactionsCapabilities capabilities = loan.getTransferCapabilities();
						boolean goDetailEnabled = capabilities != null && capabilities.getAllowsDetailConsult();
						
						if(goDetailEnabled) {
							MortgageAndLoanDetailProcess process = MortgageAndLoanDetailProcess.newInstance(getActivity(), loanId, true);
							MortgageAndLoanDetailFragment fragment = MortgageAndLoanDetailFragment.newInstance(process.getId());
							navigateToFragment(fragment);
						}
						traceUserInteraction("appStandaloneAccessProductLoans");
					} else if (object instanceof Insurance) {
						Insurance insurance = (Insurance) object;
						String insuranceId = insurance.getProductId();
						Insurance.InsuranceTransactionsCapabilities capabilities = insurance.getTransferCapabilities();
						boolean goDetailEnabled = capabilities != null && capabilities.getAllowsDetailConsult();
						
						if(goDetailEnabled) {
							InsuranceDetailProcess process = InsuranceDetailProcess.newInstance(getActivity(), insuranceId, true);
							InsuranceDetailFragment fragment = InsuranceDetailFragment.newInstance(process.getId());
							navigateToFragment(fragment);
						}
						traceUserInteraction("appStandaloneAccessProductInsurrance");
					} else if (object instanceof Portfolio) {
						Portfolio portfolio = (Portfolio) object;
						String portfolioId = portfolio.getProductId();
						Portfolio.PortfolioTransactionsCapabilities capabilities = portfolio.getTransferCapabilities();
						boolean goDetailEnabled = capabilities != null && capabilities.getAllowsDetailConsult();
						
						if(goDetailEnabled) {
							PortfolioDetailProcess process = PortfolioDetailProcess.newInstance(getActivity(), portfolioId, true);
							PortfolioDetailFragment fragment = PortfolioDetailFragment.newInstance(process.getId());
							navigateToFragment(fragment);
						}
						// Only advised and managed portfolios send a trace; other types send none.
						if(portfolio.getTypeCode() == Portfolio.PortfolioType.ASESORADA)
							traceUserInteraction("appStandaloneAccessProductAdvisedPortfolios");
						else if (portfolio.getTypeCode() == Portfolio.PortfolioType.GESTIONADA)
							traceUserInteraction("appStandaloneAccessProductManagedPortfolios");
					} else if (object instanceof Fund) {
						
						Fund fund = (Fund) object;
						String fundId = fund.getProductId();
						Fund.FundTransactionsCapabilities capabilities = fund.getTransferCapabilities();
						boolean goDetailEnabled = capabilities != null && capabilities.getAllowsDetailConsult();
						
						if(goDetailEnabled) {
							FundDetailProcess process = FundDetailProcess.newInstance(getActivity(), fundId, true);
							FundDetailFragment fragment = FundDetailFragment.newInstance(process.getId());
							navigateToFragment(fragment);
						}
						traceUserInteraction("appStandaloneAccessProductFund");
					} else if (object instanceof TrustFund) {
						ToolsTracing.sendInitQueryAction("consultas;consultas:fideicomisos", "inicio consulta:posicion global fideicomisos");
						TrustFund trustFund = (TrustFund) object;
						String trustFundId = trustFund.getProductId();
						TrustFund.TrustFundTransactionsCapabilities capabilities = trustFund.getTransferCapabilities();
						boolean goDetailEnabled = capabilities != null && capabilities.getAllowsDetailConsult();
						
						if(goDetailEnabled) {
							TrustFundDetailProcess process = TrustFundDetailProcess.newInstance(getActivity(), trustFundId, true);
							TrustFundDetailFragment fragment = TrustFundDetailFragment.newInstance(process.getId());
							navigateToFragment(fragment);
						}
					} else if (object instanceof MutualFund) {
						ToolsTracing.sendInitQueryAction("consultas;consultas:fondos mutuales", "inicio consulta:posicion global fondos mutuales");
						MutualFund mutualFund = (MutualFund) object;
						String mutualFundId = mutualFund.getProductId();
						MutualFund.MutualFundTransactionsCapabilities capabilities = mutualFund.getTransferCapabilities();
						boolean goDetailEnabled = capabilities != null && capabilities.getAllowsDetailConsult();
						
						if(goDetailEnabled) {
							MutualFundDetailProcess process = MutualFundDetailProcess.newInstance(getActivity(), mutualFundId, true);
							MutualFundDetailFragment fragment = MutualFundDetailFragment.newInstance(process.getId());
							navigateToFragment(fragment);
						}
					} else if (object instanceof TermInvestment) {
						ToolsTracing.sendInitQueryAction("consultas;consultas:inversiones", "inicio consulta:posicion global inversiones");
						TermInvestment termInvestment = (TermInvestment) object;
						String termInvestmentId = termInvestment.getProductId();
						TermInvestment.TermInvestmentTransactionsCapabilities capabilities = termInvestment.getTransferCapabilities();
						boolean goDetailEnabled = capabilities != null && capabilities.getAllowsDetailConsult();
						
						if(goDetailEnabled) {
							TermInvestmentDetailProcess process = TermInvestmentDetailProcess.newInstance(getActivity(), termInvestmentId, true);
							TermInvestmentDetailFragment fragment = TermInvestmentDetailFragment.newInstance(process.getId());
							navigateToFragment(fragment);
						}
					} else if (object instanceof PensionPlan) {
						PensionPlan pensionPlan = (PensionPlan) object;
						String pensionPlanId = pensionPlan.getProductId();
						PensionPlan.PensionPlanTransactionsCapabilities capabilities = pensionPlan.getTransferCapabilities();
						boolean goDetailEnabled = capabilities != null && capabilities.getAllowsDetailConsult();
						
						if(goDetailEnabled) {
							PensionPlanDetailProcess process = PensionPlanDetailProcess.newInstance(getActivity(), pensionPlanId, true);
							PensionPlanDetailFragment fragment = PensionPlanDetailFragment.newInstance(process.getId());
							navigateToFragment(fragment);
						}
						traceUserInteraction("appStandaloneAccessProductRetirementSavings");
					} else if (object instanceof Deposit) {
						Deposit deposit = (Deposit) object;
						String depositId = deposit.getProductId();
						Deposit.DepositTransactionsCapabilities capabilites = deposit.getTransferCapabilities();
						boolean goDetailEnabled = capabilites != null && capabilites.getAllowsDetailConsult();
						if(goDetailEnabled) {
							DepositDetailProcess process = DepositDetailProcess.newInstance(getActivity(), depositId, true);
							DepositDetailFragment fragment = DepositDetailFragment.newInstance(process.getId());
							navigateToFragment(fragment);
						}
						traceUserInteraction("appStandaloneAccessProductDeposits");
					} else if (object instanceof Company) {
						Company company = (Company) object;
						String companyId = company.getProductId();
						Company.CompanyTransactionsCapabilities capabilites = company.getTransactionCapabilites();
						boolean goDetailEnabled = capabilites != null && capabilites.getAllowsDetailConsult();
						if(goDetailEnabled) {
							CompanyDetailProcess process = CompanyDetailProcess.newInstance(getActivity(), companyId, true);
							CompanyDetailFragment fragment = CompanyDetailFragment.newInstance(process.getId());
							navigateToFragment(fragment);
						}
						traceUserInteraction("appStandaloneAccessProductSICAV");
					} else if (object instanceof Euroterm) {
						Euroterm euroterm = (Euroterm) object;
						String eurotermId = euroterm.getProductId();
						Euroterm.EurotermTransactionsCapabilities capabilites = euroterm.getTransferCapabilities();
						boolean goDetailEnabled = capabilites != null && capabilites.getAllowsDetailConsult();
						if(goDetailEnabled) {
							EurotermDetailProcess process = EurotermDetailProcess.newInstance(getActivity(), eurotermId, true);
							EurotermDetailFragment fragment = EurotermDetailFragment.newInstance(process.getId());
							navigateToFragment(fragment);
						}
						traceUserInteraction("appStandaloneAccessProductEuroterms");
					} else if (object instanceof Gbp) {
						Gbp gbp = (Gbp) object;
						String gbpId = gbp.getProductId();
						Gbp.GbpTransactionsCapabilities capabilities = gbp.getTransferCapabilities();
						boolean goDetailEnabled = capabilities != null && capabilities.getAllowsDetailConsult();
						if(goDetailEnabled) {
							GbpDetailProcess process = GbpDetailProcess.newInstance(getActivity(), gbpId, true);
							GbpDetailFragment fragment = GbpDetailFragment.newInstance(process.getId());
							navigateToFragment(fragment);
						}
						traceUserInteraction("appStandaloneAccessProductGbps");
					} else if (object instanceof Issp) {
						Issp issp = (Issp) object;
						String isspId = issp.getProductId();
						Issp.IsspTransactionsCapabilities capabilities = issp.getTransferCapabilities();
						boolean goDetailEnabled = capabilities != null && capabilities.getAllowsDetailConsult();
						if(goDetailEnabled) {
							IsspDetailProcess process = IsspDetailProcess.newInstance(getActivity(), isspId, true);
							IsspDetailFragment fragment = IsspDetailFragment.newInstance(process.getId());
							navigateToFragment(fragment);
						}
						traceUserInteraction("appStandaloneAccessProductIssps");
					} else if (object instanceof Annuity) {
						Annuity annuity = (Annuity) object;
						String annuityId = annuity.getProductId();
						Annuity.AnnuityTransactionsCapabilities capabilities = annuity.getTransferCapabilities();
						boolean goDetailEnabled = capabilities != null && capabilities.getAllowsDetailConsult();
						if(goDetailEnabled) {
							AnnuityDetailProcess process = AnnuityDetailProcess.newInstance(getActivity(), annuityId, true);
							AnnuityDetailFragment fragment = AnnuityDetailFragment.newInstance(process.getId());
							navigateToFragment(fragment);
						}
						traceUserInteraction("appStandaloneAccessProductAnnuities");
					} else if (object instanceof ReverseMortgage) {
						ReverseMortgage reverseMortgage = (ReverseMortgage) object;
						String reverseMortgageId = reverseMortgage.getProductId();
						ReverseMortgage.ReverseMortgageTransactionsCapabilities capabilities = reverseMortgage.getTransferCapabilities();
						boolean goDetailEnabled = capabilities != null && capabilities.getAllowsDetailConsult();
						if(goDetailEnabled) {
							ReverseMortgageDetailProcess process = ReverseMortgageDetailProcess.newInstance(getActivity(), reverseMortgageId, true);
							ReverseMortgageDetailFragment fragment = ReverseMortgageDetailFragment.newInstance(process.getId());
							navigateToFragment(fragment);
						}
					} else if(object instanceof Integer) {
						Integer value = (Integer) object;
						// The progress check is repeated here before opening the chart.
						if(value == LISTVIEW_ITEM_ID_GRAPHIC && !isShowingProgressIndicator()) {
							Session session = getSession();
							SessionUser sessionData = session.getSessionUser();
							launchGraphicFullScreen();
							// The trace names the financing chart only when that is the one the
							// chart screen will select first.
							if(hasInvestmentValue() == false && hasFinancingValue() == true) {
								traceUserInteraction("appStandaloneAOFinancingPieChart");
							} else {
								traceUserInteraction("appStandaloneAOInvestmentPieChart");
							}
						} 
					}
				}
			}
		}
	}

	/**
	 * Session start opens the help screen when needed.
	 */
	@Override
	public void onSessionStart() {
		launchHelpLayer();
	}

	@Override
	public void onProductsUpdate() {
	}

	/**
	 * The session can end on another thread, so the row change is posted to the UI thread.
	 */
	@Override
	public void onSessionEnd() {
		Activity activity = getActivity();
		if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Session session = getSession();
					boolean hasProductsData = session != null && session.hasProductsData();
					// Rows are cleared only when the session no longer has products.
					if(!hasProductsData) {
						adapter.clear();
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	@Override
	public void onAllDownloadEnds(SessionImageContentsDownloader downloader, ArrayList<String> downloadedList) {}

	/**
	 * Each finished card cover triggers a redraw so its row picks up the cached thumbnail.
	 */
	@Override
	public void onDownloadEnds(SessionImageContentsDownloader downloader, String url) {
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onDownloadFailed(SessionImageContentsDownloader downloader, String url) {}

	/**
	 * Gathers the notification locations for a family header, the family code and each subfamily
	 * code appended to the screen location and a slash, and attaches the matching header
	 * notifications.
	 */
	private void addBubbleNotificationsToHeader(TitleWithAmountItem.SummaryHeader header, Family family) {
		if(family != null && header != null && notificationsManager != null) {
			ArrayList<String> locations = new ArrayList<String>();
			String baseLocation = Tools.append(SCREEN_LOCATION, "/");
			String familyCode = family.getCode();
			if(!TextUtils.isEmpty(familyCode)) {
				String location = Tools.append(baseLocation, familyCode);
				locations.add(location);
			}
			List<Family.Subfamily> subfamilies = family.getSubfamilies();
			// The family must return a non-null subfamily list here.
			for(int i = 0; i < subfamilies.size(); i++) {
				Family.Subfamily subfamily = subfamilies.get(i);
				if(subfamily != null) {
					String subfamilyCode = subfamily.getCode();
					if(!TextUtils.isEmpty(subfamilyCode)) {
						String location = Tools.append(baseLocation, subfamilyCode);
						// Duplicates are skipped: family code X with subfamilies X and Y gives two
						// locations, not three.
						if(!locations.contains(location))
							locations.add(location);
					}
				}
			}
			
			// A family with no usable code and no subfamily codes gets no lookup at all.
			if(locations.size() > 0) {
				Vector<Notification> bubbleNotificationsList = this.notificationsManager.getBubbleHeaderNotificationsFromLocation(locations);
				if(bubbleNotificationsList != null)
					header.setNotifications(bubbleNotificationsList);
			}
		}
	}

	/**
	 * Rebuilding recreates the bubble rows with the downloaded notification images.
	 */
	@Override
	public void notificationImagesDownloadFinished() {
		updateAdapterFromSession();
	}
	
	/**
	 * Top and bottom listeners remove their own bubble row when all bubbles are dismissed, the
	 * header listener rebuilds the whole list, and the product listener ignores dismissal; all
	 * four pass actions to handlePublicConfigurationContentType.
	 */
	private void createNotificationsListeners() {
		
		topBubbleNotificationsListener = new BubbleNotificationsListener() {
				
			@Override
			public void allBubblesDismissed() {
				// Removal works by reference, so it only removes the header created by the latest
				// rebuild.
				adapter.removeObject(topNotificationBubbleHeader);	
				adapter.notifyDataSetChanged();
				}
			@Override
			public void actionPerformed(PublicConfiguration.ContentType contentType, String url,
					String title, String appReference,
					boolean trace, String traceMethod, JSONObject inAppScreenData) {
				handlePublicConfigurationContentType(contentType, url, title, appReference, trace, traceMethod, inAppScreenData);
			}
		};
		
		bottomBubbleNotificationsListener = new BubbleNotificationsListener() {
			
			@Override
			public void allBubblesDismissed() {
				adapter.removeObject(bottomNotificationBubbleHeader);
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void actionPerformed(PublicConfiguration.ContentType contentType, String url,
					String title, String appReference,
					boolean trace, String traceMethod, JSONObject inAppScreenData) {
				handlePublicConfigurationContentType(contentType, url, title, appReference, trace, traceMethod, inAppScreenData);
			}
		};
		
		headerBubbleNotificationsListener = new BubbleNotificationsListener() {
				
			@Override
			public void allBubblesDismissed() {
				// Header bubbles live inside family headers, so the whole list is rebuilt to
				// redraw them.
				updateAdapterFromSession();
			}
			@Override
			public void actionPerformed(PublicConfiguration.ContentType contentType, String url,
					String title, String appReference,
					boolean trace, String traceMethod, JSONObject inAppScreenData) {
				handlePublicConfigurationContentType(contentType, url, title, appReference, trace, traceMethod, inAppScreenData);
			}
		};
		
		productBubbleNotificationsListener = new BubbleNotificationsListener() {
			
			@Override
			public void allBubblesDismissed() {
			}
			
			@Override
			public void actionPerformed(PublicConfiguration.ContentType contentType, String url,
					String title, String appReference,
					boolean trace, String traceMethod, JSONObject inAppScreenData) {
				handlePublicConfigurationContentType(contentType, url, title, appReference, trace, traceMethod, inAppScreenData);
				
			}
		};
	}
	
	// Wallet bubble
	private PublicConfiguration.WalletBubble walletBubble;
	/**
	 * The wallet bubble setting comes from the public configuration in onCreate, and this listener
	 * field is set to the fragment itself there.
	 */
	private WalletBubbleItem.WalletBubbleListener walletBubbleListener;
	
	/**
	 * Traces the tap, marks in the session that installation was launched when the target app is
	 * not installed, and launches the app from the bubble's reference and URL.
	 */
	@Override
	public void walletBubbleClicked() {
		if ( this.walletBubble != null ) {
			// Trace
			traceUserInteraction("appStandalonePushWalletBubble");

			String appPackageName = this.walletBubble.getAppReference();
			String appUrl = this.walletBubble.getUrl();
			
			if(Tools.isApplicationInstalled(getActivity(), appPackageName) == false) {
				Session session = getSession();
				if(session != null)
					session.setWalletInstallationLaunched(true);
			}
			
			Tools.launchWalletBubbleAppOrPlayStore(getActivity(), appPackageName, appUrl);
		}
	}
	
	/**
	 * The dismissal trace is sent even when no wallet bubble is configured; the rest runs only
	 * when one is.
	 */
	@Override
	public void walletBubbleDismissed() {
		
		// Trace
		traceUserInteraction("appStandaloneCloseWalletBubble");

		if ( this.walletBubble != null ) {
			// The chart bubble row is removed at once; the session is then told the bubble was
			// dismissed, which later rebuilds read through isWalletBubbleVisible.
			if ( this.walletBubble.isProductsGraph() ) {
				adapter.removeObject(this.topWalletBubbleHeader);
			}
			if ( this.walletBubble.isProductsCard() && this.cardsHeader != null ) {
			}
			adapter.notifyDataSetChanged();
			Session session = getSession();
			if(session != null) 
				session.setWalletBubbleDismissed();
		}
	}
	
	/**
	 * Sends the wallet bubble shown trace when the fragment is resumed, the bubble is visible, and
	 * either it sits on the chart or it sits on the cards and the session has at least one card.
	 */
	private void traceWalletBubbleShowing() {
		if(isResumed()) {
			Session session = getSession();
			if(session != null) {
				
				CardList cards = session.getCardList();
				int countCards = cards != null ? cards.getCount() : 0;
				
				if(walletBubble != null && session.isWalletBubbleVisible(getActivity())) {
					if(walletBubble.isProductsGraph() || (walletBubble.isProductsCard() && countCards > 0)) {
						traceUserInteraction("appStandaloneShowWalletBubble");
					}
				}
			}
		}
	}

	/**
	 * Shows the rating dialog once six days have passed since the stored first launch date, unless
	 * the user chose not to be asked again. Values are kept ciphered through the session in the
	 * rate_app_preferences file.
	 */
	public void showRateAppDialog(final Activity activity) {
		// Six days in milliseconds
		final long timeDays = 1000L*60*60*24*6;
		
		// The getActivity calls in this method require the fragment to be attached.
		SharedPreferences prefs = getActivity().getApplicationContext().getSharedPreferences("rate_app_preferences", Context.MODE_PRIVATE);
		Session session = this.getSession();
		boolean dontShowAgain = session.loadCipheredBoolean(getActivity().getApplicationContext(), prefs, "dontshowagain", false);
		
		if (dontShowAgain == false) {
			Long date_firstLaunch = session.loadCipheredLong(getActivity().getApplicationContext(), prefs, 
					"first_launch_date", 0l);
					
			// A stored 0 means no date yet, so the current time becomes the first launch date and
			// the six days start now.
			if (date_firstLaunch == 0l) {
				date_firstLaunch = System.currentTimeMillis();
				session.saveCipheredLong(getActivity().getApplicationContext(), prefs, "first_launch_date", date_firstLaunch);
			}
			
			final Long currentTime = System.currentTimeMillis();
			// Six days is 1000*60*60*24*6 = 518,400,000 ms; with a first launch at time T, the
			// dialog can show from T + 518,400,000 onwards.
			final boolean dateconfig = currentTime >= date_firstLaunch + timeDays;
			if (dateconfig == true) {
				String rateMeDialogTitle = activity.getString(R.string.rateme_dialog_title);
				String rateMeDialogNow = activity.getString(R.string.rateme_dialog_now_button);
				String rateMeDialogLater = activity.getString(R.string.rateme_dialog_later_button);
				String rateMeDialogNotShowAgain = activity.getString(R.string.rateme_dialog_not_show_again_button);

				// Nothing is saved when the dialog is shown, so each resume past the threshold
				// shows it again until one of the buttons updates the stored values.
				RateMeDialogFragment.newInstance(rateMeDialogTitle, rateMeDialogNow, rateMeDialogLater,
						rateMeDialogNotShowAgain, new RateMeDialogClickedButton() {

							@Override
							public void onClickedButton(RateMeDialogFragment dialog, int button, View v) {
								dialog.dismiss();
								
								// Rate now
								if (button == 1){
									
									// Rating now also stops future prompts before the store page
									// is opened.
									rateAppNotShowAgain();
									
									// Fixed package name of the app to rate.
									String packageName = "com.obrimex.bancamovil";
									if (activity != null) {
										Tools.launchGooglePlay(activity,
												packageName);
									}
									dialog.dismiss();
								
								}
								// Later
								if (button == 2){
									// Later moves the first launch date to the time the dialog was
									// shown, starting a new six-day wait.
									updateRateAppFirstDateLaunch(currentTime);
									dialog.dismiss();
								
								}
								// Do not show again
								if (button == 3){
									
									// Do not show again only stores the flag.
									rateAppNotShowAgain();
									
									dialog.dismiss();
																									
								}
							}
						}).show(getActivity().getSupportFragmentManager(),"RateMeDialogFragment");
			}
		}
	}
	
	/**
	 * Stores the flag that makes showRateAppDialog skip the dialog from now on.
	 */
	private void rateAppNotShowAgain(){
		
		SharedPreferences prefs = getActivity().getApplicationContext().getSharedPreferences("rate_app_preferences", Context.MODE_PRIVATE);
		Session session = this.getSession();		
		session.saveCipheredBoolean(getActivity().getApplicationContext(), prefs, "dontshowagain", true);
		
	}
	
	/**
	 * Moves the stored first launch date forward only when the new time is at least six days past
	 * it. Example: stored T, Later pressed on a dialog shown at T+7 days stores T+7 days, so the
	 * next prompt can appear from T+13 days.
	 */
	private void updateRateAppFirstDateLaunch (long newFirstDateLaunchTime){
		
		final long timeDays = 1000L*60*60*24*6;
		
		Session session = this.getSession();
		SharedPreferences prefs = getActivity().getApplicationContext().getSharedPreferences("rate_app_preferences", Context.MODE_PRIVATE);
		
		Long date_firstLaunch = session.loadCipheredLong(getActivity().getApplicationContext(), prefs, "first_launch_date", 0l);
						
		if (newFirstDateLaunchTime >= date_firstLaunch	+ timeDays) {	
			
			session.saveCipheredLong(getActivity().getApplicationContext(), prefs, "first_launch_date", newFirstDateLaunchTime);
			
		}		
	}
}

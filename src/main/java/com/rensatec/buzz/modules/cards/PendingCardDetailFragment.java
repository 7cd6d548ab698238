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
import com.rensatec.buzz.model.PublicConfiguration;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.cards.animation.CardBackgroundLayout;
import com.rensatec.buzz.modules.cards.animation.PendingCardFlipLayout;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardCvvJsonOperation;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardMovementsJsonOperation;
import com.rensatec.buzz.modules.cards.processes.PendingCardDetailProcess;
import com.cybenor.blocks.annotations.ViewById;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Cards detail.
 */
public class PendingCardDetailFragment extends CardsBaseProcessFragment<PendingCardDetailProcess>
    implements AdapterView.OnItemClickListener, SortableManager.OnSortChangedListener<CardMovement>, 
                                                WalletBubbleItem.WalletBubbleListener {

   /**
    * Activity log TAG.
    */
   public static final String TAG = "com.rensatec.buzz.modules.cards.CardDetailFragment";

    /**
     * Fragment for result transaction search.
     */
    public static final int REQUEST_CODE_TRANSACTION_SEARCH = 0;

    /**
     * Fragment for result extract search.
     */
    public static final int REQUEST_CODE_EXTRACT_SEARCH = 1;

    /**
     * Request card activation.
     */
    public static final int REQUEST_CODE_CARD_ACTIVATION = 2;
   
   /**
    * ListView element.  Initial header (TRJ_01C).
    */
   private static final Integer LISTVIEW_ITEM_ID_HEADER = Integer.valueOf(0);

   /**
    * ListView element.  Sorting header.
    */
   private static final Integer LISTVIEW_ITEM_ID_SORT = Integer.valueOf(1);

   /**
    * ListView element.  Element displayed when movement list is empty.
    */
   private static final Integer LISTVIEW_ITEM_ID_EMPTY_ADAPTER = Integer.valueOf(2);

   /**
    * ListView element.  Refresh item.
    */
   private static final Integer LISTVIEW_ITEM_ID_REFRESH = Integer.valueOf(3);

   /**
    * Store the generated image when TRJ_01C is displayed.
    */
   private Bitmap cardBitmap;

   /**
    * ListView.
    */
   @ViewById(R.id.cardsDetailListView)
   private PullDownListView listView;

   /**
    * Root layout.
    */
   @ViewById(R.id.rootLayout)
   private RelativeLayout rootLayout;

   /**
    * Adapter for list cards.
    */
   private CardDetailFragmentAdapter adapter;

   /**
    * Generic sortable manager.
    */
   private SortableManager<CardMovement> sortableManager;

   /**
    * Available sorting concepts.
    */
   private List<SortableManager.SortableConcept<CardMovement>> sortableEntries;
   
   /**
    * The header view for first item showed in the listview.
    */
   private View headerView;
   
   /**
    * Listener for wallet bubble events.
    */
   private WalletBubbleItem.WalletBubbleListener walletBubbleListener;
   
   /**
    * Details for wallet bubble.
    */
   private PublicConfiguration.WalletBubble walletBubble;
      
   /**
    * Header viewed as wallet bubble.
    */
   private TitleWithAmountItem.SummaryHeader topWalletBubbleHeader;

   /**
    * Simple date format to show the all header info for each transaction (day, month abbreviated and year).
    */
   private SimpleDateFormat simpleDateFormatDay = Tools.simpleDateFormatDay;

   /**
    * Short month date format to show movement date.
    */
   private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();

   /**
    * Indicates whether the refresh item should be added to the ListView.
    */
   private AtomicBoolean isPullingDownListView;

   /**
    * Indicates if the list should notify pull downs to load more movements.
    */
   private boolean notifyPullDowns;

   /**
    * Allows to post code to be invoked in main UI thread.
    */
   private Handler handler;
   
   /**
    * Card flip layout.
    */
   private PendingCardFlipLayout cardFlipLayout;
   
   /**
    * To retrieve card CVV.
    */
   private RetrieveCardCVVListener retrieveCardCVVListener;

   /**
    * Constructor.
    */
   public PendingCardDetailFragment() {
      isPullingDownListView = new AtomicBoolean(false);
      notifyPullDowns = false;
      handler = new Handler();

      sortableEntries = new ArrayList<SortableManager.SortableConcept<CardMovement>>();
      sortableEntries.add(new SortableManager.SortableConcept<CardMovement>(R.string.operation_date, new Comparator<CardMovement>() {
         @Override
         public int compare(CardMovement lhs, CardMovement rhs) {
            final int ret;

            Date lhsDate = lhs.getOperationDate();
            Date rhsDate = rhs.getOperationDate();

            // Earlier operation dates compare lower, so ascending order lists the oldest first.
            if (rhsDate.after(lhsDate)) {
               ret = -1;
            }
            else if (rhsDate.before(lhsDate)) {
               ret = 1;
            }
            else {
               ret = 0;
            }
            return ret;
         }
      }));
      sortableEntries.add(new SortableManager.SortableConcept<CardMovement>(R.string.concept, new Comparator<CardMovement>() {
         @Override
         public int compare(CardMovement lhs, CardMovement rhs) {
            final int ret;

            String lhsDescription = lhs.getConcept();
            String rhsDescription = rhs.getConcept();

            String normalizedLhsDescription = Tools.getNormalizedText(lhsDescription, Tools.getStringCaseComparisonLocale());
            String normalizedRhsDescription = Tools.getNormalizedText(rhsDescription, Tools.getStringCaseComparisonLocale());

            // A missing concept sorts before any present one; two missing concepts are equal.
            if (normalizedLhsDescription == null && normalizedRhsDescription == null) {
               ret = 0;
            }
            else if (normalizedLhsDescription == null) {
               ret = -1;
            }
            else if (normalizedRhsDescription == null) {
               ret = 1;
            }
            else {
               ret = normalizedLhsDescription.compareTo(normalizedRhsDescription);
            }
            return ret;
         }
      }));
      sortableEntries.add(new SortableManager.SortableConcept<CardMovement>(R.string.amount, new Comparator<CardMovement>() {
         @Override
         public int compare(CardMovement lhs, CardMovement rhs) {
            final int ret;

            Double lhsAmount = lhs.getAmount();
            Double rhsAmount = rhs.getAmount();

            // A null amount sorts before any number; two null amounts are equal.
            if (lhsAmount == null && rhsAmount == null) {
               ret = 0;
            }
            else if (lhsAmount == null) {
               ret = -1;
            }
            else if (rhsAmount == null) {
               ret = 1;
            }
            else {
               ret = lhsAmount.compareTo(rhsAmount);
            }
            return ret;
         }
      }));
   }

   /**
    * Creates a new instance bound to the given process.
    */
   public static PendingCardDetailFragment newInstance(final String processId) {
      return newInstance(PendingCardDetailFragment.class, processId);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.walletBubbleListener = this;
      
      Session session = getSession();
      if (session != null) {
         PublicConfiguration publicConfiguration = session.getPublicConfiguration();
         if (publicConfiguration != null) {
            walletBubble = publicConfiguration.getWalletBubble();
         }
      }
      
      sortableManager = new SortableManager<CardMovement>(sortableEntries);
      // Lists start in descending order. onCreate applies this to the process through
      // sortMovements.
      sortableManager.setAscending(false);
      sortableManager.setOnSortChangedListener(this);

      // Define adapter.
      adapter = new CardDetailFragmentAdapter(getActivity());

      // Set header.
      adapter.addObject(LISTVIEW_ITEM_ID_HEADER);

      // Set sort.
      adapter.addObject(LISTVIEW_ITEM_ID_SORT);

      // Adjust sort and retrieval mode in business process.
      PendingCardDetailProcess process = getProcess();
      if (process != null) {
         process.setMovementsRetrievalMode(PendingCardDetailProcess.MovementsRetrievalMode.BROWSE);
         process.updateBrowsingMovementsFromCard();
         process.sortMovements(sortableManager.getCurrentSortableConcept(), sortableManager.isAscendent());
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected int onCreateViewId() {
      return R.layout.fragment_card_detail;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void onViewCreated(final View view, final Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      // Add bottom padding footer.
      View paddingQuieroView = new View(getActivity());
      paddingQuieroView.setLayoutParams(new AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.collapsed_view)));
      // Blank footer of collapsed_view height; the false flag makes it non-selectable.
      listView.addFooterView(paddingQuieroView, null, false);

      // Adjust notify pull down status.
      listView.setNotifyPullDowns(notifyPullDowns);

      // Set data and listen for events.
      listView.setAdapter(adapter);
      listView.setOnItemClickListener(this);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void onStart() {
      super.onStart();
      
      // Set movement retrieval mode in business process.
      PendingCardDetailProcess process = getProcess();
      if (process != null) {
          process.setMovementsRetrievalMode(PendingCardDetailProcess.MovementsRetrievalMode.BROWSE);
       }
   }

   /**
    * {@inheritDoc}
    */
   @SuppressWarnings("deprecation")
   @Override
   public void onResume() {
      // Data decisions are made before super.onResume. While the process is loading, nothing is
      // requested or rebuilt here.
      PendingCardDetailProcess process = getProcess();
      if (process != null) {
         boolean movementListLoaded = process.isMovementListLoaded();
         if (movementListLoaded) {
            isPullingDownListView.set(false);
         }
         boolean isLoadingData = process.isLoadingData();
         if (!isLoadingData) {
            // The card image is fetched only when the card itself needs no retrieval. Otherwise
            // the card request comes first.
            boolean requiresCardRetrieval = requiresCardRetrieval();
            if (requiresCardRetrieval) {
                retrieveCardOperation(false);
            } else if (requiresCardMovementsRetrieval()) {
                retrieveCardMovementsInitialOperation();
            } else {
               reconstructAdapter(true);
            }
            if (!requiresCardRetrieval) {
               retrieveCardImage();
            }
         }
      }
      super.onResume();

      // Request to do actions after the list view's layout has been completed.
      if (listView != null) {
         ViewTreeObserver listViewTreeObserver = listView.getViewTreeObserver();
         if (listViewTreeObserver != null) {
            // The listener removes itself on its first call, so onListViewLayout runs once per
            // resume, after layout. A new listener is added on every onResume.
            listViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
               @Override
               public void onGlobalLayout() {
                  if (listView != null) {
                     ViewTreeObserver listViewTreeObserver = listView.getViewTreeObserver();
                     ToolsDeprecation.removeOnGlobalLayoutListener(listViewTreeObserver, this);
                  }
                  onListViewLayout();
               }

            });
         }
      }
      
      //If bubble is showing and the fragment is resumed, trace bubble showing.
      traceWalletBubbleShowing();
      
      traceWalletBubbleInstallation();
      
   }

   /**
    * Check if current wallet bubble is showing and this is a card detail one, 
    * so trigger the showing bubble tracing.
    */
   private void traceWalletBubbleShowing(){
      Session session = getSession();
      if (session != null && this.walletBubble != null) {
         if(session.isWalletBubbleVisible(getActivity())){
            if(walletBubble.isCardDetail()){
               traceUserInteraction("appStandaloneShowWalletBubble");
            }
         }
      }
   }
   
   /**
    * Check if the wallet app is installed and the wallet installation flag was raised,
    * so trigger the wallet installation tracing.
    */
   private void traceWalletBubbleInstallation(){
      Session session = getSession();
      if (session != null && this.walletBubble != null) {
         String packageName = walletBubble.getAppReference();
      
         if(!TextUtils.isEmpty(packageName) && session.isWalletInstallationLaunched()){
            if(Tools.isApplicationInstalled(getActivity(), packageName)){
               traceUserInteraction("appStandaloneInstallWalletFromBubble");
            }
         }         
            // Reset whether or not the install was detected, so one bubble launch yields at most
            // one install trace.
            session.setWalletInstallationLaunched(false);
      }  
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public void walletBubbleClicked(){
      
      if(this.walletBubble != null){
         traceUserInteraction("appStandalonePushWalletBubble");
         
         String appPackageName = walletBubble.getAppReference();
         String appUrl = walletBubble.getUrl();
         
         // The flag is raised only when the app is missing before launch.
         // traceWalletBubbleInstallation then checks on the next resume whether it got installed.
         if(!Tools.isApplicationInstalled(getActivity(), appPackageName)){
            Session session = getSession();
            if (session != null) {
               session.setWalletInstallationLaunched(true);
            }
         }
         
         Tools.launchWalletBubbleAppOrPlayStore(getActivity(), appPackageName, appUrl);

      }
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public void walletBubbleDismissed(){
      traceUserInteraction("appStandaloneCloseWalletBubble");
        if(this.walletBubble != null){
           if(this.walletBubble.isCardDetail()){
              // The bubble row is removed only for card-detail bubbles, but the adapter is notified
              // and the dismissal stored in all cases.
              adapter.removeObject(topWalletBubbleHeader);
           }
              adapter.notifyDataSetChanged();
           Session session = getSession();
           if (session != null) {
              session.setWalletBubbleDismissed();
           }
        }
   }
   
   /**
    * Indicates the ListView has completed its layout. Therefore, present the card for CVV again, if
    * required.
    */
   private void onListViewLayout() {
      PendingCardDetailProcess process = getProcess();
      if (process != null) {
         boolean showCardForCVV = process.isShowingCardForCvv();
         if (showCardForCVV) {
            boolean showFront = process.isShowingFront();
            // Re-presents the CVV card without animation, on the side the process recorded. This
            // runs when the process says it was showing, for example after the view was rebuilt.
            showCardForCVV(false, showFront);
         }
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void onDestroy() {
      tryRecycleBitmap();
      super.onDestroy();
   }

   /**
    * Release bitmap.
    */
   private void tryRecycleBitmap() {
      if (cardBitmap != null) {
         // Only clears the header image and drops the reference; Bitmap.recycle is not called.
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
    * {@inheritDoc}
    */
   @Override
   public String getTitle(final Resources resources) {
      Card card = getCard();
      return (card != null) ? CardUtils.getFriendlyName(card) : null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getSubtitle(final Resources resources) {
      return null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public OptionMenu getContextualOptionsMenu(final Resources resources) {
      OptionMenu ret = null;

      PendingCardDetailProcess process = getProcess();
      if (process != null) {
         Card card = process.getCard();
         boolean showCardForCVV = process.isShowingCardForCvv();
         // No menu is offered while the CVV card is showing. doShowCardForCVV and
         // onHalfExitAnimation invalidate the menu when this changes.
         if (!showCardForCVV && card != null) {
            ret = new OptionMenu();

            // Operations.
            if (com.rensatec.buzz.model.utils.CardUtils.canDoOperations(card)) {
               ret.newMenuItem(R.id.quieroOperatives).order(4).icon(R.drawable.icn_t_iconlib_c02_w)
                      .title(resources.getString(R.string.perform_operation));
            }
            
         }
      }

      return ret;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void onContextualOptionTouched(final ContextualOptionsDialogFragment contextualOptionsDialogFragment,
                                         final OptionMenuItem item) {
      
      PendingCardDetailProcess process = getProcess();
      if(process != null){
         String cardId = process.getCardId();
         
         switch (item.getId()) {
            case R.id.quieroMoreInfo:{
               Session session = getSession();
               ArrayList<String> path = new ArrayList<String>();
               path.add("inicio");
               path.add("login");
               path.add("tarjetas");
               path.add("movimientos");
               path.add("informacion tarjeta");
               ToolsTracing.sendDate(path, session);

               boolean requiresCardDetailsRetrieval = requiresCardDetailsRetrieval();
               if (requiresCardDetailsRetrieval) {
                  // Retrieve card details.
                  retrieveCardOperation(true);
               }
               else {
                  // Card details available.  Navigate to detail.
                  navigateToCardSheet();
               }
               break;
            }
            case R.id.quieroCardExtract:{
               CardExtractSearchDialogFragment cardExtraSearchDialogFragment = CardExtractSearchDialogFragment
                     .newInstance(process.getId());
               cardExtraSearchDialogFragment.setTargetFragment(this, REQUEST_CODE_EXTRACT_SEARCH);
               cardExtraSearchDialogFragment.show(getFragmentManager(),
                     "com.rensatec.buzz.modules.cards.CardExtractSearchDialogFragment");
               break;
            }
            case R.id.quieroOperatives:{
               // Invoke operations.
               Intent intent = new Intent(getActivity(), PendingCardOperationsActivity.class);
               intent.putExtra("com.rensatec.buzz.modules.cards.PendingCardOperationsActivity.PARAM_SRC_CARD_ID", cardId);

               // Start operations activity.
               startActivity(intent);
               break;
            }
            case R.id.quieroSearch:{
               CardTransactionSearchDialogFragment cardTrxSearchDialogFragment = CardTransactionSearchDialogFragment
                     .newInstance(process.getId());
               cardTrxSearchDialogFragment.setTargetFragment(this, REQUEST_CODE_TRANSACTION_SEARCH);
               cardTrxSearchDialogFragment.show(getFragmentManager(),
                     "com.rensatec.buzz.modules.cards.CardTransactionSearchDialogFragment");
               break;
            }
            case R.id.quieroCardActivation:{
               doInvokeActivateCard();
               break;
            }
            default:              
               super.onContextualOptionTouched(contextualOptionsDialogFragment, item);
               break;
         }   
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected boolean isRefreshable() {
      boolean ret = false;

      PendingCardDetailProcess process = getProcess();
      if (process != null) {
         // Refresh is allowed only while the process is not loading.
         ret = !process.isLoadingData();
      }

      return ret;
   }

   /**
    * {@inheritDoc}
    */
   @SuppressWarnings("deprecation")
   @Override
   protected void refresh() {
      PendingCardDetailProcess process = getProcess();
      if (process != null) {
         boolean isLoadingData = process.isLoadingData();
         if (!isLoadingData) {
            // Refresh card.
            process.clearCardData();
            // Pull-down loading is turned off, and the list is rebuilt from the cleared process
            // data before the card is requested again.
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
    * Retrieve card from process.  Can return null.
    * 
    * @return card from process.
    */
   private Card getCard() {
      PendingCardDetailProcess process = getProcess();
      return (process != null) ? process.getCard() : null;
   }

   /**
    * Reconstruct ListView adapter with current list of sorted elements.  Optional notify data set changed.
    * 
    * @param notify to notify data set changed.
    */
   private void reconstructAdapter(final boolean notify) {
      PendingCardDetailProcess process = getProcess();
      if (process != null) {
         List<CardMovement> sortedMovements = process.getSortedMovements();
         boolean movementListLoaded = true;

         // Row order is: header, optional wallet bubble, sort, movements, optional refresh,
         // optional empty message. onFragmentResult and getView depend on the markers being
         // present.
         adapter.clear();

         // Set header.
         adapter.addObject(LISTVIEW_ITEM_ID_HEADER);
         
         // List item wallet bubble.
         Session session = getSession();
         // The bubble row is added only for a card-detail bubble that the session reports as
         // visible. topWalletBubbleHeader is replaced on each rebuild.
         if (session != null && walletBubble != null && walletBubble.isCardDetail()) {
            if (session.isWalletBubbleVisible(getActivity())) {
               topWalletBubbleHeader = new TitleWithAmountItem.SummaryHeader(null, null, null, 0);
               adapter.addObject(topWalletBubbleHeader);
            }
         }

         // Set sort.
         adapter.addObject(LISTVIEW_ITEM_ID_SORT);

         // Set data.
         adapter.addCollectionFrom(sortedMovements);

         // Set refresh if needed.
         if (isPullingDownListView.get()) {
            adapter.addObject(LISTVIEW_ITEM_ID_REFRESH);
         }

         // Show empty message.
         if (movementListLoaded) {
            // The empty message appears only for a non-null list of size 0. A null list shows
            // neither movements nor the message.
            if (sortedMovements != null && sortedMovements.size() == 0) {
               adapter.addObject(LISTVIEW_ITEM_ID_EMPTY_ADAPTER);
            }
         }

         // Notify data set changed.
         if (notify) {
            adapter.notifyDataSetChanged();
         }
      }
   }

   /**
    * Indicates when card should be retrieved prior to retrieve its movements. It depends on card contents and
    * previous actions on it.
    * 
    * @return true if card should be retrieved; otherwise false.
    */
   private boolean requiresCardRetrieval() {
      boolean ret = true;
      Card card = getCard();

      // Retrieval is needed when there is no card, its details are dirty, or it has no details.
      if (card != null && !card.isDetailsDirty() && card.getDetails() != null) {
         ret = false;
      }

      return ret;
   }

   /**
    * Indicates when card movements should be retrieved.  Currently never required.
    * 
    * @return always false.
    */
   private boolean requiresCardMovementsRetrieval() {
      boolean ret = false;
      Card card = getCard();

      if (card != null) {
         card.getMovements();
      }

      return ret;
   }

   
   /**
    * Retrieve card, optionally with its details.
    */
   private void retrieveCardOperation(boolean retrieveDetails) {
      PendingCardDetailProcess process = getProcess();
      if (process != null) {

         showProgressIndicator();
         process.invokeRetrieveCardOperation(retrieveDetails);
      }
   }

   /**
    * Retrieve card movements.
    */
   private void retrieveCardMovementsInitialOperation() {
      PendingCardDetailProcess process = getProcess();
      if (process != null) {

         showProgressIndicator();
         process.invokeRetrieveCardMovementsInitialOperation();
      }
   }

   /**
    * Retrieve next card movements.
    */
   private void retrieveCardMovementsNextOperation() {
      PendingCardDetailProcess process = getProcess();
      if (process != null) {
         process.invokeRetrieveCardMovementsNextOperation();
      }
   }

   /**
    * Invoke card activation.
    */
   private void doInvokeActivateCard() {
       // Request confirmation.
       final String literal = Tools.getStringLiteral(getSession(), "cards", "activation");

       MessageOkCancelDialogFragment messageOkCancel =
                  MessageOkCancelDialogFragment.newInstance(null, literal, getString(R.string.yes),
                        getString(R.string.no));
       messageOkCancel.setTargetFragment(this, REQUEST_CODE_CARD_ACTIVATION);
       messageOkCancel.show(getFragmentManager(), "com.rensatec.buzz.commons.ui.components.MessageOkCancelDialogFragment");
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      // Only OK results act; cancelled dialogs and activities are ignored.
      if (Activity.RESULT_OK == resultCode) {

          switch (requestCode) {
             case REQUEST_CODE_EXTRACT_SEARCH:{
                PendingCardDetailProcess process = getProcess();
                if (process != null) {
                   
                   CardSearchFilter searchFilter = process.getSearchFilter();
                   // An extract search runs in a new process built from the current one, carrying
                   // the current search filter with the filter hidden. A transaction search reuses
                   // the current process.
                   PendingCardDetailProcess pendingCardDetailProcess = PendingCardDetailProcess.newInstance(
                         getActivity(), process.getCardId(), process);
                   pendingCardDetailProcess.setSearchFilter(searchFilter);
                   pendingCardDetailProcess.setShowFilter(false);

                   CardTransactionSearchResultsFragment cardTransactionSearchResultsFragment = CardTransactionSearchResultsFragment
                         .newInstance(pendingCardDetailProcess.getId());
                   navigateToFragmentForResultNoAnimation(cardTransactionSearchResultsFragment);
                }
                   
                  break;
             }
             case REQUEST_CODE_CARD_ACTIVATION:{
                PendingCardDetailProcess process = getProcess();
                if (process != null) {
                   showProgressIndicator();
                   process.invokeActivateCard();
                }
                  break;
             }
             case REQUEST_CODE_TRANSACTION_SEARCH:{
                PendingCardDetailProcess process = getProcess();
                if (process != null) {
                   CardTransactionSearchResultsFragment cardTransactionSearchResultsFragment = CardTransactionSearchResultsFragment
                         .newInstance(process.getId());
                   navigateToFragmentForResultNoAnimation(cardTransactionSearchResultsFragment);
                }

                  break;
             }
             default:
                  break;
          }

      } // end ok result
   }

   /**
    * Navigate to card detail.
    */
   private void navigateToCardSheet() {
      Card card = getCard();
      PendingCardDetailProcess process = getProcess();
      if (card!=null && card.getDetails() != null && process != null) {
         // Navigates to card sheet.
         CardSheetFragment cardSheetFragment = CardSheetFragment.newInstance(process.getId(), card);
         navigateToFragment(cardSheetFragment);
      }
   }

   /**
    * Indicates when card details should be retrieved prior to present them. It depends on card contents and previous
    * actions on it.
    * 
    * @return true if card details should be retrieved; otherwise false.
    */
   private boolean requiresCardDetailsRetrieval() {
      boolean ret = true;
      Card card = getCard();

      if (card != null && !card.isDetailsDirty()) {
         Card.CardDetails cardDetails = card.getDetails();
         if (cardDetails != null) {
            // Card has some details.  Check its basic information.
            if (!cardDetails.hasBasicInformation()) {
               ret = false;
            }
         }
      }

      return ret;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void onNotificationPosted(final String notification, final Object info) {
      // Any posted notification hides the progress indicator.
      hideProgressIndicator();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void onCurrentOperationCanceled() {
      // Invoke particular procedure for retrieve card CVV operation.
      if (isRetrieveCardCvvCurrentOperation()) {
         retrieveCardCvvAbort();
      }

      // Continue with default operation.
      super.onCurrentOperationCanceled();
   }

   /**
    * Indicates when retrieve card CVV operation is the current operation.
    * 
    * @return true if retrieve card CVV operation is the current operation.
    */
   private boolean isRetrieveCardCvvCurrentOperation() {
      boolean ret = false;

      Session session = getSession();
      if (session != null) {
         BaseOperation currentOperation = session.getCurrentOperation();
         if (currentOperation instanceof RetrieveCardCvvJsonOperation) {
            ret = true;
         }
      }

      return ret;
   }

   /**
    * Try to force closing of CVV UI, controlled by listener for retrieving CVV.
    */
   private void retrieveCardCvvAbort() {
      if (handler != null) {

         // The callback is posted after the card_flip_delay resource, or 0 ms without resources.
         // The listener is read when the callback runs, not when it is posted.
         long delay = getCardFlipDelay();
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
    * Retrieve the necessary card flip delay in order to perform desired actions.
    * 
    * @return the delay in milliseconds.
    */
   private long getCardFlipDelay() {
      // 0 ms when resources are unavailable.
      long ret = 0l;

      Resources resources = getResources();
      if (resources != null) {
         ret = resources.getInteger(R.integer.card_flip_delay);
      }

      return ret;
   }

   /**
    * Retrieve and try to get cached or previously obtained Card image.
    */
   private void retrieveCardImage() {
       Session session = getSession();
       Updater updater = getUpdater();
       FragmentActivity activity = getActivity();
       Resources resources = getResources();
       if (session != null && updater != null && activity != null && resources != null) {
           Card card = getCard();
           if (card != null) {
               String id = CardUtils.getCoverUrl(activity, updater, card);
               if (id != null) {
                   boolean retrieveBitmap = true;
                   SimpleByteArrayLruCache.CachedContent cachedContent = session.getCachedImageContent(getActivity(), id);
                   if (cachedContent != null) {
                       // Cached bytes are decoded and shown in every case. Only content found in
                       // memory skips the digital image request; other cached content is fetched
                       // again.
                       if (cachedContent.fromMemory) {
                           retrieveBitmap = false;
                       }
                       // Clears the header image before cardBitmap is replaced.
                       tryRecycleBitmap();
                       cardBitmap = BitmapFactory.decodeByteArray(cachedContent.value, 0, cachedContent.value.length);
                   }
                   if (retrieveBitmap) {
                       updater.retrieveDigitalImage(id, "com.rensatec.buzz.Constants.DIGITAL_SERVICE_NOTIFICATION", this);
                   }
               }
           }
       }
   }

   /**
    * Update presentation from input information.
    * 
    * @param operation with information.
    */
   private void updateFromRetrieveCardMovementsResponse(final RetrieveCardMovementsJsonOperation operation) {
      if (operation != null) {
         // Define when to notify pull downs.
         if (!operation.areThereMoreMovements()) {
            notifyPullDowns = false;
            listView.setNotifyPullDowns(false);
         }
         else {
            notifyPullDowns = true;
            listView.setNotifyPullDowns(true);
         }

         // Check card movements.
         CardMovementList list = operation.getMovementList();
         // An empty page shows an advice message; a null list shows nothing.
         if (list != null && list.getCount() == 0) {
            String message = Tools.getStringLiteral(getSession(), "cards", "cardMovementsScroll");
            showAdviseMessage(null, message);
         }
      }
   }

   
   /**
    * View click.
    */
   @Override
   public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
      PendingCardDetailProcess process = getProcess();
      if (process != null && adapter != null) {
         Object item = adapter.getItem(position);
         // Only movement rows navigate. Taps on header, bubble, sort, refresh and empty rows are
         // ignored.
         if (item instanceof CardMovement) {
            CardMovement movement = (CardMovement)item;
            // Set desired index and navigate.
            int index = process.getMovementIndex(movement);
            process.setSelectedMovementIndex(index);
            CardTransactionDetailFragment cardTransactionDetailFragment = CardTransactionDetailFragment
                  .newInstance(process.getId());
            navigateToFragmentForResult(cardTransactionDetailFragment);
         }
      }
   }

   /**
    * On fragment result.
    */
   @Override
   protected void onFragmentResult(final Object result) {
      PendingCardDetailProcess process = getProcess();
      if (process != null) {
         reconstructAdapter(true);

         // Select item by ensuring it is visible.
         List<CardMovement> sortedMovements = process.getSortedMovements();
         // result is an index into the sorted movements, not an adapter position. It is
         // range-checked, then mapped through the adapter, because header, bubble and sort rows
         // come before the movements.
         if (result instanceof Integer && sortedMovements != null && adapter != null && listView != null) {
            int sortedMovementsIndex = (Integer)result;
            if (sortedMovementsIndex >= 0 && sortedMovementsIndex < sortedMovements.size()) {
               CardMovement movement = sortedMovements.get(sortedMovementsIndex);
               int listViewIndex = adapter.getIndex(movement);
               listView.setSelectionFromTop(listViewIndex, 0);
            }
         }
      }
   }

   /**
    * Event triggered by SortableManager when change occurs.
    */
   @Override
   public void onSortChanged(final boolean oldAscendent, final boolean ascendent,
                           final SortableManager.SortableConcept<CardMovement> oldSortConcept,
                           final SortableManager.SortableConcept<CardMovement> currentSortConcept) {
      final PendingCardDetailProcess process = getProcess();

      if (process != null) {
         // If sort concept or ascending behavior changes, must set the sort concept in business object.
         if (oldAscendent != ascendent || oldSortConcept != currentSortConcept) {
            process.sortMovements(currentSortConcept, ascendent);
            reconstructAdapter(true);
            
            traceUserInteraction("appStandaloneChangeListOrderCard");
            
         }
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean onBackPressed() {
      boolean result;
      boolean alreadyShown = isCardFlipLayoutShown();
      // While the CVV card is shown, back closes it with its animation instead of going to the
      // base handling.
      if (alreadyShown) {
         closeCardFlipLayout();
         result = false;
      }
      else {
         result = super.onBackPressed();
      }
      
      return result;
   }

   /**
    * Determines if card flip layout is shown.
    * 
    * @return if card flip layout is shown.
    */
   private boolean isCardFlipLayoutShown() {
      // The layout counts as shown from the moment it is attached to a parent until it is removed.
      boolean alreadyShown = false;

      if (cardFlipLayout != null) {
          ViewParent parent = cardFlipLayout.getParent();
          if (parent != null) {
              alreadyShown = true;
          }
      }

      return alreadyShown;
   }

   /**
    * Necessary to close card flip layout using card flip animation.
    */
   private void closeCardFlipLayout() {
      if (cardFlipLayout != null) {  
         cardFlipLayout.closeAndExit();
      }
   }


   /**
    * Adapter for the card detail list.
    */
   class CardDetailFragmentAdapter extends ObjectCollectionAdapter  implements View.OnClickListener {

      /**
       * Constructor with context.
       * 
       * @param applicationContext context for the adapter.
       */
      public CardDetailFragmentAdapter(final Context applicationContext) {
         super(applicationContext);
      }

      /**
       * {@inheritDoc}
       */
      @Override
      protected View getView(final int position, final Object item, final View convertView,
                             final ViewGroup parent) {
         View viewToReturn = convertView;

         if (item instanceof CardMovement) {
            if (viewToReturn == null || !TransactionItem.canManageView(viewToReturn)) {
               viewToReturn = TransactionItem.inflateView(getActivity(), parent);
            }
            TransactionItem.setData(viewToReturn, simpleDateFormatDay, simpleDateFormatMonth, 
                        getCard(), (CardMovement) item, getSession());
         }else if (item.equals(topWalletBubbleHeader)) { 
             // Wallet bubble header visualization and management.
             if (convertView == null || !WalletBubbleItem.canManageView(viewToReturn)) {
                 viewToReturn = WalletBubbleItem.inflateView(getActivity(), null);
             }
             WalletBubbleItem.setData(viewToReturn, walletBubble, walletBubbleListener);
         } 
         else if(item instanceof Integer) {
            // Identity comparison, not equals(). It matches because the adapter holds these same
            // constant instances, and Integer.valueOf caches small values such as 0 to 3. A marker
            // added as a new Integer instance would fall through every branch.
            if (item == LISTVIEW_ITEM_ID_SORT) {
               if (viewToReturn == null || !SortableItem.canManageView(viewToReturn)) {
                  viewToReturn = SortableItem.inflateView(getActivity(), parent);
               }
               SortableItem.setData(viewToReturn, sortableManager);
            }
            else if (item == LISTVIEW_ITEM_ID_HEADER) {
               // The header row is inflated once and then reused whatever convertView is passed.
               // tryRecycleBitmap and doShowCardForCVV reach the header through this field, so it
               // must stay a single instance.
               if (headerView == null) {
                   headerView = Pnl01cItem.inflateView(getActivity(), parent);
                   ImageView imageView = Pnl01cItem.getImageView(headerView);
                   if(imageView != null){
                       Resources resources = getResources();
                       ViewGroup.LayoutParams params = imageView.getLayoutParams();
                       if (resources != null && params != null) {
                           // The header image is sized from dimension resources once, when the
                           // header is first inflated.
                           int w = resources.getDimensionPixelSize(R.dimen.pnl01_edge_card_width_imageview);
                           int h = resources.getDimensionPixelSize(R.dimen.pnl01_edge_card_height_imageview);
                           params.width = w;
                           params.height = h;
                           imageView.setLayoutParams(params);
                       }
                   }        
               }
               
               viewToReturn = headerView;
               boolean showCardForCVV = false;
               PendingCardDetailProcess process = getProcess();
               if (process != null) {
                  showCardForCVV = process.isShowingCardForCvv();
               }

               Pnl01cItem.setData(headerView, getCard(), cardBitmap, showCardForCVV, this);
            }
            else if (item == LISTVIEW_ITEM_ID_REFRESH) {
               if (viewToReturn == null || !RefreshItem.canManageView(viewToReturn)) {
                  viewToReturn = RefreshItem.inflateView(getActivity(), parent);
               }
               // Refresh item does not need explicit data load.
            }
            else if (item == LISTVIEW_ITEM_ID_EMPTY_ADAPTER) {
               if (viewToReturn == null || !Mdl14Item.canManageView(viewToReturn)) {
                  viewToReturn = Mdl14Item.inflateView(getActivity(), parent);
               }
               Mdl14Item.setData(viewToReturn, getSession(), "cards", "cardMovementList",
                     R.drawable.icn_t_iconlib_m03_k3_xl);
            }
         }

         return viewToReturn;
      }

      /**
       * {@inheritDoc}
       * 
       * Manage onclick event from pnl_01.
       * */
      @Override
      public void onClick(final View v) {
         // A tap on the header opens the CVV card animated, front side first.
         showCardForCVV(true, true);
      }
   }


   public void setRetrieveCardCVVListener(final RetrieveCardCVVListener retrieveCardCVVListener) {
      this.retrieveCardCVVListener = retrieveCardCVVListener;
   }
   
   /**
    * Shows the Card image with an animation on screen. Choose if show front or back when finish the
    * animation.
    * 
    * @param animated if the animation should take place.
    * @param frontOrBack if the front or back should be shown when finish.
    */
   private void showCardForCVV(final boolean animated, final boolean frontOrBack) {

      final Card card = getCard();
      if (card != null) {
         // Determine if it is possible to consult CVV.
         Card.CardTransactionsCapabilities cardTransactionCapabilities = card.getTransferCapabilities();
         boolean allowsCvvConsult = (cardTransactionCapabilities != null && cardTransactionCapabilities.allowsCvvConsult());

         // The CVV card opens only when the card's capabilities allow CVV consultation and both
         // the header and rootLayout exist. A card already on screen is never added twice.
         if (allowsCvvConsult && headerView != null && rootLayout != null) {

            boolean alreadyShown = isCardFlipLayoutShown();
            if (!alreadyShown) {
               // Proceed with the animation.
               doShowCardForCVV(animated, frontOrBack);
            }
         }
      }
   }

   /**
    * Adds the card flip layout over the list and shows it, animated or not.
    * 
    * @param animated if the animation should take place.
    * @param frontOrBack if the front or back should be shown.
    */
   private void doShowCardForCVV(final boolean animated, final boolean frontOrBack) {
      PendingCardDetailProcess process = getProcess();
      // Without a decoded card image nothing is shown, so the CVV card can only open once
      // retrieveCardImage has produced a bitmap.
      if (process != null && headerView != null && cardBitmap != null) {

         // Disable touches on list while card flip is shown and animated.
         listView.setBlockTouches(true);

         // Put flip card status to true.
         process.setShowingCardForCvv(true);

         // Set if front is showed on resume.
         process.setShowingFront(frontOrBack);

         // Cause menu options revision.
         invalidateContextualOptionsMenu();

         // Get the card image dimensions.
         float numCardWidth = cardBitmap.getWidth();
         float numCardHeight = cardBitmap.getHeight();
         float numCardSourceAspectRatio = numCardWidth / numCardHeight;

         // Get the position of the header view (where we have a cardview list layout, as TRJ_01C).
         Rect collapsedRect = new Rect();
         headerView.getGlobalVisibleRect(collapsedRect);

         // Get the ImageView.
         ViewGroup imageViewGroup = Pnl01cItem.getImageViewGroup(headerView);
         ImageView cardBitmapImageView = Pnl01cItem.getImageView(headerView);

         Rect cardImageRect = new Rect();
         cardBitmapImageView.getGlobalVisibleRect(cardImageRect);

         // Obtain the card image height from dimensions and calculate expanded height.
         final float cardImageViewHeight = getResources().getDimensionPixelSize(R.dimen.pnl01_edge_size_imageview);
         // Example: aspect 1.579 times height 200 gives ≈315.8.
         final float cardImageViewExpandedHeight = numCardSourceAspectRatio * cardImageViewHeight; 

         // Get the list view dimensions.
         Rect listViewRect = new Rect();
         listView.getGlobalVisibleRect(listViewRect);
         int rootLayoutWidth = listViewRect.width();
         int rootLayoutHeight = listViewRect.height();

         // Calculate the relative width and height of the animated card.
         int finalImageSize = rootLayoutWidth - 2 * cardImageRect.left;
         final int cardFinalWidth;
         final int cardFinalHeight;
         // The card is square, with a side equal to the smaller of that value and the list height.
         // Example: height 1500 gives 984x984, while height 900 gives 900x900.
         if (rootLayoutHeight > finalImageSize) {
            cardFinalWidth = finalImageSize;
            cardFinalHeight = finalImageSize;
         } else {
            cardFinalWidth = rootLayoutHeight;
            cardFinalHeight = rootLayoutHeight;
         }
         // Calculate the top margin.
         final int cardFlipTopMargin = rootLayoutHeight - cardFinalHeight;

         // Calculate start scale from original dimensions.
         float destinationScalePercentage = (numCardWidth / numCardHeight) / (finalImageSize / cardImageViewHeight);

         // destinationX/Y are where the card starts, over the header image. The "Center" values
         // are where it ends; the non-animated path places it there directly at scale 1.
         final float destinationX = cardImageRect.left;
         // The final left position centres the square horizontally. Example: (1080 - 984) / 2 =
         // 48.
         final float destinationCenterX = (rootLayoutWidth - cardFinalWidth) / 2f;
         // The starting top sits over the header image, relative to the list, raised by half the
         // height growth. Example: (315.8 - 200) / 2 ≈ 57.9 px.
         final float destinationY = cardImageRect.top - listViewRect.top - (cardImageViewExpandedHeight - cardImageViewHeight) / 2f;
         final int destinationCenterY = cardFlipTopMargin + 0;

         final CardBackgroundLayout cardBackgroundLayout = new CardBackgroundLayout(getActivity());
         ViewGroup.MarginLayoutParams layoutParams =
               new ViewGroup.MarginLayoutParams(rootLayoutWidth, rootLayoutHeight);
         layoutParams.topMargin = 0;
         RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(layoutParams);

         // Add to container.
         rootLayout.addView(cardBackgroundLayout, backgroundParams);

         cardFlipLayout = new PendingCardFlipLayout(getActivity());
         ViewGroup.MarginLayoutParams cardFlipLayoutParams =
               new ViewGroup.MarginLayoutParams(cardFinalWidth, cardFinalHeight);
         RelativeLayout.LayoutParams cardFlipParams = new RelativeLayout.LayoutParams(cardFlipLayoutParams);

         rootLayout.addView(cardFlipLayout, cardFlipParams);
         // Prevent card flip layout from clipping its children while animation is active.
         cardFlipLayout.setClipChildren(false);
         rootLayout.setClipChildren(false);

         cardFlipLayout.clearMesasge();

         final Card pnl01Card = getCard();
         if (pnl01Card != null) {

            // Set card data.
            cardFlipLayout.setPan(pnl01Card.getFormattedPAN());
            Card.CardDetails cardDetails = pnl01Card.getDetails();
            if (cardDetails != null) {
               cardFlipLayout.setExpirationDate(cardDetails.getExpirationDate());
               ArrayList<Holder> holders = cardDetails.getHolders();
               if (holders != null && holders.size() > 0) {
                  for (int j = 0; j < holders.size(); j++) {
                     Holder h = holders.get(j);
                     // Only holders with code "TIT" set the name. If several match, the last one
                     // wins.
                     if (h != null && "TIT".equals(h.getHoldingCode())) {
                        cardFlipLayout.setName(h.getName());
                     }
                  }
               }
            }

            // Render inactive card status.
            Card.CardStatusCode status = pnl01Card.getStatusCode();
            if (Card.CardStatusCode.INACTIVE.equals(status)) {
                Session session = getSession();
                if(session != null){
                    String specificCardStatus = Tools.getStringLiteral(session, "cards", "nonActivated");
                    cardFlipLayout.setMessage(pnl01Card
                                .getStatusDescription(), specificCardStatus,
                                R.drawable.icn_t_iconlib_g15_w_s,
                                R.color.rm3);
                }
            }
         }

         // Show current CVV value if it has been retrieved.
         final String retrievedCvv = process.getCvv();
         cardFlipLayout.setCvv(retrievedCvv);

         cardFlipLayout.setFrontImageBitmap(cardBitmap);

         cardFlipLayout.createBackBitmap(finalImageSize);
         // Card flip layout receives the CVV retrieval result.
         setRetrieveCardCVVListener(cardFlipLayout);

         // Set animation listener.
         cardFlipLayout.setCardFlipListener(new PendingCardFlipLayout.CardFlipListener() {
            @Override
            public void onHalfExitAnimation() {
               // The background goes away and the showing flag clears halfway through the exit.
               // The flip layout keeps a parent until onCompleteExitAnimation, so
               // isCardFlipLayoutShown still reports true until then.
               rootLayout.removeView(cardBackgroundLayout);

               // Put flip card status to false.
               process.setShowingCardForCvv(false);
               invalidateContextualOptionsMenu();
            }

            @Override
            public void onCompleteFrontToBackAnimation() { 
            }

            @Override
            public void onCompleteExitAnimation() {
               rootLayout.removeView(cardFlipLayout);
               cardFlipLayout = null;

               // Restore bitmap of pnl_01c header.
               cardBitmapImageView.setImageBitmap(cardBitmap);

               imageViewGroup.setAlpha(1.0f);

               // Enable touches on list again.
               listView.setBlockTouches(false);
            }

            @Override
            public void onCompleteFirstThirdAnimation() { 
               
                  // Process card CVV.
                  String retrievedCvv = process.getCvv();
                  if (TextUtils.isEmpty(retrievedCvv)) {
                     final Card card = getCard();
                     if (card != null) {
                        // Request card CVV.
                        showProgressIndicator();
                        invokeOperation(new RetrieveCardCvvJsonOperation(getToolBox(), card.getProductId()));
                     }
                  }
                  else {  
                     if (retrieveCardCVVListener != null) {
                        retrieveCardCVVListener.onRetrieveCardCvvFinishedSuccessfully(retrievedCvv);
                     }
                  }
                
            }

            @Override
            public void onCompleteSecondThirdAnimation() { 
               cardFlipLayout.swapViews(); 
            }

            @Override
            public void onDetectedBackToFrontFlip() {
               process.setShowingFront(true);
            }

            @Override
            public void onDetectedFrontToBackFlip() {
               process.setShowingFront(false);
            }
         });

         cardBackgroundLayout.setCardCloseListener(new CardBackgroundLayout.CardCloseListener() {
            @Override
            public void onCardCloseRequested() {
               closeCardFlipLayout();
            }
         });

         // Dim the header card image.
         imageViewGroup.setAlpha(0.2f);

         cardFlipLayout.showFrontOrBack(frontOrBack);
 

         // Setup the start and end positions and scale.
         cardFlipLayout
               .setup(destinationX, destinationCenterX, destinationY, destinationCenterY, destinationScalePercentage, 1f);

         if (animated) {
            cardFlipLayout.animateEnter();
         } else {
            cardFlipParams.leftMargin = (int)destinationCenterX;
            cardFlipParams.topMargin = destinationCenterY;
            cardFlipLayout.setLayoutParams(cardFlipParams);
            cardFlipLayout.setScaleX(1f);
            cardFlipLayout.setScaleY(1f);
            if (!TextUtils.isEmpty(retrievedCvv)) {
               cardFlipLayout.showFrontOrBack(false); // change to back on resume.
            }
         }

      }
   }

   public interface RetrieveCardCVVListener {
      void onRetrieveCardCvvFinishedSuccessfully(final String obtainedCVV);
      void onRetrieveCardCvvFinishedUnsuccessfully();
   }

}

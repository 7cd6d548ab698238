/*
 * Shows the customer's accounts and cards as a list of switches for Provitexto enrollment, and
 * passes the chosen changes on to a confirmation screen. On resume the fragment starts a
 * RetrieveProvitextoXmlOperation unless the process is already loading. The result arrives in
 * onNotificationPosted, which copies the operation's account and card lists, rebuilds the adapter
 * and records the original S/N enrollment strings. Each switch writes straight to its product's
 * enrollment flag. Pressing continue rebuilds the current S/N strings from the adapter rows,
 * compares them with the originals to decide whether terms and conditions are needed, stores
 * everything in the ProvitextoProcess and navigates to ProvitextoConfirmationFragment.
 */
package com.rensatec.buzz.modules.personal_area;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.notifications.BubbleNotificationsListener;
import com.rensatec.buzz.commons.notifications.NotificationsManager;
import com.rensatec.buzz.commons.tools.SessionImageContentsDownloader;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseSlidingActivity;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.items.ButtonItem;
import com.rensatec.buzz.commons.ui.components.items.HeaderSubHomeItem;
import com.rensatec.buzz.commons.ui.components.items.Lbl01Swt01Item;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.commons.ui.components.items.TitleWithAmountItem;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.Family;
import com.rensatec.buzz.model.FamilyList;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.PublicConfiguration;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.dashboard.HelpActivity;
import com.rensatec.buzz.modules.personal_area.operations.RetrieveProvitextoXmlOperation;
import com.rensatec.buzz.modules.personal_area.processes.ProvitextoProcess;
import com.rensatec.buzz.modules.startup.MainActivity;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class ProvitextoFragment extends BaseTransferOperationFormFragment<ProvitextoProcess> implements Session.SessionListener, NotificationsManager.NotificationImagesDownloadFinishedListener, SessionImageContentsDownloader.SessionImageContentsDownloadListener {

    /**
     * Used as the log tag for every Tools.logLine call and returned by getFragmentTag.
     */
    public static final String TAG = "com.rensatec.buzz.modules.personal_area.ProvitextoFragment";

    /**
     * Message row filled in onViewCreated with the text that includes the customer's formatted
     * phone number.
     */
    @Restore @ViewById(R.id.mssg01) private View mssg01;
    @ViewById(R.id.listView) private ListView listView;

    /**
     * Set by refresh() when a pull-to-refresh is allowed; doEnsureGlobalPositionData reads it and
     * calls refreshComplete to stop the refresh indicator.
     */
    private AtomicBoolean isRefreshing = new AtomicBoolean(false);

    /**
     * The adapter.
     */
    private ProvitextoFragmentAdapter adapter;

    /**
     * Marker object added as the last adapter row; getView matches it by reference, so only this
     * exact Integer instance, which is the one updateAdapterFromSession adds, renders as the
     * continue button.
     */
    private Integer ACCEPT_BUTTON = 1;

    //Actualizar items de configuracion 
    private BubbleNotificationsListener headerBubbleNotificationsListener;

    protected CustomButton acceptButton;

    /**
     * Both lists stay null until the first successful retrieval response; while null,
     * updateAdapterFromFamilies adds no header or rows for that family.
     */
    private List<Product> bankAccountListProvitexto;
    private List<Product> cardListProvitexto;
    /**
     * Becomes true only inside the success callback of a retrieval response, and false when
     * authentication fails; the continue button does nothing while it is false.
     */
    private boolean isCorrect = false;

    /**
     * Each string holds one character per product in adapter order, 'S' for enrolled and 'N' for
     * not; the Original ones are a snapshot taken when data arrives, the others are built when
     * continuing. Virtual cards go into the X strings, other cards into the Tarjetas strings.
     */
    private String indCuentas, indTarjetas, indTarjetasX, indOriginalCuentas, indOriginalTarjetas, indOriginalTarjetasX;

    /**
     * Computed by CompareStatusProducts and copied into the process in setProcessData.
     */
    private boolean isNeedTermsAndConditions;

    /**
     * Creates a new instance for the given process ID.
     */
    public static ProvitextoFragment newInstance(String processId) {
        // Delegates to the generic factory of the base form fragment, which ties the new fragment
        // to the given process.
        return newInstance(ProvitextoFragment.class, processId);
    }

    /**
     * Builds the fragment without a process ID.
     */
    public static ProvitextoFragment newInstance() {
        return new ProvitextoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Tools.logLine(TAG, "onCreate: " + this);
        Activity activity = getActivity();
        Tools.logLine(TAG, "activity = " + activity);
        super.onCreate(savedInstanceState);
        // The adapter is created here, before any view exists, so onViewCreated can attach it to
        // the list straight away.
        this.adapter = new ProvitextoFragmentAdapter(activity);
        createNotificationsListeners();
    }

    @Override
    public void onPause() {
        Tools.logLine(TAG, "onPause: " + this);
        Activity activity = getActivity();
        Tools.logLine(TAG, "activity = " + activity);

        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        Session session = getSession();
        // Breadcrumb path sent with the session for usage tracing each time the screen resumes.
        ArrayList<String> path = new ArrayList<String>();
        path.add("inicio");
        path.add("login");
        path.add("area personal");
        path.add("provitexto");
        ToolsTracing.sendDate(path, session);

        Tools.logLine(TAG, "onResume: " + this);
        Activity activity = getActivity();
        Tools.logLine(TAG, "activity = " + activity);

        // Retrieve products unless the process is already loading
        ProvitextoProcess process = getProcess();
        // setProcessData marks the process as loading before navigating to confirmation, so
        // returning to this screen keeps the user's switch choices instead of fetching the
        // products again.
        if (!process.isLoading()) {
            retrieveProducts();
        }

        // Rebuilds the rows from whatever lists this fragment already holds, so the list is not
        // blank while the retrieval runs.
        updateAdapterFromSession();
    }

    @Override
    public void onDestroy() {
        Tools.logLine(TAG, "onDestroy: " + this);
        Activity activity = getActivity();
        Tools.logLine(TAG, "activity = " + activity);
        Session session = getSession();
        if (session != null) {
            // Unregisters this fragment from session callbacks so a destroyed fragment no longer
            // receives them.
            session.removeSessionlistener(this);
        }
        super.onDestroy();
    }

    /**
     * Opens HelpActivity when the session says help must be shown; called from onSessionStart.
     */
    private void launchHelpLayer() {
        // Check for help layer
        Session session = getSession();
        if (session != null) {
            boolean mayShowHelp = session.isMustShowHelp();
            if (mayShowHelp) {
                Intent intent = new Intent(getActivity(), HelpActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onSelected() {
        super.onSelected();
        Tools.logLine(TAG, "onSelected");

        // Selection by the host decides whether the products already held by the session are
        // enough or must be fetched.
        doEnsureGlobalPositionData();
    }

    /**
     * Either reuses existing product data or starts a retrieval, then ends any pending
     * pull-to-refresh.
     */
    private void doEnsureGlobalPositionData() {
        Tools.logLine(TAG, "doEnsureGlobalPositionData");
        Session session = getSession();
        boolean refreshConfigurationData = session != null && session.isConfigurationRefreshNeeded();
        boolean refreshGlobalPositionData = session != null && session.isGlobalPositionRefreshNeeded();
        boolean hasConfigurationData = session != null && session.hasConfigurationData();
        boolean hasProductsData = session != null && session.hasProductsData();
        boolean hasAccountsContactsData = session != null && session.hasAccountsContactsData();
        boolean hasCardsContactsData = session != null && session.hasCardsContactsData();
        boolean isRetrievingProductsData = isRetrievingProductsData();

        Tools.logLine(TAG, "refreshConfigurationData = " + refreshConfigurationData);
        Tools.logLine(TAG, "refreshGlobalPositionData = " + refreshGlobalPositionData);
        Tools.logLine(TAG, "hasConfigurationData = " + hasConfigurationData);
        Tools.logLine(TAG, "hasProductsData = " + hasProductsData);
        Tools.logLine(TAG, "hasAccountsContactsData = " + hasAccountsContactsData);
        Tools.logLine(TAG, "hasCardsContactsData = " + hasCardsContactsData);
        Tools.logLine(TAG, "isRetrievingProductsData = " + isRetrievingProductsData);

        boolean invokeRetrieval = false;
        // Check sufficiency of products data
        if ((hasProductsData && !refreshGlobalPositionData) || (isRetrievingProductsData)) {
            updateSlidingButtons();
            // Since the products data exists, check for delayed navigation
            boolean requiresLaterNavigation = checkLaterNavigation();
            if (requiresLaterNavigation) {
                // Must delay navigation so post it to UI thread
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        tryDelayedNavigation();
                    }
                });
            }

        } else {
            // will invoke the retrieval of products
            invokeRetrieval = true;
            retrieveProducts();
        }

        // Stops the pull-to-refresh indicator whichever branch was taken above.
        if (isRefreshing.get()) {
            // cancel refreshing
            refreshComplete();
        }
        Tools.logLine(TAG, "retrieval invoked = " + invokeRetrieval);
    }

    /**
     * Rebuilds the side menu buttons from the session's configured links, only when the host is a
     * BaseSlidingActivity and a session exists.
     */
    private void updateSlidingButtons() {
        Activity activity = getActivity();
        Session session = getSession();
        if ((activity instanceof BaseSlidingActivity) && (session != null)) {
            ArrayList<PublicConfiguration.MenuLink> links = session.getConfiguredMenuLinks();
            ((BaseSlidingActivity) activity).reconstructButtonsContainer(links, false);
        }
    }

    /**
     * Refreshing is allowed only while no retrieval operation is the current operation.
     */
    private boolean canBeRefreshed() {
        boolean isRetrievingProductsData = isRetrievingProductsData();
        return !isRetrievingProductsData;
    }

    @Override
    protected boolean isRefreshable() {

        return canBeRefreshed();
    }

    @Override
    protected void refresh() {
        boolean canBeRefreshed = canBeRefreshed();
        if (!canBeRefreshed) {
            return;
        }
        isRefreshing.set(true);
    }

    /**
     * A retrieval counts as in flight when the base class's current operation is a
     * RetrieveProvitextoXmlOperation.
     */
    private boolean isRetrievingProductsData() {
        BaseOperation currentOperation = getCurrentOperation();
        return (currentOperation instanceof RetrieveProvitextoXmlOperation);
    }

    /**
     * Shows the progress indicator and starts the retrieval; onNotificationPosted hides the
     * indicator. Without a toolbox nothing happens and no indicator is shown.
     */
    private void retrieveProducts() {
        ToolBox toolbox = getToolBox();
        if (toolbox != null) {
            Tools.logLine(TAG, "retrieveProducts()");
            showProgressIndicator();
            RetrieveProvitextoXmlOperation retrieveProducts = new RetrieveProvitextoXmlOperation(toolbox);
            invokeOperation(retrieveProducts);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView.setAdapter(adapter);
        // Pull-to-refresh on the list leads to isRefreshable and refresh.
        attachPullToRefreshToView(listView);

        Session session = getSession();

        String cellNumber = session.getLastLoggedCustomerInformation().getPhone();

        // Numbers shorter than 11 characters get a single leading zero, e.g. the 10-character
        // "4141234567" becomes "04141234567"; only one zero is added, so a 9-character number ends
        // up with 10.
        if(cellNumber.length()<11) {
            cellNumber = "0" + cellNumber;
        }

        String message = getString(R.string.message_provitexto, Tools.formatPhoneNumberVE(cellNumber));

        Mssg01Item.setData(mssg01, message);

        // An empty adapter means no rows have been built for this view yet; one that already has
        // rows is left alone.
        if (adapter.getCount() == 0) {
            updateAdapterFromSession();
        }

    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_provitexto;
    }

    @Override
    public OptionMenu getContextualOptionsMenu(Resources resources) {
        // No contextual menu
        return null;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public String getLocation() {
        // Location name reported to the base class for this screen.
        return "Provitexto";
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.provitexto);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    protected void onNotificationPosted(String notificationId, Object response) {
        // The progress indicator is hidden for any notification, even one this fragment does not
        // handle.
        hideProgressIndicator();
        if (RetrieveProvitextoXmlOperation.OPERATION_ID.equals(notificationId)) {
            DocumentParser responseObject = DocumentParserResponse.getDocumentParser(response);
            if (responseObject instanceof RetrieveProvitextoXmlOperation) {
                RetrieveProvitextoXmlOperation processedResponse = (RetrieveProvitextoXmlOperation) responseObject;
                resetCurrentOperation(processedResponse);
                // The success callback must copy the lists before rebuilding the adapter, and
                // setOriginalStatusProducts must come last because it reads the freshly built
                // adapter rows.
                boolean isCorrectAuthentication = processResponse(processedResponse, new Runnable() {

                    @Override
                    public void run() {
                        ProvitextoFragment.this.bankAccountListProvitexto = RetrieveProvitextoXmlOperation.getBankAccountListProvitexto();
                        ProvitextoFragment.this.cardListProvitexto = RetrieveProvitextoXmlOperation.getCardListProvitexto();
                        updateAdapterFromSession();
                        isCorrect = true;
                        isNeedTermsAndConditions = false;
                        setOriginalStatusProducts();
                    }
                }, true, false);
                // A failed authentication keeps the continue button inert.
                if (!isCorrectAuthentication) {
                    this.isCorrect = false;
                }
            }
        }

    }

    /**
     * Delegates to MainActivity only when it hosts this fragment; any other host is ignored.
     */
    private void tryDelayedNavigation() {
        FragmentActivity act = getActivity();
        if (act instanceof MainActivity) {
            ((MainActivity) act).tryDelayedNavigation();
        }
    }

    /**
     * Returns false for any host that is not MainActivity.
     */
    private boolean checkLaterNavigation() {
        boolean isLaterNavigate = false;
        Activity activity = getActivity();
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            isLaterNavigate = mainActivity.requiresLaterNavigation();
        }
        return isLaterNavigate;
    }

    /**
     * Rebuilds every row from scratch on each call: clear, then account and card sections, then
     * the continue button last. It is called from resume, retrieval responses, image downloads and
     * bubble dismissal, and does nothing unless a session and the adapter exist and the fragment
     * is attached. Example: two accounts and one card give header, two accounts, header, card,
     * button, seven rows.
     */
    private synchronized void updateAdapterFromSession() {
        Session session = getSession();
        boolean isAttached = isAdded();
        if ((session != null) && (adapter != null) && isAttached) {
            adapter.clear();
            // Add Family data
            if (session.hasProductsData()) {
                updateAdapterFromFamilies();
            }
            adapter.addObject(ACCEPT_BUTTON);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Walks the session's families in their order and keeps only the codes "accounts" and "cards";
     * the rows come from this fragment's retrieved lists, not from the family objects. A non-null
     * but empty list still adds its header with no product rows under it.
     */
    private void updateAdapterFromFamilies() {
        Session session = getSession();
        if (session != null) {
            FamilyList familyList = session.getFamilyList();
            int familyCount = familyList != null ? familyList.getCount() : 0;
            for (int i = 0; i < familyCount; i++) {
                Family family = familyList.getFamilyAtPosition(i);
                if (family.getCode().equals("accounts") || family.getCode().equals("cards")) {

                    try {
                        List<Product> productList = null;
                        if (family.getCode().equals("accounts") && bankAccountListProvitexto != null) {
                            TitleWithAmountItem.SummaryHeader header = new TitleWithAmountItem.SummaryHeader(getString(R.string.accounts));
                            adapter.addObject(header);
                            productList = bankAccountListProvitexto;
                        } else if (family.getCode().equals("cards") && cardListProvitexto != null) {
                            TitleWithAmountItem.SummaryHeader header = new TitleWithAmountItem.SummaryHeader(getString(R.string.cards));
                            adapter.addObject(header);
                            productList = cardListProvitexto;
                        }

                        if (productList != null && productList.size() > 0) {
                            adapter.addCollectionFrom(productList);
                        }
                    } catch (OutOfMemoryError e) {

                    }
                }

            }
        }
    }

    @Override
    public void onSessionStart() {
        launchHelpLayer();
    }

    @Override
    public void onProductsUpdate() {
    }

    @Override
    public void onClosing() {
        // Records the abort of the transfer data when the screen is being closed.
        traceUserInteraction("appStandaloneAbortTransferData");

    }

    @Override
    public void onSessionEnd() {
        // Adapter changes must happen on the UI thread, so the clearing is posted there; with no
        // activity nothing is cleared.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Session session = getSession();
                    // Rows are removed only when the session no longer has products data.
                    if (!(session != null && session.hasProductsData())) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void onAllDownloadEnds(SessionImageContentsDownloader contentsDownloader, ArrayList<String> urlList) {

    }

    @Override
    public void onDownloadEnds(SessionImageContentsDownloader contentsDownloader, String urlFile) {
        // Redraws rows so newly downloaded images are shown.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onDownloadFailed(SessionImageContentsDownloader contentsDownloader, String urlFile) {
    }

    /**
     * Relies on setProcessData having filled the process first; without a process it only closes
     * the keyboard.
     */
    private void continueOperation() {
        closeKeyboard();
        // Process Data
        ProvitextoProcess process = this.getProcess();
        if (process != null) {
            navigateToFragment(ProvitextoConfirmationFragment.newInstance(process.getId()));
        }
    }

    /**
     * Copies the product lists into the process, with null staying null. getStatusProducts must
     * run before CompareStatusProducts because the comparison reads the current strings it builds.
     * Marking the process as loading stops onResume from fetching again when the user comes back.
     */
    private void setProcessData(ProvitextoProcess process) {
        if (process != null) {

            if (bankAccountListProvitexto != null)
                process.setBankAccountListProvitexto(bankAccountListProvitexto);
            else
                process.setBankAccountListProvitexto(null);

            if (cardListProvitexto != null)
                process.setCardListProvitexto(cardListProvitexto);
            else
                process.setCardListProvitexto(null);

            getStatusProducts(process);
            CompareStatusProducts();

            process.setNeedTermsAndConditions(this.isNeedTermsAndConditions);

            process.setLoading(true);
        }


    }

    /**
     * Renders four kinds of rows: section headers, accounts, cards and the continue button; it is
     * also the click listener of that button.
     */
    private class ProvitextoFragmentAdapter extends ObjectCollectionAdapter implements View.OnClickListener {

        public ProvitextoFragmentAdapter(Context context) {
            super(context);
        }

        /**
         * Each branch reuses the recycled view only when the matching item helper can manage it,
         * otherwise it inflates a new one. Objects of any other type return the recycled view
         * unchanged.
         */
        @Override
        protected View getView(int pos, Object object, View view, ViewGroup parent) {
            View rowView = view;
            if (object instanceof TitleWithAmountItem.SummaryHeader) {
                TitleWithAmountItem.SummaryHeader item = (TitleWithAmountItem.SummaryHeader) object;
                if ((rowView == null) || !HeaderSubHomeItem.canManageView(rowView)) {
                    Activity activity = getActivity();
                    rowView = HeaderSubHomeItem.inflateView(activity, parent);
                }
                HeaderSubHomeItem.setData(rowView, item);

            } else if (object instanceof BankAccount) {
                if ((rowView == null) || !Lbl01Swt01Item.canManageView(rowView)) {
                    Activity activity = getActivity();
                    rowView = Lbl01Swt01Item.inflateView(activity, parent);
                }
                BankAccount account = (BankAccount) object;
                // Toggling the switch writes directly to the account; getStatusProducts later
                // reads these flags from the adapter rows.
                Lbl01Swt01Item.OnCheckedChangeListener onCheckedChangeListener = new Lbl01Swt01Item.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChange(View buttonView, boolean isChecked) {
                        account.setProvitextoEnrollment(isChecked);
                    }
                };
                // The affiliation code is shown as the row's second label.
                String codAfiliacion = account.getDetails().getCodAfiliacion();
                Lbl01Swt01Item.setData(rowView, BankAccountUtils.getFriendlyName(account), codAfiliacion, onCheckedChangeListener);
                Lbl01Swt01Item.setChecked(rowView, account.isProvitextoEnrollment(), onCheckedChangeListener);
            } else if (object instanceof Card) {
                if ((rowView == null) || !Lbl01Swt01Item.canManageView(rowView)) {
                    Activity activity = getActivity();
                    rowView = Lbl01Swt01Item.inflateView(activity, parent);
                }
                Card card = (Card) object;
                Lbl01Swt01Item.OnCheckedChangeListener onCheckedChangeListener = new Lbl01Swt01Item.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChange(View buttonView, boolean isChecked) {
                        card.setProvitextoEnrollment(isChecked);
                    }
                };
                String codAfiliacion = card.getDetails().getCodAfiliacion();
                Lbl01Swt01Item.setData(rowView, CardUtils.getFriendlyName(card), codAfiliacion, onCheckedChangeListener);
                Lbl01Swt01Item.setChecked(rowView, card.isProvitextoEnrollment(), onCheckedChangeListener);
            } else if (object instanceof Integer && (object == ACCEPT_BUTTON)) {
                if ((rowView == null) || !ButtonItem.canManageView(rowView)) {
                    Activity activity = getActivity();
                    rowView = ButtonItem.inflateView(activity, parent);
                }
                ButtonItem.setData(rowView, getString(R.string.to_continue));
                CustomButton button = (CustomButton) rowView.findViewById(R.id.button);
                // Rebinding on every getView means a recycled button always points to this
                // adapter.
                button.setOnClickListener(this);
            }

            return rowView;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button:
                    // Nothing happens until a successful retrieval has set isCorrect.
                    if (ProvitextoFragment.this.isCorrect) {
                        // Process Data
                        ProvitextoProcess process = ProvitextoFragment.this.getProcess();
                        if (process != null) {
                            setProcessData(process);
                        }

                        continueOperation();

                    }
                    break;

            }

        }

    }

    /**
     * Walks adapter rows 0 to Total-1, where Total counts accounts, cards and the two section
     * headers, so the trailing button row is not visited. Example: headers, accounts enrolled then
     * not, one physical card enrolled and one virtual card not give indCuentas "SN", indTarjetas
     * "S" and indTarjetasX "N". Both lists must be non-null because their sizes are read.
     */
    private void getStatusProducts(ProvitextoProcess process) {

        indCuentas = "";
        indTarjetas = "";
        indTarjetasX = "";

        StringBuilder iC = new StringBuilder();
        StringBuilder iT = new StringBuilder();
        StringBuilder iTX = new StringBuilder();
        int cantAccount = bankAccountListProvitexto.size();
        int cantCards = cardListProvitexto.size();
        int Total = cantAccount + cantCards + 2;

        for (int i = 0; i < Total; i++) {
            Object item = adapter.getItem(i);
            if (item instanceof BankAccount) {
                BankAccount account = (BankAccount) item;
                boolean afiliado = account.isProvitextoEnrollment();
                if (afiliado) {
                    iC = iC.append("S");
                } else {
                    iC = iC.append("N");
                }
            }
            if (item instanceof Card) {
                Card card = (Card) item;
                boolean afiliado = card.isProvitextoEnrollment();
                // Virtual cards are tracked separately from other cards, so each card string keeps
                // its own positions.
                if (card.getTypeCode().equals(Card.CardType.VIRTUAL)) {
                    if (afiliado)
                        iTX = iTX.append("S");
                    else
                        iTX = iTX.append("N");
                } else {
                    if (afiliado)
                        iT = iT.append("S");
                    else
                        iT = iT.append("N");
                }

            }
        }
        indCuentas = iC.toString();
        process.setIndCuentas(indCuentas);
        indTarjetas = iT.toString();
        process.setIndTarjetas(indTarjetas);
        indTarjetasX = iTX.toString();
        process.setIndTarjetasX(indTarjetasX);
    }

    /**
     * Uses the same walk as getStatusProducts but stores into the Original fields; it also blanks
     * the current strings, which stay empty until getStatusProducts runs. Both lists must be
     * non-null here as well.
     */
    private void setOriginalStatusProducts() {
        indCuentas = "";
        indTarjetas = "";
        indTarjetasX = "";
        StringBuilder iC = new StringBuilder();
        StringBuilder iT = new StringBuilder();
        StringBuilder iTX = new StringBuilder();
        int cantAccount = bankAccountListProvitexto.size();
        int cantCards = cardListProvitexto.size();
        int Total = cantAccount + cantCards + 2;

        for (int i = 0; i < Total; i++) {
            Object item = adapter.getItem(i);
            if (item instanceof BankAccount) {
                BankAccount account = (BankAccount) item;
                boolean afiliado = account.isProvitextoEnrollment();
                if (afiliado) {
                    iC = iC.append("S");
                } else {
                    iC = iC.append("N");
                }
            }
            if (item instanceof Card) {
                Card card = (Card) item;
                boolean afiliado = card.isProvitextoEnrollment();
                if (card.getTypeCode().equals(Card.CardType.VIRTUAL)) {
                    if (afiliado)
                        iTX = iTX.append("S");
                    else
                        iTX = iTX.append("N");
                } else {
                    if (afiliado)
                        iT = iT.append("S");
                    else
                        iT = iT.append("N");
                }

            }
        }
        indOriginalCuentas = iC.toString();
        indOriginalTarjetas = iT.toString();
        indOriginalTarjetasX = iTX.toString();
    }

    /**
     * Compares position by position and sets the flag when any product goes from 'N' to 'S' in any
     * of the three strings. Example: original "NS" and current "SS" gives true, while original
     * "SN" and current "NN" gives false, since only unenrolling needs no terms. Each original
     * string must be at least as long as the current one, which holds while the rows match between
     * the two snapshots.
     */
    private void CompareStatusProducts() {
        // Terms and conditions are needed when a product goes from 'N' to 'S'
        this.isNeedTermsAndConditions = false;

        if (!indCuentas.equals(indOriginalCuentas)) {
            for (int i = 0; i < indCuentas.length(); i++) {
                char compare = indOriginalCuentas.charAt(i);
                char compare2 = indCuentas.charAt(i);
                if ((compare == 'S') && (compare2 == 'N'))
                    this.isNeedTermsAndConditions = false;
                if ((compare == 'N') && (compare2 == 'S')) {
                    this.isNeedTermsAndConditions = true;
                    break;
                }
            }
        }
        if (!indTarjetas.equals(indOriginalTarjetas)) {

            for (int i = 0; i < indTarjetas.length(); i++) {
                char compare = indOriginalTarjetas.charAt(i);
                char compare2 = indTarjetas.charAt(i);
                if ((compare == 'N') && (compare2 == 'S')) {
                    this.isNeedTermsAndConditions = true;
                    break;
                }
            }
        }
        if (!indTarjetasX.equals(indOriginalTarjetasX)) {
            for (int i = 0; i < indTarjetasX.length(); i++) {
                char compare = indOriginalTarjetasX.charAt(i);
                char compare2 = indTarjetasX.charAt(i);
                if ((compare == 'N') && (compare2 == 'S')) {
                    this.isNeedTermsAndConditions = true;
                    break;
                }
            }
        }
    }

    @Override
    public boolean requiresConfirmationOnClose() {
        // The base class asks the user to confirm before closing this screen.
        return true;
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }

    @Override
    public void notificationImagesDownloadFinished() {
        // Rebuilds rows once all notification images have downloaded.
        updateAdapterFromSession();
    }

    /* CONFIGURACION DE ITEMS ACTUALIZABLES */
    private void createNotificationsListeners() {
        // Bubble dismissal rebuilds the list, and any bubble action is handed to the base class's
        // content-type handler.
        headerBubbleNotificationsListener = new BubbleNotificationsListener() {

            @Override
            public void allBubblesDismissed() {
                updateAdapterFromSession();
            }

            @Override
            public void actionPerformed(PublicConfiguration.ContentType contentType, String url, String title, String appReference, boolean trace, String traceMethod, JSONObject inAppScreenData) {
                handlePublicConfigurationContentType(contentType, url, title, appReference, trace, traceMethod, inAppScreenData);
            }
        };

    }


}

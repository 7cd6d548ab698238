/*
 * Shows one debit card of a DebitCardDetailProcess as a pull-to-refresh list whose single row is a
 * Pnl07Item header bound to the process. A contextual menu lets the user operate on the card or
 * open its card sheet. The sheet needs the card's limits, which arrive per channel: each limits
 * response posted as a notification sets one of two flags. requiresCardLimitsRetrieval treats the
 * limits as current only when both flags are set and the card's limits are present and not dirty.
 * onResume, refresh and the More information option consult that check and either fetch limits or
 * just rebuild the list; onResume and refresh skip both while the process is loading.
 */
package com.rensatec.buzz.modules.cards;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.PullDownListView;
import com.rensatec.buzz.commons.ui.components.items.Mdl14Item;
import com.rensatec.buzz.commons.ui.components.items.Pnl07Item;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.ProvincialLimitList;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.cards.operations.RetrieveCardLimitsXmlOperation;
import com.rensatec.buzz.modules.cards.processes.DebitCardDetailProcess;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;

/**
 * Shows the detail of a debit card: a header item and the contextual operations on the card.
 */
public class DebitCardDetailFragment extends CardsBaseProcessFragment<DebitCardDetailProcess> {

    public static final String TAG = DebitCardDetailFragment.class.getName();

    public static final int REQUEST_CODE_SEARCH = 0;

    /**
     * Object stored in the adapter to mark the header row; getView renders a Pnl07Item only for
     * this id.
     */
    private static final Integer LISTVIEW_ITEM_ID_HEADER = 0;

    @ViewById(R.id.empty_view)
    private View emptyView;

    @ViewById(R.id.debitCardDetailListView)
    private PullDownListView listView;

    /**
     * Set by setLimitFlag as limits responses arrive for each channel. requiresCardLimitsRetrieval
     * clears both whenever they are not both set or the card's limits are dirty.
     */
    private boolean limitAtmRequested, limitPosRequested;

    /**
     * Lets the first retrieveDebitCardOperation call run without a progress indicator; every later
     * call shows one.
     */
    private boolean isFirstTime = true;

    private DebitCardFragmentAdapter adapter;

    public static DebitCardDetailFragment newInstance(String processId) {
        return newInstance(DebitCardDetailFragment.class, processId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is filled here without notifying, since listView receives it only in
        // onViewCreated; with no process it stays empty.
        adapter = new DebitCardFragmentAdapter(getActivity());
        reconstructAdapter(false);
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_debit_card_detail;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        View paddingQuieroView = new View(getActivity());
        paddingQuieroView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.collapsed_view)));

    // Empty View
        Mdl14Item.setData(emptyView, getString(R.string.no_movements_in_this_tdd), R.drawable.icn_t_iconlib_m03_k3_xl);

    // ListView
        listView.setAdapter(adapter);

        attachPullToRefreshToView(listView);
        super.onViewCreated(view, savedInstanceState);

        ToolsTracing.sendQueryStepAction(
                1,
                "paso1:tarjetas",
                "",
                "consultas;consultas:tarjetas+tarjeta");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        Session session = getSession();

        ArrayList<String> path = new ArrayList<String>();
        path.add("inicio");
        path.add("login");
        path.add("tarjetas");
        path.add("movimientos");
        // Sends the navigation path for tracing on every resume, before any data work.
        ToolsTracing.sendDate(path, session);

        DebitCardDetailProcess process = getProcess();
        // While the process is loading, neither a fetch nor a list rebuild is started here.
        if (process != null && !process.isLoadingData()) {
            if (requiresCardLimitsRetrieval()) {
                retrieveDebitCardOperation();
            } else {
                reconstructAdapter(true);
            }
        }
        super.onResume();
    }

    @Override
    public String getTitle(Resources resources) {
        String title = null;

        Card card = getCard();
        if (card != null) {
            // Without a card or process the title is null.
            title = CardUtils.getFriendlyName(card);
        }
        return title;
    }

    private Card getCard() {
        Card card = null;

        DebitCardDetailProcess process = getProcess();
        if (process != null) {
            card = process.getCard();
        }
        return card;
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public BaseFragment.ModuleIdentifier getModuleIdentifier() {
        return BaseFragment.ModuleIdentifier.CARDS;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    protected boolean isRefreshable() {
        boolean refreshable = false;

        DebitCardDetailProcess process = getProcess();
        if (process != null) {
            // Pull-to-refresh is offered only when a process exists and is not loading.
            refreshable = !process.isLoadingData();
        }
        return refreshable;
    }

    @Override
    protected void refresh() {
        DebitCardDetailProcess process = getProcess();
        if (process != null && !process.isLoadingData()) {

            // When limits must be fetched, refreshComplete is left to onNotificationPosted, which
            // calls it after each notification. Otherwise the list is rebuilt and the refresh ends
            // at once.
            if (requiresCardLimitsRetrieval()) {
                retrieveDebitCardOperation();
            } else {
                reconstructAdapter(true);
                refreshComplete();
            }
        }
    }

    private void retrieveDebitCardOperation() {
        DebitCardDetailProcess process = getProcess();
        if (process != null) {

            if (isFirstTime) {
                isFirstTime = false;
            } else {
                showProgressIndicator();
            }

            // Unlike retrieveCardLimitsOperation, no navigate flag is passed here.
            process.invokeRetrieveDebitCardLimits();
        }
    }

    class DebitCardFragmentAdapter extends ObjectCollectionAdapter {

        public DebitCardFragmentAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getView(int position, Object object, View convertView, ViewGroup parent) {
            View view = convertView;

            // Any other object gets convertView back unchanged; the adapter only ever holds the
            // header id, as reconstructAdapter shows.
            if (object instanceof Integer) {
                Integer id = (Integer) object;
                if (id == LISTVIEW_ITEM_ID_HEADER) {               // Header

                    // A recycled view is reused only if Pnl07Item reports it can manage it;
                    // otherwise a fresh one is inflated.
                    if (convertView == null || !Pnl07Item.canManageView(view)) {
                        view = Pnl07Item.inflateView(getActivity(), parent);
                    }

                    DebitCardDetailProcess debitCardProcess = getProcess();
                    // The header reads its data from the process each time it is bound, so
                    // rebuilding and notifying is enough to show new process data.
                    Pnl07Item.setData(view, debitCardProcess);

                }
            }
            return view;
        }
    }

    /**
     * Clears the adapter and re-adds the single header row. notify is false only from onCreate,
     * before the list is attached. With no process the adapter keeps its previous contents.
     */
    private void reconstructAdapter(boolean notify) {
        DebitCardDetailProcess process = getProcess();
        if (process != null) {
            adapter.clear();
            adapter.addObject(LISTVIEW_ITEM_ID_HEADER);
            if (notify) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public OptionMenu getContextualOptionsMenu(Resources resources) {
        // Returns null when there is no process.
        OptionMenu optionMenu = null;

        DebitCardDetailProcess process = getProcess();
        if (process != null) {
            Card card = process.getCard();
            Card.CardTransactionsCapabilities transferCapabilities = card.getTransferCapabilities();
            // The operation entry is offered only when the card's capabilities say it can be
            // blocked; missing capabilities count as false.
            boolean canBeBlocked = transferCapabilities != null ? transferCapabilities.getCanBeBlocked() : false;

            optionMenu = new OptionMenu();

            if (canBeBlocked) {
                optionMenu.newMenuItem(R.id.quieroOperatives)
                        .icon(R.drawable.icn_t_iconlib_c02_w)
                        .order(1)
                        .title(resources.getString(R.string.perform_operation));
            }

            optionMenu.newMenuItem(R.id.quieroMoreInfo)
                    .icon(R.drawable.icn_t_iconlib_d06_w)
                    .order(4)
                    .title(resources.getString(R.string.more_information));
        }
        return optionMenu;
    }

    @Override
    public void onContextualOptionTouched(ContextualOptionsDialogFragment dialog, OptionMenuItem item) {
        Intent intent;

        DebitCardDetailProcess process = getProcess();
        if (process != null) {

            // With no process no option is handled, not even by the superclass.
            switch (item.getId()) {

                case R.id.quieroMoreInfo:
                    Session session = getSession();

                    ArrayList<String> path = new ArrayList<String>();
                    path.add("inicio");
                    path.add("login");
                    path.add("tarjetas");
                    path.add("movimientos");
                    path.add("informacion tarjeta");
                    ToolsTracing.sendDate(path, session);

                    // Stale or missing limits are fetched with navigate set, and the sheet opens
                    // later from onNotificationPosted; current limits open the sheet at once.
                    if (requiresCardLimitsRetrieval()) {
                        retrieveCardLimitsOperation(true);
                    } else {
                        navigateToCardSheet();
                    }
                    break;

                case R.id.quieroOperatives:
                    intent = new Intent(getActivity(), DebitCardOperationsActivity.class);
                    // The activity receives only the card id, under this key string.
                    intent.putExtra("com.rensatec.buzz.modules.cards.DebitCardOperationsActivity.PARAM_SRC_DEBIT_CARD_ID", process.getCardId());
                    startActivity(intent);
                    break;

                default:
                    super.onContextualOptionTouched(dialog, item);
                    break;
            }
        }
    }

    private void navigateToCardSheet() {
        Card card = getCard();
        DebitCardDetailProcess process = getProcess();

        // Does nothing unless the card already has its limits, since CardSheetFragment is built
        // from that card.
        if (card != null && card.getCardLimits() != null && process != null) {
            CardSheetFragment cardSheetFragment = CardSheetFragment.newInstance(process.getId(), card);
            navigateToFragment(cardSheetFragment);
        }
    }

//	METHODS FOR RETRIEVE CARD LIMITS

    private void retrieveCardLimitsOperation(boolean navigate) {
        DebitCardDetailProcess process = getProcess();
        if (process != null) {
            // Unlike retrieveDebitCardOperation, the indicator is shown on every call.
            showProgressIndicator();
            process.invokeRetrieveCardLimitsOperation(navigate);
        }
    }

    /**
     * Check if the debit card limits have been retrieved, if not returns true
     * if they have been retrieved returns false
     *
     * @return boolean - true if required
     *                 - false if not required
     */
    private boolean requiresCardLimitsRetrieval() {
        // Starts as true, so a missing card always counts as requiring retrieval.
        boolean required = true;

        Card card = getCard();
        if (card != null) {
            // Limits count as current only when both channel flags are set and the card does not
            // mark them dirty. If the limits object is null anyway, the result stays true but the
            // flags are kept.
            if (limitAtmRequested && limitPosRequested && !card.isCardLimitsDirty()) {
                ProvincialLimitList cardLimits = card.getCardLimits();

                if (cardLimits != null) {
                    required = false;
                }
            } else {
                // Otherwise the flags and any cached limits are discarded, so both channels must
                // answer again before the sheet can open. Example: after only the POS response,
                // limitAtmRequested is false, so both flags are reset here and true is returned.
                limitAtmRequested = false;
                limitPosRequested = false;

                ProvincialLimitList cardLimits = card.getCardLimits();
                if (cardLimits != null) {
                    card.setCardLimits(null);
                }
            }
        }
        return required;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onFragmentResult(Object result) {
        // A result from another fragment only rebuilds the header, and only while a process
        // exists.
        DebitCardDetailProcess process = getProcess();
        if (process != null) {
            reconstructAdapter(true);
        }
    }

    @Override
    protected void onNotificationPosted(String notificationId, Object notifiedObject) {
        // Runs for every notification, not only limits responses: the indicator is hidden and the
        // header rebuilt first.
        hideProgressIndicator();
        reconstructAdapter(true);

        // Get the response operation in order to process its result
        if (RetrieveCardLimitsXmlOperation.OPERATION_ID.equals(notificationId)) {
            // The payload must parse to a RetrieveCardLimitsXmlOperation; any other document gets
            // only the common steps before and after.
            DocumentParser document = DocumentParserResponse.getDocumentParser(notifiedObject);

            if (document instanceof RetrieveCardLimitsXmlOperation) {
                final RetrieveCardLimitsXmlOperation response = (RetrieveCardLimitsXmlOperation) document;
                resetCurrentOperation(response);

                // The channel flag is set through processResponse's callback, from the channel
                // code carried by the response. Limits requested with navigate set open the sheet
                // once both channels have answered.
                processResponse(response, new Runnable() {
                    @Override
                    public void run() {
                        setLimitFlag(response.getChannelCode());
                        DebitCardDetailProcess process = getProcess();
                        if (limitAtmRequested && limitPosRequested && process != null && process.isNavigateToCardSheet()) {
                            // The navigate request is cleared before navigating, so a later
                            // response does not open the sheet again.
                            process.setNavigateToCardSheet(false);
                            navigateToCardSheet();
                        }
                    }
                });
            }
        }

        // The loading flag is cleared for every notification, which lets onResume and refresh
        // start work again.
        DebitCardDetailProcess process = getProcess();
        if (process != null) {
            process.setLoadingData(false);
        }

        refreshComplete();
    }

    private void setLimitFlag(String channelCode) {
        // Only CAJE and POS set a flag; any other code leaves both flags unchanged, so the sheet
        // keeps waiting for further responses.
        if (channelCode.equals("CAJE")) {
            limitAtmRequested = true;
        } else if (channelCode.equals("POS")) {
            limitPosRequested = true;
        }
    }

}

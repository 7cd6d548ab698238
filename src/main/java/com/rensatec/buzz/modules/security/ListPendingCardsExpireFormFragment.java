/*
 * Shows the user's cards whose expiry is pending and lets the user start a PIN change for one of
 * them. On form creation it either reuses the card list the process already holds or, the first
 * time, shows a progress indicator and asks the process to run the list operation. The reply
 * arrives in onNotificationPosted, which stores the result on the process, fills the adapter or
 * sets an empty view, and marks the list as retrieved. The process object from getProcess is the
 * shared state: it keeps the retrieved flag, the card list and the card chosen in the inner
 * adapter's click handler. Tapping a card asks for confirmation before opening the credit or debit
 * PIN update.
 */
package com.rensatec.buzz.modules.security;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseTransferOperationFormFragment;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.BaseBuzzDialogFragment;
import com.rensatec.buzz.commons.ui.components.BuzzAlertDialogFragment;
import com.rensatec.buzz.commons.ui.components.DialogClickedButton;
import com.rensatec.buzz.commons.ui.components.items.Mdl14Item;
import com.rensatec.buzz.commons.ui.components.items.ProductItem;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.security.operations.ListPendingCardsExpireXmlOperation;
import com.rensatec.buzz.modules.security.processes.ListPendingCardsExpireProcess;
import com.rensatec.buzz.modules.transfers.OperationActivity;
import com.cybenor.blocks.xhclient.io.responses.DocumentParserResponse;
import com.cybenor.blocks.xhclient.parsing.DocumentParser;

import java.util.ArrayList;

public class ListPendingCardsExpireFormFragment extends BaseTransferOperationFormFragment<ListPendingCardsExpireProcess> {

    public static final String TAG = ListPendingCardsExpireFormFragment.class.getName();

    /**
     * Created in onCreate so it exists before onFormViewCreated attaches it. It outlives view
     * recreation, and uptadeAdapter clears and refills it.
     */
    private CardFragmentAdapter adapter;
    private ListView cardListView;
    /**
     * The R.id.empty view, looked up when needed and filled with the no-cards title and icon
     * before it becomes the list's empty view.
     */
    private View emptyList;

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_form_card_pending;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.title_list_of_cards_to_expire);
    }

    @Override
    public String getFragmentTag() {
        return ListPendingCardsExpireFormFragment.TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new CardFragmentAdapter(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        final Session session = getSession();

        // An ordered page path that is handed to ToolsTracing each time the fragment resumes.
        final ArrayList<String> pageData = new ArrayList<String>();
        pageData.add("inicio");
        pageData.add("login");
        pageData.add("area personal");
        pageData.add("seguridad");
        pageData.add("tarjetas a caducar");

        ToolsTracing.sendDate(pageData, session);
    }

    @Override
    public boolean hasRightOptionsItems() {
        return true;
    }


    /**
     * Closing the form needs no confirmation, and onClosing has nothing to tear down.
     */
    @Override
    public boolean requiresConfirmationOnClose() {
        return false;
    }

    @Override
    public void onClosing() {

    }

    @Override
    public void onFormViewCreated() {

        final Session session = getSession();
        ListPendingCardsExpireProcess process = getProcess();
        if (session != null && process != null) {
            // Once a reply has been handled this flag is true, so a recreated view is filled from
            // the process without a new request. Before that, the operation is invoked and the
            // list is filled later in onNotificationPosted.
            if (process.isRetrieveCardListPendingDue()) {
                ArrayList<Card> listCards = process.getCardList(session);
                uptadeAdapter(listCards);
            } else {
                showProgressIndicator();
                process.invokeConfirmationOperation();
            }
        }

        // The adapter is attached in both branches, and in the request branch it stays empty until
        // the reply arrives.
        if (getView() != null) {
            cardListView = (ListView) getView().findViewById(R.id.cardListView);
            cardListView.setAdapter(adapter);
        }
    }

    @Override
    public void onOperationSetupCompleted() {
        ListPendingCardsExpireProcess process = getProcess();
        // Clears the process's navigate-to-next flag when it is set, and no navigation starts from
        // here.
        if (process != null && process.navigateToNextFragment()) {
            process.navigateToNextFragment(false);
        }
    }

    @Override
    protected void onNotificationPosted(String notificationName, Object response) {
        // The indicator is hidden for any notification, including ones this fragment then ignores.
        hideProgressIndicator();
        final Session session = getSession();
        // Only replies for the list-pending-cards operation are handled.
        if (session != null && ListPendingCardsExpireXmlOperation.OPERATION_ID.equals(notificationName)) {
            DocumentParser document = DocumentParserResponse.getDocumentParser(response);
            if (document instanceof ListPendingCardsExpireXmlOperation) {
                ListPendingCardsExpireXmlOperation xmlResponse = (ListPendingCardsExpireXmlOperation) document;
                resetCurrentOperation(xmlResponse);
                ListPendingCardsExpireProcess process = getProcess();
                if (process != null) {
                    // Error code "0" is the success case. The result is stored on the process
                    // before processResponseReturns asks the process for the card list.
                    if (xmlResponse.getErrorCode().equals("0")) {
                        process.setOperationResult(xmlResponse.getResult());
                        processResponseReturns(xmlResponse);
                    } else {
                        String errorMessage = xmlResponse.getErrorCodeMessage();
                        final View v = getView();
                        if (v != null) {
                            emptyList = v.findViewById(R.id.empty);
                            String title = getString(R.string.no_cards_pending_due);
                            Mdl14Item.setData(emptyList, title, R.drawable.icn_t_iconlib_m03_k3_xl);
                        }

                        // This exact message only sets the empty view, while any other error
                        // message is first shown to the user.
                        if(errorMessage.equals("NO HAY DEVOLUCIONES")){
                            cardListView.setEmptyView(emptyList);
                        }
                        else{
                            showErrorMessage(null,errorMessage);
                            cardListView.setEmptyView(emptyList);
                        }
                    }

                    // Set after both success and error, so a later onFormViewCreated reads from
                    // the process instead of sending a new request.
                    process.setRetrieveCardListPendingDue(true);

                }
            }
        }

    }

    private void processResponseReturns(ListPendingCardsExpireXmlOperation xmlResponse) {
        final Session session = getSession();
        ListPendingCardsExpireProcess process = getProcess();
        if (session != null && xmlResponse != null) {
            // The list comes from the process, not from the reply object.
            ArrayList<Card> listCards = process.getCardList(session);
            uptadeAdapter(listCards);
        }
    }

    /**
     * Always clears the adapter first, so a refill replaces the rows instead of appending to them.
     * For example, a list of 2 cards is added and the list view is redrawn, while a list of 0
     * leaves the adapter empty and shows the no-cards empty view. Does nothing while the fragment
     * has no view.
     */
    private void uptadeAdapter(ArrayList returnsPaymentList) {

        final View v = getView();
        if (v != null) {
            cardListView = (ListView) v.findViewById(R.id.cardListView);
            adapter.clear();
            if (returnsPaymentList.size() > 0) {
                adapter.addCollectionFrom(returnsPaymentList);
                adapter.notifyDataSetChanged();
                cardListView.invalidate();
            }else {
                emptyList = v.findViewById(R.id.empty);
                String title = getString(R.string.no_cards_pending_due);
                Mdl14Item.setData(emptyList, title, R.drawable.icn_t_iconlib_m03_k3_xl);
                cardListView.setEmptyView(emptyList);
            }
        }
    }

    /**
     * Binds each Card to a product item row, and as the rows' click listener it starts the
     * PIN-change confirmation for the tapped card.
     */
    class CardFragmentAdapter extends ObjectCollectionAdapter implements View.OnClickListener {

        public CardFragmentAdapter(Context context) {
            super(context);
        }


        @Override
        protected View getView(int position, Object object, View convertView,
                               ViewGroup parent) {
            // A recycled view is reused only when ProductItem reports it can manage that view;
            // otherwise a fresh row is inflated.
            if (convertView == null || !ProductItem.canManageView(convertView)) {
                convertView = ProductItem.inflateView2(getActivity(), parent);
            }
            Card item = (Card) getItem(position);
            // The adapter is passed in as the row's click listener.
            ProductItem.setData(convertView, item, this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            ListPendingCardsExpireProcess process = getProcess();
            // The Card is read from the clicked view's tag, and when there is no card nothing
            // happens.
            final Card card = (Card) v.getTag();



            if (card != null) {
                // The chosen card is stored on the process before the dialog opens.
                process.setCard(card);
                String message = getString(R.string.password_card_due_confirmation, CardUtils.getFriendlyName(card));

                // Zero days left switches to the already-expired wording, and any other count
                // keeps the about-to-expire message.
                if (card.getDiasPorVencer() == 0) {

                    message = getString(R.string.password_card_dued_confirmation, CardUtils.getFriendlyName(card));
                }

                BuzzAlertDialogFragment
                        .newInstance(null, message, getString(R.string.yes), getString(R.string.no), new DialogClickedButton() {
                            @Override
                            public void onClickedButton(BaseBuzzDialogFragment buzzAlertDialogFragment, int wich, View view) {
                                buzzAlertDialogFragment.dismiss();
                                // Only button 2 goes on. Credit cards open the credit PIN update,
                                // debit cards open the debit one, and a card that is neither does
                                // nothing after the dialog closes.
                                if (wich == 2) {
                                    if (CardUtils.isCredit(card)) {
                                        OperationActivity.invokeUpdatePinCardTC(getBaseActivity(), card.getProductId());
                                    } else if (CardUtils.isDebit(card)) {
                                        OperationActivity.invokeUpdatePinCard(getBaseActivity(), card.getProductId());
                                    }
                                }
                            }
                        })
                        .show(getActivity().getSupportFragmentManager(), "com.rensatec.buzz.commons.ui.components.BuzzAlertDialogFragment");
            }
        }
    }
}

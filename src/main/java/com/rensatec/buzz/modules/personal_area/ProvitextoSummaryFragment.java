/*
 * Result step of a provitexto operation. When its view is created, it passes the process's
 * operation result to processResultMessage. It then lists the process's bank accounts and cards
 * with their active or inactive provitexto status. Rows are built in the same order as on the
 * confirmation screen: products follow the order of the session's families, with accounts from
 * getBankAccountListProvitexto and cards from getCardListProvitexto. The adapter's getView can
 * also render a close-button row, whose click calls closeOperation. The list scroll position is
 * saved in onDestroyView and restored on the next onViewCreated while the adapter still holds its
 * rows.
 */
package com.rensatec.buzz.modules.personal_area;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseSimpleSummaryFragment;
import com.rensatec.buzz.commons.ui.base.IBaseNavigable;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.items.ButtonItem;
import com.rensatec.buzz.commons.ui.components.items.Pnl25Item;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.Family;
import com.rensatec.buzz.model.FamilyList;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.model.utils.BankAccountUtils;
import com.rensatec.buzz.model.utils.CardUtils;
import com.rensatec.buzz.modules.personal_area.processes.ProvitextoProcess;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

public class ProvitextoSummaryFragment extends BaseSimpleSummaryFragment implements IBaseNavigable, View.OnClickListener {

    public static final String TAG = "com.rensatec.buzz.modules.personal_area.ProvitextoSummaryFragment";

    @ViewById(R.id.listView)
    private ListView listView;

    @ViewById(R.id.pnl22Item)
    private View pnl22Item;

    @ViewById(R.id.transactionItem)
    private View transactionItem;

    @ViewById(R.id.button)
    private View buttonItem;

    private ProvitextoSummaryFragmentAdapter adapter;

    /**
     * Set neither here nor by injection; getView never assigns it either.
     */
    private View mdl04Item;

    protected CustomButton closeButton;

    /**
     * First visible position and offset saved in onDestroyView; -1 means no restore is attempted.
     */
    private int prevSelectedIndex = -1;

    private int prevTop = -1;

    /**
     * Marker for the close-button row, matched in getView by reference against this very instance.
     */
    private Integer ACCEPT_BUTTON = 1;

    public static ProvitextoSummaryFragment newInstance(final String processId) {
        return newInstance(ProvitextoSummaryFragment.class, processId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Tools.logLine(TAG, "onCreate: " + this);
        Activity activity = this.getActivity();
        Tools.logLine(TAG, "activity = " + activity);

        super.onCreate(savedInstanceState);

        //we create the adapter to populate the list with
        adapter = new ProvitextoSummaryFragmentAdapter(activity);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sends the navigation path, ending in a confirm label, each time the screen becomes
        // visible.
        Session session = this.getSession();

        ArrayList<String> labels = new ArrayList<String>();
        labels.add("inicio");
        labels.add("login");
        labels.add("area personal");
        labels.add("provitexto");
        labels.add("datos");
        labels.add("confirm");

        ToolsTracing.sendDate(labels, session);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The result message is processed before the list is set up, and again on every view
        // creation, including recreation after returning to this screen.
        ProvitextoProcess process = (ProvitextoProcess) getProcess();
        if(process != null){
            this.processResultMessage(process.getOperationResult());
        }
        listView.setAdapter(adapter);

        attachPullToRefreshToView(listView);

        // Rows are loaded only when the adapter is empty; an adapter that kept its rows across
        // view recreation just gets its saved scroll position back.
        if (adapter.getCount() == 0) {
            updateAdapterFromProcess();
        } else if (prevSelectedIndex != -1) {
            listView.setSelectionFromTop(prevSelectedIndex, prevTop);
        }

        // A null closeButton is skipped; otherwise this fragment receives its clicks.
        if(closeButton != null){
            closeButton.setOnClickListener(this);
        }
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_provitexto_summary;
    }

    @Override
    public void onDestroyView() {
        // Offset is the first child's top minus the padding: top 30 with padding 10 gives 20,
        // which setSelectionFromTop uses to restore the row's place.
        if (listView != null) {
            prevSelectedIndex = listView.getFirstVisiblePosition();
            View first = listView.getChildAt(0);
            prevTop = first != null ? first.getTop() - listView.getPaddingTop() : 0;
        }
        super.onDestroyView();
    }

    /**
     * Rebuilds the list from the process's products only. It returns early without a session or
     * while detached, and a missing process leaves the list empty after clearing.
     */
    private synchronized void updateAdapterFromProcess() {

        Session session = this.getSession();
        boolean fragmentNotDetached = this.isAdded();

        if (session == null || adapter == null || !fragmentNotDetached) {
            return;
        }

        adapter.clear();

        //we iterate over the families and look for the bank accounts and cards families
        ProvitextoProcess process = (ProvitextoProcess) getProcess();
        if (process != null) {

            List<Product> listAccout = process.getBankAccountListProvitexto();
            List<Product> listCard = process.getCardListProvitexto();

            updateAdapterFromFamilies(listAccout, listCard);
        }

        //we finished the operation completely
        adapter.notifyDataSetChanged();
    }

    /**
     * Families with codes other than accounts or cards are skipped, a null list adds nothing, and
     * a missing family list gives zero iterations. An OutOfMemoryError affects only the family
     * being added.
     */
    private void updateAdapterFromFamilies(List<Product> listAccout, List<Product> listCard) {

        Session session = this.getSession();
        if (session != null) {

            FamilyList familyList = session.getFamilyList();
            int count = familyList != null ? familyList.getCount() : 0;

            for (int i = 0; i < count; i++) {

                Family family = familyList.getFamilyAtPosition(i);
                if (family.getCode().equals("accounts")
                        || family.getCode().equals("cards")) {

                    try {

                        List<Product> collection = null;

                        if (family.getCode().equals("accounts") && listAccout != null) {
                            collection = listAccout;
                        } else if (family.getCode().equals("cards") && listCard != null) {
                            collection = listCard;
                        }

                        if (collection != null) {
                            adapter.addCollectionFrom(collection);
                        }
                    } catch (OutOfMemoryError e) {
                        //the family is skipped when there is not enough memory to add it
                    }
                }
            }
        }
    }

    /**
     * The {@link com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter} to populate the list with
     */
    private class ProvitextoSummaryFragmentAdapter extends ObjectCollectionAdapter implements View.OnClickListener {

        public ProvitextoSummaryFragmentAdapter(final Context context) {
            super(context);
        }

        /**
         * Accounts and cards use the Pnl25 row with a friendly name and a provitexto status label;
         * the Integer marker gets the button row. Recycled views are reused only when the item
         * class can manage them.
         */
        @Override
        protected View getView(int position, Object object, View view, ViewGroup parent) {

            if (object instanceof BankAccount) {

                if (view == null || !Pnl25Item.canManageView(view)) {
                    view = Pnl25Item.inflateView(ProvitextoSummaryFragment.this.getActivity(), parent);
                }

                // Active only when the account reports an enrollment, inactive otherwise.
                String provitexto;
                BankAccount bankAccount = (BankAccount) object;
                if(bankAccount.isProvitextoEnrollment()){
                    provitexto =  getString(R.string.active_provitexto);
                }else{
                    provitexto =  getString(R.string.inactive_provitexto);
                }
                Pnl25Item.setData(view, ProvitextoSummaryFragment.this.getSession(), BankAccountUtils.getFriendlyName(bankAccount), provitexto);

            } else if (object instanceof Card) {

                if (view == null || !Pnl25Item.canManageView(view)) {
                    view = Pnl25Item.inflateView(ProvitextoSummaryFragment.this.getActivity(), parent);
                }

                Card card = (Card) object;
                String provitexto = getString(R.string.inactive_provitexto);
                if (card.isProvitextoEnrollment()) {
                    provitexto = getString(R.string.active_provitexto);
                }
                if (card.getTypeCode().equals(Card.CardType.VIRTUAL)) {
                    Pnl25Item.setData(view, ProvitextoSummaryFragment.this.getSession(), CardUtils.getFriendlyName(card), provitexto);

                } else {
                    Pnl25Item.setData(view, ProvitextoSummaryFragment.this.getSession(), CardUtils.getFriendlyName(card), provitexto);
                }

            } else if (object instanceof Integer) {

                // Reference comparison, so only the exact marker instance taken from this field
                // matches.
                if (object == ACCEPT_BUTTON) {

                    if (view == null || !ButtonItem.canManageView(view)) {
                        view = ButtonItem.inflateView(ProvitextoSummaryFragment.this.getActivity(), parent);
                    }

                    buttonItem = view;

                    // On this screen the button reads close, and its listener is set again at each
                    // binding because the row may be recycled.
                    ButtonItem.setData(buttonItem, getString(R.string.close));

                    CustomButton button = (CustomButton) buttonItem.findViewById(R.id.button);

                    button.setOnClickListener(this);
                }

            }

            return view;
        }

        @Override
        public void onClick(View view) {
            // Only the inner button ends the operation.
            if (view.getId() == R.id.button) {
                closeOperation();
            }
        }
    }
    @Override
    public int getBackDrawableIconId() {
        return R.drawable.icon_icn_t_iconlib_n04;
    }

    /**
     * No string title is supplied; getTitle returns the provitexto resource string instead.
     */
    @Override
    public String getStringTitle() {
        return null;
    }

    /**
     * Back navigation is handed to the process through its confirmation-side hook; with no process
     * it does nothing.
     */
    @Override
    public void onBackNavigation() {
        BaseTransferOperationProcess process = getProcess();
        if (process != null) {
            process.onBackNavigationFromConfirmation();
        }
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.provitexto);
    }
}

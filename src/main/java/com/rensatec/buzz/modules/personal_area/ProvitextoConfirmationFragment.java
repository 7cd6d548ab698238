/*
 * Confirmation step of a provitexto operation, listing the process's bank accounts and cards with
 * their active or inactive provitexto status, then a terms-acceptance row and an accept button.
 * onViewCreated fills the adapter through updateAdapterFromProcess when it is empty, and
 * updateAdapterFromFamilies adds the product lists in the order of the session's families. The
 * adapter's getView picks a row layout per object, and its click handler checks the terms row
 * before calling onAcceptButtonClick, which opens SpecialKeyProvitextoFragment for the same
 * process id. The scroll position is saved in onDestroyView and restored on the next
 * onViewCreated. Back and close navigation are passed to the process.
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
import com.rensatec.buzz.commons.ui.base.BaseSimpleConfirmationFragment;
import com.rensatec.buzz.commons.ui.base.IBaseNavigable;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.items.ButtonItem;
import com.rensatec.buzz.commons.ui.components.items.Mdl04Item;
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
import com.rensatec.buzz.modules.security.SpecialKeyProvitextoFragment;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

public class ProvitextoConfirmationFragment extends BaseSimpleConfirmationFragment implements IBaseNavigable, View.OnClickListener {

    public static final String TAG = "com.rensatec.buzz.modules.personal_area.ProvitextoConfirmationFragment";
    @ViewById(R.id.listView)
    private ListView listView;

    @ViewById(R.id.button)
    private View buttonItem;

    @ViewById(R.id.mdl04Item)
    private View mdl04Item;

    private ProvitextoConfirmationFragmentAdapter adapter;

    /**
     * Marker objects added to the adapter after the products. getView compares the stored object's
     * reference with these fields, so the adapter must hold these exact instances.
     */
    private Integer ACCEPT_TEMRS_CONDITIONS = 1;

    private Integer ACCEPT_BUTTON = 2;

    /**
     * First visible list position and its pixel offset, both captured in onDestroyView. -1 means
     * nothing has been saved yet, so onViewCreated skips restoring.
     */
    private int prevSelectedIndex = -1;

    private int prevTop = -1;

    /**
     * Hands the process id to the base-class factory; getProcess elsewhere returns the process
     * this screen works on.
     */
    public static ProvitextoConfirmationFragment newInstance(final String processId) {
        return newInstance(ProvitextoConfirmationFragment.class, processId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Tools.logLine(TAG, "onCreate: " + this);
        Activity activity = this.getActivity();
        Tools.logLine(TAG, "activity = " + activity);

        // After the base setup, the adapter is created once per fragment instance rather than per
        // view, so its rows outlive a destroyed view and are reused when the view is recreated.
        super.onCreate(savedInstanceState);

        //we create the adapter to populate the list with
        adapter = new ProvitextoConfirmationFragmentAdapter(activity);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sends this screen's navigation path as tracing labels each time it becomes visible.
        Session session = this.getSession();

        ArrayList<String> labels = new ArrayList<String>();
        labels.add("inicio");
        labels.add("login");
        labels.add("area personal");
        labels.add("provitexto");
        labels.add("datos");

        ToolsTracing.sendDate(labels, session);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        listView.setAdapter(adapter);

        attachPullToRefreshToView(listView);

        // An empty adapter means rows were never built, so they are loaded from the process.
        // Otherwise the adapter kept its rows across view recreation, and only the saved scroll
        // position is restored.
        if (adapter.getCount() == 0) {
            updateAdapterFromProcess();
        } else if (prevSelectedIndex != -1) {
            listView.setSelectionFromTop(prevSelectedIndex, prevTop);
        }
    }

    @Override
    public void onDestroyView() {
        if (listView != null) {
            // Saves the scroll state before the base class tears the view down. The offset is the
            // first child's top minus the list padding: a child at top 40 with padding 16 gives
            // 24, which setSelectionFromTop uses to put the row back in place.
            prevSelectedIndex = listView.getFirstVisiblePosition();
            View first = listView.getChildAt(0);
            prevTop = first != null ? first.getTop() - listView.getPaddingTop() : 0;
        }
        super.onDestroyView();
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_provitexto_confirmation;
    }

    /**
     * Rebuilds every row: products first, the terms row only when a process exists, and the accept
     * button last. Without a session or while detached it returns early, leaving the previous rows
     * untouched.
     */
    private synchronized void updateAdapterFromProcess() {

        Session session = this.getSession();
        boolean fragmentNotDetached = this.isAdded();

        if (session == null || adapter == null || !fragmentNotDetached) {
            return;
        }

        // Clearing first keeps a repeated call from appending the rows a second time.
        adapter.clear();

        //we iterate over the families and look for the bank accounts and cards families
        ProvitextoProcess process = (ProvitextoProcess) getProcess();
        if (process != null) {

            List<Product> listAccout = process.getBankAccountListProvitexto();
            List<Product> listCard = process.getCardListProvitexto();

            updateAdapterFromFamilies(listAccout, listCard);

            adapter.addObject(ACCEPT_TEMRS_CONDITIONS);
        }

        // Added even when no process is found. In that case there is no terms row, and
        // doInvokeConfirmationProcedure does not navigate because it needs a process.
        adapter.addObject(ACCEPT_BUTTON);

        //we finished the operation completely
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds the process's lists in the order their families appear in the session, so accounts
     * precede cards only if the accounts family comes first. Families with other codes are
     * ignored. A null list adds nothing for its family, and a repeated family code adds its list
     * again.
     */
    private void updateAdapterFromFamilies(List<Product> listAccout, List<Product> listCard) {

        Session session = this.getSession();
        if (session == null) {
            return;
        }

        FamilyList familyList = session.getFamilyList();
        // A missing family list counts as zero, so no product rows are added.
        int count = familyList != null ? familyList.getCount() : 0;

        for (int i = 0; i < count; i++) {

            Family family = familyList.getFamilyAtPosition(i);
            if (family.getCode().equals("accounts")
                    || family.getCode().equals("cards")) {

                // Catching OutOfMemoryError around a single family lets the loop still try the
                // families after it.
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

    /**
     * The {@link com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter} to populate the list with
     */
    private class ProvitextoConfirmationFragmentAdapter extends ObjectCollectionAdapter implements View.OnClickListener {

        public ProvitextoConfirmationFragmentAdapter(final Context context) {
            super(context);
        }

        /**
         * Chooses the row by the object's type. Accounts and cards share the Pnl25 row with a
         * friendly name and a provitexto status label, and the two Integer markers get the terms
         * row or the button row. A recycled view is reused only when the item class says it can
         * manage it, otherwise a new one is inflated. Any other object returns the recycled view
         * as given.
         */
        @Override
        protected View getView(int position, Object object, View view, ViewGroup parent) {

            if (object instanceof BankAccount) {

                if (view == null || !Pnl25Item.canManageView(view)) {
                    view = Pnl25Item.inflateView(ProvitextoConfirmationFragment.this.getActivity(), parent);
                }

                BankAccount bankAccount = (BankAccount) object;
                // The label starts as inactive and switches to active only when the product
                // reports an enrollment.
                String provitexto = getString(R.string.inactive_provitexto);
                if (bankAccount.isProvitextoEnrollment()) {
                    provitexto = getString(R.string.active_provitexto);
                }
                Pnl25Item.setData(view, ProvitextoConfirmationFragment.this.getSession(), BankAccountUtils.getFriendlyName(bankAccount), provitexto);

            } else if (object instanceof Card) {

                if (view == null || !Pnl25Item.canManageView(view)) {
                    view = Pnl25Item.inflateView(ProvitextoConfirmationFragment.this.getActivity(), parent);
                }

                Card card = (Card) object;
                String provitexto = getString(R.string.inactive_provitexto);
                if (card.isProvitextoEnrollment()) {
                    provitexto = getString(R.string.active_provitexto);
                }
                if (card.getTypeCode().equals(Card.CardType.VIRTUAL)) {
                    Pnl25Item.setData(view, ProvitextoConfirmationFragment.this.getSession(), CardUtils.getFriendlyName(card), provitexto);

                } else {
                    Pnl25Item.setData(view, ProvitextoConfirmationFragment.this.getSession(), CardUtils.getFriendlyName(card), provitexto);
                }

            } else if (object instanceof Integer) {

                // Matches by reference only the Integer instance that updateAdapterFromProcess
                // added from this field.
                if (object == ACCEPT_TEMRS_CONDITIONS) {
                    if (view == null || !Mdl04Item.canManageView(view)) {
                        view = Mdl04Item.inflateView(ProvitextoConfirmationFragment.this.getActivity(), parent);
                    }

                    // The bound terms row is kept in the fragment field. The legal-terms URL stays
                    // empty when there is no session.
                    mdl04Item = view;
                    String legalTermsUrl = "";
                    Session session = getSession();
                    if (session != null) {
                        legalTermsUrl = session.getConfiguredLegalTermsProvitextoUrl();
                    }
                    Mdl04Item.setData(mdl04Item, getActivity(), getString(R.string.terms_and_contitions_acceptation), legalTermsUrl);
                } else if (object == ACCEPT_BUTTON) {

                    if (view == null || !ButtonItem.canManageView(view)) {
                        view = ButtonItem.inflateView(ProvitextoConfirmationFragment.this.getActivity(), parent);
                    }

                    // The listener is set on the inner button at each binding, because the row
                    // view may be a recycled one.
                    buttonItem = view;

                    ButtonItem.setData(buttonItem, getString(com.rensatec.bbva_tagger.R.string.accept));

                    CustomButton button = (CustomButton) buttonItem.findViewById(R.id.button);

                    button.setOnClickListener(this);
                }

            }

            return view;
        }

        @Override
        public void onClick(View view) {
            // Only the inner accept button is handled. If the terms checkbox reported by Mdl04Item
            // is unchecked, an info message is shown and nothing else happens.
            if (view.getId() == R.id.button) {
                ProvitextoProcess process = (ProvitextoProcess) getProcess();
                if (Mdl04Item.isCheckedProviTexto()) {
                    onAcceptButtonClick();
                } else {
                    showInfoMessage(null, getString(R.string.error_legal_terms_acceptation));
                }
            }
        }
    }

    @Override
    public int getBackDrawableIconId() {
        return R.drawable.icon_icn_t_iconlib_n04;
    }

    @Override
    protected void onAcceptButtonClick() {
        this.doInvokeConfirmationProcedure();
    }

    /**
     * Opens the special-key screen with this process's id as the next step. Without a process or a
     * session the accept click has no effect.
     */
    private void doInvokeConfirmationProcedure() {

        BaseTransferOperationProcess process = getProcess();
        Session session = this.getSession();

        if (process != null && session != null) {
            SpecialKeyProvitextoFragment operationFragment = SpecialKeyProvitextoFragment.newInstance(process.getId());
            this.navigateToFragment(operationFragment);
        }
    }

    @Override
    public void onClosing() {
        BaseTransferOperationProcess process = getProcess();
        if (process != null) {
            process.onClosingFromConfirmation();
        }
    }

    @Override
    public void onBackNavigation() {

        BaseTransferOperationProcess process = getProcess();
        if (process != null) {
            process.onBackNavigationFromConfirmation();
        }
    }

    @Override
    public boolean requiresConfirmationOnClose() {
        return true;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.provitexto);
    }
}

/*
 * Dialog that lists the LCI card movements held in the session. onCreate builds the movements
 * adapter and fills it from the session, and onViewCreated binds the list view and its click
 * listener. Tapping a row closes the dialog, records the row position in the session and passes
 * the movement to the ContactSelectedListener. Image clicks on contact rows pass edit and delete
 * requests to the ContactActionListener; a delete is asked for only after the user confirms it.
 */
package com.rensatec.buzz.modules.lci;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.ShortMonthDateFormat;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseCustomizableDialogFragment;
import com.rensatec.buzz.commons.ui.base.adapters.HeaderAdapter;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.BaseBuzzDialogFragment;
import com.rensatec.buzz.commons.ui.components.BuzzAlertDialogFragment;
import com.rensatec.buzz.commons.ui.components.DialogClickedButton;
import com.rensatec.buzz.commons.ui.components.items.HeaderSubHomeItem;
import com.rensatec.buzz.commons.ui.components.items.Lst20Item;
import com.rensatec.buzz.commons.ui.components.items.TransactionItem;
import com.rensatec.buzz.io.process.BaseProcess;
import com.rensatec.buzz.model.CardMovement;
import com.rensatec.buzz.model.CardMovementList;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.Lci;
import com.rensatec.buzz.modules.transfers.OperationActivity;

import java.util.List;

public class LciConsumeDialogFragment extends BaseCustomizableDialogFragment implements AdapterView.OnItemClickListener, Lst20Item.OnImageClickListener
{

    public static String TAG = "com.rensatec.buzz.modules.transfers.ContactListDialogFragment";

    private static final String PARAM_SHOW_ACCOUNTS = "com.rensatec.buzz.modules.transfers.ContactListDialogFragment.PARAM_SHOW_ACCOUNTS";
    private static final String PARAM_SHOW_CARDS = "com.rensatec.buzz.modules.transfers.ContactListDialogFragment.PARAM_SHOW_CARDS";
    private ContactSelectedListener contactSelectedListener;
    private ContactActionListener contactActionListener;

    private boolean showAccounts;
    private boolean showCards;
    private ShortMonthDateFormat simpleDateFormatMonth = new ShortMonthDateFormat();

    private BaseProcess process;
    /**
     * Created in onCreate, so it is null before then. reconstructAdapter and onItemClick both
     * depend on it.
     */
    CardDetailFragmentAdapter movementsAdapter;
    Lci lci;

    /**
     * The flags are stored in the arguments bundle so that they survive when the fragment is
     * recreated. setupParameters reads PARAM_SHOW_CARDS into showCards.
     */
    public static LciConsumeDialogFragment newInstance(boolean addAccounts, boolean addCards)
    {
        LciConsumeDialogFragment dialog = new LciConsumeDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean(PARAM_SHOW_ACCOUNTS, addAccounts);
        bundle.putBoolean(PARAM_SHOW_CARDS, addCards);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The host must be an OperationActivity, or this cast throws ClassCastException. The
        // adapter is given the application context.
        OperationActivity act = (OperationActivity) getActivity();
        Context context = act.getApplicationContext();
        movementsAdapter = new CardDetailFragmentAdapter(context);

        setupParameters(getArguments());

        // This runs after the adapter is created because reconstructAdapter clears the adapter
        // first.
        reconstructAdapter();
    }

    private void setupParameters(Bundle bundle)
    {
        if (bundle != null)
        {
            showCards = bundle.getBoolean(PARAM_SHOW_CARDS, false);
        }
    }

    /**
     * Clears the adapter and then refills it from the session. With no session the adapter is left
     * empty and no message is shown. If there is a session, 3 movements are all added, while a
     * missing or empty list shows the error message instead.
     */
    public void reconstructAdapter(){
        movementsAdapter.clear();
        Session session = getSession();
        if(session!=null){
            List<CardMovement> movements = null;
            CardMovementList movementList = session.getLciMovementsListList();
            if(movementList != null){
                movements = movementList.getMovements();
            }

            int count = movements != null ? movements.size() : 0;

            if (count > 0)
            {
                movementsAdapter.addCollectionFrom(movements);
            }
            else
            {
                showErrorMessage("", "Error no tiene movimientos.");
            }

            // Called in both branches, so the list redraws even after a clear with nothing to add.
            movementsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialogfragment_contacts);
        setTitle(R.string.consume);
        return v;
    }

    /**
     * Headers are drawn as HeaderSubHomeItem views and rows as Lst20Item views. This fragment
     * receives the rows' image clicks.
     */
    private HeaderAdapter<String, Lst20Item.ContactWrapper> adapter = new HeaderAdapter<String, Lst20Item.ContactWrapper>()
    {

        @Override
        protected View getHeaderView(String header, int nHeader, int position,
                                     View convertView, ViewGroup parent)
        {

            View view = convertView;

            // A recycled view is reused only if HeaderSubHomeItem can manage it; any other view is
            // replaced by a new one.
            if (view == null || !HeaderSubHomeItem.canManageView(view))
            {
                view = HeaderSubHomeItem.inflateView(getActivity(), parent);
            }

            HeaderSubHomeItem.setData(view, header);

            return view;
        }

        @Override
        protected View getRowView(Lst20Item.ContactWrapper row, int nHeader, int position, View convertView,
                                  ViewGroup parent) {

            View view = convertView;

            // Recycled views are reused the same way, but checked against Lst20Item.
            if (view == null || !Lst20Item.canManageView(view)) {
                view = Lst20Item.inflateView(getActivity(), parent);
            }

            Lst20Item.setData(view, row, LciConsumeDialogFragment.this);

            return view;
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        ListView contactsListView = (ListView) view.findViewById(R.id.contactsListView);
        contactsListView.setAdapter(adapter);
        contactsListView.setOnItemClickListener(this);
        contactsListView.setAdapter(movementsAdapter);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Clicks do nothing until a listener is set. The position is used both as the index into
        // movementsAdapter and as the value stored in the session.
        if (contactSelectedListener != null)
        {
                    Object item = movementsAdapter.getItem(position);
                    // The dialog is dismissed and the session position is set before the listener
                    // receives the item.
                    dismiss();
                    Session session = getSession();
                    session.setPosition(position);
                    contactSelectedListener.onContactSelected(item);
        }
    }

    public void setContactSelectedListener(ContactSelectedListener contactSelectedListener)
    {
        this.contactSelectedListener = contactSelectedListener;
    }

    public void setContactActionListener(ContactActionListener contactActionListener)
    {
        this.contactActionListener = contactActionListener;
    }

    public void setProcess(BaseProcess process)
    {
        this.process = process;
    }

    public interface ContactSelectedListener
    {

        void onContactSelected(Object contact);
    }

    public interface ContactListButtonClicked
    {

        /**
         * Open contact list fragment.
         */
        void onContactListButtonClicked();

    }

    public interface ContactActionListener
    {

        void onContacEditButtonClicked(Contact contact);

        void onContactDeleteButtonClicked(Contact contact);
    }

    public interface VerifyButtonClicked
    {

        void onVerifyCard();

    }

    /**
     * Image clicks that carry a string id are ignored.
     */
    @Override
    public void onImageClick(int buttonCode, String id)
    {
    }

    /**
     * buttonCode 0 dismisses and asks to edit the contact. buttonCode 1 asks for confirmation before deleting.
     * Any other value does nothing.
     */
    @Override
    public void onImageClick(int buttonCode, final Contact id)
    {
        if (buttonCode == 0)
        {
            dismiss();
            // contactActionListener must already be set through setContactActionListener before
            // button 0 or 1 is pressed, because it is called here without a null check.
            contactActionListener.onContacEditButtonClicked(id);
        }
        else if (buttonCode == 1)
        {

            // The confirmation dialog uses the delete-confirmation text with yes and no buttons.
            // id is final so the anonymous callback can use it.
            BuzzAlertDialogFragment.newInstance(null,
                    getString(R.string.del_confirmation_frequent),
                    getString(R.string.yes), getString(R.string.no), new DialogClickedButton()
                    {
                        @Override
                        public void onClickedButton(BaseBuzzDialogFragment buzzAlertDialogFragment,
                                                    int clickedButton, View v)
                        {
                            buzzAlertDialogFragment.dismiss();
                            // Only the positive button triggers the delete. Every button closes the alert,
                            // and the progress indicator is shown after the delete request is
                            // passed on.
                            if (clickedButton == BaseBuzzDialogFragment.POSITIVE_BUTTON)
                            {
                                contactActionListener.onContactDeleteButtonClicked(id);
                                showProgressIndicator();
                            }
                        }
                    }).show(getFragmentManager(), "com.rensatec.buzz.commons.ui.components.BuzzAlertDialogFragment");
        }

    }

    /**
     * Draws only CardMovement items, using TransactionItem views. For any other item it returns
     * convertView unchanged, which may be null.
     */
    class CardDetailFragmentAdapter extends ObjectCollectionAdapter {

        public CardDetailFragmentAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getView(int position, Object item, View convertView, ViewGroup parent) {
            View view = convertView;

            // Movements data.
            if (item instanceof CardMovement) {
                Lci lci = null;
                if (view == null || !TransactionItem.canManageView(view)) {
                    view = TransactionItem.inflateView(getActivity(), parent);
                }
                // The day format comes from Tools and the month format from this fragment's
                // ShortMonthDateFormat. The session is passed along with the movement.
                TransactionItem.setData(view, Tools.simpleDateFormatDay,
                        simpleDateFormatMonth, lci,
                        (CardMovement) item,
                        getSession());
            }
            return view;
        }
    }

}

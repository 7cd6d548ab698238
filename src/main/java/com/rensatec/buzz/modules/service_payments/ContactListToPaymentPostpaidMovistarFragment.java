package com.rensatec.buzz.modules.service_payments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseCustomizableDialogFragment;
import com.rensatec.buzz.commons.ui.base.adapters.HeaderAdapter;
import com.rensatec.buzz.commons.ui.components.items.ContactItem;
import com.rensatec.buzz.commons.ui.components.items.HeaderSubHomeItem;
import com.rensatec.buzz.commons.ui.components.items.Mdl14Item;
import com.rensatec.buzz.io.process.BaseProcess;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.ContactList;
import com.rensatec.buzz.model.Product;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

/**
 * A {@code DialogFragment} listing the postpaid Movistar
 * service frequents
 */
public class ContactListToPaymentPostpaidMovistarFragment extends BaseCustomizableDialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Tag for the class
     */
    public static String TAG = "com.rensatec.buzz.modules.transfers.ContactListToPaymentMovilnetFragment";

    /**
     * Indicates the display to accounts option
     */
    private static final String PARAM_SHOW_ACCOUNTS = "com.rensatec.buzz.modules.transfers.ContactListDialogFragment.PARAM_SHOW_ACCOUNTS";

    /**
     * Indicates the display to cards option
     */
    private static final String PARAM_SHOW_CARDS = "com.rensatec.buzz.modules.transfers.ContactListDialogFragment.PARAM_SHOW_CARDS";
    /**
     * List view containing the contacts
     */
    private ListView contactsListView;

    /**
     * Empty element to show if empty list
     */
    private View emptyList;

    /**
     * Listener for contact selections
     */
    private ContactSelectedListener contactSelectedListener;

    /**
     * Indicates if the list contains accounts
     */
    private boolean showAccounts;

    /**
     * Indicates if the list contains cards
     */
    private boolean showCards;

    /**
     * BaseProcess fragment
     */
    private BaseProcess process;

    /**
     * {@link HeaderAdapter} used to plot the contacts list.
     */
    private HeaderAdapter<String, ContactItem.ContactWrapper> adapter = new HeaderAdapter<String, ContactItem.ContactWrapper>() {
        // List rows are recycled, so a convertView is reused only if it is a header view.
        // Otherwise a fresh one is inflated.
        @Override
        protected View getHeaderView(String header, int nHeader, int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if(null == view || !HeaderSubHomeItem.canManageView(view)) {
                view = HeaderSubHomeItem.inflateView(getActivity(), parent);
            }

            HeaderSubHomeItem.setData(view, header);

            return view;
        }

        @Override
        protected View getRowView(ContactItem.ContactWrapper row, int nHeader, int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // Same recycling rule for rows: a header view handed in as convertView is not reused
            // as a contact row.
            if(null == view || !ContactItem.canManageView(view)) {
                view = ContactItem.inflateView(getActivity(), parent);
            }

            ContactItem.setData(view, row);

            return view;
        }
    };

    /**
     * @return Instance with the whole list
     */
    public static ContactListToPaymentPostpaidMovistarFragment newInstance() {
        // No arguments are set, so both show flags stay false and the dialog uses the general
        // contacts title.
        ContactListToPaymentPostpaidMovistarFragment fragment = new ContactListToPaymentPostpaidMovistarFragment();
        return fragment;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Flags are read before the adapter is built. A null bundle leaves both flags false.
        setupParameters(getArguments());
        reconstructAdapter();
    }

    /**
     * Sets the list parameters values
     *
     * @param bundle Parameters bundle
     */
    private void setupParameters(Bundle bundle) {
        if (null != bundle) {
            showAccounts = bundle.getBoolean(PARAM_SHOW_ACCOUNTS, false);
            showCards = bundle.getBoolean(PARAM_SHOW_CARDS, false);
        }
    }

    /**
     * Reconstructs the adapter data from the whole session contact list.
     */
    private void reconstructAdapter() {
        // Cleared first so repeated rebuilds do not stack sections.
        adapter.clear();

        Session session = getSession();

        // With no session, or an empty list, the adapter stays empty and the empty view is shown.
        if (null != session) {
            ContactList contactList = session.getServicesPostpaidMovistarContactList();

            if (null != contactList && contactList.getCount() > 0) {
                // A TreeMap keeps section headers in natural String order. Within a section,
                // contacts keep their order from the session list.
                TreeMap<String, List<ContactItem.ContactWrapper>> contactsMap = new TreeMap<String, List<ContactItem.ContactWrapper>>();

                for (int i = 0; i < contactList.getCount(); i++) {
                    Contact contactAtPosition = contactList.getContactAtPosition(i);
                    if (null != contactAtPosition) {
                        String name = contactAtPosition.getDescription();

                        // Contacts with an empty description are left out, since they have no
                        // start letter to group under.
                        if (!TextUtils.isEmpty(name)) {
                            // Contacts whose names give the same key share one section under that
                            // header.
                            String letter = Tools.getNormalizedUppercaseStart(name, Locale.getDefault());

                            if (!contactsMap.containsKey(letter)) {
                                contactsMap.put(letter, new ArrayList<ContactItem.ContactWrapper>());
                            }

                            List<ContactItem.ContactWrapper> contacts =
                                    contactsMap.get(letter);

                            ContactItem.ContactWrapper contactWrapper = new ContactItem.ContactWrapper();
                            contactWrapper.setContact(contactAtPosition);

                            contacts.add(contactWrapper);
                        }
                    }
                }

                Set<String> letters = contactsMap.keySet();

                for (String letter : letters) {
                    List<ContactItem.ContactWrapper> contacts = contactsMap.get(letter);
                    ContactItem.ContactWrapper[] arrContacts = new ContactItem.ContactWrapper[contacts.size()];
                    contacts.toArray(arrContacts);
                    adapter.put(letter, arrContacts);
                }
            }
        }

        // Notified even when nothing was added, so the list view switches to its empty view.
        adapter.notifyDataSetChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialogfragment_contacts);

        int title;

        // The title depends on the flags. Both set, or neither set, give the general contacts
        // title.
        if (showAccounts && showCards) {
            title = R.string.bbva_contacts;

        } else if (showAccounts) {
            title = R.string.contacts_accounts;

        } else if (showCards) {
            title =  R.string.contacts_cards;

        } else {
            title = R.string.bbva_contacts;
        }

        setTitle(title);

        return v;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        contactsListView = (ListView) view.findViewById(R.id.contactsListView);
        contactsListView.setAdapter(adapter);
        contactsListView.setOnItemClickListener(this);

        emptyList = view.findViewById(R.id.empty);

        String text = getString(R.string.no_frecuent_operations);
        Mdl14Item.setData(emptyList, text, R.drawable.icn_t_iconlib_m03_k3_xl);

        // The empty view is shown whenever the adapter holds no headers or rows.
        contactsListView.setEmptyView(emptyList);

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a listener, clicks do nothing and the dialog stays open.
        if (null != contactSelectedListener) {
            Object item = adapter.getItem(position);

            // Header positions return a non-wrapper item and are ignored.
            if (item instanceof ContactItem.ContactWrapper) {
                // The dialog is dismissed before the listener runs, so the listener can open new
                // UI.
                dismiss();
                ContactItem.ContactWrapper contactWrapper = (ContactItem.ContactWrapper) item;
                contactSelectedListener.onContactSelected(contactWrapper.getContact(), contactWrapper.getProduct());
            }
        }
    }

    /**
     * Clients installs this interface in order to handle contacts
     * selection events.
     */
    public interface ContactSelectedListener {
        /**
         * This method would be called on each contact click item
         *
         * @param contact Selected contact
         * @param product Product to which the contact belongs
         */
        void onContactSelected(Contact contact, Product product);
    }

    /**
     * Sets the {@link com.rensatec.buzz.modules.service_payments.ContactListToPaymentPostpaidMovistarFragment.ContactSelectedListener} implementation
     *
     * @param contactSelectedListener Listener reference
     */
    public void setContactSelectedListener(ContactSelectedListener contactSelectedListener) {
        this.contactSelectedListener = contactSelectedListener;
    }

    /**
     * Sets the process fragment
     *
     * @param process BaseProcess fragment
     */
    public void setProcess(BaseProcess process) {
        this.process = process;
    }



    /**
     * Clients installs this interface in order to handle contacts
     * Create Contact list events.
     */
    public interface ContactListButtonClicked {
        /**
         * This method would be called when the user press the
         * button
         * An empty concrete method call of the listener should be
         * considered when the button is not located on the
         * fragment.
         */
        void onContactListButtonClicked();
    }

    /**
     * Clients installs this interface in order to handle card
     * verification events.
     */
    public interface VerifyButtonClicked {
        /**
         * This method would be called when the user press the
         * button
         * An empty concrete method call of the listener should be
         * considered when the button is not located on the
         * fragment.
         */
        void onVerifyCard();
    }

}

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
import com.rensatec.buzz.commons.ui.components.BaseBuzzDialogFragment;
import com.rensatec.buzz.commons.ui.components.BuzzAlertDialogFragment;
import com.rensatec.buzz.commons.ui.components.DialogClickedButton;
import com.rensatec.buzz.commons.ui.components.items.HeaderSubHomeItem;
import com.rensatec.buzz.commons.ui.components.items.Lst20Item;
import com.rensatec.buzz.commons.ui.components.items.Mdl14Item;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.ContactList;
import com.rensatec.buzz.model.Product;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

/**
 * A {@code DialogFragment} listing the service frequents
 * of a given type
 */
public class ContactListToServicesFragment extends BaseCustomizableDialogFragment implements AdapterView.OnItemClickListener, Lst20Item.OnImageClickListener {

    /**
     * Tag for the class
     */
    public static String TAG = ContactListToServicesFragment.class.getName();

    /**
     * Type code used to filter the list. It must be set through setType before onCreate, because
     * the list is built there. While it is null, no contact matches.
     */
    private String code;

    /**
     * Listener for contact selections
     */
    private ContactSelectedListener contactSelectedListener;
    /**
     * Listener for contact action(edit, delete) selections
     */
    private ContactActionListener contactActionListener;

    /**
     * Taken from the "mobileCash" argument. It selects which session contact list is shown.
     */
    private boolean isMobileCashFrequent;

    /**
     * {@link HeaderAdapter} used to plot the contacts list.
     */
    private HeaderAdapter<String, Lst20Item.ContactWrapper> adapter = new HeaderAdapter<String, Lst20Item.ContactWrapper>() {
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
        protected View getRowView(Lst20Item.ContactWrapper row, int nHeader, int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if(null == view || !Lst20Item.canManageView(view)) {
                view = Lst20Item.inflateView(getActivity(), parent);
            }

            // Passes this fragment as the image listener, so edit and delete taps on a row reach
            // onImageClick.
            Lst20Item.setData(view, row, ContactListToServicesFragment.this);

            return view;
        }
    };

    /**
     * @return Instance with the whole list
     */
    public static ContactListToServicesFragment newInstance() {
        // No arguments are set, so the regular services list is used unless the caller adds
        // arguments.
        return new ContactListToServicesFragment();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            isMobileCashFrequent = bundle.getBoolean("mobileCash", false);
        }

        reconstructAdapter();
    }

    /**
     * Reconstructs the adapter data from the whole session contact list.
     */
    public void reconstructAdapter() {
        // Public so the list can be rebuilt after changes. Clearing first prevents duplicated
        // sections.
        adapter.clear();

        Session session = getSession();

        if (null != session) {
            ContactList contactList;
            if (isMobileCashFrequent) {
                contactList = session.getMobileCashServicesContactList();
            } else {
                contactList = session.getServicesContactList();
            }

            if (null != contactList && contactList.getCount() > 0) {
                // TreeMap keeps headers sorted. Contacts inside a section keep their session list
                // order.
                TreeMap<String, List<Lst20Item.ContactWrapper>> contactsMap = new TreeMap<String, List<Lst20Item.ContactWrapper>>();

                for (int i = 0; i < contactList.getCount(); i++) {
                    Contact contactAtPosition = contactList.getContactAtPosition(i);
                    // Only contacts whose trimmed type code equals code are listed. code itself is
                    // compared untrimmed.
                    if (null != contactAtPosition && contactAtPosition.getCodeType().trim().equals(code)) {
                             String name = contactAtPosition.getDescription();

                                // Contacts with an empty description are skipped, since they have
                                // no start letter.
                                if (!TextUtils.isEmpty(name)) {
                                    String letter = Tools.getNormalizedUppercaseStart(name, Locale.getDefault());

                                    if (!contactsMap.containsKey(letter)) {
                                        contactsMap.put(letter, new ArrayList<Lst20Item.ContactWrapper>());
                                    }

                                    List<Lst20Item.ContactWrapper> contacts = contactsMap.get(letter);

                                    Lst20Item.ContactWrapper contactWrapper = new Lst20Item.ContactWrapper();
                                    contactWrapper.setContact(contactAtPosition);
                                    contacts.add(contactWrapper);
                                }
                    }
                }

                Set<String> letters = contactsMap.keySet();

                for (String letter : letters) {
                    List<Lst20Item.ContactWrapper> contacts = contactsMap.get(letter);
                    Lst20Item.ContactWrapper[] arrContacts = new Lst20Item.ContactWrapper[contacts.size()];
                    contacts.toArray(arrContacts);
                    adapter.put(letter, arrContacts);
                }
            }
        }

        // Always notified, so an empty result shows the empty view.
        adapter.notifyDataSetChanged();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialogfragment_contacts);

        // The title is fixed, whatever the type or list selected.
        int title =  R.string.frecuents;

        setTitle(title);

        return v;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        ListView contactsListView = (ListView) view.findViewById(R.id.contactsListView);
        contactsListView.setAdapter(adapter);
        contactsListView.setOnItemClickListener(this);

        View emptyList = view.findViewById(R.id.empty);

        String text = getString(R.string.no_frecuent_operations);
        Mdl14Item.setData(emptyList, text, R.drawable.icn_t_iconlib_m03_k3_xl);

        contactsListView.setEmptyView(emptyList);

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are ignored until a selection listener is set.
        if (null != contactSelectedListener) {
            Object item = adapter.getItem(position);

            // Headers are not wrappers, so tapping one does nothing.
            if (item instanceof Lst20Item.ContactWrapper) {
                // Dismissed before the callback, unlike edit, which dismisses after.
                dismiss();
                Lst20Item.ContactWrapper contactWrapper = (Lst20Item.ContactWrapper) item;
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
     * Sets the {@link ContactSelectedListener} implementation
     *
     * @param contactSelectedListener Listener reference
     */
    public void setContactSelectedListener(ContactSelectedListener contactSelectedListener) {
        this.contactSelectedListener = contactSelectedListener;
    }

    /**
     * Sets the {@link ContactActionListener} implementation
     *
     * @param contactActionListener Listener reference
     */
    public void setContactActionListener(ContactActionListener contactActionListener) {
        this.contactActionListener = contactActionListener;
    }

    /**
     * Sets the contact type code used to filter the list
     */
    public void setType(Contact.ContactType contactType) {
        // contactType must not be null. Call this before the fragment is created so the filter
        // applies to the first build.
        this.code = contactType.getCode();
    }

    /**
     * Get Code
     *
     * @return String
     */

    public String getCode(){
        return this.code;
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

    /**
     * Clients installs this interface in order to handle contacts
     * action events (edit, delete).
     */
    public interface ContactActionListener {
        /**
         * Called with the contact whose edit icon was tapped.
         */
        void onContacEditButtonClicked(Contact contact);

        /**
         * Called only after the user confirms the deletion prompt.
         */
        void onContactDeleteButtonClicked(Contact contact);

    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void onImageClick(int which, String parameter) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onImageClick(int which, final Contact parameter) {
        // Index 0 edits and index 1 deletes. Both require setContactActionListener to have been
        // called first.
        if (which == 0) {
            contactActionListener.onContacEditButtonClicked(parameter);
            // Dismissed after the listener runs, so the listener gets the contact while the dialog
            // is still shown.
            this.dismiss();
        } else if (which == 1) {
            // Deletion is not immediate. A yes/no prompt must be confirmed first.
            BuzzAlertDialogFragment.newInstance(
                    null, getString(R.string.del_confirmation_frequent),
                    getString(R.string.yes), getString(R.string.no), new DialogClickedButton() {
                        @Override
                        public void onClickedButton(BaseBuzzDialogFragment buzzAlertDialogFragment, int wich, View v) {
                            buzzAlertDialogFragment.dismiss();
                            // Only button index 2 triggers the delete. Any other button just
                            // closes the prompt.
                            if (wich == 2) {
                                contactActionListener.onContactDeleteButtonClicked(parameter);
                                // The progress indicator starts after the delete request is handed
                                // to the listener.
                                showProgressIndicator();
                            }
                        }
                    }).show(getFragmentManager(), BuzzAlertDialogFragment.class.getName());
        }
    }

}

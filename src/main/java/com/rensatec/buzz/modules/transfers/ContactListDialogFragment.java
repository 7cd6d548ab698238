/*
 * Shows a dialog of frequent contacts grouped under alphabetical headers, with one row for each
 * contact/product pair (bank account or card). reconstructAdapter picks the stored contact list
 * from the session using the show flags, the runtime type of the process given to setProcess and,
 * for foreign-currency transfers, the current currency. It then maps the rows by their first
 * letter into the adapter. Tapping a row dismisses the dialog and hands the contact and product to
 * the selection listener. Image taps inside a row route edit (which 0) or a confirmed delete
 * (which 1) to the action listener. reconstructAdapter runs in onCreate, so setProcess must be
 * called before the fragment is created, or the adapter rebuilt afterwards; otherwise no list
 * matches and the dialog shows its empty view.
 */
package com.rensatec.buzz.modules.transfers;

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
import com.rensatec.buzz.io.process.BaseProcess;
import com.rensatec.buzz.model.BankAccount;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.ContactList;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.modules.transfers.processes.BaseTransferOperationProcess;
import com.rensatec.buzz.modules.transfers.processes.PaymentOtherBanksCardProcess;
import com.rensatec.buzz.modules.transfers.processes.PaymentThirdCardProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferThirdPartyAccountsDivisasProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferThirdPartyAccountsProcess;
import com.rensatec.buzz.modules.transfers.processes.TransferToOtherAccountsProcess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class ContactListDialogFragment extends BaseCustomizableDialogFragment implements AdapterView.OnItemClickListener, Lst20Item.OnImageClickListener {

    /**
     * Interface implemented by classes interested in knowing that the contact has been selected.
     */
    public static interface ContactSelectedListener {

        /**
         * Called when a contact has been selected
         *
         * @param contact The contact selected
         */
        public void onContactSelected(Contact contact, Product product);
    }

    /**
     * The methods ending in D are called instead of the plain ones when the current currency is
     * "CCE-USD" or "CCE-EUR".
     */
    public static interface ContactActionListener {

        /**
         * Called when a contact edit button has been selected
         *
         * @param contact The contact selected
         */
        public void onContacEditButtonClicked(Contact contact);

        /**
         * D Called when a contact edit button has been selected
         *
         * @param contact The contact selected
         */
        public void onContacEditButtonClickedD(Contact contact);

        /**
         * Called when a contact delete button has been selected
         *
         * @param contact The contact selected
         */
        public void onContactDeleteButtonClicked(Contact contact);

        /**
         * D Called when a contact delete button has been selected
         *
         * @param contact The contact selected
         */
        public void onContactDeleteButtonClickedD(Contact contact);

    }

    public static interface VerifyButtonClicked {

        /**
         * Called to verify Card
         */
        public void onVerifyCard();

        /**
         * Called to verify Client Card
         */
        public void onVerifyClientCard();

    }

    public static interface ContactListButtonClicked {

        /**
         * Called when the contact list button has been clicked
         */
        public void onContactListButtonClicked();

    }

    /**
     * Private final keys
     */
    private static final String PARAM_SHOW_ACCOUNTS = "com.rensatec.buzz.modules.transfers.ContactListDialogFragment.PARAM_SHOW_ACCOUNTS";

    /**
     * Read in setupParameters; a missing key counts as false, so the dialog lists nothing unless
     * at least one flag was set.
     */
    private static final String PARAM_SHOW_CARDS = "com.rensatec.buzz.modules.transfers.ContactListDialogFragment.PARAM_SHOW_CARDS";

    /**
     * Tag used to identify the dialogFragment
     */
    public static String TAG = "com.rensatec.buzz.modules.transfers.ContactListDialogFragment";

    /**
     * The contacts adapter.
     */
    private HeaderAdapter<String, Lst20Item.ContactWrapper> adapter = new HeaderAdapter<String, Lst20Item.ContactWrapper>() {

        // The list mixes header and contact views, so a recycled view is reused only when
        // HeaderSubHomeItem reports it can manage it; otherwise a new header view is inflated.
        @Override
        protected View getHeaderView(String header, int nHeader, int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (convertView == null || !HeaderSubHomeItem.canManageView(view)) {
                view = HeaderSubHomeItem.inflateView(getActivity(), parent);
            }
            HeaderSubHomeItem.setData(view, header);
            return view;
        }

        // Same reuse check for contact rows; the fragment is passed as the image click listener,
        // so row image taps reach onImageClick.
        @Override
        protected View getRowView(Lst20Item.ContactWrapper row, int nHeader, int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (convertView == null || !Lst20Item.canManageView(view)) {
                view = Lst20Item.inflateView(getActivity(), parent);
            }
            Lst20Item.setData(view, row, ContactListDialogFragment.this);
            return view;
        }
    };

    private ContactSelectedListener contactSelectedListener;

    /**
     * Dereferenced without a null check in onImageClick, so it must be set before a row's edit or
     * delete image can be tapped.
     */
    private ContactActionListener contactActionListener;

    /**
     * Only the runtime type of this process is used, to choose which stored contact list
     * reconstructAdapter reads.
     */
    private BaseProcess process;

    public static ContactListDialogFragment newInstance(boolean addAccounts, boolean addCards) {
        ContactListDialogFragment fragment = new ContactListDialogFragment();
        Bundle b = new Bundle();
        b.putBoolean(PARAM_SHOW_ACCOUNTS, addAccounts);
        b.putBoolean(PARAM_SHOW_CARDS, addCards);
        fragment.setArguments(b);
        return fragment;
    }

    private boolean showAccounts;

    private boolean showCards;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupParameters(getArguments());
        // The adapter is filled here, before any view exists, so the flags and the process must
        // already be in place.
        reconstructAdapter();
    }

    private void setupParameters(Bundle b) {
        if (b != null) {
            showAccounts = b.getBoolean(PARAM_SHOW_ACCOUNTS, false);
            showCards = b.getBoolean(PARAM_SHOW_CARDS, false);
        }
    }

    /**
     * Reconstructs the whole list of contacts
     */
    public void reconstructAdapter() {
        // Clears old sections first so a rebuild replaces the content rather than appending to it.
        adapter.clear();
        Session session = getSession();
        if (session != null) {
            ContactList contactList = null;

            // When both flags are set and the process is a card process, the card block below
            // overwrites the account list, and the last matching branch wins. For foreign-currency
            // transfers, "CCE-USD" picks the USD list and any other value, including null, picks
            // the EUR list.
            if (showAccounts) {
                if (process instanceof TransferToOtherAccountsProcess) {
                    contactList = session.getAccountsContactsListOtherBanks();
                } else if (process instanceof TransferThirdPartyAccountsProcess) {
                    contactList = session.getAccountsContactsList();
                } else if (process instanceof TransferThirdPartyAccountsDivisasProcess) {
                    String currency = BaseTransferOperationProcess.getCurrency();
                    if ("CCE-USD".equals(currency)) {
                        contactList = session.getAccountsContactsListUSD();
                    } else {
                        contactList = session.getAccountsContactsListEUR();
                    }

                }
            }
            if (showCards) {
                if (process instanceof PaymentThirdCardProcess) {
                    contactList = session.getCardsContactsList();
                } else if (process instanceof PaymentOtherBanksCardProcess) {
                    contactList = session.getCardsOtherContactsList();
                }
            }
            // A null or empty list skips the grouping, but notifyDataSetChanged still runs, so the
            // empty view appears.
            if (contactList != null && contactList.getCount() > 0) {
                // For each contact found we will agroup by the first letter in the contact alias
                TreeMap<String, List<Lst20Item.ContactWrapper>> contactsMap = new TreeMap<String, List<Lst20Item.ContactWrapper>>();
                for (int i = 0; i < contactList.getCount(); i++) {
                    Contact contactAtPosition = contactList.getContactAtPosition(i);
                    if (contactAtPosition != null) {
                        String name = contactAtPosition.getAlias();
                        // Contacts with an empty alias are skipped entirely, since the header
                        // letter is derived from the alias.
                        if (!TextUtils.isEmpty(name)) {
                            if (showAccounts) {
                                BankAccountList accountsForContact = contactAtPosition.getBankAccountList();
                                if (accountsForContact != null && accountsForContact.getCount() > 0) {
                                    // The header key is derived from the alias with the default
                                    // locale, so aliases that normalize to the same start share
                                    // one section.
                                    String letter = Tools.getNormalizedUppercaseStart(name, Locale.getDefault());
                                    if (!contactsMap.containsKey(letter)) {
                                        contactsMap.put(letter, new ArrayList<Lst20Item.ContactWrapper>());
                                    }
                                    List<Lst20Item.ContactWrapper> contacts = contactsMap.get(letter);
                                    // Adds one row for each account, so a contact with two
                                    // accounts appears twice, each row carrying a different
                                    // product.
                                    for (int j = 0; j < accountsForContact.getCount(); j++) {
                                        BankAccount account = accountsForContact.getAccountAtPosition(j);
                                        Lst20Item.ContactWrapper contactWrapper = new Lst20Item.ContactWrapper();
                                        contactWrapper.setContact(contactAtPosition);
                                        contactWrapper.setProduct(account);
                                        contacts.add(contactWrapper);
                                    }

                                    // Re-sorts the whole section after each contact's rows are
                                    // added, comparing aliases without case, so "Alberto" comes
                                    // before "ana". Collections.sort is stable, so rows of the
                                    // same contact keep their product order.
                                    Collections.sort(contacts, new Comparator<Object>() {

                                        @Override
                                        public int compare(Object o1, Object o2) {
                                            Lst20Item.ContactWrapper p1 = (Lst20Item.ContactWrapper) o1;
                                            Lst20Item.ContactWrapper p2 = (Lst20Item.ContactWrapper) o2;
                                            return p1.getContact().getAlias().compareToIgnoreCase(p2.getContact().getAlias());
                                        }
                                    });
                                }
                            }
                            // With both flags set, a contact's card rows join the same letter
                            // section as its account rows and are sorted together by alias.
                            if (showCards) {
                                CardList cardsForContact = contactAtPosition.getCardList();
                                if (cardsForContact != null && cardsForContact.getCount() > 0) {
                                    String letter = Tools.getNormalizedUppercaseStart(name, Locale.getDefault());
                                    if (!contactsMap.containsKey(letter)) {
                                        contactsMap.put(letter, new ArrayList<Lst20Item.ContactWrapper>());
                                    }
                                    List<Lst20Item.ContactWrapper> contacts = contactsMap.get(letter);
                                    for (int j = 0; j < cardsForContact.getCount(); j++) {
                                        Card card = cardsForContact.getCardAtPosition(j);

                                        Lst20Item.ContactWrapper contactWrapper = new Lst20Item.ContactWrapper();
                                        contactWrapper.setContact(contactAtPosition);
                                        contactWrapper.setProduct(card);
                                        contacts.add(contactWrapper);
                                    }

                                    Collections.sort(contacts, new Comparator<Object>() {

                                        @Override
                                        public int compare(Object o1, Object o2) {
                                            Lst20Item.ContactWrapper p1 = (Lst20Item.ContactWrapper) o1;
                                            Lst20Item.ContactWrapper p2 = (Lst20Item.ContactWrapper) o2;
                                            return p1.getContact().getAlias().compareToIgnoreCase(p2.getContact().getAlias());
                                        }
                                    });
                                }
                            }
                        }
                    }
                }

				/* And now that we have all the contacts mapped, put them into the adapter */
                for (String letter : contactsMap.keySet()) {
                    // TreeMap iterates its keys in ascending order, so the sections are added
                    // alphabetically by letter.
                    List<Lst20Item.ContactWrapper> contacts = contactsMap.get(letter);
                    Lst20Item.ContactWrapper[] arrContacts = new Lst20Item.ContactWrapper[contacts.size()];
                    contacts.toArray(arrContacts);
                    adapter.put(letter, arrContacts);
                }
            }
        }

        // Called even when nothing was added, so the list refreshes and its empty view can show.
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialogfragment_contacts);
        int title = R.string.frecuents;
        setTitle(title);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The empty view is filled before it is attached, so an empty adapter shows the "no
        // frequent operations" message and icon instead of a blank list.
        ListView contactsListView = (ListView) view.findViewById(R.id.contactsListView);
        contactsListView.setAdapter(adapter);
        contactsListView.setOnItemClickListener(this);

        // If there is nothing to show, indicate it properly
        View emptyList = view.findViewById(R.id.empty);
        String text = getString(R.string.no_frecuent_operations);
        Mdl14Item.setData(emptyList, text, R.drawable.icn_t_iconlib_m03_k3_xl);
        contactsListView.setEmptyView(emptyList);

        // Runs last, after the list, adapter and empty view are wired.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a selection listener, taps are ignored and the dialog stays open.
        if (contactSelectedListener != null) {
            Object item = adapter.getItem(position);
            // Any item that is not a ContactWrapper is ignored and the dialog stays open.
            if (item instanceof Lst20Item.ContactWrapper) {
                // The dialog is dismissed before the listener is notified, so the listener runs
                // with this dialog already closing.
                dismiss();
                Lst20Item.ContactWrapper contactWrapper = (Lst20Item.ContactWrapper) item;
                contactSelectedListener.onContactSelected(contactWrapper.getContact(), contactWrapper.getProduct());
            }
        }
    }

    public void setContactSelectedListener(ContactSelectedListener contactSelectedListener) {
        this.contactSelectedListener = contactSelectedListener;
    }

    public void setContactActionListener(ContactActionListener contactActionListener) {
        this.contactActionListener = contactActionListener;
    }

    public void setProcess(BaseProcess process) {
        this.process = process;
    }

    /**
     * The String-id overload does nothing; only the Contact overload acts.
     */
    @Override
    public void onImageClick(int which, String id) {
    }

    @Override
    public void onImageClick(int which, final Contact id) {
        // which 0 means edit and acts at once; which 1 means delete and asks for confirmation
        // first; any other value does nothing.
        if (which == 0) {
            dismiss();
            // "CCE-USD" and "CCE-EUR" route to the D variants of the edit callback; any other
            // currency, including null, uses the plain callback.
            String currency = BaseTransferOperationProcess.getCurrency();
            if ("CCE-USD".equals(currency) || "CCE-EUR".equals(currency)) {
                contactActionListener.onContacEditButtonClickedD(id);
            } else {
                contactActionListener.onContacEditButtonClicked(id);
            }

        } else if (which == 1) {

            // The contact is captured as final so the confirmation callback can pass it to the
            // action listener later.
            BuzzAlertDialogFragment.newInstance(null, getString(R.string.del_confirmation_frequent),
                    getString(R.string.yes), getString(R.string.no), new DialogClickedButton() {

                @Override
                public void onClickedButton(BaseBuzzDialogFragment buzzAlertDialogFragment, int clickedButton, View v) {
                    // The confirmation is closed for whichever button was pressed.
                    buzzAlertDialogFragment.dismiss();
                    // Only the positive button deletes the contact; any other button just closes the
                    // confirmation.
                    if (clickedButton == BaseBuzzDialogFragment.POSITIVE_BUTTON) {
                        String currency = BaseTransferOperationProcess.getCurrency();
                        // Uses the same currency rule as editing to choose between the D and plain
                        // delete callbacks.
                        if ("CCE-USD".equals(currency) || "CCE-EUR".equals(currency)) {
                            contactActionListener.onContactDeleteButtonClickedD(id);
                        } else {
                            contactActionListener.onContactDeleteButtonClicked(id);
                        }
                        // The progress indicator is shown only after the delete request has been
                        // handed to the listener.
                        showProgressIndicator();
                    }
                }
            }).show(getFragmentManager(), "com.rensatec.buzz.commons.ui.components.BuzzAlertDialogFragment");

        }

    }
}

/*
 * Lists the contacts held by a shared ContactsProcess, grouped under initial-letter headers, with
 * pull-to-refresh, a search dialog and a contextual menu. On resume it asks the process to fetch
 * contacts from the server when its list is missing or empty; otherwise it rebuilds the adapter
 * from the list already held. The fetch result arrives in onNotificationPosted, which passes the
 * parsed operation to processResponse with a rebuild callback, then clears the loading flag and
 * ends the refresh. Picking a contact, either directly or through the search dialog, stores it on
 * the process and opens the detail fragment with the process id, so both fragments read the same
 * process state.
 */
package com.rensatec.buzz.modules.personal_area;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.adapters.HeaderAdapter;
import com.rensatec.buzz.commons.ui.components.PullDownListView;
import com.rensatec.buzz.commons.ui.components.items.ContactItem;
import com.rensatec.buzz.commons.ui.components.items.HeaderSubHomeItem;
import com.rensatec.buzz.commons.ui.components.items.Mdl14Item;
import com.rensatec.buzz.commons.ui.menu.ContextualOptionsDialogFragment;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.ContactList;
import com.rensatec.buzz.modules.dashboard.operations.RetrieveContactsJsonOperation;
import com.rensatec.buzz.modules.security.processes.ContactsProcess;
import com.rensatec.buzz.modules.transfers.OperationActivity;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.io.responses.JSONParserResponse;
import com.cybenor.blocks.xhclient.parsing.JSONParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

/**
 * The ContactsFragment class represents a fragment with a list of all the contacts.
 */
public class ContactsFragment extends PersonalAreaBaseProcessFragment<ContactsProcess> implements AdapterView.OnItemClickListener {

    /**
     * The REQUEST_CODE_SEARCH is the requestCode to used in this fragment.
     */
    public static final int REQUEST_CODE_SEARCH = 0;

    /**
     * The TAG is the {@link String} with the name of the class.
     */
    public static final String TAG = "com.rensatec.buzz.modules.personal_area.ContactsFragment";

    /**
     * Header key for the empty state; reconstructAdapter copies it into emptyListHeader, and
     * getHeaderView compares header strings against that field to choose the empty-state view.
     */
    private static final String EMPTY_LIST_HEADER_STRING_ID = "empty_list_header";

    /**
     * The listView to show.
     */
    @ViewById(R.id.listView)
    private PullDownListView listView;

    /**
     * The adapter of this fragment.
     */
    private HeaderAdapter<String, Contact> adapter = new HeaderAdapter<String, Contact>() {
        /**
         * Returns the header view.
         */
        @Override
        protected View getHeaderView(String row, int nHeader, int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only when the item class confirms it can manage it;
            // otherwise a fresh view is inflated. This is needed because headers of the two kinds
            // and contact rows share the same recycling pool.
            View result = convertView;
            // emptyListHeader stays null until an empty loaded list is seen, and equals(null) is
            // false, so until then every header renders as a letter header.
            if (row.equals(emptyListHeader)) {
                if (convertView == null || !Mdl14Item.canManageView(result)) {
                    result = Mdl14Item.inflateView(getActivity(), parent);
                }
                // The empty-state header shows the no-contacts message and icon instead of a
                // letter.
                Mdl14Item.setData(result, getString(R.string.no_contacts_saved), R.drawable.icn_t_iconlib_m03_k3_xl);
            } else {
                if (convertView == null || !HeaderSubHomeItem.canManageView(result)) {
                    result = HeaderSubHomeItem.inflateView(getActivity(), parent);
                }
                HeaderSubHomeItem.setData(result, row);
            }
            return result;
        }

        /**
         * Returns a view for the given {@link Contact}
         */
        @Override
        protected View getRowView(Contact row, int nHeader, int position, View convertView, ViewGroup parent) {
            View result = convertView;
            // Same reuse rule as the headers, so a recycled header view is never filled with
            // contact data.
            if (convertView == null || !ContactItem.canManageView(result)) {
                result = ContactItem.inflateView(getActivity(), parent);
            }

            ContactItem.setData(result, row);
            return result;
        }
    };

    /**
     * The emptyListHeader to show when there is no contacts.
     */
    private String emptyListHeader;

    /**
     * Returns a new instance of this fragment.
     * 
     * @param processId
     *            A process identifier, used to recover the {@link ContactsProcess} after rotating.
     * @return A new instance of fragment.
     */
    public static ContactsFragment newInstance(String processId) {
        return newInstance(ContactsFragment.class, processId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null list or a count of 0 both trigger a server fetch; a list with at least one
        // contact is redisplayed without a fetch. For example, if the server returns no contacts,
        // every later resume fetches again.
        if (requiresContactsRetrieval()) {
            retrieveContacts();
        } else {
            reconstructAdapter();
        }
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_contact_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Configure the list
        View paddingQuieroView = new View(getActivity());
        // Adds a blank footer as tall as the collapsed_view dimension, so there is empty space
        // after the last row; passing false makes the footer non-selectable, so it never reaches
        // onItemClick.
        paddingQuieroView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.collapsed_view)));
        listView.addFooterView(paddingQuieroView, null, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        attachPullToRefreshToView(listView);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.bbva_contacts);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    /**
     * Updates the adapter with the current contact list.
     */
    private void reconstructAdapter() {
        // clear the adapter
        adapter.clear();
        // The adapter was already cleared above; when there is no process, the change is not
        // announced, because notifyDataSetChanged is only called inside this block.
        final ContactsProcess process = getProcess();
        if (process != null) {
            final ContactList contactList = process.getAllContactsList();
            final Boolean contactStatus = process.isContactsListLoaded();

            if (contactList != null && contactList.getCount() > 0) {
                // order to map by starting letter
                final TreeMap<String, List<Contact>> mapOfContacts = new TreeMap<String, List<Contact>>();
                for (int i = 0; i < contactList.getCount(); i++) {
                    // Retrieve contact.
                    final Contact contact = contactList.getContactAtPosition(i);
                    if (contact != null) {
                        // Add contact to the map.
                        final String name = contact.getName();
                        // Contacts with a null or empty name are left out of the list entirely.
                        if (!TextUtils.isEmpty(name)) {
                            // get uppercase and normalize the first letter of the contact name
                            final String letter = Tools.getNormalizedUppercaseStart(name, Locale.getDefault());
                            // The first contact seen for an initial creates that initial's list;
                            // later ones append to it.
                            if (!mapOfContacts.containsKey(letter)) {
                                // initialize list
                                mapOfContacts.put(letter, new ArrayList<Contact>());
                            }
                            // get already associated list
                            final List<Contact> listOfContactsByStartingLetter = mapOfContacts.get(letter);
                            // add current contact to list
                            listOfContactsByStartingLetter.add(contact);
                        }
                    }
                }

                // create the list of groups
                final Set<String> keys = mapOfContacts.keySet();
                for (String keyString : keys) {
                    // get the contact list associated with the key
                    final List<Contact> listOfContactsByStartingLetter = mapOfContacts.get(keyString);
                    final Contact[] auxContactArray = new Contact[listOfContactsByStartingLetter.size()];
                    listOfContactsByStartingLetter.toArray(auxContactArray);

                    // Each key becomes a header followed by its contacts as rows, in the map's
                    // sorted order.
                    adapter.put(keyString, auxContactArray);
                }
            } else if (contactStatus != null && contactStatus == true) {
                final Contact[] auxContactArray = new Contact[0];
                emptyListHeader = EMPTY_LIST_HEADER_STRING_ID;
                adapter.put(emptyListHeader, auxContactArray);
            }
            // Called even when nothing was added, so rows left over from before the clear
            // disappear.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public OptionMenu getContextualOptionsMenu(Resources resources) {
        final OptionMenu result = new OptionMenu();

        // The order values fix the menu positions: search first, then new contact.
        result.newMenuItem(R.id.quieroSearch).icon(R.drawable.icn_t_iconlib_c09_w).order(1).title(resources.getString(R.string.search_contact));
        result.newMenuItem(R.id.quieroNewContact).icon(R.drawable.icn_t_iconlib_c02_w).order(2).title(resources.getString(R.string.add_contact));

        return result;
    }

    @Override
    public void onContextualOptionTouched(ContextualOptionsDialogFragment dialogFragment, OptionMenuItem item) {
        switch (item.getId()) {
            case R.id.quieroSearch:
                final ContactsProcess process = getProcess();
                if (process != null) {
                    final ContactsSearchDialogFragment fragment = ContactsSearchDialogFragment.newInstance(process.getId());
                    // The target fragment and REQUEST_CODE_SEARCH let the dialog report a chosen
                    // contact back through onActivityResult.
                    fragment.setTargetFragment(this, REQUEST_CODE_SEARCH);
                    fragment.show(getFragmentManager(), fragment.getTag());
                    break;
                }
                // without a process, falls through to creating a new contact
            case R.id.quieroNewContact: // Create new contact.
                OperationActivity.invokeCreateContact(getActivity());
                break;
            default:
                // Any other menu id is handled by the base class.
                super.onContextualOptionTouched(dialogFragment, item);
                break;
        }
    }

    /**
     * Retrieve the contacts.
     */
    private void retrieveContacts() {
        Tools.logLine(TAG, "retrieveContacts()");
        final ContactsProcess process = getProcess();
        if (process != null) {
            // The indicator shown here is hidden in onNotificationPosted when a notification
            // arrives.
            showProgressIndicator();
            process.invokeRetrieveContactsOperation();
        }
    }

    /**
     * Checks if the contacts should be recovered from the server.
     * 
     * @return true, if the contacts must be retrieved.
     */
    private boolean requiresContactsRetrieval() {
        // defaults true
        boolean result = true;
        final ContactsProcess process = getProcess();
        if (process != null) {
            final ContactList contactList = process.getAllContactsList();
            // True when the list is null or has no contacts; with no process at all the default
            // true is returned.
            result = !(contactList != null && contactList.getCount() > 0);
        }
        return result;
    }

    @Override
    protected void onNotificationPosted(String operationId, Object data) {
        super.onNotificationPosted(operationId, data);
        // The progress indicator is hidden for every posted notification, not only the contacts
        // operation.
        hideProgressIndicator();
        if (RetrieveContactsJsonOperation.OPERATION_ID.equals(operationId)) {
            final JSONParser parser = JSONParserResponse.getJSONParser(data);
            // Only a parser that is the contacts operation is handled; the rebuild is passed to
            // processResponse as a callback rather than run here directly.
            if (parser instanceof RetrieveContactsJsonOperation) {
                processResponse(((RetrieveContactsJsonOperation) parser), new Runnable() {
                    @Override
                    public void run() {
                        reconstructAdapter();
                    }
                });
            }
        }

        // After any notification, pull-downs are re-enabled and the loading flag is cleared, so
        // isRefreshable and refresh allow a new fetch. Then the refresh gesture is ended.
        if (listView != null) {
            listView.setNotifyPullDowns(true);
        }
        final ContactsProcess process = getProcess();
        if (process != null) {
            process.setLoadingData(false);
        }
        refreshComplete();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search dialog calls this directly with RESULT_OK after storing the chosen contact on
        // the process; the detail fragment reads that contact back through the same process id.
        if (requestCode == REQUEST_CODE_SEARCH && resultCode == Activity.RESULT_OK) {
            final ContactsProcess process = getProcess();
            if (process != null) {
                final ContactDetailFragment fragment = ContactDetailFragment.newInstance(process.getId());
                navigateToFragmentForResultNoAnimation(fragment);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header positions return the header String rather than a Contact, so clicks on headers
        // are ignored.
        final Object object = adapter.getItem(position);
        if (object instanceof Contact) {
            final ContactsProcess process = getProcess();
            // The detail fragment locates the process by its id, so nothing opens without one.
            if (process != null && process.getId() != null) {
                process.setContact((Contact) object);
                final ContactDetailFragment fragment = ContactDetailFragment.newInstance(process.getId());
                navigateToFragment(fragment);
            }
        }
    }

    @Override
    protected boolean isRefreshable() {
        // Refresh is allowed unless the process is loading; with no process it is allowed.
        boolean result = false;
        final ContactsProcess process = getProcess();
        if (process != null) {
            result = process.isLoadingData();
        }
        return !result;
    }

    @Override
    protected void refresh() {
        final ContactsProcess process = getProcess();
        // Skips the fetch while a load is already in progress.
        if (process != null && !process.isLoadingData()) {
            retrieveContacts();
        }
    }
}

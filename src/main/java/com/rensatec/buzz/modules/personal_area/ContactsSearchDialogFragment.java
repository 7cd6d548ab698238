package com.rensatec.buzz.modules.personal_area;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseProcessDialogFragment;
import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionAdapter;
import com.rensatec.buzz.commons.ui.components.items.ContactItem;
import com.rensatec.buzz.commons.ui.components.items.StockItem;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.ContactList;
import com.rensatec.buzz.modules.security.processes.ContactsProcess;

import java.util.Collection;

/**
 * The ContactsSearchDialogFragment class represents a dialog to do a search in the contact list.
 */
public class ContactsSearchDialogFragment extends BaseProcessDialogFragment<ContactsProcess> implements AdapterView.OnItemClickListener {

    /**
     * A constant with the value "com.rensatec.buzz.modules.personal_area.ContactsSearchDialogFragment".
     */
    private static final String TAG = "com.rensatec.buzz.modules.personal_area.ContactsSearchDialogFragment";

    private ListView listView;

    /**
     * The adapter of this fragment.
     */
    private ObjectCollectionAdapter adapter;

    /**
     * The searchEditText to type the search text.
     */
    private EditText searchEditText;

    /**
     * Returns a new instance of this fragment.
     * 
     * @param processId
     *            A process identifier, used to recover the {@link ContactsProcess} after rotating.
     * @return A new instance of fragment.
     */
    public static ContactsSearchDialogFragment newInstance(String processId) {
        return newInstance(ContactsSearchDialogFragment.class, processId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created and filled with all contacts here, before onCreateView attaches
        // it to the list.
        adapter = new ContactsAdapter(getActivity());

        final ContactsProcess process = getProcess();
        // put search results
        if (process != null && process.getAllContactsList() != null) {
            reconstructAdapter(true, process.getAllContactsList().getContacts());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View result = super.onCreateView(inflater, container, savedInstanceState, R.layout.dialogfragment_contacts_search, R.layout.dialogfragment_contacts_search_title);
        if (result != null) {
            searchEditText = (EditText) result.findViewById(R.id.searchEditText);
            // Find the ListView widget
            listView = (ListView) result.findViewById(R.id.listView);
            listView.setAdapter(adapter);

            // Set listener.
            if (searchEditText != null) {
                // Set focus to edit text.
                searchEditText.requestFocus();
                // Set the item click listener of the list.
                listView.setOnItemClickListener(this);

                // retrieve the contact list.
                final ContactsProcess process = getProcess();
                // The list is captured once, so the filter works on the list present when the view
                // was created.
                final ContactList contactList = process != null ? process.getAllContactsList() : null;

                // Add an on text change listener to apply the search filter.
                searchEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (contactList != null) {
                            // Clearing the text restores the full list instead of searching for an
                            // empty string.
                            if (TextUtils.isEmpty(s)) {
                                reconstructAdapter(true, contactList.getContacts());
                            } else {
                                reconstructAdapter(true, contactList.getContactsSearch(s.toString()));
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        }
        return result;
    }

    /**
     * Updates the adapter with a data collection.
     * 
     * @param clear
     *            whether to notify the adapter of the change.
     * @param data
     *            data collection.
     */
    private void reconstructAdapter(boolean clear, Collection<Contact> data) {
        // empty the list
        adapter.clear();
        // add the data
        adapter.addCollectionFrom(data);

        if (clear) {
            // notify the change.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The keyboard is requested on every start, matching the focus given to the search field.
        openKeyboardDelayed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            // Set the selected contact
            final ContactsProcess process = getProcess();
            if (process != null) {
                final Object object = adapter.getItem(position);
                if (object instanceof Contact) {
                    // A non-Contact item leaves the process contact unchanged, but the target is
                    // still notified.
                    process.setContact((Contact) object);
                }
            }
            // Call the onActivityResult method of the targetFragment.
            final int requestCode = getTargetRequestCode();
            // The target's onActivityResult is called directly with the caller's request code,
            // such as REQUEST_CODE_SEARCH. The selection travels through the process, not an
            // Intent.
            targetFragment.onActivityResult(requestCode, Activity.RESULT_OK, null);
        }
        // The dialog is dismissed on every click, even without a target fragment.
        dismiss();
    }

    /**
     * The Class ContactsAdapter.
     */
    class ContactsAdapter extends ObjectCollectionAdapter {

        /**
         * Instantiates a new contacts adapter.
         * 
         * @param context
         *            A Context.
         */
        public ContactsAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getView(int position, Object object, View convertView, ViewGroup parent) {
            View result = convertView;

            if (object instanceof Contact) {

                if (convertView == null || !StockItem.canManageView(result)) {
                    result = ContactItem.inflateView(getActivity(), parent);
                }
                ContactItem.setData(result, (Contact) object);
            }

            return result;
        }
    }
}

/*
 * Shows the remote manager's details and a set of contact actions: call the manager, send an
 * email, add the manager to the device contacts and call a general line. When the view is created,
 * the manager comes from the session, as the online one when logged in and the offline one
 * otherwise. updateManager caches the manager's fields and builds two button groups from them.
 * onClick then routes by view id to a call confirmation, the email composer or the native contact
 * insert screen, reading those cached fields, so they are only filled once updateManager has run
 * with a non-null manager and session.
 */
package com.rensatec.buzz.modules.personal_area;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent;
import com.rensatec.buzz.commons.ui.components.ButtonGroupsComponent.ButtonDefinition;
import com.rensatec.buzz.commons.ui.components.items.Pnl24Item;
import com.rensatec.buzz.model.RemoteManager;
import com.cybenor.blocks.annotations.ViewById;
import com.cybenor.blocks.xhclient.notifications.NotificationCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The ContactYourManagerFragment class displays the manage contact options to call directly to your manager, add to agenda, send by email and so.
 */
public class ContactYourManagerFragment extends PersonalAreaBaseFragment implements View.OnClickListener, NotificationCenter.NotificationListener {

    /**
     * A constant with the String "com.rensatec.buzz.modules.personal_area.ContactYourManagerFragment".
     */
    private static final String TAG = "com.rensatec.buzz.modules.personal_area.ContactYourManagerFragment";

    @ViewById(R.id.buttonGroupsComponent)
    private ViewGroup buttonGroupsComponent;

    @ViewById(R.id.pnl24Item)
    private View pnl24Item;

    /**
     * Cached in updateManager and read later by onClick and doAddContact; stays null when no
     * manager or session was available.
     */
    private String mobilePhoneNumber;

    private String officePhone;

    /**
     * The number dialled by the line button; its source depends on whether the session was logged
     * in when updateManager ran.
     */
    private String bbvaLinePhoneNumber;

    private String email;

    private String name;

    /**
     * Returns a new instance of this fragment.
     *
     * @return A new instance of fragment.
     */
    public static ContactYourManagerFragment newInstance() {
        return new ContactYourManagerFragment();
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.contact_your_manager);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_contact_your_manager;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // get the current session
        final Session session = getSession();
        if (session != null) {
            // When there is no session, nothing is displayed and every cached field stays null.
            updateManager(session.isLogged() ? session.getOnlineRemoteManager() : session.getOfflineRemoteManager());
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Update the manager.
     *
     * @param manager
     *            The new manager to display data.
     */
    private void updateManager(RemoteManager manager) {
        final Session session = getSession();
        if (manager != null && session != null) {
            // Cache the fields to be used with the contact list.
            name = manager.getName();
            mobilePhoneNumber = manager.getMobilePhone();
            officePhone = manager.getOfficePhone();
            email = manager.getEmail();
            bbvaLinePhoneNumber = Tools.getBBVALinePhoneNumber(session);

            String bbvaLineButtonText;

            // Logged in: the button is labelled as customer service and dials the manager's
            // general phone. Otherwise it is labelled as the BBVA line and dials the number Tools
            // derives from the session.
            if (session.isLogged()) {
                bbvaLineButtonText = getString(R.string.customer_service);
                bbvaLinePhoneNumber = manager.getGeneralPhone();
            } else {
                bbvaLineButtonText = getString(R.string.call_bbva_line);
                bbvaLinePhoneNumber = Tools.getBBVALinePhoneNumber(session);
            }

            // set data
            Pnl24Item.setData(pnl24Item, manager);

            // The first group holds call manager, send email and add contact, in that order; the
            // second holds only the line call.
            final List<ButtonDefinition> buttonDefinitions1 = new ArrayList<ButtonDefinition>();
            final List<ButtonDefinition> buttonDefinitions2 = new ArrayList<ButtonDefinition>();
            // call manager
            ButtonDefinition buttonDef = null;
            // When the mobile number is empty, null is still added in its slot instead of skipping
            // it, so the group always has three entries; the email and line buttons follow the
            // same pattern.
            if (!TextUtils.isEmpty(mobilePhoneNumber)) {
                buttonDef = new ButtonDefinition(R.id.callManagerButton, this, getString(R.string.call_your_manager), R.drawable.icn_t_iconlib_t01_b1, mobilePhoneNumber, 3);
            }
            buttonDefinitions1.add(buttonDef);
            // send email
            buttonDef = null;
            if (!TextUtils.isEmpty(email)) {
                buttonDef = new ButtonDefinition(R.id.sendMailButton, this, getString(R.string.send_email), R.drawable.icn_t_iconlib_m06_b1, email, 3);
            }
            buttonDefinitions1.add(buttonDef);

            // add to contact.
            buttonDefinitions1.add(new ButtonDefinition(R.id.addContactButton, this, getString(R.string.add_contact_to_agenda), R.drawable.icn_t_iconlib_f21_b1));

            // call BBVA line.
            buttonDef = null;
            if (!TextUtils.isEmpty(bbvaLinePhoneNumber)) {
                buttonDef = new ButtonDefinition(R.id.callBbvaLineButton, this, bbvaLineButtonText, R.drawable.icn_t_iconlib_d02_b1, bbvaLinePhoneNumber, 3);
            }
            buttonDefinitions2.add(buttonDef);

            ButtonGroupsComponent.setData(buttonGroupsComponent, buttonDefinitions1, buttonDefinitions2);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored unless the fragment is resumed.
        final boolean stopped = !isResumed();
        if (view != null && !stopped) {
            final int id = view.getId();
            String confirmationMessage;

            // call manager.
            if (id == R.id.callManagerButton) {
                confirmationMessage = getString(R.string.call_manager, mobilePhoneNumber);
                Tools.makeCallConfirmation(getActivity(), mobilePhoneNumber, confirmationMessage);
                traceUserInteraction("appStandaloneContactManagerCall");
            } else if (id == R.id.callBbvaLineButton) {
                final Session session = getSession();
                final boolean loggedIn = session != null && session.isLogged();
                final String bbvaLineFormattedPhoneNumber = bbvaLinePhoneNumber;
                // Login state is read again at click time and only picks the confirmation wording;
                // the dialled number is the one cached by updateManager.
                confirmationMessage = (loggedIn ? getString(R.string.call_customer_care_confirmation, bbvaLineFormattedPhoneNumber) : getString(R.string.call_bbva_line_question, bbvaLineFormattedPhoneNumber));
                Tools.makeCallConfirmation(getActivity(), bbvaLinePhoneNumber, confirmationMessage);
            }

            // send email.
            if (id == R.id.sendMailButton) {
                // With an empty email no composer opens, but the interaction is still traced
                // below.
                if (!TextUtils.isEmpty(email)) {
                    final String[] toRecipients = new String[1];
                    toRecipients[0] = email;
                    Tools.sendEmail(getActivity(), getString(R.string.send_email), toRecipients, null, null);
                }
                traceUserInteraction("appStandaloneContactManagerEmail");
            } else if (id == R.id.addContactButton) {
                // create contact.
                doAddContact();
                traceUserInteraction("appStandaloneContactManagerAddContactsBook");
            }
        }
    }

    /**
     * It triggers the create contact operation with the activity.
     */
    private void doAddContact() {
        // The insert screen opens only when a name is cached; phones or email alone do not trigger
        // it.
        if (!TextUtils.isEmpty(name)) {
            // trigger native create contact screen
            final Intent i = new Intent(Intent.ACTION_INSERT);
            // ACTION_INSERT with the raw contact content type opens the contacts app's new-contact
            // screen, prefilled from the extras below.
            i.setType(ContactsContract.RawContacts.CONTENT_TYPE);
            i.putExtra(ContactsContract.Intents.Insert.NAME, name);
            final ArrayList<ContentValues> data = new ArrayList<ContentValues>();
            // Each non-empty field becomes one data row tagged with its MIME type: mobile as
            // TYPE_MOBILE, office phone as TYPE_WORK, email as TYPE_WORK. For example, with only a
            // mobile and an email cached, the list holds two rows.
            ContentValues row = null;
            // fill phone numbers.
            if (!TextUtils.isEmpty(mobilePhoneNumber)) {
                row = new ContentValues();
                row.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, mobilePhoneNumber);
                row.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                data.add(row);
            }
            if (!TextUtils.isEmpty(officePhone)) {
                row = new ContentValues();
                row.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, officePhone);
                row.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                data.add(row);
            }
            // fill email address.
            if (!TextUtils.isEmpty(email)) {
                row = new ContentValues();
                row.put(ContactsContract.CommonDataKinds.Email.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                row.put(ContactsContract.CommonDataKinds.Email.ADDRESS, email);
                row.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
                data.add(row);
            }
            // trigger intent
            i.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
            startActivity(i);
        }
    }

}

/*
 * Wraps a collapsible form field for a mobile phone number with an alias shown beside it. The
 * number comes from typing, from a contact chosen in a service contact list, or from the device
 * contact picker, whose result the host passes back into setContactPickerResult. Each of these
 * paths writes the stored cellPhone, which becomes the unit's current value and is displayed
 * through a phone formatter. Edit and delete actions on contacts are forwarded to the hosting
 * recharge form fragment.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.modules.service_payments.ContactListToServicesFragment;
import com.rensatec.buzz.modules.service_payments.MovistarRechargeFormFragment;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

/**
 * Custom form element to enter a mobile phone number.
 */
public class CellCollapsibleUnit extends BaseCollapsibleUnit implements View.OnClickListener, ContactListToServicesFragment.ContactSelectedListener, ContactListToServicesFragment.ContactActionListener {

    /**
     * Request code for the picker started in getCellPhoneContacts; the host fragment's result
     * handling matches it and then passes the returned Intent to setContactPickerResult.
     */
    public static final int RESULT_CODE_CONTACT_PICKER = 1000;

    private Handler handler = new Handler();

    @Restore
    @ViewById(R.id.celEditText)
    private CustomEditText cellEditText;
    @Restore
    @ViewById(R.id.aliasEditText)
    private CustomTextView aliasEditText;

    @ViewById(R.id.celContactSelectorButton)
    private ImageButton cellContactSelectorButton;
    @ViewById(R.id.aliasContactSelectorButton)
    private ImageButton aliasContactSelectorButton;

    private CustomEditTextHelper cellPhoneEditTextHelper;

    private String contactDialogNavigationTracingEvent;

    /**
     * The same object as the fragment given to the base class, kept with its concrete type for the
     * edit and delete callbacks.
     */
    private MovistarRechargeFormFragment fragmentListener;
    private ContactListToServicesFragment.VerifyButtonClicked verifyButtonClickedListener;

    /**
     * Stored values returned by the getters. They can differ from what the views show, since
     * setAliasEditText writes only the view.
     */
    private String cellPhone;
    private String alias;

    public CellCollapsibleUnit(int componentId, MovistarRechargeFormFragment fragment, boolean optional,
                               ContactListToServicesFragment.VerifyButtonClicked verifyButtonClickedListener) {
        super(componentId, fragment, optional);
        this.fragmentListener = fragment;
        this.verifyButtonClickedListener = verifyButtonClickedListener;

        this.cellPhoneEditTextHelper = new CustomEditTextHelper() {

            @Override
            protected void onSetup() {
            }

            @Override
            protected void onTextChanged(String text) {
                // Blank text such as "   " is stored as null, so typing whitespace alone never
                // yields a whitespace number from getCellPhone.
                if (text != null && text.trim().length() == 0) {
                    text = null;
                }

                updateCellPhone(text);
            }

        };

    }

    /**
     * Sets up the tracing events for this component.
     */
    public void setupTracingEvents(String contactDialogNavigationTracingEvent) {
        this.contactDialogNavigationTracingEvent = contactDialogNavigationTracingEvent;
    }

    /**
     * Called when the form view is created.
     */
    public void onFormViewCreated(String tag, String hintText, int cellMaxLength) {
        super.onFormViewCreated(tag, hintText);

        aliasContactSelectorButton.setOnClickListener(this);

        // Only a positive cellMaxLength sets up the helper; with zero or less the helper is given
        // no widget and no filter.
        if (cellMaxLength > 0) {
            InputFilter.LengthFilter cellPhoneFilter = new InputFilter.LengthFilter(cellMaxLength);
            InputFilter[] cellNumberFilter = new InputFilter[1];
            cellNumberFilter[0] = cellPhoneFilter;
            cellPhoneEditTextHelper.setup(cellEditText, cellNumberFilter);
        }

        // Any key on the phone field blanks the displayed alias and the stored alias field.
        // Returning false lets the key be handled normally.
        cellEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                aliasEditText.setText("");
                updateAlias(null);
                return false;
            }
        });

        // The button listeners are attached only when a context is available.
        Context context = getContext();

        if (context != null) {
            if (cellContactSelectorButton != null) {
                cellContactSelectorButton.setOnClickListener(this);
            }

            if (aliasContactSelectorButton != null) {
                aliasContactSelectorButton.setOnClickListener(this);
            }
        }
    }

    /**
     * Returns the mobile phone number.
     */
    public String getCellPhone() {
        return cellPhone;
    }

    /**
     * Returns the mobile phone alias.
     */
    public String getAlias() {
        return alias;
    }

    public void setCellPhoneEditText(String cellPhoneEditText) {
        cellPhoneEditTextHelper.setText(cellPhoneEditText);
    }

    public void setAliasEditText(String aliasEditText) {
        this.aliasEditText.setText(aliasEditText);
    }

    /**
     * The raw number is the value, and its formatted form is the display text.
     */
    private void updateCellPhone(String CellPhone) {
        cellPhone = CellPhone;

        setCurrentValue(CellPhone, Tools.formatPhoneNumberVEOld(CellPhone));
    }

    private void updateAlias(String Alias) {
        alias = Alias;
    }

    /**
     * Displays a warning that this component contains an incorrect value.
     */
    public void showCellNumberError() {
        cellPhoneEditTextHelper.showError();

        showError();
    }

    @Override
    protected void clearErrors() {
        cellPhoneEditTextHelper.clearError();

        clearError();
    }

    /**
     * Nothing is re-read on toggle; cellPhone is written directly by the text callback and the
     * contact paths.
     */
    @Override
    protected void onCollapsibleToggle() {

    }

    @Override
    protected void notifyOpen() {
        // Every open focuses the phone field and forces the keyboard, posted so it runs after the
        // current open handling returns.
        if (fragment != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    cellEditText.requestFocus();
                    fragment.openKeyboardForced();
                }

            });
        }

        super.notifyOpen();
    }

    @Override
    protected void notifyClosing() {
        if (fragment != null) {
            fragment.closeKeyboard();
        }

        super.notifyClosing();
    }

    @Override
    public void onContactSelected(Contact contact, Product product) {
        // The contact's id is used as the phone number and its name as the alias; both views and
        // stored fields are written, and a null contact is ignored.
        if (contact != null) {
            String cellPhoneNumber = contact.getId();
            String cellName = contact.getName();

            cellPhoneEditTextHelper.setText(cellPhoneNumber);
            aliasEditText.setText(cellName);

            updateCellPhone(cellPhoneNumber);
            updateAlias(cellName);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view identity: the phone button opens the device picker, and the alias
        // button asks the listener to verify.
        if(v == cellContactSelectorButton){
            getCellPhoneContacts();
        }else if(v == aliasContactSelectorButton){
            verifyButtonClickedListener.onVerifyCard();
        }
    }

    private void getCellPhoneContacts() {
        BaseFragment fragment = getBaseFragment();

        if (fragment != null) {
            // Started from the base fragment, so the result returns to that fragment rather than
            // to this unit.
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            fragment.startActivityForResult(contactPickerIntent, RESULT_CODE_CONTACT_PICKER);

            if (contactDialogNavigationTracingEvent != null) {
                traceUserInteraction(contactDialogNavigationTracingEvent);
            }
        }
    }

    /**
     * Sets the contact information returned by the Android contact chooser.
     */
    public void setContactPickerResult(Intent data) {
        // Without a context nothing changes. Otherwise the last segment of the picked URI is taken
        // as a row id in the phone table. Any failure, a null Intent included, shows the phone
        // error and continues into the finally block.
        Cursor cursor = null;
        String cellPhoneNumber = null;
        String cellName = null;
        Context context = getContext();

        if (context != null) {
            try {
                Uri result = data.getData();

                if (result != null) {
                    String contactId = result.getLastPathSegment();
                    ContentResolver contentResolver = context.getContentResolver();

                    if (contentResolver != null) {
                        // Selects the row whose _id equals the picked id; the number and display
                        // name come from its first row.
                        cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "_id=?", new String[]{contactId}, null);
                    }

                    if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                        int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

                        cellPhoneNumber = cursor.getString(phoneIndex);
                        cellName = cursor.getString(nameIndex);
                    }

                }
            } catch (Throwable error) {
                BaseFragment fragment = getBaseFragment();

                if (fragment != null) {
                    fragment.showErrorMessage(null, fragment.getString(R.string.mobile_phone_error));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                // Runs even after a failure, so the views and stored fields are always rewritten
                // once a context exists. An empty or null formatted number clears both number and
                // name and shows the not-found message, so a failed lookup can show two messages.
                cellPhoneNumber = Tools.formatPhoneNumberValidForVE(cellPhoneNumber);

                if (TextUtils.isEmpty(cellPhoneNumber)) {
                    cellPhoneNumber = null;
                    cellName = null;

                    BaseFragment fragment = getBaseFragment();

                    if (fragment != null) {
                        fragment.showErrorMessage(null, fragment.getString(R.string.mobile_phone_not_found));
                    }
                }

                cellPhoneEditTextHelper.setText(cellPhoneNumber);
                aliasEditText.setText(cellName);

                updateCellPhone(cellPhoneNumber);
                updateAlias(cellName);
            }
        }

    }

    @Override
    public void onContacEditButtonClicked(Contact contact) {
        // Forwarded only when the recharge fragment is present.
        if (fragmentListener != null) {
            fragmentListener.onEditButtonClicked(contact);
        }
    }

    @Override
    public void onContactDeleteButtonClicked(Contact contact) {
        if (fragmentListener != null) {
            fragmentListener.onDeleteButtonClicked(contact);
        }
    }

}

/*
 * Collects the destination of a mobile cash transfer: the recipient's mobile number typed twice,
 * an identification type and number, and a display alias shown next to them. A helper object wraps
 * each input, and every edit or selection flows through its callback into plain String fields that
 * the owning form reads through the getters. The same fields can instead be filled from the device
 * contact picker or from a saved contact, and after either fill, typing in the mobile field clears
 * the contact-derived data again. Views are wired only in onFormViewCreated, and only while a
 * Context is available. Opening the unit focuses the mobile field and forces the keyboard; closing
 * hides it.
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
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.modules.service_payments.ContactListToServicesFragment;
import com.rensatec.buzz.modules.transfers.ContactListDialogFragment;
import com.rensatec.buzz.modules.transfers.MobileCashFormFragment;
import com.rensatec.buzz.modules.transfers.adapters.TextCollectionSpinnerAdapter;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.List;

/**
 * Acts as the click listener for its own two selector buttons and as the listener for contact
 * selection, edit and delete actions coming from the contact list.
 */
public class MobileCashDestinationCollapsibleUnit extends BaseCollapsibleUnit
        implements View.OnClickListener,
        ContactListToServicesFragment.ContactSelectedListener,
        ContactListToServicesFragment.ContactActionListener {

    /**
     * Request code used in onClick when the system phone picker is launched through the base
     * fragment; the picked entry is then handled by setContactPickerResult.
     */
    public static final int RESULT_CODE_CONTACT_PICKER = 1000;


    @ViewById(R.id.mobileEditText)
    @Restore
    private CustomEditText mobileEditText;

    @ViewById(R.id.confirmationMobileEditText)
    @Restore
    private CustomEditText confirmationMobileEditText;

    @Restore
    @ViewById(R.id.beneficiaryEditText)
    private CustomEditText beneficiaryEditText;

    @Restore
    @ViewById(R.id.identificationSpinner)
    private CustomSpinner identificationSpinner;

    @Restore
    @ViewById(R.id.identificationEditText)
    private CustomEditText identificationEditText;

    @ViewById(R.id.contactSelectorButton)
    private ImageButton contactSelectorButton;

    @ViewById(R.id.frecuentSelectorButton)
    private ImageButton frecuentSelectorButton;

    /**
     * Shows the picked or selected contact's name; the key listeners on the mobile field empty it
     * as soon as the user types a number by hand.
     */
    @ViewById(R.id.aliasEditText)
    @Restore
    private CustomTextView aliasEditText;

    /**
     * Each helper binds one input view once setup is called, and its callbacks keep the matching
     * String field below current.
     */
    private CustomEditTextHelper mobileNumberEditTextHelper;
    private CustomEditTextHelper confirmationMobileNumberEditTextHelper;
    private CustomSpinnerHelper<String> identificationSpinnerHelper;
    private CustomEditTextHelper identificationNumberEditTextHelper;
    private ContactListDialogFragment.ContactListButtonClicked contactListButtonClickedListener;
    private MobileCashFormFragment fragmentListener;

    /**
     * Latest values reported by the helpers or written by the contact fill paths; they stay null
     * until the first update.
     */
    private String mobileNumber;
    private String confirmationMobileNumber;
    private String beneficiary;
    private String identificationNumber;
    private String identificationType;
    /**
     * Name of the event traced when the contact picker is opened; while it is null, launching the
     * picker traces nothing.
     */
    private String contactDialogNavigationTracingEvent;

    private TextCollectionSpinnerAdapter letterSpinnerAdapter;
    private ContactListToServicesFragment.VerifyButtonClicked verifyButtonClickedListener;
    /**
     * Created when the unit is constructed; notifyOpen posts to it so the focus request runs after
     * the current message has finished.
     */
    private Handler handler = new Handler();

    public MobileCashDestinationCollapsibleUnit(final int id,
                                                final MobileCashFormFragment fragment,
                                                boolean opened,
                                                final ContactListDialogFragment.ContactListButtonClicked contactListButtonClickedListener) {
        super(id, fragment, opened);

        this.contactListButtonClickedListener = contactListButtonClickedListener;
        this.fragmentListener = fragment;
        // Every change to the mobile field stores the raw text and refreshes the unit's summary
        // with a formatted copy through updateMobileNumber.
        mobileNumberEditTextHelper = new CustomEditTextHelper(false) {
            @Override
            protected void onSetup() {
            }

            @Override
            protected void onTextChanged(String text) {
                updateMobileNumber(text);

            }


        };

        // Every change to the confirmation field stores it and also clears the error marks on both
        // number fields and on the unit.
        confirmationMobileNumberEditTextHelper = new CustomEditTextHelper(false) {
            @Override
            protected void onSetup() {
            }

            @Override
            protected void onTextChanged(String text) {
                updateConfirmationMobileNumber(text);
            }
        };


        // On setup and on each selection, the helper makes the identification number field visible
        // and focused; a selection also records the chosen type.
        identificationSpinnerHelper = new CustomSpinnerHelper<String>() {
            @Override
            protected void onSetup() {
                String value = identificationSpinnerHelper.getSelectedValue();
                ensureIdentificationNumberAvailability(value);
            }

            @Override
            protected void onValueSelected(String value) {
                updateIdentificationType(value);
            }
        };

        // Setup of the number field runs the same visibility step, so whichever helper is set up
        // last leaves focus on the identification field.
        identificationNumberEditTextHelper = new CustomEditTextHelper(false) {
            @Override
            protected void onSetup() {
                String value = identificationSpinnerHelper.getSelectedValue();
                ensureIdentificationNumberAvailability(value);
            }

            @Override
            protected void onTextChanged(String text) {
                updateIdentificationNumber(text);
            }
        };
    }

    /**
     * Convenience constructor that creates the unit closed.
     */
    public MobileCashDestinationCollapsibleUnit(final int id, final MobileCashFormFragment fragment,
                                                final ContactListDialogFragment.ContactListButtonClicked contactListButtonClickedListener) {
        this(id, fragment, false, contactListButtonClickedListener);
    }

    /**
     * Sets up the unit's views, so it has to run after they are bound. When getContext() returns
     * null, no helper, listener or adapter is created.
     */
    public void onFormViewCreated(String title, String contentTitle, List<String> identificationsType) {
        super.onFormViewCreated(title, contentTitle);

        Context context = getContext();

        if (context != null) {
            // One filter array is shared by both number fields and caps each at 11 characters: an
            // 11-character entry is accepted and a 12th keystroke is dropped.
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(11); //MAXLENGTH 11 OF MOBILE.
            mobileNumberEditTextHelper.setup(mobileEditText,filters);
            confirmationMobileNumberEditTextHelper.setup(confirmationMobileEditText,filters);

            // Any key on the mobile field empties the alias. Returning false lets the key still
            // reach the field. The fill paths later replace this listener with one that clears
            // more fields.
            mobileEditText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(
                        View view, int i, KeyEvent keyEvent) {
                    aliasEditText.setText("");
                    return false;
                }
            });

            // Either button may be missing; only the ones that are present get this unit as their
            // click listener.
            if (contactSelectorButton != null) {
                contactSelectorButton.setOnClickListener(this);
            }

            if (frecuentSelectorButton != null) {
                frecuentSelectorButton.setOnClickListener(this);
            }
            letterSpinnerAdapter = new TextCollectionSpinnerAdapter(context);
            // Fills the identification spinner with the given type values through a fresh adapter.
            identificationSpinnerHelper.setup(identificationSpinner, letterSpinnerAdapter, identificationsType);
            identificationNumberEditTextHelper.setup(identificationEditText, null);

        }
    }

    public void setupTracingEvents(String contactDialogNavigationTracingEvent) {
        this.contactDialogNavigationTracingEvent = contactDialogNavigationTracingEvent;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getConfirmationMobileNumber() {
        return confirmationMobileNumber;
    }

    public String getBeneficiary(){
        return beneficiary;
    }

    /**
     * Public because the contact paths call it directly as well. It stores the unformatted number,
     * and the summary gets the text returned by Tools.formatPhoneNumberVEOld.
     */
    public void updateMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
        String formattedNumberText = Tools.formatPhoneNumberVEOld(mobileNumber);
        setCurrentValue(mobileNumber, formattedNumberText);
    }

    private void updateConfirmationMobileNumber(String confirmationMobileNumber) {
        this.confirmationMobileNumber = confirmationMobileNumber;
        clearErrors();
    }

    private void updateBeneficiary(String beneficiary){
        this.beneficiary = beneficiary;
    }

    /**
     * Marks both number fields and the unit header; showMobileNumbError marks only the first field
     * and showConfirmationMobileNumberError only the second.
     */
    public void showMobileNumberError() {
        mobileNumberEditTextHelper.showError();
        confirmationMobileNumberEditTextHelper.showError();
        showError();
    }

    public void showMobileNumbError() {
        mobileNumberEditTextHelper.showError();
        showError();
    }

    public void showConfirmationMobileNumberError() {
        confirmationMobileNumberEditTextHelper.showError();
        showError();
    }

    public void showIdentificationError(){
        identificationNumberEditTextHelper.showError();
        showError();
    }

    /**
     * Runs on every confirmation edit. It resets the two number fields and the unit's own error
     * state.
     */
    @Override
    protected void clearErrors() {
        mobileNumberEditTextHelper.clearError();
        confirmationMobileNumberEditTextHelper.clearError();
        clearError();
    }

    @Override
    public void onClick(View v) {
        // The contact button opens the system phone picker from the base fragment, so the result
        // comes back to that fragment. The frequent button hands off to the listener given at
        // construction.
        if (v == contactSelectorButton) {
            BaseFragment baseFragment = getBaseFragment();

            if (baseFragment != null) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI);

                baseFragment.startActivityForResult(intent, RESULT_CODE_CONTACT_PICKER);

                if (contactDialogNavigationTracingEvent != null)
                    traceUserInteraction(contactDialogNavigationTracingEvent);
            }
        } else if (v == frecuentSelectorButton) {

           contactListButtonClickedListener.onContactListButtonClicked();
        }
    }

    /**
     * Reads the picked phone row and fills the form from it. The last path segment of the result
     * URI is used as the Phone _ID to query; NUMBER and DISPLAY_NAME come from the first matching
     * row. Any Throwable shows the generic phone error, and the finally block still runs, so the
     * fields are always reset after a pick.
     */
    public void setContactPickerResult(Intent contactPickerResult) {
        Context context = this.getContext();
        if (context != null) {
            String phoneNo = null;
            String name = null;
            Cursor cursor = null;
            try {
                Uri result = contactPickerResult.getData();
                // With no data URI, phoneNo stays null and goes straight to the normalization in
                // the finally block.
                if (result != null) {
                    //Get the id of the picked phone entry
                    String contactId = result.getLastPathSegment();

                    //Load cursor to process in the block after all try-catch
                    ContentResolver cr = context.getContentResolver();

                    if (cr != null) {
                        cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone._ID + "=?",
                                new String[]{contactId}, null);
                    }

                    //Get the contact count, number and name
                    if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {

                        int phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int nameIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                        phoneNo = cursor.getString(phoneIdx);
                        name = cursor.getString(nameIdx);
                    }
                }

            } catch (Throwable ex) {
                BaseFragment baseFragment = this.getBaseFragment();
                if (baseFragment != null)
                    baseFragment.showErrorMessage(null, baseFragment.getString(R.string.mobile_phone_error));
            } finally {
                //Processing the number
                if (cursor != null) {
                    // Closed before the UI is touched so the cursor is released whether or not the
                    // query succeeded.
                    cursor.close();
                }

                /* Normalize the picked number to a valid Venezuelan phone number */
                phoneNo = Tools.formatPhoneNumberValidForVE(phoneNo);

                // When normalization leaves nothing, the name is dropped as well, so no alias is
                // shown without a number. The user is told no usable number was found, and the
                // fields are then written with null.
                if (TextUtils.isEmpty(phoneNo)) {
                    phoneNo = null;
                    name = null;

                    BaseFragment baseFragment = this.getBaseFragment();
                    if (baseFragment != null)
                        baseFragment.showErrorMessage(null, baseFragment.getString(R.string.mobile_phone_not_found));
                }
                mobileNumberEditTextHelper.setText(phoneNo);
                confirmationMobileNumberEditTextHelper.setText(phoneNo);
                aliasEditText.setText(name);
                // The identification number of any earlier contact is cleared because it does not
                // belong to the newly picked number.
                identificationEditText.setText("");
                // Replaces the listener set in onFormViewCreated. After a pick, typing by hand
                // clears the alias, the confirmation, the identification and the beneficiary, so
                // data from the old contact is not kept with a new number.
                mobileEditText.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(
                            View view, int i, KeyEvent keyEvent) {
                        aliasEditText.setText("");
                        confirmationMobileEditText.setText("");
                        identificationEditText.setText("");
                        updateBeneficiary("");
                        return false;
                    }
                });
                // Sets the stored values directly, whether or not the helpers' setText triggers
                // their change callbacks.
                updateMobileNumber(phoneNo);
                updateConfirmationMobileNumber(phoneNo);
                updateBeneficiary(name);

            }
        }
    }

    @Override
    protected void notifyOpen() {
        // Posted so the focus request and the forced keyboard happen after the current UI work;
        // both are skipped when no fragment is attached.
        if (fragment != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mobileEditText.requestFocus();
                    fragment.openKeyboardForced();
                }
            });
        }
        super.notifyOpen();
    }

    @Override
    protected void notifyClosing() {
        if (fragment != null){
            fragment.closeKeyboard();
        }
        super.notifyClosing();
    }

    /**
     * The cedula must be at least one character long and the id non-empty. Its first character
     * selects the spinner value in upper case, and the rest becomes the identification number. For
     * example, cedula "v0123456" selects "V" and sets "123456" once leading zeros are trimmed. The
     * contact id is used as the phone number and gets a leading "0" when it lacks one:
     * "4121234567" becomes "04121234567".
     */
    @Override
    public void onContactSelected(Contact contact, Product product) {

        String prefixCedula =contact.getCedula().substring(0,1);
        identificationSpinnerHelper.selectValue(prefixCedula.toUpperCase());

        String phoneNumber = contact.getId();
        phoneNumber.substring(0,1);
        if (!phoneNumber.substring(0,1).equals("0")) {
            phoneNumber = "0" + phoneNumber;
        }
        String contactName = contact.getName();

        String identification = contact.getCedula().substring(1,contact.getCedula().length());

        identification = Tools.trimLeadingZeros(identification);

        identificationNumberEditTextHelper.setText(identification);
        aliasEditText.setText(contactName);
        mobileNumberEditTextHelper.setText(phoneNumber);
        // Same clearing listener as after a device pick. It is installed before the confirmation
        // field is filled.
        mobileEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(
                    View view, int i, KeyEvent keyEvent) {
                aliasEditText.setText("");
                confirmationMobileEditText.setText("");
                identificationEditText.setText("");
                updateBeneficiary("");
                return false;
            }
        });
        confirmationMobileNumberEditTextHelper.setText(phoneNumber);
        updateBeneficiary(phoneNumber);
        updateBeneficiary(contactName);
    }

    /**
     * Edit and delete actions on a listed contact are only passed on to the form fragment, and
     * nothing happens when none is set.
     */
    @Override
    public void onContacEditButtonClicked(Contact contact) {
        if (fragmentListener != null){
            fragmentListener.onEditButtonClicked(contact);
        }
    }

    @Override
    public void onContactDeleteButtonClicked(Contact contact) {
        if (fragmentListener != null){
            fragmentListener.onDeleteButtonClicked(contact);
        }
    }

    private void updateIdentificationType(String value) {
        identificationType = value;
        ensureIdentificationNumberAvailability(identificationType);
    }

    /**
     * The value passed in does not change the outcome. Each call shows the identification field,
     * focuses it and forces the keyboard, but only while a fragment is attached.
     */
    private void ensureIdentificationNumberAvailability(String value) {
        if (fragment!=null){
            identificationNumberEditTextHelper.setVisibility(View.VISIBLE);
            identificationNumberEditTextHelper.requestFocus();
            fragment.openKeyboardForced();
        }
    }

    private void updateIdentificationNumber(String text) {
        identificationNumber = text;
    }

    public String getIdentificationType() {
        return identificationType;
    }

    public String getIdentificationNumber() {
        return identificationNumber;
    }

    /**
     * Lets the form set the displayed alias from outside, for example when it already knows the
     * contact.
     */
    public void setAlias(String alias){
        this.aliasEditText.setText(alias);
    }
}

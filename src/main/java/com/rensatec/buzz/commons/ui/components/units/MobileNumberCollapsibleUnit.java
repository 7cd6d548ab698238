/*
 * Collects a mobile phone number as a four-character area code and a seven-character number, plus
 * a confirmation copy and a beneficiary name, inside a collapsible form unit. Text helpers push
 * each edit into the stored fields that the getters expose, and updateMobileNumber turns the area
 * code and number into the unit's displayed value. Values can also arrive from the device contact
 * picker, where readPhoneContacts starts it and setContactPickerResult reads the result, or from a
 * contact chosen in ContactListToServicesFragment through onContactSelected. Edit and delete
 * requests from that list go to whichever recharge form fragment the constructor received.
 * onFormViewCreated must run first, because it binds the helpers, filters, key listeners and
 * buttons to the views.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import com.rensatec.buzz.modules.service_payments.DigitelRechargeFormFragment;
import com.rensatec.buzz.modules.service_payments.MovistarRechargeFormFragment;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class MobileNumberCollapsibleUnit extends BaseCollapsibleUnit implements View.OnClickListener, ContactListToServicesFragment.ContactSelectedListener, ContactListToServicesFragment.ContactActionListener {
    /**
     * Request code given to startActivityForResult when opening the contact picker; the Intent
     * that comes back for it is read by setContactPickerResult.
     */
    public static final int RESULT_CODE_CONTACT_PICKER = 1;
    /**
     * Only one of these two listeners is set, depending on which constructor ran, and the other
     * stays null, so the contact edit and delete callbacks null-check both.
     */
    private  DigitelRechargeFormFragment fragmentListener;
    private MovistarRechargeFormFragment fragmentListenerMovistar;

    @Restore
    @ViewById(R.id.areaCodeEditText)
    private CustomEditText areaCodeEditText;

    @Restore
    @ViewById(R.id.mobileEditText)
    private CustomEditText mobileEditText;

    @Restore
    @ViewById(R.id.beneficiaryEditText)
    private CustomTextView beneficiaryEditText;

    @ViewById(R.id.contactSelectorButton)
    private ImageButton contactSelectorButton;

    @ViewById(R.id.frecuentSelectorButton)
    private ImageButton frecuentSelectorButton;

    private ContactListToServicesFragment.VerifyButtonClicked verifyButtonClickedListener;

    /**
     * Created when the unit is built and bound to that thread's looper; notifyOpen uses it to
     * defer focus and keyboard work.
     */
    private Handler handler = new Handler();
    private String contactDialogNavigationTracingEvent;
    /**
     * Seven-character part without the area code, as typed or picked; null until set and reset to
     * null when a null number is passed.
     */
    private String mobileNumber;
    private String confirmationMobileNumber;
    private String codeMobileNumber;
    private String beneficiary;


    private CustomEditTextHelper areaCodeEditTextHelper;
    private CustomEditTextHelper mobileNumberEditTextHelper;
    private CustomEditTextHelper confirmationMobileNumberEditTextHelper;

    /**
     * Wires the three text helpers; the area code helper reformats the value using the number
     * already stored, and the number helper reads the current area code text.
     */
    public MobileNumberCollapsibleUnit(int id, MovistarRechargeFormFragment fragment, boolean add, ContactListToServicesFragment.VerifyButtonClicked listener) {
        super(id, fragment, add);

        verifyButtonClickedListener = listener;
        fragmentListenerMovistar =  fragment;

        areaCodeEditTextHelper = new CustomEditTextHelper(false) {
            @Override
            protected void onSetup() {}

            @Override
            protected void onTextChanged(String newText) {
                // The stored area code is updated first and the displayed value is then rebuilt
                // with the stored number, so typing the area code after the number still produces
                // the combined value.
                updateCodeMobileNumber(newText);
                updateMobileNumber(getMobileNumber(), newText);
            }
        };

        mobileNumberEditTextHelper = new CustomEditTextHelper(false) {
            @Override
            protected void onSetup() {}

            @Override
            protected void onTextChanged(String newText) {
                // The area code is read from its helper, not from codeMobileNumber, so the latest
                // field text is used.
                String areaCode = areaCodeEditTextHelper.getText();
                updateMobileNumber(newText, areaCode);
            }
        };

        confirmationMobileNumberEditTextHelper = new CustomEditTextHelper(false) {
            @Override
            protected void onSetup() {}

            @Override
            protected void onTextChanged(String newText) {
                updateConfirmationMobileNumber(newText);
            }
        };


    }

    /**
     * Same wiring as the Movistar constructor; only the field that keeps the fragment differs.
     */
    public MobileNumberCollapsibleUnit(int id, DigitelRechargeFormFragment fragment, boolean add, ContactListToServicesFragment.VerifyButtonClicked listener) {
        super(id, fragment, add);

        verifyButtonClickedListener = listener;
        fragmentListener =  fragment;

        areaCodeEditTextHelper = new CustomEditTextHelper(false) {
            @Override
            protected void onSetup() {}

            @Override
            protected void onTextChanged(String newText) {
                updateCodeMobileNumber(newText);
                updateMobileNumber(getMobileNumber(), newText);
            }
        };

        mobileNumberEditTextHelper = new CustomEditTextHelper(false) {
            @Override
            protected void onSetup() {}

            @Override
            protected void onTextChanged(String newText) {
                String areaCode = areaCodeEditTextHelper.getText();
                updateMobileNumber(newText, areaCode);
            }
        };

        confirmationMobileNumberEditTextHelper = new CustomEditTextHelper(false) {
            @Override
            protected void onSetup() {}

            @Override
            protected void onTextChanged(String newText) {
                updateConfirmationMobileNumber(newText);
            }
        };
    }


    private void updateCodeMobileNumber(String newText) {
        codeMobileNumber = newText;
    }


    @Override
    public void onFormViewCreated(String tag, String formTitle) {
        super.onFormViewCreated(tag, formTitle);

        Context context = getContext();
        if(context != null) {
            InputFilter[] inputFilterPhone = new InputFilter[1];
            // Seven characters for the number and four for the area code; both contact imports
            // split a full number at index 4 to match.
            inputFilterPhone[0] = new InputFilter.LengthFilter(7);
            mobileNumberEditTextHelper.setup(mobileEditText, inputFilterPhone);

            InputFilter[] inputFilterAreaCode = new InputFilter[1];
            inputFilterAreaCode[0] = new InputFilter.LengthFilter(4);
            areaCodeEditTextHelper.setup(areaCodeEditText, inputFilterAreaCode);

            //reset bene
            areaCodeEditText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    beneficiaryEditText.setText("");
                    updateBeneficiary(null);
                    return false;
                }
            });

            mobileEditText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    beneficiaryEditText.setText("");
                    updateBeneficiary(null);
                    return false;
                }
            });


            // Either selector button may be missing from the inflated layout, so each is
            // null-checked before wiring.
            if (contactSelectorButton != null) {
                contactSelectorButton.setOnClickListener(this);
            }
            if (frecuentSelectorButton != null) {
                frecuentSelectorButton.setOnClickListener(this);
            }
        }
    }

    public void setupTracingEvents(String contactDialogNavigationTracingEvent){
        this.contactDialogNavigationTracingEvent = contactDialogNavigationTracingEvent;
    }

    //GETTER
    public String getMobileNumber() {
        return mobileNumber;
    }
    public String getConfirmationMobileNumber() {
        return confirmationMobileNumber;
    }
    public String getCodeMobileNumber() {
        return codeMobileNumber;
    }
    public String getBeneficiary() {
        return beneficiary;
    }


    /**
     * Stores the raw number and builds the display text only when both parts are non-empty. For
     * example, area code 0414 and number 1234567 send 04141234567 to Tools.formatPhoneNumberVEOld;
     * an empty area code leaves the display text empty.
     */
    public void updateMobileNumber(String mobileNumber, String areaCode) {
        this.mobileNumber = null;
        if (mobileNumber != null) {
            this.mobileNumber = mobileNumber;
        }

        //When any of the fields is empty the formatted value stays empty
        String mobilePhone = "";
        if(!TextUtils.isEmpty(areaCode)) {
            if(!TextUtils.isEmpty(mobileNumber)) {
                mobilePhone = Tools.formatPhoneNumberVEOld(areaCode + mobileNumber);
            }
        }

        // The raw number, not the combined one, is passed with the formatted display string, which
        // may be empty.
        setCurrentValue(mobileNumber, mobilePhone);
    }


    private void updateConfirmationMobileNumber(String confirmationMobileNumber){
        this.confirmationMobileNumber = confirmationMobileNumber;
        // Each confirmation edit clears all error marks in the unit, including the area code and
        // mobile field errors.
        clearErrors();
    }

    private void updateBeneficiary(String beneficiary){
        this.beneficiary=beneficiary;
    }


    /**
     * Marks the number and its confirmation together, then the unit itself; the area code has its
     * own method below.
     */
    public void showMobileNumberError() {
        mobileNumberEditTextHelper.showError();

        confirmationMobileNumberEditTextHelper.showError();

        showError();
    }

    public void showCodeMobileNumberError() {
        areaCodeEditTextHelper.showError();

        showError();
    }


    @Override
    protected void clearErrors() {
        areaCodeEditTextHelper.clearError();
        mobileNumberEditTextHelper.clearError();
        confirmationMobileNumberEditTextHelper.clearError();
        clearError();
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity; the two checks are independent, so a click can only
        // match one button.
        if (v == frecuentSelectorButton) {
            verifyButtonClickedListener.onVerifyCard();
        }
        if (v == contactSelectorButton) {
            readPhoneContacts();
        }
    }

    /**
     * On API 23 and above without READ_CONTACTS, this call only requests the permission and does
     * not open the picker; otherwise it opens the phone picker at once. getContext() is cast to
     * Activity for the permission calls.
     */
    public void readPhoneContacts(){


        if (Build.VERSION.SDK_INT >= 23) {

            int permissionCheck = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // Both branches issue the same request with code 1; no rationale is shown in
                // either case.
                if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) getContext(), Manifest.permission.READ_CONTACTS)) {
                    int REQUEST_READ_ACCOUNTS = 1;
                        ActivityCompat.requestPermissions((Activity) getContext(),
                                new String[]{ Manifest.permission.READ_CONTACTS },
                                REQUEST_READ_ACCOUNTS);

                } else {
                    ActivityCompat.requestPermissions((Activity) getContext(),
                            new String[]{ Manifest.permission.READ_CONTACTS }, 1);
                }
            } else {
                // Started from the fragment, so the result returns to that fragment with
                // RESULT_CODE_CONTACT_PICKER.
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                fragment.startActivityForResult(contactPickerIntent, RESULT_CODE_CONTACT_PICKER);
            }


        } else {
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            fragment.startActivityForResult(contactPickerIntent, RESULT_CODE_CONTACT_PICKER);
        }

    }

    /**
     * Looks up the picked phone row by its id, then, in finally, formats the number, splits it
     * into area code and number, and fills the fields, the stored values and the beneficiary.
     * Nothing happens if the context is gone.
     */
    public void setContactPickerResult(Intent data) {
        Context context = getContext();
        if(context != null) {
            Cursor cursor = null;
            String phoneNumber = null;
            String name = null;
            try {
                // getData() method will have the content of the uri returned.
                Uri uri = data.getData();
                if (uri != null) {
                    // Query the phone number of the selected entry
                    // id of the selected phone entry
                    String id = uri.getLastPathSegment();
                    ContentResolver contentResolver = context.getContentResolver();
                    cursor = null;
                    if(contentResolver != null) {
                        cursor = contentResolver.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone._ID + "=?",
                                new String[]{id},
                                null);
                    }
                    // An empty or missing cursor leaves phoneNumber and name null, which the
                    // finally block reports as not found.
                    if (cursor != null && cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            // column index of the phone number
                            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                            // Retrieving Phone Number
                            phoneNumber = cursor.getString(phoneIndex);//phone number
                            name=cursor.getString(nameIndex); //bene
                        }
                    }
                }
            } catch (Throwable e) {
                BaseFragment baseFragment = getBaseFragment();
                if (baseFragment != null) {
                    baseFragment.showErrorMessage(null, baseFragment.getString(R.string.mobile_phone_error));
                }
            } finally {
                //clean resources
                if (cursor != null) {
                    cursor.close();
                }

                // The raw contact number is normalised first; the split below relies on its first
                // four characters being the area code.
                phoneNumber= Tools.formatPhoneNumberValidForVE(phoneNumber);

                String bitAreaCode = null;
                String bitNumber = null;
                // With no usable number the name is dropped too, so no beneficiary is shown
                // without a number.
                if (TextUtils.isEmpty(phoneNumber)) {
                    name = null;
                    BaseFragment baseFragment = getBaseFragment();
                    if (baseFragment != null) {
                        baseFragment.showErrorMessage(null, baseFragment.getString(R.string.mobile_phone_not_found));
                    }
                }else{
                    // For example, a normalised 04141234567 becomes area code 0414 and number
                    // 1234567.
                    bitAreaCode = phoneNumber.substring(0,4);
                    bitNumber = phoneNumber.substring(4);
                }

                // Both the views and the stored values receive the same parts, and the
                // confirmation gets the same number as the mobile field.
                areaCodeEditTextHelper.setText(bitAreaCode);
                mobileNumberEditTextHelper.setText(bitNumber);
                confirmationMobileNumberEditTextHelper.setText(bitNumber);
                beneficiaryEditText.setText(name);


                updateCodeMobileNumber(bitAreaCode);
                updateMobileNumber(bitNumber, bitAreaCode);
                updateConfirmationMobileNumber(bitNumber);
                updateBeneficiary(name);

            }
        }
    }

    @Override
    protected void notifyOpen() {
        if(fragment != null) {
            // Queued on the handler so focus and the forced keyboard happen after this method,
            // including super.notifyOpen, has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    areaCodeEditText.requestFocus();

                    fragment.openKeyboardForced();
                }
            });
        }
        super.notifyOpen();
    }

    @Override
    protected void notifyClosing() {
        if(fragment != null) {
            fragment.closeKeyboard();
        }
        super.notifyClosing();
    }

    @Override
    public void onContactSelected(Contact contact, Product product) {

        String bitNumber,bitAreaCode,mobileNumberOld,bitName;
        mobileNumberOld=contact.getId();
        bitName=contact.getName();
        //areal code
        bitAreaCode= mobileNumberOld.substring(0,4);
        //number
         bitNumber=mobileNumberOld.substring(4);

        areaCodeEditTextHelper.setText(bitAreaCode);
        mobileNumberEditTextHelper.setText(bitNumber);
        beneficiaryEditText.setText(bitName);


        updateCodeMobileNumber(bitAreaCode);
        updateMobileNumber(bitNumber, bitAreaCode);
        updateBeneficiary(bitName);
    }


    @Override
    public void onContacEditButtonClicked(Contact contact) {
        if(fragmentListener != null)
            fragmentListener.onEditButtonClicked(contact);

        if (fragmentListenerMovistar != null)
            fragmentListenerMovistar.onEditButtonClicked(contact);
    }

    @Override
    public void onContactDeleteButtonClicked(Contact contact) {
        if(fragmentListener != null)
            fragmentListener.onDeleteButtonClicked(contact);

        if (fragmentListenerMovistar != null)
            fragmentListenerMovistar.onDeleteButtonClicked(contact);
    }



}

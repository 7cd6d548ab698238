/*
 * Collapsible form unit that collects a Venezuelan phone number as a four-character area code plus
 * a seven-character number, with the beneficiary's name shown beside them. Each field's helper
 * sends text changes to updateMobileNumber, which stores the raw number and sets the unit's
 * current value along with a formatted area-plus-number string. Key events in either field clear
 * the beneficiary and ask the parent payment fragment to request the debt. A contact can arrive
 * from the platform contact picker or from the contact list callback, and in both cases its first
 * four characters become the area code. Opening the unit focuses the area code and forces the
 * keyboard open, and closing it hides the keyboard.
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
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.Contact;
import com.rensatec.buzz.model.Product;
import com.rensatec.buzz.modules.service_payments.CantvPaymentFormFragment;
import com.rensatec.buzz.modules.service_payments.ContactListToServicesFragment;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

/**
 * {@link com.rensatec.buzz.commons.ui.components.units.BaseCollapsibleUnit} that render a
 * mobile phone number field.
 *
 */
public class CantvPhoneNumberCollapsibleUnit extends BaseCollapsibleUnit implements View.OnClickListener, ContactListToServicesFragment.ContactSelectedListener, ContactListToServicesFragment.ContactActionListener{
	
	public static final int RESULT_CODE_CONTACT_PICKER = 1;
	
	/**
	 * Built in the constructor rather than at the field, because its text callback reads
	 * areaCodeEditTextHelper and calls methods on this unit.
	 */
	private CustomEditTextHelper phoneNumberEditTextHelper;
	
	private CustomEditTextHelper areaCodeEditTextHelper;

    /**
     * A no-argument Handler binds to the looper of the thread that builds the unit; notifyOpen
     * uses it to defer the focus request.
     */
    private Handler handler = new Handler();
	
	@Restore
	@ViewById(R.id.phoneNumberEditText)
	private CustomEditText phoneNumberEditText;
	
	@Restore
	@ViewById(R.id.areaCodeEditText)
	private CustomEditText areaCodeEditText;
	
	@Restore
    @ViewById(R.id.aliasEditText)
    private CustomTextView beneficiaryEditText;

    @ViewById(R.id.otherInformationLinearLayout)
    private LinearLayout otherInformationLinearLayout;

	@ViewById(R.id.contactSelectorButton)
	private ImageButton contactSelectorButton;
	
	@ViewById(R.id.frecuentSelectorButton)
	private ImageButton frecuentSelectorButton;
	
	/**
	 * Raw number without the area code, kept in step by updateMobileNumber; null until something
	 * has been typed or picked.
	 */
	private String phoneNumber;

    private String areaCode;

    private String beneficiary;

	/** navigation tracing event related to the contact selection. */
	private String contactDialogNavigationTracingEvent;
	
	/**
	 * The same object as the parent fragment, held with its concrete type so debt, contact,
	 * frequent, edit and delete requests can be sent to it.
	 */
	private CantvPaymentFormFragment fragmentListener;
	
	/**
	 * Creates a new collapsible unit for a mobile number.
	 * 
	 * @param componentId unit id.
	 * @param fragment parent fragment.
	 */
	public CantvPhoneNumberCollapsibleUnit(final int componentId, final CantvPaymentFormFragment fragment) {
		this(componentId, fragment, false);
	}

	/**
	 * Creates a new collapsible unit for a mobile number.
	 * 
	 * @param componentId unit id.
	 * @param fragment parent fragment.
	 * @param optional true if the unit is optional
	 */
	public CantvPhoneNumberCollapsibleUnit(final int componentId, final CantvPaymentFormFragment fragment,
                                           final boolean optional) {
		super(componentId, fragment, optional);
        fragmentListener = fragment;

        phoneNumberEditTextHelper = new CustomEditTextHelper(false) {
            @Override
            protected void onSetup() {
                // not used
            }

            @Override
            protected void onTextChanged(String text) {
                // The area code is read from its helper rather than the cached field, so the value
                // combined here is whatever is on screen at that moment.
                final String areaCodeE = areaCodeEditTextHelper.getText();
                updateMobileNumber(text, areaCodeE);
            }
        };
		
		areaCodeEditTextHelper = new CustomEditTextHelper(false) {
			@Override
			protected void onSetup() {
				// not used
			}
			
			@Override
			protected void onTextChanged(String text) {
				// Area code edits clear errors and then recompute the value using the stored
				// number; with area "0212" and no number yet, updateMobileNumber gets null and
				// sets an empty display string.
				updateAreaCodeNumber(text);
                updateMobileNumber(getPhoneNumber(), text);
			}
		};
	}

   
	
	// BaseCollapsibleUnit

	@Override
	public void onFormViewCreated(String componentTag, String componentTitle) {
		super.onFormViewCreated(componentTag, componentTitle);
		
		Context context = getContext();
		if (context != null) {
			// The length filters cap the fields at 7 and 4 characters, which matches the
			// four-character split used when contacts are loaded.
			InputFilter[] filterArray = new InputFilter[] { new InputFilter.LengthFilter(7) };
			phoneNumberEditTextHelper.setup(phoneNumberEditText, filterArray);

			InputFilter[] filterArrayAreaCode = new InputFilter[] { new InputFilter.LengthFilter(4) };
			areaCodeEditTextHelper.setup(areaCodeEditText, filterArrayAreaCode);

            // Runs on key up, after the key has changed the text, clearing the beneficiary and asking the
            // fragment for the debt. Returning false lets the key still reach the field.
            phoneNumberEditText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        beneficiaryEditText.setText("");
                        if(fragmentListener!=null){
                            fragmentListener.onRequestDebtButtonClicked();
                        }
                    }

                    return false;
                }
            });

            // Runs for every key event, both down and up, clearing the beneficiary and asking the
            // fragment for the debt.
            areaCodeEditText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    beneficiaryEditText.setText("");
                    if(fragmentListener!=null){
                    fragmentListener.onRequestDebtButtonClicked();
                    }
                    return false;
                }
            });
			
			// Both selector buttons are null-checked before listeners are attached, so a layout
			// without them still works.
			if (contactSelectorButton != null) {
				contactSelectorButton.setOnClickListener(this);
			}

			if (frecuentSelectorButton != null) {
				frecuentSelectorButton.setOnClickListener(this);
			}
		}
	}
	
	public void setupTracingEvents(String contactDialogNavigationTracingEvent) {
		this.contactDialogNavigationTracingEvent = contactDialogNavigationTracingEvent;
	}
	
	public String getPhoneNumber() {
		return phoneNumber;
	}
	
	public String getAreaCode() {
		return areaCode;
	}

    public String getBeneficiary() {
        return beneficiary;
    }
	
	/**
	 * The current value is the number alone, and the display text is only formatted when both
	 * parts are non-null; for example, area "0414" and number "1234567" pass "04141234567" to the
	 * formatter, while a null area gives an empty display.
	 */
	private void updateMobileNumber(String phoneNumberEditText, String areaCodeEditText) {
		this.phoneNumber = null;
		if (phoneNumberEditText != null) {
            this.phoneNumber = phoneNumberEditText;
		}
		
		String areaPhone = "";
		if (areaCodeEditText != null && phoneNumberEditText != null) {
			areaPhone = Tools.formatPhoneNumberVEOld(areaCodeEditText + phoneNumberEditText);
		}

		setCurrentValue(phoneNumberEditText, areaPhone);
	}

    private void updateAreaCodeNumber(String areaCodeEditText) {
        this.areaCode = areaCodeEditText;
        // Any area code change removes the error state from both fields and from the unit.
        clearErrors();
    }

    private void updateBeneficiary(String beneficiary) {
        this.beneficiary = beneficiary;
    }

    /**
	 * Shows the phone number error.
	 */
	public void showPhoneNumberError() {
		phoneNumberEditTextHelper.showError();
		showError();
	}
	
	/**
	 * Shows the area phone number error.
	 */
	public void showAreaCodeError() {
		areaCodeEditTextHelper.showError();
		showError();
	}
	
	@Override
	protected void clearErrors() {
		phoneNumberEditTextHelper.clearError();
		areaCodeEditTextHelper.clearError();
		clearError();
	}
	
	@Override
	public void onClick(View view) {
		// Buttons are told apart by identity against the injected views; the tracing event is only
		// sent when setupTracingEvents supplied one.
		if (view == contactSelectorButton) { // NEW CONTACTS SELECTION SCREEN
			BaseFragment baseFragment = getBaseFragment();
			if (baseFragment != null) {
				fragmentListener.readPhoneContacts();
				
				if (contactDialogNavigationTracingEvent != null) {
					traceUserInteraction(contactDialogNavigationTracingEvent);
				}
			}
		} else if (view == frecuentSelectorButton) { // CLICK ON FRECUENT MOBILE PAYMENT BUTTON
			if(fragmentListener != null) {
				fragmentListener.onFrecuentButtonClicked();
			}
		}
	}

    /**
     * Gets the phone number selected by the user from a contact picker and updates the
     * edit texts accordingly.
     *
     * @param data <code>Intent</code> with the data of the selected contact
     */
    public void setContactPickerResult(final Intent data) {
        // Reads the picked contact's phone row and fills the fields. The URI's last path segment
        // is matched against the Phone table _ID, and the first row supplies the number and
        // display name.
        Context context = getContext();
        Cursor cursor = null;

        String phoneNumber = null;
        String beneficiaryName = null;

        if (context != null) {
            try {
                final Uri result = data.getData();
                if (result != null) {
                    final String id = result.getLastPathSegment();
                    final ContentResolver contentResolver = context.getContentResolver();

                    if (contentResolver != null) {
                        cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone._ID + "=?",
                                new String[]{id}, null);
                    }

                    if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                        final int dataIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        final int displayNameIndex = cursor.getColumnIndex(
                                ContactsContract.Contacts.DISPLAY_NAME);

                        phoneNumber = cursor.getString(dataIndex);
                        beneficiaryName = cursor.getString(displayNameIndex);
                    }
                }
            } catch (Throwable e) {
                BaseFragment baseFragment = getBaseFragment();
                if (baseFragment != null) {
                     baseFragment.showErrorMessage(null, baseFragment.
                        getString(R.string.mobile_phone_error));
                }
            } finally {
                // Runs on both success and failure: it closes the cursor, normalises the number,
                // and always rewrites both fields and the cached values, clearing them when no
                // usable number was found.
                if (cursor != null) {
                    cursor.close();
                }

                phoneNumber = Tools.formatPhoneNumberValidForVE(phoneNumber);
                String areaCode = null;

                // An empty normalised number means no usable phone was found, so the beneficiary
                // is dropped too, keeping the fields consistent.
                if (TextUtils.isEmpty(phoneNumber)) {
                    phoneNumber = null;
                    beneficiaryName = null;
                    BaseFragment baseFragment = getBaseFragment();
                    if (baseFragment != null) {
                        baseFragment.showErrorMessage(null, baseFragment.
                          getString(R.string.mobile_phone_not_found));
                    }
                } else {
                     // The first four digits are the area code
                     areaCode = phoneNumber.substring(0,4);
                     phoneNumber = phoneNumber.substring(4);
                }

                // Edit texts are updated first, then the cached number, area code and beneficiary
                // are set explicitly so they match the split values.
                phoneNumberEditTextHelper.setText(phoneNumber);
                areaCodeEditTextHelper.setText(areaCode);
                beneficiaryEditText.setText(beneficiaryName);
                updateMobileNumber(phoneNumber,areaCode);
                updateAreaCodeNumber(areaCode);
                updateBeneficiary(beneficiaryName);
            }
        }
    }


     /**
      * When the collapsible component is opened by the user,
      * the area code edit text gets focus and the keyboard shows up.
      */
    @Override
    protected void notifyOpen() {
        // Posting delays the focus and keyboard request until the current message has finished, so
        // it happens after the unit's open handling has run.
        if (fragment != null) {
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

    /**
     * When the user opens another collapsible component, this one closes,
     * the keyboard should be hidden.
     */
    @Override
    protected void notifyClosing() {
        // Closing the keyboard before the base class handles closing keeps it from staying open
        // over another unit.
        if (fragment != null) {
            fragment.closeKeyboard();
        }

        super.notifyClosing();
    }

    @Override
    public void onContactSelected(Contact contact, Product product) {
        // The contact id is treated as area code plus number, for example "02121234567" becomes
        // "0212" and "1234567"; a contact with no id only updates the beneficiary name and sends
        // no debt request.
        if (contact != null) {
            beneficiaryEditText.setText(contact.getName());
            if (contact.getId() != null) {
               String areaCode = contact.getId().substring(0, 4);
               String phoneNumber = contact.getId().substring(4);
               areaCodeEditText.setText(areaCode);
               phoneNumberEditText.setText(phoneNumber);
                if(fragmentListener!= null){
                    fragmentListener.onRequestDebtButtonClicked();
                }
            }
        }
    }

    @Override
    public void onContacEditButtonClicked(Contact contact) {
        // Edit and delete actions from the contact list are passed to the fragment and nothing is
        // done locally.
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

    /**
     * These setters write through the helpers or the view only; none of them calls
     * updateBeneficiary, so this method does not change the cached beneficiary.
     */
    public void setAreaCode(String areaCode) {
        areaCodeEditTextHelper.setText(areaCode);
    }

    public void setPhoneNumber(String phoneNumber) {
        phoneNumberEditTextHelper.setText(phoneNumber);
    }

    public void setBeneficiary(String beneficiary) {
        beneficiaryEditText.setText(beneficiary);
    }
}

/*
 * Collects a phone number typed twice into two text fields inside a collapsible form unit, and
 * reports it to the base class as the unit's current value. Each field's helper sends every text
 * change to updatePhone or updatePhoneConfirmation, which store the text and recompute the value.
 * The value is set only when both fields are non-empty, and only the first field's text is used.
 * The three-argument onFormViewCreated must run before the helpers are used, because it binds them
 * to the views. Opening the unit focuses the first field and forces the keyboard, and closing
 * hides it.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class PhoneCollapsibleUnit extends BaseCollapsibleUnit {
    @Restore @ViewById(R.id.phoneEditText) private CustomEditText phoneEditText;
    @Restore @ViewById(R.id.phoneConfirmationEditText) private CustomEditText phoneConfirmationEditText;
    @Restore @ViewById(R.id.mssg01) private View mssg01;

    // Model:
    private String phone;
    /**
     * Latest text of the confirmation field. It is null until its helper reports a change or the
     * unit toggles, and phone above is kept the same way.
     */
    private String phoneConfirmation;

    private CustomEditTextHelper phoneEditTextHelper;
    private CustomEditTextHelper phoneConfirmationEditTextHelper;

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the unit must be built
     * on a thread that has one, normally the main thread.
     */
    private Handler handler = new Handler();

    public PhoneCollapsibleUnit(int componentId, BaseFragment fragment, boolean isOptional) {
        super(componentId, fragment, isOptional);

        // Only onTextChanged does any work: every edit of the first field goes to
        // updatePhone(String), which recomputes the unit value.
        phoneEditTextHelper = new CustomEditTextHelper() {

            @Override
            protected void onSetup() {}

            @Override
            protected void onTextChanged(String text) {
                updatePhone(text);
            }
        };

        phoneConfirmationEditTextHelper = new CustomEditTextHelper() {

            @Override
            protected void onSetup() {}

            @Override
            protected void onTextChanged(String text) {
                updatePhoneConfirmation(text);
            }
        };
    }

    public PhoneCollapsibleUnit(int componentId, BaseFragment fragment) {
        this(componentId, fragment, true);
    }

    /**
     * Must run after the views are bound. One filter array is shared by both fields, so both get
     * the same length cap. When mssg01 is null, the message text is skipped.
     */
    public void onFormViewCreated(String currentValue, String mainLabel, String phoneMssg) {
        super.onFormViewCreated(currentValue, mainLabel);
        // Set the limit of characters:
        InputFilter[] filterList = {
                new InputFilter.LengthFilter(11)};

        // Initialize the custom edit texts:
        phoneEditTextHelper.setup(phoneEditText, filterList);
        phoneConfirmationEditTextHelper.setup(phoneConfirmationEditText, filterList);

        if (mssg01 != null) {
            Mssg01Item.setData(mssg01, phoneMssg);
        }
    }

    /**
     * Puts the same phone in both fields, so a prefilled value meets the both-non-empty rule at
     * once. The final setCurrentValue stores the raw phone as both value and display text, whereas
     * updatePhone passes a Tools-derived display form. A null or empty phone sets no value here.
     */
    public void onFormViewCreated(String currentValue, String mainLabel, String phoneMssg, String phone,
            String hintPhone, String hintRepeatPhone, boolean isEnable) {

        onFormViewCreated(currentValue, mainLabel, phoneMssg);
        // Both fields start with the same phone:
        phoneEditTextHelper.setText(phone);
        phoneConfirmationEditTextHelper.setText(phone);
        phoneEditTextHelper.setHint(hintPhone);
        phoneConfirmationEditTextHelper.setHint(hintRepeatPhone);
        setEditable(isEnable);
        if (!TextUtils.isEmpty(phone)) {
            setCurrentValue(phone, phone);
        }
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoneConfirmation() {
        return phoneConfirmation;
    }

    private void updatePhone(String phone) {
        this.phone = phone;

        updatePhone();
    }

    private void updatePhoneConfirmation(String phoneConfirmation) {
        this.phoneConfirmation = phoneConfirmation;

        updatePhone();
    }

    /**
     * No comparison of the two texts happens here; getPhone and getPhoneConfirmation expose both.
     * Example: phone "04141234567" with an empty confirmation gives null and null, which clears
     * the value. As soon as the confirmation has any text, the value becomes "04141234567", even
     * if the two texts differ.
     */
    private void updatePhone() {
        String currentValue = null;
        String currentValueMap = null;

        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(phoneConfirmation)) {
            currentValue = phone;
            currentValueMap = Tools.obfuscatePhone(phone);
        }

        setCurrentValue(currentValue, currentValueMap);
    }

    /**
     * Blocks opening the unit rather than disabling the fields. notifyOpen separately checks the
     * first helper's isEditable before focusing.
     */
    public void setEditable(boolean isEditable) {
        collapsibleComponent.setCollapsibleComponentOpeningBlocked(!isEditable);
    }

    public void showPhoneError() {
        phoneEditTextHelper.showError();
        showError();
    }

    public void showPhoneConfirmationError() {
        phoneConfirmationEditTextHelper.showError();
        showError();
    }

    public void showAllErrors() {
        phoneEditTextHelper.showError();
        phoneConfirmationEditTextHelper.showError();
        showError();
    }

    @Override
    protected void clearErrors() {
        phoneEditTextHelper.clearError();
        phoneConfirmationEditTextHelper.clearError();
        clearError();
    }

    /**
     * Runs both setters in order, reading each field directly. The second call computes the final
     * value from both texts.
     */
    private void updatePhoneFromEditTexts() {
        String phone = phoneEditTextHelper.getText();
        updatePhone(phone);

        String phoneConfirmation = phoneConfirmationEditTextHelper.getText();
        updatePhoneConfirmation(phoneConfirmation);
    }

    // Overridden events:
    @Override
    protected void onCollapsibleToggle() {
        updatePhoneFromEditTexts();
    }

    @Override
    protected void notifyOpen() {
        // Open the keyboard.
        if (fragment != null) {
            // Posting defers the focus request and the forced keyboard to a later message on the
            // handler's thread, after notifyOpen has returned. fragment is checked only when
            // posting.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    boolean isEnabled = phoneEditTextHelper.isEditable();
                    if (isEnabled) {
                        phoneEditTextHelper.requestFocus();

                        fragment.openKeyboardForced();
                    }
                }
            });
        }

        super.notifyOpen();
    }

    @Override
    protected void notifyClosing() {
        // Close the keyboard.
        if (fragment != null) {
            fragment.closeKeyboard();
        }

        super.notifyClosing();
    }
}

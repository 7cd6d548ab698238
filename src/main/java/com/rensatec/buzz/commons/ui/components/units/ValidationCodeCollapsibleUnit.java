/*
 * Collects a validation code in a collapsible form unit with one edit text. The helper's
 * text-change callback and the toggle hook both feed the code into validationCode and then into
 * setCurrentValue as a raw value plus a Tools-formatted display value. onFormViewCreated must run
 * first to attach the helper to the edit text, with an optional length limit and hint. Opening
 * posts a focus-and-keyboard request and closing hides the keyboard.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class ValidationCodeCollapsibleUnit extends BaseCollapsibleUnit {

    @Restore
    @ViewById(R.id.validationCodeEditText)
    private CustomEditText validationCodeEditText;

    private String validationCode;

    private Handler handler = new Handler();

    /**
     * Each change of the edit text's text goes through updateValidationCode, keeping the stored
     * code current.
     */
    private CustomEditTextHelper validationCodeEditTextHelper = new CustomEditTextHelper() {

        @Override
        protected void onSetup() {

        }

        @Override
        protected void onTextChanged(String text) {
            updateValidationCode(text);
        }
    };

    public ValidationCodeCollapsibleUnit(int componentId, BaseFragment fragment,
            boolean optional) {
        super(componentId, fragment, optional);
    }

    public ValidationCodeCollapsibleUnit(int componentId, BaseFragment fragment) {
        this(componentId, fragment, false);
    }

    /**
     * A positive codeMaxLength adds a length filter, so with 6 the field accepts at most 6
     * characters; zero or a negative value passes a null filter array to setup.
     */
    public void onFormViewCreated(String tag, String title, int codeMaxLength) {
        super.onFormViewCreated(tag, title);

        InputFilter[] filter = null;
        if (codeMaxLength > 0) {
            InputFilter lengthFilter = new InputFilter.LengthFilter(
                    codeMaxLength);
            filter = new InputFilter[] { lengthFilter };
        }
        validationCodeEditTextHelper.setup(validationCodeEditText, filter);
    }

    /**
     * The hint is set after the full setup above has attached the helper.
     */
    public void onFormViewCreated(String tag, String title, int codeMaxLength, String hintValidationCode) {
        onFormViewCreated(tag, title, codeMaxLength);
        validationCodeEditTextHelper.setHint(hintValidationCode);
    }

    public String getValidationCode() {
        return validationCode;
    }

    /**
     * Goes through the helper rather than the field, so the stored code changes only if the helper
     * reports the new text.
     */
    public void setValidationCode(String value) {
    	validationCodeEditTextHelper.setText(value);
    }

    private void updateValidationCode(String value) {
        validationCode = value;
        updateValidationCode();
    }

    /**
     * For null or "" both arguments stay null, so an empty field clears the unit's value; for
     * "1234" the raw "1234" and its Tools-formatted form are passed.
     */
    private void updateValidationCode() {
        String formattedValue = null;
        String value = null;
        if (!TextUtils.isEmpty(validationCode)) {
            value = validationCode;
            formattedValue = Tools.obfuscatePassword(value);
        }
        setCurrentValue(value, formattedValue);
    }

    public void showValidationCodeError() {
        validationCodeEditTextHelper.showError();
        showError();
    }

    @Override
    protected void clearErrors() {
        validationCodeEditTextHelper.clearError();
        clearError();
    }

    private void updateValidationCodeFromEditTexts() {
        String code = validationCodeEditTextHelper.getText();
        updateValidationCode(code);
    }

    /**
     * On every collapse or expand the code is re-read from the helper, so the unit's value matches
     * the field even without a fresh text-change callback.
     */
    @Override
    protected void onCollapsibleToggle() {
    	updateValidationCodeFromEditTexts();
    }

    @Override
    protected void notifyOpen() {
        if (fragment != null) {
            // Deferred through the handler so focus and keyboard are requested after
            // super.notifyOpen has returned.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    validationCodeEditText.requestFocus();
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
}

package com.rensatec.buzz.commons.ui.components.units;

import android.os.Handler;
import android.text.InputFilter;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class CurrentPasswordCollapsibleUnit extends BaseCollapsibleUnit {

    @Restore
    @ViewById(R.id.currentPasswordEditText)
    private CustomEditText currentPasswordEditText;

    private Handler handler = new Handler();
    /**
     * Raw password from the field's last reported text or last toggle; null until either happens.
     */
    private String currentPassword;
    
    public CurrentPasswordCollapsibleUnit(int componentId, BaseFragment fragment) {
    	this(componentId, fragment, false);
    }
    
    public CurrentPasswordCollapsibleUnit(int componentId, BaseFragment fragment, boolean optional) {
        super(componentId, fragment, optional);
    }

    private CustomEditTextHelper currentPasswordEditTextHelper = new CustomEditTextHelper() {
        @Override
        protected void onSetup() {}
        @Override
        protected void onTextChanged(String text) {
            updateCurrentPassword(text);
        }
    };

    public void onFormViewCreated(String collapsibleId,
                                  String title,
                                  int maximumLengthFilter) {
        super.onFormViewCreated(collapsibleId, title);

        InputFilter[] filters = null;

        // Zero or negative leaves filters null and the field uncapped; for example 8 caps input at
        // 8 characters.
        if (maximumLengthFilter > 0) {
            InputFilter maxLenghtFilter = new InputFilter.LengthFilter(maximumLengthFilter);
            filters = new InputFilter[]{maxLenghtFilter};
        }

        currentPasswordEditTextHelper.setup(currentPasswordEditText, filters);
    }

    /**
     * Calls the three-argument setup first, so the helper is bound to the field before the hint is
     * applied.
     */
    public void onFormViewCreated(String collapsibleId,
                                  String title,
                                  int maximumLengthFilter,
                                  String hintPassword) {
        onFormViewCreated(collapsibleId, title, maximumLengthFilter);
        currentPasswordEditTextHelper.setHint(hintPassword);
    }

    public String getCurrentPassword() {
        return currentPassword;
    }

    /**
     * Sets the field text rather than the stored value; currentPassword follows when the field
     * reports the change or the unit toggles.
     */
    public void setCurrentPassword(String currentPassword) {
        currentPasswordEditTextHelper.setText(currentPassword);
    }

    private void updateCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
        setCurrentValue(currentPassword, Tools.obfuscatePassword(currentPassword));
    }

    /**
     * Marks the field and then the whole unit; clearErrors undoes both in the same order.
     */
    public void showCurrentPasswordError() {
        currentPasswordEditTextHelper.showError();
        showError();
    }

    @Override
    protected void clearErrors() {
        currentPasswordEditTextHelper.clearError();
        clearError();
    }
    
    private void updateCurrentPasswordFromEditText() {
        String currentPasswordValue = currentPasswordEditTextHelper.getText();
        updateCurrentPassword(currentPasswordValue);
    }

    /**
     * Pulls the field's text on each toggle, so the stored password and the current value match
     * the field at that moment.
     */
    @Override
    protected void onCollapsibleToggle() {
    	updateCurrentPasswordFromEditText();
    }

    @Override
    protected void notifyOpen() {
        if (fragment != null) {
            // Posted so focus and the forced keyboard come after this method and super.notifyOpen
            // return; skipped when there is no fragment.
            handler.post(new Runnable() {
                @Override
                public void run() {
                	CurrentPasswordCollapsibleUnit.this.currentPasswordEditText.requestFocus();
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

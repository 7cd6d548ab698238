/*
 * Wraps one password field in a collapsible unit and keeps the entered text as the unit's real
 * value, with a masked string as the collapsed display. Each text change flows from the helper's
 * onTextChanged into updateOldPassword and then updatePassword, which refreshes the collapsed
 * value. Toggling the unit re-reads the field along the same path. The onFormViewCreated overloads
 * chain: the three-argument form always runs first, and the richer forms then add a hint or
 * install a character filter. Opening the unit focuses the field and forces the keyboard; closing
 * hides it.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

/**
 * Basic Password Collapsible Unit.
 */
public class OldPasswordCollapsibleUnit extends BaseCollapsibleUnit {

    @ViewById(R.id.oldPasswordEditText)
    @Restore
    private CustomEditText oldPasswordEditText;

    private String oldPassword;

    private Handler handler = new Handler();

    /**
     * Forwards every text change to updateOldPassword, so the stored password and the collapsed
     * display follow the typing.
     */
    private CustomEditTextHelper oldPasswordEditTextHelper = new CustomEditTextHelper() {
        @Override
        protected void onSetup() {
            // Nothing to do
        }

        @Override
        protected void onTextChanged(String currentValue) {
            updateOldPassword(currentValue);
        }
    };

    public OldPasswordCollapsibleUnit(int componentId, BaseFragment fragment, boolean optional) {
        super(componentId, fragment, optional);
    }

    public OldPasswordCollapsibleUnit(int componentId, BaseFragment fragment) {
        this(componentId, fragment, false);
    }

    public void onFormViewCreated(
            final String viewId,
            final String collapsedValue,
            int maximumLengthFilter) {

        super.onFormViewCreated(viewId, collapsedValue);
        // A maximum of zero or less leaves the array null, so no length limit is passed to the
        // helper.
        InputFilter filter[] = null;
        if (maximumLengthFilter > 0) {
            InputFilter lengthFilter = new InputFilter.LengthFilter(maximumLengthFilter);
            filter = new InputFilter[] { lengthFilter };
        }
        oldPasswordEditTextHelper.setup(oldPasswordEditText, filter);
    }

    public void onFormViewCreated(
            final String viewId,
            final String collapsedValue,
            int maximumLengthFilter, String oldPasswordHint) {
        onFormViewCreated(viewId, collapsedValue, maximumLengthFilter);
        oldPasswordEditTextHelper.setHint(oldPasswordHint);
    }

    public void onFormViewCreated(
            final String viewId,
            final String collapsedValue,
            final int maximumLengthFilter,
            String oldPasswordHint,
            String mensaje) {
        onFormViewCreated(viewId, collapsedValue, maximumLengthFilter);
        final int maxLengthFilter = maximumLengthFilter;
        // Rejects a whole inserted chunk, by returning the empty string, if any character in it is
        // not a letter or digit. Otherwise it returns null, which accepts the input as is, when no
        // maximum is set, or defers to a LengthFilter. For example, pasting "ab-1" inserts
        // nothing, while typing "ab1" into a field holding 3 characters with maximum 4 keeps only
        // "a".
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source,
                                       int start,
                                       int end,
                                       Spanned dest,
                                       int dstart,
                                       int dend) {

                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i))) {
                        return "";
                    }
                }
                if (maxLengthFilter <= 0) {
                    return null;
                }
                return new InputFilter.LengthFilter(maxLengthFilter).filter(source, start, end, dest, dstart, dend);
            }
        };
        oldPasswordEditTextHelper.setFilter(inputFilter);
        oldPasswordEditTextHelper.setHint(oldPasswordHint);
    }

    /**
     * Holds the last text seen from the field, or null after an empty entry.
     */
    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String password) {
        oldPasswordEditTextHelper.setText(password);
        // The text will be automatically updated in the CustomEditTextHelper.
    }


    private void updateOldPassword(String enteredOldPassword) {
        oldPassword = enteredOldPassword;
        updatePassword();
    }

    /**
     * An empty or null password stores null for both the real and the collapsed value. Otherwise
     * the real value is the text itself and the collapsed value is the masked form produced by
     * Tools.
     */
    private void updatePassword(){
        // Obfuscate the password and show it
        String collapsedValue = null;
        String realValue = null;
        if (!TextUtils.isEmpty(oldPassword)) {
            realValue = oldPassword;
            collapsedValue = Tools.obfuscatePassword(realValue);
        }
        // update the information in the collapsed unit
        setCurrentValue(realValue, collapsedValue);
    }

    /**
     * Marks both the edit field and the unit as in error.
     */
    public void showOldPasswordError() {
        oldPasswordEditTextHelper.showError();
        showError();
    }

    /**
     * Has the same effect as showOldPasswordError for this one-field unit.
     */
    public void showAllErrors() {
        oldPasswordEditTextHelper.showError();
        showError();
    }

    /**
     * Clears the field's error and then the unit's, mirroring the show methods.
     */
    @Override
    protected void clearErrors() {
        oldPasswordEditTextHelper.clearError();
        clearError();
    }


    private void updateOldPasswordsFromEditTexts() {
        String enteredOldPassword = oldPasswordEditTextHelper.getText();
        updateOldPassword(enteredOldPassword);
    }

    @Override
    protected void onCollapsibleToggle() {
        // Persist the current password from the edit text again.
        updateOldPasswordsFromEditTexts();
    }

    @Override
    protected void notifyOpen() {
        // The EditText should be focused and the keyboard shown.
        if (fragment != null) {
            // Posting to the handler, which belongs to the thread that built the unit, runs focus
            // and keyboard after the current call returns rather than inside the open notification
            // itself. The super notification still runs straight away.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    oldPasswordEditText.requestFocus();
                    fragment.openKeyboardForced();
                }
            });
        }
        super.notifyOpen();
    }

    @Override
    protected void notifyClosing() {
        // The keyboard is hidden only when a fragment is attached; the super notification runs
        // either way.
        if (fragment != null) {
            fragment.closeKeyboard();
        }
        super.notifyClosing();
    }

}

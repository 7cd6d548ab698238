/*
 * Drives a collapsible form section with a new-password field, a confirmation field, an optional
 * help button and an optional mssg01 view. Each keystroke reaches a CustomEditTextHelper's
 * onTextChanged, which turns whitespace-only text into null, stores it, and recomputes the unit's
 * current value through setCurrentValue. That value is set only while both fields hold text.
 * Toggling the section re-reads both fields the same way, opening it posts a focus-and-keyboard
 * request, and closing it hides the keyboard. An onFormViewCreated overload has to run first,
 * because that is where both helpers receive their edit texts and the help button gets its
 * listener.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.modules.public_area.EnrollmentHelpDialogFragment;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class NewPassword3CollapsibleUnit extends BaseCollapsibleUnit implements View.OnClickListener {

    /**
     * Must be non-null by the time the section opens, because the runnable posted in notifyOpen
     * calls requestFocus on it with no null check.
     */
    @Restore
    @ViewById(R.id.newPasswordEditText)
    private CustomEditText newPasswordEditText;

    @Restore
    @ViewById(R.id.newPasswordConfirmationEditText)
    private CustomEditText newPasswordConfirmationEditText;

    /**
     * May be missing from the layout; onFormViewCreated registers the click listener only when it
     * is present.
     */
    @Restore
    @ViewById(R.id.newPasswordHelpImageButton)
    private ImageButton newPasswordHelpImageButton;

    /**
     * The five-argument onFormViewCreated hides this view, and the six-argument one shows it only
     * for non-empty text.
     */
    @Restore
    @ViewById(R.id.mssg01)
    private View mssg01;


    // -------------------------------------------------------------------------------------------
    // Variables
    // -------------------------------------------------------------------------------------------


    private Handler handler = new Handler();


    // -------------------------------------------------------------------------------------------
    // Data Members
    // -------------------------------------------------------------------------------------------


    private String newPassword;
    /**
     * Last confirmation text seen, or null when blank; like newPassword it is refreshed by
     * onTextChanged and on each toggle, never by setNewPasswordConfirmation directly.
     */
    private String newPasswordConfirmation;


    // -------------------------------------------------------------------------------------------
    // CONSTRUCTORS
    // -------------------------------------------------------------------------------------------


    public NewPassword3CollapsibleUnit(int layoutId, BaseFragment fragment, boolean autoToggle) {
        super(layoutId, fragment, autoToggle);
    }

    public NewPassword3CollapsibleUnit(final int newPasswordLayoutId,
                                       final BaseFragment fragment,
                                       EnrollmentHelpDialogFragment.EnrollmentHelpButtonClicked enrollmentHelpButtonClicked) {
        this(newPasswordLayoutId, fragment, false);
        // Kept for onClick; with null the help button still has a listener, but its clicks do
        // nothing.
        this.enrollmentHelpButtonClicked = enrollmentHelpButtonClicked;
    }


    // -------------------------------------------------------------------------------------------
    // FUNCTIONS
    // -------------------------------------------------------------------------------------------


    @SuppressWarnings("unused")
    public void onFormViewCreated(String key, String title, int maximumFilterLength) {

        // The base setup with key and title runs before either field is attached to its helper.
        super.onFormViewCreated(key, title);

        InputFilter[] filters = null;
        // A positive length yields a single LengthFilter, e.g. 8 caps each field at 8 characters;
        // zero or a negative value leaves filters null.
        if (maximumFilterLength > 0) {
            InputFilter filter = new InputFilter.LengthFilter(maximumFilterLength);
            filters = new InputFilter[1];
            filters[0] = filter;
        }
        // Both helpers receive the same array, so both fields share one limit.
        newPasswordEditTextHelper.setup(newPasswordEditText, filters);
        newPasswordConfirmationEditTextHelper.setup(newPasswordConfirmationEditText, filters);

        if (newPasswordHelpImageButton != null) {
            newPasswordHelpImageButton.setOnClickListener(this);
        }
    }

    public void onFormViewCreated(String key,
                                  String title,
                                  int maximumFilterLength,
                                  String newPasswordHint,
                                  String newPasswordConfirmationHint) {
        // Reuses the three-argument setup, then applies the hints; this form always hides mssg01.
        onFormViewCreated(key, title, maximumFilterLength);
        newPasswordConfirmationEditTextHelper.setHint(newPasswordConfirmationHint);
        newPasswordEditTextHelper.setHint(newPasswordHint);

        if (mssg01 != null) {
            mssg01.setVisibility(View.GONE);
        }
    }

    public void onFormViewCreated(String key,
                                  String title,
                                  int maximumFilterLength,
                                  String newPasswordHint,
                                  String newPasswordConfirmationHint,
                                  String mssg01) {
        onFormViewCreated(key, title, maximumFilterLength);
        newPasswordConfirmationEditTextHelper.setHint(newPasswordConfirmationHint);
        newPasswordEditTextHelper.setHint(newPasswordHint);

        if (this.mssg01 != null) {
            // TextUtils.isEmpty counts both null and "" as empty, so either hides the view; any
            // other text, even spaces, is shown through Mssg01Item.setData.
            if (TextUtils.isEmpty(mssg01)) {
                this.mssg01.setVisibility(View.GONE);
            } else {
                this.mssg01.setVisibility(View.VISIBLE);
                Mssg01Item.setData(this.mssg01, mssg01);
            }
        }

    }

    public String getNewPassword() {
        return newPassword;
    }

    public String getNewPasswordConfirmation() {
        return newPasswordConfirmation;
    }

    /**
     * Writes only to the field; the newPassword member changes through the helper's onTextChanged
     * or the next toggle, not here.
     */
    public void setNewPassword(String password) {
        newPasswordEditTextHelper.setText(password);
    }

    public void setNewPasswordConfirmation(String password) {
        newPasswordConfirmationEditTextHelper.setText(password);
    }

    private void updateNewPassword(String newPassword) {
        this.newPassword = newPassword;
        updatePassword();
    }

    private void updateNewPasswordConfirmation(String newPasswordConfirmation) {
        this.newPasswordConfirmation = newPasswordConfirmation;
        updatePassword();
    }


    /**
     * Both fields must hold text before a value is reported, and they are not compared here. For
     * example, "abc" with "abd" yields current value "abc", while "abc" with a null confirmation
     * yields (null, null). The display value is the string that Tools builds from the password,
     * not the raw text.
     */
    private void updatePassword() {
        String currentValue = null;
        String displayValue = null;
        if (!TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(newPasswordConfirmation)) {
            currentValue = newPassword;
            displayValue = Tools.obfuscatePassword(currentValue);
        }
        setCurrentValue(currentValue, displayValue);
    }

    /**
     * Marks the first field and the unit as a whole; the confirmation field's error state stays as
     * it was.
     */
    public void showNewPasswordError() {
        newPasswordEditTextHelper.showError();
        showError();
    }

    public void showNewPasswordConfirmationError() {
        newPasswordConfirmationEditTextHelper.showError();
        showError();
    }

    public void showAllErrors() {
        newPasswordEditTextHelper.showError();
        newPasswordConfirmationEditTextHelper.showError();
        showError();
    }

    @Override
    protected void clearErrors() {
        newPasswordEditTextHelper.clearError();
        newPasswordConfirmationEditTextHelper.clearError();
        clearError();
    }

    /**
     * setCurrentValue runs twice here: first with the fresh password and the old confirmation,
     * then with both fresh, so only the second call reflects the fields as they now are.
     */
    private void updateNewPasswordsFromEditTexts() {
        String updateNewPassword = newPasswordEditTextHelper.getText();
        // Whitespace-only text such as "   " becomes null, the same rule onTextChanged applies.
        if ((updateNewPassword != null) && (updateNewPassword.trim().length() == 0)) {
            updateNewPassword = null;
        }
        updateNewPassword(updateNewPassword);
        String updateNewPasswordConfirmation = newPasswordConfirmationEditTextHelper.getText();
        if ((updateNewPasswordConfirmation != null) && (updateNewPasswordConfirmation.trim().length() == 0)) {
            updateNewPasswordConfirmation = null;
        }
        updateNewPasswordConfirmation(updateNewPasswordConfirmation);
    }

    @Override
    protected void onCollapsibleToggle() {
        // Re-reads both fields whenever the base class reports a toggle.
        updateNewPasswordsFromEditTexts();
    }

    @Override
    protected void notifyOpen() {
        // The Handler was created with the unit, so it posts to that thread's looper; focus and
        // the forced keyboard therefore run after the current message, after super.notifyOpen
        // below. With no fragment nothing is posted.
        if (fragment != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    newPasswordEditText.requestFocus();
                    fragment.openKeyboardForced();
                }
            });
        }
        super.notifyOpen();
    }

    @Override
    protected void notifyClosing() {
        // The keyboard is hidden before the base class hears that the section is closing.
        if (fragment != null) {
            fragment.closeKeyboard();
        }
        super.notifyClosing();
    }

    /**
     * Feeds each change in the first field into newPassword, storing blank text as null, and
     * recomputes the current value.
     */
    private CustomEditTextHelper newPasswordEditTextHelper = new CustomEditTextHelper() {
        @Override
        protected void onSetup() {
        }

        @Override
        protected void onTextChanged(String text) {
            if ((text != null) && (text.trim().length() == 0)) {
                text = null;
            }
            updateNewPassword(text);
        }
    };

    /**
     * Same as the helper above, but for the confirmation field and newPasswordConfirmation.
     */
    private CustomEditTextHelper newPasswordConfirmationEditTextHelper = new CustomEditTextHelper() {
        @Override
        protected void onSetup() {
        }

        @Override
        protected void onTextChanged(String text) {
            if ((text != null) && (text.trim().length() == 0)) {
                text = null;
            }
            updateNewPasswordConfirmation(text);
        }
    };

    /**
     * Package-private; it stays null when the three-argument constructor is used.
     */
    EnrollmentHelpDialogFragment.EnrollmentHelpButtonClicked enrollmentHelpButtonClicked;

    @Override
    public void onClick(View view) {
        // Only the help button fires the callback; other views are ignored, and so is a click when
        // no callback was given.
        if (view.equals(newPasswordHelpImageButton)) {
            if (enrollmentHelpButtonClicked != null) {
                enrollmentHelpButtonClicked.onEnrollmentHelpButtonClicked();
            }
        }
    }
}

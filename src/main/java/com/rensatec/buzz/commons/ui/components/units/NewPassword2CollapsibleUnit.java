/*
 * Collects a new password and its confirmation in two fields of a collapsible form unit. Each edit
 * goes through a text helper into the stored fields, and updatePassword reports a current value
 * only when both are non-empty. Toggling the unit re-reads both fields so the stored values match
 * the views, and the optional help button forwards taps to an enrollment help listener.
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
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.modules.public_area.EnrollmentHelpDialogFragment;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class NewPassword2CollapsibleUnit extends BaseCollapsibleUnit implements View.OnClickListener {
    @Restore
    @ViewById(R.id.newPasswordHelpImageButton)
    private ImageButton newPasswordHelpImageButton;

    @Restore
    @ViewById(R.id.newPasswordEditText)
    private CustomEditText newPasswordEditText;

    @Restore
    @ViewById(R.id.newPasswordConfirmationEditText)
    private CustomEditText newPasswordConfirmationEditText;

    /**
     * Set only by the help-listener constructor; with the other constructor it stays null and help
     * taps are ignored.
     */
    EnrollmentHelpDialogFragment.EnrollmentHelpButtonClicked enrollmentHelpButtonClicked;

    private Handler handler = new Handler();

    private String newPassword;
    private String newPasswordConfirmation;

    /**
     * Each helper stores its field's text and recomputes the unit's value on every change.
     */
    private CustomEditTextHelper newPasswordEditTextHelper = new CustomEditTextHelper() {
        @Override
        protected void onSetup() {
        }

        @Override
        protected void onTextChanged(String newPassword) {
            updateNewPassword(newPassword);
        }
    };
    private CustomEditTextHelper newPasswordConfirmationEditTextHelper = new CustomEditTextHelper() {
        @Override
        protected void onSetup() {
        }

        @Override
        protected void onTextChanged(String newPasswordConfirmation) {
            updateNewPasswordConfirmation(newPasswordConfirmation);
        }
    };

    public NewPassword2CollapsibleUnit(int id, BaseFragment fragment, boolean add) {
        super(id, fragment, add);
    }

    /**
     * Always builds a unit with add set to false.
     */
    public NewPassword2CollapsibleUnit(int id, BaseFragment fragment, EnrollmentHelpDialogFragment.EnrollmentHelpButtonClicked helpListener) {
        this(id, fragment, false);
        enrollmentHelpButtonClicked = helpListener;
    }

    public void onFormViewCreated(String tag, String formTitle, int inputMaxLength) {
        super.onFormViewCreated(tag, formTitle);

        // With a length of zero or less, no filter array is built and null is passed to both
        // helpers, so no length limit is applied.
        InputFilter[] filters = null;
        if(inputMaxLength > 0) {
            InputFilter filterPasswordMaxLength = new InputFilter.LengthFilter(inputMaxLength);
            filters = new InputFilter[1];
            filters[0] = filterPasswordMaxLength;
        }

        newPasswordEditTextHelper.setup(newPasswordEditText, filters);
        newPasswordConfirmationEditTextHelper.setup(newPasswordConfirmationEditText, filters);

        if (newPasswordHelpImageButton != null) {
            newPasswordHelpImageButton.setOnClickListener(this);
        }
    }

    public String getNewPassword() {
        return newPassword;
    }

    public String getNewPasswordConfirmation() {
        return newPasswordConfirmation;
    }

    /**
     * Writes only to the field through its helper; onCollapsibleToggle re-reads the field, so the
     * stored password is current after the next toggle at the latest.
     */
    public void setNewPassword(String newPassword) {
        newPasswordEditTextHelper.setText(newPassword);
    }

    public void setNewPasswordConfirmation(String newPasswordConfirmation) {
        newPasswordConfirmationEditTextHelper.setText(newPasswordConfirmation);
    }

    private void updateNewPassword(String newPassword) {
        this.newPassword = newPassword;

        updatePassword();
    }

    private void updateNewPasswordConfirmation(String newPasswordConfirmation){
        this.newPasswordConfirmation = newPasswordConfirmation;

        updatePassword();
    }

    /**
     * The value is set only when both fields are non-empty; otherwise null title and description
     * clear it. The fields are not compared, so "abc" and "abd" still produce the title "abc" with
     * a description derived from it by a Tools helper.
     */
    private void updatePassword() {
        String title = null;
        String description = null;

        if (!TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(newPasswordConfirmation)) {
            title = newPassword;
            description = Tools.obfuscatePassword(title);
        }


        setCurrentValue(title, description);
    }

    public void showNewPasswordError() {
        newPasswordEditTextHelper.showError();

        showError();
    }

    public void showNewPasswordConfirmationError() {
        newPasswordConfirmationEditTextHelper.showError();

        showError();
    }

    /**
     * Marks both fields and then the unit, for a combined error such as the two values not
     * matching.
     */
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
     * The password is stored before the confirmation; each step recomputes the value, so the
     * second call gives the final result.
     */
    private void updateNewPasswordsFromEditTexts() {
        String newPassword = newPasswordEditTextHelper.getText();
        updateNewPassword(newPassword);

        String newPasswordConfirmation = newPasswordConfirmationEditTextHelper.getText();
        updateNewPasswordConfirmation(newPasswordConfirmation);
    }


    @Override
    protected void notifyOpen() {
        if(fragment != null) {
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
        if(fragment != null) {
            fragment.closeKeyboard();
        }
        super.notifyClosing();
    }

    @Override
    protected void onCollapsibleToggle() {
        updateNewPasswordsFromEditTexts();
    }

    @Override
    public void onClick(View v) {
        // Checks the help button and a non-null listener; other views are ignored.
        if (v.equals(newPasswordHelpImageButton) && enrollmentHelpButtonClicked != null) {
            enrollmentHelpButtonClicked.onEnrollmentHelpButtonClicked();
        }
    }
}

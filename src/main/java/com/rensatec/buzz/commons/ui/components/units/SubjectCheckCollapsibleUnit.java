/*
 * Builds a collapsible form step holding one free-text subject field with an optional length
 * limit. Text changes from the edit-text helper go to updateSubject, which stores the text and
 * gives it unchanged as both the plain and the hidden value to setCurrentValue. Opening the unit
 * focuses the field and forces the keyboard open, closing it hides the keyboard, and each collapse
 * toggle reads the text again from the helper.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.os.Handler;
import android.text.InputFilter;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class SubjectCheckCollapsibleUnit extends BaseCollapsibleUnit {

    private BaseCollapsibleUnit.CustomEditTextHelper subjectEditTextHelper;

    @Restore
    @ViewById(R.id.subjectEditText)
    private CustomEditText subjectEditText;
    private String subject;
    private Handler handler;

    public SubjectCheckCollapsibleUnit(int componentId, BaseFragment fragment, boolean isOptional) {
        super(componentId, fragment, isOptional);
        this.handler = new Handler();
        // Every text change is routed to updateSubject, so subject follows the field as the user
        // types.
        subjectEditTextHelper = new BaseCollapsibleUnit.CustomEditTextHelper() {
            @Override
            protected void onTextChanged(final String text) {
                updateSubject(text);
            }

            @Override
            protected void onSetup() {
            }
        };
    }

    public SubjectCheckCollapsibleUnit(int componentId, BaseFragment fragment) {
        this(componentId, fragment, false);
    }


    public void onFormViewCreated(final String title, final String description) {
        // Passes -1, which the three-argument overload treats as no length limit.
        onFormViewCreated(title, description, -1);
    }

    public void onFormViewCreated(final String title, final String description, final int subjectMaxLength) {
        super.onFormViewCreated(title, description);

        // A positive maximum builds one LengthFilter; zero or a negative value leaves the array
        // null. For example, 40 gives a single LengthFilter(40).
        InputFilter[] subjectFilter = null;
        if (subjectMaxLength > 0) {
            InputFilter subjectMaxLengthFilter = new InputFilter.LengthFilter(subjectMaxLength);
            subjectFilter = new InputFilter[]{subjectMaxLengthFilter};
        }
        subjectEditTextHelper.setup(subjectEditText, subjectFilter);
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String description) {
        subjectEditTextHelper.setText(description);
    }

    private void updateSubject(String value) {
        this.subject = value;
        // The hidden value is the raw text itself, so nothing is masked here.
        String subjectHidden = value;
        setCurrentValue(value, subjectHidden);
    }

    public void showSubjectError() {
        subjectEditTextHelper.showError();
        showError();
    }

    @Override
    protected void clearErrors() {
        subjectEditTextHelper.clearError();
        clearError();
    }

    private void updateSubjectFromEditText() {
        String subject = subjectEditTextHelper.getText();
        updateSubject(subject);
    }

    @Override
    protected void onCollapsibleToggle() {
        // Reading the text again on every toggle keeps subject and the current value in step with
        // the field at that moment.
        updateSubjectFromEditText();
    }

    @Override
    protected void notifyOpen() {
        if (fragment != null) {
            // Posted so that, on the handler's thread, focus and the forced keyboard come after
            // super.notifyOpen() returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    subjectEditText.requestFocus();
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

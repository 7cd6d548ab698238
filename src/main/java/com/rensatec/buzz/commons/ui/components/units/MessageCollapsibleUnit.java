/*
 * A collapsible form section holding one free-text message field. Each edit is copied into message
 * and reported as the unit's current value. Opening the unit focuses the field and forces the
 * keyboard open, but only when the field is editable. Closing the unit hides the keyboard.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.os.Handler;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class MessageCollapsibleUnit extends BaseCollapsibleUnit {

    private String message;

    @ViewById(R.id.messageEditText)
    @Restore
    private CustomEditText messageEditText;

    private Handler handler = new Handler();

    private CustomEditTextHelper messageEditTextHelper = new CustomEditTextHelper() {

        @Override
        protected void onTextChanged(String value) {
            updateMessage(value);
            // The same text is passed as both arguments.
            setCurrentValue(value, value);
        }

        @Override
        protected void onSetup() {
        }
    };

    public MessageCollapsibleUnit(int containerId, BaseFragment fragment, boolean optional) {
        super(containerId, fragment, optional);
    }

    @Override
    public void onFormViewCreated(String tag, String title) {
        super.onFormViewCreated(tag, title);
        messageEditTextHelper.setup(messageEditText, null);
    }

    private void updateMessage(String message) {
        this.message = message;
    }

    public void showMessageError() {
        messageEditTextHelper.showError();
        showError();
    }

    @Override
    protected void clearErrors() {
        messageEditTextHelper.clearError();
        clearError();
    }

    @Override
    protected void notifyOpen() {
        if (fragment != null) {
            // The posted runnable runs on a later pass of the handler's looper, so the focus
            // request and keyboard come after this method and super.notifyOpen have returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    boolean editable = messageEditTextHelper.isEditable();

                    // A read-only field gets neither focus nor the keyboard.
                    if (editable) {
                        messageEditTextHelper.requestFocus();
                        fragment.openKeyboardForced();
                    }
                }
            });

        }
        super.notifyOpen();
    }

    @Override
    protected void notifyClosing() {
        if (fragment != null) fragment.closeKeyboard();
        super.notifyClosing();
    }

    public String getMessage() {
        // Returns null until the helper reports its first text change.
        return message;
    }

}

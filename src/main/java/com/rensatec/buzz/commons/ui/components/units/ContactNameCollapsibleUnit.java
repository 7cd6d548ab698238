/*
 * Holds a contact name typed into one text field of a collapsible unit. Text changes and each
 * collapse toggle copy the field into name and pass it to setCurrentValue as both value and label.
 * Opening posts focus and a forced keyboard through a Handler, and closing hides the keyboard. The
 * error methods mark the field and the unit together.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.os.Handler;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class ContactNameCollapsibleUnit extends BaseCollapsibleUnit {
    @Restore
    @ViewById(R.id.contactNameEditText)
    private CustomEditText contactNameEditText;

    private Handler handler = new Handler();
    private String name;

    public ContactNameCollapsibleUnit(int componentId, BaseFragment fragment) {
    	this(componentId, fragment, false);
    }
    
    public ContactNameCollapsibleUnit(int componentId, BaseFragment fragment, boolean optional) {
        super(componentId, fragment, optional);
    }

    /**
     * Routes each field change into updateName, so name tracks the text without a separate read.
     */
    private CustomEditTextHelper contactNameEditTextHelper = new CustomEditTextHelper() {
        @Override
        protected void onSetup() {}
        @Override
        protected void onTextChanged(String text) {
            updateName(text);
        }
    };

    @Override
    public void onFormViewCreated(String collapsibleId, String title) {
        super.onFormViewCreated(collapsibleId, title);
        contactNameEditTextHelper.setup(contactNameEditText, null);
    }

    @Override
    public void requestFocus() {
    	contactNameEditTextHelper.requestFocus();
    }
    
    public String getName() {
        return name;
    }
    
    /**
     * Writes to the field through the helper instead of assigning name; name is refreshed from the
     * field on the next text change or toggle.
     */
    public void setName(String name) {
    	contactNameEditTextHelper.setText(name);
    }

    private void updateName(String name) {
        this.name = name;
        setCurrentValue(name, name);
    }
    
    private void updateFromEditTexts() {
        String nameValue = contactNameEditTextHelper.getText();
        updateName(nameValue);
    }

    public void showNameError() {
        contactNameEditTextHelper.showError();
        showError();
    }

    @Override
    protected void clearErrors() {
        contactNameEditTextHelper.clearError();
        clearError();
    }

    /**
     * Re-reads the field on every toggle, so name matches the field even if no change callback has
     * run since the text was set.
     */
    @Override
    protected void onCollapsibleToggle() {
        updateFromEditTexts();
    }

    @Override
    protected void notifyOpen() {
        if (fragment != null) {
            // Runs after this method and super.notifyOpen have returned; focus goes through the
            // helper rather than straight to the view.
            handler.post(new Runnable() {
                @Override
                public void run() {
                	ContactNameCollapsibleUnit.this.contactNameEditTextHelper.requestFocus();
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

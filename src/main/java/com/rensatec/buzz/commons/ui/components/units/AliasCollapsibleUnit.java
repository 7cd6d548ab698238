package com.rensatec.buzz.commons.ui.components.units;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.components.items.Mssg01Item;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

/**
 * Collapsible unit that shows an edit text to enter an alias.
 *
 * @see BaseCollapsibleUnit
 */
public class AliasCollapsibleUnit extends BaseCollapsibleUnit {

    /**
     * The alias value.
     */
    private String alias;

    /**
     * The alias edit text.
     */
    @Restore
    @ViewById(R.id.aliasEditText)
    private CustomEditText aliasEditText;

    /**
     * The mssg01 legend
     */
    @Restore
    @ViewById(R.id.mssg01)
    private View mssg01;

    /**
     * The handler used to post tasks to be run on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * The custom alias edit text helper.
     */
    private CustomEditTextHelper aliasEditTextHelper = new CustomEditTextHelper() {

        /** {@inheritDoc} */
        @Override
        protected void onSetup() {
            // Do nothing here
        }

        /** {@inheritDoc} */
        @Override
        protected void onTextChanged(String text) {
            // updateAlias sets the current value to null for empty text; the next call then
            // overrides it with the raw text, so empty text ends as "" and not null.
            updateAlias(text);
            setCurrentValue(text, text);
        }
    };

    /**
     * Instantiates a new collapsible alias unit.
     *
     * @param collapsibleId the collapsible id
     * @param fragment      the collapsible fragment
     * @param isOptional    indicates whether the component is optional or not
     */
    public AliasCollapsibleUnit(int collapsibleId, BaseFragment fragment, boolean isOptional) {
        super(collapsibleId, fragment, isOptional);
    }

    /**
     * Instantiates a new collapsible alias unit.
     *
     * @param collapsibleId the collapsible id
     * @param fragment      the collapsible fragment
     */
    public AliasCollapsibleUnit(int collapsibleId, BaseFragment fragment) {

        // Unlike the other units, this overload makes the alias optional.
        this(collapsibleId, fragment, true);
    }

    /**
     * On form view created.
     *
     * @param subject the subject
     * @param title   the title
     * @param mssg01  the legend message, hidden when empty
     */
    public void onFormViewCreated(String subject, String title, String mssg01) {

        super.onFormViewCreated(subject, title);

        aliasEditTextHelper.setup(aliasEditText, null);

        // The legend view may be missing from the layout. An empty legend hides it rather than
        // showing blank text.
        if (this.mssg01 != null) {
            if (TextUtils.isEmpty(mssg01)) {
                this.mssg01.setVisibility(View.GONE);
            } else {
                Mssg01Item.setData(this.mssg01, mssg01);
            }
        }
    }

    public void onFormViewCreated(String subject, String title, String mssg01, String alias, String hint, boolean isEditable) {

        onFormViewCreated(subject, title, mssg01);

        aliasEditTextHelper.setText(alias);
        aliasEditTextHelper.setHint(hint);
        // Blocks or allows opening of the collapsible component, not typing in the edit text.
        setEditable(isEditable);

        // An empty alias leaves the current value as it was.
        if (!TextUtils.isEmpty(alias)) {
            setCurrentValue(alias, alias);
        }
    }

    public String getAlias() {
        return alias;
    }

    /**
     * Sets the alias.
     *
     * @param alias the new alias
     */
    public void updateAlias(String alias) {
        this.alias = alias;
        updateAlias();
    }

    /**
     * Update the current value from the alias.
     *
     */
    private void updateAlias() {

        // A null or empty alias sets both subject and form to null, which clears the shown value.
        String form = null;
        String subject = null;

        if (!TextUtils.isEmpty(alias)) {
            subject = alias;
            form = subject;
        }
        setCurrentValue(subject, form);
    }

    /**
     * Sets whether the collapsible component can be opened.
     *
     * @param isEditable true if the component can be opened for edition
     */
    public void setEditable(boolean isEditable) {
        // Opening is blocked when the unit is not editable.
        collapsibleComponent.setCollapsibleComponentOpeningBlocked(!isEditable);
    }

    /**
     * Show the error on the alias edit text.
     */
    public void showAliasError() {
        aliasEditTextHelper.showError();
        showError();
    }

    /** {@inheritDoc} */
    @Override
    protected void clearErrors() {

        aliasEditTextHelper.clearError();
        clearError();
    }

    /**
     * Update alias from the alias edit text.
     */
    private void updateAliasFromEditTexts() {
        String aliasEditedValue = aliasEditTextHelper.getText();
        updateAlias(aliasEditedValue);
    }

    /** {@inheritDoc} */
    @Override
    protected void onCollapsibleToggle() {
        updateAliasFromEditTexts();
    }

    /**
     * Notify the fragment opening of this collapsible unit for UI changes.
     */
    @Override
    protected void notifyOpen() {

        if (fragment != null) {
            handler.post(new Runnable() {

                /** {@inheritDoc} */
                @Override
                public void run() {
                    // Focus and keyboard are requested only when the helper reports the field as
                    // editable.
                    boolean isEditable = aliasEditTextHelper.isEditable();
                    if (isEditable) {
                        aliasEditTextHelper.requestFocus();
                        fragment.openKeyboardForced();
                    }
                }
            });
        }
        super.notifyOpen();
    }

    /**
     * Notify the fragment closing of this collapsible unit for UI changes.
     */
    @Override
    protected void notifyClosing() {

        if (fragment != null) {
            fragment.closeKeyboard();
        }
        super.notifyClosing();
    }

    public void setAliasEditText(String alias) {
        // Writes the view directly; the alias field is not assigned here.
        aliasEditText.setText(alias);
    }
}

/*
 * Collects an identification type from a spinner and an identification number from an edit text
 * inside a collapsible form unit. onFormViewCreated attaches two helpers to the views, and their
 * callbacks copy each selection or text change into the identificationType and
 * identificationNumber fields that the getters return. Choosing a type also shows the number
 * field, focuses it and forces the keyboard open. Opening the unit posts the same
 * focus-and-keyboard step, closing hides the keyboard, and the error methods mark a helper and the
 * unit itself.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomEditText;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.rensatec.buzz.modules.transfers.adapters.TextCollectionSpinnerAdapter;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.List;

public class UserIdentificationCollapsibleUnit extends BaseCollapsibleUnit {

    @Restore
    @ViewById(R.id.identificationSpinner)
    private CustomSpinner identificationSpinner;

    @Restore
    @ViewById(R.id.identificationEditText)
    private CustomEditText identificationEditText;

    private TextCollectionSpinnerAdapter letterSpinnerAdapter;

    private String identificationType;
    private String identificationNumber;

    private Handler handler = new Handler();

    /**
     * Runs the number-field reveal both on setup and on every selection, and stores each selected
     * value through updateIdentificationType.
     */
    private CustomSpinnerHelper<String> identificationSpinnerHelper = new CustomSpinnerHelper<String>() {
        @Override
        protected void onSetup() {
            String type = identificationSpinnerHelper.getSelectedValue();
            ensureIdentificationNumberAvailability(type);
        }

        @Override
        protected void onValueSelected(String value) {
            updateIdentificationType(value);
        }
    };

    /**
     * Every text change is copied into identificationNumber, so getIdentificationNumber reflects
     * the field without reading the view.
     */
    private CustomEditTextHelper identificationNumberEditTextHelper = new CustomEditTextHelper(false
    ) {
        @Override
        protected void onSetup() {
            String type = identificationSpinnerHelper
                    .getSelectedValue();
            ensureIdentificationNumberAvailability(type);
        }

        @Override
        protected void onTextChanged(String text) {
            updateIdentificationNumber(text);
        }
    };

    public UserIdentificationCollapsibleUnit(int componentId,
            BaseFragment fragment, boolean optional) {
        super(componentId, fragment, optional);
    }

    public UserIdentificationCollapsibleUnit(int componentId,
            BaseFragment fragment) {
        this(componentId, fragment, false);
    }

    /**
     * Does nothing while fragment is null; otherwise makes the number field visible, focuses it
     * and forces the keyboard, whatever type is passed.
     */
    private void ensureIdentificationNumberAvailability(String type) {
        if (fragment != null) {
            identificationNumberEditTextHelper
                    .setVisibility(View.VISIBLE);
            identificationNumberEditTextHelper.requestFocus();
            fragment.openKeyboardForced();
        }
    }

    /**
     * Both helpers are attached only when getContext returns non-null; with no context the spinner
     * and edit text get no adapter or callbacks and the stored values stay null.
     */
    public void onFormViewCreated(String tag, String title,
            List<String> identificationTypes) {
        super.onFormViewCreated(tag, title);

        Context c = getContext();
        if (c != null) {
            letterSpinnerAdapter = new TextCollectionSpinnerAdapter(c);
            identificationSpinnerHelper.setup(identificationSpinner,
                    letterSpinnerAdapter, identificationTypes);
            identificationNumberEditTextHelper.setup(identificationEditText,
                    null);
        }
    }

    public String getIdentificationNumber() {
        return identificationNumber;
    }

    private void updateIdentificationType(String value) {
        identificationType = value;
        setCurrentValue();
        ensureIdentificationNumberAvailability(value);
    }

    private void updateIdentificationNumber(String value) {
        this.identificationNumber = value;
        setCurrentValue();
    }

    private void setCurrentValue() {
    }

    /**
     * Unlike showEmptyIdentificationTypeError, this marks the unit as failed rather than opening
     * it.
     */
    public void showIdentificationTypeError() {
        identificationSpinnerHelper.showError();
        showError();
    }

    /**
     * Opens the unit so the user can see and pick the missing type.
     */
    public void showEmptyIdentificationTypeError() {
        identificationSpinnerHelper.showEmptyError();
        open();
    }

    public void showIdentificationNumberError() {
        identificationNumberEditTextHelper.showError();
        showError();
    }

    /**
     * Clears both field errors and the unit's own error, so a later validation starts from a clean
     * state.
     */
    @Override
    protected void clearErrors() {
        identificationSpinnerHelper.clearError();
        identificationNumberEditTextHelper.clearError();
        clearError();
    }

    @Override
    protected void notifyOpen() {
        if (fragment != null) {
            // Posting defers the focus and keyboard request to a later pass of the looper of the
            // thread that built this unit, after super.notifyOpen below has run; fragment is
            // checked again inside because it may have become null by then.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    identificationEditText.requestFocus();
                    if (fragment != null) {
                        fragment.openKeyboardForced();
                    }
                }
            });
        }
        super.notifyOpen();
    }

    @Override
    protected void notifyClosing() {
        // The keyboard is hidden before the base class handles the closing.
        if (fragment != null) {
            fragment.closeKeyboard();
        }
        super.notifyClosing();
    }

    public String getIdentificationType() {
        return identificationType;
    }

    /**
     * Changes only the stored field; the spinner selection is untouched, and the next selection
     * overwrites this value.
     */
    public void setIdentificationType(String identificationType) {
        this.identificationType = identificationType;
    }

}

/*
 * Collapsible unit with one spinner of Timetable entries. Picking an entry stores its code in
 * selectedBank, sets the unit's value to the entry with its description as the display text, and
 * clears any errors. onFormViewCreated with the list of entries must run to bind the spinner; with
 * no context nothing is bound and getSpinnerAdapter returns null.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.content.Context;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.rensatec.buzz.model.Timetable;
import com.rensatec.buzz.modules.personal_area.adapters.HoursCollectionSpinnerAdapter;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.List;

/**
 * @see #onFormViewCreated(String, String, List)
 */
public class HoursCollapsibleUnit extends BaseCollapsibleUnit {

    /**
     * Bound to the accountsSpinnerSource view and filled with Timetable entries.
     */
    @Restore
    @ViewById(R.id.accountsSpinnerSource)
    private CustomSpinner bankSpinner;

    /**
     * Code of the last chosen Timetable from getCodTimetable; null until a selection is made or
     * setSelectedBank is called.
     */
    private String selectedBank;
    private HoursCollectionSpinnerAdapter spinnerAdapter;

    private CustomSpinnerHelper<Timetable> banksSpinnerHelper = new CustomSpinnerHelper<Timetable>() {
        @Override
        protected void onSetup() {

        }

        @Override
        protected void onValueSelected(Timetable value) {
            // The code is kept apart from the unit's value, which pairs the whole Timetable with
            // its description for display.
            setSelectedBank(value.getCodTimetable());
            setCurrentValue(value, value.getDesTimeTable());

            // A new choice removes a mark left by showBankError.
            clearErrors();
        }
    };

    public HoursCollapsibleUnit(int id, BaseFragment fragment) {
        this(id, fragment, false);
    }

    public HoursCollapsibleUnit(int id, BaseFragment fragment, boolean isOptional) {
        super(id, fragment, isOptional, true);
    }

    public void onFormViewCreated(String currentValue, String logTag, List<Timetable> hours) {
        super.onFormViewCreated(currentValue, logTag);

        Context context = getContext();
        if (context != null) {
            // Create spinner adapter
            spinnerAdapter = new HoursCollectionSpinnerAdapter(context);
            // Creates the adapter only when a context exists, so getSpinnerAdapter can return null
            // before this or without a context.
            banksSpinnerHelper.setup(bankSpinner, spinnerAdapter, hours);
        }
    }

    public String getSelectedBank() {
        return selectedBank;
    }

    public void setSelectedBank(String selectedBank) {
        this.selectedBank = selectedBank;
    }

    public HoursCollectionSpinnerAdapter getSpinnerAdapter() {
        return spinnerAdapter;
    }

    public void showBankError() {
        banksSpinnerHelper.showError();

        showError();
    }

    @Override
    protected void clearErrors() {
        banksSpinnerHelper.clearError();

        clearError();
    }

    @Override
    protected void onCollapsibleToggle() {
    }

    @Override
    protected void notifyOpen() {
        super.notifyOpen();
    }

    @Override
    protected void notifyClosing() {
        // Closing hides the keyboard; opening adds no focus work because the unit has no text
        // field.
        if (fragment != null) {
            fragment.closeKeyboard();
        }

        super.notifyClosing();
    }

    public CustomSpinner getBankSpinner() {
        return bankSpinner;
    }
}

/*
 * Lets the user pick a room from a spinner inside a collapsible unit. onFormViewCreated fills the
 * spinner through a CustomSpinnerHelper. Picking a room stores its description, rebuilds the
 * extra-information panel with the room's address, tells the DateSelectedListener, and sets the
 * unit value to the Room with its description as display text. Closing the unit hides the
 * keyboard.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.components.items.LstDat01Item;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.rensatec.buzz.model.Room;
import com.rensatec.buzz.modules.personal_area.adapters.RoomCollectionSpinnerAdapter;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.List;

public class RoomsCollapsibleUnit extends BaseCollapsibleUnit {
    @Restore @ViewById(R.id.accountsSpinnerSource) private CustomSpinner bankSpinner;
    @ViewById(R.id.otherInformationLinearLayout) protected LinearLayout otherInformationLinearLayout;

    private String selectedBank;

    private RoomCollectionSpinnerAdapter spinnerAdapter;

    /**
     * Called on every spinner selection. It is used without a null check, so it must be non-null
     * before the first pick.
     */
    private DateSelectedListener dateSelectedListener;

    private CustomSpinnerHelper<Room> banksSpinnerHelper;

    public RoomsCollapsibleUnit(int componentId, BaseFragment fragment,
                                boolean isOptional, final DateSelectedListener dateSelectedListener) {

        super(componentId, fragment, isOptional, true);

        this.dateSelectedListener = dateSelectedListener;

        this.banksSpinnerHelper = new CustomSpinnerHelper<Room>() {

            @Override
            protected void onSetup() {

            }

            @Override
            protected void onValueSelected(Room item) {
                setSelectedBank(item.getDesRoom());
                onDataExtraForRoom(item);
                dateSelectedListener.onDateSelectedFromRoom(item);
                setCurrentValue(item, item.getDesRoom());
            }
        };
    }

    /**
     * When getContext() returns null, the spinner is not set up and getSpinnerAdapter keeps
     * returning null.
     */
    public void onFormViewCreated(String currentValue, String mainLabel, List<Room> banks) {
        super.onFormViewCreated(currentValue, mainLabel);

        Context context = getContext();
        if (context != null) {
            spinnerAdapter = new RoomCollectionSpinnerAdapter(context);
            this.banksSpinnerHelper.setup(bankSpinner, spinnerAdapter, banks);
        }
    }

    public String getSelectedBank() {
        return selectedBank;
    }

    public void setSelectedBank(String selectedBank) {
        this.selectedBank = selectedBank;
    }

    public RoomCollectionSpinnerAdapter getSpinnerAdapter() {
        return spinnerAdapter;
    }

    public void showBankError() {
        banksSpinnerHelper.showError();
        showError();
    }

    /**
     * Clears only the unit-level error. The spinner helper's error from showBankError is not
     * cleared here.
     */
    @Override
    protected void clearErrors() {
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
        if (fragment != null) {
            fragment.closeKeyboard();
        }

        super.notifyClosing();
    }

    /**
     * Rebuilds the panel as a single address row for the given room. A null room just empties the
     * panel.
     */
    public void onDataExtraForRoom(Room data) {
        if (data != null) {
            otherInformationLinearLayout.removeAllViews();
            View view1 = LstDat01Item.inflateView(getContext(), otherInformationLinearLayout);
            LstDat01Item.setShortTitleVariableValue(view1, getContext().getString(R.string.address), data.getDesAddress());
            otherInformationLinearLayout.addView(view1);
        } else {
            otherInformationLinearLayout.removeAllViews();
        }
    }


    public interface DateSelectedListener {
        void onDateSelectedFromRoom(Room room);
    }
}

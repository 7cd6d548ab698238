/*
 * Shows checkbook quantities as radio buttons inside a collapsible unit, relying on
 * BaseOptionCollapsibleUnit to build the buttons from the list passed to onFormViewCreated. Each
 * button is labelled from the checkbooks plural resource and carries its quantity as both view id
 * and tag. That lets getOption turn a selected id back into the quantity. The two-argument
 * constructor makes the unit required and turns off auto-selection.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomRadioButton;
import com.rensatec.buzz.commons.ui.widget.CustomRadioGroup;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

import java.util.List;

public class CheckbookQtyCollapsibleUnit extends BaseOptionCollapsibleUnit<Integer> {

    /** Muestra opciones de cantidad de chequeras */
    @Restore
    @ViewById(R.id.checkbookQtyRadioGroup)
    private CustomRadioGroup checkbookQtyRadioGroup;
    @Restore
    @ViewById(R.id.warning_message_container)
    private LinearLayout warningMessageContainer;


    public CheckbookQtyCollapsibleUnit(int componentId, BaseFragment fragment) {
        this(componentId, fragment, false, false);
    }

    public CheckbookQtyCollapsibleUnit(int componentId, BaseFragment fragment,
                                       boolean isOptional, boolean autoSelectValue) {
        super(componentId, fragment, isOptional, autoSelectValue);
    }

    @Override
    public void onFormViewCreated(final String collapsibleId, String title, List<Integer>  quantityOptions) {
        super.onFormViewCreated(collapsibleId, title, quantityOptions);

    }

    /**
     * Removes every button from the group, so options must be supplied again before any can be
     * chosen.
     */
    public void clearRadioGroup() {
        getCustomRadioGroup().removeAllViews();
    }

    @Override
    protected CustomRadioGroup getCustomRadioGroup() {
        return checkbookQtyRadioGroup;
    }

    /**
     * A null option leaves the button as created. For option 3 the button shows the plural text
     * for 3 and gets tag 3 and id 3; two equal quantities would share one id.
     */
    @Override
    protected void setupCustomRadioButton(CustomRadioButton customRadioButton, Integer option) {
        if (option != null) {
            customRadioButton.setText(getFormattedOption(option));
            customRadioButton.setTag(option);
            customRadioButton.setId(option);
        }
    }

    @Override
    protected void setupCustomRadioButton(CustomRadioButton customRadioButton,
                                          Integer option, Integer code) {
    }

    /**
     * Looks the id up only inside this unit's radio group; returns null when the group is not
     * bound or no child has that id.
     */
    @Override
    protected Integer getOption(int optionId) {
        View v = null;
        if(this.checkbookQtyRadioGroup != null){
            v = this.checkbookQtyRadioGroup.findViewById(optionId);
        }
        return v != null? (Integer) v.getTag():null;
    }

    /**
     * The quantity both picks the plural form and fills the format argument; a null option yields
     * a null label.
     */
    @Override
    protected String getFormattedOption(Integer option) {
        return option != null ? getContext().getResources().getQuantityString(R.plurals.checkbooks,
                option, option) : null;
    }

	public LinearLayout getWarningMessageContainer() {
		return warningMessageContainer;
	}

}

package com.rensatec.buzz.commons.ui.components.units;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

/**
 * Collapsible form unit that contains a spinner with the
 * source cards dropdown options.
 *
 */
public class CardAvailableCollapsibleSourceUnit extends CardAvailableCollapsibleUnit {

    // ui
    @ViewById(R.id.sourceCardsSpinner)
    @Restore
    private CustomSpinner cardsSpinner;

    /**
     * @param componentId id of the collapsible component.
     * @param fragment    parent fragment.
     */
    public CardAvailableCollapsibleSourceUnit(final int componentId, final BaseFragment fragment) {
        // Defaults to not optional, with the value selected automatically.
        this(componentId, fragment, false, true);
    }

    /**
     * @param componentId       id of the collapsible component.
     * @param fragment          parent fragment.
     * @param isAutoSelectValue true if a value should be selected automatically
     */
    public CardAvailableCollapsibleSourceUnit(final int componentId, final BaseFragment fragment, final boolean isAutoSelectValue) {
        // Not optional.
        this(componentId, fragment, false, isAutoSelectValue);
    }

    /**
     * @param componentId       id of the collapsible component.
     * @param fragment          parent fragment.
     * @param isOptional        true if the unit is optional
     * @param isAutoSelectValue true if a value should be selected automatically
     */
    public CardAvailableCollapsibleSourceUnit(final int componentId, final BaseFragment fragment,
            final boolean isOptional, final boolean isAutoSelectValue) {
        super(componentId, fragment, isOptional, isAutoSelectValue);
    }

    /**
     * Supplies the source cards spinner. This override is all this class changes from
     * CardAvailableCollapsibleUnit.
     */
    @Override
    protected CustomSpinner getCustomSpinner() {
        return cardsSpinner;
    }
}

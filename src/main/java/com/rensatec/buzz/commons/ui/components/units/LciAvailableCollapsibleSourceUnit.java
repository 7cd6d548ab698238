/*
 * Supplies the source-cards spinner from the layout to the Lci unit base, which handles listing,
 * naming and the detail rows.
 */
package com.rensatec.buzz.commons.ui.components.units;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class LciAvailableCollapsibleSourceUnit extends LciAvailableCollapsibleUnit {

    private @Restore
    @ViewById(R.id.sourceCardsSpinner)
    CustomSpinner cardsSpinner;

    /**
     * The shorter constructors make the unit required and, without a flag, auto-select a value.
     */
    public LciAvailableCollapsibleSourceUnit(int titleComponentId, BaseFragment fragment) {
        this(titleComponentId, fragment, false, true);
    }

    public LciAvailableCollapsibleSourceUnit(int titleComponentId, BaseFragment fragment, boolean isAutoSelectValue) {
        this(titleComponentId, fragment, false, isAutoSelectValue);
    }

    public LciAvailableCollapsibleSourceUnit(int titleComponentId, BaseFragment fragment, boolean isOptional, boolean isAutoSelectValue){
        super(titleComponentId, fragment, isOptional, isAutoSelectValue);
    }

    /**
     * Returns the spinner injected from sourceCardsSpinner, so the base class works on that list.
     */
    @Override
    protected CustomSpinner getCustomSpinner() {
        return cardsSpinner;
    }
}

/*
 * Supplies the cuota spinner to the Lci unit base, reusing its adapter, naming and detail rows.
 */
package com.rensatec.buzz.commons.ui.components.units;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class LciCuotaCollapsibleUnit extends LciAvailableCollapsibleUnit {

    @Restore
    @ViewById(R.id.cuotaSpinner)
    private
    CustomSpinner cuotasSpinner;

    /**
     * Defaults: a required unit with auto-selection on.
     */
    public LciCuotaCollapsibleUnit(int titleComponentId, BaseFragment fragment) {
        this(titleComponentId, fragment, false, true);
    }

    public LciCuotaCollapsibleUnit(int titleComponentId, BaseFragment fragment, boolean isAutoSelectValue) {
        this(titleComponentId, fragment, false, isAutoSelectValue);
    }

    public LciCuotaCollapsibleUnit(int titleComponentId, BaseFragment fragment, boolean isOptional, boolean isAutoSelectValue) {
        super(titleComponentId, fragment, isOptional, isAutoSelectValue);
    }

    /**
     * Shows the error through the base unit's product error, with no field helper involved.
     */
    public void showcuotaError() {
        showProductError();
    }

    /**
     * Returns the spinner injected from cuotaSpinner for the base class to fill and read.
     */
    @Override
    protected CustomSpinner getCustomSpinner() {
        return cuotasSpinner;
    }
}

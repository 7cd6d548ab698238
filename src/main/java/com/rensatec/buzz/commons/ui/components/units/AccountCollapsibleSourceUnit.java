/*
 * A source-account variant of the account collapsible unit that keeps all of its parent's
 * behaviour and only hands the base class a different spinner, the one bound to
 * accountsSpinnerSource.
 */
package com.rensatec.buzz.commons.ui.components.units;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class AccountCollapsibleSourceUnit extends AccountCollapsibleUnit {

    @Restore
    @ViewById(R.id.accountsSpinnerSource)
    private CustomSpinner accountsSpinner;

    public AccountCollapsibleSourceUnit(int headerViewId, BaseFragment baseFragment) {
        // Defaults to a required unit that auto-selects the first enabled value.
        this(headerViewId, baseFragment, false, true);
    }

    public AccountCollapsibleSourceUnit(int headerViewId, BaseFragment baseFragment,
            boolean autoSelectFirstEnabledValue) {
        this(headerViewId, baseFragment, false, autoSelectFirstEnabledValue);
    }

    public AccountCollapsibleSourceUnit(int headerViewId, BaseFragment baseFragment,
            boolean isOptional, boolean autoSelectFirstEnabledValue) {
        super(headerViewId, baseFragment, isOptional, autoSelectFirstEnabledValue);
    }

    /**
     * Overriding the getter makes the base class drive this spinner rather than the one the parent
     * injects under accountsSpinner.
     */
    @Override
    protected CustomSpinner getCustomSpinner() {
        return accountsSpinner;
    }
}

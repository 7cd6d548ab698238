/*
 * An AccountCollapsibleUnit for the destination account, which overrides getCustomSpinner to
 * supply the spinner injected from the destination layout id instead of the parent's.
 */
package com.rensatec.buzz.commons.ui.components.units;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class AccountCollapsibleDestinationUnit extends AccountCollapsibleUnit {

    @Restore
    @ViewById(R.id.accountsSpinnerDestination)
    private CustomSpinner accountsSpinner;

    /**
     * Default: not optional and auto-select on; the second constructor lets the caller choose
     * auto-select.
     */
    public AccountCollapsibleDestinationUnit(int id, BaseFragment fragment) {
        this(id, fragment, false, true);
    }

    public AccountCollapsibleDestinationUnit(int id, BaseFragment fragment, boolean isAutoSelectValue) {
        this(id, fragment, false, isAutoSelectValue);
    }

    public AccountCollapsibleDestinationUnit(int id, BaseFragment fragment,
                                             boolean isOptional, boolean isAutoSelectValue) {
        super(id, fragment, isOptional, isAutoSelectValue);

    }

    @Override
    protected CustomSpinner getCustomSpinner() {
        return accountsSpinner;
    }
}

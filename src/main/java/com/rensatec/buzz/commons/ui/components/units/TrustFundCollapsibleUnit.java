/*
 * Lets the user pick a trust fund from a spinner. The base product unit drives the spinner
 * returned by getCustomSpinner, fills it through a trust-fund adapter created here, and shows each
 * choice by its friendly name from TrustFundUtils.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.content.Context;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.adapters.CollectionSpinnerAdapter;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.rensatec.buzz.model.TrustFund;
import com.rensatec.buzz.model.utils.TrustFundUtils;
import com.rensatec.buzz.modules.transfers.adapters.TrustFundCollectionSpinnerAdapter;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class TrustFundCollapsibleUnit extends BaseProductCollapsibleUnit<TrustFund> {

    /**
     * Bound from the layout and restored with the unit's state; it is the only view this subclass
     * supplies to the base unit.
     */
    @Restore
    @ViewById(R.id.accountsSpinnerSource)
    private CustomSpinner accountSpinner;

    public TrustFundCollapsibleUnit(int id, BaseFragment fragment) {
        this(id, fragment, false, true);
    }

    public TrustFundCollapsibleUnit(int id, BaseFragment fragment, boolean autoSelect) {
        this(id, fragment, false, autoSelect);
    }

    public TrustFundCollapsibleUnit(int id, BaseFragment fragment, boolean optional,
            boolean autoSelect) {
        super(id, fragment, optional, autoSelect);
    }

    @Override
    protected CustomSpinner getCustomSpinner() {
        return accountSpinner;
    }

    /**
     * Each call builds a new adapter for the given context.
     */
    @Override
    protected CollectionSpinnerAdapter<TrustFund> createCollectionSpinnerAdapter(Context context) {
        return new TrustFundCollectionSpinnerAdapter(context);
    }

    @Override
    protected String getFormattedProductName(TrustFund option) {
        return TrustFundUtils.getFriendlyName(option);
    }

    public void onDataCardSelected(Double parsedPrevious, Double parsedCurrent) {

    }
}

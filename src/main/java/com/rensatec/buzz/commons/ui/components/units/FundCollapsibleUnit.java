/*
 * Spinner unit for choosing a Fund that supplies the three pieces its BaseProductCollapsibleUnit
 * parent asks for: the fundsSpinner view, a FundCollectionSpinnerAdapter and the display name from
 * FundUtils.getFriendlyName.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.content.Context;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.adapters.CollectionSpinnerAdapter;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.rensatec.buzz.model.Fund;
import com.rensatec.buzz.model.utils.FundUtils;
import com.rensatec.buzz.modules.transfers.adapters.FundCollectionSpinnerAdapter;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

public class FundCollapsibleUnit extends BaseProductCollapsibleUnit<Fund> {

    @Restore
    @ViewById(R.id.fundsSpinner)
    private CustomSpinner fundsSpinner;

    /**
     * Defaults to a required unit with isAutoSelectValue true.
     */
    public FundCollapsibleUnit(int id, BaseFragment fragment) {
        this(id, fragment, false, true);
    }

    /**
     * Keeps the unit required; only the auto-select flag is chosen by the caller.
     */
    public FundCollapsibleUnit(int id, BaseFragment fragment, boolean isAutoSelectValue) {
        this(id, fragment, false, isAutoSelectValue);
    }

    public FundCollapsibleUnit(int id, BaseFragment fragment, boolean isOptional, boolean isAutoSelectValue) {
        super(id, fragment, isOptional, isAutoSelectValue);
    }

    @Override
    protected String getFormattedProductName(Fund product) {
        return FundUtils.getFriendlyName(product);
    }

    @Override
    protected CustomSpinner getCustomSpinner() {
        return fundsSpinner;
    }

    @Override
    protected CollectionSpinnerAdapter<Fund> createCollectionSpinnerAdapter(Context context) {
        return new FundCollectionSpinnerAdapter(context);
    }
}

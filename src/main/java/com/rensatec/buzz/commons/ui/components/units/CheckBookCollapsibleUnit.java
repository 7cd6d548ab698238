/*
 * Specialises the product-spinner unit for checkbooks: the base class drives selection, and this
 * class supplies the spinner view, an adapter that renders checkbooks and the friendly name used
 * as display text.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.content.Context;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.adapters.CollectionSpinnerAdapter;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.rensatec.buzz.model.CheckBook;
import com.rensatec.buzz.model.utils.CheckBookUtils;
import com.rensatec.buzz.modules.check_book.adapters.CheckBookCollectionSpinnerAdapter;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

/**
 * Custom form element to select a checkbook.
 */
public class CheckBookCollapsibleUnit extends BaseProductCollapsibleUnit<CheckBook> {

    @Restore
    @ViewById(R.id.checkBookSpinner)
    private CustomSpinner checkSpinner;

    /**
     * Not optional, and the spinner auto-selects its first value.
     */
    public CheckBookCollapsibleUnit(int componentId, BaseFragment fragment) {
        this(componentId, fragment, false, true);
    }

    /**
     * isAutoSelectValue true, if the spinner should set automatically the first value.
     */
    public CheckBookCollapsibleUnit(int componentId, BaseFragment fragment, boolean isAutoSelectValue) {
        // Not optional; the caller decides whether the first value is auto-selected.
        this(componentId, fragment, false, isAutoSelectValue);
    }

    /**
     * isAutoSelectValue true, if the spinner should set automatically the first value.
     */
    public CheckBookCollapsibleUnit(int componentId, BaseFragment fragment, boolean isOptional, boolean isAutoSelectValue) {
        super(componentId, fragment, isOptional, isAutoSelectValue);
    }

    /**
     * The three overrides below are the hooks the base class calls to reach the spinner view, to
     * build the adapter from a context and to label a selected checkbook.
     */
    @Override
    protected CustomSpinner getCustomSpinner() {
        return checkSpinner;
    }

    @Override
    protected CollectionSpinnerAdapter<CheckBook> createCollectionSpinnerAdapter(Context context) {
        return new CheckBookCollectionSpinnerAdapter(context);
    }

    @Override
    protected String getFormattedProductName(CheckBook checkBook) {
        return CheckBookUtils.getFriendlyName(checkBook);
    }

}

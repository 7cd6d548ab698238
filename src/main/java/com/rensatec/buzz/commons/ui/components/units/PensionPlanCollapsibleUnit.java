/*
 * Adapts the generic product unit to pension plans. The base class drives the spinner and
 * auto-selection, while these overrides supply the pension-plan adapter, the display name and the
 * spinner view.
 */
package com.rensatec.buzz.commons.ui.components.units;

import android.content.Context;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.base.adapters.CollectionSpinnerAdapter;
import com.rensatec.buzz.commons.ui.widget.CustomSpinner;
import com.rensatec.buzz.model.PensionPlan;
import com.rensatec.buzz.model.utils.PensionPlanUtils;
import com.rensatec.buzz.modules.transfers.adapters.PensionPlanCollectionSpinnerAdapter;
import com.cybenor.blocks.annotations.Restore;
import com.cybenor.blocks.annotations.ViewById;

/**
 * Collapsible unit to represent a collection of Pension Plans.
 */
public class PensionPlanCollapsibleUnit extends BaseProductCollapsibleUnit<PensionPlan>
{
    /**
     * The spinner returned by getCustomSpinner for the base class to fill.
     */
    @Restore
    @ViewById(R.id.pensionPlansSpinner)
    private CustomSpinner pensionPlansSpinner;

    /**
     * Defaults to a required unit that auto-selects a value.
     */
    public PensionPlanCollapsibleUnit(int componentId, BaseFragment fragment)
    {
        this(componentId, fragment, false, true);
    }

    /**
     * Also required, but the caller decides whether a value is auto-selected.
     */
    public PensionPlanCollapsibleUnit(int componentId, BaseFragment fragment, boolean isAutoSelectValue)
    {
        this(componentId, fragment, false, isAutoSelectValue);
    }

    public PensionPlanCollapsibleUnit(int componentId, BaseFragment fragment, boolean isOptional, boolean isAutoSelectValue)
    {
        super(componentId, fragment, isOptional, isAutoSelectValue);
    }

    @Override
    protected CollectionSpinnerAdapter<PensionPlan> createCollectionSpinnerAdapter(Context context)
    {
        return new PensionPlanCollectionSpinnerAdapter(context);
    }

    @Override
    protected String getFormattedProductName(PensionPlan product)
    {
        // The display name comes from PensionPlanUtils.getFriendlyName.
        return PensionPlanUtils.getFriendlyName(product);
    }

    @Override
    protected CustomSpinner getCustomSpinner()
    {
        return pensionPlansSpinner;
    }

}

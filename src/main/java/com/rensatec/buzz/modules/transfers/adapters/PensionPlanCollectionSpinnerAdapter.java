/*
 * Shows pension plans in a spinner, with PensionPlanSpinnerItem for the closed view and
 * PensionPlanDropDownSpinnerItem for the drop-down list. Each method reuses convertView only when
 * its item class accepts it, otherwise inflates a new one, then binds the plan.
 */
package com.rensatec.buzz.modules.transfers.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.buzz.commons.ui.base.adapters.CollectionSpinnerAdapter;
import com.rensatec.buzz.commons.ui.components.items.PensionPlanDropDownSpinnerItem;
import com.rensatec.buzz.commons.ui.components.items.PensionPlanSpinnerItem;
import com.rensatec.buzz.model.PensionPlan;

public class PensionPlanCollectionSpinnerAdapter extends CollectionSpinnerAdapter<PensionPlan> {
    public PensionPlanCollectionSpinnerAdapter(Context context) {
        super(context);
    }

    /**
     * Builds the closed view; a null or unaccepted convertView is replaced before binding.
     */
    @Override
    protected View getView(int position, PensionPlan item, View convertView, ViewGroup parent) {
        View spinnerItem = convertView;

        if ((convertView == null) || (!PensionPlanSpinnerItem.canManageView(convertView))) {
            spinnerItem = PensionPlanSpinnerItem.inflateView(context, parent);
        }

        // Bound on every call, so a recycled view never shows a previous plan.
        PensionPlanSpinnerItem.setData(spinnerItem, item);

        return spinnerItem;

    }

    /**
     * Drop-down rows use PensionPlanDropDownSpinnerItem for the reuse test, the inflation and the
     * binding.
     */
    @Override
    public View getDropDownView(int position, PensionPlan item, View convertView, ViewGroup parent) {
        View spinnerItem = convertView;

        if ((convertView == null) || (!PensionPlanDropDownSpinnerItem.canManageView(convertView))) {
            spinnerItem = PensionPlanDropDownSpinnerItem.inflateView(context, parent);
        }

        PensionPlanDropDownSpinnerItem.setData(spinnerItem, item);

        return spinnerItem;

    }
}

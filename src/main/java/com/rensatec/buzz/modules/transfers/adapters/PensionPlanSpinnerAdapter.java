/*
 * Renders PensionPlan values as spinner rows, both for the closed spinner and for its drop-down
 * list. Both view methods follow the same steps. They reuse the recycled view when
 * PensionPlanSpinnerItem accepts it, otherwise they inflate a new one, and then they bind the
 * plan. A value that is not a PensionPlan skips binding, and the recycled view comes back as
 * given, which may be null.
 */
package com.rensatec.buzz.modules.transfers.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionSpinnerAdapter;
import com.rensatec.buzz.commons.ui.components.items.PensionPlanSpinnerItem;
import com.rensatec.buzz.model.PensionPlan;

/**
 * Custom adapter to show the pension plan info in the spinners.
 */
public class PensionPlanSpinnerAdapter extends ObjectCollectionSpinnerAdapter {


    public PensionPlanSpinnerAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getView(int position, Object value, View convertView,
            ViewGroup parent) {
        View v = convertView;
        // Only PensionPlan values are bound; for any other value convertView is returned
        // untouched, so a null convertView yields null.
        if (value instanceof PensionPlan) {
            // A recycled view is reused only when the item helper recognises it; a view from
            // another layout is replaced by a fresh inflation.
            if (convertView == null
                    || !PensionPlanSpinnerItem.canManageView(v)) {
                v = PensionPlanSpinnerItem
                        .inflateView(context, parent);
            }
            PensionPlanSpinnerItem.setData(v, (PensionPlan) value);
        }
        return v;
    }

    @Override
    public View getDropDownView(int position, Object value,
            View convertView, ViewGroup parent) {
        View v = convertView;
        // The drop-down list uses the same item helper and layout as getView, so open and closed
        // rows look the same.
        if (value instanceof PensionPlan) {
            if (convertView == null
                    || !PensionPlanSpinnerItem.canManageView(v)) {
                v = PensionPlanSpinnerItem
                        .inflateView(context, parent);
            }
            PensionPlanSpinnerItem.setData(v, (PensionPlan) value);
        }
        return v;
    }
}

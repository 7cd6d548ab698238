/*
 * Renders a spinner whose items may be Double amounts or String entries, each shown on a single
 * line. Each method branches on the runtime type and calls the setData overload that matches it.
 * Items of any other type, including null, match neither branch and return convertView untouched.
 * The drop-down path inflates and binds with the drop-down item class in both branches, and the
 * closed path with the plain one.
 */
package com.rensatec.buzz.modules.transfers.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionSpinnerAdapter;
import com.rensatec.buzz.commons.ui.components.items.SimpleLineDropDownSpinnerItem;
import com.rensatec.buzz.commons.ui.components.items.SimpleLineSpinnerItem;

public class AmountSpinnerAdapter extends ObjectCollectionSpinnerAdapter {

    public AmountSpinnerAdapter(Context context) {
        super(context);
    }

    /**
     * Drop-down view: Double items go to the Double overload and String items to the String
     * overload of SimpleLineDropDownSpinnerItem.
     */
    @Override
    protected View getDropDownView(int position, Object item, View convertView, ViewGroup parent) {
        View spinnerItem = convertView;

        // A null item fails both instanceof checks, so no view is inflated or bound for it.
        if (item instanceof Double) {
            if ((convertView == null) || (!SimpleLineDropDownSpinnerItem.canManageView(convertView))) {
                spinnerItem = SimpleLineDropDownSpinnerItem.inflateView(context, parent);
            }
            SimpleLineDropDownSpinnerItem.setData(spinnerItem, (Double) item);

        } else if (item instanceof String) {
            if ((convertView == null) || (!SimpleLineSpinnerItem.canManageView(convertView))) {
                spinnerItem = SimpleLineDropDownSpinnerItem.inflateView(context, parent);
            }
            SimpleLineDropDownSpinnerItem.setData(spinnerItem, (String) item);
        }

        return spinnerItem;
    }

    /**
     * Closed spinner view; both branches reuse convertView when SimpleLineSpinnerItem accepts it
     * and differ only in the cast and the overload called.
     */
    @Override
    protected View getView(int position, Object item, View convertView, ViewGroup parent) {
        View spinnerItem = convertView;
        if (item instanceof Double) {
            if ((convertView == null) || (!SimpleLineSpinnerItem.canManageView(convertView))) {
                spinnerItem = SimpleLineSpinnerItem.inflateView(context, parent);
            }
            SimpleLineSpinnerItem.setData(spinnerItem, (Double) item);
        } else if (item instanceof String) {
            if ((convertView == null) || (!SimpleLineSpinnerItem.canManageView(convertView))) {
                spinnerItem = SimpleLineSpinnerItem.inflateView(context, parent);
            }
            SimpleLineSpinnerItem.setData(spinnerItem, (String) item);
        }

        // When neither branch ran, this is the caller's convertView, possibly null.
        return spinnerItem;
    }
}

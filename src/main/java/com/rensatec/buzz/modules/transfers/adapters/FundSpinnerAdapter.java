/*
 * Renders funds in a spinner whose items are untyped objects, binding only Fund instances. Both
 * the closed view and the drop-down rows inflate and bind FundSpinnerItem, so the two paths
 * produce the same item layout. Non-Fund items, including null, return convertView as given.
 */
package com.rensatec.buzz.modules.transfers.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionSpinnerAdapter;
import com.rensatec.buzz.commons.ui.components.items.FundSpinnerItem;
import com.rensatec.buzz.model.Fund;

public class FundSpinnerAdapter extends ObjectCollectionSpinnerAdapter {
    public FundSpinnerAdapter(Context context) {
        super(context);
    }

    /**
     * Builds the closed view; the instanceof check guards the cast in setData.
     */
    @Override
    protected View getView(int position, Object item, View convertView, ViewGroup parent) {
        View spinnerItem = convertView;
        if (item instanceof Fund) {
            if ((convertView == null) || (!FundSpinnerItem.canManageView(convertView))) {
                spinnerItem = FundSpinnerItem.inflateView(context, parent);
            }
            FundSpinnerItem.setData(spinnerItem, (Fund) item);
        }
        return spinnerItem;
    }

    /**
     * Drop-down rows repeat the closed-view logic with the same FundSpinnerItem class.
     */
    @Override
    public View getDropDownView(int position, Object item, View convertView, ViewGroup parent) {
        View spinnerItem = convertView;

        if (item instanceof Fund) {

            if ((convertView == null)
                    || (!FundSpinnerItem.canManageView(convertView))) {

                spinnerItem = FundSpinnerItem.inflateView(context, parent);
            }

            FundSpinnerItem.setData(spinnerItem, (Fund) item);
        }

        return spinnerItem;
    }
}

/*
 * Renders mobile operators in a spinner whose items are untyped objects. Each method binds only
 * MobileOperator items, with SimpleLineSpinnerItem for the closed view and
 * SimpleLineDropDownSpinnerItem for the drop-down rows. Any other item, including null, skips
 * inflation and binding and returns convertView as passed in, which may be null.
 */
package com.rensatec.buzz.modules.transfers.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionSpinnerAdapter;
import com.rensatec.buzz.commons.ui.components.items.SimpleLineDropDownSpinnerItem;
import com.rensatec.buzz.commons.ui.components.items.SimpleLineSpinnerItem;
import com.rensatec.buzz.model.MobileOperator;

public class MobileOperatorSpinnerAdapter extends ObjectCollectionSpinnerAdapter {
    public MobileOperatorSpinnerAdapter(Context context) {
        super(context);
    }

    /**
     * Builds the closed view; the instanceof test guards the cast in the setData call.
     */
    @Override
    protected View getView(int position, Object item, View convertView, ViewGroup parent) {
        View spinnerItem = convertView;
        if (item instanceof MobileOperator) {
            // A null convertView, or one the single-line item class does not accept, is replaced
            // by a new view.
            if ((convertView == null) || (!SimpleLineSpinnerItem.canManageView(convertView))) {
                spinnerItem = SimpleLineSpinnerItem.inflateView(context, parent);
            }
            SimpleLineSpinnerItem.setData(spinnerItem, (MobileOperator) item);
        }
        return spinnerItem;
    }

    /**
     * Drop-down rows apply the same type check with the drop-down item class.
     */
    @Override
    public View getDropDownView(int position, Object item, View convertView, ViewGroup parent) {
        View spinnerItem = convertView;

        if (item instanceof MobileOperator) {

            if ((convertView == null)
                    || (!SimpleLineDropDownSpinnerItem.canManageView(convertView))) {

                spinnerItem = SimpleLineDropDownSpinnerItem.inflateView(context, parent);
            }

            SimpleLineDropDownSpinnerItem.setData(spinnerItem, (MobileOperator) item);
        }

        return spinnerItem;
    }
}

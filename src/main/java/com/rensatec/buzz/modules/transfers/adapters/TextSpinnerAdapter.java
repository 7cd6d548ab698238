/*
 * Shows text values in a spinner over an untyped object collection. It uses a single-line item for
 * the selected row and a drop-down single-line item for the open list. Each method reuses
 * convertView when the matching helper accepts it, otherwise it inflates a new view, then binds
 * the string. Values that are not Strings are not bound, and the recycled view is returned as
 * given, possibly null.
 */
package com.rensatec.buzz.modules.transfers.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionSpinnerAdapter;
import com.rensatec.buzz.commons.ui.components.items.SimpleLineDropDownSpinnerItem;
import com.rensatec.buzz.commons.ui.components.items.SimpleLineSpinnerItem;

/**
 * Reusable adapter to show a list of texts.
 */
public class TextSpinnerAdapter extends ObjectCollectionSpinnerAdapter{


    public TextSpinnerAdapter(Context context) {
        super(context);
    }


    @Override
    protected View getDropDownView(int position, Object value, View convertView, ViewGroup parent) {
        View v = convertView;
        // Non-String values return convertView unchanged; with a null convertView the result is
        // null.
        if (value instanceof String) {
            if (convertView == null
                    || !SimpleLineDropDownSpinnerItem.canManageView(v)) {
                v = SimpleLineDropDownSpinnerItem
                        .inflateView(context, parent);
            }
            SimpleLineDropDownSpinnerItem.setData(v, (String) value);
        }
        return v;
    }

    @Override
    protected View getView(int position, Object value, View convertView, ViewGroup parent) {
        View v = convertView;
        // Same String-only rule as the drop-down method, but with the closed-spinner item layout.
        if (value instanceof String) {
            if (convertView == null
                    || !SimpleLineSpinnerItem.canManageView(v)) {
                v = SimpleLineSpinnerItem.inflateView(context, parent);
            }
            SimpleLineSpinnerItem.setData(v, (String) value);
        }
        return v;
    }
}

/*
 * Shows amounts held as Double values in a spinner, with a single-line item for the closed view
 * and a single-line drop-down item for the list. Each method reuses convertView only when the
 * matching item class accepts it, otherwise inflates one, then binds the amount.
 */
package com.rensatec.buzz.modules.transfers.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.buzz.commons.ui.base.adapters.CollectionSpinnerAdapter;
import com.rensatec.buzz.commons.ui.components.items.SimpleLineDropDownSpinnerItem;
import com.rensatec.buzz.commons.ui.components.items.SimpleLineSpinnerItem;

public class AmountCollectionSpinnerAdapter extends CollectionSpinnerAdapter<Double> {
    public AmountCollectionSpinnerAdapter(Context context) {
        super(context);
    }

    /**
     * The Double is handed to setData unchanged, so turning it into text is left to
     * SimpleLineSpinnerItem.
     */
    @Override
    protected View getView(int position, Double item, View convertView, ViewGroup parent) {
        View spinnerItem = convertView;

        if ((convertView == null) || (!SimpleLineSpinnerItem.canManageView(convertView))) {
            spinnerItem = SimpleLineSpinnerItem.inflateView(context, parent);
        }
        // Bound on every call so a reused row shows the current amount, not the one it last held.
        SimpleLineSpinnerItem.setData(spinnerItem, item);

        return spinnerItem;

    }

    /**
     * Drop-down counterpart; a view built for the closed spinner is reused here only if the
     * drop-down item class accepts it.
     */
    @Override
    public View getDropDownView(int position, Double item, View convertView, ViewGroup parent) {
        View spinnerItem = convertView;

        if ((convertView == null) || (!SimpleLineDropDownSpinnerItem.canManageView(convertView))) {
            spinnerItem = SimpleLineDropDownSpinnerItem.inflateView(context, parent);
        }

        SimpleLineDropDownSpinnerItem.setData(spinnerItem, item);

        return spinnerItem;

    }


}

/*
 * Lists mobile operators in a spinner as single-line items, with separate item classes for the
 * closed view and the drop-down rows. Each method reuses convertView when its item class accepts
 * it, otherwise inflates one, then binds the MobileOperator on every call.
 */
package com.rensatec.buzz.modules.transfers.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.buzz.commons.ui.base.adapters.CollectionSpinnerAdapter;
import com.rensatec.buzz.commons.ui.components.items.SimpleLineDropDownSpinnerItem;
import com.rensatec.buzz.commons.ui.components.items.SimpleLineSpinnerItem;
import com.rensatec.buzz.model.MobileOperator;

public class MobileOperatorCollectionSpinnerAdapter
        extends CollectionSpinnerAdapter<MobileOperator> {
    public MobileOperatorCollectionSpinnerAdapter(Context context) {
        super(context);
    }

    /**
     * Builds the closed view; the operator object goes to setData whole, so the text shown is
     * chosen by SimpleLineSpinnerItem.
     */
    @Override
    protected View getView(int position, MobileOperator item, View convertView, ViewGroup parent) {
        View spinnerItem = convertView;

        if ((convertView == null) || (!SimpleLineSpinnerItem.canManageView(convertView))) {
            spinnerItem = SimpleLineSpinnerItem.inflateView(context, parent);
        }
        // Binding also runs on reuse, so a recycled row shows the current operator.
        SimpleLineSpinnerItem.setData(spinnerItem, item);

        return spinnerItem;

    }

    /**
     * Drop-down counterpart, using SimpleLineDropDownSpinnerItem for the reuse test, the inflation
     * and the binding.
     */
    @Override
    public View getDropDownView(int position, MobileOperator item,
                                View convertView, ViewGroup parent) {
        View spinnerItem = convertView;

        if ((convertView == null) || (!SimpleLineDropDownSpinnerItem.canManageView(convertView))) {
            spinnerItem = SimpleLineDropDownSpinnerItem.inflateView(context, parent);
        }

        SimpleLineDropDownSpinnerItem.setData(spinnerItem, item);

        return spinnerItem;
    }
}

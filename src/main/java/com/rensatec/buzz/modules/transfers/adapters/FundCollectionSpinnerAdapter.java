/*
 * Shows funds in a spinner, with FundSpinnerItem for the closed view and FundDropDownSpinnerItem
 * for the drop-down list. Each method reuses convertView when its item class accepts it, otherwise
 * inflates a new one, and binds the fund on every call.
 */
package com.rensatec.buzz.modules.transfers.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.buzz.commons.ui.base.adapters.CollectionSpinnerAdapter;
import com.rensatec.buzz.commons.ui.components.items.FundDropDownSpinnerItem;
import com.rensatec.buzz.commons.ui.components.items.FundSpinnerItem;
import com.rensatec.buzz.model.Fund;

public class FundCollectionSpinnerAdapter extends CollectionSpinnerAdapter<Fund> {
    public FundCollectionSpinnerAdapter(Context context) {
        super(context);
    }

    /**
     * Builds the closed view; a null or unaccepted convertView is replaced before binding.
     */
    @Override
    protected View getView(int position, Fund item, View convertView, ViewGroup parent) {
        View spinnerItem = convertView;

        if ((convertView == null) || (!FundSpinnerItem.canManageView(convertView))) {
            spinnerItem = FundSpinnerItem.inflateView(context, parent);
        }
        // Binding is not skipped on reuse, so a recycled view always shows the fund at this
        // position.
        FundSpinnerItem.setData(spinnerItem, item);

        return spinnerItem;

    }

    /**
     * Drop-down counterpart, using FundDropDownSpinnerItem for both the reuse test and the
     * inflation.
     */
    @Override
    public View getDropDownView(int position, Fund item, View convertView, ViewGroup parent) {
        View spinnerItem = convertView;

        if ((convertView == null) || (!FundDropDownSpinnerItem.canManageView(convertView))) {
            spinnerItem = FundDropDownSpinnerItem.inflateView(context, parent);
        }

        FundDropDownSpinnerItem.setData(spinnerItem, item);

        return spinnerItem;

    }
}

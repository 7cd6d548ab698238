/*
 * Lists banks in a spinner by their description text, using single-line items for both the closed
 * view and the drop-down rows. Each method reuses convertView when the matching item class accepts
 * it, otherwise inflates one, then binds only the description.
 */
package com.rensatec.buzz.modules.transfers.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.buzz.commons.ui.base.adapters.CollectionSpinnerAdapter;
import com.rensatec.buzz.commons.ui.components.items.SimpleLineDropDownSpinnerItem;
import com.rensatec.buzz.commons.ui.components.items.SimpleLineSpinnerItem;
import com.rensatec.buzz.model.Bank;

public class BankCollectionSpinnerAdapter extends CollectionSpinnerAdapter<Bank> {
    public BankCollectionSpinnerAdapter(Context context) {
        super(context);
    }

    /**
     * Builds the closed view; item must be non-null, since getDescription() is called on it.
     */
    @Override
    protected View getView(int position, Bank item, View convertView, ViewGroup parent) {
        View spinnerItem = convertView;

        if ((convertView == null) || (!SimpleLineSpinnerItem.canManageView(convertView))) {
            spinnerItem = SimpleLineSpinnerItem.inflateView(context, parent);
        }
        // Only the description reaches the row, so other Bank fields have no effect on what is
        // shown.
        SimpleLineSpinnerItem.setData(spinnerItem, item.getDescription());

        return spinnerItem;

    }

    /**
     * Drop-down rows bind the same description, through the drop-down item class; the same
     * non-null rule applies.
     */
    @Override
    public View getDropDownView(int position, Bank item, View convertView, ViewGroup parent) {
        View spinnerItem = convertView;

        if ((convertView == null) || (!SimpleLineDropDownSpinnerItem.canManageView(convertView))) {
            spinnerItem = SimpleLineDropDownSpinnerItem.inflateView(context, parent);
        }

        SimpleLineDropDownSpinnerItem.setData(spinnerItem, item.getDescription());

        return spinnerItem;
    }
}

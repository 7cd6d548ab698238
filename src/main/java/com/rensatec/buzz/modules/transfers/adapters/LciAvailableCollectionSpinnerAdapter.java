/*
 * Shows Lci items in a spinner, binding each with an extra true argument in both the closed view
 * and the drop-down rows. Both methods reuse convertView when their item class accepts it,
 * otherwise inflate a new one, then bind.
 */
package com.rensatec.buzz.modules.transfers.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.buzz.commons.ui.base.adapters.CollectionSpinnerAdapter;
import com.rensatec.buzz.commons.ui.components.items.LciDropDownSpinnerItem;
import com.rensatec.buzz.commons.ui.components.items.LciSpinnerItem;
import com.rensatec.buzz.model.Lci;

public class LciAvailableCollectionSpinnerAdapter extends CollectionSpinnerAdapter<Lci> {

    public LciAvailableCollectionSpinnerAdapter(Context context) {
        super(context);
    }

    /**
     * Builds the closed view; a null or unaccepted convertView is replaced by a new LciSpinnerItem
     * view.
     */
    @Override
    protected View getView(int position, Lci item, View convertView, ViewGroup parent) {
        View lciItem = convertView;

        if ((convertView == null) || (!LciSpinnerItem.canManageView(convertView))) {
            lciItem = LciSpinnerItem.inflateView(context, parent);
        }

        // The third argument is fixed at true for every row this adapter produces.
        LciSpinnerItem.setData(lciItem, item, true);

        return lciItem;

    }

    /**
     * Drop-down rows pass the same true flag through LciDropDownSpinnerItem.
     */
    @Override
    public View getDropDownView(int position, Lci item, View convertView, ViewGroup parent) {
        View lciItem = convertView;

        if ((convertView == null) || (!LciDropDownSpinnerItem.canManageView(convertView))) {
            lciItem = LciDropDownSpinnerItem.inflateView(context, parent);
        }

        LciDropDownSpinnerItem.setData(lciItem, item, true);

        return lciItem;
    }
}

/*
 * Shows TrustFund values in a spinner. It uses TrustFundSpinnerItem for the selected row and
 * TrustFundDropDownSpinnerItem for the open list. Each method reuses convertView when the matching
 * helper accepts it, otherwise it inflates a new view. Either way the fund is then bound to it, so
 * every call returns a bound view.
 */
package com.rensatec.buzz.modules.transfers.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.buzz.commons.ui.base.adapters.CollectionSpinnerAdapter;
import com.rensatec.buzz.commons.ui.components.items.TrustFundDropDownSpinnerItem;
import com.rensatec.buzz.commons.ui.components.items.TrustFundSpinnerItem;
import com.rensatec.buzz.model.TrustFund;

/**
 * Reusable adapter to show a list of trust funds.
 */
public class TrustFundCollectionSpinnerAdapter extends CollectionSpinnerAdapter<TrustFund> {

    public TrustFundCollectionSpinnerAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getView(int position, TrustFund value,
            View convertView, ViewGroup parent) {
        View v = convertView;
        // Reuse depends on the closed-row helper recognising the recycled view; otherwise a new
        // closed-row view is inflated.
        if (convertView == null
                ||!TrustFundSpinnerItem.canManageView(v)) {
            v = TrustFundSpinnerItem.inflateView(context, parent);
        }
        TrustFundSpinnerItem.setData(v, value);
        return v;
    }

    @Override
    public View getDropDownView(int position, TrustFund value,
            View convertView, ViewGroup parent) {
        View v = convertView;
        // The drop-down helper decides reuse separately, so closed-row views are never bound as
        // drop-down rows.
        if (convertView == null
                ||!TrustFundDropDownSpinnerItem.canManageView(v)) {
            v = TrustFundDropDownSpinnerItem.inflateView(context, parent);
        }
        TrustFundDropDownSpinnerItem.setData(v, value);

        return v;
    }
}

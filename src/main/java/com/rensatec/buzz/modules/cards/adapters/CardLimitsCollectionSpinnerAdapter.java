/*
 * Spinner adapter for card limit entries that builds one item view for the closed spinner and a
 * different one for its drop-down list. Both methods reuse the recycled view only when the
 * matching item class says it can manage it, otherwise inflate a fresh one, and then bind the
 * limits entry to whichever view they return.
 */
package com.rensatec.buzz.modules.cards.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.buzz.commons.ui.base.adapters.CollectionSpinnerAdapter;
import com.rensatec.buzz.commons.ui.components.items.LimitDropDownSpinnerItem;
import com.rensatec.buzz.commons.ui.components.items.LimitSpinnerItem;
import com.rensatec.buzz.model.ProvincialCardLimits;

public class CardLimitsCollectionSpinnerAdapter
        extends CollectionSpinnerAdapter<ProvincialCardLimits> {

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // Life Cycle Methods
    // ////////////////////////////////////////////////////////////////////////////////////////////

    public CardLimitsCollectionSpinnerAdapter(final Context context) {
        // The base class keeps the context, which both view methods pass when inflating their item
        // views.
        super(context);
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // Overridden Methods
    // ////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected View getDropDownView(final int position,
                                   final ProvincialCardLimits cardLimits,
                                   final View convertView,
                                   final ViewGroup parent) {
        View view = convertView;
        // A recycled view may come from the other item layout; when canManageView rejects it, a
        // new drop-down item is inflated, so setData always gets a view of its own kind.
        if (view == null || !LimitDropDownSpinnerItem.canManageView(view)) {
            view = LimitDropDownSpinnerItem.inflateView(context,parent);
        }
        LimitDropDownSpinnerItem.setData(view, cardLimits);
        return view;
    }

    @Override
    protected View getView(final int position,
                           final ProvincialCardLimits cardLimits,
                           final View convertView,
                           final ViewGroup parent) {
        View view = convertView;
        // Same reuse rule as the drop-down method, applied to the collapsed spinner's item class.
        if (view == null || !LimitSpinnerItem.canManageView(view))
            view = LimitSpinnerItem.inflateView(context,parent);
        LimitSpinnerItem.setData(view, cardLimits);
        return view;
    }
}

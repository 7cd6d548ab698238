/*
 * Renders cards in a spinner whose items are untyped objects. Only Card items are inflated and
 * bound, with CardSpinnerItem for the closed view and CardDropDownSpinnerItem for the drop-down
 * rows. Any other item, including null, returns convertView as it was passed in.
 */
package com.rensatec.buzz.modules.transfers.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.buzz.commons.ui.base.adapters.ObjectCollectionSpinnerAdapter;
import com.rensatec.buzz.commons.ui.components.items.CardDropDownSpinnerItem;
import com.rensatec.buzz.commons.ui.components.items.CardSpinnerItem;
import com.rensatec.buzz.model.Card;

public class CardSpinnerAdapter extends ObjectCollectionSpinnerAdapter {
    public CardSpinnerAdapter(Context context) {
        super(context);
    }

    /**
     * Uses the two-argument setData, unlike the card collection adapters, which add a flag.
     */
    @Override
    protected View getView(int position, Object item, View convertView, ViewGroup parent) {
        View spinnerItem = convertView;
        // The type check guards the cast below and skips null items.
        if (item instanceof Card) {
            if ((convertView == null) || (!CardSpinnerItem.canManageView(convertView))) {
                spinnerItem = CardSpinnerItem.inflateView(context, parent);
            }
            CardSpinnerItem.setData(spinnerItem, (Card) item);
        }
        return spinnerItem;
    }

    /**
     * Drop-down rows keep the recycled view only when CardDropDownSpinnerItem accepts it.
     */
    @Override
    public View getDropDownView(int position, Object item, View convertView, ViewGroup parent) {
        View spinnerItem = convertView;

        if (item instanceof Card) {

            if ((convertView == null)
                    || (!CardDropDownSpinnerItem.canManageView(convertView))) {
                spinnerItem = CardDropDownSpinnerItem.inflateView(context, parent);
            }

            CardDropDownSpinnerItem.setData(spinnerItem, (Card) item);
        }

        return spinnerItem;
    }
}

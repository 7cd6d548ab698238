/*
 * Shows cards in a spinner, binding each card with an extra true argument in both the closed view
 * and the drop-down rows. Both methods reuse convertView when their item class accepts it,
 * otherwise inflate a new one, then bind.
 */
package com.rensatec.buzz.modules.transfers.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.buzz.commons.ui.base.adapters.CollectionSpinnerAdapter;
import com.rensatec.buzz.commons.ui.components.items.CardDropDownSpinnerItem;
import com.rensatec.buzz.commons.ui.components.items.CardSpinnerItem;
import com.rensatec.buzz.model.Card;

public class CardAvailableCollectionSpinnerAdapter extends CollectionSpinnerAdapter<Card> {

    public CardAvailableCollectionSpinnerAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getView(int position, Card item, View convertView, ViewGroup parent) {
        View cardItem = convertView;

        if ((convertView == null) || (!CardSpinnerItem.canManageView(convertView))) {
            cardItem = CardSpinnerItem.inflateView(context, parent);
        }

        // The flag is always true here, whereas CardSpinnerAdapter calls the two-argument setData
        // for the same kind of item.
        CardSpinnerItem.setData(cardItem, item, true);

        return cardItem;

    }

    /**
     * Drop-down rows pass the same true flag to CardDropDownSpinnerItem after the usual reuse
     * check.
     */
    @Override
    public View getDropDownView(int position, Card item, View convertView, ViewGroup parent) {
        View cardItem = convertView;

        if ((convertView == null) || (!CardDropDownSpinnerItem.canManageView(convertView))) {
            cardItem = CardDropDownSpinnerItem.inflateView(context, parent);
        }

        CardDropDownSpinnerItem.setData(cardItem, item, true);

        return cardItem;
    }
}

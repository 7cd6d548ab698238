/*
 * Shows cards in a spinner and lets the caller choose among three binding methods through two
 * flags. With blockCard false every row uses setData. With blockCard true, haveAmountCard selects
 * setDataBlockCard when true and setDataCard when false. The flags are read each time a view is
 * requested, so rows drawn before a change keep their old binding until they are requested again.
 */
package com.rensatec.buzz.modules.transfers.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.buzz.commons.ui.base.adapters.CollectionSpinnerAdapter;
import com.rensatec.buzz.commons.ui.components.items.CardDropDownSpinnerItem;
import com.rensatec.buzz.commons.ui.components.items.CardSpinnerItem;
import com.rensatec.buzz.model.Card;

public class CardCollectionSpinnerAdapter extends CollectionSpinnerAdapter<Card> {

    /**
     * Off by default, so a new adapter binds with plain setData until setBlockCard(true) is
     * called.
     */
    private boolean blockCard = false;
    /**
     * Defaults to true and is read only while blockCard is true.
     */
    private boolean haveAmountCard = true;

    public CardCollectionSpinnerAdapter(Context context) {
        super(context);
    }

    public void setBlockCard(boolean blockCard) {
        this.blockCard = blockCard;
    }

    /**
     * Stores the flag in haveAmountCard; it changes nothing while blockCard is false.
     */
    public void haveAmountCard(boolean haveCard) {
        this.haveAmountCard = haveCard;
    }

    /**
     * Builds the closed view, reusing convertView when CardSpinnerItem accepts it.
     */
    @Override
    protected View getView(int position, Card item, View convertView, ViewGroup parent) {
        View cardItem = convertView;

        if ((convertView == null) || (!CardSpinnerItem.canManageView(convertView))) {
            cardItem = CardSpinnerItem.inflateView(context, parent);
        }

        // Example: blockCard true and haveAmountCard false reach setDataCard; blockCard false
        // ignores haveAmountCard and reaches setData.
        if (blockCard) {
            if (haveAmountCard) {
                CardSpinnerItem.setDataBlockCard(cardItem, item);
            } else {
                CardSpinnerItem.setDataCard(cardItem, item);
            }
        } else {
            CardSpinnerItem.setData(cardItem, item);
        }

        return cardItem;

    }

    /**
     * Drop-down rows inflate the drop-down layout when needed, then pick the binding method with
     * the same two flags as getView.
     */
    @Override
    public View getDropDownView(int position, Card item, View convertView, ViewGroup parent) {
        View cardItem = convertView;

        if ((convertView == null) || (!CardDropDownSpinnerItem.canManageView(convertView))) {
            cardItem = CardDropDownSpinnerItem.inflateView(context, parent);
        }
        if (blockCard) {
            if (haveAmountCard) {
                CardSpinnerItem.setDataBlockCard(cardItem, item);
            } else {
                CardSpinnerItem.setDataCard(cardItem, item);
            }
        } else {
            CardSpinnerItem.setData(cardItem, item);
        }

        return cardItem;

    }
}

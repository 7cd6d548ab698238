/*
 * Inflates the card row with the right-padding layout while keeping the parent's TAG, so
 * CardDropDownSpinnerItem's setData and canManageView serve these rows unchanged.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;

public class CardSpinnerItem extends CardDropDownSpinnerItem{

    public static View inflateView(Context context, ViewGroup parent) {
        return inflateView(context, parent, TAG, R.layout.spinner_item_title_amount_right_padding);
    }

}

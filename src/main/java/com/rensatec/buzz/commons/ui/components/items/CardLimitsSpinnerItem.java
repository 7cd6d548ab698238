/*
 * Inflates the closed-spinner row for card limits; it keeps the parent's TAG and inherited setData
 * and canManageView, so both row kinds are filled and recognised alike.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;

public class CardLimitsSpinnerItem extends CardLimitsDropDownSpinnerItem {

    public static View inflateView(Context context, ViewGroup parent) {
        return inflateView(context, parent, TAG, R.layout.spinner_item_title_amount_right_padding);
    }
}

/*
 * Card-limit row inflated from spinner_item_title_amount_right_padding with the parent's TAG; the
 * inherited setData writes only the limit description into titleTextView.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;

public class LimitSpinnerItem extends LimitDropDownSpinnerItem {

    public static View inflateView(Context context, ViewGroup parent) {
        return BaseItem.inflateView(context, parent, TAG, R.layout.spinner_item_title_amount_right_padding);
    }

}

/*
 * Card row inflated from spinner_item_title_amount_right_padding; the inherited TAG and static
 * setData methods fill it just as they fill the drop-down row.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;

public class LciSpinnerItem extends LciDropDownSpinnerItem {

    public static View inflateView(Context context, ViewGroup parent) {
        return BaseItem.inflateView(context, parent, TAG, R.layout.spinner_item_title_amount_right_padding);
    }

}

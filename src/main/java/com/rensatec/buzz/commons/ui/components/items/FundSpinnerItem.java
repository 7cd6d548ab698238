/*
 * Inflates the fund row with the right-padding layout, naming FundDropDownSpinnerItem.TAG so the
 * inherited setData and canManageView treat both row kinds alike.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;

public class FundSpinnerItem extends FundDropDownSpinnerItem{

    public static View inflateView(Context context, ViewGroup parent) {
        return inflateView(context, parent, FundDropDownSpinnerItem.TAG, R.layout.spinner_item_title_amount_right_padding);
    }

}

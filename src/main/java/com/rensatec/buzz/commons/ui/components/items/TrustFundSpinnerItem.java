/*
 * Same spinner row, inflated from a layout with right padding; it inherits setData, canManageView
 * and TAG.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;

public class TrustFundSpinnerItem extends TrustFundDropDownSpinnerItem {

    public static View inflateView(Context ctx, ViewGroup parent) {
        return inflateView(ctx, parent, TAG, R.layout.spinner_item_title_amount_right_padding);
    }
}

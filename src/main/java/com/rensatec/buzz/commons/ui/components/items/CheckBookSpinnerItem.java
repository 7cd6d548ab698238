/*
 * Inflates the check book row with the right-padding layout under the parent's TAG, so the
 * inherited setData and canManageView handle these rows as well.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;

public class CheckBookSpinnerItem extends CheckBookDropDownSpinnerItem {

    public static View inflateView(Context context, ViewGroup parent) {
        return inflateView(context, parent, TAG, R.layout.spinner_item_title_amount_right_padding);
    }
}

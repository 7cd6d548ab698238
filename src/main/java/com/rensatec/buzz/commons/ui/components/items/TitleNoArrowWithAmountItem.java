/*
 * Reuses TitleWithAmountItem by inheritance and changes only the layout to a version with no
 * arrow. The tag passed is the literal string "TitleWithAmountItem".
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;

/**
 * TitleNoArrowWithAmountItem
 */
public class TitleNoArrowWithAmountItem extends TitleWithAmountItem {

    public static View inflateView(Context context, ViewGroup parent) {
        return inflateView(context, parent, "TitleWithAmountItem", R.layout.item_title_no_arrow_with_amount);
    }
}

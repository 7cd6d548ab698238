/*
 * Static inflation helper for a loan summary using item_product_summary_horizontal. It passes
 * "Pnl03Item" as the tag argument and otherwise relies on what it inherits from Pnl03Item.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;

public class LoanSummaryItem extends Pnl03Item {

    private LoanSummaryItem() {
    }

    //region Initialization Methods

    public static View inflateView(Context context, ViewGroup parent) {
        return BaseItem.inflateView(context, parent, "Pnl03Item", R.layout.item_product_summary_horizontal);
    }
}

/*
 * Static helper that inflates the item_line layout under TAG. The private constructor keeps the
 * class from being instantiated or extended elsewhere, so it is used only through inflateView.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;

public class LineItem extends BaseItem {

    public static final String TAG = "LineItem";

    private LineItem() {
    }

    //region Initialization Methods

    public static View inflateView(Context context, ViewGroup parent) {
        return BaseItem.inflateView(context, parent, TAG, R.layout.item_line);
    }

    //endregion
}

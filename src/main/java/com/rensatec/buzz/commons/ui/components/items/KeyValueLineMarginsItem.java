/*
 * Builds the same key/value line as its parent, but inflated from item_key_value_margins_line.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;

public class KeyValueLineMarginsItem extends KeyValueLineItem {

    //region Initialization Methods

    public static View inflateView(Context context, ViewGroup parent) {
        return BaseItem.inflateView(context, parent, "SummaryLineItem", R.layout.item_key_value_margins_line);
    }

    //endregion

    public static View addLineAndSetData(Context ctx, final LinearLayout aContainer, final int aKeyResourceId, final String aValue) {

        // This unqualified call binds to this class's own static inflateView, which is why the
        // method is redeclared: the inherited version names KeyValueLineItem.inflateView and would
        // produce the layout without margins.
        final View lineView = inflateView(ctx, aContainer);
        KeyValueLineItem.setData(lineView, aKeyResourceId, aValue);
        aContainer.addView(lineView);
        return lineView;
    }
}

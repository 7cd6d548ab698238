/*
 * Builds key/value lines from the item_key_value_line layout and appends them to a LinearLayout
 * container, using the inherited setData to fill each line.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;

public class KeyValueLineItem extends SummaryLineItem {

    //region Initialization Methods

    public static View inflateView(Context context, ViewGroup parent) {
        return BaseItem.inflateView(context, parent, "SummaryLineItem", R.layout.item_key_value_line);
    }

    //endregion

    public static View addLineAndSetData(Context ctx, final LinearLayout aContainer
            , final int aKeyResourceId
            , final String aValue) {

        // The container is passed as parent for inflation, and the data is set before addView, so
        // the line enters the container already filled; the new view is returned for further
        // changes.
        final View lineView = KeyValueLineItem.inflateView(ctx, aContainer);
        KeyValueLineItem.setData(lineView, aKeyResourceId, aValue);
        aContainer.addView(lineView);
        return lineView;
    }
}

/*
 * Provides a static row that has no data to bind: inflateView builds it from its layout under TAG,
 * and canManageView recognises it when the view's tag equals that TAG string.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;

public class RefreshItem extends BaseItem {

    public static final String TAG = "RefreshItem";

    private RefreshItem() {
    }

    public static View inflateView(Context context, ViewGroup parent) {
        return inflateView(context, parent, TAG, R.layout.item_refresh);
    }

    public static boolean canManageView(View v) {
        return TAG.equals(v.getTag());
    }

}

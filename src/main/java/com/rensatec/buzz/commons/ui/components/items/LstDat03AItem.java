/*
 * Binds a single string into a row inflated from its own layout. The constructor is protected, so
 * subclasses are allowed.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

public class LstDat03AItem extends BaseItem {

    public static final String TAG = "LstDat03AItem";

    protected LstDat03AItem() {
    }

    public static View inflateView(Context context, ViewGroup container) {
        return BaseItem.inflateView(context, container, TAG, R.layout.item_lst_dat03a);
    }

    public static void setData(View v, String data) {
        // A null view is ignored; a null string is passed to setText as it is.
        if (v != null) {
            CustomTextView textView = (CustomTextView) v.findViewById(R.id.textView);
            textView.setText(data);
        }
    }

    /**
     * v must be non-null. Returns true only when its tag equals TAG.
     */
    public static boolean canManageView(View v) {
        return TAG.equals(v.getTag());
    }
}

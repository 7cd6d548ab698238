/*
 * Builds and fills spinner rows for a ProvincialCardLimits entry, showing only its description in
 * the title view; canManageView compares the row's tag with TAG before a row is reused.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.ProvincialCardLimits;

public class CardLimitsDropDownSpinnerItem extends BaseItem{

    public static final String TAG = "CardLimitsDropDownSpinnerItem";

    protected CardLimitsDropDownSpinnerItem() {
    }

    public static View inflateView(Context context, ViewGroup parent) {
        return inflateView(context, parent, TAG, R.layout.spinner_item_title_amount_right_padding);
    }

    public static void setData(final View view, ProvincialCardLimits provincialCardLimits) {

        CustomTextView titleTextView = (CustomTextView) view.findViewById(R.id.titleTextView);

        titleTextView.setText(provincialCardLimits.getDescription());
    }

    /**
     * CardLimitsSpinnerItem rows carry the same TAG, so this check accepts them too.
     */
    public static boolean canManageView(final View view) {
        return TAG.equals(view.getTag());
    }
}

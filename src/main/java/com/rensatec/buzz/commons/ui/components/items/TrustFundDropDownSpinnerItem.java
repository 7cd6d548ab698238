/*
 * Binds a trust fund's friendly name into a spinner row. inflateView builds the row from the
 * title-and-amount spinner layout, setData fills in the title, and canManageView recognizes a view
 * by its string tag.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.TrustFund;
import com.rensatec.buzz.model.utils.TrustFundUtils;

public class TrustFundDropDownSpinnerItem extends BaseItem {

    public static final String TAG = "TrustFundDropDownSpinnerItem";

    protected TrustFundDropDownSpinnerItem() {

    }

    public static View inflateView(Context ctx, ViewGroup parent) {
        return inflateView(ctx, parent, TAG, R.layout.spinner_item_title_amount);
    }

    /**
     * Finds the child views on every call, with no holder caching; the title text comes from
     * TrustFundUtils.getFriendlyName.
     */
    public static void setData(View view, TrustFund currentItem) {
        CustomTextView titleTextView = (CustomTextView) view.findViewById(R.id.titleTextView);
        DecimalTextView amountTextView = (DecimalTextView) view.findViewById(R.id.amountTextView);

        titleTextView.setText(TrustFundUtils.getFriendlyName(currentItem));
    }

    /**
     * Matches only when the tag is the TAG string itself, not a holder object.
     */
    public static boolean canManageView(View v) {
        return TAG.equals(v.getTag());
    }

}

/*
 * Provides the term-investment spinner row: inflateView builds spinner_item_title_terminvestment
 * through the shared BaseItem helper with TAG, and canManageView recognises a view by that same
 * tag string.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.TermInvestment;

/**
 * TermInvestmentDropDwonSpinnerItem
 *         Item of the term investment spinner
 */
public class TermInvestmentDropDwonSpinnerItem extends BaseItem {

    public static final String TAG = "TermInvestmentDropDwonSpinnerItem";

    protected TermInvestmentDropDwonSpinnerItem() {
    }

    public static View inflateView(Context context, ViewGroup parent) {
        return inflateView(context, parent, TAG, R.layout.spinner_item_title_terminvestment);
    }

    public static void setData(View view, TermInvestment term) {

        CustomTextView titleTextView = (CustomTextView) view.findViewById(R.id.titleTextView);
        DecimalTextView amountTextView = (DecimalTextView) view.findViewById(R.id.amountTextView);

    }

    /**
     * TAG.equals returns false for an untagged view instead of throwing; a null view would throw.
     */
    public static boolean canManageView(View v) {
        return TAG.equals(v.getTag());
    }
}

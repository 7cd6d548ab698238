/*
 * Fills spinner rows for a Fund: the title from FundUtils.getFriendlyName and the amount from
 * FundUtils.getFormattedCurrentBalance. canManageView compares the row's tag with TAG, and
 * FundSpinnerItem rows carry the same tag, so they are accepted too.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.Fund;
import com.rensatec.buzz.model.utils.FundUtils;

public class FundDropDownSpinnerItem extends BaseItem {

    public static final String TAG = "FundDropDownSpinnerItem";

    protected FundDropDownSpinnerItem(){  }

    public static View inflateView(final Context context, final ViewGroup parent) {
        return inflateView(context, parent, TAG, R.layout.spinner_item_title_amount);
    }

    public static void setData(final View view, Fund fund) {

        CustomTextView titleTextView = (CustomTextView) view.findViewById(R.id.titleTextView);
        DecimalTextView amountTextView = (DecimalTextView) view.findViewById(R.id.amountTextView);

        titleTextView.setText(FundUtils.getFriendlyName(fund));

        // Unlike the card rows, the amount is set for every fund and its visibility is never
        // changed here.
        amountTextView.setDecimal(FundUtils.getFormattedCurrentBalance(fund));
    }

    public static boolean canManageView(final View view) {
        return TAG.equals(view.getTag());
    }
}

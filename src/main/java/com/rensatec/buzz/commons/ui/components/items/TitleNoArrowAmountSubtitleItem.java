/*
 * Fills a row from a SummaryHeader: a title, an optional amount with its currency, and an optional
 * subtitle. Missing parts are set to GONE so the layout closes the gap they would leave.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

/**
 * TitleNoArrowAmountSubtitleItem
 */
public class TitleNoArrowAmountSubtitleItem extends BaseItem {

    public static final String TAG = "TitleNoArrowAmountSubtitleItem";

    private TitleNoArrowAmountSubtitleItem() {
    }

    public static View inflateView(Context context, ViewGroup parent) {
        return inflateView(context, parent, TAG, R.layout.item_title_no_arrow_amount_subtitle);
    }

    /**
     * There are no null checks: view and summaryHeader must be non-null.
     */
    public static void setData(View view, TitleWithAmountItem.SummaryHeader summaryHeader) {
        CustomTextView titleTextView = (CustomTextView) view.findViewById(R.id.titleTextView);
        DecimalTextView amountTextView = (DecimalTextView) view.findViewById(R.id.amountTextView);
        CustomTextView subttitle1TextView = (CustomTextView) view.findViewById
                (R.id.subtitle1TextView);

        titleTextView.setText(summaryHeader.getTitle());
        Double amount = summaryHeader.getAmount();
        // Visibility is set in both branches, so a view that showed an amount before comes out
        // right either way. A null amount also blanks the text.
        if (amount != null) {
            amountTextView.setVisibility(View.VISIBLE);
            amountTextView.setDecimal(amount, summaryHeader.getCurrency());
        } else {
            amountTextView.setVisibility(View.GONE);
            amountTextView.setText("");
        }
        // A null or empty subtitle only hides the view; its old text is not cleared.
        if (TextUtils.isEmpty(summaryHeader.getSubtitle())) {
            subttitle1TextView.setVisibility(View.GONE);
        } else {
            subttitle1TextView.setText(summaryHeader.getSubtitle());
            subttitle1TextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only when the view's tag equals TAG.
     */
    public static boolean canManageView(View v) {
        return TAG.equals(v.getTag());
    }
}

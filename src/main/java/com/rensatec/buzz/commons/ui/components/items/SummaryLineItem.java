/*
 * Fills a summary line with a title and an amount shown in a DecimalTextView, and can paint the
 * row's background with item_aggregate_bg. The int overload resolves a string resource and
 * delegates to the String overload.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

/**
 * SummaryLineItem
 */
public class SummaryLineItem extends BaseItem {

    public static final String TAG = "SummaryLineItem";

    protected SummaryLineItem() {
    }

    public static View inflateView(Context context, ViewGroup parent) {
        return inflateView(context, parent, TAG, R.layout.item_summary_line);
    }

    /**
     * A null view, context or resources skips the colouring silently.
     */
    public static void setBackgroundColorBlue(View view) {
        if (view != null) {
            Context context = view.getContext();
            Resources resources = (context == null ? null : context.getResources());
            if (resources != null) {
                view.setBackgroundColor(resources.getColor(R.color.item_aggregate_bg));
            }
        }
    }

    public static void setData(View view, String title, String amount) {
        if (view != null) {
            CustomTextView titleTextView = (CustomTextView) view.findViewById(R.id.titleKeyLine);
            DecimalTextView amountTextView = (DecimalTextView) view.findViewById(R.id
                    .titleValueLine);

            titleTextView.setText(title);

            // A null amount leaves whatever the amount view showed before; the title is always
            // set.
            if (amount != null) {
                amountTextView.setDecimal(amount);
            }
        }
    }

    /**
     * Unlike the String overload, this needs a non-null view because getResources is called before
     * any check.
     */
    public static void setData(View view, int titleId, String amount) {
        Resources resources = view.getResources();
        if (resources != null) {
            String title = resources.getString(titleId);
            setData(view, title, amount);
        }
    }

}

/*
 * Shows a checkbook's details as a vertical list of label–value rows. setData empties the
 * container and zeroes its top margin. It then appends one summary line each for the first check
 * code, last check code, delivery date, status and branch, in that order. Because the container is
 * cleared first, binding the same view again replaces the rows instead of duplicating them.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.model.CheckBook;

public class LstDat01Item extends LstDat03Item {

    public static final String TAG = "LstDat01Item";

    private LstDat01Item() {
    }

    public static View inflateView(Context context, ViewGroup container) {
        return BaseItem.inflateView(context, container, TAG, R.layout.item_lst_dat01);
    }

    public static void setData(View v, CheckBook data) {
        if (v != null) {
            LinearLayout linesContainerLayout = (LinearLayout) v.findViewById(R.id.linesContainerLayout);
            Context ctx = v.getContext();
            // The container is cleared even when data is null, so a null checkbook leaves it
            // visible but empty.
            linesContainerLayout.removeAllViews();
            linesContainerLayout.setVisibility(View.VISIBLE);
            // The container's parent must be a LinearLayout, since its layout params are cast to
            // LinearLayout.LayoutParams.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linesContainerLayout.getLayoutParams();
            // Only the top margin is forced to 0. The other three keep their current left, right
            // and bottom margin values.
            layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin, layoutParams.bottomMargin);
            linesContainerLayout.setLayoutParams(layoutParams);
            if (data != null) {
                String status = data.getCodEstatus() != null ? data.getCodEstatus() : null;
                String deliveryDate = data.getFecha() != null ? data.getFecha() : null;
                String initialDate = data.getCodCheckFrom();
                String finalDate = data.getCodCheckUntil();
                String branch = data.getDesOficina();

                addLineAndSetData(ctx, linesContainerLayout, R.string.check_book_code_from, initialDate);
                addLineAndSetData(ctx, linesContainerLayout, R.string.check_book_code_until, finalDate);
                addLineAndSetData(ctx, linesContainerLayout, R.string.check_book_delivery_date, deliveryDate);
                // Status and branch go through Tools.capitalize and capitalizePhrase. The code and
                // date values are shown as received.
                addLineAndSetData(ctx, linesContainerLayout, R.string.check_book_status, Tools.capitalize(status));
                addLineAndSetData(ctx, linesContainerLayout, R.string.branch, Tools.capitalizePhrase(branch));
            }
        }
    }

    /**
     * Inflates a SummaryLineItem against the container, fills it and appends it as the last child,
     * so the order of calls decides the order of rows.
     */
    public static void addLineAndSetData(Context ctx, LinearLayout linesContainerLayout, int labelResId, String value) {
        View summaryLineItemView = SummaryLineItem.inflateView(ctx, linesContainerLayout);
        SummaryLineItem.setData(summaryLineItemView, labelResId, value);
        linesContainerLayout.addView(summaryLineItemView);
    }
}

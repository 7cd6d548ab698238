/*
 * Binds a header item with multi-line title text, an optional filter button and an optional bottom
 * row that shows a titled total amount. setData looks up every child view on each call instead of
 * caching them, and sets visibility in both branches for the bottom row and the button.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

public class Pnl14aItem extends MultiLineItem {

    public static final String TAG = Pnl14aItem.class.getName();

    protected Pnl14aItem() {
        super();
    }

    public static View inflateView(final Context context, final ViewGroup root) {
        return BaseItem.inflateView(context, root, TAG, R.layout.item_pnl14a);
    }

    /**
     * A null amount hides the whole bottom row, including orderTitle; otherwise the amount is
     * formatted with the given currency and shown as a decimal.
     */
    public static void setData(final View view, final Wrapper title, final View.OnClickListener filterButtonOnClickListener,
                               final String orderTitle, final Double amount, final String currency, final boolean showFilter) {

        final CustomTextView textView = (CustomTextView) view.findViewById(R.id.textView);
        final ImageButton imageButton = (ImageButton) view.findViewById(R.id.imageButton);
        final CustomTextView titleTextView = (CustomTextView) view.findViewById(R.id.titleTextView);
        final DecimalTextView amountTextView = (DecimalTextView) view.findViewById(R.id.amountTextView);
        final LinearLayout bottomLayout = (LinearLayout) view.findViewById(R.id.bottomLayout);

        setMultiLineText(title, textView);

        if (amount == null) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);

            titleTextView.setText(orderTitle);

            amountTextView.setDecimal(Tools.formatAmount(amount, currency));
        }

        if (showFilter) {
            imageButton.setVisibility(View.VISIBLE);
            // The listener is set only when non-null, so passing null keeps any listener attached
            // by an earlier bind.
            if (filterButtonOnClickListener != null) {
                imageButton.setOnClickListener(filterButtonOnClickListener);
            }
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout when filtering is
            // off.
            imageButton.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * True only when the view's tag equals TAG.
     */
    public static boolean canManageView(final View view) {
        return TAG.equals(view.getTag());
    }

}

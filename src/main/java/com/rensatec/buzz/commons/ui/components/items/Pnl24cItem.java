/*
 * Binds a returns-payment record to a row layout. inflateView builds the row through BaseItem
 * under this class's TAG, and setData fills it through a holder that constructViewHolder finds
 * once and caches in the row's tag, so later binds of the same row skip the findViewById calls.
 * canManageView recognises a row only by that cached holder, so it is true only once setData has
 * run on the view.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.ReturnsPayment;

public class Pnl24cItem extends Pnl01Item {

    /**
     * TAG is the fully qualified class name; it is what this class passes to BaseItem when
     * inflating.
     */
    public static final String TAG = Pnl24cItem.class.getName();

    protected Pnl24cItem() {
    }

    public static View inflateView(Context context, ViewGroup parent) {
        return BaseItem.inflateView(context, parent, TAG, R.layout.item_pnl24c);
    }

    /**
     * The holder is fetched or built before the null check, so the row's tag becomes a holder even
     * when data is null.
     */
    public static void setData(View view, ReturnsPayment data, View.OnClickListener onClickListener) {
        final Pln24cItemViewHolder viewHolder = constructViewHolder(view);

        // Both views are made visible on every bind, whether or not data is present; nothing in
        // this class hides them.
        viewHolder.panTextView.setVisibility(View.VISIBLE);
        viewHolder.dotLine.setVisibility(View.VISIBLE);

        // With null data, the texts, the click listener and the image group's tag keep whatever an
        // earlier bind set.
        if (data != null) {
            // The amount is formatted by Tools with the main currency literal before it reaches
            // the decimal view.
            viewHolder.amount01TextView.setDecimal(Tools.formatAmount(data.getMonCD(), Tools.getMainCurrencyLiteral()));
            viewHolder.panTextView.setText(data.getCodBancoDestino());
            viewHolder.inactiveTextView.setText(data.getNumTarjetaBenef());
            viewHolder.inactiveTextView2.setText(data.getFhDevolucion());
            viewHolder.imageViewGroup.setOnClickListener(onClickListener);
            // The record itself goes into the image group's tag, so a listener handed that view
            // can read the record back.
            viewHolder.imageViewGroup.setTag(data);
        }
    }

    public static boolean canManageView(View view) {
        return view != null && view.getTag() instanceof Pln24cItemViewHolder;
    }

    /**
     * Reuses the holder stored in the view's tag; otherwise it finds all seven child views once
     * and stores the new holder in the tag, replacing any earlier tag value.
     */
    private static Pln24cItemViewHolder constructViewHolder(View view) {
        Pln24cItemViewHolder viewHolder;
        if (view.getTag() instanceof Pln24cItemViewHolder) {
            viewHolder = (Pln24cItemViewHolder) view.getTag();
        } else {

            viewHolder = new Pln24cItemViewHolder();
            viewHolder.amount01TextView = (DecimalTextView) view.findViewById(R.id.amount01TextView);
            viewHolder.imageViewGroup = (ViewGroup) view.findViewById(R.id.imageViewGroup);
            viewHolder.panTextView = (CustomTextView) view.findViewById(R.id.panTextView);
            viewHolder.inactiveViewGroup = (ViewGroup) view.findViewById(R.id.inactiveViewGroup);
            viewHolder.inactiveTextView = (CustomTextView) view.findViewById(R.id.inactiveTextView);
            viewHolder.inactiveTextView2 = (CustomTextView) view.findViewById(R.id.inactiveTextView2);
            viewHolder.dotLine = (LinearLayout) view.findViewById(R.id.dot_line);
            view.setTag(viewHolder);
        }
        return viewHolder;
    }

    static class Pln24cItemViewHolder {

        CustomTextView panTextView;
        DecimalTextView amount01TextView;
        CustomTextView inactiveTextView;
        LinearLayout dotLine;
        CustomTextView inactiveTextView2;
        ViewGroup imageViewGroup;
        ViewGroup inactiveViewGroup;
    }
}

/*
 * Shows a source text and a destination text in a two-line row. inflateView creates the row from
 * its layout under TAG, and setData binds the texts through a private holder cached in the view's
 * tag, so the child views of a reused row are looked up only once. canManageView accepts a view
 * only when that holder is already in its tag.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

public class Pnl25Item extends BaseItem {

    public static final String TAG = Pnl25Item.class.getName();

    protected Pnl25Item() {
    }

    public static View inflateView(Context context, ViewGroup parent) {
        return inflateView(context, parent, TAG, R.layout.item_pnl25);
    }

    /**
     * A null view is ignored. The two texts go to the source and destination views; session
     * is not read here.
     */
    public static void setData(View view, Session session, String sourceText, String destinationText) {
        if (view == null) {
            return;
        }
        // After the null check, the holder is taken from the tag or built and stored there.
        final ViewHolder viewHolder = constructViewHolder(view);
        viewHolder.sourceTextView.setText(sourceText);

        viewHolder.destinationTextView.setText(destinationText);

    }


    public static boolean canManageView(View view) {
        return view != null && view.getTag() instanceof Pnl25Item.ViewHolder;
    }

    /**
     * On first use the two text views are found, and the new holder replaces whatever tag the view
     * had before.
     */
    private static Pnl25Item.ViewHolder constructViewHolder(View view) {
        Pnl25Item.ViewHolder viewHolder;

        if (view.getTag() instanceof ViewHolder) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            viewHolder = new ViewHolder();
            viewHolder.sourceTextView = (CustomTextView) view.findViewById(R.id.sourceTextView);
            viewHolder.destinationTextView = (CustomTextView) view.findViewById(R.id.destinationTextView);
            view.setTag(viewHolder);
        }
        return viewHolder;
    }

    private static class ViewHolder {

        CustomTextView sourceTextView;
        CustomTextView destinationTextView;
    }
}

/*
 * Shows one line of text in a list row and caches the label in a holder stored as the view's tag,
 * so later setData calls on a recycled view skip findViewById. The holder replaces whatever tag
 * the view had, so canManageView is true only after setData has run on that view at least once.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

public class Mdl17Item extends BaseItem {

    protected Mdl17Item() {
        super();
    }

    public static final String TAG = Mdl17Item.class.getName();

    /**
     * Inflates a view with the layout
     *
     * @param context
     *            app
     * @param root
     *            rootView
     * @return view
     */
    public static View inflateView(final Context context, final ViewGroup root) {
        return inflateView(context, root, TAG, R.layout.mdl17);
    }


    public static void setData(final View view, final String text) {
        final Mdl17ItemViewHolder viewHolder = constructViewHolder(view);
        viewHolder.textView.setText(text);
    }

    public static boolean canManageView(final View view) {
        return view != null && view.getTag() instanceof Mdl17ItemViewHolder;
    }

    /**
     * Reuses the holder already in the tag; otherwise it looks up the label once and stores a new
     * holder. view must not be null.
     */
    private static Mdl17ItemViewHolder constructViewHolder(final View view) {
        final Mdl17ItemViewHolder holder;
        if (view.getTag() instanceof Mdl17ItemViewHolder) {
            holder = (Mdl17ItemViewHolder) view.getTag();
        } else {
            holder = new Mdl17ItemViewHolder();
            holder.textView = (CustomTextView) view.findViewById(R.id.textView);
            view.setTag(holder);
        }
        return holder;
    }

    static class Mdl17ItemViewHolder {
        CustomTextView textView;
    }

}

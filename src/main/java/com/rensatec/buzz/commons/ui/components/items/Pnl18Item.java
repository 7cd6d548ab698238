/*
 * Binds a three-line text item whose third line can trigger clearing user data. Child views are
 * cached in a holder stored as the view's tag, and canManageView recognizes a view by that holder.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

public class Pnl18Item extends BaseItem {

    public static final String TAG = Pnl18Item.class.getName();

    /**
     * Invoked when textView03 is tapped, provided a listener was passed to setData.
     */
    public interface OnClearUserDataListener {
        public void onClearUserData();
    }

    private Pnl18Item() {
        super();
    }

    public static View inflateView(final Context context, final ViewGroup root) {
        return BaseItem.inflateView(context, root, TAG, R.layout.item_pnl18);
    }

    /**
     * All three texts are overwritten on each call; the click handler is attached only when a
     * listener is given, so a null listener leaves any handler from an earlier bind in place.
     */
    public static void setData(final View view, final String text01, final String text02, final String text03,
            final OnClearUserDataListener onClearUserDataListener) {
        final Pnl18ItemViewHolder viewHolder = constructViewHolder(view);
        if (viewHolder != null) {
            viewHolder.textView01.setText(text01);
            viewHolder.textView02.setText(text02);
            viewHolder.textView03.setText(text03);

            if (onClearUserDataListener != null) {
                viewHolder.textView03.setOnClickListener(new View.OnClickListener() {

                    /**
                     * @see android.view.View.OnClickListener#onClick(android.view.View)
                     */
                    @Override
                    public void onClick(View view) {
                        // Uses the final parameter captured by the anonymous class, so each bind's
                        // listener is the one invoked.
                        onClearUserDataListener.onClearUserData();
                    }
                });
            }
        }
    }

    /**
     * Returns false for a null view and true only once constructViewHolder has stored its holder
     * in the tag.
     */
    public static boolean canManageView(final View view) {
        return (view != null) && (view.getTag() instanceof Pnl18ItemViewHolder);
    }

    /**
     * Finds the three text views once and caches them in the tag, replacing any previous tag.
     */
    private static Pnl18ItemViewHolder constructViewHolder(final View view) {
        Pnl18ItemViewHolder viewHolder;

        if (view.getTag() instanceof Pnl18ItemViewHolder) {
            viewHolder = (Pnl18ItemViewHolder) view.getTag();
        } else {
            viewHolder = new Pnl18ItemViewHolder();
            viewHolder.textView01 = (CustomTextView) view.findViewById(R.id.textView01);
            viewHolder.textView02 = (CustomTextView) view.findViewById(R.id.textView02);
            viewHolder.textView03 = (CustomTextView) view.findViewById(R.id.textView03);

            view.setTag(viewHolder);
        }

        return viewHolder;
    }

    static class Pnl18ItemViewHolder {
        CustomTextView textView01;
        CustomTextView textView02;
        CustomTextView textView03;
    }
}

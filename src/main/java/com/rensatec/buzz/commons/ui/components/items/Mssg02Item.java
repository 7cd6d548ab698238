package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

/**
 * Message item showing a text together with an optional icon.
 *
 */
public class Mssg02Item extends BaseItem {

    private Mssg02Item() { super();
    }

    public static final String TAG = Mssg02Item.class.getName();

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
        return inflateView(context, root, TAG, R.layout.item_mssg02);
    }

    /**
     * Display a text and set the icon visibility.
     * @param view
     *            view
     * @param data
     *            Text data
     * @param mssg02IconVisibility
     *            <code>true</code> to show the icon, <code>false</code> to hide it
     */
    public static void setData(final View view, final String data, final boolean mssg02IconVisibility) {
        // The first call stores a holder in the view's tag. Later calls reuse it.
        final Mssg02ViewHolder viewHolder = constructViewHolder(view);
        viewHolder.msgTextView.setText(data);
        // GONE rather than INVISIBLE, so a hidden icon takes no layout space.
        final int valueVisibility = (mssg02IconVisibility ? View.VISIBLE : View.GONE);
        viewHolder.mssg02Icon.setVisibility(valueVisibility);
    }
    /**
     * To display a text with the icon visible.
     * 
     * @param view
     *            view
     * @param data
     *            Text data
     */
    public static void setData(final View view, final String data) {
        // Defaults to a visible icon.
        setData(view, data, true);
    }

    public static boolean canManageView(final View view) {
        // Recognised by holder type, so a freshly inflated view matches only after setData has run
        // on it.
        return (view != null && view.getTag() instanceof Mssg02ViewHolder);
    }

    private static Mssg02ViewHolder constructViewHolder(final View view) {
        final Mssg02ViewHolder holder;
        if (view.getTag() instanceof Mssg02ViewHolder) {
            holder = (Mssg02ViewHolder) view.getTag();
        } else {
            holder = new Mssg02ViewHolder();
            // The text uses the platform id android.R.id.message, while the icon uses this
            // layout's mssg02Icon id.
            holder.msgTextView = (CustomTextView) view.findViewById(android.R.id.message);
            holder.mssg02Icon = (ImageView) view.findViewById(R.id.mssg02Icon);
            view.setTag(holder);
        }
        return holder;
    }

    static class Mssg02ViewHolder {
        CustomTextView msgTextView;
        ImageView mssg02Icon;
    }
    
}

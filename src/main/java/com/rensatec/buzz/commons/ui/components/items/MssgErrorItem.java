package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

public class MssgErrorItem extends BaseItem {

    private MssgErrorItem() {
        super();
    }

    public static final String TAG = MssgErrorItem.class.getName();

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
        return inflateView(context, root, TAG, R.layout.item_mssg_error);
    }

    /**
     * Display a text and set the icon visibility.
     * @param view
     *            view
     * @param data
     *            Text data
     * @param mssgErrorVisibility
     *            <code>true</code> to show the icon, <code>false</code> to hide it
     */
    public static void setData(final View view, final String data, final boolean mssgErrorVisibility) {
        // The first call stores a holder in the view's tag. Later calls reuse it.
        final MssgErrorItemViewHolder viewHolder = constructViewHolder(view);
        viewHolder.msgTextView.setText(data);
        // GONE rather than INVISIBLE, so a hidden icon takes no layout space.
        final int valueVisibility = (mssgErrorVisibility ? View.VISIBLE : View.GONE);
        viewHolder.mssg01Icon.setVisibility(valueVisibility);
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
        return (view != null && view.getTag() instanceof MssgErrorItemViewHolder);
    }

    private static MssgErrorItemViewHolder constructViewHolder(final View view) {
        final MssgErrorItemViewHolder holder;
        if (view.getTag() instanceof MssgErrorItemViewHolder) {
            holder = (MssgErrorItemViewHolder) view.getTag();
        } else {
            holder = new MssgErrorItemViewHolder();
            holder.msgTextView = (CustomTextView) view.findViewById(android.R.id.message);
            // The icon is looked up under the mssg01Icon id, the same id Mssg01Item uses, so the
            // error layout must define a view with it.
            holder.mssg01Icon = (ImageView) view.findViewById(R.id.mssg01Icon);
            view.setTag(holder);
        }
        return holder;
    }

    static class MssgErrorItemViewHolder {
        CustomTextView msgTextView;
        ImageView mssg01Icon;
    }
    
}

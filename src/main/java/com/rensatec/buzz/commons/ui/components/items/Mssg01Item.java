package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.text.Html;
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
public class Mssg01Item extends BaseItem {

    private Mssg01Item() { super();
    }

    public static final String TAG = Mssg01Item.class.getName();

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
        return inflateView(context, root, TAG, R.layout.item_mssg01);
    }

    /**
     * Display data with HTML information.<br>
     * A <code>null</code> value is shown as an empty text.
     * @param view
     *            view
     * @param data
     *            Text data
     */
    public static void setDataHtml(final View view, String data) {
        // This overload leaves the icon visibility as the previous use of the view set it.
        // Building the holder first gives a freshly inflated view its holder tag.
        final Mssg01ViewHolder viewHolder = constructViewHolder(view);
        // Null is turned into an empty string, so the message view ends up blank.
        data = (data == null ? "" : data);
        viewHolder.msgTextView.setText(Html.fromHtml(data));

    }
    
    /**
     * Display data with HTML information.<br>
     * A <code>null</code> value is shown as an empty text.
     * @param view
     *            view
     * @param data
     *            Text data
     * @param visibility
     *            <code>true</code> to show the icon, <code>false</code> to hide it
     */
    public static void setDataHtml(final View view, String data, final boolean visibility) {
        final Mssg01ViewHolder viewHolder = constructViewHolder(view);
        data = (data == null ? "" : data);
        viewHolder.msgTextView.setText(Html.fromHtml(data));
        setMssg01IconVisibility(visibility, viewHolder);
    }

    private static void setMssg01IconVisibility(final boolean visibility, final Mssg01ViewHolder viewHolder) {
        // GONE rather than INVISIBLE, so a hidden icon also gives up its layout space.
        final int valueVisibility = (visibility ? View.VISIBLE : View.GONE);
        viewHolder.mssg01Icon.setVisibility(valueVisibility);
    }

    /**
     * To display a text only
     * 
     * @param view
     * @param data
     * @param mssg01Visibility
     *            <code>true</code> to output or setup the view visibility to
     *            {@link View#VISIBLE}; <code>false</code> to hide it and set visibility
     *            to {@link View#GONE}
     */
    public static void setData(final View view, final String data, final boolean mssg01Visibility) {
        final Mssg01ViewHolder viewHolder = constructViewHolder(view);
        // Plain text: markup in data is shown literally, not parsed as in setDataHtml.
        viewHolder.msgTextView.setText(data);
        setMssg01IconVisibility(mssg01Visibility, viewHolder);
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
        // Defaults to showing the icon.
        setData(view, data, true);
    }

    public static CharSequence getText(final View view){
        CharSequence result = null;
        // Side effect: reading the text also installs a holder tag if the view had none. The
        // holder is never null here. The result is null only when the layout has no
        // android.R.id.message view.
        final Mssg01ViewHolder viewHolder = constructViewHolder(view);
        if(viewHolder != null && viewHolder.msgTextView != null){
            result = viewHolder.msgTextView.getText();
        }
        return result;
    }

    public static boolean canManageView(final View view) {
        // Recognised by holder type, so only after a setter or getText has run on the view.
        return (view != null && view.getTag() instanceof Mssg01ViewHolder);
    }

    private static Mssg01ViewHolder constructViewHolder(final View view) {
        final Mssg01ViewHolder holder;
        if (view.getTag() instanceof Mssg01ViewHolder) {
            holder = (Mssg01ViewHolder) view.getTag();
        } else {
            holder = new Mssg01ViewHolder();
            // The text view uses the platform id android.R.id.message, while the icon uses the
            // app's own id.
            holder.msgTextView = (CustomTextView) view.findViewById(android.R.id.message);
            holder.mssg01Icon = (ImageView) view.findViewById(R.id.mssg01Icon);
            view.setTag(holder);
        }
        return holder;
    }

    static class Mssg01ViewHolder {
        CustomTextView msgTextView;
        ImageView mssg01Icon;
    }


}

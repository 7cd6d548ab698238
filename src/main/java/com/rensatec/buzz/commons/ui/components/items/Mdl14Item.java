/*
 * Builds and fills the list row shown in place of an adapter's content when its list is empty: one
 * label with an optional drawable above the text. inflateView passes this class's TAG and layout
 * to the shared BaseItem inflater, and canManageView compares a view's tag with that same TAG.
 * Either setData overload looks the label up again on each call instead of caching it.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

/**
 * List item that will be placed just when adapter's list is empty
 *
 */
public class Mdl14Item extends BaseItem {

    protected Mdl14Item() {
        super();
    }

    public static final String TAG = Mdl14Item.class.getName();

    /**
     * Inflates a view with the layout
     *
     * @param context      app
     * @param root         rootView
     * @return view
     */
    public static View inflateView(final Context context, final ViewGroup root) {
        return inflateView(context, root, TAG, R.layout.mdl14_empty);
    }

    /**
     * A zero drawableResourceId leaves no icon. The zeros passed for the left, right and bottom
     * positions always clear those drawables.
     */
    public static void setData(final View view, final String blankText, final int drawableResourceId) {
        final CustomTextView tv = (CustomTextView) view.findViewById(R.id.emptyAdapterLabel);
        tv.setText(blankText);
        tv.setCompoundDrawablesWithIntrinsicBounds(0, drawableResourceId, 0, 0);
    }

    /**
     * view must not be null, since getTag is called on it directly.
     */
    public static boolean canManageView(final View view) {
        return TAG.equals(view.getTag());
    }
    
    /**
     * Same as the plain text overload, except that the message comes from Tools.getStringLiteral
     * for the given session, module and key.
     */
    public static void setData(final View view, final Session session, final String module, final String key, final int drawableResourceId) {
        final CustomTextView tv = (CustomTextView) view.findViewById(R.id.emptyAdapterLabel);
        final String msgToShow = Tools.getStringLiteral(session, module, key);
        tv.setText(msgToShow);
        tv.setCompoundDrawablesWithIntrinsicBounds(0, drawableResourceId, 0, 0);
    }

}

/*
 * Inflates and fills a single-label list row. A null view makes setData a no-op, and the label is
 * found again on each call. canManageView rejects null and accepts a view only when its tag equals
 * this class's TAG, the same value passed to the shared inflater.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

public class Mdl25Item extends BaseItem {

    protected Mdl25Item() {
        super();
    }

    public static final String TAG = Mdl25Item.class.getName();

    /**
     * Inflates a view with the layout
     *
     * @param context      app
     * @param root         rootView
     * @return view
     */
    public static View inflateView(final Context context, final ViewGroup root) {
        return inflateView(context, root, TAG, R.layout.item_mdl25);
    }

    public static void setData(final View view, final String text) {
        if (view != null) {
            final CustomTextView textView = (CustomTextView) view.findViewById(R.id.textView);
            textView.setText(text);
        }
    }

    public static boolean canManageView(final View view) {
        return view != null && TAG.equals(view.getTag());
    }

}

package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.RemoteManager;

/**
 * Item with an icon and a single text line.
 * 
 */
public class Pnl24Item extends BaseItem {
    /**
     * This is the full class name; canManageView compares the view's tag against it.
     */
    public static final String TAG = Pnl24Item.class.getName();

    /**
     * Protected constructor.
     */
    protected Pnl24Item() {

    }

    /**
     * Inflates the item view.
     * 
     * @param context Context
     * @param root Parent view group
     * @return View the view inflated
     */
    public static View inflateView(Context context, ViewGroup root) {
        return BaseItem.inflateView(context, root, TAG, R.layout.item_pnl24);
    }

    /**
     * Fills the corresponding views with its data.
     * 
     * @param view View to fill with data
     * @param remoteManager RemoteManager
     */
    public static void setData(View view, RemoteManager remoteManager) {
        ImageView imageView;
        CustomTextView textView01;

        // A null view is ignored, but a view lacking imageView or textView01 fails at the calls
        // below.
        if (null != view) {

            // Bind the views.
            imageView = (ImageView) view.findViewById(R.id.imageView);
            textView01 = (CustomTextView) view.findViewById(R.id.textView01);

            // Fill the views.
            String managerName = null != remoteManager ? remoteManager.getName() : null;

            imageView.setImageResource(R.drawable.icn_t_iconlib_d01_b1_xl);
            textView01.setText(managerName);
        }
    }

    /**
     * Fills the corresponding views with its data.
     * 
     * @param view View to fill with data
     * @param title Title text
     */
    public static void setData(View view, String title) {
        ImageView imageView;
        CustomTextView textView01;

        if (null != view) {

            // Bind the views.
            imageView = (ImageView) view.findViewById(R.id.imageView);
            textView01 = (CustomTextView) view.findViewById(R.id.textView01);

            // Fill the views.
            imageView.setImageResource(R.drawable.icn_t_iconlib_j03_b1_xl);
            textView01.setText(title);
        }
    }

    /**
     * Validate if view can be filled with this class methods.
     * 
     * @param view View
     * @return boolean True if the view is tagged with this item's tag
     */
    public static boolean canManageView(View view) {
        // Unlike Pnl23Item, this checks for the TAG string itself, so the view must carry exactly
        // that tag. A null view throws NullPointerException.
        return TAG.equals(view.getTag());
    }
}

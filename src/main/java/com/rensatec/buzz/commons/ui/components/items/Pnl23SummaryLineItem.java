package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

/**
 * PNL23 summary line item.
 * 
 */
public class Pnl23SummaryLineItem extends BaseItem {
    /**
     * This uses the simple class name, unlike Pnl23Item and Pnl24Item, which pass their full class
     * name as TAG.
     */
    public static final String TAG = Pnl23SummaryLineItem.class.getSimpleName();

    /**
     * Protected constructor.
     */
    protected Pnl23SummaryLineItem() {

    }

    /**
     * Inflates the item view.
     * 
     * @param context Context
     * @param root Parent view group
     * @return View the view inflated
     */
    public static View inflateView(Context context, ViewGroup root) {
        return BaseItem.inflateView(context, root, TAG, R.layout.item_pnl23_summary_line);
    }

    /**
     * Set to blue background.
     * 
     * @param view View
     */
    public static void setBackgroundColorBlue(View view) {
        // A null view, or a context without resources, leaves the background unchanged.
        if (null != view) {
            Context context;
            Resources resources;

            context = view.getContext();
            resources = null != context ? context.getResources() : null;

            if (null != resources) {
                view.setBackgroundColor(resources.getColor(R.color.item_aggregate_bg));
            }
        }
    }

    /**
     * Fills the corresponding views with the received data.
     * 
     * @param view View to fill
     * @param key Line key text
     * @param value Line value
     */
    public static void setData(View view, String key, String value) {

        if (null != view) {
            CustomTextView titleKeyLine;
            DecimalTextView titleValueLine;

            // Bind the row views.
            titleKeyLine = (CustomTextView) view.findViewById(R.id.titleKeyLine);
            // The layout must provide titleKeyLine and titleValueLine with these widget types, or
            // the casts or the setText calls fail.
            titleValueLine = (DecimalTextView) view.findViewById(R.id.titleValueLine);

            titleKeyLine.setText(key);
            // The key is always set. A null value leaves the value view as it was, which for a
            // freshly inflated row is the layout's initial content.
            if (null != value) {
                titleValueLine.setDecimal(value);
            }
        }

    }

    /**
     * Fills the corresponding views with the received data. Note: the value key is gotten from string
     * resources.
     * 
     * @param view View.
     * @param key Value key resource.
     * @param value Value.
     */
    public static void setData(View view, int key, String value) {
        String keyString;
        Resources resources;

        // Unlike the String overload, this does not check for a null view and throws
        // NullPointerException on one. An unknown key id makes getString throw
        // Resources.NotFoundException.
        resources = view.getResources();

        if (null != resources) {
            keyString = resources.getString(key);
            setData(view, keyString, value);
        }
    }
}

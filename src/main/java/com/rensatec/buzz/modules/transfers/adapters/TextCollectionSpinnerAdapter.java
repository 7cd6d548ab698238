/*
 * Shows String values in a spinner. The selected row uses a single-line item, and the open list
 * uses a separate single-line drop-down item. Each method reuses convertView when its own item
 * helper accepts it, otherwise it inflates a new view. It then sets the text. Because the value is
 * typed as String, every call binds its text.
 */
package com.rensatec.buzz.modules.transfers.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.buzz.commons.ui.base.adapters.CollectionSpinnerAdapter;
import com.rensatec.buzz.commons.ui.components.items.SimpleLineDropDownSpinnerItem;
import com.rensatec.buzz.commons.ui.components.items.SimpleLineSpinnerItem;

/**
 * Reusable adapter to show a list of texts.
 */
public class TextCollectionSpinnerAdapter extends CollectionSpinnerAdapter<String> {

    public TextCollectionSpinnerAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getView(int position, String value,
            View convertView, ViewGroup parent) {
        View v = convertView;
        // A view recycled from another layout fails canManageView and is replaced, so setData
        // always receives a view of the expected kind.
        if (convertView == null
                || !SimpleLineSpinnerItem.canManageView(v)) {
            v = SimpleLineSpinnerItem.inflateView(context, parent);
        }
        SimpleLineSpinnerItem.setData(v, value);
        return v;
    }

    @Override
    public View getDropDownView(int position, String value,
            View convertView, ViewGroup parent) {
        View v = convertView;
        // The check uses the drop-down helper, so a view recycled from the closed-spinner layout
        // is not reused here, nor the reverse.
        if (convertView == null
                || !SimpleLineDropDownSpinnerItem.canManageView(v)) {
            v = SimpleLineDropDownSpinnerItem
                    .inflateView(context, parent);
        }
        SimpleLineDropDownSpinnerItem.setData(v, value);

        return v;
    }
}

/*
 * Supplies spinner rows for Room values, showing each value's getDesRoom text in both the closed
 * spinner and its dropdown list. Both methods reuse the recycled view when the matching item
 * helper accepts it, otherwise inflate a new one, and then fill it with the text.
 */
package com.rensatec.buzz.modules.personal_area.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.buzz.commons.ui.base.adapters.CollectionSpinnerAdapter;
import com.rensatec.buzz.commons.ui.components.items.SimpleLineDropDownSpinnerItem;
import com.rensatec.buzz.commons.ui.components.items.SimpleLineSpinnerItem;
import com.rensatec.buzz.model.Room;

/**
 * {@link CollectionSpinnerAdapter} to manage only {@link Room}.
 */
public class RoomCollectionSpinnerAdapter extends CollectionSpinnerAdapter<Room> {

    /**
     * Constructor creating a new instance of {@link RoomCollectionSpinnerAdapter}.
     *
     * @param context Context
     */
    public RoomCollectionSpinnerAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getView(int position, Room value, View convertView, ViewGroup parent) {

        // A recycled view that canManageView rejects, such as a dropdown row, is replaced, so the
        // closed and dropdown layouts never mix.
        if ((convertView == null) || (!SimpleLineSpinnerItem.canManageView(convertView))) {
            convertView = SimpleLineSpinnerItem.inflateView(context, parent);
        }

        SimpleLineSpinnerItem.setData(convertView, value.getDesRoom());

        return convertView;
    }

    @Override
    public View getDropDownView(int position, Room value, View convertView, ViewGroup parent) {

        // The dropdown uses its own item type and check, so a recycled closed-spinner view is not
        // reused here.
        if ((convertView == null) || (!SimpleLineDropDownSpinnerItem.canManageView(convertView))) {
            convertView = SimpleLineDropDownSpinnerItem.inflateView(context, parent);
        }

        SimpleLineDropDownSpinnerItem.setData(convertView, value.getDesRoom());

        return convertView;
    }
}

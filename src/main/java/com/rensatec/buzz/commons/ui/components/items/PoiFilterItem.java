/*
 * Binds one point-of-interest category to a filter row with an icon, a description and a selection
 * switch. Unlike the holder-based rows, it finds child views on every call and keeps no state of
 * its own. canManageView compares the view's tag with the string TAG, and getChecked and
 * setChecked read and write the same switch that setData configures.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;

/**
 * Utilitário para apresentar um tipo de POI
 */
public class PoiFilterItem extends BaseItem {

    public static final String TAG = "PoiFilterItem";

    private PoiFilterItem() {
    }

    public static View inflateView(Context context, ViewGroup parent) {
        return inflateView(context, parent, TAG, R.layout.item_poi_filter);
    }

    /**
     * resourceId and descriptionId are resource ids; allow decides whether the switch is shown and
     * show whether it is checked. Each child view is null-checked, so a layout without one of them
     * simply skips that step.
     */
    public static void setData(View view, int resourceId, int descriptionId, boolean allow, boolean show) {

        ImageView poiIconImageView = (ImageView) view.findViewById(R.id.poiIconImageView);
        TextView poiDescriptionTextView = (TextView) view.findViewById(R.id.poiDescriptionTextView);
        Switch poiSelectionSwitch = (Switch) view.findViewById(R.id.poiSelectionSwitch);
        if (poiIconImageView != null) poiIconImageView.setImageResource(resourceId);
        if (poiDescriptionTextView != null) poiDescriptionTextView.setText(descriptionId);
        if (poiSelectionSwitch != null) {
            // GONE takes the switch out of the layout, yet it is still set checked, so getChecked
            // can return true for a hidden switch.
            poiSelectionSwitch.setVisibility(allow ? View.VISIBLE : View.GONE);
            poiSelectionSwitch.setChecked(show);
        }

    }

    /**
     * Returns false when the row has no switch.
     */
    public static boolean getChecked(View view) {
        Switch poiSelectionSwitch = ((Switch) view.findViewById(R.id.poiSelectionSwitch));
        return poiSelectionSwitch != null && poiSelectionSwitch.isChecked();
    }
    public static void setChecked(View view, Boolean checked) {
        ((Switch) view.findViewById(R.id.poiSelectionSwitch)).setChecked(checked);
    }

    public static boolean canManageView(View v) {
        return TAG.equals(v.getTag());
    }

}

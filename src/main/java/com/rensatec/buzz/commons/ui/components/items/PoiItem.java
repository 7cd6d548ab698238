/*
 * Fills a point-of-interest row from a POI. The category selects, through LocalizationResources,
 * both the list icon and the name resource; the "distance" attribute is formatted by
 * Tools.formatDistance, and the full address is shown as returned. Child views are found on every
 * call with no cached holder, and a null poi leaves the row unchanged.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.tools.LocalizationResources;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.modules.location.operations.POI;

/**
 * Utilitário para apresentar um POI
 */
public class PoiItem extends BaseItem {

    public static final String TAG = "PoiItem";

    private PoiItem() {
    }

    public static View inflateView(Context context, ViewGroup parent) {
        return inflateView(context, parent, TAG, R.layout.item_poi);
    }

    /**
     * resources is not read here. Unlike PoiFilterItem, the found views are used without null
     * checks, so the layout must contain all four.
     */
    public static void setData(View view, POI poi, Resources resources) {

        ImageView poiIconImageView = (ImageView) view.findViewById(R.id.poiIconImageView);
        TextView poiDescriptionTextView = (TextView) view.findViewById(R.id.poiDescriptionTextView);
        TextView poiDistanceTextView = (TextView) view.findViewById(R.id.poiDistanceTextView);
        TextView poiAddressTextView = (TextView) view.findViewById(R.id.poiAddressTextView);

        if (poi != null) {

            String category = poi.getCategory();
            // Both ids come from the same category string; the name id is later passed to setText
            // as a string resource id.
            int listImageId = LocalizationResources.getListImageID(category);
            int descriptionId = LocalizationResources.getNameID(category);
            // The distance is read as a raw string attribute, and its formatting is left to Tools.
            String distance = poi.getAttribute("distance");
            String fmtDistance = Tools.formatDistance(distance);
            String fullAddress = poi.getFullAddress();

            // An id of 0 or less means the category has no image, so the icon is cleared,
            // which matters for recycled rows.
            if (listImageId > 0)
                poiIconImageView.setImageResource(listImageId);
            else
                poiIconImageView.setImageDrawable(null);

            poiDescriptionTextView.setText(descriptionId);
            poiDistanceTextView.setText(fmtDistance);

            poiAddressTextView.setText(fullAddress);

            // Asks for a new layout pass after the description text changes.
            poiDescriptionTextView.requestLayout();
        }

    }

    /**
     * Matches rows whose tag equals the TAG string.
     */
    public static boolean canManageView(View v) {
        return TAG.equals(v.getTag());
    }

}

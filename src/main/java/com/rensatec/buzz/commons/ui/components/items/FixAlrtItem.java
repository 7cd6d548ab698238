/*
 * Shows an alert row made of an icon and a message on a LinearLayout background, styled by
 * MessageItemStyle. setData first gets a FixAlrtViewHolder through constructViewHolder, which
 * looks up the child views once and stores the holder as the row's tag, so later calls reuse it.
 * Unlike the other items, canManageView recognises a row by that holder tag rather than by TAG, so
 * a row counts as manageable only after its first setData.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

/**
 * Base FixAlrtItem class defines the methods needed to manage FixAlrt types in the list item layout.
 * These components should be used to create specific alerts.
 */
public class FixAlrtItem extends BaseItem {

    public static final String TAG = "com.rensatec.buzz.commons.ui.components.items.FixAlrtItem";

    private FixAlrtItem() {
    }

    public static View inflateView(final Context context, final ViewGroup parent) {
        return inflateView(context, parent, TAG, R.layout.item_fix_alrt);
    }

    public static void setData(final View view, String text, MessageItemStyle messageItemStyle) {

        final FixAlrtViewHolder viewHolder = constructViewHolder(view);

        viewHolder.fixAlrtTextView.setText(text);

        final Resources resources = view.getResources();

        // When resources is null only the text is set, and the icon, text colour and background
        // keep their previous values.
        if (resources != null) {
            switch (messageItemStyle) {
                case OK:
                    viewHolder.fixAlrtIcon.setImageResource(R.drawable.icn_success);
                    viewHolder.fixAlrtTextView.setTextColor(resources.getColor(R.color.gm2));
                    viewHolder.fixAlrtContainer.setBackgroundResource(R.drawable.alrt02_bkg);
                    break;
                case WARNING:
                // WARNING and INFO share one style; each of the five enum values reaches a case.
                case INFO:
                    viewHolder.fixAlrtIcon.setImageResource(R.drawable.icn_info_km2);
                    viewHolder.fixAlrtTextView.setTextColor(resources.getColor(R.color.km2));
                    viewHolder.fixAlrtContainer.setBackgroundResource(R.drawable.alrt04_bkg);
                    break;
                case ADVISE:
                    viewHolder.fixAlrtIcon.setImageResource(R.drawable.icn_info_b1);
                    viewHolder.fixAlrtTextView.setTextColor(resources.getColor(R.color.b1));
                    viewHolder.fixAlrtContainer.setBackgroundResource(R.drawable.alrt03_bkg);
                    break;
                case ERROR:
                    viewHolder.fixAlrtIcon.setImageResource(R.drawable.icn_error);
                    viewHolder.fixAlrtTextView.setTextColor(resources.getColor(R.color.rm2));
                    viewHolder.fixAlrtContainer.setBackgroundResource(R.drawable.alrt01_bkg);
                    break;
            }
        }
    }


    public static boolean canManageView(final View view) {
        return view != null && view.getTag() instanceof FixAlrtViewHolder;
    }

    private static FixAlrtViewHolder constructViewHolder(final View fixAlrt) {

        final FixAlrtViewHolder viewHolder;

        // The tag works as a cache: on the first call, whatever tag the view had is replaced by
        // the new holder.
        if (fixAlrt.getTag() instanceof FixAlrtViewHolder) {
            viewHolder = (FixAlrtViewHolder) fixAlrt.getTag();
        } else {
            viewHolder = new FixAlrtViewHolder();
            viewHolder.fixAlrtIcon = (ImageView) fixAlrt.findViewById(R.id.fixAlrtIcon);
            viewHolder.fixAlrtTextView = (CustomTextView) fixAlrt.findViewById(R.id.fixAlrtTextView);
            // The root view itself is the container, so the inflated layout's root must be a
            // LinearLayout or this cast fails.
            viewHolder.fixAlrtContainer = (LinearLayout) fixAlrt;
            fixAlrt.setTag(viewHolder);
        }

        return viewHolder;
    }

    private static class FixAlrtViewHolder {
        ImageView fixAlrtIcon;
        CustomTextView fixAlrtTextView;
        LinearLayout fixAlrtContainer;

    }

    public enum MessageItemStyle {OK, INFO, ADVISE, ERROR, WARNING}
}

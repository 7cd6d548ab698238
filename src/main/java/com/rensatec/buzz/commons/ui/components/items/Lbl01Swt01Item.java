/*
 * Drives a row holding a Switch plus optional title and subtitle texts, inflated from
 * item_lbl01_swt01. Every static method first calls constructViewHolder, which looks up the three
 * child views once and caches them in the view's tag, so later calls reuse the same holder.
 * Checked-state changes are forwarded to an OnCheckedChangeListener together with the row view,
 * not the Switch itself. When the layout has no view with id switchItem, each method leaves the
 * switch alone and isChecked reports false.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

public class Lbl01Swt01Item extends BaseItem {

    public static final String TAG = "Lbl01Swt01Item";

    /**
     * Callback for the row. Its view argument is the row passed to setData or setChecked, which
     * lets one listener serve several rows.
     */
    public interface OnCheckedChangeListener {

        void onCheckedChange(View view, boolean isChecked);
    }

    private Lbl01Swt01Item() {
    }

    //region Initialization Methods

    public static View inflateView(Context context, ViewGroup parent) {
        return BaseItem.inflateView(context, parent, TAG, R.layout.item_lbl01_swt01);
    }

    /**
     * Puts the text on the switch itself and replaces any earlier checked listener; a null
     * listener still installs a wrapper, which then ignores changes.
     */
    public static void setData(final View anItem, final String withText, final OnCheckedChangeListener listener) {

        final ViewHolder viewHolder = constructViewHolder(anItem);
        if (viewHolder.aSwitch != null) {
            viewHolder.aSwitch.setText(withText);
            viewHolder.aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        listener.onCheckedChange(anItem, isChecked);
                    }
                }
            });
        }
    }

    /**
     * Leaves the switch text untouched and instead fills titleTextView and subtitle1TextView,
     * making both visible; this happens only when the switch exists.
     */
    public static void setData(final View anItem, final String title, final String subTitle, final OnCheckedChangeListener listener) {

        final ViewHolder viewHolder = constructViewHolder(anItem);
        if (viewHolder.aSwitch != null) {
            viewHolder.aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        listener.onCheckedChange(anItem, isChecked);
                    }
                }
            });

            viewHolder.titleTextView.setVisibility(View.VISIBLE);
            viewHolder.titleTextView.setText(title);

            viewHolder.subtitle1TextView.setVisibility(View.VISIBLE);
            viewHolder.subtitle1TextView.setText(subTitle);
        }
    }

    public static void setChecked(final View anItem, final boolean isSelected, final OnCheckedChangeListener listener) {

        final ViewHolder viewHolder = constructViewHolder(anItem);
        if (viewHolder.aSwitch != null) {
            // The listener is removed before setChecked because setChecked notifies the current
            // listener when the state actually changes. This keeps a programmatic update from
            // reaching the caller, and the new listener is attached afterwards.
            viewHolder.aSwitch.setOnCheckedChangeListener(null);
            viewHolder.aSwitch.setChecked(isSelected);
            viewHolder.aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        listener.onCheckedChange(anItem, isChecked);
                    }
                }
            });
        }
    }

    //endregion

    public static boolean isChecked(View anItem) {

        boolean isChecked = false;
        final ViewHolder viewHolder = constructViewHolder(anItem);
        if (viewHolder.aSwitch != null) {
            isChecked = viewHolder.aSwitch.isChecked();
        }
        return isChecked;
    }

    /**
     * Returns true only once a method of this class has run on the view, since constructViewHolder
     * sets the ViewHolder tag on first use.
     */
    public static boolean canManageView(View view) {
        return view != null && view.getTag() instanceof ViewHolder;
    }

    private static ViewHolder constructViewHolder(View convertView) {
        ViewHolder viewHolder;
        // Any other kind of tag on the view is overwritten by the new holder.
        if (convertView.getTag() instanceof ViewHolder) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            viewHolder.aSwitch = (Switch) convertView.findViewById(R.id.switchItem);
            viewHolder.titleTextView = (CustomTextView) convertView.findViewById(R.id.titleTextView);
            viewHolder.subtitle1TextView = (CustomTextView) convertView.findViewById(R.id.subtitle1TextView);

            convertView.setTag(viewHolder);
        }
        return viewHolder;
    }

    static class ViewHolder {

        Switch aSwitch;
        CustomTextView titleTextView;
        CustomTextView subtitle1TextView;
    }
}

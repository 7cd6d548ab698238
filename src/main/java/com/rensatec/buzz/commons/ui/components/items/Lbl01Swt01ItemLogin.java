/*
 * Manages a switch row for the item_lbl01_swt01_login layout, optionally with title and subtitle
 * texts. constructViewHolder finds the Switch and the two CustomTextViews by id on first use and
 * stores them as the view's tag. Every public method goes through it, so the lookups happen once
 * per view. Switch toggles are reported through this class's own OnCheckedChangeListener, which
 * receives the row view. When no switchItem view exists, the setters change nothing on the switch
 * and isChecked returns false.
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

public class Lbl01Swt01ItemLogin extends BaseItem {

    public static final String TAG = "Lbl01Swt01Item";

    /**
     * Receives the row view rather than the CompoundButton, so a caller can tell rows apart with a
     * single listener.
     */
    public interface OnCheckedChangeListener {

        void onCheckedChange(View view, boolean isChecked);
    }

    private Lbl01Swt01ItemLogin() {
    }

    //region Initialization Methods

    public static View inflateView(Context context, ViewGroup parent) {
        return BaseItem.inflateView(context, parent, TAG, R.layout.item_lbl01_swt01_login);
    }

    /**
     * Sets the label on the Switch and swaps in a new wrapper listener. Each call replaces the
     * previous listener, and a null listener makes toggles silent.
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
     * Fills and shows the separate title and subtitle views instead of labelling the switch;
     * nothing is filled if the switch is absent.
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
            // Clearing the listener first stops setChecked from reporting this programmatic
            // change, since the switch calls its listener on a real state change; the caller's
            // listener is reattached afterwards.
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
     * Returns false for a freshly inflated view until some method here has cached its ViewHolder
     * in the tag.
     */
    public static boolean canManageView(View view) {
        return view != null && view.getTag() instanceof ViewHolder;
    }

    private static ViewHolder constructViewHolder(View convertView) {
        ViewHolder viewHolder;
        // The holder is rebuilt, and the tag overwritten, whenever the current tag is anything
        // other than a ViewHolder.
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

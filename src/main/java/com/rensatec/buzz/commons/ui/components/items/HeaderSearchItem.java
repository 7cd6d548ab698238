/*
 * Builds a small header row with text and an image button: setData hands the wrapper and text view
 * to the inherited setMultiLineText, then attaches the click listener to the button. canManageView
 * compares the row's tag with TAG.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;

/**
 * Manage the small header text with an additional button
 */
public class HeaderSearchItem extends MultiLineItem {

    public static final String TAG = "HeaderSearchItem";

    private HeaderSearchItem() {
    }

    public static View inflateView(final Context context, final ViewGroup parent) {
        return inflateView(context, parent, TAG, R.layout.item_header_search);
    }

    public static void setData(final View view, Wrapper wrapper, final View.OnClickListener onClickListener) {
        CustomTextView titleTextView = (CustomTextView) view.findViewById(R.id.textView);
        ImageButton imageButton = (ImageButton) view.findViewById(R.id.imageButton);

        setMultiLineText(wrapper, titleTextView);

        // A null listener leaves any listener already on the button, so a reused row keeps the
        // click action it had before.
        if (onClickListener != null) {
            imageButton.setOnClickListener(onClickListener);
        }
    }

    public static boolean canManageView(final View view) {
        return TAG.equals(view.getTag());
    }

}

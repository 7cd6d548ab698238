package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;

/**
 * Manage the green button layout and data
 */
public class GreenButtonItem extends BaseItem {

    public static final String TAG = "GreenButtonItem";

    private GreenButtonItem() {
    }

    public static View inflateView(final Context context, final ViewGroup parent) {
        return inflateView(context, parent, TAG, R.layout.item_green_button);
    }

    /**
     * The text and listener are applied, and the button is made visible on every call.
     */
    public static void setData(View view, String titleButton, final View.OnClickListener onClickListener) {
        Button greenButton = (Button) view.findViewById(R.id.greenButton);

        greenButton.setText(titleButton);

        greenButton.setOnClickListener(onClickListener);

        greenButton.setVisibility(View.VISIBLE);
    }

    public static boolean canManageView(final View view) {
        return TAG.equals(view.getTag());
    }
}

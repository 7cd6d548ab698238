/*
 * Static helper for a row holding one button from item_button_a, set up with a left icon and a
 * label. canManageView checks a view's tag against TAG.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.widget.CustomButton;

public class ButtonAItem extends BaseItem {

    public static final String TAG = ButtonAItem.class.getSimpleName();

    private ButtonAItem(){}

    public static View inflateView(Context context, ViewGroup parent) {
        return inflateView(context, parent, ButtonAItem.TAG, R.layout.item_button_a);
    }

    /**
     * drawable is a resource id resolved through the view's resources. Only the left compound
     * drawable is set; the other three are cleared to null.
     */
    public static void setData(View view, int drawable, String text) {
        CustomButton button = (CustomButton)view
                .findViewById(R.id.button);
        button.setCompoundDrawablesWithIntrinsicBounds(
        		view.getResources().getDrawable(drawable),
        		null, null, null);
        button.setText(text);
    }

    public static boolean canManageView(View v){
        return ButtonAItem.TAG.equals(v.getTag());
    }
}

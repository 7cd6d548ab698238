package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.ProvincialCardLimits;

public class LimitDropDownSpinnerItem extends BaseItem {

    /**
     * canManageView tests against this string, not the class name.
     */
    public static final String TAG = "BankAccountDropDownSpinnerItem";

    protected LimitDropDownSpinnerItem() {
    }

    public static View inflateView(Context context, ViewGroup parent) {
        return BaseItem.inflateView(context, parent, TAG, R.layout.spinner_item_title_amount);
    }


    /**
     * Method to setup View with value received from parameters.
     *
     * @param anItem The view to setup with values
     * @param fc     Card limits data with information to show
     */
    public static void setData(final View anItem, final ProvincialCardLimits fc) {
        // Only the title is set. The amount view in the shared layout is left untouched.
        CustomTextView titleTextView = (CustomTextView) anItem.findViewById(R.id.titleTextView);
        titleTextView.setText(fc.getDescription());
    }

    public static boolean canManageView(View anItem) {
        // True only for views whose tag equals TAG.
        return TAG.equals(anItem.getTag());
    }
}

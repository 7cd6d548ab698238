/*
 * Fills spinner rows for a CheckBook with its friendly name from CheckBookUtils; canManageView
 * compares the row's tag with TAG before the row is reused.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.components.DecimalTextView;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.CheckBook;
import com.rensatec.buzz.model.utils.CheckBookUtils;

public class CheckBookDropDownSpinnerItem extends BaseItem {

    /**
     * This string is what canManageView matches, so any row tagged with the same string, from
     * whichever item class, is accepted as reusable here.
     */
    public static final String TAG = "BankAccountDropDownSpinnerItem";

    protected CheckBookDropDownSpinnerItem() {
    }

    public static View inflateView(Context context, ViewGroup parent) {
        return inflateView(context, parent, TAG, R.layout.spinner_item_title_amount);
    }

    public static void setData(final View view, CheckBook checkBook) {

        CustomTextView titleTextView = (CustomTextView) view.findViewById(R.id.titleTextView);
        DecimalTextView amountTextView = (DecimalTextView) view.findViewById(R.id.amountTextView);

        titleTextView.setText(CheckBookUtils.getFriendlyName(checkBook));
    }

    public static boolean canManageView(final View view) {
        return TAG.equals(view.getTag());
    }
}

package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;

/**
 * SubjectSpinnerItem
 *         Item of the subject spinner that only shows the title
 */
public class SubjectSpinnerItem extends SubjectDropDownSpinnerItem {


    /**
     * Uses the parent's TAG, so canManageView and the inherited setData apply to this layout as
     * well.
     */
    public static View inflateView(Context context, ViewGroup parent) {
        return inflateView(context, parent, TAG, R.layout.spinner_item_title);
    }

}

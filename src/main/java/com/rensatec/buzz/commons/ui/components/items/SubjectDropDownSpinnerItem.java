/*
 * Builds and fills a spinner dropdown row that shows one text: the subject's toString(). The
 * protected constructor lets SubjectSpinnerItem extend it, changing only the layout while reusing
 * TAG, setData and canManageView.
 */
package com.rensatec.buzz.commons.ui.components.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.ui.base.BaseItem;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.Subject;

/**
 * SubjectDropDownSpinnerItem
 *         Item of the subject spinner that only shows the title
 */
public class SubjectDropDownSpinnerItem extends BaseItem {

    public static final String TAG = "SubjectDropDownSpinnerItem";

    protected SubjectDropDownSpinnerItem() {
    }

    public static View inflateView(Context context, ViewGroup parent) {
        return inflateView(context, parent, TAG, R.layout.spinner_item_title_dropdown);
    }

    /**
     * There are no null checks: view and subject must be non-null, and the layout must contain
     * R.id.textView.
     */
    public static void setData(View view, Subject subject) {
        CustomTextView titleTextView = (CustomTextView) view.findViewById(R.id.textView);
        titleTextView.setText(subject.toString());
    }

    public static boolean canManageView(View v) {
        return TAG.equals(v.getTag());
    }
}

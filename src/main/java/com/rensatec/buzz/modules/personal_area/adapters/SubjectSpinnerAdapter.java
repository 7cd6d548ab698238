/*
 * Supplies spinner rows for Subject values using the Subject-specific item helpers for both the
 * closed spinner and its dropdown. Both methods reuse a recycled view the helper accepts,
 * otherwise inflate one, and then pass the whole Subject to the helper, which decides what it
 * shows.
 */
package com.rensatec.buzz.modules.personal_area.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.buzz.commons.ui.base.adapters.CollectionSpinnerAdapter;
import com.rensatec.buzz.commons.ui.components.items.SubjectDropDownSpinnerItem;
import com.rensatec.buzz.commons.ui.components.items.SubjectSpinnerItem;
import com.rensatec.buzz.model.Subject;

/**
 * {@link CollectionSpinnerAdapter} to manage only {@link Subject}.
 */
public class SubjectSpinnerAdapter extends CollectionSpinnerAdapter<Subject> {

    /**
     * Constructor creating a new instance of {@link SubjectSpinnerAdapter}.
     *
     * @param context Context
     */
    public SubjectSpinnerAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getView(int position, Subject value, View convertView, ViewGroup parent) {

        // A recycled view that canManageView rejects, such as a dropdown row, is replaced with a
        // fresh closed-spinner row.
        if ((convertView == null) || (!SubjectSpinnerItem.canManageView(convertView))) {
            convertView = SubjectSpinnerItem.inflateView(context, parent);
        }

        SubjectSpinnerItem.setData(convertView, value);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, Subject value, View convertView, ViewGroup parent) {

        if ((convertView == null) || (!SubjectDropDownSpinnerItem.canManageView(convertView))) {
            convertView = SubjectDropDownSpinnerItem.inflateView(context, parent);
        }

        // The whole Subject is passed rather than one text field, unlike the Room and Timetable
        // adapters.
        SubjectDropDownSpinnerItem.setData(convertView, value);

        return convertView;
    }
}

/*
 * Lists identification types in a spinner, each shown as a single line, with separate item classes
 * for the closed view and the drop-down rows. Each method reuses convertView when the matching
 * item class accepts it, otherwise inflates one, then binds the whole IdentificationType object.
 */
package com.rensatec.buzz.modules.transfers.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.buzz.commons.ui.base.adapters.CollectionSpinnerAdapter;
import com.rensatec.buzz.commons.ui.components.items.SimpleLineDropDownSpinnerItem;
import com.rensatec.buzz.commons.ui.components.items.SimpleLineSpinnerItem;
import com.rensatec.buzz.model.IdentificationType;

public class IdentificationTypeCollectionSpinnerAdapter
        extends CollectionSpinnerAdapter<IdentificationType> {
    public IdentificationTypeCollectionSpinnerAdapter(Context context) {
        super(context);
    }

    /**
     * The object is handed to setData as is, so which of its fields appear is decided inside
     * SimpleLineSpinnerItem.
     */
    @Override
    protected View getView(int position, IdentificationType item,
                           View convertView, ViewGroup parent) {
        View spinnerItem = convertView;

        if ((convertView == null) || (!SimpleLineSpinnerItem.canManageView(convertView))) {
            spinnerItem = SimpleLineSpinnerItem.inflateView(context, parent);
        }
        // Runs on reuse too, so a recycled view does not keep the previous type.
        SimpleLineSpinnerItem.setData(spinnerItem, item);

        return spinnerItem;

    }

    /**
     * Drop-down rows use SimpleLineDropDownSpinnerItem for the reuse test, the inflation and the
     * binding.
     */
    @Override
    public View getDropDownView(int position, IdentificationType item,
                                View convertView, ViewGroup parent) {
        View spinnerItem = convertView;

        if ((convertView == null) || (!SimpleLineDropDownSpinnerItem.canManageView(convertView))) {
            spinnerItem = SimpleLineDropDownSpinnerItem.inflateView(context, parent);
        }

        SimpleLineDropDownSpinnerItem.setData(spinnerItem, item);

        return spinnerItem;
    }
}

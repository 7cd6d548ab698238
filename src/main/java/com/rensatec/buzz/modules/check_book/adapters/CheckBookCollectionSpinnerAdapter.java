/*
 * Binds CheckBook values to spinner rows, using CheckBookSpinnerItem for the closed spinner and
 * CheckBookDropDownSpinnerItem for the open list. Each method reuses the recycled view only when
 * its item helper accepts it, and otherwise inflates a new one. It then fills the view with the
 * check book and returns it.
 */
package com.rensatec.buzz.modules.check_book.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensatec.buzz.commons.ui.base.adapters.CollectionSpinnerAdapter;
import com.rensatec.buzz.commons.ui.components.items.CheckBookDropDownSpinnerItem;
import com.rensatec.buzz.commons.ui.components.items.CheckBookSpinnerItem;
import com.rensatec.buzz.model.CheckBook;

public class CheckBookCollectionSpinnerAdapter
        extends CollectionSpinnerAdapter<CheckBook>
{

    public CheckBookCollectionSpinnerAdapter(Context context)
    {
        super(context);
    }

    @Override
    protected View getView(int position, CheckBook checkBook, View v, ViewGroup parent)
    {
        // A recycled view that the helper cannot manage is replaced, so setData only receives a
        // view of this item's own layout.
        if (v == null || !CheckBookSpinnerItem.canManageView(v))
        {
            v = CheckBookSpinnerItem.inflateView(context, parent);
        }
        CheckBookSpinnerItem.setData(v, checkBook);

        return v;
    }

    @Override
    public View getDropDownView(int position, CheckBook checkBook, View v, ViewGroup parent)
    {
        if (v == null || !CheckBookDropDownSpinnerItem.canManageView(v))
        {
            v = CheckBookDropDownSpinnerItem.inflateView(context, parent);
        }
        CheckBookDropDownSpinnerItem.setData(v, checkBook);

        return v;
    }
}

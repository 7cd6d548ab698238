/*
 * Lets ObjectCollectionAdapter also back a spinner by building drop-down rows through a separate
 * subclass hook.
 */
package com.rensatec.buzz.commons.ui.base.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

public abstract class ObjectCollectionSpinnerAdapter extends ObjectCollectionAdapter implements SpinnerAdapter {

    public ObjectCollectionSpinnerAdapter(Context context) {
		super(context);
	}

	@Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Object data = getItem(position);
        // The data is null for out-of-range positions; a null view falls back to getMissingView,
        // then getTransparentView.
        View view = this.getDropDownView(position, data, convertView, parent);
        if (view == null) {
        	view = getMissingView();
        }
        if (view == null) {
        	view = getTransparentView();
        }
        return view;
    }

    protected abstract View getDropDownView(int position, Object data, View convertView, ViewGroup parent);
    

}

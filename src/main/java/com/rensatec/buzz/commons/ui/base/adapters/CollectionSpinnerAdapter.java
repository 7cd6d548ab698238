/*
 * Adds drop-down rendering for spinner widgets, reusing CollectionAdapter's item lookup and its
 * null-view fallbacks.
 */
package com.rensatec.buzz.commons.ui.base.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

public abstract class CollectionSpinnerAdapter<P> extends CollectionAdapter<P> implements SpinnerAdapter {

    public CollectionSpinnerAdapter(Context context) {
		super(context);
	}

	@Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        P data = getItem(position);
        // Out-of-range positions reach the subclass with null data, and a null result falls back
        // to getMissingView, then getTransparentView.
        View view = this.getDropDownView(position, data, convertView, parent);
        if (view == null) {
        	view = getMissingView();
        }
        if (view == null) {
        	view = getTransparentView();
        }
        return view;
    }

    protected abstract View getDropDownView(int position, P data, View convertView, ViewGroup parent);
    
    

}

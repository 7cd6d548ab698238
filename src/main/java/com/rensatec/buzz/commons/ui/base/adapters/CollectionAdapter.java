/*
 * Keeps an in-memory list of typed items for an Android list widget and hands each position's item
 * to a subclass's view builder. Replacing the contents through updateCollectionFrom clears the
 * list, appends the new data and notifies observers. The single-item and append methods change the
 * list without notifying, so callers must call notifyDataSetChanged themselves. Positions outside
 * the list resolve to a null item, which disables that row.
 */
package com.rensatec.buzz.commons.ui.base.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Typed counterpart of ObjectCollectionAdapter, backed by an ArrayList
 * instead of a Vector.
 */
public abstract class CollectionAdapter<P> extends BaseAdapter {
    /**
     * Null elements are skipped by addObject, but a collection passed to addCollectionFrom is
     * appended as is, nulls included.
     */
    private ArrayList<P> items;
    protected Context context;

    public CollectionAdapter(Context context) {
    	this.context = context;
        this.items = new ArrayList<P>();
    }
    
    public void updateCollectionFrom(Collection<P> data) {
    	updateCollectionFrom(data, true);
    }

    /**
     * Clearing first makes data replace the list rather than extend it; passing false lets a
     * subclass batch more changes before notifying once.
     */
    protected synchronized void updateCollectionFrom(Collection<P> data, boolean aNotify) {
        clearCollection();
        addCollectionFrom(data);
        if (aNotify) {
        	notifyDataSetChanged();
        }
    }

    protected void clearCollection() {
        items.clear();
    }

    /**
     * Appends without notifying observers; a null collection leaves the list unchanged.
     */
    public void addCollectionFrom(Collection<P> data) {
        if (data != null) {
            items.addAll(data);
        }
    }

        
    public void addObject(P data){
    	if (data != null) {
    		items.add(data);
    	}
    }
    
    public void removeObject(P data) {
    	if (data != null) {
    		items.remove(data);
    	}
    }
    
    
    /**
     * Returns -1 for null input as well as for an absent item, whereas indexOf passes null
     * straight to ArrayList.indexOf.
     */
    public int getIndex(P data) {
    	int result = -1;
    	if (data != null) {
    		result = items.indexOf(data);
    	}
    	return result;
    }

    @Override
    public int getCount() {
        return getCollectionCount();
    }

    public int getCollectionCount() {
        return items.size();
    }
    
    public int indexOf(P o) {
    	return items.indexOf(o);
    }

    @Override
    public P getItem(int position) {
        return getCollectionItem(position);
    }

    public synchronized P getCollectionItem(int position) {
        int size = items.size();
        // With three items, positions -1 and 3 both give null instead of throwing
        // IndexOutOfBoundsException.
        return ((position >= 0) && (position < size)) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        P item = getItem(position);
        // Equal items with equal hash codes share an id, and a missing item maps to 0.
        return item != null ? item.hashCode() : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        P item = getItem(position);
        return item != null;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each position, so positions without an
        // item cannot be clicked.
        return false;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        P data = getItem(position);
        // If the subclass returns null, getMissingView is used, and if an override of that also
        // returns null, getTransparentView is tried next.
        View view = this.getView(position, data, convertView, parent);
        if (view == null) {
        	view = getMissingView();
        }
        if (view == null) {
        	view = getTransparentView();
        }
        return view;
    }

    protected View getMissingView() {
        return new View(this.context);
    }

    protected View getTransparentView() {
        return new View(this.context);
    }
    
    protected abstract View getView(int position, P data, View convertView, ViewGroup parent);
    
    /**
     * Unlike updateCollectionFrom, this does not call notifyDataSetChanged.
     */
    public void clear() {
    	items.clear();
    }


}
